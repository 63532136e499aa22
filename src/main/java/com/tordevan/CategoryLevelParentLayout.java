/*
 * Detects a rightward horizontal drag across this layout and, when the finger lifts after one,
 * hides the descendant view with id layout_level2. onInterceptTouchEvent records the start point
 * on each ACTION_DOWN and takes the gesture away from children once a move goes more than 16
 * pixels right and further horizontally than vertically; from then on onTouchEvent receives the
 * events. onTouchEvent marks a drag as started once the rightward offset passes 80 pixels, and on
 * ACTION_UP calls level1FullScreen if one was started. Both handlers share the start coordinates
 * and the mIsRightMoving and mInterceptFlag state, which only ACTION_DOWN resets.
 */
package com.tordevan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import com.tordevan.base.Debuger;

public class CategoryLevelParentLayout extends LinearLayout {

	private VelocityTracker mVelocityTracker = null;
	/**
	 * Holds 0 or 1; becomes 1 in onTouchEvent once a drag passes the 80-pixel threshold and stays
	 * 1 until the next ACTION_DOWN in onInterceptTouchEvent.
	 */
	private int mIsRightMoving = 0; // do moving arround third level by user manual
	private float mLastMovingXPos = 0;
	
	private final int MovePreviousLevelTrigerRange = 50; // 偏移大于这个值可以认为是有效
	
	/**
	 * Origin of the current gesture, set at ACTION_DOWN in onInterceptTouchEvent and read by both
	 * handlers to compute offsets.
	 */
	private float					mTouchStartPositionX = 0;
	private float					mTouchStartPositionY = 0;
	/**
	 * Once true, onInterceptTouchEvent returns true for every later event of the gesture, so
	 * children stop getting it.
	 */
	private boolean					mInterceptFlag = false;
	
	private GestureDetector mGestureDetector = null;
	private HideBrandLevel2GestureListener mGestureListener = new HideBrandLevel2GestureListener();
	
	public CategoryLevelParentLayout(Context context) {
		super(context);
	}

	public CategoryLevelParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryLevelParentLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean				ret = false;
		
		if(mGestureDetector == null){
			mGestureDetector = new GestureDetector(mGestureListener);
		}

		Debuger.printfLog(" --- level parent layout onTouch");
		// Because the listener's onDown returns true, the detector reports ACTION_DOWN as handled,
		// which keeps later events of the gesture coming here when no child took it.
		ret = mGestureDetector.onTouchEvent(event);
		switch(event.getAction()){
			
		case MotionEvent.ACTION_DOWN:
			break;
			
		case MotionEvent.ACTION_UP:
			if(1 == mIsRightMoving){
				level1FullScreen();
			}
			ret = true;
			break;
			
		case MotionEvent.ACTION_MOVE:
			float xpos = event.getX();
			float ypos = event.getY();
			// Only a positive offx counts, so leftward moves never start a drag: e.g. a start at
			// x=100 and a move to x=150 is intercepted (50 > 16) but is not yet a drag, while a
			// move to x=190 gives 90 > 80 and starts it.
			float offx = xpos - mTouchStartPositionX;
			float offy = ypos - mTouchStartPositionY;
			if( ((Math.abs(offy) > Math.abs(offx)) && mIsRightMoving == 0) )  // 滚动方向为垂直
				break;
			else if((offx <= 80 && mIsRightMoving == 0))
				break;
			else{
				if (mIsRightMoving == 0) { // start 手拖动
					mLastMovingXPos = event.getX();
				}
				mIsRightMoving = 1;
				Debuger.printfLog(" >>> level parent::onTouchEvent move right");
			}
			ret = true;
			break;
		}
		return ret;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean				ret = false;
		switch(ev.getAction()){
		
		case MotionEvent.ACTION_DOWN:
			mTouchStartPositionX = ev.getX();
			mTouchStartPositionY = ev.getY();
			mIsRightMoving = 0;
			mInterceptFlag = false;
			break;
			
		case MotionEvent.ACTION_UP:
			break;
			
		case MotionEvent.ACTION_MOVE:
			if(!mInterceptFlag){
				float xpos =  ev.getX();
				float ypos =  ev.getY();
				float offx = xpos - mTouchStartPositionX;
				float offy = ypos - mTouchStartPositionY;
				if ( 1 == mIsRightMoving) { //拖动方式移动界面
					ret = true;
				} else if (Math.abs(offy) > Math.abs(offx) || offx <= 16) { // 滚动方向为垂直
					break;
				}else{
					ret = true;
					mInterceptFlag = true;
				}
			}
			break;
		}
		
		if(!ret && mInterceptFlag){
			ret = true;
		}
		return ret;
	}
	
	
	public class HideBrandLevel2GestureListener implements GestureDetector.OnGestureListener{
		
		/**
		 * Notified when a tap occurs with the down MotionEvent that triggered
		 * it. This will be triggered immediately for every down event. All other
		 * events should be preceded by this. This is intended for use cases:
		 * "should not do something unless the user has tapped something."
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		/**
		 * Notified of a tap event.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only logs the direction when the horizontal travel exceeds 120 pixels; returns true
			// in every case, including when either event is null.
			if(e2 == null || e1 == null)
				return true;
			if (e1.getX() - e2.getX() > 120) {
				Debuger.printfLog("slide left...");
			}
			if (e1.getX() - e2.getX() < -120) {
				Debuger.printfLog("slide right...");
			}
			return true;
		}
	}
	
	public void level1FullScreen(){
		
		findViewById(R.id.layout_level2).setVisibility(View.GONE);
	}
}
