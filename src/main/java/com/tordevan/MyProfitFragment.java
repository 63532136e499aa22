/*
 * Shows a web page whose path comes from the server. onCreateView sets up the WebView, stores this
 * instance in the static mFragment and posts "my/recommendationsUrl". The static response listener
 * reads mFragment when the reply arrives, so a reply after onDetach has cleared it is dropped. The
 * page URL is the global domain followed by the returned path.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

public class MyProfitFragment extends BaseFragment {

    /**
     * Lets the static GetWebUrlResponseListener reach the current instance; null while no fragment
     * is attached.
     */
    public static MyProfitFragment mFragment = null;

    private WebView mWebView = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_profit, container, false);
        setRootView(v);

        initUI();

        mFragment = this;

        PostRequestHelper.postJsonInfo(Request.Method.POST, "my/recommendationsUrl",
                new GetWebUrlResponseListener(), null);

        return v;
    }

    public void onStart() {
        super.onStart();

    }

    public void onDetach() {
        mFragment = null;

        super.onDetach();
    }

    private void initUI() {
        initWebView();
    }

    private void initWebView() {
        mWebView = (WebView) mRootView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loading each link in the same view and returning true keeps navigation inside this
        // WebView rather than handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void loadWebContent(String url) {
        mWebView.loadUrl(url);
    }

    public static class GetWebUrlResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog(">>> CheckinResponseListener >>>");

                // Read into a local once, so a detach during the handling cannot switch the
                // instance between the null check and its use.
                MyProfitFragment fragment = mFragment;

                if (fragment != null) {
                    BaseCommDataParser baseParser = new BaseCommDataParser();
                    if (baseParser.parse(response) == 0) {
                        String url = response.getJSONObject("data").getString("url");
                        // The path is appended as is, so any separator must already be in the
                        // domain or the returned path.
                        url = GlobalInfo.getInstance().getDomain() + url;

                        fragment.loadWebContent(url);

                    } else {
                        baseParser.getErrorCode();
                        InformationBox.getInstance().showBox(fragment.getActivity(), baseParser.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
