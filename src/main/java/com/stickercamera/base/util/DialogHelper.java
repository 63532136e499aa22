/*
 * Gives one activity three kinds of feedback: a single reused, non-cancellable progress dialog, a
 * one-shot two-button alert, and a toast whose length is chosen from milliseconds.
 * showProgressDialog and dismissProgressDialog work on the same instance. Alerts and toasts keep
 * no state here.
 */
package com.stickercamera.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/** Progress dialog, two-button alert and toast for a fragment's activity. */
public class DialogHelper {
    private final Activity mActivity;
    private ProgressDialog mProgressDialog;

    public DialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void showProgressDialog(String message) {
        // Created on the first call and reused afterwards, so a second show only updates the
        // message of the same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void alert(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                      String negativeText, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    /** Short toast, or a long one for durations over two seconds (ms). */
    public void toast(String message, int duration) {
        // For example, 2000 ms gives LENGTH_SHORT and 2001 ms gives LENGTH_LONG.
        Toast.makeText(mActivity, message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
