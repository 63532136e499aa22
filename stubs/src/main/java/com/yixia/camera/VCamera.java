// Stand-in for the Yixia VCamera SDK entry: keeps the video cache path.
package com.yixia.camera;

import android.content.Context;

public class VCamera {
    private static String sVideoCachePath;

    public static String getVideoCachePath() {
        return sVideoCachePath;
    }

    public static void setVideoCachePath(String path) {
        sVideoCachePath = path;
    }

    // No native library to load or to log from.
    public static void setDebugMode(boolean debug) {
    }

    public static void initialize(Context context) {
    }
}
