/*
 * Volley JSON request that adds caller-supplied headers, caches successful responses and passes
 * response headers to CookieHelper. parseNetworkResponse decodes the body as UTF-8 JSON and stores
 * results whose apiCode is SUCCESSED in ACache under the original URL. It then hands the headers
 * to CookieHelper and dismisses the shared loading dialog. deliverResponse hides the optional
 * loading view before the listener gets the result.
 */
package com.tordevan.base.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tordevan.CookieHelper;
import com.tordevan.base.ACache;
import com.tordevan.base.ui.ILoadingDataView;
import com.tordevan.base.ui.InformationBox;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class ExtraHeaderJsonRequest extends JsonObjectRequest {
	/**
	 * The map is created on the first addExtraHeader; a later value for the same key replaces the
	 * earlier one.
	 */
	public static class ExtraHeaderInfo{
		private Map<String,String> mExtraHeaderMap = null;
		public Map<String,String> addExtraHeader(String key,String value){
			if(null == mExtraHeaderMap){
				mExtraHeaderMap = new HashMap<String,String>();
			}
			mExtraHeaderMap.put(key, value);
			return mExtraHeaderMap;
		}
		/**
		 * Copies every extra header into the given map, overwriting entries with the same name;
		 * with nothing added it changes nothing, and it always returns 0.
		 */
		public int appendHeaders(Map<String,String> originHeaderMap){
			if(null != mExtraHeaderMap){
				String key;
				String value;
				Set<String> keys = mExtraHeaderMap.keySet();
				if(null != keys){
					Iterator<String> iterator = keys.iterator();
					while(iterator.hasNext()){
						key = iterator.next();
						value = mExtraHeaderMap.get(key);
						originHeaderMap.put(key, value);
					}
				}
			}
			return 0;
		}
	}
	/**
	 * Passed to ACache as the keep time for a cached response; 0 selects the put without a time.
	 */
	private int mSaveTime = 300; 
	private ILoadingDataView mLoadingDataView;
	private ExtraHeaderInfo mExtraHeaderInfo = null;
	public ExtraHeaderJsonRequest(int method, String url,
			JSONObject jsonRequest,
			com.android.volley.Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	public void setLoadingDataView(ILoadingDataView loudingDataView){
		mLoadingDataView = loudingDataView;
	}
	public void setSaveTime(int timeToSave){
		mSaveTime = timeToSave;
	}
	@Override
	  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			new BasicHttpContext();  
			 String setCookie = response.headers.get("Set-Cookie");    
			 String jsonString = new String(response.data, "UTF-8");
			  JSONObject result= new JSONObject(jsonString);
			  // Volley's NetworkResponse keeps the headers as a map (one value a name).
			  Header[] headers = new Header[response.headers.size()];
			  int index = 0;
			  // Rebuilds the headers as an array, the form CookieHelper.extractHeaderInfo takes.
			  for (Map.Entry<String, String> header : response.headers.entrySet())
				  headers[index++] = new BasicHeader(header.getKey(), header.getValue());
	           // A missing apiCode throws and ends as a ParseError; other codes still succeed but
	           // are not cached.
	           if (result.getInt("apiCode") == CommStatus.SUCCESSED) {
	               // getOriginUrl is the URL before any redirect, so a redirected response is
	               // cached under the requested URL.
	               String cacheKey = this.getOriginUrl();
	               if(mSaveTime ==0)
	            	   ACache.get().put(cacheKey,result);
	               else
	            	   ACache.get().put(cacheKey,result,mSaveTime);
	           } 
	           CookieHelper.getInstance().extractHeaderInfo(headers);
	           // The dialog is dismissed for every parsed response, cached or not, but not when
	           // parsing fails.
	           InformationBox.getInstance().dismissLoadingDialog();
	          return Response.success(result,
	              HttpHeaderParser.parseCacheHeaders(response));   
		} catch (Exception e) {	
	        // Bad UTF-8, invalid JSON or a missing apiCode all reach the error listener as a
	        // ParseError.
	        return Response.error(new ParseError(e));  
		}
	  }  
	@Override
	protected void deliverResponse(JSONObject response){
		if(null != mLoadingDataView){
			try {
				// A failure while hiding is caught so the listener still receives the response.
				mLoadingDataView.hide();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		super.deliverResponse(response);
	}
	
	 public void setExtraHeaderInfo(ExtraHeaderInfo extraHeaderInfo){
		 mExtraHeaderInfo = extraHeaderInfo;
	 }
 
	 @Override
     public  Map<String,String> getHeaders() throws AuthFailureError{
		 // Volley's base getHeaders returns an empty immutable map, so an empty result is replaced
		 // with a HashMap before headers are added; a non-empty map is changed in place.
		 Map<String,String> headerMap = super.getHeaders();
		 if(headerMap.isEmpty()){
			 headerMap = new HashMap<String,String>();
		 }
		 if(null != mExtraHeaderInfo){
			 mExtraHeaderInfo.appendHeaders(headerMap);
		 }
		 return headerMap;
	 }
	
	}
