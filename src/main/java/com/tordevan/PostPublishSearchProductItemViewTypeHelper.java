/*
 * Adapts the variety product item to the post-publishing picker. At creation it reveals an order
 * tag and makes the item layout the click target for selection. At each bind it shows or hides
 * that tag and hides the discount, hot-sell, time and original-price views. Images load straight
 * from the item URL when no shared image domain is set, and otherwise go through the parent's
 * handling.
 */
package com.tordevan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class PostPublishSearchProductItemViewTypeHelper extends VarietyHomeProductItemViewTypeHelper {

	/**
	 * Read in createItemView, so only views created after it is set get this listener.
	 */
	private View.OnClickListener mProductSelectedListener = null;

	public PostPublishSearchProductItemViewTypeHelper(Context context, int layoutID, BaseFragment fragment) {
		super(context, layoutID, fragment, true);
	}

	/**
	 * Relies on the parent view storing a VarietyProductItemViewHolder as the item view's tag.
	 */
	@Override
	public View createItemView() {
		View itemView = super.createItemView();
		VarietyProductItemViewHolder viewHolder = (VarietyProductItemViewHolder) itemView.getTag();

		viewHolder.mOrderShowTag = (TextView) itemView.findViewById(R.id.tv_orderShow);
		viewHolder.mOrderShowTag.setVisibility(View.VISIBLE);
		viewHolder.mLayoutOfItem = (ViewGroup) itemView.findViewById(R.id.layout_productItem);
		viewHolder.mLayoutOfItem.setOnClickListener(mProductSelectedListener);

		return itemView;
	}

	public void setProductSelectedListener(View.OnClickListener listener) {
		mProductSelectedListener = listener;
	}

	/**
	 * The order tag follows mIdInCart: an item id of 57 shows it and 0 hides it; visibility is
	 * written only when it differs, avoiding needless view updates.
	 */
	@Override
	public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData data, int currentPosition) {
		super.updateData(itemView, data, currentPosition);

		CategoryProductInfo itemData = (CategoryProductInfo) data;
		VarietyProductItemViewHolder viewHolder = (VarietyProductItemViewHolder) itemView.getTag();

		int visibility = ((itemData.mIdInCart > 0) ? View.VISIBLE : View.GONE);
		if (visibility != viewHolder.mOrderShowTag.getVisibility()) {
			viewHolder.mOrderShowTag.setVisibility(visibility);
		}

		if (View.GONE != viewHolder.mDiscount.getVisibility()) {
			viewHolder.mDiscount.setVisibility(View.GONE);
		}

		if (View.GONE != viewHolder.mHotSellTag.getVisibility()) {
			viewHolder.mHotSellTag.setVisibility(View.GONE);
		}

		if (View.GONE != viewHolder.mLayoutOfTime.getVisibility()) {
			viewHolder.mLayoutOfTime.setVisibility(View.GONE);
		}
	}

	/**
	 * When the shared domain is empty, the raw item URL is loaded at this helper's image size;
	 * otherwise the parent builds the image address.
	 */
	@Override
	protected void updataProductImage(ProductItemBaseViewTypeHelper.ViewHolder viewHolder,
			ProductItemBaseViewTypeHelper.ProductInfoItemData dataInfo) {

		if (TextUtils.isEmpty(ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain)) {
			loadImage(mBaseAdapter, viewHolder.mImage, dataInfo.mImageUrl, getImageSize());
		} else {
			super.updataProductImage(viewHolder, dataInfo);
		}
	}

	/**
	 * The original price view is always hidden in this picker, whatever price the item carries.
	 */
	@Override
	protected void updateOriginPrice(CategoryProductInfo dataInfo, VarietyProductItemViewHolder viewHolder) {

		ProductItemBaseViewTypeHelper.ProductPrice shopPrice = dataInfo.mDesignatedShopPrice;
		
		viewHolder.mOriginPrice.setVisibility(View.GONE);
	}

}
