/*
 * A dialog that offers delete and modify choices and passes the tapped choice on through
 * SelectResultListener. onCreate attaches one shared click listener to the tv_delete and tv_modify
 * views, so a content view holding both must be in place by then.
 */
package com.tordevan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.tordevan.base.Debuger;

public class AddressListMenuDialog extends Dialog {

    protected SelectResultListener mSelectResultListener = null;
    public AddressListMenuDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public AddressListMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    public AddressListMenuDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        MenuItemOnClickListener listener = new MenuItemOnClickListener();
        View v = findViewById(R.id.tv_delete);
        v.setOnClickListener(listener);
        v = findViewById(R.id.tv_modify);
        v.setOnClickListener(listener);
    }

    public void setSelectResultListener(SelectResultListener listener) {
        mSelectResultListener = listener;
    }

    public class MenuItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Debuger.printfLog("MenuItemOnClickListener::onClick");
            // The dialog is cancelled before the listener is called, so a cancel listener given to
            // the constructor fires first; with no SelectResultListener set, a tap only closes the
            // dialog.
            cancel();
            if (mSelectResultListener != null) {
                int id = v.getId();
                if (R.id.tv_delete == id) {
                    // The int returned by onDelete or onModify is ignored.
                    mSelectResultListener.onDelete();
                } else if (R.id.tv_modify == id) {
                    mSelectResultListener.onModify();
                }
            }
        }

    }

    public interface SelectResultListener {
        public int onDelete();
        public int onModify();
    }
}
