/*
 * Builds and fills list rows that each show one full-width banner image at a fixed aspect ratio,
 * and opens the banner's target when it is tapped. createItemView sizes the image once per row
 * view and stores a ViewHolder in the row's tag. updateData loads the image and stores the
 * BannerImage in the image view's own tag, which ImageOnClickListener reads back on click.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class VarietyHomeGuideForNewItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    /**
     * This is the banner's width-to-height ratio. Passing a null ratio to the constructor keeps
     * this 640:88 default.
     */
    private Point mImageRatio = new Point(640, 88);
    private Point mImageSize = null;

    public VarietyHomeGuideForNewItemViewTypeHelper(Context context, int itemLayoutId, Point imageRatio)
    {
        super(context, itemLayoutId);
        if (imageRatio != null) {
            mImageRatio = imageRatio;
        }
    }

    @Override
    public View createItemView() {

        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImage = (ImageView) view.findViewById(R.id.iv_image);
        viewHolder.mImage.setOnClickListener(new ImageOnClickListener());
        Point size = getImageSize();
        WidgetController.setViewSize(viewHolder.mImage, size.x, size.y);
        view.setTag(viewHolder);

        return view;

    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        VarietyHomeHeadItemViewTypeHelper.BannerImage dataInfo = (VarietyHomeHeadItemViewTypeHelper.BannerImage) itemData;

        // mImageUrl is treated as a path relative to the shared static mImageDomain.
        String url = VarietyHomeHeadItemViewTypeHelper.BannerImage.mImageDomain + "/" + dataInfo.mImageUrl;
        ImageLoaderUtils.loadImage(viewHolder.mImage, url, R.drawable.default_product_image_middle, getImageSize());

        viewHolder.mImage.setTag(dataInfo);
    }

    /**
     * The size is computed once and cached. The width is the full window width, and the height
     * scales it by the ratio, multiplying before dividing to keep integer precision. A 1080px
     * window at 640:88 gives 1080 * 88 / 640 = 148px high, with the fraction truncated.
     */
    private Point getImageSize() {
        if (mImageSize != null)
            return mImageSize;

        int width = GlobalInfo.getInstance().loadDeviceWindowSize().x;
        int height = width * mImageRatio.y / mImageRatio.x;
        mImageSize = new Point(width, height);
        return mImageSize;
    }

    private class ViewHolder {
        public ImageView mImage;
    }

    public static class ImageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // updateData sets this tag, so a view that has not been bound yet has none and the
            // click does nothing. Unlike the discover grid's jump, no brief is passed.
            VarietyHomeHeadItemViewTypeHelper.BannerImage dataInfo = (VarietyHomeHeadItemViewTypeHelper.BannerImage)v.getTag();
            if (dataInfo == null) {
                return;
            }

            JumpUtil.onJumpHandler(v.getContext(), dataInfo.mType, dataInfo.mLink);

        }
    }
}
