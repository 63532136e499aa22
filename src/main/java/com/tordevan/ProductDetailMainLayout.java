/*
 * Dismisses the SKU floating image whenever a touch passes through this layout on its way to the
 * children, and then leaves normal interception unchanged.
 */
package com.tordevan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ProductDetailMainLayout extends LinearLayout{
	public ProductDetailMainLayout(Context contex){
		super(contex);
	}
	public ProductDetailMainLayout(Context contex,AttributeSet attrs){
		super(contex,attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		FloatingView.SkuImageFloatingView.getInstance().removeFloatingView();
		return super.onInterceptTouchEvent(ev);
	}
}
