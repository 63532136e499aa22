/*
 * Wraps a WebView so a page can call native handlers and report its own height, while load
 * progress and titles are forwarded to an optional event callback. Setup turns JavaScript on,
 * turns caching off, adds an app version tag to the user agent and installs a chrome client that
 * produces the events. setAttachActivity must come before loadUrl, loadData or getWebView, or
 * checkAttachActivity throws. It also creates the JavaScript bridge and a chain of call handlers.
 * Each handler in the chain wraps the one built before it, so the height handler, built last, is
 * the head that the bridge's first handler links to.
 */
package com.tordevan.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tordevan.WebViewInteractionHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;

import org.json.JSONObject;

/**
 * Tordevan Webview, 实现了Webview Client 中相关静态接口的实现, 方便Javascript 调用 Android
 * Native 的函数
 * 
 */
public class JSCallHandlerWebView extends WebView {

    /**
     * Event ids passed as eventId. PROGRESS_CHANGE carries the progress int, RECEIVED_TITLE the
     * title string and WEB_HEIGHT the pixel height int; START_LOAD, UPDATE_SHARE_TITLE and
     * DATA_COMPLETE carry no data.
     */
    public interface WebViewLoadEventCallBack {
        public static final int LOAD_EVENT_START_LOAD = 1;
        public static final int LOAD_EVENT_PROGRESS_CHANGE = 2;
        public static final int LOAD_EVENT_RECEIVED_TITLE = 3;
        public static final int LOAD_EVENT_UPDATE_SHARE_TITLE = 4;
        public static final int LOAD_DATA_COMPLETE = 5;
        public static final int LOAD_DATA_WEB_HEIGHT = 6;

        public void onEvent(int eventId, Object... data);
    }

    /**
     * May stay null; every place that sends an event checks for null first and drops the event.
     */
    private WebViewLoadEventCallBack mEventCallBack;
    /**
     * Stays null until setAttachActivity runs initHandler; each call to that setter builds a new
     * bridge.
     */
    private WebViewJavascriptBridge mWebViewBridge = null;
    private Activity mAttachActivity;

    public JSCallHandlerWebView(Context context) {
        super(context);
        initWebViewConfig();
    }

