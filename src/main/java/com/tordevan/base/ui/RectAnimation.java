/*
 * Builds a tip that flashes a stroked rectangle around a target area of the screen. Each
 * constructor first creates the Paint and may adjust its colour or width, then calls Init. Init
 * draws the rectangle into a bitmap shown by a hidden ImageView, builds the fading animation set,
 * and registers a listener whose startAnima runs startRectAnimation. The Paint must be ready
 * before Init because the rectangle is drawn only once, during construction. The animation makes
 * the image visible when it starts, and when it ends it hides the image and recycles its bitmap.
 */
package com.tordevan.base.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.TipsAnimation;

public class RectAnimation extends TipsAnimation {

	/**
	 * This flag is static, so every instance shares it: while any rectangle animation is running,
	 * startRectAnimation on any instance does nothing.
	 */
	private static boolean mIsRuning = false;
	
	//the total self animation set
	private AnimationSet mAnimRect;
	
	public Paint mPaint;

	//the view that show image
	private RectView mRectView;

	public RectAnimation(View view, int TargetStartX, int TargetStartY,
			int TargetWidth, int TargetHeight) {
		super(view);
		
		InitPaint();
		
		// The view's context is cast to Activity, so this constructor needs a view whose context
		// is an Activity.
		Activity mActivity = (Activity) view.getContext();
		
		Init(mActivity, TargetStartX, TargetStartY, TargetWidth, TargetHeight);
	}
	
	public RectAnimation(Activity act, int TargetStartX, int TargetStartY,
			int TargetWidth, int TargetHeight) {
		super(act);
		
		InitPaint();
		
		Init(act, TargetStartX, TargetStartY, TargetWidth, TargetHeight);
	}

	public RectAnimation(Activity act, int TargetStartX, int TargetStartY,
			int TargetWidth, int TargetHeight, int RectColor) {
		super(act);
		
		InitPaint();
		
		mPaint.setColor(RectColor);
		
		Init(act, TargetStartX, TargetStartY, TargetWidth, TargetHeight);
	}
	
	public RectAnimation(Activity act, int TargetStartX, int TargetStartY,
			int TargetWidth, int TargetHeight, int RectColor, int StrokeSize) {
		super(act);
		
		InitPaint();
		
		mPaint.setColor(RectColor);
		// StrokeSize is given in dp and converted to pixels, replacing the 1dp width that
		// InitPaint set.
		mPaint.setStrokeWidth(GlobalInfo.getInstance().dip2px(StrokeSize));
		
		Init(act, TargetStartX, TargetStartY, TargetWidth, TargetHeight);
	}

	public void startRectAnimation() {
		// Returns quietly when Init did not leave both a view and an animation set.
		if (null == mRectView || null == mAnimRect)
			return;
			
		if (!mIsRuning) {
			mRectView.mView.startAnimation(mAnimRect);
		}
	}
	
	private void InitPaint() {
		//new Paint
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(GlobalInfo.getInstance().dip2px(1.0f));
		mPaint.setColor(0xFFFF0000);
	}
	
	private void Init(Activity act, int TargetStartX, int TargetStartY,
			int TargetWidth, int TargetHeight) {
		mRectView = createRectAnimationView(act, TargetStartX, TargetStartY,
				TargetWidth, TargetHeight, screenSize.x);
		mAnimRect = createRectAnimation(mRectView.mView, mRectView.mBitmap);

		mListener = new AnimationListener() {

			@Override
			public void startAnima() {
				startRectAnimation();
			}
		};
		setAnimation(this);
	}
	
	/**
	 * Changing the paint here affects only later drawing, because Init has already drawn the
	 * rectangle bitmap.
	 */
	public void setRectStrokeColor(int color) {
		mPaint.setColor(color);
	}
	
	public void setRectStrokeSize(int size) {
		mPaint.setStrokeWidth(GlobalInfo.getInstance().dip2px(size));
	}

	private RectView createRectAnimationView(Activity act,
			int TargetStartX, int TargetStartY, int TargetWidth,
			int TargetHeight, int ScreenX) {
		
		RectView mRectView = new RectView();

		mRectView.mView = new ImageView(act);
		// The view stays hidden until the animation's start callback makes it visible.
		mRectView.mView.setVisibility(View.GONE);

		// The bitmap is 5px wider and 10px taller than the target. For a 100x40 target at x = 300
		// on a 1080px-wide screen it is 105x50, and since 1080 > 405 the rect widens to 105, drawn
		// from (1,1) to (105,45). At x = 1000 instead, 1080 <= 1105, so the rect shrinks to 95.
		int bitmapWidth = TargetWidth + 5;
		int bitmapHeight = TargetHeight + 10;
		mRectView.mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
		
		int x = 1;
		int y = 1;
		int rectWidth = TargetWidth;
		// A target that starts at the left edge starts the rect at 2px instead of 1px.
		if (TargetStartX == 0)
			x = 2;
		
		// shrink the rect when the bitmap reaches the screen edge
		if (ScreenX <= TargetStartX + mRectView.mBitmap.getWidth()) {
			rectWidth -= 5;
		} else {
			rectWidth += 5;
		}
		
		Canvas cas = new Canvas(mRectView.mBitmap);
		cas.drawRect(x, y, rectWidth, bitmapHeight - 5, mPaint);

		mRectView.mView.setImageBitmap(mRectView.mBitmap);
		mAnim_mask_layout.addView(mRectView.mView);
		addViewToAnimLayout(mRectView.mView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, TargetStartX, TargetStartY);

		return mRectView;
	}

	private AnimationSet createRectAnimation(final ImageView imageView,
			final Bitmap bitmap) {
		
		// The alpha is set to fade from transparent to opaque and to reverse on each of its 2
		// repeats, while the 600ms duration is set on the enclosing set.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setRepeatCount(2);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(alphaAnimation);
		
		set.setDuration(600);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mIsRuning = true;
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On end the view is hidden, its bitmap is detached and recycled if still live,
				// and the shared running flag is cleared so a later start is allowed.
				imageView.setVisibility(View.GONE);
				imageView.setImageBitmap(null);
				if (null != bitmap && !bitmap.isRecycled())
					bitmap.recycle();
				mIsRuning = false;
			}
		});

		return set;
	}

	/**
	 * the class that save the view and new bitmap
	 *
	 */
	public class RectView {
		public ImageView mView;
		public Bitmap mBitmap;
	}
}
