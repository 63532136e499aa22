/*
 * Holds, as one shared instance, the request URL for the product list: a base query set by search,
 * category or product-id calls, a page number, and a default query. Every setUrlParam path stores
 * the query and page. Once initUpdaters has built the InfoItemUpdater, it also pushes
 * encodeUrl(getUrlParam()) to that updater, so values set earlier take effect only when the
 * updater is created. getUrlParam appends or rewrites the page value, and encodeUrl re-encodes the
 * keyword before the URL reaches the updater. The search setters also send a statistics report
 * built from their inputs.
 */
package com.tordevan;

import android.text.TextUtils;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @功能： 缓存商品列表数据，带有请求参数信息
 */
public class ProductListDataCache extends DataCache {

    /**
     * Created lazily by getInstance; the constructor is private, so all callers share this one
     * cache.
     */
    private static ProductListDataCache mInstance = null;

    /**
     * Each initUpdaters call assigns a fresh list here.
     */
    private List<InfoItemUpdater> mUpdaterList = null;

    /**
     * 1-based page number paired with mUrlParam; the one-argument setUrlParam resets it to 1.
     */
    private int mIndexOfPage = 1;

    /**
     * Null until initUpdaters runs; while it is null, setUrlParam only records values.
     */
    private InfoItemUpdater mUpdater = null;

    /**
     * Query of the form "path?key=value&...", stored without encoding; null means the fallback
     * "products?cid=217" is used.
     */
    private String mUrlParam = null;

    /**
     * Recorded only by setUrlParam(String, true) and returned by getDefaultUrlParam.
     */
    private String mDefaultUrlParam = null;

    // 存储搜索关键字
    private String mSearchText = "";

    // 商品id
    private String mProductIds = "";

    private ProductListDataCache() {

    }

