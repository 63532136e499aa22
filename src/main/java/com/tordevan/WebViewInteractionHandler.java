/*
 * Routes JSON messages that an H5 page sends over a WebViewJavascriptBridge through a chain of
 * handlers, where each handler returns 0 when it consumed the message and nonzero otherwise. The
 * handler the bridge calls parses the text and tries its own key or callType. If that fails, it
 * hands the raw text to the next link's handle(String), so each link parses the message again.
 * Once the walk ends, that first handler alone sends {"actionAccepted":"yes"} or "no" to the page.
 * Matched messages send the session id, open login, jump to native pages, open a product list, or
 * start a share that loads info from the server and later posts share events back over the bridge.
 */
package com.tordevan;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.LoadingDataView;
import com.tordevan.base.ui.WebViewJavascriptBridge;

import java.util.Iterator;

public class WebViewInteractionHandler {
	
	/**
	 * Feedback values for the actionAccepted field: yes when the chain returned 0, no for any
	 * other result.
	 */
	public static final String ACTION_FEEDBACK_YES = "yes";
	public static final String ACTION_FEEDBACK_NO = "no";
	
	/**
	 * js回调基类
	 */
	public static class BaseJSCallBackHandler implements WebViewJavascriptBridge.WVJBHandler {
		protected Context mContext = null;
		protected String mCallType = "";
		protected org.json.JSONObject mCallData = null;
		/**
		 * Next link in the chain; null ends it, and the base class then reports 1 (unhandled).
		 */
		protected BaseJSCallBackHandler mNextHandler = null;
		
		public BaseJSCallBackHandler(BaseJSCallBackHandler nextHandler) {
			super();
			mNextHandler = nextHandler;
		}
		
		public void setNextHandler(BaseJSCallBackHandler nextHandler) {
			mNextHandler = nextHandler;
		}
		
		/**
		 * Entry point called by the bridge; the response callback is not used, since replies go
		 * out through the bridge's send method.
		 */
		@Override
		public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
			handleWrap(data);
		}
		
		/**
		 * In the base class this only forwards to the next link's handleWrap; with no next link
		 * the result is 1.
		 */
		protected int handleWrap(String data) {
			int ret = (mNextHandler == null) ? 1 : mNextHandler.handleWrap(data);
			return ret;
		}
		
