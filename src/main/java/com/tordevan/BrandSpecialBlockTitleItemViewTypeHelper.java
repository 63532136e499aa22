/*
 * Shows section-title rows: a title text, an optional divider, an optional text block and an
 * optional bottom line. The divider and text-block choices are fixed when the view is created,
 * while the title, color and bottom line are applied on each bind from a TitleItemInfo.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class BrandSpecialBlockTitleItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public static class TitleItemInfo extends ItemViewTypeHelperManager.ItemViewData {
        public String mTitle;

        public boolean mShouldShowBottomLine = false;

    }
    protected class ViewHolder {
        public TextView mTitle;

        public ViewGroup mBottomLine;
    }

    protected boolean mHasDivider = true;
    protected boolean mShouldShowText = false;
    /**
     * Opaque white (0xffffffff) is the starting value and is treated as "not set"; initTitle
     * replaces it with the theme's deep-gray color.
     */
    protected int mTextColor = 0xffffffff;

    public BrandSpecialBlockTitleItemViewTypeHelper(Context context, int iLayout, boolean hasDivider) {
        super(context, iLayout);

        mHasDivider = hasDivider;
    }

    public void setShowTextStatus(boolean status) {
        mShouldShowText = status;
    }

    public void setTextColor(int iTextColor) {
        mTextColor = iTextColor;
    }

    /**
     * Because white is the "unset" marker, calling setTextColor(0xffffffff) still produces gray.
     * The resolved color is written back to the field, so it is looked up only on the first view
     * created.
     */
    protected void initTitle(ViewHolder vh, View view) {
        vh.mTitle = (TextView) view.findViewById(R.id.tv_title);
        if (0xffffffff == mTextColor) {
            mTextColor = view.getResources().getColor(R.color.text_color_gray_deep);
        }
        vh.mTitle.setTextColor(mTextColor);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder vh = new ViewHolder();

        initTitle(vh, view);

        // mShouldShowText and mHasDivider are read only here, so changing them affects only views
        // created afterwards.
        view.findViewById(R.id.layout_text).setVisibility(mShouldShowText ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.layout_titleDivider).setVisibility(mHasDivider ? View.VISIBLE : View.GONE);
        vh.mBottomLine = (ViewGroup) view.findViewById(R.id.layout_dividerLine);

        view.setTag(vh);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {

        ViewHolder vh = (ViewHolder) view.getTag();

        TitleItemInfo titleData = (TitleItemInfo) data;

        vh.mTitle.setText(titleData.mTitle);
        // Every bind applies the current title color (initTitle has resolved the default).
        vh.mTitle.setTextColor(mTextColor);

        // The null check lets layouts that lack a layout_dividerLine child reuse this helper.
        if (vh.mBottomLine != null) {
            int visibility = titleData.mShouldShowBottomLine ? View.VISIBLE : View.GONE;
            vh.mBottomLine.setVisibility(visibility);
        }
    }

}
