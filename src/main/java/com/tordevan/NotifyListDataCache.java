/*
 * Keeps the paging state of one message group in a lazily created singleton DataCache that
 * NotifyListFragment and its reader listener both read and write. initUpdaters builds one
 * InfoItemUpdater with the URL current at that moment. After that, setGroupType and setPageNo
 * rebuild the URL and push it into the updater. For example, setPageNo(3) with group type g gives
 * "notify/list?groupType=g&pageNo=3".
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

/**
 * Pages of one message group: "notify/list?groupType=&pageNo=". The group type is set before the
 * list screen opens; a new group starts again at page 1.
 */
public class NotifyListDataCache extends DataCache {
    /**
     * Created on the first getInstance call; the same instance serves every list screen and the
     * listener.
     */
    private static NotifyListDataCache mInstance = null;
    /**
     * Stays null until initUpdaters runs, which is why setPageNo checks it before pushing a new
     * URL.
     */
    private InfoItemUpdater mUpdater = null;
    private String mGroupType = "";
    private int mPageNo = 1;

    private NotifyListDataCache() {
    }

    public static NotifyListDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new NotifyListDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        // getFragment() is dereferenced without a check, so a fragment must already be registered
        // whenever updaters are built.
        VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(getFragment().getActivity());
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null, errorListener);
        BaseCommDataParser parser = new BaseCommDataParser(errorListener);
        // The URL is captured when the updater is built; later group or page changes reach it only
        // through setUrlParams in setPageNo.
        mUpdater = new InfoItemUpdater(reader, parser, new NotifyListFragment.NotifyListReaderListener(reader, parser), getUrlParam());
        appendUpdater(mUpdater);
        return 0;
    }

    public void setGroupType(String groupType) {
        mGroupType = groupType;
        // The page is reset through setPageNo rather than by assignment, so an existing updater
        // also gets the new group type in its URL.
        setPageNo(1);
    }

    public int getPageNo() {
        return mPageNo;
    }

    public void setPageNo(int pageNo) {
        mPageNo = pageNo;
        if (mUpdater != null) {
            mUpdater.setUrlParams(getUrlParam());
        }
    }

    private String getUrlParam() {
        return "notify/list?groupType=" + mGroupType + "&pageNo=" + mPageNo;
    }
}
