/*
 * Wraps a ViewPager in a FrameLayout that does not clip children, so pages beyond the pager's
 * margins still draw at the sides. Each page is scaled by its distance from the centre position.
 */
package com.example.like.mylibrary;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A pager inside margins, so neighbouring pages show at the sides shrunk by
 * Constant.GALLEY_SCALE_RATE; touches on the sides also swipe the pager.
 */
public class Gallery extends FrameLayout {
	private final ViewPager mViewPager;

	public Gallery(Context context) {
		this(context, null);
	}

	public Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
		mViewPager = new ViewPager(context);
		mViewPager.setClipChildren(false);
		// Keeps three pages on each side attached, so the neighbours shown in the margins stay
		// laid out.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Scale is 1 at position 0, falls linearly to GALLEY_SCALE_RATE one page away and
				// stays there beyond. With a rate of 0.8, position 0.5 gives 0.9.
				float scale = Constant.GALLEY_SCALE_RATE
						+ (1 - Constant.GALLEY_SCALE_RATE) * (1 - Math.min(1, Math.abs(position)));
				VersionDiffUtils.scaleX(page, scale);
				VersionDiffUtils.scaleY(page, scale);
			}
		});
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(PagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
	}

	public void setMargins(int left, int top, int right, int bottom) {
		LayoutParams params = (LayoutParams) mViewPager.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		mViewPager.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the container outside the pager's bounds are forwarded to it, so swipes in
		// the margins also page.
		return mViewPager.dispatchTouchEvent(event);
	}
}
