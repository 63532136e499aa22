/*
 * Keeps the product id, name and first image path for the product detail fragment in one lazily
 * created shared instance. It registers an InfoItemUpdater that fetches
 * "liveshow/product/business/" plus the product id and passes replies to
 * LiveShowProductDetailFragment's reader listener. The id is built into the URL when initUpdaters
 * runs, and setProductId rewrites the updater's URL afterwards.
 */
package com.tordevan;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

public class LiveShowProductDetailDataCache extends DataCache{
	
	private static LiveShowProductDetailDataCache mInstance = null;
	private LiveShowProductDetailDataCache(){ }
	
	private String mFirstImagePath;
	private String mProductName;
	private int mProductId;
	private InfoItemUpdater mUpdater = null;
	
	/**
	 * 获得数据更新类的句柄
	 * @return LiveShowProductDetailDataCache类所在的实例
	 */
	public static LiveShowProductDetailDataCache getInstance(){
		if(mInstance == null){
			mInstance = new LiveShowProductDetailDataCache();
		}
		return mInstance;
	}

	@Override
	protected int initUpdaters() {
		PageInfoReader mPageInfoReader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser mParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
		LiveShowProductDetailFragment.LiveShowProductDetailReaderListener mReaderListener = new LiveShowProductDetailFragment.LiveShowProductDetailReaderListener(mPageInfoReader, mParser);
		// The URL holds whatever mProductId is at this moment, and with no id set yet it ends in
		// 0.
		InfoItemUpdater mUpdater = new InfoItemUpdater(mPageInfoReader, mParser, mReaderListener, "liveshow/product/business/" + mProductId);
		Debuger.printfLog("liveshow/product/business/" + mProductId);
		// Kept in the field so setProductId can point this updater at a new id later.
		this.mUpdater = mUpdater;
		appendUpdater(mUpdater);
		return 0;
	}

	public int getProductId() {
		return mProductId;
	}

	public void setProductId(int productId) {
		this.mProductId = productId;
		// Before initUpdaters has run there is no updater, so the new id is only stored for
		// initUpdaters to use.
		if (mUpdater != null) {
			mUpdater.setUrlParams("liveshow/product/business/" + mProductId);
		}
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
