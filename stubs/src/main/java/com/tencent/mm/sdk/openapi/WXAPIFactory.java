// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI passes a response in the intent to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(BaseResp.EXTRA_TYPE)) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra(BaseResp.EXTRA_TYPE, 0),
                        intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL)));
                return true;
            }
        };
    }
}
