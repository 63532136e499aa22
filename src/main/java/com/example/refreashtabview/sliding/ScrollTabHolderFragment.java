package com.example.refreashtabview.sliding;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * A pager page that knows its position (fragment id) and passes its list's scrolling on to the
 * ScrollTabHolder set by the pager adapter. Subclasses implement adjustScroll.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

	protected ScrollTabHolder scrollTabHolder;
	private int mFragmentId;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		this.scrollTabHolder = scrollTabHolder;
	}

	public int getFragmentId() {
		return mFragmentId;
	}

	public void setFragmentId(int fragmentId) {
		mFragmentId = fragmentId;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition) {
	}

	@Override
	public void onHeaderScroll(boolean fadeOut, int offset, int scrollY) {
	}
}
