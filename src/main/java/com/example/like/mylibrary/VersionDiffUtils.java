/*
 * Scales a view along one axis, using the view's own scale property on Honeycomb and later and a
 * zero-length scale animation on older releases. A null view is ignored.
 */
package com.example.like.mylibrary;

import android.os.Build;
import android.view.View;
import android.view.animation.ScaleAnimation;

public class VersionDiffUtils {
	/**
	 * X轴方向控件缩放动画
	 * @param view   需要区分版本处理的控件
	 * @param ratio 缩放比例
	 */
	public static void scaleX(View view,float ratio){
		if(view == null){
			return;
		}
		// Older releases lack setScaleX and setScaleY, so this check picks between the property
		// and the animation.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			view.setScaleX(ratio);
		} else {
			// The pivot at half the view's own width and height keeps its center fixed. Zero
			// duration with fill-after applies the scale at once and keeps it after the animation
			// ends.
			ScaleAnimation s = new ScaleAnimation(ratio, ratio, ratio, ratio,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			s.setDuration(0);
			s.setFillAfter(true);
			view.startAnimation(s);
		}
	}
	
	/**
	 * Y轴方向控件缩放动画
	 * @param view   需要区分版本处理的控件
	 * @param ratio 缩放比例
	 */
	public static void scaleY(View view,float ratio){
		if(view == null){
			return;
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			view.setScaleY(ratio);
		} else {
			ScaleAnimation s = new ScaleAnimation(ratio, ratio, ratio, ratio,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			s.setDuration(0);
			s.setFillAfter(true);
			view.startAnimation(s);
		}
	}

}
