/*
 * Activity hosting a payment web page. It loads the URL passed in the intent, and when the page
 * reports full progress it sends the order id, amount, product count and product id from the
 * intent extras as a JSON string over a JavaScript bridge. The page's reply comes back to
 * JSCallBackHandler, which opens the pay-success screen when the reply contains "true" and
 * otherwise shows a failure toast and closes. A Handler toggles the progress bar: message 1 shows
 * it when loading starts, message 0 hides it when loading finishes.
 */
package com.tordevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.WebViewJavascriptBridge;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NineNineBillPayWebView extends Activity {
	
	private WebViewJavascriptBridge bridge;
	
	private WebView  mWebView = null;
	private ProgressBar mProgressBar;

	/**
	 * Becomes null if the intent carries no OrderId extra, because getStringExtra has no default.
	 */
	private String mOrderId = "";
	public static final String OrderId = "OrderId";
	public static final String OrderAmount = "orderAmount";
	public static final String ProductNum = "productNum";
	public static final String ProductId = "productId";
	
	/**
	 * Missing int extras are read as -1 in onCreate and sent to the page unchanged.
	 */
	private int mOrderAmount = 0;
	private int mProductNum = 0;
	private int mProductId = 0;
	
	private Intent it;
	
	public static final String WEBURL = "com.tordevan.WebViewActivity_Url";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);
		setView();
		it = getIntent();
		String url = it.getStringExtra(WEBURL);
		
		mOrderId = it.getStringExtra(OrderId);
		mOrderAmount = it.getIntExtra(OrderAmount, -1);
		mProductNum = it.getIntExtra(ProductNum, -1);
		mProductId = it.getIntExtra(ProductId, -1);
		
		// The bridge must exist before loadView, because the progress callback fired during
		// loading calls bridge.send.
		bridge = new WebViewJavascriptBridge(this, mWebView, new JSCallBackHandler());
		loadView(mWebView, url);
		// Re-initialises GlobalInfo when it reports it is not set up; JSCallBackHandler later
		// reads its context.
		if (!GlobalInfo.getInstance().isGlobalInited())
			GlobalInfo.getInstance().onAppRestart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setView() {
		// JavaScript must be on for the bridge and the page's scripts; wide viewport with overview
		// mode fits the page to the screen width.
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		CookieManager.getInstance().setAcceptCookie(true);
		mWebView.setWebChromeClient(new MyWebChromeClient());
	}

	private void addWapClickListener(WebView view) {
		String urlTordevanJS = getFromAssets("");
		if (!TextUtils.isEmpty(urlTordevanJS))
			view.loadUrl(urlTordevanJS);
	}

	/**
	 * Joins every line of the asset with no separators, so line breaks are dropped; any read error
	 * yields an empty string.
	 */
	private String getFromAssets(String fileName){ 
        String result = ""; 
        try { 
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName) ); 
            BufferedReader bufReader = new BufferedReader(inputReader); 
            String line = ""; 
            while((line = bufReader.readLine()) != null) 
                result += line; 
        } catch (Exception e) { 
            e.printStackTrace(); 
            result = ""; 
        } 
        return result; 
    }
	
	private void loadView(WebView webview, String url) {
		// The bar is shown before loading starts; MyWebChromeClient hides it at 100.
		mHandler.sendEmptyMessage(1);
		webview.loadUrl(url);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Every load that reaches 100, including later navigations in this WebView, hides the
			// bar and sends the order data again.
			if (100 == newProgress){
				mHandler.sendEmptyMessage(0);
				JSONObject object = new JSONObject();
				object.put("orderId", mOrderId);
				object.put("orderAmount", mOrderAmount);
				object.put("productNum", mProductNum);
				object.put("productId", mProductId);
				object.put("productDesc", "");
				
				bridge.send(JSON.toJSONString(object));
			}
			super.onProgressChanged(view, newProgress);
		}
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm){
			Debuger.printfLog(cm.message() + " line:" + cm.lineNumber());
			return true;
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// cancel() completes the JavaScript alert at once so the page is not left waiting; the
			// message appears as a toast instead of a dialog.
			result.cancel();
			Debuger.printfLog("message:" + message);
			InformationBox.getInstance().Toast(NineNineBillPayWebView.this, message);
			return true;
		}
	}

	/**
	 * Created with the Activity on the main thread, so messages are handled on the UI thread and
	 * may touch the progress bar.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressBar.setVisibility(View.GONE);  
				break;
			case 1:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			default:

				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history; only when there is none left does it leave
		// the screen and clear the pending fragment switch.
		if (mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			super.onBackPressed();
			FragmentSwitcher.getInstance().setNextFragment(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mWebView){
			mWebView.setVisibility(View.GONE);
			// clearCache(false) clears only the in-memory cache and keeps the disk files.
			mWebView.clearCache(false);
		}
	}
	
	private class JSCallBackHandler implements WebViewJavascriptBridge.WVJBHandler{
		
		@Override
		public void handle(final String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
			try {
				Debuger.printfLog("============JSCallBackHandler================" + data);
				Context context = GlobalInfo.getInstance().getContext();
				
				// The reply is searched, not parsed, so any occurrence of the text true anywhere
				// in it counts as success.
				if (data.indexOf("true") != -1){
					UIHelper.gotoPaySuccess(NineNineBillPayWebView.this, mOrderId, 1, NineNineBillPayWebView.this.getString(R.string.order_confirmation_pay_success_title));
				}else{
					InformationBox.getInstance().Toast(NineNineBillPayWebView.this, context.getString(R.string.orders_filling_payment_failure));
					NineNineBillPayWebView.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
