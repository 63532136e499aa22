// Stand-in for the WeChat SDK's IWXAPI: reads a response out of the intent WeChat sent.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
