// Stand-in for the Yixia native (FFmpeg) recorder; here it is the base stand-in recorder.
package com.yixia.camera;

import android.content.Context;

public class MediaRecorderNative extends MediaRecorderBase {
    public MediaRecorderNative(Context context) {
        super(context);
    }
}
