/*
 * Binds rows of a country picker. createItemView finds the name, code, icon and check-mark views
 * once and keeps them in a ViewHolder set as the view's tag. updateData fills these views from a
 * SelectCountry.RegisterCountryModel and shows the mark only for the selected country. The row
 * layout's click listener receives that row's model through the layout's tag, so one listener can
 * serve every row.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class CountryOfSelectCountryViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Read only in createItemView, so it must be set before rows are created; rows created earlier
     * keep the previous listener, or null.
     */
    private View.OnClickListener mSelectListener = null;

    /**
     * Icon size, computed on first use and reused for every row.
     */
    private Point imageSize = null;

    public CountryOfSelectCountryViewTypeHelper(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mCountryDesc = (TextView) view.findViewById(R.id.tv_countryName);
        viewHolder.mCountryCode = (TextView) view.findViewById(R.id.tv_countryCode);
        viewHolder.mCountryIcon = (ImageView) view.findViewById(R.id.iv_icon);
        viewHolder.mSelectedStatus = (ImageView) view.findViewById(R.id.iv_selectedStatus);
        viewHolder.mItemLayout = view.findViewById(R.id.layoutOfCountryItem);
        viewHolder.mItemLayout.setOnClickListener(mSelectListener);

        view.setTag(viewHolder);

        return view;
    }

    public void setSelectListener(View.OnClickListener l) {
        mSelectListener = l;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        SelectCountry.RegisterCountryModel dataInfo = (SelectCountry.RegisterCountryModel) itemData;
        // The tag is set on every bind because a recycled view can show a different country each
        // time.
        viewHolder.mItemLayout.setTag(dataInfo);
        viewHolder.mCountryDesc.setText(dataInfo.enName);
        viewHolder.mCountryCode.setText(dataInfo.code);
        // The icon is loaded at the cached square size, with round options built from the default
        // image color.
        ImageLoaderUtils.loadImage(dataInfo.countryImageUrl, viewHolder.mCountryIcon,
                getImageSize(),
                ImageLoaderUtils.initRoundOptions(R.color.default_image_color));


        // INVISIBLE keeps the mark's space reserved, so unselected rows keep the same layout as
        // selected ones.
        int visibility = dataInfo.isSelected ? View.VISIBLE : View.INVISIBLE;
        viewHolder.mSelectedStatus.setVisibility(visibility);
    }

    /**
     * The icon is a 30dp square converted to pixels once and then cached.
     */
    private Point getImageSize() {
        if (imageSize == null) {
            int imageSquare = GlobalInfo.getInstance().dip2px(30);
            imageSize = new Point(imageSquare, imageSquare);
        }

        return imageSize;
    }

    private class ViewHolder {
        public TextView mCountryDesc;
        public TextView mCountryCode;
        public ImageView mCountryIcon;
        public ImageView mSelectedStatus;
        public View mItemLayout;
    }

}
