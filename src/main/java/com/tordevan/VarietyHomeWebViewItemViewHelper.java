/*
 * Embeds a WebView as a list item that loads FREETAXURL and resizes itself to the height the page
 * reports. createItemView configures the WebView, wires a JavaScript bridge with JSCallBackHandler
 * and a "webHeight" handler, starts loading and builds the reveal animation. The page sends its
 * height through the bridge. HeightHandler posts it to mHandler, which sets the WebView height in
 * pixels, hides the progress bar and slides the WebView into view. Jump messages from the page go
 * to JumpUtil, using the first key and value of their JSON.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WebViewJavascriptBridge;

import org.json.JSONObject;

import java.util.Iterator;

public class VarietyHomeWebViewItemViewHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
	/**
	 * Read only when createItemView runs, so it has to be assigned before the item view is
	 * created; later changes do not reload views already built.
	 */
	public static String FREETAXURL = "";
	/**
	 * mView and mProgressBar are overwritten on each createItemView call, so mHandler always
	 * resizes the views of the most recently created item.
	 */
	private WebView mView;
	private Animation mShowAction;
	private ProgressBar mProgressBar;
	private int height;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this helper, so
	 * height messages from the bridge become layout changes on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// Only code 1 is acted on; other codes, such as the 0 sent when loading completes,
			// just reach the base handleMessage.
			case 1:
				// msg.arg1 carries the page height in dip, which GlobalInfo converts to pixels
				// before it becomes the layout height.
				int height = GlobalInfo.getInstance().dip2px(msg.arg1);
				Debuger.printfLog(height+"");

				// The cast assumes the WebView's parent is a LinearLayout; any other parent makes
				// this throw.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mView.getLayoutParams(); 
				linearParams.height = height;
				mView.setLayoutParams(linearParams); 
				mProgressBar.setVisibility(View.GONE);
				// The animation is attached before the view turns visible, so it plays as the
				// WebView appears in place of the progress bar.
				mView.setAnimation(mShowAction);
				mView.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		};
	};
	public VarietyHomeWebViewItemViewHelper(Context context, int layoutID)
	{
		super(context, layoutID);
	}

	@Override
	public View createItemView()
	{
		View view = super.createItemView();
		ViewHolder holder = new ViewHolder();
		holder.mWebView = ( WebView ) view.findViewById(R.id.webView);
		mProgressBar = (ProgressBar)view.findViewById(R.id.webview_progress);
		mView = holder.mWebView;
		holder.mWebView.setWebChromeClient(new MyWebChromeClient());  
		holder.mWebView.getSettings().setJavaScriptEnabled(true);
		holder.mWebView.getSettings().setSupportZoom(false);
		holder.mWebView.getSettings().setBuiltInZoomControls(false);
		holder.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The handler given to the constructor is JSCallBackHandler; bridge calls named
		// "webHeight" go to HeightHandler instead.
		WebViewJavascriptBridge webViewJavascriptBridge = new WebViewJavascriptBridge(
				(Activity) mContext, holder.mWebView, new JSCallBackHandler());
		webViewJavascriptBridge.registerHandler("webHeight",
				new HeightHandler());
		holder.mWebView.loadUrl(FREETAXURL);
		view.setTag(holder);
		
		// Starts one full own height above the final position (-1.0 relative on Y) and slides down
		// to 0 over 500 ms.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0);
		mShowAction.setDuration(500);
		return view;
	}

	/**
	 * Expects a JSON object whose first key is the jump type and whose string value is the jump
	 * data; {"a":"b"} becomes type "a" and data "b".
	 */
	private class JSCallBackHandler implements WebViewJavascriptBridge.WVJBHandler
	{
		@Override
		public void handle(String data,
				WebViewJavascriptBridge.WVJBResponseCallback jsCallback)
		{

			try
			{
				// 获取js返回的data；
				Debuger.printfLog(" ===JSCallBackHandler=== " + data);
				JSONObject jsonObject = new JSONObject(data);

				String jumpType;
				String jumpData;
				
				// Only the first key is read and any further keys are ignored; an empty object
				// makes next() throw, which the catch below only logs.
				Iterator iterator = jsonObject.keys();
				String key = (String) iterator.next();
				jumpType = key.toString();
				jumpData = jsonObject.getString(key);

				JumpUtil.onJumpHandler(getContext(),jumpType, jumpData);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}
	/**
	 * Reads the integer "height" from the page's JSON and hands it to mHandler as code 1 in arg1;
	 * a missing or non-numeric height throws and is only logged.
	 */
	private class HeightHandler implements WebViewJavascriptBridge.WVJBHandler
	{
		@Override
		public void handle(String data,
				WebViewJavascriptBridge.WVJBResponseCallback jsCallback)
		{

			try
			{
				// 获取js返回的data；
				Debuger.printfLog(" ===HeightHandler=== " + data);
				JSONObject jsonObject = new JSONObject(data);
					int height = jsonObject.getInt("height");
					Debuger.printfLog(" ===HeightHandler=== " + height);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = height;
					mHandler.sendMessage(msg);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}
	/**
	 * The page is loaded once in createItemView, so no per-row data is bound here.
	 */
	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemViewData,
			int position)
	{
		ViewHolder holder = ( ViewHolder ) convertView.getTag();
	}

	private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Sends code 0 with the WebView once loading reaches 100 percent.
            if(100 == newProgress){
                Message msg = new Message();
                msg.what = 0;
                msg.obj = view;
                mHandler.sendMessage(msg);
            }
            super.onProgressChanged(view, newProgress);
        }
        
        @Override  
        public void onReceivedTitle(WebView view, String title) {  
             super.onReceivedTitle(view, title);
        }  

        /**
         * Returning true consumes the console message after logging its text and source line.
         */
        @Override
		public boolean onConsoleMessage(ConsoleMessage cm)
		{
			Debuger.printfLog(cm.message() + " line:" + cm.lineNumber());
			return true;
		}
        /**
         * Cancelling the result and returning true suppresses the alert dialog; the page's alert
         * call returns and the message is only logged.
         */
        @Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result)
		{
			 result.cancel();
			 Debuger.printfLog("message:"+message);
			return true;
		}
   }  
	private class ViewHolder{
		public WebView mWebView;
	}
}
