/*
 * Native-to-page messages all pass through dispatch, which runs on the UI thread and either queues
 * the JSON while a page loads or injects it by loadUrl into _handleMessageFromJava. Page-to-native
 * messages arrive on JsInterface.receive, move to the UI thread and are routed by handler name. A
 * page callback gets an id ('cb1', 'cb2', …), and ResponseCallback sends it back as responseId.
 * The queue exists from construction until the first onPageFinished and is created again at each
 * onPageStarted.
 */
package com.tordevan.base.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message bridge between the app and the page in a WebView. Each loaded page gets
 * window.WebViewJavascriptBridge (init, send, registerHandler, callHandler) and the
 * WebViewJavascriptBridgeReady event. Page messages reach the default handler (send) or a
 * registered one (callHandler) on the UI thread; send() posts a string to the page's init handler.
 */
public class WebViewJavascriptBridge {
    public interface WVJBHandler {
        void handle(String data, WVJBResponseCallback jsCallback);
    }

    public interface WVJBResponseCallback {
        void callback(String data);
    }

    private static final String INTERFACE = "WVJBInterface";
    /**
     * The script returns early if the bridge object already exists. A Java message carrying
     * responseId goes to the stored callback, which is then deleted. Any other message goes to the
     * named handler or to the handler given to init, and waits in the page queue until init if
     * there is none. Page handlers called from Java get an empty reply function.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},queue=[],uid=0,main=null;"
            + "function post(name,data,cb){var id='';if(cb){id='cb'+(++uid);callbacks[id]=cb;}"
            + INTERFACE + ".receive(name,typeof data==='string'?data:JSON.stringify(data),id);}"
            + "function dispatch(m){if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(c){c(m.responseData);}return;}var h=m.handlerName?handlers[m.handlerName]:main;"
            + "if(!h){queue.push(m);return;}h(m.data,function(){});}"
            + "window.WebViewJavascriptBridge={init:function(h){main=h;var q=queue;queue=[];"
            + "for(var i=0;i<q.length;i++){dispatch(q[i]);}},send:function(d,cb){post('',d,cb);},"
            + "registerHandler:function(n,h){handlers[n]=h;},callHandler:function(n,d,cb){post(n,d,cb);},"
            + "_handleMessageFromJava:function(json){dispatch(JSON.parse(json));}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Activity mActivity;
    private final WebView mWebView;
    private final WVJBHandler mDefaultHandler;
    private final Map<String, WVJBHandler> mHandlers = new HashMap<String, WVJBHandler>();
    /** Messages held until the page has the bridge script; null while it has. */
    private List<String> mPendingMessages = new ArrayList<String>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewJavascriptBridge(Activity activity, WebView webView, WVJBHandler handler) {
        mActivity = activity;
        mWebView = webView;
        mDefaultHandler = handler;
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposed to the page as WVJBInterface; receive is marked @JavascriptInterface so that the
        // page can call it.
        mWebView.addJavascriptInterface(new JsInterface(), INTERFACE);
        mWebView.setWebViewClient(new BridgeWebViewClient());
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    public void send(String data) {
        try {
            JSONObject message = new JSONObject();
            // Carries only "data" and no handlerName, so the page hands it to the handler given to
            // init, or queues it until init.
            message.put("data", data);
            dispatch(message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatch(final String json) {
        // Always runs on the UI thread, where the queue field and the WebView are used, so send
        // and replies may come from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPendingMessages != null) {
                    mPendingMessages.add(json);
                } else {
                    mWebView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromJava(\"" + escape(json) + "\");");
                }
            }
        });
    }

    /** JSON as the body of a JS string literal: all but letters, digits and a few safe marks become unicode escapes. */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) && c < 0x80 || c == ' ' || c == ':' || c == ',' || c == '{' || c == '}') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new page loses the injected script, so messages are held again until it finishes.
            if (mPendingMessages == null) {
                mPendingMessages = new ArrayList<String>();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Injected before the queue is flushed, so each flushed message is loaded after the
            // script.
            view.loadUrl("javascript:" + BRIDGE_JS);
            List<String> pending = mPendingMessages;
            // Nulled before the flush: dispatch runs inline when already on the UI thread, and
            // with the field null each message goes straight to loadUrl instead of back into the
            // list.
            mPendingMessages = null;
            if (pending != null) {
                for (String json : pending) {
                    dispatch(json);
                }
            }
        }
    }

    private class JsInterface {
        @JavascriptInterface
        public void receive(final String handlerName, final String data, final String callbackId) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty name means the page's send and goes to the default handler; an
                    // unknown name is dropped without a reply.
                    WVJBHandler handler = TextUtils.isEmpty(handlerName) ? mDefaultHandler : mHandlers.get(handlerName);
                    if (handler != null) {
                        handler.handle(data, new ResponseCallback(callbackId));
                    }
                }
            });
        }
    }

    private class ResponseCallback implements WVJBResponseCallback {
        private final String mCallbackId;

        ResponseCallback(String callbackId) {
            mCallbackId = callbackId;
        }

        @Override
        public void callback(String data) {
            // A page call without a callback posts an empty id, so a reply is dropped.
            if (TextUtils.isEmpty(mCallbackId)) {
                return;
            }
            try {
                JSONObject message = new JSONObject();
                message.put("responseId", mCallbackId);
                message.put("responseData", data);
                dispatch(message.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
