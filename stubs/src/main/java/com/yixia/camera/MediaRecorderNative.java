// Stand-in for the Yixia native (FFmpeg) recorder; here it records with the platform MediaRecorder.
package com.yixia.camera;

import android.content.Context;

public class MediaRecorderNative extends MediaRecorderBase {
    public MediaRecorderNative(Context context) {
        super(context);
    }
}
