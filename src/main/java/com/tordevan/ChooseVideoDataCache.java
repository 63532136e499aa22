/*
 * Singleton that holds the page URL and the show-select flag for ChooseVideoFragment. That
 * fragment reads both in initUI, before it registers itself with this cache, so callers set them
 * before the fragment's view is created.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

public class ChooseVideoDataCache extends DataCache {
    private static ChooseVideoDataCache mInstance = null;

    private String mUrl;

    /**
     * Defaults to true, so the select bar is shown unless a caller turns it off.
     */
    private boolean mShowSelect = true;

    private ChooseVideoDataCache() {
    }

    public static ChooseVideoDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new ChooseVideoDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(
                getFragment().getActivity()));

        return 0;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean isShowSelect() {
        return mShowSelect;
    }

    public void setShowSelect(boolean showSelect) {
        mShowSelect = showSelect;
    }
}
