/*
 * Renders a plain text row in a multi-type list. A TextItem carries the text to show and an
 * optional payload in mData. createItemView finds the TextView once and keeps it in a ViewHolder
 * stored as the view's tag, and updateData reads that holder back to set the text.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class CommonTextItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public static class TextItem extends ItemViewTypeHelperManager.ItemViewData {
        public String mText;
        /**
         * Any payload that goes with the row; the text shown does not depend on it.
         */
        public Object mData = null;

        public String getmText() {
            return mText;
        }

        public void setmText(String mText) {
            this.mText = mText;
        }

        @Override
        public TextItem clone() {
            TextItem item = new TextItem();
            item.mText = this.mText;
            item.mData = this.mData;
            return item;
        }
    }

    public CommonTextItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    public class ViewHolder {
        public TextView mTextView;
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        // The layout given to the constructor must contain a TextView with id tv_text.
        viewHolder.mTextView = (TextView)view.findViewById(R.id.tv_text);

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemViewData, int position) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        TextItem item = (TextItem)itemViewData;
        viewHolder.mTextView.setText(item.mText);
        // The row position is stored on the TextView, so code holding only the TextView can find
        // out which row it belongs to.
        viewHolder.mTextView.setTag(position);

        Debuger.printfLog(String.format("set the position=%d for the TextView, txt = %s", position, item.mText));
    }
}