    public JSCallHandlerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewConfig();
    }

    private void initWebViewConfig() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSupportZoom(false);

        // Clearing the cache with disk files included, together with LOAD_NO_CACHE, makes each
        // load fetch fresh content.
        clearCache(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 滚动条样式
        this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        String userAgent = getSettings().getUserAgentString();
        // Appends a version tag, so a version name of "3.2" produces a user agent ending in ";
        // Tordevan/a3.2".
        userAgent += "; Tordevan/a" + GlobalInfo.getInstance().getVersionName(getContext());
        getSettings().setUserAgentString(userAgent);
        setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Builds the bridge around a base handler created with no next handler. That handler is linked
     * afterwards, because the extended chain needs the bridge before it can be built.
     */
    private void initHandler() {
        // 回调接口注册
        WebViewInteractionHandler.BaseJSCallBackHandler firstHandler = new WebViewInteractionHandler.BaseJSCallBackHandler(null);
        mWebViewBridge = new WebViewJavascriptBridge(mAttachActivity, this, firstHandler);
        // 初始化并且获得最后一个Handler
        WebViewInteractionHandler.JSCallBackHandler lastHandle = initExtendJSCallHandlers(mWebViewBridge);
        // Points the base handler at the head of the chain, which is the height handler.
        firstHandler.setNextHandler(lastHandle);
    }

    /**
     * 返回统计用的页面名称
     */
    public String getStaticsticPageName() {
        // Fixed page name handed to the jump handler for statistics.
        return "活动页";
    }

    /**************************************************************************
     * 
     * Handlers
     * 
     **************************************************************************/
    // 处理高度变化的事情
    private class WebHeightHandler extends WebViewInteractionHandler.JSCallBackHandler {

        public WebHeightHandler(WebViewJavascriptBridge bridge,
                        WebViewInteractionHandler.JSCallBackHandler nextHandler) {
            super(bridge, nextHandler);
        }

        /**
         * Returns 0 when the call was consumed and 1 otherwise. A missing callType or height
         * throws, the exception is printed and the method returns 1. For example, callType
         * "webHeight" with params height 500 at scale 1.5 resizes the view to 750 px and reports
         * 750.
         */
        @Override
        protected int handle(JSONObject result) {
            int nResult = 1;
            try {
                mCallData = result;
                String strType = mCallData.getString("callType");
                if ("webHeight".equals(strType)
                                && !mCallData.isNull("params")) {
                    JSONObject webHeightObject = mCallData.getJSONObject("params");
                    double height = webHeightObject.getDouble("height");
                    // The scale turns the height reported by the page into view pixels.
                    float mScale = JSCallHandlerWebView.this.getScale();
                    height = height * mScale;
                    JSCallHandlerWebView.this.resize((int)height);

                    // 通知容器高度变化了
                    if (null != mEventCallBack) {
                        mEventCallBack.onEvent(WebViewLoadEventCallBack.LOAD_DATA_WEB_HEIGHT,
                                        (int)height);
                    }
                    nResult = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return nResult;
        }
    };

    // 根据分享信息更新UI
    private class UpdateWebPageShareInfoByTypeCallBackHandler extends
                    WebViewInteractionHandler.H5ShareRequestByTypeCallBackHandler {

        public UpdateWebPageShareInfoByTypeCallBackHandler(WebViewJavascriptBridge bridge,
                        WebViewInteractionHandler.JSCallBackHandler nextHandler, Context context,
                        LoadingDataView loadingView) {
            super(bridge, nextHandler, context, loadingView);
        }

        /**
         * Consumes, and returns 0 for, only the "needSharePage" type, sending UPDATE_SHARE_TITLE
         * with no data; any other type returns 1 so it is not treated as consumed here.
         */
        @Override
        protected int handle(String strType, WebViewInteractionHandler.WebPageShareInfo shareInfo) {
            int nResult = 0;
            if ("needSharePage".compareTo(strType) == 0) {
                // 更新标题和图片
                if (null != mEventCallBack) {
                    mEventCallBack.onEvent(WebViewLoadEventCallBack.LOAD_EVENT_UPDATE_SHARE_TITLE);
                }
            } else {
                nResult = 1;
            }

            return nResult;
        }
    };

    /*
     * 初始化其余的Javascript bridge Handler
     */
    private WebViewInteractionHandler.JSCallBackHandler initExtendJSCallHandlers(WebViewJavascriptBridge bridge) {
        // Each constructor takes the previous handler as its next one. The final order from head
        // to tail is height, login, session id, share-info update, share request, then native
        // jump.
        WebViewInteractionHandler.JSCallBackHandler nextHandler = null;

        /*
         * 跳转到特定的模块 JumpNativeFragmentByTypeCallBackHandler
         */
        nextHandler = new WebViewInteractionHandler.JumpNativeFragmentByTypeCallBackHandler(bridge,
                        nextHandler, getContext(), getStaticsticPageName());

        /*
         * 如果是分享，则需要弹出分享选择对话框，并执行分享动作
         */
        nextHandler = new WebViewInteractionHandler.H5ShareRequestByTypeCallBackHandler(bridge,
                        nextHandler, getContext(), null);

        /*
         * 如果是更新分享按钮数据
         */
        nextHandler = new UpdateWebPageShareInfoByTypeCallBackHandler(bridge, nextHandler,
                        getContext(), null);

        // 取得当前用户的seesionID
        nextHandler = new WebViewInteractionHandler.GetSessinIdJSCallBackHandler(bridge, nextHandler);
        nextHandler = new WebViewInteractionHandler.LoginRequestJSCallBackHandler(bridge, nextHandler,
                        getContext());

        // Created last so that it becomes the head returned to initHandler.
        nextHandler = new WebHeightHandler(bridge, nextHandler);

        return nextHandler;
    }

    // 根据网页高度调整webview容器大小
    private void resize(int iHeight) {
        // Requires layout params to exist, meaning the view has already been added to a parent.
        // Width is forced to the full screen width in pixels.
        ViewGroup.LayoutParams pageParams = getLayoutParams();
        pageParams.height = iHeight;
        pageParams.width = getResources().getDisplayMetrics().widthPixels;
        requestLayout();
    }

    public void setEventCallBack(WebViewLoadEventCallBack eventCallBack) {
        mEventCallBack = eventCallBack;
    }

    /*
     * 设定本类所在Activity, 需要设置WebViewBridge 所依赖的Activity
     */
    public void setAttachActivity(Activity attachActivity) {
        // The activity must be set first, because initHandler passes it to the bridge.
        mAttachActivity = attachActivity;
        initHandler();
    }

    @Override
    public void loadUrl(String url) {
        // Throws before anything happens if no activity has been attached.
        checkAttachActivity();

        if (null != mEventCallBack) {
            mEventCallBack.onEvent(WebViewLoadEventCallBack.LOAD_EVENT_START_LOAD);
        }
        super.loadUrl(url);
    }

    public void loadData(String htmlBody) {
        checkAttachActivity();

        if (null != mEventCallBack) {
            mEventCallBack.onEvent(WebViewLoadEventCallBack.LOAD_EVENT_START_LOAD);
        }

        // Sets no-cache again before loading inline HTML.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // No base URL and no history URL; the body is treated as UTF-8 HTML.
        super.loadDataWithBaseURL(null, htmlBody, "text/html", "utf-8", null);

    }

    public WebView getWebView() {
        checkAttachActivity();
        return this;
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At exactly 100 only DATA_COMPLETE is sent, with no progress value. Any other value,
            // for example 40, sends PROGRESS_CHANGE with 40.
            if (100 == newProgress) {
                if (null != mEventCallBack) {
                    mEventCallBack.onEvent(WebViewLoadEventCallBack.LOAD_DATA_COMPLETE);
                }
            } else {
                if (null != mEventCallBack) {
                    mEventCallBack.onEvent(WebViewLoadEventCallBack.LOAD_EVENT_PROGRESS_CHANGE,
                                    newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (null != mEventCallBack) {
                mEventCallBack.onEvent(WebViewLoadEventCallBack.LOAD_EVENT_RECEIVED_TITLE, title);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Debuger.printfLog(consoleMessage.message() + " line:" + consoleMessage.lineNumber());
            // Returning false keeps WebView's own console handling after the message is logged.
            return false; // don't supress default behavior
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Cancelling the result lets the page's alert call return. Returning true tells
            // WebView no native dialog is needed, because the text is shown as a toast.
            result.cancel();
            InformationBox.getInstance().Toast(getContext(), message);
            return true;
        }
    }

    private void checkAttachActivity() {
        if (null == mAttachActivity) {
            throw new RuntimeException(
                            "must set attachActivity to init webview before any operate");
        }
    }

    /********************************************
     * Windows event
     ********************************************/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move, up and cancel reach WebView and are reported handled. Other actions,
        // such as a second pointer going down, return false without calling super.
        boolean bIsSupport = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN ||
						action == MotionEvent.ACTION_MOVE ||
						action == MotionEvent.ACTION_UP ||
						action == MotionEvent.ACTION_CANCEL) {
            bIsSupport = true;
            // Stops parent views, such as a surrounding scroll container, from taking over the
            // gesture while it is inside the page.
            requestDisallowInterceptTouchEvent(true);
            super.onTouchEvent(event);
        }

        return bIsSupport;

    }
}
