/*
 * A shared helper for user messages: plain toasts, styled toasts, a custom album toast, an OK
 * alert, and one reusable loading dialog. getInstance creates a single instance on first use. Its
 * only state is the current loading dialog, which showLoadingDialog creates or updates and
 * dismissLoadingDialog hides; the dismiss listener then drops the reference.
 */
package com.tordevan.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.tordevan.R;
import com.tordevan.base.GlobalInfo;

public class InformationBox {
    private static InformationBox mInst = null;
    private Dialog dialog;

    public static InformationBox getInstance() {
        if (mInst == null) {
            mInst = new InformationBox();
        }
        return mInst;
    }

    public void Toast(Context activity, String text) {
        // A null context or text returns silently, with no toast.
        if (activity == null || text == null) {
            return;
        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void showBox(Context context, String text) {
        // Uses the app name as the title.
        showBox(context, text, GlobalInfo.getInstance().getAppName());
    }

    public void showBox(Context context, String text, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(context.getString(R.string.app_ok), null)
                .show();
    }

    public void showLoadingDialog(Context context) {
        showLoadingDialog(context, null);
    }

    public void showLoadingDialog(Context context, String text) {
        if (context == null) {
            return;
        }

        // The existing dialog is reused only for the same context, and then only its message is
        // updated. For a different context it is dismissed, and the recursive call builds a new
        // one, taking the else branch because dialog is now null.
        if (dialog != null) {
            if (context.equals(dialog.getContext())) {
                TextView tv = (TextView) dialog.findViewById(R.id.tv_dialog);
                if (!TextUtils.isEmpty(text)) {
                    tv.setText(text);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                dialog.dismiss();
                dialog = null;
                showLoadingDialog(context, text);
            }
        } else {
            dialog = new Dialog(context, R.style.MyDialogTheme);
            // Transparent background, no dimming behind, and not cancelled by tapping outside.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCanceledOnTouchOutside(false);
            // Released once dismissed (on the main thread, as network threads dismiss it too), so it
            // does not hold on to its context.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Clears the field only when the dismissed dialog is still the current one and
                    // is not showing again. That way a late callback from a replaced dialog never
                    // drops its successor.
                    if (dialog == d && !dialog.isShowing()) {
                        dialog = null;
                    }
                }
            });
            View v = dialog.getLayoutInflater().inflate(R.layout.loading_dialog, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_dialog);
            if (!TextUtils.isEmpty(text)) {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
            dialog.setContentView(v);
        }

        // Shows only when hidden, so repeated calls just update the text. If show throws, the
        // error is printed and cleanup goes through dismissLoadingDialog.
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingDialog();
            }
        }

    }

    /**
     * Can be called when nothing is showing. Once dismissed, the dialog object is released; the
     * next call builds a new one.
     */
    public void dismissLoadingDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SuperToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Cancelling earlier super toasts first means only the newest message stays on screen.
        SuperToast.cancelAllSuperToasts();
        SuperToast superToast = new SuperToast(context);
        superToast.setAnimations(SuperToast.Animations.FADE);
        // Duration is in milliseconds, so this lasts 2 seconds.
        superToast.setDuration(2000);
        superToast.setBackground(SuperToast.Background.GRAY);
        superToast.setTextSize(14);
        superToast.setText(text);
        superToast.show();
    }

    public static void showJoinAlbumToast(Context context, String imageUrl, String albumName, View.OnClickListener onClickListener) {
        View layout = LayoutInflater.from(context).inflate(R.layout.view_join_album_toast, null);
        ImageView image = (ImageView) layout.findViewById(R.id.img_album_toast);
        int width = GlobalInfo.getInstance().dip2px(28.0f);
        // Loads a 28dp square thumbnail, using the default image color as a placeholder.
        ImageLoaderUtils.loadImage(image, imageUrl, R.color.default_image_color, new Point(width, width));
        if (onClickListener != null) {
            layout.setOnClickListener(onClickListener);
        }
        TextView text = (TextView) layout.findViewById(R.id.tv_toast_album_name);
        text.setText(context.getString(R.string.join_to_which_album, albumName));
        Toast toast = new Toast(context);
        // Places the toast at the bottom centre, offset 130px up from the bottom edge.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 130);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
