// Stand-in for the Aliyun OSS SDK bucket: its name is the first label of its host.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.AccessControlList;

public class OSSBucket {
    private final String mName;

    public OSSBucket(String name) {
        mName = name;
    }

    public String getBucketName() {
        return mName;
    }

    // The stand-in server keeps no ACL and has no CDN host.
    public void setBucketACL(AccessControlList acl) {
    }

    public void setCdnAccelerateHostId(String hostId) {
    }
}
