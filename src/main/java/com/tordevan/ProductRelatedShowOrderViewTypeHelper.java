/*
 * Builds a list section that shows related show-order entries as a horizontal row. createItemView
 * creates a RecyclerView with a horizontal layout and a RelatedShowOrderAdapter, keeps them in a
 * holder set as the view tag, and sizes the row from the adapter's image sizes. updateData
 * retrieves that holder and passes it the block's item list. The adapter binds each item as a
 * product comment, loading the poster's round photo and the first comment image. Its click
 * listener opens the post detail only for items of type "POST".
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能：相关晒单项
 */
public class ProductRelatedShowOrderViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    public ProductRelatedShowOrderViewTypeHelper(Context context, int resId) {
        super(context, resId);
    }

    private class ViewHolder {
        public RecyclerView mRecyclerView = null;
        public RelatedShowOrderAdapter mAdapter = null;
    }

    @Override
    public View createItemView() {
        View convertView = super.createItemView();

        ViewHolder holder = new ViewHolder();
        initRecyclerView(convertView, holder);
        // updateData reads this tag, so it works only on views made by createItemView.
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData dataInfo, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // dataInfo is cast to RelatedShowOrderBlockItemInfo, and its list replaces the adapter's
        // list.
        RelatedShowOrderBlockItemInfo blockInfo = (RelatedShowOrderBlockItemInfo) dataInfo;
        holder.mAdapter.setListData(blockInfo.mRelatedShowOrderList);
    }

    public static class RelatedShowOrderBlockItemInfo extends ItemViewTypeHelperManager.ItemViewData
    {
        /**
         * The adapter casts each entry to CommentGridItemViewTypeHelper.ProductCommentItemInfo
         * when binding.
         */
        public List<ItemViewTypeHelperManager.ItemViewData> mRelatedShowOrderList = null;
    }

    private void initRecyclerView(View convertView, ViewHolder holder) {
        holder.mRecyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);
        // The row's size does not follow its content; it is set explicitly below.
        holder.mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.mRecyclerView.setLayoutManager(mLayoutManager);

        holder.mAdapter = new RelatedShowOrderAdapter(mContext);
        holder.mRecyclerView.setAdapter(holder.mAdapter);

        // The height is fixed from the adapter's sizes before any data arrives.
        WidgetController.setViewSize(holder.mRecyclerView, ViewGroup.LayoutParams.MATCH_PARENT, holder.mAdapter.getDesiredHight());

    }

    public static class RelatedShowOrderAdapter
            extends RecyclerView.Adapter<RelatedShowOrderAdapter.ViewHolder> {
        /**
         * Starts empty so getItemCount returns 0 before setListData; afterwards it holds the list
         * reference passed in.
         */
        private List<ItemViewTypeHelperManager.ItemViewData> mListData;
        private LayoutInflater mInflater;
        /**
         * Both sizes are computed on first use and cached for the life of the adapter.
         */
        protected Point mUserPhotoSize = null;
        protected Point mImageSize = null;

        public RelatedShowOrderAdapter(Context context) {
            mListData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
            mInflater = LayoutInflater.from(context);
        }

        public void setListData(List<ItemViewTypeHelperManager.ItemViewData> listData) {
            mListData = listData;
            // Triggers a full refresh; no per-item change notifications are sent.
            this.notifyDataSetChanged();
        }

        @Override
        public RelatedShowOrderAdapter.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View v = mInflater.inflate(
                    R.layout.post_detail_related_show_order_item,
                    parent, false);

            return new RelatedShowOrderAdapter.ViewHolder(v);
        }

        /**
         * An inner class so it can call the adapter's size methods; both images are made square
         * from the x values only.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mProductPicture;
            public ImageView mPosterPhoto;

            public RelativeLayout mLayoutOfItem;

            public ViewHolder(View convertView) {
                super(convertView);

                mProductPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
                Point pt = getImageSize();
                WidgetController.setViewSize(mProductPicture, pt.x, pt.x);

                mPosterPhoto = (ImageView) convertView.findViewById(R.id.iv_userPhoto);
                pt = getUserPhotoSize();
                WidgetController.setViewSize(mPosterPhoto, pt.x, pt.x);

                mLayoutOfItem = (RelativeLayout) convertView.findViewById(R.id.layoutOfItem);
                // One listener per holder; it acts on the item stored in the tag by
                // onBindViewHolder.
                mLayoutOfItem.setOnClickListener(new GotoCommentDetailOnClickListener());
            }
        }

        @Override
        public void onBindViewHolder(final RelatedShowOrderAdapter.ViewHolder holder, final int position) {
            CommentGridItemViewTypeHelper.ProductCommentItemInfo itemInfo = (CommentGridItemViewTypeHelper.ProductCommentItemInfo) mListData.get(position);

            ImageLoaderUtils.loadImage(itemInfo.userImage, holder.mPosterPhoto, getUserPhotoSize(),
                    ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));
            // Corner radius of 4 dp, converted to pixels.
            int round = GlobalInfo.getInstance().dip2px(4F);
            // Only the first comment image is shown.
            ImageLoaderUtils.loadImage(itemInfo.commentImgs.get(0), holder.mProductPicture,
                    getImageSize(),
                    ImageLoaderUtils.initRoundedOptions(R.color.default_image_color, round));

            // Rebinding replaces the tag, so a click on a recycled holder reads its current item.
            holder.mLayoutOfItem.setTag(itemInfo);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        /**
         * Sends a fixed statistics label through the superclass onClick before navigating.
         */
        static public class GotoCommentDetailOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
            public GotoCommentDetailOnClickListener() {
                super("帖子详情-妆品心得项");
            }

            @Override
            public void onClick(View v) {
                super.onClick(v);

                CommentGridItemViewTypeHelper.ProductCommentItemInfo itemInfo = (CommentGridItemViewTypeHelper.ProductCommentItemInfo) v.getTag();
                // The tag is null until the holder has been bound.
                if (itemInfo == null) return;

                // Clicks on other comment types do nothing.
                if (itemInfo.commentType.equals("POST")) {
                    int postId = itemInfo.commentId;
                    UIHelper.goToPostDetail(v.getContext(), postId);
                }
            }
        }

        protected Point getUserPhotoSize()
        {
            if (mUserPhotoSize != null)
            {
                return mUserPhotoSize;
            }

            // The photo is a square whose side comes from GlobalInfo.getSuitableX(50).
            int nWidth = GlobalInfo.getInstance().getSuitableX(50);
            mUserPhotoSize = new Point(nWidth, nWidth);

            return mUserPhotoSize;
        }

        protected Point getImageSize()
        {
            if (mImageSize != null)
            {
                return mImageSize;
            }

            // The side is 210/640 of the window width, e.g. 1080 * 210 / 640 = 354 after integer
            // division.
            Point pt = GlobalInfo.getInstance().loadDeviceWindowSize();
            int cellWidth = pt.x;
            int nHeight = cellWidth * 210 / 640;
            int nWidth = nHeight;

            mImageSize = new Point(nWidth, nWidth);

            return mImageSize;
        }

        public int getDesiredHight() {
            int nHeight = 0;
            // Image height plus half the photo height, e.g. 354 + 80 / 2 = 394 for an 80-pixel
            // photo.
            nHeight = getImageSize().y + getUserPhotoSize().y / 2;

            return nHeight;
        }
    }
}
