/*
 * Renders the brief-info block of a product detail page: the current price, a ship description, a
 * group-discount countdown with a subscribe button, and extra price rows for the original price, a
 * designated-shop price and an exchange rate. The helper overrides hooks of its parent item
 * helper. It looks up child views once into a NewPriceViewHolder, and later update calls cast the
 * holder back to read them. Price rows are filled by the inner ProductDetailPriceInfoUpdater, and
 * the countdown is driven by the nested ProductDetailNewPriceTimeHelper. That time helper keeps
 * the label's original text colours between ticks so it can restore them once a discount starts.
 */
package com.tordevan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tordevan.ProductItemBaseViewTypeHelper.ProductInfoItemData;
import com.tordevan.ProductItemBaseViewTypeHelper.ProductPrice;
import com.tordevan.base.GlobalInfo;

import java.util.Calendar;

public class ProductDetailBriefInfoNewPriceItemViewTypeHelper extends ProductDetailBriefInfoItemViewTypeHelper {

    /**
     * Banner height in dp, turned into pixels through dip2px by both banner size helpers.
     */
    private final static int FIX_HEIGHT = 48;

    public ProductDetailBriefInfoNewPriceItemViewTypeHelper(Context context, int type) {
        super(context, type);
        // Set after the parent constructor has run, so it overrides whatever value the parent
        // assigned during construction.
        mNeedRMBSymbol = false;
    }

    @Override
    protected ViewHolder createViewHolder() {
        // Every holder this helper makes is a NewPriceViewHolder, which is what lets the casts in
        // the init and update methods below succeed.
        ViewHolder viewHolder = new NewPriceViewHolder();
        return viewHolder;
    }

    @Override
    protected ViewHolder initViewHolder(View root) {
        // The cast requires the parent's initViewHolder to return the holder built by
        // createViewHolder; any other holder type throws ClassCastException here.
        NewPriceViewHolder viewHolder = (NewPriceViewHolder)super.initViewHolder(root);

        viewHolder.mShopDesc = (TextView)root.findViewById(R.id.tv_sku_ship_desc);
        viewHolder.mPriceTopSpacer = root.findViewById(R.id.v_spacer);

        TextView moneySymbolTextView = (TextView)root.findViewById(R.id.tv_moneySymbol);
        // The currency symbol is written once when the views are bound, not on each price update.
        moneySymbolTextView.setText(Utility.getInstance().getMoneySymbol());

        return viewHolder;
    }

    @Override
    protected void initPriceRelatedView(ViewHolder superViewHolder, View root) {
        NewPriceViewHolder viewHolder = (NewPriceViewHolder)superViewHolder;

        viewHolder.mPrice = (TextView)root.findViewById(R.id.tv_price);
        viewHolder.mPrice.setPadding(0,0,0,0);

        viewHolder.mLayoutOfVMeiPrice= (ViewGroup)root.findViewById(R.id.layout_wmeiPrice);
        viewHolder.mLayoutOfDesignatedShopPrice= (ViewGroup)root.findViewById(R.id.layout_shoppe_price);
        viewHolder.mLayoutOfExchangeRate = (ViewGroup)root.findViewById(R.id.layout_exchangeRate);
        viewHolder.mPriceBanner = root.findViewById(R.id.layout_priceBanner);
    }

    /**
     * Keeps a 150:84 width-to-height ratio. Multiplying before dividing limits integer truncation:
     * at density 2 the height is 96 px and the width is 96*150/84 = 14400/84 = 171 px.
     */
    private Point getBannerRightImageSize() {
        int height = GlobalInfo.getInstance().dip2px(FIX_HEIGHT);
        int width = height * 150/ 84;

        return new Point(width, height);
    }

    /**
     * The width is the window width minus a side padding of 112 dp, or only 10 dp for a long
     * banner. For example, a 1080 px window at density 3 gives 1080-336 = 744 px, or 1080-30 =
     * 1050 px when long; the height is 144 px in both cases.
     */
    private Point getBannerImageSize(boolean isLongBanner) {
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();

        int padding = GlobalInfo.getInstance().dip2px(112);
        if (isLongBanner) {
            padding = GlobalInfo.getInstance().dip2px(10);
        }
        int width = size.x - padding;
        int height = GlobalInfo.getInstance().dip2px(FIX_HEIGHT);

        return new Point(width, height);
    }

