/*
 * Shows one remote image at full width on a black WebView, scaled from the width and height extras
 * of the launching Intent. onCreate builds the UI, reads the extras, configures the WebView and
 * loads generated HTML. A script in that HTML reports whether the image loaded or failed through a
 * JavaScript alert. MyWebChromeClient turns that alert into a message for mHandler, which shows
 * the progress bar before loading and hides it, with a toast on failure. Analytics page timing
 * starts in onResume and ends in onPause.
 */
package com.tordevan;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 大图显示页面
 * 
 */
public class ImageWebView extends ModuleActivity {

	/**
	 * Intent extra keys: WEBURL carries the image URL, and HEIGHT and WIDTH carry the image's
	 * pixel size as int extras.
	 */
	public static final String WEBURL = "com.tordevan.WebViewActivity_Url";
	public static final String HEIGHT = "com.tordevan.WebViewActivity_Url.Height";
	public static final String WIDTH = "com.tordevan.WebViewActivity_Url.Width";

	/** URL. */
	private String mDetailUrl;
	/** WebView Widget. */
	private WebView mWebView;

	/** 进度条控件. */
	private ProgressBar mProgressBar;

	/** 图片宽度. */
	private float mWidth;
	/** 图片高度. */
	private float mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化
		initializeUI();
	}

	/**
	 * 界面初始化
	 */
	@Override
	protected void initializeUI() {
		setContentView(R.layout.activity_web);
		// 赋值
		getIntentValue();
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);
		// WebView设置
		setView();
		// 加载显示
		loadView(mWebView, mDetailUrl);
	}

	private void getIntentValue() {
		final Intent intent = this.getIntent();
		this.mDetailUrl = intent.getStringExtra(WEBURL);
		// Missing size extras read as 0, and the int values are widened to float so the scaling in
		// loadView divides in floating point.
		this.mHeight = intent.getIntExtra(HEIGHT, 0);
		this.mWidth = intent.getIntExtra(WIDTH, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("activityHome");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("activityHome");
		MobclickAgent.onResume(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setView() {
		// JavaScript must stay enabled, because the page's onload and onerror handlers are the
		// only thing that ends the progress bar, through alerts.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		// 滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setUseWideViewPort(true);
		// 隐藏放大缩小按钮
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.setWebChromeClient(new MyWebChromeClient());

		mWebView.setBackgroundColor(Color.BLACK);
	}

	private void loadView(WebView webview, String url) {
		// Message 1 shows the progress bar, which is hidden again only when the page script raises
		// an alert.
		mHandler.sendEmptyMessage(1);

		// Available area is the window height less 20 px and a 45 dip bar, and the window width
		// less 20 px.
		final float h = GlobalInfo
				.getInstance()
				.loadDeviceWindowSize().y
				- 20
				- GlobalInfo.getInstance().dip2px(45.0F);
		final float w = GlobalInfo
				.getInstance()
				.loadDeviceWindowSize().x
				- 20;

		float curHeight = 0;
		// Both branches scale the image height to the available width w, keeping the aspect ratio
		// (mHeight * w / mWidth). Example: a 1080x1920 window with dip2px(45) giving 135 yields w
		// = 1060 and h = 1765; a 2120x1000 image then gives curHeight 500 and dh = (1765 - 500) /
		// 2 = 632.5, the top margin that centres it vertically.
		if (mWidth > w) {
			curHeight = mHeight / (mWidth / w);
		} else {
			curHeight = mHeight * (w / mWidth);
		}
		float dh = 0;
		if (curHeight < h) {
			dh = (h - curHeight) / 2;
		}

		Debuger.printfLog("=== mWidth" + mWidth + "=== mHeight" + mHeight
				+ "=== curHeight " + curHeight + "== dh" + dh);
		// 转义URL，避免破坏HTML属性和格式化占位符
		final String safeUrl = url == null ? null : url.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace("%", "%%");
		// The template has two %d placeholders, the top margin and the image width. The img onload
		// handler alerts ALL, and onerror hides the image and alerts ERROR.
		final String data = "<!DOCTYPE html><html> <head> <meta charset=\"utf-8\" /> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /><title></title><style>body{ margin:0 auto; text-align:center}.div{ margin:%dpx 0 0 0;text-align:center}</style></head>"
				+ "<body><img id=\"img1\" src=\""
				+ safeUrl
				+ "\" onerror=\"null\"  width=\"%d\" class=\"div\"  /><script type=\"text/javascript\">img1.onload = function() {alert(\"ALL\");};img1.onerror = function() {img1.style.visibility = \"hidden\";alert(\"ERROR\");}</script></body></html>";

		String html = String.format(data,
				GlobalInfo.getInstance().px2dip(dh),
				GlobalInfo.getInstance().px2dip(w));
		webview.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Clears any pending fragment in FragmentSwitcher after the activity has done its own back
		// handling.
		FragmentSwitcher.getInstance().setNextFragment(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			// clearCache(false) drops the WebView's in-memory cache but keeps its disk cache
			// files.
			mWebView.clearCache(false);
		}
	}


	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {

			Debuger.printfLog(cm.message() + " line:" + cm.lineNumber());
			// Returning true consumes each console message once it has been logged.
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {

			// Any alert other than ERROR, including the onload ALL, counts as success. Cancelling
			// the JsResult and returning true shows no dialog and lets the script go on.
			if ("ERROR".equals(message)) {
				mHandler.sendEmptyMessage(-1);
				result.cancel();

			} else {
				mHandler.sendEmptyMessage(0);
				result.cancel();
			}
			return true;
		}

	}

	/**
	 * Created along with the activity, so progress bar and toast updates from the chrome client
	 * run on that thread. The what codes are 1 show, 0 hide, and -1 hide with a failure toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					InformationBox.getInstance().Toast(
							ImageWebView.this,
							getString(R.string.image_webview_show_img_fail));
					mProgressBar.setVisibility(View.GONE);
					break;
				case 0:
					mProgressBar.setVisibility(View.GONE);
					break;
				case 1:
					mProgressBar.setVisibility(View.VISIBLE);
					break;

			}
			super.handleMessage(msg);
		}

	};
}
