/*
 * Wraps a process-wide Volley RequestQueue to load JSON from an API path and route the reply to an
 * InfoReaderListener. loadInfo creates an error listener on first use and hands the request to
 * PostRequestHelper. A successful reply becomes a ReaderJsonEvent with OK status, passed to the
 * listener's notify. The forced-refresh flag, save time and JSON params are read inside loadInfo,
 * so they must be set before it to affect that request.
 */
package com.tordevan.base.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ILoadingDataView;

import org.json.JSONObject;

public class PageInfoReader {
    /**
     * One tag for every request a reader queues; cancel works through it.
     */
    static final String TAG_REQUEST = "REQUEST";
    /**
     * Built once and shared by every reader and by PostRequestHelper.
     */
    protected static RequestQueue mRequestQueue = null;
    protected InfoReaderListener mListener = null;

    // add api requested url,
    protected String mRequestedUrl = null;


    /**
     * True by default, so the cache is skipped unless a caller turns this off before loadInfo.
     */
    private boolean mIsForcedRefresh = true;
    /**
     * Passed on as saveTime; 0 means PostRequestHelper leaves the request's save time unset.
     */
    private int mSaveTime = 0;
    private VolleyResponseErrorListener mErrorListener = null;
    private JSONObject mJsonParams = null;

    public PageInfoReader(Context context, InfoReaderListener listener) {
        this(context, listener, null);
    }

    public PageInfoReader(Context context, InfoReaderListener listener, VolleyResponseErrorListener errorListener) {
        setListener(listener);
        mVolleyQueue = createRequestQueue(context);
        Debuger.printfLog("---------- new a page info reader ----------");
        this.mErrorListener = errorListener;
    }

    public static RequestQueue createRequestQueue(Context context) {
        if (null == mRequestQueue) {
            // Built from the application context held by GlobalInfo rather than the argument, so
            // the queue does not depend on the caller's context.
            mRequestQueue = Volley.newRequestQueue(GlobalInfo.getInstance().getApplicationContext());
        }
        return mRequestQueue;
    }

	protected RequestQueue mVolleyQueue = null;

    /**
     * Because the queue is shared, this cancels TAG_REQUEST requests queued by any reader, not
     * just this one.
     */
    public void cancel() {
        mVolleyQueue.cancelAll(TAG_REQUEST);
    }

    public void setIsForcedRefresh(boolean isForcedRefresh) {
        mIsForcedRefresh = isForcedRefresh;
    }

    public void setSaveTime(int saveTimeMinute) {
        this.mSaveTime = saveTimeMinute;
    }

    public class ReaderJsonEvent extends ReaderEvent {
        public JSONObject mResponse;
    }

    /**
     * Inner class, so it reads mListener when the reply arrives; a listener set after loadInfo
     * still receives it, and with none the reply is dropped.
     */
    class ResponseOfReaderListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            ReaderJsonEvent event = new ReaderJsonEvent();
            event.mStatus = ReaderEvent.Status.Status_OK;
            event.mResponse = response;
            if (mListener != null) {
                mListener.notify(event);
            }
        }


    }

    /**
     * Records the full URL for getRequestUrl but passes the bare path, because PostRequestHelper
     * strips leading slashes and prepends the domain itself. The method is GET, and retry
     * is on.
     */
    public int loadInfo(String url, Context context, ILoadingDataView loadingView) {
        String fullUrl = GlobalInfo.getInstance().getDomain() + url;
        // set the requested url.
        mRequestedUrl = fullUrl;

        //获取异常错误监听处理
        if (mErrorListener == null) {
            // Created once and reused by later loadInfo calls on this reader.
            mErrorListener = new VolleyResponseErrorListener(context);
        }

        PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                new PageInfoReader.ResponseOfReaderListener(), mJsonParams, mErrorListener, true, mIsForcedRefresh, mSaveTime, loadingView);
        return 0;
    }

    public void setErrorListener(VolleyResponseErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    public void setJsonParams(JSONObject jsonParam) {
        this.mJsonParams = jsonParam;
    }

    public void setListener(InfoReaderListener listener) {
        this.mListener = listener;
    }

    public RequestQueue geVolleyQueue() {
        return mVolleyQueue;
    }

    public String getRequestUrl() {
        return mRequestedUrl;
    }
}
