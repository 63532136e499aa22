/*
 * Reuses the favourite-item row for products in the comment editor: it hides the selection mark,
 * shows a remove button and adds a comment field for each product. Text typed in that field is
 * written into the CommentEditProductInfoItemData stored as the field's tag, and updateData
 * refreshes that tag on every bind.
 */
package com.tordevan;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class CommentEditProductItemViewTypeHelper extends FavouriteViewTypeHelper {
    public static class CommentEditProductInfoItemData extends ProductItemBaseViewTypeHelper.ProductInfoItemData {

        public String mCommentText;
    }

    public CommentEditProductItemViewTypeHelper(Context context, int layoutId, DataCache dataCache) {
        super(context, layoutId, dataCache);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        view.findViewById(R.id.iv_selectedStatus).setVisibility(View.GONE);
        // Reads back the holder that super.createItemView stored as the view tag, so the parent
        // must have set it.
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.mRemoveButton.setVisibility(View.VISIBLE);
        viewHolder.mRemoveButton.setOnClickListener(new CommentEditFragment.RemoveImageItemOnClickListener(false));
        viewHolder.mCommentText = (EditText)view.findViewById(R.id.et_comment);
        viewHolder.mCommentText.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The tag must be a CommentEditProductInfoItemData, as set in updateData.
                CommentEditProductInfoItemData itemData = (CommentEditProductInfoItemData)viewHolder.mCommentText.getTag();
                itemData.mCommentText = arg0.toString();
            }

        });
        return view;
    }

    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        super.updateData(view, itemData, position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.mRemoveButton.setTag(itemData);
        // The tag is set before setText, so the watcher fired by setText writes the same text back
        // into this item. A null mCommentText shows as an empty field.
        viewHolder.mCommentText.setTag(itemData);
        viewHolder.mCommentText.setText(((CommentEditProductInfoItemData) itemData).mCommentText);
    }
}
