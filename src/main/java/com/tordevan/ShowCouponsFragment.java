/*
 * Lists the user's coupons from CouponSelectionDataCache in one of two modes, usable or unusable,
 * and in usable mode lets the user enter a code to redeem. onCreateView builds the views, lazily
 * creates the single item helper that every listed coupon is stamped with, and fills a
 * VarietyTypeAdapter. Tapping a usable coupon toggles it in the order-filling screen and may close
 * the selection activity; submitting a code posts it with cached fee and product data, and the
 * response listener passes the returned coupon to CouponSelectionFragment. setIsAvailable has to
 * be called before the view is created, because initUI and getGridData read the mode.
 */
package com.tordevan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowCouponsFragment extends BaseFragment {
    private boolean isAvailable = true; //默认是查看有效优惠券
    private EditText mCouponCode;
    private TextView mCouponCodeCommit;
    private ListView mListView = null;
    private VarietyTypeAdapter mListAdapter = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_coupons, container, false);
        setRootView(v);
        initUI();
        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initUI() {
        FooterBar.hideFooterBar(getActivity());
        mCouponCode = (EditText) mRootView.findViewById(R.id.et_coupon_code);
        mCouponCodeCommit = (TextView) mRootView.findViewById(R.id.tv_coupon_code_commit);
        // Only usable mode shows the code entry; the commit button's parent is toggled, hiding the
        // row around it, and a code left in the cache is filled in so it needn't be retyped.
        if (isAvailable) {
            ((View) mCouponCodeCommit.getParent()).setVisibility(View.VISIBLE);
            String code = CouponSelectionDataCache.getInstance().getCouponCode();
            if (!TextUtils.isEmpty(code)) {
                mCouponCode.setText(code);
            }
        } else {
            ((View) mCouponCodeCommit.getParent()).setVisibility(View.GONE);
        }

        // The click listener only builds and posts the request; the reply goes to the inner
        // response listener, which needs the fragment's helper and activity.
        mCouponCodeCommit.setOnClickListener(new CommitCouponCodeClickListener(mCouponCode, new ReadCouponCodeEnchangeListener()));

        initListView();
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        // Created once; mViewTypeOfContent is set here too, so coupons can only be stamped with a
        // helper after this has run.
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfContent = new CouponSelectionItemViewTypeHelper(getActivity(), R.layout.choose_coupon_item);
            mTypeHelperManager.addType(mViewTypeOfContent);
        }
        return mTypeHelperManager;
    }

    private void initListView() {
        mListView = (ListView) mRootView.findViewById(R.id.list_coupon);
        // Java evaluates arguments left to right, so getItemViewTypeHelperManager sets
        // mViewTypeOfContent before getGridData stamps it onto each coupon.
        mListAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In unusable mode a tap does nothing.
                if (isAvailable) {
                    ShoppingcartCouponBlockViewTypeHelper.CouponItemData item = (ShoppingcartCouponBlockViewTypeHelper.CouponItemData) parent.getAdapter().getItem(position);
                    //点击后改变选中状态
                    OrderFillingDataCache dataCache = OrderFillingDataCache.getInstance();
                    OrderFillingFragment fillingFragment = (OrderFillingFragment) dataCache.getFragment();
                    // Selection state is kept by the order-filling fragment reached through its
                    // cache; mIsSelected is read after this call, so it sees whatever state the
                    // call left on the item.
                    fillingFragment.changeCouponSelectStatus(item.mId);
                    //如果已选中，则关闭选择页面
                    if (item.mIsSelected) {
                        CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
                        CouponSelectionFragment fragment = (CouponSelectionFragment) cache.getFragment();
                        // A coupon that ends up selected closes the whole selection activity, not
                        // only this page.
                        fragment.getActivity().finish();
                    }
                    // Redraws so the row shows its new state when the page stays open.
                    mListAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * mListAdapter is created in onCreateView, so this must not run before the view exists.
     */
    public void notifyChange() {
        mListAdapter.setListData(getGridData());
        mListAdapter.notifyDataSetChanged();
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> datas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
        if (isAvailable) {
            List<ShoppingcartCouponBlockViewTypeHelper.CouponItemData> itemDatas = cache.getUserCoupons();
            // A null or empty cache list gives an empty list, never null.
            if (itemDatas == null || itemDatas.size() == 0) return datas;
            for (ShoppingcartCouponBlockViewTypeHelper.CouponItemData data : itemDatas) {
                // Every coupon gets the one content helper so the adapter draws it with the coupon
                // item layout.
                data.mItemViewTypeHelper = mViewTypeOfContent;
                datas.add(data);
            }
        } else {
            List<ShoppingcartCouponBlockViewTypeHelper.CouponItemData> itemDatas = cache.getUserUnAvailableCoupons();
            if (itemDatas == null || itemDatas.size() == 0) return datas;
            for (ShoppingcartCouponBlockViewTypeHelper.CouponItemData data : itemDatas) {
                data.mItemViewTypeHelper = mViewTypeOfContent;
                datas.add(data);
            }
        }
        return datas;
    }

    private static class CommitCouponCodeClickListener implements View.OnClickListener {

        private Response.Listener<JSONObject> mResponseListener = null;
        private EditText mCouponCode = null;

        public CommitCouponCodeClickListener(EditText textView, Response.Listener<JSONObject> responseListener) {
            this.mCouponCode = textView;
            this.mResponseListener = responseListener;
        }

        @Override
        public void onClick(View v) {
            String code = mCouponCode.getText().toString();
            // An empty field shows a prompt and sends nothing.
            if (TextUtils.isEmpty(code)) {
                InformationBox.getInstance().Toast(v.getContext(), v.getContext().getString(R.string.orders_filling_coupon_input_code));
                return;
            }

            CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("couponCode", code);
                // Along with the code, the body carries the fees, product ids and per-product
                // prices held in CouponSelectionDataCache at click time.
                jsonObject.put("activityFee", cache.getActivityFee());
                jsonObject.put("shippingFee", cache.getShippingFee());
                jsonObject.put("productIds", cache.getProductIds());
                jsonObject.put("productPriceMap", cache.getProductPriceMap());
                // The dialog is shown only once the body is complete, so a JSONException leaves no
                // dialog open; the response listener dismisses it when the reply arrives.
                InformationBox.getInstance().showLoadingDialog(v.getContext());
                PostRequestHelper.postJsonInfo(Request.Method.POST, "/user/coupon/exchange", mResponseListener, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class ReadCouponCodeEnchangeListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // Dismissed first so the dialog closes on both the failure and success paths.
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // A non-zero parse result is treated as failure, and the parsed message is shown as a
            // toast.
            if (baseParser.parse(response) != 0) {
                int errcode = baseParser.getErrorCode();
                InformationBox.getInstance().Toast(ShowCouponsFragment.this.getActivity(), baseParser.getMessage());
            } else {
                try {
                    // The coupon sits under data.userCoupon.coupon; any missing key throws
                    // JSONException, and the reply is only logged.
                    JSONObject userCouponJson = response.getJSONObject("data").getJSONObject("userCoupon");
                    int couponId = userCouponJson.getInt("id");
                    JSONObject couponItem = userCouponJson.getJSONObject("coupon");
                    ShoppingcartCouponBlockViewTypeHelper.CouponItemData coupon = ShoppingcartFragment.fillCouponInfo(couponItem);
                    if (coupon != null) {
                        // isNull covers both an absent key and an explicit JSON null, leaving
                        // mCouponStatus as fillCouponInfo set it.
                        if (!userCouponJson.isNull("notAvailableTips")) {
                            coupon.mCouponStatus = userCouponJson.getString("notAvailableTips");
                        }
                        coupon.mIsAvailable = userCouponJson.getBoolean("available");
                        // The user-coupon record's id replaces the one fillCouponInfo read, so it
                        // is the id later passed to changeCouponSelectStatus on a tap.
                        coupon.mId = couponId;
                        coupon.mItemViewTypeHelper = mViewTypeOfContent;
                        if(!coupon.mIsAvailable){
                            InformationBox.getInstance().Toast(getActivity(), mCouponCode.getContext().getString(R.string.orders_filling_coupon_unavailable));
                        }
                        CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
                        CouponSelectionFragment fragment = (CouponSelectionFragment) cache.getFragment();
                        // Unusable coupons are still handed over, together with their flag, after
                        // the toast above has warned the user.
                        fragment.changeViewPagerData(coupon, coupon.mIsAvailable);
                        // Cleared only when a coupon was built, so a failed code stays in the
                        // field for editing.
                        mCouponCode.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
