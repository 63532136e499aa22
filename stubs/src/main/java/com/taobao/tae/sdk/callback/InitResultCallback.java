// Stand-in for Taobao TAE's InitResultCallback: the outcome of AlibabaSDK.asyncInit.
package com.taobao.tae.sdk.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
