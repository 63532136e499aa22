/*
 * Binds one red packet record to a grid cell. createItemView builds the cell and keeps its child
 * views, plus the usage check box's default text and colors, in a ViewHolder stored as the view's
 * tag. updateData reads that tag, fills the texts and puts the check box into one of three states:
 * used, expired or usable. Each branch sets enabled state, color, text and left-date visibility,
 * so binding a view again fully overwrites what the previous item set.
 */
package com.tordevan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.Calendar;

public class MyRedPacketItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper  {

	public MyRedPacketItemViewTypeHelper(Context context,int resId) {
		super(context,resId);
	}

	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mBrief = (TextView)view.findViewById(R.id.tv_brief);
		viewHolder.mUsageLimitation = (TextView)view.findViewById(R.id.tv_limitation);
		viewHolder.mWorth = (TextView)view.findViewById(R.id.tv_worth);
		viewHolder.mExpiredTime = (TextView)view.findViewById(R.id.tv_expiredTime);
		viewHolder.mLeftDate = (TextView)view.findViewById(R.id.tv_leftDate);
		viewHolder.mcb_usage = (CheckBox)view.findViewById(R.id.cb_usage);
		// The defaults are saved so the usable state can restore them after a used or expired item
		// turned the check box gray.
		viewHolder.mDefaultUsageText = viewHolder.mcb_usage.getText();
		viewHolder.mDefaultUsageColors = viewHolder.mcb_usage.getTextColors();

		viewHolder.mcb_usage.setOnClickListener(new MyRedPacketFragment.ComsumeRedpacketOnClickListener());
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(View view,ItemViewTypeHelperManager.ItemViewData itemData,int position) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		MyRedPacketItemInfo dataInfo = (MyRedPacketItemInfo)itemData;
		viewHolder.mBrief.setText(dataInfo.mBrief);
		
		String text = Utility.getInstance().getMoneyIntegerFormatText(dataInfo.mWorth);
		viewHolder.mWorth.setText(text);
		
		String value = Utility.getInstance().getMoneyIntegerFormatText(dataInfo.mUsageLimitation);
		text = mContext.getString(R.string.my_redpacket_limitation);
		// The resource string serves as a format pattern that takes the formatted limitation
		// amount.
		text = String.format(text, value);
		viewHolder.mUsageLimitation.setText(text);
		
		Calendar calendar = Calendar.getInstance();
		// mExpiredTime is treated as epoch milliseconds and read in the device's default time
		// zone.
		calendar.setTimeInMillis(dataInfo.mExpiredTime);
		
		// Calendar months are zero-based, so a month index of 2 is printed as "03".
		String date = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
		
		text = mContext.getString(R.string.my_redpacket_expired_time);
		text = String.format(text, date);
		viewHolder.mExpiredTime.setText(text);
		
		long currentTime = System.currentTimeMillis();
		// Whole days left, truncated toward zero: 36 hours remaining is 129600000 ms, which gives
		// 1.5 and is shown as 1.
		int days = (int) ((dataInfo.mExpiredTime - currentTime)/1000/60/60/24);
		text = mContext.getString(R.string.my_redpacket_left_dates);
		text = String.format(text,days);
		viewHolder.mLeftDate.setText(text);
		
		// Status "USE" is checked first, so a used packet shows as used even after it has expired.
		if(dataInfo.mUseStatus.equals("USE")){
			viewHolder.mcb_usage.setEnabled(false);
			viewHolder.mcb_usage.setTextColor(Color.GRAY);
			viewHolder.mcb_usage.setText(mContext.getResources().getString(R.string.my_coupon_used));
			viewHolder.mLeftDate.setVisibility(View.INVISIBLE);
		}else if(calendar.before(Calendar.getInstance())){	
			viewHolder.mcb_usage.setEnabled(false);
			viewHolder.mcb_usage.setTextColor(Color.GRAY);
			viewHolder.mcb_usage.setText(mContext.getResources().getString(R.string.my_coupon_expired));
			viewHolder.mLeftDate.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.mcb_usage.setEnabled(true);
			viewHolder.mcb_usage.setTextColor(viewHolder.mDefaultUsageColors);
			viewHolder.mcb_usage.setText(viewHolder.mDefaultUsageText);
			viewHolder.mLeftDate.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Record filled by the fragment: mWorth comes from "price", mUsageLimitation from
	 * "orderLimitPrice", mExpiredTime from "endTime" and mUseStatus from the entry's "status".
	 */
	public static class MyRedPacketItemInfo extends ItemViewTypeHelperManager.ItemViewData{	
		public String mBrief;
		public int mWorth;
		public long mExpiredTime;
		public int mUsageLimitation;
		public String mUseStatus;
	}
	
	/**
	 * Per-cell cache of looked-up child views and the check box defaults, kept as the item view's
	 * tag.
	 */
	private class ViewHolder{
		public TextView mBrief;		
		public TextView mUsageLimitation;
		public TextView mWorth;
		public TextView mExpiredTime;
		public TextView mLeftDate;
		public CheckBox mcb_usage;
		public CharSequence mDefaultUsageText;
		public ColorStateList mDefaultUsageColors;
	}
}
