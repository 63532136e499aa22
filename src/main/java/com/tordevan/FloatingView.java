/*
 * Shows one overlay view attached to the root view of a given view, placed by its left and top
 * margins, and glides it to each new position when it is shown again. The first show inflates the
 * layout, adds it to the root, places it and lets updateUI fill it. Later shows, while the overlay
 * exists, refresh its data and animate both the overlay and its arrow from the last target to the
 * new one. removeFloatingView detaches the overlay after 300 ms unless another show clears the
 * pending flag first. SkuImageFloatingView is a lazily created single instance that fills in a
 * name and an image from the selected property, sizes everything from the screen width, and works
 * out where to put the overlay above a tap point.
 */
package com.tordevan;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.WidgetController;

public class FloatingView {
    /**
     * The overlay; null until the first show, and set back to null only by the delayed removal.
     */
    protected View mFloatingView = null;
    protected ViewGroup mParentViewOfFloatingView = null;
    protected Handler mHandler = new Handler();
    /**
     * Top-left corner from the last show, used as the start point of the next movement animation.
     */
    protected Point mTargetPos = null;
    /**
     * Arrow position currently on screen, used as the arrow's start point in the next movement;
     * set by the subclass's updateUI and after each move.
     */
    protected Point mArrowLocatedPosition = null;
    /**
     * Arrow end position; getSuitableLocation changes this same object in place, so the next show
     * animates the arrow toward it.
     */
    protected Point mArrowPosition = new Point(0, 0);
    protected boolean mShouldScroll = false;
    /**
     * Set by removeFloatingView and cleared by showFloatingView; the delayed removal runs only if
     * it is still set, so a show within 300 ms keeps the overlay.
     */
    private boolean mHasRemoveTag = false;
    /**
     * Kept so that a new move can cancel the one still running before it starts.
     */
    private ObjectAnimator mMoveAnimator = null;

    public View createView(int layoutId) {
        return null;
    }
    ;
    /*
     * x and y of parameter is relative to the position of the root View
    */
    public void showFloatingView(int x, int y,View relatedView, int layoutId) {
        if(mShouldScroll) {
        }
        // Overlay already attached: it is moved and not re-created, which relies on
        // mArrowLocatedPosition having been set by an earlier updateUI.
        if(mFloatingView != null) {
            mHasRemoveTag = false;
            ((SkuImageFloatingView)this).updateViewData();
            // A copy is taken because mArrowLocatedPosition is replaced two lines below, while the
            // animation still needs the old value as its start.
            Point previousArrowPosition = new Point(mArrowLocatedPosition.x, mArrowLocatedPosition.y);
            startMovementAnimation(mFloatingView, mTargetPos, new Point(x, y), previousArrowPosition, mArrowPosition);
            // Stored only after the animation has started, so startPos above is still the previous
            // target.
            mTargetPos = new Point(x, y);
            mArrowLocatedPosition = new Point(mArrowPosition.x, mArrowPosition.y);
        } else {
            // The overlay joins the root view, so x and y are margins inside that root.
            ViewGroup rootView = (ViewGroup) relatedView.getRootView();
            mFloatingView = LayoutInflater.from(relatedView.getContext()).inflate(layoutId, null);
            mFloatingView.setBackgroundResource(android.R.color.transparent);
            rootView.addView(mFloatingView);
            mParentViewOfFloatingView = rootView;
            mTargetPos = new Point(x, y);
            // Must run after addView, because setViewLocation copies the layout params that
            // addView gives the view.
            setViewLocation(mFloatingView, x, y);
            updateUI();
        }
    }

