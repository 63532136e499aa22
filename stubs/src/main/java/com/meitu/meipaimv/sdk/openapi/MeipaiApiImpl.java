// Stand-in for the Meipai SDK's MeipaiApiImpl: the user cancels each share, and the response comes back to the sending activity's onNewIntent as the Meipai app would send it.
package com.meitu.meipaimv.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.meitu.meipaimv.sdk.modelbase.BaseResponse;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiSendMessageRequest;

public class MeipaiApiImpl implements IMeipaiAPI {
    private static final String EXTRA_ERR_CODE = "meipai_resp_errcode";
    private static final String EXTRA_ERR_STR = "meipai_resp_errstr";
    private static final int ERR_USER_CANCEL = -2;
    private final Context mContext;

    MeipaiApiImpl(Context context) {
        mContext = context;
    }

    @Override
    public boolean isMeipaiAppInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo("com.meitu.meipaimv", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isMeipaiAppSupportAPI() {
        // Any installed Meipai app passes here, unlike the SDK's check, which also needs an app
        // version new enough for the API.
        return isMeipaiAppInstalled();
    }

    public boolean sendRequest(Activity activity, MeipaiSendMessageRequest request) {
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
        intent.putExtra(EXTRA_ERR_STR, "user cancelled");
        activity.startActivity(intent);
        return true;
    }

    /** False when the intent holds no Meipai response. */
    public boolean handleIntent(Intent intent, IMeipaiAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
        response.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        handler.onResponse(response);
        return true;
    }
}
