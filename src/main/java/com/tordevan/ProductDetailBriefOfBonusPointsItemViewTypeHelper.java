/*
 * Builds and binds the header row of a bonus-points product detail list: an image slideshow sized
 * to the window, the brief text, the point price, the SKU picker and an exchange button.
 * createItemView looks up the views once and stores them in a ViewHolder tag. updateData reads
 * that holder back and fills it from a ProductBriefInfo, switching the button between sold-out and
 * exchange states. The exchange click does not use this helper; it reads the current brief info
 * from the fragment held by the bonus-points data cache. It then either shows a toast or opens
 * order filling.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailBriefOfBonusPointsItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	/**
	 * Holds the number control of the most recently created view only; each createItemView call
	 * replaces it and hides the control.
	 */
	private NumberControl mNumberControl = null;
	/**
	 * Passed to the SKU list on every bind, so it must be set through setSkuCheckListener before
	 * updateData runs for it to reach the list.
	 */
	private SkuListView.OnSkuCheckListener mSkuCheckListener = null;

	public ProductDetailBriefOfBonusPointsItemViewTypeHelper(Context context, int type) {
		super(context, type);
	}

	@Override
	public View createItemView() {
		View newView = super.createItemView();

		ViewHolder holder = new ViewHolder();
		holder.mExchangeBtn = (Button) newView.findViewById(R.id.btn_exchange);
		// One listener per created view; it holds no state of its own and finds the product
		// through the bonus-points data cache when clicked.
		final View.OnClickListener listener = new ExchangeBonusPointsOnClickListener();
		holder.mExchangeBtn.setOnClickListener(listener);

		final ViewGroup layout = (ViewGroup) newView.findViewById(R.id.layout_headAdertise);
		Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		// Keeps a 640:552 aspect ratio at full window width, and integer division truncates: a
		// 1080 px wide window gives 1080 * 552 / 640 = 931.
		int advertiseHeight = windowSize.x * 552 / 640;
		WidgetController.setViewSize(layout, windowSize.x, advertiseHeight);

		holder.mAdvertiseView = (NetworkAdvertiseView) newView.findViewById(R.id.slideshowView);
		holder.mAdvertiseView.setAutoPlayState(false);
		WidgetController.setViewSize(holder.mAdvertiseView, windowSize.x, advertiseHeight);

		holder.mBrief = (TextView) newView.findViewById(R.id.brief);
		holder.mPrice = (TextView) newView.findViewById(R.id.price);
		holder.mPayPoints = (TextView) newView.findViewById(R.id.payPoints);
		holder.mSkuListView = (SkuListView) newView.findViewById(R.id.skuView);
		holder.mLayoutOfSellOutStatus = newView.findViewById(R.id.layoutOfSellOutStatus);
		
		// The name row and quantity control are hidden for this item type.
		View rowView = newView.findViewById(R.id.txtName);
		rowView.setVisibility(View.GONE);
		mNumberControl = (NumberControl) newView.findViewById(R.id.numberControl);
		mNumberControl.setVisibility(View.GONE);
		// updateData casts the tag back to ViewHolder, so it only works on views built by this
		// method.
		newView.setTag(holder);
		
		return newView;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		ProductBriefInfo productInfo = (ProductBriefInfo) data;
		holder.mBrief.setText(productInfo.mBrief);
		holder.mPayPoints.setText(String.valueOf(productInfo.mPayPoints));
		
		// INVISIBLE keeps the sell-out banner's space in the layout, so the header keeps its
		// height when availability changes.
		int viewStatus = productInfo.mIsCurrentSkuSellOut ? View.VISIBLE : View.INVISIBLE;
		holder.mLayoutOfSellOutStatus.setVisibility(viewStatus);
		// Each branch sets the enabled state, colour and label, so a recycled view does not keep
		// the previous product's button state.
		if (productInfo.mIsCurrentSkuSellOut) {
			holder.mExchangeBtn.setEnabled(false);
			int bckgColor = mContext.getResources().getColor(R.color.text_color_gray);
			holder.mExchangeBtn.setBackgroundColor(bckgColor);
			holder.mExchangeBtn.setText(R.string.product_detail_sell_out_1);
		} else {
			holder.mExchangeBtn.setEnabled(true);
			int bckgColor = mContext.getResources().getColor(R.color.button_background_color);
			holder.mExchangeBtn.setBackgroundColor(bckgColor);
			holder.mExchangeBtn.setText(R.string.bonus_points_mall_exchange);
		}

		// The image list is rebuilt on each bind and given both to initImages and to the server
		// loader, together with the fragment from the bonus-points data cache.
		List<NetworkAdvertiseView.AdvertiseImageData> productimageList = createBigImage(productInfo);
		holder.mAdvertiseView.initImages(productimageList);
		holder.mAdvertiseView.loadImageFromServer(productimageList,
				ProductDetailOfBonusPointsDataCache.getInstance().getFragment());

		// 初始化SKU数据
		updateSkuListData(holder, productInfo);
	}

	private void updateSkuListData(ViewHolder holder, ProductBriefInfo productInfo) {
		if (productInfo.mSkuPropertyHelper != null) {
			holder.mSkuListView.initData(ProductDetailOfBonusPointsDataCache.getInstance().getFragment(),
					productInfo.mSkuPropertyHelper, mSkuCheckListener);
			// Uses the chosen SKU and falls back to the default one; if neither exists, the price
			// text is not updated on this bind.
			SkuPropertyHelper.CombinedSkuValue selSkuValue = productInfo.mSkuPropertyHelper.getSelectedSkuValue();
			if (selSkuValue == null)
				selSkuValue = productInfo.mSkuPropertyHelper.getDefaultSkuValue();
			else {
				Debuger.printfLog("================== selected sku value ==================");
				Debuger.printfLog(String.format("sku id %d, price %.2f", selSkuValue.mId, selSkuValue.mPrice));
			}
			// The price is shown as the SKU price times 100, cut to an int, so a price of 12.5
			// shows as 1250.
			if (selSkuValue != null)
				holder.mPrice.setText(String.valueOf((int) (selSkuValue.mPrice * 100)));
		}
	}

	public void setSkuCheckListener(SkuListView.OnSkuCheckListener listener) {
		mSkuCheckListener = listener;
	}

	/**
	 * Produces one image entry per big image URL, each tagged with the product id; a null URL list
	 * gives an empty list.
	 */
	private List<NetworkAdvertiseView.AdvertiseImageData> createBigImage(ProductBriefInfo productInfo) {
		List<NetworkAdvertiseView.AdvertiseImageData> productimageList = new ArrayList<NetworkAdvertiseView.AdvertiseImageData>();
		if (productInfo.mBigImageUrlList != null) {
			for (int index = 0; index < productInfo.mBigImageUrlList.size(); ++index) {
				ProductItemBaseViewTypeHelper.ProductInfoItemData itemData = new ProductItemBaseViewTypeHelper.ProductInfoItemData();
				itemData.mImageUrl = productInfo.mBigImageUrlList.get(index);
				itemData.mProductId = productInfo.mProductId;
				productimageList.add(itemData);
			}
		}
		return productimageList;
	}

	/**
	 * Bind data for the header: quantity starts at 1, and the current SKU starts as not sold out.
	 */
	public static class ProductBriefInfo extends ProductItemBaseViewTypeHelper.ProductInfoItemData {

		public int mPayPoints;
		public int mNumber;
		public SkuPropertyHelper mSkuPropertyHelper;
		public List<String> mBigImageUrlList;
		public boolean mIsCurrentSkuSellOut;
		
		public ProductBriefInfo() {
			mNumber = 1;
			mSkuPropertyHelper = null;
			mBigImageUrlList = null;
			mIsCurrentSkuSellOut = false;
		}
	}

	private class ViewHolder {

		public Button mExchangeBtn;
		public NetworkAdvertiseView mAdvertiseView;
		public TextView mBrief;
		public TextView mPrice;
		public TextView mPayPoints;
		public SkuListView mSkuListView;
		public View mLayoutOfSellOutStatus;
	}

	/**
	 * Static, so it holds no view or helper reference; all state comes from the fragment
	 * registered in the bonus-points data cache.
	 */
	public static class ExchangeBonusPointsOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			ProductDetailOfBonusPointsFragment fragment = (ProductDetailOfBonusPointsFragment) ProductDetailOfBonusPointsDataCache
					.getInstance().getFragment();
			if (fragment != null) {
				ProductBriefInfo briefInfo = fragment.getBriefInfo();
				// The click does nothing when there is no SKU helper, or when there is neither a
				// selected nor a default SKU.
				if (briefInfo.mSkuPropertyHelper != null) {
					SkuPropertyHelper.CombinedSkuValue selSkuValue = briefInfo.mSkuPropertyHelper
							.getSelectedSkuValue();
					if (selSkuValue == null)
						selSkuValue = briefInfo.mSkuPropertyHelper.getDefaultSkuValue();
					if (selSkuValue != null) {
						// Cost is quantity times the SKU price in hundredths. For example, 2 units
						// at 3.00 need 2 * 300 = 600; if mPayPoints is 500, the not-enough toast
						// is shown, and an equal value goes ahead.
						int totalCount = briefInfo.mNumber * (int) (selSkuValue.mPrice * 100);
						if (totalCount > briefInfo.mPayPoints) {
							InformationBox.getInstance().Toast(view.getContext(), view.getContext().getString(R.string.bonus_points_not_enough));
						} else {
							// Opening the order page and reporting the click both happen only on
							// the path with enough points.
							gotoOrderFilling(view.getContext(), selSkuValue.mId, briefInfo.mNumber);
							StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
							reportData.appendParam("Click", "积分商品详情-立即兑换");
							StatisticsDataHelper.getInstance().report(reportData);
						}
					}
				}
			}
		}

		/**
		 * Opens the order-filling screen in a new activity with the chosen SKU id and quantity.
		 */
		private void gotoOrderFilling(Context context, long skuId, int count) {
			OrderFillingFragment fragment = new OrderFillingFragment();
			fragment.setInitedData(1, skuId, count);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
		}
	}
}
