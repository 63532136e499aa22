/*
 * Shows one order's details and lets the user act on it. onCreateView registers the fragment with
 * OrderDetailDataCache and forces a load. OrderDetailReaderListener then parses the reply with
 * updateOrderDetail, stores the payment methods, sets mOrderInfo and draws the screen through
 * updateOrderDetailUI and updatePaymentDetailInfo. The static listeners reach the live fragment
 * through that cache, not through a field, so they act only while a fragment is registered. Action
 * buttons carry the order or product item as their view tag; most send a request and then reload
 * the order through order/v2, finish the activity or open another screen. The JSON parsers are
 * public and static.
 */
package com.tordevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.common.util.PreferencesUtils;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends BaseFragment {
    /**
     * Shared by every instance of this fragment. onResume checks it: when it is set and an order
     * is already loaded, the next resume clears it and fetches the order again. If no order is
     * loaded yet, it stays set.
     */
    public static boolean isNeedRefreshOrder = false;
    /**
     * The order on screen; it is null until a load succeeds. Several update methods skip their
     * work while it is null. updateAddressUIInfo and reloadOrderDetail read it without a check, so
     * they may run only after it is set.
     */
    private OrdersListViewTypeHelper.OrderInfoData mOrderInfo = null;
    private GridView mGridView = null;
    /**
     * Created in initUI with an empty list. onResume treats a non-null adapter as proof that the
     * views exist before it redraws the product rows.
     */
    private VarietyTypeAdapter mGridAdapter = null;
    /**
     * Created lazily together with mTypeHelperManager. updateProductsUI assigns it to every
     * product, so the adapter draws parsed items with the order-detail row layout.
     */
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeHelper = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;
    private TextView receivedConfirm;
    private TextView delOrder;
    private TextView cancelOrder;
    private TextView toPay;
    private View mShare;
    private TextView payProblem;
    private NewCommonTitleBar titleBar;
    private ViewGroup layoutLastestLogistics;
    private LinearLayout layoutPackageProducts;


    /**
     * Handles the reply to a cancel or delete request; type picks the follow-up on success.
     * CANCEL_ORDER reloads the order so the new status and buttons show. DELETE_ORDER finishes the
     * hosting activity, because nothing is left to show. Any other type only closes the dialog.
     */
    private class OrderStatusChangeResponseListener implements Response.Listener<JSONObject> {
        private int type;
        public static final int CANCEL_ORDER = 1;
        public static final int DELETE_ORDER = 2;

        public OrderStatusChangeResponseListener(int type) {
            this.type = type;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The loading dialog was opened by the confirm button of the cancel or delete dialog,
            // so it is closed here before the result is checked, on success and on failure alike.
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser baseParser = new BaseCommDataParser();
            int result = baseParser.parse(response);
            // A non-zero parse result counts as failure. Only the server's message is toasted and
            // no follow-up runs.
            if (result != 0) {
                int errorCode = baseParser.getErrorCode();
                InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
            } else {
                if (type == CANCEL_ORDER) {
                    reloadOrderDetail();
                } else if (type == DELETE_ORDER) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Opens the logistics screen for one package. The order and package travel through the
     * LogisticsDetailDataCache singleton, so both setters must run before the fragment is pushed,
     * or the new screen would read the previous package.
     */
    private class GOLogisticsDetailClickListener implements View.OnClickListener {
        private LogisticsDetailDataCache.PackageLogisticsInfo info;

        public GOLogisticsDetailClickListener(LogisticsDetailDataCache.PackageLogisticsInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            LogisticsDetailDataCache cache = LogisticsDetailDataCache.getInstance();
            cache.setOrderInfo(mOrderInfo);
            cache.setLogisticsInfos(info);
            BaseFragment nextFragment = new LogisticsDetailFragment();
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), nextFragment);

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
            reportData.appendParam("EventClick", "跳转到物流详情");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * Offers the order's payment methods in a chooser dialog. The order comes from the clicked
     * view's tag, so the button must get setTag(order) before it is clicked. With no tag, or with
     * a null or empty method list, the click does nothing.
     */
    public static class GoCheckoutOnClickListener implements View.OnClickListener {
        private Activity mAct;
        private List<OrderFillingFragment.PaymentTypeInfo> mPaymentTypeInfoList;

        public GoCheckoutOnClickListener(List<OrderFillingFragment.PaymentTypeInfo> paymentTypeInfoList, Activity act) {
            this.mPaymentTypeInfoList = paymentTypeInfoList;
            mAct = act;
        }

        @Override
        public void onClick(View v) {
            Debuger.printfLog("================ CheckoutOnClickListener ================");
            OrdersListViewTypeHelper.OrderInfoData order = (OrdersListViewTypeHelper.OrderInfoData) v.getTag();
            OrderDetailFragment fragment = (OrderDetailFragment) OrderDetailDataCache.getInstance().getFragment();
            if (order != null) {
                Debuger.printfLog(order.mStatus);
                Context con = v.getContext();

                // A null list counts as zero methods. paycodes and items are parallel arrays, so
                // the row index `which` from the dialog picks the matching pay code.
                int count = mPaymentTypeInfoList == null ? 0 : mPaymentTypeInfoList.size();
                final String paycodes[] = new String[count];
                String items[] = new String[count];

                for (int i = 0; i < count; ++i) {
                    paycodes[i] = mPaymentTypeInfoList.get(i).mPayCode;
                    items[i] = mPaymentTypeInfoList.get(i).mName;
                }
                // The report is sent only when the dialog actually opens, that is when at least
                // one method exists.
                if (count > 0) {
                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
                    reportData.appendParam("EventClick", "去付款");
                    StatisticsDataHelper.getInstance().report(reportData);

                    new AlertDialog.Builder(con).setTitle(con.getString(R.string.order_confirmation_payment_prompt))
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // If the user picked the method the order already has, payment
                                    // starts at once with mAmount in cents and the total item
                                    // count. Otherwise the server must first switch the method
                                    // through order/rePay; the same payment data goes to
                                    // OrdersListFragment.OrderChangeResponseListener for that
                                    // reply.
                                    if (order.mPayCode.equals(paycodes[which])) {
                                        OrderFillingFragment.payForOrder(mAct, paycodes[which], order.mProductList,
                                                order.mOrderNumber, order.mAmount, order.mTotalPackage,true);

                                        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
                                        reportData.appendParam("PayType", OrderFillingFragment.getPaymentMethod(paycodes[which]));
                                        StatisticsDataHelper.getInstance().report(reportData);

                                    } else {
                                        // Looks up the numeric id of the chosen code. If codes
                                        // repeat, the last match wins. -1 means no match, and then
                                        // no request is sent.
                                        int payId = -1;
                                        for (int i = 0; i < mPaymentTypeInfoList.size(); ++i) {
                                            if (paycodes[which].equals(mPaymentTypeInfoList.get(i).mPayCode)) {
                                                payId = mPaymentTypeInfoList.get(i).mId;
                                            }
                                        }

                                        if (payId != -1) {
                                            // The method is GET, so the order number and
                                            // payId travel in the query string and the body is
                                            // null.
                                            PostRequestHelper.postJsonInfo(Request.Method.GET, "order/rePay?orderNo=" + order.mOrderNumber
                                                    + "&payId=" + payId, new OrdersListFragment.OrderChangeResponseListener(mAct, paycodes[which],
                                                    order.mProductList, order.mOrderNumber, order.mAmount, order.mTotalPackage), null);
                                        }
                                    }

                                }
                            }).setNegativeButton(con.getString(R.string.order_confirmation_package_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        }
    }


    /**
     * Asks for confirmation, then posts orderNo to order/delete. The method is POST. The
     * report is sent when the dialog opens, whether or not the user confirms.
     */
    public static class DeleteOrderOnClickListener implements View.OnClickListener {
        private Response.Listener<JSONObject> mListener;

        public DeleteOrderOnClickListener(Response.Listener<JSONObject> listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            Debuger.printfLog("================ DeleteOrderOnClickListener ================");
            // The tag is the OrderInfoData bound in updateOrderConfirmStatus. An untagged view
            // ignores the click and sends no report.
            OrdersListViewTypeHelper.OrderInfoData order = (OrdersListViewTypeHelper.OrderInfoData) v.getTag();
            if (order != null) {
                Context con = v.getContext();
                new AlertDialog.Builder(con).setTitle(con.getString(R.string.orders_list_delete))
                        .setMessage(con.getString(R.string.orders_list_delete_tips)).setCancelable(false)
                        .setPositiveButton(con.getString(R.string.app_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading dialog opened here is closed by mListener; in this
                                // fragment that is OrderStatusChangeResponseListener.
                                InformationBox.getInstance().showLoadingDialog(con);
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("orderNo", order.mOrderNumber);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                PostRequestHelper.postJsonInfo(Request.Method.POST, "order/delete",
                                        mListener, object);
                            }
                        }).setNegativeButton(con.getString(R.string.app_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
                reportData.appendParam("EventClick", "删除订单");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * Same flow as deleting, but orderNo is posted to order/cancel. setCancelable(false) means
     * only the two buttons can close the dialog. The report is sent as the dialog opens, before
     * the user decides.
     */
    public static class CancelOrderOnClickListener implements View.OnClickListener {
        private Response.Listener<JSONObject> mListener;

        public CancelOrderOnClickListener(Response.Listener<JSONObject> listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            Debuger.printfLog("================ CancelOrderOnClickListener ================");
            OrdersListViewTypeHelper.OrderInfoData order = (OrdersListViewTypeHelper.OrderInfoData) v.getTag();
            if (order != null) {
                Context con = v.getContext();
                new AlertDialog.Builder(con).setTitle(con.getString(R.string.orders_list_cancel))
                        .setMessage(con.getString(R.string.orders_list_cancel_tips)).setCancelable(false)
                        .setPositiveButton(con.getString(R.string.app_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // mListener must close this loading dialog; nothing else in this
                                // path does.
                                InformationBox.getInstance().showLoadingDialog(con);
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("orderNo", order.mOrderNumber);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                PostRequestHelper.postJsonInfo(Request.Method.POST, "order/cancel",
                                        mListener, object);
                            }
                        }).setNegativeButton(con.getString(R.string.app_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
                reportData.appendParam("EventClick", "取消订单");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * On success it redraws the fee rows from the reply's data object, on the fragment registered
     * in OrderDetailDataCache. A failed result changes nothing on screen and closes no dialog.
     */
    private class PaymentResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            OrderDetailFragment fragment = (OrderDetailFragment) OrderDetailDataCache.getInstance().getFragment();
            if (fragment != null) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                int result = baseParser.parse(response);
                if (result != 0) {
                    int errorCode = baseParser.getErrorCode();
                } else {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        fragment.updatePaymentDetailInfo(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Receives the result of the load started in onCreateView. It draws that result on whichever
     * fragment is registered in OrderDetailDataCache at the time the reply arrives.
     */
    public static class OrderDetailReaderListener extends InfoReaderListener {

        public OrderDetailReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            int retValue = 1;
            // Precondition: the reader calls this only after the parser has reached the loaded
            // state.
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderDetailReaderListener::updateUIInfo");

            OrderDetailFragment fragment = (OrderDetailFragment) OrderDetailDataCache.getInstance().getFragment();
            if (fragment != null) {
                BaseCommDataParser commonParser = (BaseCommDataParser) parser;
                if (!commonParser.isSuccessed()) {
                    retValue = 2;
                } else {
                    try {
                        // The order is parsed before anything is installed. A null result closes
                        // the loading dialog here; on the normal path updateOrderDetailUI closes
                        // it.
                        OrdersListViewTypeHelper.OrderInfoData infoData = updateOrderDetail(commonParser.getJsonData());
                        if (infoData == null) {
                            InformationBox.getInstance().dismissLoadingDialog();
                            return 2;
                        }
                        // Order matters. The payment methods must be stored before
                        // updateOrderDetailUI, because updateOrderConfirmStatus hands
                        // mPaymentTypeInfos to the pay button's listener, which keeps that list.
                        // mOrderInfo must be set first too, because every drawing helper reads it.
                        fragment.updatePaymentTypeInfo(commonParser.getJsonData());
                        fragment.setOrderInfoData(infoData);
                        fragment.updateOrderDetailUI(fragment.mOrderInfo);
                        fragment.updatePaymentDetailInfo(commonParser.getJsonData().getJSONObject("order"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 0 is returned when the server reported success and the order parsed, even if
                    // drawing above threw. 2 means the server reported failure or the order could
                    // not be parsed. The initial 1 stays only when no fragment is registered in the
                    // cache.
                    retValue = 0;
                }
            }
            return retValue;
        }
    }

    /**
     * Handles the after-sale detail fetched for a product already in refund. On success with a
     * backOrder object, it picks the matching after-sale screen and opens it in a new activity.
     */
    private static class BackDetailReaderListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();
            OrderDetailFragment fragment = (OrderDetailFragment) OrderDetailDataCache.getInstance().getFragment();
            if (fragment != null) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                int result = baseParser.parse(response);
                if (result != 0) {
                    int errorCode = baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
                } else {
                    // A missing or null data or backOrder ends the handler with no navigation.
                    // JSON errors are printed and also end it.
                    if (!response.isNull("data")) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            if (!jsonObject.isNull("backOrder")) {
                                ShoppingcartGridItemViewTypeHelper.ProductBackOrder productBackOrder = OrdersListFragment.fillBackOrderData(jsonObject.getJSONObject("backOrder"));
                                if (productBackOrder != null) {
                                    // The after-sale status of the first history entry decides
                                    // which screen opens.
                                    ShoppingcartGridItemViewTypeHelper.BackOrderHistory backOrderHistory = productBackOrder.backOrderHistories.get(0);

                                    // Any back type other than REFUND counts as a return with
                                    // goods. For example, REFUND gives false and any other value
                                    // gives true.
                                    boolean isRefundBack = productBackOrder.mBackType.equals("REFUND") ? false : true;
                                    BaseFragment baseFragment = getLogisticsFragment(backOrderHistory.mAfterSaleStatus, isRefundBack, productBackOrder);
                                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(fragment.getActivity(), baseFragment);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    /**
     * Chooses the after-sale screen from the status and the kind. It fills that screen's singleton
     * cache before creating it, so the data is ready when the fragment starts. Refund-only with a
     * status outside its five listed ones returns null; for returns, every unlisted status falls
     * to the completion screen. Example: AS_REFUNDING with isRefundBack false gives
     * RefundSellerHandlingFragment, and with true it gives RefundFillingLogisticsFragment.
     */
    public static BaseFragment getLogisticsFragment(String backStatus, boolean isRefundBack, ShoppingcartGridItemViewTypeHelper.ProductBackOrder productBackOrder) {
        BaseFragment fragment = null;
        // Precondition: the history list holds at least one entry, because index 0 is read at
        // once.
        ShoppingcartGridItemViewTypeHelper.BackOrderHistory backOrderHistory = productBackOrder.backOrderHistories.get(0);
        if (isRefundBack == false) {
            if (backStatus.equals("AS_REFUND_APPLY")
                    || backStatus.equals("AS_REFUNDING")) {
                RefundSellerHandlingDataCache.getInstance().setRefundBack(isRefundBack);
                RefundSellerHandlingDataCache.getInstance().setBackOrderHistory(backOrderHistory);
                fragment = new RefundSellerHandlingFragment();
            } else if (backStatus.equals("AS_REFUND_REJECTED")
                    || backStatus.equals("AS_REFUNDED") || backStatus.equals("AS_CANCEL")) {
                RefundCompletionDataCache.getInstance().setRefundBack(isRefundBack);
                RefundCompletionDataCache.getInstance().setBackOrderHistory(backOrderHistory);
                fragment = new RefundCompletionFragment();
            }
        } else {
            if (backStatus.equals("AS_BACK_APPLY")) {
                RefundSellerHandlingDataCache.getInstance().setRefundBack(isRefundBack);
                RefundSellerHandlingDataCache.getInstance().setBackOrderHistory(backOrderHistory);
                fragment = new RefundSellerHandlingFragment();
            } else if (backStatus.equals("AS_BACK_APPROVED")
                    || backStatus.equals("AS_BACKING") || backStatus.equals("AS_BACK_VERIFIED")
                    ||backStatus.equals("AS_REFUNDING")) {
                // The logistics-filling screen gets the whole back order. The other screens get
                // only the first history entry.
                RefundFillingLogisticsDataCache.getInstance().setProductBackOrder(productBackOrder);
                RefundFillingLogisticsDataCache.getInstance().setRefundBack(isRefundBack);
                fragment = new RefundFillingLogisticsFragment();
            } else {
                RefundCompletionDataCache.getInstance().setRefundBack(isRefundBack);
                RefundCompletionDataCache.getInstance().setBackOrderHistory(backOrderHistory);
                fragment = new RefundCompletionFragment();
            }
        }
        return fragment;
    }


    /**
     * The tag is a product item. An item not yet in refund opens the refund application. One
     * already in refund first fetches its after-sale detail by its cart item id, and
     * BackDetailReaderListener then opens the screen for its status. The report is sent on both
     * paths.
     */
    public static class GoRefundOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Debuger.printfLog(">>> GoRefundOnClickListener >>>");
            ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem = (ShoppingcartGridItemViewTypeHelper.ShopcartProductItem) v.getTag();
            if (productItem != null) {
                if (!productItem.mRefunding) {
                    RefundApplyDataCache.getInstance().setProductItem(productItem);
                    BaseFragment nextFragment = new RefundApplyFragment();
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), nextFragment);
                } else {
                    // Closed again as the first step of BackDetailReaderListener.onResponse, on
                    // success and on failure alike.
                    InformationBox.getInstance().showLoadingDialog(v.getContext());
                    PostRequestHelper.postJsonInfo(Request.Method.GET, "backgoods/detailByOrderItemId?orderItemId=" + productItem.mIdInCart,
                            new BackDetailReaderListener(), null);
                }
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
                reportData.appendParam("EventClick", "退货退款");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    public static class GoProductDetailOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Debuger.printfLog(">>> GoProductDetailOnClickListener >>>");

        }
    }

    public void setOrderInfoData(OrdersListViewTypeHelper.OrderInfoData orderInfoData) {
        mOrderInfo = orderInfoData;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Views are found in initUI before the load starts, because the reply handler writes into
     * them. The loading dialog opened here is closed by updateOrderDetailUI, or by the reader
     * listener when the order cannot be parsed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_detail, container, false);
        setRootView(v);
        initUI();
        InformationBox.getInstance().showLoadingDialog(getActivity());

        // initWithFragment must come before the load. OrderDetailReaderListener and the other
        // static listeners find this fragment only through the cache.
        OrderDetailDataCache dataCache = OrderDetailDataCache.getInstance();
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());
        return v;
    }

    /**
     * Redraws the product rows on every return to the foreground. It fetches the order again only
     * when isNeedRefreshOrder is set and an order is already shown. Example: the flag is true and
     * an order is loaded, so the flag becomes false and reloadOrderDetail runs once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mGridAdapter != null) {
            updateProductsUI();
        }
        if (mOrderInfo != null && isNeedRefreshOrder == true){
            isNeedRefreshOrder = false;
            reloadOrderDetail();
        }
    }


    /**
     * Hides the footer bar and builds the grid first, then keeps references to the action buttons
     * and panels that the update methods show, hide and fill later. The title bar's right view
     * opens customer service.
     */
    private void initUI() {

        FooterBar.hideFooterBar(getActivity());

        initProductGridView();
        titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_order_detail);
        receivedConfirm = (TextView) mRootView.findViewById(R.id.btn_received_confirm);
        delOrder = (TextView) mRootView.findViewById(R.id.tv_order_del);
        cancelOrder = (TextView) mRootView.findViewById(R.id.tv_order_detail_cancel);
        toPay = (TextView) mRootView.findViewById(R.id.btn_order_detail_pay);
        mShare = mRootView.findViewById(R.id.tv_share);
        payProblem = (TextView) mRootView.findViewById(R.id.btn_order_detail_pay_problem);
        layoutLastestLogistics = (ViewGroup) mRootView.findViewById(R.id.layout_lastest_logistics);
        layoutPackageProducts = (LinearLayout) mRootView.findViewById(R.id.layout_package_products);
        titleBar.getRightView().setOnClickListener(new ContactServiceOnClickListener());
    }

    /**
     * Points every product at this screen's item helper before handing the list to the adapter, so
     * parsed items get the order-detail layout. It needs mGridAdapter, which initUI creates.
     */
    private void updateProductsUI() {
        if (mOrderInfo != null) {
            for (int i = 0; i < mOrderInfo.mProductList.size(); ++i) {
                ItemViewTypeHelperManager.ItemViewData product = mOrderInfo.mProductList.get(i);
                product.mItemViewTypeHelper = mViewTypeHelper;
            }

            mGridAdapter.setListData(mOrderInfo.mProductList);
            mGridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The closing tip row is hidden when the tip is null or empty and shown with the text
     * otherwise.
     */
    private void updateOrderBriefInfoUI() {
        if (mOrderInfo != null) {
            TextView tv = (TextView) mRootView.findViewById(R.id.tv_orderNumber);
            tv.setText(mOrderInfo.mOrderNumber);
            tv = (TextView) mRootView.findViewById(R.id.tv_status);
            tv.setText(mOrderInfo.mStatusText);
            tv = (TextView) mRootView.findViewById(R.id.tv_status_tips);
            if (!TextUtils.isEmpty(mOrderInfo.mOrderClosingTips)) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(mOrderInfo.mOrderClosingTips);
            } else {
                tv.setVisibility(View.GONE);
            }
            tv = (TextView) mRootView.findViewById(R.id.tv_orderTime);
            tv.setText(mOrderInfo.mOrderTime);
        }
    }

    /**
     * Builds the manager and its single helper once; later calls reuse both. So mViewTypeHelper is
     * non-null whenever the manager exists.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeHelper = new OrderDetailProductItemViewTypeHelper(getActivity(), R.layout.orders_product_item);
            mTypeHelperManager.addType(mViewTypeHelper);
        }
        return mTypeHelperManager;
    }


    /**
     * Java evaluates arguments left to right, so getItemViewTypeHelperManager has set
     * mViewTypeHelper before getGridData runs.
     */
    private void initProductGridView() {
        mGridView = (GridView) mRootView.findViewById(R.id.gv_products);
        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mGridView.setAdapter(mGridAdapter);
    }

    /**
     * The loop bound is zero, so this returns an empty list. The grid stays empty until
     * updateProductsUI supplies the order's products.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
        for (int i = 0; i < 0; ++i) {
            TestImageListItemViewHelper.ProductItemInfo productItem = new TestImageListItemViewHelper.ProductItemInfo();
            productItem.mItemViewTypeHelper = mViewTypeHelper;
            data.add(productItem);
        }
        return data;
    }

    /**
     * Each server flag shows or hides its button. A shown button also makes its parent visible
     * and, where its listener reads the tag, gets the order as tag. Hiding a button leaves its
     * parent's visibility as it was.
     */
    private void updateOrderConfirmStatus() {
        if (mOrderInfo != null) {

            if (mOrderInfo.mCanCancel) {
                cancelOrder.setVisibility(View.VISIBLE);
                ((View) cancelOrder.getParent()).setVisibility(View.VISIBLE);
                cancelOrder.setTag(mOrderInfo);
                cancelOrder.setOnClickListener(new CancelOrderOnClickListener(new OrderStatusChangeResponseListener(OrderStatusChangeResponseListener.CANCEL_ORDER)));
            } else {
                cancelOrder.setVisibility(View.GONE);
            }

            if (mOrderInfo.mCanConfirm) {
                receivedConfirm.setVisibility(View.VISIBLE);
                ((View) receivedConfirm.getParent()).setVisibility(View.VISIBLE);
                receivedConfirm.setOnClickListener(new ReceivedConfirmOnClickListener());
            } else {
                receivedConfirm.setVisibility(View.GONE);
            }
            if (mOrderInfo.mCanDelete) {
                delOrder.setVisibility(View.VISIBLE);
                ((View) delOrder.getParent()).setVisibility(View.VISIBLE);
                delOrder.setTag(mOrderInfo);
                delOrder.setOnClickListener(new DeleteOrderOnClickListener
                        (new OrderStatusChangeResponseListener(OrderStatusChangeResponseListener.DELETE_ORDER)));
            } else {
                delOrder.setVisibility(View.GONE);
            }
            if (mOrderInfo.mCanPay) {
                toPay.setVisibility(View.VISIBLE);
                ((View) toPay.getParent()).setVisibility(View.VISIBLE);
                toPay.setTag(mOrderInfo);
                // Passes the list held at binding time. That is why updatePaymentTypeInfo must run
                // before this method.
                toPay.setOnClickListener(new OrderDetailFragment.GoCheckoutOnClickListener(mPaymentTypeInfos, getActivity()));
            } else {
                toPay.setVisibility(View.GONE);

            }
            // The tag is set even when sharing is hidden.
            mShare.setTag(mOrderInfo);
            if (mOrderInfo.mIsCanShare) {
                mShare.setVisibility(View.VISIBLE);
                ((View) mShare.getParent()).setVisibility(View.VISIBLE);
                mShare.setTag(mOrderInfo);
                mShare.setOnClickListener(new OrderDetailFragment.OrderDetailShareOnClickListener(mRootView.getContext()));
            } else {
                mShare.setVisibility(View.GONE);
            }

            // A pay-problem tip overrides the flags. Cancel, delete, pay and share are hidden and
            // the pay-problem button shows. Confirm-receipt keeps the state set above.
            if (!TextUtils.isEmpty(mOrderInfo.mPayProblemTips)) {
                cancelOrder.setVisibility(View.GONE);
                delOrder.setVisibility(View.GONE);
                toPay.setVisibility(View.GONE);
                mShare.setVisibility(View.GONE);

                payProblem.setVisibility(View.VISIBLE);
                payProblem.setText(mOrderInfo.mPayProblemTips);

                // Only a result of 1 reloads the order; any other result leaves the screen as it
                // is.
                payProblem.setOnClickListener(new OrdersListFragment.PayProblemOnClickListener(getActivity(), mOrderInfo.mOrderNumber, new OrdersListFragment.PayProblemResultCallBack() {
                    @Override
                    public void onResult(int result, String message) {
                        if (result == 1) {
                            reloadOrderDetail();
                        }
                    }
                }));
            } else {
                payProblem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only split orders fill and show the per-package product block. For other orders the block
     * keeps its current visibility.
     */
    public void updatePackageProduct(OrdersListViewTypeHelper.OrderInfoData infoData) {
        if (infoData.mSplitOrder) {
            layoutPackageProducts.setVisibility(View.VISIBLE);
            OrdersListFragment.updatePackageProducts(infoData);
            OrdersListViewSplitTypeHelper.updateProductData(layoutPackageProducts, infoData.mSplitOrderGroup,
                    LayoutInflater.from(getActivity()));
        }
    }

    /**
     * Builds one PackageLogisticsInfo per entry of logisticsDetails and stores the list on the
     * order, then returns 1. A missing array or a missing field in any entry returns 0 and leaves
     * the order's list as it was. The title of the last entry goes to the LogisticsDetailDataCache
     * singleton; an empty array stores the list empty and the title "0".
     */
    public static int updateLogisticsInfo(OrdersListViewTypeHelper.OrderInfoData order, JSONObject jsonData) {
        int retValue = 0;
        try {
            JSONArray jsonLogistics = jsonData.getJSONArray("logisticsDetails");
            if (jsonLogistics != null) {
                String title = "0";
                List<LogisticsDetailDataCache.PackageLogisticsInfo> list = new ArrayList<>();
                for (int i = 0; i < jsonLogistics.length(); i++) {
                    JSONObject jsonObject = jsonLogistics.getJSONObject(i);
                    String logisticsNo = jsonObject.getString("logisticsNo");
                    String shippingTime = jsonObject.getString("shippingTime");
                    String company = jsonObject.getString("company");
                    // packageNo defaults to the 1-based position. For example, the third entry
                    // without packageNo gets 3.
                    int packageNo = i + 1;
                    if (!jsonObject.isNull("packageNo")) {
                        packageNo = jsonObject.getInt("packageNo");
                    }
                    title = jsonObject.getString("title");
                    LogisticsDetailDataCache.PackageLogisticsInfo packageLogisticsInfo = new LogisticsDetailDataCache.PackageLogisticsInfo();
                    List<LogisticsDetailDataCache.LogisticsData> data = updateLogisticsInfoBlock(jsonObject);
                    packageLogisticsInfo.company = company;
                    packageLogisticsInfo.logisticsDatas = data;
                    packageLogisticsInfo.logisticsNo = logisticsNo;
                    packageLogisticsInfo.packageNo = packageNo;
                    packageLogisticsInfo.shippingTime = shippingTime;
                    list.add(packageLogisticsInfo);
                }

                LogisticsDetailDataCache cache = LogisticsDetailDataCache.getInstance();
                cache.setTitleName(title);
                order.mLogisticsInfos = list;
                retValue = 1;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return retValue;
    }

    /**
     * A null package hides the block. Otherwise the block is cleared and given one row. size 1
     * makes the row hide its package number; the only caller passes a package only for orders that
     * are not split.
     */
    private void updateLastestLogistics(LogisticsDetailDataCache.PackageLogisticsInfo info) {
        if (info == null) {
            layoutLastestLogistics.setVisibility(View.GONE);
            return;
        }
        layoutLastestLogistics.setVisibility(View.VISIBLE);
        layoutLastestLogistics.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int size = 1;
        View v = createLastestLogisticsView(info, inflater, size);
        if (v != null) {
            layoutLastestLogistics.addView(v);
        }
    }

    /**
     * Uses only the first tracking entry of the package. With no entries it returns null, and the
     * caller then leaves the block visible but empty. Clicking the row opens the full logistics
     * screen for this package.
     */
    private View createLastestLogisticsView(LogisticsDetailDataCache.PackageLogisticsInfo info, LayoutInflater inflater, int size) {
        View view = null;
        GlobalInfo globalInfo = GlobalInfo.getInstance();
        // The row gets this padding on the left and right and half of it, rounded down, on top and
        // bottom.
        int padding = globalInfo.dip2px(10);
        if (info.logisticsDatas != null && info.logisticsDatas.size() > 0) {
            LogisticsDetailDataCache.LogisticsData logisticsData = info.logisticsDatas.get(0);
            view = inflater.inflate(R.layout.order_detail_logistics_status_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_time);
            tv.setText(logisticsData.mTime);
            TextView tvInfo = (TextView) view.findViewById(R.id.tv_brief);
            tvInfo.setText(logisticsData.mInfo);
            TextView tvPageage = (TextView) view.findViewById(R.id.tv_package_no);
            tvPageage.setText(String.format(getString(R.string.logistics_detail_package), info.packageNo));
            if (size <= 1) {// the package number is hidden when there is only one package
                tvPageage.setVisibility(View.GONE);
            } else {
                tvPageage.setVisibility(View.VISIBLE);
            }
            ImageView iv = (ImageView) view.findViewById(R.id.img_arrow);
            iv.setVisibility(View.VISIBLE);
            iv = (ImageView) view.findViewById(R.id.iv_image);
            iv.setImageResource(R.drawable.ddxq_wl3);
            view.setOnClickListener(new GOLogisticsDetailClickListener(info));
            view.setPadding(padding, padding / 2, padding, padding / 2);
        }
        return view;
    }

    /**
     * Reads the package's data array into tracking entries in array order. A missing array gives
     * an empty list. A malformed entry stops the loop, and the entries read before it are
     * returned.
     */
    public static List<LogisticsDetailDataCache.LogisticsData> updateLogisticsInfoBlock(JSONObject jsonLogistics) {

        List<LogisticsDetailDataCache.LogisticsData> data = new ArrayList<>();
        Debuger.printfLog("============== updateLogisticsInfo ==============");
        try {
            JSONArray array = jsonLogistics.getJSONArray("data");
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.getJSONObject(i);
                LogisticsDetailDataCache.LogisticsData logistics = new LogisticsDetailDataCache.LogisticsData();
                logistics.mInfo = item.getString("context");
                logistics.mTime = item.getString("time");
                data.add(logistics);
                Debuger.printfLog(logistics.mInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * Reads mOrderInfo without a null check; updateOrderDetailUI calls it only after an order is
     * set.
     */
    private void updateAddressUIInfo() {
        TextView tv = (TextView) mRootView.findViewById(R.id.tv_receiver_name);
        tv.setText(mOrderInfo.mConsignee);
        tv = (TextView) mRootView.findViewById(R.id.tv_receiver_phone);
        tv.setText(mOrderInfo.mMobile);
        tv = (TextView) mRootView.findViewById(R.id.tv_receiver_detail_address);
        tv.setText(mOrderInfo.mAddress);
    }

    /**
     * Replaces the fee rows with one row per feeList entry. When numericMoney is present, it
     * replaces the money text with a value formatted from cents: 12.34 becomes Math.round(1234.0)
     * = 1234. It always returns 0. If an entry fails, the rows added before it stay.
     */
    public int updatePaymentDetailInfo(JSONObject jsonData) {

        try {

            ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_summary);
            layout.removeAllViews();

            JSONArray jsonArray = jsonData.getJSONArray("feeList");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                View layoutOfItem = LayoutInflater.from(layout.getContext()).inflate(R.layout.order_filling_summary_item, null);
                TextView tv = (TextView) layoutOfItem.findViewById(R.id.tv_name);
                tv.setText(jsonObject.getString("title"));
                tv = (TextView) layoutOfItem.findViewById(R.id.tv_value);
                tv.setText(jsonObject.getString("money"));
                if (!jsonObject.isNull("numericMoney")){
                    double amount = jsonObject.getDouble("numericMoney");
                    tv.setText(Utility.getInstance().getMoneyFormatText((int) Math.round(amount*100)));
                }
                layout.addView(layoutOfItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Redraws every section from mOrderInfo, then closes the loading dialog opened by onCreateView
     * or reloadOrderDetail. If a step throws, the dialog stays open and the caller's catch takes
     * the exception.
     */
    public void updateOrderDetailUI(OrdersListViewTypeHelper.OrderInfoData orderInfoData) {
        updateOrderBriefInfoUI();
        updateProductsUI();
        updateOrderConfirmStatus();
        updateAddressUIInfo();
        updatePackageProduct(orderInfoData);
        // Split orders show logistics per package in the package block, so the single
        // latest-logistics row is drawn only for unsplit orders with at least one package.
        if (!orderInfoData.mSplitOrder && orderInfoData.mLogisticsInfos != null
                && orderInfoData.mLogisticsInfos.size() > 0) {
            updateLastestLogistics(orderInfoData.mLogisticsInfos.get(0));
        }
        InformationBox.getInstance().dismissLoadingDialog();
    }

    /**
     * Inner class: it reads the fragment's mOrderInfo when the user confirms. The reply goes to
     * ConfirmOrderResponseListener, which reloads the order on success. The report is sent as the
     * dialog opens.
     */
    public class ReceivedConfirmOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Debuger.printfLog(">>> ReceivedConfirmOnClickListener >>>");
            new AlertDialog.Builder(v.getContext()).setTitle(getString(R.string.order_confirmation_package_tips)).setMessage(getString(R.string.order_confirmation_package_tips_content))
                    .setCancelable(false).setPositiveButton(getString(R.string.order_confirmation_package_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The method is GET, so the order number goes in the URL and the body is null.
                    String urlParam = "order/done?orderNo=%s";
                    // For example, order number 123 gives order/done?orderNo=123.
                    urlParam = String.format(urlParam, mOrderInfo.mOrderNumber);
                    PostRequestHelper.postJsonInfo(Request.Method.GET, urlParam, new ConfirmOrderResponseListener(), null);
                }
            }).setNegativeButton(getString(R.string.order_confirmation_package_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
            reportData.appendParam("EventClick", "确认收货");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * A missing payments array leaves mPaymentTypeInfos unchanged, which is null before the first
     * successful parse.
     */
    private void updatePaymentTypeInfo(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("payments");
            mPaymentTypeInfos = parsePaymentTypes(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the order object inside a detail reply. It returns null when any required field is
     * missing or has the wrong type; optional fields keep the value OrderInfoData starts with.
     * mTotalPackage adds up buyNum only over items that parsed: items with 2 and 3 give 5, and an
     * item that fails is dropped from both the list and the count.
     */
    public static OrdersListViewTypeHelper.OrderInfoData updateOrderDetail(JSONObject jsonObject) {
        OrdersListViewTypeHelper.OrderInfoData order = null;
        try {
            JSONObject item = jsonObject.getJSONObject("order");
            order = new OrdersListViewTypeHelper.OrderInfoData();
            order.mOrderNumber = item.getString("orderNo");
            order.mStatusText = item.getString("orderStatus");

            if (!item.isNull("orderClosingTips")){
                order.mOrderClosingTips = item.getString("orderClosingTips");
            }
            if (!item.isNull("payProblemTips")) {
                order.mPayProblemTips = item.getString("payProblemTips");
            }
            order.mCanConfirm = item.getBoolean("canFinish");
            order.mCanCancel = item.getBoolean("canCancel");
            order.mCanDelete = item.getBoolean("canDelete");
            order.mCanPay = item.getBoolean("canPay");
            order.mProductTotalFee = item.getString("productTotalFee");
            if (!item.isNull("realPayFee")) {
                order.mRealPayFee = item.getString("realPayFee");
                // mAmount is the paid amount in cents, rounded to the nearest cent: 12.5 gives 1250.
                order.mAmount = (int) Math.round(item.getDouble("realPayFee") * 100);
            }
            if (!item.isNull("showShareButton")) {
                order.mIsCanShare = item.getBoolean("showShareButton");
            }
            order.mAddress = item.getString("address");
            order.mConsignee = item.getString("consignee");
            order.mMobile = item.getString("mobile");
            if (!item.isNull("fOrderTime")) {
                order.mOrderTime = item.getString("fOrderTime");
            }
            order.mPayId = item.getInt("payId");
            order.mPayCode = item.getString("payCode");

            Debuger.printfLog("=================== product list ===================");
            JSONArray productArray = item.getJSONArray("orderItems");
            int totalPackage = 0;
            for (int m = 0; m < productArray.length(); ++m) {
                JSONObject productItem = productArray.getJSONObject(m);
                ShoppingcartGridItemViewTypeHelper.ShopcartProductItem product = fillProductItemData(productItem);
                if (product != null) {
                    totalPackage += product.mNumber;
                    order.mProductList.add(product);
                }
            }
            order.mTotalPackage = totalPackage;
            // The result is ignored. Missing logistics leave mLogisticsInfos unset but do not make
            // the order null.
            updateLogisticsInfo(order, item);
            if (!item.isNull("splitOrder")){
                order.mSplitOrder = item.getBoolean("splitOrder");
            }
        } catch (Exception e) {
            e.printStackTrace();
            order = null;
        }
        return order;
    }

    /**
     * Variant for a list entry. Unlike updateOrderDetail it never returns null: on a bad field it
     * returns the order filled up to that point. It also reads orderTime as a long and
     * supportPayments, and it skips logistics. mTotalPackage and mSplitOrder are set last, so an
     * earlier failure leaves them unset.
     */
    public static OrdersListViewTypeHelper.OrderInfoData updateOrderInfo(JSONObject item) {
        OrdersListViewTypeHelper.OrderInfoData order = new OrdersListViewTypeHelper.OrderInfoData();
        try {
            order.mOrderNumber = item.getString("orderNo");
            order.mStatusText = item.getString("orderStatus");

            if (!item.isNull("orderClosingTips")) {
                order.mOrderClosingTips = item.getString("orderClosingTips");
            }

            if (!item.isNull("payProblemTips")) {
                order.mPayProblemTips = item.getString("payProblemTips");
            }

            order.mCanConfirm = item.getBoolean("canFinish");
            order.mCanCancel = item.getBoolean("canCancel");
            order.mCanDelete = item.getBoolean("canDelete");
            order.mCanPay = item.getBoolean("canPay");
            order.mProductTotalFee = item.getString("productTotalFee");
            if (!item.isNull("realPayFee")) {
                order.mRealPayFee = item.getString("realPayFee");
                order.mAmount = (int) Math.round(item.getDouble("realPayFee") * 100);
            }
            if (!item.isNull("showShareButton")) {
                order.mIsCanShare = item.getBoolean("showShareButton");
            }
            order.mAddress = item.getString("address");
            order.mConsignee = item.getString("consignee");
            order.mMobile = item.getString("mobile");
            order.mCreateTime = item.getLong("orderTime");
            if (!item.isNull("fOrderTime")) {
                order.mOrderTime = item.getString("fOrderTime");
            }
            order.mPayId = item.getInt("payId");
            order.mPayCode = item.getString("payCode");

            Debuger.printfLog("=================== product list ===================");
            JSONArray productArray = item.getJSONArray("orderItems");
            int totalPackage = 0;
            for (int m = 0; m < productArray.length(); ++m) {
                JSONObject productItem = productArray.getJSONObject(m);
                ShoppingcartGridItemViewTypeHelper.ShopcartProductItem product = fillProductItemData(productItem);
                if (product != null) {
                    totalPackage += product.mNumber;
                    order.mProductList.add(product);
                }
            }
            // The method list is cleared and refilled only when the key exists. One bad payment
            // entry ends the whole parse through the outer catch.
            if (item.has("supportPayments")) {
                order.mPaymentTypeInfoList2.clear();
                JSONArray jsonArray = item.getJSONArray("supportPayments");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject paymentJson = jsonArray.getJSONObject(i);
                    OrderFillingFragment.PaymentTypeInfo paymentType = new OrderFillingFragment.PaymentTypeInfo();
                    paymentType.mId = paymentJson.getInt("id");
                    paymentType.mName = paymentJson.getString("payName");
                    paymentType.mPayCode = paymentJson.getString("payCode");
                    order.mPaymentTypeInfoList2.add(paymentType);
                }
            }
            order.mTotalPackage = totalPackage;
            if (!item.isNull("splitOrder")){
                order.mSplitOrder = item.getBoolean("splitOrder");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * Returns null when any required field is missing or malformed, and the callers then skip the
     * item. Optional flags are read only when present and not null.
     */
    public static ShoppingcartGridItemViewTypeHelper.ShopcartProductItem fillProductItemData(JSONObject item) {
        ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem = null;
        try {
            productItem = new ShoppingcartGridItemViewTypeHelper.ShopcartProductItem();
            productItem.mProductId = item.getInt("productId");
            productItem.mIdInCart = item.getInt("id");
            productItem.mImageUrl = item.getString("productImgUrl");

            if (!item.isNull("orderType")){
                productItem.mProductType = item.getString("orderType");
            }

            productItem.mBrief = item.getString("productName");
            productItem.mNumber = item.getInt("buyNum");
            productItem.mProperties = item.getString("skuDesc");
            // finalUnitPrice is read as text and rounded to cents: "19.99" gives
            // Math.round(1999.0) = 1999.
            productItem.mPrice = (int) Math.round(Double.valueOf(item.getString("finalUnitPrice")) * 100);
            productItem.mStorageNums = item.getInt("storageNums");
            if (!item.isNull("backOrder")) {
                JSONObject backOderJson = item.getJSONObject("backOrder");
                productItem.mBackOrder = OrdersListFragment.fillBackOrderData(backOderJson);
            }
            // unitPrice is read as an int and scaled to cents, so 20 gives 2000.
            productItem.mOriginPrice = item.getInt("unitPrice") * 100;
            productItem.mSkuId = item.getInt("skuId");
            productItem.mIsLiveShow = item.getBoolean("liveshow");
            Debuger.printfLog(String.format("%s, selected status = %s",
                    productItem.mBrief, (productItem.mIsSelected ? "true" : "false")));

            if (!item.isNull("canComment")) {
                productItem.mCanComment = item.getBoolean("canComment");
            }
            if (!item.isNull("canRebuy")) {
                productItem.mCanRebuy = item.getBoolean("canRebuy");
            }
            if (!item.isNull("refundOnly")) {
                productItem.mRefundOnly = item.getBoolean("refundOnly");
            }
            if (!item.isNull("canRefund")) {
                productItem.mCanRefund = item.getBoolean("canRefund");
            }
            if (!item.isNull("refunding")) {
                productItem.mRefunding = item.getBoolean("refunding");
            }
            if (!item.isNull("skuDesc")) {
                productItem.mSkuDesc = item.getString("skuDesc");
            }
            if (!item.isNull("commented")) {
                productItem.mCommented = item.getBoolean("commented");
            }

            if (!item.isNull("packageNo")){
                productItem.mPackageNo = item.getInt("packageNo");
            }

            if(!item.isNull("orderStatus")){
                productItem.mOrderStatus = item.getString("orderStatus");
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            productItem = null;
        }
        return productItem;
    }

    /**
     * Each entry is parsed on its own, so a bad entry is skipped and the others are kept. A null
     * array gives an empty list.
     */
    public List<OrderFillingFragment.PaymentTypeInfo> parsePaymentTypes(JSONArray jsonArray) {
        List<OrderFillingFragment.PaymentTypeInfo> infos = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    OrderFillingFragment.PaymentTypeInfo info = new OrderFillingFragment.PaymentTypeInfo();
                    info.mId = jsonObject.getInt("id");
                    info.mName = jsonObject.getString("payName");
                    info.mPayCode = jsonObject.getString("payCode");
                    infos.add(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return infos;
    }

    /**
     * Fetches order/v2/ plus the order number and repeats the reader listener's steps on this
     * fragment. It runs after a cancel, a confirmed receipt, a pay-problem result and a flagged
     * resume. A failed reply closes the dialog and toasts the server message.
     */
    private void reloadOrderDetail() {
        String url = "order/v2/" + mOrderInfo.mOrderNumber;
        InformationBox.getInstance().showLoadingDialog(getActivity());
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                int result = baseParser.parse(response);
                if (result != 0) {
                    int errorCode = baseParser.getErrorCode();
                    InformationBox.getInstance().dismissLoadingDialog();
                    InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                } else {
                    try {
                        // A reply that cannot be parsed closes the dialog and keeps the order
                        // already shown.
                        OrdersListViewTypeHelper.OrderInfoData order = OrderDetailFragment.updateOrderDetail(response.getJSONObject("data"));
                        if (order == null) {
                            InformationBox.getInstance().dismissLoadingDialog();
                            return;
                        }
                        mOrderInfo = order;
                        // Same order as in OrderDetailReaderListener: the methods are stored
                        // before the buttons are bound.
                        updatePaymentTypeInfo(response.getJSONObject("data"));
                        updateOrderDetailUI(mOrderInfo);
                        updatePaymentDetailInfo(response.getJSONObject("data").getJSONObject("order"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
    }

    /**
     * The base class handles the share itself; the report is sent after it returns.
     */
    private class OrderDetailShareOnClickListener extends OrdersListViewTypeHelper.OrderListItemShareOnClick {
        public OrderDetailShareOnClickListener(Context context) {
            super(context);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
            reportData.appendParam("EventClick", "分享领券");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * Payment methods from the latest detail reply. They are handed to GoCheckoutOnClickListener
     * when the pay button is bound, and stay null until updatePaymentTypeInfo succeeds.
     */
    private List<OrderFillingFragment.PaymentTypeInfo> mPaymentTypeInfos;

    /**
     * Reply to order/done. On success the registered fragment reloads, so its status and buttons
     * update; on failure the server message is toasted. Nothing is done when no fragment is
     * registered.
     */
    public static class ConfirmOrderResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            Debuger.printfLog("ConfirmOrderResponseListener::onResponse");
            OrderDetailFragment fragment = (OrderDetailFragment) OrderDetailDataCache.getInstance().getFragment();
            if (fragment != null) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                int result = baseParser.parse(response);
                if (result != 0) {
                    int errorCode = baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
                } else {
                    try {
                        fragment.reloadOrderDetail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does nothing until an order is loaded. Otherwise it collects the order's facts into labelled
     * entries, saves the map in preferences under a fixed key, and only then opens the customer
     * service screen.
     */
    private class ContactServiceOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Map<String, String> extras = new HashMap<>();
            if (mOrderInfo != null){
                extras.put("收货地址", mOrderInfo.mAddress);
                // The latest logistics text is the first tracking entry of the first package. It
                // is added only when both lists are non-empty.
                if (mOrderInfo.mLogisticsInfos != null && mOrderInfo.mLogisticsInfos.size() > 0){
                    List<LogisticsDetailDataCache.LogisticsData> logisticsDatas = mOrderInfo.mLogisticsInfos.get(0).logisticsDatas;
                    if (logisticsDatas != null && logisticsDatas.size() > 0){
                        extras.put("最新物流", logisticsDatas.get(0).mInfo);
                    }
                }
                extras.put("收货人电话", mOrderInfo.mMobile);
                extras.put("订单时间", mOrderInfo.mOrderTime);
                extras.put("订单总金额", mOrderInfo.mProductTotalFee);
                // Concatenating with "" turns a null fee into the text "null" instead of leaving
                // the entry null.
                extras.put("实付金额", "" + mOrderInfo.mRealPayFee);
                extras.put("订单号", ""+ mOrderInfo.mOrderNumber);
                if (!TextUtils.isEmpty(mOrderInfo.mLogisticsNumber)){
                    extras.put("物流单号", mOrderInfo.mLogisticsNumber);
                }
                extras.put("支付方式", mOrderInfo.mPayCode);
                extras.put("订单状态", mOrderInfo.mStatusText);
                extras.put("商品总数", mOrderInfo.mTotalPackage+"个");
                extras.put("是否拆包", mOrderInfo.mSplitOrder?"是":"否");

                PreferencesUtils.putMap(getActivity(), "mechat_extras_map_key", extras);
                UIHelper.gotoAutoCustomServer(getActivity());
            }

        }
    }
}
