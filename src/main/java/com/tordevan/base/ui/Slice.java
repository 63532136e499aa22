/*
 * Fills a triangle in the paint colour on each draw, with its base on one horizontal edge of the
 * view and its tip on the opposite edge. The direction is fixed at construction; only the colour
 * can change later.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The 20dp wide triangle at the left of this view that points a {@link SkuText} bubble at its
 * anchor: up for NORTH, down for SOUTH.
 */
public class Slice extends View {
    public enum Direction {
        NORTH, SOUTH
    }

    private final Direction mDirection;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public Slice(Context context, Direction direction) {
        super(context);
        mDirection = direction;
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is fixed at 20dp whatever the view width, while the height follows the view;
        // at density 3 the triangle is 60px wide.
        float width = 20 * getResources().getDisplayMetrics().density;
        float height = getHeight();
        mPath.reset();
        if (mDirection == Direction.NORTH) {
            // NORTH puts the base along the bottom and the tip at the top, half way across the
            // 20dp band (x 30 at density 3); SOUTH is the mirror image.
            mPath.moveTo(0, height);
            mPath.lineTo(width / 2, 0);
            mPath.lineTo(width, height);
        } else {
            mPath.moveTo(0, 0);
            mPath.lineTo(width / 2, height);
            mPath.lineTo(width, 0);
        }
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
