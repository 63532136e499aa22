/*
 * Single shared cache for the list of users who applied for a trial on one post. initUpdaters
 * builds a reader, a parser and the fragment's reader listener, and registers one InfoItemUpdater
 * whose URL carries the post id. setPostId and setCurrentPage later push a rebuilt URL into that
 * updater. initUpdaters calls getFragment().getActivity(), so it needs a fragment with an
 * activity.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class TrialAppliedUserListDataCache extends DataCache {

    private static TrialAppliedUserListDataCache mInstance = null;


    private TrialAppliedUserListDataCache() {

    }

    /**
     * Package-private; the fragment and its static reader listener both reach the same instance
     * through this method.
     */
    static TrialAppliedUserListDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new TrialAppliedUserListDataCache();
        }
        return mInstance;
    }

    protected int initUpdaters() {
        mUpdaterList = new ArrayList();

        // The reader and the parser share one error listener tied to the fragment's activity.
        VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(
                getFragment().getActivity());
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(),
                null, errorListener);
        BaseCommDataParser parser = new BaseCommDataParser(errorListener);
        TrialAppliedUserListFragment.TrialAppliedUserReaderListener listener =
                new TrialAppliedUserListFragment.TrialAppliedUserReaderListener(reader, parser);

        InfoItemUpdater updater = new InfoItemUpdater(reader, parser,
                listener, getUrlParam());

        appendUpdater(updater);
        // Kept so the setters can change this updater's URL later.
        mUpdater = updater;



        return 0;
    }

    private List<InfoItemUpdater> mUpdaterList = null;
    /**
     * -1 until setPostId is called; for example, post id 42 gives
     * "/beauty/trialApply/list?postId=42".
     */
    private int mPostId = -1;
    private InfoItemUpdater mUpdater = null;
    protected int mCurrentPage = 1;
    protected String mKeyWord = "";

    public String getUrlParam() {
        String param = "/beauty/trialApply/list?postId=" +  mPostId;
        return param;
    }

    public void setPostId(int postId) {
        mPostId = postId;
        // A post id of 0 is stored but not pushed to the updater; before initUpdaters has run,
        // mUpdater is null and only the field changes.
        if(postId != 0 && mUpdater != null) {
            mUpdater.setUrlParams(getUrlParam());
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        // The reload is requested before the URL is reapplied; with no updater yet, only the page
        // number and the reload request change.
        forceReload();
        if(mUpdater != null) {
            mUpdater.setUrlParams(getUrlParam());
        }
    }
}
