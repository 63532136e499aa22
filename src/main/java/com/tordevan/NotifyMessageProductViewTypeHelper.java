/*
 * Adds a swipe menu with a cancel button to the notification rows of its parent class. initMenus
 * inflates the menu, sizes it to the device window width, wires the cancel button and then lets
 * the parent wire the delete button. Cancel closes the open row through the shared slide listener.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.example.refreashtabview.refreash.PullToRefreshListView;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class NotifyMessageProductViewTypeHelper extends NotifyMessageViewTypeHelper
{
	public NotifyMessageProductViewTypeHelper(Context context, int viewLayoutId, PullToRefreshListView refreshView)
	{
		super(context, viewLayoutId, refreshView);
	}


	@Override
	protected void initMenus(ViewHolder viewHolder, SwipeItemView slideView)
	{
		View menuView = LayoutInflater.from(mContext).inflate(R.layout.notify_message_product_menu, null);
		Point point = GlobalInfo.getInstance().loadDeviceWindowSize();
		slideView.setMenuView(menuView, point.x);
		
		// 设置菜单总宽度对应的列表布局宽度
		View layout = menuView.findViewById(R.id.layoutOfMenu);
		WidgetController.setViewSize(layout, point.x, LayoutParams.MATCH_PARENT);

		viewHolder.mCancel = menuView.findViewById(R.id.tv_cancel);
		viewHolder.mCancel.setOnClickListener(new CancelOnClickListener());

		// This must run after setMenuView, because the parent looks up the delete button through
		// slideView and only finds it once the menu is attached.
		super.initMenus(viewHolder, slideView);
	}


	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData data, int position)
	{
		super.updateData(convertView, data, position);
	}

	
	////////////////////////////////////////////////////////////////////////////////////////////
	private class CancelOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics
	{
		public CancelOnClickListener()
		{
			super("通知消息列表-取消");
		}


		@Override
		public void onClick(View view)
		{
			super.onClick(view);
			// Closes whichever row is currently open instead of removing anything. mSlideListener
			// is set by the parent's createItemView, which runs before any row can be clicked.
			mSlideListener.hideLastOpenedSlideView();
		}
	};
}
