/*
 * Caches the user's address list on top of DataCache, using a single updater that loads the
 * my/addresses endpoint. The one instance is created lazily on the first getInstance call, without
 * locking. initUpdaters needs a fragment already attached to an activity, because the page reader
 * and the error listener both take that activity as context.
 */
package com.tordevan;

import android.content.Context;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;

import java.util.ArrayList;
import java.util.List;

public class AddressListDataCache extends DataCache {
    private static AddressListDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    private AddressListDataCache() {
    }

    static AddressListDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new AddressListDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();

        Context ctx = getFragment().getActivity();
        PageInfoReader pageReader = new PageInfoReader(ctx, null);
        BaseCommDataParser parser = new BaseCommDataParser(new AddressListFragment.AddressListResponseErrorListener(ctx));
        AddressListFragment.AddressListReaderListener readerListener = new AddressListFragment.AddressListReaderListener(pageReader, parser);
        // The reader listener is built with the same page reader and parser instances that the
        // updater itself receives.
        InfoItemUpdater infoUpdater = new InfoItemUpdater(pageReader, parser, readerListener, "my/addresses");
        appendUpdater(infoUpdater);
        return 0;
    }

}
