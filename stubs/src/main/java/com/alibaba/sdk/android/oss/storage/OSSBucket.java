// Stand-in for the Aliyun OSS SDK bucket: a named folder of the local store.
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

    // Local copies have no ACL and no CDN host.
    public void setBucketACL(AccessControlList acl) {
    }

    public void setCdnAccelerateHostId(String hostId) {
    }
}
