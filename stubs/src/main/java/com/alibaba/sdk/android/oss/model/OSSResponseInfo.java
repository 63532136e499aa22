// Stand-in for the Aliyun OSS SDK server response info (never filled: there is no server).
package com.alibaba.sdk.android.oss.model;

public class OSSResponseInfo {
    private int mStatusCode;
    private String mResponseInfoDom;
    private String mCode;
    private String mRequestId;
    private String mHostId;
    private String mMessage;

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getResponseInfoDom() {
        return mResponseInfoDom;
    }

    public String getCode() {
        return mCode;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getHostId() {
        return mHostId;
    }

    public String getMessage() {
        return mMessage;
    }
}
