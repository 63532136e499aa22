// Stand-in for the WeChat SDK's BaseResp: a result coming back from WeChat, carried in an intent.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public static final String EXTRA_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    public static final int TYPE_PAY = 5;
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    private final int mType;

    public BaseResp(int type, int errCode) {
        mType = type;
        this.errCode = errCode;
    }

    public int getType() {
        return mType;
    }
}
