// Stand-in for the Sina VDVideo SDK resolution manager (the stand-in plays one resolution).
package com.sina.sinavideo.sdk.utils;

import android.content.Context;

public class VDResolutionManager {
    private static final VDResolutionManager sInstance = new VDResolutionManager();

    public static VDResolutionManager getInstance(Context context) {
        return sInstance;
    }

    public void init(int resolution) {
    }
}
