/*
 * Base for tip animations drawn on an overlay layer. Each constructor adds a transparent,
 * full-size vertical LinearLayout to the window's root view and keeps it in mAnim_mask_layout.
 * Subclasses size and offset their views through addViewToAnimLayout and set mListener. An
 * instance can also hold other TipsAnimation objects, and startAnimation calls each one's listener
 * in the order they were added.
 */
package com.tordevan.base;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class TipsAnimation 
{
	public void setAnimation(TipsAnimation anima)
	{
		mAnimationList.add(anima);
	}
	public void clearAnimation()
	{
		mAnimationList.clear();
	}
	public void startAnimation()
	{
		int animaCount=mAnimationList.size();
		if(animaCount>0)
		{
			for(int i=0;i<animaCount;i++)
			{
				TipsAnimation anima=mAnimationList.get(i);
				// Each added animation must have set its mListener, or this throws
				// NullPointerException.
				anima.mListener.startAnima();
			}
		}
	}
	protected AnimationListener mListener;
	public static interface AnimationListener
	{
		//开始下一个画面动画
		public void  startAnima();
	}
	private List<TipsAnimation> mAnimationList=new ArrayList<TipsAnimation>();
	
	protected ViewGroup mAnim_mask_layout; 
	/**
	 * Field initializers run before the constructor body, so screenSize is already set when
	 * subclass constructors run.
	 */
	protected Point screenSize=com.tordevan.base.GlobalInfo.getInstance().loadDeviceWindowSize();
	
	
	public TipsAnimation(Activity activity)
	{
		creatMainView(activity);
	}
	public TipsAnimation(View rootView)
	{
		creatMainView(rootView);
	}
	
	private void creatMainView(Activity activity)
	{
		// The field is still null during construction, so every instance adds its own new overlay
		// layer.
		if(mAnim_mask_layout==null)
		{
			mAnim_mask_layout=creatAnimationArea(activity);				
		}
	}
	private void creatMainView(View RootView)
	{
		if(mAnim_mask_layout==null)
		{
			mAnim_mask_layout=creatAnimationArea(RootView);				
		}
	}
	
	/**
	 * 初始化动画区域
	 */
	private ViewGroup creatAnimationArea(Activity activity)
	{
		//动画层
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(activity);   
		LinearLayout.LayoutParams pl =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 
		animLayout.setOrientation(LinearLayout.VERTICAL);
		animLayout.setLayoutParams(pl);
		animLayout.setBackgroundResource(android.R.color.transparent);
		// Added as the last child, it draws above the decor view's existing content.
		rootView.addView(animLayout);	
		return animLayout;
	}
	private ViewGroup creatAnimationArea(View RootView)
	{
		//动画层
		ViewGroup rootView = (ViewGroup) RootView.getRootView();
		LinearLayout animLayout = new LinearLayout(RootView.getContext());   
		LinearLayout.LayoutParams pl =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 
		animLayout.setOrientation(LinearLayout.VERTICAL);
		animLayout.setLayoutParams(pl);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);	
		return animLayout;
	}
	
	/**
	 * Only sets layout params, and the caller still adds the view to the layer. In the vertical
	 * layout, topMargin y counts from the bottom of the previous child, not from the top of the
	 * screen.
	 */
	protected void addViewToAnimLayout(View view,int sizex,int sizey,int x,int y)
	{
		LinearLayout.LayoutParams layout =new LinearLayout.LayoutParams(sizex, sizey); 
		layout.leftMargin=x;
		layout.topMargin=y;		
		view.setLayoutParams(layout);		
	}

}
