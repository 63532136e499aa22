/*
 * Flies a small cart image from a start point along a parabola, optionally shrinking it and making
 * it transparent near the end. A constructor shifts the start point and sizes the flight and
 * keyframe count in InitPra. Init then adds the image to the animation layer inherited from
 * TipsAnimation and builds one ObjectAnimator from keyframed translation, scale and alpha holders.
 * The animator is kept in yxBouncer and started either by startFlyAnimation or by the startAnima
 * callback registered through setAnimation. The static mIsRuning flag gates both setup and start,
 * and ParabolaAlgorithm supplies the coefficients for the vertical track.
 */
package com.tordevan.base.ui;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevan.R;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.TipsAnimation;

public class ShoppingAnimation extends TipsAnimation {


    /**
     * Keyframe count. The window width is only the starting value; InitPra replaces it before
     * createAnimation reads it, and the new value can be much larger than the flight width.
     */
    private int mCount = GlobalInfo.getInstance().loadDeviceWindowSize().x;
    /**
     * Horizontal distance from the shifted start x to the end x. It is the parabola's second root,
     * so x offsets beyond it give negative heights.
     */
    private int mEndWidth;
    /**
     * Peak height of the parabola, reached at half of mEndWidth, in the same pixel units as the x
     * offsets.
     */
    private int mHeight;
    /**
     * Passed through dip2px to get how many trailing keyframes have alpha 0; a value of 0 keeps
     * the view opaque to the end.
     */
    private int mOffsetDisappear = 0;

    /**
     * Side of the square image in dp. The 10 dp start shift in InitPra is half of this size, so
     * the image is centred on the given start point.
     */
    private final int mImageViewSize = 20;

    /**
     * When true, scaleX and scaleY holders are added to the animator; only the constructors that
     * take Scale set it.
     */
    private boolean mScale = false;

    /**
     * Modes 1 and 3, and any unknown value, give positive x offsets, while 2 and 4 give negative
     * ones. Modes 1 and 2, and unknown values, negate the parabola so the path rises on screen; 3
     * and 4 keep it positive so the path dips.
     */
    public static final int MODE_UP_LEFT = 1;

    public static final int MODE_UP_RIGHT = 2;

    public static final int MODE_DOWN_LEFT = 3;

    public static final int MODE_DOWN_RIGHT = 4;

    private int mMode = MODE_UP_LEFT;

    /**
     * @param activity
     * @param start_locationX
     *            移动view的本来的x坐标
     * @param start_locationY
     *            移动view的本来的y坐标
     * @param endWidth
     *            终点x坐标
     * @param Height
     *            抛物线的高度
     * @param DisappearStep
     *            消失步数，动画最后 dip2px(DisappearStep) 帧的view完全透明
     * @param mode
     *            移动方向的模式 ，具体常量定义见本类
     * @param listener
     *            如果你有动画结束后的回调，请传入监听器，否则请传null
     */
    public ShoppingAnimation(Activity activity, int start_locationX, int start_locationY, int endWidth, int Height,
                             int DisappearStep, int mode, Animator.AnimatorListener listener) {
        super(activity);
        // Setup runs only while mIsRuning is false; otherwise yxBouncer stays null and every start
        // call does nothing.
        if (!mIsRuning)
            InitPra(activity, start_locationX, start_locationY, mode, Height, endWidth, DisappearStep, listener);
    }

    /**
     * @param activity
     * @param start_locationX
     *            移动view的本来的x坐标
     * @param start_locationY
     *            移动view的本来的y坐标
     * @param endWidth
     *            终点x坐标
     * @param Height
     *            抛物线的高度
     * @param DisappearStep
     *            消失步数，动画最后 dip2px(DisappearStep) 帧的view完全透明
     * @param mode
     *            移动方向的模式 ，具体常量定义见本类
     * @param Scale
     *            是否缩小处理
     * @param listener
     *            如果你有动画结束后的回调，请传入监听器，否则请传null
     */

    public ShoppingAnimation(Activity activity, int start_locationX, int start_locationY, int endWidth, int Height,
                             int DisappearStep, int mode, final boolean Scale, Animator.AnimatorListener listener) {
        super(activity);
        if (!mIsRuning) {
            mScale = Scale;
            InitPra(activity, start_locationX, start_locationY, mode, Height, endWidth, DisappearStep, listener);
        }
    }

