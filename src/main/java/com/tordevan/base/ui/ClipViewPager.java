package com.tordevan.base.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pager narrower than its container, whose side pages show beside the current one. A tap on
 * any visible page, also one forwarded from the container, reports that page's position.
 */
public class ClipViewPager extends ViewPager {
    public interface OnItemClickListener {
        void itemClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;
    private float mDownRawX;
    private float mDownRawY;
    private final int mTouchSlop;

    public ClipViewPager(Context context) {
        this(context, null);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = ev.getRawX();
                mDownRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getRawX() - mDownRawX) < mTouchSlop && Math.abs(ev.getRawY() - mDownRawY) < mTouchSlop) {
                    int position = positionAt(ev.getRawX());
                    if (position >= 0 && mOnItemClickListener != null) {
                        mOnItemClickListener.itemClick(position);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Page under the screen x, from the scroll offset and page width; -1 if none. */
    private int positionAt(float rawX) {
        if (getAdapter() == null || getWidth() == 0) {
            return -1;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        float x = rawX - location[0] + getScrollX() - getPaddingLeft();
        int position = (int) Math.floor(x / (getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin()));
        return position >= 0 && position < getAdapter().getCount() ? position : -1;
    }
}
