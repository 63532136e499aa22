/*
 * Makes the `layout_main` view transparent once the base `onCreate` has run, so screens such as
 * photo picking or video preview show what lies beneath them.
 */
package com.tordevan.base.ui;

import android.os.Bundle;
import android.view.View;

import com.tordevan.R;

/**
 * 像：选择照片、拍照、摄像、视频预览等要求 Activity 有透明背景的要求，
 * 就使用 TransparentActivity。
 *
 */
public class TransparentActivity extends ModuleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitBackground();
	}
	
	/**
	 * 初始化背景
	 */
	private void InitBackground(){
		View view=findViewById(R.id.layout_main);
		view.setBackgroundResource(R.color.transparent);
	}
}
