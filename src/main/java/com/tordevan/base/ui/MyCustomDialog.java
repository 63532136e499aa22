/*
 * Builds a reusable confirmation dialog from one inflated layout that holds a title, a message and
 * two text buttons, and sizes it to a fraction of the screen width. The constructor inflates and
 * wires everything, so the setters can be called right away and chained, because each returns the
 * same dialog. Every button click ends by dismissing the dialog, whether or not a caller listener
 * was given, and the left button dismisses even when no negative handler was set.
 */
package com.tordevan.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordevan.R;
import com.tordevan.base.GlobalInfo;

public class MyCustomDialog extends Dialog {
    private TextView title;
    private TextView content;
    private TextView leftBtn;
    private TextView rightBtn;

    public MyCustomDialog(Context context) {
        super(context, R.style.MyDialogTheme);
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_my_dialog, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setContentView(v);
        // A tap beside the dialog does not close it; closing is left to the buttons.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = this.getWindow();
        // Replaces the theme's window background with a BitmapDrawable that holds no bitmap, so
        // the window itself draws nothing behind the inflated layout.
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        // The width is 80 percent of the device width, truncated to an int: a 1080 px wide screen
        // gives 864 px. The height stays as the window attributes already had it.
        lp.width = (int) (deviceSize.x * 0.8);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        title = (TextView) v.findViewById(R.id.dialog_title);
        content = (TextView) v.findViewById(R.id.dialog_content);
        leftBtn = (TextView) v.findViewById(R.id.dialog_btn_left);
        rightBtn = (TextView) v.findViewById(R.id.dialog_btn_right);
        // This is the default left-button action; setNegativeButton replaces this listener.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public MyCustomDialog setTitle(String title) {
        // A null title leaves the view as the layout set it, while an empty string is still
        // applied and shown.
        if (title != null) {
            this.title.setText(title);
            this.title.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyCustomDialog setContent(String content) {
        // TextUtils.isEmpty covers both null and "", so neither changes the content view.
        if (!TextUtils.isEmpty(content)) {
            this.content.setText(content);
            this.content.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyCustomDialog setContent(String content, int textColor) {
        if (!TextUtils.isEmpty(content)) {
            this.content.setText(content);
            this.content.setTextColor(textColor);
            this.content.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyCustomDialog setPositiveButton(String text, final View.OnClickListener listener) {
        rightBtn.setText(text);
        ((View) rightBtn.getParent()).setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so it sees the dialog still showing.
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public MyCustomDialog setPositiveButton(final View.OnClickListener listener) {
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }
    public MyCustomDialog setNegativeButton(String text,final View.OnClickListener listener) {
        leftBtn.setText(text);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

}
