/*
 * Themed alert dialog with a title, a message and up to three buttons, built by chained setters
 * that each return the dialog. Each button runs the caller's listener, if one was given, and then
 * dismisses. A static flag shared by every instance lets only one of these dialogs show at a time:
 * show sets it, the dismiss listener clears it, and forceShow bypasses it for this dialog.
 */
package com.tordevan.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordevan.R;
import com.tordevan.base.GlobalInfo;

public class CommonDialogView extends Dialog {
	public static final int NORMAL_BTN_TYPE = 1;
	public static final int VERTICAL_BTN_TYPE = 2;
	
	/**
	 * Chooses the layout in initView: NORMAL_BTN_TYPE uses the two-button layout, and any other
	 * value uses the vertical one.
	 */
	public int btnType = NORMAL_BTN_TYPE;
	
	private TextView title;
	private TextView content;
	private TextView leftBtn, rightBtn, centerBtn;
 
	private static boolean isDialogShowing = false;

	public CommonDialogView(Context context) {
		super(context, R.style.MyDialogTheme);
		initView(NORMAL_BTN_TYPE);
	}

	public CommonDialogView(Context context, int type) {
		super(context, R.style.MyDialogTheme);
		initView(type);
	}

	/**
	 * Inflates the chosen layout, makes the window 80% of the device width and centres it, then
	 * binds the views. centerBtn is only bound for VERTICAL_BTN_TYPE.
	 */
	private void initView(int type) {
        btnType = type;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = null;
		if (type == NORMAL_BTN_TYPE) {
			view = inflater.inflate(R.layout.ui_common_dialog, null);
		} else {
			view = inflater.inflate(R.layout.ui_common_dialog_vertical, null);
		}
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setContentView(view);
		this.setCanceledOnTouchOutside(false);
		//设置dialog宽度
		Window window = this.getWindow();
		window.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams params = window.getAttributes();
		Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		// For a device 1080 pixels wide, the dialog is 864 pixels wide.
		params.width = (int)(deviceSize.x *0.8);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

		title = (TextView) view.findViewById(R.id.dialog_title);
		content = (TextView) view.findViewById(R.id.dialog_content);
		leftBtn = (TextView) view.findViewById(R.id.dialog_btn_left);
		rightBtn = (TextView) view.findViewById(R.id.dialog_btn_right);
		if (type == VERTICAL_BTN_TYPE) {
			centerBtn = (TextView) view.findViewById(R.id.dialog_btn_center);
		}
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isDialogShowing = false;
			}
		});
	}

	public CommonDialogView setTitle(String t) {
		// A null title leaves the title view as the layout defines it.
		if (t != null) {
			title.setText(t);
			title.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public CommonDialogView setContent(String c) {
		content.setText(c);
		return this;
	}
	
	public CommonDialogView setContent(String c, int color) {
		content.setText(c);
		content.setTextColor(color);
		return this;
	}

	public CommonDialogView setPositiveButton(String t, View.OnClickListener l) {
		return setPositiveButton(t, l, -1);
	}
	
	public CommonDialogView setPositiveButton(String t, final View.OnClickListener l, int color) {
		// -1 means keep the layout's colour. As a colour int, -1 is also opaque white, so white
		// cannot be set through this parameter.
		if (color != -1) {
			leftBtn.setTextColor(color);
		}
		leftBtn.setText(t);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
				}
				dismiss();
			}
		});
		return this;
	}

	public CommonDialogView setNegativeButton(String t, View.OnClickListener l) {
		return setNegativeButton(t, l, -1);
	}
	
	public CommonDialogView setNegativeButton(String t, final View.OnClickListener l, int color) {
		if (color != -1) {
			rightBtn.setTextColor(color);
		}
        rightBtn.setText(t);
		// This call makes the right button's container visible.
		View parent = (View) rightBtn.getParent();
		parent.setVisibility(View.VISIBLE);
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
				}
				dismiss();
			}
		});
		return this;
	}
	
	public CommonDialogView setNeutralButton(String t, View.OnClickListener l) {
		return setNeutralButton(t, l, -1);
	}
	
	public CommonDialogView setNeutralButton(String t, final View.OnClickListener l, int color) {
		// Switching to the vertical layout re-inflates the whole content view and rebinds every
		// field, so any title, message or buttons set before this call are lost. Call it before
		// the other setters.
		if (btnType != VERTICAL_BTN_TYPE) {
			initView(VERTICAL_BTN_TYPE);
		}
		if (color != -1) {
			centerBtn.setTextColor(color);
		}
		centerBtn.setText(t);
		centerBtn.setVisibility(View.VISIBLE);
		centerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
				}
				dismiss();
			}
		});
		return this;
	}
 
    @Override  
    public void show() {  
    	// While any CommonDialogView is flagged as showing, a show call on any instance does
    	// nothing.
    	if (!isDialogShowing) {
    		isDialogShowing = true;
    		super.show();
    	}
    }
    
    /**
     * Dismisses this dialog and clears the flag, so it shows even if another instance holds the
     * flag.
     */
    public void forceShow() {
    	dismiss();
    	isDialogShowing = false;
    	show();
    }
    
    public static boolean dialogIsShowing() {
    	return isDialogShowing;
    }
}
