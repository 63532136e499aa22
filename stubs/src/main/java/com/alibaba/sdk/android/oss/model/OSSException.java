// Stand-in for the Aliyun OSS SDK exception; the local store only raises local exceptions.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    public enum ExceptionType {
        LOCAL_EXCEPTION, OSS_EXCEPTION
    }

    private final String mObjectKey;
    private final Exception mException;

    public OSSException(String objectKey, Exception e) {
        super(e.getMessage(), e);
        mObjectKey = objectKey;
        mException = e;
    }

    public ExceptionType getExceptionType() {
        return ExceptionType.LOCAL_EXCEPTION;
    }

    public String getObjectKey() {
        return mObjectKey;
    }

    public Exception getException() {
        return mException;
    }

    // Only a server answer carries response info; the local store has none.
    public OSSResponseInfo getOssRespInfo() {
        return null;
    }
}
