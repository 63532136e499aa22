/*
 * A singleton DataCache subclass. Its initUpdaters creates an empty updater list, then builds a
 * PageInfoReader and a BaseCommDataParser tied to the fragment's activity and returns 0. Nothing
 * is ever added to the list.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class PickProductBoughtDataCache extends DataCache {
    private static PickProductBoughtDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private PickProductBoughtDataCache(){

    }

    /**
     * Package-private lazy singleton; the first call creates the instance.
     */
    static PickProductBoughtDataCache getInstance(){
        if (mInstance == null){
            mInstance = new PickProductBoughtDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters(){
        mUpdaterList = new ArrayList<InfoItemUpdater>();

        new PageInfoReader(getFragment().getActivity(), null);
        new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));

        return 0;
    }
}
