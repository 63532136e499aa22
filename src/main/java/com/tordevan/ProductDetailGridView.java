/*
 * A GridView that lets vertical drags scroll an embedded child, expected to be a WebView, before
 * the grid itself scrolls. onTouchEvent records the gesture start once per gesture and asks
 * makeChildViewSroll whether the child should take each move. If so, it scrolls the child by the
 * finger's total travel and keeps the event from the grid. On ACTION_UP, fling starts a Scroller
 * from the tracked velocity, and computeScroll applies its positions to the child each frame. The
 * nested CustomeScrollView lays out its children in a row and writes the grid's OverScroller and
 * GestureDetector fields.
 */
package com.tordevan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.tordevan.base.Debuger;

public class ProductDetailGridView extends GridView {

	private View mChildView = null;
	private Scroller mScroller = null;

	public ProductDetailGridView(Context context) {
		super(context);
		initialize();
	}

	public ProductDetailGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public ProductDetailGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		scroller = new OverScroller(getContext(), new AccelerateInterpolator());
		detector = new GestureDetector(getContext(), new SimpleGestureListener());
	}

	/**
	 * Set by initialize and set again whenever a CustomeScrollView is constructed, because that
	 * inner class writes these same fields.
	 */
	private OverScroller scroller;
	private GestureDetector detector;

	class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Debuger.printfLog("SimpleGestureListener::onFling");
			scroller.fling(scroller.getCurrX(), scroller.getCurrY(), (int) velocityX, (int) velocityY, 0, 0, 200, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			Debuger.printfLog("SimpleGestureListener::onScroll");

			boolean ret = false;

			if (ProductDetailGridView.this.mChildView != null) {
				// Moves the child to the scroller's current Y rather than by distanceY.
				ProductDetailGridView.this.mChildView.scrollTo(0, ProductDetailGridView.this.scroller.getCurrY());
				invalidate();
				ret = true;
			}

			return ret;
		}

	}

	/**
	 * Non-static inner class, so it is created through an enclosing ProductDetailGridView, and its
	 * scroller and detector are that view's fields.
	 */
	public class CustomeScrollView extends LinearLayout {

		public CustomeScrollView(Context context) {
			this(context, null);
		}

		public CustomeScrollView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public CustomeScrollView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			scroller = new OverScroller(context, new AccelerateInterpolator());
			detector = new GestureDetector(context, new SimpleGestureListener());
		}

		public void startScroll() {
			// Animates X from 0 to -400 over one second; computeScroll negates it, so scroll X
			// moves from 0 to 400.
			scroller.startScroll(0, 0, -400, 0, 1000);
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int mMeasureWidth = 0;
			for (int i = 0, len = getChildCount(); i < len; i++) {
				View child = getChildAt(i);
				// getChildMeasureSpec(0, 0, 200) gives the first child an exact width of 200 px;
				// the other children get the parent's width spec.
				if (i == 0)
					child.measure(getChildMeasureSpec(0, 0, 200), heightMeasureSpec);
				else
					child.measure(widthMeasureSpec, heightMeasureSpec);
				mMeasureWidth += child.getMeasuredWidth();
			}
			setMeasuredDimension(mMeasureWidth, heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			int left = l;
			int top = t;
			for (int i = 0, len = getChildCount(); i < len; i++) {
				View child = getChildAt(i);
				child.layout(left, top, left + child.getWidth(), top + child.getHeight());
				left += child.getWidth();
			}
			// Children are placed left to right at their widths, so scrolling 200 px hides the 200
			// px first child.
			scrollTo(200, 0);
		}

		@Override
		public void computeScroll() {
			if (scroller.computeScrollOffset()) {
				scrollTo(-scroller.getCurrX(), 0);
				postInvalidate();
			}

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				break;
			}

			detector.onTouchEvent(event);
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}
	}

	/**
	 * Prefers the view given to setChildScrollView and otherwise looks up R.id.sv_child, which may
	 * be null; onTouchEvent then behaves as a plain GridView.
	 */
	protected View getChildScrollView() {
		View target = (mChildView != null) ? mChildView : findViewById(R.id.sv_child);
		return target;
	}

	/**
	 * Only this method creates mScroller, so a child found by id alone gets no fling and
	 * computeScroll does nothing. The view must not be null.
	 */
	protected View setChildScrollView(View view) {
		
		mScroller = new Scroller(view.getContext());
		mChildView = view;
		return view;
	}

	public Scroller getScroller() {
		return mScroller;
	}

	@Override
	public void computeScroll() {

		// Each frame moves the child, not the grid, and requests another pass until the fling
		// ends.
		if (mScroller != null && mScroller.computeScrollOffset()) {

			mChildView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());

			Debuger.printfLog("ProductDetailGridView::computeScroll");
			postInvalidate();
		}
	}

	/**
	 * Decides whether a move belongs to the child. An upward move (negative deltaY) counts only
	 * when the child's top is within 200 px of the grid's top and the scaled content still extends
	 * below the visible area; that branch casts the target to WebView. A downward move counts
	 * whenever the child is scrolled past its top. For example, content 1000 at scale 1.5 is 1500,
	 * which exceeds height 800 plus scrollY 600, so the child takes the move.
	 */
	private boolean makeChildViewSroll(float deltaY, MotionEvent ev) {

		boolean ret = false;
		View target = getChildScrollView();
		int[] targetPosXY = new int[2];
		target.getLocationInWindow(targetPosXY);

		int[] originPos = new int[2];
		this.getLocationInWindow(originPos);

		Debuger.printfLog(String.format("child scroll Y : %d", target.getScrollY()));

		if ((targetPosXY[1] <= (originPos[1] + 200)) && (deltaY < 0)) {
			// child has reached the top area and the finger moves up: scroll while content remains below
			WebView targetView = (WebView) target;
			int heithOfContent = targetView.getContentHeight();// 获取webview的高度
			int webViewHeight = targetView.getHeight();// webview 的显示高度
			int scrollY = targetView.getScrollY(); // WebView自己的滚动距离
			Debuger.printfLog(String.format("webViewHeight=%d, contentHeight=%f, scrollY=%d",
					webViewHeight, heithOfContent * targetView.getScale(), scrollY));
			if ((heithOfContent * targetView.getScale()) > (webViewHeight + scrollY))
				ret = true;
		} else if ((target.getScrollY() > 0) && (deltaY > 0)) {
			ret = true;
		}

		return ret;
	}

	private VelocityTracker mVelocityTracker;

	private void obtainVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Per-gesture state: resetPos captures the touch Y and child scroll Y at the start, and
	 * mPreviousPositionY gives the per-move delta.
	 */
	protected boolean mNeedStartPosStatus = true;
	protected float mTouchedYOnStart = -1;
	protected float mPositionYOnStop = -1;
	protected int mChildSrollYPosOnStart = -1;
	protected float mPreviousPositionY = -1;

	private void resetPos(MotionEvent ev) {
		// The start point is captured only once per gesture; ACTION_UP or ACTION_CANCEL re-arms it.
		if (mNeedStartPosStatus) {
			View target = getChildScrollView();
			mTouchedYOnStart = ev.getY();
			mChildSrollYPosOnStart = target.getScrollY();
			if (mScroller != null)
				mScroller.forceFinished(true);
			mNeedStartPosStatus = false;
			Debuger.printfLog(String.format(">>> on resetPos, Y = %d", mChildSrollYPosOnStart));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Debuger.printfLog("parent----onInterceptTouchEvent");

		boolean ret = false;
		ret = super.onInterceptTouchEvent(ev);

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		Debuger.printfLog("parent----onTouchEvent");

		boolean ret = false;

		// Every event, including DOWN, is added so that fling has velocity data on UP.
		obtainVelocityTracker(ev);

		View target = getChildScrollView();
		if (target == null) {
			Debuger.printfLog("return -- child view doesn't exist");
			ret = super.onTouchEvent(ev);
		} else {

			float scrollY = getScrollY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE: {

				// This also captures the start point when no DOWN reached this view for the
				// gesture.
				resetPos(ev);

				float positionY = ev.getY();
				float deltaY = positionY - mPreviousPositionY;
				mPreviousPositionY = positionY;
				Debuger.printfLog(String.format("parent -- scrollY = %f, touchYPos  = %f, delta y = %f", scrollY,
						positionY, deltaY));

				if (makeChildViewSroll(deltaY, ev)) {
					// Scrolling follows the total finger travel since the start, not the last
					// delta. For example, start scroll 300, touch at 500 and finger now at 420
					// give 380.
					int targetYPos = mChildSrollYPosOnStart + (int) (mTouchedYOnStart - ev.getY());
					target.scrollTo(0, targetYPos);
					Debuger.printfLog(String.format(">>> scroll child view, Y = %d, startY = %d, deltaY = %d",
							targetYPos, mChildSrollYPosOnStart, (int) (mTouchedYOnStart - ev.getY())));
					// Returns false without calling the grid's handler, so the grid does not
					// scroll for this move.
					return ret;
				}
			}
				break;
			case MotionEvent.ACTION_DOWN:
				resetPos(ev);
				mPreviousPositionY = ev.getY();
				break;

			case MotionEvent.ACTION_UP: {

				mPositionYOnStop = -1;

				fling();

				releaseVelocityTracker();

				// Re-arms resetPos for the next gesture; ACTION_CANCEL does the same without a
				// fling.
				mNeedStartPosStatus = true;
			}
				break;

			case MotionEvent.ACTION_CANCEL:
				mPositionYOnStop = -1;
				releaseVelocityTracker();
				mNeedStartPosStatus = true;
				break;

			default:
				break;
			}

			ret = super.onTouchEvent(ev);
		}

		return ret;
	}

	void fling() {
		if (mScroller != null) {

			View target = getChildScrollView();

			// fling
			// Velocity is in pixels per second, with no cap.
			mVelocityTracker.computeCurrentVelocity(1000, Integer.MAX_VALUE);

			int initialVelocity = (int) mVelocityTracker.getYVelocity();

			WebView contentView = (WebView) target;
			int heithOfContent = (int) (contentView.getContentHeight() * contentView.getScale());
			// The velocity is negated because an upward swipe has negative Y velocity but must
			// increase scroll Y. Y is bounded from 0 to the scaled content height, and X stays
			// fixed.
			mScroller.fling(target.getScrollX(), target.getScrollY(), 0, -initialVelocity, 0, 0, 0, heithOfContent);
		}
	}
}
