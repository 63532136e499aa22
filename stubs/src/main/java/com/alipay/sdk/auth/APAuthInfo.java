// Stand-in for Alipay's APAuthInfo: what an auth request asks for.
package com.alipay.sdk.auth;

public class APAuthInfo {
    public final String mAppId;
    public final String mProductId;
    public final String mRedirectUri;
    public final String mPid;

    public APAuthInfo(String appId, String productId, String redirectUri, String pid) {
        mAppId = appId;
        mProductId = productId;
        mRedirectUri = redirectUri;
        mPid = pid;
    }
}
