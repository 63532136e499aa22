/*
 * Builds and binds order confirmation rows for shopping cart products. createItemView keeps the
 * row's image, text views and click target in a holder tag, and updateData fills them from a
 * ShopcartProductItem, formatting both prices and an "x N" quantity and making the image URL
 * absolute before loading the image at a fixed size. The click target carries the bound item as
 * its tag; its listener reads it back, opens the product detail screen and then reports statistics
 * events that differ for live-show items. The image size is worked out once per helper and reused
 * for every row.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class OrderConfirmProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	
	/**
	 * Target size for row images; null until the first updateData call computes it.
	 */
	private Point	mSuitableImageSize = null;
    
    public OrderConfirmProductItemViewTypeHelper(Context context, int itemViewLayout) {
		super(context, itemViewLayout);
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mImage = (ImageView)view.findViewById(R.id.iv_image);
		viewHolder.mImageLayout = view.findViewById(R.id.layoutOfImage);
		viewHolder.mBrief = (TextView)view.findViewById(R.id.tv_brief);
		viewHolder.mProperty = (TextView)view.findViewById(R.id.tv_properties);
		viewHolder.mPrice = (TextView)view.findViewById(R.id.tv_price);
		viewHolder.mOriginPrice = (TextView)view.findViewById(R.id.tv_originPrice);
		// Applied once when the row is created rather than on each bind.
		GlobalInfo.getInstance().setTextStrikethru(viewHolder.mOriginPrice);
		
		viewHolder.mNumber = (TextView)view.findViewById(R.id.tv_count);
		
		viewHolder.mLayoutOfGoProduct = view.findViewById(R.id.layout_goProduct);
		viewHolder.mLayoutOfGoProduct.setOnClickListener(new OrderConfirmProductItemViewTypeHelper.MyGoProductDetailOnClickListener());
		
		view.setTag(viewHolder);
		
		return view;
	}
	
	/**
	 * The item argument is not read, so every row gets the same size: 79 by 108 dip, each
	 * converted to pixels by dip2px, then cached in mSuitableImageSize for later calls.
	 */
	private Point	getSuitableImageSize(ShoppingcartGridItemViewTypeHelper.ShopcartProductItem dataInfo) {
		if (mSuitableImageSize != null) {
			return mSuitableImageSize;
		}
		
		// 添加计算适当图象大小的计算
		int maxWidth = 0;
		int maxHeight = 0;
		
		GlobalInfo.getInstance().loadDeviceWindowSize();
		maxWidth = GlobalInfo.getInstance().dip2px(79);
		maxHeight = GlobalInfo.getInstance().dip2px(108);
		
		mSuitableImageSize = new Point(maxWidth, maxHeight);
		return mSuitableImageSize;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData dataInfo, int position) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		
		// Items bound by this helper must be ShopcartProductItem instances, or this cast throws
		// ClassCastException.
		ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem = (ShoppingcartGridItemViewTypeHelper.ShopcartProductItem) dataInfo;
		
		viewHolder.mBrief.setText(productItem.mBrief);
		viewHolder.mProperty.setText(productItem.mProperties);
		viewHolder.mPrice.setText(Utility.getInstance().getMoneyFormatText(productItem.mPrice));
		
		viewHolder.mOriginPrice.setText(Utility.getInstance().getMoneyFormatText(productItem.mOriginPrice));
		// A quantity of 3 shows as "x 3".
		String text = String.format("x %d", productItem.mNumber);
		viewHolder.mNumber.setText(text);
		
		// The click listener reads this tag to find which product to open.
		viewHolder.mLayoutOfGoProduct.setTag(productItem);
		viewHolder.mImageLayout.setTag(productItem);
		
		Point suitableSize = getSuitableImageSize(productItem);
		String imageUrl = productItem.mImageUrl;
		// A relative path such as "a/b.jpg" becomes the shared image domain plus "/a/b.jpg";
		// anything starting with "http", https included, is used as is, and null passes through
		// unchanged.
		if (imageUrl!=null && !imageUrl.startsWith("http")) {
			imageUrl = ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain + "/" + imageUrl;
		}
        // mBaseAdapter comes from the base helper and is handed to the shared loader together with
        // the cached size.
        ProductItemBaseViewTypeHelper.loadImage(mBaseAdapter, viewHolder.mImage, imageUrl, suitableSize);
	}
	
	private class ViewHolder {
		public ImageView mImage;
		public View mImageLayout;
		public TextView mBrief;
		public TextView mProperty;
		public TextView mPrice;
		public TextView mOriginPrice;
		public TextView mNumber;
		public View mLayoutOfGoProduct;
	}
	
	public static class GoProductDetailOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The tag set in updateData must be a
			// ProductItemBaseViewTypeHelper.ProductInfoItemData, or this cast throws.
			ProductItemBaseViewTypeHelper.ProductInfoItemData info = (ProductItemBaseViewTypeHelper.ProductInfoItemData)v.getTag();
			if (info != null) {
				String imageUrl = info.mImageUrl;
				if (imageUrl!=null && !imageUrl.startsWith("http")) {
					// Same relative-path rule as in updateData, but using the ProductInfoItemData
					// image domain.
					imageUrl = ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain + "/" + info.mImageUrl;
				}
				CommentDetailProductItemViewTypeHelper.gotoProductDetailFragment(v.getContext(), info.mProductId, info.mIsLiveShow, imageUrl);
			}
		}
	}
	
	private class MyGoProductDetailOnClickListener extends GoProductDetailOnClickListener {
		@Override
		public void onClick(View v) {
			// Navigation runs first; the statistics below are sent afterwards, and only when an
			// item is tagged.
			super.onClick(v);
			
			ProductItemBaseViewTypeHelper.ProductInfoItemData info = (ProductItemBaseViewTypeHelper.ProductInfoItemData)v.getTag();
			if (info != null) {
				// Non-live items send two events, a ProductDetail event carrying the item's source
				// value and a Click event; live-show items send one Click event with a different
				// label.
				if (!info.mIsLiveShow) {
					StatisticsDataHelper.EventClickReportData loadReportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
					loadReportData.appendParam("From", info.mFromValue);
					StatisticsDataHelper.getInstance().report(loadReportData);
					
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "订单清单-打开商品详情");
					StatisticsDataHelper.getInstance().report(reportData);
				} else {
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "订单清单-打开直播商品详情");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
	}
}