    @Override
    protected void updatePriceInfo(final ViewHolder viewHolder, int lowPrice, int highPrice, ProductDetailBriefItem item) {
        // lowPrice becomes the shown amount and highPrice the top of the range.
        ProductItemBaseViewTypeHelper.ProductPrice productPrice =
                new ProductItemBaseViewTypeHelper.ProductPrice(lowPrice);
        productPrice.mMoneySymbol = getRMBMoneySymbol(getContext());
        productPrice.mMaximumAmount = highPrice;

        ProductListItemViewTypeHelper.ProductPriceInfoUpdater priceInfoUpdater =
                new ProductDetailPriceInfoUpdater(false);
        // Passes the price text's parent so the updater can find tv_price inside it. Because the
        // call dispatches to the ProductDetailPriceInfoUpdater override with shouldShowRange
        // false, the bar price listener, if any, receives lowPrice.
        priceInfoUpdater.updatePriceInfo((ViewGroup)viewHolder.mPrice.getParent(), productPrice, false);

        updateGroup(viewHolder, item);
    }

    public void updateGroup(final ViewHolder viewHolder, ProductDetailBriefItem item) {
        // Requires item.mGroupDiscountInfo to be non-null. The subscribe bar is only shown for a
        // group discount that has not started yet.
        if (item.mGroupDiscountInfo.mIsGroupDiscount && item.mGroupDiscountInfo.mIsWillStartGroup) {
            updateSubscribeStatus(viewHolder, item);
        }
    }

    /**
     * When the user has subscribed, the button gets a green border and the "notified" text and
     * cannot be clicked. Otherwise it is made clickable and given a listener bound to this item.
     */
    public void updateSubscribeStatus(final ViewHolder viewHolder, ProductDetailBriefItem item) {
        NewPriceViewHolder holder = (NewPriceViewHolder)viewHolder;
        // The subscribe bar is looked up inside the price banner stored by initPriceRelatedView.
        View layoutOfSubscribeBar = holder.mPriceBanner.findViewById(R.id.layout_subscribe_bar);
        layoutOfSubscribeBar.setVisibility(View.VISIBLE);
        final Button groupNotify = (Button)layoutOfSubscribeBar.findViewById(R.id.btn_group_notify);

        if (item.mGroupDiscountInfo.mHasSubscribed) {
            groupNotify.setBackgroundResource(R.drawable.shape_border_round_green);
            groupNotify.setText(R.string.product_detail_group_is_notify);
            groupNotify.setClickable(false);
        } else {
            groupNotify.setClickable(true);
            groupNotify.setOnClickListener(new ProductDetailFragment.GroupNotifyOnClickListener(item));
        }
    }

    @Override
    protected ProductDetailTimeHelper createTimerHelper() {
        return new ProductDetailNewPriceTimeHelper();
    }

    @Override
    protected void updateShoppePriceInfo(ViewHolder viewHolder,
                                         ProductDetailBriefItem item) {
        ProductDetailPriceInfoUpdater priceInfoUpdater = new ProductDetailPriceInfoUpdater(true);
        priceInfoUpdater.updateProductExtraPriceInfo(getContext(), viewHolder.mLayoutOfVMeiPrice,
                viewHolder.mLayoutOfDesignatedShopPrice, item);
    }

    private void updateBannerImageBackground(final ProductDetailBriefItem item, ViewHolder viewHolder) {
        NewPriceViewHolder holder = (NewPriceViewHolder)viewHolder;

        if (item.mGroupDiscountInfo.mIsGroupDiscount) {
            getBannerImageSize(false);
        } else {
            getBannerImageSize(true);
        }
    }

    @Override
    protected void updateBriefInfo(ViewHolder viewHolder, ProductDetailBriefItem item) {
        // The countdown is refreshed before the text fields are set.
        updateTimeHelper(viewHolder.mTime, item);

        viewHolder.mBrief.setText(item.mBrief);
        // Produces plain digits for the count, such as 1234, followed by the localized suffix
        // string.
        final String strOrdersFormat = String.format("%d", item.mMonthSellCount);
        viewHolder.mMonthSellCount.setText(strOrdersFormat + mContext.getString(R.string.orders_count_value));

        updateBannerImageBackground(item, viewHolder);

        // This item type always hides the sell-out status row.
        viewHolder.mLayoutOfSellOutStatus.setVisibility(View.GONE);
        // Prepending "" turns the int into a CharSequence. Passing the int directly would call
        // setText(int) and treat the count as a string resource ID.
        viewHolder.mCommentCount.setText("" + item.mCommentCount);

        updateShipDescForSku(viewHolder, item);
    }

