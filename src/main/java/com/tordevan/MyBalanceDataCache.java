/*
 * Provides one shared cache for the balance page, loaded by a single request to my/balance with
 * page 1 and page size 1000. initUpdaters builds a page reader and a parser on the cache
 * fragment's activity. It then registers one InfoItemUpdater whose results go to
 * MyBalanceFragment's reader listener.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class MyBalanceDataCache extends DataCache {
    private static MyBalanceDataCache mInstance = null;

    private List<InfoItemUpdater> mUpdaterList = null;

    private MyBalanceDataCache(){
    }

    /**
     * Created on the first call; every later call returns the same instance.
     */
    static MyBalanceDataCache getInstance() {
        if (null == mInstance) {
            mInstance = new MyBalanceDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {

        mUpdaterList = new ArrayList<>();
        // getFragment must already return an attached fragment, because its activity is used for
        // both the reader and the error listener.
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        MyBalanceFragment.MyBalanceReaderListener readerListener = new MyBalanceFragment.MyBalanceReaderListener(reader, parser);

        InfoItemUpdater updater = new InfoItemUpdater(reader, parser, readerListener, "my/balance?page=1&pageSize=1000");
        appendUpdater(updater);

        return 0;
    }
}
