/*
 * Supplies a ListView as the refreshable view and adds an empty, non-selectable header at position
 * 0. One internal scroll listener detects the last data row and forwards every call to the
 * listener given through setOnScrollListener. onScrollChanged reports each container scroll, with
 * the refresh state and pull direction, to an optional header listener.
 */
package com.example.refreashtabview.refreash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. It also reports when the last data row comes into view, and passes
 * the pull offset (getScrollY, negative while pulled down) to an OnHeaderScrollListener.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public interface OnHeaderScrollListener {
		void onHeaderScroll(boolean isRefreshing, boolean isTop, int value);
	}

	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private OnHeaderScrollListener mOnHeaderScrollListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.addHeaderView(new android.widget.FrameLayout(context), null, false);
		// The ListView's own scroll listener is taken here; callers register theirs through
		// setOnScrollListener, so last-row detection keeps running.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				ListView list = (ListView) view;
				int dataRows = totalItemCount - list.getHeaderViewsCount() - list.getFooterViewsCount();
				// The last data row counts as visible once the visible range reaches the first
				// footer, and a list with no data rows never counts. With 1 header and 20 rows,
				// total is 21 and it fires once first plus visible reaches 21.
				boolean lastVisible = dataRows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - list.getFooterViewsCount();
				// Fires only on the change from not visible to visible, once per arrival at the
				// end.
				if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
				mLastItemVisible = lastVisible;
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
		mOnHeaderScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnHeaderScrollListener != null) {
			// t is the container scroll: negative while the header is pulled, positive for the
			// footer.
			mOnHeaderScrollListener.onHeaderScroll(isRefreshing(), isPullFromStart(), t);
		}
	}
}
