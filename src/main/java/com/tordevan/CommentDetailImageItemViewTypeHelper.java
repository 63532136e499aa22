/*
 * Shows one comment image, with its tags, and an optional description row. The image is scaled to
 * the available width keeping its aspect ratio, or a default ratio when its size is unknown, and
 * its height is capped at 1.5 window heights. Tapping the image opens PictureViewerActivity at
 * that image's index in the item's full list. The nested 618 subclass draws into the plain
 * ImageView with CENTER_CROP instead, and works from a narrower width matched to its own row
 * padding.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.PictureViewerActivity;
import com.tordevan.base.ui.TagImageView;
import com.stickercamera.app.model.TagItem;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：评论详情的图片及描述显示
 * 有描述文字时在图片下方显示，没有则隐藏
 */
public class CommentDetailImageItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    protected DataCache mDataCache = null;

    /**
     * Its y/x ratio sets the height of images whose real width or height is 0; when it is null,
     * such images are square.
     */
    protected Point mDefaultImageSize = null;

    public CommentDetailImageItemViewTypeHelper(Context context, int layoutResId, DataCache dataCache, Point defaultSize) {
        super(context, layoutResId);
        mDataCache = dataCache;
        mDefaultImageSize = defaultSize;
    }

    public static class CommentDetailImageItem extends PostDetailCiteViewTypeHelper.PostDetailInfo
            implements Serializable {
        public String imgPath;
        public String content;

        public int width;       //评论 图片真实宽度
        public int height;

        public List<String> imgList;//全部图片地址
        public List<TagItem> tagItems;  //图片上的标签
        public List<CommentDetailImageItem> imageItems;
    }

    public void setDataCache(DataCache dataCache) {
        mDataCache = dataCache;
    }

    class ViewHolder {
        TextView content;
        ImageView img;
        TagImageView tagImageView;
        RelativeLayout imageLayout;
        View layout;
        View viewPadding;
    }

    @Override
    public View createItemView() {

        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.content = (TextView) view.findViewById(R.id.tv_comment_detail_img_desc);
        viewHolder.imageLayout = (RelativeLayout) view.findViewById(R.id.layout_comment_image);
        viewHolder.img = (ImageView) view.findViewById(R.id.img_comment_detail);
        viewHolder.tagImageView = (TagImageView) view.findViewById(R.id.tagImageView_comment);
        viewHolder.layout = view.findViewById(R.id.layout_parent);
        viewHolder.viewPadding = view.findViewById(R.id.view_padding);
        view.setTag(viewHolder);

        return view;
    }

    /**
     * The available width is the window width minus 10dp on each side.
     */
    protected Point getImageSize(CommentDetailImageItem imageItem) {
        // full size image's width
        Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();

        int realWidth = imageItem.width;

        int width = windowSize.x - GlobalInfo.getInstance().dip2px(10.0f) * 2;

        return getImageSize(imageItem, width);
    }

    /**
     * For a 1000x1500 image at width 700, height = 1500*700/1000 = 1050. For a 1000x4000 image,
     * height = 2800; if the window is 1280 tall, the cap is 1920, so width becomes 1920*700/2800 =
     * 480 and height becomes 1920. This keeps the ratio, with integer truncation.
     */
    protected Point getImageSize(CommentDetailImageItem imageItem, int width) {
        int height = 0;
        if (imageItem.width != 0 && imageItem.height != 0) {
            height = (imageItem.height * width) / imageItem.width;
        } else {
            height = width;
            if (mDefaultImageSize != null) {
                // The default size must have a nonzero x, since it is used as a divisor.
                height = (mDefaultImageSize.y * width) / mDefaultImageSize.x;
            }
        }

        // if bitmap is too tall,display the center area
        Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        // The comparison is done in double, and the cap is truncated to an int below.
        if (height > windowSize.y * 1.5) {
            int realHeight = ((int) (windowSize.y * 1.5));
            width = (realHeight * width) / height;
            height = realHeight;
        }


        return new Point(width, height);
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        CommentDetailImageItem imageItem = (CommentDetailImageItem) itemData;
        Point size = getImageSize(imageItem);
        float height = size.y;


        // With a path, only the tag image view and the padding show, sized from getImageSize.
        // Without a path, all the image views and the padding are hidden.
        if (!TextUtils.isEmpty(imageItem.imgPath)) {
            viewHolder.tagImageView.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.viewPadding.setVisibility(View.VISIBLE);
            // LinearLayout params are used, so the tag image view's parent is expected to be a
            // LinearLayout.
            viewHolder.tagImageView.setLayoutParams(new LinearLayout.LayoutParams(size.x, ((int) height)));
            viewHolder.tagImageView.loadImage(imageItem.imgPath, imageItem.tagItems);
        } else {
            viewHolder.tagImageView.setVisibility(View.GONE);
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.viewPadding.setVisibility(View.GONE);
            viewHolder.img.setVisibility(View.GONE);
        }

        // The padding below the image is 10dp without text and 20dp with text.
        if (TextUtils.isEmpty(imageItem.content)) {
            //影藏 内容文字 区域
            viewHolder.content.setVisibility(View.GONE);
            viewHolder.viewPadding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalInfo.getInstance().dip2px(10.0f)));
        } else {
            viewHolder.viewPadding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalInfo.getInstance().dip2px(20.0f)));
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(imageItem.content);
        }
        // ImageViewOnClick reads this tag to find the list and the index to open.
        viewHolder.tagImageView.setTag(imageItem);
        viewHolder.tagImageView.setOnClickListener(new ImageViewOnClick());
    }

    /**
     * Holds no state and reads everything from the clicked view's tag, so one instance per bind is
     * enough.
     */
    protected static class ImageViewOnClick implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            CommentDetailImageItem imageItem = (CommentDetailImageItem) v.getTag();
            if (imageItem != null && imageItem.imgList != null) {
                // indexOf compares with equals. For imgList [a, b, c] and imgPath b, the position
                // is 1. A path not in the list gives -1, and then nothing opens.
                int position = imageItem.imgList.indexOf(imageItem.imgPath);
                if (position >= 0) {
                    Intent intent = new Intent(GlobalInfo.getInstance().getApplicationContext(), PictureViewerActivity.class);
                    // The cast requires the list's runtime class to be Serializable.
                    intent.putExtra("pictures", (Serializable) imageItem.imgList);
                    intent.putExtra("position", position);
                    // Tagged image data is passed only when the list exists and is not empty.
                    if (imageItem.imageItems != null && imageItem.imageItems.size() > 0) {
                        intent.putExtra("picturesContainTags", (Serializable) imageItem.imageItems);
                    }
                    v.getContext().startActivity(intent);

                    //图片的Click记录
                    StatisticsDataHelper.EventClickReportData eventData = new StatisticsDataHelper.EventClickReportData("Click");
                    eventData.appendParam("Click", "晒单详情-图片点击");
                    StatisticsDataHelper.getInstance().report(eventData);
                }
            }

        }


    }

    /**
     * A row variant with a left padding of COMMENTPADDING and a 14sp description. It does not
     * touch the tag image view or the padding view.
     */
    public static class CommentDetailImage618ItemViewTypeHelper extends CommentDetailImageItemViewTypeHelper {

        public CommentDetailImage618ItemViewTypeHelper(Context context, int layoutResId, DataCache dataCache, Point defaultSize) {
            super(context, layoutResId, dataCache, defaultSize);
        }

        @Override
        protected Point getImageSize(CommentDetailImageItem imageItem) {

            // full size image's width
            Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
            int width = windowSize.x - PostDetailFragment.COMMENTPADDING - GlobalInfo.getInstance().dip2px(10.0f);


            int height = 0;
            if (imageItem.width != 0 && imageItem.height != 0) {
                height = (imageItem.height * width) / imageItem.width;
            } else {
                height = width;
                if (mDefaultImageSize != null) {
                    height = (mDefaultImageSize.y * width) / mDefaultImageSize.x;
                }
            }

            // if bitmap is too tall,display the center area

            if (height > windowSize.y * 1.5) {
                int realHeight = ((int) (windowSize.y * 1.5));
                width = (realHeight * width) / height;
                height = realHeight;
            }


            return new Point(width, height);
        }


        @Override
        public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {


            ViewHolder viewHolder = (ViewHolder) view.getTag();
            CommentDetailImageItem imageItem = (CommentDetailImageItem) itemData;
            // setTextSize(float) uses scaled-pixel units.
            viewHolder.content.setTextSize(14.0f);
            viewHolder.layout.setPadding(PostDetailFragment.COMMENTPADDING, GlobalInfo.getInstance().dip2px(10.0f), GlobalInfo.getInstance().dip2px(10.0f), 0);
            Point size = getImageSize(imageItem);
            viewHolder.img.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
            viewHolder.img.setPadding(0, 0, 0, 0);
            // The image view is laid out at the size computed above.
            viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final int height = size.y * 2;

            // The default product image is shown as the placeholder while the image loads.
            ImageLoaderUtils.loadImage(viewHolder.img, imageItem.imgPath, R.drawable.default_product_image_middle, size);

            if (TextUtils.isEmpty(imageItem.content)) {
                //影藏 内容文字 区域
                viewHolder.content.setVisibility(View.GONE);
            } else {
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.content.setText(imageItem.content);
            }

            // Here the click opens the viewer from the plain image view, since this variant draws
            // its image there.
            viewHolder.img.setTag(imageItem);
            viewHolder.img.setOnClickListener(new ImageViewOnClick());
        }
    }

}
