/*
 * Plays an image zoom transition between a list thumbnail and a detail view. A copy of the image
 * is placed in a full-window overlay, then scaled and moved from its on-screen spot to a target
 * point while the overlay's white background fades in; the caller's UpdateUI then runs. When the
 * full-size image finishes loading, fails or is cancelled, the real view is circular-revealed and
 * the overlay hidden, but only after the forward run has ended. returnSceneAnimation replays the
 * move in reverse from the values that startSceneAnimation saved, so it must come after a forward
 * run. The static GotoProductDetail stores the tapped image's position, size and URL in
 * ProductDetailDataCache and opens a transparent activity.
 */
package com.tordevan.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tordevan.ProductDetailDataCache;
import com.tordevan.ProductDetailFragment;
import com.tordevan.ProductItemBaseViewTypeHelper;
import com.tordevan.R;
import com.tordevan.base.GlobalInfo;

import java.lang.reflect.Field;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

// 完整的逻辑为：  load 图片的同时，显示layout以及progress bar
//              当图片加载完成后，只显示图片， 进度隐藏

public class SceneAnimation {

    /**
     * Bound to the looper of the thread that creates this object; every delayed step below is
     * posted here.
     */
    private Handler mSceneAnimationHandler = new Handler();

    /**
     * A URL without an http or https scheme is joined to mImageDomain, for example "img/a.jpg"
     * becomes mImageDomain + "/img/a.jpg". The start-animation flag is cleared first, so with a
     * null image the detail screen gets no start position, size or URL.
     */
    public static void GotoProductDetail(Context context,
                                         ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo, ImageView image) {
        String tmpUrl = productInfo.mImageUrl;
        if (!productInfo.mImageUrl.startsWith("http://") && !productInfo.mImageUrl.startsWith("https://")) {
            tmpUrl = ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain + '/' + productInfo.mImageUrl;
        }
        final int[] location = new int[2];

        ProductDetailDataCache.getInstance().clearStartAnimationFlag();
        if (image != null) {
            image.getLocationOnScreen(location);
            ProductDetailDataCache.getInstance().setStartAnimationFlag(true);
            ProductDetailDataCache.getInstance().setStartAnimationPosition(location);
            ProductDetailDataCache.getInstance().setStartAnimationUrl(tmpUrl);
            ProductDetailDataCache.getInstance().setStartAnimationSize(new Point(image.getWidth(), image.getHeight()));
        }
        String s = "product/" + String.format("%d", productInfo.mProductId);

        ProductDetailDataCache.getInstance().setUrlParam(productInfo.mProductId);
        ProductDetailDataCache.getInstance().forceReload();


        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) context;
        Intent detailIntent = new Intent(context, TransparentActivity.class);