		/**
		 * This default of 0 means that a plain BaseJSCallBackHandler placed after a
		 * JSCallBackHandler counts every message passed to it as handled.
		 */
		protected int handle(String data) {
			return 0;
		}
	}
	/**
	 * js 回调处理器
	 */
	public static class JSCallBackHandler extends BaseJSCallBackHandler {
		protected WebViewJavascriptBridge mWebViewBridge = null;
		public JSCallBackHandler(WebViewJavascriptBridge webViewBridge, JSCallBackHandler nextHandler) {
			super(nextHandler);
			mWebViewBridge = webViewBridge;
		}
		/**
		 * Maps the chain result to the feedback string: 0 becomes yes, and 1 or 2 become no.
		 */
		protected void onHandled(int ret) {
			String strAction = (ret == 0)  ? ACTION_FEEDBACK_YES : ACTION_FEEDBACK_NO;
			WebViewInteractionHandler.sendActionFeedback(mWebViewBridge, strAction);
		}
		/**
		 * Replaces the base forwarding: the chain is walked inside handle(String) through
		 * passNextHandler, so only the handler the bridge calls sends feedback, once per message.
		 */
		@Override
		protected int handleWrap(String data) {
			int ret = handle(data);
			onHandled(ret);
			return ret;
		}
		/**
		 * Calls the next link's handle(String) rather than handleWrap, so later links send no
		 * second feedback; a missing next link or a nonzero result gives 1.
		 */
		protected int passNextHandler(String data) {
			int nRet = 1;
			if ((mNextHandler != null) && (mNextHandler.handle(data) == 0)) {
				nRet = 0;
			}
			return nRet;
		}
		/**
		 * Example chain with a session handler then a login handler, and {"needLogin":"1"}: the
		 * session handler's key check gives 1, the text passes to the login handler, login opens,
		 * 0 comes back and the head sends yes. Text that is not JSON is caught here and still
		 * offered onward; each later link fails the same way, so the result is 1.
		 */
		@Override
		protected int handle(String data) {
			int nRet = 0;
			try {
				org.json.JSONObject jsonData = new org.json.JSONObject(data);
				if (handle(jsonData) == 0) {
					return nRet;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (passNextHandler(data) == 0) ? 0 : 1;
		}
		/**
		 * Uses only the first key the iterator yields and its value as a string. An empty object
		 * makes next() throw, which gives 1; mCallData keeps the last parsed message.
		 */
		protected int handle(org.json.JSONObject jsonData) {
			int nRet = 0;
			try {
				mCallData = jsonData;
				String key = jsonData.keys().next().toString();
				String value = jsonData.getString(key);
				
				nRet = handle(key, value);
			} catch (Exception e) {
				nRet = 1;
				e.printStackTrace();
			}
			return nRet;
		}
		/**
		 * This answer of 1 lets subclasses call super.handle, test for nonzero, and then check
		 * their own key.
		 */
		protected int handle(String key, String value) {
			return 1;
		}
	}
	
	/**
	 * 请求sessionid 的 js 回调处理器
	 */
	public static class GetSessinIdJSCallBackHandler extends JSCallBackHandler {
		
		public GetSessinIdJSCallBackHandler(WebViewJavascriptBridge webViewBridge,
				JSCallBackHandler nextHandler) {
			super(webViewBridge, nextHandler);
		}
		
		/**
		 * Answers {"needSendSS":...} by sending the session id; the value is ignored, and any
		 * other key gives 1.
		 */
		protected int handle(String key, String value) {
			int nRet = 0;
			if (super.handle(key, value) != 0) {
				if ( "needSendSS".compareTo(key) == 0) {
					WebViewInteractionHandler.sendSessionId(mWebViewBridge);
				} else {
					nRet = 1;
				}
			}
			return nRet;
		}

	}
	
	/**
	 * 跳转Fragment页的 js 回调处理器
	 */
	public static class JumpNativeFragmentCallBackHandler extends JSCallBackHandler {
		/**
		 * Separate from the inherited mContext of BaseJSCallBackHandler, which this class leaves
		 * null.
		 */
		protected Context mContext = null;
		
		public JumpNativeFragmentCallBackHandler(WebViewJavascriptBridge webViewBridge,
				JSCallBackHandler nextHandler, Context context) {
			super(webViewBridge, nextHandler);
			mContext = context;
		}
		
		protected int handle(String key, String value) {
			int nRet = 0;
			if (super.handle(key, value) != 0) {
				// onJumpHandler returns a page class name; an empty name counts as not handled and
				// lets the message continue down the chain.
				if ( TextUtils.isEmpty(JumpUtil.onJumpHandler(mContext, key, value))) {
					nRet = 1;
				}
			}
			return nRet;
		}

	}
	/**
	 * 跳转Fragment页 by type 的 js 回调处理器
	 */
	public static class JumpNativeFragmentByTypeCallBackHandler extends JSCallBackHandler {
		protected Context mContext = null;
		private String mStaticsticPageName = "";
		public JumpNativeFragmentByTypeCallBackHandler(WebViewJavascriptBridge webViewBridge,
				JSCallBackHandler nextHandler, Context context, String staticsticPageName) {
			super(webViewBridge, nextHandler);
			mContext = context;
			mStaticsticPageName = staticsticPageName;
		}
		/**
		 * Takes the type from callType and the value from the first entry of params, unlike the
		 * parent, which uses the first top-level key. A missing field is caught and leaves key or
		 * value empty. A search-type call is tried first; anything else goes to the jump lookup.
		 */
		protected int handle(org.json.JSONObject jsonData) {
			String key = "";
			String value = "";
			org.json.JSONObject configData = null;
			try {
				mCallData = jsonData;
				key = mCallData.getString("callType");
				if (!mCallData.isNull("params")) {
					configData = mCallData.getJSONObject("params");
					Iterator it = configData.keys();
					if ((it != null) && it.hasNext()) {
						String paramKey = it.next().toString();
						value = configData.getString(paramKey);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ( gotoProductListFragment(key, configData) == 0) {
				return 0;
			}
			return handle(key, value);
		}
		/**
		 * 手工配置goto 到产品列表页
		 * 
		 * @param key
		 * @param configData
		 * @return 0: 已处理; 1: 非搜索类型; 2: 无参数
		 */
		private int gotoProductListFragment(String key, org.json.JSONObject configData) {
			// Example: params {"keyword":"shoes","cid":"3"} with the search type opens the list
			// with keyword shoes, cid 3, pv null and mode 1; without a keyword the mode is 0. The
			// type match ignores case, and a read error is caught but still returns 0.
			int nRet = 0;
			if (configData == null) {
				nRet = 2;
				return nRet;
			}
			if (JumpUtil.TYPE_SEARCH_PRODUCT.equalsIgnoreCase(key)) {
				String keyword = null;
				String cid = null;
				String pv = null;
				try {
					if ( !configData.isNull("keyword")) {
						keyword = configData.getString("keyword");
					}
					if ( !configData.isNull("cid")) {
						cid = configData.getString("cid");
					}
					if ( !configData.isNull("pv")) {
						pv = configData.getString("pv");
					}
					if ( !TextUtils.isEmpty(keyword)) {
						UIHelper.goToProductList(mContext, keyword, cid, pv, 1);
					} else {
						UIHelper.goToProductList(mContext, keyword, cid, pv, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				nRet = 1;
			}
			return nRet;
		}
		/**
		 * Does not call super, so any key that JumpUtil resolves counts as handled. A jump that
		 * resolves to ProductDetailFragment also records a click event.
		 */
		protected int handle(String key, String value) {
			int nRet = 0;
			String pageClassName = "";
			pageClassName = JumpUtil.onJumpHandler(mContext, key, value);
			if ( TextUtils.isEmpty(pageClassName)) {
				nRet = 1;
			} else {
				if(pageClassName.equals(ProductDetailFragment.class.getName())){
					reportUMProductClickData();
				}
			}
			return nRet;
		}
		/**
		 * 获取当前页页面统计标识;
		 * @return
		 */
		public String getStaticsticPageName() {
			// Falls back to a fixed default label when no page name was given, so the From
			// parameter is never empty.
			return (!TextUtils.isEmpty(mStaticsticPageName)) ? mStaticsticPageName : "活动页";
		}
		protected void reportUMProductClickData() {

			// Builds a ProductDetail click event whose From parameter names the hosting page, then
			// hands it to the statistics singleton.
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
			reportData.appendParam("From", getStaticsticPageName());
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}
	
	/**
	 * 登录请求js 回调处理器
	 */
	public static class LoginRequestJSCallBackHandler extends JSCallBackHandler {
		
		private Context context;

		public LoginRequestJSCallBackHandler(WebViewJavascriptBridge webViewBridge,
				JSCallBackHandler nextHandler, Context context) {
			super(webViewBridge, nextHandler);
			this.context = context;
		}
		
		protected int handle(String key, String value) {
			int nRet = 0;
			if (super.handle(key, value) != 0) {
				// Answers {"needLogin":...} by opening the login page; the value is ignored.
				if ( "needLogin".compareTo(key) == 0) {
					UIHelper.goToLoginFragment(context);
				} else {
					nRet = 1;
				}
			}
			return nRet;
		}

	}
	/**
	 * 按 callType 分发的 js 回调处理器
	 */
	public static class TypeJSCallBackHandler extends JSCallBackHandler {
		/**
		 * Shadows the base mCallType. This field and mCallTypeParam are reassigned only when the
		 * message carries callType or params; otherwise they keep the previous call's values.
		 */
		protected String mCallType = "";
		protected org.json.JSONObject mCallTypeParam = null;
		protected Context mContext = null;
		
		public TypeJSCallBackHandler(WebViewJavascriptBridge webViewBridge,
				JSCallBackHandler nextHandler) {
			super(webViewBridge, nextHandler);
		}
		/**
		 * Passes callType as the key to handle(String, String), which subclasses override to match
		 * types. With the inherited version the result is 1 and the message moves on.
		 */
		protected int handle(org.json.JSONObject jsonData) {
			String value = "";
			try {
				mCallData = jsonData;
				mCallType = mCallData.getString("callType");
				if (!mCallData.isNull("params")) {
					mCallTypeParam = mCallData.getJSONObject("params");
					Iterator it = mCallTypeParam.keys();
					if ((it != null) && it.hasNext()) {
						String key = it.next().toString();
						value = mCallTypeParam.getString(key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return handle(mCallType, value);
		}
		
	}
	/**
	 * 分享 模块内部帮助类
	 */
	public static class H5InnerShareHelper {
		private Context mContext;
		private WebPageShareInfo mShareInfo = null;
		protected WebViewJavascriptBridge mWebViewBridge = null;
		
		/**
		 * Stores the context, share info and bridge for the asynchronous response, then issues a
		 * GET. For example, shareType wx builds openShare?shareType=wx, and an empty type builds
		 * openShare?shareType=. Returns 0 before the response arrives.
		 */
		public int loadShareInfo(Context context, WebPageShareInfo shareInfo, WebViewJavascriptBridge webViewBridge, LoadingDataView ldWaiting) {
			mContext = context;
			mShareInfo = shareInfo;
			mWebViewBridge = webViewBridge;
			
			String strParams = "openShare?shareType=" + ((TextUtils.isEmpty(shareInfo.mShareType)) ? "" : shareInfo.mShareType);
			
			PostRequestHelper.postJsonInfo(Request.Method.GET, strParams, new ShareInfoResponseListener(), null, null, false, ldWaiting);
			return 0;
		}
		private void h5ShareRequest(org.json.JSONObject jsonShareInfo, WebPageShareInfo shareInfo){

			// The listener slot is static and is overwritten on every share request, so share
			// events go to the bridge of the latest request.
			ShareEntryModuleActivity.mShareEventListener = new WebViewShareEventListener(mWebViewBridge);

			ShareSDKUtils.shareByH5Request(mContext, jsonShareInfo, shareInfo.mShareType, shareInfo);
		}
		public class ShareInfoResponseListener implements Response.Listener<org.json.JSONObject> {

			@Override
			public void onResponse(org.json.JSONObject response) {
				try {
					BaseCommDataParser baseParser = new BaseCommDataParser();
					// A nonzero parse result still starts the share, with null instead of server
					// share info; on success data.shareInfo is passed. A missing data or shareInfo
					// field throws, and then no share starts.
					if (baseParser.parse(response) != 0) {

						h5ShareRequest(null, mShareInfo);
					} else {
						org.json.JSONObject jsonData = response.getJSONObject("data");
						org.json.JSONObject jsonShareInfo = jsonData.getJSONObject("shareInfo");
						h5ShareRequest(jsonShareInfo, mShareInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		}
	}
	/**
	 * 分享请求类型 by type 的 js 回调处理器
	 */
	public static class H5ShareRequestByTypeCallBackHandler extends TypeJSCallBackHandler {
		private Context mContext;
		protected LoadingDataView mLoadingView = null;
		public H5ShareRequestByTypeCallBackHandler(
				WebViewJavascriptBridge webViewBridge,
				JSCallBackHandler nextHandler, Context context,
				LoadingDataView loadingView) {
			super(webViewBridge, nextHandler);
			mContext = context;
			mLoadingView = loadingView;
		}
		/**
		 * optString leaves callType empty instead of throwing, and each share field is empty when
		 * absent; shareType is copied only when present and non-null.
		 */
		protected int handle (org.json.JSONObject jsonData) {
			WebPageShareInfo shareInfo = new WebPageShareInfo();
			try {
				mCallData = jsonData;
				mCallType = mCallData.optString("callType");
				if (!mCallData.isNull("params")) {
					mCallTypeParam = mCallData.getJSONObject("params");
					if (!mCallTypeParam.isNull("shareType")) {
						shareInfo.mShareType = mCallTypeParam.getString("shareType");
					}
					shareInfo.mShareTitle = mCallTypeParam.optString("shareTitle");
					shareInfo.mShareContent = mCallTypeParam.optString("shareContent");
					shareInfo.mSharePic = mCallTypeParam.optString("sharePic");
					shareInfo.mShareUrl = mCallTypeParam.optString("shareUrl");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return handle(mCallType, shareInfo);
		}
		protected int handle(String type, WebPageShareInfo shareInfo) {
			int nRet = 0;
			// Only needShare is accepted. The 0 result, and so the yes feedback, is sent before
			// the share info request finishes, so a failed request is never reported as no.
			if ( "needShare".compareTo(type) == 0) {
				Debuger.printfLog("========== goto share ui ==========");
				H5InnerShareHelper shareHelper = new H5InnerShareHelper();
				shareHelper.loadShareInfo(mContext, shareInfo, mWebViewBridge, mLoadingView);
			} else {
				nRet = 1;
			}
			return nRet;
		}
	}
	/**
	 * webview 分享消息
	 */
	public static class WebPageShareInfo {
		/**
		 * All fields start as empty strings; only mShareType is read in this class, to build the
		 * share info request.
		 */
		public String mShareType = "";
		public String mShareTitle = "";
		public String mShareContent = "";
		public String mSharePic = "";
		public String mShareUrl = "";
	};
	/**
	 * web 分享回调
	 */
	public static class WebViewShareEventListener implements ShareEntryModuleActivity.ShareEventListener {
		WebViewJavascriptBridge mWebViewBridge = null;
		public WebViewShareEventListener(WebViewJavascriptBridge webViewBridge) {
			super();
			mWebViewBridge = webViewBridge;
		}
		
		/**
		 * Relays each share outcome string to the page as {"shareAction": ...}.
		 */
		@Override
		public void onShare(String shareAction) {
			WebViewInteractionHandler.sendShareEvent(mWebViewBridge, shareAction);
		}
		
	}
	
	/**
	 * JSCallBackHandler 辅助类
	 * 发送sessionid
	 * @param webViewBridge 
	 */
	public static void sendSessionId(WebViewJavascriptBridge webViewBridge) {
			// Sends {"ss": <session id>} serialized with fastjson; with a null bridge nothing is
			// sent.
			if (webViewBridge != null) {

			JSONObject json = new JSONObject();
			json.put("ss", CookieHelper.getInstance().getSessionId());
		
			Debuger.printfLog(">>>>> send ss to h5 js");
			webViewBridge.send(JSON.toJSONString(json));
			}
		}
	/**
	 * 分享事件通知h5页
	 * @param webViewBridge
	 * @param shareAction
	 */
	public static void sendShareEvent(
			WebViewJavascriptBridge webViewBridge, String shareAction) {
		// The listener passes the bridge it captured when the share started, so the event reaches
		// the page that asked for the share.
		JSONObject json = new JSONObject();
		json.put("shareAction", shareAction);
		webViewBridge.send(JSON.toJSONString(json));
	}
	/**
	 * 返回执行结果反馈
	 * 
	 * @param webViewBridge
	 * @param actionAccepted
	 *            执行成功则传"yes"，执行失败的话传"no"
	 */
	public static void sendActionFeedback(
			WebViewJavascriptBridge webViewBridge,
			String actionAccepted) {
		// With a null bridge no feedback is sent, and the handler's result is not reported to the
		// page.
		if (webViewBridge != null) {
			JSONObject json = new JSONObject();
			json.put("actionAccepted", actionAccepted);
			webViewBridge.send(JSON.toJSONString(json));
		}
	}
}
