// Stand-in for Taobao TAE's LoginCallback: the outcome of LoginService.showLogin.
package com.taobao.tae.sdk.callback;

import com.taobao.tae.sdk.model.Session;

public abstract class LoginCallback {
    public abstract void onSuccess(Session session);

    public abstract void onFailure(int code, String message);
}
