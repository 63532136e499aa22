/*
 * Keeps one app-wide offset between the server clock and the phone clock, so getTime can return an
 * estimate of server time. synchronize sends a GET to "/time"; on success the reply's data.time
 * minus the local clock becomes the offset and the helper is marked synchronized. A nonzero parse
 * result or a network error schedules another synchronize 20 seconds later, and this repeats on
 * each such failure. Until the first success the offset is 0, so getTime returns plain device
 * time.
 */
package com.tordevan;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;

import org.json.JSONObject;

//手机时间校订帮助器
//此帮助器将负责与后台服务器的时间进行校订工作，并计算出详细的时间差值，因此可准确获取服务器时间进行一些判断等工作
public class TimeSychronizeHelper {
    private static TimeSychronizeHelper mInstance = null;

    //获取单例对象
    public static TimeSychronizeHelper getInstance() {
        // Created on first call; later calls return the same object, so every caller shares one
        // offset.
        if (mInstance == null) {
            mInstance = new TimeSychronizeHelper();
        }
        return mInstance;
    }

    private TimeSychronizeHelper() {
        mDeltaTime = 0;
        mIsSynchronized = false;
        mSynchronizedListener = null;
        mServerTime = 0;
    }

    private long mDeltaTime;             //偏差值，由服务器返回的时间减去当前手机时间获得
    private boolean mIsSynchronized;    //当前是否已完成过校订
    private SynchronizedListener mSynchronizedListener;
    /**
     * Last server time received; in this class it is read only for the log line in getTime.
     */
    private long mServerTime;
    //获取当前与服务器时间的偏差值
    public long getDeltaTime() {
        return mDeltaTime;
    }

    public boolean isSynchronized() {
        return mIsSynchronized;
    }

    //发起与服务器的时间同步动作
    public void synchronize() {
        // On success the reply goes to TimeSynchroinizeListener and on failure to
        // TimeSyncErrorListener; both may schedule this same call again.
        PostRequestHelper.postJsonInfo(Request.Method.GET,
                "/time",
                new TimeSynchroinizeListener(),
                null,
                new TimeSyncErrorListener(null));
    }

    private class TimeSynchroinizeListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // Zero means the reply envelope was accepted; any other result is treated as a failure
            // and retried.
            if (baseParser.parse(response)!=0){
                retryTimeSync();
            }else{
                try {
                    JSONObject dataJson = response.getJSONObject("data");
                    long serverTime = dataJson.getLong("time");
                    // Example: server time 1,000,500 and phone time 1,000,000 give an offset of
                    // 500 ms.
                    mDeltaTime = serverTime - System.currentTimeMillis();
                    mServerTime = serverTime;
                    Debuger.printfLog(">>>>>>>>> ServerTime: "+serverTime);
                    mIsSynchronized = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class TimeSyncErrorListener extends VolleyResponseErrorListener {

        public TimeSyncErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The base error handling runs first, then the retry is scheduled.
            super.onErrorResponse(error);
            TimeSychronizeHelper.this.retryTimeSync();
        }
    }

    private void retryTimeSync() {
        Debuger.printfLog("=============== retryTimeSync ===============");
        // The no-argument Handler posts to the Looper of the thread running this callback; the
        // 20000 ms delay sets the retry interval.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                synchronize();
            }
        };

        handler.postDelayed(r, 20000);
    }

    public interface SynchronizedListener {
        int onSynchronize();
    }

    public void setSynchronizedListener(
            SynchronizedListener synchronizedListener) {
        mSynchronizedListener = synchronizedListener;
    }

    /**
     * The listener's int result is ignored.
     */
    private void notifyListener() {
        if (mSynchronizedListener != null) {
            mSynchronizedListener.onSynchronize();
        }
    }

    public long getTime() {
        long currnetTime = System.currentTimeMillis();
        Debuger.printfLog(">>>>>>>>> currnetTime: "+currnetTime+" deltaTime:"+getDeltaTime()+" serverTime"+mServerTime);
        // Example: local time 2,000,000 with offset 500 returns 2,000,500.
        return currnetTime + getDeltaTime();
    }

}
