/*
 * Binds video entries to recycled list rows and sends a tap on a row to a video detail screen.
 * createItemView builds a row, keeps its child widgets in a ViewHolder stored as the row's tag,
 * sizes the image and attaches the shared click listener. updateData later fills those widgets
 * from a VideoItemInfo and tags the item layout with that info, so the listener can read the
 * tapped entry back. A click goes through switchToVideoFragment, which asks for confirmation when
 * not on wifi before opening the detail screen. The image size is computed once and reused for row
 * creation and image loading.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class BeautyGroupVideoItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	/**
	 * Data for one row; mImageDomain and mBlockTitle are static, so a single value is shared by
	 * every item.
	 */
	public static class VideoItemInfo extends ItemViewTypeHelperManager.ItemViewData {
		public int mCategoryId;
		public int mRepliedNumber;
		public int mPraisedNumber;
		public int mVisitedNumber;
		public String mImageUrl;
		public String mBrief;
		public String mDetail;
		public int mVideoId;
		public int mId;
		public long mCreateTime;
		public int mImageWidth;
		public int mImageHeight;
		public String mReplyTime;
		public String mReplyUserName;
		public boolean mIsSelected = false;
		public String mCategoryName = ""; // 分类名
		/**
		 * Prefix that updateVideoImage puts before relative image paths; it must be set before
		 * such a path is loaded, since a null here is concatenated as the text "null".
		 */
		public static String mImageDomain;
		public static String mBlockTitle;
	}

	public static class ViewHolder {
		public TextView mVisitedNumber;
		public TextView mRepliedNumber;
		public TextView mBrief;
		public TextView mDetail;
		public ImageView mImage;
		public TextView mCategoryName;
		public View mLayoutOfItem;
		public TextView mReplyTimeText;
		public TextView mReplyNameText;
		public LinearLayout mReplyLayout;
		public View mLayoutOfSelectedStatus;
	}

	public BeautyGroupVideoItemViewTypeHelper(Context context, int itemViewResource) {
		super(context, itemViewResource);
	}

	@Override
	public View createItemView() {
		View itemView = super.createItemView();

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mVisitedNumber = (TextView) itemView.findViewById(R.id.tv_visitedNumber);
		viewHolder.mRepliedNumber = (TextView) itemView.findViewById(R.id.tv_repliedNumber);
		viewHolder.mBrief = (TextView) itemView.findViewById(R.id.tv_brief);
		viewHolder.mDetail = (TextView) itemView.findViewById(R.id.tv_detail);
		viewHolder.mCategoryName = (TextView) itemView.findViewById(R.id.tv_category);
		viewHolder.mReplyTimeText = (TextView) itemView.findViewById(R.id.tv_last_reply_time);
		viewHolder.mReplyNameText = (TextView) itemView.findViewById(R.id.tv_last_reply_name);
		viewHolder.mReplyLayout = (LinearLayout) itemView.findViewById(R.id.layout_last_reply);
		viewHolder.mImage = (ImageView) itemView.findViewById(R.id.iv_image);

		Point pt = this.getImageSize();
		WidgetController.setViewSize(viewHolder.mImage, pt.x, pt.y);
		
		// The default listener is created only when none was set through setOnItemClickListener,
		// so a listener set later reaches only rows created after that call; existing rows keep
		// the reference they were given.
		if (null == this.mVideoItemOnClickListener) {
			this.mVideoItemOnClickListener = new GoVideoDetailOnClickListener();
			((GoVideoDetailOnClickListener)this.mVideoItemOnClickListener).setReportValue("美妆圈视频-跳转到视频详情");
		}
		
		viewHolder.mLayoutOfItem = itemView.findViewById(R.id.layout_videoItem);
		// The listener finds its VideoItemInfo in this view's tag, which only updateData sets.
		viewHolder.mLayoutOfItem.setOnClickListener(this.mVideoItemOnClickListener);

		View imageLayout = itemView.findViewById(R.id.layoutOfImage);
		if (null != imageLayout) {
			WidgetController.setViewSize(imageLayout, pt.x, pt.y);
		}
		// updateData casts this tag back to ViewHolder, so every row it binds must come from this
		// method.
		itemView.setTag(viewHolder);

		return itemView;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.mVideoItemOnClickListener = listener;
	}

	/**
	 * Any network type other than wifi, including none, shows a dialog whose confirm button calls
	 * gotoVideoDetailFragment; on wifi the detail screen opens at once. Both paths store postId in
	 * VideoDetailDataCache before opening it.
	 */
	public static void switchToVideoFragment(int postId, Context context) {
		Utility utility = Utility.getInstance();
		String text = "";
		int networkType = utility.getNetworkType(context);
		// networks other than wifi ask for confirmation first
		if (Utility.NETWORK_WIFI != networkType) {
			text = context.getString(R.string.mobile_network_prompt);
			OnConfirmBottonListener btnListener = new OnConfirmBottonListener(context, postId);
			new AlertDialog.Builder(context).setTitle(GlobalInfo.getInstance().getAppName()).setMessage(text)
					.setNegativeButton(context.getString(R.string.app_cancel), null)
					.setPositiveButton(context.getString(R.string.app_ok), btnListener).show();
		} else {
			VideoDetailFragment nextFragment = new VideoDetailFragment();
			VideoDetailDataCache.getInstance().setUrlParam(postId);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
		}
	}

	public static class OnConfirmBottonListener implements DialogInterface.OnClickListener {
		private Context mContext = null;
		private int mPostId = 0;

		public OnConfirmBottonListener(Context context, int postId) {
			this.mContext = context;
			this.mPostId = postId;
		}

		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			gotoVideoDetailFragment(mContext, mPostId);
		}
	}

	/**
	 * The fragment is registered with FragmentSwitcher before startActivity, so it is already set
	 * as the next fragment when VideoDetailModuleActivity is started.
	 */
	public static void gotoVideoDetailFragment(Context context, int postId) {
		VideoDetailFragment nextFragment = new VideoDetailFragment();
		VideoDetailDataCache.getInstance().setUrlParam(postId);

		Intent intent = new Intent(context, VideoDetailModuleActivity.class);
		FragmentSwitcher.getInstance().setNextFragment(nextFragment);
		context.startActivity(intent);

	}

	public static class GoVideoDetailOnClickListener implements View.OnClickListener{
		private String mValue;
		
		public void setReportValue(String value){
			this.mValue = value;
		}
		
		@Override
		public void onClick(View v) {
			// The tag is null until updateData has run for this row, and the click is then
			// ignored; a tag of another type would fail this cast.
			VideoItemInfo itemInfo = (VideoItemInfo) v.getTag();
			if (null != itemInfo){
				BeautyGroupVideoItemViewTypeHelper.switchToVideoFragment(itemInfo.mId, v.getContext());
				// A click event is reported only when a label was set, which the default listener
				// from createItemView always has.
				if (!TextUtils.isEmpty(this.mValue)){
					StatisticsDataHelper.EventClickReportData clickInfo = new StatisticsDataHelper.EventClickReportData("Click");
					clickInfo.appendParam("Click", this.mValue);
					StatisticsDataHelper.getInstance().report(clickInfo);
				}
			}
		}
	}

	@Override
	public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData data, int position) {
		// itemView must have been built by createItemView, or this cast fails.
		ViewHolder viewHolder = (ViewHolder) itemView.getTag();
		VideoItemInfo info = (VideoItemInfo) data;
		this.updateDescription(viewHolder, info);

		String text = mContext.getString(R.string.beauty_group_visited_number);
		// The count is followed by a localized suffix, so 12 visits show as "12" plus the
		// visited-number text.
		viewHolder.mVisitedNumber.setText(info.mVisitedNumber + text);
		text = mContext.getString(R.string.beauty_group_replied_number);
		viewHolder.mRepliedNumber.setText(info.mRepliedNumber + text);

		if (null != viewHolder.mReplyLayout) {
			// INVISIBLE keeps the layout's space, so rows with and without a last reply keep the
			// same height.
			if (TextUtils.isEmpty(info.mReplyUserName)) {
				viewHolder.mReplyLayout.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.mReplyLayout.setVisibility(View.VISIBLE);
				viewHolder.mReplyTimeText.setText(info.mReplyTime);
				viewHolder.mReplyNameText.setText(info.mReplyUserName);
			}

		}
		this.updateVideoImage(viewHolder, info);

		viewHolder.mImage.setTag(info);
		viewHolder.mLayoutOfItem.setTag(info);
	}

	/**
	 * The brief reads "category | brief", for example "Lips | New shade", and the builder is given
	 * the category name and the blue-lite color for that text.
	 */
	protected void updateDescription(ViewHolder viewHolder, VideoItemInfo ifno) {
		String strBrief = ifno.mCategoryName;
		strBrief = strBrief + " | " + ifno.mBrief;
		Utility.TextViewColorStringBuilder colorBuilder = new Utility.TextViewColorStringBuilder();
		colorBuilder.setTextColor(strBrief, ifno.mCategoryName, mContext.getResources().getColor(R.color.style_background_color_blue_lite));
		viewHolder.mBrief.setText(colorBuilder.getSpannableString());

		if (null != viewHolder.mDetail) {
			viewHolder.mDetail.setText(ifno.mDetail);
		}
	}

	protected int getDefaultImageId() {
		return R.drawable.default_product_image_middle;
	}

	private void updateVideoImage(ViewHolder viewHolder, VideoItemInfo info) {
		String url = info.mImageUrl;
		// Values not starting with "http", which also covers https, are treated as relative:
		// "img/a.jpg" with domain "d" becomes "d/img/a.jpg". mImageUrl must not be null here.
		if (!url.startsWith("http")){
			url = VideoItemInfo.mImageDomain + "/" + url;
		}
		Point pt = this.getImageSize();
		ImageLoaderUtils.loadImage(viewHolder.mImage, url, this.getDefaultImageId(), pt);
	}

	/**
	 * Width is the window width less 20dp, and height is 240/600 of the width; with a 1080px
	 * window and 20dp as 60px this gives 1020 by 408. The result is cached on the first call and
	 * never recomputed.
	 */
	protected Point getImageSize() {
		if (null != this.mImageSize) {
			return this.mImageSize;
		}
		Point devicePoint = GlobalInfo.getInstance().loadDeviceWindowSize();
		int space = GlobalInfo.getInstance().dip2px(20.0F);
		int width = devicePoint.x - space;
		int height = 240 * width / 600;
		this.mImageSize = new Point(width, height);
		return this.mImageSize;
	}

	/**
	 * Shared by every row this helper creates; it stays null until createItemView or
	 * setOnItemClickListener sets it.
	 */
	public View.OnClickListener mVideoItemOnClickListener = null;
	protected Point mImageSize = null;

}
