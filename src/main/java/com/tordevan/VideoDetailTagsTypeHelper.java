/*
 * Shows a row of video tags and reacts when one is tapped. createItemView inflates the row and
 * keeps the tag container in a holder stored as the view's tag. updateData relies on that holder:
 * it fills the container from a VideoTags item and installs a listener that opens the tapped tag's
 * video list and reports the click.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;

import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.BeautyGroupTagsView;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailTagsTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	/**
	 * Row data handed to updateData; the list starts empty, so a row with no tags still binds.
	 */
	public static class VideoTags extends ItemViewTypeHelperManager.ItemViewData {
		//VideoTag 成员数组
		public List<TagCloudView.TagItem> mVideoTagItems = new ArrayList<TagCloudView.TagItem>();
	}
	private class ViewHolder {
		BeautyGroupTagsView mTagContainerView;
	}
	
	
	public VideoDetailTagsTypeHelper(Context ctx, int layoutId) {
		super(ctx, layoutId);
	}

	@Override
	public View createItemView() {
		View v = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mTagContainerView = (BeautyGroupTagsView)v.findViewById(R.id.layout_tags_container);
		v.setTag(viewHolder);
		return v;
	}

	@Override
	public void updateData(View v, ItemViewTypeHelperManager.ItemViewData data, int positon) {
		ViewHolder viewHolder = (ViewHolder)v.getTag();
		// The cast throws ClassCastException if the row data is not a VideoTags.
		VideoTags videoTagsData = (VideoTags)data;
		viewHolder.mTagContainerView.setTags(videoTagsData.mVideoTagItems);
		viewHolder.mTagContainerView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
			
			@Override
			public void onTagClick(int position, TagCloudView.TagItem item) {
				// The tag's name, not its position, selects which video list opens.
				UIHelper.goToVideoTagFragment(mContext, item.mName);
				//add data report
				StatisticsDataHelper.EventClickReportData reportData =
						new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "视频详情－跳转到视频标签列表");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
	}

}
