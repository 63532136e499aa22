/*
 * Parses the server's JSON envelope, with apiCode, msg and data fields, into an error code, a
 * message and a data object. parse(ReaderEvent) takes the JSON from a PageInfoReader event, calls
 * parse(JSONObject), and reduces its result to 0 for success, 1 for failure or 2 for intercepted.
 * On a plain failure it passes the code and message to an optional ParserErrorListener. A static
 * ResponseIntercept, shared by every parser, is asked first about each non-success code.
 */
package com.tordevan.base.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;

import org.json.JSONObject;

public class BaseCommDataParser  extends DataParser {
		public  int mErrorCode = CommStatus.SUCCESSED;
		private String mMessage = null;
		public   JSONObject mJsonData = null;
		
		public interface ResponseIntercept{
			/** intercept the response event
			 * 
			 * @param parser BaseCommDataParser object
			 * @return 0 --- do not intercept
			 *         non-zero --- intercept
			 */
			int onReponse(BaseCommDataParser parser);
		}
		
		/**
		 * Internal result of parse(JSONObject) meaning the interceptor claimed the response; it is
		 * kept apart from the 0, 1 and 2 that method also returns.
		 */
		private static final int RET_INTERCEPT_ = 23423;
		private static ResponseIntercept mIntercepter = null;
		
		/**
		 * Carries the parser's code and message next to Volley's error callback; setErrorCode is
		 * always called just before onErrorResponse.
		 */
		public static abstract class ParserErrorListener implements Response.ErrorListener{
			protected int mErrorCode  = CommStatus.SUCCESSED;
			protected String mMessage = null;	
			public void setErrorCode(int errCode,final String strErrDesc){
				mErrorCode = errCode;
				mMessage = strErrDesc;
			}
		}
		private ParserErrorListener mErrorProcessor = null;
		
		public BaseCommDataParser(){
		}
		public BaseCommDataParser(ParserErrorListener listener){
			mErrorProcessor  = listener;
		}
		
		public int getErrorCode(){
			return mErrorCode;
		}
		public String getMessage(){
			return mMessage;
		}
		
		public boolean isSuccessed(){
			return mErrorCode == CommStatus.SUCCESSED;
		}
		
		@Override
		public int parse(ReaderEvent event){
			PageInfoReader.ReaderJsonEvent evnt = (PageInfoReader.ReaderJsonEvent)event;
			JSONObject response = evnt.mResponse;
			try {
				int status = parse(response);
				if(0 != status){
					if(RET_INTERCEPT_ == status){
						status = 2;
					}else{
						status = 1;
						if(null != mErrorProcessor){
							onErrorResponse(mMessage);
						}
					}	
				}else{
					mJsonData = response.getJSONObject("data");
					status = 0;
				}
				return status;
			} catch (Exception e) {
				Debuger.printfError(e.getMessage(), e);	
				return 1;
			}
		}
		
		public static void setIntercepter(ResponseIntercept intercepter){
			mIntercepter = intercepter;
		}
		
		/**
		 * Returns 0 when no interceptor is set.
		 */
		public int intercept(){
			return null == mIntercepter?0:mIntercepter.onReponse(this);
		}
		
		/**
		 * The listener gets the current mErrorCode and mMessage fields before the Volley error is
		 * delivered.
		 */
		private void onErrorResponse(final String strErrDesc){
			final VolleyError error = new VolleyError(strErrDesc);
			mErrorProcessor.setErrorCode(mErrorCode, mMessage);
			mErrorProcessor.onErrorResponse(error);
		}
		
		public void setErrorProcessor(ParserErrorListener listener){
			mErrorProcessor  = listener;
		}
		
		public JSONObject getJsonData(){
			return mJsonData;
		}
		
		/**
		 * Returns 0 on success, 1 if any of the three fields is missing or malformed, 2 for an
		 * unintercepted error code, or the sentinel when intercepted. A missing data object gives
		 * 1 even for a success code, and fields read before the exception keep their new values.
		 */
		public int parse(JSONObject response){
			int result;
			try {
				mErrorCode = response.getInt("apiCode");
				mJsonData = response.getJSONObject("data");
				mMessage = response.getString("msg");
				if(CommStatus.SUCCESSED == mErrorCode){
					result =0;
				}else{
					Debuger.printfError("============= error ! =============");
					Debuger.printfError(mMessage + " code:"+mErrorCode);		
					result =intercept() == 0?2:RET_INTERCEPT_;
				}
			}catch (Exception e) {
				Debuger.printfError(e.getMessage(), e);	
				e.printStackTrace();
				result = 1;
			}
			return result;
		}
				
	}
