/*
 * Web view callback that shows the common system-error toast on an exception or a failure, and
 * handles a retry by reloading the supplied WebView.
 */
package com.alibaba.sdk.android.login.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.sdk.android.util.CommonUtils;

public final class WebViewRetryCallback extends WebViewBaseCallback {

    private WebView webView;

    public WebViewRetryCallback(Activity activity, WebView webView) {
        super(activity);
        this.webView = webView;
    }

    @Override
    protected final void doWhenException(Throwable e) {
        CommonUtils.toastSystemException();
    }

    @Override
    protected final void onFailure() {
        CommonUtils.toastSystemException();
    }

    @Override
    protected final void onRetry() {
        // A retry reloads whatever page the view last loaded.
        webView.reload();
    }

}
