/*
 * Prints the stack trace of an OSSException, then reads its details according to its exception
 * type. A local exception exposes the object key, message and wrapped exception. A server-side
 * exception exposes the object key and the response info holding the HTTP status, error code,
 * request id, host id and message.
 */
package com.solnelin.upload;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;

public class HandleException {
	public static void handleException(OSSException e){
    	 e.printStackTrace();
         // local异常属性
         if( e.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION){
             String objectKey = e.getObjectKey();
             String localMessage = e.getMessage();
             Exception innerExcepiton = e.getException();
         } else if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION){
         // oss服务端异常，一旦发生oss底层逻辑返回异常，这里封装OSS的异常信息和点查所需要信息。
         // OSS的错误码，是识别异常的主要方法。
  
        	 String objectKey = e.getObjectKey();
             // Only server-side exceptions are read for response info; the local branch does not
             // touch it.
             OSSResponseInfo respInfo = e.getOssRespInfo();
             // 响应http状态码
             int httpStatusCode = respInfo.getStatusCode();
             // 处理Redirect异常的问题需要使用queryinfo.redirect_dom字段
             String queryinfoJson = respInfo.getResponseInfoDom();
             // OSS server返回错误码.
             String OSSErrorCode = respInfo.getCode();
             // OSS server返回的http请求的id.
             String OSSRequestID = respInfo.getRequestId();
             // OSS server返回的OSS主机的id.
             String OSSHostID = respInfo.getHostId();
             // OSS server返回的错误信息描述，不一定会有.
             String OSSExceptionMessage = respInfo.getMessage();
         }
	}
}
