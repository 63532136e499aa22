/*
 * Builds and fills list rows for module categories. createItemView inflates the row and stores its
 * title TextView in a ViewHolder tag. updateData reads that tag back, shows the category text and
 * marks the title selected when mIsSelect is set. updateData expects a row made by createItemView
 * and data of type ModuleCategoryItemData, otherwise its casts fail.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ModuleCategoryItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public ModuleCategoryItemViewTypeHelper(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.tv_text);
        // Keeping the holder in the tag saves a findViewById on every update.
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData data, int position) {

        ModuleCategoryItemData category = (ModuleCategoryItemData)data;
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.title.setText(category.mContent);
        // Selection is set in both branches, so a reused row never keeps the previous item's
        // selected state.
        if (((ModuleCategoryItemData) data).mIsSelect)
            viewHolder.title.setSelected(true);
        else
            viewHolder.title.setSelected(false);
    }

    private class ViewHolder {
        public TextView title;
    }

    public static class ModuleCategoryItemData extends ItemViewTypeHelperManager.ItemViewData {
        public int id;
        public String mContent;
        public boolean mIsSelect = false;
    }
}
