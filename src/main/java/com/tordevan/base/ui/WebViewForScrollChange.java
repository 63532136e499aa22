/*
 * Forwards every onScrollChanged of the WebView, after the superclass has handled it, to one
 * optional listener, passing the new and old offsets unchanged.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** WebView that reports its scroll changes to a listener. */
public class WebViewForScrollChange extends WebView {
    public interface WebViewScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private WebViewScrollChangeListener mListener;

    public WebViewForScrollChange(Context context) {
        super(context);
    }

    public WebViewForScrollChange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewScrollChangeListener(WebViewScrollChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is held; setting another replaces it, and null stops the reports.
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
