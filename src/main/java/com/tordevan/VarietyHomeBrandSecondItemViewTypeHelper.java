/*
 * Renders a row of two brand coupons side by side, reusing the data type, time helper and
 * countdown task from VarietyHomeBrandItemViewTypeHelper. createItemView sizes both images and
 * caches both halves in a ViewHolder tag. updateData always fills the left half and fills the
 * right half only when that item is present, attaching a TimeHelper to each time view. On each
 * cycle SecondCountDownTask reads those tags to refresh both timers, and onDestroy stops it.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class VarietyHomeBrandSecondItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private VarietyHomeFragment.BrandSpecialItemOnClickListener mBrandSpecialOnClickListener = new VarietyHomeFragment.BrandSpecialItemOnClickListener();

    /**
     * left is dereferenced without a check, so it must be non-null; right may be null, in which
     * case the right half is hidden.
     */
    public static class VarietyHomeBrandSecondData extends ItemViewTypeHelperManager.ItemViewData {
        public VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData left;
        public VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData right;
    }

    private class ViewHolder {
        public ImageView mImageLeft;

        public TextView mDiscountLeft;

        public TextView mTimeLeft;
        public ViewGroup mLayoutOfTimeLeft;

        public ViewGroup mItemLayoutLeft;

        public ImageView mImageRight;

        public TextView mDiscountRight;

        public TextView mTimeRight;
        public ViewGroup mLayoutOfTimeRight;

        public ViewGroup mItemLayoutRight;
    }

    public VarietyHomeBrandSecondItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    private Point mBigImageSize = null;

    /**
     * Half of the window width less 25 dp, at a 294:300 aspect. For example, with a 1080 px window
     * and dip2px(25) returning 75, the width is (1080 - 75) / 2 = 502 px and the height is 502 *
     * 300 / 294 = 512 px. The size is cached after the first call.
     */
    private Point getBigImageSize() {
        if (mBigImageSize != null) {
            return mBigImageSize;
        }

        Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        int zWidth = deviceSize.x - GlobalInfo.getInstance().dip2px(25);
        int width = zWidth / 2;
        int spacing = (240 * GlobalInfo.getInstance().dip2px(5)) / 600;
        int height = (width * 300) / 294;

        mBigImageSize = new Point(width, height);
        return mBigImageSize;
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mImageLeft = (ImageView) view.findViewById(R.id.iv_image_left);
        viewHolder.mImageRight = (ImageView) view.findViewById(R.id.iv_image_right);

        viewHolder.mDiscountLeft = (TextView) view.findViewById(R.id.tv_discount_left);
        viewHolder.mDiscountRight = (TextView) view.findViewById(R.id.tv_discount_right);

        viewHolder.mItemLayoutLeft = (ViewGroup) view.findViewById(R.id.layout_brandItem_left);
        viewHolder.mTimeLeft = (TextView) view.findViewById(R.id.tv_time_left);
        viewHolder.mLayoutOfTimeLeft = (ViewGroup) view.findViewById(R.id.layout_couponTime_left);

        viewHolder.mItemLayoutRight = (ViewGroup) view.findViewById(R.id.layout_brandItem_right);
        viewHolder.mTimeRight = (TextView) view.findViewById(R.id.tv_time_right);
        viewHolder.mLayoutOfTimeRight = (ViewGroup) view.findViewById(R.id.layout_couponTime_right);

        Point imageSize = getBigImageSize();
        WidgetController.setViewSize(viewHolder.mImageLeft, imageSize.x, imageSize.y);
        WidgetController.setViewSize(viewHolder.mImageRight, imageSize.x, imageSize.y);

        // Both halves share one listener; each half's layout carries its own coupon as tag, set in
        // updateData.
        viewHolder.mItemLayoutLeft.setOnClickListener(mBrandSpecialOnClickListener);
        viewHolder.mItemLayoutRight.setOnClickListener(mBrandSpecialOnClickListener);

        view.setTag(viewHolder);
        return view;
    }

    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        VarietyHomeBrandSecondData item = (VarietyHomeBrandSecondData) itemData;

        String text = mContext.getString(R.string.home_sold_discount);
        viewHolder.mDiscountLeft.setText(item.left.mDiscount + text);
        // Only the time helper is bound here; the time text itself is written when the countdown
        // task next runs.
        VarietyHomeBrandItemViewTypeHelper.updateTimeHelper(viewHolder.mTimeLeft, item.left);

        String url = VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData.mImageDomain + "/" + item.left.mImage;
        ImageLoaderUtils.loadImage(viewHolder.mImageLeft, url, R.drawable.default_product_image_middle,
                getBigImageSize());
        viewHolder.mItemLayoutLeft.setTag(item.left);

        // INVISIBLE rather than GONE keeps the empty half's space in the layout.
        if (item.right != null) {
            viewHolder.mItemLayoutRight.setVisibility(View.VISIBLE);
            text = mContext.getString(R.string.home_sold_discount);
            viewHolder.mDiscountRight.setText(item.right.mDiscount + text);
            VarietyHomeBrandItemViewTypeHelper.updateTimeHelper(viewHolder.mTimeRight, item.right);

            url = VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData.mImageDomain + "/" + item.right.mImage;
            ImageLoaderUtils.loadImage(viewHolder.mImageRight, url, R.drawable.default_product_image_middle,
                    getBigImageSize());
            viewHolder.mItemLayoutRight.setTag(item.right);
        } else {
            viewHolder.mItemLayoutRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes a cycle of 1000 to the base task, compared with 500 for the single-brand row.
     */
    private VarietyHomeBrandItemViewTypeHelper.CountDownTask mCountDownTask = new SecondCountDownTask(1000);

    public VarietyHomeBrandItemViewTypeHelper.CountDownTask getCountDownTask() {
        return mCountDownTask;
    }

    public static class SecondCountDownTask extends VarietyHomeBrandItemViewTypeHelper.CountDownTask {

        public SecondCountDownTask(int cycle) {
            super(cycle);
        }

        /**
         * Uses the left and right timer ids in place of the base lookup of tv_time, and passes
         * itemView straight to each helper. Rows that lack the left ids are skipped, and the right
         * timer is refreshed only when the left one has a helper.
         */
        @Override
        protected void updateSubTimeView(View itemView) {
            TextView timerViewLeft = (TextView) itemView.findViewById(R.id.tv_time_left);
            ViewGroup layoutOfTimeLeft = (ViewGroup) itemView.findViewById(R.id.layout_couponTime_left);
            if (timerViewLeft == null || layoutOfTimeLeft == null) {
                return;
            }

            VarietyHomeBrandItemViewTypeHelper.TimeHelper timeHelper = (VarietyHomeBrandItemViewTypeHelper.TimeHelper) timerViewLeft.getTag();
            if (timeHelper != null) {
                timeHelper.updateTime(itemView, timerViewLeft, layoutOfTimeLeft);
                TextView timerViewRight = (TextView) itemView.findViewById(R.id.tv_time_right);
                ViewGroup layoutOfTimeRight = (ViewGroup) itemView.findViewById(R.id.layout_couponTime_right);
                if (timerViewRight == null || layoutOfTimeRight == null) {
                    return;
                }

                VarietyHomeBrandItemViewTypeHelper.TimeHelper timeHelperRight = (VarietyHomeBrandItemViewTypeHelper.TimeHelper) timerViewRight.getTag();
                if (timeHelperRight != null) {
                    timeHelperRight.updateTime(itemView, timerViewRight, layoutOfTimeRight);
                }
            }
        }

    }

    /**
     * Stops the countdown so that it no longer walks the grid once this helper is destroyed.
     */
    @Override
    protected void onDestroy() {
        mCountDownTask.stop();
    }
}
