/*
 * Shows a web page inside a WebView, given either a URL or an HTML string in the hosting
 * activity's intent, and wires the page to native code through a JavaScript bridge. onCreateView
 * runs initUI, which reads the intent extras, builds the optional title bar, configures the
 * WebView and its chain of JS callback handlers, and loads content only in debug mode or for an
 * authorized URL; otherwise getIntentValue closes the activity after 1500 ms. A progress bar is
 * shown and hidden by messages to mHandler. When the page sends "needSharePage", the share icon
 * appears; tapping it fetches a user key, and webViewShare then fills the shared ShareData
 * singleton and opens the share UI.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.LoadingDataView;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.WebViewJavascriptBridge;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 内嵌网页显示页面。 外部传入待显示的网页URL作为输入参数。
 */
public class WebViewFragment extends BaseFragment {
	public static final String WEBURL = "com.tordevan.WebViewActivity_Url";
	public static final String WEB_DATA = "web_view_data";// web加载的数据
	/**
	 * Message codes for updateHeadView: 1 sets the page title and 2 reveals the share button.
	 */
	public static final int WEBVIEW_DATA_RECEIVED_TITLE = 1;
	public static final int WEBVIEW_DATA_UPDATE_SHARE = 2;

	protected WebView mWebView;
	protected NewCommonTitleBar mHeadView;
	private LayoutInflater mLayoutInflater;
	protected String mDetailUrl;
	protected String mWebData;
	private ProgressBar mProgressBar;
	protected boolean mShowBack;
	private String mTitleValue;

	/**
	 * Set by UpdateWebPageShareInfoByTypeCallBackHandler when the page asks to be shared; while it
	 * stays null, webViewShare does nothing.
	 */
	private WebViewInteractionHandler.WebPageShareInfo mPageshareInfo = null;
	private boolean mIsShowHead = true;
	private boolean mNeedAddCookie = false;

