// Stand-in for the Sina VDVideo SDK orientation helper.
package com.sina.sinavideo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

public class VDVideoScreenOrientation {
    public static void setPortrait(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
