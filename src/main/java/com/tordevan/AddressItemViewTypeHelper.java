/*
 * Binds one saved address into a list row. createItemView looks up the row's views once and keeps
 * them in a ViewHolder stored as the view tag, and updateData fills them from an
 * AddAddressFragment.PackageReceiver each time the row is shown. The address text and the
 * selection look go through protected hooks that subclasses replace. Edit and set-default taps go
 * to AddressListFragment listeners, which get the row position from the tapped view's tag.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class AddressItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public AddressItemViewTypeHelper(Context context, int res) {
        super(context, res);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder vh = new ViewHolder();
        vh.mName = (TextView)view.findViewById(R.id.tv_name);
        vh.mMobilePhone = (TextView)view.findViewById(R.id.tv_mobilephone);
        vh.mPickedArea = (TextView)view.findViewById(R.id.tv_pickedArea);
        vh.mDetail = (TextView)view.findViewById(R.id.tv_detail);
        vh.mDefaultAddressImage = (ImageView)view.findViewById(R.id.iv_defaultAddressMark);
        vh.mContentLayout = view.findViewById(R.id.layout_content);
        vh.mPidText = (TextView)view.findViewById(R.id.tv_pid);
        vh.mPidLayout = view.findViewById(R.id.layout_pid);
        vh.mEditLayout = view.findViewById(R.id.edit_layout);
        vh.mDefaultLayout = view.findViewById(R.id.layout_default_address);
        vh.mDefaultText = (TextView)view.findViewById(R.id.default_text);
        // Storing the holder in the tag lets updateData and subclasses reach these views without
        // searching again; mDeleteLayout stays null here and is only filled by subclasses whose
        // layout has a delete control.
        view.setTag(vh);
        return view;
    }

    protected void updateAddress(ViewHolder vh, AddAddressFragment.PackageReceiver pr) {
        vh.mPickedArea.setText(pr.mSelectedArea);
        vh.mDetail.setText(pr.mAddressDetail);
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData infoData, int position) {
        ViewHolder vh = (ViewHolder)view.getTag();
        // infoData must be a PackageReceiver, and any other item type fails this cast.
        AddAddressFragment.PackageReceiver pr = (AddAddressFragment.PackageReceiver)infoData;
        vh.mName.setText(pr.mName);
        vh.mMobilePhone.setText(pr.mMobilePhone);
        updateAddress(vh, pr);
        // The default address gets a checked mark and the default label, and every other row gets
        // an unchecked mark with the label hidden.
        int imageId = pr.mIsDefaultAddress ? R.drawable.dagou_60x60_3x : R.drawable.dagou1_60x60_3x;
        vh.mDefaultAddressImage.setImageResource(imageId);
        if (pr.mIsDefaultAddress) {
            vh.mDefaultText.setVisibility(View.VISIBLE);
        } else {
            vh.mDefaultText.setVisibility(View.GONE);
        }
        // The id row is hidden when mIdCode is null or empty; otherwise it shows mEnIdCode, not
        // mIdCode.
        if (pr.mIdCode == null || "".equals(pr.mIdCode)) {
            vh.mPidLayout.setVisibility(View.GONE);
        } else {
            vh.mPidText.setText(pr.mEnIdCode);
            vh.mPidLayout.setVisibility(View.VISIBLE);
        }
        // Rows are recycled, so the current position is stored as an Integer tag on each bind, and
        // fresh listeners are attached each time.
        vh.mEditLayout.setTag(Integer.valueOf(position));
        vh.mDefaultLayout.setTag(Integer.valueOf(position));
        vh.mEditLayout.setOnClickListener(new AddressListFragment.EditAddressOnClick());
        vh.mDefaultLayout.setOnClickListener(new AddressListFragment.DefaultAddressOnClick());
        updateSelectedStatus(vh, pr);
    }

    protected void updateSelectedStatus(ViewHolder vh, AddAddressFragment.PackageReceiver pr) {
        // Null when the row layout has no layout_content view, in which case the selection is not
        // shown.
        if (vh.mContentLayout != null) {
            if (pr.mIsSelect) {
                vh.mContentLayout.setBackgroundResource(R.drawable.beixuang);
            } else {
                vh.mContentLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    protected class ViewHolder {
        public TextView mName;
        public TextView mMobilePhone;
        public TextView mPickedArea;
        public TextView mDetail;
        public ImageView mDefaultAddressImage;
        public View mDeleteLayout;
        public View mContentLayout;
        public TextView mPidText;
        public View mPidLayout;
        public View mEditLayout;
        public View mDefaultLayout;
        public TextView mDefaultText;
    }
}
