// Stand-in for Baichuan's Taobao LoginService: the user cancels, unless a test set the session.
package com.alibaba.sdk.android.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;

public class LoginService {
    private static final int USER_CANCEL = -2;
    private static Session sTestSession;

    /** For tests only: the session the next showLogin signs in with. */
    public static void setTestSession(Session session) {
        sTestSession = session;
    }

    public void showLogin(Activity activity, final LoginCallback callback) {
        final Session session = sTestSession;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    callback.onSuccess(session);
                } else {
                    callback.onFailure(USER_CANCEL, "user cancelled");
                }
            }
        });
    }
}