    // Returns 1 when no ship description is shown, otherwise 0.
    private int updateShipDescForSku(ViewHolder viewHolder, ProductDetailBriefItem item) {
        // Exactly one of the ship description and the top spacer ends up visible, so the price
        // keeps its vertical offset when there is no description.
        NewPriceViewHolder newViewHolder = (NewPriceViewHolder)viewHolder;

        int noShipDesc = 0;
        // The null check on mDiscountPrice must come before mShipDesc is read. TextUtils.isEmpty
        // treats null and "" the same, so both hide the description.
        if (item.mDiscountPrice != null && (!TextUtils.isEmpty(item.mDiscountPrice.mShipDesc))) {
            newViewHolder.mShopDesc.setText(item.mDiscountPrice.mShipDesc);
            newViewHolder.mShopDesc.setVisibility(View.VISIBLE);
            newViewHolder.mPriceTopSpacer.setVisibility(View.GONE);
        }
        else {
            newViewHolder.mShopDesc.setVisibility(View.GONE);
            newViewHolder.mPriceTopSpacer.setVisibility(View.VISIBLE);
            noShipDesc = 1;
        }

        return noShipDesc;
    }

    /**
     * Holder fields beyond the parent's are filled by initViewHolder and initPriceRelatedView and
     * read back by the update methods.
     */
    protected class NewPriceViewHolder extends ViewHolder {
        public TextView mShopDesc;
        public View mPriceTopSpacer;
        public ViewGroup mImageBackground;
        public ViewGroup mLayoutOfExchangeRate;
        public View mPriceBanner;
    }

    /**
     * Drives the discount time row, which has two layouts: style2 shows the absolute start time,
     * and style1 shows a day, hour, minute and second countdown to the end.
     */
    public static class ProductDetailNewPriceTimeHelper extends ProductDetailTimeHelper {

        /**
         * The label's original colours, captured the first time the grey not-started colour is
         * applied. They stay null until then, and the in-progress branch only restores them when
         * they are non-null.
         */
        private ColorStateList mInfoDefaultColors;
        
        /**
         * Splits a remaining interval in milliseconds into fields, each shown with two digits. For
         * example, 90061000 ms is 90061 s, which gives second 1, minute 1 (1501 % 60), hour 1 (25
         * % 24) and day 1, so every field shows "01". Days wrap at 100, so 100 days shows "00".
         */
        private void updateTime(ViewGroup layoutOfTime, long intervalTime, final int backgroundResId) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(intervalTime);

            // Integer division drops the leftover milliseconds, so 1999 ms shows as 1 second.
            long leftSeconds =  intervalTime  / 1000;
            final int second = (int)(leftSeconds % 60);
            long leftMinutes = leftSeconds / 60;
            final int minute = (int)(leftMinutes % 60);
            long leftHours =  leftMinutes / 60;
            final int hour = (int)(leftHours % 24);
            long leftDays = leftHours/ 24;
            final int day = (int)(leftDays % 100);

            String text = String.format("%02d", day);
            TextView tvTime = (TextView)layoutOfTime.findViewById(R.id.tv_date);
            tvTime.setText(text);

            text = String.format("%02d", hour);
            tvTime = (TextView)layoutOfTime.findViewById(R.id.tv_hour);
            tvTime.setText(text);

            text = String.format("%02d", minute);
            tvTime = (TextView)layoutOfTime.findViewById(R.id.tv_minute);
            tvTime.setText(text);

            text = String.format("%02d", second);
            tvTime = (TextView)layoutOfTime.findViewById(R.id.tv_second);
            tvTime.setText(text);
        }

        private void setColonColor(ViewGroup layout, int color) {
        }

        @Override
        public void updateTime(View root, TextView tvTime, ViewGroup layoutOfTime) {
            // Passes itself as the TimeHelper that supplies the start and end times.
            updateTime(this, layoutOfTime, tvTime);

            // getData() and its mGroupDiscountInfo must be non-null. The row is only visible for
            // group discounts, and setVisibility is called only when the value actually changes.
            int visibility = getData().mGroupDiscountInfo.mIsGroupDiscount ?
                    View.VISIBLE :
                    View.GONE;
            if (visibility != layoutOfTime.getVisibility()) {
                layoutOfTime.setVisibility(visibility);
            }
        }

