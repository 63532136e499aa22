// Stand-in for Baichuan's WebViewBaseCallback: the hooks a login web page's callback implements.
package com.alibaba.sdk.android.login.webview;

import android.app.Activity;

public abstract class WebViewBaseCallback {
    protected final Activity mActivity;

    public WebViewBaseCallback(Activity activity) {
        mActivity = activity;
    }

    protected abstract void doWhenException(Throwable e);

    protected abstract void onFailure();

    protected abstract void onRetry();
}
