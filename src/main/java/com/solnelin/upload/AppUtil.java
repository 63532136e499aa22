/*
 * Static holders for the OSS service, its endpoint and its bucket name, shared through static
 * fields.
 */
package com.solnelin.upload;

import com.alibaba.sdk.android.oss.OSSService;

public class AppUtil {
	public static OSSService ossService;//oss的sdk返回对象
	public static String endPoint;
	public static String bucketName;
}
