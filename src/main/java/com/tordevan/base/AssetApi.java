/*
 * Chooses, for two endpoints, between the normal request path (APPVMEI) and alternative static
 * resource URLs (ALICLOUD), persisting the URLs and the choice in a private preferences file. Init
 * loads a process-wide singleton from those preferences. solveAssetRes updates it from server
 * name/value pairs, and solveUrl maps an API path to the stored URL when allowed.
 * AssetApiErrorListener reverts to APPVMEI and reissues the request on failure. Static counters
 * track failures: a fourth failure within a minute of the first starts a ten-minute window in
 * which getRequestType reports APPVMEI whatever is stored.
 */
package com.tordevan.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.BeautyGroupChoiceOrNewFragment;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.LoadingDataView;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class AssetApi {
    /**
     * These two values are what gets persisted under RequestTypeKey; APPVMEI is also the default
     * when nothing is stored.
     */
    public final static int APPVMEI = 11;
    public final static int ALICLOUD = 22;

    private static final String AssetApiData = "AssetApiData";
    private static final String IndexResourceUrlKey = "IndexResourceUrlKey";
    private static final String IndexBeautyResourceUrlKey = "IndexBeautyResourceUrlKey";
    private static final String RequestTypeKey = "RequestTypeKey";

    public final  static String NULLSTRING ="";
    private static AssetApi mInstance = null;

    private String mIndexResourceUrl;
    private String mIndexBeautyResourceUrl;
    private int mRequestType = APPVMEI;

    /**
     * Shared by all listener instances: start of the current failure run, start of the
     * forced-APPVMEI window, and failures counted in the run.
     */
    private static long mFailureTime = 0L;
    private static long mRequestTime = 0L;
    private static int mFailureCount = 0;
    private static final long REQUESTTIME = 10 * 60 * 1000 ;
    private static final long FAILURETIME = 1 * 60 * 1000 ;

    public static AssetApi getInstance(){
        if(mInstance == null){
            mInstance = new AssetApi();
        }
        return mInstance;
    }

    private AssetApiErrorListener mAssetApiErrorListener;

    /**
     * Must run before solveAssetRes, which calls equals on the stored URLs; missing preferences
     * read as empty strings and APPVMEI.
     */
    public void Init(Context context){
        mRequestType = getSharedPreferencesInt(context, RequestTypeKey);
        mIndexResourceUrl = getSharedPreferencesString(context, IndexResourceUrlKey);
        mIndexBeautyResourceUrl = getSharedPreferencesString(context, IndexBeautyResourceUrlKey);

        mAssetApiErrorListener = new AssetApiErrorListener(context);
    }

    public  String getIndexResourceUrl() {
        return mIndexResourceUrl;
    }

    public  void setIndexResourceUrl(Context context, String IndexResourceUrl) {
        this.mIndexResourceUrl = IndexResourceUrl;
        saveIndexResourceUrl(context, IndexResourceUrl);
    }

    public  String getIndexBeautyResourceUrl() {
        return mIndexBeautyResourceUrl;
    }

    public  void setIndexBeautyResourceUrl(Context context, String IndexBeautyResourceUrl) {
        this.mIndexBeautyResourceUrl = IndexBeautyResourceUrl;
        saveIndexBeautyResourceUrl(context, IndexBeautyResourceUrl);
    }

    public  int getRequestType() {

        // mRequestTime starts at 0, so the stored type applies until a failure burst sets it; then
        // APPVMEI is forced for ten minutes.
        return (System.currentTimeMillis() - mRequestTime) > REQUESTTIME ? mRequestType : APPVMEI;
    }

    public  void setRequestType(Context context, int RequestType) {
        this.mRequestType = RequestType;
        saveRequestType(context, RequestType);
    }

    private  void saveIndexResourceUrl(Context context, String IndexResourceUrl){
        saveSharedPreferencesString(context, IndexResourceUrlKey, IndexResourceUrl);
    }

    private  void saveIndexBeautyResourceUrl(Context context, String IndexBeautyResourceUrl){
        saveSharedPreferencesString(context, IndexBeautyResourceUrlKey, IndexBeautyResourceUrl);
    }

    private  void saveRequestType(Context context, int RequestType){
        saveSharedPreferencesInt(context, RequestTypeKey, RequestType);
    }

    private void saveSharedPreferencesString(Context context ,String key ,String string){  //保存
        SharedPreferences sp = context.getSharedPreferences(AssetApiData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, string);
        // commit writes synchronously, so the value is on disk before this returns.
        editor.commit();
    }

    private void saveSharedPreferencesInt(Context context ,String key , int Int){  //保存
        SharedPreferences sp = context.getSharedPreferences(AssetApiData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, Int);
        editor.commit();
    }

    private  String getSharedPreferencesString(Context context, String key){   //读取
        SharedPreferences sp = context.getSharedPreferences(AssetApiData, Context.MODE_PRIVATE);
        return sp.getString(key,"");
    }

    private  int getSharedPreferencesInt(Context context, String key){   //读取
        SharedPreferences sp = context.getSharedPreferences(AssetApiData, Context.MODE_PRIVATE);
        return sp.getInt(key, APPVMEI);
    }

    public AssetApiErrorListener getAssetApiErrorListener(){
        return mAssetApiErrorListener;
    }

    public void solveAssetRes(Context context, String name, String value){
        if("indexResourceUrl".equals(name)){
            if(!AssetApi.getInstance().getIndexResourceUrl().equals(value) || (!"".equals(value) && AssetApi.getInstance().getRequestType() == AssetApi.APPVMEI)){
                AssetApi.getInstance().setIndexResourceUrl(context, value);
                int RequestType = (value == null || "".equals(value)) ? AssetApi.APPVMEI : AssetApi.ALICLOUD;
                AssetApi.getInstance().setRequestType(context, RequestType);
            }
        }else if("indexBeautyResourceUrl".equals(name)){
            if(!AssetApi.getInstance().getIndexBeautyResourceUrl().equals(value) || (!"".equals(value) && AssetApi.getInstance().getRequestType() == AssetApi.APPVMEI)){
                AssetApi.getInstance().setIndexBeautyResourceUrl(context, value);
                int RequestType = (value == null || "".equals(value)) ? AssetApi.APPVMEI : AssetApi.ALICLOUD;
                AssetApi.getInstance().setRequestType(context, RequestType);
            }
        }
    }

    /**
     * True only for URLs that parse and whose host ends with one of the two listed suffixes;
     * malformed input yields false.
     */
    private boolean checkUrl(String Url){
        URL checkUrl = null;
        try {
            checkUrl = new URL(Url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if(checkUrl != null){
            String Host = checkUrl.getHost();
            if(Host.endsWith(".beauty.example") || Host.endsWith(".shop.example")){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty string for any other path, when the effective type is not ALICLOUD, or when
     * the stored URL fails the host check; callers get either a vetted URL or empty.
     */
    public  String solveUrl(String url){
        String Url = "";
        if(("index/v2").equals(url)){
            if(getInstance().getRequestType() == AssetApi.ALICLOUD){
                Url = getInstance().getIndexResourceUrl();
            }
        }
        else if((BeautyGroupChoiceOrNewFragment.BeautyHomeUrlStatic).equals(url)){
            if(getInstance().getRequestType() == AssetApi.ALICLOUD){
                Url = getInstance().getIndexBeautyResourceUrl();
            }
        }
        if("".equals(Url) || !checkUrl(Url)){
            Url = "";
        }
        return Url;
    }

    /**
     * Holds the arguments of the last request so a failed alternative-URL request can be reissued
     * through PostRequestHelper. Init creates one instance, which the singleton hands out, and
     * every saveRequest call overwrites its fields; saveRequest must therefore precede each
     * request that uses it.
     */
    public static class AssetApiErrorListener extends VolleyResponseErrorListener {
        private Context context;
        private Response.Listener<JSONObject> responseListener;
        private VolleyResponseErrorListener errorListener;
        private boolean isRetry;
        private boolean isForcedRefresh;
        private int saveTime;
        private LoadingDataView loadingDataView;
        private JSONObject object;
        private int method;
        private String urlDomain;
        private String strUrlApi;

        public AssetApiErrorListener(Context cont){
            super(cont);
            context = cont;
        }

        public void saveRequest(int means, String url, String api, Response.Listener<JSONObject> responseListener, JSONObject object, VolleyResponseErrorListener errorListener,
                                               boolean isRetry, boolean isForcedRefresh, int saveTime, LoadingDataView loadingDataView){
            this.method = means;
            this.urlDomain = url;
            this.strUrlApi = api;
            this.responseListener = responseListener;
            this.object = object;
            this.errorListener = errorListener;
            this.isRetry = isRetry;
            this.isForcedRefresh = isForcedRefresh;
            this.saveTime = saveTime;
            this.loadingDataView = loadingDataView;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Storing APPVMEI first makes later solveUrl calls return empty until solveAssetRes
            // selects ALICLOUD again.
            AssetApi.getInstance().setRequestType(context, APPVMEI);

            Debuger.printfError("**************************************************************");
            Debuger.printfError("Request AliCloud Static Resource Fail, Request Normal Url Now.");
            Debuger.printfError("**************************************************************");

            // The retry reports errors to the saved listener, not back here, so one request cannot
            // loop.
            PostRequestHelper.postJsonInfo(method, urlDomain, strUrlApi, responseListener, object,
                    errorListener, isRetry, isForcedRefresh, saveTime, loadingDataView);

            long time = System.currentTimeMillis();
            //一分钟内失败次数未达三次时，继续计数
            if((time - mFailureTime <= FAILURETIME && mFailureCount < 3)){
                mFailureCount ++;
            }else{
                if(mFailureCount >= 3 && time - mFailureTime <= FAILURETIME){
                    mRequestTime = time;
                    mFailureCount = 0;
                    Debuger.printfError("**************************************************************");
                    Debuger.printfError("Request AliCloud Static Resource Fail With Three Count in 1 Min, Change Now.");
                    Debuger.printfError("**************************************************************");
                }else{
                    mFailureCount = 1;
                }
                mFailureTime = time;
            }
        }
    }
}
