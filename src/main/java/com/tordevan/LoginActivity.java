/*
 * Activity whose creation runs the ModuleActivity setup and then an empty initUI.
 */
package com.tordevan;

import android.os.Bundle;

import com.tordevan.base.ui.ModuleActivity;

public class LoginActivity extends ModuleActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}
	
	public void initUI(){

	}
	
	

}