    /**
     * @param target
     *            开启抛物线的target
     * @param start_locationX
     *            移动view的本来的x坐标
     * @param start_locationY
     *            移动view的本来的y坐标
     * @param endWidth
     *            终点x坐标
     * @param Height
     *            抛物线的高度
     * @param DisappearStep
     *            消失步数，动画最后 dip2px(DisappearStep) 帧的view完全透明
     * @param mode
     *            移动方向的模式 ，具体常量定义见本类
     * @param Scale
     *            是否缩小处理
     * @param listener
     *            如果你有动画结束后的回调，请传入监听器，否则请传null
     */

    public ShoppingAnimation(View target, int start_locationX, int start_locationY, int endWidth, int Height,
                             int DisappearStep, int mode, final boolean Scale, Animator.AnimatorListener listener) {
        super(target);

        if (!mIsRuning) {
            mScale = Scale;
            // The target's context must be an Activity, or this cast throws ClassCastException.
            InitPra((Activity) target.getContext(), start_locationX, start_locationY, mode, Height, endWidth,
                    DisappearStep, listener);
        }
    }

    private void InitPra(final Activity activity, int start_locationX, int start_locationY, int mode,
                         int Height, int endWidth, int DisappearStep, Animator.AnimatorListener listener) {
        // Moving the start up and left by half the 20 dp image size places the image's top-left
        // margins so that its centre sits on the given point.
        start_locationX -= GlobalInfo.getInstance().dip2px(10);
        start_locationY -= GlobalInfo.getInstance().dip2px(10);
        mEndWidth = Math.abs(endWidth - start_locationX);
        mMode = mode;
        mHeight = Height;
        int flyWidth = Math.abs(endWidth - start_locationX);
        // The count formula below divides by flyWidth, so a zero width would throw
        // ArithmeticException. Instead, the listener gets onAnimationEnd(null) and nothing is
        // built.
        if (flyWidth == 0) {
            if (listener != null)
                listener.onAnimationEnd(null);
            return;
        }
        // Keyframe count, using integer arithmetic. For example, a width of 300 and a height of
        // 200 give 320000 / 270000 = 1, then 1 * 300, so 300 + 300 = 600 keyframes. If the end x
        // equals the shifted start x, the width is 0: nothing is built and the listener ends at once.
        mCount = flyWidth + Height * 8 * Height / (flyWidth * 3 * flyWidth) * flyWidth;
        mOffsetDisappear = DisappearStep;
        Init(activity, start_locationX, start_locationY, listener);
    }

    /**
     * Animator built by Init. It stays null when setup was skipped, which is why both start paths
     * check it.
     */
    private ObjectAnimator yxBouncer;

    @SuppressLint("NewApi")
    private void Init(Activity activity, int start_locationX, int start_locationY, Animator.AnimatorListener listener) {

        int[] start_location = {start_locationX, start_locationY};

        final View buyImg = createAnimationView(activity, start_location);
        yxBouncer = createAnimation(buyImg, listener);
        // mListener and setAnimation come from TipsAnimation. This callback starts the same
        // animator as startFlyAnimation, under the same mIsRuning and null checks.
        mListener = new AnimationListener() {

            @Override
            public void startAnima() {
                if (!mIsRuning && yxBouncer != null) {
                    yxBouncer.start();
                }
            }
        };
        setAnimation(this);
    }

    /**
     * Public start path. It does nothing while mIsRuning is set or when setup was skipped and left
     * yxBouncer null.
     */
    @SuppressLint("NewApi")
    public void startFlyAnimation() {
        if (!mIsRuning && yxBouncer != null) {
            yxBouncer.start();
        }
    }

