/*
 * Fills a fixed grid of four related video slots from a RelateVideoData list. updateData shows one
 * slot per item, up to four, and hides the rest. setVideoShow loads each slot's image and title
 * and attaches a click that opens that video's detail page. The image target size is measured from
 * slot 1's image on the first bind and cached for the helper.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailRelatedVideoTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    /**
     * Cached target size for video thumbnails, filled on the first bind and shared by all four
     * slots.
     */
    private Point mImageSize;

    public VideoDetailRelatedVideoTypeHelper(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder holder = new ViewHolder();

        holder.mLayout1 = (LinearLayout) view.findViewById(R.id.layout_recommend_1);
        holder.mLayout2 = (LinearLayout) view.findViewById(R.id.layout_recommend_2);
        holder.mLayout3 = (LinearLayout) view.findViewById(R.id.layout_recommend_3);
        holder.mLayout4 = (LinearLayout) view.findViewById(R.id.layout_recommend_4);

        holder.mImage1 = (ImageView) view.findViewById(R.id.image_recommend_1);
        holder.mImage2 = (ImageView) view.findViewById(R.id.image_recommend_2);
        holder.mImage3 = (ImageView) view.findViewById(R.id.image_recommend_3);
        holder.mImage4 = (ImageView) view.findViewById(R.id.image_recommend_4);

        holder.mNameText1 = (TextView) view.findViewById(R.id.text_recommend_1);
        holder.mNameText2 = (TextView) view.findViewById(R.id.text_recommend_2);
        holder.mNameText3 = (TextView) view.findViewById(R.id.text_recommend_3);
        holder.mNameText4 = (TextView) view.findViewById(R.id.text_recommend_4);

        view.setTag(holder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        VideoDetailRelatedVideoTypeHelper.RelateVideoData relateVideoData = (RelateVideoData) data;
        // Each branch shows the first n slots and hides the others, e.g. three videos show slots 1
        // to 3 and hide slot 4; an empty list matches no branch, so the slots keep the visibility
        // and content of the previous bind.
        if (relateVideoData.videoItemInfos.size()==1){
            holder.mLayout1.setVisibility(View.VISIBLE);
            holder.mLayout2.setVisibility(View.GONE);
            holder.mLayout3.setVisibility(View.GONE);
            holder.mLayout4.setVisibility(View.GONE);
            setVideoShow(holder.mLayout1,holder.mImage1,holder.mNameText1,relateVideoData.videoItemInfos.get(0));
        }else if (relateVideoData.videoItemInfos.size()==2){
            holder.mLayout1.setVisibility(View.VISIBLE);
            holder.mLayout2.setVisibility(View.VISIBLE);
            holder.mLayout3.setVisibility(View.GONE);
            holder.mLayout4.setVisibility(View.GONE);
            setVideoShow(holder.mLayout1,holder.mImage1,holder.mNameText1,relateVideoData.videoItemInfos.get(0));
            setVideoShow(holder.mLayout2,holder.mImage2,holder.mNameText2,relateVideoData.videoItemInfos.get(1));
        }else if (relateVideoData.videoItemInfos.size()==3){
            holder.mLayout1.setVisibility(View.VISIBLE);
            holder.mLayout2.setVisibility(View.VISIBLE);
            holder.mLayout3.setVisibility(View.VISIBLE);
            holder.mLayout4.setVisibility(View.GONE);
            setVideoShow(holder.mLayout1,holder.mImage1,holder.mNameText1,relateVideoData.videoItemInfos.get(0));
            setVideoShow(holder.mLayout2,holder.mImage2,holder.mNameText2,relateVideoData.videoItemInfos.get(1));
            setVideoShow(holder.mLayout3,holder.mImage3,holder.mNameText3,relateVideoData.videoItemInfos.get(2));
        }else if (relateVideoData.videoItemInfos.size()>=4){
            holder.mLayout1.setVisibility(View.VISIBLE);
            holder.mLayout2.setVisibility(View.VISIBLE);
            holder.mLayout3.setVisibility(View.VISIBLE);
            holder.mLayout4.setVisibility(View.VISIBLE);
            setVideoShow(holder.mLayout1,holder.mImage1,holder.mNameText1,relateVideoData.videoItemInfos.get(0));
            setVideoShow(holder.mLayout2,holder.mImage2,holder.mNameText2,relateVideoData.videoItemInfos.get(1));
            setVideoShow(holder.mLayout3,holder.mImage3,holder.mNameText3,relateVideoData.videoItemInfos.get(2));
            setVideoShow(holder.mLayout4,holder.mImage4,holder.mNameText4,relateVideoData.videoItemInfos.get(3));
        }
    }

    /**
     * A fresh listener captures this video on every bind, so a recycled slot opens the video it
     * now shows; the statistics click of the base listener runs first.
     */
    private void setVideoShow(LinearLayout mLayout, ImageView mImage, TextView mNameText, final BeautyGroupVideoItemViewTypeHelper.VideoItemInfo videoItemInfo){
        ImageLoaderUtils.loadImage(mImage,videoItemInfo.mImageUrl,R.drawable.default_product_image_small,getImageSize(mImage));
        mNameText.setText(videoItemInfo.mBrief);
        mLayout.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics("视频详情－跳转到关联视频视频详情") {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                UIHelper.goToVideoDetail(mContext,String.valueOf(videoItemInfo.mId));
            }
        });
    }

    /**
     * Only the first call measures anything: measure(0, 0) passes unspecified specs, so the width
     * is the image's own preferred width, while the height is fixed at 82dp; later calls ignore
     * their argument and return the cached size.
     */
    private Point getImageSize(ImageView imageView) {
        if (mImageSize == null) {
            imageView.measure(0, 0);
            int imageViewWidth = imageView.getMeasuredWidth();
            int imageViewHeight = GlobalInfo.getInstance().dip2px(82);
            mImageSize = new Point(imageViewWidth, imageViewHeight);
        }
        return mImageSize;
    }

    public static class RelateVideoData extends ItemViewTypeHelperManager.ItemViewData {
        /**
         * Starts empty; binding an empty list leaves the slots unchanged.
         */
        public List<BeautyGroupVideoItemViewTypeHelper.VideoItemInfo> videoItemInfos = new ArrayList<>();
    }

    /**
     * Holds the views of the four slots; fields with the same number belong to the same slot.
     */
    private class ViewHolder{
        LinearLayout mLayout1,mLayout2,mLayout3,mLayout4;
        ImageView mImage1,mImage2,mImage3,mImage4;
        TextView mNameText1,mNameText2,mNameText3,mNameText4;
    }
}
