// Stand-in for the Yixia FFmpeg helper: no extra log options, as no FFmpeg runs here.
package com.yixia.camera;

public class FFMpegUtils {
    public static String getLogCommand() {
        return "";
    }
}
