/*
 * Shows either the inherited spinner or, once stopSpinning is called, a fixed arc with text
 * centred in it. onDraw picks between the two on the mSpinning flag. Each setter stores its value
 * and calls invalidate, so the next draw shows it. Progress and text set while the wheel spins are
 * kept and appear when spinning stops.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Download wheel: spins like {@link CircleProgressBar} until stopSpinning, then shows an arc of
 * the progress (0 to 360 degrees) with a text in the middle.
 */
public class ProgressWheel extends CircleProgressBar {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts true, so a new wheel spins until stopSpinning is called.
     */
    private boolean mSpinning = true;
    private int mProgress;
    private String mText = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text colour is copied from mPaint once, here; later colour changes to mPaint do not
        // reach the text.
        mTextPaint.setColor(mPaint.getColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void startSpinning() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return mSpinning;
    }

    /** Progress in degrees, 360 being done. */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSpinning) {
            super.onDraw(canvas);
        } else if (updateRect()) {
            // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise by mProgress
            // degrees; 90 draws a quarter ending at 3 o'clock.
            canvas.drawArc(mRect, -90, mProgress, false, mPaint);
            mTextPaint.setTextSize(mRect.height() / 4);
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to centre the glyphs; ascent -40 and descent 10 shift it down by 15.
            canvas.drawText(mText, mRect.centerX(), mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }
}
