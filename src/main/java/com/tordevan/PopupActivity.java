/*
 * Activity that hosts a fragment in a layout without a footer; initializeUI sets that layout and
 * then calls initFragment.
 */
package com.tordevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tordevan.base.ui.ModuleActivity;

public class PopupActivity extends ModuleActivity {
	protected Fragment mFragment=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initializeUI() {
		setContentView(R.layout.activity_skeleton_no_footer);
		initFragment();
	}

}
