/*
 * A ViewPager that decides, for each gesture, whether its parent may take the touch stream.
 * onInterceptTouchEvent and onTouchEvent run the same tracking of lastX and the two direction
 * flags, so the state stays consistent whichever one receives the events. On middle pages the
 * parent stays blocked for the whole gesture. On the first or last page, a swipe outward releases
 * the parent, while a swipe back into the pager locks the gesture to the pager until it ends.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InnerViewPager extends ViewPager {
    private float lastX;
    private boolean slidingLeft;
    private boolean slidingRight;

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // disable the parents to intercept touch event
                getParent().requestDisallowInterceptTouchEvent(true);
                // The down position is the baseline for telling which way the first move goes.
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // On the first page, x decreasing means the finger is moving toward page 1, so the
                // pager keeps the gesture. slidingRight then keeps it locked even if the finger
                // turns back. A move to the right releases the parent.
                if (getCurrentItem() == 0) {
                    if (lastX > ev.getX() || slidingRight) {
                        slidingRight = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (getCurrentItem() == getAdapter().getCount() - 1) {
                    if (lastX < ev.getX() || slidingLeft) {
                        slidingLeft = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends the gesture: the parent may intercept again and both direction flags are
                // reset for the next one.
                getParent().requestDisallowInterceptTouchEvent(false);
                lastX = ev.getX();
                slidingLeft = false;
                slidingRight = false;
                break;

        }

        // The base onTouchEvent also receives every intercepted event, and the return value is the
        // base pager's own intercept decision.
        super.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // disable the parents to intercept touch event
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (getCurrentItem() == 0) {
                    if (lastX > ev.getX() || slidingRight) {
                        slidingRight = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (getCurrentItem() == getAdapter().getCount() - 1) {
                    if (lastX < ev.getX() || slidingLeft) {
                        slidingLeft = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                lastX = ev.getX();
                slidingLeft = false;
                slidingRight = false;
                break;

        }

        super.onTouchEvent(ev);
        // Always reports the event as consumed, whatever the base handling returned.
        return true;
    }
}
