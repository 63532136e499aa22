/*
 * Singleton data cache for the shopping cart, created on first request. initUpdaters builds one
 * main "cart" updater that reads with a PageInfoReader and parses with a BaseCommDataParser. That
 * parser reports errors through the fragment's error listener and hands results to
 * ShoppingcartReaderListener. It takes the activity from getFragment(), so a fragment must be set
 * first.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;

import java.util.ArrayList;
import java.util.List;

public class ShoppingcartDataCache extends DataCache
{
    private static ShoppingcartDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    private ShoppingcartDataCache()
    {
    }

    /**
     * Creates the instance on the first call without locking; every later call returns that same
     * instance.
     */
    static ShoppingcartDataCache getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ShoppingcartDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters()
    {
        // 主信息
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        // Reader and parser error listener both use the fragment's activity, so getFragment() must
        // be non-null here.
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser parser = new BaseCommDataParser(new ShoppingcartFragment.ShopcartResponseErrorListener(
                getFragment().getActivity()));
        ShoppingcartFragment.ShoppingcartReaderListener listener = new ShoppingcartFragment.ShoppingcartReaderListener(
                reader, parser);
        // Stored as mMainUpdater and registered with appendUpdater; the listener gets the same
        // reader and parser that the updater uses.
        mMainUpdater = new InfoItemUpdater(reader, parser, listener, "cart", mLoadingDataView);
        appendUpdater(mMainUpdater);

        return 0;
    }
}
