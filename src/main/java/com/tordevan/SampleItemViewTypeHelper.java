/*
 * Supplies the item view for one list row type: it inflates the layout through the base helper,
 * attaches a fresh view holder as the view's tag, and lets the row be filled per position in
 * updateData. It also computes a square image size once and caches it for reuse.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class SampleItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
		
	private Point mImageSize = null;
	
	public SampleItemViewTypeHelper(Context context,int layoutId) {
		super(context, layoutId);
	}

	//how to define item
	public static class SampleItemInfo extends ItemViewTypeHelperManager.ItemViewData{
				
		public String mName;

	}
	
	@Override
	public View createItemView(){
		
		View itemView = super.createItemView();
		ViewHolder holder = new ViewHolder();
		
		// The holder rides on the view as its tag so later code can get it back from the view; its
		// icon and title fields are still null at this point.
		itemView.setTag(holder);
		
		return itemView;
	}
	
	@Override
	public void updateData(View itemView,ItemViewTypeHelperManager.ItemViewData data,int position){
		
	}
	
	
	private class ViewHolder{
		
		
		public ImageView icon;
		
		public TextView title;
		
	}
	
	
	/**
	 * Converts 79 dip to pixels with GlobalInfo.dip2px on the first call and caches a square Point
	 * of that width, so every later call returns that same object.
	 */
	private Point getImageSize(){
		if (null != this.mImageSize)
			return this.mImageSize;
		
		int width = GlobalInfo.getInstance().dip2px(79.0f);
		
		this.mImageSize = new Point(width,width);
		
		return this.mImageSize;
		
	}
}
