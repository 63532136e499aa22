/*
 * Builds a floating tip label on the base class's mask layout and plays a combined animation on
 * it. The label slides horizontally from `startX` to `x` while held at a fixed vertical offset
 * above or below the target box. After the slide it shakes briefly, then fades out. Each
 * constructor records the text, side and optional colors, then calls `Init`, which creates the
 * `TextView`, builds the `AnimationSet`, points the base's `mListener` at `startTextAnimation` and
 * registers itself with `setAnimation`. A static flag stops a start while any instance is
 * animating, and the end of the animation hides the label.
 */
package com.tordevan.base.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.R;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.TipsAnimation;

public class TextAnimation extends TipsAnimation {
	private TextView mTv;
	
	//动画内容
	private AnimationSet mAnimText;
	
	private int mTextColor=Color.WHITE;
	/**
	 * Static, so it is shared by every instance: while one tip is animating, `startTextAnimation`
	 * on any other instance does nothing.
	 */
	private static boolean mIsRuning=false;
	
	//字体背景
	private Object mTextBackground=null;
	public static final int COLOR_MODE=1;
	public static final int RESOURCE_MODE=3;
	/**
	 * Defaults to 0, which matches no case, so the background is left alone unless a mode is
	 * given.
	 */
	private int mTextFlag;
	
	private String mTipString=" ";
	
	//出现的地方在Location的上面还是下面
	public static final int LOCATION_UP=1;
	public static final int LOCATION_DOWN=2;
	private int mShowLocation=LOCATION_UP;//默认出现在Location的上面
	
	
	public TextAnimation(Activity activity, int startX, int x,int y,int width,int height,String tips,int TextShowLocation) {
		super(activity);
		mTipString=tips;
		mShowLocation = TextShowLocation;
		Init(activity,startX,x,y,width,height);
	}
	
	public TextAnimation(Activity activity, int startX, int x,int y,int width,int height,String tips,int TextShowLocation, int TextColor) {
		super(activity);
		mTipString   = tips;
		mTextColor   = TextColor;
		mShowLocation= TextShowLocation;
		Init(activity,startX,x,y,width,height);
	}
	
	public TextAnimation(Activity activity, int startX, int x,int y,int width,int height,String tips,int background,int TextShowLocation,int isResourceORColor){
		super(activity);
		mTipString=tips;
		mTextBackground=background;
		mTextFlag=isResourceORColor;
		mShowLocation = TextShowLocation;
		Init(activity, startX, x, y, width, height);
	}
	
	public TextAnimation(Activity activity, int startX, int x,int y,int width,int height,String tips,int background,int TextShowLocation,int isResourceORColor,int TextColor){
		super(activity);
		mTipString=tips;
		mTextBackground=background;
		mTextFlag=isResourceORColor;
		mTextColor=TextColor;
		mShowLocation = TextShowLocation;
		Init(activity, startX, x, y, width, height);
	}
	
	public TextAnimation(View RootView, int startX, int x,int y,int width,int height,String tips, int TextShowLocation) {
		super(RootView);
		mTipString = tips;
		mShowLocation  = TextShowLocation;
		Activity activity = (Activity)RootView.getContext();
		Init(activity,startX,x,y,width,height);
	}
	
