// Stand-in for the Aliyun OSS SDK STS federation token.
package com.alibaba.sdk.android.oss.model;

public class OSSFederationToken {
    private final String mAccessKeyId;
    private final String mAccessKeySecret;
    private final String mSecurityToken;
    private final long mExpiration;

    public OSSFederationToken(String accessKeyId, String accessKeySecret, String securityToken, long expiration) {
        mAccessKeyId = accessKeyId;
        mAccessKeySecret = accessKeySecret;
        mSecurityToken = securityToken;
        mExpiration = expiration;
    }
}
