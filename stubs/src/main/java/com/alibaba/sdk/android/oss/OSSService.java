// Stand-in for the Aliyun OSS SDK service: stores objects in the app's files dir, not on a server.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {
    private Context mContext;

    public void setApplicationContext(Context context) {
        mContext = context;
    }

    // Host, authentication and token only matter to a remote server; the local store needs none.
    public void setGlobalDefaultHostId(String hostId) {
    }

    public void setAuthenticationType(AuthenticationType type) {
    }

    public void setGlobalDefaultStsTokenGetter(StsTokenGetter getter) {
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(mContext, bucket, objectKey);
    }
}
