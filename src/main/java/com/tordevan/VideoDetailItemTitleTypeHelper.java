/*
 * Binds a list row that shows one title string: createItemView caches the TextView in a ViewHolder
 * tag, and updateData copies VideoDetailItemTitleData.mTitleString into it.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class VideoDetailItemTitleTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
	public VideoDetailItemTitleTypeHelper(Context context, int layoutID)
	{
		super(context, layoutID);
	}
	
	@Override
	public View createItemView()
	{
		View view = super.createItemView();
		ViewHolder holder = new ViewHolder();
		holder.mTitle = (TextView)view.findViewById(R.id.title);
		view.setTag(holder);
		
		return view;
	}

	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemViewData,
			int position)
	{
		ViewHolder holder = (ViewHolder) convertView.getTag();  
		// The item data must be a VideoDetailItemTitleData, otherwise this cast throws.
		VideoDetailItemTitleData data = (VideoDetailItemTitleData)itemViewData;
		holder.mTitle.setText(data.mTitleString);
	}

	public static class VideoDetailItemTitleData extends ItemViewTypeHelperManager.ItemViewData{
		public String mTitleString;
	}
	private class ViewHolder{
		public TextView mTitle;
	}
}