	private void Init(Activity activity, int startX, int x, int y, int width,
			int height) {
		//得到文字视图
		mTv=createTextAnimationView(activity);
		int StartY,EndY;
		// Above places the label 24dp over `y`, and below places it at `y+height`. Start and end
		// are equal, so the vertical translation holds a fixed offset rather than moving; e.g.
		// y=500 and height=80 below gives 580 for both.
		if(mShowLocation == LOCATION_UP){
			StartY = y-GlobalInfo.getInstance().dip2px(24);
			EndY   = y-GlobalInfo.getInstance().dip2px(24);
			
		}
		else{
			StartY = y+height;
			EndY   = y+height;
		}
		//文字的运动路线图
		mAnimText=createTextAnimation(startX,x,StartY,EndY);
		mAnimText.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mIsRuning=true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The set does not fill after, so hiding the view keeps it from reappearing at its
				// start position.
				mTv.setVisibility(View.GONE);
				mIsRuning=false;
			}
		});
		
		// The base triggers the tip through this listener, which simply runs `startTextAnimation`.
		mListener=new TipsAnimation.AnimationListener() {
			@Override
			public void startAnima() {
				startTextAnimation();
			}
		};
		
		setAnimation(this);
	}
	
	/**开始动画*/
	public void startTextAnimation(){
		// Skips the start while the shared flag says an animation is running, so overlapping taps
		// do not restart it.
		if(null!=mTv&&null!=mAnimText&&!mIsRuning){
			mTv.setVisibility(View.VISIBLE);
			mTv.startAnimation(mAnimText);
		}
	}
	
	/**创建文字动画视图*/
	private TextView createTextAnimationView(Activity activity){
		TextView mTv=new TextView(activity);
		
		mTv.setBackgroundResource(R.drawable.shape_border_round_red);
		mTv.setText(mTipString);
		mTv.setGravity(Gravity.CENTER);
		mTv.setPadding(10, 10, 10, 10);
		// `Color.WHITE` as an int is -1, so the default color takes the early return in
		// `setWitchTextColor`, and this line is what makes the text white.
		mTv.setTextColor(Color.WHITE);
		
		//设置背景
		setWitchTextBackground(mTv);
		//Text Color
		setWitchTextColor(mTv);
		mAnim_mask_layout.addView(mTv);
		addViewToAnimLayout(mTv,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0,0);
		return mTv;
	}
	
	/**移动动画的内容*/
	private AnimationSet createTextAnimation(int startX,int x,int startY,int y){
		//Y轴摇摆的动画
		int ShakeDistance = mShowLocation == LOCATION_UP?-10:10;
		TranslateAnimation translateAnimationX = new TranslateAnimation(startX, x, 0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		translateAnimationX.setDuration(300);
		
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, startY,y);
		translateAnimationY.setInterpolator(new LinearInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationY.setFillAfter(true);
		translateAnimationY.setDuration(300);
		
		// The fade starts 2000 ms in and lasts 1000 ms, so the whole tip ends after 3000 ms.
		AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f, 0f);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setStartOffset(2000);
		alphaAnimation.setDuration(1000);
		
		//文字摇摆的动画
		final TranslateAnimation translateAnimationUp = new TranslateAnimation(0, 0, 0,ShakeDistance);
		translateAnimationUp.setInterpolator(new LinearInterpolator());
		// Four reversed repeats give five 100 ms passes. The 320 ms offset starts them just after
		// the 300 ms slide, and the repeat listener clears the offset for later passes.
		translateAnimationUp.setRepeatCount(4);
		translateAnimationUp.setRepeatMode(Animation.REVERSE);
		translateAnimationUp.setFillAfter(true);
		translateAnimationUp.setStartOffset(320);
		translateAnimationUp.setDuration(100);
		
		translateAnimationUp.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				translateAnimationUp.setStartOffset(0);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		/*组合动画*/
		AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(translateAnimationX);
        animationSet.addAnimation(translateAnimationY);
        animationSet.addAnimation(translateAnimationUp);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
	}
	
	
	/**
	 * 设置textView的背景颜色
	 * @param background 彩色值或者资源 iD
	 * @param mode 模式为颜色，或者为资源模式
	 */
	public void setTipBackgroundColor(int background,int mode){
		mTextBackground = background;
		mTextFlag       = mode;
		setWitchTextBackground(mTv);
	}
	
	
	/**
	 * 提示Text的字体颜色
	 * @param color 颜色值
	 */
	public void setTipTextColor(int color){
		mTextColor = color;
		mTv.setTextColor(mTextColor);
	}
	
	
	@SuppressLint("NewApi")
	private void setWitchTextBackground(TextView mTv){
		//设置背景
		if(mTextBackground!=null){
			switch(mTextFlag){
			case COLOR_MODE:
				int Color=(Integer)mTextBackground;
				mTv.setBackgroundColor(Color);
				break;
			case RESOURCE_MODE:
				int resId=(Integer)mTextBackground;
				mTv.setBackgroundResource(resId);
				break;
			case 2:
				Drawable drawable=(Drawable)mTextBackground;
				mTv.setBackground(drawable);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * A color of -1 skips the call, leaving the color already set on the view.
	 */
	private void setWitchTextColor(TextView mTV){
		if(mTextColor==-1){
			return;
		}
		mTV.setTextColor(mTextColor);
	}


}
