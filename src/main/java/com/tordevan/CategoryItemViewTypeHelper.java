/*
 * Binds CategoryItem data to list rows for the category screen. createItemView inflates the row
 * and stores a ViewHolder with its name TextView as the view tag. updateData reads that tag back
 * to set the name, so rows must come from createItemView.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

import org.json.JSONArray;

public class CategoryItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public class ViewHolder {
        public TextView mTextView;
    }

    /**
     * Row data built from a JSON element; mChildren holds that element's "subChildren" array.
     */
    public static class CategoryItem extends ItemViewTypeHelperManager.ItemViewData {
        public int mId;
        public String mName;
        public String mLink;
        public JSONArray mChildren;
    }

    public CategoryItemViewTypeHelper(Context context,int layoutId) {
        super(context,layoutId);
    }

    @Override
    public View createItemView() {

        View convertView = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        // The layout passed to the constructor must contain a TextView with id tv_name.
        viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_name);
        convertView.setTag(viewHolder);

        return convertView;
    }

    @Override
    public void updateData(View convertView,ItemViewTypeHelperManager.ItemViewData itemData,int position) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        CategoryItem item = (CategoryItem)itemData;
        viewHolder.mTextView.setText(item.mName);
        // The row position is stored on the TextView as an Integer tag.
        viewHolder.mTextView.setTag(Integer.valueOf(position));
    }
}
