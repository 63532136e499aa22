/*
 * Handles uncaught exceptions for the whole process. It keeps a list of open activities, may
 * schedule MainActivity to relaunch, then finishes the listed activities and kills the process.
 * init must run before addActivity or removeActivity, because it creates the list they use.
 */
package com.tordevan.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tordevan.MainActivity;
import com.tordevan.UniformStyleHomeFragment;
import com.tordevan.VarietyHomeFragment;
import com.tordevan.base.ui.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Tips: 程序异常处理类
 * 
 * UncaughtException会在应用发生未截获异常的时候触发
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	private List<Activity> acts;
	private static CrashHandler INSTANCE;

	private CrashHandler() {

	}

	/**
	 * Creates the single instance on the first call.
	 */
	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	public void addActivity(Activity act) {
		acts.add(act);
	}
	
	public void removeActivity(Activity act){
		acts.remove(act);
	}

	public void init(Context context) {
		this.context = context;
		acts = new ArrayList<Activity>();
		// Installed only when Debuger.getDebugMode() returns false; otherwise the default crash
		// behavior stays.
		if (!Debuger.getDebugMode()) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		Fragment currentFragment = FragmentSwitcher.getInstance()
				.getNextFragment();
		if (currentFragment != null) {
			Debuger.printfError("程序异常退" + currentFragment.getClass().getName());
		}
		// A relaunch is scheduled only when the fragment from getNextFragment is non-null and is
		// neither home fragment type; otherwise the app just exits.
		if (currentFragment != null
				&& (!(currentFragment instanceof VarietyHomeFragment))
				&& (!(currentFragment instanceof UniformStyleHomeFragment))) {

			Intent i = new Intent(context, MainActivity.class); // 重新启动
			PendingIntent restartIntent = PendingIntent.getActivity(context, 0,
					i, Intent.FLAG_ACTIVITY_NEW_TASK);
			AlarmManager mgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// AlarmManager delivers the PendingIntent from outside this process, so it can still
			// start MainActivity after exitSystem.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10,
					restartIntent); // 10毫秒后重启应用
		}

		this.exitSystem();

	}

	/**
	 * Finishes each listed activity, then kills this process by its pid and calls System.exit(0).
	 */
	public void exitSystem() {
		if (acts != null) {
			for (Activity act : acts) {
				act.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public List<Activity> getActivities(){
    	return acts;    	
    }

}
