// Stand-in for the Aliyun OSS SDK token getter callback.
package com.alibaba.sdk.android.oss.model;

public abstract class StsTokenGetter {
    public abstract OSSFederationToken getFederationToken();
}