        /**
         * Formats an absolute time in the device's default time zone as year-month-day, two
         * spaces, then hour:minute. Calendar.MONTH is zero-based, so +1 is needed: month index 2
         * prints "03".
         */
        private void updateTimeSubscribedStatus(ViewGroup layoutOfTime, long time, final int backgroundResId) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            int st_year = calendar.get(Calendar.YEAR);//获取年份
            int st_month = calendar.get(Calendar.MONTH);//获取月份
            int st_day = calendar.get(Calendar.DATE);//获取日
            int st_hour = calendar.get(Calendar.HOUR_OF_DAY);//时
            int st_minute =  calendar.get(Calendar.MINUTE);//分

            String text = String.format("%d-%02d-%02d  %02d:%02d", st_year, st_month+1, st_day, st_hour, st_minute);

            TextView tvTime = (TextView)layoutOfTime.findViewById(R.id.tv_date);
            tvTime.setText(text);
        }
        
        /**
         * The original colours are cached only on the first call, so later calls do not overwrite
         * the cache with the grey they set.
         */
        protected void setUnStartTimeColor(TextView info) {
            if (mInfoDefaultColors == null) {
                mInfoDefaultColors = info.getTextColors();
            }
            info.setTextColor(info.getContext().getResources().getColor(R.color.text_color_gray));
        }
        
        /**
         * Chooses one of three states from the current time. Before the start, it shows the start
         * label in grey and the style2 layout with the start time, and hides style1. Before the
         * end, it shows the end label in its original colours and the style1 countdown, and hides
         * style2. At or after the end, neither branch runs and the views keep their last state.
         * Text and visibility are compared first so repeated ticks skip redundant view updates.
         */
        protected void updateTime(VarietyHomeBrandItemViewTypeHelper.TimeHelper timeHelper, ViewGroup layoutOfTime, TextView timeView) {
            Context context = layoutOfTime.getContext();
            
            final long startTime = timeHelper.getStartTime();
            final long endTime = timeHelper.getEndTime();
            final long curTimeInMillis = System.currentTimeMillis();

            if (curTimeInMillis < startTime ) {
                final String info = context.getString(R.string.product_detail_discount_start);
                TextView tvInfo = (TextView)layoutOfTime.findViewById(R.id.tv_discountTimeInfo);
                // compareTo returns 0 only for equal text, so setText runs only when the label
                // changes.
                if (info.compareTo(tvInfo.getText().toString()) != 0) {
                    tvInfo.setText(info);
                }
                setUnStartTimeColor(tvInfo);

                ViewGroup layout = (ViewGroup)layoutOfTime.findViewById(R.id.layout_time_style2);
                if (layout.getVisibility() != View.VISIBLE) {
                    layout.setVisibility(View.VISIBLE);
                }
                updateTimeSubscribedStatus(layout, startTime, R.drawable.shape_border_round_black);
                setColonColor(layoutOfTime, context.getResources().getColor(R.color.text_color_black3));

                layout = (ViewGroup)layoutOfTime.findViewById(R.id.layout_time_style1);
                if (View.GONE != layout.getVisibility()) {
                    layout.setVisibility(View.GONE);
                }

            }
            else if (curTimeInMillis < endTime) {
                final String info = context.getString(R.string.product_detail_discount_end);
                TextView tvInfo = (TextView)layoutOfTime.findViewById(R.id.tv_discountTimeInfo);
                if (info.compareTo(tvInfo.getText().toString()) != 0) {
                    tvInfo.setText(info);
                }
                if (mInfoDefaultColors != null) {
                    tvInfo.setTextColor(mInfoDefaultColors);
                }

                ViewGroup layout = (ViewGroup)layoutOfTime.findViewById(R.id.layout_time_style1);
                if (layout.getVisibility() != View.VISIBLE) {
                    layout.setVisibility(View.VISIBLE);
                }
                // The interval is always positive here because curTimeInMillis < endTime.
                updateTime(layout, endTime - curTimeInMillis, R.drawable.shape_border_round_yellow2);

                layout = (ViewGroup)layoutOfTime.findViewById(R.id.layout_time_style2);
                if (View.GONE != layout.getVisibility()) {
                    layout.setVisibility(View.GONE);
                }
                
                setColonColor(layoutOfTime, 0xFFFF681D);
            }
        }
    }

    /**
     * The ignoreArea flag goes straight to the parent updater. This helper passes false for the
     * main price and true for the extra price rows.
     */
    public class ProductDetailPriceInfoUpdater extends ProductListItemViewTypeHelper.ProductPriceInfoUpdater {

        public ProductDetailPriceInfoUpdater(boolean ignoreArea) {
            super(ignoreArea);
        }

        @Override
        public void updateProductExtraPriceInfo(Context context,
                                                ViewGroup layoutOfVMeiPrice, ViewGroup layoutOfDesignatedShopPrice, ProductInfoItemData dataInfo) {
            // Fills the original-price row, including its discount tags, first and then the
            // designated-shop row, including the exchange rate.
            updateOriginPrice(context, layoutOfVMeiPrice, dataInfo);
            updateShoppePrice(context, layoutOfDesignatedShopPrice, dataInfo);
        }

        @Override
        protected void updatePriceInfo(ViewGroup layoutOfPrice, ProductPrice price,
                                       boolean shouldShowRange) {

            TextView tv = (TextView)layoutOfPrice.findViewById(R.id.tv_price);
            // With shouldShowRange false, only the single amount is reported to the bar listener.
            // A range is never reported.
            String text = price.getAmountFloatText(shouldShowRange, false);
            new Utility.TextViewColorStringBuilder();
            tv.setText(text);

            if (!shouldShowRange && (mBarPriceChangeListener != null)) {
                mBarPriceChangeListener.updatePrice(price.mAmount);
            }
        }

        private void updateOriginPrice(Context context, ViewGroup layoutOfVMeiPrice, ProductInfoItemData dataInfo) {
            // dataInfo must be a ProductDetailBriefItem, or the cast throws ClassCastException.
            ProductDetailBriefItem briefInfo = (ProductDetailBriefItem)dataInfo;
            // Tags are refreshed before the null guard, so they update even when the group info or
            // the original price is missing.
            updateDiscountInfo(layoutOfVMeiPrice, dataInfo);

            if (briefInfo.mGroupDiscountInfo == null || briefInfo.mOriginProductPrice == null) {
                return;
            }

            TextView tvPrice = (TextView)layoutOfVMeiPrice.findViewById(R.id.tv_wmeiPrice);
            boolean isStarted;
            // A current time equal to mStartTime counts as started.
            if (System.currentTimeMillis() < briefInfo.mGroupDiscountInfo.mStartTime) {
                isStarted = false;
            }
            else {
                isStarted = true;
            }
            // The original price line appears only for a group discount that has not started. The
            // tag row is then made INVISIBLE, so it keeps its space. In every other case the tag
            // row is shown and the price line is hidden.
            if (briefInfo.mGroupDiscountInfo.mIsGroupDiscount && !isStarted) {
                ViewGroup layoutTag = (ViewGroup)layoutOfVMeiPrice.findViewById(R.id.layoutOfTag);
                layoutTag.setVisibility(View.INVISIBLE);
                if (tvPrice.getVisibility() != View.VISIBLE) {
                    tvPrice.setVisibility(View.VISIBLE);
                }
                // The price name, symbol and amount text are joined with no separators.
                String strPrice = briefInfo.mOriginProductPrice.mPriceName + briefInfo.mOriginProductPrice.mMoneySymbol
                        + briefInfo.mOriginProductPrice.mAmountText;
                tvPrice.setText(strPrice);

                TextView tvPriceName = (TextView)layoutOfVMeiPrice.findViewById(R.id.tv_priceName);
                if (briefInfo.mDiscountPrice != null && !TextUtils.isEmpty(briefInfo.mDiscountPrice.mPriceName)) {
                    if (tvPriceName.getVisibility() != View.VISIBLE) {
                        tvPriceName.setVisibility(View.VISIBLE);
                    }
                    tvPriceName.setText(briefInfo.mDiscountPrice.mPriceName );
                } else {
                    if (View.GONE != tvPriceName.getVisibility()) {
                        tvPriceName.setVisibility(View.GONE);
                    }
                }

                if (mBarPriceChangeListener != null) {
                    // While the discount has not started, the bar listener gets the original
                    // amount instead of the discounted one.
                    mBarPriceChangeListener.updatePrice(briefInfo.mOriginProductPrice.mAmount);
                }
            }
            else {
                ViewGroup layoutTag = (ViewGroup)layoutOfVMeiPrice.findViewById(R.id.layoutOfTag);
                layoutTag.setVisibility(View.VISIBLE);
                if (View.GONE != tvPrice.getVisibility()) {
                    tvPrice.setVisibility(View.GONE);
                }
            }
        }

        private void upateTagInfos(ViewGroup layoutOfVMeiPrice, final int resId, String strTag) {
            TextView tvTap = (TextView)layoutOfVMeiPrice.findViewById(resId);
            if (!TextUtils.isEmpty(strTag)) {
                tvTap.setText(strTag);
                tvTap.setVisibility(View.VISIBLE);
            }
            else {
                tvTap.setVisibility(View.GONE);
            }
        }

        private void updateShoppePrice(Context context, ViewGroup layoutOfDesignatedShopPrice, ProductInfoItemData dataInfo) {
            
            // The exchange rate is updated even when there is no designated-shop price.
            updateExchangeRateInfo(layoutOfDesignatedShopPrice, dataInfo);
            
            ProductPrice shoppePrice = dataInfo.mDesignatedShopPrice;
            if (null != shoppePrice) {
                TextView tv = (TextView)layoutOfDesignatedShopPrice.findViewById(R.id.tv_currencyText);
                // The label joins the area name and the price name, for example an area name
                // followed directly by a price name with no space.
                final String priceText = shoppePrice.mAreaName + shoppePrice.mPriceName;
                tv.setText(priceText);

                tv = (TextView)layoutOfDesignatedShopPrice.findViewById(R.id.tv_shoppe_price);
                String text = shoppePrice.getAmountText(false);
                tv.setText(text);
                
                ProductDetailBriefItem briefInfo = (ProductDetailBriefItem)dataInfo;
                // A non-empty shop price description replaces the amount text just set on the same
                // view.
                if (!TextUtils.isEmpty(briefInfo.mShoppePriceDesc)) {
                    tv.setText(briefInfo.mShoppePriceDesc);
                }
            }
        }
        
        /**
         * A null or empty tag hides the view. Otherwise the text is set and the view is shown, and
         * visibility is only changed when it differs.
         */
        private void setDiscountTag(TextView tv, String strTag) {
            if (TextUtils.isEmpty(strTag)) {
                if (View.GONE != tv.getVisibility()) {
                    tv.setVisibility(View.GONE);
                }
            }
            else {
                tv.setText(strTag);
                if (tv.getVisibility() != View.VISIBLE) {
                    tv.setVisibility(View.VISIBLE);
                }
            }
        }

        private void updateTagLayout(ViewGroup layoutOfTag, ProductInfoItemData dataInfo) {
            ProductDetailBriefItem briefInfo = (ProductDetailBriefItem)dataInfo;
            
            // With no discount price, passing "" hides both the discount tag and the free-shipping
            // tag.
            if (briefInfo.mDiscountPrice == null) {
                TextView tv = (TextView)layoutOfTag.findViewById(R.id.tv_discount);
                setDiscountTag(tv, "");

                tv = (TextView)layoutOfTag.findViewById(R.id.tv_postfreeTag);
                setDiscountTag(tv, "");
            }
            else {
                TextView tv = (TextView)layoutOfTag.findViewById(R.id.tv_discount);
                setDiscountTag(tv, briefInfo.mDiscountPrice.mDiscountInfo);

                tv = (TextView)layoutOfTag.findViewById(R.id.tv_postfreeTag);
                setDiscountTag(tv, briefInfo.mDiscountPrice.mPostFreeTag);
            }
        }

        /**
         * The same tag data is applied to both layoutOfTag and layoutOfTagPadding so the two
         * copies always match.
         */
        private void updateDiscountInfo(ViewGroup layoutOfPrice, ProductInfoItemData dataInfo) {
            
            ViewGroup layoutOfTag = (ViewGroup)layoutOfPrice.findViewById(R.id.layoutOfTag);
            updateTagLayout(layoutOfTag, dataInfo);
            
            layoutOfTag = (ViewGroup)layoutOfPrice.findViewById(R.id.layoutOfTagPadding);
            updateTagLayout(layoutOfTag, dataInfo);
        }
        
        private void updateExchangeRateInfo(ViewGroup layoutOfDesignatedShopPrice, ProductInfoItemData dataInfo) {
            ProductDetailBriefItem briefInfo = (ProductDetailBriefItem)dataInfo;

            View layout = (View)layoutOfDesignatedShopPrice.findViewById(R.id.layout_exchangeRate);
            // A null or empty rate hides the whole exchange-rate layout. Otherwise the text is
            // wrapped in spaced brackets, so "X" becomes "( X )".
            if (TextUtils.isEmpty(briefInfo.mExchangedRateInfo)) {
                layout.setVisibility(View.GONE);
            }
            else {
                TextView exchangeRateView = (TextView)layoutOfDesignatedShopPrice.findViewById(R.id.tv_exchangeRate);
                exchangeRateView.setText("( " + briefInfo.mExchangedRateInfo + " )");
                layout.setVisibility(View.VISIBLE);
            }
        }
    }
}