        // The detail fragment is queued on FragmentSwitcher before the activity starts.
        FragmentSwitcher.getInstance().setNextFragment(new ProductDetailFragment());
        context.startActivity(detailIntent);
        // empty_anim is used for both enter and exit, replacing the default activity transition.
        activity.overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);

    }

    private View mAnimationView;
    private boolean mIsShowLoadding = true;
    private int mAnimationTime = 1000;
    private ProgressBar mProgessBar;

    private Interpolator mTranslateInterpolator; //平移动画加速度插值器
    private Interpolator mScaleInterpolator; //缩放动画加速度插值器 ，和平移保持一致
    /**
     * Set true when a scale and move set ends. showClearAnimation does nothing until it is set.
     */
    private boolean mIsPlayed = false; //  动画是否完成
    private boolean mIsMoved = false; //  视图是否移动
    private int mBackgroundColor = 0xFFFFFFFF; //背景色
    private float mBackgroundAlphaIn = 0.0f;  //背景透明度
    private float mBackgroundAlphaOut = 1.0f;  //背景透明度
    private int[] mLocation; //结束动画的位置
    private String mUrl;  //图片URL
    private Point mSourceSize; //图片大小
    private Point mTargetSize; //目标图片大小
    private Point mImageUrlSize;  //图片URL大小
    private Point mTranslatePonit; //平移动画的目标位置
    private View mRootView; //根视图
    private int mStatusBarHeight;
    /**
     * True while a return animation is running, so that showClearAnimation stays idle.
     */
    private boolean mToBeEnd = false;

    /**
     * The location array is kept by reference. startSceneAnimation then subtracts the status bar
     * height from that same array, so mLocation ends up holding the adjusted y, and the caller's
     * array changes too.
     */
    private void saveAnimationPra(View RootView, int[] location, String Url,
                                  Point sourceSize, Point TargetSize, Point ImageUrlSize, Point translatePoint) {
        mRootView = RootView;
        mLocation = location;
        mTranslatePonit = translatePoint;
        mUrl = Url;
        mSourceSize = sourceSize;
        mTargetSize = TargetSize;
        mImageUrlSize = ImageUrlSize;
    }

    // 创建一个布局，此布局就是用来播放图片放大缩小动画的
    private ViewGroup createAnimLayout(View RootView) {
        ViewGroup rootView = (ViewGroup) RootView.getRootView();
        FrameLayout animLayout = new FrameLayout(RootView.getContext());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);

        return animLayout;
    }

    /**
     * Each scale is target size divided by source size; for example, a 200x150 source shown at
     * 1080x810 gives 5.4 on both axes. A zero source dimension gives an infinite float scale
     * rather than an exception.
     */
    private void startAnimation(View RootView, int[] location, String Url,
                                Point sourceSize, Point TargetSize, Point ImageUrlSize, Point translatePoint,
                                UpdateUI UpdateUIListener) {
        final ImageView img;
        final ViewGroup viewGroup;

        //图片放大比例
        final int x = sourceSize.x;
        final int y = sourceSize.y;
        final int width = TargetSize.x;
        final int height = TargetSize.y;
        final float scaleX = (float) width / (float) x;
        final float scaleY = (float) height / (float) y;

        viewGroup = createAnimLayout(RootView);
        // The overlay stays transparent until the animation listener paints mBackgroundColor.
        viewGroup.setBackgroundColor(0);
        img = new ImageView(RootView.getContext());
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderUtils.loadImage(img, Url, R.drawable.default_product_image_small, ImageUrlSize);
        viewGroup.addView(img);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                sourceSize.x, sourceSize.y);

        // 设置动画 view 在屏幕中的位置
        lp.leftMargin = location[0];
        lp.topMargin = location[1];

        img.setLayoutParams(lp);

        // 进度条
        if (mIsShowLoadding) {
            mProgessBar = new ProgressBar(RootView.getContext());
            mProgessBar.setTag("progressBar");
            mProgessBar.setIndeterminateDrawable(RootView.getContext().getResources()
                    .getDrawable(R.drawable.progressbar_drawable));
            viewGroup.addView(mProgessBar);
            FrameLayout.LayoutParams Lp = new FrameLayout.LayoutParams(
                    GlobalInfo.getInstance().dip2px(50), GlobalInfo.getInstance().dip2px(50));
            Lp.gravity = Gravity.CENTER;
            Lp.topMargin = GlobalInfo.getInstance().dip2px(40);
            mProgessBar.setLayoutParams(Lp);
            mProgessBar.setVisibility(View.GONE);
        } else {
            mProgessBar = null;
        }

        // 使用动画的内插器做动画
        final Animation animation = createAnimation(
                location, scaleX, scaleY, translatePoint, UpdateUIListener);
        // Only the newest overlay is tracked; an overlay from an earlier call loses its reference
        // here.
        mAnimationView = viewGroup;
        final Animation backgroundAnimation = createBackgroundAnimation();

        // After a 100 ms delay, the background fade and the image move start together.
        mSceneAnimationHandler.postDelayed(new Runnable() {
            public void run() {
                viewGroup.startAnimation(backgroundAnimation);
                img.startAnimation(animation);
            }
        }, 100);
    }

    // 创建缩放动画
    private Animation createAnimation(int[] location, float scaleX, float scaleY,
                                      Point translatePoint, final UpdateUI UpdateUIListenerListener) {
        // The deltas are target minus start, for example a start of (100, 300) with translatePoint
        // (0, 200) moves the image by (-100, -100).
        int toXDelta = -location[0] + translatePoint.x;
        int toYDelta = -location[1] + translatePoint.y;
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toXDelta,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toYDelta);
        translateAnimation.setInterpolator(mTranslateInterpolator);
        translateAnimation.setFillAfter(true); //动画结束后，保持终值

        // The pivot is the image's top-left corner, so that corner follows the translation while
        // the image grows right and down.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1, scaleX, 1, scaleY,
                ScaleAnimation.RELATIVE_TO_SELF, 0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0f);
        scaleAnimation.setInterpolator(mScaleInterpolator);
        scaleAnimation.setFillAfter(true); //动画结束后，保持终值

        // With false, each child keeps its own interpolator, while the duration set below applies
        // to both.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(true); //动画结束后，保持终值
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);

        set.setStartOffset(80);
        set.setDuration(mAnimationTime);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The overlay gets mBackgroundColor here: white on a forward run, transparent on
                // return.
                mAnimationView.setBackgroundColor(mBackgroundColor);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After 20 ms the spinner is shown (forward runs only, since return sets
                // mProgessBar to null), then the callback runs. The callback must not be null.
                mIsPlayed = true;
                mSceneAnimationHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mProgessBar != null)
                            mProgessBar.setVisibility(View.VISIBLE);

                        UpdateUIListenerListener.UpdateUI();
                    }
                }, 20);
            }
        });

        return set;
    }

    // 创建背景动画
    private Animation createBackgroundAnimation() {
        // On a forward run the alpha goes 0 to 1, fading the white in; on return it goes 1 to 1,
        // so nothing fades.
        AlphaAnimation alphaAnimation = new AlphaAnimation(
                mBackgroundAlphaIn, mBackgroundAlphaOut);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setFillAfter(false); // 动画结束后，不保持终值

        alphaAnimation.setDuration(mAnimationTime);
        return alphaAnimation;
    }

    // 废弃场景动画视图
    public void disableAnimationView() {
        if (mAnimationView != null)
            mAnimationView.setVisibility(View.GONE);

        mAnimationView = null;
    }

    public void clearStartAnimation(final View afterAnimationView) {
        // mAnimationView is read when the runnable runs 100 ms later, not when this is called, so
        // an overlay disabled in between is not cleared.
        mSceneAnimationHandler.postDelayed(new Runnable() {
            public void run() {
                showClearAnimation(mAnimationView, afterAnimationView);
            }
        }, 100);
    }

    // 清除场景动画
    private void showClearAnimation(final View AnimationView, View afterAnimationView) {
        // Clears requested before the forward move has ended are dropped, not deferred. Once it
        // proceeds, the spinner is hidden even when there is no view to reveal.
        if (AnimationView == null || !mIsPlayed || mToBeEnd) {
            return;
        }

        View proView = AnimationView.findViewWithTag("progressBar");
        if (proView != null)
            proView.setVisibility(View.GONE);

        if (afterAnimationView == null) {
            return;
        }

        // The reveal grows from the middle of the left edge, for example for a 1080x600 view the
        // center is (0, 300) and the radius is 1080, over 600 ms.
        int cy = afterAnimationView.getHeight() / 2;
        int cx = 0;
        int finalRadius = Math.max(afterAnimationView.getWidth(), afterAnimationView.getHeight());

        if (!afterAnimationView.isEnabled() || afterAnimationView.getContext() == null) {
            return;
        }
        SupportAnimator animator =
                ViewAnimationUtils.createCircularReveal(afterAnimationView, cx, cy, 0, finalRadius);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationEnd() {
                if (AnimationView != null) {
                    // The overlay is hidden once the view is fully revealed; its background is
                    // already cleared at reveal start.
                    AnimationView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat() {
            }

            @Override
            public void onAnimationStart() {
                if (AnimationView != null) {
                    AnimationView.setBackgroundColor(0);
                }
            }


        });
        animator.setDuration(600);
        animator.start();
    }

    // 下载图片完成后 清除场景动画
    public void LoadImageAfterSceneAnimationThenShowView(final String Url,
                                                         final View afterAnimationView, Point point) {
        String url = ImageLoaderUtils.getImageUrlWithSize(Url, new Point(point.x, point.y));
        ImageLoader.getInstance().loadImage(url, new ImageSize(point.x, point.y),
                ImageLoaderUtils.initOptions(R.drawable.default_product_image_small),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        clearStartAnimation(afterAnimationView);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        clearStartAnimation(afterAnimationView);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        clearStartAnimation(afterAnimationView);
                    }
                });
    }

    // 将图片动画，一步一步的放大到指定的扩大倍数
    public void startSceneAnimation(View RootView, int[] location, String Url,
                                    Point sourceSize, Point TargetSize, Point ImageUrlSize, Point translatePoint,
                                    UpdateUI UpdateUIListener) {
        //标志位
        mToBeEnd = false;
        // The flags are reset for a forward run: 500 ms, white background fading in, and the
        // spinner enabled.
        mIsPlayed = false;
        mIsShowLoadding = true;
        mAnimationTime = 500;
        mStatusBarHeight = getStatusBarHeight(RootView.getContext());
        mBackgroundColor = 0xFFFFFFFF; //背景色
        mBackgroundAlphaIn = 0.0f;  //背景透明度
        mBackgroundAlphaOut = 1.0f;  //背景透明度

        // Saved before the status bar adjustment, but since the array is shared, mLocation sees
        // the adjusted value.
        saveAnimationPra(RootView, location, Url, sourceSize,
                TargetSize, ImageUrlSize, translatePoint);

        //减去状态栏的高度
        location[1] -= mStatusBarHeight;

        // 使用setInterpolator 指定动画变化的速度，这里使用了DecelerateInterpolator：开始速度快，后面逐渐减慢
        mTranslateInterpolator = new DecelerateInterpolator();
        // Both use DecelerateInterpolator so the scale and the move slow down in step.
        mScaleInterpolator = new DecelerateInterpolator();

        startAnimation(RootView, location, Url, sourceSize,
                TargetSize, ImageUrlSize, translatePoint, UpdateUIListener);
    }

    public void returnSceneAnimation(UpdateUI UpdateUIListener) {
        // Does nothing unless a forward run has saved its values.
        if (mRootView == null
                || mTranslatePonit == null || mUrl == null
                || mTargetSize == null || mSourceSize == null || mImageUrlSize == null) {
            return;
        }

        //标志位
        mToBeEnd = true;
        // mToBeEnd blocks clears during the return. The page root and any forward overlay are
        // hidden before a new overlay is built.
        mIsPlayed = false;
        mRootView.setVisibility(View.INVISIBLE);
        mBackgroundColor = 0x00000000; //背景色
        mBackgroundAlphaIn = 1.0f;  //背景透明度
        mBackgroundAlphaOut = 1.0f;  //背景透明度
        if (mAnimationView != null) {
            mAnimationView.setVisibility(View.INVISIBLE);
            mAnimationView = null;
        }

        // The image starts at the forward target shifted down by the status bar height. It ends at
        // the saved location with that height added back.
        int[] location = new int[2];
        location[0] = mTranslatePonit.x;
        location[1] = mTranslatePonit.y + mStatusBarHeight; //加上状态栏的高度

        mIsShowLoadding = false;
        mAnimationTime = 300;
        mTranslateInterpolator = new DecelerateInterpolator();
        mScaleInterpolator = new DecelerateInterpolator();

        // The sizes are passed swapped, so the image starts at target size and scales back toward
        // source size over 300 ms with no spinner.
        startAnimation(mRootView,
                location, mUrl, mTargetSize, mSourceSize, mImageUrlSize,
                new Point(mLocation[0], mLocation[1] + mStatusBarHeight),
                UpdateUIListener);
    }

    private int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;

        try {
            // Looks up the status_bar_height dimension id by reflection. Any failure is printed
            // and gives 0, which leaves y positions unadjusted.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }

    public boolean isPlayed() {
        // True only after a scale and move set has ended, and while setIsMoved has not marked the
        // view as moved.
        return (mIsPlayed && !mIsMoved);
    }

    public void setIsMoved(boolean isMoved) {
        mIsMoved = isMoved;
    }

    // 更新UI接口
    public interface UpdateUI {
        /**
         * Called on the handler's thread 20 ms after a scale and move set ends.
         */
        void UpdateUI();
    }

}
