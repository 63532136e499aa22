/*
 * Holds the product id, name and first image path that LiveShowConsultFragment reads, in one
 * lazily created shared instance built on DataCache. initUpdaters builds a page reader and a
 * parser from the bound fragment's activity and returns 0 without registering an updater. The
 * stored values therefore change only through the setters.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

public class LiveShowConsultDataCache extends DataCache {

	private static LiveShowConsultDataCache mInstance = null;
	private LiveShowConsultDataCache() {
	}

	private String mFirstImagePath = null;
	private String mProductName = null;
	private int mProductId;
	
	/**
	 * 获得数据更新类的句柄
	 * @return LiveShowConsultDataCache类所在的实例
	 */
	static LiveShowConsultDataCache getInstance(){
		// Created on the first call and reused afterwards, so values set before the consultation
		// fragment opens are still there when it reads them.
		if(mInstance == null){
			mInstance = new LiveShowConsultDataCache();
		}
		return mInstance;
	}

	@Override
	protected int initUpdaters() {
		PageInfoReader mPageInfoReader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser mParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
		return 0;
	}

	public int getProductId() {
		return mProductId;
	}

	public void setProductId(int productId) {
		this.mProductId = productId;
	}

	public String getFirstImagePath() {
		return mFirstImagePath;
	}

	public void setFirstImagePath(String mFirstImagePath) {
		this.mFirstImagePath = mFirstImagePath;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String mProductName) {
		this.mProductName = mProductName;
	}
	
}
