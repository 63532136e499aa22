/*
 * Binds one product row per item: price, brief, a checked or unchecked image and a product
 * picture. createItemView stores a ViewHolder on the view's tag, and updateData reads it back to
 * fill the row from a ShoppingcartAvailableSample.SampleItem.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;

public class PresentProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	
	/**
	 * Computed once by getSize and reused for every row.
	 */
	private Point size = null;

	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.icon = (ImageView)view.findViewById(R.id.img_present_product);
		viewHolder.status = (ImageView)view.findViewById(R.id.img_present_product_checkStatus);
		viewHolder.price = (TextView)view.findViewById(R.id.tv_present_product_price);
		viewHolder.title = (TextView)view.findViewById(R.id.tv_present_product_name);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(View view, ItemViewData itemData, int position) {
		ViewHolder holder = (ViewHolder)view.getTag();
		// Item data must be a SampleItem or the cast throws.
		ShoppingcartAvailableSample.SampleItem data = (ShoppingcartAvailableSample.SampleItem)itemData;
		holder.price.setText(Utility.getInstance().getMoneyFormatText(data.mPrice));
		holder.title.setText(data.mBrief);
		// mIsSelected picks between the two check images.
		if(data.mIsSelected)
		{
			holder.status.setImageResource(R.drawable.gwc_gou4);
		}
		else
		{
			holder.status.setImageResource(R.drawable.gwc_gou5);
		}
		ImageLoaderUtils.loadImage(holder.icon, data.mImageUrl, R.drawable.default_product_image_small, getSize());
	}
	
	/**
	 * Lazily builds a square of 50 dp converted to pixels and reuses it on later calls.
	 */
	private Point getSize() { 
		if(size == null)
		{
			int width = GlobalInfo.getInstance().dip2px(50);
			size = new Point(width, width);
		}
		return size;
	}
	
	private class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView price;
		public ImageView status;
	}
	public PresentProductItemViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}
}
