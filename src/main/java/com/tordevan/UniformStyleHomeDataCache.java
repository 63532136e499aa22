/*
 * Holds home page data as a singleton whose single updater fetches a page-numbered index URL, and
 * a page change forces a reload and points that updater at the new page.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class UniformStyleHomeDataCache extends DataCache {
    private static UniformStyleHomeDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;
    private InfoItemUpdater	mUpdater = null;
    /**
     * Page number written into the request URL, starting at 1.
     */
    protected int mCurrentPage = 1;

    private UniformStyleHomeDataCache() {
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    static UniformStyleHomeDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new UniformStyleHomeDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();

        VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(getFragment().getActivity());

        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null, errorListener);
        BaseCommDataParser parser = new BaseCommDataParser(errorListener);
        UniformStyleHomeFragment.UniformStyleHomeReaderListener listener = new UniformStyleHomeFragment.UniformStyleHomeReaderListener(reader, parser);
        InfoItemUpdater	updater = new InfoItemUpdater(reader, parser, listener, getUrlParam());
        appendUpdater(updater);
        // Kept so that setCurrentPage can change this updater's URL later.
        mUpdater = updater;
        return 0;
    }

    private String getUrlParam() {
        // For example, page 3 gives "/index/v3?pageNo=3".
        return "/index/v3?pageNo=" + mCurrentPage;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int value) {
        // Setting the page it already has does nothing and triggers no reload.
        if (mCurrentPage != value) {
            mCurrentPage = value;
            forceReload();
            // Null until initUpdaters has run, so before that only the stored page number changes.
            if (mUpdater != null)
                mUpdater.setUrlParams(getUrlParam());
        }
    }
}
