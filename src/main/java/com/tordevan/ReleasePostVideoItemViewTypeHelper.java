/*
 * Binds a video row: a cover image, a tappable comment line, and a tap on the row that opens
 * playback. updateData resolves the cover address the same way for the editor and for the
 * thumbnail: a pictureUrl that starts with "http" is used as-is, any other is prefixed with the
 * shared static imageDomain and "/". Tapping the comment opens ReleasePostEditCommentFragment;
 * ReleasePostEditImageCallback then removes the row or stores the new comment and refreshes the
 * adapter. Tapping the row hands the video key to the ChooseVideoDataCache singleton and opens
 * ChooseVideoFragment, except for QINIU videos.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JSONParseAnnotation;
import com.tordevan.base.network.UploadRequest;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ReleasePostVideoItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	
	private Point size = null;
	
	/**
	 * Also serves as an upload data provider, which reads the cover path through getImagePath.
	 */
	public static class ReleasePostVideoItemData extends ReleasePostFragment.ReleasePostSuperItemData implements UploadRequest.IUploadImageDataProvider{
		/**视频框标题*/
		public String title;
		public String description;
		/**视频封面地址*/
		public String pictureUrl;
		/**高 宽*/
		public int height;
		public int width;

		/**
		 * Its key is what the row click hands to ChooseVideoDataCache.
		 */
		public ReleasePostVideoModel video;
		/**
		 * Compared against the VIDEO_TYPE_ constants below; only QINIU changes behavior here.
		 */
		public String videoType;
		public int videoId;
		public int sourcePostId;
		
		//视频来源
		/**其它*/
		public static final String VIDEO_TYPE_OTHER = "OTHER";
		/**优酷*/
		public static final String VIDEO_TYPE_YOUKU = "YOUKU";
		/**土豆*/
		public static final String VIDEO_TYPE_TUDOU = "TUDOU";
		/**七牛*/
		public static final String VIDEO_TYPE_QINIU = "QINIU";
		
		/**
		 * Static, so one domain is shared by every item and used to prefix relative cover paths.
		 */
		@JSONParseAnnotation
		public static String imageDomain;

		/**
		 * Both ids start at -1 instead of Java's default 0.
		 */
		public ReleasePostVideoItemData(){
			this.videoId = -1;
			this.sourcePostId = -1;
		}

		/**
		 * Returns the raw pictureUrl, without the imageDomain prefix used for display.
		 */
		@Override
		public String getImagePath() { return pictureUrl; }
	}
	
	/**
	 * Holds the key that the row click passes to ChooseVideoDataCache.setUrl.
	 */
	public static class ReleasePostVideoModel{
		public String key;
	}
	public ReleasePostVideoItemViewTypeHelper(Context context, int itemViewType){
		super(context,itemViewType);
	}
	
	private class ViewHolder{
		public View layout;
		public ImageView icon;
		public TextView textView;
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.layout = (View)view.findViewById(R.id.layout_release_post_video);
		viewHolder.icon = (ImageView)view.findViewById(R.id.img_release_post_video);
		viewHolder.textView = (TextView)view.findViewById(R.id.tv_release_post_video);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(final View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
		final ReleasePostVideoItemData data = (ReleasePostVideoItemData)itemData;
		final ViewHolder holder = (ViewHolder)view.getTag();
		// Null falls back to "" so a reused view does not keep another item's comment.
		if(data.description!=null)
			holder.textView.setText(data.description);
		else
			holder.textView.setText("");
		// Reset on every bind so the listener uses this bind's data and position.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReleasePostEditCommentFragment baseFragment = new ReleasePostEditCommentFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title",mContext.getString(R.string.release_post_video_comment));
				// For example, a pictureUrl of "cover.jpg" with imageDomain D is sent as
				// "D/cover.jpg"; a value starting with "http" is sent unchanged.
				if(data.pictureUrl.startsWith("http")){
					bundle.putString("imageUrl", data.pictureUrl);
				}else{
					bundle.putString("imageUrl", data.imageDomain + "/" + data.pictureUrl);
				}
				bundle.putString("defaultContent",holder.textView.getText().toString());
				baseFragment.setArguments(bundle);
				// The callback shares this data object, so edits land in the list item.
				baseFragment.setReleasePostEditCommentCompleteCallback(new ReleasePostEditImageCallback(position,data));
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, baseFragment);

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "\u53d1\u5e16-\u89c6\u9891\u70b9\u8bc4");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// QINIU videos, and videos with no model, do nothing when the row is tapped.
				if(!data.videoType.equals(ReleasePostVideoItemData.VIDEO_TYPE_QINIU)){
					ChooseVideoDataCache chooseVideoDataCache = ChooseVideoDataCache.getInstance();
					if(data.video!=null){
						// The cache is filled before the fragment is pushed, so
						// ChooseVideoFragment can read the key from it.
						chooseVideoDataCache.setUrl(data.video.key);
						// Opens the chooser just to view the video, with selection turned off.
						chooseVideoDataCache.setShowSelect(false);
						BaseFragment nextFragment = new ChooseVideoFragment();
						FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, nextFragment);

						StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
						reportData.appendParam("Click", "\u53d1\u5e16-\u67e5\u770b\u89c6\u9891");
						StatisticsDataHelper.getInstance().report(reportData);
					}
				}
			}
		});
		// Same rule as the editor's image URL: relative paths get imageDomain and "/" in front.
		String imageUrl = data.pictureUrl;
		if(!data.pictureUrl.startsWith("http")){
			imageUrl = ReleasePostVideoItemData.imageDomain + "/" + data.pictureUrl;
		}

		ImageLoaderUtils.loadImage(
				holder.icon
				, imageUrl
				, R.drawable.default_product_image_small
				,new Point(0,0));
	}
	
	private Point getSize(){
		if(size==null){
			int hw = GlobalInfo.getInstance().dip2px(60);
			size = new Point(hw,hw);
		}
		return size;
	}

	public class ReleasePostEditImageCallback implements ReleasePostEditCommentFragment.OnReleasePostEditCommentCompleteCallback {

		private int position;
		private ReleasePostVideoItemData data;

		public ReleasePostEditImageCallback(int position,ReleasePostVideoItemData data){
			this.position = position;
			this.data = data;
		}

		@Override
		public void onDelete() {
			// position is the index captured when the row was bound.
			mBaseAdapter.getListData().remove(position);
			mBaseAdapter.notifyDataSetChanged();
		}

		@Override
		public void onComplete(String content) {
			// After notifying, the adapter binds again and shows the new comment.
			data.description = content;
			mBaseAdapter.notifyDataSetChanged();
		}
	}
}
