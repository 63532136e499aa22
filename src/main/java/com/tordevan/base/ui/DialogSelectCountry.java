/*
 * Shows a country picker as a full-width dialog anchored to the bottom of the screen. The
 * constructor styles the window, then builds a SelectCountry over an inflated layout, starts its
 * data request and hides its control view. A pick dismisses the dialog before it is passed to the
 * caller's listener, and show and dismiss are forwarded to the picker.
 */
package com.tordevan.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.tordevan.R;
import com.tordevan.SelectCountry;

public class DialogSelectCountry extends Dialog {

	private SelectCountry.OnSelectCountryItemClickListener itemClickListener;
	private SelectCountry selectCountry;
	
	public DialogSelectCountry(Context context) {
		super(context, R.style.MyDialogTheme);
		selectCountry = null;
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCanceledOnTouchOutside(true);

		Window win = getWindow();
		// Zero decor padding lets the MATCH_PARENT width reach both screen edges.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		//显示位置  
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.windowAnimations = R.style.PopupAnimation;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		initView();
	}
	
	public void setItemClickListener(SelectCountry.OnSelectCountryItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnCountryDataLoadComplete(SelectCountry.OnCountryDataLoadComplete onCountryDataLoadComplete) {
		selectCountry.setDataLoadComplete(onCountryDataLoadComplete);
	}
	
	private void initView() {
		View dialog_view = LayoutInflater.from(getContext()).inflate(R.layout.register_select_country, null);
		// This listener dismisses the dialog before forwarding the pick, so the caller's listener
		// runs while the dialog is already closing. If no listener is set, a pick just closes the
		// dialog.
		selectCountry = new SelectCountry(getContext(), "register/countries", dialog_view, new SelectCountry.OnSelectCountryItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, Object objMap) {
				dismiss();
				if (itemClickListener != null)
					itemClickListener.onItemClick(parent, view, position, objMap);
			}
		});
		selectCountry.requestData();
		selectCountry.hideControlView();
		setContentView(dialog_view);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		selectCountry.dismiss();
	}

	@Override
	public void show() {
		super.show();
		selectCountry.show();
	}
}
