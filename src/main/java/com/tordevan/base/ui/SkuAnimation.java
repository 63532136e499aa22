/*
 * Shows a tip bubble (a SkuText) pointing at a target rectangle, either above or below it, and
 * animates it. Both constructors pass on to Init. Init pads short text, builds and positions the
 * bubble in the inherited mask layout, and builds the animation set. It then registers an
 * inherited listener whose startAnima plays that set. The animation listener makes the bubble
 * visible when the set starts and GONE when it ends, so the bubble is only on screen while
 * animating. The placement math centres the bubble on the target, clamps it to the screen edges
 * and shifts the pointer triangle so it still aims at the target's centre.
 */
package com.tordevan.base.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.R;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.TipsAnimation;

import java.util.regex.Pattern;

public class SkuAnimation  extends TipsAnimation{
	/**
	 * Options read once during Init. NullData (-1) marks a colour as unset, which falls back to
	 * the red rounded background and white text. Because -1 is also the int value of opaque white,
	 * a white colour given here is treated as unset.
	 */
	public static class SkuAnimationConfig{
		public static final int NullData = -1;
		public int mPosition = LOCATION_UP;
		public int mTextColor = NullData;
		/**
		 * Maximum bubble width in pixels. It is used both as the TextView's max width and as the
		 * wrap width when estimating the line count.
		 */
		public int mFixWidth = GlobalInfo.getInstance().dip2px(125); // default is 125dip.
		public int mBackgroundColor = NullData;
		public boolean mIsShake = true;
	}
	
	public static final int LOCATION_UP = 1;
	public static final int LOCATION_DOWN = 2;
	private String mTipString = " ";
	private SkuText mTv;
	private Animation mAnim;
	/**
	 * Overwritten in Init with 10dip converted to pixels, so the literal 10 never reaches layout.
	 */
	private int mTextPadding = 10;
	public SkuAnimationConfig mConfig;
	public SkuAnimation(Activity activity, int X, int Y,int  viewWidth,int  viewHeight, String TipString,SkuAnimationConfig config) {
		super(activity);
		Init(activity, X, Y, viewWidth, viewHeight, TipString, config);
	}

	public SkuAnimation(View RootView, int X, int Y, int viewWidth,
            int viewHeight,  String TipString,SkuAnimationConfig config) {
        super(RootView);
		// The view's context must be an Activity; any other Context type makes this cast throw
		// ClassCastException.
		Activity activity =(Activity)RootView.getContext();
		Init(activity, X, Y, viewWidth, viewHeight, TipString, config);		
	}
	

