package com.tordevan.base;

import android.os.AsyncTask;
import android.widget.TextView;

/**
 * Counts down 60 seconds, showing the seconds left in the view through the format string, then
 * calls complete(). stop() cancels it and calls stop() instead. Object parameters: the callers
 * execute it as a raw AsyncTask, whose empty argument array is an Object[].
 */
public class ResendCodeCountdownTask extends AsyncTask<Object, Integer, Object> {
	public interface CountdownCompleteCallback {
		void complete();

		void stop();
	}

	private static final int COUNTDOWN_SECONDS = 60;
	private final TextView mView;
	private final String mFormat;
	private final CountdownCompleteCallback mCallback;

	public ResendCodeCountdownTask(TextView view, String format, CountdownCompleteCallback callback) {
		mView = view;
		mFormat = format;
		mCallback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			for (int seconds = COUNTDOWN_SECONDS; seconds > 0 && !isCancelled(); seconds--) {
				publishProgress(seconds);
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			// cancelled through stop()
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mView.setText(String.format(mFormat, values[0]));
	}

	@Override
	protected void onPostExecute(Object result) {
		mCallback.complete();
	}

	public void stop() {
		cancel(true);
		mCallback.stop();
	}
}
