/*
 * Fills a bar from the left in proportion to the recorded duration against the maximum. While the
 * indicator flag is set, it also draws a white cursor at the bar's end that shows for half a
 * second and hides for half a second. The setters only store their value and invalidate, and
 * onDraw does all the arithmetic.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.yixia.camera.model.MediaObject;

/**
 * Bar of the recorded length against the longest allowed take. While the indicator is active
 * (not recording) a cursor blinks at the end of the bar.
 */
public class VideoRecorderProgressView extends View {
    private MediaObject mMediaObject;
    private int mMaxDuration;
    private boolean mIndicatorActive;
    private final Paint mProgressPaint = new Paint();
    private final Paint mIndicatorPaint = new Paint();

    public VideoRecorderProgressView(Context context) {
        this(context, null);
    }

    public VideoRecorderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressPaint.setColor(0xFFFF4C6A);
        mIndicatorPaint.setColor(Color.WHITE);
    }

    public void setData(MediaObject mediaObject) {
        mMediaObject = mediaObject;
        invalidate();
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
        invalidate();
    }

    public void setIndicatorActive(boolean active) {
        mIndicatorActive = active;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float right = 0;
        if (mMediaObject != null && mMaxDuration > 0) {
            // Clamped to the view width so that a take longer than the maximum still ends at the
            // right edge; e.g. 5000 ms of 10000 ms on a 400 px view gives right = 200.
            right = Math.min(width, width * (mMediaObject.getDuration() / (float) mMaxDuration));
            canvas.drawRect(0, 0, right, height, mProgressPaint);
        }
        if (mIndicatorActive) {
            // uptimeMillis / 500 changes parity every half second, so the cursor is drawn only in
            // the even half-seconds.
            if ((SystemClock.uptimeMillis() / 500) % 2 == 0) {
                // The cursor is half the bar height wide, but at least 2 px.
                float cursor = Math.max(2, height / 2f);
                canvas.drawRect(right, 0, Math.min(width, right + cursor), height, mIndicatorPaint);
            }
            // Redrawing every 250 ms keeps the blink going without a timer; once the flag is
            // cleared, onDraw stops scheduling redraws.
            postInvalidateDelayed(250);
        }
    }
}
