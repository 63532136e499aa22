/*
 * Binds coupon entries to a list row. createItemView builds the row through the base helper, finds
 * its seven child views once and stores them in a ViewHolder as the view's tag. updateData reads
 * that tag back, so it only works on views that createItemView produced. Each item is cast to the
 * coupon item data type of the cart coupon block helper. An available coupon shows a check image
 * that reflects whether it is selected, and an unavailable one shows status text instead.
 */
package com.tordevan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponSelectionItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Caches the row's child views so that each bind does not repeat the findViewById lookups.
     */
    public class ViewHolder{
        public TextView mConditionDesc;
        public TextView mSubTypeDesc;
        public ImageView mCheckStatus;
        public TextView mCouponName;
        public TextView mCouponTime;
        public TextView mCouponStatus;
        public TextView mCouponSpecification;
    }

    public CouponSelectionItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View view =super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mConditionDesc = (TextView) view.findViewById(R.id.tv_coupon_conditionDesc);
        viewHolder.mSubTypeDesc = (TextView) view.findViewById(R.id.tv_coupon_subTypeDesc);
        viewHolder.mCheckStatus = (ImageView) view.findViewById(R.id.iv_coupon_checkstatus);
        viewHolder.mCouponName = (TextView) view.findViewById(R.id.tv_coupon_name);
        viewHolder.mCouponTime = (TextView) view.findViewById(R.id.tv_coupon_time);
        viewHolder.mCouponStatus = (TextView) view.findViewById(R.id.tv_coupon_status);
        viewHolder.mCouponSpecification =(TextView)view.findViewById(R.id.tv_coupon_specification);

        // The tag is the only link updateData has to these views, because it casts getTag()
        // straight back to ViewHolder.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Throws ClassCastException if the manager passes any other ItemViewData subtype for this
        // view type.
        ShoppingcartCouponBlockViewTypeHelper.CouponItemData item= (ShoppingcartCouponBlockViewTypeHelper.CouponItemData)itemData;
        viewHolder.mConditionDesc.setText(item.mConditionDesc);
        viewHolder.mCouponName.setText(item.mBrief);
        // mEndTime is read as epoch milliseconds and formatted in the device time zone. For
        // example, 0 gives "1970-01-01 00:00" under UTC.
        viewHolder.mCouponTime.setText(getFormatData(item.mEndTime));
        viewHolder.mSubTypeDesc.setText(item.mSubTypeDesc);
        // Both branches set visibility because a recycled row may still show the previous item's
        // state. TextUtils.isEmpty is true for null as well as "", so either one hides the view.
        if(!TextUtils.isEmpty(item.mSpecification)) {
            viewHolder.mCouponSpecification.setText(item.mSpecification);
            viewHolder.mCouponSpecification.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mCouponSpecification.setVisibility(View.GONE);
        }
        // Exactly one of the status text and the check image ends up visible. Selection only
        // matters for available coupons.
        if(item.mIsAvailable){
            viewHolder.mCouponStatus.setVisibility(View.GONE);
            viewHolder.mCheckStatus.setVisibility(View.VISIBLE);
            if(item.mIsSelected){
                viewHolder.mCheckStatus.setImageResource(R.drawable.gwc_gou4);
            }else{
                viewHolder.mCheckStatus.setImageResource(R.drawable.gwc_gou5);
            }
        }else {
            viewHolder.mCouponStatus.setVisibility(View.VISIBLE);
            viewHolder.mCouponStatus.setText(item.mCouponStatus);
            viewHolder.mCheckStatus.setVisibility(View.GONE);
        }
    }

    private String getFormatData(long timeStamp){
        // A new formatter is built on each call, using the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(new Date(timeStamp));
    }
}
