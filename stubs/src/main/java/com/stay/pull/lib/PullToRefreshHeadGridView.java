// Stand-in for com.stay.pull.lib.PullToRefreshHeadGridView: a HeaderGridView inside the pull-to-refresh container.
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.stay.pull.lib.internal.HeaderGridView;

public class PullToRefreshHeadGridView extends PullToRefreshBase<HeaderGridView> {

	public PullToRefreshHeadGridView(Context context) {
		super(context);
	}

	public PullToRefreshHeadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new HeaderGridView(context, attrs);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
