// Stand-in for io.codetail.animation.SupportAnimator (CircularReveal): wraps the platform's reveal Animator.
package io.codetail.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

public class SupportAnimator {

	public interface AnimatorListener {
		void onAnimationStart();

		void onAnimationEnd();

		void onAnimationCancel();

		void onAnimationRepeat();
	}

	/**
	 * This stub wraps the platform's reveal, which needs Android 5.0 or later, while the library
	 * also reveals on older versions.
	 */
	private final Animator mAnimator;

	SupportAnimator(Animator animator) {
		mAnimator = animator;
	}

	public void setInterpolator(Interpolator interpolator) {
		mAnimator.setInterpolator(interpolator);
	}

	public void setDuration(int duration) {
		mAnimator.setDuration(duration);
	}

	public void start() {
		mAnimator.start();
	}

	public void addListener(final AnimatorListener listener) {
		mAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat();
			}
		});
	}
}