	private void Init(Activity activity, int X, int Y,int  viewWidth,int  viewHeight, String TipString,SkuAnimationConfig config){
		mTextPadding = GlobalInfo.getInstance().dip2px(10);
		mConfig = config;
		// Text shorter than 4 chars gets two spaces on each side so the bubble is not too narrow,
		// e.g. "OK" becomes "  OK  ". A null TipString throws here.
		if (TipString.length() < 4){
			mTipString = "  " + TipString + "  ";
		}else{
			mTipString = TipString;
		}		
		// Order matters: the view reads mConfig and mTipString, and createAnimation reads
		// mConfig.mIsShake, so both fields must be set first.
		mTv = createTextAnimationView(activity, X, Y,viewWidth,viewHeight);
		mAnim = createAnimation();
		mAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mTv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mTv.setVisibility(View.GONE);
			}
		});
		mListener = new AnimationListener(){
		    
            @Override
            public void startAnima() {
                startTextAnimation();
            }};
        setAnimation(this);
	}
	
	public void startTextAnimation(){
		if (mTv != null && mAnim != null){
			mTv.startAnimation(mAnim);
		}
	}
	
	/**
	 * Hides the bubble directly instead of relying on onAnimationEnd to set it GONE.
	 */
	public void ClearTextAnimation(){
		if (mTv != null && mAnim != null){
			mTv.clearAnimation();
			mTv.setVisibility(View.GONE);
		}
	}
	

	
	private SkuText createTextAnimationView(Activity activity, int X, int Y,int  viewWidth,int  viewHeight) {
		SkuText v;
		// Above the target the triangle sits under the text (SOUTH); below the target it sits over
		// the text (NORTH). The initial triangle margin is replaced by setSliceMargin further
		// down.
		if (mConfig.mPosition == LOCATION_UP){
			 v = new SkuText(activity, viewWidth/2, Slice.Direction.SOUTH);
		}else{
			 v = new SkuText(activity, viewWidth/2, Slice.Direction.NORTH);			
		}
		
		if (mConfig.mBackgroundColor != SkuAnimationConfig.NullData){
			int color = mConfig.mBackgroundColor;
			GradientDrawable bgShape = new GradientDrawable();
			bgShape.setColor(color);
			bgShape.setCornerRadius(GlobalInfo.getInstance().dip2px(5));
			bgShape.setStroke(0, color);
			v.mTv.setBackgroundDrawable(bgShape);
			v.setSliceColor(color);
		}else{
			v.mTv.setBackgroundResource(R.drawable.shape_border_round_red);
		}
		v.mTv.setText(mTipString);
		v.mTv.setGravity(Gravity.LEFT);
		v.mTv.setPadding(mTextPadding, mTextPadding/2, mTextPadding, mTextPadding/2);
		// White is the default; setWitchTextColor then overrides it only when mTextColor is set.
		v.mTv.setTextColor(Color.WHITE);
		v.mTv.setTextSize(11);
		v.mTv.setMaxWidth(mConfig.mFixWidth);
		setWitchTextColor(v.mTv);
		mAnim_mask_layout.addView(v);
		
		// Line estimate, e.g. with 20px padding (paddingWidth 40) and mFixWidth 250: a 300px
		// string gives 300/210 ≈ 1.43, so 2 lines and one extra font height in scrollHeight.
		int InitX = X;
		int paddingWidth = mTextPadding * 2;
		Paint pFont = v.mTv.getPaint();
		float strLength = pFont.measureText(mTipString);
		float floatTextLine = strLength/(mConfig.mFixWidth - paddingWidth);
		int textLine = (int) Math.ceil(floatTextLine);
        Paint.FontMetrics fm = pFont.getFontMetrics();
		float fFontHeight = (float) Math.ceil(fm.descent - fm.ascent);
		int scrollHeight = 0;
		if (textLine > 1 ){
			scrollHeight = (int)((textLine-1) * fFontHeight);
		}
		// Centres the bubble on the target. Wrapped text uses the full fixed width, e.g. X +
		// viewWidth/2 - 125. A 100px single line uses its own width, X + viewWidth/2 - 70.
		if (strLength > (mConfig.mFixWidth - paddingWidth)){
			InitX += (viewWidth/2 - mConfig.mFixWidth/2);
		}else {
			InitX += (viewWidth/2 - (int)(paddingWidth + strLength)/2);	
		}		
		int endY=0;
        if (mConfig.mPosition == LOCATION_UP){
        	// Above: rises 38dip above Y, plus the height of any extra lines so a taller bubble
        	// still ends just above the target. Below: starts at the target's bottom edge.
        	endY = Y - GlobalInfo.getInstance().dip2px(28) - GlobalInfo.getInstance().dip2px(10)- scrollHeight;
		}else{
			endY = Y + viewHeight;			
		}
        // offsetEnd is the room left between the bubble's right edge and the screen's right edge.
        // The triangle margin is half the bubble width, which is the centre of the target.
        float offsetEnd = 0 ;
		if (textLine > 1){
			offsetEnd = GlobalInfo.getInstance().loadDeviceWindowSize().x - InitX - mConfig.mFixWidth;
			v.setSliceMargin(mConfig.mFixWidth / 2);
		}else{
			offsetEnd = GlobalInfo.getInstance().loadDeviceWindowSize().x - InitX - (paddingWidth + strLength);
			v.setSliceMargin((int)(paddingWidth + strLength) / 2);
		}
		
		// Right overflow, e.g. screen 1080, InitX 900, width 250 gives offsetEnd -70. InitX
		// becomes 830 and the margin becomes 125+70=195, so the triangle moves right by as much as
		// the bubble moved left.
		if (offsetEnd < 0){
			InitX = (int) Math.ceil(InitX + offsetEnd);
			if (textLine > 1){
				v.setSliceMargin(mConfig.mFixWidth / 2 - (int) offsetEnd);				
			}else{
				v.setSliceMargin((int) (paddingWidth + strLength) / 2 - (int) offsetEnd);	
			}
		}
		//SKU located in the far left.		
		if (InitX < 0){
			if (textLine > 1){
				v.setSliceMargin(mConfig.mFixWidth / 2 + InitX);		
			}else{
				v.setSliceMargin((int) (paddingWidth + strLength) / 2 + InitX);			
			}					
			InitX = 0;
		}
		addViewToAnimLayout(v, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, InitX, endY);
		return v;
	}
	
	
        
    /**
     * Converts half-width to full-width: a space becomes the ideographic space (12288), and ASCII
     * 33..126 are shifted by 65248, e.g. '!' (33) becomes 65281. Other chars pass through
     * unchanged, and null is returned as null.
     */
    private static String ToDBC(String src) {  
        final char SBC_SPACE = 12288;   
        final char DBC_SPACE = 32;   
        final char DBC_CHAR_START = 33;   
        final char DBC_CHAR_END = 126;   
     
        final int CONVERT_STEP = 65248;   
     
        if (null != src) {  
            StringBuilder buf = new StringBuilder(src.length());  
            
            char[] ca = src.toCharArray();   
            for (int i = 0; i < ca.length; i++) {   
                if (ca[i] == DBC_SPACE) { // 如果是半角空格   
                    buf.append(SBC_SPACE);  // 则替换成全角空格   
                } else if ((ca[i] >= DBC_CHAR_START) && (ca[i] <= DBC_CHAR_END)) { // 如果是半角符号(除空格外)   
                    buf.append((char) (ca[i] + CONVERT_STEP));   
                } else {   
                    buf.append(ca[i]);   
                }   
            }   
            src = buf.toString();   
        }  
        return src;  
    }
    
    /**
     * Maps full-width brackets, exclamation mark, colon, comma and parentheses to ASCII, deletes 『
     * and 』, and trims. A null argument throws.
     */
    public static String stringFilter(String str){            
        str = str.replaceAll("【", "[").replaceAll("】", "]")            
                 .replaceAll("！", "!").replaceAll("：", ":");  
        str = str.replace("，", ",").replace("（", "(").replace("）", ")");
        //Filter "『" , "』"           
        String regEx = "[『』]"; 
        Pattern p = Pattern.compile(regEx); 
        return p.matcher(str).replaceAll("").trim();            
    } 

	//mText Animation
	private Animation createTextAnimation() {
		return shakeAnimation(3);
	}

	/**
	 * Bobs the view up to 5px upward, with the CycleInterpolator making it swing counts times
	 * within 1000ms. The 1000ms start offset lets it begin after the 500ms scale-in has finished.
	 */
	private Animation shakeAnimation(int counts) {
		Animation translateAnimation = new TranslateAnimation(0, 0, 0, -5);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setStartOffset(1000);
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}
	/**
	 * Grows the bubble from nothing to full size around its own centre over 500ms.
	 */
	private Animation scaleAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(500);
		return scaleAnimation;
	}
	private AnimationSet createAnimation() {
		Animation scaleAnima = scaleAnimation();
		Animation shakeAnima = null;
		if (mConfig.mIsShake){
			shakeAnima = createTextAnimation();
		}

		// false lets each child keep its own interpolator. With shake the whole set lasts 2000ms,
		// and without it 500ms, after which onAnimationEnd hides the bubble.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(scaleAnima);
		if (mConfig.mIsShake){
			set.addAnimation(shakeAnima);
		}
		return set;
	}
	
	/**
	 * Only overrides the colour when one was configured, leaving the white default otherwise.
	 */
	private void setWitchTextColor(TextView tv){
		if (mConfig.mTextColor != SkuAnimationConfig.NullData){
			tv.setTextColor(mConfig.mTextColor);			
		}
	}
	
	/**
	 * Restyles an already built bubble with the same rounded shape Init uses, and recolours the
	 * triangle to match. Call it only after construction, since it uses mTv.
	 */
	public void setTipBackRescoureTextColor(int color){
		GradientDrawable bgShape = new GradientDrawable();
		bgShape.setColor(color);
		bgShape.setCornerRadius(GlobalInfo.getInstance().dip2px(5));
		bgShape.setStroke(0, color);
		mTv.mTv.setBackgroundDrawable(bgShape);
		mTv.setSliceColor(color);
	}
}
