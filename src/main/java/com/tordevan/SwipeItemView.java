/*
 * A horizontal row whose content sits beside a hidden menu holder to its right. Dragging sideways
 * scrolls the row by up to the holder's width, and on release a Scroller animation snaps it fully
 * open or shut. onInterceptTouchEvent and checkMovement decide from the first 15 pixels of travel
 * whether a gesture is horizontal; once it is, they take the gesture from child views and ask
 * registered parents not to intercept. onRequireTouchEvent drives the drag and the snap, and
 * reports starts and releases through DefaultOnSlideListener, which keeps the static
 * mLastOpenedView so that touching or opening one row closes the row opened last.
 */
package com.tordevan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.tordevan.base.Debuger;

import java.util.ArrayList;
import java.util.List;

public class SwipeItemView extends LinearLayout {

	private static final String TAG = "SlideView";

	private static final int TAN = 2;
	
	/**
	 * 判断滑动方向所需的最小移动距离
	 */
	private static final int DETECT_DIST = 15;

	/**
	 * Shared by all instances: the row currently open, cleared on close or detach.
	 */
	public static SwipeItemView mLastOpenedView = null;

	/**
	 * Scroller实例
	 */
	private Scroller mScroller;

	/**
	 * 上一次触摸事件的X坐标
	 */
	private int mLastX = 0;

	/**
	 * 上一次触摸事件的Y坐标
	 */
	private int mLastY = 0;

	/**
	 * 滑动状态：默认收缩
	 */
	private int mSlideStatus = OnSlideListener.SLIDE_STATUS_OFF;

	private OnSlideListener mOnSlideListener;

	/**
	 * 菜单布局的宽度
	 */
	private int mHolderWidth;

	/**
	 * 隐藏的菜单布局
	 */
	private RelativeLayout mHolder;

	/**
	 * 内容布局
	 */
	private LinearLayout mViewContent;

	private Context mContext;

	/**
	 * 滑动状态的监听接口
	 */
	public static interface OnSlideListener {

		/**
		 * 收缩
		 */
		public static final int SLIDE_STATUS_OFF = 0;

		/**
		 * 开始滑动
		 */
		public static final int SLIDE_STATUS_START_SCROLL = 1;

		/**
		 * 展开
		 */
		public static final int SLIDE_STATUS_ON = 2;
		
