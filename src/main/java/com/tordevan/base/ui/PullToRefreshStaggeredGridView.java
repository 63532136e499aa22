/*
 * Joins PullToRefreshBase to a MultiColumnListView: the base class calls createRefreshableView to
 * build the inner list and passes it the same attrs, so XML attributes reach that list too.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.huewu.pla.lib.MultiColumnListView;
import com.stay.pull.lib.PullToRefreshBase;

/**
 * Pull-to-refresh container around a two-column MultiColumnListView.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<MultiColumnListView> {

	public PullToRefreshStaggeredGridView(Context context) {
		super(context);
	}

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MultiColumnListView createRefreshableView(Context context, AttributeSet attrs) {
		return new MultiColumnListView(context, attrs);
	}
}
