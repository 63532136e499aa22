/*
 * Lays out a header bar, the subclass's list and a footer bar vertically, with the bars hidden by
 * negative margins, and reveals them by scrolling this container: negative scroll shows the
 * header, positive the footer. onInterceptTouchEvent watches for a vertical move past touch slop
 * at the list's top or bottom. onTouchEvent then scrolls by half the finger travel, and on release
 * either starts a refresh at one bar height or animates back to 0. The touch handlers and refresh
 * methods share mPullFromStart, mRefreshing and mDragging, and each refresh lasts until
 * onRefreshComplete is called.
 */
package com.example.refreashtabview.refreash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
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
import android.widget.TextView;

import com.example.livelibrary.R;

/**
 * Holds a list and a label bar above and below it. Pulling the list down at its top (or up at its
 * bottom, as the mode allows) past the bar's height starts a refresh, which shows the bar until
 * onRefreshComplete. The container scrolls to show the bars; getScrollY is the pull offset.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** Values of the ptrMode attribute: 0 disabled, 1 pullFromStart, 2 pullFromEnd, 3 both, 4 manualOnly. */
		static Mode mapIntToValue(int value) {
			// Value 4 maps to DISABLED, so no pull gesture can start; unknown values fall back to
			// PULL_FROM_START.
			switch (value) {
			case 0:
			case 4:
				return DISABLED;
			case 2:
				return PULL_FROM_END;
			case 3:
				return BOTH;
			default:
				return PULL_FROM_START;
			}
		}

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	/**
	 * Bar height and refresh threshold in one: 56 dp in pixels, for example 168 at density 3.
	 */
	private final int mBarHeight;
	private final int mTouchSlop;
	private final TextView mHeaderLabel;
	private final TextView mFooterLabel;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	/**
	 * While true, startDrag refuses new pulls and a down event is not claimed.
	 */
	private boolean mRefreshing;
	private boolean mPullFromStart = true;
	/**
	 * True from the move that crosses touch slop until up or cancel.
	 */
	private boolean mDragging;
	/**
	 * Y of the down event, then the y where the drag began; pull distance is measured from it.
	 */
	private float mLastY;
	/**
	 * The one running scroll animation, cancelled before any other scroll replaces it.
	 */
	private ValueAnimator mAnimator;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
		}
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBarHeight = (int) (56 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		// The list is built from this view's attrs, so otherwise it could carry the same id as
		// this container.
		mRefreshableView.setId(View.NO_ID);
		// Child order is the on-screen order: header, list, footer.
		mHeaderLabel = addBar(context, true);
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		mFooterLabel = addBar(context, false);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private TextView addBar(Context context, boolean top) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		bar.setVisibility(View.INVISIBLE);
		// The spinner is half the bar height square, and the label is indented by a quarter of the
		// bar height.
		int size = mBarHeight / 2;
		bar.addView(new ProgressBar(context), new LayoutParams(size, size));
		TextView label = new TextView(context);
		label.setPadding(size / 2, 0, 0, 0);
		bar.addView(label);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBarHeight);
		// A negative margin equal to the bar's height pushes the header above, or the footer
		// below, the visible area, so at scroll 0 only the list shows.
		if (top) {
			lp.topMargin = -mBarHeight;
		} else {
			lp.bottomMargin = -mBarHeight;
		}
		addView(bar, lp);
		return label;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		((View) mHeaderLabel.getParent()).setVisibility(t < 0 ? View.VISIBLE : View.INVISIBLE);
		((View) mFooterLabel.getParent()).setVisibility(t > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** True while the current pull or refresh is at the start (top) of the list. */
	protected final boolean isPullFromStart() {
		return mPullFromStart;
	}

	/**
	 * Starts a refresh from code, at the end when the mode is PULL_FROM_END and at the start
	 * otherwise, and calls the listener. Does nothing while a refresh runs.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			// Every mode other than PULL_FROM_END, including DISABLED and BOTH, refreshes at the
			// start.
			mPullFromStart = mMode != Mode.PULL_FROM_END;
			startRefreshing(doScroll);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		scrollSmoothly(0);
	}

	private void startRefreshing(boolean smooth) {
		mRefreshing = true;
		setLabel(R.string.pull_to_refresh_refreshing_label, R.string.pull_to_refresh_from_bottom_refreshing_label);
		// Scrolling exactly one bar height toward the pulled end keeps that bar fully shown during
		// the refresh.
		int y = mPullFromStart ? -mBarHeight : mBarHeight;
		if (smooth) {
			scrollSmoothly(y);
		} else {
			// The running animation is cancelled first, or its next update would overwrite the
			// jump.
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			scrollTo(0, y);
		}
		if (mOnRefreshListener != null) {
			if (mPullFromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * Only the bar for the current direction gets new text.
	 */
	private void setLabel(int startText, int endText) {
		if (mPullFromStart) {
			mHeaderLabel.setText(startText);
		} else {
			mFooterLabel.setText(endText);
		}
	}

	private boolean isAtTop() {
		T v = mRefreshableView;
		// An empty list counts as at top. Otherwise position 0 or 1 must be first visible, with
		// the first child's top not above the padding.
		return v.getChildCount() == 0
				|| (v.getFirstVisiblePosition() <= 1 && v.getChildAt(0).getTop() >= v.getPaddingTop());
	}

	private boolean isAtBottom() {
		T v = mRefreshableView;
		int n = v.getChildCount();
		// An empty list counts as at bottom. Otherwise the last adapter position must be visible,
		// with its bottom inside the padding.
		return n == 0 || (v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(n - 1).getBottom() <= v.getHeight() - v.getPaddingBottom());
	}

	private boolean startDrag(float y) {
		float dy = y - mLastY;
		if (mRefreshing) {
			return false;
		}
		// A downward move past slop at the top starts a header pull, and an upward one at the
		// bottom a footer pull. mLastY then moves to the current y, so the pull counts from where
		// slop was crossed.
		if (dy > mTouchSlop && mMode.permitsPullFromStart() && isAtTop()) {
			mPullFromStart = true;
		} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isAtBottom()) {
			mPullFromStart = false;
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
		// Takes the gesture from the list only once startDrag has succeeded; until then the list
		// scrolls as usual.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			// A down reaches here only when no child handled it. Returning true keeps later events
			// coming unless the mode is DISABLED or a refresh is running.
			return mMode != Mode.DISABLED && !mRefreshing;
		case MotionEvent.ACTION_MOVE:
			// Moves before slop is crossed are swallowed without scrolling.
			if (!mDragging && !startDrag(ev.getY())) {
				return true;
			}
			// Half the finger travel in the pull direction, never negative. Pulling down 300 px
			// gives d 150 and scroll -150; with a 168 px bar, the label switches to release after
			// 336 px of travel.
			int d = (int) Math.max(0, (mPullFromStart ? 1 : -1) * (ev.getY() - mLastY) / 2);
			scrollTo(0, mPullFromStart ? -d : d);
			if (d >= mBarHeight) {
				setLabel(R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_from_bottom_release_label);
			} else {
				setLabel(R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_from_bottom_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// A release at or past one bar height refreshes; a shorter pull springs back.
				if (Math.abs(getScrollY()) >= mBarHeight) {
					startRefreshing(true);
				} else {
					scrollSmoothly(0);
				}
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Animates from the current scroll to y over 200 ms, replacing any running animation so two
	 * never compete over scrollTo.
	 */
	private void scrollSmoothly(int y) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getScrollY(), y);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.setDuration(200);
		mAnimator.start();
	}
}
