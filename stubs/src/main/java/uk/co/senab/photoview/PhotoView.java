// Stand-in for PhotoView of com.github.chrisbanes.photoview 1.2.4 (served), adding getSuppMatrix,
// which no served version has; zooming and panning are the served PhotoViewAttacher's.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        mAttacher = new PhotoViewAttacher(this);
    }

    /** The user's zoom, pan and rotation: the display matrix less the base fit of the image. */
    public Matrix getSuppMatrix() {
        Matrix supp = new Matrix(mAttacher.getDisplayMatrix());
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return supp;
        }
        Matrix base = new Matrix();
        // The base is always a centred fit inside the padded view, as PhotoViewAttacher builds for
        // FIT_CENTER; under another scale type the attacher's base differs, so the result is not
        // its own supplementary matrix.
        base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                        getHeight() - getPaddingTop() - getPaddingBottom()), Matrix.ScaleToFit.CENTER);
        Matrix inverse = new Matrix();
        // A view of zero width or height inside its padding gives a base that cannot be inverted,
        // and the display matrix then comes back unchanged.
        if (base.invert(inverse)) {
            supp.preConcat(inverse);
        }
        return supp;
    }

    public boolean setDisplayMatrix(Matrix finalMatrix) {
        return mAttacher.setDisplayMatrix(finalMatrix);
    }

    public float getScale() {
        return mAttacher.getScale();
    }

    public void setMaxScale(float maxScale) {
        mAttacher.setMaximumScale(maxScale);
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        mAttacher.setScaleLevels(minimumScale, mediumScale, maximumScale);
    }

    public void setRotationBy(float rotationDegree) {
        mAttacher.setRotationBy(rotationDegree);
    }

    public Bitmap getVisibleRectangleBitmap() {
        return mAttacher.getVisibleRectangleBitmap();
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        mAttacher.setOnMatrixChangeListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
