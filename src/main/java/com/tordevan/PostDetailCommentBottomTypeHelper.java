/*
 * Supplies a comment-bottom row whose content comes entirely from its layout; the view is tagged
 * with an empty holder and binding does nothing.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class PostDetailCommentBottomTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    public PostDetailCommentBottomTypeHelper(Context context, int type) {
        super(context, type);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        return view;
    }


    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {

    }

    private class ViewHolder {
    }
}
