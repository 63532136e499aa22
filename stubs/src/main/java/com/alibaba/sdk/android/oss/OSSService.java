// Stand-in for the Aliyun OSS SDK service: its files upload to the bucket's host under the host id set here.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {
    private String mHostId;

    // The upload goes over HTTP: the stand-in needs no context.
    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
        mHostId = hostId;
    }

    // Authentication and token only matter to OSS itself; the stand-in server needs none.
    public void setAuthenticationType(AuthenticationType type) {
    }

    public void setGlobalDefaultStsTokenGetter(StsTokenGetter getter) {
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey, mHostId);
    }
}
