// Stand-in for the Yixia FFmpeg JNI adapter: no FFmpeg here, so every run fails and none is running.
package com.yixia.videoeditor.adapter;

import android.media.MediaMetadataRetriever;

public class UtilityAdapter {
    public static int FFmpegRun(String tag, String cmd) {
        return -1;
    }

    public static boolean FFmpegIsRunning(String tag) {
        return false;
    }

    public static void FFmpegKill(String tag) {
    }

    public static void initFilterParser() {
    }

    public static void freeFilterParser() {
    }

    public static int VideoGetMetadataRotate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
