/*
 * In-app browser for picking a third-party video page. initUI sets up the WebView, wires the back,
 * forward and reload buttons with click statistics, and loads the URL from ChooseVideoDataCache,
 * hiding the select bar if the cache says so. Each time a page title arrives, the chrome client
 * enables the select button only for URLs matching VIDEO_URL and refreshes the navigation buttons.
 * Pressing select parses the current URL in ParseVideoInfo off the main thread. Its callback
 * returns the ThirdPartyVideo under "video" with RESULT_OK and finishes the activity.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevan.base.VideoUtil;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.NewCommonTitleBar;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;

public class ChooseVideoFragment extends BaseFragment {

    /**
     * Public list of site fragments. Within this class, enabling the select button is checked
     * against the narrower VIDEO_URL.
     */
    public static final String[] SUPPORT_VIDEO_URL = new String[] { "tudou.com/listplay",
            "tudou.com/programs", "tudou.com/albumplay", "youku.com/v_show","v.qq.com", "iqiyi.com",
            "tv.sohu.com", "video.sina.com", "ku6.com", "56.com", "letv.com", "kankan.com",
            "v.163.com", "v.ifeng.com", "pps.tv", "pptv.com", "video.sina.cn"
    };

    /**
     * Matched with contains in updateChooseButton. Each entry contains "youku" or "tudou", the two
     * cases ParseVideoInfo handles.
     */
    private static final String[] VIDEO_URL = new String[] { "tudou.com/listplay",
            "tudou.com/programs", "tudou.com/albumplay", "youku.com/v_show"
    };

    private WebView webview;
    private ImageView back, forward, reload;
    private ProgressBar progressBar;
    private TextView title;
    private TextView chooseVideo;
    private NewCommonTitleBar titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_choose_video, container, false);
        setRootView(v);

        initUI();

        // initUI has already loaded cache.getUrl(), so the URL has to be set on the cache before
        // this view is created.
        ChooseVideoDataCache cache = ChooseVideoDataCache.getInstance();
        cache.initWithFragment(this);
        cache.forceReload();
        cache.updateUIInfo(getActivity());

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes the WebView on every start of the fragment.
        webview.onResume();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // The WebView is destroyed when the fragment detaches and must not be used after this.
        webview.destroy();
    }

    private void initUI() {
        FooterBar.hideFooterBar(getActivity());
        webview = (WebView) mRootView.findViewById(R.id.webview_choose_video);
        titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar);
        title = titleBar.getTitle();
        chooseVideo = (TextView) mRootView.findViewById(R.id.tv_choose_video);

        back = (ImageView) mRootView.findViewById(R.id.img_browser_back);
        forward = (ImageView) mRootView.findViewById(R.id.img_browser_forward);
        reload = (ImageView) mRootView.findViewById(R.id.img_browser_reload);

        progressBar = (ProgressBar) mRootView.findViewById(R.id.progress_choose_video);

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setJavaScriptEnabled(true);// 设置该选项可以允许网页支持javascript
        webview.getSettings().setBuiltInZoomControls(true);// 加入缩放按钮
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setPluginState(PluginState.ON);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1024 * 1024 = 1,048,576 bytes, that is 1 MB of app cache.
        webview.getSettings().setAppCacheMaxSize(1024 * 1024);
        // Setting a WebViewClient keeps link navigation inside this WebView. The chrome client
        // drives the progress bar, title and buttons.
        webview.setWebViewClient(new MyWebClient());
        webview.setWebChromeClient(new MyWebChromeClient());

        chooseVideo.setOnClickListener(new ChoiceVideoClickListener());

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                webview.goBack();
                // The buttons are refreshed again in onReceivedTitle when the new page reports its
                // title.
                updateBackForwardButtons();

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "选择第三方视频-后退一页");
                StatisticsDataHelper.getInstance().report(reportData);}

        });

        forward.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                webview.goForward();
                updateBackForwardButtons();

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "选择第三方视频-前进一页");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        reload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                webview.reload();

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "选择第三方视频-重新加载");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        ChooseVideoDataCache cache = ChooseVideoDataCache.getInstance();
        webview.loadUrl(cache.getUrl());

        // The parent container is hidden, not just the text, so the whole select bar goes away.
        if (!cache.isShowSelect()) {
            ((View) chooseVideo.getParent()).setVisibility(View.GONE);
        } else {
            ((View) chooseVideo.getParent()).setVisibility(View.VISIBLE);
        }
    }

    private class ChoiceVideoClickListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Dismissed in ParseVideoInfo.onPostExecute whatever the parse result.
            InformationBox.getInstance().showLoadingDialog(getActivity());
            // onSuccess also runs with null when the URL matched neither "youku" nor "tudou" or
            // parsing threw, so the Intent can carry a null "video".
            new ParseVideoInfo(new ParseVideoSuccessCallback() {

                @Override
                public void onSuccess(ThirdPartyVideo video) {
                    Intent i = new Intent();
                    i.putExtra("video", video);
                    Activity activity = getActivity();
                    // The task can finish after the fragment has left its activity; in that case
                    // no result is set.
                    if (activity == null) {
                        return;
                    }
                    activity.setResult(Activity.RESULT_OK, i);
                    activity.finish();
                }
            }).execute(webview.getUrl());

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "选择第三方视频-选择视频");
            StatisticsDataHelper.getInstance().report(reportData);
        }

    }

    /**
     * A null URL leaves the button as it is. Example: a URL containing "youku.com/v_show" sets
     * "choose this video" and enables the button; a plain site home page matches no entry and
     * disables it.
     */
    protected final void updateChooseButton(String url) {
        if (url != null) {
            for (String s : VIDEO_URL) {
                if (url.contains(s)) {
                    chooseVideo.setText(getString(R.string.choose_this_video));
                    chooseVideo.setEnabled(true);
                    return;
                }
            }
            chooseVideo.setText(getString(R.string.please_choose_video));
            chooseVideo.setEnabled(false);
        }
    }

    private void updateBackForwardButtons() {
        // These mirror the WebView's history state.
        back.setEnabled(webview.canGoBack());
        forward.setEnabled(webview.canGoForward());
    }

    public class MyWebClient extends WebViewClient {

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * The body is empty, so load errors cause no UI change here.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
        }

    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The bar shows again whenever progress arrives while it is hidden, and hides at 100,
            // so each new load shows it again.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title callback is where the page URL is known, so the select and navigation
            // buttons are refreshed here.
            updateChooseButton(view.getUrl());
            updateBackForwardButtons();
            // Qualified with the outer instance because the parameter title hides the field.
            ChooseVideoFragment.this.title.setText(title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    public interface ParseVideoSuccessCallback {
        public void onSuccess(ThirdPartyVideo video);
    }

    /**
     * Serializable so it can be put into the result Intent as an extra.
     */
    public static class ThirdPartyVideo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String picUrl;// 略缩图路径
        private String title;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Static, so it holds no reference to the fragment and reports back only through the callback.
     */
    public static final class ParseVideoInfo extends AsyncTask<String, Void, ThirdPartyVideo> {

        private ParseVideoSuccessCallback callback;

        public ParseVideoInfo(ParseVideoSuccessCallback callback) {
            this.callback = callback;
        }

        @Override
        protected ThirdPartyVideo doInBackground(String... params) {
            String url = params[0];
            ThirdPartyVideo video = null;
            
            // The "youku" check comes first, so a URL containing both words takes that branch. Any
            // other URL, an IOException or a JSONException all give null.
            if (url.contains("youku")) {
                try {
                    video = VideoUtil.parserYouKuVideoInfo(url, VideoUtil.parseYoukuId(url));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("tudou")) {
                video = VideoUtil.parseTudouVideoInfo(url);
            }

            return video;
        }

        @Override
        protected void onPostExecute(ThirdPartyVideo result) {
            super.onPostExecute(result);
            // Runs on the main thread and dismisses the dialog before the callback, for a null
            // result too.
            InformationBox.getInstance().dismissLoadingDialog();

            if (callback != null) {
                callback.onSuccess(result);
            }
        }

    }
}
