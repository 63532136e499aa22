/*
 * Shows the installed app version, an update button and an embedded web page about the app. initUI
 * fills the version label and sets the button from the server version. It then sets up a WebView
 * with JavaScript on, which loads a fixed about page over HTTP and keeps clicked links inside
 * itself. The fragment binds the shared AboutDataCache on creation and hides the footer bar. A
 * click on the update button starts a version check through NewVersionDetecter and reports a click
 * event to StatisticsDataHelper.
 */
package com.tordevan;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tordevan.base.ui.BaseFragment;

public class AboutUsFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Found and set up at the end of initUI, after the version label and button are done.
     */
    private WebView mWebView;
    private Button updateBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_us, container, false);

        setRootView(v);
        AboutDataCache dataCache = AboutDataCache.getInstance();
        dataCache.initWithFragment(this);
        initUI();

        FooterBar.hideFooterBar(getActivity());

        return v;
    }

    private void initUI() {

        TextView mCurVersionText = (TextView) mRootView.findViewById(R.id.tv_current_version);

        try {
            String curVersion = getString(R.string.app_version_update_local_version);
            NewVersionDetecter.getInstance();
            PackageInfo versionInfo = NewVersionDetecter.getPackageInfo();
            // If the package info or string lookup throws, the error is only logged and the label
            // keeps its layout text.
            mCurVersionText.setText(curVersion + versionInfo.versionName);
        }catch (Exception e) {
            e.printStackTrace();
        }
        updateBtn = (Button) mRootView.findViewById(R.id.btn_update);
        updateBtn.setOnClickListener(this);

        updateButton();

        // Looked up after updateButton, whose exceptions are caught, so a failure there does not
        // stop the page from loading.
        mWebView = (WebView)mRootView.findViewById(R.id.webView_about_us);
        initWebView();
    }

    private void initWebView(){
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps each followed link in this WebView instead of
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl("http://act.store.example/web/about/app/about.html");
    }

    private void updateButton() {
        try {
            NewVersionDetecter newVersionDetecter = NewVersionDetecter.getInstance();
            NewVersionDetecter.VersionInfoOnServer versionOnServer = newVersionDetecter
                    .getVersionOnServer();

            if (versionOnServer != null) {
                PackageInfo packInfo = NewVersionDetecter.getPackageInfo();
                // Enabled with white text only when the server's code is higher; for example,
                // installed 20 and server 21 enables it, while equal codes disable it and grey the
                // text. If versionOnServer is null, nothing is changed.
                if (packInfo.versionCode < versionOnServer.mVersionCode) {
                    updateBtn.setClickable(true);
                    updateBtn.setEnabled(true);
                    updateBtn.setTextColor(0xffffffff);
                } else {
                    updateBtn.setClickable(false);
                    updateBtn.setEnabled(false);
                    updateBtn.setTextColor(0xffbbbbbb);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Starts the check with true and the shared cache, then records the click under a fixed
        // event label; the button's state is not recalculated here.
        NewVersionDetecter.getInstance().check(true, AboutDataCache.getInstance());
        StatisticsDataHelper.EventClickReportData eventReportData = new StatisticsDataHelper.EventClickReportData("Click");
        eventReportData.appendParam("Click", "关于-软件更新");
        StatisticsDataHelper.getInstance().report(eventReportData);
    }

}
