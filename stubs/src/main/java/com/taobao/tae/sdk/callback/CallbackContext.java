// Stand-in for Taobao TAE's CallbackContext: the stand-in login starts no activity, so no result is its own.
package com.taobao.tae.sdk.callback;

import android.content.Intent;

public class CallbackContext {
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
