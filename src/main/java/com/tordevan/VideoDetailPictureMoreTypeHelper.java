/*
 * Provides a show-more and hide toggle row for pictures. Each tap flips mIsLoadMore, swaps the
 * label and icon to match, and reports the new state to the LoadMorePicture callback given to the
 * constructor.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class VideoDetailPictureMoreTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public interface LoadMorePicture{
        void LoadMore(boolean b);
    }

    private LoadMorePicture mLoadMorePicture;
    /**
     * Starts false and is shared by every view this helper creates, since it lives on the helper
     * rather than in the ViewHolder.
     */
    private boolean mIsLoadMore = false;

    public VideoDetailPictureMoreTypeHelper(Context context, int layoutID, LoadMorePicture loadMorePicture) {
        super(context, layoutID);
        mLoadMorePicture = loadMorePicture;
    }

    private class ViewHolder {
        public TextView mMore;
        public TextView mMoreImg;
        public View mMoreLayout;
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mMore = (TextView) view.findViewById(R.id.pic_more);
        viewHolder.mMoreImg = (TextView) view.findViewById(R.id.pic_more_img);
        viewHolder.mMoreLayout = view.findViewById(R.id.pic_more_layout);
        viewHolder.mMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsLoadMore = !mIsLoadMore;
                // When expanded, the label offers hiding; when collapsed, it offers more.
                int str = mIsLoadMore ? R.string.video_picture_hide : R.string.video_picture_more;
                int image = mIsLoadMore ? R.drawable.sq : R.drawable.zk;
                viewHolder.mMore.setText(mContext.getString(str));
                viewHolder.mMoreImg.setBackgroundResource(image);
                // Called without a null check, so the constructor's callback must not be null.
                mLoadMorePicture.LoadMore(mIsLoadMore);
            }
        });

        view.setTag(viewHolder);
        return view;
    }

    /**
     * Nothing is rebound here, so a recycled view keeps the label and icon from its last tap.
     */
    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemViewData, int i) {

    }
}
