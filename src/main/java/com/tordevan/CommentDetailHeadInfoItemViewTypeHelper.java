/*
 * Shows a title and a content text in a comment detail header row. createItemView finds the views
 * and keeps them in a ViewHolder on the row's tag, and updateData reads that holder to set both
 * texts from a CommentDetailHeadInfo.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class CommentDetailHeadInfoItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public CommentDetailHeadInfoItemViewTypeHelper(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    /**
     * Header data; updateData reads only title and content.
     */
    public static class CommentDetailHeadInfo extends ItemViewTypeHelperManager.ItemViewData {
        public String content;
        public String title;
    }

    class ViewHolder {
        TextView content;
        TextView title;
        ImageView img;
    }

    @Override
    public View createItemView() {

        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.content = (TextView) view.findViewById(R.id.tv_comment_detaiL_head_content);
        viewHolder.img = (ImageView) view.findViewById(R.id.img_comment_detaiL_head);
        viewHolder.title = (TextView) view.findViewById(R.id.tv_comment_detaiL_head_title);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // The cast requires itemData to be a CommentDetailHeadInfo, and the view to come from
        // createItemView.
        CommentDetailHeadInfo itemInfo = (CommentDetailHeadInfo) itemData;
        CommentDetailHeadInfoItemViewTypeHelper.ViewHolder viewHolder = (CommentDetailHeadInfoItemViewTypeHelper.ViewHolder) view.getTag();

        viewHolder.title.setText(itemInfo.title);
        viewHolder.content.setText(itemInfo.content);

    }
}
