/*
 * Provides paged user-list data sources keyed by list type: users of a comment (type 0) and
 * collectors of a product (type 1). The nested factory keeps one instance per type in a static
 * map, creating it on first request and using the collector subclass for type 1. initUpdaters
 * builds a single InfoItemUpdater from a reader, parser and listeners of AllPraiseUserListFragment
 * and keeps it in mUpdater. Each setter changes its fields and then pushes a freshly built URL
 * into that updater; before initUpdaters runs, setters only change the fields.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPraiseUserListDataCache extends DataCache {
    /**
     * Type keys used both by the factory and by the fragment listeners built in initUpdaters.
     */
    public static final int USER_LIST_TYPE_PRAISE = 0;
    public static final int USER_LIST_TYPE_COLLECTOR = 1;

    protected List<InfoItemUpdater> mUpdaterList = null;
    private int mUserType = USER_LIST_TYPE_PRAISE;
    protected InfoItemUpdater mUpdater = null;
    private int mCommentId = -1;
    private String mHostType = "";
    protected int mCurrentPage = 1;
    protected String mKeyWord = "";


    public static class AllUserListDataCacheFactory {
        /**
         * Static, so each cached instance lives for the process and is shared by every caller
         * asking for that type.
         */
        private static Map<Integer, AllPraiseUserListDataCache> mDataCacheMap = new HashMap<Integer, AllPraiseUserListDataCache>();

        public static AllPraiseUserListDataCache getDataCache(int type) {
            AllPraiseUserListDataCache dataCache = mDataCacheMap.get(type);

            if (dataCache == null) {
                dataCache = createDataCache(type);
            }
            return dataCache;
        }

        /**
         * For a type other than 0 or 1 the base class is created and stored under that type.
         */
        private static AllPraiseUserListDataCache createDataCache(int type) {
            AllPraiseUserListDataCache dataCache = new AllPraiseUserListDataCache(type);
            if (AllPraiseUserListDataCache.USER_LIST_TYPE_COLLECTOR == type) {
                dataCache = new AllCollectorListDataCache(type);
            } else if (AllPraiseUserListDataCache.USER_LIST_TYPE_PRAISE == type) {
                dataCache = new AllPraiseUserListDataCache(type);
            }
            mDataCacheMap.put(type, dataCache);
            return dataCache;
        }
    }

    protected AllPraiseUserListDataCache(int userType) {
        mUserType = userType;
    }

    public static class AllCollectorListDataCache extends AllPraiseUserListDataCache {
        private int mProductId = -1;

        public AllCollectorListDataCache(int userType) {
            super(userType);
        }

        /**
         * Switching product resets to page 1 so the new product's list starts from its first page.
         */
        public void setProductParam(int productId) {
            mProductId = productId;
            mCurrentPage = 1;
            if (mUpdater != null) {
                mUpdater.setUrlParams(getUrlParam());
            }
        }

        @Override
        protected String getUrlParam() {
            URLEncoder.encode(mKeyWord);
            // Product 7 on page 2 gives "/product/7/collectors?pageNo=2".
            String urlParam = "/product/" + mProductId + "/collectors?pageNo=" + mCurrentPage;
            return urlParam;
        }

    }

    @Override
    protected int initUpdaters() {

        mUpdaterList = new ArrayList<InfoItemUpdater>();

        // The error listener, reader listener and updater all share one type value, mUserType.
        VolleyResponseErrorListener errorListener = new AllPraiseUserListFragment.UserListErrorListener(getFragment().getActivity(), mUserType);
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null, errorListener);
        BaseCommDataParser parser = new BaseCommDataParser(errorListener);
        AllPraiseUserListFragment.UserListReaderListener listener = new AllPraiseUserListFragment.UserListReaderListener(reader, parser, mUserType);
        // The updater starts with the URL built from the current fields; later setters replace it
        // through setUrlParams.
        InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, getUrlParam());
        appendUpdater(updater);
        mUpdater = updater;

        return 0;
    }

    /**
     * Comment 15 with host type "POST" gives "/comment/users?commentId=15&hostType=POST&pageNo=1";
     * on the collector subclass the fields change but the overridden getUrlParam still builds the
     * product URL.
     */
    public void setCommentParam(int commentId, String hostType) {
        mCommentId = commentId;
        mHostType = hostType;
        mCurrentPage = 1;
        if (mUpdater != null) {
            mUpdater.setUrlParams(getUrlParam());
        }
    }

    protected String getUrlParam() {
        String urlParam = "/comment/users?commentId=" + mCommentId + "&hostType=" + mHostType + "&pageNo="
                + mCurrentPage;
        return urlParam;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Callers advance paging by setting the next page here, which rebuilds the updater URL at
     * once.
     */
    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        if (mUpdater != null) {
            mUpdater.setUrlParams(getUrlParam());
        }
    }

    public String getKeyWord() {
        return mKeyWord;
    }
}
