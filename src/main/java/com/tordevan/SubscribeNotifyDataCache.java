/*
 * Singleton holding the product id and name for a subscribe-notify lookup. check() posts
 * {"subjectId": productId} to "subscribeNotify/check", and
 * SubscribeNotifyFragment.CheckDataReaderListener handles the reply. setProductId should be called
 * first, or the default id 0 is sent. initUpdaters registers no updaters.
 */
package com.tordevan;

import com.android.volley.Request;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PostRequestHelper;

import org.json.JSONObject;

public class SubscribeNotifyDataCache extends DataCache {
	static private SubscribeNotifyDataCache mInstance = null;
	static public SubscribeNotifyDataCache getInstance(){
		if (mInstance == null){
			mInstance = new SubscribeNotifyDataCache();
		}
		return mInstance;
	}
	private int productId;
	private String productName;
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	@Override
	protected int initUpdaters() {
		return 0;
	}
	public void check() {
		// A failure while building or posting the JSON is only printed, so the caller is never
		// told the check did not run.
		try {
			JSONObject requestInfo = new JSONObject();
			requestInfo.put("subjectId", productId);
			PostRequestHelper.postJsonInfo(Request.Method.POST, "subscribeNotify/check", new SubscribeNotifyFragment.CheckDataReaderListener(), requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
