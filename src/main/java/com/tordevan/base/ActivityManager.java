package com.tordevan.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities added to it so they can be finished by class from elsewhere.
 */
public class ActivityManager {
	private static ActivityManager mInstance = null;
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized ActivityManager getActivityUtil() {
		if (mInstance == null) {
			mInstance = new ActivityManager();
		}
		return mInstance;
	}

	public void add(Activity activity) {
		mActivities.add(activity);
	}

	/**
	 * Finishes and forgets every added activity of the given class, and forgets any already
	 * finished ones.
	 */
	public void finish(Class<? extends Activity> cls) {
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			Activity activity = mActivities.get(i);
			if (activity.getClass() == cls) {
				activity.finish();
				mActivities.remove(i);
			} else if (activity.isFinishing()) {
				mActivities.remove(i);
			}
		}
	}
}
