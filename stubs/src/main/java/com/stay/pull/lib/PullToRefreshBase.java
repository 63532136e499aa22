// Stand-in for the com.stay.pull.lib pull-to-refresh library: pull down at the top or up at the bottom to refresh.
package com.stay.pull.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T mRefreshableView;
	private final FrameLayout mWrapper;
	private final View mHeader;
	private final View mFooter;
	private final int mBarHeight;
	private final int mTouchSlop;
	private OnRefreshListener mOnRefreshListener;
	private boolean mPullEnabled = true;
	private boolean mRefreshing;
	private boolean mFromTop = true;
	private boolean mDragging;
	private float mLastY;
	private ValueAnimator mAnimator;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBarHeight = (int) (56 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mWrapper = new FrameLayout(context);
		mWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mHeader = addBar(context, true);
		addView(mWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		mFooter = addBar(context, false);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Each bar holds only a spinner, unlike the library, whose header and footer also show pull,
	 * release and refreshing labels with an arrow.
	 */
	private View addBar(Context context, boolean top) {
		FrameLayout bar = new FrameLayout(context);
		bar.setVisibility(View.INVISIBLE);
		bar.addView(new ProgressBar(context), new FrameLayout.LayoutParams(mBarHeight * 2 / 3, mBarHeight * 2 / 3, Gravity.CENTER));
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBarHeight);
		if (top) {
			lp.topMargin = -mBarHeight;
		} else {
			lp.bottomMargin = -mBarHeight;
		}
		addView(bar, lp);
		return bar;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mHeader.setVisibility(t < 0 ? View.VISIBLE : View.INVISIBLE);
		mFooter.setVisibility(t > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullEnabled = enabled;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public boolean hasPullFromTop() {
		return mFromTop;
	}

	/** Shows the top bar as refreshing without calling the listener. */
	public void setTopRefreshing() {
		mRefreshing = true;
		mFromTop = true;
		scrollSmoothly(-mBarHeight);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		scrollSmoothly(0);
	}

	/** Moves the view into this container and lets the list show it while its adapter is empty. */
	public void setEmptyView(View emptyView) {
		if (emptyView.getParent() != mWrapper) {
			if (emptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}
			mWrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		mRefreshableView.setEmptyView(emptyView);
	}

	private boolean isAtTop() {
		T v = mRefreshableView;
		return v.getVisibility() != View.VISIBLE || v.getChildCount() == 0
				|| (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop());
	}

	private boolean isAtBottom() {
		T v = mRefreshableView;
		int n = v.getChildCount();
		return v.getVisibility() != View.VISIBLE || n == 0
				|| (v.getLastVisiblePosition() == v.getCount() - 1
						&& v.getChildAt(n - 1).getBottom() <= v.getHeight() - v.getPaddingBottom());
	}

	private boolean startDrag(float y) {
		float dy = y - mLastY;
		if (!mPullEnabled || mRefreshing) {
			return false;
		}
		if (dy > mTouchSlop && isAtTop()) {
			mFromTop = true;
		} else if (dy < -mTouchSlop && isAtBottom()) {
			mFromTop = false;
		} else {
			return false;
		}
		mDragging = true;
		mLastY = y;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
			mDragging = false;
		} else if (action == MotionEvent.ACTION_MOVE && !mDragging) {
			startDrag(ev.getY());
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			return mPullEnabled && !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && !startDrag(ev.getY())) {
				return true;
			}
			float d = (ev.getY() - mLastY) / 2;
			scrollTo(0, mFromTop ? -(int) Math.max(0, d) : (int) Math.max(0, -d));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (Math.abs(getScrollY()) >= mBarHeight) {
					mRefreshing = true;
					scrollSmoothly(mFromTop ? -mBarHeight : mBarHeight);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					scrollSmoothly(0);
				}
			}
			return true;
		default:
			return false;
		}
	}

	private void scrollSmoothly(int y) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		ValueAnimator a = mAnimator = ValueAnimator.ofInt(getScrollY(), y);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		a.setDuration(200);
		a.start();
	}
}
