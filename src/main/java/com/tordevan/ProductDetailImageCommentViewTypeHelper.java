/*
 * Renders a product-detail row that holds a horizontal strip of image comments and a link to more
 * posts. The outer helper inflates the row, gives each row view its own HorizontalListViewHelper,
 * and in updateData passes the row's RelatedImageCommentBlockItemData list to that helper. The
 * helper lazily builds a one-type manager around ProductDetailImageCommentItemTypeHelper. It marks
 * each comment item with that type and pushes the list into its adapter, which draws each
 * comment's avatar, poster name, brief text and first image. A click on the more link or on a
 * comment opens another screen and reports a statistics event.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailImageCommentViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	public ProductDetailImageCommentViewTypeHelper(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
	}
	
	/**
	 * Each row view owns one of these. initGridView must run before setListData, because it
	 * creates mHorizontalListView, mGridAdapter and, through the manager, mViewTypeOfContent,
	 * which setListData all dereferences.
	 */
	public static class HorizontalListViewHelper {
		private HorizontalListView mHorizontalListView = null;
		private VarietyTypeAdapter mGridAdapter = null;
		private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
		
		private ItemViewTypeHelperManager mTypeHelperManager = null;
		private ItemViewTypeHelperManager.ItemViewTypeHelper mItemViewTypeHelper = null;
		
		public HorizontalListViewHelper(ItemViewTypeHelperManager.ItemViewTypeHelper itemViewTypeHelper) {
			mItemViewTypeHelper = itemViewTypeHelper;
		}
		
		/**
		 * Created on first call only, so mViewTypeOfContent is the same instance that setListData
		 * later assigns to every item.
		 */
		private ItemViewTypeHelperManager getItemViewTypeHelperManager(Context context) {
			if (mTypeHelperManager == null) {
				mTypeHelperManager = new ItemViewTypeHelperManager();
				mViewTypeOfContent = new ProductDetailImageCommentItemTypeHelper(context,
						R.layout.product_detail_image_comment_item);
				mTypeHelperManager.addType(mViewTypeOfContent);
			}
			return mTypeHelperManager;
		}
		
		private void initGridView(View rootView) {
			mHorizontalListView = (HorizontalListView) rootView.findViewById(R.id.lv_image_comments);
			Context context = mItemViewTypeHelper.getContext();
			// The adapter starts with an empty list. Real items arrive only through setListData.
			mGridAdapter = new VarietyTypeAdapter(context, getItemViewTypeHelperManager(context),
										getGridData());
		
			mHorizontalListView.setAdapter(mGridAdapter);
			
			ProductDetailFragment fragment = (ProductDetailFragment) ProductDetailDataCache.getInstance().getFragment();
			// The outer grid is registered with the strip only when the cache holds a fragment.
			// Otherwise the strip is left without a conflicting parent.
			if (fragment != null) {
				mHorizontalListView.setConflictedParentView(fragment.getGridView());
			}
		}
		
		private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
			List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
			return data;
		}
		
		public void setListData(List<ItemViewTypeHelperManager.ItemViewData> itemList) {
			// The list last bound is kept as the view's tag, so the same list is not rebound
			List<ItemViewTypeHelperManager.ItemViewData> previousList = (List<ItemViewTypeHelperManager.ItemViewData>)mHorizontalListView.getTag();
			// Uses a reference comparison. A different list object with equal contents is rebound,
			// but the same list changed in place is not refreshed.
			if (previousList != itemList) {
				for (int i=0; i<itemList.size(); ++i) {
					// Without this assignment the adapter would not know which helper draws the
					// item. Every comment is rendered by the single inner item type.
					itemList.get(i).mItemViewTypeHelper = mViewTypeOfContent;
				}
				
				mGridAdapter.setListData(itemList);
				mGridAdapter.notifyDataSetChanged();
				mHorizontalListView.setTag(itemList);
			}
		}
	}
	
	/**
	 * Row data for the outer helper. Elements of mImageCommentList must be
	 * BeautyGroupIndexCommentItemInfo, because the inner updateData casts to that type.
	 */
	static public class RelatedImageCommentBlockItemData extends ItemViewTypeHelperManager.ItemViewData {
		public String mName;
		public List<ItemViewTypeHelperManager.ItemViewData> mImageCommentList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
	}
	
	/**
	 * Fills the singleton cache with id, first image and name before the new fragment is created
	 * and pushed into a new activity.
	 */
	public static void goLiveProductDetailFragment(Context context, int productId, String productImageUrl, String productName) {
		LiveShowProductDetailDataCache cache = LiveShowProductDetailDataCache.getInstance();
		cache.setProductId(productId);
		cache.setFirstImagePath(productImageUrl);
		cache.setProductName(productName);
		
		LiveShowProductDetailFragment nextFragment = new LiveShowProductDetailFragment();
		FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
	}
	
	/**
	 * A non-static inner class, so it can use the outer helper's mContext. It navigates first and
	 * then reports the click.
	 */
	public class GoLiveFragmentOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			UIHelper.goToBeautyGroupShowOrder(mContext);
			StatisticsDataHelper.EventClickReportData productReportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
			productReportData.appendParam("EventClick", "商品详情-查看更多晒单");
			StatisticsDataHelper.getInstance().report(productReportData);
		}
	}
	
	private class ViewHolder {
		public HorizontalListViewHelper mListViewHelper;
		public TextView mGoMore;
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		
		// The holder is stored as the view's tag, and updateData reads it back from there. It
		// relies on views made by this method.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mListViewHelper = new HorizontalListViewHelper(this);
		viewHolder.mListViewHelper.initGridView(view);
		viewHolder.mGoMore = (TextView)view.findViewById(R.id.tv_goMore);
		viewHolder.mGoMore.setOnClickListener(new GoLiveFragmentOnClickListener());
		
		view.setTag(viewHolder);

		return view;
	}
	
	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		// Any item data of another class here throws ClassCastException. position is not used.
		RelatedImageCommentBlockItemData dataInfo = (RelatedImageCommentBlockItemData)itemData;

		viewHolder.mListViewHelper.setListData(dataInfo.mImageCommentList);
	}
	
	public static class ProductDetailImageCommentItemTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
		private class ViewHolder {
			public ViewGroup mLayoutOfItem;
			public ImageView mImage;
			public TextView mBrief;
			public ImageView mPosterPicture;
			public TextView mPosterName;
		}
		
		/**
		 * Runs the parent listener's onClick first, then reports the same statistics event as the
		 * outer more link.
		 */
		private class MyGoCommentDetailOnClickListener extends BeautyGroupIndexCommentItemViewTypeHelper.GoCommentDetailOnClickListener {
			@Override
			public void onClick(View view) {
				super.onClick(view);

				StatisticsDataHelper.EventClickReportData productReportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
				productReportData.appendParam("EventClick", "商品详情-查看更多晒单");
				StatisticsDataHelper.getInstance().report(productReportData);
			}
		}
		
		public ProductDetailImageCommentItemTypeHelper(Context context, int layoutResourceId) {
			super(context, layoutResourceId);
		}
		
		private Point mImageSize = null;
		/**
		 * Computes an 82dp square once and then returns the cached Point on every later call.
		 */
		private Point getImageSize() {
			if (mImageSize != null) {
				return mImageSize;
			}
			
			int size = GlobalInfo.getInstance().dip2px(82);
			mImageSize = new Point(size, size);
			return mImageSize;
		}
		
		@Override
		public View createItemView() {
			View view = super.createItemView();
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mImage = (ImageView)view.findViewById(R.id.iv_image);
			viewHolder.mBrief = (TextView)view.findViewById(R.id.tv_brief);
			viewHolder.mPosterPicture = (ImageView)view.findViewById(R.id.img_comment_item_user_icon);
			viewHolder.mPosterName = (TextView)view.findViewById(R.id.tv_posterName);
			viewHolder.mLayoutOfItem = (ViewGroup)view.findViewById(R.id.layout_contentItem);
			viewHolder.mLayoutOfItem.setOnClickListener(new MyGoCommentDetailOnClickListener());
			
			view.setTag(viewHolder);

			return view;
		}
		
		@Override
		public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
			ViewHolder viewHolder = (ViewHolder)convertView.getTag();
			BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo dataInfo = (BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo)itemData;
			
			// Keeps the bound item on the clickable layout, which is the view the listener
			// receives in onClick. The listener is attached once, so this tag must be refreshed on
			// every bind.
			viewHolder.mLayoutOfItem.setTag(dataInfo);
			
			
			viewHolder.mBrief.setText(dataInfo.mBrief);
			viewHolder.mPosterName.setText(dataInfo.mPosterName);

			{
				String imageUrl = dataInfo.mPosterPicture;
				// The avatar is requested at a 23dp square, with sd_mrtx shown while loading or on
				// failure.
				int size = GlobalInfo.getInstance().dip2px(23.0F);
				ImageLoaderUtils.loadImage(viewHolder.mPosterPicture, imageUrl, R.drawable.sd_mrtx, new Point(size, size));
			}
				
			Point size = new Point(GlobalInfo.getInstance().dip2px(126), GlobalInfo.getInstance().dip2px(126));
			// Built as shared domain + "/" + first image name. For example, domain "d" and image
			// "x.jpg" give "d/x.jpg". mImages must hold at least one entry, or get(0) throws.
			String imageUrl = BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo.mImageDomain + "/" + dataInfo.mImages.get(0);
			ImageLoaderUtils.loadImage(viewHolder.mImage, imageUrl, R.drawable.default_product_image_small, size);
		}
	}
}
