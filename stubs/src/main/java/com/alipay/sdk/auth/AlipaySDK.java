// Stand-in for Alipay's auth SDK: the user cancels, so nothing comes back to the redirect URI.
package com.alipay.sdk.auth;

import android.app.Activity;

public class AlipaySDK {
    public static void auth(Activity activity, APAuthInfo info) {
    }
}
