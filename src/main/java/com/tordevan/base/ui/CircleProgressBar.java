/*
 * Draws a gray arc of 270 degrees inside the padded square area. It advances the arc's start by 10
 * degrees per frame, about every 16 ms, while the view is visible and attached. onDraw recomputes
 * the bounds and the stroke through updateRect on every frame, so size changes need no separate
 * handling.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Indeterminate loading spinner: a rotating arc, redrawn while the view is shown. */
public class CircleProgressBar extends View {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mRect = new RectF();
    private float mAngle;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.GRAY);
    }

    /** Fits mRect, the circle's bounds, into the view; false when there is no room. */
    protected boolean updateRect() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return false;
        }
        // The stroke is a tenth of the circle's size, at least 2 px; a size of 100 gives 10.
        float stroke = Math.max(2, size / 10);
        mPaint.setStrokeWidth(stroke);
        // Insets the bounds by half the stroke on each side so the stroke stays inside the view.
        // With width 100, height 100 and no padding, the rect spans 5 to 95.
        float left = getPaddingLeft() + (width - size + stroke) / 2;
        float top = getPaddingTop() + (height - size + stroke) / 2;
        mRect.set(left, top, left + size - stroke, top + size - stroke);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!updateRect()) {
            return;
        }
        canvas.drawArc(mRect, mAngle, 270, false, mPaint);
        // Stops rescheduling once the view is hidden or detached; the next draw starts the loop
        // again.
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            // The modulo keeps the angle between 0 and 350.
            mAngle = (mAngle + 10) % 360;
            postInvalidateDelayed(16);
        }
    }
}
