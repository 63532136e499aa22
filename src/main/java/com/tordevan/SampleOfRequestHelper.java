/*
 * Posts a product id to a fixed account endpoint and reports the parsed "data" object to a
 * listener that is held only weakly. The reply goes through CommonReaderListener, which checks the
 * common result with BaseCommDataParser first. It shows a toast and stops on failure, and hands
 * over the "data" object on success. Transport errors go to CommonErrorListener.
 * setReceivedDataListener should be called before posting, or replies are dropped.
 */
package com.tordevan;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.InformationBox;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SampleOfRequestHelper {
		
	public interface ReceivedDataListener{
		
		public void onReceived(JSONObject jsonData);
		
	}
	
	/**
	 * Starts as an empty reference so get() returns null before a listener is set; the weak
	 * reference lets the listener be collected while a request is pending.
	 */
	private WeakReference<ReceivedDataListener> mListenerRef = new WeakReference<ReceivedDataListener>(null);
	
	public void setReceivedDataListener(ReceivedDataListener listener){
		this.mListenerRef = new WeakReference<ReceivedDataListener>(listener);
	}
	
	/**
	 * Sends {"productId": ...} as the POST body to the relative path below; the outcome arrives
	 * later through the two listener objects, and the method always returns 0.
	 */
	public int postRequest(ProductItemBaseViewTypeHelper.ProductInfoItemData information , boolean isCollected){
		JSONObject postData = new JSONObject();
		
		// If put throws, the body stays empty and the request is still sent.
		try{
			postData.put("productId", information.mProductId);
			
		}catch(Exception e){
			
		}
		
		String requestUrl = "my/account/unCollect";
				
		CommonReaderListener reader = new CommonReaderListener();
		
		PostRequestHelper.postJsonInfo(Request.Method.POST, requestUrl, reader, postData,new CommonErrorListener());
		
		return 0;
	}
	
	
	
	public class CommonReaderListener implements Response.Listener<JSONObject>{
		
		@Override
		public void onResponse(JSONObject jsonData) {
			// The do/while(false) block lets each break jump straight to the end of the handler.
			do{
				try{

					// When no listener is alive, the reply is dropped without being parsed.
					if(null == mListenerRef.get()){
						break;
					}
					
					BaseCommDataParser parser = new BaseCommDataParser();
				
					int result = parser.parse(jsonData);
				
				
					// A non-zero parse result means the server reported failure: its message is
					// toasted with the application context and nothing is delivered.
					if(0 != result){
						int errorCode = parser.getErrorCode();
					
						Context context = GlobalInfo.getInstance().getApplicationContext();
					
						InformationBox.getInstance().Toast(context,parser.getMessage());
					
						break;
					}

					// getJSONObject throws if "data" is missing or not an object; the catch below
					// prints the trace and the listener is not called.
					mListenerRef.get().onReceived(jsonData.getJSONObject("data"));
		
				}catch(Exception e){
					e.printStackTrace();
					
				}
			}while(false);
		
		}
		
	}
	
	private class CommonErrorListener extends VolleyResponseErrorListener{

		public CommonErrorListener() {
			// Built with a null argument and only delegates to the base handler.
			super(null);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}

	}

}
