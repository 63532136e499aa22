/*
 * Binds the row that shows an album's collect reason, hiding its content block when the reason is
 * empty and otherwise showing a title built from the creator's name plus the reason text.
 */
package com.tordevan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class AlbumDetailCollectReasonTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    public AlbumDetailCollectReasonTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        // The holder is stored as the view tag so updateData can reuse the looked-up child views
        // when the row is recycled.
        View v = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.layoutView = v.findViewById(R.id.layout_collect_reason);
        viewHolder.collectReason = (TextView) v.findViewById(R.id.tv_album_collect_reason);
        viewHolder.userName = (TextView) v.findViewById(R.id.tv_album_create_user);
        viewHolder.layoutContent = v.findViewById(R.id.layout_reason_content);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        AlbumCollectReason reason = (AlbumCollectReason) itemData;
        //如果推荐理由为空
        if (TextUtils.isEmpty(reason.collectReason)) {
            holder.layoutContent.setVisibility(View.GONE);
        } else {
            holder.layoutContent.setVisibility(View.VISIBLE);
            // The user name is inserted into the format string resource to build the title.
            holder.userName.setText(String.format(mContext.getString(R.string.album_detail_collect_reason_title), reason.userName));
            holder.collectReason.setText(reason.collectReason);
        }
    }

    /**
     * Data for one reason row; albumId is not read by this helper.
     */
    public static class AlbumCollectReason extends ItemViewTypeHelperManager.ItemViewData {
        public String collectReason;
        public String userName;
        public int albumId;
    }

    class ViewHolder {
        public View layoutView;
        public TextView collectReason;
        public TextView userName;
        public View layoutContent;

    }
}
