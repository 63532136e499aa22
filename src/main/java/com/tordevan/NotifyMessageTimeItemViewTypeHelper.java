/*
 * Shows the time separator rows of the notification list. Each row holds a single TextView filled
 * from the item's mTime string.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

/**
 * 通知消息列表的时间Item
 *
 */
public class NotifyMessageTimeItemViewTypeHelper extends
        ItemViewTypeHelperManager.ItemViewTypeHelper {

	public NotifyMessageTimeItemViewTypeHelper(Context context,int viewLayoutId)
	{
		super(context, viewLayoutId);
	}
	
    @Override
    public View createItemView() {
        View convertView = super.createItemView();

        ViewHolder holder = new ViewHolder();

        // 初始化视图
        holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
        
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void updateData(View convertView,ItemViewTypeHelperManager.ItemViewData data,int position) {
    	// The holder comes from the tag set in createItemView. The data must be a
    	// NotifyMessageItemInfo, and only its display string mTime is used.
    	ViewHolder holder = (ViewHolder) convertView.getTag();
        NotifyMessageViewTypeHelper.NotifyMessageItemInfo reply = (NotifyMessageViewTypeHelper.NotifyMessageItemInfo)data;
        
		// 赋值
        holder.mTime.setText(reply.mTime);
    }

   

    private class ViewHolder {

        public TextView mTime;
    }
}
