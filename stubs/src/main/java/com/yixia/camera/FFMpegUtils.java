// Stand-in for the Yixia FFmpeg helper: no extra log options, so ffmpeg logs as it does by default.
package com.yixia.camera;

public class FFMpegUtils {
    public static String getLogCommand() {
        return "";
    }
}
