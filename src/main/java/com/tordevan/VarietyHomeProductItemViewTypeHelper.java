/*
 * Binds one product cell on the home page. On top of the base product binding it adds a
 * struck-through original price, an activity tag, a hot-sell tag and discount that both depend on
 * a show-discount flag, a sold-out text for zero stock, and a start-time or countdown line.
 * updateData draws the time once through the static updateTime, then stores a
 * CategoryProductInfoTimeHelper in the time view's tag so a later caller can read the item's start
 * and end times from the view. The ProductItemCountDownTask built with each instance serves the
 * GridView given to setGridView, its updateTime forwards to that helper, and onDestroy stops it.
 */
package com.tordevan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.Calendar;

/**
 * @ClassName: VarietyHomeProductItemViewTypeHelper
 * @Description 首頁熱銷商品
 */
public class VarietyHomeProductItemViewTypeHelper extends ProductItemBaseViewTypeHelper {

    public static class CategoryProductInfo extends ProductInfoItemData {

        public String mBrandBlockName;
        public int mBoughtPopulation;
        /**
         * Static, so one value is shared by every CategoryProductInfo rather than held per item.
         */
        public static int mFirstRowNum;
        public boolean mIsFreePostage = false;
        public boolean mIsDesignedImage = true;
        /**
         * Epoch milliseconds; updateTime compares this and mEndTime with System.currentTimeMillis
         * to choose start text, countdown or hidden.
         */
        public long mStartTime;
        public long mEndTime;
    }

    /**
     * When false, updateHotSellTag hides the hot-sell tag and updateDiscountInfo hides the
     * discount view, whatever the data holds.
     */
    private boolean mIsShowDiscount;

    public VarietyHomeProductItemViewTypeHelper(Context context, int resuorceId, BaseFragment fragment, boolean isShowDiscount) {
        super(context, resuorceId);
        mIsShowDiscount = isShowDiscount;

    }

    /**
     * Defaults isShowDiscount to true, so the hot-sell tag and discount appear whenever the data
     * supplies them.
     */
    public VarietyHomeProductItemViewTypeHelper(Context context, int resuorceId, BaseFragment fragment) {
        this(context, resuorceId, fragment, true);
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new VarietyProductItemViewHolder();
    }

    @Override
    public View createItemView() {
        // The cast relies on the base class having tagged the view with the holder that
        // createViewHolder above returns.
        View itemView = super.createItemView();
        VarietyProductItemViewHolder viewHolder = (VarietyProductItemViewHolder) itemView.getTag();
        viewHolder.mOriginPrice = (TextView) itemView.findViewById(R.id.tv_originPrice);
        GlobalInfo.getInstance().setTextStrikethru(viewHolder.mOriginPrice);
        viewHolder.mGroupDiscountTag = (TextView) itemView.findViewById(R.id.tv_groupDiscountTag);
        viewHolder.mHotSellTag = (TextView) itemView.findViewById(R.id.tv_hotsell);
        ViewGroup layout = (ViewGroup) itemView.findViewById(R.id.layout_couponTime);
        // The time layout starts visible; updateTime hides it again once an item's end time has
        // passed.
        layout.setVisibility(View.VISIBLE);
        viewHolder.mTime = (TextView) layout.findViewById(R.id.tv_time);
        viewHolder.mLayoutOfTime = (ViewGroup) itemView.findViewById(R.id.layout_couponTime);
        viewHolder.mStockCount = (TextView) itemView.findViewById(R.id.tv_selloutText);
        // INVISIBLE rather than GONE keeps the sold-out text's space; setStockCountStatus shows it
        // only for zero stock.
        viewHolder.mStockCount.setVisibility(View.INVISIBLE);
        return itemView;
    }

