/*
 * Lazily created singleton cache. initUpdaters builds one reader and one parser on the current
 * fragment's activity, wraps them in a CategoryFragment listener, and registers that as the single
 * "/category" updater.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

/**
 * Page cache for CategoryFragment: one "/category" updater feeds CategoryFragment.CategoryReaderListener.
 */
public class CategoryDataCache extends DataCache {
    private static CategoryDataCache mInstance = null;

    private CategoryDataCache() {
    }

    public static CategoryDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new CategoryDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        // getFragment must already be set, because the reader and the parser's error listener both
        // take its activity. Unlike in NotifyDataCache, the reader gets no error listener here.
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        CategoryFragment.CategoryReaderListener listener = new CategoryFragment.CategoryReaderListener(reader, parser);
        appendUpdater(new InfoItemUpdater(reader, parser, listener, "/category"));
        return 0;
    }
}
