/*
 * Sends a notification setting change as a POST with an empty JSON body and the option in the
 * query string. The reply is checked by BaseCommDataParser: a failure shows the server message as
 * a toast, and a success passes the "data" object to a weakly held listener. The listener is fixed
 * at construction.
 */
package com.tordevan;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.LoadingDataView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SampleRequestHelper {

	
	public interface UpdateSettingEventListener{
		
		public void onResponse(JSONObject jsonData);
		
	}
	
	private WeakReference<UpdateSettingEventListener> mListenerRef = new WeakReference<UpdateSettingEventListener>(null);
	
	
	public SampleRequestHelper(UpdateSettingEventListener listener){
		// Only a weak reference is kept, so the caller must hold the listener itself for the reply
		// to reach it.
		this.mListenerRef = new WeakReference<UpdateSettingEventListener>(listener);
		
	}
	
	/**
	 * Builds the URL from the arguments, e.g. optionName "push" and open 1 give
	 * "/my/account/notifyConfig/update?optionName=push&open=1"; a LoadingDataView dialog built on
	 * the given context is passed as the last argument, and 0 is always returned.
	 */
	public int postRequest(Context context,String optionName,int open){
		
		JSONObject postData = new JSONObject();
		
		String requestUrl = "/my/account/notifyConfig/update?optionName="+optionName+"&open="+open;
		
		PostRequestHelper.postJsonInfo(Request.Method.POST, requestUrl, new UpdateNotifySetttingListener(), postData, new LoadingDataView(context,LoadingDataView.DIALOG));
		
		return 0;
	}
	
	public class UpdateNotifySetttingListener implements Response.Listener<JSONObject>{
				
		@Override
		public void onResponse(JSONObject jsonData) {
			do{
				try{
					BaseCommDataParser parser = new BaseCommDataParser();
					
					int result = parser.parse(jsonData);
					
					
					if(0 != result){
						int errorCode = parser.getErrorCode();
						
						Context context = GlobalInfo.getInstance().getApplicationContext();
						
						InformationBox.getInstance().Toast(context,parser.getMessage());
						
						break;
					}
					

					// Unlike a missing-listener check before parsing, the reply is parsed and
					// failures are toasted even when the listener has been collected; only
					// delivery is skipped.
					if(null != mListenerRef.get()){
						
						mListenerRef.get().onResponse(jsonData.getJSONObject("data"));
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}while(false);
		}
		
	}
	  

}
