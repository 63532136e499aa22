/*
 * Shows a full-screen dimmed popup that overlays guide images next to chosen views, and closes it
 * on a tap on the overlay or outside it. addView reads the bound view's position on screen, scales
 * the image and its relative offset, and hands them to GuideBgView. A view that is not yet laid
 * out is parked in mChildViews until its first global layout. show records the anchor and either
 * shows the popup at once or sets isNeedShow, so that startShow opens it once the views pending at
 * that moment have all been placed.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.tordevan.base.GlobalInfo;

import java.util.Vector;

public class ShowNewGuide {

    private Context context = null;

    private PopupWindow popupWindow;

    private GuideBgView mPopupWindowView;


    /**
     * Bound views still waiting for layout; show and startShow treat a non-empty list as not
     * ready.
     */
    private Vector<View> mChildViews = new Vector<View>();

    private View mShowAttendView;


    /**
     * Set by show when views were still pending, so that the last deferred layout callback opens
     * the popup.
     */
    private boolean isNeedShow = false;

    /**
     * Cached displayed image size. internalAddView clears it before each lookup, so every image is
     * sized afresh.
     */
    private Point mImageSize = null;

    public ShowNewGuide(Context ctx) {
        this.context = ctx;
        init();
    }

    private void init() {
        popupWindow = new PopupWindow(this.context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        popupWindow.setFocusable(true); // 获取焦点
        // 设置popupwindow的触摸事件
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    result = true;
                }
                return result;
            }
        });

        mPopupWindowView = new GuideBgView(this.context);
        // A click anywhere on the guide view also closes the popup.
        mPopupWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(mPopupWindowView);

    }

    /**
     * Opens the popup only when no bound view is pending and show has already asked for it;
     * earlier callbacks return without showing anything.
     */
    private synchronized void startShow() {
        if (mChildViews.size() <= 0) {
            if (isNeedShow == true) {
                popupWindow.showAtLocation(mShowAttendView, Gravity.NO_GRAVITY, 0, 0);
            }
        }
    }

    /**
     * Turns the bound view's on-screen position and size into the image's top-left point. It needs
     * a real width and height, which is why addView defers views whose width is 0.
     */
    private synchronized void internalAddView(View view, int imgResId, int imgAlphaResId, Point originImgSize, Point relPos) {
        mImageSize = null;
        Point imgSize = getImageSize(imgResId, originImgSize);
        final int location[] = new int[2];
        view.getLocationOnScreen(location);
        final Point viewStartLoc = new Point();
        viewStartLoc.x = location[0];
        viewStartLoc.y = location[1];
        final Point viewSize = new Point();
        viewSize.x = view.getWidth();
        viewSize.y = view.getHeight();
        Point imageStartLocation = computeImageStartLocation(viewStartLoc, viewSize, originImgSize, relPos, imgSize);
        mPopupWindowView.addImage(imageStartLocation, imgResId, imgAlphaResId, imgSize);
    }

    private synchronized void remove(View v) {
        mChildViews.remove(v);
    }

    public void addView(View bindView, int imgResId, int imgAlphaResId, Point originImgSize, Point relPos) {
        // A width of 0 is treated as not yet laid out. The view is recorded as pending and handled
        // on its first global layout, where the listener removes itself so it runs only once.
        if (bindView.getWidth() == 0) {
            final View v = bindView;
            final int resId = imgResId;
            final int alphaId = imgAlphaResId;
            final Point imgSize = originImgSize;
            final Point relLoc = relPos;
            mChildViews.add(v);
            bindView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    remove(v);
                    internalAddView(v, resId, alphaId, imgSize, relLoc);
                    startShow();
                }
            });
        } else {
            internalAddView(bindView, imgResId, imgAlphaResId, originImgSize, relPos);
        }
    }

    /**
     * An alpha resource of 0 is passed on to GuideBgView as it is.
     */
    public void addView(View bindView, int imgResId, Point originImgSize, Point relPos) {
        addView(bindView, imgResId, 0, originImgSize, relPos);
    }


    /**
     * With no size or offset given, the image is placed at (0,0) and sized from the resource's own
     * bounds.
     */
    public void addView(View bindView, int imgResId) {
        addView(bindView, imgResId, 0, null, null);
    }

    public void show(View attachView) {
        mShowAttendView = attachView;
        if (mChildViews.size() > 0) {
            isNeedShow = true;
        } else {
            isNeedShow = false;
            popupWindow.showAtLocation(attachView, Gravity.NO_GRAVITY, 0, 0);
        }
    }


    /**
     * Clears the images from the guide view; the pending list and the popup state are left
     * unchanged.
     */
    public void removeAllViews() {
        mPopupWindowView.removeAllViews();
    }

    /**
     * Unless both sizes are given, the image goes at the origin. Otherwise relPos, in
     * original-image pixels, is scaled to the displayed size and added to the view's centre. For
     * example, relPos (100,-50), original 400x200, displayed 600x300 and a 100x40 view at
     * (200,500) give (250+150, 520-75) = (400,445).
     */
    private Point computeImageStartLocation(Point viewStartLoc, Point mViewSize, Point originImgSize, Point relPos, Point imgSize) {
        Point retPoint;
        if (originImgSize == null || relPos == null) {
            retPoint = new Point(0, 0);
        } else {
            int offsetY = imgSize.y * relPos.y / originImgSize.y;
            int offsetX = imgSize.x * relPos.x / originImgSize.x;
            int viewLocCenterX = viewStartLoc.x + mViewSize.x / 2;
            int viewLocCenterY = viewStartLoc.y + mViewSize.y / 2;
            retPoint = new Point();
            retPoint.x = viewLocCenterX + offsetX;
            retPoint.y = viewLocCenterY + offsetY;
        }
        return retPoint;
    }

    /**
     * Halves the original size, passes each half through dip2px, then caps the width at the window
     * width while keeping the ratio; a 1200x600 result on a 1080-wide window becomes 1080x540.
     */
    private Point getImageSize(int resId, Point size) {
        Point imgSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        if (size == null) {
            // Without a given original size, read the unscaled size of the image resource.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inScaled = false;
            BitmapFactory.decodeResource(context.getResources(), resId, opts);
            size = new Point(opts.outWidth, opts.outHeight);
        }
        Point screenSize = new Point(size.x / 2, size.y / 2);
        Point imageSize = new Point(GlobalInfo.getInstance().dip2px(screenSize.x), GlobalInfo.getInstance().dip2px(screenSize.y));
        Point ret;
        if (this.mImageSize != null) {
            ret = this.mImageSize;
        } else {
            this.mImageSize = new Point();
            if (imgSize.x < imageSize.x) {
                this.mImageSize.x = imgSize.x;
                this.mImageSize.y = (imgSize.x * imageSize.y) / imageSize.x;
            } else {
                this.mImageSize.x = imageSize.x;
                this.mImageSize.y = imageSize.y;
            }
            ret = this.mImageSize;
        }
        return ret;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The listener is set on the popup itself, so it also hears dismissals caused by outside
     * touches and clicks.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

}
