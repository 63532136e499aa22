/*
 * Provides a ScrollView that hands vertical drags to a nested child view. The handoff happens when
 * this view is at its bottom and the finger moves up, or at its top and the finger moves down. The
 * child comes from setChildScrollView, or otherwise from a lookup of id sv_child.
 * onInterceptTouchEvent records the touch-down Y so that onTouchEvent can compute a delta for each
 * move. During a handoff, the child is scrolled by the total finger travel since the first handoff
 * move, measured from the Y and child scroll saved at that move. The saved Y is cleared on up or
 * cancel.
 */
package com.tordevan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.tordevan.base.Debuger;

public class DoubleScrollParentView extends ScrollView  {
    protected GestureDetector mGestureDetector = null;

    /**
     * -1 means no handoff is in progress. It is set on the first handoff move of a gesture.
     */
    protected float mPositionYOnStop = -1;
    /**
     * The child's scrollY when the current handoff began.
     */
    protected int mSrollYPosOnStop = -1;

    private View mChildView = null;

    /**
     * Last seen finger Y, updated on touch-down and on every move.
     */
    protected float mPreviousPositionY = -1;

    public DoubleScrollParentView(Context context) {
        super(context);
    }

    public DoubleScrollParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleScrollParentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void init() {

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Debuger.printfLog("parent----onInterceptTouchEvent");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mPreviousPositionY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }


    protected View getChildScrollView() {
        if(null != mChildView) {
            return mChildView;
        }
        // Searched again on each call while no view is set. If nothing is found, onTouchEvent
        // falls back to plain ScrollView behaviour.
        return findViewById(R.id.sv_child);
    }

    protected View setChildScrollView(View view) {
        mChildView = view;
        return view;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Debuger.printfLog("parent----onTouchEvent");
        View child = getChildScrollView();
        if(child == null) {
            return super.onTouchEvent(ev);
        }
        float scrollY = getScrollY() ;
        switch (ev.getAction()) {
            case (MotionEvent.ACTION_MOVE):
                float positionY = ev.getY();
                // A negative delta means the finger moved up.
                float deltaY = positionY - mPreviousPositionY;
                mPreviousPositionY = positionY;
                Debuger.printfLog(String.format("parent -- scrollY = %f, previous y = %f, delta y = %f",scrollY,mPreviousPositionY,deltaY));
                // At the bottom or top of this view, hand the scroll over to the child scroll view
                if(getChildAt(0).getMeasuredHeight() <= getHeight() + getScrollY() && deltaY <= 0) {
                    // Bottom is reached when content height ≤ view height plus scroll offset. For
                    // example, content of 2000, a height of 800 and a scrollY of 1200 meet it.
                    Debuger.printfLog("scroll view -- bottom");

                    child = getChildScrollView();

                    positionY = ev.getY();
                    // The anchor is set once per gesture, so every later move measures from the
                    // same start. For example, anchor Y 500, child scroll 100 and finger at 440
                    // give scrollTo(0, 160).
                    if(-1 == mPositionYOnStop) {
                        mPositionYOnStop = positionY;
                        mSrollYPosOnStop = child.getScrollY();
                    }


                    child.scrollTo(0, mSrollYPosOnStop + (int ) (mPositionYOnStop - positionY));
                    // Returning without calling super keeps this view from scrolling on this
                    // event.
                    return false;
                }
                else if(scrollY <= 0 && deltaY >= 0){
                    // Moving the finger down makes mPositionYOnStop − positionY negative, so the
                    // child scrolls back toward its top.
                    Debuger.printfLog("scroll view -- top");

                    child = getChildScrollView();

                    positionY = ev.getY();
                    if(-1 == mPositionYOnStop) {
                        mPositionYOnStop = positionY;
                        mSrollYPosOnStop = child.getScrollY();
                    }


                    child.scrollTo(0, mSrollYPosOnStop + (int ) (mPositionYOnStop - positionY));
                    return false;
                }

                break;
            case (MotionEvent.ACTION_UP):
            case (MotionEvent.ACTION_CANCEL):
                // Clearing the anchor makes the next handoff read fresh positions.
                // mSrollYPosOnStop is overwritten at that point.
                mPositionYOnStop = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
