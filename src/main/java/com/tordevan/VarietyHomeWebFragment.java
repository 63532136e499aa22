/*
 * Home-page web view fragment. The page URL travels in the fragment's arguments under "webUrl" and
 * is read back into mDetailUrl, and the fragment shows no header view.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 首页中的webview界面
 */
public class VarietyHomeWebFragment extends WebViewFragment{

    /**
     * Use this to create the fragment: getIntentValue reads getArguments without a null check.
     */
    public static VarietyHomeWebFragment newInstance(String webUrl){
        VarietyHomeWebFragment webFragment = new VarietyHomeWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", webUrl);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    protected void getIntentValue() {
        Bundle bundle = getArguments();
        mDetailUrl = bundle.getString("webUrl");
    }

    @Override
    public View getHeadView(LayoutInflater inflater) {
        // Returning null means the page has no header; updateHeadView below does nothing.
        return null;
    }

    @Override
    public void updateHeadView(int what, Object... obj) {

    }
}
