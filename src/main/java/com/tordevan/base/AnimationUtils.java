/*
 * Expands a view from zero to a target height over 300 ms with a linear nineoldandroids
 * ValueAnimator, rewriting the view's layout height on each frame.
 */
package com.tordevan.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;

public class AnimationUtils {

    public  static  void  expandAnimation(final View v, int height)
    {
        v.setVisibility(View.VISIBLE);
        v.clearAnimation();

        // A non-positive height means measuring unconstrained (spec 0 is UNSPECIFIED) and using
        // the natural height; if that is still zero the view is shown at once without animating.
        if(height<=0) {
            v.measure(0, 0);
            height=v.getMeasuredHeight();
        }
        if(height>0) {
            ValueAnimator animator = ValueAnimator.ofInt(0, height);
            animator.setInterpolator(new LinearInterpolator());
            animator.setTarget(v);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedHeight = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    // Views not yet attached to a parent have no layout params, so those frames
                    // are skipped.
                    if (params != null) {
                        params.height = animatedHeight;
                        v.requestLayout();
                    }
                }
            });
            animator.start();
        }
    }
}
