package com.tordevan.base.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's size and position through its current LayoutParams. Positions are the left and
 * top margins, so they apply only to views whose parent uses margin layout params.
 */
public class WidgetController {
	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		}
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	public static void setLayoutX(View view, int x) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = x;
		view.setLayoutParams(params);
	}

	public static void setLayout(View view, int x, int y) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
	}
}