    @Override
    public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData itemData, int dataPosition) {
        // Base binding runs first so the fields set below take precedence over anything it set on
        // the same views.
        super.updateData(itemView, itemData, dataPosition);
        CategoryProductInfo itemInfo = (CategoryProductInfo) itemData;
        VarietyProductItemViewHolder viewHolder = (VarietyProductItemViewHolder) itemView.getTag();
        //设置原价显示
        updateOriginPrice(itemInfo, viewHolder);
        // Both branches set visibility, so a reused view never keeps the previous item's tag; a
        // null or empty tag removes it from layout with GONE.
        if (!TextUtils.isEmpty(itemInfo.mActivityTag)) {
            viewHolder.mGroupDiscountTag.setText(itemInfo.mActivityTag);
            viewHolder.mGroupDiscountTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mGroupDiscountTag.setVisibility(View.GONE);
        }
        updateHotSellTag(viewHolder, itemInfo);
        setStockCountStatus(viewHolder, itemInfo);
        // Draws the time line at bind time so the text is correct before any countdown tick.
        updateTime(mContext, viewHolder.mTime, itemInfo.mStartTime, itemInfo.mEndTime, viewHolder.mLayoutOfTime, true);
        // The helper goes into mTime's tag, which is how the countdown task finds each cell's
        // start and end times from its view.
        updateTimeHelper(viewHolder.mTime, itemInfo);
    }

    /**
     * @Description 设置热销商品的角标
     * @param viewHolder 缓存
     * @param itemInfo 数据信息
     */
    public void updateHotSellTag(VarietyProductItemViewHolder viewHolder, CategoryProductInfo itemInfo) {
        // Needs both a non-empty tag and mIsShowDiscount; otherwise the tag is GONE.
        if (!TextUtils.isEmpty(itemInfo.mHotSellTag) && mIsShowDiscount) {
            viewHolder.mHotSellTag.setText(itemInfo.mHotSellTag);
            viewHolder.mHotSellTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mHotSellTag.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateDiscountInfo(ViewHolder viewHolder, ProductInfoItemData dataInfo) {
        // The base decides discount visibility first; this only overrides it to GONE when the flag
        // is false.
        super.updateDiscountInfo(viewHolder, dataInfo);
        if (!mIsShowDiscount) {
            viewHolder.mDiscount.setVisibility(View.GONE);
        }
    }

    private void setStockCountStatus(VarietyProductItemViewHolder viewHolder, ProductInfoItemData dataInfo) {
        int visility = View.INVISIBLE;
        // Only an exact zero shows the sold-out text; any other count, negative included, keeps it
        // invisible.
        if (dataInfo.mStockCount == 0) {
            visility = View.VISIBLE;
        }
        if (viewHolder.mStockCount != null) {
            viewHolder.mStockCount.setVisibility(visility);
        }
    }

    //更新時間
    public static void updateTime(Context context, TextView timeView, long startTime, long endTime, ViewGroup layoutOfTime, boolean showBackgroundColor) {
        // Three cases by the current time: before start shows the start hour, inside the window
        // shows a countdown, after the end hides the layout.
        long curTime = System.currentTimeMillis();
        int iColor = context.getResources().getColor(R.color.text_color_gray);
        timeView.setTextColor(iColor);
        if (curTime < startTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            String text = context.getString(R.string.home_brand_start);
            // Calendar.MONTH is zero-based, hence +1; only year, month, day and hour are shown,
            // minutes are dropped.
            String strTime = String.format("%4d-%02d-%02d %02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY));
            // The home_brand_start resource must contain a format specifier that takes the time
            // string.
            text = String.format(text, strTime);
            timeView.setText(text);
            if (layoutOfTime != null && showBackgroundColor) {
                layoutOfTime.setVisibility(View.VISIBLE);
            }
        } else if (curTime < endTime) {
            // Example: 90,061,000 ms left gives delta 90061 s, so second 1, then 1501 min gives
            // minute 1, then 25 h gives hour 1 and day 1. Days are taken modulo 100, so 100 days
            // or more wraps.
            long delta = (endTime - curTime) / 1000;
            int second = (int) (delta % 60);
            delta = delta / 60;
            int minute = (int) (delta % 60);
            delta = delta / 60;
            int hour = (int) (delta % 24);
            int day = (int) ((delta / 24) % 100);
            String text = context.getString(R.string.only_left);
            String strTime = context.getString(R.string.home_discount_left_hours);
            // Resources mark numbers with "##"; each becomes %02d so String.format fills two
            // zero-padded values.
            strTime = strTime.replace("##", "%02d");
            strTime = String.format(strTime, day, hour);
            String strTextTime = text + strTime;
            // Unit choice narrows as time runs out: days and hours by default, hours and minutes
            // under one day, minutes and seconds under one hour. The example above, with day 1,
            // stays on days and hours.
            if (day <= 0) {
                strTime = context.getString(R.string.home_discount_left_minute);
                strTime = strTime.replace("##", "%02d");
                strTime = String.format(strTime, hour, minute);
                strTextTime = text + strTime;
                if (hour <= 0) {
                    strTime = context.getString(R.string.home_discount_left_second);
                    strTime = strTime.replace("##", "%02d");
                    strTime = String.format(strTime, minute, second);
                    strTextTime = text + strTime;
                }
            }
            //进入活动倒计时
            Utility.TextViewColorStringBuilder builder = new Utility.TextViewColorStringBuilder();
            iColor = context.getResources().getColor(R.color.text_color_red);
            // Passes the full text and its time part with the red colour, so the countdown numbers
            // can stand out against the gray prefix.
            builder.setTextColor(strTextTime, strTime, iColor);
            timeView.setText(builder.getSpannableString());
            if (layoutOfTime != null && showBackgroundColor) {
                layoutOfTime.setVisibility(View.VISIBLE);
            }
        } else {
            // After the end only the layout is hidden, and only when layoutOfTime is non-null and
            // showBackgroundColor is true; the text is not cleared.
            if (layoutOfTime != null && showBackgroundColor) {
                layoutOfTime.setVisibility(View.GONE);
            }
        }
    }

    protected void updateOriginPrice(CategoryProductInfo itemInfo, VarietyProductItemViewHolder viewHolder) {
        // Requires mDesignatedShopPrice to be non-null; the amount is formatted with the app's
        // currency symbol.
        ProductPrice price = itemInfo.mDesignatedShopPrice;
        Utility utility = Utility.getInstance();
        String moneySymbol = utility.getMoneySymbol();
        String originPrice = price.getRMBAmountText(moneySymbol);
        viewHolder.mOriginPrice.setText(originPrice);
    }

    public static void updateTimeHelper(TextView timeView, CategoryProductInfo item) {
        // Reuses the helper already in the tag so repeated binds of a view allocate once; the cast
        // assumes the tag is either null or a CategoryProductInfoTimeHelper.
        CategoryProductInfoTimeHelper timerHelper = (CategoryProductInfoTimeHelper) timeView.getTag();
        if (timerHelper == null) {
            timerHelper = new CategoryProductInfoTimeHelper();
        }
        timerHelper.setData(item);
        timeView.setTag(timerHelper);
    }

    /**
     * Adapts a CategoryProductInfo to the TimeHelper interface; setData must run before the
     * getters, since mItemData starts null.
     */
    public static class CategoryProductInfoTimeHelper implements VarietyHomeBrandItemViewTypeHelper.TimeHelper {
        private CategoryProductInfo mItemData = null;

        public void setData(CategoryProductInfo itemData) {
            this.mItemData = itemData;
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
        public void updateTime(View subItem, TextView timeView, ViewGroup layoutOfTime) {
            // Always passes true for showBackgroundColor, so timer refreshes can show or hide the
            // time layout.
            VarietyHomeProductItemViewTypeHelper.updateTime(timeView.getContext(), timeView, getStartTime(), getEndTime(), layoutOfTime, true);
        }
    }

    /**
     * Created along with each helper with a timerDelay of 500; onDestroy stops it.
     */
    private ProductItemCountDownTask mCountDownTask = new ProductItemCountDownTask(500);

    public ProductItemCountDownTask getCountDownTask() {
        return mCountDownTask;
    }

    public static class VarietyProductItemViewHolder extends ViewHolder {
        public TextView mOriginPrice;
        public TextView mOrderShowTag;
        public TextView mHotSellTag;
        public TextView mGroupDiscountTag;
        public TextView mTime;
        public TextView mStockCount;
    }

    @Override
    protected void onDestroy() {
        mCountDownTask.stop();
    }

    /**
     * An inner class, so it keeps a reference to its outer helper; getGridView returns null until
     * setGridView is called.
     */
    public class ProductItemCountDownTask extends VarietyHomeBrandItemViewTypeHelper.CountDownTask {
        private GridView mGridView = null;

        public ProductItemCountDownTask(int timerDelay) {
            super(timerDelay);
        }

        @Override
        protected GridView getGridView() {
            return mGridView;
        }

        public void setGridView(GridView gridView) {
            this.mGridView = gridView;
        }

        @Override
        protected void updateSubTimeView(View subItem) {
            super.updateSubTimeView(subItem);
        }

        @Override
        protected void updateTime(VarietyHomeBrandItemViewTypeHelper.TimeHelper timerHelper, ViewGroup layoutOfTime, TextView timeView) {
            // Forwards to the TimeHelper stored on the view, passing the base class's mSubItemView
            // as the current cell.
            timerHelper.updateTime(mSubItemView, timeView, layoutOfTime);
        }
    }
}
