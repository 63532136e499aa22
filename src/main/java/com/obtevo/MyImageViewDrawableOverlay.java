/*
 * Extends ImageViewTouch with a list of stickers drawn over the image and a list of labels, and
 * adds drag handling to the editable ones. On each touch down, onTouchEvent hit-tests from the
 * topmost sticker down to decide whether the gesture belongs to a sticker; if none is hit, the
 * whole gesture goes to the base class. Focus is kept in one field, and the focused sticker is
 * moved to the end of the list, so it is drawn last and hit-tested first. Events for stickers and
 * labels alike go out through one OnDrawableEventListener.
 */
package com.obtevo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing layer over a photo. It draws the stickers ({@link MyHighlightView}s) and lets them
 * be selected, moved, scaled, turned and deleted, and keeps the {@link LabelView}s placed over
 * it, which can be dragged, tapped and long-pressed. Touches that miss every sticker go to
 * ImageViewTouch, which reports single taps.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {
    public interface OnDrawableEventListener {
        void onFocusChange(MyHighlightView newFocus, MyHighlightView oldFocus);

        void onDown(MyHighlightView view);

        void onMove(MyHighlightView view);

        void onClick(MyHighlightView view);

        void onClick(LabelView label);

        void onLongClick(LabelView label);
    }

    /**
     * Draw order: later entries are drawn above earlier ones.
     */
    private final List<MyHighlightView> mOverlayViews = new ArrayList<MyHighlightView>();
    private final List<LabelView> mLabelViews = new ArrayList<LabelView>();
    private final int mTouchSlop;
    private OnDrawableEventListener mDrawableListener;
    private MyHighlightView mFocus;
    /**
     * Hit code from the down event, which decides whether later moves drag or resize.
     */
    private int mMode;
    /**
     * Set on each down: true if the down hit a sticker, and then every later event of that gesture
     * stays here instead of going to the base class.
     */
    private boolean mStickerGesture;
    private boolean mMoved;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private float mLastMotionScrollX;
    private float mLastMotionScrollY;

    public MyImageViewDrawableOverlay(Context context) {
        this(context, null);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDrawableEventListener(OnDrawableEventListener listener) {
        mDrawableListener = listener;
    }

    /** Where the last touch went down, in view coordinates. */
    public float getmLastMotionScrollX() {
        return mLastMotionScrollX;
    }

    public float getmLastMotionScrollY() {
        return mLastMotionScrollY;
    }

    /** Adds a sticker at the centre, a third of the view wide, and selects it. */
    public void addHighlightView(MyHighlightView view, float bitmapWidth) {
        // Before layout, the screen width is used, and the height falls back to the width.
        float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float height = getHeight() > 0 ? getHeight() : width;
        // The scale makes the sticker a third of the view wide: a 1080 px view and a 360 px bitmap
        // give 1080 / 3 / 360 = 1. The width is floored at 1 to avoid dividing by zero.
        view.setPosition(width / 2, height / 2, width / 3 / Math.max(1, bitmapWidth));
        mOverlayViews.add(view);
        setFocus(view);
        invalidate();
    }

    public void removeHightlightView(MyHighlightView view) {
        mOverlayViews.remove(view);
        // Focus is cleared here without an onFocusChange callback.
        if (mFocus == view) {
            mFocus = null;
        }
        invalidate();
    }

    public void removeAllHightlightView() {
        mOverlayViews.clear();
        mFocus = null;
        invalidate();
    }

    public List<LabelView> getLabelViews() {
        return mLabelViews;
    }

    /** Keeps the label; an editable one can be dragged, tapped and long-pressed. */
    public void addLabel(LabelView label, boolean editable) {
        mLabelViews.add(label);
        if (editable) {
            // Only editable labels get the drag listener; other labels keep their own click
            // handling.
            label.setOnTouchListener(new LabelTouchListener(label));
        }
    }

    public void removeLabel(LabelView label) {
        mLabelViews.remove(label);
    }

    public void removeAllLabel() {
        mLabelViews.clear();
    }

    private void setFocus(MyHighlightView view) {
        if (view == mFocus) {
            return;
        }
        MyHighlightView old = mFocus;
        if (old != null) {
            old.setSelected(false);
        }
        mFocus = view;
        if (view != null) {
            view.setSelected(true);
            // Re-adding the sticker puts it at the end, so it draws on top and is hit first.
            mOverlayViews.remove(view);
            mOverlayViews.add(view);
        }
        if (mDrawableListener != null) {
            mDrawableListener.onFocusChange(view, old);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stickers are painted after the image, so they cover it.
        for (MyHighlightView view : mOverlayViews) {
            view.draw(canvas, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastMotionScrollX = mDownX = mLastX = x;
            mLastMotionScrollY = mDownY = mLastY = y;
            mMoved = false;
            mMode = MyHighlightView.HIT_NONE;
            MyHighlightView hit = null;
            // Walks from the topmost sticker down and stops at the first hit; with no hit, mMode
            // ends as HIT_NONE.
            for (int i = mOverlayViews.size() - 1; i >= 0 && hit == null; i--) {
                mMode = mOverlayViews.get(i).getHit(x, y);
                if (mMode != MyHighlightView.HIT_NONE) {
                    hit = mOverlayViews.get(i);
                }
            }
            // The down is handled here only if a sticker was hit. Otherwise focus is cleared and
            // the down falls through to the base class below.
            mStickerGesture = hit != null;
            if (hit == null) {
                setFocus(null);
            } else if (mMode == MyHighlightView.HIT_DELETE) {
                // A delete listener takes over the removal; without one, the sticker is removed
                // here.
                if (hit.getOnDeleteClickListener() != null) {
                    hit.getOnDeleteClickListener().onDeleteClick();
                } else {
                    removeHightlightView(hit);
                }
                return true;
            } else {
                setFocus(hit);
                if (mMode == MyHighlightView.HIT_GROW) {
                    hit.startGrow(x, y);
                }
                if (mDrawableListener != null) {
                    mDrawableListener.onDown(hit);
                }
                return true;
            }
        }
        if (!mStickerGesture) {
            return super.onTouchEvent(event);
        }
        // A gesture that began on a delete knob, or whose sticker lost focus since, is swallowed
        // until the next down.
        if (mFocus == null || mMode == MyHighlightView.HIT_DELETE) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop only update mLastX and mLastY, so finger travel
                // inside the slop is not applied when dragging starts.
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    if (mMode == MyHighlightView.HIT_GROW) {
                        // Resizing uses the absolute finger position, while moving uses the delta
                        // since the last event.
                        mFocus.grow(x, y);
                    } else {
                        mFocus.move(x - mLastX, y - mLastY);
                    }
                    if (mDrawableListener != null) {
                        mDrawableListener.onMove(mFocus);
                    }
                    invalidate();
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // An up with no drag past the slop counts as a click on the focused sticker.
                if (!mMoved && mDrawableListener != null) {
                    mDrawableListener.onClick(mFocus);
                }
                break;
        }
        return true;
    }

    /** Drags a label with the finger; a tap clicks it and a long press long-clicks it. */
    private class LabelTouchListener implements OnTouchListener, Runnable {
        private final LabelView mLabel;
        private float mLabelDownX;
        private float mLabelDownY;
        private float mLabelLastX;
        private float mLabelLastY;
        private boolean mLabelMoved;
        private boolean mLongPressed;

        LabelTouchListener(LabelView label) {
            mLabel = label;
        }

        /**
         * Fires after the long-press timeout unless a drag or release removed it first. Once it
         * fires, the label neither drags nor clicks for the rest of this touch.
         */
        @Override
        public void run() {
            mLongPressed = true;
            if (mDrawableListener != null) {
                mDrawableListener.onLongClick(mLabel);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used because the label moves under the finger, and
            // coordinates relative to the view would shift with every move.
            float x = event.getRawX();
            float y = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLabelDownX = mLabelLastX = x;
                    mLabelDownY = mLabelLastY = y;
                    mLabelMoved = false;
                    mLongPressed = false;
                    // Stops the parent from taking the gesture over while the label is pressed.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // The listener itself is the long-press callback.
                    v.postDelayed(this, ViewConfiguration.getLongPressTimeout());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mLabelMoved && Math.hypot(x - mLabelDownX, y - mLabelDownY) > mTouchSlop) {
                        mLabelMoved = true;
                        // Passing the slop ends the wait for a long press.
                        v.removeCallbacks(this);
                    }
                    if (mLabelMoved && !mLongPressed) {
                        // Drags by the raw delta since the last event; after a long press the
                        // label stays put.
                        mLabel.moveBy(x - mLabelLastX, y - mLabelLastY);
                    }
                    mLabelLastX = x;
                    mLabelLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    v.removeCallbacks(this);
                    if (!mLabelMoved && !mLongPressed && mDrawableListener != null) {
                        mDrawableListener.onClick(mLabel);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled touch only drops the pending long press, with no click.
                    v.removeCallbacks(this);
                    break;
            }
            return true;
        }
    }
}
