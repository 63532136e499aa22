/*
 * Wraps logging, debug toasts and assertions behind a static debug flag. While mIsDebugMode stays
 * false, as initialised, printfLog, Toast, the two-argument printfError and Assert do nothing, but
 * the one-argument printfError always logs. Assert delegates to the Verifier singleton. On a
 * failed condition, Verifier shows a box on the thread that created it, reaching that thread
 * through its handler when called from elsewhere.
 */
package com.tordevan.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tordevan.base.ui.InformationBox;

/**
 * 
 * Debuger 处理工程调试时的行为
 * <p/>
 * 先设置mIsDebugMode，mShowVersionInfo 根据自己的要求来
 * <p/>
 * 然后在打印日志或断言时候直接调用接口就ok了
 */
public class Debuger {

	static final String LogTag = "LogTag";

	private static boolean mIsDebugMode = false;
	private static boolean mShowVersionInfo = false;

	public Debuger() {
	}

	public static boolean getDebugMode() {
		return mIsDebugMode;
	}

	public static boolean getShowVersion() {
		return mShowVersionInfo;
	}

	/**
	 * 断言方法
	 */
	public static void Assert(boolean condition) {
		Verifier.getInstance().verify(condition);
	}

	public static void printfLog(String tag, String message) {
		if (mIsDebugMode) {
			if (message != null) {
				Log.i(tag, message);
			}
		}
	}

	public static void printfLog(String message) {
		printfLog(LogTag, message);
	}

	public static void printfError(String message) {
		Log.e(LogTag, message);
	}

	/**
	 * 打印一条toast
	 */
	public static void Toast(Activity act, String msg) {
		if (mIsDebugMode) {
			Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void printfError(String message, Exception e) {
		if (mIsDebugMode) {
			Log.e(LogTag, message);
			e.printStackTrace();
		}
	}

	public int getLine() {
		if (mIsDebugMode) {
			StackTraceElement[] stacks = new Throwable().getStackTrace();
			stacks[0].getLineNumber();
		}
		return 0;
	}

	/**
	 * 接口断言
	 * 
	 */
	public static class Verifier {

		public static final String VARIFY_FAILURE = "Varify failure!";
		private long mUIThreadId = -1;
		private Handler mMessageHandler = null;

		public static Verifier mInstance;

		/**
		 * The no-argument Handler binds to the creating thread's looper, so the first getInstance
		 * call decides which thread counts as the UI thread and shows the box.
		 */
		private Verifier() {
			mMessageHandler = new MessageHandler();
			mUIThreadId = Thread.currentThread().getId();
		}

		public void verify(boolean condition) {
			if (Debuger.getDebugMode()) {
				if (!condition) {
					try {
						// Throwing and catching here only captures a stack trace of the failing
						// call for the log.
						throw new Exception();
					} catch (Exception e) {
						printfError("============== VARIFY_FAILURE ==============");
						e.printStackTrace();
						// Off the recording thread, the box is requested through the handler and
						// the calling thread then sleeps forever.
						if (mUIThreadId != Thread.currentThread().getId()) {
							// handler to print error
							Message msg = new Message();
							msg.what = MessageHandler.ERROR_MSG;
							mMessageHandler.sendMessage(msg);
							// stop current thread in order to notify developer
							// to check log
							while (true) {
								try {
									Thread.sleep(1000);
								} catch (Exception ex) {
								}
							}
						} else {
							// can print here
							InformationBox.getInstance().showBox(
									GlobalInfo.getInstance().getContext(),
									VARIFY_FAILURE);
						}
					}
				}
			}
		}

		/**
		 * Creates the instance on the first call; later calls return the same one.
		 */
		public static Verifier getInstance() {
			if (mInstance == null) {
				mInstance = new Verifier();
			}
			return mInstance;
		}

		class MessageHandler extends Handler {

			public static final int ERROR_MSG = 1;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ERROR_MSG: {
					InformationBox.getInstance().showBox(GlobalInfo.getInstance().getContext(),
							VARIFY_FAILURE);
				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		}
	}
}
