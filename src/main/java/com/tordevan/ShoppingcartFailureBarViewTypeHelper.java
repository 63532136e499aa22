/*
 * Row type for the cart's failure bar: createItemView takes the view from the base helper, caches
 * its clear TextView in a holder and stores the holder as the view's tag. updateData reads the tag
 * back and attaches a new ClearShoppingFailureData listener, ignoring the item data and position.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ShoppingcartFailureBarViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public ShoppingcartFailureBarViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }


    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.failure_clear = (TextView) view.findViewById(R.id.failure_clear);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // The cast works only for views built by createItemView, which set this tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.failure_clear.setOnClickListener(new ShoppingcartFragment.ClearShoppingFailureData());
    }

    private class ViewHolder {
        public TextView failure_clear;
    }
}
