/*
 * Lazily created singleton cache that loads the user's red-packet list. initUpdaters builds a
 * single InfoItemUpdater for page 1 of "my/bonus" with size 1000, combining a PageInfoReader, a
 * parser that reports errors through MyRedPacketFragment's error listener, and that fragment's
 * reader listener. It dereferences getFragment(), so a fragment must be attached before the
 * updaters are built.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;

import java.util.ArrayList;
import java.util.List;

public class MyRedPacketDataCache extends DataCache {
    private static MyRedPacketDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    private MyRedPacketDataCache() {
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    static MyRedPacketDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new MyRedPacketDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<>();

        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);

        BaseCommDataParser parser = new BaseCommDataParser(
                new MyRedPacketFragment.NoResourceResponseErrorListener(getFragment().getActivity(), this));

        MyRedPacketFragment.MyRedPacketReaderListener listener = new MyRedPacketFragment.MyRedPacketReaderListener(reader, parser);

        InfoItemUpdater updater = new InfoItemUpdater(
                reader, parser, listener, "my/bonus?page=1&pageSize=1000");

        appendUpdater(updater);

        return 0;
    }
}
