// Stand-in for the Yixia media helpers.
package com.yixia.camera.util;

public class MediaUtils {
    // A path without a URL scheme is a file on this device.
    public static boolean isNative(String path) {
        return path != null && !path.contains("://");
    }
}
