/*
 * Binds one bonus-points product to a grid cell. The cell is inflated from the layout, and its
 * image, name and price views are cached in a ViewHolder kept in the view's tag. The views are
 * then filled for each position. Every bound cell gets a click listener that opens that product's
 * detail and reports a points-mall click. Images are requested at 76 by 70 dp, converted to pixels
 * once and reused.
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

public class BonusPointsMallProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	//data
	private Point mPoint;
	
	public BonusPointsMallProductItemViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}

	//inner class
	public static class PointsMallProduct extends ItemViewTypeHelperManager.ItemViewData {
		/**
		 * Filled by BonusPointsMallFragment.parseProductsData from one entry of exchangeProducts.
		 */
		public int mProductId;
		public String mName;
		public int mPrice;
		public String mImageUrl;
	}

	private class ViewHolder{
		public ImageView image;
		public TextView name;
		public TextView price;
	}
	
	//public methods
	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.image = (ImageView)view.findViewById(R.id.image_points);
		viewHolder.name = (TextView)view.findViewById(R.id.textview_pointsmall_name);
		viewHolder.price = (TextView)view.findViewById(R.id.textview_pointsmall_price);
		
		View countView = view.findViewById(R.id.layout_count);
		// The count layout is hidden on every points-mall cell.
		countView.setVisibility(View.GONE);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		// The view must come from createItemView and the data must be a PointsMallProduct, or
		// these casts throw.
		PointsMallProduct product = (PointsMallProduct)data;
		
		viewHolder.name.setText(product.mName);
		// The price is shown as a plain integer with no money formatting.
		viewHolder.price.setText(String.valueOf(product.mPrice));

		loadImage(viewHolder.image, product.mImageUrl);
		
		//设置监听器：跳转到商品详情
		View.OnClickListener onClickListener = new BonusPointsMallFragment.ProductDetailOfBonusPointsOnClickListener(product, "积分商城-跳转到积分商品详情");
		// A new listener on each bind makes a recycled cell open the product it shows now, not the
		// one bound before.
		view.setOnClickListener(onClickListener);
	}

	// private methods
	private void loadImage(ImageView imgView, String url) {
		ImageLoaderUtils.loadImage(imgView, url, R.drawable.default_product_image_small, getImageSize());
	}

	private Point getImageSize() {
		if (mPoint == null) {
			int w = GlobalInfo.getInstance().dip2px(76);
			int h = GlobalInfo.getInstance().dip2px(70);
			mPoint = new Point(w, h);
		}
		return mPoint;
	}
}
