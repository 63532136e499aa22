/*
 * Row helper for international addresses that reuses the standard address row but adds a delete
 * control. It prints area and detail together in one text view and marks the selected row with a
 * red rounded border instead of the parent's background.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class AddressInternationalItemViewTypeHelper extends AddressItemViewTypeHelper {

    public AddressInternationalItemViewTypeHelper(Context context, int res) {
        super(context, res);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        // The cast relies on the parent's createItemView having already stored a ViewHolder as the
        // view's tag.
        ViewHolder vh = (ViewHolder)view.getTag();
        vh.mDeleteLayout = view.findViewById(R.id.delete_layout);
        vh.mDeleteLayout.setOnClickListener(new AddressListFragment.DeleteAddressOnClickListener());
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData infoData, int position) {
        super.updateData(view, infoData, position);
        AddressItemViewTypeHelper.ViewHolder vh = (AddressItemViewTypeHelper.ViewHolder)view.getTag();
        AddAddressFragment.PackageReceiver pr = (AddAddressFragment.PackageReceiver)infoData;
        // The delete control is tagged with the row's address object, so the shared delete
        // listener can tell which entry was tapped.
        vh.mDeleteLayout.setTag(pr);
    }

    @Override
    protected void updateAddress(ViewHolder vh, AddAddressFragment.PackageReceiver pr) {
        // Area and detail are joined with one space into mDetail, and mPickedArea is left unset
        // here.
        vh.mDetail.setText(pr.mSelectedArea + " " + pr.mAddressDetail);
    }

    @Override
    protected void updateSelectedStatus(ViewHolder vh, AddAddressFragment.PackageReceiver pr) {
        // The null check covers row layouts that have no layout_content view, where no selection
        // look is applied.
        if (vh.mContentLayout != null) {
            if (pr.mIsSelect) {
                vh.mContentLayout.setBackgroundResource(R.drawable.shape_border_round_red_white);
            } else {
                vh.mContentLayout.setBackgroundResource(R.drawable.shape_border_round_white);
            }
        }
    }
    
}
