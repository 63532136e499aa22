/*
 * Row helper for the list entry that starts adding a new address: the whole row is clickable and
 * sends taps to AddressListFragment's add-address listener, and updateData does nothing because
 * the row shows no per-item data.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class AddressNewAddressItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public AddressNewAddressItemViewTypeHelper(Context context, int res) {
        super(context, res);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder vh = new ViewHolder();
        view.setOnClickListener(new AddressListFragment.AddAddressOnClickListener());
        view.setTag(vh);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData infoData, int position) {
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView title;
    }
}
