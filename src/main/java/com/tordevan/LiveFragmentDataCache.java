/*
 * Singleton cache for the live-show list that builds one updater from a page reader, a parser and
 * LiveFragment listeners, and keeps the paging state used to form its request parameters. Callers
 * change page or category through setUrlParam, which recomputes the parameter string and pushes it
 * to the existing updater; before initUpdaters has run, only the fields change. First-page
 * requests are not forced refreshes, while later pages are.
 */
package com.tordevan;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 直播数据缓存类
 */
public class LiveFragmentDataCache extends DataCache {

    private static final String INITIALIZED_URL_PARAM = "liveshow/index?";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LiveFragmentDataCache mInstance = null;

    private List<InfoItemUpdater> mUpdaterList = null;
    /**
     * Set by initUpdaters so setUrlParam can retarget the same updater; null until then.
     */
    private InfoItemUpdater mUpdater = null;

    /**
     * While null, getUrlParam returns the initial constant; otherwise it is the prefix that page,
     * size and category are appended to.
     */
    private String mUrlParam = null;

    /** 当前页序号  */
    private int mIndexOfPage = 1;

    /** 页尺寸 */
    private int mPageSize = 10;

    /** 当前分类 */
    private int mCategoryId = 0;

    private String mDefaultUrlParam = null;

    private LiveFragmentDataCache(){}

    static public LiveFragmentDataCache getInstance(){
        if(mInstance == null){
            mInstance = new LiveFragmentDataCache();
        }
        return mInstance;
    }
    @Override
    protected int initUpdaters() {

        this.mUpdaterList = new ArrayList<InfoItemUpdater>();

        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        // Any page other than the first forces a refresh.
        reader.setIsForcedRefresh(mIndexOfPage != 1);

        BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));

        LiveFragment.LiveReaderListener listener = new LiveFragment.LiveReaderListener(reader, parser);

        InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, getUrlParam());
        updater.setErrorListener(new LiveFragment.LiveErrorListener(getFragment().getActivity()));

        appendUpdater(updater);

        mUpdater = updater;

        return 0;
    }

    public void setUrlParam(String strParamPrefix, int iPage ){
        mUrlParam = strParamPrefix;
        mIndexOfPage =  iPage;
        if(mUpdater != null){
            if(iPage == 1){
                mUpdater.setIsForcedRefresh(false);
            }
            else{
                mUpdater.setIsForcedRefresh(true);
            }
            mUpdater.setUrlParams(getUrlParam());
        }
    }

    /**
     * Unlike the two-argument overload, which keeps the previous category, this one also replaces
     * mCategoryId.
     */
    public void setUrlParam(String strParamPrefix, int CategoryId, int iPage){
        mUrlParam = strParamPrefix;
        mCategoryId = CategoryId;
        mIndexOfPage = iPage;
        if(mUpdater != null){
            if(iPage == 1){
                mUpdater.setIsForcedRefresh(false);
            }
            else{
                mUpdater.setIsForcedRefresh(true);
            }
            mUpdater.setUrlParams(getUrlParam());
        }
    }

    public String getDefaultUrlParam(){
        return (mDefaultUrlParam == null) ? INITIALIZED_URL_PARAM : mDefaultUrlParam;
    }

    public String getUrlParam(){
        if(mUrlParam == null){
            return INITIALIZED_URL_PARAM;
        }
        else{
            // index?pageNo=1&pageSize=10&categoryId=0
            String leftUrlParam = mUrlParam;
            // Locale.US keeps the numbers in ASCII digits whatever the device locale.
            String strPageParam = String.format(Locale.US, "pageNo=%d", mIndexOfPage);
            String strPage2Param = String.format(Locale.US, "&pageSize=%d", mPageSize);
            String strPage3Param = String.format(Locale.US, "&categoryId=%d", mCategoryId);
            // For example, prefix "liveshow/index?" with page 2, size 10 and category 0 gives
            // "liveshow/index?pageNo=2&pageSize=10&categoryId=0".
            String urlParam = leftUrlParam + strPageParam + strPage2Param + strPage3Param;
            Debuger.printfLog("+++++++++++++++++++++++ get the url param +++++++++++++++++++++++");
            Debuger.printfLog(urlParam);
            return urlParam;
        }
    }

    /**
     * Returns the last page passed to setUrlParam, or 1 if none has been set.
     */
    public int getCurrentPage(){
        return mIndexOfPage;
    }

}
