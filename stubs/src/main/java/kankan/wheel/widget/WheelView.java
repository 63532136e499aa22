// Stand-in for kankan.wheel.widget.WheelView (android-wheel): a vertical picker wheel that scrolls by drag and fling.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private boolean mCenterLine;
	private int mItemHeight;
	private int mItemHeightWidth;
	/** How far the items are moved up from their resting place, in pixels. */
	private float mOffset;
	private boolean mScrolling;
	private boolean mTouching;
	private int mLastScrollerY;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final SparseArray<View> mItemViews = new SparseArray<View>();
	private final LinearLayout mItemsParent;
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemsParent = new LinearLayout(context);
		mScroller = new Scroller(context);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				scrollItems(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				mLastScrollerY = 0;
				mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -1000000, 1000000);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mItemViews.clear();
		mItemHeight = 0;
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// This stub clamps an out-of-range index on a non-cyclic wheel to the nearest end, while
		// the library ignores such a call and keeps the current item.
		index = mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setCenterLine(boolean centerLine) {
		mCenterLine = centerLine;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (!mChangingListeners.contains(listener)) {
			mChangingListeners.add(listener);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		if (!mScrollingListeners.contains(listener)) {
			mScrollingListeners.add(listener);
		}
	}

	private int itemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private View itemView(int index, int width) {
		View v = mItemViews.get(index);
		if (v == null) {
			v = mAdapter.getItem(index, null, mItemsParent);
			mItemViews.put(index, v);
		}
		if (v.getWidth() != width || v.isLayoutRequested()) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			int h = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
			v.layout(0, 0, width, v.getMeasuredHeight());
		}
		return v;
	}

	private int itemHeight(int width) {
		if (mItemHeight == 0 || width != mItemHeightWidth) {
			mItemHeightWidth = width;
			mItemHeight = itemsCount() > 0 ? itemView(0, width).getMeasuredHeight() : 0;
			if (mItemHeight <= 0) {
				mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int height = itemHeight(inner) * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int ih = itemHeight(width);
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - ih) / 2f;
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.save();
			canvas.translate(getPaddingLeft(), top + i * ih - mOffset);
			itemView(index, width).draw(canvas);
			canvas.restore();
		}
		if (mCenterLine) {
			canvas.drawLine(0, top, getWidth(), top, mLinePaint);
			canvas.drawLine(0, top + ih, getWidth(), top + ih, mLinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouching = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		mGestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			if (mScrolling && mScroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void scrollItems(float dy) {
		int count = itemsCount();
		if (count == 0 || mItemHeight == 0) {
			return;
		}
		mOffset += dy;
		int steps = Math.round(mOffset / mItemHeight);
		if (steps != 0) {
			int target = mCurrentItem + steps;
			if (!mCyclic) {
				target = Math.max(0, Math.min(target, count - 1));
			}
			mOffset -= (target - mCurrentItem) * mItemHeight;
			setCurrentItem(target);
		}
		if (!mCyclic) {
			if (mCurrentItem == 0) {
				mOffset = Math.max(mOffset, 0);
			}
			if (mCurrentItem == count - 1) {
				mOffset = Math.min(mOffset, 0);
			}
		}
		invalidate();
	}

	/** Moves the items back so that the current one sits in the middle. */
	private void justify() {
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, -Math.round(mOffset), 200);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollItems(y - mLastScrollerY);
			mLastScrollerY = y;
		}
		if (!mScroller.isFinished()) {
			postInvalidateOnAnimation();
		} else if (mScrolling && !mTouching) {
			if (Math.abs(mOffset) >= 1) {
				justify();
			} else {
				mOffset = 0;
				mScrolling = false;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
					l.onScrollingFinished(this);
				}
			}
		}
	}
}
