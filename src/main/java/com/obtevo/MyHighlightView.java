/*
 * Holds one sticker's bitmap and its placement (centre, scale, rotation), and builds from them a
 * single matrix that drawing, corner positions and touch testing all share. The overlay view calls
 * getHit on a touch down, then move, or startGrow followed by grow, as the finger moves; grow
 * relies on the snapshot startGrow takes. Knob positions come from the mapped top left and bottom
 * right corners, so they stay on the sticker when it turns.
 */
package com.obtevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.github.pelvatra.stickercamera.R;

/**
 * One sticker on a {@link MyImageViewDrawableOverlay}: a bitmap at a centre, scale and rotation.
 * When selected it shows a frame, a delete knob at the top left and a resize/rotate knob at the
 * bottom right.
 */
public class MyHighlightView {
    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    /**
     * Codes returned by getHit, which the overlay keeps as its touch mode.
     */
    static final int HIT_NONE = 0;
    static final int HIT_MOVE = 1;
    static final int HIT_GROW = 2;
    static final int HIT_DELETE = 3;

    private final Bitmap mBitmap;
    private final Drawable mDeleteKnob;
    private final Drawable mResizeKnob;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final float mKnobRadius;
    private float mCenterX;
    private float mCenterY;
    private float mScale = 1;
    private float mRotation;
    private boolean mSelected;
    private OnDeleteClickListener mOnDeleteClickListener;
    /**
     * Distance, angle, scale and rotation at the start of a resize drag; grow works relative to
     * these.
     */
    private float mGrowDistance;
    private float mGrowAngle;
    private float mGrowScale;
    private float mGrowRotation;

    public MyHighlightView(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
        mDeleteKnob = context.getResources().getDrawable(R.drawable.aviary_delete_knob);
        mResizeKnob = context.getResources().getDrawable(R.drawable.aviary_resize_knob);
        float density = context.getResources().getDisplayMetrics().density;
        mKnobRadius = 16 * density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(density);
        mFramePaint.setColor(Color.WHITE);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    OnDeleteClickListener getOnDeleteClickListener() {
        return mOnDeleteClickListener;
    }

    void setPosition(float centerX, float centerY, float scale) {
        mCenterX = centerX;
        mCenterY = centerY;
        mScale = scale;
    }

    boolean isSelected() {
        return mSelected;
    }

    void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Order of steps: move the bitmap's centre to the origin, scale and rotate about it, then move
     * it to the centre point. The one matrix is reused, so each call replaces the last result.
     */
    private Matrix getMatrix() {
        mMatrix.reset();
        mMatrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
        mMatrix.postScale(mScale, mScale);
        mMatrix.postRotate(mRotation);
        mMatrix.postTranslate(mCenterX, mCenterY);
        return mMatrix;
    }

    /** Corners top-left, top-right, bottom-right, bottom-left as x,y pairs in view coordinates. */
    private float[] getCorners() {
        float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        getMatrix().mapPoints(points);
        return points;
    }

    /** Draws the sticker, and with withFrame its frame and knobs when selected. */
    public void draw(Canvas canvas, boolean withFrame) {
        canvas.drawBitmap(mBitmap, getMatrix(), mPaint);
        if (withFrame && mSelected) {
            float[] c = getCorners();
            for (int i = 0; i < 4; i++) {
                // j wraps to 0 after the last corner, so the fourth line closes the frame.
                int j = (i + 1) % 4;
                canvas.drawLine(c[i * 2], c[i * 2 + 1], c[j * 2], c[j * 2 + 1], mFramePaint);
            }
            drawKnob(canvas, mDeleteKnob, c[0], c[1]);
            drawKnob(canvas, mResizeKnob, c[4], c[5]);
        }
    }

    private void drawKnob(Canvas canvas, Drawable knob, float x, float y) {
        int half = (int) mKnobRadius;
        // The knob is drawn in a square of twice mKnobRadius around the corner.
        knob.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        knob.draw(canvas);
    }

    /** What a touch at x,y would act on. */
    int getHit(float x, float y) {
        float[] c = getCorners();
        // Knobs count only while the sticker is selected. The delete knob is checked first, so it
        // wins where the two overlap.
        if (mSelected && Math.hypot(x - c[0], y - c[1]) <= mKnobRadius) {
            return HIT_DELETE;
        }
        if (mSelected && Math.hypot(x - c[4], y - c[5]) <= mKnobRadius) {
            return HIT_GROW;
        }
        Matrix inverse = new Matrix();
        getMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The touch is mapped back into bitmap pixels, so a turned sticker is tested by its real
        // outline. Example: bitmap 100x50, scale 2, centre 200,200, no turn; a touch at 250,200
        // maps to 75,25, which is inside, so HIT_MOVE.
        return p[0] >= 0 && p[0] <= mBitmap.getWidth() && p[1] >= 0 && p[1] <= mBitmap.getHeight() ? HIT_MOVE : HIT_NONE;
    }

    void move(float dx, float dy) {
        mCenterX += dx;
        mCenterY += dy;
    }

    void startGrow(float x, float y) {
        // Floored at 1 so grow never divides by zero when the drag starts on the centre.
        mGrowDistance = (float) Math.max(1, Math.hypot(x - mCenterX, y - mCenterY));
        mGrowAngle = (float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
        mGrowScale = mScale;
        mGrowRotation = mRotation;
    }

    /** Scales and turns the sticker so the resize knob follows x,y. */
    void grow(float x, float y) {
        float distance = (float) Math.hypot(x - mCenterX, y - mCenterY);
        // Keeps the longest side at least one knob diameter: radius 32 px and a 320 px wide bitmap
        // give a minimum scale of 0.2.
        float minScale = mKnobRadius * 2 / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
        // Scale follows the distance ratio: a drag started 100 px from the centre at scale 1, with
        // the finger now 150 px away, gives 1.5.
        mScale = Math.max(minScale, mGrowScale * distance / mGrowDistance);
        // Adds the change in the finger's angle around the centre since startGrow to the starting
        // rotation.
        mRotation = mGrowRotation + (float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX)) - mGrowAngle;
    }
}
