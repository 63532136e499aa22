/*
 * Shows a swipeable guide of three full-screen images inside SlideShowCommonView. The last page
 * lays a button over its image that opens the home screen and closes the guide.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.BaseActivity;
import com.tordevan.base.ui.SlideShowCommonView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity{
	
	private SlideShowCommonView slideShowCommonView;

	@Override
	protected void _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);
		initUI();
	}
	
	private void initUI() {
		slideShowCommonView = (SlideShowCommonView)findViewById(R.id.viewpager_guide);
		List<View> viewList = new ArrayList<View>();
		viewList.add(createFirstView());
		viewList.add(createSecondView());
		viewList.add(createFourView());
		// The list order is the page order: guide_1, guide_2, then the page with the exit button.
		slideShowCommonView.setViews(viewList);
	}
	
	private View createFirstView() {
		ImageView iv = new ImageView(this);
		// FIT_XY stretches each image to fill the page and ignores its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setImageResource(R.drawable.guide_1);
		return iv;
	}
	
	private View createSecondView() {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setImageResource(R.drawable.guide_2);
		return iv;
	}
	
	private View createFourView() {
		// A RelativeLayout lets the button sit on top of the full-size image.
		RelativeLayout rl = new RelativeLayout(this);
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setImageResource(R.drawable.guide_3);
		rl.addView(iv, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView btn = new TextView(this);
		btn.setBackgroundResource(R.drawable.guide_end_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.goToHome(v.getContext());
				// Finishing means Back from home does not return to the guide.
				finish();
			}
		});
		RelativeLayout.LayoutParams btnRlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the button sits 100 px above the bottom edge whatever the
		// screen density.
		btnRlp.setMargins(0, 0, 0, 100);
		btnRlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnRlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.addView(btn, btnRlp);
		return rl;
	}

}
