/*
 * Loops an attention effect on a tag. The scale dot pulses twice, then the spread dots play one
 * after another, and 1.5 s after the last one ends the cycle restarts. Animation listeners chain
 * each step, and a main-looper handler delays the restart. The mStop flag and stop() break the
 * chain.
 */
package com.obtevo;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.github.pelvatra.stickercamera.R;

public class TagDotAnimator
{
	/**
	 * Static, so it is shared by every instance; removeCallbacks still cancels only this
	 * instance's runnable.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	private View mScaleDot;
	private View[] mSpreadDots;
	private Animation mScaleDotAnim;
	private Animation[] mSpreadDotAnims;
	private boolean mStop;
	/**
	 * Counts the scale pulses in the current cycle; start() and startSpreadAnim() reset it to
	 * zero.
	 */
	private int mScaleCount;
	private final Runnable mRestartRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			startScaleAnim();
		}
	};

	public TagDotAnimator(View scaleDot, View[] spreadDots)
	{
		mScaleDot = scaleDot;
		mSpreadDots = spreadDots;
		mScaleDotAnim = AnimationUtils.loadAnimation(scaleDot.getContext(), R.anim.light_dot_scale_anim);
		mScaleDotAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (!mStop)
				{
					// Trace: start() makes the count 1, so the first end starts a second pulse
					// (count 2), and the second end switches to the spread phase.
					if (mScaleCount == 2)
					{
						startSpreadAnim();
					}
					else
					{
						startScaleAnim();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});

		final int spreadDotCount = spreadDots.length;
		mSpreadDotAnims = new Animation[spreadDotCount];
		for (int i = 0; i < spreadDotCount; i++)
		{
			final View spreadDot = mSpreadDots[i];
			Animation spreadDotAnim = AnimationUtils.loadAnimation(scaleDot.getContext(), R.anim.lightly_dot_spread_anim);
			// This staggers the dots by 500 ms each; with three dots the offsets are 0, 500 and
			// 1000 ms.
			spreadDotAnim.setStartOffset(i * 500);
			final int finalI = i;
			spreadDotAnim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					spreadDot.setBackgroundResource(R.drawable.lightly_tag_spread_dot);
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					spreadDot.setBackgroundDrawable(null);
					// Every dot uses the same animation, so the last dot has the largest offset
					// and ends last; only its end schedules the restart.
					if (finalI == spreadDotCount - 1)
					{
						if (!mStop)
						{
							mHandler.postDelayed(mRestartRunnable, 1500);
						}
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
			});
			mSpreadDotAnims[i] = spreadDotAnim;
		}
	}

	private void startScaleAnim()
	{
		mScaleCount++;
		mScaleDot.startAnimation(mScaleDotAnim);
	}

	private void startSpreadAnim()
	{
		mScaleCount = 0;
		for (int i = 0; i < mSpreadDots.length; i++)
		{
			mSpreadDots[i].startAnimation(mSpreadDotAnims[i]);
		}
	}

	public void start()
	{
		mStop = false;
		mScaleCount = 0;
		startScaleAnim();
	}

	public void stop()
	{
		mStop = true;
		// This cancels a restart already queued during the pause; mStop guards any listener that
		// still fires.
		mHandler.removeCallbacks(mRestartRunnable);
		mScaleDot.clearAnimation();
		for (View spreadDot : mSpreadDots)
		{
			spreadDot.clearAnimation();
		}
	}
}
