/*
 * Builds and queues Volley requests against the API domain, adding cookie, device and signed-time
 * headers to each. The postJsonInfo overload with an explicit domain does the work: it strips
 * leading slashes from the path, may answer from ACache first, sets the retry policy and headers,
 * shows the loading view and adds the request to the queue shared with PageInfoReader. Every other
 * postJsonInfo overload fills in defaults and forwards toward it. postStringInfo builds a string
 * request with headers but has no cache or retry settings of its own.
 */
package com.tordevan.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.tordevan.CookieHelper;
import com.tordevan.NewVersionDetecter;
import com.tordevan.TimeSychronizeHelper;
import com.tordevan.base.ACache;
import com.tordevan.base.ApiSignChecker;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ILoadingDataView;

import java.net.URLEncoder;

import org.json.JSONObject;

public class PostRequestHelper {
    /**
     * 以字符串形式获取返回值
     */
    public static void postStringInfo(String strUrlApi, Response.Listener<String> responseListener,
                                      VolleyResponseErrorListener errorListener) {
        // The path is stripped before use in both the URL and the signed headers, so the domain
        // join and the sign see the same path.
        Context context = GlobalInfo.getInstance().getContext();
        RequestQueue requestQueue = PageInfoReader.createRequestQueue(context);
        strUrlApi = removeLeadingSlashes(strUrlApi);
        String url = GlobalInfo.getInstance().getDomain() + strUrlApi;
        if (errorListener == null) {
            //获取异常错误监听处理
            errorListener = new VolleyResponseErrorListener(context);
        }

        ExtraHeaderStringRequest stringRequest = new ExtraHeaderStringRequest(url, responseListener, errorListener);
        //获取cookie信息，设置到请求头当中
        ExtraHeaderJsonRequest.ExtraHeaderInfo extraHeaderInfo = new ExtraHeaderJsonRequest.ExtraHeaderInfo();
        String strCookie = CookieHelper.getInstance().getCookieString();
        // No Cookie header is sent when the helper has no cookie string.
        if (strCookie != null) {
            Debuger.printfLog("============== post cookie ===============");
            extraHeaderInfo.addExtraHeader("Cookie", strCookie);
        }
        // 打印请求url
        Debuger.printfLog(url);

        //设置请求头信息
        appendDeviceInfo(extraHeaderInfo, strUrlApi);
        stringRequest.setExtraHeaderInfo(extraHeaderInfo);
        requestQueue.add(stringRequest);
    }

    /**
     * Drops every leading '/' or '\', so "/\api/x" becomes "api/x". The path must contain a
     * non-slash character: an empty or all-slash string ends in charAt(0) on an empty string,
     * which throws StringIndexOutOfBoundsException.
     */
    private static String removeLeadingSlashes(String strUrlApi) {
        while (strUrlApi.charAt(0) == '/' || strUrlApi.charAt(0) == '\\') {
            strUrlApi = strUrlApi.substring(1);
        }

        return strUrlApi;
    }

