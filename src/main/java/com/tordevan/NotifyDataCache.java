/*
 * Lazily created singleton. initUpdaters builds the notification centre's loader: a reader and a
 * parser that share one error listener, with a NotifyReaderListener over both, registered as the
 * only updater.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

/**
 * Holds the single updater that loads the notification centre from "notify/index".
 */
public class NotifyDataCache extends DataCache {
    private static NotifyDataCache mInstance = null;

    private NotifyDataCache() {
    }

    public static NotifyDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new NotifyDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        // One error listener is shared by the reader and the parser, so their failures are
        // reported the same way. getFragment must be set when this runs, because its activity is
        // needed here.
        VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(getFragment().getActivity());
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null, errorListener);
        BaseCommDataParser parser = new BaseCommDataParser(errorListener);
        appendUpdater(new InfoItemUpdater(reader, parser, new NotifyFragment.NotifyReaderListener(reader, parser), "notify/index"));
        return 0;
    }
}
