/*
 * List-row helper for notification categories. createItemView inflates the row through the base
 * helper and caches its views in a ViewHolder tag; updateData binds one NotifyCategoryItemInfo to
 * those views. A click on the row opens that category's notification list: the row's clickable
 * layout carries the bound item as its tag, which is how the listener finds what was clicked.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class NotifyCategoryViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	/**
	 * Computed on first use as a 40dp square and reused for every icon load.
	 */
	private Point mImageSize      = null;
	public NotifyCategoryViewTypeHelper(Context context, int viewTypeId) {
		super(context, viewTypeId);
	}
	@Override
	public View createItemView() {
		View convertView = super.createItemView();
		ViewHolder holder = new ViewHolder();
		holder.mTypeName = (TextView) convertView.findViewById(R.id.tv_typeName);
		holder.mContent = (TextView) convertView.findViewById(R.id.text_content);
		holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_typeImage);
		holder.mUnread = (TextView) convertView.findViewById(R.id.tv_unread);
		holder.mLayoutOfItem = (View)convertView.findViewById(R.id.layoutOfItem);
		// One listener per inflated row; the item it acts on is attached later in updateData.
		holder.mLayoutOfItem.setOnClickListener(new ItemOnClickListener());
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		// Expects a view made by createItemView and data of type NotifyCategoryItemInfo; any other
		// type throws ClassCastException.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		NotifyCategoryItemInfo info = (NotifyCategoryItemInfo) itemData;
		holder.mLayoutOfItem.setTag(info);
		
		holder.mTypeName.setText(info.mGroupTypeName);
		holder.mContent.setText(info.mContent);
        // INVISIBLE rather than GONE keeps the badge's layout space whether the category is read
        // or not.
        int visible = info.mIsUnread ? View.VISIBLE : View.INVISIBLE;
        holder.mUnread.setVisibility(visible);
        ImageLoaderUtils.loadImage(holder.mIcon, info.mIconUrl, R.color.default_image_color, getImageSize());
	}
	private Point getImageSize(){
		if (null != mImageSize)
			return mImageSize;
		int imageSize = GlobalInfo.getInstance().dip2px(40);
		mImageSize = new Point(imageSize, imageSize);
		return mImageSize;
	}
	
	public static class NotifyCategoryItemInfo extends ItemViewTypeHelperManager.ItemViewData{
		public String mType;
		public String mGroupTypeName;
		public String mIconUrl;
		public String mContent;
		public boolean mIsUnread;
	}

	private class ViewHolder{
		public View mLayoutOfItem;
		public TextView mTypeName;
		public TextView mContent;
		public ImageView mIcon;
		public TextView mUnread;
	}

	public static class ItemOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics{
		public ItemOnClickListener(){
			super("消息中心-消息类目项");
		}
		public void onClick(View v) {
			// The base listener's onClick runs first, then navigation; a row not yet bound has no
			// tag, so only the base handling happens.
			super.onClick(v);
			if (null != v.getTag()){
				NotifyCategoryItemInfo info = (NotifyCategoryItemInfo)v.getTag();
				UIHelper.gotoNotifyListFragment(v.getContext(), info);
			}
		}
	}
}