    /**
     * 以json格式获取返回值，请求域名可以进行调整
     */
    public static int postJsonInfo(int method, String urlDomain, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, VolleyResponseErrorListener errorListener,
                                   boolean bRetry, boolean isForcedRefresh, int saveTime,
                                   ILoadingDataView loadingDataView) {
        Context context = GlobalInfo.getInstance().getContext();
        RequestQueue requestQueue = PageInfoReader.createRequestQueue(context);
        // Called before the try, so a bad path throws to the caller instead of being printed.
        strUrlApi = removeLeadingSlashes(strUrlApi);
        String url = urlDomain + strUrlApi;
        // Exceptions inside are printed, and 0 is returned on every path that gets past the slash
        // stripping.
        try {
            //获取异常错误监听处理
            if (errorListener == null) {
                errorListener = new VolleyResponseErrorListener(context);
            }

            ExtraHeaderJsonRequest postRequest = new ExtraHeaderJsonRequest(method, url, args, responseListener, errorListener);
            // Only a nonzero saveTime reaches the request; callers passing 0 leave it unset.
            if (saveTime != 0) {
                postRequest.setSaveTime(saveTime);
            }

            if (loadingDataView != null) {
                errorListener.setLoadingDataView(loadingDataView);
                // in the process of request, show loading view.
                // finish the loading view when response or that failure happens.
                postRequest.setLoadingDataView(loadingDataView);
            }

            //判断是否需要从缓存中获取，当不是强制刷新的，并且url可以从缓存取出来的就直接调用监听器，缓存未过期时直接返回
            if (!isForcedRefresh) {
                //先读取之前缓存的结果，若有，则进行显示缓存的结果
                ACache aCache = ACache.get();
                // The cache is keyed by the full URL with the domain included, so the same path
                // under another domain misses.
                JSONObject cacheInfo = aCache.getAsJSONObject(url);
                // A hit goes to the listener at once; while the entry is unexpired the method
                // returns here with no network call, otherwise the request still goes out and the
                // listener runs twice, cached data first. A null listener skips this, so the
                // request goes out even on a fresh entry.
                if (cacheInfo != null && responseListener != null) {
                    responseListener.onResponse(cacheInfo);
                    if (!aCache.isExpired()) {
                        return 0;
                    }
                }
            }
            ExtraHeaderJsonRequest.ExtraHeaderInfo extraHeaderInfo = new ExtraHeaderJsonRequest.ExtraHeaderInfo();
            //错误时进行重试的操作
            int retryNum = 0;
            // bRetry true allows 2 retries, so up to 3 attempts, with the timeout starting at
            // 50000 ms and growing by the default backoff multiplier on each retry.
            if (bRetry) {
                retryNum = 2;
            }
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    retryNum,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            //获取cookie信息，设置到请求头当中
            String strCookie = CookieHelper.getInstance().getCookieString();
            if (strCookie != null) {
                Debuger.printfLog("============== post cookie ===============");
                // Checks that a non-null cookie is also non-empty before it becomes the Cookie
                // header.
                Debuger.Verifier.getInstance().verify(!TextUtils.isEmpty(strCookie));
                extraHeaderInfo.addExtraHeader("Cookie", strCookie);
            }
            // 打印请求url
            Debuger.printfLog(url);

            // in the process of request, show loading view.
            // finish the loading view when response or that failure happens.
            if (loadingDataView != null) {
                // Shown only after the cache check, so an answer served fresh from cache never
                // shows the view.
                loadingDataView.show();
            }

            //头部添加设备信息
            appendDeviceInfo(extraHeaderInfo, strUrlApi);

            // 设置请求头信息
            postRequest.setExtraHeaderInfo(extraHeaderInfo);
            // add to requestset;
            requestQueue.add(postRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 以json格式获取返回值
     */
    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args) {
        // Resolves to the errorListener and loadingDataView overload with both null, which
        // forwards with retry on, forced refresh on, save time 0 and the GlobalInfo domain; its
        // result is dropped and 0 returned.
        postJsonInfo(method, strUrlApi, responseListener, args, null, null);
        return 0;
    }

    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, ILoadingDataView loadingDataView) {
        // Same defaults as above, but with the given loading view.
        postJsonInfo(method, strUrlApi, responseListener, args, null, loadingDataView);
        return 0;
    }

    public static int postJsonInfo(int method, String urlDomain, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, VolleyResponseErrorListener errorListener,
                                   boolean bRetry, ILoadingDataView loadingDataView) {
        // Always forces a refresh and sets no save time, so the cache is never read.
        return postJsonInfo(method, urlDomain, strUrlApi, responseListener, args, errorListener,
                bRetry, true, 0, loadingDataView);
    }

    /**
     * 以json格式获取返回值
     */
    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, boolean bForceFresh) {
        // Retry on, default error listener, no save time and no loading view; bForceFresh false
        // allows a cached answer.
        return postJsonInfo(method, strUrlApi, responseListener, args, null, true, bForceFresh, 0, null);
    }

    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, boolean bForceFresh, ILoadingDataView loadingDataView) {
        return postJsonInfo(method, strUrlApi, responseListener, args, null, true, bForceFresh, 0, loadingDataView);
    }

    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, VolleyResponseErrorListener errorListener,
                                   boolean bRetry, boolean isForcedRefresh, int saveTime,
                                   ILoadingDataView loadingDataView) {
        // Supplies the GlobalInfo domain, which every overload without a domain argument uses.
        return postJsonInfo(method, GlobalInfo.getInstance().getDomain(), strUrlApi, responseListener, args, errorListener,
                bRetry, isForcedRefresh, saveTime, loadingDataView);
    }

    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, VolleyResponseErrorListener errorListener,
                                   boolean bRetry, boolean isForcedRefresh) {
        return postJsonInfo(method, GlobalInfo.getInstance().getDomain(), strUrlApi, responseListener, args, errorListener,
                bRetry, isForcedRefresh, 0, null);
    }

    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, VolleyResponseErrorListener errorListener,
                                   boolean bRetry, boolean isForcedRefresh, ILoadingDataView loadingDataView) {
        return postJsonInfo(method, GlobalInfo.getInstance().getDomain(), strUrlApi, responseListener, args, errorListener,
                bRetry, isForcedRefresh, 0, loadingDataView);
    }


    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, VolleyResponseErrorListener errorListener,
                                   boolean bRetry, ILoadingDataView loadingDataView) {
        return postJsonInfo(method, GlobalInfo.getInstance().getDomain(), strUrlApi, responseListener, args, errorListener,
                bRetry, true, 0, loadingDataView);
    }

    /**
     * 以json格式获取返回值
     */
    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, VolleyResponseErrorListener errorListener) {
        // Defaults are retry on, forced refresh, no save time and no loading view.
        return postJsonInfo(method, strUrlApi, responseListener, args, errorListener, true, true, 0, null);
    }

    public static int postJsonInfo(int method, String strUrlApi,
                                   Response.Listener<JSONObject> responseListener,
                                   JSONObject args, VolleyResponseErrorListener errorListener,
                                   ILoadingDataView loadingDataView) {
        return postJsonInfo(method, strUrlApi, responseListener, args, errorListener, true, true, 0, loadingDataView);
    }

    /**
     * 添加额外增加的参数
     */
    private static void appendDeviceInfo(ExtraHeaderJsonRequest.ExtraHeaderInfo
                                                 extraHeaderInfo, String urlApi) {
        //设置deviceid
        extraHeaderInfo.addExtraHeader("deviceId", GlobalInfo.getInstance().getAndroidId());
        //设置systemInfo
        extraHeaderInfo.addExtraHeader("systemInfo", GlobalInfo.getInstance().getSystemInfo());
        //设置deviceModel
        extraHeaderInfo.addExtraHeader("deviceModel", GlobalInfo.getInstance().getDeviceModel());
        //设置产品版本
        extraHeaderInfo.addExtraHeader("version", GlobalInfo.getInstance().getProductVersion());
        //设置渠道
        String umengChannel = GlobalInfo.getInstance().getAppMetaData(GlobalInfo.getInstance().getApplicationContext(), "UMENG_CHANNEL");
        // The value read by getAppMetaData under the key shown is sent as channel_refer.
        extraHeaderInfo.addExtraHeader("channel_refer", umengChannel);
        //设置app版本号码
        try {
            // Wrapped so a failure to read the package info drops only the appVersion header, not
            // the others.
            extraHeaderInfo.addExtraHeader("appVersion", NewVersionDetecter.getPackageInfo().versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置请求时间戳
        long time = TimeSychronizeHelper.getInstance().getTime();
        // Callers pass a path with leading slashes stripped, so one slash is restored before
        // signing: "api/list" is signed as "/api/list".
        if (urlApi.charAt(0) != '/') {
            urlApi = "/" + urlApi;
        }
        // The sign covers device id, timestamp and path, and the same time value is sent as
        // Request-Time, so both headers come from this one read.
        String sign = ApiSignChecker.hash(GlobalInfo.getInstance().getAndroidId(), time, urlApi);
        extraHeaderInfo.addExtraHeader("Request-Sign", sign);
        extraHeaderInfo.addExtraHeader("Request-Time", "" + time);
    }

    /**
     * 对参数值进行url编码后追加到url中
     */
    public static String appendUrlParam(String strResult, String strKey, String strValue) {
        // Starts the query with '?' the first time and uses '&' after: appendUrlParam("list", "q",
        // "a b") gives "list?q=a+b", and adding p=1 then gives "list?q=a+b&p=1". Only the value is
        // encoded; the key is added as is.
        strResult += ((-1 == strResult.indexOf("?")) ? "?" : "&");
        strResult += (strKey + "=" + URLEncoder.encode(strValue));
        return strResult;
    }

}
