/*
 * Binds a product card in a post or video detail list: image, name, price, struck-through original
 * price and an optional description. Tapping the card opens product detail. It goes to the
 * live-show product page when liveShow is set, and otherwise to the normal product page with the
 * CPSInfo passed along. The DataCache given in the constructor or setDataCache is read only on
 * click, to choose which statistics source to report.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class CommentDetailProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Must be non-null by the time a card is tapped, because the click handler calls getFragment
     * on it without a check.
     */
    private DataCache mDataCache = null;

    public CommentDetailProductItemViewTypeHelper(Context context, int layoutResId, DataCache dataCache) {
        super(context, layoutResId);
        mDataCache = dataCache;
    }

    public void setDataCache(DataCache dataCache) {
        mDataCache = dataCache;
    }

    /**
     * Extra data passed on to the product page. The no-argument constructor leaves the ids at zero
     * and the flag false.
     */
    public static class CPSInfo {
        public boolean mIsCPSProduct = false;
        public int mPostId = 0;
        public int mUserId = 0;

        public CPSInfo() {
        }

        public CPSInfo(boolean isCPSProduct, int userId, int postId) {
            // Both ids must be positive; the verifier checks that condition before the fields are
            // set.
            Debuger.Verifier.getInstance().verify(userId > 0 && postId > 0);
            mIsCPSProduct = isCPSProduct;
            mUserId = userId;
            mPostId = postId;
        }
    }

    public static class CommentDetailProductItem extends PostDetailCiteViewTypeHelper.PostDetailInfo {
        public String imgPath;
        public String productName;
        public String desc;
        public float price;
        public int productId;
        public String Content;
        /**
         * -1 means there is no original price, and updateData then hides that view.
         */
        public int mOriginPrice = -1;

        public int showType;
        public boolean liveShow = false;

        public CPSInfo mCPSInfo = null;

        public boolean isRealBuy = false;
    }

    class ViewHolder {
        ImageView imgProduct;
        TextView productName;
        TextView productPrice;
        TextView mOriginPrice;
        TextView productDesc;
        View productLayout;
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgProduct = (ImageView) view.findViewById(R.id.img_comment_detail_product);
        viewHolder.productName = (TextView) view.findViewById(R.id.tv_comment_detail_product_name);
        viewHolder.productPrice = (TextView) view.findViewById(R.id.tv_comment_detail_product_price);
        viewHolder.mOriginPrice = (TextView) view.findViewById(R.id.tv_product_origin_price);
        viewHolder.productDesc = (TextView) view.findViewById(R.id.tv_comment_detail_product_desc);
        viewHolder.productLayout = view.findViewById(R.id.layout_comment_detail_product);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, final ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.imgProduct.measure(0,0);
        final CommentDetailProductItem item = (CommentDetailProductItem) itemData;
        Point size = getImageSize();
        ImageLoaderUtils.loadImage(viewHolder.imgProduct,
                item.imgPath, R.drawable.default_product_image_small,
                size);

        viewHolder.productName.setText(item.productName);
        // price is in whole units and is sent to the formatter in hundredths. It is rounded to
        // the nearest hundredth, so 12.5 becomes 1250, and a float stored just below a whole
        // hundredth keeps that hundredth.
        viewHolder.productPrice.setText(Utility.getInstance().
                getMoneyFormatText(Math.round(item.price * 100f)));
        // The original price is formatted even when it is -1; the visibility check below hides it.
        viewHolder.mOriginPrice.setText(Utility.getInstance().
                getMoneyIntegerFormatText(item.mOriginPrice));

        GlobalInfo.getInstance().setTextStrikethru(viewHolder.mOriginPrice);
        if (-1 == item.mOriginPrice) {
            // INVISIBLE keeps the text's space, so the price row has the same layout with or
            // without an original price.
            viewHolder.mOriginPrice.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mOriginPrice.setVisibility(View.VISIBLE);
        }

        // A null or empty description removes the view so it takes no space.
        if (TextUtils.isEmpty(item.desc)) {
            viewHolder.productDesc.setVisibility(View.GONE);
        } else {
            viewHolder.productDesc.setVisibility(View.VISIBLE);
            viewHolder.productDesc.setText(item.desc);
        }

        viewHolder.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotoProductDetailFragment(mContext, item.productId, item.liveShow, item.imgPath, item.mCPSInfo);
                // Statistics are reported only for non-live products, and only when the cache's
                // fragment is a post or video detail fragment. Any other fragment reports nothing.
                if (!item.liveShow) {
                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
                    if (mDataCache.getFragment() instanceof PostDetailFragment) {
                        reportData.appendParam("From", "帖子详情");
                        StatisticsDataHelper.getInstance().report(reportData);

                        StatisticsDataHelper.EventClickReportData clickdata = new StatisticsDataHelper.EventClickReportData("Click");
                        clickdata.appendParam("Click", "帖子详情-商品");
                        StatisticsDataHelper.getInstance().report(clickdata);

                    } else if (mDataCache.getFragment() instanceof VideoDetailFragment) {
                        reportData.appendParam("From", "视频详情");
                        StatisticsDataHelper.getInstance().report(reportData);

                        StatisticsDataHelper.EventClickReportData clickdata = new StatisticsDataHelper.EventClickReportData("Click");
                        clickdata.appendParam("Click", "视频详情-商品");
                        StatisticsDataHelper.getInstance().report(clickdata);
                    }
                }
            }
        });
    }

    /**
     * Cached decode size, created once per helper on first use.
     */
    private Point mSize = null;

    /**
     * Returns a square 70dp on each side, converted to pixels: 210 by 210 where 1dp is 3px. The
     * same Point object is returned on every call.
     */
    private Point getImageSize() {
        if (null == mSize) {
            int width = GlobalInfo.getInstance().dip2px(70f);
            mSize = new Point(width, width);
        }
        return mSize;
    }

    /**
     * Overload for callers with no CPSInfo; it passes null.
     */
    public static void gotoProductDetailFragment(Context context,
                                                 int productId, boolean liveShow, String imgPath){
        gotoProductDetailFragment(context, productId, liveShow, imgPath, null);
    }

    public static void gotoProductDetailFragment(Context context,
                                                 int productId, boolean liveShow, String imgPath,
                                                 CPSInfo cpsInfo) {
        // Live-show products go to the live detail page with the image path and a single space as
        // the last argument. cpsInfo is not passed on this path.
        if (liveShow) {
            ProductDetailRelateLiveShowBlockViewTypeHelper.goLiveProductDetailFragment(context,
                    productId, imgPath, " ");
        } else {
            UIHelper.goToProductDetail(context, String.valueOf(productId), cpsInfo);
        }
    }

}
