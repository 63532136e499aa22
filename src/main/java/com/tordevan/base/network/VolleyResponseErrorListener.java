/*
 * Handles Volley request errors by passing each one down a chain of handlers until one reports it
 * handled. The chain is a base link that never handles anything, then a 503 handler, then a
 * general handler that always handles. The 503 handler reads a hint and a wait range from the
 * response body and shows the hint after a random delay. The general handler reports the error to
 * Bugly, dismisses the loading dialog and the optional loading view, then shows a dialog or a
 * toast.
 */
package com.tordevan.base.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.tordevan.R;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ILoadingDataView;
import com.tordevan.base.ui.InformationBox;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class VolleyResponseErrorListener extends BaseCommDataParser.ParserErrorListener {
    /**
     * Held weakly so the listener does not keep the view alive; it starts with a null referent, so
     * get() returns null until setLoadingDataView is called.
     */
    private WeakReference<ILoadingDataView> mLoadingDataViewRef = new WeakReference<ILoadingDataView>(null);

    public void setLoadingDataView(ILoadingDataView loadingDataView){
        mLoadingDataViewRef = new WeakReference<ILoadingDataView>(loadingDataView);
    }

    public VolleyResponseErrorListener(Context cont)
    {
        initErrorHandler();
    }

    /**
     * mType 0 means toast and 1 means dialog. No-connection, server and timeout errors get 0, and
     * all other VolleyError types get 1, always with the same network-issue text.
     */
    protected TextType  getPromptText(VolleyError error)
    {
        TextType result = new TextType();
        result.mType = 1;
        result.mText = GlobalInfo.getInstance().getApplicationContext().getString(R.string.app_network_connect_issue);
        if (error instanceof NoConnectionError
                || error instanceof ServerError
                || error instanceof TimeoutError)
        {
            result.mType = 0;
        }
        // Every error that reaches the general handler is also sent to Bugly as a caught
        // exception.
        CrashReport.postCatchedException(error);
        return result;
    }

    // 错误处理过程
    private ErrorHandler mErrorHandler = null;
    /**
     * Built back to front because each link takes its successor in its constructor, so errors pass
     * through the base link first, then the 503 handler, then the general handler.
     */
    private void initErrorHandler()
    {
        ErrorHandler errorGeneralHandler = new ErrorGeneralHandler(null);
        ErrorHandler error503Handler = new Error503Handler(errorGeneralHandler);
        mErrorHandler = new ErrorHandler(error503Handler);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(mErrorHandler != null)
            mErrorHandler.process(error);
    }

    public static class TextType {
        int mType = 0;
        String mText = "";
    }

    public static class ErrorHandler
    {
        private ErrorHandler mNextHandler = null;

        public ErrorHandler(ErrorHandler nextHandler)
        {
            mNextHandler = nextHandler;
        }

        public int processImp(VolleyError error)
        {
            return 1;
        }

        /**
         * A link counts as handled only when processImp returns exactly 0; any other value, such
         * as the 2 from the 503 handler, passes on. It returns 1 when the end of the chain is
         * reached unhandled.
         */
        public int process(VolleyError error)
        {
            boolean ret = (processImp(error) == 0);
            if(ret)
                return 0;
            else
            {
                if(mNextHandler == null)
                    return 1;
                else
                    return mNextHandler.process(error);
            }
        }
    }

    public class ErrorGeneralHandler extends ErrorHandler
    {
        public ErrorGeneralHandler(ErrorHandler nextHandler)
        {
            super(nextHandler);
        }

        @Override
        public int processImp(VolleyError error)
        {
            int ret = 0;
            // The global context must be an Activity; any other Context makes this cast throw.
            final Activity context = (Activity) GlobalInfo.getInstance().getContext();
            String serverMsg = error.getMessage();
            Debuger.printfError(String.format("%s, detail: %s,",
                    "VolleyResponseErrorListener Error!!", serverMsg));
            error.printStackTrace();
            InformationBox.getInstance().dismissLoadingDialog();
            if(mLoadingDataViewRef.get() != null) {
                mLoadingDataViewRef.get().hide();
            }
            TextType errorText = getPromptText(error);
            // A TimeoutError gets mType 0 and is shown as a toast, while other error types show a
            // dialog, unless the Activity is finishing, in which case they fall back to a toast.
            if (!context.isFinishing() && errorText.mType != 0) {
                new AlertDialog.Builder(context)
                        .setTitle(GlobalInfo.getInstance().getAppName())
                        .setMessage(errorText.mText)
                        .setPositiveButton("确定", null)
                        .show();
            } else {
                InformationBox.getInstance().Toast(GlobalInfo.getInstance().getApplicationContext(), errorText.mText);
            }
            return ret;
        }
    }

    public class Error503Handler extends ErrorHandler
    {
        public Error503Handler(ErrorHandler nextHandler)
        {
            super(nextHandler);
        }

        @Override
        public int processImp(VolleyError error)
        {
            int ret = 1;
            // Returns 0 only for a 503 whose body parses; a non-503 status keeps 1 and a missing
            // network response gives 2, so both pass to the general handler.
            if(error.networkResponse != null && error != null)
            {
                if(503 == error.networkResponse.statusCode)
                {
                    try
                    {
                        String str = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jsonObject = new JSONObject(str);

                        jsonObject = jsonObject.getJSONObject("data");
                        final String errorMsg = jsonObject.getString("hint");
                        Debuger.printfLog(">>>>>>>>>>>>> 503 message:"+errorMsg);
                        int minTime = jsonObject.getInt("min_wait_time");
                        int maxTime = jsonObject.getInt("max_wait_time");
                        // min_wait_time and max_wait_time are read as seconds: with min 2, max 5
                        // and a random value of 0.5, 0.5*3+2 = 3.5 truncates to a 3-second delay.
                        int delayTime = (int)(Math.random() * (maxTime - minTime) + minTime);
                        delayHanle(delayTime, errorMsg);
                        // A 503 with a parsed body counts as handled and schedules a toast.
                        ret = 0;
                    }
                    catch (Exception e)
                    {
                        // A 503 whose body fails to parse passes on to the general handler.
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                ret = 2;
            }
            return ret;
        }

        private void delayHanle(final int time,final String errorMsg)
        {
            // The Handler binds to the current thread's Looper, so this must run on a thread with
            // a Looper. The loading dialog and view stay visible until the delayed toast runs.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InformationBox.getInstance().Toast(GlobalInfo.getInstance().getApplicationContext(), errorMsg);
                    InformationBox.getInstance().dismissLoadingDialog();
                    if(mLoadingDataViewRef.get() != null) {
                        mLoadingDataViewRef.get().hide();
                    }
                }
            }, time*1000);
        }
    }
}
