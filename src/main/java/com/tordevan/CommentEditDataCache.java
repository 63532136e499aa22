/*
 * Lazily created single DataCache for the comment editor; initUpdaters builds its updater list and
 * network helpers from the current fragment's activity.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class CommentEditDataCache extends DataCache
{

    private static CommentEditDataCache mInstance = null;
    
    private CommentEditDataCache()
    {
    }
    
    /**
     * Package-private accessor; the first call creates the instance and later calls return that
     * same one.
     */
    static CommentEditDataCache getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new CommentEditDataCache();
        }
        return mInstance;
    }


    private List<InfoItemUpdater> mUpdaterList = null;


    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        // getFragment must already return a fragment, since its activity is read here; the method
        // returns 0.
        PageInfoReader pageInfoReader = new PageInfoReader(this.getFragment().getActivity(), null);
        BaseCommDataParser baseCommDataParser = new BaseCommDataParser(new VolleyResponseErrorListener(this.getFragment().getActivity()));
        return 0;
    }
}
