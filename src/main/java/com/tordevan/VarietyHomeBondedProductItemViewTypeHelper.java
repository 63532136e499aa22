/*
 * Builds and fills list rows for a bonded product on the home screen. createItemView inflates the
 * row, sizes its image and blocks from the screen width, and stores child views in a ViewHolder
 * set as the view's tag. updateData reads that holder to show the brief, current price,
 * struck-through original price and image. The image is either the full-width banner size or a
 * square whose side is the banner height, chosen by the constructor flag. One click listener
 * instance is shared by all rows and finds its product through the item layout's tag.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class VarietyHomeBondedProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	private static class ViewHolder {

		public ViewGroup mLayoutOfItem;

		public TextView mProductTag;
		public TextView mBrief;
		public TextView mPrice;
		public TextView mOriginPrice;

		public ImageView mImage;

	}

	private Point mImageSize = null;
	private Point mSmallImageSize = null;
	private boolean mIsBigIamge = false;

	/**
	 * Shared by every row this helper creates; rows are told apart only by the tag set in
	 * updateData.
	 */
	private ProductListFragment.GoProductDetailClickListener mGoProductDetailListener = new ProductListFragment.GoProductDetailClickListener();

	public VarietyHomeBondedProductItemViewTypeHelper(Context context,
			int itemLayoutId, boolean isBigIamge) {
		super(context, itemLayoutId);

		mIsBigIamge = isBigIamge;
	}

	@Override
	public View createItemView() {

		View view = super.createItemView();

		ViewHolder holder = new ViewHolder();

		holder.mProductTag = (TextView) view.findViewById(R.id.tv_productTag);
		holder.mBrief = (TextView) view.findViewById(R.id.tv_brief);
		holder.mPrice = (TextView) view.findViewById(R.id.tv_price);
		holder.mOriginPrice = (TextView) view.findViewById(R.id.tv_originPrice);
		GlobalInfo.getInstance().setTextStrikethru(holder.mOriginPrice);
		

		holder.mImage = (ImageView) view.findViewById(R.id.iv_image);
		Point imageSize = getImageSize();
		WidgetController.setViewSize(holder.mImage, imageSize.x, imageSize.y);

		// The info block starts right of a small square image plus 10dp, whatever the big-image
		// flag; with a 506 px square that is 506 px plus 10dp converted to pixels.
		int xPos = getSmallImageSize().y + GlobalInfo.getInstance().dip2px(10.0F);
		View productInfoLayout = view.findViewById(R.id.layout_productInfo);
		WidgetController.setLayoutX(productInfoLayout, xPos);

		holder.mLayoutOfItem = (ViewGroup) view
				.findViewById(R.id.layout_brandItem);

		imageSize = getBigImageSize();
		WidgetController.setViewSize(holder.mLayoutOfItem, imageSize.x,
				imageSize.y);

		mGoProductDetailListener
				.setReportValue("首页-极速免税商品详情");
		holder.mLayoutOfItem.setOnClickListener(mGoProductDetailListener);

		view.setTag(holder);

		return view;
	}

	/**
	 * Joins symbol and amount text with no separator, e.g. symbol ¥ and amount 99 show ¥99.
	 */
	private void updatePrice(TextView viewOfPrice, ProductItemBaseViewTypeHelper.ProductPrice price) {

		String finalText = price.mMoneySymbol;
		finalText += price.mAmountText;

		viewOfPrice.setText(finalText);
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {

		ViewHolder holder = (ViewHolder) view.getTag();

		// Assumes the item data is a CategoryProductInfo; any other type fails the cast.
		VarietyHomeProductItemViewTypeHelper.CategoryProductInfo productInfo = (VarietyHomeProductItemViewTypeHelper.CategoryProductInfo) itemData;

		holder.mLayoutOfItem.setTag(productInfo);

		holder.mBrief.setText(productInfo.mBrief);
		updatePrice(holder.mPrice, productInfo.mPrice2);
		updatePrice(holder.mOriginPrice,
				productInfo.mDesignatedShopPrice);

		// 加载图片
		String url = productInfo.mImageUrl;
		ImageLoaderUtils.loadImage(holder.mImage, url,
				R.drawable.default_product_image_middle, getImageSize());

	}

	private Point getImageSize() {

		if (mIsBigIamge)
			return getBigImageSize();

		return getSmallImageSize();
	}

	private Point getSmallImageSize() {

		if (this.mSmallImageSize != null) {
			return mSmallImageSize;
		}

		Point imageSize = getBigImageSize();

		// Square whose side equals the banner height: a 1080x506 banner gives 506x506.
		this.mSmallImageSize = new Point(imageSize.y, imageSize.y);

		return mSmallImageSize;
	}

	private Point getBigImageSize() {

		if (this.mImageSize != null) {
			return mImageSize;
		}

		Point deviceWindowSize = GlobalInfo.getInstance()
				.loadDeviceWindowSize();

		int padding = 0;
		int width = deviceWindowSize.x - padding;
		// Fixed 640:300 aspect; with a 1080 px window width, 1080*300/640 = 506 after integer
		// division. The result is computed once and cached in mImageSize for this helper.
		int height = width * 300 / 640;

		this.mImageSize = new Point(width, height);

		return mImageSize;
	}

}
