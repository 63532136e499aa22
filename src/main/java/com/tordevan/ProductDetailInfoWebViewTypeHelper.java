/*
 * Supplies a grid row that hosts one WebView loading a fixed URL with JavaScript enabled. Pages
 * call back through a WebViewJavascriptBridge. Its default handler turns a one-key JSON object
 * into a jump, and the webHeight handler reports the content height. That height is posted to
 * mHandler, which sizes the WebView to it, hides the progress bar and slides the page in. The
 * single WebView is kept in a field and torn down in onDestroy.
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

import java.util.Iterator;

import org.json.JSONObject;

/*加载web页面类*/
public class ProductDetailInfoWebViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	public String mURL = "";
	private WebView mWebView;
	
	private int height;
	private Animation mShowAction;
	private ProgressBar mProgressBar;

	private class ViewHolder {
		public WebView mWebView;
		public ProgressBar mProgressBar;
	}

	public ProductDetailInfoWebViewTypeHelper(Context context, int layoutResourceId, String url) {
		super(context, layoutResourceId);
		mURL = url;
	}

	@Override
	public View createItemView() {
		View view = super.createItemView();
		
		// Only the first inflated view gets its WebView configured and loaded. Later calls return
		// a fresh layout while mWebView stays bound to the first one.
		if (mWebView == null) {
			mWebView = (WebView) view.findViewById(R.id.webView);
			mProgressBar = (ProgressBar)view.findViewById(R.id.webview_progress);


				mWebView.setWebChromeClient(new MyWebChromeClient());
			mWebView.getSettings().setJavaScriptEnabled(true);
		
			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			// The page reports its content height through the "webHeight" handler
			WebViewJavascriptBridge bridge = new WebViewJavascriptBridge((Activity)mContext, mWebView, new JSCallBackHandler());
			bridge.registerHandler("webHeight", new HeightHandler());

			mWebView.loadUrl(mURL);

			// Slides the view down from one own-height above its place to its final position, over
			// 500 ms.
			mShowAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f,
					Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
			mShowAction.setDuration(500);

		}

		return view;
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.reload();

			mWebView.clearCache(false);

			mWebView.loadData("<a></a>", "text/html", "utf-8");
			mWebView.destroy();

			// Clearing the field lets a later createItemView configure and load a new WebView.
			mWebView = null;
		}
	}
	
	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
	}
	
	private class JSCallBackHandler implements WebViewJavascriptBridge.WVJBHandler {
		@Override
		public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
			try {
				Debuger.printfLog(" ===JSCallBackHandler=== "+data);
				String jumpType;
				String jumpResult;
				JSONObject object = new JSONObject(data);
				Iterator it = object.keys();
				// Only the first key is read, so the page is expected to send one key whose value
				// is the jump target. For example, {"t":"v"} gives type "t" and result "v".
				jumpType = it.next().toString();
				jumpResult = object.getString(jumpType);

				JumpUtil.onJumpHandler(getContext(), jumpType, jumpResult);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class HeightHandler implements WebViewJavascriptBridge.WVJBHandler {
		@Override
		public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
			try {
				Debuger.printfLog(" ===HeightHandler=== "+data);
				int count;
				JSONObject object = new JSONObject(data);
				// The page reports the height in dp. The message carries it to mHandler, which
				// does the layout change.
				count= object.getInt("height");
				Debuger.printfLog(" ===HeightHandler=== "+count);

				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = count;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
			
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this helper.
	 * Bridge callbacks therefore hop to that thread before layout params and visibility are
	 * changed.
	 */
	private Handler mHandler = new Handler() {  
	       @Override  
	       public void handleMessage(Message msg) {  
	          switch (msg.what) {
				  case 1:
					  // Converts the page's dp height to pixels with dip2px, so the WebView is
					  // exactly as tall as its content and needs no inner scrolling.
					  int webviewContentHeight = GlobalInfo.getInstance().dip2px(msg.arg1);
					  Debuger.printfLog("webviewContentHeight "+webviewContentHeight);

					  LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
							  LinearLayout.LayoutParams.MATCH_PARENT, webviewContentHeight);
					  mWebView.setLayoutParams(linearParams);

					  mProgressBar.setVisibility(View.GONE);

					  mWebView.setAnimation(mShowAction);
					  // The WebView is made visible only once the page has reported its height.
					  mWebView.setVisibility(View.VISIBLE);
					  break;

				  default:
					 break;  
	          }  
	          super.handleMessage(msg);
	       }  
	};  
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (100 == newProgress) {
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
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			Debuger.printfLog(cm.message() + " line:" + cm.lineNumber());
			// Returning true marks the console message as handled after it is logged.
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Cancelling and returning true means no alert dialog is shown. The text is only
			// logged.
			result.cancel();
			Debuger.printfLog("message:" + message);
			return true;
		}
	}
}
