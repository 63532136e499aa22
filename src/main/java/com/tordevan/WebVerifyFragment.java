package com.tordevan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.NewCommonTitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * The verification page a flagged request must pass (server code 8056). The page is loaded with
 * the session cookie, so what it verifies is this session.
 */
public class WebVerifyFragment extends BaseFragment {
    private static final String ARG_URL = "url";

    private WebView mWebView;

    public static WebVerifyFragment newInstance(String url) {
        WebVerifyFragment fragment = new WebVerifyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_view, container, false);
        setRootView(v);
        View head = inflater.inflate(R.layout.view_normal_webview_head, null);
        ((LinearLayout) v.findViewById(R.id.layout_webview_head)).addView(head);
        final NewCommonTitleBar titleBar = (NewCommonTitleBar) head.findViewById(R.id.title_bar_web_view);
        final View progressBar = v.findViewById(R.id.webview_progress);

        mWebView = (WebView) v.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleBar.getTitle().setText(title);
            }
        });
        Map<String, String> headers = new HashMap<String, String>();
        String cookie = CookieHelper.getInstance().getCookieString();
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
        mWebView.loadUrl(getArguments().getString(ARG_URL), headers);
        return v;
    }

    @Override
    public boolean onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
