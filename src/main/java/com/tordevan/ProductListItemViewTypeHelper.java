/*
 * Adapts the home product item helper to product lists by hiding the hot-sell tag and the discount
 * view when the discount flag is off. A nested variant also sizes the vertical item's image area
 * to half the window width. A separate nested class fills price layouts: a V price taken from the
 * data or derived from the HK price and exchange rate, a designated shop price, the selected
 * currency's exchange rate and a currency flag image.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tordevan.base.ui.WidgetController;

public class ProductListItemViewTypeHelper extends VarietyHomeProductItemViewTypeHelper {

    /**
     * When false, both overrides hide their view after the superclass has updated it.
     */
    private boolean mShowDiscount = false;

    private DataCache mDataCache = null;


    public ProductListItemViewTypeHelper(Context context, int resid, boolean is_show_discount, DataCache data_cache) {
        super(context, resid, null);
        mShowDiscount = is_show_discount;
        mDataCache = data_cache;
    }

    public ProductListItemViewTypeHelper(Context context, int resid, boolean is_show_discount) {
        // Defaults the cache to the shared ProductListDataCache instance.
        this(context, resid, is_show_discount, ProductListDataCache.getInstance());
    }

    @Override
    public void updateHotSellTag(VarietyProductItemViewHolder pHolder, CategoryProductInfo pInfo) {
        // The hiding below runs after this call, so it overrides whatever visibility the
        // superclass set.
        super.updateHotSellTag(pHolder, pInfo);

        // 若是产品列表，当不显示折扣，则不显示角标
        if (!mShowDiscount) {
            pHolder.mHotSellTag.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateDiscountInfo(ViewHolder viewHolder, ProductInfoItemData dataInfo) {
        super.updateDiscountInfo(viewHolder, dataInfo);

        // 若是产品列表，当不显示折扣，则不显示任何内容
        if (!mShowDiscount) {
            viewHolder.mDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * Passes false for the discount flag, so this variant never shows the discount or the hot-sell
     * tag; the left or right position is kept in mLeftItem.
     */
    static public class ProductListItemVerticalViewTypeHelper extends ProductListItemViewTypeHelper {

        private boolean mLeftItem = true;

        public ProductListItemVerticalViewTypeHelper(Context context, int resid, boolean isLeftItem) {
            super(context, resid, false);
            mLeftItem = isLeftItem;
        }

        @Override
        public View createItemView() {
            View convertView = super.createItemView();

            // Only the vertical layout is resized; other layouts keep their own sizes.
            if (getLayoutId() == R.layout.variety_home_product_item_vertical) {
                convertView.findViewById(R.id.layout_productItem);

                Point pt = getImageSize();
                View layoutOfImage = convertView.findViewById(R.id.layout_image);
                WidgetController.setViewSize(layoutOfImage, pt.x, pt.y);

            }

            return convertView;
        }


        @Override
        protected Point getImageSize() {
            // Computed once per helper and cached in mImageSize, so later changes in window size
            // do not affect it.
            if (mImageSize != null) {
                return mImageSize;
            }

            // Produces a square of half the window width, e.g. a 1080-pixel-wide window gives 540
            // x 540.
            Point pt = GlobalInfo.getInstance().loadDeviceWindowSize();
            int nWidth = pt.x - 4 * 0;
            nWidth = nWidth / 2;
            int nHeight = nWidth;
            mImageSize = new Point(nWidth, nHeight);

            return mImageSize;
        }
    }


    /**
     * Keeps only the ignore-area flag; the adapter and fragment passed to the first constructor
     * are not stored.
     */
    static public class ProductPriceInfoUpdater
    {
        private boolean mIgnoreArea = false;

        public ProductPriceInfoUpdater(VarietyTypeAdapter baseAdapter, BaseFragment fragment, boolean ignore_area)
        {
            mIgnoreArea = ignore_area;
        }

        public ProductPriceInfoUpdater(boolean ignore_area)
        {
            mIgnoreArea = ignore_area;
        }

        /**
         * Builds an HKD price with the HK money symbol and no image URL; used when the data has no
         * V price.
         */
        public ProductPrice createProductPriceInfo(Context ctx, float exchange_rate, int money, String price_name)
        {
            ProductPrice price_info = new ProductPrice();
            price_info.mCurrencyType = "HKD";
            price_info.mPriceName = price_name;
            price_info.mAmount = money;
            price_info.mMoneySymbol = ctx.getString(R.string.money_symbol_hk);
            price_info.mImageUrl = null;
            price_info.mExchangeRate = exchange_rate;

            return price_info;
        }

        public void updateProductExtraPriceInfo(Context ctx, ViewGroup layout_vmei_price,
                                                ViewGroup layoutOfDesignatedShopPrice, ProductInfoItemData data_info) {
            // The private overload returns 1 for a null price and leaves that layout untouched; 0
            // means the layout was filled.
            int nret = updateProductExtraPriceInfo(layout_vmei_price, data_info.mVMeiPrice, false);
            if (nret != 0) // 如果不存在 V 美价，按港币价和汇率生成
            {
                String text = ctx.getString(R.string.home_vmei_price_text);
                // The amount is the HK price divided by the exchange rate, truncated to an int:
                // 100 HKD at rate 0.8 gives 125.
                ProductPrice pprice = createProductPriceInfo(ctx, data_info.mExchangeRate, (int) (data_info.mHKPrice / data_info.mExchangeRate), text);
                updateProductExtraPriceInfo(layout_vmei_price, pprice, false);
            }
            // A missing designated shop price leaves its layout unchanged, with no fallback.
            updateProductExtraPriceInfo(layoutOfDesignatedShopPrice, data_info.mDesignatedShopPrice, true);

        }

        /**
         * Both overloads set the same text; this one first looks up tv_price inside the layout.
         */
        protected void updatePriceInfo(ViewGroup layoutOfPrice, ProductPrice pprice, boolean needHighLight) {
            TextView priceView = (TextView) layoutOfPrice.findViewById(R.id.tv_price);
            String text = pprice.getAmountFloatText(needHighLight, true);
            priceView.setText(text);

        }

        protected void updatePriceInfo(TextView priceView, ProductPrice pprice, boolean needHighLight) {
            String text = pprice.getAmountFloatText(needHighLight, true);
            priceView.setText(text);

        }

        private int updateProductExtraPriceInfo(ViewGroup layoutOfPrice, ProductPrice price, boolean isDesignatedShopPrice) {
            if (price == null) {
                return 1;
            }

            TextView priceName = (TextView) layoutOfPrice.findViewById(R.id.tv_currencyText);
            // The label is the area name followed by the price name, or just the price name when
            // mIgnoreArea is set.
            String text = price.mAreaName + price.mPriceName;
            if (mIgnoreArea) {
                text = price.mPriceName;
            }
            priceName.setText(text);

            TextView priceView = (TextView) layoutOfPrice.findViewById(R.id.tv_price);
            text = price.getAmountText();
            priceView.setText(text);

            TextView exchangeRateView = (TextView) layoutOfPrice.findViewById(R.id.tv_exchangeRate);
            // The rate view is looked up and may be absent. When present it shows the selected
            // currency's rate with four decimals and becomes INVISIBLE, keeping its space, when
            // that rate is within 0.01 of 1, e.g. 1.005.
            if (exchangeRateView != null) {
                text = layoutOfPrice.getContext().getString(R.string.home_exchange_rate_text);
                CurrencyTypeHelper.CurrencyType currencyType = CurrencyTypeHelper.getInstance().getSelectedCurrencyType();
                text = String.format("%s%.4f", text, currencyType.mExchangeRate);

                exchangeRateView.setText(text);
                if (Math.abs(currencyType.mExchangeRate - 1) < 0.01) {
                    exchangeRateView.setVisibility(View.INVISIBLE);
                }
            }

            ImageView currencyType = (ImageView)layoutOfPrice.findViewById(R.id.iv_currencyType);

            GlobalInfo.getInstance().dip2px(16.0F);
            // The flag loads from price.mImageUrl with options built on the Hong Kong flag
            // drawable; createProductPriceInfo leaves this URL null.
            ImageLoaderUtils.loadImage(price.mImageUrl, currencyType, ImageLoaderUtils.initOptions(R.drawable.flag_hongkong));

            return 0;
        }
    }

}