    /**
     * Moves the overlay from startPos to endPos and the arrow from arrowStartPos to arrowEndPos.
     * Below Honeycomb it jumps straight to the ends; otherwise an 800 ms animator runs 0 to 1, and
     * only its animated value is read in the listener.
     */
    public void startMovementAnimation(View view,final Point startPos,final Point endPos, final Point arrowStartPos,final Point arrowEndPos) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setViewLocation(mFloatingView, endPos.x, endPos.y);
            ((SkuImageFloatingView)this).setArrowViewPosition(arrowEndPos);
        } else {
            if(mMoveAnimator != null) {
                // Stops an unfinished move so that two listeners don't fight over the position.
                mMoveAnimator.cancel();
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "move", 0.0f,1.0f).setDuration(800);
            mMoveAnimator = anim;
            anim.start();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cVal = (Float) animation.getAnimatedValue();
                    // Skips frames after the delayed removal has cleared the overlay, since the
                    // animator can still be running.
                    if(mFloatingView!=null) {
                        // Linear interpolation, where +0.5 rounds non-negative values to nearest;
                        // start (100,200), end (300,200) at cVal 0.25 gives x = 100+50+0.5 =
                        // 150.5, which becomes 150.
                        Point curPosition = new Point((int)(startPos.x+(endPos.x-startPos.x)*cVal+0.5),(int)(startPos.y+(endPos.y-startPos.y)*cVal+0.5));
                        setViewLocation(mFloatingView, curPosition.x, curPosition.y);
                        Point curArrowPosition = new Point((int)(arrowStartPos.x+(arrowEndPos.x-arrowStartPos.x)*cVal+0.5),(int)(arrowStartPos.y+(arrowEndPos.y-arrowStartPos.y)*cVal+0.5));
                        ((SkuImageFloatingView)FloatingView.this).setArrowViewPosition(curArrowPosition);
                    }
                }
            });
        }
    }

    protected void updateUI() {}

    public void removeFloatingView() {
        if(mFloatingView!=null) {
            mHasRemoveTag = true;
            // The delay leaves room for a following show to reuse the overlay instead of removing
            // and re-inflating it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mHasRemoveTag) {
                        mParentViewOfFloatingView.removeView(mFloatingView);
                        mFloatingView = null;
                    }
                }
            }, 300);
        }
    }

    /**
     * Places the view by rebuilding its layout params with left and top margins set to x and y,
     * keeping the right and bottom margins; the view must already have layout params.
     */
    private void setViewLocation(View view, int x, int y) {
        ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, y, margin.rightMargin, margin.bottomMargin);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    public static class SkuImageFloatingView extends FloatingView {
        /**
         * Created on the first getInstance; the private constructor stops any other instance.
         */
        private static SkuImageFloatingView mInstance = null;
        /**
         * Pixels reserved on each side of the image for its shadow, from GlobalInfo.dip2px(10).
         */
        protected int mShadowPadding = 0;
        SkuPropertyHelper.SkuProperty mSelectedProperty = null;
        private SkuSelectedEventScrollEvent mScrollEvent = null;

        private SkuImageFloatingView(){
            mShadowPadding = GlobalInfo.getInstance().dip2px(10);
        }

        public static SkuImageFloatingView getInstance() {
            if(mInstance == null) {
                mInstance = new SkuImageFloatingView();
            }
            return mInstance;
        }

        public void setSelectedproperty(SkuPropertyHelper.SkuProperty skuProperty) {
            mSelectedProperty = skuProperty;
        }

        @Override
        protected void updateUI() {
            // Does nothing until a property has been selected, and mArrowLocatedPosition is set
            // only on this path.
            if(mSelectedProperty!=null) {
                updateViewData();
                Point imageSize = getImageSize();
                View layout = mFloatingView.findViewById(R.id.layoutOfFloatingView);
                // The container is the image plus padding on both sides; with a 448 px image and
                // 20 px padding it becomes 488 by 488.
                WidgetController.setViewSize(layout, imageSize.x + mShadowPadding * 2, imageSize.y + mShadowPadding * 2);
                setArrowViewPosition(mArrowPosition);
                mArrowLocatedPosition = new Point(mArrowPosition.x,mArrowPosition.y);
                startDisplayAnimation(mFloatingView);
            }
        }

        /**
         * Requires both the overlay and a selected property; the name row is hidden (GONE) when
         * the nickname is null or empty.
         */
        public void updateViewData() {
            TextView tvName = (TextView)mFloatingView.findViewById(R.id.tv_name);
            tvName.setText(mSelectedProperty.mNickName);
            if(TextUtils.isEmpty(mSelectedProperty.mNickName)) {
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setVisibility(View.VISIBLE);
            }

            ImageView imageView = (ImageView)mFloatingView.findViewById(R.id.iv_image);
            // The URL joins the shared image domain and the property's big image path with a "/".
            String imageUrl = SkuPropertyHelper.SkuProperty.mImageDomain+"/"+mSelectedProperty.mBigImageUrl;
            ImageLoaderUtils.loadImage(imageView, imageUrl, R.color.default_image_color, getImageSize());
        }

        /**
         * Only the x of arrowPosition is used; the arrow always sits at image height plus padding,
         * just under the image, inside the bottom shadow band.
         */
        public void setArrowViewPosition(Point arrowPosition) {
            Point arrowSize = getArrowImageSize();
            View arrowView = mFloatingView.findViewById(R.id.iv_image_arrow);
            WidgetController.setViewSize(arrowView, arrowSize.x, arrowSize.y);
            Point imageSize = getImageSize();
            WidgetController.setLayout(arrowView,arrowPosition.x,imageSize.y+mShadowPadding);
        }

        /**
         * Fades and scales the view from 0 to 1 over 800 ms on Honeycomb and later; on older
         * versions the view simply appears.
         */
        public void startDisplayAnimation(final View view) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "display", 0.0f,1.0f).setDuration(800);
                anim.start();
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float cVal = (Float) animation.getAnimatedValue();
                        view.setAlpha(cVal);
                        view.setScaleX(cVal);
                        view.setScaleY(cVal);
                    }
                });
            }

        }

        private Animation getAnimation() {
            AlphaAnimation scaleAnimation = new AlphaAnimation(0.0f, 1.0f);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setDuration(1200);
            return scaleAnimation;
        }

        /**
         * Returns the overlay's top-left corner so that its arrow points at (intentX, intentY)
         * from above, and writes the arrow x into mArrowPosition. Example with a 640 px screen, 20
         * px padding, dip2px(2)=4, dip2px(18)=36 and a 30 px arrow: the box is 488 wide and the
         * arrow x is 20+4+36-15=45; for intentX 400, x=376 overflows (864 > 640), so x becomes 152
         * and the arrow x becomes 45+224=269, still over the tap.
         */
        public Point getSuitableLocation(int intentX, int intentY) {
            Point screenSize = GlobalInfo.getInstance().loadDeviceWindowSize();
            Point imageSize = getImageSize();
            // getImageSize returns a new Point each time, so enlarging it here changes nothing
            // shared.
            imageSize.x = imageSize.x + mShadowPadding * 2;
            imageSize.y = imageSize.y + mShadowPadding * 2;
            mArrowPosition.x = mShadowPadding + GlobalInfo.getInstance().dip2px(2) + GlobalInfo.getInstance().dip2px(18) - getArrowImageSize().x / 2;
            int x = intentX - mShadowPadding - GlobalInfo.getInstance().dip2px(2);
            int paddingX = 0;
            if(x + imageSize.x > screenSize.x - paddingX) {
                int previousX = x;
                x = screenSize.x - paddingX - imageSize.x;
                mArrowPosition.x = mArrowPosition.x + previousX - x;
            }

            // The box's bottom edge sits dip2px(2) above the tap point; toppest is the lowest
            // allowed top.
            int y = intentY - imageSize.y - GlobalInfo.getInstance().dip2px(2);
            final int toppest = mShadowPadding + GlobalInfo.getInstance().dip2px(10);
            // Too close to the top: the listener, if one is set, is asked to scroll by the
            // negative difference, and y is clamped.
            if(y<toppest) {
                mShouldScroll = true;
                if(mScrollEvent != null) {
                    mScrollEvent.scrollBySkuSelectedEvent(y-toppest);
                }
                y = toppest;
            }
            return new Point(x,y);
        }

        /**
         * Square image of 448/640 of the screen width, multiplied before dividing; a 1080 px
         * screen gives 1080*448/640 = 756.
         */
        public Point getImageSize() {
            Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
            int width = 448;
            int targetWidth = size.x*width/640;
            return new Point(targetWidth,targetWidth);
        }

        /**
         * Arrow width is 30/640 of the screen width and its height 12/30 of that width; a 1080 px
         * screen gives 50 by 20 after integer truncation.
         */
        public Point getArrowImageSize() {
            Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
            int width = 30;
            int ratio = 30;
            int heigh = 12;
            int targetWidth = size.x*width/640;
            int targetHeigh = targetWidth*heigh/ratio;
            return new Point(targetWidth,targetHeigh);
        }

        public void setScrollEvent(SkuSelectedEventScrollEvent scrollEvent) {
            this.mScrollEvent = scrollEvent;
        }

        /**
         * Receives a negative amount (y - toppest) whenever the overlay would rise above the
         * allowed top.
         */
        public interface SkuSelectedEventScrollEvent {
            void scrollBySkuSelectedEvent(int y);
        }
    }
}
