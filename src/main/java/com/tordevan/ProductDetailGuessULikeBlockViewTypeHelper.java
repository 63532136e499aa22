/*
 * Renders a product-detail list row that holds a nested GridView of recommended products.
 * createItemView inflates the row and attaches a VarietyTypeAdapter over an empty list. updateData
 * turns the row's product list into grid items, each tagged with the inner
 * GuessULikeProductItemViewTypeHelper, and refreshes the adapter. The inner helper binds each
 * product's text, prices and image, and its click listener reports a statistics event after the
 * base product-detail click handling.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.ProductItemBaseViewTypeHelper.ProductInfoItemData;
import com.tordevan.StatisticsDataHelper.BusinessReportData;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailGuessULikeBlockViewTypeHelper extends ItemViewTypeHelper {

	/**
	 * These fields hold the grid and adapter of the most recently created row only, and updateData
	 * writes through them whatever row view it receives.
	 */
	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;
	private ItemViewTypeHelper mViewTypeOfULike = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;

	public ProductDetailGuessULikeBlockViewTypeHelper(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
	}

	public static class GuessULikeBlockData extends ItemViewData {
		public List<ProductInfoItemData> mProductList;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView title;
	}

	public static class GuessULikeProductItemViewTypeHelper extends ItemViewTypeHelper {

		public GuessULikeProductItemViewTypeHelper(Context context, int layoutResourceId) {
			super(context, layoutResourceId);
		}

		private class ViewHolder {
			public ImageView mImage;
			public TextView mBrief;
			public TextView mPrice;
			public TextView mOriginPrice;

			public View mItemLayout;
		}

		/**
		 * One listener instance is shared by every item view this helper creates.
		 */
		ProductListFragment.GoProductDetailClickListener mProductOnClickListener = new GussULikeProductOnClickListener();

		@Override
		public View createItemView() {
			View rootViewOfItem = super.createItemView();

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mImage = (ImageView) rootViewOfItem.findViewById(R.id.iv_image);
			viewHolder.mBrief = (TextView) rootViewOfItem.findViewById(R.id.tv_brief);
			viewHolder.mPrice = (TextView) rootViewOfItem.findViewById(R.id.tv_price);
			viewHolder.mOriginPrice = (TextView) rootViewOfItem.findViewById(R.id.tv_originPrice);
			GlobalInfo.getInstance().setTextStrikethru(viewHolder.mOriginPrice);

			viewHolder.mItemLayout = rootViewOfItem.findViewById(R.id.layout_productItem);

			mProductOnClickListener.setReportValue("商品详情-猜你喜欢商品");
			viewHolder.mItemLayout.setOnClickListener(mProductOnClickListener);

			rootViewOfItem.setTag(viewHolder);
			return rootViewOfItem;
		}

		@Override
		public void updateData(View rootViewOfItem, ItemViewData itemData, int position) {
			ViewHolder viewHolder = (ViewHolder) rootViewOfItem.getTag();
			ProductInfoItemData productData = (ProductInfoItemData) itemData;
			viewHolder.mBrief.setText(productData.mBrief);

			viewHolder.mPrice.setText(Utility.getInstance().getMoneyIntegerFormatText(productData.mPrice));
			viewHolder.mOriginPrice.setText(Utility.getInstance().getMoneyIntegerFormatText(productData.mOriginPrice));

			Point suitable = getSuitableImageSize(productData);

			String url = ProductInfoItemData.mImageDomain + "/" + productData.mImageUrl;

			WidgetController.setViewSize(viewHolder.mImage, suitable.x, suitable.y);
			ProductItemBaseViewTypeHelper.loadImage(mBaseAdapter, viewHolder.mImage, url, suitable);

			// The product is stored on the clickable layout's tag at every bind, so a recycled
			// view carries its current product.
			viewHolder.mItemLayout.setTag(productData);

		}

		private Point mSuitableImageSize = null;

		/**
		 * Computed on the first call and reused for every later item, so itemData is not read.
		 * Three columns share the screen width minus 26 dp, with a width-to-height ratio of 192 to
		 * 180. For example, on a 1080 px screen where 26 dp is 78 px, each image is (1080 - 78) /
		 * 3 = 334 px wide and 334 * 180 / 192 = 313 px tall.
		 */
		private Point getSuitableImageSize(ProductInfoItemData itemData) {
			if (mSuitableImageSize != null) {
				return mSuitableImageSize;
			}

			Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
			int diff = GlobalInfo.getInstance().dip2px(26);
			int defaultWidth = (deviceSize.x - diff) / 3;
			int defaultHeight = defaultWidth * 180 / 192;
			mSuitableImageSize = new Point(defaultWidth, defaultHeight);

			return mSuitableImageSize;
		}
	}

	@Override
	public View createItemView() {
		View rootViewOfItem = super.createItemView();

		ViewHolder viewHolder = new ViewHolder();

		initGridView(rootViewOfItem);

		rootViewOfItem.setTag(viewHolder);
		return rootViewOfItem;
	}

	/**
	 * Created lazily. It also creates mViewTypeOfULike, which getGridData assigns to each product,
	 * so it must run before any products are converted.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();

			mViewTypeOfULike = new GuessULikeProductItemViewTypeHelper(mContext, R.layout.product_detail_ulike_item);

			mTypeHelperManager.addType(mViewTypeOfULike);
		}
		return mTypeHelperManager;
	}

	private void initGridView(View rootViewOfItem) {
		mGrid = (GridView) rootViewOfItem.findViewById(R.id.gv_guessULikeContent);

		// The manager argument is evaluated before getGridData, so the inner helper exists before
		// any conversion, and the grid starts empty.
		mGridAdapter = new VarietyTypeAdapter(mContext, getItemViewTypeHelperManager(),
				getGridData(null));

		 mGrid.setAdapter(mGridAdapter);
	}

	/**
	 * A null list gives an empty list. Each product is changed in place to use the inner helper,
	 * and the same objects are returned.
	 */
	private List<ItemViewData> getGridData(List<ProductInfoItemData> productList) {
		List<ItemViewData> list = new ArrayList<ItemViewData>();

		if (productList != null) {

			Debuger.printfLog("============ fill u like  ============");

			for (int i = 0; i < productList.size(); i++) {
				ProductInfoItemData productData = productList.get(i);
				productData.mItemViewTypeHelper = mViewTypeOfULike;

				Debuger.printfLog(productData.mBrief);
				Debuger.printfLog(ProductInfoItemData.mImageDomain);
				Debuger.printfLog(productData.mImageUrl);

				list.add(productData);
			}
		}

		return list;
	}

	@Override
	public void updateData(View rootViewOfItem, ItemViewData itemData, int position) {
		ViewHolder viewHolder = (ViewHolder) rootViewOfItem.getTag();

		GuessULikeBlockData guessULikeBlockData = (GuessULikeBlockData) itemData;

		List<ItemViewData> productList = getGridData(guessULikeBlockData.mProductList);
		mGridAdapter.setListData(productList);

		// notifyDataSetChanged makes the grid rebuild its items from the new list.
		mGridAdapter.notifyDataSetChanged();
		mGrid.invalidate();
	}

	/**
	 * Runs the base product-detail click handling first, then reports a /recommend statistics
	 * event.
	 */
	public static class GussULikeProductOnClickListener extends ProductListFragment.GoProductDetailClickListener {
		@Override
		public void onClick(View v) {
			super.onClick(v);
			
			// 统计日志
			BusinessReportData reportData = new BusinessReportData();
			reportData.appendParam("act", "/recommend");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}
}
