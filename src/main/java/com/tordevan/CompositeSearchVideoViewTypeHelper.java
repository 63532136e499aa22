/*
 * Adapts the beauty-group video row for composite search results. It uses a smaller thumbnail,
 * sends clicks on the item layout to the inherited video click listener, copies each item's
 * selection flag onto a status layout, and shows the brief as "category | brief" with the category
 * and the current search keyword colored. createItemView runs once per row view and stores the
 * extra views in the ViewHolder that the superclass set as the view's tag. updateData and
 * updateDescription read them back on every bind.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

/**
 *美妆圈-综合搜索-视频
 *
 */
public class CompositeSearchVideoViewTypeHelper extends BeautyGroupVideoItemViewTypeHelper {

    public CompositeSearchVideoViewTypeHelper(Context context, int resId) {
        super(context, resId);
    }

    /**
     * The size is computed once and cached in mImageSize. Width is 95dp converted to pixels, and
     * height keeps a 95:70 ratio with integer truncation. For example, a width of 190 gives 190 *
     * 70 / 95 = 140.
     */
    @Override
    protected Point getImageSize() {
        if (mImageSize  != null) {
            return mImageSize;
        } else {
            GlobalInfo.getInstance().loadDeviceWindowSize();
            int width = GlobalInfo.getInstance().dip2px(95);
            int height = (width * 70 / 95);
            mImageSize = new Point(width, height);
            return mImageSize;
        }

    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        viewHolder.mLayoutOfItem = view.findViewById(R.id.layout_videoItem);
        // A report value is set only when the listener is a GoVideoDetailOnClickListener; any
        // other listener is attached unchanged.
        if (mVideoItemOnClickListener instanceof GoVideoDetailOnClickListener) {
            ((GoVideoDetailOnClickListener)mVideoItemOnClickListener).setReportValue("美妆圈搜索（视频）-跳转到视频详情");
        }
        // One listener serves every row, so updateDescription stores each row's VideoItemInfo as
        // this layout's tag.
        viewHolder.mLayoutOfItem.setOnClickListener(mVideoItemOnClickListener);

        // This view may be absent from the layout, which is why updateData checks it for null.
        viewHolder.mLayoutOfSelectedStatus = view.findViewById(R.id.layout_selectedStatus);

        return view;
    }

    private void crashTest() {
        Object o = null;
        o.toString();
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // The superclass binds the common fields first, and then only the selection state is added
        // here.
        super.updateData(view, itemData, position);
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        // The cast assumes every item given to this helper is a VideoItemInfo.
        VideoItemInfo dataInfo = (VideoItemInfo)itemData;
        if (viewHolder.mLayoutOfSelectedStatus != null) {
            if (dataInfo.mIsSelected) {
                viewHolder.mLayoutOfSelectedStatus.setSelected(true);
            } else {
                viewHolder.mLayoutOfSelectedStatus.setSelected(false);
            }
        }
    }

    @Override
    protected int getDefaultImageId() {

        return R.drawable.default_product_image_small;
    }

    @Override
    protected void updateDescription(ViewHolder viewHolder, VideoItemInfo dataInfo) {
        // 设置标签颜色
        String strBrief = dataInfo.mCategoryName + " | " + dataInfo.mBrief;
        Utility.TextViewColorStringBuilder builder = new Utility.TextViewColorStringBuilder();
        // Two coloring passes run over the same text: the category name with the category color
        // resource, then the keyword held by CompositeSearchContentFragment with the keyword color
        // resource. For example, category "Lips" and brief "matte" give "Lips | matte".
        builder.setTextColor(strBrief, dataInfo.mCategoryName,
                mContext.getResources().getColor(R.color.style_background_color_blue_lite));
        builder.setTextColor(strBrief, CompositeSearchContentFragment.getKeyWord(),
                mContext.getResources().getColor(R.color.text_color_red));
        viewHolder.mBrief.setText(builder.getSpannableString());

        // The row's data is stored here so that the shared click listener attached in
        // createItemView can reach it from the clicked view.
        if (viewHolder.mLayoutOfItem != null) {
            viewHolder.mLayoutOfItem.setTag(dataInfo);
        }
    }
}
