/*
 * Keeps one shared cache that builds and tracks the request URL for a paged product list keyed by
 * a numeric id. initUpdaters creates a single InfoItemUpdater wired to a reader, a parser and
 * listeners, and keeps it in mUpdater. The setUrlParam overloads store the path, id and page, and
 * once that updater exists they push the rebuilt URL to it. Until a path is set, getUrlParam
 * returns only the bare path constant.
 */
package com.tordevan;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LiveBussinessFragmentDataCache extends DataCache
{

    /**
     * Created on the first getInstance call and shared by all callers, so the page and id stay set
     * between uses.
     */
    private static LiveBussinessFragmentDataCache mInstance = null; // 单例
    private static final String INITIALIZED_URL_PARAM = "liveshow/pageProductList/";

    private List<InfoItemUpdater> mUpdaterList = null; // 远程获取数据的类
    private InfoItemUpdater mUpdater = null;
    private String mUrlParam = null;        // 地址参数，mBusinessId跟在mUrlParam后面
    private int mIndexOfPage = 1; // 用户现在翻看的页码
    /**
     * Fixed at 10; only the page number changes through the setters.
     */
    private int mPageSize = 10; // 这一页有多少条数据

    /**
     * Keeps its last value when the two-argument setUrlParam is used.
     */
    private int mBusinessId = 0; // 在getUrlParam方法中与mUrlParam一起决定远程获取数据的url
    private String mDefaultUrlParam = null;

    private LiveBussinessFragmentDataCache(){};

    /**
     * 获取这个类的单例
     */
    public static LiveBussinessFragmentDataCache getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new LiveBussinessFragmentDataCache();
        }
        return mInstance;
    }

    /**
     * 初始化数据获取类
     */
    @Override
    protected int initUpdaters()
    {
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        // getFragment() must already return a fragment attached to an activity when this runs.
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        // A refused answer and a failed request end alike: message shown, refresh stopped.
        LiveBusinessFragment.LiveBusinessErrorListener errorListener = new LiveBusinessFragment.LiveBusinessErrorListener(getFragment().getActivity());
        BaseCommDataParser parser = new BaseCommDataParser(errorListener);
        LiveBusinessFragment.LiveBusinessReaderListener listener = new LiveBusinessFragment.LiveBusinessReaderListener(reader, parser);
        // The updater starts with the URL as it is now; later changes reach it only through
        // setUrlParam.
        InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, getUrlParam());
        updater.setErrorListener(errorListener);
        appendUpdater(updater);
        mUpdater = updater;
        return 0;
    }

    /**
     * 设置数据获取地址
     * @param urlParam 地址参数（liveshow/pageProductList/）
     * @param iPage 页码
     */
    public void setUrlParam(String urlParam, int iPage)
    {
        mUrlParam = urlParam;
        mIndexOfPage = iPage;

        if (mUpdater != null)
        {
            mUpdater.setUrlParams(getUrlParam());
        }

    }

    /**
     * Like the two-argument form, but it also replaces the id.
     */
    public void setUrlParam(String urlParam,int BusinessId,int iPage)
    {
        mUrlParam = urlParam;
        mBusinessId = BusinessId;

        mIndexOfPage = iPage;

        if (mUpdater != null)
        {
            mUpdater.setUrlParams(getUrlParam());
        }
    }

    public int getBusinessId(){
        return mBusinessId;
    }


    /**
     * 获取默认的地址参数（列入：liveshow/pageProductList/）
     */
    public String getDefaultUrlParam()
    {
        return mDefaultUrlParam == null ? INITIALIZED_URL_PARAM : mDefaultUrlParam;
    }

    /**
     * 获取完整的URL请求参数
     */
    public String getUrlParam()
    {
        // Without a set path the result carries no id and no page parameters.
        if (null == mUrlParam)
        {
            return INITIALIZED_URL_PARAM;
        }
        else
        {
            // Path "liveshow/pageProductList/", id 7 and page 2 give
            // "liveshow/pageProductList/7?pageNo=2&pageSize=10".
            String urlParam = mUrlParam+mBusinessId+"?";
            // Locale.US keeps the digits ASCII whatever the device language.
            String strPageParam = String.format(Locale.US, "pageNo=%d", mIndexOfPage);
            String strPage2Param = String.format(Locale.US, "&pageSize=%d", mPageSize);

            urlParam = urlParam + strPageParam + strPage2Param;

            Debuger.printfLog("+++++++++++++++++++++++ get the url param +++++++++++++++++++++++");
            Debuger.printfLog(urlParam);

            return urlParam;
        }
    }

    public int getCurrentPage()
    {
        return mIndexOfPage;
    }

}
