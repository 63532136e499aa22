/*
 * Binds a title row that shows a brand-discount heading above a today/tomorrow switch bar. The
 * constructor flags and setShowTextStatus are read when createItemView inflates a row and wires
 * its views, caching them in a ViewHolder stored as the view tag. updateData later reads that tag
 * to set the title, highlight the selected day and show or hide the switch bar. Both day tabs
 * share one click listener supplied by the caller.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class VarietyHomeBrandDiscountTitleItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{
    /**
     * When false, createItemView hides the divider layout; when true, the layout's own visibility
     * is left as inflated.
     */
    private boolean mHasDivider = true;

    /**
     * Read only in createItemView, so it affects rows created after setShowTextStatus is called;
     * rows that already exist keep their text layout visibility.
     */
    private boolean mShouldShowText = true;
    
    private VarietyHomePreviousFragment.ShowBrandDiscountByDateOnClickListener mListener = null;
    
    public VarietyHomeBrandDiscountTitleItemViewTypeHelper(Context context, int layoutId, boolean hasDivider, VarietyHomePreviousFragment.ShowBrandDiscountByDateOnClickListener listener) {
        super(context, layoutId);
        
        mHasDivider = hasDivider;
        
        mListener = listener;
    }
    
    public static class BrandTitleItemInfo extends ItemViewTypeHelperManager.ItemViewData{
        public String mTitle;
        
        public static int SELECTED_STATUS_TODAY = 0;
        public static int SELECTED_STATUS_TOMORROW = 1;
        
        /**
         * Boxed, so the comparison with true in updateData unboxes it, and a null value throws
         * NullPointerException.
         */
        public Boolean mShouldShowSwitchBar = true;
        
        /**
         * updateData highlights today only for SELECTED_STATUS_TODAY; any other value, such as 1
         * or 7, highlights tomorrow.
         */
        public int mSelectedStatus = SELECTED_STATUS_TODAY;
    }
    
    public void setShowTextStatus(boolean shouldShowText)
    {
        mShouldShowText = shouldShowText;
    }
    
    public View createItemView() {
        View view = super.createItemView();
        
        ViewHolder viewHolder = new ViewHolder();
        
        viewHolder.mTitle = (TextView) view.findViewById(R.id.tv_title);
        View layout = view.findViewById(R.id.layout_text);
        layout.setVisibility(mShouldShowText ? View.VISIBLE : View.GONE);
        
        if(mHasDivider == false)
        {
            View divider = view.findViewById(R.id.layout_titleDivider);
            divider.setVisibility(View.GONE);
        }
        
        viewHolder.mTodayDiscount = (TextView) view.findViewById(R.id.tv_todayCoupon);
        // The same listener is set on both tabs, so it can only tell them apart through the View
        // passed to onClick.
        viewHolder.mTodayDiscount.setOnClickListener(mListener);
        viewHolder.mTomorrowDiscount = (TextView) view.findViewById(R.id.tv_tomorrowCoupon);
        viewHolder.mTomorrowDiscount.setOnClickListener(mListener);
        viewHolder.mSwitchBar = (ViewGroup) view.findViewById(R.id.layoutOfSwitchBar);
        
        view.setTag(viewHolder);
        return view;
    }

    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // The tag is the ViewHolder set in createItemView, so a view not built by this helper
        // fails the cast.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        BrandTitleItemInfo dataInfo = (BrandTitleItemInfo) itemData;
        viewHolder.mTitle.setText(dataInfo.mTitle);
        
        if(BrandTitleItemInfo.SELECTED_STATUS_TODAY == dataInfo.mSelectedStatus)
        {
            setSelectedStatus(viewHolder.mTodayDiscount, true);
            setSelectedStatus(viewHolder.mTomorrowDiscount, false);
        }else{
            setSelectedStatus(viewHolder.mTodayDiscount, false);
            setSelectedStatus(viewHolder.mTomorrowDiscount, true);
        }
        
        int switchBarVisibility = dataInfo.mShouldShowSwitchBar == true ? View.VISIBLE : View.GONE;
        viewHolder.mSwitchBar.setVisibility(switchBarVisibility);
    }
    
    /**
     * A selected tab gets white text on the button background colour; an unselected tab gets deep
     * gray text on the gray title background.
     */
    private void setSelectedStatus(TextView tv, boolean isSelected){
        if (isSelected) {
            int iColor = mContext.getResources().getColor(R.color.white);
            tv.setTextColor(iColor);
            
            iColor = mContext.getResources().getColor(R.color.button_background_color);
            tv.setBackgroundColor(iColor);
        } else {
            int iColor = mContext.getResources().getColor(R.color.text_color_gray_deep);
            tv.setTextColor(iColor);
            
            iColor = mContext.getResources().getColor(R.color.style_title_background_color_gray);
            tv.setBackgroundColor(iColor);
        }
    }
    
    /**
     * Caches the lookups made once in createItemView so that each updateData call avoids repeated
     * findViewById calls.
     */
    private class ViewHolder {
        public TextView mTitle;
        public TextView mTodayDiscount;
        public TextView mTomorrowDiscount;
        public ViewGroup mSwitchBar;
    }
}
