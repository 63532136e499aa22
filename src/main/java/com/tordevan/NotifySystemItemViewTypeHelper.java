/*
 * Builds and fills list rows for system notifications. createItemView inflates a row through the
 * base helper, keeps its title, content, time and clickable layout in a holder stored as the row's
 * tag, and updateData later copies a NotifyItem's fields into those views. The clickable layout
 * also carries the bound NotifyItem as its tag, so the click listener can read it back and open a
 * SystemNotificationFragment in a new activity. createItemView must have run on a view before
 * updateData, because updateData reads the holder from the tag.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.SystemNotificationFragment;

public class NotifySystemItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {


	public NotifySystemItemViewTypeHelper(Context context, int itemViewLayout) {
		super(context, itemViewLayout);
	}

	@Override
	public View createItemView() {
		View view = super.createItemView();
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mTitle = (TextView)view.findViewById(R.id.text_title);
		viewHolder.mContent = (TextView)view.findViewById(R.id.text_notify_content);
		viewHolder.mTime = (TextView)view.findViewById(R.id.text_notify_time);
		
		viewHolder.mLayoutOfItem = (ViewGroup)view.findViewById(R.id.layoutOfItem);
		// One listener per created row; it keeps no per-row state and reads the item from the
		// clicked view's tag at click time.
		viewHolder.mLayoutOfItem.setOnClickListener(new SystemNotificationItemOnClickListener());
		
		view.setTag(viewHolder);
		
		return view;
	}

	@Override
	public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData dataInfo, int position) {
		ViewHolder viewHolder = (ViewHolder)itemView.getTag();
		
		// Every item bound by this helper must be a NotifyReplyItemViewTypeHelper.NotifyItem, or
		// this cast throws ClassCastException.
		NotifyReplyItemViewTypeHelper.NotifyItem notifyItem = (NotifyReplyItemViewTypeHelper.NotifyItem)dataInfo;
		
		viewHolder.mTitle.setText(notifyItem.title);
		viewHolder.mContent.setText(notifyItem.content);
		viewHolder.mTime.setText(notifyItem.timeTemplate);
		
		// Retagging on every bind keeps the click target pointing at the current item when a
		// recycled row is reused for another position.
		viewHolder.mLayoutOfItem.setTag(notifyItem);
	}
	
	private class ViewHolder {
		public TextView mTitle;
		public TextView mContent;
		public TextView mTime;
		
		public ViewGroup mLayoutOfItem;
	}
	
	public static class SystemNotificationItemOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
		public SystemNotificationItemOnClickListener() {
    		super("通知-打开系统通知");
    	}
		
		@Override
		public void onClick(View v) {
			// The base class click handling, which was given a fixed statistics label in the
			// constructor, runs before the tag check and so runs even when no notification is
			// tagged.
			super.onClick(v);
			
			NotifyReplyItemViewTypeHelper.NotifyItem	data = (NotifyReplyItemViewTypeHelper.NotifyItem)v.getTag();
			// A null tag means updateData has not bound this layout yet, so nothing is opened.
			if (data!=null) {
				SystemNotificationFragment frag = new SystemNotificationFragment();
				frag.setNotification(data);
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), frag);
			}
		}
		
	}
}
