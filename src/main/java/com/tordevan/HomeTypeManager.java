/*
 * Decides which home-page fragment to show from a version string held in memory and in shared
 * preferences under PERFERENCE_HOME_TYPE. The lazily built singleton loads the saved string on
 * construction. getHomeFragment returns a real home fragment once the type is known; otherwise it
 * sends a GET to "/index/version" and returns a placeholder. HomeVersionReaderListener passes the
 * answer to saveHomeType, which stores it, updates the type and notifies mTypeUpdateListener. A
 * parse failure reports HOME_TYPE_NONE to the listener, while a network error opens the
 * uniform-style home directly.
 */
package com.tordevan;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;

import org.json.JSONObject;

public class HomeTypeManager {
	private static final String PERFERENCE_HOME_TYPE = "PERFERENCE_HOME_TYPE";
	
	public static final int HOME_TYPE_NONE = 0;
	public static final int HOME_TYPE_ORIGIN = 1;
	public static final int HOME_TYPE_UNIFORM_STYLE = 2;
	
	public interface HomeTypeUpdateListener {
		public void onVersionUpdate(int version);
	}
	
	private static HomeTypeManager mInstance = null;
	
	/**
	 * Always one of the three HOME_TYPE constants.
	 */
	private int mHomeType;
	
	/**
	 * A single listener slot; setTypeUpdateListener replaces any earlier one.
	 */
	public HomeTypeUpdateListener mTypeUpdateListener = null;
	
	public HomeTypeManager() {
		mHomeType = HOME_TYPE_NONE;
		
		// The listener is still null during construction, so no callback fires here.
		loadHomeType();
	}

	public void loadHomeType() {
		
		String value = GlobalInfo.getSharePreference(GlobalInfo.getInstance().getApplicationContext(), PERFERENCE_HOME_TYPE);
		updateHomeType(value);
		// The version answer may have been saved before the listener was set; a known type is
		// reported at once so that the listener is not left waiting.
		if (mHomeType != HOME_TYPE_NONE && null != mTypeUpdateListener) {
			mTypeUpdateListener.onVersionUpdate(mHomeType);
		}
	}
	
	private  void updateHomeType(String strType) {
		
		if(TextUtils.isEmpty(strType)) {
			mHomeType = HOME_TYPE_NONE;
		}
		else {
			// Only the exact string "v2" selects the uniform style; any other non-empty value, for
			// example "v1", selects ORIGIN.
			if("v2".compareTo(strType) == 0) {
				mHomeType = HOME_TYPE_UNIFORM_STYLE;
			}
			else {
				mHomeType = HOME_TYPE_ORIGIN;
			}
		}
	}
	
	public static HomeTypeManager getInstance () {
		// Built on first use, which loads the saved type at that moment.
		if(mInstance == null) {
			mInstance = new HomeTypeManager();
		}
		return mInstance;
	}
	
	public int getHomeType() {
		
		return mHomeType;
	}
	
	public void setTypeUpdateListener(HomeTypeUpdateListener typeUpdateListener) {
		mTypeUpdateListener = typeUpdateListener;
	}
	/**
	 * NONE sends the version request and returns CheckHomeVersionFragment as a placeholder. The
	 * real type arrives through mTypeUpdateListener. ORIGIN gives VarietyHomeFragment, anything
	 * else UniformStyleHomeFragment.
	 */
	public BaseFragment getHomeFragment(Context c ) {
		BaseFragment  homeFragment = null;
		int  version = getHomeType();
		if( version == HOME_TYPE_NONE ) {
			//发送请求。
			postRequest();
			
			homeFragment = new CheckHomeVersionFragment();
		}
		else  {
			// For example, a saved "v2" gives UNIFORM_STYLE and so UniformStyleHomeFragment, while
			// a saved "v1" gives VarietyHomeFragment.
			homeFragment = (HOME_TYPE_ORIGIN == version ? new VarietyHomeFragment() : new UniformStyleHomeFragment());
			
			
		}
		return homeFragment;
	}
	
	/*
	 * 检查版本请求。
	 */
	public int postRequest(){
		ProductDetailDataCache  dataCache = ProductDetailDataCache.getInstance();
		String productId = String.valueOf(dataCache.getProductId());
		
		JSONObject param = new JSONObject();
		try {
			param.put("productId", productId);
		}
		catch(Exception e) {
			
		}
		// GET with a null body; responses go to HomeVersionReaderListener and transport failures
		// to HomeVersionResponseErrorListener.
		PostRequestHelper.postJsonInfo( Request.Method.GET, 
				"/index/version", 
				new HomeVersionReaderListener(),
				null, 
				new HomeVersionResponseErrorListener( null ));
		
		return 0;
	}
	
	public class HomeVersionReaderListener implements  Response.Listener<JSONObject>{
		@Override
		public void onResponse(JSONObject response) {
			try {
				BaseCommDataParser commonParser = new BaseCommDataParser();
				// On failure nothing is saved, so the type stays NONE and the next getHomeFragment
				// call sends the request again.
				if( commonParser.parse(response) !=  0) {// 处理异常
					//否则按照原有版本。
					if(null !=  mTypeUpdateListener) {
						mTypeUpdateListener.onVersionUpdate(HOME_TYPE_NONE);
					}
					return ;
				}
				
				JSONObject data = response.getJSONObject("data");
				// A missing "data" or "indexVersion" throws; the exception is caught, and the
				// stored type and listener are left as they were.
				String strVersion = data.getString("indexVersion");
				
				saveHomeType(strVersion);
			}
			catch(Exception e ) {
				e.printStackTrace();
			}
		
		}
		
	}
	
	public class HomeVersionResponseErrorListener extends VolleyResponseErrorListener {

		public HomeVersionResponseErrorListener(Context c) {
			super(c);
			
		}

		@Override
		public void onErrorResponse(VolleyError error) {
	
			//检查出错的时候，默认跳转到新主页。
			UIHelper.goToUniformStyleHome(GlobalInfo.getInstance().getContext());
		}
		
		
	}
	
	public void saveHomeType(String strVersion) {
		
		// The raw string is stored, so loadHomeType maps it the same way later; saving "v2" gives
		// UNIFORM_STYLE now and after a restart.
		GlobalInfo.setSharePreference(GlobalInfo.getInstance().getApplicationContext(), PERFERENCE_HOME_TYPE, strVersion);
		/// 更新内存类型
		if("v2".compareTo(strVersion) == 0) {
			mHomeType = HOME_TYPE_UNIFORM_STYLE;
		}
		else {
			mHomeType = HOME_TYPE_ORIGIN;
		}
		if(null !=  mTypeUpdateListener) {
			mTypeUpdateListener.onVersionUpdate(mHomeType);
		}
	}
}
