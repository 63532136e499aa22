// Stand-in for Alibaba Baichuan's AlibabaSDK: initialises locally and serves the login service.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.login.LoginService;
import com.taobao.tae.sdk.callback.InitResultCallback;

public class AlibabaSDK {
    static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final LoginService sLoginService = new LoginService();
    static Context sContext;

    public static void asyncInit(Context context, final InitResultCallback callback) {
        sContext = context.getApplicationContext();
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The login service for LoginService.class, else null. */
    public static <T> T getService(Class<T> type) {
        return type == LoginService.class ? type.cast(sLoginService) : null;
    }

    public static Context getContext() {
        return sContext;
    }
}
