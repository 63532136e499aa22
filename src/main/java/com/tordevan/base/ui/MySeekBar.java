/*
 * Extends SeekBar to paint a translucent band between two percentage points under the normal track
 * and thumb, and shrinks the thumb image. The band ends default to 0 and 100, change through the
 * package-level setters or go back to the defaults through initialize, and onDraw reads them on
 * every draw.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.tordevan.R;

public class MySeekBar extends SeekBar {
    private int mStart = 0;
    private int mEnd = 100;

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the two attribute constructors swap in the scaled thumb; the context-only
        // constructor keeps the theme's thumb.
        Drawable myNewThumb = scaledThumb(getResources());
        setThumb(myNewThumb);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Drawable myNewThumb = scaledThumb(getResources());
        setThumb(myNewThumb);
    }

    /**
     * 减小seekbar的图片的大小
     */
    public static Drawable scaledThumb(Resources res) {
        Drawable myThumb = res.getDrawable(R.drawable.player_piont);
        int w, h;
        w = h = 12;
        // The cast requires the resource to be a bitmap image. It is then resampled with filtering
        // to 12 by 12 pixels, not density-independent units.
        Bitmap bmpOriginal = ((BitmapDrawable) myThumb).getBitmap();
        Bitmap bmpScaledThumb = Bitmap.createScaledBitmap(bmpOriginal, w, h, true);
        Drawable scaledThumb = new BitmapDrawable(res, bmpScaledThumb);
        // Bounds are set to the bitmap's intrinsic size so the drawable has a drawable area before
        // SeekBar lays it out.
        scaledThumb.setBounds(0, 0, scaledThumb.getIntrinsicWidth(), scaledThumb.getIntrinsicHeight());
        return scaledThumb;
    }

    public void initialize() {
        mStart = 0;
        mEnd = 100;
        setProgress(0);
    }

    @Override
    public void onDraw(Canvas canvas) {

        Rect rtBarDraw = new Rect();
        this.getDrawingRect(rtBarDraw);
        int padding = this.getPaddingLeft();
        int barHeight = rtBarDraw.height();
        int barWidth = rtBarDraw.width() - 2 * padding;
        // Example: a 220 px drawing rect with 10 px left padding gives barWidth 200; with mStart
        // 20 and mEnd 60 the band spans x 50 to 130 and is 4 px tall, starting a third of the way
        // down.
        Rect rt = new Rect(mStart * barWidth / 100 + padding, barHeight / 3,
                mEnd * barWidth / 100 + padding, barHeight / 3 + 4);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setARGB(128, 104, 194, 255);
        canvas.drawRect(rt, p);
        // The superclass draws afterwards, so the track and thumb paint over the band.
        super.onDraw(canvas);
    }

    int setStartPoint(int istart) {
        // Out-of-range values return 1 and leave mStart unchanged, and success returns 0. Nothing
        // checks that start stays below end.
        if (istart < 0 || istart > 100)
            return 1;
        mStart = istart;
        return 0;
    }

    int setEndPoint(int iend) {
        if (iend < 0 || iend > 100)
            return 1;
        mEnd = iend;
        return 0;
    }
}
