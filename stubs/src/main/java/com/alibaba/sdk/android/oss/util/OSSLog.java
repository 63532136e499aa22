// Stand-in for the Aliyun OSS SDK log switch (the local store writes no log).
package com.alibaba.sdk.android.oss.util;

public class OSSLog {
    public static void enableLog() {
    }
}