    /**
     * Stores an x offset of i pixels for frame i at fractions k, k+st, and so on. With k = st =
     * 1/count, the first keyframe sits at 1/count, not 0, and the last at about 1.0.
     */
    @SuppressLint("NewApi")
    private Keyframe[] SwitchXMode(int mode, int count, Keyframe[] kf, float k, float st) {
        switch (mode) {
            case MODE_UP_LEFT:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, i);
                    k += st;
                }
                break;
            case MODE_UP_RIGHT:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, -i);
                    k += st;
                }
                break;
            case MODE_DOWN_LEFT:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, i);
                    k += st;
                }
                break;
            case MODE_DOWN_RIGHT:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, -i);
                    k += st;
                }
                break;
            default:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, i);
                    k += st;
                }
                break;
        }
        return kf;
    }

    /**
     * Stores the parabola height at x = i from pra's a, b and c. With width 300 and height 200,
     * frame 150 gives the peak of 200 and frame 300 gives 0; later frames go negative because the
     * offsets run to count - 1.
     */
    @SuppressLint("NewApi")
    private Keyframe[] SwitchYMode(int mode, int count, Keyframe[] kf, float k, float st, float[] pra) {
        switch (mode) {
            case MODE_UP_LEFT:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, -getY(pra[0], pra[1], pra[2], i));
                    k += st;
                }
                break;
            case MODE_UP_RIGHT:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, -getY(pra[0], pra[1], pra[2], i));
                    k += st;
                }
                break;
            case MODE_DOWN_LEFT:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, getY(pra[0], pra[1], pra[2], i));
                    k += st;
                }
                break;
            case MODE_DOWN_RIGHT:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, getY(pra[0], pra[1], pra[2], i));
                    k += st;
                }
                break;
            default:
                for (int i = 0; i < count; i++) {
                    kf[i] = Keyframe.ofFloat(k, -getY(pra[0], pra[1], pra[2], i));
                    k += st;
                }
                break;
        }
        return kf;
    }

    /**
     * create a moving View
     *
     * @param activity
     * @param location
     *            起始坐标
     * @return 添加到动画层的view
     */
    private View createAnimationView(Activity activity, int[] location) {
        ImageView buyImg = new ImageView(activity);
        buyImg.setImageResource(R.drawable.shopping_cart_boll);
        // The view joins the layer before addViewToAnimLayout applies its 20 dp size and start
        // margins.
        mAnim_mask_layout.addView(buyImg);
        addViewToAnimLayout(buyImg, location);
        return buyImg;
    }

    @SuppressLint("NewApi")
    private ObjectAnimator createAnimation(View buyImg, Animator.AnimatorListener listener) {
        // The count sets how many keyframes each holder gets and, through the frame index, the
        // largest x offset in pixels.
        int count = Math.abs(mCount);
        // One array is refilled for each property. Every loop stores new Keyframe objects in the
        // slots rather than changing the objects an earlier holder received.
        Keyframe kf[] = new Keyframe[count];
        float step = 1.0f / count;
        float k = step;
        kf = SwitchXMode(mMode, count, kf, k, step);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX", kf);

        k = step;

        // These are the coefficients of the curve through (0,0), (w,0) and (w/2,h), where w is
        // mEndWidth and h is mHeight: a = -4h/w², b = 4h/w and c = 0.
        float[] pra = ParabolaAlgorithm.getParabolaAlgorithm(mEndWidth, 0, mHeight);

        kf = SwitchYMode(mMode, count, kf, k, step, pra);

        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", kf);

        k = step;
        float ny = 1.0f;
        // Scale drops by 1/(count+250) each frame, so it ends at 1 - count/(count+250). For 600
        // frames that is about 0.29, and it never reaches 0.
        float ny_step = ny / (count + 250);
        for (int i = 0; i < count; i++) {
            ny -= ny_step;
            kf[i] = Keyframe.ofFloat(k, ny);
            k += step;
        }
        PropertyValuesHolder sX = PropertyValuesHolder.ofKeyframe("scaleX", kf);

        // The same shrink curve is used for scaleY, which keeps the image's proportions.
        k = step;
        ny = 1.0f;
        ny_step = ny / (count + 250);
        for (int i = 0; i < count; i++) {
            ny -= ny_step;
            kf[i] = Keyframe.ofFloat(k, ny);
            k += step;
        }
        PropertyValuesHolder sY = PropertyValuesHolder.ofKeyframe("scaleY", kf);

        k = step;
        ny = 1.0f;
        // Frames where count - i is below disappearCount get alpha 0, and once ny is 0 it stays 0.
        // With 600 frames and disappearCount 30, frames 571 to 599 are transparent, so the fade
        // happens within one keyframe interval.
        int disappearCount = GlobalInfo.getInstance().dip2px(mOffsetDisappear);
        for (int i = 0; i < count; i++) {
            if (count - i < disappearCount) {
                ny = 0;
            }
            kf[i] = Keyframe.ofFloat(k, ny);
            k += step;
        }
        PropertyValuesHolder ap = PropertyValuesHolder.ofKeyframe("alpha", kf);

        ObjectAnimator yxBouncer;
        // Both branches run for 1200 ms; the scale holders are included only when mScale is set.
        if (mScale) {
            yxBouncer = ObjectAnimator.ofPropertyValuesHolder(buyImg, pvhY, pvhX, sX, sY, ap).setDuration(1200);
        } else
            yxBouncer = ObjectAnimator.ofPropertyValuesHolder(buyImg, pvhY, pvhX, ap).setDuration(1200);

        // DecelerateInterpolator passes through the early keyframes quickly and the late ones
        // slowly, so the flight slows down near its end.
        yxBouncer.setInterpolator(new DecelerateInterpolator());
        if (listener != null)
            yxBouncer.addListener(listener);
        return yxBouncer;
    }

    /**
     * 设置View在动画层中的大小和位置。
     *
     * @param view
     * @param location
     *            起始坐标
     * @return 传入的view
     */
    private View addViewToAnimLayout(final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        // Width and height are both dip2px(mImageViewSize), and the margins put the top-left
        // corner at the shifted start in the layer's coordinates.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GlobalInfo.getInstance().dip2px(mImageViewSize),
                GlobalInfo.getInstance().dip2px(mImageViewSize));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Evaluates a*vx² + b*vx + c. With ParabolaAlgorithm's coefficients, vx is the horizontal
     * offset in pixels from the start.
     */
    private float getY(float a, float b, float c, float vx) {
        return a * vx * vx + b * vx + c;
    }

    public static class ParabolaAlgorithm// 抛物线的算法类
    {
        /**
         * Puts the roots at start and endWidth and the vertex of height h midway between them;
         * with start 0 and endWidth 300, the third point is (150, h).
         */
        public static float[] getParabolaAlgorithm(float endWidth, float start, float h) {
            float[][] coordinate = new float[3][2];// 存放抛物线的坐标的数组,这里存放的是三个抛物线上面的x和y

            coordinate[0][0] = start;// coordinate[0][0],这里的数组下标的含义为：[点],[坐标]
            coordinate[0][1] = 0;

            coordinate[1][0] = endWidth;
            coordinate[1][1] = 0;

            coordinate[2][0] = (coordinate[1][0] - coordinate[0][0]) / 2 + start;
            coordinate[2][1] = h;

            return calculate(coordinate);
        }

        /**
         * 根据三点计算抛物线 y = d[0]*x*x + d[1]*x + d[2] 的系数
         *
         * @param p
         *            三个点的坐标
         * @return 一个长度为3的数组，存放a、b、c三个值
         */
        public static float[] calculate(float[][] p) {
            float x1 = p[0][0];
            float y1 = p[0][1];
            float x2 = p[1][0];
            float y2 = p[1][1];
            float x3 = p[2][0];
            float y3 = p[2][1];
            float[] d = new float[3];
            float a, b, c;
            // This solves the three-point system. The denominator is zero when any two x values
            // match, which InitPra's zero-width return rules out for the call made in this class.
            a = ((x2 - x3) * y1 + (x3 - x1) * y2 + (x1 - x2) * y3)
                    / (x1 * x1 * (x2 - x3) + x2 * x2 * (x3 - x1) + x3 * x3 * (x1 - x2));
            // b is taken from the first two points, so x1 must differ from x2, and c then follows
            // from the first point. For (0,0), (300,0) and (150,200): a = -800/90000, b = 800/300
            // and c = 0.
            b = (y1 - y2) / (x1 - x2) - (x1 + x2) * a;
            c = y1 - x1 * x1 * a - x1 * b;
            d[0] = a;
            d[1] = b;
            d[2] = c;
            return d;
        }
    }

    /**
     * Static, so one flag covers every instance. While it is true, constructors skip setup and
     * start calls do nothing.
     */
    public static boolean mIsRuning = false;

    /**
     * Returns a new 500 ms shake. CycleInterpolator(1) runs one sine period, so the view moves 10
     * px down, then up past its start to 10 px above, and back to where it began.
     */
    public static Animation shakeAnimation() {
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, 10);
        translateAnimation.setInterpolator(new CycleInterpolator(1));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

}
