/*
 * Swaps fragments in an activity's R.id.fragmentLayout container and hands a fragment over to an
 * activity it starts. The public initFragment and pushFragment overloads record the activity in a
 * weak reference. Later transaction calls, including pushReplaceFragment, act on that activity
 * only while it is still reachable and not finishing, and otherwise do nothing. The
 * activity-starting methods store the fragment in mNextFragment before startActivity, so the
 * started activity can fetch it with getNextFragment.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import com.tordevan.LoginActivity;
import com.tordevan.LoginFragment;
import com.tordevan.MainActivity;
import com.tordevan.R;
import com.tordevan.base.Debuger;

/**
 * Lazy, unsynchronized singleton. The activity passed in last is held weakly, and the
 * package-private overloads act on it while it is still reachable and not finishing.
 */
public class FragmentSwitcher {

	private WeakReference<FragmentActivity> mActivityRef = null;
	private Fragment mNextFragment = null;
	/**
	 * This field is public and mutable, so code outside getInstance can also replace or clear the
	 * shared instance.
	 */
	static public FragmentSwitcher mInstance = null;

	private FragmentSwitcher() {
	}

	private FragmentActivity getActivity() {
		// Returns null once the activity has been collected or is finishing, which turns every
		// transaction below into a no-op.
		FragmentActivity activity = mActivityRef != null ? mActivityRef.get() : null;
		return (activity != null && !activity.isFinishing()) ? activity : null;
	}

	static public FragmentSwitcher getInstance() {
		if (mInstance == null) {
			mInstance = new FragmentSwitcher();
		}
		return mInstance;
	}

	public void initFragment(FragmentActivity context, Fragment curFragment) {
		mActivityRef = new WeakReference<FragmentActivity>(context);
		initFragment(curFragment);
	}

	private void initFragment(Fragment curFragment) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			try {
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Debuger.printfLog("=================== initFragment ===================!! ");
				// Allowing state loss avoids the exception that a commit throws after the activity
				// has saved its state. Any other failure is logged and swallowed.
				fragmentTransaction.replace(R.id.fragmentLayout, curFragment).commitAllowingStateLoss();
			} catch (Exception e) {
				Debuger.printfError("initFragment Error!! ");
				e.printStackTrace();
			}
		}
	}

	public void pushFragment(FragmentActivity context, Fragment fragment) {
		mActivityRef = new WeakReference<FragmentActivity>(context);
		pushFragment(fragment);
	}

	private void pushFragment(Fragment fragment) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragmentLayout, fragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The back-stack entry lets the back key restore the replaced fragment;
			// pushReplaceFragment leaves this step out.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Takes no activity itself, so it uses whichever activity was last recorded.
	 */
	public void pushReplaceFragment(Fragment fragment) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragmentLayout, fragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}

	public void pushFragmentInNewActivity(Context cont, Fragment nextFragment) {
		// Login fragments open in LoginActivity; every other fragment opens in ModuleActivity.
		if (nextFragment instanceof LoginFragment)
			pushFragmentInNewActivity(cont, nextFragment, LoginActivity.class);
		else
			pushFragmentInNewActivity(cont, nextFragment, ModuleActivity.class);
	}

	public void pushFragmentInNewActivity(Context cont, Fragment nextFragment,
			Class<?> cls) {
		Intent intent = new Intent(cont, cls);
		pushFragmentInNewActivity(cont, nextFragment, intent);
	}

	public void pushFragmentInNewActivity(Context cont, Fragment nextFragment,
			Intent intent) {
		// Stored before the activity starts, so the value is in place when the new activity looks
		// for it. It stays held until it is replaced.
		setNextFragment(nextFragment);
		cont.startActivity(intent);
	}

	public Fragment getNextFragment() {
		return mNextFragment;
	}

	public void setNextFragment(Fragment frag) {
		mNextFragment = frag;
	}

	public void pushFragmentInMainActivity(Context cont, Fragment nextFragment) {
		Intent intent = new Intent(cont, MainActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainActivity in the task, instead of
		// stacking another MainActivity on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setNextFragment(nextFragment);
		cont.startActivity(intent);
	}
}
