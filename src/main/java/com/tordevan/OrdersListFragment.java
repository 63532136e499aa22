/*
 * Shows a user's orders as five swipeable tab pages (all, unpaid, paid but unshipped, shipped, to
 * comment), each an OrdersListItemFragment created with its own query suffix. Cancelling,
 * deleting, changing payment, syncing pay status and new cache data all end in
 * sendRefreshOrderListUI, which broadcasts UPDATE_ORDER_INFO_CHANGE_ACTION. The receiver
 * registered in onCreate and removed in onDestroy answers that broadcast by calling refresh on
 * every page. The static click listeners read the order from the clicked view's tag, confirm in a
 * dialog, then send a request whose response listener broadcasts a refresh, starts payment or
 * shows a toast. Static helpers turn product and return JSON into list items and group a split
 * order's products by package.
 */
package com.tordevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.refreashtabview.sliding.PagerSlidingTabStrip;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.CustomViewPager;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LoadingDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the pager's page-change listener, so it can pass swipe events on to the tab strip
 * and report each page the user selects.
 */
public class OrdersListFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
    /*  jump from which type 
     *   订单筛选 | 全部 | 未付款 | 已付款 | 已发货 | 待评价
     *   JumpType     0      1        2        3        4         */
    public static final int JUMP_ORDERS_LIST_TYPE_ALL = 0;
    /**
     * Each value equals the index of the matching page in the order setupPager adds them; for
     * example, UNPAID = 1 is the second page. Such a value can be passed as the "page" argument
     * that initData reads.
     */
    public static final int JUMP_ORDERS_LIST_TYPE_UNPAID = 1;
    public static final int JUMP_ORDERS_LIST_TYPE_PAID = 2;
    public static final int JUMP_ORDERS_LIST_TYPE_DELIVERED = 3;
    public static final int JUMP_ORDERS_LIST_TYPE_COMMENT = 4;
    
    private PagerSlidingTabStrip mTabs;
    private CustomViewPager mViewPager;
    /**
     * Holds the five page fragments built in setupPager. The refresh receiver reads its pages by
     * index to reload them.
     */
    private BeautyGroupMainFragment.SlidingPagerAdapter mSlidingAdapter;
    
    /**
     * Created and registered in onCreate, and unregistered in onDestroy, so its lifetime matches
     * the fragment's.
     */
    private RefreshOrdersListReceiver mRefreshOrdersListReceiver;
    /**
     * The same string is used by the intent filter in onCreate and by sendRefreshOrderListUI, so
     * sender and receiver must agree on it.
     */
    public static final String UPDATE_ORDER_INFO_CHANGE_ACTION = "UPDATE_ORDER_INFO_CHANGE_ACTION";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration goes through the host activity, and onDestroy unregisters through the same
        // activity. Broadcasts therefore reach this fragment from creation until destruction, even
        // while its view is being rebuilt.
        mRefreshOrdersListReceiver = new RefreshOrdersListReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // 注册自定义动作
        intentFilter.addAction(UPDATE_ORDER_INFO_CHANGE_ACTION);
        getActivity().registerReceiver(mRefreshOrdersListReceiver, intentFilter);
    }
    
    /**
     * Turns the app-wide "order changed" broadcast into a reload of every tab page, because one
     * order change can move an order from one tab to another.
     */
    private class RefreshOrdersListReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();

            // Acts only on the order-change action; any other action is ignored.
            if (UPDATE_ORDER_INFO_CHANGE_ACTION.equals(intentAction))
            {
                // 刷新所有页面
                int count = mSlidingAdapter.getCount();
                // Loops over all pages, not just the visible one. For example, cancelling an
                // unpaid order must drop it from both the "all" and "unpaid" tabs.
                for (int id = 0; id < count; id++)
                {
                    // The cast holds because setupPager fills the adapter only with
                    // OrdersListItemFragment instances.
                    OrdersListItemFragment itemFragment = (OrdersListItemFragment)mSlidingAdapter.getItem(id);
                    itemFragment.refresh();
                }
            }
        }
    }
    
    /**
     * The pages load their own lists, so new data from OrdersListDataCache only makes them reload.
     */
    public static class OrdersListReaderListener extends InfoReaderListener
    {
        /**
         * Passes the reader and parser straight to InfoReaderListener; this subclass keeps no
         * state of its own.
         */
        public OrdersListReaderListener(PageInfoReader reader, DataParser parser)
        {
            super(reader, parser);
        }

        /**
         * Does not read the parsed data. It only broadcasts the refresh signal and returns 0
         * whatever the parser holds.
         */
        @Override
        public int updateUIInfo(DataParser parser)
        {
            // Uses the application-wide context from GlobalInfo, because this static listener has
            // no fragment or activity to send from.
            sendRefreshOrderListUI(GlobalInfo.getInstance().getContext());
            return 0;
        }
    }

    /**
     * The single entry point for asking the order pages to reload. Static listeners, callbacks and
     * the cache listener call it with whatever Context they hold, and each call sends one
     * broadcast that the registered receiver handles.
     */
    public static void sendRefreshOrderListUI(Context context)
    {
        Intent intent = new Intent();
        // 设置Action
        intent.setAction(OrdersListFragment.UPDATE_ORDER_INFO_CHANGE_ACTION);
        // 发送广播
        context.sendBroadcast(intent);
    }

    /**
     * Handles the server reply to an "order/cancel" request. The Context passed in is used both
     * for the error toast and for sending the refresh broadcast.
     */
    public static class CancelOrderResponseListener implements Response.Listener<JSONObject>
    {
        private Context context;

        public CancelOrderResponseListener(Context context)
        {
            this.context = context;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            Debuger.printfLog(" JSONObject " + response);
            try
            {
                BaseCommDataParser parser = new BaseCommDataParser();
                // BaseCommDataParser checks the common reply format first. A non-zero result shows
                // the parser's message as a toast and skips the success check.
                int error = parser.parse(response);
                if (error != 0)
                {
                    parser.getErrorCode();
                    InformationBox.getInstance().Toast(context, parser.getMessage());
                }
                else
                {
                    // Reached only when parsing reports no error. If "success" is false, nothing
                    // is shown and no refresh is sent.
                    boolean success = response.getBoolean("success");
                    if (success)
                    {
                        // 刷新订单列表
                        sendRefreshOrderListUI(context);
                    }
                }
            }
            catch (JSONException e)
            {
                // A JSONException, for example when "success" is missing, is only printed. The
                // user sees no message and the lists keep their old state.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Attached to a "cancel order" view whose tag must be the row's OrderInfoData. The cancel
     * request is sent only after the user confirms in a dialog.
     */
    public static class CancelOrderOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Debuger.printfLog("================ CancelOrderOnClickListener ================");
            final OrdersListViewTypeHelper.OrderInfoData orderData = (OrdersListViewTypeHelper.OrderInfoData)v.getTag();
            
            // A missing tag or an order flagged as not cancelable makes the click do nothing, with
            // no dialog and no message.
            if(null != orderData && orderData.mCanCancel)
            {
                final Context con = v.getContext();
                // setCancelable(false) keeps the back key and outside taps from closing the
                // dialog, so it ends only through OK or Cancel.
                new AlertDialog.Builder(con)
                .setTitle(con.getString(R.string.orders_list_cancel))
                .setMessage(con.getString(R.string.orders_list_cancel_tips))
                .setCancelable(false)
                .setPositiveButton(con.getString(R.string.app_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Runs only after the user taps OK. The order number is taken from the
                        // captured tag data at that moment to build the body {"orderNo": number}.
                        final String orderNumber = orderData.mOrderNumber;
                        JSONObject body = new JSONObject();
                        try
                        {
                            body.put("orderNo", orderNumber);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        CancelOrderResponseListener cancelOrderResponseListener = new CancelOrderResponseListener(con);
                        // The reply goes to CancelOrderResponseListener, built with the dialog's
                        // context, which toasts errors or triggers the list refresh.
                        PostRequestHelper.postJsonInfo(Request.Method.POST, "order/cancel", cancelOrderResponseListener, body);
                        // The click event is reported as soon as the request is queued, whether or
                        // not the cancel later succeeds.
                        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
                        reportData.appendParam("EventClick", "取消订单");
                        StatisticsDataHelper.getInstance().report(reportData);
                    }
                })
                .setNegativeButton(con.getString(R.string.app_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
            }
        }
    }
    
    /**
     * Handles the reply to "order/delete". Unlike the cancel listener, it reads only the "success"
     * flag and shows a fixed local failure string instead of a server message.
     */
    public static class DeleteOrderResponseListener implements Response.Listener<JSONObject>
    {
        private Context context;

        public DeleteOrderResponseListener(Context context)
        {
            this.context = context;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            Debuger.printfLog(" JSONObject " + response);
            try
            {
                boolean success = response.getBoolean("success");
                if (success)
                {
                    // 刷新订单列表
                    sendRefreshOrderListUI(context);
                }
                else
                {
                    // Any reply with success false gets the same generic failure text, whatever
                    // the server's reason.
                    String errorMsg = context.getString(R.string.orders_list_delete_failure);
                    InformationBox.getInstance().Toast(context, errorMsg);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same confirm-then-post flow as CancelOrderOnClickListener, but it sends to "order/delete"
     * and its guard is based on payability.
     */
    public static class DeleteOrderOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Debuger.printfLog("================ DeleteOrderOnClickListener ================");
            final OrdersListViewTypeHelper.OrderInfoData orderData = (OrdersListViewTypeHelper.OrderInfoData)v.getTag();
            
            // Deletion is offered only when the order cannot be paid. A still-payable order
            // ignores the click.
            if(null != orderData && !orderData.mCanPay)
            {
                final Context con = v.getContext();
                new AlertDialog.Builder(con)
                .setTitle(con.getString(R.string.orders_list_delete))
                .setMessage(con.getString(R.string.orders_list_delete_tips))
                .setCancelable(false)
                .setPositiveButton(con.getString(R.string.app_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        final String orderNumber = orderData.mOrderNumber;
                        JSONObject body = new JSONObject();
                        try
                        {
                            body.put("orderNo", orderNumber);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        DeleteOrderResponseListener deleteOrderResponseListener = new DeleteOrderResponseListener(con);
                        // The body is {"orderNo": number}, the same shape as the cancel request;
                        // only the path and the response listener differ.
                        PostRequestHelper.postJsonInfo(Request.Method.POST, "order/delete", deleteOrderResponseListener, body);
                        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
                        reportData.appendParam("EventClick", "删除订单");
                        StatisticsDataHelper.getInstance().report(reportData);
                    }
                })
                .setNegativeButton(con.getString(R.string.app_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
            }
        }
    }

    /**
     * Receives the outcome of a pay-status sync: state and status are copied straight from the
     * "data" object of the syncOrderPayStatus reply.
     */
    public interface PayProblemResultCallBack
    {
        public void onResult(int state, String status);
    }
    
    /**
     * Callback for the order list: it broadcasts a refresh only when the sync reports state 1, so
     * the paid order moves to its new tab.
     */
    public static class ListPayProblemResultCallBack implements PayProblemResultCallBack
    {
        private Context context;
        
        public ListPayProblemResultCallBack(Context context)
        {
            this.context = context;
        }
        
        @Override
        public void onResult(int state, String status)
        {
            // Any state other than 1 leaves the lists untouched.
            if (1 == state)
            {
                // 刷新订单列表
                OrdersListFragment.sendRefreshOrderListUI(context);
            }
        }
    }
    
    /**
     * Asks the server to re-check an order's payment and shows the result in a dialog. Unlike the
     * other listeners, it gets the order number from its constructor, not from the view tag.
     */
    public static class PayProblemOnClickListener implements View.OnClickListener
    {
        private Context mCxt;
        private String mOrderNo;
        private PayProblemResultCallBack mCallback;

        public PayProblemOnClickListener(Context cxt, String orderNo, PayProblemResultCallBack callBack)
        {
            mCxt = cxt;
            mCallback = callBack;
            // The callback may be null; it is checked before use, and a null callback just means
            // the OK button does nothing more.
            mOrderNo = orderNo;
        }
        
        @Override
        public void onClick(View v)
        {
            // The order number goes into the query string, and the request body is null.
            String url = "/order/syncOrderPayStatus?orderNo=" + mOrderNo;
            PostRequestHelper.postJsonInfo(Request.Method.POST, url, new Response.Listener<JSONObject>()
                                                {
                                                    @Override
                                                    public void onResponse(JSONObject jsonObj)
                                                    {
                                                        try
                                                        {
                                                            // When success is true, "data" must hold state, tips
                                                            // and status. If any of them is missing, the
                                                            // exception is caught below and no dialog appears.
                                                            boolean success = jsonObj.getBoolean("success");
                                                            if(success)
                                                            {
                                                                JSONObject jsonData = jsonObj.getJSONObject("data");
                                                                final int state = jsonData.getInt("state");
                                                                final String tips = jsonData.getString("tips");
                                                                final String status = jsonData.getString("status");
                                                                CommonDialogView cdv = new CommonDialogView(mCxt);
                                                                cdv.setTitle(mCxt.getString(R.string.order_confirmation_package_tips));
                                                                cdv.setContent(tips);
                                                                // State 1 gives a single OK button that forwards
                                                                // state and status to the callback. Any other state
                                                                // shows the server's tips with a cancel button and a
                                                                // contact-support button instead.
                                                                if(state == 1)
                                                                {
                                                                    cdv.setPositiveButton(mCxt.getString(R.string.app_ok), new View.OnClickListener()
                                                                                                            {

                                                                        @Override
                                                                        public void onClick(View v)
                                                                        {
                                                                            if(mCallback != null)
                                                                            {
                                                                                mCallback.onResult(state,status);
                                                                            }
                                                                        }
                                                                                                                
                                                                                                            });
                                                                }
                                                                else
                                                                {
                                                                    // The positive slot is labelled "cancel" and has no
                                                                    // listener, so it only closes the dialog, while the
                                                                    // negative slot opens customer service.
                                                                    cdv.setPositiveButton(mCxt.getString(R.string.app_cancel), null);
                                                                    cdv.setNegativeButton(mCxt.getString(R.string.refund_completion_contact), new View.OnClickListener()
                                                                    {
                                                                        
                                                                        @Override
                                                                        public void onClick(View v)
                                                                        {
                                                                            UIHelper.gotoAutoCustomServer(mCxt);
                                                                        }
                                                                    });
                                                                }
                                                                cdv.show();
                                                            }
                                                            else
                                                            {
                                                                // When success is false, the server's "msg" text is
                                                                // shown as a toast.
                                                                final String errorMsg = jsonObj.getString("msg");
                                                                InformationBox.getInstance().Toast(mCxt, errorMsg);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    
                                                }, null, new LoadingDataView(mCxt));
        }
    }
    
    /**
     * Starts payment for an unpaid order. It keeps the Activity because
     * OrderFillingFragment.payForOrder and OrderChangeResponseListener both need one.
     */
    public static class GoCheckoutOnClickListener implements View.OnClickListener
    {
        private Activity activity;

        public GoCheckoutOnClickListener(Activity activity)
        {
            this.activity = activity;
        }
        
        @Override
        public void onClick(View v)
        {
            Debuger.printfLog("================ CheckoutOnClickListener ================");
            final OrdersListViewTypeHelper.OrderInfoData orderData = (OrdersListViewTypeHelper.OrderInfoData)v.getTag();
            
            // Acts only on payable orders; other orders and views without tag data ignore the
            // click.
            if(null != orderData && orderData.mCanPay)
            {
                Debuger.printfLog(orderData.mStatus);
                final Context con = v.getContext();
                // Builds two parallel arrays from the same list so one dialog row index selects
                // both a label and a pay code. For example, entries (code X, name N1) and (code Y,
                // name N2) give items [N1, N2] and paycodes [X, Y], and tapping row 1 selects Y.
                final String[] items = new String[orderData.mPaymentTypeInfoList2.size()];
                final String[] paycodes = new String[orderData.mPaymentTypeInfoList2.size()];
                for (int i = 0; i < orderData.mPaymentTypeInfoList2.size(); i++)
                {
                    paycodes[i] = orderData.mPaymentTypeInfoList2.get(i).mPayCode;
                    items[i] = orderData.mPaymentTypeInfoList2.get(i).mName;
                }
                
                // With no payment types, no dialog is shown and no click is reported.
                if (paycodes.length > 0)
                {
                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
                    reportData.appendParam("EventClick", "去支付");
                    StatisticsDataHelper.getInstance().report(reportData);
                    new AlertDialog.Builder(con)
                    .setTitle(con.getString(R.string.order_confirmation_payment_prompt))
                    .setItems(items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // If the user picks the payment method already on the order, payment
                            // starts at once. Otherwise the server must first switch the order to
                            // the new method.
                            if (orderData.mPayCode.equals(paycodes[which]))
                            {
                                OrderFillingFragment.payForOrder(activity, paycodes[which], orderData.mProductList, orderData.mOrderNumber, orderData.mAmount, orderData.mTotalPackage, false);
                                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
                                // The PayType report is sent only on this direct path; the
                                // switch-payment path below reports nothing.
                                reportData.appendParam("PayType", OrderFillingFragment.getPaymentMethod(paycodes[which]));
                                StatisticsDataHelper.getInstance().report(reportData);
                            }
                            else
                            {
                                // Looks up the server id of the chosen pay code. If several
                                // entries share the code, the last one's id is kept; -1 means no
                                // match, and then no request is sent.
                                int payTypeId = -1;
                                for (int i = 0; i < orderData.mPaymentTypeInfoList2.size(); i++)
                                {
                                    if (paycodes[which].equals(orderData.mPaymentTypeInfoList2.get(i).mPayCode))
                                    {
                                        payTypeId = orderData.mPaymentTypeInfoList2.get(i).mId;
                                    }
                                }
                                if (payTypeId != -1)
                                {
                                    // Stores the chosen code and the order's products, number,
                                    // amount and package total. Once the server accepts the
                                    // switch, payment starts with exactly these values.
                                    OrderChangeResponseListener changeOrderResponseListener = new OrderChangeResponseListener(GoCheckoutOnClickListener.this.activity, 
                                                           paycodes[which], orderData.mProductList, orderData.mOrderNumber, orderData.mAmount, orderData.mTotalPackage);
                                    // Sent as GET with orderNo and payId in the query string and
                                    // no body. For example, order A1 and payId 3 give
                                    // "order/rePay?orderNo=A1&payId=3".
                                    PostRequestHelper.postJsonInfo(Request.Method.GET, "order/rePay?orderNo=" + orderData.mOrderNumber + "&payId=" + payTypeId, changeOrderResponseListener, null);
                                }
                            }
                        }
                    })
                    .setNegativeButton(con.getString(R.string.order_confirmation_package_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                        }
                    })
                    .show();
                }
            }
        }
    }

    /**
     * Finishes a payment-method switch: it starts the same payForOrder call as the direct path
     * once the server confirms the change.
     */
    public static class OrderChangeResponseListener implements Response.Listener<JSONObject>
    {
        private Activity context;
        private String payCode;
        private List<ItemViewTypeHelperManager.ItemViewData> productList;
        private String orderNumber;
        private int totalAmount;
        private int totalPackage;

        public OrderChangeResponseListener(Activity context, String payCode, List<ItemViewTypeHelperManager.ItemViewData> productList, String orderNumber, int totalAmount, int totalPackage)
        {
            this.context = context;
            this.payCode = payCode;
            this.productList = productList;
            this.orderNumber = orderNumber;
            this.totalAmount = totalAmount;
            this.totalPackage = totalPackage;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            Debuger.printfLog(" JSONObject " + response);
            try
            {
                boolean success = response.getBoolean("success");
                if (success)
                {
                    // Uses the values captured when the user chose the method, with the same final
                    // false flag the direct path passes.
                    OrderFillingFragment.payForOrder(context, payCode, productList, orderNumber, totalAmount, totalPackage, false);
                }
                else
                {
                    // A rejected switch shows a fixed local message, and payment does not start.
                    String errorMsg = context.getString(R.string.orders_list_changePaymentFailure);
                    InformationBox.getInstance().Toast(context, errorMsg);
                }
            }
            catch (JSONException e)
            {
                // A reply without "success" is only printed; no payment starts and no message
                // appears.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Opens an empty comment screen in a new activity. It reads no order data from the clicked
     * view.
     */
    public static class ProductCommentOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ProductCommentFragment commentaryFragment = new ProductCommentFragment();
            
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), commentaryFragment);
        }
    }
    
    /**
     * Opens the detail screen for the order stored in the clicked view's tag.
     */
    public static class GoOrderDetailOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            final OrdersListViewTypeHelper.OrderInfoData orderData = (OrdersListViewTypeHelper.OrderInfoData) v.getTag();
            
            // The order number goes through the OrderDetailDataCache singleton rather than
            // fragment arguments, so it must be set before the detail fragment is pushed.
            OrderDetailDataCache.getInstance().setOrderNumber(orderData.mOrderNumber);
            
            OrderDetailFragment detailFragment = new OrderDetailFragment();
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), detailFragment);
            
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
            reportData.appendParam("EventClick", "跳转到订单详情");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * Builds the view in a fixed order: find the views, fill the pager, attach the tabs to it,
     * then jump to the requested page. Each step depends on the one before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_orders_list, container, false);
        // initUI looks views up through mRootView, so the inflated root is registered with
        // BaseFragment before initUI runs.
        setRootView(v);

        initUI();
        setupPager();
        setupTabs();
        initData();
        
        return v;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Pairs with the registration in onCreate so the activity does not keep delivering broadcasts
     * to a destroyed fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (null != mRefreshOrdersListReceiver)
        {
            getActivity().unregisterReceiver(mRefreshOrdersListReceiver);
        }
    }

    private void initUI()
    {
        mTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.show_tabs_order_list);
        mViewPager = (CustomViewPager) mRootView.findViewById(R.id.viewpager_order_list);
    }

    /**
     * The optional "page" argument picks the starting tab. For example, page 2 scrolls to the paid
     * tab, while a missing argument leaves the pager on page 0.
     */
    private void initData()
    {
        Bundle args = getArguments();
        if (null != args && args.containsKey("page"))
        {
            int page = args.getInt("page");
            // Skips the call when the pager already shows that page, such as page 0 right after
            // setup.
            if (mViewPager.getCurrentItem() != page)
            {
                mViewPager.setCurrentItem(page, true);
            }
        }
    }

    /**
     * Builds the five tabs in a fixed order that the JUMP_ORDERS_LIST_TYPE_* values match. Each
     * tab is a title plus an OrdersListItemFragment created with a query suffix; the "all" tab
     * gets an empty string.
     */
    private void setupPager()
    {
        List<BeautyGroupMainFragment.PageItem> pages = new ArrayList<BeautyGroupMainFragment.PageItem>();
        BeautyGroupMainFragment.PageItem itemFocuse = new BeautyGroupMainFragment.PageItem();
        itemFocuse.setTitle(getString(R.string.orders_show_all));
        itemFocuse.setFragment(OrdersListItemFragment.newInstance(""));
        pages.add(itemFocuse);
        BeautyGroupMainFragment.PageItem itemTag = new BeautyGroupMainFragment.PageItem();
        itemTag.setTitle(getString(R.string.orders_show_unpaid));
        // The unpaid tab asks for orders with payStatus PS_UNPAID.
        itemTag.setFragment(OrdersListItemFragment.newInstance("&payStatus=PS_UNPAID"));
        pages.add(itemTag);
        BeautyGroupMainFragment.PageItem itemUser = new BeautyGroupMainFragment.PageItem();
        itemUser.setTitle(getString(R.string.orders_show_paid));
        // The paid tab combines two filters: paid (PS_PAYED) and not yet shipped (SS_UNSHIPPED).
        itemUser.setFragment(OrdersListItemFragment.newInstance("&shippingStatus=SS_UNSHIPPED&payStatus=PS_PAYED"));
        pages.add(itemUser);
        BeautyGroupMainFragment.PageItem itemTerm = new BeautyGroupMainFragment.PageItem();
        itemTerm.setTitle(getString(R.string.orders_show_delivered));
        // The delivered tab filters on shipping status alone, so it shows shipped orders whatever
        // their other states.
        itemTerm.setFragment(OrdersListItemFragment.newInstance("&shippingStatus=SS_SHIPPED"));
        pages.add(itemTerm);
        BeautyGroupMainFragment.PageItem itemComment = new BeautyGroupMainFragment.PageItem();
        itemComment.setTitle(getString(R.string.orders_show_comment));
        // The comment tab passes showOrders=true instead of a status filter.
        itemComment.setFragment(OrdersListItemFragment.newInstance("&showOrders=true"));
        pages.add(itemComment);

        // Uses the fragment's own FragmentManager, and the adapter keeps the page list in the
        // order it was built.
        mSlidingAdapter = new BeautyGroupMainFragment.SlidingPagerAdapter(getFragmentManager(), pages);
        // With the limit equal to the page count (5), the pager keeps every page fragment alive
        // instead of recreating pages while the user swipes.
        mViewPager.setOffscreenPageLimit(pages.size());
        mViewPager.setAdapter(mSlidingAdapter);
        mViewPager.setOnPageChangeListener(this);
        // set page margin
        final int pageMargin = 20;
        // ViewPager page margins are in pixels, so this leaves a 20 px gap between pages.
        mViewPager.setPageMargin(pageMargin);
    }

    /**
     * Passes pager scroll events to the tab strip so its indicator follows the drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        mTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position)
    {
        mTabs.onPageSelected(position);
        
        if (null != mSlidingAdapter)
        {
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            // Reports the title of each page the user selects; for example, selecting position 1
            // reports the unpaid tab's title.
            reportData.appendParam("Click", mSlidingAdapter.getPageTitle(position).toString());
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        mTabs.onPageScrollStateChanged(state);
    }

    /**
     * Styles the tab strip, then binds it to the pager.
     */
    private void setupTabs()
    {
        mTabs.setTextSize(16);
        mTabs.setUnCheckedTextColorResource(R.color.text_color_black4);
        mTabs.setCheckedTextColorResource(R.color.style_background_color);
        // Each tab as wide as its word: all five stand whole in a 320 px window.
        mTabs.setShouldExpand(false);
        // set tabs padding
        final int tabPadding = 6; 
        mTabs.setTabPaddingLeftRight(tabPadding);
        // Called after setupPager, so the pager already holds its adapter and page titles when the
        // strip is bound to it.
        mTabs.setViewPager(mViewPager);
    }
    
    /**
     * Turns one product JSON object into a list item. Fields read with plain getters are required:
     * if any is missing or of the wrong type, the catch returns null for the whole product. Fields
     * checked with isNull are optional and keep their defaults when null or absent.
     */
    public static ShoppingcartGridItemViewTypeHelper.ShopcartProductItem fillProductItemData(JSONObject productData)
    {
        ShoppingcartGridItemViewTypeHelper.ShopcartProductItem item = null;
        try
        {
            item = new ShoppingcartGridItemViewTypeHelper.ShopcartProductItem();
            item.mProductId = productData.getInt("productId");
            item.mIdInCart = productData.getInt("id");
            item.mImageUrl = productData.getString("productImgUrl");
            if (!productData.isNull("orderType"))
            {
                item.mProductType = productData.getString("orderType");
            }
            if (!productData.isNull("comment"))
            {
                item.mIsComment = productData.getBoolean("comment");
            }
            item.mBrief = productData.getString("productName");
            item.mNumber = productData.getInt("buyNum");
            item.mProperties = productData.getString("skuDesc");
            item.mPrice = productData.getInt("finalUnitPrice");
            item.mAfterSaleStatus = productData.getString("afterSaleStatus");
            // Every status except the exact string "AS_ENABLE" marks the product as being in
            // after-sale processing.
            item.mOnAfterSaleProcessing = item.mAfterSaleStatus.equals("AS_ENABLE") ? false : true;
            if (!productData.isNull("backOrder"))
            {
                JSONObject backOderJson = productData.getJSONObject("backOrder");
                // fillBackOrderData returns null on its own failures, so a broken return record
                // leaves mBackOrder null but still returns the product.
                item.mBackOrder = OrdersListFragment.fillBackOrderData(backOderJson);
            }
            item.mOriginPrice = productData.getInt("unitPrice");
            item.mSkuId = productData.getInt("skuId");
            // 商品是否是来自于直播
            item.mIsLiveShow = productData.getBoolean("liveShow");
            Debuger.printfLog(String.format("%s, selected status = %s", item.mBrief, item.mIsSelected ? "true" : "false"));
            if (!productData.isNull("canComment"))
            {
                item.mCanComment = productData.getBoolean("canComment");
            }
            if (!productData.isNull("canRebuy"))
            {
                item.mCanRebuy = productData.getBoolean("canRebuy");
            }
            if (!productData.isNull("refundOnly"))
            {
                item.mRefundOnly = productData.getBoolean("refundOnly");
            }
            if (!productData.isNull("canRefund"))
            {
                item.mCanRefund = productData.getBoolean("canRefund");
            }
            if (!productData.isNull("refunding"))
            {
                item.mRefunding = productData.getBoolean("refunding");
            }
            if(!productData.isNull("commented"))
            {
                item.mCommented = productData.getBoolean("commented");
            }
            if(!productData.isNull("skuDesc"))
            {
                item.mSkuDesc = productData.getString("skuDesc");
            }
            if(!productData.isNull("packageNo"))
            {
                item.mPackageNo = productData.getInt("packageNo");
            }
            if(!productData.isNull("orderStatusForUser"))
            {
                item.mOrderStatus = productData.getString("orderStatusForUser");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            item = null;
        }
        return item;
    }
    
    /**
     * Builds a product's return record, with its history entries kept in JSON order. Any missing
     * key or wrong type makes the method return null instead of a half-filled record.
     */
    public static ShoppingcartGridItemViewTypeHelper.ProductBackOrder fillBackOrderData(JSONObject backOderJson)
    {
        ShoppingcartGridItemViewTypeHelper.ProductBackOrder backOrder = null;
        try
        {
            backOrder = new ShoppingcartGridItemViewTypeHelper.ProductBackOrder();
            // Each history entry must have processResult, afterSaleStatus and backOrderNo; one bad
            // entry discards the whole record.
            JSONArray jsonarray = backOderJson.getJSONArray("backOrderHistories");
            List<ShoppingcartGridItemViewTypeHelper.BackOrderHistory> backOrderHistoryList = new ArrayList<ShoppingcartGridItemViewTypeHelper.BackOrderHistory>();
            if(jsonarray != null)
            {
                for ( int i = 0; i < jsonarray.length(); i++)
                {
                    ShoppingcartGridItemViewTypeHelper.BackOrderHistory backOrderHistory = new ShoppingcartGridItemViewTypeHelper.BackOrderHistory();
                    JSONObject jsonObj = (JSONObject)jsonarray.get(i);
                    backOrderHistory.mProcessResult = jsonObj.getString("processResult");
                    backOrderHistory.mAfterSaleStatus = jsonObj.getString("afterSaleStatus");
                    backOrderHistory.mBackOrderNo = jsonObj.getString("backOrderNo");
                    backOrderHistoryList.add(backOrderHistory);
                }
            }
            backOrder.backOrderHistories = backOrderHistoryList;
            backOrder.mBackOrderNo = backOderJson.getString("backOrderNo");
            backOrder.mOrderNo = backOderJson.getString("orderNo");
            backOrder.mBackAddress = backOderJson.getString("backAddress");
            JSONArray array = backOderJson.getJSONArray("backOrderItems");
            if(array != null)
            {
                // The return type comes only from the first entry of backOrderItems; any later
                // items are not read.
                JSONObject obj = (JSONObject)array.get(0);
                backOrder.mBackType = obj.getString("backType");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            backOrder = null;
        }
        return backOrder;
    }
    
    /**
     * For split orders, groups the products by package number into mSplitOrderGroup. For example,
     * products with package numbers 1, 1 and 2 give {"1": [p1, p2], "2": [p3]}, each list keeping
     * product order.
     */
    public static void updatePackageProducts(OrdersListViewTypeHelper.OrderInfoData order)
    {
        // Orders that are not split keep their current mSplitOrderGroup unchanged.
        if(order.mSplitOrder == false) return;
        Map<String,List<ShoppingcartGridItemViewTypeHelper.ShopcartProductItem>> packageproduct = new HashMap<String, List<ShoppingcartGridItemViewTypeHelper.ShopcartProductItem>>();
        // A null product list still replaces the grouping, with an empty map.
        if(order.mProductList != null)
        {
            for(ItemViewTypeHelperManager.ItemViewData item : order.mProductList)
            {
                // The cast assumes every entry in mProductList is a ShopcartProductItem, which is
                // the type fillProductItemData returns.
                ShoppingcartGridItemViewTypeHelper.ShopcartProductItem product = (ShoppingcartGridItemViewTypeHelper.ShopcartProductItem)item;
                // Package numbers are turned into String keys, so package 0 is stored under "0". A
                // HashMap keeps no defined order between packages.
                List<ShoppingcartGridItemViewTypeHelper.ShopcartProductItem> productlist= packageproduct.get(product.mPackageNo+"");
                if(productlist == null)
                {
                    productlist = new ArrayList<ShoppingcartGridItemViewTypeHelper.ShopcartProductItem>();
                    productlist.add(product);
                    packageproduct.put(product.mPackageNo+"", productlist);
                }
                else
                {
                    productlist = packageproduct.get(product.mPackageNo+"");
                    productlist.add(product);
                }
            }
        }
        // Replaces any earlier grouping, so calling this again after mProductList changes rebuilds
        // the groups from scratch.
        order.mSplitOrderGroup = packageproduct;
    }
    
    
    
}
