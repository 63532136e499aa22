/*
 * Callbacks for pages that share a collapsible header: adjust to a header height, and react to
 * list scrolls and header scrolls.
 */
package com.example.refreashtabview.sliding;

import android.widget.AbsListView;

public interface ScrollTabHolder {

	public void adjustScroll(final int mHeaderHeight);
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition);

	public void onHeaderScroll(boolean fadeOut,int offset,int scrollY);
	
}