		/**
		 * 滑动
		 */
		public void onSlide(View view, int status);
	}

	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public SwipeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SwipeItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		mContext = getContext();
		mScroller = new Scroller(mContext);
		setOrientation(HORIZONTAL);
		View.inflate(mContext, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = (RelativeLayout) findViewById(R.id.holder);
		// measure(0, 0) measures with UNSPECIFIED specs, so the holder reports its natural width
		// before any layout pass; that width becomes both the drag limit and the holder's fixed
		// width.
		mHolder.measure(0, 0);
		mHolderWidth = mHolder.getMeasuredWidth();

		LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(
				mHolderWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		mHolder.setLayoutParams(holderParams);
	}

	public void setButtonText(CharSequence text) {
		((TextView) findViewById(R.id.delete)).setText(text);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	/**
	 * The drag limit comes from the holderWidth argument, not from the measurement taken here.
	 */
	public void setMenuView(View menu, int holderWidth) {
		mHolder.removeAllViews();
		mHolder.addView(menu);
		mHolder.measure(0, 0);
		this.mHolderWidth = holderWidth;
		LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(
				holderWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		mHolder.setLayoutParams(holderParams);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * Animates back to closed and tells the external listener only if the state was not already
	 * OFF; it leaves mLastOpenedView alone, and closeLastOpenedView clears that itself.
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			this.smoothScrollTo(0, 0);
		}
		if (mSlideStatus != OnSlideListener.SLIDE_STATUS_OFF) {
			mSlideStatus = OnSlideListener.SLIDE_STATUS_OFF;
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, mSlideStatus);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		Log.d(TAG, ">>>> onTouchEvent >>>>");
		
		if (onRequireTouchEvent(ev))
			return true;
		
		return super.onTouchEvent(ev);
		
	}
	
	private List<ViewGroup> mConflictViewList = new ArrayList<ViewGroup>();
	
	/**
	 * Duplicates are ignored, so disableParentTouchEvent tells each parent once per call.
	 */
	public void setConflictedParentView(ViewGroup parentView) {
		
		if (-1 == mConflictViewList.indexOf(parentView)) {
			mConflictViewList.add(parentView);
		}
		
	}
	
	private void disableParentTouchEvent(boolean disable) {
		
		for (int i = 0; i < mConflictViewList.size(); i++) {
			
			ViewGroup parentView = mConflictViewList.get(i);
			
			parentView.requestDisallowInterceptTouchEvent(disable);
			
			Debuger.printfLog("disallow parent onTouchEvent");
		}
		
	}
	
	/**
	 * 拦截点击事件
	 *
	 * @param ev
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		Debuger.printfLog(">>>> onInterceptTouchEvent.... >>>>");
		boolean ret = super.onInterceptTouchEvent(ev);
		
		if (ret) {
			disableParentTouchEvent(true);
			Debuger.printfLog("disallow parent onInterceptTouchEvent");
		}
		
		switch (ev.getAction()) {
		
		// DOWN resets the gesture: it sets the start point for direction detection and the last
		// point for drag deltas. onRequireTouchEvent's DOWN branch returns before updating the
		// last point.
		case MotionEvent.ACTION_DOWN:
			mStartPositionX = ev.getX();
			mStartPositionY = ev.getY();
			mLastX = (int) ev.getX();
			mLastY = (int) ev.getY();
			mIsHorizontalMovement = false;
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (checkMovement(ev)) {
				return true;
			}
			break;
			
		// On UP, a gesture already judged horizontal is intercepted so children do not receive it
		// as a click, and parents may intercept again.
		case MotionEvent.ACTION_UP: {
			Debuger.printfLog("onInterceptTouchEvent::ACTION_UP");
                	
			if (mIsHorizontalMovement) {
				ret = true;
			}
			mIsHorizontalMovement = false;
			
			disableParentTouchEvent(false);
			
			}
			break;
			
		}
		
		return ret;
	}
	
	private float mStartPositionX = 0;
	private float mStartPositionY = 0;
	
	private boolean mIsHorizontalMovement = false;
	
	/**
	 * 判断是否为横向滑动，是则禁止父控件拦截事件
	 */
	private boolean checkMovement(MotionEvent ev) {
		
		float curPosX = ev.getX();
		float curPosY = ev.getY();

		Debuger.printfLog("onTouchEvent::moving........");
		

		// Until decided, a move is judged once either axis passes DETECT_DIST pixels from the DOWN
		// point. For example, dx 20 and dy 8 is horizontal and latched; dx 5 and dy 20 lets
		// parents intercept and stays undecided; dx 10 and dy 12 decides nothing yet. Once
		// latched, it returns true for the rest of the gesture.
		if (!mIsHorizontalMovement) {
			
			float deltaX = curPosX - mStartPositionX;
			float deltaY = curPosY - mStartPositionY;
			
			Debuger.printfLog(String.format("deltaX : %f, deltaY : %f, detect dist : %d", deltaX, deltaY, DETECT_DIST));
			
			if (Math.abs(deltaX) > DETECT_DIST || Math.abs(deltaY) > DETECT_DIST) {
				
				if (Math.abs(deltaX) > Math.abs(deltaY)) { 
					Debuger.printfLog("disallow parent onTouchEvent.");
					disableParentTouchEvent(true);
					mIsHorizontalMovement = true;
					return true;
				} else {
					disableParentTouchEvent(false);
				}
				
			}
			return false;
		}
		
		return true;
	}
	
	

	/**
	 * 关闭最后一个打开的SlideView
	 */
	public static void closeLastOpenedView() {
		if (mLastOpenedView != null) {
			mLastOpenedView.shrink();
			mLastOpenedView = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the static reference so a detached row is not held or shrunk later.
		if (this == mLastOpenedView) {
			mLastOpenedView = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void finalize() throws Throwable {
		if (this == mLastOpenedView) {
			mLastOpenedView = null;
		}
		super.finalize();
	}

	/**
	 * 控制滑动过程
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		Log.d(TAG, "x=" + x + "  y=" + y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running snap animation and returns true so this view keeps receiving the
			// gesture.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDefaultSlideListener.onSlide(this,
					OnSlideListener.SLIDE_STATUS_START_SCROLL);
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			
			Debuger.printfLog("onTouchEvent::moving 0000");

			checkMovement(event);
			if (mIsHorizontalMovement) {
        		
        		Debuger.printfLog("onTouchEvent::moving 2222222");
        	
        		
        		// Dragging left gives a negative deltaX and raises scrollX, revealing the menu;
        		// the result is clamped to [0, mHolderWidth]. With a 200-pixel holder, scrollX 150
        		// and an 80-pixel leftward move give 230, clamped to 200.
        		int newScrollX = scrollX - deltaX;
    			if (deltaX != 0) {
    				if (newScrollX < 0) {
    					newScrollX = 0;
    				} else if (newScrollX > mHolderWidth) {
    					newScrollX = mHolderWidth;
    				}
    				this.scrollTo(newScrollX, 0);
    			}
    			break;
            	
    		}
			break;
		case MotionEvent.ACTION_UP:
			// Snaps at a 10% threshold. With a 200-pixel holder, a closed row opens if released
			// past 20 pixels, and an open row stays open only if scrollX is above 180; otherwise
			// it closes.
			int newScrollX = 0;
			if (mSlideStatus == OnSlideListener.SLIDE_STATUS_OFF) {
				if (scrollX - mHolderWidth * 0.1 > 0) {
					newScrollX = mHolderWidth;
				}
			} else {
				if (mHolderWidth - scrollX < mHolderWidth * 0.1) {
					newScrollX = mHolderWidth;
				}
			}
			smoothScrollTo(newScrollX, 0);
			// The status is set at release, before the animation ends.
			mSlideStatus = (newScrollX == 0) ? OnSlideListener.SLIDE_STATUS_OFF
					: OnSlideListener.SLIDE_STATUS_ON;
			mDefaultSlideListener.onSlide(this, mSlideStatus);
			break;

		default:
			break;
		}
		mLastX = x;
		mLastY = y;
		
		// mIsHorizontalMovement is reset on the next DOWN in onInterceptTouchEvent, so the result
		// here reflects the current gesture.
		return mIsHorizontalMovement;
	}

	private void smoothScrollTo(int destX, int destY) {
		// 缓慢滚动到指定位置
		int scrollX = getScrollX();
		// Starts a 300 ms animation from the current scroll to destX; computeScroll applies each
		// frame, and destY is ignored.
		int delta = destX - scrollX;
		mScroller.startScroll(scrollX, 0, delta, 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs while drawing: each step scrolls to the interpolated position and posts another
		// redraw until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 当前SlideView是否可以认为是滚动的
	 * 
	 * @return
	 */
	public boolean getisHorizontalMove() {
		return mIsHorizontalMovement;
	}

	/**
	 * Receives every start and release from onRequireTouchEvent. It first closes a different open
	 * row, then records this row as open, or clears the record, from the stored mSlideStatus. It
	 * forwards that stored value instead of the status argument, so on a DOWN the external
	 * listener gets the row's current state.
	 */
	public class DefaultOnSlideListener implements OnSlideListener {
		@Override
		public void onSlide(View view, int status) {
			if (mLastOpenedView != null && mLastOpenedView != SwipeItemView.this) {
				closeLastOpenedView();
			}
			if (SwipeItemView.this.mSlideStatus == OnSlideListener.SLIDE_STATUS_ON) {
				mLastOpenedView = SwipeItemView.this;
			} else if (SwipeItemView.this.mSlideStatus == OnSlideListener.SLIDE_STATUS_OFF) {
				mLastOpenedView = null;
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(SwipeItemView.this,
						SwipeItemView.this.mSlideStatus);
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists before any touch
	 * arrives.
	 */
	private DefaultOnSlideListener mDefaultSlideListener = new DefaultOnSlideListener();
}
