// Stand-in for Baichuan's CommonUtils: toasts the system error with the context given to AlibabaSDK.
package com.alibaba.sdk.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;

public class CommonUtils {
    public static void toastSystemException() {
        final Context context = AlibabaSDK.getContext();
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "系统异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
