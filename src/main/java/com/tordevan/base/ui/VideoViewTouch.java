/*
 * Sizes a TextureVideoView inside a square parent and turns touches into panning and taps.
 * resize() scales the video so its shorter side equals the square's side and sets mResized. While
 * that flag is set, ACTION_MOVE shifts the view by translation, clamped so the square stays
 * covered, and getCropX/getCropY turn that translation back into video pixels. fitCenter() clears
 * the flag and shrinks the whole video into the square. resize and fitCenter read
 * mVideoWidth/mVideoHeight from the superclass.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Video view for a square preview. A tap plays or pauses (unless the touch listener takes it).
 * After resize() the video fills the square and can be dragged to choose the part that
 * getCropX/getCropY report in video pixels.
 */
public class VideoViewTouch extends TextureVideoView {
    public interface OnTouchEventListener {
        /** Returns true when it handled the tap itself. */
        boolean onClick();

        void onVideoViewUp();

        void onVideoViewDown();
    }

    private OnTouchEventListener mOnTouchEventListener;
    private boolean mResized;
    private float mLastX;
    private float mLastY;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;

    public VideoViewTouch(Context context) {
        this(context, null);
    }

    public VideoViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        mOnTouchEventListener = listener;
    }

    /**
     * The square's side is the parent's width, or the screen width when there is no parent or it
     * is not laid out yet.
     */
    private int getSquareSize() {
        View parent = (View) getParent();
        return parent != null && parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    /** Scales the video so its short side fills the square; the rest can be dragged into view. */
    public void resize() {
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        int size = getSquareSize();
        // E.g. a 1280x720 video in a 1080 px square scales by 1.5 to 1920x1080, leaving 840 px of
        // width to pan.
        float scale = (float) size / Math.min(mVideoWidth, mVideoHeight);
        setSize(Math.round(mVideoWidth * scale), Math.round(mVideoHeight * scale));
        setTranslationX(0);
        setTranslationY(0);
        mResized = true;
    }

    /** Shows the middle of a resized video. */
    public void centerXY() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int size = getSquareSize();
        // Half the overflow on each axis; for that example, x = −420 and y = 0.
        setTranslationX(-(lp.width - size) / 2f);
        setTranslationY(-(lp.height - size) / 2f);
    }

    /** Fits the whole video inside the square, without cropping. */
    public void fitCenter() {
        mResized = false;
        setTranslationX(0);
        setTranslationY(0);
        int size = getSquareSize();
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            setSize(size, size);
        } else if (mVideoWidth >= mVideoHeight) {
            // Integer division; e.g. 1280x720 in 1080 gives 1080x607.
            setSize(size, size * mVideoHeight / mVideoWidth);
        } else {
            setSize(size * mVideoWidth / mVideoHeight, size);
        }
    }

    public int getCropX() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Translation is never above 0 while dragging, so its negation is the hidden left part in
        // view pixels, scaled by video width over view width; e.g. −420 in a 1920-wide view of a
        // 1280-wide video gives 280.
        return mResized && lp.width > 0 ? Math.round(-getTranslationX() * mVideoWidth / lp.width) : 0;
    }

    public int getCropY() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return mResized && lp.height > 0 ? Math.round(-getTranslationY() * mVideoHeight / lp.height) : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, because the view moves itself during the drag and
                // view-relative coordinates would shift with each translation.
                mDownX = mLastX = event.getRawX();
                mDownY = mLastY = event.getRawY();
                if (mOnTouchEventListener != null) {
                    mOnTouchEventListener.onVideoViewDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mResized) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    int size = getSquareSize();
                    float x = getTranslationX() + event.getRawX() - mLastX;
                    float y = getTranslationY() + event.getRawY() - mLastY;
                    // Clamped to [size − width, 0]; e.g. [−840, 0] for the 1920 px example. When
                    // the video is no wider than the square, both bounds are 0.
                    setTranslationX(Math.max(Math.min(x, 0), Math.min(0, size - lp.width)));
                    setTranslationY(Math.max(Math.min(y, 0), Math.min(0, size - lp.height)));
                    // Only once a drag has started on a resized video; otherwise ancestors may
                    // still take the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (mOnTouchEventListener != null) {
                    mOnTouchEventListener.onVideoViewUp();
                }
                // A tap is a lift within touch slop of the down point on both axes; the listener
                // may take it by returning true, and otherwise playback toggles.
                if (Math.abs(event.getRawX() - mDownX) < mTouchSlop && Math.abs(event.getRawY() - mDownY) < mTouchSlop) {
                    if (mOnTouchEventListener == null || !mOnTouchEventListener.onClick()) {
                        if (isPlaying()) {
                            pause();
                        } else {
                            start();
                        }
                    }
                }
                break;
        }
        // Consumes every event so that the rest of the gesture keeps coming here.
        return true;
    }
}
