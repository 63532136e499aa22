/*
 * Shows an order confirmation screen for exchanging bonus points for one product, and submits that
 * exchange. When the view is created, the fragment registers a shared address-selection callback,
 * registers itself with the OrderFillingForBonusPointsDataCache singleton and starts a reload. The
 * reader listener then fetches the fragment back from that cache and passes the JSON to
 * updateData, which fills the address block and the first item's name, points, quantity and total.
 * Checkout needs an address with a real id; it posts the exchange, and on success it records the
 * order in the shared paid-trade record and opens the success screen. onDestroyView and onDetach
 * clear the callback and the cache.
 */
package com.tordevan;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ModuleActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderFillingForBonusPointsFragment extends BaseFragment {
    private TextView mPriceText;
    private ImageView image;
    private TextView name;
    private TextView itemPrice;
    private TextView count;

    /**
     * Stays null until the server response or an address pick fills it. The click handlers treat
     * both null and an mReceiverId of -1 as having no usable address.
     */
    private AddAddressFragment.PackageReceiver mDefaultReceiver = null;
    /**
     * updateOrderDetail only appends to this list and never clears it. On a successful submit, the
     * list itself is handed to the paid-trade record.
     */
    public List<ItemViewTypeHelperManager.ItemViewData> mOrderItems = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

    /**
     * Runs with the parser once a load finishes. Returns 1 when no fragment is registered with the
     * cache, 2 when the server reported failure, and 0 otherwise. It still returns 0 if updateData
     * throws, because that exception is only printed here.
     */
    public static class OrderFillingForBonusPointsReaderListener extends InfoReaderListener {
        public OrderFillingForBonusPointsReaderListener(PageInfoReader pageInfoReader, DataParser parser) {
            super(pageInfoReader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            // The listener looks up the fragment in the cache instead of holding a reference to
            // it. A response that arrives after onDetach has cleared the fragment is therefore
            // dropped.
            OrderFillingForBonusPointsFragment uiInstance = (OrderFillingForBonusPointsFragment) OrderFillingForBonusPointsDataCache.getInstance().getFragment();
            if (null != uiInstance) {
                // A response is expected only once the parser is in state InfoStatus_Loaded.
                Debuger.Assert(DataParser.InfoStatus_Loaded == parser.mInfoStaus);
                Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

                BaseCommDataParser dataParser = (BaseCommDataParser) parser;
                if (dataParser.isSuccessed()) {
                    try {
                        JSONObject jsonObject = dataParser.getJsonData();
                        uiInstance.updateData(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                } else {
                    return 2;
                }
            }
            return 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_filling_for_bonus_points, container, false);
        setRootView(rootView);

        initUI();

        // upSelectAddress is a static object that holds one listener at a time. Whatever the
        // address list reports becomes the address used for checkout.
        AddressListFragment.upSelectAddress.setmUpdatedListener(new AddressListFragment.OnAddressUpdatedListener() {
            @Override
            public void onUpdated(AddAddressFragment.PackageReceiver selectedReceiver) {
                mDefaultReceiver = selectedReceiver;
                fillAddressUI(selectedReceiver);
            }
        });

        OrderFillingForBonusPointsDataCache dataCache = OrderFillingForBonusPointsDataCache.getInstance();
        // The fragment must be registered before the load starts, because the reader listener
        // finds its target only through the cache's getFragment().
        dataCache.initWithFragment(OrderFillingForBonusPointsFragment.this);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        AddressListFragment.upSelectAddress.setmUpdatedListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The fragment is cleared before the cache is destroyed, so a response still in flight
        // gets null and returns 1 without touching any view.
        OrderFillingForBonusPointsDataCache.getInstance().setFragment(null);
        OrderFillingForBonusPointsDataCache.getInstance().destroy();

        super.onDetach();
    }

    /**
     * Hides the footer bar, the divider and the selection-status view, relabels the checkout
     * button for the points exchange, and stores the views that updateOrderDetail writes to.
     */
    private void initUI() {
        FooterBar.hideFooterBar(getActivity());

        View addressInfo = mRootView.findViewById(R.id.layout_addressInfo);
        addressInfo.setOnClickListener(new AddressInfoOnClickListener());


        View dividerLine = mRootView.findViewById(R.id.layout_dividerLine);
        dividerLine.setVisibility(View.GONE);

        Button btnCheckout = (Button) mRootView.findViewById(R.id.btn_checkout);
        btnCheckout.setText(R.string.bonus_points_go_exchange);
        btnCheckout.setOnClickListener(new CheckoutOnClickListener());

        View cbSelected = mRootView.findViewById(R.id.iv_selectedProductsStatus);
        cbSelected.setVisibility(View.GONE);

        mPriceText = (TextView) mRootView.findViewById(R.id.tv_totalPrice);
        image = (ImageView) mRootView.findViewById(R.id.image_points);
        name = (TextView) mRootView.findViewById(R.id.textview_pointsmall_name);
        itemPrice = (TextView) mRootView.findViewById(R.id.textview_pointsmall_price);
        count = (TextView) mRootView.findViewById(R.id.text_count);
    }

    /**
     * A null receiver or one with id -1 is swapped for a new PackageReceiver. The four address
     * fields are then reset to its default values instead of failing on null. Always returns 0.
     */
    private int fillAddressUI(AddAddressFragment.PackageReceiver receiver) {
        if (receiver == null || -1 == receiver.mReceiverId) {
            receiver = new AddAddressFragment.PackageReceiver();
        }

        View addressInfo = mRootView.findViewById(R.id.layout_addressInfo);
        TextView tv_name = (TextView) addressInfo.findViewById(R.id.tv_name);
        tv_name.setText(receiver.mName);
        TextView tv_mobilePhone = (TextView) addressInfo.findViewById(R.id.tv_mobilephone);
        tv_mobilePhone.setText(receiver.mMobilePhone);
        TextView tv_area = (TextView) addressInfo.findViewById(R.id.tv_selectedArea);
        tv_area.setText(receiver.mSelectedArea);
        TextView tv_detail = (TextView) addressInfo.findViewById(R.id.tv_detail);
        tv_detail.setText(receiver.mAddressDetail);

        return 0;
    }

    /**
     * Reads the keys defaultAddress, picUrl, domain.product.img and items in that order. The first
     * missing key or wrong type throws and is caught at the end, so nothing after it is applied.
     * For example, without defaultAddress the product details are never shown.
     */
    public void updateData(JSONObject jsonObject) {
        try {
            JSONObject addr = jsonObject.getJSONObject("defaultAddress");
            updateDefaultAddress(addr);

            String picUrl = jsonObject.getString("picUrl");
            String domain = jsonObject.getString("domain.product.img");

            JSONArray arr = jsonObject.getJSONArray("items");
            List<BounsPointsOrderItem> list = new ArrayList<BounsPointsOrderItem>();
            // Each array entry becomes a BounsPointsOrderItem, but only the first entry in the
            // list drives what is displayed.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                BounsPointsOrderItem orderItem = new BounsPointsOrderItem();
                orderItem.mId = item.getInt("id");
                orderItem.mProductId = item.getInt("productId");
                orderItem.mBrief = item.getString("productName");
                orderItem.mSkuId = item.getInt("skuId");
                orderItem.mIntegral = item.getInt("integral");

                list.add(orderItem);
            }

            // The image URL is joined with a slash, so a domain of "d" and a picUrl of "p.png"
            // give "d/p.png".
            updateOrderDetail(list, domain + "/" + picUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If fillReceiverAddress throws, mDefaultReceiver keeps its previous value and the address
     * block is not redrawn. Always returns 0.
     */
    public int updateDefaultAddress(JSONObject jsonInfo) {
        try {
            mDefaultReceiver = AddressListFragment.fillReceiverAddress(jsonInfo);
            fillAddressUI(mDefaultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * An empty list makes get(0) throw, and updateData catches that before any view is set. The
     * total is the item's points multiplied by the cache's buy count, so 150 points times 3 shows
     * 450. The image is requested at 76 by 70 dp, converted to pixels.
     */
    public void updateOrderDetail(List<BounsPointsOrderItem> products, String picUrl) {
        BounsPointsOrderItem item = products.get(0);
        mOrderItems.addAll(products);

        name.setText(item.mBrief);
        itemPrice.setText(String.valueOf(item.mIntegral));
        int num = OrderFillingForBonusPointsDataCache.getInstance().getBuyNum();
        count.setText(String.valueOf(num));
        mPriceText.setText(String.valueOf(item.mIntegral * num));
        ImageLoaderUtils.loadImage(image,picUrl,R.drawable.default_product_image_small
                ,new Point(GlobalInfo.getInstance().dip2px(76),GlobalInfo.getInstance().dip2px(70)));

    }

    /**
     * With no usable address, it opens the add-address screen. Otherwise it opens the address list
     * in selection mode, whose choice comes back through the upSelectAddress listener. Either way,
     * a click event is then reported.
     */
    public class AddressInfoOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            BaseFragment destFragment = null;
            if (null == mDefaultReceiver || -1 == mDefaultReceiver.mReceiverId) {
                destFragment = new AddAddressFragment();
            } else {
                AddressListFragment addressListFragment =new AddressListFragment();
                addressListFragment.setSelectedMode(true);
                destFragment = addressListFragment;
            }

            FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(), destFragment);

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "订单确认（积分商城）-添加地址");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ModuleActivity. The success
     * fragment is given to FragmentSwitcher before the activity starts.
     */
    private void goPaymentSucceessFragment() {
        BaseFragment paymentSuccess = new PaymentSuccessFragment();
        Intent it = new Intent(getActivity(), ModuleActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        FragmentSwitcher.getInstance().setNextFragment(paymentSuccess);
        getActivity().startActivity(it);
    }

    /**
     * addressId comes from mDefaultReceiver, which the checkout listener has already checked;
     * skuId and buyNum come from the cache. The response goes to SubmitSuccessReaderListener.
     */
    private void submit() {
        try {
            JSONObject param = new JSONObject();
            param.put("addressId", mDefaultReceiver.mReceiverId);
            param.put("skuId", OrderFillingForBonusPointsDataCache.getInstance().getSkuId());
            param.put("buyNum", OrderFillingForBonusPointsDataCache.getInstance().getBuyNum());

            PostRequestHelper.postJsonInfo(Request.Method.POST, "exchange/submit", new SubmitSuccessReaderListener(), param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CheckoutOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The exchange is submitted only when an address with a real id is set; otherwise a
            // hint box asks for one.
            if (null == mDefaultReceiver || -1 == mDefaultReceiver.mReceiverId) {
                String hintMsg = getActivity().getString(R.string.orders_filling_no_address);
                InformationBox.getInstance().showBox(getActivity(), hintMsg);
            } else {
                submit();

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "订单确认（积分商城）-去兑换");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * A non-zero result from parse means failure, and the server's message is shown as a toast. On
     * success, the order number and buy count are stored with an amount of 0, and the success
     * screen opens. If the data or orderNo key is missing, the exception is printed and the screen
     * stays.
     */
    private class SubmitSuccessReaderListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser dataParser = new BaseCommDataParser();
            if (0 != dataParser.parse(response)) {
                InformationBox.getInstance().Toast(getActivity(), dataParser.getMessage());
            } else {
                try {
                    JSONObject jsonInfo = response.getJSONObject("data");
                    String orderNo = jsonInfo.getString("orderNo");

                    OrderFillingFragment.PaidTradeInfo paidRecord = OrderFillingFragment.PaidTradeInfo.getInstance();
                    paidRecord.mOrderNumber = orderNo;
                    paidRecord.mTotalPackage = OrderFillingForBonusPointsDataCache.getInstance().getBuyNum();
                    paidRecord.mAmount = 0;
                    paidRecord.mProductList = mOrderItems;

                    goPaymentSucceessFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the exchange record id and the points per unit to the cart product item, whose
     * mProductId, mBrief and mSkuId fields updateData also fills.
     */
    public class BounsPointsOrderItem extends ShoppingcartGridItemViewTypeHelper.ShopcartProductItem {
        public int mId;
        public int mIntegral;
    }
}
