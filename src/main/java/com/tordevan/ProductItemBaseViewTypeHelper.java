/*
 * Defines the product price and product item models and a base helper that binds a product list
 * row. createItemView builds a holder through the overridable createViewHolder factory, looks up
 * the children, attaches a click listener to the item container and tags the root with the holder.
 * updateData reads the holder back, sets the brief and price, puts the item on the container for
 * the listener, then calls the image and discount hooks, which subclasses may override. The click
 * listener reads the item from the container's tag. It routes to live-show or regular product
 * detail and reports statistics for non-live items that carry a source value.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ProductItemBaseViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper  {
    public static class ProductPrice extends CurrencyTypeHelper.CurrencyType {
        public String mPriceName = "";
        public String mAreaName = "";
        public int mRMBAmount;  // 货币单位为RMB的基准价格
        /**
         * -1 means no upper bound; any other value turns the price into a range when the caller
         * allows it.
         */
        public int mMaximumAmount = -1;
        public String mAmountText;
        public String mImageUrl = "";
        public int mAmount;

        public ProductPrice() {

        }

        public ProductPrice(int amount) {
            mAmount = amount;
        }

        public String getAmountText() {
            return getAmountText(true);
        }

        /**
         * mAmount is divided by 100, converted to the selected currency and rounded up to a whole
         * number. For example, 12345 becomes 123.45, which rounds up to 124 if the conversion
         * leaves the value unchanged. With mMaximumAmount at 20000, the result is the symbol
         * followed by "124~200".
         */
        public String getAmountText(boolean shouldShowRange) {
            CurrencyTypeHelper.CurrencyType currency = CurrencyTypeHelper.getInstance().getSelectedCurrencyType();
            int amount = (int)Math.ceil(CurrencyTypeHelper.getInstance().getCurrentCurrencyPrice(mAmount/100.0));
            String priceText = currency.mMoneySymbol + amount;
            if(-1 != mMaximumAmount && shouldShowRange) {
                amount = (int)Math.ceil(CurrencyTypeHelper.getInstance().getCurrentCurrencyPrice(mMaximumAmount/100.0));
                priceText += "~" + amount;
            }
            return priceText;
        }
        /**
         * Unlike getAmountText, the raw amount is converted first, rounded up, and only then
         * divided by 100, keeping two decimals. For example, 12345 with an unchanged rate gives
         * "123.45". The range form prints both bounds with "%.2f".
         */
        public String getAmountFloatText(boolean shouldShowRange, boolean showMoneySymbol) {
            CurrencyTypeHelper.CurrencyType currency = CurrencyTypeHelper.getInstance().getSelectedCurrencyType();
            String moneySymbol = "";
            if(showMoneySymbol) {
                moneySymbol = currency.mMoneySymbol;
            }
            Double amount = Math.ceil(CurrencyTypeHelper.getInstance().getCurrentCurrencyPrice(mAmount)) / 100;
            String priceText = String.format("%s%.2f", moneySymbol, amount);
            if(-1 != mMaximumAmount && shouldShowRange) {
                amount = Math.ceil(CurrencyTypeHelper.getInstance().getCurrentCurrencyPrice(mAmount)) / 100;
                Double maxAmount = Math.ceil(CurrencyTypeHelper.getInstance().getCurrentCurrencyPrice(mMaximumAmount)) / 100;
                priceText = String.format("%s%.2f~%.2f", moneySymbol, amount, maxAmount);
            }
            return priceText;
        }

        public String getRMBAmountText(String moneySymbol) {
            return getRMBAmountText(moneySymbol, true);
        }

        /**
         * Same rounding as getAmountText, but the lower bound starts from mRMBAmount while the
         * range end still comes from mMaximumAmount. The symbol is taken from the selected
         * currency.
         */
        public String getRMBAmountText(String moneySymbol, boolean shouldShowRange) {
            CurrencyTypeHelper.CurrencyType currency = CurrencyTypeHelper.getInstance().getSelectedCurrencyType();
            int amount = (int)Math.ceil(CurrencyTypeHelper.getInstance().getCurrentCurrencyPrice(mRMBAmount/100.0));
            String priceText = currency.mMoneySymbol + amount;
            if(-1 != mMaximumAmount && shouldShowRange) {
                amount = (int)Math.ceil(CurrencyTypeHelper.getInstance().getCurrentCurrencyPrice(mMaximumAmount/100.0));
                priceText += "~" + amount;
            }
            return priceText;
        }
    }
    public static class ProductInfoItemData extends ItemViewTypeHelperManager.ItemViewData implements NetworkAdvertiseView.AdvertiseImageData, Serializable {
        private static final long serialVersionUID = 7465873906625075658L;
        /**
         * Static and shared by every item; the image helpers prefix it and a slash to each
         * relative mImageUrl.
         */
        public static String mImageDomain = "";
        public static final String PRODUCT_TYPE_EXCHANGE = "EXCHANGE";     // 积分换购

        /**
         * -1 marks an unset id, which the click listener checks before navigating.
         */
        public int mProductId = -1;
        public String mImageUrl;
        public String mBrief;
        public float mDiscount;
        public int mPrice;
        public int mOriginPrice;
        public int mHKPrice;
        public int mSellCount;
        public int mIdInCart = 0;

        public ProductPrice mPrice2 = null;
        public String mDiscountText = "";
        public String mActivityTag = "";   //活动商品标签  活动名字
        public String mHotSellTag = "";   //活动商品标签  热销标签
        public List<String> mEfficiencyTag = null;
        public boolean mIsGroupDiscount = false;
        public boolean mIsSelected = false;
        public boolean mIsCollected = false;
        public ProductPrice mVMeiPrice = null;
        public ProductPrice mDesignatedShopPrice = null;    //供应商商品价格
        public ProductPrice mOriginProductPrice = null;    //吊牌价格
        public String mAfterSaleStatus;
        public boolean mCanRebuy;
        public boolean mCanComment;
        public boolean mCanRefund;
        public boolean mRefundOnly;
        public boolean mRefunding;
        public boolean mCommented;

        public boolean mOnAfterSaleProcessing;
        public String mRowKey;
        public String mRowNum;
        public String mYongjin;
        public String mFromValue;
        public transient JSONObject mShareInfoJSON;    // JSONObject is not serializable, so a written item leaves it out
        public boolean mIsLiveShow = false; //区分是不是 直播商品Item
        public String mShareContent;

        public String mProductType = "";
        public long mSkuId;
        public String mSkuDesc;
        public int mStockCount = -1;

        public ShoppingcartGridItemViewTypeHelper.ProductBackOrder mBackOrder;
        public int mEffectiveStatus;
        public int mPopularity;
        public float mExchangeRate = 1.0f;

        @Override
        public String getImageUrl() {
            return mImageUrl;
        }
        /**
         * Copies only the identity, image, brief, discount, prices and sell count; tags, price
         * objects, flags and after-sale state keep their current values.
         */
        public void copy(ProductInfoItemData data) {
            mProductId = data.mProductId;
            mImageUrl = data.mImageUrl;
            mBrief = data.mBrief;
            mDiscount = data.mDiscount;
            mPrice = data.mPrice;
            mOriginPrice = data.mOriginPrice;
            mHKPrice = data.mHKPrice;
            mSellCount = data.mSellCount;
        }
    }
    protected boolean mShowDiscountInfo = true;
    public static class ViewHolder {
        public ImageView mImage;            // 物品图
        public TextView mBrief;             // 品牌、描述
        public TextView mPrice;
        public TextView mDiscount;
        public ViewGroup mLayoutOfTime;
        public ViewGroup mLayoutOfItem;
        public ViewGroup mLayoutOfDesignatedShopPrice;
    }
    /**
     * Evaluated when the class is initialised, so GlobalInfo must already be able to convert dp at
     * that point.
     */
    public static final int ImageWidth = GlobalInfo.getInstance().dip2px(150);
    public static final int ImageHeight = GlobalInfo.getInstance().dip2px(164);
    protected Point mImageSize = null;

    /**
     * Factory hook, so subclasses can supply a ViewHolder subclass with extra fields before
     * createItemView fills the shared ones.
     */
    protected ViewHolder createViewHolder() {
        ViewHolder viewHolder = new ViewHolder();
        return viewHolder;
    }

    @Override
    public View createItemView() {
        View contentView = super.createItemView();
        ViewHolder viewHolder = createViewHolder();
        viewHolder.mImage = (ImageView) contentView.findViewById(R.id.iv_image);
        viewHolder.mBrief = (TextView) contentView.findViewById(R.id.tv_brief);
        viewHolder.mPrice = (TextView) contentView.findViewById(R.id.tv_price);
        viewHolder.mDiscount = (TextView) contentView.findViewById(R.id.tv_discount);
        viewHolder.mLayoutOfDesignatedShopPrice = (ViewGroup) contentView.findViewById(R.id.layout_designatedShopPrice);
        viewHolder.mLayoutOfItem = (ViewGroup) contentView.findViewById(R.id.layout_productItem);
        // layout_productItem must exist in the layout, otherwise this call throws
        // NullPointerException; it is the view whose tag the listener reads.
        viewHolder.mLayoutOfItem.setOnClickListener(new MyGoProductDetailListener());
        contentView.setTag(viewHolder);
        return contentView;
    }

    public ProductItemBaseViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // Relies on createItemView having tagged the root with the holder.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        ProductInfoItemData dataInfo = (ProductInfoItemData) itemData;

        viewHolder.mBrief.setText(dataInfo.mBrief);
        // The row price is formatted from the plain integer mPrice through Utility, not through
        // the ProductPrice objects.
        viewHolder.mPrice.setText(Utility.getInstance().getMoneyFormatText(mContext,dataInfo.mPrice));
        // The item is stored on the container so MyGoProductDetailListener can recover the tapped
        // product from the clicked view.
        viewHolder.mLayoutOfItem.setTag(dataInfo);

        updataProductImage(viewHolder, dataInfo);
        updateDiscountInfo(viewHolder, dataInfo);
    }

    /**
     * Uses the fixed 150 x 164 dp size from getImageSize and the static loadImage below.
     */
    protected void updataProductImage(ViewHolder viewHolder, ProductInfoItemData dataInfo) {
        String imageUrl = ProductInfoItemData.mImageDomain + "/";
        loadImage(mBaseAdapter, viewHolder.mImage, imageUrl + dataInfo.mImageUrl, getImageSize());
    }
    protected void updateDiscountInfo(ViewHolder viewHolder, ProductInfoItemData dataInfo) {
        ProductItemBaseViewTypeHelper.updateDiscountInfo(viewHolder.mDiscount, dataInfo);
    }
    /**
     * Explicit mDiscountText takes precedence. Otherwise a numeric discount is shown only when it
     * differs from 10.0 by at least 0.1, so 8.5 shows "8.5" plus the suffix resource, while 10.0
     * or 9.95 hides the badge. GONE removes the badge's space from the layout.
     */
    protected static void updateDiscountInfo(TextView tvDiscount, ProductInfoItemData dataInfo) {
        if(!TextUtils.isEmpty(dataInfo.mDiscountText)) {
            tvDiscount.setText(dataInfo.mDiscountText);
            tvDiscount.setVisibility(View.VISIBLE);
        }  else if(Math.abs(dataInfo.mDiscount - 10.0f) >= 0.1) {
            String strValue = String.format("%.1f", dataInfo.mDiscount);
            String text = tvDiscount.getContext().getString(R.string.home_sold_discount);
            tvDiscount.setText(strValue + text);
            tvDiscount.setVisibility(View.VISIBLE);
        } else {
            tvDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * The Point is built once per helper and reused for every row.
     */
    protected Point getImageSize() {
        if (null != mImageSize) {
            return mImageSize;
        }

        int width = ImageWidth;
        int height = ImageHeight;

        mImageSize = new Point(width, height);
        return mImageSize;
    }

    private class MyGoProductDetailListener implements View.OnClickListener {

        public void onClick(View v) {
            ProductInfoItemData productInfo = (ProductInfoItemData) v.getTag();
            // A container whose tag was never set by updateData is ignored.
            if (productInfo != null) {
                Debuger.Verifier.getInstance().verify(productInfo.mProductId != -1);
                // Live-show items go to the live product detail with the item's image URL; all
                // others open the regular product detail by id string.
                if (productInfo.mIsLiveShow) {
                    ProductDetailRelateLiveShowBlockViewTypeHelper.goLiveProductDetailFragment(v.getContext(), productInfo.mProductId
                            , productInfo.mImageUrl, " ");

                }else {
                    UIHelper.goToProductDetail(mContext, "" + productInfo.mProductId);
                }
                // Statistics are sent only for non-live items that carry a source value. The row
                // key and row number pair is added only when both are present, and a second Home
                // event always follows the ProductDetail event.
                if(!productInfo.mIsLiveShow && !TextUtils.isEmpty(productInfo.mFromValue)) {
                    // 首先，收集点击商品统计数据
                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
                    reportData.appendParam("From", productInfo.mFromValue);
                    if (!TextUtils.isEmpty(productInfo.mRowKey) && !TextUtils.isEmpty(productInfo.mRowNum)) {
                        reportData.appendParam(productInfo.mRowKey, productInfo.mRowNum);
                    }
                    StatisticsDataHelper.getInstance().report(reportData);

                    // 然后，收集点击"今日抢购"的数据
                    StatisticsDataHelper.EventClickReportData reportData1 = new StatisticsDataHelper.EventClickReportData("Home");
                    reportData1.appendParam("EventClick", "今日抢购");
                    StatisticsDataHelper.getInstance().report(reportData1);
                }
            }
        }
    }
    /**
     * The requested URL is recorded as the ImageView's tag before loading, replacing whatever tag
     * the view held.
     */
    public static void loadImage(VarietyTypeAdapter baseAdapter, ImageView imgView, final String url, Point imageSize) {
        imgView.setTag(url);

        ImageLoaderUtils.loadImage(imgView, url, R.drawable.default_product_image_small, imageSize);
    }

}
