/*
 * Binds one product entry in a post or video detail list. createItemView finds the child views
 * once, sizes the product image as a square and stores a ViewHolder in the item's tag; updateData
 * later reads that tag to fill the name, price, description and buyer line. A tap on the product
 * area opens the product detail page. It then reports click statistics chosen by whether the item
 * is a live-show product and which fragment the DataCache returns. The square side is computed
 * once per helper and cached in mSize; the nested small variant overrides it to subtract the
 * comment padding, and it also indents the layout.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class PostDetailProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Child views are looked up once in createItemView, so updateData can rebind a recycled row
     * without repeated findViewById calls.
     */
    class ViewHolder {
        ImageView img_product;
        TextView productName;
        TextView productPrice;
        TextView productDesc;
        TextView buy;
        TextView buyInfo;
        View productLayout;
    }
    /**
     * Read only inside the click listener, to learn which fragment hosts the list, so it must be
     * non-null by the time a product is tapped; setDataCache can replace it after construction.
     */
    private DataCache mDataCache = null;
    /**
     * Square image size, computed on the first getImageSize call and reused for every row of this
     * helper; it is protected so the small subclass can fill it with its own width.
     */
    protected Point mSize = null;

    public PostDetailProductItemViewTypeHelper(Context context, int layoutId, DataCache dataCache) {
        super(context, layoutId);
        mDataCache = dataCache;
    }

    public void setDataCache(DataCache dataCache) {
        mDataCache = dataCache;
    }

    @Override
    public View createItemView() {
        View item = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.img_product = (ImageView) item.findViewById(R.id.img_comment_detail_product);
        viewHolder.productName = (TextView) item.findViewById(R.id.tv_comment_detail_product_name);
        viewHolder.productPrice = (TextView) item.findViewById(R.id.tv_comment_detail_product_price);
        viewHolder.productDesc = (TextView) item.findViewById(R.id.tv_comment_detail_product_desc);
        viewHolder.buy = (TextView) item.findViewById(R.id.btn_comment_detail_product_buy);
        viewHolder.productLayout = item.findViewById(R.id.layout_comment_detail_product);
        viewHolder.buyInfo = (TextView) item.findViewById(R.id.tv_comment_detail_buy_info);

        // getImageSize is called twice here but computes only once, since mSize is cached after
        // the first call.
        WidgetController.setViewSize(viewHolder.img_product, getImageSize().x, getImageSize().y);
        item.setTag(viewHolder);
        return item;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
        // The tag is set in createItemView, so the view passed in must have been built by this
        // helper's createItemView.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        viewHolder.img_product.measure(0, 0);
        // The item data must be a CommentDetailProductItem; any other type fails with a
        // ClassCastException.
        final CommentDetailProductItemViewTypeHelper.CommentDetailProductItem item = (CommentDetailProductItemViewTypeHelper.CommentDetailProductItem) itemData;

        Point size = getImageSize();
        ImageLoaderUtils.loadImage(viewHolder.img_product, item.imgPath, R.drawable.default_product_image_small, size);

        viewHolder.productName.setText(item.productName);
        // The price is multiplied by 100 and truncated toward zero before formatting, so 12.5 is
        // passed as 1250.
        viewHolder.productPrice.setText(Utility.getInstance().getMoneyIntegerFormatText((int) (item.price * 100.0F)));

        // Rows are recycled, so the description's visibility is set in both branches; an empty or
        // null description hides the view instead of leaving a blank line.
        if (TextUtils.isEmpty(item.desc)) {
            viewHolder.productDesc.setVisibility(View.GONE);
        } else {
            viewHolder.productDesc.setVisibility(View.VISIBLE);
            viewHolder.productDesc.setText(item.desc);
        }

        if(item.isRealBuy) {
            viewHolder.buyInfo.setVisibility(View.VISIBLE);
            // The buyer line is the user's nickname, two spaces, then the localized buy-info
            // string.
            viewHolder.buyInfo.setText(item.userNick + "  " + mContext.getString(R.string.post_detail_buy_info));
        } else {
            viewHolder.buyInfo.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind so it captures this row's item, not whatever
        // the recycled view showed before. Navigation happens first and statistics follow.
        viewHolder.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDetailProductItemViewTypeHelper.gotoProductDetailFragment(mContext, item.productId, item.liveShow, item.imgPath, item.mCPSInfo);
                // Non-live products report a ProductDetail event with its From source plus a Click
                // event, while live products report only a Click event. A host that is neither
                // PostDetailFragment nor VideoDetailFragment reports nothing.
                if (!item.liveShow) {
                    StatisticsDataHelper.EventClickReportData reportInfo = new StatisticsDataHelper.EventClickReportData("ProductDetail");
                    if(mDataCache.getFragment() instanceof PostDetailFragment) {
                        reportInfo.appendParam("From", "帖子详情");
                        StatisticsDataHelper.getInstance().report(reportInfo);
                        StatisticsDataHelper.EventClickReportData reportDataToDetail = new StatisticsDataHelper.EventClickReportData("Click");
                        reportDataToDetail.appendParam("Click", "帖子详情-跳到商品详情");
                        StatisticsDataHelper.getInstance().report(reportDataToDetail);
                    } else if(mDataCache.getFragment() instanceof VideoDetailFragment) {
                        reportInfo.appendParam("From", "视频详情");
                        StatisticsDataHelper.getInstance().report(reportInfo);
                        StatisticsDataHelper.EventClickReportData reportDataToDetail = new StatisticsDataHelper.EventClickReportData("Click");
                        reportDataToDetail.appendParam("Click", "视频详情-跳到商品详情");
                        StatisticsDataHelper.getInstance().report(reportDataToDetail);
                    }
                } else {
                    if(mDataCache.getFragment() instanceof PostDetailFragment) {
                        StatisticsDataHelper.EventClickReportData reportDataToDetail = new StatisticsDataHelper.EventClickReportData("Click");
                        reportDataToDetail.appendParam("Click", "帖子详情-跳到直播商品详情");
                        StatisticsDataHelper.getInstance().report(reportDataToDetail);
                    } else if(mDataCache.getFragment() instanceof VideoDetailFragment) {
                        StatisticsDataHelper.EventClickReportData reportDataToDetail = new StatisticsDataHelper.EventClickReportData("Click");
                        reportDataToDetail.appendParam("Click", "视频详情-跳到直播商品详情");
                        StatisticsDataHelper.getInstance().report(reportDataToDetail);
                    }
                }
            }
        });
    }

    /**
     * Uses the full device window width for both sides, so a 1080-pixel-wide window gives a 1080
     * by 1080 image.
     */
    protected Point getImageSize() {
        if (mSize == null) {
            Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
            int pixel = windowSize.x;
            mSize = new Point(pixel, pixel);
        }
        return mSize;
    }

    /**
     * Variant for product entries shown under comments: the image and content are indented by
     * PostDetailFragment.COMMENTPADDING and the description uses a smaller font.
     */
    public static class PostDetailProductItemSmallViewTypeHelper extends PostDetailProductItemViewTypeHelper {
        public PostDetailProductItemSmallViewTypeHelper(Context context, int layoutId, DataCache dataCache) {
            super(context, layoutId, dataCache);
        }

        @Override
        public View createItemView() {
            View item = super.createItemView();

            // super.createItemView has already set the holder on the tag, with the image sized by
            // the override below.
            ViewHolder viewHolder = (ViewHolder) item.getTag();
            // The left padding matches the comment indent that is subtracted from the image width;
            // top, right and bottom are 10dp each.
            viewHolder.productLayout.setPadding(PostDetailFragment.COMMENTPADDING, GlobalInfo.getInstance().dip2px(10.0F),
                    GlobalInfo.getInstance().dip2px(10.0F), GlobalInfo.getInstance().dip2px(10.0F));

            // setTextSize(float) takes scaled pixels, so the description is 14sp.
            viewHolder.productDesc.setTextSize(14.0F);
            return item;
        }

        @Override
        protected Point getImageSize() {
            if (mSize == null) {
                Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
                // The side shrinks by the comment indent; with a 1080-pixel window and a padding
                // of 40, the image is 1040 by 1040.
                int pixel = windowSize.x - PostDetailFragment.COMMENTPADDING;
                mSize = new Point(pixel, pixel);
            }
            return mSize;
        }
    }
}
