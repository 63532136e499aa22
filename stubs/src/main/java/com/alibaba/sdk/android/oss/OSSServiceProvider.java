// Stand-in for the Aliyun OSS SDK service provider: hands out the one local OSSService.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
    private static final OSSService sService = new OSSService();

    public static OSSService getService() {
        return sService;
    }
}
