/*
 * RelativeLayout whose touch dispatch a listener can take over. When a listener is set, its result
 * replaces the normal dispatch, so children get no touch events unless the listener passes them
 * on.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CourseProductPageLayout extends RelativeLayout {

    private OnDispatchTouchListener mOnDispatchTouchListener;

    public CourseProductPageLayout(Context context) {
        super(context);
    }

    public CourseProductPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mOnDispatchTouchListener != null ?
               mOnDispatchTouchListener.dispatchTouchEvent(ev) :
               super.dispatchTouchEvent(ev);
    }

    public interface OnDispatchTouchListener {
        boolean dispatchTouchEvent(MotionEvent ev);
    }

    /**
     * Passing null restores the normal dispatch.
     */
    public void setOnDispatchTouchListener(OnDispatchTouchListener onDispatchTouchListener) {
        mOnDispatchTouchListener = onDispatchTouchListener;
    }
}
