/*
 * Binds a single coupon to one row of the popup's horizontal lists. createItemView keeps the row's
 * child views in a holder set as its tag, and updateData reads that holder back. For a const
 * coupon the receive button is hidden. Otherwise the button gets a click handler that sends a GET
 * receive request, handled by ShoppingcartFragment.FetchCouponResponseListener, and reports a
 * statistics event, and it is styled as red and white or gray and transparent by mIsSelected.
 * Value, brief and validity range are set for every coupon.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.Calendar;
import java.util.Locale;

public class ShoppingcartCouponViewItemTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{
	
	private class ViewHolder
    {
        public TextView price;//券面值
        public TextView tips;//描述
        public TextView Time;//使用期限
        public TextView get;//领取按钮
        /**
         * Shown only for non-const coupons that are already received, hidden for unreceived ones.
         */
        public ImageView img_click;
        public TextView fetchedStatus;
    }
	
	public ShoppingcartCouponViewItemTypeHelper(Context context, int resId)
    {
        super(context, resId);
    }
	
	@Override
    public View createItemView()
    {
        View view = super.createItemView();
        // Stored as the tag so updateData can fetch the views without looking them up again.
        ShoppingcartCouponViewItemTypeHelper.ViewHolder viewHolder = new ShoppingcartCouponViewItemTypeHelper.ViewHolder();
        viewHolder.price = (TextView) view.findViewById(R.id.money);
        viewHolder.tips = (TextView) view.findViewById(R.id.tip);
        viewHolder.Time = (TextView) view.findViewById(R.id.text_time);
        viewHolder.get = (TextView) view.findViewById(R.id.getBtn);
        viewHolder.img_click = (ImageView) view.findViewById(R.id.img_click);
        view.setTag(viewHolder);
        return view;
    }
	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position)
    {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Final so the click handler can read it; the handler checks mIsSelected at click time, so
        // a coupon marked received after binding is not requested again.
        final ShoppingcartCouponBlockViewTypeHelper.CouponItemData datainfo = (ShoppingcartCouponBlockViewTypeHelper.CouponItemData) itemData;
        if (datainfo.mIsConstCoupon)
        {
            //可领取优惠券  消费券
            viewHolder.get.setVisibility(View.GONE);
        }
        else
        {
            //可领取优惠券 通用券
            viewHolder.get.setVisibility(View.VISIBLE);
            // Each bind replaces the listener left by an earlier bind of the reused row, so clicks
            // always act on the coupon shown now.
            viewHolder.get.setOnClickListener(new View.OnClickListener()
            {
                //领取按钮设置监听事件并向服务器发出请求
                @Override
                public void onClick(View v)
                {
                    if (!datainfo.mIsSelected)
                    {
                        // Locale.US keeps the id's digits ASCII whatever the device locale.
                        String urlParam = String.format(Locale.US, "promotion/sec/receiveCoupon?couponId=%d", datainfo.mId);
                        PostRequestHelper.postJsonInfo(Request.Method.GET, urlParam,
                                new ShoppingcartFragment.FetchCouponResponseListener(datainfo, mBaseAdapter), null);
                        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
                        reportData.appendParam("EventClick", "购物车-领取优惠券");
                        StatisticsDataHelper.getInstance().report(reportData);
                    }
                }
            });
            //查看原来有没有领取这张券
            if (!datainfo.mIsSelected)
            {
                viewHolder.get.setText(GlobalInfo.getInstance().getApplicationContext()
                        .getString(R.string.shoppingcart_get_coupon));
                // Both branches set text, background and text color, so a reused row never keeps
                // the style of a coupon it showed earlier.
                viewHolder.get.setBackgroundResource(R.drawable.round_red_button);
                viewHolder.get.setTextColor(GlobalInfo.getInstance().getApplicationContext().getResources()
                        .getColor(R.color.white));
                viewHolder.img_click.setVisibility(View.INVISIBLE);
            }
            else
            {   //已经领取：字体颜色为灰色，背景颜色透明
                viewHolder.get.setText(GlobalInfo.getInstance().getApplicationContext()
                        .getString(R.string.shoppingcart_coupon_received));
                // A received coupon loses the red button background and shows only gray text.
                viewHolder.get.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.get.setTextColor(GlobalInfo.getInstance().getApplicationContext().getResources()
                        .getColor(R.color.text_color_gray));
                viewHolder.img_click.setVisibility(View.VISIBLE);
            }
        }
        //面值
        viewHolder.price.setText(String.format("%d", datainfo.mWorth / 100));
        //描述
        viewHolder.tips.setText(datainfo.mBrief);
        //使用期限
        String strStartTime;
        String strEndTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(datainfo.mStartTime);
        // MONTH counts from 0, hence the +1; fields are not zero-padded.
        strStartTime = String.format("%d.%d.%d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        calendar.setTimeInMillis(datainfo.mEndTime);
        // The start and end are joined by "~" and a newline so they sit on two lines.
        strEndTime = String.format("%d.%d.%d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        //显示文字
        viewHolder.Time.setText(strStartTime + "~" + "\n" + strEndTime);
    }
}
