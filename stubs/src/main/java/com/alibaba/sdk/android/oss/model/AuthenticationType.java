// Stand-in for the Aliyun OSS SDK authentication type.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    FEDERATION_TOKEN
}
