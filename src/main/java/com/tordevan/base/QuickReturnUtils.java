package com.tordevan.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class QuickReturnUtils {
	/**
	 * Scrolled distance of a list or grid from its top, assuming rows as tall as the first visible
	 * one.
	 */
	public static int getScrollY(AbsListView view) {
		View first = view.getChildAt(0);
		if (first == null) {
			return 0;
		}
		int row = view.getFirstVisiblePosition();
		if (view instanceof GridView) {
			row /= Math.max(1, ((GridView) view).getNumColumns());
		}
		return row * first.getHeight() - first.getTop();
	}
}
