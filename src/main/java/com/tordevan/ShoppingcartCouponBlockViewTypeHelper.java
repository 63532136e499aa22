/*
 * Renders a cart block that lists coupons, one inflated row per coupon. createItemView stores the
 * container and total label in a holder set as the view's tag, and updateData reads that tag back,
 * so it must be given views made by createItemView. updateData writes the count, clears the
 * container and adds a row for each coupon through addCouponItem. When the const flag is off, each
 * unreceived row gets a CheckCouponItemOnClickListener that sends a GET receive request and
 * reports a statistics event. FetchCouponResponseListener then marks the coupon received on
 * success or shows the server message on failure, and in both cases asks the adapter to redraw,
 * which runs updateData again.
 */
package com.tordevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ShoppingcartCouponBlockViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
    /**
     * Set once by the constructor; when true, rows hide their checkbox and the header uses the
     * const-coupon string.
     */
    public boolean mIsConstCoupon = false;

    public static class CouponItemData extends ItemViewTypeHelperManager.ItemViewData
    {
        /**
         * Sent as the couponId query value in the receive request.
         */
        public long mId;
        /**
         * Marks the coupon as received; FetchCouponResponseListener sets it to true only after a
         * reply that parses to 0.
         */
        public boolean mIsSelected = false;
        public boolean mIsConstCoupon;
        /**
         * Formatted by getMoneyIntegerFormatText here; the popup row helper divides it by 100
         * instead, so 500 shows there as 5.
         */
        public int mWorth;
        public String mBrief;
        public String mSubTypeDesc;
        public String mConditionDesc;
        /**
         * Epoch milliseconds, turned into year.month.day in the device's default time zone.
         */
        public long mStartTime;
        public long mEndTime;
        public int mLimitCount;
        public String mSpecification;
        public boolean mIsReceive;
        public String mCouponStatus;
        public boolean mIsAvailable;
        public static int mMaxCountOfUsable = 1;

    }

    public static class CouponBlockInfo extends ItemViewTypeHelperManager.ItemViewData
    {
        public int mCouponTotal;
        /**
         * Each entry becomes one row, and the header count is taken from this list's size rather
         * than from mCouponTotal.
         */
        public List<CouponItemData> mCouponList = new ArrayList<CouponItemData>();
    }

    private class ViewHolder
    {
        public ViewGroup mCouponParent;
        public TextView mCouponTotal;
    }

    public ShoppingcartCouponBlockViewTypeHelper(Context context, int resId, boolean isConstCoupon)
    {
        super(context, resId);
        mIsConstCoupon = isConstCoupon;
    }

    @Override
    public View createItemView()
    {
        // The superclass inflates the layout given to the constructor; the holder goes into the
        // tag so each bind can skip the lookups.
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mCouponParent = (ViewGroup) view.findViewById(R.id.layout_couponParent);
        viewHolder.mCouponTotal = (TextView) view.findViewById(R.id.tv_couponTotal);
        view.setTag(viewHolder);
        return view;
    }

    private View addCouponItem(ViewGroup parentView, CouponItemData itemData)
    {
        // Inflated without a parent, so the row is attached later by addView with the container's
        // default layout params.
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.shoppingcart_coupon_item, null, false);

        CheckBox fetchedStatus = (CheckBox) layoutView.findViewById(R.id.cb_item);
        if (mIsConstCoupon)
        {
            fetchedStatus.setVisibility(View.INVISIBLE);
        }
        else
        {
            fetchedStatus.setChecked(!itemData.mIsSelected);
            if (!itemData.mIsSelected)
            {
                // Only unreceived rows get a listener here, so a received row sends no request
                // from this code.
                fetchedStatus.setOnClickListener(new CheckCouponItemOnClickListener(itemData));
            }

            // Chooses the label from the same mIsSelected flag that decides whether a listener is
            // attached.
            int i = itemData.mIsSelected ? R.string.shoppingcart_coupon_received : R.string.shoppingcart_get_coupon;
            String text = mContext.getString(i);
            fetchedStatus.setText(text);
        }

        TextView textView = (TextView) layoutView.findViewById(R.id.tv_couponValue);
        textView.setText(Utility.getInstance().getMoneyIntegerFormatText(itemData.mWorth));

        textView = (TextView) layoutView.findViewById(R.id.tv_brief);
        textView.setText(itemData.mBrief);
        String strStartTime;
        String strEndTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(itemData.mStartTime);
        // Calendar.MONTH counts from 0, hence the +1, so January's 0 prints as 1; fields are not
        // zero-padded, so March 7 prints its month and day as 3.7.
        strStartTime = String.format("%d.%d.%d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        calendar.setTimeInMillis(itemData.mEndTime);
        strEndTime = String.format("%d.%d.%d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        TextView text = (TextView) layoutView.findViewById(R.id.tv_couponTime);
        text.setText(strStartTime + "-" + strEndTime);
        // The row is attached here; updateData ignores the returned view.
        parentView.addView(layoutView);
        return layoutView;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position)
    {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        CouponBlockInfo couponBlock = (CouponBlockInfo) itemData;
        // The chosen string resource must hold a format specifier for the count passed below.
        int i = mIsConstCoupon ? R.string.shoppingcart_can_get_const_conpon : R.string.shoppingcart_can_get_conpon;
        String text = mContext.getString(i);
        // The count is the list size, so an empty list shows 0 and adds no rows.
        text = String.format(text, couponBlock.mCouponList.size());
        viewHolder.mCouponTotal.setText(text);
        // Views are reused, so rows from an earlier bind are removed first; without this, every
        // redraw would add another full set of rows.
        viewHolder.mCouponParent.removeAllViews();
        for (int index = 0; index < couponBlock.mCouponList.size(); index++)
        {
            CouponItemData couponItemData = couponBlock.mCouponList.get(index);

            addCouponItem(viewHolder.mCouponParent, couponItemData);
        }
    }

    /**
     * Captures the coupon when its row is built and re-checks mIsSelected at click time, so a
     * click after the coupon is received does nothing.
     */
    public class CheckCouponItemOnClickListener implements View.OnClickListener
    {
        private int mPosition = -1;
        private CouponBlockInfo mCouponBlock = null;
        private CouponItemData mCouponItemData = null;

        public CheckCouponItemOnClickListener(CouponItemData itemData)
        {
            mCouponItemData = itemData;
        }

        @Override
        public void onClick(View v)
        {
            Debuger.printfLog(">>> CheckCouponItemOnClickListener");

            if (!mCouponItemData.mIsSelected)
            {
                // Locale.US keeps the id's digits ASCII whatever the device locale.
                String urlParam = String.format(Locale.US, "promotion/sec/receiveCoupon?couponId=%d", mCouponItemData.mId);
                // The reply goes to FetchCouponResponseListener along with the helper's
                // mBaseAdapter, so the list can be redrawn once the reply is handled.
                PostRequestHelper.postJsonInfo(Request.Method.GET, urlParam,
                        new FetchCouponResponseListener(mCouponItemData, mBaseAdapter), null);
                // The statistics event is reported as soon as the request is sent, whatever its
                // result.
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
                reportData.appendParam("EventClick", "购物车-领取优惠券");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    public class FetchCouponResponseListener implements Response.Listener<JSONObject>
    {
        private ShoppingcartCouponBlockViewTypeHelper.CouponItemData mCouponItemData = null;
        private VarietyTypeAdapter mBaseAdapter = null;

        public FetchCouponResponseListener(ShoppingcartCouponBlockViewTypeHelper.CouponItemData itemData, VarietyTypeAdapter baseAdapter)
        {
            mCouponItemData = itemData;
            mBaseAdapter = baseAdapter;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            try
            {
                Debuger.printfLog(">>> FetchCouponResponseListener >>>");
                // If the cache holds no fragment, the reply is dropped and the coupon stays
                // unreceived.
                ShoppingcartFragment fragment = (ShoppingcartFragment) ShoppingcartDataCache.getInstance().getFragment();
                if (fragment != null)
                {
                    BaseCommDataParser baseParser = new BaseCommDataParser();
                    // A non-zero parse result counts as failure: the message is shown on the
                    // fragment's activity and the redraw rebuilds the row from data that is still
                    // unreceived.
                    if (baseParser.parse(response) != 0)
                    {
                        baseParser.getErrorCode();
                        InformationBox.getInstance().showBox(fragment.getActivity(), baseParser.getMessage());
                        mBaseAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Set to true rather than toggled, so several replies for the same coupon
                        // leave it marked as received.
                        mCouponItemData.mIsSelected = true;
                        mBaseAdapter.notifyDataSetChanged();
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception while casting or parsing is printed and swallowed, leaving the
                // rows as last drawn.
                e.printStackTrace();
            }
        }
    }
}
