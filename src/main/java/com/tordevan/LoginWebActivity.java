package com.tordevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordevan.base.GlobalInfo;

/**
 * Alipay web login, started for a result by ThirdLoginBaseFragment and BindAccountFragment. The
 * login page on the app's server ends on its return URL, whose user_id and real_name go back as
 * the "id" and "name" extras.
 */
public class LoginWebActivity extends Activity {
    private static final String LOGIN_PATH = "open/alipay_login";
    private static final String RETURN_PATH = LOGIN_PATH + "/return_url";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        final View progressBar = findViewById(R.id.webview_progress);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.contains(RETURN_PATH)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                Intent data = new Intent();
                data.putExtra("id", uri.getQueryParameter("user_id"));
                data.putExtra("name", uri.getQueryParameter("real_name"));
                setResult(RESULT_OK, data);
                finish();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(GlobalInfo.getInstance().getDomain() + LOGIN_PATH);
    }
}
