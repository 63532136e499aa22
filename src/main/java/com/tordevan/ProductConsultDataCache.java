/*
 * Lazy singleton holding a product's id, first image path and name, set and read through plain
 * accessors. The id is 0 and the strings are null until their setters run. initUpdaters needs a
 * fragment attached to an activity, appends no updater and returns 0.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

public class ProductConsultDataCache extends DataCache {
	private static ProductConsultDataCache mInstance = null;
	private int mProductId;
	private String mFirstImagePath = null;
	private String mProductName = null;

	private ProductConsultDataCache() {
		
	}

	static ProductConsultDataCache getInstance() {
		if (mInstance == null) {
			mInstance = new ProductConsultDataCache();
		}

		return mInstance;
	}
	
	protected int initUpdaters() {
		PageInfoReader infoReader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser dataParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
		
		return 0;
	}
	
	public int getProductId() {
		return mProductId;
	}
	
	public void setProductId(int productId) {
		mProductId = productId;
	}
	
	public String getFirstImagePath() {
		return mFirstImagePath;
	}
	
	public void setFirstImagePath(String firstImagePath) {
		mFirstImagePath = firstImagePath;
	}
	
	public String getProductName() {
		return mProductName;
	}
	
	public void setProductName(String name) {
		mProductName = name;
	}
}
