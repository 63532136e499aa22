/*
 * Renders a product-detail block with a horizontal strip of related live-show products, a "go
 * live" link and an optional gray divider. Each block view holds a HorizontalListViewHelper with
 * its own adapter and a single inner row type, and updateData passes the block's product list to
 * it. Inner rows keep their data in the clickable layout's tag. GoLiveProductDetailOnClickListener
 * reads that tag, fills the LiveShowProductDetailDataCache singleton and opens the detail in a new
 * activity. The "go live" link pushes a LiveFragment into the main activity, and both clicks
 * report a statistics event.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailRelateLiveShowBlockViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
	/**
	 * This flag belongs to the helper, not to an item, so it applies to every block view this
	 * helper updates. It is read again on each updateData.
	 */
	private boolean mIsDividerShouldShow = false;

	public ProductDetailRelateLiveShowBlockViewTypeHelper(Context context, int layoutId)
	{
		super(context, layoutId);
	}

	@Override
	public View createItemView()
	{
		View view = super.createItemView();

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mListViewHelper = new HorizontalListViewHelper(this);
		// Each block view gets its own helper, so each has its own adapter and placeholder rows.
		viewHolder.mListViewHelper.initGridView(view);

		viewHolder.mGoLive = (TextView)view.findViewById(R.id.tv_goLive);
		viewHolder.mGoLive.setOnClickListener(new GoLiveFragmentOnClickListener());

		viewHolder.mLayoutOfDivider = (ViewGroup)view.findViewById(R.id.layoutOfGrayDivider);

		// The holder is stored in the view's tag so updateData can reuse the lookups when the view
		// is recycled.
		view.setTag(viewHolder);

		return view;
	}

	public void setShowDividerStatus(boolean isShow)
	{
		mIsDividerShouldShow = isShow;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position)
	{
		ViewHolder holder = (ViewHolder)view.getTag();

		// itemData must be a RelatedLiveShowBlockItemData, or this cast throws.
		RelatedLiveShowBlockItemData realRelatedLiveShowBlockItemData = (RelatedLiveShowBlockItemData)itemData;

		// setListData skips rebinding when this same list object is already shown.
		holder.mListViewHelper.setListData(realRelatedLiveShowBlockItemData.mLiveShowProductList);

		int divideVis = View.VISIBLE;
		if (mIsDividerShouldShow == false)
		{
			divideVis = View.GONE;
		}

		holder.mLayoutOfDivider.setVisibility(divideVis);
	}

	private class ViewHolder
	{
		public HorizontalListViewHelper mListViewHelper;

		public TextView mGoLive;
		public ViewGroup mLayoutOfDivider;
	}

	/**
	 * Puts the product id, image path and name into the singleton cache before pushing a fresh
	 * fragment in a new activity.
	 */
	public static void goLiveProductDetailFragment(Context context, int productId, String imageUrl, String productName){
		LiveShowProductDetailDataCache dataCache = LiveShowProductDetailDataCache.getInstance();
		dataCache.setProductId(productId);
		dataCache.setFirstImagePath(imageUrl);
		dataCache.setProductName(productName);

		LiveShowProductDetailFragment fragment = new LiveShowProductDetailFragment();
		FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
	}

	public static class HorizontalListViewHelper
	{
		private HorizontalListView mHorizontalListView = null;
		private VarietyTypeAdapter mGridAdapter = null;

		private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;

		private ItemViewTypeHelperManager mTypeHelperManager = null;

		private ItemViewTypeHelperManager.ItemViewTypeHelper mItemViewTypeHelper = null;

		public HorizontalListViewHelper(ItemViewTypeHelperManager.ItemViewTypeHelper helper)
		{
			mItemViewTypeHelper = helper;
		}

		private ItemViewTypeHelperManager getItemViewTypeHelperManager(Context context)
		{
			// The manager is built once per helper with a single type, so every row in the strip
			// uses ProductDetailRelateLiveShowItemTypeHelper.
			if (mTypeHelperManager == null)
			{
				mTypeHelperManager = new ItemViewTypeHelperManager();

				mViewTypeOfContent = new ProductDetailRelateLiveShowItemTypeHelper(
						context, R.layout.product_detail_live_product_more_item);
				mTypeHelperManager.addType(mViewTypeOfContent);
			}

			return mTypeHelperManager;
		}

		private void initGridView(View rootView)
		{
			mHorizontalListView = (HorizontalListView) rootView.findViewById(R.id.lv_related_liveShow);

			Context context = mItemViewTypeHelper.getContext();

			ItemViewTypeHelperManager manager = getItemViewTypeHelperManager(context);
			// getItemViewTypeHelperManager runs first, so mViewTypeOfContent is set before
			// getGridData assigns it to the placeholders.
			mGridAdapter = new VarietyTypeAdapter(context, manager, getGridData());
			mHorizontalListView.setAdapter(mGridAdapter);

			// When a ProductDetailFragment is registered, its grid is passed as the conflicting
			// parent of the strip; when none is registered, this step is skipped.
			ProductDetailFragment productDetailFragment = (ProductDetailFragment)ProductDetailDataCache.getInstance().getFragment();
			if (productDetailFragment != null)
			{
				mHorizontalListView.setConflictedParentView(productDetailFragment.getGridView());
			}
		}

		private List<ItemViewTypeHelperManager.ItemViewData> getGridData()
		{
			List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

			// Fills the strip with 16 placeholder items until real data arrives through
			// setListData.
			for (int i = 0; i < 16; ++i)
			{
				SampleItemViewTypeHelper.SampleItemInfo testInfo = new SampleItemViewTypeHelper.SampleItemInfo();
				testInfo.mItemViewTypeHelper = mViewTypeOfContent;

				data.add(testInfo);
			}

			return data;
		}

		public void setListData(List<ItemViewTypeHelperManager.ItemViewData> goodList)
		{
			// The tag holds the last bound list. Because the comparison is by identity, the same
			// list object with changed contents is not rebound, while the first call (tag null)
			// always binds.
			List<ItemViewTypeHelperManager.ItemViewData> tag = (List<ItemViewTypeHelperManager.ItemViewData>) mHorizontalListView.getTag();
			if (tag != goodList)
			{
				for (int i = 0; i < goodList.size(); ++i)
				{
					// Overwrites each item's helper in the caller's list so the shared adapter
					// draws them with the inner row type.
					goodList.get(i).mItemViewTypeHelper = mViewTypeOfContent;
				}
				mGridAdapter.setListData(goodList);
				mGridAdapter.notifyDataSetChanged();
				mHorizontalListView.setTag(goodList);
			}
		}
	}

	public static class RelatedLiveShowProductItemData extends ProductItemBaseViewTypeHelper.ProductInfoItemData
	{

	}

	public static class RelatedLiveShowBlockItemData extends ItemViewTypeHelperManager.ItemViewData
	{
		public String mName;

		public List<ItemViewTypeHelperManager.ItemViewData> mLiveShowProductList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
	}

	public static class ProductDetailRelateLiveShowItemTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
	{
		private Point mImageSize = null;

		public ProductDetailRelateLiveShowItemTypeHelper(Context context, int layoutId)
		{
			super(context, layoutId);
		}

		@Override
		public View createItemView()
		{
			View view = super.createItemView();

			ViewHolder holder = new ViewHolder();
			holder.mBrief = (TextView) view.findViewById(R.id.tv_brief);
			holder.mImage = (ImageView) view.findViewById(R.id.iv_image);
			holder.mLayoutOfProduct = (ViewGroup) view.findViewById(R.id.layout_contentItem);
			holder.mLayoutOfProduct.setOnClickListener(new GoLiveProductDetailOnClickListener());

			view.setTag(holder);
			return view;
		}

		@Override
		public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position)
		{
			ViewHolder holder = (ViewHolder) view.getTag();
			// itemData must be a RelatedLiveShowProductItemData, or this cast throws.
			RelatedLiveShowProductItemData realItemData = (RelatedLiveShowProductItemData) itemData;

			// The item is stored on the clickable layout so GoLiveProductDetailOnClickListener can
			// read it back.
			holder.mLayoutOfProduct.setTag(realItemData);

			holder.mBrief.setText(realItemData.mBrief);

			// The image URL joins the static domain shared by all items with this item's path,
			// using "/".
			String imageUrl = RelatedLiveShowProductItemData.mImageDomain + "/" + realItemData.mImageUrl;

			ImageLoaderUtils.loadImage(holder.mImage, imageUrl, R.drawable.default_product_image_small,
					getImageSize());
		}

		private class ViewHolder
		{
			public TextView mBrief;
			public ImageView mImage;
			public ViewGroup mLayoutOfProduct;
		}

		private Point getImageSize()
		{
			if (mImageSize != null)
			{
				return mImageSize;
			}

			// Converts 82 dp to pixels once and caches it as a square size for every image.
			int size = GlobalInfo.getInstance().dip2px(82.0F);

			mImageSize = new Point(size, size);
			return mImageSize;
		}
	}

	public static class GoLiveProductDetailOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			RelatedLiveShowProductItemData productItemData = (RelatedLiveShowProductItemData)v.getTag();
			// A layout that has not been bound yet has no tag, so the click is ignored.
			if (productItemData != null)
			{
				goLiveProductDetailFragment(v.getContext(), productItemData.mProductId, RelatedLiveShowProductItemData.mImageDomain
						+ "/" + productItemData.mImageUrl, productItemData.mBrief);

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
				reportData.appendParam("EventClick", "商品详情-直播商品详情");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
	}

	public static class GoLiveFragmentOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			LiveFragment fragment = new LiveFragment();
			FragmentSwitcher.getInstance().pushFragmentInMainActivity(v.getContext(), fragment);

			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
			reportData.appendParam("EventClick", "商品详情-直播首页");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}
}
