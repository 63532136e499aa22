// Stand-in for the Sina VDVideo SDK init entry (the platform player needs no set-up).
package com.sina.sinavideo.sdk.utils;

import android.content.Context;

public class VDApplication {
    private static final VDApplication sInstance = new VDApplication();

    public static VDApplication getInstance() {
        return sInstance;
    }

    public void initPlayer(Context context) {
    }
}
