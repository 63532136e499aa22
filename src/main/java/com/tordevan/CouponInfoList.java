/*
 * Shows up to seven coupons in a horizontal list and draws each one as received or not received.
 * The constructor binds a VarietyTypeAdapter to the given list view, and while doing so it lazily
 * builds a helper manager that holds one CouponItemViewTypeHelper. setListData trims the incoming
 * items, points each at that helper and gives the adapter a fresh list. The helper inflates each
 * row, caches its child views in a ViewHolder, and on every bind sets the text, colours, check
 * mark and background from the item's received flag.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.ProductDetailBriefInfoItemViewTypeHelper.ReceiverCouponOnClickListener;
import com.tordevan.ShoppingcartCouponBlockViewTypeHelper.CouponItemData;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponInfoList {
    /**
     * Per instance, so setListData tags items with the helper registered in this list's own
     * helper manager.
     */
    private CouponItemViewTypeHelper mViewTypeOfContent = null;
    private static CouponItemViewTypeHelper mViewTypeOfSelectedStatus = null;
    private HorizontalListView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;
    private List<ItemViewData> mUserHeadListData = null;
    private Point mUserImageSize = null;
    /**
     * Cap on the number of shown items. With 10 items, setListData takes subList(0, 7) and shows
     * 7, while mUserHeadListData still keeps all 10.
     */
    private int mMaxCountOfUserImage = 7;
    private CommonTextItemViewTypeHelper.TextItem mCountItem = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;

    public CouponInfoList(HorizontalListView gv) {
        mGrid = gv;
        initGridView(mGrid);
    }

    public HorizontalListView getView() {
        return mGrid;
    }

    /**
     * Keeps the caller's full list for later reuse but shows at most mMaxCountOfUserImage items.
     * Each item must be a CouponItemData, because it is cast so its helper can be set, and that
     * helper field is written on the caller's own objects. A null or empty list goes to
     * updateCompositeData, which then clears the adapter.
     */
    public void setListData(List<ItemViewData> listData) {
        mUserHeadListData = listData;
        if (mUserHeadListData == null) {
            mUserHeadListData = new ArrayList<ItemViewData>();
        }
        if (listData != null && listData.size() != 0) {
            mUserHeadListData = listData;
            int count = 0;
            if (listData.size() > mMaxCountOfUserImage) {
                count = mMaxCountOfUserImage;
            } else {
                count = listData.size();
            }
            if (count < listData.size()) {
                // subList is a view of the caller's list. The loop copies its items into a new
                // list, so the adapter never holds that view.
                listData = listData.subList(0, count);
            }
            List<ItemViewData> newlistData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
            for (int i = 0; i < listData.size(); i++) {
                CouponItemData item = (CouponItemData) listData.get(i);
                item.mItemViewTypeHelper = mViewTypeOfContent;
                newlistData.add(item);
            }
            updateCompositeData(newlistData);
        } else {
            updateCompositeData(listData);
        }
    }

    /**
     * Always gives the adapter a new list, which is empty when listData is null or empty, and then
     * refreshes it. The adapter's contents are therefore replaced, not merged.
     */
    private void updateCompositeData(List<ItemViewData> listData) {
        List<ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        if (listData != null && listData.size() > 0) {
            data.addAll(listData);
        }
        mGridAdapter.setListData(data);
        mGridAdapter.notifyDataSetChanged();
    }

    public void refreshList() {
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * The JSON payload is not read. The method re-runs setListData on the stored full list, which
     * re-tags and re-shows up to seven items.
     */
    public void onPraiseSuccess(JSONObject jsonPraiseData) {
        setListData(mUserHeadListData);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Built once, on the first call, which comes from the constructor. mGrid must already be set
     * because the helper takes its context from it. setPraiseUserList runs here, before the
     * adapter can create any row, so every row's click listener gets this list.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {

        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfContent = new CouponItemViewTypeHelper(mGrid.getContext(), R.layout.product_detail_brief_coupon,
                    CouponItemViewTypeHelper.RECEIVED_STATUS_NO);

            mViewTypeOfContent.setUserImageSize(mUserImageSize);
            mViewTypeOfContent.setPraiseUserList(this);
            mTypeHelperManager.addType(mViewTypeOfContent);
        }

        return mTypeHelperManager;
    }

    private List<ItemViewData> getGridData() {
        return new ArrayList<ItemViewData>();
    }

    private void initGridView(HorizontalListView GV) {
        mGridAdapter = new VarietyTypeAdapter(GV.getContext(), getItemViewTypeHelperManager(), getGridData());
        GV.setAdapter(mGridAdapter);
    }

    /**
     * Row type that builds one coupon cell from product_detail_brief_coupon and rebinds it as rows
     * are reused.
     */
    public static class CouponItemViewTypeHelper extends ItemViewTypeHelper {
        public static int RECEIVED_STATUS_YES = 0;
        public static int RECEIVED_STATUS_NO = 1;

        private int mType = RECEIVED_STATUS_NO;

        private CouponInfoList mCouponList = null;
        private DataCache mCache = null;
        private Point mUserImageSize = null;

        public void setPraiseUserList(CouponInfoList praiseUserList) {
            this.mCouponList = praiseUserList;
        }

        public void setDataCache(DataCache cache) {
            mCache = cache;
        }

        public CouponItemViewTypeHelper(Context context, int layoutId, int type) {
            super(context, layoutId);
            this.mType = type;
        }

        @Override
        public View createItemView() {
            // The ViewHolder is stored as the row's tag here, and updateData depends on finding it
            // there. The click listener is made once per row with the list set by
            // setPraiseUserList, so that setter has to run before rows are created.
            View item = super.createItemView();
            ViewHolder vh = new ViewHolder();
            vh.mReceivedStatus = (TextView) item.findViewById(R.id.tv_received_status);
            vh.mAmount = (TextView) item.findViewById(R.id.tv_amount);
            vh.mCondition = (TextView) item.findViewById(R.id.tv_condition);
            vh.mCheckImage = (ImageView) item.findViewById(R.id.iv_check);
            vh.mItemLayout = (ViewGroup) item.findViewById(R.id.layoutOfItem);
            vh.mItemLayout.setOnClickListener(new ReceiverCouponOnClickListener(mCouponList, vh.mReceivedStatus));
            item.setTag(vh);
            return item;
        }

        @Override
        public void updateData(View item, ItemViewData data, int position) {
            ViewHolder vh = (ViewHolder) item.getTag();
            CouponItemData couponItemData = (CouponItemData) data;
            // Rows are reused, so on every bind the clickable layout is tagged with the coupon now
            // bound to it.
            vh.mItemLayout.setTag(couponItemData);
            String couponStatus = "";
            if (couponItemData.mIsReceive){
                //已领取
                couponStatus = mContext.getString(R.string.coupon_selection_had_get);
            }else{//领取
                couponStatus = mContext.getString(R.string.coupon_selection_get);
            }
            vh.mReceivedStatus.setText(couponStatus);
            vh.mAmount.setText(Utility.getInstance().getMoneyIntegerFormatText(couponItemData.mWorth));
            vh.mCondition.setText(couponItemData.mConditionDesc);
            if (couponItemData.mIsReceive){
                //已领取状态
                updateReceivedCouponStatus(vh, couponItemData, position);
            }else{//未领取状态
                updateNonReceivedCouponStatus(vh, couponItemData, position);
            }
        }

        /**
         * 更新已领取State
         * @param vh
         * @param data
         * @param position
         */
        private void updateReceivedCouponStatus(ViewHolder vh, CouponItemData data, int position) {
            // Both state methods set the same properties: text colours, check mark visibility,
            // border and status background. Because of this, a reused row never keeps the look of
            // its previous coupon.
            int textColor = vh.mItemLayout.getResources().getColor(R.color.text_color);
            vh.mAmount.setTextColor(textColor);
            vh.mCondition.setTextColor(textColor);
            vh.mCheckImage.setVisibility(View.VISIBLE);
            vh.mItemLayout.setBackgroundResource(R.drawable.border_gray);
            vh.mReceivedStatus.setBackgroundColor(textColor);
        }

        /**
         * 更新未领取状态
         * @param vh
         * @param data
         * @param position
         */
        private void updateNonReceivedCouponStatus(ViewHolder vh, CouponItemData data, int position) {
            int textColor = vh.mItemLayout.getResources().getColor(R.color.text_color_pink);
            vh.mAmount.setTextColor(textColor);
            vh.mCondition.setTextColor(textColor);
            vh.mCheckImage.setVisibility(View.GONE);
            vh.mItemLayout.setBackgroundResource(R.drawable.border_pink);
            vh.mReceivedStatus.setBackgroundColor(textColor);
        }

        /**
         * Child views looked up once in createItemView and reached through the row's tag
         * afterwards.
         */
        private class ViewHolder {
            public TextView mReceivedStatus;
            public TextView mAmount;
            public TextView mCondition;
            public ImageView mCheckImage;
            public ViewGroup mItemLayout;
        }

        public void setUserImageSize(Point userImageSize) {
            mUserImageSize = userImageSize;
        }

    }

}
