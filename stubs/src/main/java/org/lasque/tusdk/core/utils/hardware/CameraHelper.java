// Stand-in for the TuSDK camera check.
package org.lasque.tusdk.core.utils.hardware;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;

public class CameraHelper {
    public static boolean showAlertIfNotSupportCamera(Context context) {
        if (Camera.getNumberOfCameras() > 0) {
            return false;
        }
        new AlertDialog.Builder(context).setMessage("Camera not supported")
                .setPositiveButton(android.R.string.ok, null).show();
        return true;
    }
}
