/*
 * Provides the list item types for a product's comment section. These are a block row, a title row
 * showing the good-comment rate, and a footer row showing the comment count with a link to all
 * comments. All rows are bound with the same CommentBlock data. The footer stores the block in the
 * tag of its clickable layout, and the click listener reads it back to open the full comment list
 * for that product. Sizes for comment pictures and avatars are computed once and then cached.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ICommonText;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.RatingBar;
import com.tordevan.base.ui.UnscrollableGridView;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailCommentBlockViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	/**
	 * Shared data for the comment rows: good-comment rate, total count, product id and the
	 * comments shown on the page.
	 */
	public static class CommentBlock extends ItemViewTypeHelperManager.ItemViewData {

		public double mGoodCommentRate;
		public int mCommentCount;
		public int mProductId;
		public List<CommentGridItemViewTypeHelper.ProductCommentItemInfo> mCommentList;
		
		public CommentBlock() {
			// The list is never null after construction, so callers can add to it or check its
			// size directly.
			mCommentList = new ArrayList<CommentGridItemViewTypeHelper.ProductCommentItemInfo>();
		}
		
		@Override
		public CommentBlock clone() {
			CommentBlock newOne = new CommentBlock();
			newOne.mGoodCommentRate = mGoodCommentRate;
			newOne.mCommentCount = mCommentCount;
			newOne.mProductId = mProductId;
			newOne.mCommentList.addAll(mCommentList);
			return newOne;
		}
	}

	private static final int[] COMMENT_LAYOUT_ID = { 
		R.id.layout_commentItem1, 
		R.id.layout_commentItem2, 
		R.id.layout_commentItem3 
	};
	/**
	 * Padding in dp taken off the window width before the width is split into three comment image
	 * columns.
	 */
	public static final int IMAGE_PADDING = 120;

	private Point mUserImageSize = null;

	public ProductDetailCommentBlockViewTypeHelper(Context context, int type) {
		super(context, type);
	}

	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		CommentBlock info = (CommentBlock) data;
	}

	/**
	 * Computed on the first call and cached in mUserImageSize, so later calls return the same
	 * square Point.
	 */
	private Point getUserImageSize() {
		if (mUserImageSize != null)
			return mUserImageSize;
		Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		// 设置用户头像大小为50dp
		int width = GlobalInfo.getInstance().dip2px(50);
		int height = width;
		mUserImageSize = new Point(width, height);
		return mUserImageSize;
	}

	private static class ViewHolder {

		public TextView mGoodCommentRate;
		public TextView mCommentCount;
		public ViewGroup mAllComments;
		public CommentInfoViewHolder[] mCommentViewHolder;
	}

	/**
	 * Holds the views of a single comment entry: poster, time, text, rating, praise controls and
	 * image grid.
	 */
	public static class CommentInfoViewHolder {

		public ViewGroup mLayoutOfItem;
		public ImageView mPosterPicture;
		public TextView mPosterName;
		public TextView mCreatedTime;
		public TextView mBrief;
		public RatingBar mRatingBar;
		public TextView mLikeLevel;
		public ImageView mLikeLevelImage;
		public ImageView mPraiseButton;
		public PraiseUserList mPraisedUserGrid;
		public UnscrollableGridView mCommentImgGrid;
	}

	public static class CommentImageAdapter extends CommentGridItemViewTypeHelper.ImageAdapter {

		public CommentImageAdapter(Context context, List<? extends ICommonText> data, BaseFragment fragment) {
			super(context, data, null);
		}

		@Override
		protected Point getImageSize() {
			if (mImageSize != null)
				return mImageSize;
			Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
			int padding = GlobalInfo.getInstance().dip2px(ProductDetailCommentBlockViewTypeHelper.IMAGE_PADDING);
			int width = (windowSize.x - padding) / 3;
			int heigth = width;
			mImageSize = new Point(width, heigth);
			return mImageSize;
		}
	}

	/**
	 * Title row of the comment section; it shows only the good-comment rate.
	 */
	public static class ProductDetailCommentBlockTitleViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

		public ProductDetailCommentBlockTitleViewTypeHelper(Context context, int type) {
			super(context, type);
		}

		@Override
		public View createItemView() {
			View view = super.createItemView();
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mGoodCommentRate = (TextView) view.findViewById(R.id.tv_goodRate);
			view.setTag(viewHolder);

			return view;
		}

		@Override
		public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			CommentBlock info = (CommentBlock) data;
			// The rate is joined as a raw double plus a percent sign, so 98.5 shows as 98.5% and
			// 98 shows as 98.0%.
			viewHolder.mGoodCommentRate.setText(info.mGoodCommentRate + "%");
		}

		private class ViewHolder {

			public TextView mGoodCommentRate;
		}
	}

	/**
	 * Footer row of the comment section: the total comment count and the link to all comments.
	 */
	public static class ProductDetailCommentMoreViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

		public ProductDetailCommentMoreViewTypeHelper(Context context, int type) {
			super(context, type);
		}

		@Override
		public View createItemView() {
			View view = super.createItemView();
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mCommentCount = (TextView) view.findViewById(R.id.tv_commentCount);
			viewHolder.mAllComments = (ViewGroup) view.findViewById(R.id.layout_all_comments);
			// The listener is static; the block it needs comes through the layout's tag, which
			// updateData sets.
			viewHolder.mAllComments.setOnClickListener(new GoAllCommentOnClickListener());
			view.setTag(viewHolder);

			return view;
		}

		@Override
		public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			CommentBlock info = (CommentBlock) data;
			// The link shows only when the list holds more than two comments: with 3 it is shown,
			// and with 2 it is GONE and takes no space.
			viewHolder.mAllComments.setVisibility(info.mCommentList.size() > 2 ? View.VISIBLE : View.GONE);
			// The click listener reads this tag; without it, a click does nothing.
			viewHolder.mAllComments.setTag(info);
			String text = mContext.getString(R.string.product_detail_comment_count);
			// The resource string is a format pattern that receives the total count, not the size
			// of the shown list.
			text = String.format(text, info.mCommentCount);
			viewHolder.mCommentCount.setText(text);
		}

		private class ViewHolder {

			public TextView mCommentCount;
			public ViewGroup mAllComments;
		}
	}

	public static class GoAllCommentOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Debuger.printfLog("========= GoAllCommentOnClickListener =========");
			// A click before any bind finds a null tag and is ignored.
			CommentBlock info = (CommentBlock) v.getTag();
			if (info != null) {
				BaseFragment fragment = new ProductCommentListSkeletonFragment();
				// The product id is written into the comment list data cache before the new
				// fragment is pushed.
				ProductCommentListDataCache.getInstance("").setProductId(info.mProductId);

				FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);
				
				StatisticsDataHelper.EventClickReportData productReportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
				productReportData.appendParam("EventClick", "商品详情-查看所有评论");
				StatisticsDataHelper.getInstance().report(productReportData);
			}
		}
	}
}
