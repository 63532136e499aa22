/*
 * Builds and fills list rows for cart products that cannot be bought as they are, showing an
 * image, name, price, SKU properties and a stock message. createItemView inflates a row and stores
 * its child views in a ViewHolder tag. updateData reads that tag back, so it only works on views
 * made by createItemView.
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

public class FailureProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
	private Point size = null;

	public FailureProductItemViewTypeHelper(Context context, int layoutId)
	{
		super(context, layoutId);
	}

	@Override
	public View createItemView()
	{
		View view = super.createItemView();

		ViewHolder viewHolder = new ViewHolder();

		viewHolder.icon = (ImageView) view.findViewById(R.id.img_failure_product);

		viewHolder.skuType = (TextView) view.findViewById(R.id.tv_failure_product_skuType);

		viewHolder.price = (TextView) view.findViewById(R.id.tv_failure_product_price);

		viewHolder.name = (TextView) view.findViewById(R.id.tv_failure_product_name);

		viewHolder.failureDesc = (TextView) view.findViewById(R.id.tv_failure_product_failureDesc);
		
		viewHolder.opera = (TextView) view.findViewById(R.id.tv_failure_product_opera);

		view.setTag(viewHolder);

		return view;
	}
	
	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position)
	{
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		// The item data must be a ShopcartProductItem; the cast fails for any other ItemViewData.
		ShoppingcartGridItemViewTypeHelper.ShopcartProductItem shopcartProductItem = (ShoppingcartGridItemViewTypeHelper.ShopcartProductItem) itemData;
		viewHolder.price.setText(Utility.getInstance().getMoneyFormatText(shopcartProductItem.mPrice));
		viewHolder.name.setText(shopcartProductItem.mBrief);
		viewHolder.skuType.setText(shopcartProductItem.mProperties);

		// effective status: 2 = sku out of stock, 3 = product out of stock, 4 = stock running low
		if (shopcartProductItem.mEffectiveStatus == 2)
		{
			viewHolder.failureDesc.setText(mContext.getString(R.string.orders_filling_product_sku_stock_null));
		}
		else if(shopcartProductItem.mEffectiveStatus == 3)
		{
			viewHolder.failureDesc.setText(mContext.getString(R.string.orders_filling_product_stock_null));
		}
		else if (shopcartProductItem.mEffectiveStatus == 4)
		{
			String remainStorage = mContext.getString(R.string.orders_filling_product_stock_scantily);
			// A positive count appends the remaining stock; for example, 5 gives the low-stock
			// text, a comma, then the remain text formatted with 5.
			if (shopcartProductItem.mStorageNums > 0)
			{
				remainStorage = remainStorage + ","
						+ String.format(mContext.getString(R.string.orders_filling_product_stock_remain), shopcartProductItem.mStorageNums);
			}
			viewHolder.failureDesc.setText(remainStorage);
		}

		// The operation label is hidden on every row of this type.
		viewHolder.opera.setVisibility(View.GONE);

		// The URL joins the shared static image domain and the item's relative path with a slash;
		// the small default drawable shows until the image loads.
		ImageLoaderUtils.loadImage(viewHolder.icon,
				ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain + "/" + shopcartProductItem.mImageUrl,
				R.drawable.default_product_image_small, getSize());

	}
	
	/**
	 * The 60 dp square target size is computed once per helper and then reused for every row.
	 */
	private Point getSize()
	{
		if (size == null)
		{
			int size_val = GlobalInfo.getInstance().dip2px(60);
			size = new Point(size_val, size_val);
		}
		return size;
	}

	private class ViewHolder
	{
		public ImageView icon;
		public TextView skuType;
		public TextView price;
		public TextView name;
		public TextView failureDesc;
		public TextView opera;
	}

}