	private WebViewJavascriptBridge mWebViewBridge = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keep the IME hidden on entry and resize the layout when it pops up.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web_view, container, false);
		setRootView(view);
		initUI();
		return view;
	}

	/**
	 * The order of steps matters: getIntentValue must fill mTitleValue, mDetailUrl and mWebData
	 * before the head view and the load use them, and initWebViewConfig must attach the chrome
	 * client and bridge before loadView starts the page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void initUI() {
		mLayoutInflater = LayoutInflater.from(getActivity());
		getIntentValue();
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.webview_progress);
		LinearLayout headLayout = (LinearLayout) mRootView.findViewById(R.id.layout_webview_head);
		View head = getHeadView(mLayoutInflater);
		if (head != null && mIsShowHead) {
			headLayout.addView(head, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}

		initWebViewConfig();
		// A URL takes precedence over raw HTML. Outside debug mode the check uses mDetailUrl
		// alone, so HTML passed without an authorized URL is not loaded.
		if (Debuger.getDebugMode() || isAuthorizedUrl(mDetailUrl)) {
			if (!TextUtils.isEmpty(mDetailUrl)) {
				loadView(mWebView, mDetailUrl, 0);
			} else if (!TextUtils.isEmpty(mWebData)) {
				loadView(mWebView, mWebData, 1);
			}
		}

		if (!GlobalInfo.getInstance().isGlobalInited()) {
			GlobalInfo.getInstance().onAppRestart(getActivity());
		}

	}


	/**
	 * The share icon starts hidden and is only made visible by
	 * updateHeadView(WEBVIEW_DATA_UPDATE_SHARE). A title given in the intent is set here and later
	 * blocks the page's own title.
	 */
	public View getHeadView(LayoutInflater layoutInflater) {
		View headView = layoutInflater.inflate(R.layout.view_normal_webview_head, null);
		mHeadView = (NewCommonTitleBar) headView.findViewById(R.id.title_bar_web_view);
		mHeadView.setRightImageResource(R.drawable.button_fx2_red_2x);
		mHeadView.getRightImageView().setVisibility(View.GONE);
		mHeadView.getRightImageView().setOnClickListener(new ShareWebPageOnClickListener());
		if (!TextUtils.isEmpty(mTitleValue)) {
			mHeadView.getTitle().setText(mTitleValue);
		}
		return headView;
	}

	
	/**
	 * destory() runs before getInstance() so that fields from an earlier share do not carry over;
	 * the event listener is bound to this page's bridge so share results can be reported back to
	 * the page.
	 */
	private void webViewShare(String userKey) {
		if (mPageshareInfo != null) {
			ShareEntryModuleActivity.ShareData.destory();
			ShareEntryModuleActivity.ShareData shareData = ShareEntryModuleActivity.ShareData.getInstance();
			ShareEntryModuleActivity.mShareEventListener = new WebViewInteractionHandler.WebViewShareEventListener(mWebViewBridge);
			shareData.mTitle = mPageshareInfo.mShareTitle;
			shareData.mImageUrl = mPageshareInfo.mSharePic;
			shareData.mText = mPageshareInfo.mShareContent;
			
			shareData.mUrl = Utility.getInstance().appendUrlParam(mPageshareInfo.mShareUrl, userKey);
			shareData.mPromptOfLinkText = "";
			shareData.mShareAwardText = "";
			shareData.mShareFromWhichPage = getUnifiedTypeName(WebViewFragment.class.getName());
			shareData.mPageParam = mDetailUrl;
			shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
			ShareSDKUtils.showShareUI(getActivity());
		}
	}

	/**
	 * For WEBVIEW_DATA_RECEIVED_TITLE, str[0] must be a String; it is applied only when no title
	 * came from the intent. The share case ignores str. Nothing happens when the title bar was
	 * never built.
	 */
	public void updateHeadView(int what, Object... str) {
		if (mHeadView != null) {

			switch (what) {
			case WEBVIEW_DATA_RECEIVED_TITLE:
				TextView textView = mHeadView.getTitle();
				String value = (String) str[0];
				if (textView != null && TextUtils.isEmpty(mTitleValue)) {
					textView.setText(value);
				}
				break;
			case WEBVIEW_DATA_UPDATE_SHARE:
				mHeadView.getRightImageView().setVisibility(View.VISIBLE);
				mHeadView.setRightText(getString(R.string.post_detail_more_item2));
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 获取内嵌网页所需的参数。 在 {@link Activity}中，我们使用
	 * {@link WebViewFragment#WEBURL}作为参数key来传递网页加载路径。
	 */
	protected void getIntentValue() {
		Intent intent = getActivity().getIntent();
		mDetailUrl = intent.getStringExtra(WEBURL);
		mWebData = intent.getStringExtra(WEB_DATA);
		mShowBack = intent.getBooleanExtra("showBack", true);
		mIsShowHead = intent.getBooleanExtra("isShowHead", true);
		mNeedAddCookie = intent.getBooleanExtra("needCookie", false);
		mTitleValue = intent.getStringExtra("title");
		// In release mode an unauthorized or missing URL closes the activity after 1500 ms. The
		// null check covers the fragment having been detached before the delay ends.
		if (!Debuger.getDebugMode() && !isAuthorizedUrl(mDetailUrl)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Activity act = WebViewFragment.this.getActivity();
					if (act != null) {
						act.finish();
					}
				}
			}, 1500);
		}
	}

	/**
	 * A null URL is rejected. Otherwise the URL passes if the whole string matches the pattern or
	 * if it begins with the app's configured domain.
	 */
	private boolean isAuthorizedUrl(String url) {
		boolean result = false;
		Pattern urlRegex;
		if (url == null) {
			result = false;
		} else {
			// The pattern allows an optional http or https scheme, any lowercase subdomains, a
			// host vmei or sephome under .com, .net or .cn, or one of the app's own shop, store,
			// mall and act hosts under .example, an optional port, optional ";" parameters without
			// "/", "?" or "@", and an optional path starting with / or ?. matches() needs the whole
			// string, so "m.vmei.com/a" passes, while "vmei.com.example.org", uppercase hosts and
			// "shop.example;@other.org" (whose host is other.org) fail.
			urlRegex = Pattern.compile("(http(s)?:\\/\\/)?([a-z0-9_\\-]+\\.)*((vmei|sephome)\\.(com|net|cn)|(shop|store|mall|act)\\.example)(:\\d+)?(;[^/?@]*)?([/?].*)?$");
			Matcher urlMatch = urlRegex.matcher(url);
			result = urlMatch.matches() || url.startsWith(GlobalInfo.getInstance().getDomain());
		}
		return result;
	}

	@Override
	protected void onReload() {
		// A reload resends the session id to the page through the bridge.
		WebViewInteractionHandler.sendSessionId(mWebViewBridge);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebViewConfig() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		String userAgent = mWebView.getSettings().getUserAgentString();
		// Pages can recognise the app by the "; Tordevan/a" suffix plus the version name added to
		// the user agent.
		mWebView.getSettings()
				.setUserAgentString(
						userAgent + "; Tordevan/a"
								+ (GlobalInfo.getInstance().getVersionName(mWebView.getContext())));
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// The base handler heads the chain. Its successor is set only after the bridge exists,
		// because the extension handlers are built with that bridge.
		WebViewInteractionHandler.BaseJSCallBackHandler baseHandler = new WebViewInteractionHandler.BaseJSCallBackHandler(null);

		mWebViewBridge = new WebViewJavascriptBridge(getActivity(), mWebView, baseHandler);
		baseHandler.setNextHandler(initExtendJSCallHandlers(mWebViewBridge));
	}

	public String getStaticsticPageName() {
		return "活动页";
	}

	/**
	 * Each handler is constructed around the previous one, so the last one built comes first in
	 * the chain: login, session id, share-info update, H5 share request, then native fragment
	 * jump. The share-info handler therefore sits ahead of the H5 share handler it extends.
	 */
	private WebViewInteractionHandler.JSCallBackHandler initExtendJSCallHandlers(WebViewJavascriptBridge webViewBridge) {
		WebViewInteractionHandler.JSCallBackHandler nextHandler = null;

		nextHandler = new WebViewInteractionHandler.JumpNativeFragmentByTypeCallBackHandler(webViewBridge, nextHandler,
				getActivity(), getStaticsticPageName());

		nextHandler = new WebViewInteractionHandler.H5ShareRequestByTypeCallBackHandler(webViewBridge, nextHandler,
				getActivity(), mDialogLoadingDataView);

		nextHandler = new UpdateWebPageShareInfoByTypeCallBackHandler(webViewBridge, nextHandler, getActivity(),
				mDialogLoadingDataView);

		nextHandler = new WebViewInteractionHandler.GetSessinIdJSCallBackHandler(webViewBridge, nextHandler);

		nextHandler = new WebViewInteractionHandler.LoginRequestJSCallBackHandler(webViewBridge, nextHandler,
				getActivity());

		return nextHandler;
	}

	/**
	 * The close button appears only when the WebView has back history; a tap finishes the whole
	 * activity instead of stepping back. It is refreshed each time loading reaches 100%.
	 */
	public void updateCloseButtonStatus() {
		if (mHeadView != null) {
			ImageView imageView = ((ImageView) mHeadView.getLeftView().findViewById(R.id.iv_close));
			if (mWebView.canGoBack()) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new CloseButtonOnClickListener());
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
		return;
	}

	/**
	 * type 0 treats data as a URL and type 1 as an HTML string. When cookies are needed, data is
	 * always loaded as a URL with a Cookie header, whatever type says. That header is added only
	 * when the stored cookie string is non-empty.
	 */
	private void loadView(WebView webview, String data, int type) {
		mHandler.sendEmptyMessage(1);
		if (mNeedAddCookie) {
			Map<String, String> headers = new HashMap<String, String>();
			String cookie = CookieHelper.getInstance().getCookieString();
			if (!TextUtils.isEmpty(cookie)) {
				headers.put("Cookie", cookie);
				// After the header is built, synCookies empties the WebView cookie store and stops
				// it from accepting cookies, so the session travels only in the explicit header.
				synCookies(getActivity());
			}
			webview.loadUrl(data, headers);
		} else {
			if (type == 0) {
				webview.loadUrl(data);
			} else if (type == 1) {
				webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			}
		}
	}

	/**
	 * The CookieSyncManager instance is created first so that sync() can be called at the end;
	 * acceptance stays off until onDestroy turns it back on.
	 */
	public static void synCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(false);
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onBackPressed() {
		// Back first walks the WebView history and returns true to consume the event; only at the
		// first page does it clear the pending fragment and defer to the base class.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			FragmentSwitcher.getInstance().setNextFragment(null);
			return super.onBackPressed();
		}
	}

	/**
	 * Message 1, sent by loadView, shows the progress bar; message 0, sent when progress reaches
	 * 100, hides it.
	 */
	private Handler mHandler = new Handler() {
		@Override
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
		};
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			// clearCache(false) clears only the in-memory cache and leaves the disk cache files.
			mWebView.clearCache(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.destroy();
		}
		// Undoes the setAcceptCookie(false) made by synCookies for cookie-enabled pages.
		if (mNeedAddCookie) {
			CookieManager.getInstance().setAcceptCookie(true);
		}
	}

	public class CloseButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (100 == newProgress) {
				mHandler.sendEmptyMessage(0);
				updateCloseButtonStatus();
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			updateHeadView(WEBVIEW_DATA_RECEIVED_TITLE, title);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Console output goes to the debug log. Returning true marks the message as handled.
			Debuger.printfLog(consoleMessage.message() + " line:" + consoleMessage.lineNumber());
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// The alert is cancelled at once so the script continues, and its text is shown as a
			// toast instead of a dialog.
			result.cancel();
			InformationBox.getInstance().Toast(getActivity(), message);
			return true;
		}

	}

	private class UpdateWebPageShareInfoByTypeCallBackHandler
			extends WebViewInteractionHandler.H5ShareRequestByTypeCallBackHandler {

		public UpdateWebPageShareInfoByTypeCallBackHandler(WebViewJavascriptBridge webViewBridge,
				WebViewInteractionHandler.JSCallBackHandler nextHandler, Context context, LoadingDataView loadingView) {
			super(webViewBridge, nextHandler, context, loadingView);
		}

		/**
		 * Returns 0 after taking the share info for the exact type "needSharePage" and 1 for any
		 * other type.
		 */
		@Override
		protected int handle(String type, WebViewInteractionHandler.WebPageShareInfo shareInfo) {
			int result = 0;
			if ("needSharePage".compareTo(type) == 0) {
				Debuger.printfLog("========== show the share icon ==========");
				mPageshareInfo = shareInfo;
				WebViewFragment.this.updateHeadView(WEBVIEW_DATA_UPDATE_SHARE);
			} else {
				result = 1;
			}
			return result;
		}

	}

	/*
	 * 分享页面被点击的按钮
	 */
	public class ShareWebPageOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

		public ShareWebPageOnClickListener() {
			super("活动页面-分享页面");
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);

			ShareUserKeyRequestHelper requestHelper = new ShareUserKeyRequestHelper();
			requestHelper.loadInfo();
		}

	}

	public class ShareUserKeyRequestHelper {

		public void loadInfo() {
			PostRequestHelper.postJsonInfo(Request.Method.GET, "share/tips", new UserKeyInfoReaderListener(), null);
		}

		private class UserKeyInfoReaderListener implements Response.Listener<JSONObject> {
			@Override
			public void onResponse(JSONObject response) {
				Debuger.printfLog("UserKeyInfoReaderListener::onResponse");
				// The response can arrive after the fragment has been detached, so it is dropped
				// then.
				if (WebViewFragment.this.isDetached()) {
					return;
				}

				BaseCommDataParser baseParser = new BaseCommDataParser();
				// A nonzero parse result means the server reported an error, and no share is
				// started.
				if (baseParser.parse(response) != 0) {
					Debuger.printfError(">>>>>>> UserKeyInfoReaderListener error: " + baseParser.getMessage());
					return;
				}

				try {
					JSONObject jsonData = response.getJSONObject("data");
					updateUserKeyInfo(jsonData);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Always returns 0. If "userKey" is missing, the exception is caught and no share UI
		 * opens.
		 */
		private int updateUserKeyInfo(JSONObject jsonData) {
			int result = 0;
			try {
				String userKey = jsonData.getString("userKey");
				webViewShare(userKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
