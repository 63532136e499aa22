/*
 * Binds a section title row on the home page. The row's mType picks the title, the divider's
 * visibility and an optional "target" link. For each of the four known types an empty title falls
 * back to that type's string resource. The live, video and order-show types show the target and
 * send clicks to VarietyHomeNavigationItemViewHelper to open their page, while the brand type
 * hides it. createItemView stores a ViewHolder in the view's tag, and updateData reads it back to
 * avoid repeated lookups.
 */
package com.tordevan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

/**
 * @ClassName: VarietyHomeSectionTitleItemViewHelper
 * @Description 系統首頁里的標題小板塊 
 */
public class VarietyHomeSectionTitleItemViewHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * mType should be one of the four constants below; any other value matches no case in
     * updateData, so the view keeps what it showed before.
     */
    public static class SectionTitleItem extends ItemViewTypeHelperManager.ItemViewData {
        public static final int TYPE_LIVE = 1; // 類型：直播
        public static final int TYPE_VIDEO = 2; // 類型：視頻
        public static final int TYPE_SHOW_ORDER = 3; // 類型：曬單
        public static final int TYPE_BRAND = 4; // 類型：推薦品牌

        public String mTitle;
        public int mType; // 類型，可為直播，視頻，曬單與推薦品牌

        public SectionTitleItem(String title, int type) {
            this.mTitle = title;
            this.mType = type;
        }
    }

    /**
     * Holds the divider, title and target views so updateData needs no findViewById calls.
     */
    private class ViewHolder {
        private View mDivider;
        private TextView mTitle;
        private TextView mTarget;
    }

    public VarietyHomeSectionTitleItemViewHelper(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public View createItemView() {
        View itemView = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mDivider = itemView.findViewById(R.id.view_divider);
        viewHolder.mTitle = (TextView) itemView.findViewById(R.id.text_title);
        viewHolder.mTarget = (TextView) itemView.findViewById(R.id.text_target);
        // updateData casts this tag back, so it only accepts views made by this method.
        itemView.setTag(viewHolder);

        return itemView;
    }

    @Override
    public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData itemData, int dataPosition) {
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        SectionTitleItem data = (SectionTitleItem) itemData;

        // Each bind attaches a new click listener to the target, replacing the one from the view's
        // previous item.
        switch (data.mType) {
            //直播
            case SectionTitleItem.TYPE_LIVE:
            	if (TextUtils.isEmpty(data.mTitle)) {
            		viewHolder.mTitle.setText(R.string.home_live_title);
                } else {
                	viewHolder.mTitle.setText(data.mTitle);
                }	
                // Live is the only type that hides the divider.
                viewHolder.mDivider.setVisibility(View.GONE);
                viewHolder.mTarget.setVisibility(View.VISIBLE);
                viewHolder.mTarget.setText(R.string.home_live_target);
                viewHolder.mTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VarietyHomeNavigationItemViewHelper.goToLiveShowFragment(mContext);
                    }
                });
                break;
            //視頻
            case SectionTitleItem.TYPE_VIDEO:
            	if (TextUtils.isEmpty(data.mTitle)) {
            		viewHolder.mTitle.setText(R.string.home_video_title);
                } else {
                	viewHolder.mTitle.setText(data.mTitle);
                }	
                viewHolder.mDivider.setVisibility(View.VISIBLE);
                viewHolder.mTarget.setVisibility(View.VISIBLE);
                viewHolder.mTarget.setText(R.string.home_video_target);
                viewHolder.mTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VarietyHomeNavigationItemViewHelper.goToVideoFragment(mContext);
                    }
                });
                break;
            //曬單
            case SectionTitleItem.TYPE_SHOW_ORDER:
            	if (TextUtils.isEmpty(data.mTitle)) {
            		viewHolder.mTitle.setText(R.string.home_show_order_title);
                } else {
                	viewHolder.mTitle.setText(data.mTitle);
                }	
                viewHolder.mDivider.setVisibility(View.VISIBLE);
                viewHolder.mTarget.setVisibility(View.VISIBLE);
                viewHolder.mTarget.setText(R.string.home_show_order_target);
                viewHolder.mTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VarietyHomeNavigationItemViewHelper.goToOrderShowFragment(mContext);
                    }
                });
                break;
            //推薦品牌
            case SectionTitleItem.TYPE_BRAND:
            	if (TextUtils.isEmpty(data.mTitle)) {
                	viewHolder.mTitle.setText(R.string.home_brand_title);
                } else {
                	viewHolder.mTitle.setText(data.mTitle);
                }
                viewHolder.mDivider.setVisibility(View.VISIBLE);
                // The brand title has no target link, so the target is GONE and no listener is
                // set.
                viewHolder.mTarget.setVisibility(View.GONE);
                break;
        }
    }
}
