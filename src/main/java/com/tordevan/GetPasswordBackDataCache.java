/*
 * Provides one lazily created DataCache. Its updater setup starts an empty updater list and builds
 * a page reader and a response parser from the activity of the cache's fragment.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class GetPasswordBackDataCache extends DataCache {
    private static GetPasswordBackDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    private GetPasswordBackDataCache() {
    }

    /**
     * Package-private; the instance is created on the first call and reused afterwards.
     */
    static GetPasswordBackDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new GetPasswordBackDataCache();
        }
        return mInstance;
    }

    /**
     * Reads getFragment().getActivity() twice, passing it to both objects, then returns 0.
     */
    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        new PageInfoReader(getFragment().getActivity(), null);
        new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        return 0;
    }
}
