/*
 * Builds and binds product cells for a brand-special list, where each cell has an image, a brief,
 * prices, a discount, a block tag, a free-postage mark and an add-to-cart button. createItemView
 * looks up the child views once and keeps them in a ViewHolder stored as the view's tag.
 * updateData then fills that holder from a CategoryProductInfo and puts the same object on the
 * clickable views. The click listeners read the product back from those tags, so a cell must be
 * bound before its clicks carry data. A count-down task refreshes timer views in the fragment's
 * grid and is stopped in onDestroy.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LiveShowShoppingcartBar;
import com.tordevan.base.ui.WidgetController;

public class BrandSpecialBannerV2ItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    /**
     * One listener instance serves every cell created by this helper, so it tells cells apart only
     * through the clicked view's tag.
     */
    private MyGoProductDetailListener mGoProductDetailListener = new MyGoProductDetailListener();

    public BrandSpecialBannerV2ItemViewTypeHelper(Context context, int iLayout, boolean isBigImage) {
        super(context, iLayout);

        mIsBigIamge = isBigImage;
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder vh = new ViewHolder();
        vh.mImage = (ImageView) view.findViewById(R.id.iv_image);
        // The image is sized to the big banner or the small square, depending on the constructor
        // flag. The same size is passed to the image loader in updateData.
        Point point = getImageSize();
        WidgetController.setViewSize(vh.mImage, point.x, point.y);

        vh.mProductTag = (TextView) view.findViewById(R.id.tv_productTag);

        point = getSmallImageSize();
        View layout = view.findViewById(R.id.layout_productInfo);
        // The product-info block gets the small image's side length, which is the banner height,
        // as its X layout value, so it lines up with a square thumbnail whatever the image mode.
        WidgetController.setLayoutX(layout, point.x);

        vh.mBrief = (TextView) view.findViewById(R.id.tv_brief);

        vh.mPrice = (TextView) view.findViewById(R.id.tv_price);

        vh.mOriginPrice = (TextView) view.findViewById(R.id.tv_originPrice);

        // The strikethrough is applied once at creation, because recycled views keep it across
        // later binds.
        GlobalInfo.getInstance().setTextStrikethru(vh.mOriginPrice);

        vh.mDiscount = (TextView) view.findViewById(R.id.tv_discount);

        vh.mPostageFree = (TextView) view.findViewById(R.id.tv_free_postage);

        vh.mShopcart = view.findViewById(R.id.iv_addToShopcart);
        // The same singleton listener serves every cell; it finds the product through the tag set
        // in updateData.
        vh.mShopcart.setOnClickListener(AddToShopcartOnClickListener.getInstance());

        vh.mLayoutOfItem = (ViewGroup) view.findViewById(R.id.layout_brandItem);
        // The report value is set again on each view creation, but it is always the same string on
        // the one shared listener.
        mGoProductDetailListener.setReportValue("品牌团-跳转到商品详情");
        vh.mLayoutOfItem.setOnClickListener(mGoProductDetailListener);

        view.setTag(vh);

        return view;
    }

    /**
     * Exposes the task so the owner can start it or schedule it. onDestroy stops it.
     */
    public VarietyHomeBrandItemViewTypeHelper.CountDownTask getCountDownTask() {
        return mCountDownTask;
    }

    private boolean mIsBigIamge = false;
    private Point mImageSize = null;
    private Point mSmallImageSize = null;
    /**
     * Every instance of this helper gets its own task, created with an update cycle of 400.
     */
    private VarietyHomeBrandItemViewTypeHelper.CountDownTask mCountDownTask = new BrandSpecialCountDownTask(400);

    private Point getImageSize() {
        if (mIsBigIamge) {
            return getBigImageSize();
        } else {
            return getSmallImageSize();
        }
    }
    /**
     * Computed once and cached: the width is the full window width (the margin is 0), and the
     * height keeps a 960:450 ratio using integer division. For example, a 1080-wide window gives
     * 1080*450/960 = 506, so the size is 1080x506.
     */
    private Point getBigImageSize() {
        if (mImageSize != null) {
            return mImageSize;
        }

        Point point = GlobalInfo.getInstance().loadDeviceWindowSize();
        int iMargin = 0;
        int iImageWidth = point.x - iMargin;
        int iImageHeight = iImageWidth * 450 / 960;
        mImageSize = new Point(iImageWidth, iImageHeight);
        return mImageSize;
    }

    /**
     * This is a square whose side is the big image's height, for example 506x506 for a 1080-wide
     * window. It depends on getBigImageSize even in small-image mode.
     */
    private Point getSmallImageSize() {

        if (mSmallImageSize != null) {
            return mSmallImageSize;
        }
        Point point = getBigImageSize();
        mSmallImageSize = new Point(point.y, point.y);
        return mSmallImageSize;
    }

    @Override
    protected void onDestroy() {
        mCountDownTask.stop();
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, final int iPosition) {

        // The cast relies on createItemView having set a ViewHolder tag, and the data must be a
        // CategoryProductInfo.
        ViewHolder vh = (ViewHolder) view.getTag();

        VarietyHomeProductItemViewTypeHelper.CategoryProductInfo productInfo = (VarietyHomeProductItemViewTypeHelper.CategoryProductInfo) data;
        vh.mBrief.setText(productInfo.mBrief);

        vh.mPrice.setText(Utility.getInstance().getMoneyFormatText(mContext, productInfo.mPrice));

        // These tags are what MyGoProductDetailListener and AddToShopcartOnClickListener read on
        // click, so they must be reset on every bind of a recycled view.
        vh.mLayoutOfItem.setTag(productInfo);

        updateOriginPrice(productInfo, vh);

        vh.mShopcart.setTag(productInfo);

        ProductItemBaseViewTypeHelper.updateDiscountInfo(vh.mDiscount, productInfo);

        if (TextUtils.isEmpty(productInfo.mBrandBlockName)) {
            // The tag uses INVISIBLE and keeps its space, so the layout does not shift; the
            // postage mark below uses GONE and collapses.
            vh.mProductTag.setVisibility(View.INVISIBLE);
        } else {
            vh.mProductTag.setText(productInfo.mBrandBlockName);
            vh.mProductTag.setVisibility(View.VISIBLE);
        }

        int iVisibility = productInfo.mIsFreePostage ? View.VISIBLE : View.GONE;
        vh.mPostageFree.setVisibility(iVisibility);

        // The URL joins the shared static image domain and the per-item relative path with a "/".
        String strImageUrl = VarietyHomeProductItemViewTypeHelper.CategoryProductInfo.mImageDomain + "/" + productInfo.mImageUrl;
        ImageLoaderUtils.loadImage(vh.mImage, strImageUrl, R.drawable.default_product_image_middle, getImageSize());
    }

    /**
     * The shown original price is the designated shop price, formatted with the current money
     * symbol.
     */
    private void updateOriginPrice(VarietyHomeProductItemViewTypeHelper.CategoryProductInfo productInfo, ViewHolder vh) {
        ProductItemBaseViewTypeHelper.ProductPrice productPrice = productInfo.mDesignatedShopPrice;
        String strMoneySymbol = Utility.getInstance().getMoneySymbol();
        String strUpdate = productPrice.getRMBAmountText(strMoneySymbol);
        vh.mOriginPrice.setText(strUpdate);
    }

    private static class ViewHolder {
        public ImageView mImage;
        public TextView mProductTag;
        public TextView mBrief;
        public TextView mPrice;
        public TextView mOriginPrice;
        public TextView mDiscount;
        public TextView mPostageFree;
        public View mShopcart;
        public ViewGroup mLayoutOfItem;
    }

    /**
     * setData must be called before getStartTime or getEndTime, which read the stored
     * CouponOfBrandData directly.
     */
    public static class CategoryProductDataTimeHelper implements VarietyHomeBrandItemViewTypeHelper.TimeHelper {
        private VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData mItemData = null;

        public void setData(VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData data) {
            mItemData = data;
        }

        @Override
        public long getStartTime() {
            return mItemData.mStartTime;
        }

        @Override
        public long getEndTime() {
            return mItemData.mEndTime;
        }

        @Override
        public void updateTime(View view, TextView tvTimer, ViewGroup layoutOfTime) {

        }
    }

    public static class BrandSpecialCountDownTask extends VarietyHomeBrandItemViewTypeHelper.CountDownTask {

        public BrandSpecialCountDownTask(int iUpdateCycle) {
            super(iUpdateCycle);
        }

        /**
         * Looks up the grid through the BrandSpecialDataCache singleton. It returns null when no
         * fragment is registered there.
         */
        @Override
        protected GridView getGridView() {
            BrandSpecialFragment fragment = (BrandSpecialFragment) (BrandSpecialDataCache.getInstance().getFragment());

            if (fragment == null) {
                return null;
            }

            return fragment.getGridView();
        }

        @Override
        protected void updateSubTimeView(View view) {
            super.updateSubTimeView(view);

            GridView gridView = (GridView) view.findViewById(R.id.gv_content);
            if (gridView == null) {
                return;
            }
            for (int iChild = 0; iChild < gridView.getChildCount(); ++iChild) {
                View subView = gridView.getChildAt(iChild);
                super.updateSubTimeView(subView);
            }
        }
    }

    /**
     * A lazily created singleton; it is not synchronized, so it is meant to be used on the UI
     * thread.
     */
    public static class AddToShopcartOnClickListener implements View.OnClickListener {
        private static AddToShopcartOnClickListener mInstance = null;

        public static AddToShopcartOnClickListener getInstance() {
            if (mInstance == null) {
                mInstance = new AddToShopcartOnClickListener();
            }
            return mInstance;
        }

        private AddToShopcartOnClickListener() {
        }

        private View mParentView = null;

        /**
         * Must be set before any click, because onClick builds the SKU request against this parent
         * view.
         */
        public void setParentView(View v) {
            mParentView = v;
        }

        @Override
        public void onClick(View v) {
            // The tag is the CategoryProductInfo attached in updateData; the verifier checks that
            // both it and the parent view are present.
            VarietyHomeProductItemViewTypeHelper.CategoryProductInfo productInfo = (VarietyHomeProductItemViewTypeHelper.CategoryProductInfo) v.getTag();
            Debuger.Verifier.getInstance().verify(productInfo != null);
            Debuger.Verifier.getInstance().verify(mParentView != null);
            LiveShowShoppingcartBar.ProductSkuRequest productSkuRequest = new LiveShowShoppingcartBar.ProductSkuRequest(mParentView, productInfo.mProductId);
            // Starts loading the product's SKU data for the cart bar, then sends a click
            // statistic.
            productSkuRequest.load();

            //Report
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "品牌团-加入购物车");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    private class MyGoProductDetailListener extends ProductListFragment.GoProductDetailClickListener {

        @Override
        public void onClick(View v) {
            // The base class does the detail navigation first, and this override only adds the
            // statistics report.
            super.onClick(v);

            ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo = (ProductItemBaseViewTypeHelper.ProductInfoItemData) v.getTag();
            if (productInfo == null) {
                return;
            }

            // Live-show products are navigated but not reported, and an untagged view is not
            // reported either.
            if (productInfo.mIsLiveShow) {
                return;
            }

            //Report
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
            reportData.appendParam("From", "精选品牌团商品列表").appendParam("BrandProductRow", productInfo.mRowNum);
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }


}
