// Stand-in for the Aliyun OSS SDK bucket ACL.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PUBLIC_READ
}
