/*
 * Binds the rows of a list of shopping-cart sample items that the user can select. Each row shows
 * an image, a brief text, a struck-through price and a selected/unselected marker. createItemView
 * builds a row once and keeps its child views in a ViewHolder stored as the row's tag. updateData
 * refills that holder for each item and tags the clickable areas with the item so the listeners
 * can read it back. updateItemData must run before any selection click, because
 * SampleOnClickListener counts selections in the stored list against the stored maximum.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.util.List;

public class ShoppingcartProbationViewTypeHelper extends
		ItemViewTypeHelperManager.ItemViewTypeHelper {

	/**
	 * Static, so one listener is shared by every instance; it is called with -1 after each
	 * accepted toggle.
	 */
	private static OnProbationCheckListener mCheckListener = null;

	/**
	 * List that SampleOnClickListener counts selections in; it stays null until updateItemData
	 * supplies it.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> sampleList;

	/**
	 * Stays 0 until updateItemData runs, and with 0 every attempt to select shows the limit
	 * message.
	 */
	private int mMaxSampleCount = 0;
	/**
	 * Computed on first use and reused for every row, since it does not depend on the item.
	 */
	private Point mSuitableImageSize = null;

	private class ViewHolder {
		public ImageView mImage;
		public View mImageLayout;
		public ImageView mCheckedImage;
		public View mLayoutChecked;
		public TextView mBrief;
		public TextView tv_originPrice;
		public View mLayoutOfGoProduct;
	}

	public abstract static class OnProbationCheckListener {
		public abstract void onCheck(int count);
	}

	public ShoppingcartProbationViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public View createItemView() {
		View layout = super.createItemView();

		ViewHolder holder = new ViewHolder();
		holder.mImage = (ImageView) layout.findViewById(R.id.iv_image);
		holder.mImageLayout = layout.findViewById(R.id.layoutOfImage);
		holder.mCheckedImage = (ImageView) layout
				.findViewById(R.id.iv_checkedImage);
		holder.mLayoutChecked = layout.findViewById(R.id.layout_checked);
		holder.mBrief = (TextView) layout.findViewById(R.id.tv_brief);
		holder.tv_originPrice = (TextView) layout
				.findViewById(R.id.tv_originPrice);
		// Paint.setFlags sets the whole flag word, so the existing flags are kept and strike-through
		// is added to them.
		holder.tv_originPrice.getPaint().setFlags(
				holder.tv_originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.mLayoutOfGoProduct = layout.findViewById(R.id.layout_goProduct);
		// Storing the holder as the tag lets updateData reach the child views without searching
		// the view tree again.
		layout.setTag(holder);

		return layout;
	}

	public void updateItemData(List<ItemViewTypeHelperManager.ItemViewData> sampleList,
			int maxGetCount) {
		mMaxSampleCount = maxGetCount;
		this.sampleList = sampleList;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data,
			int position) {
		// The view must come from createItemView, or the tag is not a ViewHolder.
		ViewHolder holder = (ViewHolder) view.getTag();

		ShoppingcartAvailableSample.SampleItem sampleData = (ShoppingcartAvailableSample.SampleItem) data;

		holder.mBrief.setText(sampleData.mBrief);

		int checkedId = sampleData.mIsSelected ? R.drawable.yuan_xuanze_3x
				: R.drawable.yuan_weixuan_3x;
		holder.mCheckedImage.setImageResource(checkedId);

		// Both click areas carry the item so their listeners can read it back from the clicked
		// view.
		holder.mLayoutOfGoProduct.setTag(sampleData);
		holder.mLayoutChecked.setTag(sampleData);

		// A fresh listener is set on every bind and replaces the one from any earlier bind of this
		// recycled view.
		holder.mLayoutChecked.setOnClickListener(new SampleOnClickListener());
		holder.mLayoutOfGoProduct
				.setOnClickListener(new ShoppingcartGridItemViewTypeHelper.GoProductDetailOnClickListener());

		holder.tv_originPrice.setText(Utility.getInstance().getMoneyFormatText(
				sampleData.mPrice));

		Point imageSize = getSuitableImageSize(sampleData);
		String imgUrl = sampleData.mImageUrl;
		WidgetController.setViewSize(holder.mImage, imageSize.x, imageSize.y);
		ProductItemBaseViewTypeHelper.loadImage(mBaseAdapter, holder.mImage,
				imgUrl, imageSize);
	}

	/**
	 * Counts the items whose mIsSelected flag is set, and an empty list gives 0; every element
	 * must be a SampleItem or the cast throws.
	 */
	public int getSelectedSampleCount(List<ItemViewTypeHelperManager.ItemViewData> sampleList) {
		int count = 0;
		for (int i = 0; i < sampleList.size(); i++) {
			ShoppingcartAvailableSample.SampleItem sampleData = (ShoppingcartAvailableSample.SampleItem) sampleList
					.get(i);
			if (sampleData.mIsSelected) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Replaces the listener for all instances at once; passing null turns notification off.
	 */
	public static void setSampleCheckListener(OnProbationCheckListener listener) {
		mCheckListener = listener;
	}

	private Point getSuitableImageSize(ShoppingcartAvailableSample.SampleItem sampleData) {
		if (mSuitableImageSize != null)
			return mSuitableImageSize;

		// Width is 70 dp in pixels and height is 81/98 of it, truncated by integer division; for
		// example, a width of 210 gives 17010 / 98 = 173.
		int width = GlobalInfo.getInstance().dip2px(70);
		int height = width * 81 / 98;
		mSuitableImageSize = new Point(width, height);

		return mSuitableImageSize;
	}

	/**
	 * Runs the parent click handling first, then reports a detail-click event unless the tag is
	 * missing or marks a live show.
	 */
	private class MyProductDetailOnClickListener extends
			ShoppingcartGridItemViewTypeHelper.GoProductDetailOnClickListener {

		@Override
		public void onClick(View v) {
			super.onClick(v);
			ProductItemBaseViewTypeHelper.ProductInfoItemData data = (ProductItemBaseViewTypeHelper.ProductInfoItemData) v.getTag();
			if (data == null || data.mIsLiveShow) {
				return;
			}
			StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData("ProductDetail");
			report.appendParam("From", "购物车赠品");
			StatisticsDataHelper.getInstance().report(report);
		}
	}

	public class SampleOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Debuger.printfLog(">>>> SampleOnClickListener");
			ShoppingcartAvailableSample.SampleItem sampleData = (ShoppingcartAvailableSample.SampleItem) v
					.getTag();
			if (sampleData == null)
				return;

			// Target state is the inverse of the current one.
			boolean isSelect = sampleData.mIsSelected ? false : true;
			int selectedSampleCount = getSelectedSampleCount(sampleList);
			// Only selecting is limited, and deselecting always passes; for example, with a
			// maximum of 2 and 2 already selected, 2 < 3 shows the message and leaves the item
			// unchanged.
			if (isSelect && mMaxSampleCount < selectedSampleCount + 1) {
				String message = v.getContext().getString(
						R.string.shoppingcart_get_limitation);
				InformationBox.getInstance().Toast(v.getContext(), message);
				return;
			}

			// The flag changes only after the limit check passes, and the listener then gets -1
			// instead of a count.
			sampleData.mIsSelected = isSelect;
			if (mCheckListener != null) {
				mCheckListener.onCheck(-1);
			}
		}
	}
}
