/*
 * Binds one product-detail video entry to a row layout. createItemView inflates the row through
 * the superclass, collects its child views into a LayoutOfVideoView holder, sizes the image and
 * stores the holder as the root view's tag. updateData reads that holder back, so it only works on
 * views built by createItemView. It then fills the texts, puts the item on the container and loads
 * the thumbnail. The image size is computed once from the window width and cached per helper
 * instance. The click listeners run their navigation first and then report a ProductDetail
 * statistics event.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.util.List;

public class ProductDetailVideoItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    public static class ProductDetailVideoBlockInfo extends ItemViewTypeHelperManager.ItemViewData {
        /**
         * Holds the video entries for the block, typed as the beauty-group video item model, so
         * both helpers share one data shape.
         */
        public List<BeautyGroupVideoItemViewTypeHelper.VideoItemInfo> mVideoList = null;
    }

    /**
     * Lazily built size caches; each stays null until its getter first runs.
     */
    private Point mSmallImageSize = null;
    private Point mImageSize = null;

    @Override
    public View createItemView() {
        View contentView = super.createItemView();
        LayoutOfVideoView videoItemView = new LayoutOfVideoView();
        initVideoItemViews(contentView, videoItemView);
        contentView.setTag(videoItemView);
        return contentView;
    }

    /**
     * Runs once per inflated row, so lookups, the click listener and the fixed image size are not
     * redone on recycling. The layout must contain iv_image and layoutOfVideo, or the calls below
     * throw NullPointerException.
     */
    private void initVideoItemViews(View view, ProductDetailVideoItemViewTypeHelper.LayoutOfVideoView videoItemView) {
        ViewGroup layout = (ViewGroup) view;
        videoItemView.mImageView = (ImageView) layout.findViewById(R.id.iv_image);
        videoItemView.mBrief = (TextView) layout.findViewById(R.id.tv_brief);
        videoItemView.mDetail = (TextView) layout.findViewById(R.id.tv_detail);
        videoItemView.mLayoutOfItem = (ViewGroup) layout.findViewById(R.id.layoutOfVideo);
        videoItemView.mLayoutOfItem.setOnClickListener(new MyGoVideoDetailOnClickListener());
        // The index argument is not used; getImageSize returns the cached full-width size.
        Point size = getImageSize(0);
        WidgetController.setViewSize(videoItemView.mImageView, size.x, size.y);
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        LayoutOfVideoView videoItemView = (LayoutOfVideoView) view.getTag();
        BeautyGroupVideoItemViewTypeHelper.VideoItemInfo viewItemData = (BeautyGroupVideoItemViewTypeHelper.VideoItemInfo) itemData;
        // The holder is expected because createItemView always tags the root before the view is
        // handed out.
        Debuger.Verifier.getInstance().verify(videoItemView != null);
        videoItemView.mLayoutOfItem.setVisibility(View.VISIBLE);
        // The container's tag is replaced with the current item, so a recycled row never keeps the
        // previous entry.
        videoItemView.mLayoutOfItem.setTag(viewItemData);
        videoItemView.mBrief.setText(viewItemData.mBrief);
        // tv_detail is optional in the layout; tv_brief is not checked and must exist.
        if(videoItemView.mDetail != null) {
            videoItemView.mDetail.setText(viewItemData.mDetail);
        }

        // The shared static domain is joined with the item's relative path by a slash.
        String imageUrl = BeautyGroupVideoItemViewTypeHelper.VideoItemInfo.mImageDomain + "/" + viewItemData.mImageUrl;
        Point imageSize = getImageSize(0);
        // The same cached size passed to the loader matches the size set on the ImageView, and the
        // placeholder shows until loading finishes.
        ImageLoaderUtils.loadImage(videoItemView.mImageView, imageUrl, R.drawable.default_product_image_middle, imageSize);
    }

    public ProductDetailVideoItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }
    private Point getImageSize(int index) {
        return getBigImageSize();
    }

    private Point getSmallImageSize() {
        if(null != mSmallImageSize) {
            return  mSmallImageSize;
        }
        Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        int padding = GlobalInfo.getInstance().dip2px(40);
        int width = (deviceSize.x - padding) / 3;
        int height = width * 9 / 16;
        mSmallImageSize = new Point(width, height);
        return mSmallImageSize;
    }

    /**
     * Width is the window width minus 20 dp of padding, and height keeps a 16:9 ratio using
     * integer math. For example, a 1080 px window at a density where 20 dp is 60 px gives 1020 x
     * 573, since 1020*9/16 = 573.75 is truncated.
     */
    private Point getBigImageSize() {
        if(null != mImageSize) {
            return  mImageSize;
        }
        Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        int padding = GlobalInfo.getInstance().dip2px(20);
        int width = deviceSize.x - padding;
        int height = width * 9 / 16;
        mImageSize = new Point(width, height);
        return mImageSize;
    }

    private class MyGoVideoDetailOnClickListener extends BeautyGroupVideoItemViewTypeHelper.GoVideoDetailOnClickListener {
        @Override
        public void onClick(View v) {
            // The inherited handling runs first, and the statistics report is sent afterwards.
            super.onClick(v);

            // 统计数据
            StatisticsDataHelper.EventClickReportData productReportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
            productReportData.appendParam("EventClick", "商品详情-查看视频");
            StatisticsDataHelper.getInstance().report(productReportData);
        }
    };

    /**
     * Opens the beauty-group video list with the helper's context, then reports a separate
     * ProductDetail click event.
     */
    public class GoMoreOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            UIHelper.goToBeautyGroupVideo(mContext);

            // 统计数据
            StatisticsDataHelper.EventClickReportData productReportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
            productReportData.appendParam("EventClick", "商品详情-查看更多视频");
            StatisticsDataHelper.getInstance().report(productReportData);
        }
    };
    /**
     * Per-row cache of child views, stored as the row's tag to avoid repeated findViewById calls.
     */
    private static class LayoutOfVideoView {
        public ImageView mImageView = null;
        public TextView mBrief = null;
        public TextView mDetail = null;

        public ViewGroup mLayoutOfItem = null;
    }

    private class ViewHolder {
        public TextView mGoMore;
        public ProductDetailVideoItemViewTypeHelper.LayoutOfVideoView[] mVideoItemView = new LayoutOfVideoView[4];
        public View mLayoutOfVedioRow;
    }
}
