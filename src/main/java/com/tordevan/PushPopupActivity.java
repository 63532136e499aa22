/*
 * Activity with default lifecycle behaviour that, when its window detaches, clears
 * FragmentSwitcher's pending next fragment.
 */
package com.tordevan;

import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ModuleActivity;

public class PushPopupActivity extends ModuleActivity {

	/*
	 * 生命周期*
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		FragmentSwitcher.getInstance().setNextFragment(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
