/*
 * Shows a title row with two tabs, comments and detail, and reports which one the user activates.
 * createItemView registers both tab views with one TableProperty.PropertiesManager through a
 * shared click listener. updateData stores the row's VideoDetailCommentTitleData as the tag of the
 * layout. When a tab becomes active, DefaultProperty reads that tag, records whether the detail
 * tab was chosen and passes the data to the listener set through setTitleItemListener.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class VideoDetailCommentTitleItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
	private static final int[] PROPERTY_IDS = {R.id.layout_property_comments,R.id.layout_property_detail};
	/**
	 * Rebuilt on each createItemView call, so it tracks only the tabs of the most recently created
	 * row.
	 */
	private TableProperty.PropertiesManager mPropertyManager = null;
	private CommentTitleItemOnClickListener mTitleItemListener = null;
	public VideoDetailCommentTitleItemViewTypeHelper(Context context, int layoutID)
	{
		super(context, layoutID);
	}
	
	@Override
	public View createItemView()
	{
		View view = super.createItemView();
		ViewHolder holder = new ViewHolder();
		holder.mLayoutOfItem = (ViewGroup)view.findViewById(R.id.layoutOfItem);
		 
		initProperties(holder.mLayoutOfItem);
		view.setTag(holder);
		
		return view;
	}

	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemViewData,
			int position)
	{
		ViewHolder holder = (ViewHolder) convertView.getTag();  
		VideoDetailCommentTitleData data = (VideoDetailCommentTitleData)itemViewData;
		// The tag set here is what DefaultProperty.onActive reads from mParentView; until this
		// runs, activating a tab finds null and does nothing.
		holder.mLayoutOfItem.setTag(data);
	}

	/**
	 * The last DefaultProperty argument marks which tab means detail: false for comments, true for
	 * detail.
	 */
	private void initProperties(View convertView)
	{
		mPropertyManager = new TableProperty.PropertiesManager();
		TableProperty.SwitchPropertysOnClickListener switchPropertysOnClickListener = new TableProperty.SwitchPropertysOnClickListener( mPropertyManager );

		View commentView =  convertView.findViewById(PROPERTY_IDS[0]);
		commentView.setOnClickListener(switchPropertysOnClickListener);
		TableProperty commentProperty = new DefaultProperty( commentView, PROPERTY_IDS[0],convertView, false);
		mPropertyManager.add( commentProperty );
		
		View detailView =  convertView.findViewById(PROPERTY_IDS[1]);
		detailView.setOnClickListener(switchPropertysOnClickListener);
		TableProperty detailProperty = new DefaultProperty( detailView, PROPERTY_IDS[1],convertView, true);
		mPropertyManager.add( detailProperty );
	}
	
	public static class VideoDetailCommentTitleData extends ItemViewTypeHelperManager.ItemViewData{
		/**
		 * Set to true when the detail tab becomes active and to false for the comments tab.
		 */
		public Boolean mShowVideoDetail = false;
	}
	/** 评论/详情切换属性 */
	private class DefaultProperty extends TableProperty  
	{
		private Boolean mVideoDetailView = false;
		private View mParentView = null;
		public DefaultProperty(View view, int key,View parentView,Boolean isVideoDetailView)
		{
			super( view, key );
			
			mVideoDetailView = isVideoDetailView;
			mParentView = parentView;
		}
		
		@Override
		public void onActive(boolean isActive, int index)
		{
			// Only the tab being activated updates data and notifies the listener.
			if(!isActive){
				return ;
			}
			
			VideoDetailCommentTitleData data = (VideoDetailCommentTitleData)mParentView.getTag();
			if(data == null){
				return;
			}
			// Writes into the bound data object itself, so the choice stays with that row's data
			// when it reaches the listener.
			data.mShowVideoDetail = mVideoDetailView;
			if(mTitleItemListener != null){
				mTitleItemListener.onClick(data);
			}
		}
	}
	/** 点击效果相关 */
	public void setTitleItemListener( CommentTitleItemOnClickListener titleItemListener )
	{
		mTitleItemListener = titleItemListener;
	}
	public interface CommentTitleItemOnClickListener
	{
		/**
		 * The returned int is ignored by the caller in onActive.
		 */
		int onClick(VideoDetailCommentTitleData info);
	}
	private class ViewHolder{
		public ViewGroup mLayoutOfItem;
	}
}
