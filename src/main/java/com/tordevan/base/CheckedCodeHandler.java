/*
 * Runs a once-per-second countdown on a verification-code TextView. A startCountdown variant
 * disables the view, saves its background, text and, in the two-argument form, its text color,
 * shows the remaining seconds and passes the count to the inner Handler. The Handler reposts
 * itself each second until the count reaches zero. It then re-enables the view and restores what
 * was saved. stop() makes a running countdown end on its next tick.
 */
package com.tordevan.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.tordevan.LaunchImageHelper;
import com.tordevan.R;

/**
 *Tips: CheckedCodeHandler
 * 验证码倒计时等类(适应各版本)
 */

public class CheckedCodeHandler {
    /**
     * Whole seconds by integer division, so a 60500 ms duration gives 60.
     */
    public static final int MAX_TIME_INTERVAL_OF_GET_CAPTCHA_IN_SECOND = LaunchImageHelper.getCountdownDuration() / 1000;//秒
	private static final int MSG_TIMING = 1;
	private static final int MSG_END_TIMING = 2;
	private static final int MSG_STOP = 3;

	private Drawable tempBackground;
	private CharSequence tempText;
	/**
	 * -1 marks that no background color was saved, and MSG_END_TIMING checks for it before falling
	 * back to the resource color.
	 */
	private int tempColor = -1;
	private Context mContext;
	private TextView mGetCheckedCodeText;

	/**
	 * Set only by the two-argument startCountdown; when true, MSG_END_TIMING puts back
	 * mTempTextColor.
	 */
	private boolean mIsChangeColorOnly;
	private int mTempTextColor;
	
	public CheckedCodeHandler(Context context) {
		mContext = context;
	}

	/**
	 * 设置验证码余下时间
	 * @param tv
	 */
	@SuppressLint("NewApi")
	public void startCountdown(TextView tv) {

		mGetCheckedCodeText = tv;

		if (mContext != null) {
			//备份之前的文本信息
			tempBackground = tv.getBackground();
			// Above API 10 the color is read from a ColorDrawable background, if there is one;
			// older versions take the resource default instead.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				if (tempBackground instanceof ColorDrawable) {
					tempColor = ((ColorDrawable) tempBackground).getColor();
				}
			} else {
				tempColor = mContext.getResources()
						.getColor(R.color.button_background_color);
			}
			tempText = tv.getText();

			int color = mContext.getResources().getColor(
					R.color.text_color_gray);
			// Greys the background and disables the view so it cannot be tapped again until
			// MSG_END_TIMING re-enables it.
			mGetCheckedCodeText.setBackgroundColor(color);
			mGetCheckedCodeText.setEnabled(false);
			String text = String.format(mContext
					.getString(R.string.register_countdown),
					MAX_TIME_INTERVAL_OF_GET_CAPTCHA_IN_SECOND);
			mGetCheckedCodeText.setText(text);
			// Starts the tick loop with the full count; the first decrement happens one second
			// later.
			mHandler.obtainMessage(MSG_TIMING,
					MAX_TIME_INTERVAL_OF_GET_CAPTCHA_IN_SECOND).sendToTarget();

		}
	}

	/**
	 * Works like startCountdown(TextView), but changes the text color instead of the background
	 * and saves the previous text color for MSG_END_TIMING.
	 */
	public void startCountdown(TextView tv, boolean isChangeTextColorOnly) {
		mGetCheckedCodeText = tv;

		if (mContext != null) {
			// 备份当前信息
			tempBackground = tv.getBackground();
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				if (tempBackground instanceof ColorDrawable) {
					tempColor = ((ColorDrawable) tempBackground).getColor();
				}
			} else {
				tempColor = mContext.getResources()
						.getColor(R.color.button_background_color);
			}
			tempText = tv.getText();
			// 设置新信息
			int color = mContext.getResources().getColor(
					R.color.color_register_text);

			// 记录之前的颜色
			mTempTextColor = mGetCheckedCodeText.getCurrentTextColor();
			mIsChangeColorOnly = isChangeTextColorOnly;

			mGetCheckedCodeText.setTextColor(color);
			mGetCheckedCodeText.setEnabled(false);
			String text = String.format(mContext
					.getString(R.string.register_countdown),
					MAX_TIME_INTERVAL_OF_GET_CAPTCHA_IN_SECOND);
			mGetCheckedCodeText.setText(text);
			mHandler.obtainMessage(MSG_TIMING,
					MAX_TIME_INTERVAL_OF_GET_CAPTCHA_IN_SECOND).sendToTarget();
		}
	}


	public void stop(){
		mHandler.obtainMessage(MSG_STOP).sendToTarget();
	}


	private Handler mHandler = new Handler() {

		private int leftSeconds;

		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_TIMING:
				// Each MSG_TIMING carries the count now shown. With 3, the label reads 2 after one
				// second, then 1, and when the count drops to 0 the end message is sent instead.
				leftSeconds = (Integer) msg.obj;
				postDelayed(new Runnable() {
					public void run() {
						if (--leftSeconds > 0) {
							// If the context or the view is gone, no message is posted and the
							// loop stops without restoring the view.
							if (mContext != null && mGetCheckedCodeText != null) {
								String text = String.format(mContext
										.getString(R.string.register_countdown),
										leftSeconds);
								mGetCheckedCodeText.setText(text);
								obtainMessage(MSG_TIMING, leftSeconds)
										.sendToTarget();
							}
						} else {
							obtainMessage(MSG_END_TIMING).sendToTarget();
						}

					}
				}, 1000);
				break;
			case MSG_END_TIMING:
				if (mContext != null && mGetCheckedCodeText != null) {
					mGetCheckedCodeText.setEnabled(true);
					// Restores in this order: the saved drawable first, else the saved color, else
					// the default button color.
					if (tempBackground != null) {
						mGetCheckedCodeText.setBackgroundDrawable(tempBackground);
					} else {
						if (tempColor != -1) {
							mGetCheckedCodeText.setBackgroundColor(tempColor);
						} else {
							int color = mContext.getResources().getColor(
									R.color.button_background_color);
							mGetCheckedCodeText.setBackgroundColor(color);
						}
					}
					// An empty saved text falls back to the default label string.
					if (!TextUtils.isEmpty(tempText)) {
						mGetCheckedCodeText.setText(tempText);
					} else {
						mGetCheckedCodeText
								.setText(R.string.register_get_check_number);
					}

					if (mIsChangeColorOnly) {
						mGetCheckedCodeText.setTextColor(mTempTextColor);
					}
				}

				break;
			case MSG_STOP:
				// If a tick is pending, its runnable then decrements 0 to -1. That fails the > 0
				// test and sends MSG_END_TIMING, so the view is restored on that tick.
				leftSeconds = 0;
				break;

			default:
				break;
			}
		};

	};

}
