/*
 * Singleton cache that builds one paged reader for the products a user has bought, shown in
 * ChooseFilterProductFragment. initUpdaters wires a PageInfoReader, a BaseCommDataParser and the
 * fragment's read listener into one InfoItemUpdater, kept in mUpdater. setUserId and setPageNo
 * rewrite that updater's URL in place; before initUpdaters has run they only store the value.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class ChooseFilterProductDataCache extends DataCache {
    private static ChooseFilterProductDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    private InfoItemUpdater mUpdater;

    private ChooseFilterProductDataCache() {

    }
    private int mPage = 1;
    private int userId = -1;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    static ChooseFilterProductDataCache getInstance(){
        if(mInstance == null)
            mInstance = new ChooseFilterProductDataCache();
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        // getFragment() must return a fragment attached to an activity, since the reader and the
        // error listener use it.
        PageInfoReader favouriteInfoReader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser favouriteDataParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        ChooseFilterProductFragment.ChooseProductBuyProductsReadListener favouritelistener = new ChooseFilterProductFragment.ChooseProductBuyProductsReadListener
                (favouriteInfoReader, favouriteDataParser);
        InfoItemUpdater favouriteupdater = new InfoItemUpdater(favouriteInfoReader, favouriteDataParser,
                favouritelistener, getUrlParam(1));
        appendUpdater(favouriteupdater);
        mUpdater = favouriteupdater;
        return 0;
    }

    public void setUserId(int userId){
        this.userId = userId;
        // Resets the URL to page 1 with the new id, e.g. userId 7 gives
        // "beauty/user/product/buyed?pageSize=20&page=1&userId=7".
        if(mUpdater != null)
            mUpdater.setUrlParams(getUrlParam(1));
    }

    public void setPageNo(int page) {
        this.mPage = page;
        if(mUpdater != null){
            // Keeps the current userId, e.g. page 3 with userId -1 gives
            // "beauty/user/product/buyed?pageSize=20&page=3".
            mUpdater.setUrlParams(getUrlParam(page));
        }
    }

    private String getUrlParam(int page){
        return "beauty/user/product/buyed?pageSize=20&page=" + page + (userId==-1?"":"&userId=" + userId);
    }

    /**
     * Only resets the field; the updater keeps its old URL until setUserId or setPageNo runs
     * again.
     */
    public void clearUser() {
        this.userId = -1;
    }
}