    public static ProductListDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new ProductListDataCache();
        }

        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();

        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment()
                .getActivity()));
        // 读取的监听对象
        ProductListFragment.ProductListReaderListener listener = new ProductListFragment.ProductListReaderListener(reader, parser);
        // The updater starts from the current query, paged and encoded, so a query set before this
        // call is kept.
        InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, encodeUrl(getUrlParam()));
        // Kept so that later setUrlParam calls can retarget this same updater.
        mUpdater = updater;

        appendUpdater(updater);
        return 0;
    }

    public void setUrlParam(String urlParam) {
        // Starting a new query always restarts at page 1.
        setUrlParam(urlParam, 1);
    }

    public void setNextPageUrlParams() {

        // Reuses the stored base URL, or the default one, with the page advanced by one.
        // getUrlParam() then rewrites or appends the page value.
        setUrlParam(getOrginalUrlParam(), mIndexOfPage + 1);
    }

    public int getGetPageIndex() {
        return mIndexOfPage;
    }

    public void setUrlParam(String urlParam, int iPage) {
        mUrlParam = urlParam;
        mIndexOfPage = iPage;
        // With no updater yet, the values are only stored and are read when initUpdaters builds
        // it.
        if (mUpdater != null) {
            mUpdater.setUrlParams(encodeUrl(getUrlParam()));
        }
    }

    public String getUrlParam() {
        if (mUrlParam == null) {
            return "products?cid=217";
        } else {
            // If the query already has a page value, the pair containing "page=" is replaced and
            // the result is written back to mUrlParam, e.g. "products?cid=5&page=1" at page 3
            // becomes "products?cid=5&page=3".
            if (mUrlParam.contains("page=")) { // 由外部指定页号
                String strUrlParams[] = mUrlParam.split("&");
                for (String str : strUrlParams) {
                    if (str.contains("page=")) {
                        mUrlParam = mUrlParam.replace(str, "page=" + mIndexOfPage);
                        break;
                    }
                }

                return mUrlParam;
            }

            // Otherwise the page is appended without being stored: "products?cid=5" at page 2
            // gives "products?cid=5&page=2". Locale.US keeps the digits ASCII whatever the device
            // locale.
            String strPageParam = String.format(Locale.US, "&page=%d", mIndexOfPage);
            String urlParam = mUrlParam + strPageParam;

            Debuger.printfLog("+++++++++++++++++++++++ get the url param +++++++++++++++++++++++");
            Debuger.printfLog(urlParam);
            return urlParam;
        }
    }


    /**
     * Unlike getUrlParam, this returns the stored query without adding a page value;
     * setNextPageUrlParams passes it back with the page plus one.
     */
    public String getOrginalUrlParam() {
        if (mUrlParam == null) {
            return "products?cid=217";
        } else {

            return mUrlParam;
        }
    }

    public void setUrlParam(String urlParam, boolean isDefault) {
        // Delegating to the one-argument overload resets the page to 1 before the default is
        // recorded.
        setUrlParam(urlParam);

        if (isDefault) {
            mDefaultUrlParam = urlParam;
        }
    }

    public String getDefaultUrlParam() {

        return mDefaultUrlParam == null ? "products?cid=217" : mDefaultUrlParam;

    }

    public void setSearchText(String searchText) {
        // mSearchText keeps only the keyword value when the input holds several pairs, while the
        // URL below uses the input as given.
        mSearchText = decodeBrandNameFromKeyword(searchText);
        String urlParam = String.format("products?keyword=%s", searchText);
        setUrlParam(urlParam, true);

        // 一般搜索上报数据
        StatisticsDataHelper.BusinessReportData reportInfo = new StatisticsDataHelper.BusinessReportData();
        reportInfo.appendParam("search_key", searchText);
        StatisticsDataHelper.getInstance().report(reportInfo);
    }

    public void setSearchParams(String keyword, String cid, String pv) {
        // Joins the non-empty inputs as "key=value" pairs with '&': keyword "abc", cid "" and pv
        // "1:2" give "products?keyword=abc&pv=1:2", and all empty gives "products?".
        String params = "";
        if (!TextUtils.isEmpty(keyword)) {
            mSearchText = decodeBrandNameFromKeyword(keyword);
            params += "keyword=" + keyword;
        } else {
            mSearchText = "";
        }
        if (!TextUtils.isEmpty(cid)) {
            if (TextUtils.isEmpty(params)) {
                params += "cid=" + cid;
            } else {
                params += "&cid=" + cid;
            }
        }
        if (!TextUtils.isEmpty(pv)) {
            if (TextUtils.isEmpty(params)) {
                params += "pv=" + pv;
            } else {
                params += "&pv=" + pv;
            }
        }
        String urlParam = "products?" + params;
        setUrlParam(urlParam, true);

        // 一般搜索上报数据
        StatisticsDataHelper.BusinessReportData reportInfo = new StatisticsDataHelper.BusinessReportData();
        // The report gets the raw arguments, including empty ones.
        reportInfo.appendParam("search_key", keyword);
        reportInfo.appendParam("category_id", cid);
        reportInfo.appendParam("pidvids", pv);
        StatisticsDataHelper.getInstance().report(reportInfo);
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setProductIds(String productIds) {
        mProductIds = productIds;
        // Reuses the current mSearchText, so the keyword comes from an earlier search call; if it
        // is "", encodeUrl drops the "keyword=" pair because it splits into one part.
        String urlParam = String.format("products?keyword=%s&productIds=%s", mSearchText, productIds);

        setUrlParam(urlParam, true);

        // 一般搜索上报数据
        StatisticsDataHelper.BusinessReportData reportInfo = new StatisticsDataHelper.BusinessReportData();
        reportInfo.appendParam("search_key", mSearchText);
        StatisticsDataHelper.getInstance().report(reportInfo);
    }

    public String getProductIds() {
        return mProductIds;
    }

    /**
     * Splits at the first '?' into a path and pairs, then rebuilds the URL. Returns "" for null or
     * empty input, for input with no '?', or when encoding fails.
     */
    public static String encodeUrl(String url) {
        StringBuffer sb = new StringBuffer();
        String baseUrl = "";
        String params = "";
        Map<String, String> mapParams = new HashMap<String, String>();

        if (TextUtils.isEmpty(url)) return sb.toString();

        int nindex = url.indexOf("?");
        if (nindex < 0) return sb.toString();

        baseUrl = url.substring(0, nindex);
        params = url.substring(nindex + 1);

        String[] arrParams = params.split("&");
        if (arrParams != null) {
            for (String itemParams : arrParams) {
                if (TextUtils.isEmpty(itemParams)) continue;

                String[] values = itemParams.split("=");
                // Only pairs that split into exactly two parts with a non-empty name are kept, so
                // "a=", "a" and "a=b=c" are dropped. A repeated name keeps its last value.
                if (values != null && values.length == 2 && !TextUtils.isEmpty(values[0])) {
                    mapParams.put(values[0].trim(), values[1].trim());
                }
            }
        }

        try {
            // Pair order in the result follows HashMap iteration, not the input order.
            return baseUrl + "?" + encodeUrl(mapParams);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * An empty param gives an empty string; otherwise the trailing '&' is removed.
     */
    public static String encodeUrl(Map<String, String> param) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            // 品牌名称参数转码
            if ("keyword".equals(entry.getKey())) {
                // 先解码
                String decodeValue = URLDecoder.decode(entry.getValue(), "utf-8");
                // 再编码
                sb.append(entry.getKey() + "=" + URLEncoder.encode(decodeValue, "utf-8"));
            } else {
                sb.append(entry.getKey() + "=" + entry.getValue());
            }
            sb.append("&");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();

    }

    /**
     * Input without '&' is returned unchanged. Otherwise the value of the first pair named
     * "keyword" is returned, ignoring case, e.g. "x&keyword=abc&cid=1" gives "abc". If no such
     * pair exists, the whole input comes back.
     */
    public static String decodeBrandNameFromKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) return keyword;

        int nStart = keyword.indexOf("&");
        if (nStart < 0) return keyword;

        String[] params = keyword.split("&");
        if (params != null) {
            for (String itemParam : params) {
                if (TextUtils.isEmpty(itemParam)) continue;

                String[] listItem = itemParam.split("=");
                if (listItem != null && !TextUtils.isEmpty(listItem[0])) {
                    if ("keyword".equalsIgnoreCase(listItem[0])) {
                        keyword = listItem[1];
                        break;
                    }
                }
            }
        }
        return keyword;
    }

}
