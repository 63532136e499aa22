/*
 * Drives the order-confirmation screen, from loading the order preview to handing the created
 * order to a payment channel. onCreateView sets up OrderFillingDataCache with either
 * points-exchange or buy-now parameters and forces a reload; the loaded JSON returns through
 * OrderFillingReaderListener.updateUIInfo into updateData, which refills each section in turn and
 * finally the price summary. Each discount or fee the user toggles writes a SummaryItemData into
 * mSummaryInfoHelper, whose updateSummaryUI re-sorts and re-sums the items and pushes the total
 * into the checkout bar. Checkout runs checkBalancePassword, possibly a password dialog, then
 * postCommitOrder; the commit response goes through the cached fragment to parseCommitedOrderInfo,
 * which fills the PaidTradeInfo singleton and either opens the success page or calls payForOrder.
 * The static listeners reach the live fragment only through OrderFillingDataCache, so a callback
 * that arrives after onDestroy finds null and does nothing.
 */
package com.tordevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.AlipayFacade;
import com.alipay.sdk.pay.demo.Result;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.common.numberpassword.NumberPasswordEditText;
import com.pay.sample.QQOpenPayFacade;
import com.tordevan.AddAddressFragment.PackageReceiver;
import com.tordevan.AddAddressFragment.PackageReceiverInfo;
import com.tordevan.AddressListFragment.OnAddressUpdatedListener;
import com.tordevan.CurrencyTypeHelper.CurrencyType;
import com.tordevan.ShoppingcartAvailableSample.SampleItem;
import com.tordevan.ShoppingcartCouponBlockViewTypeHelper.CouponItemData;
import com.tordevan.ShoppingcartGridItemViewTypeHelper.ShopcartProductItem;
import com.tordevan.ShoppingcartSampleBlockViewTypeHelper.AvailableSampleData;
import com.tordevan.StatisticsDataHelper.BusinessReportData;
import com.tordevan.StatisticsDataHelper.EventClickReportData;
import com.tordevan.StatisticsDataHelper.OnClickListenerWithStatistics;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.base.ui.UnscrollableListView;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tordevan.base.ui.WidgetController;
import com.weixin.paydemo.WechatV3PaymentFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 填写订单
 */
public class OrderFillingFragment extends BaseFragment {
    /**
     * Order-type values for mOrderType; only ORDER_TYPE_BONUS_POINT_EXCHANGE changes behaviour
     * here, in the cache URL chosen in onCreateView and in the extra orderType, skuId and buyNum
     * fields sent by postCommitOrder.
     */
    public static final int ORDER_TYPE_COMMON = 0;
    public static final int ORDER_TYPE_BONUS_POINT_EXCHANGE = 1;
    /**
     * Shared-preference key under which the id of the tapped payment row is saved as a decimal
     * string; loadLastSelectedPaymentId reads it back on the next visit.
     */
    public static final String LAST_SELECTED_PAYMENT_ID = "LAST_SELECTED_PAYMENT_ID";
    /**
     * Comes from the server's "needIdCode" in updateDefaultAddress and defaults to false; when
     * true (outside the international version), postCommitOrder refuses to submit until the
     * receiver has an ID code. Not the same flag as mIsbonded.
     */
    private boolean mBonded = false;
    /**
     * Message shown in the ID-code dialog in postCommitOrder; only filled when the response
     * carries both a default address and "idCodeTips".
     */
    private String mIdCodeTips = "";
    private static final boolean mIsDebugMode = false;
    /**
     * Set once in onCreateView from the payment facades; updatePaymentTypeInfo and
     * updatePaymentTypeUI drop the WeChat and QQ rows while these are false.
     */
    private boolean mIsWechatSupport = false;
    private boolean mIsQQSupport = false;
    private int mOrderType = ORDER_TYPE_COMMON;
    /**
     * Static, so it is shared by every instance and stays true after the first commit response has
     * been parsed.
     */
    public static boolean mIsOrderNumberCreated = false;
    /**
     * Read from the "isBonded" argument; passed to the cache load parameters and checked by
     * OrderFillingErrorListener to decide whether a load error closes the page.
     */
    private boolean mIsbonded = false;
    private long mSkuId = 0;
    private int mbuyNum = 0;//数量
    /**
     * Stays null until parseCommitedOrderInfo stores the created order number; from then on
     * onResume sends the user to the order list whenever this screen comes back to the front.
     */
    private String mOrderNum = null;//订单号
    private ViewGroup mLayoutOfSummary = null;
    private VarietyTypeAdapter presentProductAdapter = null;//赠送关联商品
    private VarietyTypeAdapter failureProductAdapter = null;//失效商品
    private UnscrollableListView presentListView = null;
    private UnscrollableListView failureListView = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mPresentViewTypeHelper = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mFailureViewTypeHelper = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;
    /**
     * Present (sample) items the user picked in the shopping cart, each a SampleItem; the server
     * prunes this list in updatePresentProducts and marks each entry selectable or not in
     * AvailablePresentProductReadListener.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mSelectedPresentProductData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    private boolean mIsCheckbarInited = false;
    /**
     * Payment type captured when the order is submitted; parseCommitedOrderInfo uses its code to
     * start payment.
     */
    private PaymentTypeInfo mSelectedPaymentType = null;
    /**
     * Receiver the order ships to; null or an mReceiverId of -1 both mean no address, which
     * fillAddressUI and AddressInfoOnClickListener treat as "add a new one".
     */
    private PackageReceiver mDefaultReceiver = null;
    /**
     * Sum of the quantities of all ordered items, written by updateProductUI; it stays -1 until
     * products have been shown.
     */
    private int mTotalPackage = -1;// 商品数量
    /**
     * Only overwritten when the response has "postageFree"; when true updateSummaryInfo shows
     * postage as 0 whatever the shipping fee is.
     */
    private boolean mIsPostageFree = false;//是否包邮
    private List<ItemViewTypeHelperManager.ItemViewData> mProductInfoList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    private List<ItemViewTypeHelperManager.ItemViewData> mFailureProductInfoList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    private List<CouponItemData> mCouponList = new ArrayList<CouponItemData>();
    private List<CouponItemData> mUnAvailableCouponList = new ArrayList<CouponItemData>();
    /**
     * Red-packet row waiting for the server's answer; SelectRedpacketResponseListener reads the
     * RedPacket from its tag to confirm or undo the selection.
     */
    private View mLayoutOfCheckingItem = null;
    private List<RedPacket> mRedPacketList = new ArrayList<RedPacket>();
    /**
     * Null until the first updateBonusPoints call; updatePresentProductData and postCommitOrder
     * read mIsSelected from it, so both need data to have loaded first.
     */
    private BonusPoints mBonusPoints = null;
    /**
     * One-shot guard: setConsumeBalance sets it before changing the balance field, and
     * EditChangedListener clears it and ignores that change, so a programmatic edit does not
     * recalculate the balance again.
     */
    private boolean mConsumeBalanceChangedByMe = false;
    /**
     * Amounts in this file are in hundredths of the currency unit; the views divide them by 100
     * and format them with two decimals.
     */
    private BalanceInfo mBalance = new BalanceInfo();
    /**
     * From "isSetPayPassword"; checkBalancePassword uses it to choose between the verify-password
     * dialog and the set-password dialog.
     */
    private boolean mIsSetBalancePassword = false;
    /**
     * Inner helper that owns the summary lines, the final payable amount and the largest usable
     * balance; every toggle handler ends by redrawing it.
     */
    private SummaryInfoHelper mSummaryInfoHelper = new SummaryInfoHelper();
    private List<GreetingCardInfo> mGreetingCardInfoList = new ArrayList<GreetingCardInfo>();
    private List<PackingTypeInfo> mPackingTypeInfoList = new ArrayList<PackingTypeInfo>();
    /**
     * -1 means nothing is saved; selectPaymentById ignores -1, so the server's defaultPay flags
     * decide.
     */
    private int mLastSelectedPaymentId = -1;
    private List<PaymentTypeInfo> mPaymentTypeInfoList = new ArrayList<PaymentTypeInfo>();
    /**
     * Warning line shown when the server accepts fewer presents than were picked.
     */
    private TextView mPresentsTips;

    // ===========================================================================
    private static final int ALIPAY_PAYMENT_ID = 100;
    /**
     * These ids serve two purposes: they are the values getPaymentLayoutId returns for each pay
     * code, and updatePaymentTypeUI sets them as the view ids of the payment rows so
     * SelectPaymentOnClickListener can find each row with findViewById.
     */
    private static final int WECHAT_PAYMENT_ID = 101;
    private static final int PAYMENT_ID_BALANCE = 102;
    private static final int PAYMENT_ID_KUAIQIAN = 103;//快钱支付
    private static final int PAYMENT_ID_QQ = 104;
    private static final int PAYMENT_ID_PAYPAL = 105;
    /**
     * Only two thumbnail slots exist; updateProductUI fills at most these two and shows the "more"
     * icon for anything beyond.
     */
    private static final int[] IdOfImageView = {R.id.iv_productImage1, R.id.iv_productImage2};
    /**
     * getPaymentLayoutId indexes this array by position, so the order here has to match the
     * pay-code branches there (alipayApp, wx_pay, balance, ninebill_pay, qq_pay, paypal).
     */
    private static final int[] PAYMENT_LAYOUT_ID = {ALIPAY_PAYMENT_ID, WECHAT_PAYMENT_ID, PAYMENT_ID_BALANCE, PAYMENT_ID_KUAIQIAN, PAYMENT_ID_QQ,PAYMENT_ID_PAYPAL};

    /**
     * Coupon row views, looked up once in initUserCouponUI and updated by changeCouponSelectStatus
     * and updateUserConpon.
     */
    private ImageView couponSelectStatus;
    private TextView couponAvailableCount;
    private TextView couponPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist they win over setInitedData: a missing "skuId" or "buyNum" key
        // reads as 0 and overwrites what was set before; without arguments the earlier values
        // stay.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSkuId = bundle.getLong("skuId");
            mIsbonded = bundle.getBoolean("isBonded", false);
            mbuyNum = bundle.getInt("buyNum", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_filling, container, false);
        // The root view has to be registered first, because initUI and every later lookup go
        // through mRootView.
        setRootView(v);

        initUI();
        // Loaded before any data arrives so that updatePaymentTypeInfo can restore the saved
        // choice when the response comes in.
        loadLastSelectedPaymentId();

        WechatV3PaymentFacade paymentFacade = new WechatV3PaymentFacade(getActivity());
        // The support checks run before the cache load is started, so the flags are ready when
        // updatePaymentTypeInfo filters the payment list.
        mIsWechatSupport = paymentFacade.isPaymentSupported();
        QQOpenPayFacade qqPaymentFacade = new QQOpenPayFacade(getActivity());
        mIsQQSupport = qqPaymentFacade.onBtnIsMqqSupportPay();
        // Called only to create the PayPal facade singleton with this activity; payForOrder,
        // onActivityResult and onDestroy later get the same instance.
        PaypalPaymentFacade.getInstance(getActivity());
        OrderFillingDataCache cache = OrderFillingDataCache.getInstance();
        // The cache holds this fragment so that the static response listeners can find it;
        // onDestroy sets it back to null.
        cache.initWithFragment(this);
        // Points exchange needs only the sku id; a normal purchase also sends the bonded flag and
        // quantity.
        if (ORDER_TYPE_BONUS_POINT_EXCHANGE == mOrderType) {// "积分兑换"
            cache.setPointsExchangeParamUrl(mSkuId);
        }else {
            cache.setLoadUrlParam(mIsbonded, mSkuId, mbuyNum);
        }
        // Forces a fresh fetch even if the cache has an earlier result, then shows the loading
        // view while the data is read.
        cache.forceReload();// 重载数据
        cache.updateUIInfo(getActivity(), mDialogLoadingDataView);
        // Cleared here so that a later onResume only reacts when the login screen sets the flag
        // again.
        LoginFragment.isBackFromLogin = false;
        return v;
    }



    private void setAddressListUpdateListener() {
        // The listener goes onto the static upSelectAddress object, so it replaces any listener
        // set before and writes the chosen address back into this fragment.
        AddressListFragment.upSelectAddress.setmUpdatedListener(new AddressListFragment.OnAddressUpdatedListener() {
            public void onUpdated(PackageReceiver receiver) {
                mDefaultReceiver = receiver;
                fillAddressUI(receiver);
            }
        });
    }


    /**
     * @param
     *            orderType : ORDER_TYPE_COMMON "购买商品," ORDER_TYPE_BONUS_POINT_EXCHANGE
     *            "积分兑换"
     * @param
     *            skuId ：skuId
     * @param
     *            buyNum ：购买SKU数量
     */
    public void setInitedData(int orderType, long skuId, int buyNum) {
        // Meant to be called on a new instance before it is attached; onCreate may then overwrite
        // the sku id and quantity from arguments.
        mOrderType = orderType;
        mSkuId = skuId;
        mbuyNum = buyNum;
    }




    @Override
    public void onResume() {
        super.onResume();
        // Returning from the login screen, which sets this flag, closes the whole activity instead
        // of showing this screen again.
        if (LoginFragment.isBackFromLogin) {//代表从登陆页面后退
                LoginFragment.isBackFromLogin = false;
                getActivity().finish();
        }
        // Once an order has been created, coming back here (for example after leaving a payment
        // app) does not reopen the form; the user goes to the order list, and CLEAR_TOP removes
        // the activities above ModuleActivity.
        if (mOrderNum != null) {
            Context context = GlobalInfo.getInstance().getApplicationContext();
            getString(R.string.order_confirmation_payment_cancel);
            Intent intent = new Intent(context, ModuleActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            OrdersListFragment nextFragment = new OrdersListFragment();
            // The next fragment is handed to FragmentSwitcher before the activity starts so that
            // ModuleActivity has something to show.
            FragmentSwitcher.getInstance().setNextFragment(nextFragment);

            startActivity(intent);

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, CommitOrderResponseListener, SelectRedpacketResponseListener and the other
        // static listeners find no fragment and skip their work.
        OrderFillingDataCache.getInstance().setFragment(null);
        // Releases the PayPal facade created in onCreateView.
        PaypalPaymentFacade.getInstance(getActivity()).onDestroy();
    }

    // ========================================================================
    private void initUI() {
        // Every section starts hidden or empty here; the matching update* methods in updateData
        // show them once the server data is in. The checkout bar is set to 0 first so its button
        // works before any summary exists.
        FooterBar.hideFooterBar(getActivity());
        // ====address info ====
        View layout = mRootView.findViewById(R.id.layout_addressInfo);
        layout.setOnClickListener(new AddressInfoOnClickListener());
        // ====checkout bar===
        updateCheckoutBarInfo(0);
        // === summary===
        mLayoutOfSummary = (ViewGroup) mRootView.findViewById(R.id.layout_summary);
        // Cached because AvailablePresentProductReadListener updates this text after each server
        // check.
        mPresentsTips = (TextView) mRootView.findViewById(R.id.tv_orders_filling_presents_tips);
        // === product info===
        initProductUI();
        // === red packet info===
        initRedpacketUI();
        // === user coupon info===
        initUserCouponUI();
        // === bonus points info===
        initBonusPoitnsUI();
        // === user blance===
        initBalanceUI();
        // === gift packing type===
        initPackingTypeInfoUI();
        // === GreetingCardInfo===
        initGreetingCardInfoUI();
        // === payment===
        initPaymentTypeUI();
        // === comment===
        initCommentInfoUI();
        // === 赠送商品、失效商品===
        initPresentProductUI();
        // Both list sections need getItemViewTypeHelperManager, which the present list creates
        // first; the failure helper it also builds is needed later by updateFailureProducts.
        initFailureProductUI();
    }

    private void initPresentProductUI() {
        // The adapter starts with the empty list from getPresentProductData; that call also
        // refills mSelectedPresentProductData from the cart, which the check below uses.
        presentListView = (UnscrollableListView) mRootView.findViewById(R.id.list_present_product);
        presentProductAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(),
                getPresentProductData());
        presentListView.setAdapter(presentProductAdapter);
        // With no picked presents the whole present block, the list's parent, is hidden.
        if (mSelectedPresentProductData.size() <= 0) {//整个赠送内容隐藏
            ((View)presentListView.getParent()).setVisibility(View.GONE);
        }
    }

    private void initFailureProductUI() {
        failureListView = (UnscrollableListView) mRootView.findViewById(R.id.list_failure_product);
        // Starts empty; updateFailureProducts fills it or hides the block.
        failureProductAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        failureListView.setAdapter(failureProductAdapter);
    }

    /**
     * Created lazily and shared by the present and failure lists; it also creates
     * mPresentViewTypeHelper and mFailureViewTypeHelper, which getPresentProductData and
     * updateFailureProducts assign to items.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mPresentViewTypeHelper = new PresentProductItemViewTypeHelper(getActivity(), R.layout.present_product_item);
            mTypeHelperManager.addType(mPresentViewTypeHelper);
            mFailureViewTypeHelper = new FailureProductItemViewTypeHelper(getActivity(), R.layout.failure_product_item);
            mTypeHelperManager.addType(mFailureViewTypeHelper);
        }
        return mTypeHelperManager;
    }

    private List<ItemViewData> getGridData() {
        return new ArrayList<ItemViewData>();
    }

    /**
     * Copies the SampleItems marked mIsSelected in the cart's sample data into
     * mSelectedPresentProductData and makes them use the present row layout. The returned list is
     * a new empty one, so the adapter shows nothing until updatePresentProducts sets the filtered
     * list.
     */
    private List<ItemViewData> getPresentProductData() {
        mSelectedPresentProductData.clear();
        AvailableSampleData sampleData = (AvailableSampleData) ShoppingcartFragment.getSampleData();
        // No sample data or no sample list simply leaves the selection empty.
        if (sampleData != null) {
            List<ItemViewData> datas = sampleData.mSampleList;
            if (datas != null) {
                for (ItemViewData d : datas) {
                    SampleItem item = (SampleItem) d;
                    if (item.mIsSelected) {
                        mSelectedPresentProductData.add(item);
                        item.mItemViewTypeHelper = mPresentViewTypeHelper;
                    }
                }
            }
        }
        // The collected items are not returned; the adapter gets them later through setListData.
        return new ArrayList<ItemViewData>();
    }

    /**
     * Keeps only the picked presents whose sku id appears in the server's presents.info array,
     * then hands the result to the adapter. Example: picked skus 11, 12 and 13 with info ids [12]
     * leave only 12. A missing "presents" or "info", or an empty info array, clears the whole
     * selection.
     */
    public void updatePresentProducts(JSONObject jsonObject) {
        try {
            if (jsonObject.isNull("presents")) {
                mSelectedPresentProductData.clear();
            } else {
                jsonObject = jsonObject.getJSONObject("presents");
                if (!jsonObject.isNull("info")) {
                    ArrayList<Integer> skuIds = new ArrayList<Integer>();
                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int skuId = jsonArray.getJSONObject(i).getInt("id");
                        skuIds.add(skuId);
                    }

                    if (skuIds.size() == 0) {//当前赠送商品为空时
                        mSelectedPresentProductData.clear();
                    }
                    // An explicit iterator is used so entries can be removed while the list is
                    // walked.
                    Iterator iterator = mSelectedPresentProductData.iterator();
                    while (iterator.hasNext()) {
                        SampleItem item = (SampleItem) iterator.next();
                        boolean isDelete = true;
                        for (Integer integer : skuIds) {
                            // A SampleItem stays only if its sku id matches some id from the
                            // response; the loop keeps looking after a match, which does not
                            // change the result.
                            if (item.mSkuId == integer) {
                                isDelete = false;
                            }
                        }
                        if (isDelete) {
                            iterator.remove();
                        }
                    }
                }else{
                    mSelectedPresentProductData.clear();
                }
            }
            // Must run after pruning so the adapter shows exactly the items that survived.
            presentProductAdapter.setListData(mSelectedPresentProductData);
            // The block is hidden once the list becomes empty.
            if (mSelectedPresentProductData.size() <= 0) {//整个赠送内容隐藏
                ((View)presentListView.getParent()).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A malformed presents object is only logged; whatever was pruned before the error
            // stays pruned.
            e.printStackTrace();
        }
    }

    private int initCommentInfoUI() {
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_comment);
        View view = layout.findViewById(R.id.layout_commentControler);
        View targetLayout = layout.findViewById(R.id.et_comment);
        // Tapping the comment header shows or hides the comment box through the shared visibility
        // toggle.
        view.setOnClickListener(new ShowItemsOnClickListener(targetLayout));
        return 0;
    }

    /**
     * Shows finalAmount (in hundredths) as the checkout total. The first call also hides the
     * parent of the selection-status icon and wires the checkout button; mIsCheckbarInited keeps
     * that setup from running twice.
     */
    private void updateCheckoutBarInfo(int finalAmount) {
        View layout = mRootView.findViewById(R.id.layout_checkout_bar);
        if (!mIsCheckbarInited) {
            View view = layout.findViewById(R.id.iv_selectedProductsStatus);
            ((View) view.getParent()).setVisibility(View.GONE);
            Button button = (Button) layout.findViewById(R.id.btn_checkout);
            button.setText(getActivity().getString(R.string.order_confirmation_checkout));
            button.setOnClickListener(new CheckoutOnClickListener());
            mIsCheckbarInited = true;
        }
        String text = Utility.getInstance().getMoneyFormatText(finalAmount);
        TextView viewOfFinalAmount = (TextView) layout.findViewById(R.id.tv_totalPrice);
        viewOfFinalAmount.setText(text);
    }

    /**
     * Asks the server which picked presents still qualify once the current coupon, red packets and
     * points are applied. It does nothing when no presents are picked, which keeps discount
     * toggles from sending a request for nothing.
     */
    private void updatePresentProductData() {
        if (mSelectedPresentProductData == null || mSelectedPresentProductData.size() == 0) {
            return;
        }
        String presents = "";
        for (ItemViewData data : mSelectedPresentProductData) {
            SampleItem sampleItem = (SampleItem) data;
            // Builds a comma-joined sku list; example: skus 11 and 12 give "11,12," and the
            // substring below cuts the trailing comma to "11,12".
            presents += sampleItem.mSkuId + ",";
        }
        if (!TextUtils.isEmpty(presents)) {
            presents = presents.substring(0, presents.length() - 1);
        } else {
            return;
        }
        CouponItemData couponItemData = getSelectedCoupon();
        String couponInfos = null;
        if (couponItemData != null) {
            // Sent as "id,worth", for example "7,500" for coupon 7 worth 5.00.
            couponInfos = couponItemData.mId + "," + couponItemData.mWorth;
        }
        String bonusInfos = "";
        for (int i = 0; i < mRedPacketList.size(); i++) {
            RedPacket redPacket = mRedPacketList.get(i);
            // Red packets are joined as "id,worth" pairs separated by "@@", for example
            // "5,300@@6,200"; the last pair gets no separator.
            if (i == mRedPacketList.size() - 1) {
                bonusInfos += redPacket.mId + "," + redPacket.mWorth;
            } else {
                bonusInfos += redPacket.mId + "," + redPacket.mWorth + "@@";
            }
        }
        //积分值
        String payPoints = "";
        // Reads mBonusPoints directly, so this must not run before updateBonusPoints has created
        // it.
        if (mBonusPoints.mIsSelected) {
            payPoints = mBonusPoints.mTotalWorth + "";
        }
        try {
            // The loading dialog is closed at the start of
            // AvailablePresentProductReadListener.onResponse.
            InformationBox.getInstance().showLoadingDialog(getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("skuIds", presents);
            // Empty coupon, red-packet or points values are left out of the request instead of
            // being sent as empty strings.
            if (!TextUtils.isEmpty(couponInfos)) {
                jsonObject.put("couponInfos", couponInfos);
            }
            if (!TextUtils.isEmpty(bonusInfos)) {
                jsonObject.put("bonusInfos", bonusInfos);
            }
            if (!TextUtils.isEmpty(payPoints)) {
                jsonObject.put("payPoints", payPoints);
            }
            PostRequestHelper.postJsonInfo(Request.Method.POST, "order/confirm/checkPresents",
                    new AvailablePresentProductReadListener(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the selection flag of the picked present with this sku id and returns 1 only when it
     * was found and marked selectable, so the caller can count accepted presents; an unknown sku
     * returns 0.
     */
    public int updatePresentSelectStatus(long skuId, boolean isSelect) {
        int i = 0;
        for (ItemViewData d : mSelectedPresentProductData) {
            SampleItem sampleItem = (SampleItem) d;
            if (sampleItem.mSkuId == skuId) {
                sampleItem.mIsSelected = isSelect;
                i = (isSelect ? 1 : 0);
                break;
            }
        }
        return i;
    }

    private class AvailablePresentProductReadListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // Dismissed before parsing so the dialog also closes on an error response.
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser dataParser = new BaseCommDataParser();
            if (dataParser.parse(response) == 0) {
                try {
                    // Each element is {skuId, status}; status decides whether that present stays
                    // selectable.
                    JSONArray array = response.getJSONObject("data").getJSONArray("presents");
                    if (array != null) {
                        int presentSelectCount = 0;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            long skuId = jsonObject.getLong("skuId");
                            boolean isSelect = jsonObject.getBoolean("status");
                            presentSelectCount += updatePresentSelectStatus(skuId, isSelect);
                        }

                        // The warning appears only when some presents were rejected; example: 3
                        // picked and 2 accepted shows the tip with 2 and 3 filled in.
                        if(mSelectedPresentProductData.size()!=presentSelectCount){
                            mPresentsTips.setText(String.format(getString(R.string.orders_filling_product_tips),presentSelectCount,mSelectedPresentProductData.size()));
                            mPresentsTips.setVisibility(View.VISIBLE);
                        }else{
                            mPresentsTips.setVisibility(View.GONE);
                        }
                    }
                    // Refreshes the rows so their selection marks match the flags just updated.
                    presentProductAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when it has taken over the flow (a prompt or a password dialog was shown) and
     * false when the caller can submit right away. A password is needed when the chosen method is
     * "balance", or when the balance deduction is ticked with a positive amount typed in.
     */
    public boolean checkBalancePassword() {
        boolean flag = true;
        PaymentTypeInfo paymentType = getSelectedPaymentType();
        // With no payment chosen it prompts and still returns true, so CheckoutOnClickListener
        // does not submit.
        if (paymentType == null) {
            String text = getActivity().getString(R.string.order_confirmation_payment_prompt);
            InformationBox.getInstance().showBox(getActivity(), text);
        } else {
            EditText editText = (EditText) mRootView.findViewById(R.id.et_consumedBalance);
            double balanceValue = 0d;
            try {
                // Text that does not parse as a number counts as 0, so only the selected-payment
                // test can ask for a password.
                balanceValue = Double.parseDouble(editText.getText().toString());
            } catch (Exception e) {

            }
            if (paymentType.mPayCode.equals("balance") || (mBalance.mIsSelected && balanceValue > 0d)) {
                // The password from the verify dialog is checked by the server; on success
                // CheckBalancePasswordResponseListener calls postCommitOrder.
                if (mIsSetBalancePassword) {
                    showBalancePasswordDialog();
                } else {
                    showNotSetBalancePasswordDialog();
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Validates the form and posts the order. Returns 2 when the address or ID code is missing, 1
     * when no payment is chosen or the balance field is not a number, and 0 once the request is
     * sent or an exception was logged. The response goes to CommitOrderResponseListener.
     */
    public int postCommitOrder() {
        String urlParam = "order";
        JSONObject object = new JSONObject();
        try {
            boolean isInternationalVersion = false;
            if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
                isInternationalVersion = true;
            }
            if (mDefaultReceiver == null) {
                String text = null;
                // The message also mentions the ID code only when one is required and the app is
                // not the international version.
                if (mBonded && !isInternationalVersion) {
                    text = getActivity().getString(R.string.orders_filling_no_address_and_pid);
                } else {
                    text = getActivity().getString(R.string.orders_filling_no_address);
                }
                InformationBox.getInstance().showBox(getActivity(), text);
                return 2;
            }
            Debuger.printfLog("========mBonded============ " + mBonded + " ==mIdCode== " + mDefaultReceiver.mIdCode);
            // A bonded order without an ID code opens the address editor prefilled with the
            // current receiver; when the edit is saved, the listener stores the new receiver and
            // calls postCommitOrder again, so every check runs from the start.
            if (mBonded && !isInternationalVersion && (mDefaultReceiver.mIdCode == null || "".equals(mDefaultReceiver.mIdCode))) {//需要身份证但是为空时
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name))
                        .setMessage(mIdCodeTips).setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddAddressFragment newInstance = new AddAddressFragment();
                        //监听更新地址信息
                        newInstance.setOnAddressUpdatedListener(new OnAddressUpdatedListener() {
                            @Override
                            public void onUpdated(PackageReceiver plistReceivers) {
                                mDefaultReceiver = plistReceivers;
                                fillAddressUI(plistReceivers);
                                postCommitOrder();
                            }
                        });
                        PackageReceiver mPackageReceiver = mDefaultReceiver;
                        // Copies the receiver into the shared PackageReceiverInfo that the editor
                        // opened in modify mode reads its fields from.
                        PackageReceiverInfo.getInstance().copy(mPackageReceiver);
                        newInstance.setModifiedTag(true);
                        newInstance.setIsSpeedBuy(true);
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), newInstance);                    }
                }).show();
                return 2;
            }
            object.put("addressId", mDefaultReceiver.mReceiverId);
            // =========================
            PaymentTypeInfo paymentType = getSelectedPaymentType();
            // Saved here so that parseCommitedOrderInfo can start the matching payment after the
            // server answers.
            mSelectedPaymentType = paymentType;//支付类型
            if (paymentType == null) {
                String text = getActivity().getString(R.string.order_confirmation_payment_prompt);
                InformationBox.getInstance().showBox(getActivity(), text);
                return 1;
            }
            object.put("payId", paymentType.mId);
            // Adds the selected presents and red packets as JSON arrays; each helper leaves its
            // key out when nothing is selected.
            addSampleInfo(object);
            addRedpacketInfo(object);
            GreetingCardInfo card = getSelectedGreetingCard();//增加礼品卡
            if (card != null) {
                object.put("cardId", card.mId);
            }
            PackingTypeInfo packingType = getSelectedPackingType();//包装选项
            if (packingType != null) {
                object.put("packId", packingType.mId);
            }
            CouponItemData coupon = getSelectedCoupon();//选择优惠券
            if (coupon != null) {
                object.put("userCouponId", coupon.mId);
            }

            // Sends the whole mTotalWorth when points are ticked, not the usable amount shown in
            // the summary.
            if (mBonusPoints.mIsSelected) {
                object.put("integral", mBonusPoints.mTotalWorth);
            }
            // A blank or non-numeric balance field stops the submission here with a prompt and
            // returns 1 before anything is posted.
            if (mBalance.mIsSelected) {
                EditText editText = (EditText) mRootView.findViewById(R.id.et_consumedBalance);
                double balanceValue;
                try {
                    balanceValue = Double.valueOf(editText.getText().toString());
                } catch (NumberFormatException e) {
                    String text = getActivity().getString(R.string.order_confirmation_balance_wrong_value);
                    InformationBox.getInstance().showBox(getActivity(), text);
                    return 1;
                }
                object.put("balance", balanceValue);
            }
            // For a points exchange the orderType ends up as "EXCHANGE" (the nested check always
            // matches here), together with the sku and quantity, because such an order comes from
            // a single product.
            if (ORDER_TYPE_BONUS_POINT_EXCHANGE == mOrderType) {
                object.put("orderType", "BUY_NOW");
                if (ORDER_TYPE_BONUS_POINT_EXCHANGE == mOrderType) {//用户从积分兑换商品过来，订单类型参数为EXCHANGE
                    object.put("orderType", "EXCHANGE");
                }
                object.put("skuId", mSkuId);
                object.put("buyNum", mbuyNum);
            }

            // The international version also sends the selected currency code and its exchange
            // rate.
            if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
                CurrencyType currency = CurrencyTypeHelper.getInstance().getSelectedCurrencyType();
                object.put("currencyType", currency.mCurrencyType);
                object.put("rate", currency.mExchangeRate);
            }
            //订单备注
            EditText editText = (EditText) mRootView.findViewById(R.id.et_comment);
            String comment = editText.getText().toString();
            // The remark is sent only when the comment box is not empty.
            if (comment.length() > 0) {
                object.put("remark", comment);
            }
            Debuger.printfLog(object.toString());
            // The loading view is passed so it is shown during the request; the listener takes the
            // activity only as a context.
            PostRequestHelper.postJsonInfo(Request.Method.POST, urlParam, new CommitOrderResponseListener(getActivity()), object, mDialogLoadingDataView);
            // ======statistics report==========
            EventClickReportData reportData = new EventClickReportData("OrderConfirm");
            reportData.appendParam("EventClick", "订单确认-去付款");//点击去付款
            StatisticsDataHelper.getInstance().report(reportData);
            reportData = new EventClickReportData("OrderConfirm_GoPay");
            reportData.appendParam("PayMethod", getPaymentMethod(paymentType.mPayCode))
                    .appendParam("remarks", TextUtils.isEmpty(comment) ? "无留言" : "有留言")
                    .appendParam("money", ShoppingcartFragment.getMoneyValue(mSummaryInfoHelper.mFinalAmountShouldPay));
            StatisticsDataHelper.getInstance().report(reportData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



    /**
     * Maps a pay code to the label used in statistics via getPaymentLayoutId. Any code that is
     * none of balance, ninebill_pay, wx_pay, qq_pay or paypal, including alipayApp and unknown
     * codes, gets the last label.
     */
    public static String getPaymentMethod(String payCode) {
        String method = null;
        if (PAYMENT_ID_BALANCE == getPaymentLayoutId(payCode)) {
            method = "余额";
        } else if (PAYMENT_ID_KUAIQIAN == getPaymentLayoutId(payCode)) {
            method = "快钱";
        } else if (WECHAT_PAYMENT_ID == getPaymentLayoutId(payCode)) {
            method = "微信";
        } else if (PAYMENT_ID_QQ == getPaymentLayoutId(payCode)) {
            method = "QQ";
        }else if (PAYMENT_ID_PAYPAL == getPaymentLayoutId(payCode)) {
            method = "PAYPAL";
        }else {
            method = "支付宝";
        }
        return method;
    }

    /**
     * Collects the mSampleId (not the sku id) of each picked present still marked selected;
     * "presentIds" is left out when the array is empty.
     */
    public void addSampleInfo(JSONObject object) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < mSelectedPresentProductData.size(); i++) {
                SampleItem sample = (SampleItem) mSelectedPresentProductData.get(i);
                if (sample.mIsSelected) {
                    array.put(sample.mSampleId);
                }
            }
            if (array.length() > 0) {
                object.put("presentIds", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the ids of selected red packets into "userBonusIds"; the key is left out when none
     * is selected.
     */
    public void addRedpacketInfo(JSONObject object) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < mRedPacketList.size(); i++) {
                RedPacket redpacket = mRedPacketList.get(i);
                if (redpacket.mIsSelected) {
                    array.put(redpacket.mId);
                }
            }
            if (array.length() != 0) {
                object.put("userBonusIds", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first payment marked selected, or null; SelectPaymentOnClickListener and
     * selectPaymentById keep at most one row selected.
     */
    private PaymentTypeInfo getSelectedPaymentType() {
        PaymentTypeInfo selectedPayment = null;
        for (int i = 0; i < mPaymentTypeInfoList.size(); i++) {
            PaymentTypeInfo payment = mPaymentTypeInfoList.get(i);
            if (payment.mIsSelected) {
                selectedPayment = payment;
                break;
            }
        }
        return selectedPayment;
    }

    /**
     * First card with mIsSelected, or null when none; CheckGreetingCardOnClickListener keeps the
     * choice single.
     */
    private GreetingCardInfo getSelectedGreetingCard() {
        GreetingCardInfo info = null;
        for (int i = 0; i < mGreetingCardInfoList.size(); i++) {
            info = mGreetingCardInfoList.get(i);
            if (info.mIsSelected) {
                return info;
            }
        }
        return null;
    }

    /**
     * First packing option with mIsSelected, or null when none.
     */
    private PackingTypeInfo getSelectedPackingType() {
        PackingTypeInfo info = null;
        for (int i = 0; i < mPackingTypeInfoList.size(); i++) {
            info = mPackingTypeInfoList.get(i);
            if (info.mIsSelected) {
                return info;
            }
        }
        return null;
    }

    /**
     * First selected coupon, or null; changeCouponSelectStatus leaves at most one selected, so
     * this is the one sent as userCouponId.
     */
    private CouponItemData getSelectedCoupon() {
        CouponItemData data = null;
        for (int i = 0; i < mCouponList.size(); i++) {
            data = mCouponList.get(i);
            if (data.mIsSelected) {
                return data;
            }
        }
        return null;
    }

    /**
     * Static, so it does not keep the fragment alive; it fetches the live fragment from the cache
     * and drops the response if the fragment is gone.
     */
    public static class CommitOrderResponseListener implements Response.Listener<JSONObject> {
        private Context context = null;

        public CommitOrderResponseListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();
            Debuger.printfLog("CommitOrderResponseListener::onResponse");
            OrderFillingFragment fragment = (OrderFillingFragment) OrderFillingDataCache.getInstance().getFragment();
            if (fragment != null) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                // A non-zero parse result means the server refused the order; its message is shown
                // and no payment is started.
                if(baseParser.parse(response) != 0){
                    baseParser.getErrorCode();
                    InformationBox.getInstance().SuperToast(fragment.getActivity(), baseParser.getMessage());
                } else  {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        // On success only the "data" object is passed on.
                        fragment.parseCommitedOrderInfo(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Handles a created order: it fills PaidTradeInfo, reports the order, and records mOrderNum so
     * onResume redirects later. Balance-paid or already-paid orders go straight to the success
     * page; the rest start payment through payForOrder. The reload of the cart count runs first,
     * even if parsing fails afterwards.
     */
    private int parseCommitedOrderInfo(JSONObject jsonData) {
        // result
        FooterBar.ShopcartProductCountReader.getInstance().load(null);

        try {
            // Set before parsing, so it is true even when a field below is missing.
            mIsOrderNumberCreated = true;
            int amount = jsonData.getInt("orderTotalFee");
            String orderNo = jsonData.getString("orderNo");
            String transactionPaymentCode = jsonData.getString("payMethod");
            boolean hasPaid = jsonData.getBoolean("hasPaid");
            PaymentTypeInfo paymentType = getSelectedPaymentType();
            // The total is converted to the current currency and rounded up; example: a converted
            // value of 1234.2 becomes 1235.
            amount = (int) Math.ceil(CurrencyTypeHelper.getInstance().getCurrentCurrencyPrice(amount));
            PaidTradeInfo.getInstance().mAmount = amount;
            PaidTradeInfo.getInstance().mOrderNumber = orderNo;
            PaidTradeInfo.getInstance().mTotalPackage = mTotalPackage;
            // The current selection must not be null here, because its code is read directly.
            PaidTradeInfo.getInstance().mPaymentCode = paymentType.mPayCode;
            PaidTradeInfo.getInstance().mProductList = mProductInfoList;
            // Must follow the PaidTradeInfo assignments, because reportOrderData reads the order
            // number and package count from there.
            reportOrderData();//订单信息报告
            mOrderNum = orderNo;//给定参数
            // For a balance payment or an order the server marks hasPaid, the amount shown on the
            // success page is replaced by "balancePayFee".
            if (PAYMENT_ID_BALANCE == getPaymentLayoutId(paymentType.mPayCode) || hasPaid) {//余额支付或已支付
                PaidTradeInfo.getInstance().mAmount = jsonData.getInt("balancePayFee");
                goPaymentSucceessFragment(orderNo);//支付成功界面
            }else {
                // Uses the payment type saved at submit time and the converted amount.
                payForOrder(getActivity(), mSelectedPaymentType.mPayCode, mProductInfoList, orderNo, amount,mTotalPackage, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sends the order number, package count and product ids as a business report; it reads
     * PaidTradeInfo, so it must run after that is filled.
     */
    private void reportOrderData() {
        BusinessReportData reportData = new BusinessReportData();
        reportData.appendParam("act", "/order")
                .appendParam("order_id", String.format("%s", PaidTradeInfo.getInstance().mOrderNumber))
                .appendParam("sales", String.format(Locale.US, "%d", PaidTradeInfo.getInstance().mTotalPackage));
        appendSkusAndProductIds(reportData, mProductInfoList);
        StatisticsDataHelper.getInstance().report(reportData);
    }

    /**
     * Adds comma-separated sku and product ids in list order; example: skus 7 and 9 with products
     * 3 and 4 give "7,9" and "3,4". Locale.US keeps the digits ASCII. Every item must be a
     * ShopcartProductItem; a null list is passed to the verifier and otherwise skipped.
     */
    public static void appendSkusAndProductIds(BusinessReportData reportData,
                                               List<ItemViewData> productList) {
        Debuger.Verifier.getInstance().verify(productList != null);
        if (productList != null) {
            String strSkus = "";
            String strProductIds = "";
            for (int i = 0; i < productList.size(); i++) {
                ShopcartProductItem product = (ShopcartProductItem) productList.get(i);
                if (strSkus.length() != 0) {
                    strSkus += ",";
                }
                strSkus += String.format(Locale.US, "%d", product.mSkuId);
                if (strProductIds.length() != 0) {
                    strProductIds += ",";
                }
                strProductIds += String.format(Locale.US, "%d", product.mProductId);
            }
            reportData.appendParam("sku_ids", strSkus).appendParam("product_ids", strProductIds);
        }
    }

    private static void goPaymentSucceessFragment(String orderNo) {
        Context context = GlobalInfo.getInstance().getContext();
        String title = context.getString(R.string.order_confirmation_pay_success_title);

        // Uses the application-wide context because callers such as AlipayResultListener may run
        // when this fragment is gone.
        UIHelper.gotoPaySuccess(context, orderNo, 1, title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handed only to the PayPal facade; super is not called.
        PaypalPaymentFacade.getInstance(getActivity()).onActivityResultProcess(requestCode,resultCode,data);
    }

    /**
     * Payment callbacks from the WeChat facade; on error it toasts and goes to the order list, but
     * only while the fragment and its activity still exist.
     */
    public static class AppWechatPaymentErrorListener implements WechatV3PaymentFacade.WechatPaymentErrorListener {
        @Override
        public void onError(String message) {
            BaseFragment fragment = OrderFillingDataCache.getInstance().getFragment();
            if (fragment != null && fragment.getActivity() != null) {
                InformationBox.getInstance().SuperToast(fragment.getActivity(), message);
                goOrderList();// 微信支付失败跳转到订单列表
            }
        }
    }

    /**
     * Callbacks from the QQ payment facade; it keeps the context given by payForOrder.
     */
    public static class QQPaymentListener implements QQOpenPayFacade.QQPaymentListener {
        private Context mContext = null;

        public QQPaymentListener(Context conetxt) {
            mContext = conetxt;
        }

        public void onError(String message, int code) {
            // 错误信息可以是网络错误信息、签名错误信息
            Debuger.printfLog("---- payment error ----");
            Debuger.printfLog("code:" + code + "," + message);
            String text = message;
            // An empty error message is replaced by the app's generic payment-error text.
            if (TextUtils.isEmpty(message)) {
                text = mContext.getString(R.string.order_confirmation_payment_error);
            }
            InformationBox.getInstance().Toast(mContext, text);
            goOrderList();// QQ支付失败跳转到订单列表
        }

        @Override
        public void onSuccess() {
            // Success first tells the server the order is being paid, then opens the success page
            // for the order number saved in PaidTradeInfo.
            PostJsonNoticeServer();//通知服务器订单进入支付中
            String title = mContext.getString(R.string.order_confirmation_pay_success_title);
            UIHelper.gotoPaySuccess(mContext,
                    PaidTradeInfo.getInstance().mOrderNumber, 1, title);
        }

    }

    /**
     * 给接口发送信息
     */
    public static void PostJsonNoticeServer() {
        // Puts the order number from PaidTradeInfo into the query string, so payForOrder or
        // parseCommitedOrderInfo must have set it first; the reply is only logged by
        // ResponseListener.
        PostRequestHelper.postJsonInfo(Request.Method.POST, "order/updateToPaying?orderNo=" + PaidTradeInfo.getInstance().mOrderNumber, new ResponseListener(), null);
    }

    /**
     * 跳转到订单列表页面
     */
    public static void goOrderList() {
        Context context = GlobalInfo.getInstance().getContext();
        // The application-wide context is used so this works from static listeners after the
        // fragment is gone; CLEAR_TOP returns to an existing ModuleActivity.
        Intent intent = new Intent(context, ModuleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        OrdersListFragment nextFragment = new OrdersListFragment();
        FragmentSwitcher.getInstance().setNextFragment(nextFragment);
        context.startActivity(intent);
    }

    /**
     * Starts payment for a created order; it is static so other screens can call it. It first
     * stores the trade in PaidTradeInfo and reports it to TalkingDataFacade, always with "CNY" as
     * the currency, then picks the facade from getPaymentLayoutId(payCode). Each facade reports
     * back through the listener set here.
     */
    public static int payForOrder(Activity context, String payCode,
                                  List<ItemViewData> productList, String orderNumber, int totalAmount,
                                  int totalPackage, boolean flag) {
        Debuger.printfLog("=============== payForOrder ===============");
        PaidTradeInfo.getInstance().mAmount = totalAmount;
        PaidTradeInfo.getInstance().mOrderNumber = orderNumber;
        PaidTradeInfo.getInstance().mTotalPackage = totalPackage;
        PaidTradeInfo.getInstance().mProductList = productList;
        PaidTradeInfo.getInstance().mPaymentCode = payCode;

        TalkingDataFacade.getInstance().onPlaceOrder(GlobalInfo.getInstance().getAccountInfo().mUserId,
                orderNumber, productList, totalAmount, "CNY");
        TalkingDataFacade.getInstance().onPayForOrder(GlobalInfo.getInstance().getAccountInfo().mUserId,
                orderNumber, totalAmount, "CNY", payCode);
        // talkingdata

        context.getString(R.string.orders_filling_order_name);
        String text = context.getString(R.string.orders_filling_trade_brief);

        // The balance branch starts nothing, since parseCommitedOrderInfo has already sent balance
        // payments to the success page.
        if (PAYMENT_ID_BALANCE == getPaymentLayoutId(payCode)) {//余额支付

        }else {
            if (PAYMENT_ID_KUAIQIAN == getPaymentLayoutId(payCode)) {//快钱支付
                // The ninebill_pay web page gets the order, total amount, a fixed quantity of 1
                // and the first product's id, so productList must not be empty.
                ShopcartProductItem product = (ShopcartProductItem)productList.get(0);
                String url = GlobalInfo.getInstance().getDomain() + "pay/kuaiqian";
                Debuger.printfLog(url);
                Intent it = new Intent();
                it.putExtra("com.tordevan.WebViewActivity_Url", url);
                it.putExtra("OrderId", orderNumber);
                it.putExtra("orderAmount", totalAmount);//总金额
                it.putExtra("productNum", 1);
                it.putExtra("productId", product.mProductId);
                it.setClass(context, NineNineBillPayWebView.class);
                context.startActivity(it);
            }else if (WECHAT_PAYMENT_ID == getPaymentLayoutId(payCode)) {
                WechatV3PaymentFacade paymentFacade = new WechatV3PaymentFacade(context);
                paymentFacade.setErrorListener(new OrderFillingFragment.AppWechatPaymentErrorListener());
                // The WeChat trade uses the trade-brief text as its description and the amount in
                // hundredths as given.
                WechatV3PaymentFacade.WechatTradeInfo trade = new WechatV3PaymentFacade.WechatTradeInfo(text, "", orderNumber, totalAmount);
                trade.setDomain(GlobalInfo.getInstance().getDomain());
                paymentFacade.pay(trade);
            }else if(PAYMENT_ID_QQ == getPaymentLayoutId(payCode)){
                QQOpenPayFacade paymentFacade = new QQOpenPayFacade(context);
                QQOpenPayFacade.QQTradeInfo trade = new QQOpenPayFacade.QQTradeInfo(orderNumber);
                paymentFacade.setErrorListener(new OrderFillingFragment.QQPaymentListener(context));
                trade.setDomain(GlobalInfo.getInstance().getDomain());
                paymentFacade.pay(trade);
            }else if(PAYMENT_ID_PAYPAL == getPaymentLayoutId(payCode)){
                PaypalPaymentFacade facade = PaypalPaymentFacade.getInstance(context);
                facade.pay(new PaypalPaymentFacade.PaypalTradeInfo(orderNumber,totalAmount));
            }else{//alipay
                AlipayFacade alipay = new AlipayFacade(context);
                alipay.setResultListener(new AlipayResultListener());
                // Alipay gets the amount as formatted text from getMoneyFormatText(totalAmount,
                // false) rather than as hundredths.
                String strAmount = Utility.getInstance().getMoneyFormatText(totalAmount, false);

                String productBrief = context.getString(R.string.orders_filling_trade_brief);
                AlipayFacade.TradeInfo trade = new AlipayFacade.TradeInfo(text, productBrief,
                        orderNumber, strAmount);
                alipay.pay(trade);
            }
        }

        return 0;
    }

    /**
     * Handles the Alipay result message. Only what == 1 carries a Result string; on "9000" it
     * opens the success page, notifies the server and returns. Every other path, including other
     * message codes, shows the matching toast where there is one and ends at the order list.
     */
    public static class AlipayResultListener implements AlipayFacade.ResultListener {
        @Override
        public void onPayResult(Message msg) {
            Context context = GlobalInfo.getInstance().getContext();
            switch (msg.what) {
                case 1: {
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String text = context.getString(R.string.orders_filling_payment_success);
                        InformationBox.getInstance().SuperToast(context, text);
                        goPaymentSucceessFragment(PaidTradeInfo.getInstance().mOrderNumber);//跳转到支付成功界面
                        PostJsonNoticeServer();//给接口发送信息
                        return;
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000” 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            String text = context
                                    .getString(R.string.orders_filling_payment_processing);
                            InformationBox.getInstance().SuperToast(context, text);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            String text = context.getString(R.string.orders_filling_payment_failure);
                            InformationBox.getInstance().SuperToast(context, text);
                        }
                    }
                }
                break;
                default:
                    break;
            }
            goOrderList();// 支付宝支付未成功时跳转到订单列表
        }
    }

    /**
     * Convenience overload that draws into this fragment's own root view.
     */
    private int fillAddressUI(PackageReceiver receiver) {
        return fillAddressUI(receiver, mRootView);
    }

    private int fillAddressUI(PackageReceiver receiver, View rootView) {
        int flag = 0;
        View layout = rootView.findViewById(R.id.layout_addressInfo);
        View layoutAdd = rootView.findViewById(R.id.layout_content);
        // A null receiver or id -1 hides the address card, shows the "add address" layout with its
        // own click handler, and returns -1; the other path returns 0.
        if (receiver == null || -1 == receiver.mReceiverId) {//没有地址信息
            receiver = new PackageReceiver();
            flag = -1;
            layout.setVisibility(View.GONE);
            layoutAdd.setVisibility(View.VISIBLE);
            layoutAdd.setOnClickListener(new AddressInfoOnClickListener());
            return flag;
        }

        layout.setVisibility(View.VISIBLE);
        layoutAdd.setVisibility(View.GONE);
        TextView view;
        view = (TextView) layout.findViewById(R.id.tv_name);
        view.setText(receiver.mName);

        view = (TextView) layout.findViewById(R.id.tv_mobilephone);
        view.setText(receiver.mMobilePhone);

        view = (TextView) layout.findViewById(R.id.tv_selectedArea);
        view.setText(receiver.mSelectedArea);

        view = (TextView) layout.findViewById(R.id.tv_detail);
        view.setText(receiver.mAddressDetail);

        view = (TextView) rootView.findViewById(R.id.tv_pid);
        View layoutPid = rootView.findViewById(R.id.layout_pid);
        // The ID row appears only when mIdCode is set, and shows mEnIdCode rather than the raw
        // code.
        if (receiver.mIdCode == null || "".equals(receiver.mIdCode)) {//没有身份证号码时隐藏此布局
            layoutPid.setVisibility(View.GONE);
        } else {
            layoutPid.setVisibility(View.VISIBLE);
            view.setText(receiver.mEnIdCode);
        }

        return flag;
    }

    /**
     * Parses "defaultAddress" into mDefaultReceiver and draws it, and sets mBonded from
     * "needIdCode", with false when the key is absent. Any parse error shows the empty-address
     * layout. mDefaultReceiver is only replaced when an address is present.
     */
    public int updateDefaultAddress(JSONObject jsonData) {
        try {
            if (!jsonData.isNull("defaultAddress")) {
                JSONObject jsonAddress = jsonData.getJSONObject("defaultAddress");
                PackageReceiver receiver = AddressListFragment.fillReceiverAddress(jsonAddress);
                if (!jsonData.isNull("idCodeTips")) {
                    mIdCodeTips = jsonData.getString("idCodeTips");
                }
                mDefaultReceiver = receiver;
                fillAddressUI(receiver);
            } else {//没有地址时
                fillAddressUI(null);
            }
            if (!jsonData.isNull("needIdCode")) {
                mBonded = jsonData.getBoolean("needIdCode");
                Debuger.printfLog(" =======================mBonded " + mBonded + " ======================= ");
            } else {
                mBonded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            fillAddressUI(null);
        }
        return 0;
    }

    public static void loadImage(ImageView viewOfImage, String imageUrl, Point size) {
        // All product thumbnails share the small default image as their placeholder.
        ImageLoaderUtils.loadImage(viewOfImage, imageUrl, R.drawable.default_product_image_small,
                size);
    }

    private int initProductUI() {
        // Thumbnails and the "more" icon stay invisible, still taking layout space, until
        // updateProductUI knows how many products there are.
        for (int i = 0; i < IdOfImageView.length; i++) {
            ImageView viewOfImage = (ImageView) mRootView.findViewById(IdOfImageView[i]);
            viewOfImage.setVisibility(View.INVISIBLE);
        }
        View view = mRootView.findViewById(R.id.iv_more);
        view.setVisibility(View.INVISIBLE);// 查看全部图标

        view = mRootView.findViewById(R.id.layout_productInfo);
        view.setOnClickListener(new ShowProductListOnClickListener());
        return 0;
    }

    /**
     * Sums the quantities into mTotalPackage and the package text; example: quantities 2 and 3
     * give 5. Only the first two products get thumbnails, and the "more" icon shows once there are
     * three or more products.
     */
    private int updateProductUI() {
        int count = 0;//商品数量
        ImageView viewOfImage = null;
        for (int i = 0; i < mProductInfoList.size(); i++) {
            ShopcartProductItem product = (ShopcartProductItem) mProductInfoList.get(i);
            count += product.mNumber;
            // Tags every product with the source label later used when the product list is opened.
            product.mFromValue="订单确认商品列表";
            // i <= 1 matches the two slots in IdOfImageView.
            if (i <= 1) {// 最多显示2个
                viewOfImage = (ImageView) mRootView.findViewById(IdOfImageView[i]);
                viewOfImage.setVisibility(View.VISIBLE);//显示图片
                // Image paths are relative to the static image domain set in updateProducts.
                String imaegUrl = ShopcartProductItem.mImageDomain + "/" + product.mImageUrl;
                loadImage(viewOfImage, imaegUrl, new Point(55, 50));
            }
        }
        int visibility = View.INVISIBLE;
        if (mProductInfoList.size() > 2) {
            visibility = View.VISIBLE;
        }
        View view = mRootView.findViewById(R.id.iv_more);
        view.setVisibility(visibility);// 查看全部图标
        mTotalPackage = count;
        String text = getActivity().getString(R.string.orders_filling_total_package);
        text = String.format(text, count);
        TextView totalPackage = (TextView) mRootView.findViewById(R.id.tv_totalPackage);
        totalPackage.setText(text);
        return 0;
    }

    /**
     * Rebuilds mProductInfoList from "items", sets the shared static image domain and the
     * postage-free flag. Entries the cart parser rejects (null) are skipped. If any key is missing
     * the exception skips updateProductUI, leaving whatever was added so far.
     */
    private int updateProducts(JSONObject jsonData) {
        mProductInfoList.clear();
        try {
            JSONArray array = jsonData.getJSONArray("items");
            ShopcartProductItem.mImageDomain = jsonData.getString("domain.product.img");
            if (!jsonData.isNull("postageFree")) {
                mIsPostageFree = jsonData.getBoolean("postageFree");
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ShopcartProductItem product = ShoppingcartFragment.fillProductItemData(item);
                if (product != null) {
                    mProductInfoList.add(product);
                }
            }
            updateProductUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Fills the disabled-items list with the failure row layout and hides the block when nothing
     * is disabled. The image domain is read again because these items use the same static field.
     */
    private int updateFailureProducts(JSONObject jsonData) {
        mFailureProductInfoList.clear();
        try {
            if (!jsonData.isNull("disabledItems")) {
                JSONArray array = jsonData.getJSONArray("disabledItems");
                ShopcartProductItem.mImageDomain = jsonData.getString("domain.product.img");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ShopcartProductItem product = ShoppingcartFragment.fillProductItemData(item);
                    if (product != null) {
                        product.mItemViewTypeHelper = mFailureViewTypeHelper;
                        mFailureProductInfoList.add(product);
                    }
                }
            }
            // An empty list only hides the block; the adapter is not given the empty list.
            if (mFailureProductInfoList.size() <= 0) {
                ((View)failureListView.getParent()).setVisibility(View.GONE);
            }else{
                failureProductAdapter.setListData(mFailureProductInfoList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void initUserCouponUI() {
        // Tapping the coupon row opens the coupon picker; the extra-payment block stays hidden
        // until a section with content shows it.
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_coupon);
        layout.setOnClickListener(new ConponSelectionOnClickListener());
        couponSelectStatus = (ImageView) mRootView.findViewById(R.id.iv_use_coupon_checkStatus);
        couponAvailableCount = (TextView) mRootView.findViewById(R.id.tv_coupon_available_count);
        couponPrice = (TextView) mRootView.findViewById(R.id.tv_coupon_price);
        layout = (ViewGroup) mRootView.findViewById(R.id.layout_extraPayment);
        layout.setVisibility(View.GONE);
    }

    /**
     * Sums the worth of every selected coupon into a single TYPE_COUPON line, which replaces the
     * previous one; example: one coupon worth 500 gives -500, shown as a 5.00 deduction. Then
     * redraws the summary and asks the server again which presents still qualify.
     */
    private void updateSummaryCouponInfo() {
        int totalValue = 0;
        for (int i = 0; i < mCouponList.size(); i++) {
            CouponItemData curCoupon = mCouponList.get(i);
            if (curCoupon.mIsSelected) {
                totalValue += curCoupon.mWorth;
            }
        }
        // summary
        SummaryItemData couponItem = new SummaryItemData(SummaryItemData.TYPE_COUPON);//优惠券
        couponItem.mName = getActivity().getString(R.string.order_confirmation_coupon);//优惠券
        couponItem.mValue = -totalValue;
        mSummaryInfoHelper.appendSummaryItem(couponItem, true);
        mSummaryInfoHelper.updateSummaryUI(mLayoutOfSummary);
        //赠送商品刷新
        updatePresentProductData();
    }

    /**
     * Toggles the coupon with selectId and deselects all others, so at most one stays selected;
     * the row icon and price follow the toggled coupon. Example: a worth of 1250 shows "-12.50".
     * The summary and present check are refreshed at the end.
     */
    public void changeCouponSelectStatus(long selectId) {
        for (int i = 0; i < mCouponList.size(); i++) {
            CouponItemData curCoupon = mCouponList.get(i);
            if (curCoupon.mId == selectId) {
                if(curCoupon.mIsSelected){//当前为选中
                    curCoupon.mIsSelected = false;
                    couponSelectStatus.setImageResource(R.drawable.gwc_gou5);
                    couponPrice.setVisibility(View.GONE);
                }else {
                    curCoupon.mIsSelected = true;
                    couponSelectStatus.setImageResource(R.drawable.gwc_gou4);
                    couponPrice.setVisibility(View.VISIBLE);
                    couponPrice.setText("-" + (String.format("%.2f", curCoupon.mWorth / 100F)));
                }
            }else {
                curCoupon.mIsSelected = false;
            }
        }
        updateSummaryCouponInfo();
    }

    /**
     * Per-row coupon toggle: after the toggle it counts the selected coupons, and when that
     * exceeds CouponItemData.mMaxCountOfUsable it shows a warning and undoes the selection without
     * redrawing.
     */
    public class CheckCouponOnClickListener implements View.OnClickListener {
        private View mLayoutOfItem = null;

        public CheckCouponOnClickListener(View layout) {
            mLayoutOfItem = layout;
        }

        @Override
        public void onClick(View v) {
            CouponItemData coupon = (CouponItemData) v.getTag();
            if(coupon.mIsSelected){//当前为选中
                coupon.mIsSelected = false;
            }else {
                coupon.mIsSelected =true;
            }
            // The limit is checked only when selecting; deselecting always goes through.
            if (coupon.mIsSelected
                    && getSelectedCount() > CouponItemData.mMaxCountOfUsable) {
                String text = v.getContext().getString(R.string.order_confirmation_exceed);
                InformationBox.getInstance().SuperToast(v.getContext(), text);
                coupon.mIsSelected = false;
            } else {
                setCheckedImageStatus(mLayoutOfItem, coupon.mIsSelected);
                updateSummaryCouponInfo();
            }
        }

        private int getSelectedCount() {
            int count = 0;
            for (int i = 0; i < mCouponList.size(); i++) {
                CouponItemData curCoupon = mCouponList.get(i);
                if (curCoupon.mIsSelected) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Sets the row's check icon for the selected or unselected state and forces it to 30dp square,
     * converted to pixels.
     */
    private void setCheckedImageStatus(View layoutOfItem, boolean isSelected) {
        ImageView iv = (ImageView) layoutOfItem.findViewById(R.id.iv_checkedStatus);
        int res = isSelected ? R.drawable.shouhuodizhi_gou : R.drawable.gwc_gou2;
        int dimen = GlobalInfo.getInstance().dip2px(30);
        WidgetController.setViewSize(iv, dimen, dimen);
        iv.setImageResource(res);
    }

    /**
     * Showing coupons also shows the extra-payment block; hiding them hides only the coupon row,
     * because other sections may still use that block.
     */
    private void updateUserCouponUI(boolean shouldShowCoupon) {
        if (shouldShowCoupon) {
            ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_coupon);
            layout.setVisibility(View.VISIBLE);
            layout = (ViewGroup) mRootView.findViewById(R.id.layout_extraPayment);
            layout.setVisibility(View.VISIBLE);
        } else {
            ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_coupon);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads coupon data when "canUseCoupon" is true or absent. It stores product ids, price map,
     * activity fee and shipping fee in CouponSelectionDataCache for the coupon picker, then fills
     * the usable and unusable lists. A missing key ends the try block before the cache lists are
     * set, but the row visibility below is still updated.
     */
    private int updateUserConpon(JSONObject jsonData) {
        CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
        mCouponList.clear();
        mUnAvailableCouponList.clear();
        boolean shouldShowCoupon = true;
        try {
            if (!jsonData.isNull("canUseCoupon")) {
                shouldShowCoupon = jsonData.getBoolean("canUseCoupon");
            }
            if (shouldShowCoupon) {
                String productIds = jsonData.getString("productIds");
                String productPriceMap = jsonData.getString("productPriceMap");
                long activityFee = jsonData.getLong("activityFee");
                long shippingFee = jsonData.getLong("shippingFee");
                cache.setActivityFee(activityFee);
                cache.setProductIds(productIds);
                cache.setProductPriceMap(productPriceMap);
                cache.setShippingFee(shippingFee);
                JSONArray array = jsonData.getJSONArray("userCoupons");
                mCouponList.addAll(parseUserCoupon(array));
                // The available-count badge is hidden when there are no usable coupons and shows
                // the count otherwise.
                if (mCouponList.size()==0){
                    couponAvailableCount.setVisibility(View.GONE);
                }else {
                    couponAvailableCount.setText(String.format(getResources().getString(R.string.orders_filling_coupon_available_count),mCouponList.size()));
                    couponAvailableCount.setVisibility(View.VISIBLE);
                }
                JSONArray unAvailableArray = jsonData.getJSONArray("userUnAvailableCoupons");
                mUnAvailableCouponList.addAll(parseUserCoupon(unAvailableArray));
            }
            cache.setUserCoupons(mCouponList);
            cache.setUserUnAvailableCoupons(mUnAvailableCouponList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateUserCouponUI(shouldShowCoupon);
        return 0;
    }

    /**
     * Parses each user coupon on its own, so one bad entry is logged and skipped without losing
     * the rest. mId is replaced by the outer user-coupon id, which is the id later sent as
     * userCouponId.
     */
    private List<CouponItemData> parseUserCoupon(JSONArray array) {
        List<CouponItemData> datas = new ArrayList<CouponItemData>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                int couponId = item.getInt("id");
                JSONObject couponItem = item.getJSONObject("coupon");
                CouponItemData coupon = ShoppingcartFragment.fillCouponInfo(couponItem);
                if (coupon != null) {
                    if(!item.isNull("notAvailableTips")){
                        coupon.mCouponStatus = item.getString("notAvailableTips");
                    }
                    coupon.mIsAvailable = item.getBoolean("available");
                    coupon.mId = couponId;
                    datas.add(coupon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datas;
    }

    /**
     * Times are epoch milliseconds (fed to Calendar.setTimeInMillis) and mWorth is in hundredths;
     * mIsSelected is changed by the row click and the server check.
     */
    public static class RedPacket {
        public long mId;
        public String mType;
        public long mStartTime;
        public long mEndTime;
        public int mWorth;
        public String mBrief;
        public boolean mIsSelected = false;
    }

    /**
     * Picks the label from mType; any type other than NORMAL, WECHAT or REFUND gets the generic
     * label. mType must not be null.
     */
    private static String getRedpacketDescription(Context context, RedPacket redPacket) {
        if (redPacket.mType.compareTo("NORMAL") == 0) {
            return context.getString(R.string.orders_filling_red_packet_common) + ":";
        } else if (redPacket.mType.compareTo("WECHAT") == 0) {
            return context.getString(R.string.orders_filling_red_packet_weixin) + ":";
        } else if (redPacket.mType.compareTo("REFUND") == 0) {
            return context.getString(R.string.orders_filling_red_packet_refund) + ":";
        }
        return context.getString(R.string.orders_filling_red_packet_other) + ":";
    }

    /**
     * Hides the red-packet block and clears any rows left from an earlier load; updateRedpackUI
     * shows them again when the list is not empty.
     */
    private void initRedpacketUI() {
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_redpacket);
        layout.setVisibility(View.GONE);
        layout = (ViewGroup) mRootView.findViewById(R.id.layout_extraPayment);
        layout.setVisibility(View.GONE);
        ViewGroup childLayout = (ViewGroup) layout.findViewById(R.id.layout_redpacketItems);
        childLayout.removeAllViews();
    }

    /**
     * Deselecting a red packet is done locally at once. Selecting one is provisional: the flag is
     * set, the row is remembered in mLayoutOfCheckingItem and the whole selection is sent to the
     * server, whose reply keeps or undoes it.
     */
    public class CheckRedpacketOnClickListener implements View.OnClickListener {
        private View mLayoutOfItem = null;

        public CheckRedpacketOnClickListener(View layout) {
            mLayoutOfItem = layout;
        }

        @Override
        public void onClick(View v) {
            RedPacket redpacket = (RedPacket) v.getTag();
            if(redpacket.mIsSelected){//当前选中
                // In this branch the flag is true, so the toggle always clears it.
                redpacket.mIsSelected = redpacket.mIsSelected ? false : true;
                setCheckedImageStatus(mLayoutOfItem, redpacket.mIsSelected);
                updateRedpacketSummaryInfo();
            }else {
                mLayoutOfCheckingItem = v;
                // Set before checkStatusWithServer so that the new packet is part of the ids being
                // checked.
                redpacket.mIsSelected = redpacket.mIsSelected ? false : true;
                checkStatusWithServer();
            }
        }
    }

    /**
     * Removes every red-packet summary line and appends one per selected packet, without merging,
     * so several can appear together; example: packets worth 300 and 200 give two lines, -300 and
     * -200. Then redraws and rechecks the presents.
     */
    private void updateRedpacketSummaryInfo() {
        mSummaryInfoHelper.removeItemByType(SummaryItemData.TYPE_REDPACAKET);
        for (int i = 0; i < mRedPacketList.size(); i++) {
            RedPacket redPacket = mRedPacketList.get(i);
            if (redPacket.mIsSelected) {
                SummaryItemData summrayItem = new SummaryItemData(
                        SummaryItemData.TYPE_REDPACAKET);
                summrayItem.mName = redPacket.mBrief;
                summrayItem.mValue = -redPacket.mWorth;
                mSummaryInfoHelper.appendSummaryItem(summrayItem, false);
            }
        }
        mSummaryInfoHelper.updateSummaryUI(mLayoutOfSummary);
        //刷新
        updatePresentProductData();
    }

    /**
     * Sends a GET to order/checkBonus with the selected ids, including the provisional one, as a
     * query such as "?bonusIds=5,8"; with none selected the query ends at "=". The reply goes to
     * SelectRedpacketResponseListener.
     */
    private void checkStatusWithServer() {
        JSONObject object = new JSONObject();
        String urlParam = "";
        boolean isFirstId = true;
        try {
            urlParam += "?bonusIds=";
            for (int i = 0; i < mRedPacketList.size(); i++) {
                RedPacket redPacket = mRedPacketList.get(i);
                if (redPacket.mIsSelected) {
                    if (isFirstId == false) {
                        urlParam += ",";
                    }
                    // Locale.US keeps the ids in ASCII digits inside the URL.
                    urlParam += String.format(Locale.US, "%d", redPacket.mId);
                    isFirstId = false;
                }
            }
            // The summary is redrawn before the server answers; red-packet lines change only when
            // updateRedpacketSummaryInfo runs.
            mSummaryInfoHelper.updateSummaryUI(mLayoutOfSummary);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "order/checkBonus" + urlParam;
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new SelectRedpacketResponseListener(getActivity()), object);
    }

    private void updateRedpackUI() {
        // An empty list leaves the section hidden as initRedpacketUI left it.
        if (mRedPacketList.size() == 0) {
            return;
        }
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_redpacket);
        layout.setVisibility(View.VISIBLE);
        layout = (ViewGroup) mRootView.findViewById(R.id.layout_extraPayment);
        layout.setVisibility(View.VISIBLE);
        ViewGroup childLayout = (ViewGroup) mRootView.findViewById(R.id.layout_redpacketItems);
        childLayout.removeAllViews();
        for (int i = 0; i < mRedPacketList.size(); i++) {
            RedPacket redPacket = mRedPacketList.get(i);
            View layoutOfItem = LayoutInflater.from(getActivity()).inflate(
                    R.layout.order_filling_repacket, null, false);
            TextView view;
            String text;
            view = (TextView) layoutOfItem.findViewById(R.id.tv_name);
            view.setText(getRedpacketDescription(getActivity(), redPacket));
            view = (TextView) layoutOfItem.findViewById(R.id.tv_worth);
            view.setText(Utility.getInstance().getMoneyFormatText(redPacket.mWorth));
            view = (TextView) layoutOfItem.findViewById(R.id.tv_expireDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(redPacket.mEndTime);
            String date = String.format("%d-%d-%d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            text = getActivity().getString(R.string.orders_filling_red_packet_expire_date);
            view.setText(text + date);
            setCheckedImageStatus(layoutOfItem, redPacket.mIsSelected);
            // The row is both the click target and the view whose icon is updated; its tag carries
            // the RedPacket the listeners read.
            layoutOfItem.setOnClickListener(new CheckRedpacketOnClickListener(layoutOfItem));
            layoutOfItem.setTag(redPacket);
            childLayout.addView(layoutOfItem);
        }
    }

    /**
     * Rebuilds the red-packet list from "bonuses"; a missing field stops the parse, keeping the
     * packets read so far, and the UI is redrawn either way.
     */
    private int updateRedpacket(JSONObject jsonData) {
        mRedPacketList.clear();
        try {
            JSONArray array = jsonData.getJSONArray("bonuses");
            Debuger.printfLog("==================== red packet ====================");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                RedPacket redPacket = new RedPacket();
                redPacket.mId = item.getLong("id");
                redPacket.mType = item.getString("type");
                redPacket.mStartTime = item.getLong("startTime");
                redPacket.mEndTime = item.getLong("endTime");
                redPacket.mWorth = item.getInt("price");
                JSONObject jsonBonus = item.getJSONObject("bonus");
                redPacket.mBrief = jsonBonus.getString("name");
                mRedPacketList.add(redPacket);
                String text = String.format("%s, %d", redPacket.mBrief, redPacket.mWorth);
                Debuger.printfLog(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateRedpackUI();
        return 0;
    }

    /**
     * Static reply handler for the red-packet check; it reaches the fragment through the cache and
     * works on the row saved in mLayoutOfCheckingItem.
     */
    public static class SelectRedpacketResponseListener implements Response.Listener<JSONObject> {
        private Context mContext = null;

        public SelectRedpacketResponseListener(Context context) {
            mContext = context;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog(">>> SelectRedpacketResponseListener >>>");
                OrderFillingFragment fragment = (OrderFillingFragment) OrderFillingDataCache.getInstance()
                        .getFragment();
                if (fragment != null) {
                    BaseCommDataParser baseParser = new BaseCommDataParser();
                    // A refused check undoes the provisional selection, shows the server message
                    // and rebuilds the red-packet summary lines.
                    if(baseParser.parse(response) != 0){
                        int errorCode = baseParser.getErrorCode();
                        ((RedPacket) fragment.mLayoutOfCheckingItem.getTag()).mIsSelected = false;
                        InformationBox.getInstance().showBox(mContext, baseParser.getMessage());
                        fragment.updateRedpacketSummaryInfo();
                    } else  {
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            boolean isOk = jsonObject.getBoolean("success");
                            // Only an accepted check updates the icon and summary; a rejection
                            // just clears the flag, and the icon was never changed on the
                            // selecting tap.
                            if (isOk) {
                                ((RedPacket) fragment.mLayoutOfCheckingItem.getTag()).mIsSelected = true;
                                fragment.setCheckedImageStatus(fragment.mLayoutOfCheckingItem, true);
                                fragment.updateRedpacketSummaryInfo();
                            } else {
                                ((RedPacket) fragment.mLayoutOfCheckingItem.getTag()).mIsSelected = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mTotalWorth is what postCommitOrder sends as "integral"; mUsableWorth and mExchangeRate give
     * the deduction shown in the summary.
     */
    public static class BonusPoints {
        public int mTotalWorth = 0;
        public int mUsableWorth;
        public float mExchangeRate;
        public int mGiftWorth;// 赠送的积分
        public boolean mIsSelected = false;
    }

    private int initBonusPoitnsUI() {
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_bonusPoints);
        layout.setVisibility(View.GONE);
        layout = (ViewGroup) mRootView.findViewById(R.id.layout_extraPayment);
        layout.setVisibility(View.GONE);
        // The points check row lives inside the extra-payment block and is wired once here.
        View view = layout.findViewById(R.id.layout_checkedBonuspoints);
        view.setOnClickListener(new CheckBonuspointsOnClickListener());
        return 0;
    }

    public class CheckBonuspointsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles use of points and recomputes the deduction as usable / rate * 100; example:
            // 500 usable points at a rate of 100 give 500, a 5.00 deduction. When deselected the
            // line becomes 0, which updateSummaryUI skips.
            mBonusPoints.mIsSelected = !mBonusPoints.mIsSelected;
            ImageView checkStatusImage = (ImageView) v.findViewById(R.id.tv_checkStatus);
            int resId = R.drawable.gwc_gou5;
            if (mBonusPoints.mIsSelected) {
                resId = R.drawable.gwc_gou4;
            }
            checkStatusImage.setImageResource(resId);
            // ===========================
            float value = mBonusPoints.mUsableWorth;// 可使用积分
            value = value / mBonusPoints.mExchangeRate * 100;//1元多少积分
            if (mBonusPoints.mIsSelected == false) {
                value = 0;
            }
            SummaryItemData summrayItem = new SummaryItemData(SummaryItemData.TYPE_BONUSPOINTS);//TYPE_BONUSPOINTS积分
            summrayItem.mName = getActivity().getString(R.string.order_confirmation_bonus_points);
            // TYPE_BONUSPOINTS is unique, so this replaces any earlier points line;
            // updateSummaryUI shows it as a bare number.
            summrayItem.mValue = (int) -value;
            mSummaryInfoHelper.appendSummaryItem(summrayItem, true);
            mSummaryInfoHelper.updateSummaryUI(mLayoutOfSummary);

            //刷新赠送商品
            updatePresentProductData();
        }
    }

    private int updateBonusPointsUI() {
        if (mBonusPoints != null) {
            TextView textView = (TextView) mRootView.findViewById(R.id.tv_present_bonus);
            // The gift-points row shows only when the order awards more than 0 points; otherwise
            // its parent is hidden.
            if(mBonusPoints!=null&&mBonusPoints.mGiftWorth>0) {
                textView.setText(mBonusPoints.mGiftWorth+"");
            }else{
                ((View)textView.getParent()).setVisibility(View.GONE);
            }
            // With no total or no usable points the section stays hidden and the checkbox cannot
            // be reached.
            if (mBonusPoints.mTotalWorth == 0 || mBonusPoints.mUsableWorth==0) {
                return 0;
            }
            ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_bonusPoints);
            layout.setVisibility(View.VISIBLE);
            layout = (ViewGroup) mRootView.findViewById(R.id.layout_extraPayment);
            layout.setVisibility(View.VISIBLE);
            TextView view;
            view = (TextView) layout.findViewById(R.id.tv_totalBonuspoints);
            view.setText(String.format("%d", mBonusPoints.mTotalWorth));
            view = (TextView) layout.findViewById(R.id.tv_usableBonuspoints);
            // Usable points are shown once divided by 100 with two decimals, and once as the raw
            // whole number in the input field.
            view.setText(String.format("%.2f", mBonusPoints.mUsableWorth / 100f));
            view = (TextView) layout.findViewById(R.id.et_consumeBunusValue);
            view.setText(String.format("%d", mBonusPoints.mUsableWorth));//积分
        }

        return 0;
    }

    /**
     * A new BonusPoints is created before parsing, so mBonusPoints is never null after the first
     * load; if a key is missing the fields read so far stay set and the rest stay 0, which hides
     * the section.
     */
    private int updateBonusPoints(JSONObject jsonData) {
        try {
            mBonusPoints = new BonusPoints();
            mBonusPoints.mTotalWorth = jsonData.getInt("maxIntegral");
            mBonusPoints.mUsableWorth = jsonData.getInt("canUseIntegral");
            mBonusPoints.mExchangeRate = jsonData.getInt("integralScale");
            mBonusPoints.mGiftWorth = jsonData.getInt("giftIntegral");
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateBonusPointsUI();
        return 0;
    }

    /**
     * Total balance in hundredths, and whether the deduction is ticked.
     */
    public static class BalanceInfo {
        public int mTotalBalance;
        public boolean mIsSelected = false;
    }

    private void initBalanceUI() {
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_balance);
        layout.setVisibility(View.GONE);
        layout = (ViewGroup) mRootView.findViewById(R.id.layout_extraPayment);
        layout.setVisibility(View.GONE);
        View view = layout.findViewById(R.id.layout_checkedBalance);
        view.setOnClickListener(new CheckBalanceOnClickListener());
        EditText balanceEdit = (EditText) layout.findViewById(R.id.et_consumedBalance);
        // The watcher is attached before setConsumeBalance(0) so the guard flag set there absorbs
        // the first change.
        balanceEdit.addTextChangedListener(new EditChangedListener());
        setConsumeBalance(0);
    }

    public class CheckBalanceOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggling reuses the amount already in the field; updateBalanceUI writes 0 to the
            // summary while unticked.
            mBalance.mIsSelected = !mBalance.mIsSelected;
            updateBalanceUI();
        }
    }

    /**
     * Checks each edit of the balance field against the order. Edits made by setConsumeBalance are
     * skipped once through mConsumeBalanceChangedByMe.
     */
    public class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置
        private final int charMaxNum = 10;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mConsumeBalanceChangedByMe) {
                mConsumeBalanceChangedByMe = false;
                return;
            }
            // Recomputes mMaxNeededBalance from the current lines before it is read.
            mSummaryInfoHelper.evaluateAmount(false);
            int maxBalance = mSummaryInfoHelper.getMaxNeededBalance();
            // The limit is the smaller of what the order still needs and the user's total balance.
            if (maxBalance > mBalance.mTotalBalance) {
                maxBalance = mBalance.mTotalBalance;
            }
            float value = 0.0f;
            try {
                if (s.length() > 0) {
                    value = Float.valueOf(s.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Debuger.printfLog(String.format("value : %f, max balance : %d ", value, maxBalance));
            // Values are compared in hundredths; example: a limit of 1500 and an input of 20 gives
            // 2000 > 1500, so the field is reset to "15.00" and the deduction ticked. A limit of 0
            // or less turns the check off.
            if ((value * 100) > maxBalance && maxBalance>0) {
                String text = getActivity().getString(R.string.order_confirmation_balance_exceed);
                text += String.format("%.2f", maxBalance / 100f);
                InformationBox.getInstance().SuperToast(getActivity(), text);
                setConsumeBalance(maxBalance / 100f);
                mBalance.mIsSelected = true;
                updateBalanceUI();
            } else if (value < 0) {
                String text = getActivity().getString(R.string.order_confirmation_balance_wrong_value);
                setConsumeBalance(0);
                InformationBox.getInstance().SuperToast(getActivity(), text);
            } else {
                // Anything under 0.01 counts as zero and unticks the deduction; a positive amount
                // ticks it.
                if (Math.abs(value) < 0.01f) {
                    mBalance.mIsSelected = false;
                } else {
                    mBalance.mIsSelected = true;
                }
                updateBalanceUI();
            }

        }

    }

    public void updateBalanceCheckStatus() {
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_balance);
        ImageView checkStatusImage = (ImageView) layout.findViewById(R.id.tv_checkStatus);
        int resId = R.drawable.gwc_gou5;
        if (mBalance.mIsSelected) {
            resId = R.drawable.gwc_gou4;
        }
        Debuger.printfLog(String.format("--------- updateBalanceCheckStatus : %s",
                mBalance.mIsSelected ? "true" : "false"));
        checkStatusImage.setImageResource(resId);
    }

    /**
     * The guard flag is set before setText because setText fires afterTextChanged at once, which
     * then clears the flag and returns. Locale.US keeps '.' as the decimal mark so Float.valueOf
     * can read the text back.
     */
    private void setConsumeBalance(float value) {
        mConsumeBalanceChangedByMe = true;
        Debuger.printfLog(">>>> setConsumeBalance");
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_balance);
        EditText edit = (EditText) layout.findViewById(R.id.et_consumedBalance);
        String text = String.format(Locale.US, "%.2f", value);
        edit.setText(text);
    }

    /**
     * Shows the balance section and writes the deduction as a unique TYPE_BALANCE line. Example:
     * "12.30" ticked becomes -1230, unticked 0. Nothing happens when the user has no balance, so
     * the section stays hidden.
     */
    private int updateBalanceUI() {
        if (mBalance.mTotalBalance == 0) {
            return 0;
        }
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_balance);
        layout.setVisibility(View.VISIBLE);
        layout = (ViewGroup) mRootView.findViewById(R.id.layout_extraPayment);
        layout.setVisibility(View.VISIBLE);

        TextView view = (TextView) layout.findViewById(R.id.tv_totalBalance);
        view.setText(Utility.getInstance().getMoneyFormatText(mBalance.mTotalBalance));
        // ===
        updateBalanceCheckStatus();
        EditText edit = (EditText) layout.findViewById(R.id.et_consumedBalance);
        String text = edit.getText().toString();
        float value = 0.0f;

        // Empty or non-numeric text counts as 0.
        try {
            if (text.length() > 0) {
                value = Float.valueOf(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBalance.mIsSelected == false) {
            value = 0.0f;
        }
        SummaryItemData summrayItem = new SummaryItemData(SummaryItemData.TYPE_BALANCE);//余额
        summrayItem.mName = getActivity().getString(R.string.order_confirmation_balance);
        summrayItem.mValue = -Math.round(value * 100);
        mSummaryInfoHelper.appendSummaryItem(summrayItem, true);
        mSummaryInfoHelper.updateSummaryUI(mLayoutOfSummary);
        return 0;
    }

    /**
     * Resets the total to 0 first so that a failed parse hides the section; the password flag
     * keeps its old value when the key is absent.
     */
    private int updateBalance(JSONObject jsonData) {
        mBalance.mTotalBalance = 0;
        try {
            if (!jsonData.isNull("isSetPayPassword")) {
                mIsSetBalancePassword = jsonData.getBoolean("isSetPayPassword");
            }
            mBalance.mTotalBalance = jsonData.getInt("maxBalance");
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateBalanceUI();
        return 0;
    }

    /**
     * mLayoutOfItem links the card to its row so updateGreetingCardItemUI can redraw it; it is
     * null until updateGreetingCardInfoUI builds the rows.
     */
    public static class GreetingCardInfo {
        public int mId = -1;
        public String mName = null;
        public int mPrice;
        public boolean mIsSelected;
        public View mLayoutOfItem = null;
    }

    private int initGreetingCardInfoUI() {
        // The card block stays hidden until there is at least one card; its header toggles the
        // item list.
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_greetingCard);
        layout.setVisibility(View.GONE);
        View view = layout.findViewById(R.id.layout_greetingCardControler);
        View targetLayout = layout.findViewById(R.id.layout_greetingCardItems);
        view.setOnClickListener(new ShowItemsOnClickListener(targetLayout));
        return 0;
    }

    /**
     * Builds one row per card, links each card to its row, and tags the row with the card for the
     * click listener; an empty list leaves the block hidden.
     */
    private void updateGreetingCardInfoUI() {
        if (mGreetingCardInfoList.size() == 0) {
            return;
        }
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_greetingCard);
        layout.setVisibility(View.VISIBLE);
        ViewGroup childLayout = (ViewGroup) mRootView.findViewById(R.id.layout_greetingCardItems);
        childLayout.removeAllViews();
        for (int i = 0; i < mGreetingCardInfoList.size(); i++) {
            GreetingCardInfo card = mGreetingCardInfoList.get(i);
            View layoutOfItem = LayoutInflater.from(getActivity()).inflate(
                    R.layout.order_filling_extra_type_item, null, false);
            card.mLayoutOfItem = layoutOfItem;
            updateGreetingCardItemUI(card);
            layoutOfItem.setOnClickListener(new CheckGreetingCardOnClickListener(layoutOfItem));
            layoutOfItem.setTag(card);
            childLayout.addView(layoutOfItem);
        }
    }

    /**
     * Redraws a single card row with name, price divided by 100 and check icon; cards without a
     * row are skipped.
     */
    private void updateGreetingCardItemUI(GreetingCardInfo card) {
        if (card.mLayoutOfItem == null) {
            return;
        }
        View layoutOfItem = card.mLayoutOfItem;
        TextView tv = null;

        tv = (TextView) layoutOfItem.findViewById(R.id.tv_name);
        tv.setText(card.mName);

        tv = (TextView) layoutOfItem.findViewById(R.id.tv_worth);
        String text = String.format("(\ufffd?.2f)", card.mPrice / 100f);
        tv.setText(text);
        setCheckedImageStatus(layoutOfItem, card.mIsSelected);
    }

    /**
     * Rebuilds the card list from "cards"; a missing field stops the parse with the cards read so
     * far, and the UI is rebuilt either way.
     */
    private int updateGreetingCardInfo(JSONObject jsonData) {
        mGreetingCardInfoList.clear();
        try {
            Debuger.printfLog("==================== updateGreetingCardInfo ====================");
            JSONArray array = jsonData.getJSONArray("cards");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                GreetingCardInfo card = new GreetingCardInfo();
                card.mId = item.getInt("id");
                card.mPrice = item.getInt("cardFee");
                card.mName = item.getString("cardName");
                mGreetingCardInfoList.add(card);
                Debuger.printfLog(card.mName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateGreetingCardInfoUI();
        return 0;
    }

    /**
     * Same shape as GreetingCardInfo; mPrice is in hundredths and is added to the summary when
     * selected.
     */
    public static class PackingTypeInfo {
        public int mId = -1;
        public String mName = null;
        public int mPrice;
        public boolean mIsSelected;
        public View mLayoutOfItem = null;
    }

    private int initPackingTypeInfoUI() {
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_packingTypes);
        layout.setVisibility(View.GONE);
        View view = layout.findViewById(R.id.layout_packetControler);
        View targetLayout = layout.findViewById(R.id.layout_packingTypeItems);
        view.setOnClickListener(new ShowItemsOnClickListener(targetLayout));
        return 0;
    }

    /**
     * Flips the target between GONE and VISIBLE; an INVISIBLE target counts as shown and becomes
     * GONE.
     */
    public class ShowItemsOnClickListener implements View.OnClickListener {
        private View mTargetLayout = null;

        public ShowItemsOnClickListener(View targetLayout) {
            mTargetLayout = targetLayout;
        }

        @Override
        public void onClick(View v) {
            int visibility = mTargetLayout.getVisibility();
            if (View.GONE == visibility) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            mTargetLayout.setVisibility(visibility);
        }
    }

    /**
     * Same row building as the card list, using the packing options and the shared item layout.
     */
    private void updatePackingTypeInfoUI() {
        if (mPackingTypeInfoList.size() == 0) {
            return;
        }
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_packingTypes);
        layout.setVisibility(View.VISIBLE);
        ViewGroup childLayout = (ViewGroup) mRootView.findViewById(R.id.layout_packingTypeItems);
        childLayout.removeAllViews();
        for (int i = 0; i < mPackingTypeInfoList.size(); i++) {
            PackingTypeInfo packingInfo = mPackingTypeInfoList.get(i);
            View layoutOfItem = LayoutInflater.from(getActivity()).inflate(
                    R.layout.order_filling_extra_type_item, null, false);
            packingInfo.mLayoutOfItem = layoutOfItem;
            updatePackingItemUI(packingInfo);
            layoutOfItem.setOnClickListener(new CheckPackingTypeOnClickListener(layoutOfItem));
            layoutOfItem.setTag(packingInfo);
            childLayout.addView(layoutOfItem);
        }

    }

    /**
     * Redraws one packing row with price divided by 100 and check icon; options without a row are
     * skipped.
     */
    private void updatePackingItemUI(PackingTypeInfo packingInfo) {
        if (packingInfo.mLayoutOfItem == null) {
            return;
        }
        View layoutOfItem = packingInfo.mLayoutOfItem;
        TextView tv;
        tv = (TextView) layoutOfItem.findViewById(R.id.tv_name);
        tv.setText(packingInfo.mName);
        tv = (TextView) layoutOfItem.findViewById(R.id.tv_worth);
        String text = String.format("(\ufffd?.2f)", packingInfo.mPrice / 100f);
        tv.setText(text);
        setCheckedImageStatus(layoutOfItem, packingInfo.mIsSelected);
    }

    /**
     * Rebuilds the packing options from "packs"; a parse error keeps the options read so far.
     */
    private int updatePackingTypeInfo(JSONObject jsonData) {
        mPackingTypeInfoList.clear();
        try {
            Debuger.printfLog("==================== updatePackingTypeInfo ====================");
            JSONArray array = jsonData.getJSONArray("packs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PackingTypeInfo packingInfo = new PackingTypeInfo();
                packingInfo.mId = item.getInt("id");
                packingInfo.mPrice = item.getInt("packFee");
                packingInfo.mName = item.getString("packName");
                mPackingTypeInfoList.add(packingInfo);
                Debuger.printfLog(packingInfo.mName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePackingTypeInfoUI();
        return 0;
    }

    /**
     * Toggles an option; when it becomes selected all other options are cleared and redrawn, so at
     * most one stays selected. Options are compared by object identity.
     */
    public class CheckPackingTypeOnClickListener implements  View.OnClickListener{
        private View mLayoutOfItem = null;

        public CheckPackingTypeOnClickListener(View layout) {
            mLayoutOfItem = layout;
        }

        @Override
        public void onClick(View v) {
            PackingTypeInfo packingType = (PackingTypeInfo) v.getTag();
            packingType.mIsSelected = !packingType.mIsSelected;
            updatePackingItemUI(packingType);
            // The summary is written before the others are cleared; TYPE_PACKING_FEE is unique, so
            // the line simply replaces the previous option's fee.
            updateSummaryPackingTypeInfo(packingType);
            if (packingType.mIsSelected) {
                for (int i = 0; i < mPackingTypeInfoList.size(); i++) {
                    PackingTypeInfo curType = mPackingTypeInfoList.get(i);
                    if (packingType != curType) {
                        curType.mIsSelected = false;
                        updatePackingItemUI(curType);
                    }
                }
            }
        }

        /**
         * Writes a positive fee line, which adds to the total; example: a packing fee of 300 adds
         * 3.00, and deselecting writes 0, which the summary hides.
         */
        private void updateSummaryPackingTypeInfo(PackingTypeInfo packingType) {
            int value = 0;
            if (packingType.mIsSelected) {
                value = packingType.mPrice;
            }
            SummaryItemData packingItem = new SummaryItemData(SummaryItemData.TYPE_PACKING_FEE);//包装费用
            packingItem.mName = packingType.mName;
            packingItem.mValue = value;
            mSummaryInfoHelper.appendSummaryItem(packingItem, true);
            mSummaryInfoHelper.updateSummaryUI(mLayoutOfSummary);
        }
    }

    /**
     * Card version of the single-choice toggle; here other cards are cleared by comparing mId
     * rather than identity.
     */
    public class CheckGreetingCardOnClickListener implements View.OnClickListener {
        private View mLayoutOfItem = null;

        public CheckGreetingCardOnClickListener(View layout) {
            mLayoutOfItem = layout;
        }

        @Override
        public void onClick(View v) {
            GreetingCardInfo card = (GreetingCardInfo) v.getTag();
            card.mIsSelected = !card.mIsSelected;
            updateGreetingCardItemUI(card);
            updateSummaryGreetingCardInfo(card);
            if (card.mIsSelected) {
                for (int i = 0; i < mGreetingCardInfoList.size(); i++) {
                    GreetingCardInfo curInfo = mGreetingCardInfoList.get(i);
                    if (card.mId != curInfo.mId) {
                        curInfo.mIsSelected = false;
                        updateGreetingCardItemUI(curInfo);
                    }
                }
            }
        }

        private void updateSummaryGreetingCardInfo(GreetingCardInfo card) {
            int value = 0;
            if (card.mIsSelected) {
                value = card.mPrice;
            }
            // TYPE_CARD_FEE is unique, so picking a different card replaces the fee line.
            SummaryItemData cardItem = new SummaryItemData(SummaryItemData.TYPE_CARD_FEE);//礼品卡费用
            cardItem.mName = card.mName;
            cardItem.mValue = value;
            mSummaryInfoHelper.appendSummaryItem(cardItem, true);
            mSummaryInfoHelper.updateSummaryUI(mLayoutOfSummary);
        }
    }

    /**
     * Maps a server pay code to its payment id from PAYMENT_LAYOUT_ID, or -1 for an unknown code;
     * the comparison is exact and case-sensitive, and payCode must not be null.
     */
    public static int getPaymentLayoutId(String payCode) {
        int paymentId = -1;

        if (payCode.compareTo("alipayApp") == 0) {
            paymentId = PAYMENT_LAYOUT_ID[0];
        } else if (payCode.compareTo("wx_pay") == 0) {
            paymentId = PAYMENT_LAYOUT_ID[1];
        } else if (payCode.compareTo("balance") == 0) {//余额支付
            paymentId = PAYMENT_LAYOUT_ID[2];
        } else if (payCode.compareTo("ninebill_pay") == 0) {//快钱
            paymentId = PAYMENT_LAYOUT_ID[3];
        } else if (payCode.compareTo("qq_pay") == 0) {
            paymentId = PAYMENT_LAYOUT_ID[4];
        } else if (payCode.compareTo("paypal") == 0) {
            paymentId = PAYMENT_LAYOUT_ID[5];
        }

        return paymentId;
    }

    /**
     * One payment option from the server; mIsSelected starts from "defaultPay" and is changed by
     * selectPaymentById and the row click.
     */
    public static class PaymentTypeInfo {
        public int mId = -1;
        public String mName = null;
        public String mPayCode = null;
        public String mIconUrl = null;
        public String mSlogan = null;
        public boolean mIsSelected = false;
    }

    /**
     * Handles a tap on any payment row: every known row is redrawn checked or unchecked, matching
     * each row by the view id set in updatePaymentTypeUI. The tapped one is saved to preferences.
     */
    private class SelectPaymentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View clickedView) {
            for (int i = 0; i < mPaymentTypeInfoList.size(); i++) {
                PaymentTypeInfo paymentType = mPaymentTypeInfoList.get(i);
                int layoutId = getPaymentLayoutId(paymentType.mPayCode);
                // Codes without a row id have no view, so they are skipped and keep their flag.
                if (-1 == layoutId) {
                    continue;
                }
                View layoutView = mRootView.findViewById(layoutId);
                boolean isChecked = false;
                if (layoutView == clickedView) {
                    isChecked = true;
                }
                paymentType.mIsSelected = isChecked;
                int resId = R.drawable.gwc_gou5;
                if (layoutView == clickedView) {
                    resId = R.drawable.gwc_gou4;
                }
                ImageView iv = (ImageView) layoutView.findViewById(R.id.iv_checkedStatus);
                iv.setImageResource(resId);
                if (isChecked) {
                    GlobalInfo.getInstance().setSharePreference(getActivity(),
                            LAST_SELECTED_PAYMENT_ID, "" + paymentType.mId);
                    boolean flag = true;// 是否可使用余额
                    // Paying entirely by balance rules out the separate balance deduction: its
                    // tick is cleared and the balance section hidden.
                    if (PAYMENT_ID_BALANCE == layoutId) {//余额支付
                        flag = false;
                    }

                    if (flag == false) {//余额支付时不再勾选余额抵扣
                        mBalance.mIsSelected = false;
                    }
                    // updateBalanceUI runs first because it may show the section when the user has
                    // a balance; showBalanceLayout then hides it again when balance is the chosen
                    // method.
                    updateBalanceUI();
                    showBalanceLayout(flag);
                }
            }
        }
    }

    // === load / save payment id===
    private void loadLastSelectedPaymentId() {
        // An empty stored value keeps -1; a stored value is parsed as a decimal integer.
        String strId = GlobalInfo.getInstance().getSharePreference(getActivity(),
                LAST_SELECTED_PAYMENT_ID);
        if (strId.length() != 0) {
            mLastSelectedPaymentId = Integer.valueOf(strId);
        }
    }

    // ===========================================================================
    private int getPaymentDefaultIcon(String payCode) {
        // Built-in icons exist only for alipayApp, wx_pay, balance and ninebill_pay; other codes
        // return -1 and keep the layout's default image.
        int iconId = -1;
        if (payCode.compareTo("alipayApp") == 0) {
            iconId = R.drawable.ddqr_zfb;
        } else if (payCode.compareTo("wx_pay") == 0) {
            iconId = R.drawable.ddqr_wx;
        } else if (payCode.compareTo("balance") == 0) {//余额支付
            iconId = R.drawable.ddqr_ye;
        } else if (payCode.compareTo("ninebill_pay") == 0) {//快钱
            iconId = R.drawable.ddqr_kq;
        }
        return iconId;
    }

    /**
     * Payment rows are built only when data arrives, in updatePaymentTypeUI.
     */
    private void initPaymentTypeUI() {
    }

    /**
     * Rebuilds the payment rows. The selected row goes to index 0, the others are appended hidden,
     * and a "more" bar goes in at index 1. Example: payments A, B (selected) and C give [B, more,
     * A hidden, C hidden]. Rows for unknown codes and unsupported WeChat or QQ are skipped.
     */
    private void updatePaymentTypeUI() {
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_mainPayment);
        layout.removeAllViews();
        SelectPaymentOnClickListener listener = new SelectPaymentOnClickListener();
        for (int i = 0; i < mPaymentTypeInfoList.size(); i++) {
            PaymentTypeInfo payment = mPaymentTypeInfoList.get(i);
            int layoutId = getPaymentLayoutId(payment.mPayCode);
            if (-1 == layoutId) {
                continue;
            }
            // 没有微信客户端或版本不支持时不显示
            if (!mIsWechatSupport && WECHAT_PAYMENT_ID == layoutId) {
                continue;
            }
            if (!mIsQQSupport && PAYMENT_ID_QQ == layoutId){
                continue;
            }
            View itemLayout = LayoutInflater.from(getActivity()).inflate(
                    R.layout.order_filling_payment_item, null);
            // The row's view id becomes its payment id, which SelectPaymentOnClickListener looks
            // up with findViewById.
            itemLayout.setId(layoutId);

            TextView tv = (TextView) itemLayout.findViewById(R.id.tv_paymentName);
            tv.setText(payment.mName);

            tv = (TextView) itemLayout.findViewById(R.id.tv_paymentTip);
            tv.setText(payment.mSlogan);
            ImageView iv = (ImageView) itemLayout.findViewById(R.id.iv_icon);
            int dimen = GlobalInfo.getInstance().dip2px(32);
            // A missing icon URL, or the literal text "null", falls back to the built-in icon.
            if (TextUtils.isEmpty(payment.mIconUrl) == false
                    && "null".compareTo(payment.mIconUrl) != 0) {
                ImageLoaderUtils.loadImage(iv, payment.mIconUrl,
                        R.drawable.default_product_image_small, new Point(dimen, dimen));
            } else {
                int iconId = getPaymentDefaultIcon(payment.mPayCode);
                if (-1 != iconId) {
                    iv.setImageResource(iconId);

                }
            }

            int resId = R.drawable.gwc_gou5;
            if (payment.mIsSelected) {
                resId = R.drawable.gwc_gou4;
            }

            iv = (ImageView) itemLayout.findViewById(R.id.iv_checkedStatus);
            iv.setImageResource(resId);
            itemLayout.setOnClickListener(listener);
            if (payment.mIsSelected) {
                layout.addView(itemLayout, 0);
            } else {
                layout.addView(itemLayout);
                itemLayout.setVisibility(View.GONE);
            }
        }
        insertPaymentExtendBar(layout);
    }

    private void insertPaymentExtendBar(ViewGroup layout) {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(
                R.layout.order_filling_payment_more_item, null);
        layout.addView(itemLayout, 1);
        itemLayout.setOnClickListener(new ExtendMorePaymentOnClickListener(layout));
    }

    /**
     * The "more payment methods" bar: its base class reports the click with the given label, then
     * the bar removes itself and shows every hidden row.
     */
    public static class ExtendMorePaymentOnClickListener extends OnClickListenerWithStatistics {
        private ViewGroup mLayout = null;

        public ExtendMorePaymentOnClickListener(ViewGroup layout) {
            super("订单确认-更多支付方式");
            mLayout = layout;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            mLayout.removeView(v);
            for (int i = 0; i < mLayout.getChildCount(); i++) {
                mLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves the selection to the payment with this id, but only when that id exists with a known
     * code; otherwise the server's defaults stay. Rows with unknown codes are not changed.
     */
    private void selectPaymentById(int paymentId) {
        if (-1 == paymentId) {
            return;
        }
        boolean isFound = false;
        for (int i = 0; i < mPaymentTypeInfoList.size(); i++) {
            PaymentTypeInfo paymentType = mPaymentTypeInfoList.get(i);
            if (paymentType.mId == paymentId && -1 != getPaymentLayoutId(paymentType.mPayCode)) {
                isFound = true;
            }
        }
        if (!isFound) {
            return;
        }
        for (int i = 0; i < mPaymentTypeInfoList.size(); i++) {
            PaymentTypeInfo paymentType = mPaymentTypeInfoList.get(i);
            int layoutId = getPaymentLayoutId(paymentType.mPayCode);
            if (-1 == layoutId) {
                continue;
            }
            paymentType.mIsSelected = (paymentType.mId == paymentId);
        }
    }

    /**
     * Rebuilds the payment list from "payments". A single payment is always selected. WeChat and
     * QQ entries are dropped when unsupported, then the saved choice takes precedence over
     * defaultPay and the rows are rebuilt. A parse error keeps the entries read so far.
     */
    private int updatePaymentTypeInfo(JSONObject jsonData) {
        mPaymentTypeInfoList.clear();
        try {
            Debuger.printfLog("==================== updatePaymentTypeInfo ====================");
            JSONArray array = jsonData.getJSONArray("payments");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PaymentTypeInfo paymentType = new PaymentTypeInfo();
                paymentType.mId = item.getInt("id");
                paymentType.mName = item.getString("payName");
                paymentType.mPayCode = item.getString("payCode");
                paymentType.mIconUrl = item.getString("icon");
                paymentType.mSlogan = item.getString("slogan");
                paymentType.mIsSelected = item.getBoolean("defaultPay");
                Debuger.printfLog(paymentType.mName);
                if (array.length() == 1) {
                    paymentType.mIsSelected = true;
                }
                if (mIsWechatSupport || getPaymentLayoutId(paymentType.mPayCode) != WECHAT_PAYMENT_ID) {
                    if (mIsQQSupport || getPaymentLayoutId(paymentType.mPayCode) != PAYMENT_ID_QQ) {
                        mPaymentTypeInfoList.add(paymentType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        selectPaymentById(mLastSelectedPaymentId);
        updatePaymentTypeUI();
        return 0;
    }

    /**
     * Only shows the balance section when there is a positive balance; hiding always applies.
     */
    private void showBalanceLayout(boolean isShow) {
        ViewGroup layout = (ViewGroup) mRootView.findViewById(R.id.layout_balance);
        if (isShow) {
            if (mBalance.mTotalBalance > 0) {
                layout.setVisibility(View.VISIBLE);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }
    // ==============additional methods==================

    public int updateData(JSONObject jsonData) {
        // Refreshes the whole screen from a loaded order preview. The summary list is emptied
        // first so every reload rebuilds the lines. Each update method handles its own key and
        // errors, and updateSummaryInfo runs last so the amount, discount and postage lines join
        // the others before the final redraw.
        try {
            Debuger.printfLog("============ OrderFillingFragment::updateData ============");
            mSummaryInfoHelper.getSummaryItemList().clear();
            updateDefaultAddress(jsonData);
            updateProducts(jsonData);
            updateFailureProducts(jsonData);//失效商品
            updateRedpacket(jsonData);
            updateUserConpon(jsonData);
            updateBonusPoints(jsonData);// 积分
            updateBalance(jsonData);// 用户余额
            updatePackingTypeInfo(jsonData);// 包装费用类型列表
            updateGreetingCardInfo(jsonData);// 贺卡费用列表
            updatePaymentTypeInfo(jsonData);
            updatePresentProducts(jsonData);//连带商品
            mSummaryInfoHelper.updateSummaryInfo(jsonData, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * One summary line; mValue is in hundredths, negative for deductions and positive for charges,
     * and the TYPE_ numbers also set the display order through SortComparator.
     */
    public static class SummaryItemData {


        public static final int TYPE_AMOUNT = 1;
        public static final int TYPE_DISCOUNT = 2;
        public static final int TYPE_COUPON = 3;
        public static final int TYPE_BONUSPOINTS = 4;
        public static final int TYPE_REDPACAKET = 5;
        public static final int TYPE_BALANCE = 6;
        public static final int TYPE_PACKING_FEE = 7;
        public static final int TYPE_CARD_FEE = 8;
        public static final int TYPE_POSTAGE = 9;
        public static final int TYPE_PAID_FEE = 10;// 已支付款项
        public int mType;// 摘要类型,TYPE_XXX
        public String mName;// 摘要名称
        public int mValue;// 摘要值

        public SummaryItemData(int type) {
            mType = type;
            mName = "";
            mValue = 0;
        }

        /**
         * Copies every field, so a replacing line takes over the type, name and value of the older
         * line.
         */
        public void copy(SummaryItemData other) {
            this.mType = other.mType;
            this.mName = other.mName;
            this.mValue = other.mValue;
        }
    }

    /**
     * Holds the summary lines, sums them into mFinalAmountShouldPay and keeps the largest usable
     * balance in mMaxNeededBalance; evaluateAmount is a hook for subclasses.
     */
    public static class SummaryInfoHelperBase{
        private List<SummaryItemData> mSummaryItemList = new ArrayList<SummaryItemData>();
        protected int mMaxNeededBalance = 0;
        protected int mFinalAmountShouldPay = 0;

        /**
         * Replaces the first line of the same type in place, otherwise appends; this keeps a
         * single coupon, points, balance, packing or card line.
         */
        private void appendSummaryItem(SummaryItemData item) {
            for (int i = 0; i < mSummaryItemList.size(); i++) {
                SummaryItemData curItem = mSummaryItemList.get(i);
                if (curItem.mType == item.mType) {
                    curItem.copy(item);
                    return;
                }
            }
            mSummaryItemList.add(item);
        }

        /**
         * Unique lines go through the replace logic; with false the item is appended even if its
         * type exists, which red-packet lines use.
         */
        public void appendSummaryItem(SummaryItemData item, boolean shouldUniqueItem) {
            if (shouldUniqueItem) {
                appendSummaryItem(item);
            } else {
                mSummaryItemList.add(item);
            }
        }

        private SummaryItemData findItemByType(int type) {
            SummaryItemData data = null;
            for (Iterator iterator = mSummaryItemList.iterator(); iterator.hasNext(); ) {
                data = (SummaryItemData) iterator.next();
                if (data.mType == type) {
                    return data;
                }
            }
            return null;
        }

        /**
         * Calls findItemByType again after each removal until no line of that type is left.
         */
        public void removeItemByType(int type) {
            Debuger.printfLog("==================== removeItemByType ====================");
            Debuger.printfLog(String.format("summary size : %d", mSummaryItemList.size()));
            for (SummaryItemData item = findItemByType(type); item != null; item = findItemByType(type)) {
                mSummaryItemList.remove(item);
            }
            Debuger.printfLog(String.format("(after remove)summary size : %d",
                    mSummaryItemList.size()));
        }

        public List<SummaryItemData> getSummaryItemList() {
            return mSummaryItemList;
        }

        public int getMaxNeededBalance() {
            return mMaxNeededBalance;
        }

        /**
         * The base class computes nothing and returns 0; SummaryInfoHelper overrides it.
         */
        public int evaluateAmount(boolean showPrompt) {
            return 0;
        }

        /**
         * Sorts by type ascending; subtracting works because the types are small positive numbers.
         */
        public class SortComparator implements Comparator{

            @Override
            public int compare(Object lhs, Object rhs) {
                SummaryItemData a = (SummaryItemData)lhs;
                SummaryItemData b = (SummaryItemData)rhs;
                return a.mType - b.mType;
            }
        }

        /**
         * Sorts the lines in place and runs evaluateAmount(true) only for its side effects
         * (balance capping and prompt). It then draws every non-zero line plus postage, sums them
         * and stores the result, floored at 0. Example: amount 10000, discount -1000, coupon -500
         * and postage 800 give 9300, shown as 93.00.
         */
        public int updateSummaryUI(ViewGroup layout) {
            layout.removeAllViews();
            List<SummaryItemData> summaryItemList = getSummaryItemList();

            Collections.sort(summaryItemList, new SortComparator());

            int finalAmount = evaluateAmount(true);
            finalAmount = 0;// for computing correctly
            for (int i = 0; i < summaryItemList.size(); i++) {
                SummaryItemData item = (SummaryItemData) summaryItemList.get(i);
                // Lines worth 0 are hidden, except postage, which is shown as postage-free.
                if(item.mValue == 0 && item.mType != SummaryItemData.TYPE_POSTAGE){//有运费要显示
                    continue;
                }
                View layoutOfItem = LayoutInflater.from(layout.getContext()).inflate(
                        R.layout.order_filling_summary_item, null, false);
                TextView view;
                String text;
                view = (TextView) layoutOfItem.findViewById(R.id.tv_name);
                view.setText(item.mName);

                view = (TextView) layoutOfItem.findViewById(R.id.tv_value);
                text = "  ";
                if (item.mValue < 0) {
                    text = "- ";
                }
                text += Utility.getInstance().getMoneyFormatText(Math.abs(item.mValue));
                view.setText(text);
                if(item.mType == SummaryItemData.TYPE_POSTAGE && item.mValue == 0){//运费为零时显示运费包邮
                    text = layout.getContext().getString(R.string.orders_filling_postage_free);
                    view.setText(text);
                }
                //积分只显示数值
                if (item.mType == SummaryItemData.TYPE_BONUSPOINTS) {
                    // The points line shows its raw value, not a formatted amount.
                    view.setText(String.valueOf(item.mValue));
                }
                finalAmount += item.mValue;
                layout.addView(layoutOfItem);
            }
            if (finalAmount < 0) {
                finalAmount = 0;// 订单金额不能为负
            }
            mFinalAmountShouldPay = finalAmount;

            return 0;
        }
    }

    /**
     * Inner class so it can update this fragment's balance field, checkout bar and dialogs.
     */
    public class SummaryInfoHelper extends SummaryInfoHelperBase{

        @Override
        public int evaluateAmount(boolean showPrompt) {
            int finalAmount = 0;
            int valueOfBalance;
            boolean isExceeded = false;
            SummaryItemData balance = null;
            String text = "";

            List<SummaryItemData> summaryItemList = getSummaryItemList();
            for (int i = 0; i < summaryItemList.size(); i++) {
                SummaryItemData item = (SummaryItemData) summaryItemList.get(i);
                if(item.mValue != 0){
                    finalAmount += item.mValue;
                    if (SummaryItemData.TYPE_COUPON == item.mType//优惠券
                            || SummaryItemData.TYPE_BONUSPOINTS == item.mType//积分
                            || SummaryItemData.TYPE_REDPACAKET == item.mType//红包
                            ) {
                        text += (item.mName + " ");
                        isExceeded = true;
                    }

                    //余额金额
                    if (SummaryItemData.TYPE_BALANCE == item.mType) {
                        balance = item;
                    }
                }

            }
            //余额金额
            if (balance == null) {
                valueOfBalance = 0;
            } else {
                valueOfBalance = balance.mValue;
            }

            // The limit is the total before the balance line; since balance is negative,
            // subtracting it adds it back.
            mMaxNeededBalance = finalAmount - valueOfBalance;//余额最大值

            if (finalAmount < 0) {
                if (balance != null) {
                    // Example: amount 1000, coupon -800, balance -500 give a total of -300; the
                    // balance becomes -200, enough to cover the remaining 2.00, and no prompt is
                    // shown.
                    balance.mValue = -(finalAmount - balance.mValue);//使用余额金额
                    // If the other deductions alone go below zero, for example amount 1000 and
                    // coupon -1200, the balance drops to 0 and the prompt lists the coupon, points
                    // and red-packet lines behind it.
                    if (balance.mValue > 0) {
                        balance.mValue = 0;
                    }else {
                        isExceeded = false;
                    }
                    setConsumeBalance(-balance.mValue / 100f);//余额金额
                }
                // Only updateSummaryUI asks for the prompt; EditChangedListener passes false and
                // only needs the limit.
                if (isExceeded && showPrompt) {//显示信息框
                    text += getActivity().getString(R.string.order_confirmation_free_charge);
                    InformationBox.getInstance().showBox(getActivity(), text);
                }
            }
            return 0;
        }

        @Override
        public int updateSummaryUI(ViewGroup layout) {
            super.updateSummaryUI(layout);
            updateCheckoutBarInfo(mFinalAmountShouldPay);
            return 0;
        }

        /**
         * Adds the product amount, the optional "save" discount and postage as unique lines, then
         * redraws. Postage is 0 when mIsPostageFree is set, so the postage-free label appears. A
         * parse error drops the lines that follow it, but the summary is still redrawn.
         */
        private int updateSummaryInfo(JSONObject jsonData, Context context) {
            try {
                int postage = jsonData.getInt("shippingFee");
                int amount = jsonData.getInt("subtotal");// 商品金额
                SummaryItemData amountItem = new SummaryItemData(SummaryItemData.TYPE_AMOUNT);//商品金额
                amountItem.mName = context.getString(R.string.order_confirmation_total_amount);
                amountItem.mValue = amount;
                appendSummaryItem(amountItem, true);

                // 条件优惠
                if (!jsonData.isNull("save")) {
                    int discountValue = jsonData.getInt("save");
                    SummaryItemData discountItem = new SummaryItemData(
                            SummaryItemData.TYPE_DISCOUNT);//条件优惠
                    discountItem.mName = context
                            .getString(R.string.order_confirmation_condition_discount);
                    discountItem.mValue = -discountValue;
                    appendSummaryItem(discountItem, true);
                }
                // 邮费
                SummaryItemData postageInfo = new SummaryItemData(SummaryItemData.TYPE_POSTAGE);//邮费
                String text = context.getString(R.string.order_confirmation_postage);
                postageInfo.mName = text;
                postageInfo.mValue = mIsPostageFree ? 0 : postage;
                appendSummaryItem(postageInfo, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateSummaryUI(mLayoutOfSummary);
            return 0;
        }
    }

    /**
     * Opens the add-address form when there is no address, otherwise the address list in select
     * mode with the current id. Either way the chosen address comes back through a listener, and
     * the click is reported.
     */
    public class AddressInfoOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View clickedView) {
            if (mDefaultReceiver == null || -1 == mDefaultReceiver.mReceiverId) {
                AddAddressFragment newInstance = AddressListFragment.getAddressFragment();
                newInstance.setIsSpeedBuy(mBonded);
                // 新建地址成功回调方法
                newInstance.setOnAddressUpdatedListener(new OnAddressUpdatedListener() {
                    @Override
                    public void onUpdated(PackageReceiver plistReceivers) {
                        mDefaultReceiver = plistReceivers;
                        fillAddressUI(plistReceivers);
                    }
                });
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(clickedView.getContext(),
                        newInstance);
            } else {
                AddressListFragment nextFragment = new AddressListFragment();
                nextFragment.setSelectedMode(true);
                nextFragment.setIsSpeedBuy(mBonded);
                nextFragment.setIsOrderIn(true);//地址页面用于填写订单结算
                nextFragment.setAddressId(mDefaultReceiver.mReceiverId);
                // The list returns its choice through the static upSelectAddress listener, so it
                // must be registered before the list opens.
                setAddressListUpdateListener();
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(
                        clickedView.getContext(), nextFragment);
            }
            EventClickReportData reportData = new EventClickReportData("OrderConfirm");
            reportData.appendParam("EventClick", "订单确认-选择地址");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    public class CheckoutOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View clickedView) {
            // An order with no products is stopped here before any password check.
            if(mProductInfoList == null || mProductInfoList.size() == 0)
            {
                InformationBox.getInstance().showBox(getActivity(),"没有可支付商品");
            }
            else if (!checkBalancePassword()) {//不需要先输入支付密码
                postCommitOrder();
            }
        }
    }

    public class ShowProductListOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View clickedView) {
            // The product list screen gets this fragment's list object itself, not a copy made
            // here.
            OrderConfirmProductListFragment nextFragment = new OrderConfirmProductListFragment();
            nextFragment.setProductInfoList(mProductInfoList);
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(clickedView.getContext(),
                    nextFragment);
            // ===
            EventClickReportData reportData = new EventClickReportData("OrderConfirm");
            reportData.appendParam("EventClick", "订单确认-查看商品");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    private class ConponSelectionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The coupon picker reads its data from CouponSelectionDataCache, which
            // updateUserConpon filled.
            CouponSelectionFragment nextFragment = new CouponSelectionFragment();
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), nextFragment);
        }
    }

    /**
     * Only logs the reply; used for the order-status notification.
     */
    public static class ResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            Debuger.printfLog(" JSONObject: " + response);
        }
    }

    /**
     * Lazily created shared record of the trade being paid, written by payForOrder and
     * parseCommitedOrderInfo and read by the payment listeners and the success flow.
     */
    public static class PaidTradeInfo {
        private static PaidTradeInfo mInstance = null;

        public static PaidTradeInfo getInstance() {
            if (mInstance == null) {
                mInstance = new PaidTradeInfo();
            }
            return mInstance;
        }

        public List<ItemViewData> mProductList;
        public int mAmount;
        public int mTotalPackage;
        public String mOrderNumber;
        public String mPaymentCode;
    }

    /**
     * Load-error handler: it closes the loading dialog and shows the error message. A finishing
     * activity gets a toast instead of a dialog. The dialog cannot be cancelled, and its OK button
     * closes the page only for bonded orders.
     */
    public static class OrderFillingErrorListener extends VolleyResponseErrorListener {
        public OrderFillingErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The global context must be an Activity here, because the cast and isFinishing depend
            // on it.
            Activity context = (Activity) GlobalInfo.getInstance().getContext();
            String msg = error.getMessage();
            InformationBox.getInstance().dismissLoadingDialog();
            Debuger.printfError(String.format("%s, detail: %s,", "VolleyResponseErrorListener Error!!", msg));
            error.printStackTrace();
            String text = "";
            if (msg != null && msg.length() > 0) {
                text += msg;
            }
            if (context.isFinishing()) {
                InformationBox.getInstance().SuperToast(GlobalInfo.getInstance().getApplicationContext(), text);
                return;
            }
            new AlertDialog.Builder(context).setTitle(GlobalInfo.getInstance().getAppName()).setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.app_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OrderFillingFragment fragment = (OrderFillingFragment) OrderFillingDataCache.getInstance()
                            .getFragment();
                    if (fragment != null && fragment.mIsbonded) {//保税商品出错时关闭此页面
                        fragment.getActivity().finish();
                    }
                }
            }).show();
            Debuger.printfLog("error" + error.toString());
        }
    }

    /**
     * Passes loaded data to the live fragment. Returns 1 when the fragment is gone, 2 when the
     * server reported failure, and 0 otherwise, even if updateData logged an error.
     */
    public static class OrderFillingReaderListener extends InfoReaderListener {
        public OrderFillingReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            OrderFillingFragment fragment = (OrderFillingFragment) OrderFillingDataCache.getInstance().getFragment();
            if (fragment == null) {
                return 1;
            }
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
            BaseCommDataParser commonParser = (BaseCommDataParser) parser;
            if (!commonParser.isSuccessed()) {
                return 2;
            }
            try {
                JSONObject jsonObject = commonParser.getJsonData();
                fragment.updateData(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Shows the custom 6-digit-style password dialog at 80% of the screen width. The confirm
     * button stays disabled until the password field reports completion, and is disabled again on
     * reset. Submitting closes the dialog, shows the loading box and sends the password for
     * verification.
     */
    private void showBalancePasswordDialog(){
        final Dialog mDialog = new Dialog(getActivity(), R.style.MyDialogTheme);//创建dialog承载View
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_balance_password, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setContentView(view);//放入创建的View
        mDialog.setCanceledOnTouchOutside(false);
        Window win = mDialog.getWindow();// 这里获得mDialog的窗口Window对象，设置背景
        // A transparent background lets the custom layout draw its own edges.
        win.setBackgroundDrawable(new BitmapDrawable());// 设置透明背景，真实效果为满屏遮盖
        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        lp.width = (int) (windowSize.x * 0.8);
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        TextView right = (TextView) view.findViewById(R.id.dialog_btn_right);
        final NumberPasswordEditText editText = (NumberPasswordEditText)view.findViewById(R.id.numberpassword);
        editText.setScreenWidth(lp.width);
        TextView left = (TextView) view.findViewById(R.id.dialog_btn_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {//密码输入法的隐藏
                editText.hintInputMethod();
                mDialog.dismiss();
            }
        });
        editText.setmCompletePasswordInput(new NumberPasswordEditText.OnCompletePasswordInput() {
            @Override
            public void onReset() {
                right.setEnabled(false);

            }
            @Override
            public void complete(String password) {
                right.setEnabled(true);
            }
        });
        right.setEnabled(false);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {//点击提交后，应显示正在加载框
                try {
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    mDialog.dismiss();//关闭数字输入框
                    //请求服务器校验密码是否正确
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("payPassword",editText.getPassword());
                    String urlDomain = GlobalInfo.getInstance().getHttpsDomain();
                    // Debug mode switches the request to the plain domain; otherwise the password
                    // goes to the HTTPS domain.
                    if (Debuger.getDebugMode()) {
                        urlDomain = GlobalInfo.getInstance().getDomain();
                    }
                    PostRequestHelper.postJsonInfo(Request.Method.POST, urlDomain,"/my/account/verifyOriginalPayPassword", new CheckBalancePasswordResponseListener(), jsonObject, null, true, null);
                }catch (Exception e){
                    // A failure while building the request closes the loading box that was just
                    // opened.
                    InformationBox.getInstance().dismissLoadingDialog();
                    e.printStackTrace();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Reply to the password check. A failure offers two options: a "forgot" path ending in
     * customer service, or a retry that reopens the password dialog. Success calls
     * postCommitOrder, which runs all the form checks again.
     */
    private class CheckBalancePasswordResponseListener implements Response.Listener<JSONObject>{

        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser dataParser = new BaseCommDataParser();
            InformationBox.getInstance().dismissLoadingDialog();
            if(dataParser.parse(response) != 0) {
                final CommonDialogView commonDialog = new CommonDialogView((Activity)getActivity());
                commonDialog.setContent(getString(R.string.balance_password_verify_fail));
                commonDialog.setPositiveButton(getString(R.string.balance_password_forget), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        final CommonDialogView commonDialogView = new CommonDialogView((Activity)getActivity());
                        commonDialogView.setContent(getString(R.string.balance_password_get_back));
                        commonDialogView.setPositiveButton(getString(R.string.cancel), null);
                        commonDialogView.setNegativeButton(getString(R.string.balance_password_contact_us), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.gotoAutoCustomServer(getActivity());
                            }
                        });
                        commonDialogView.forceShow();
                    }
                });
                commonDialog.setNegativeButton(getString(R.string.try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        showBalancePasswordDialog();
                    }
                });
                commonDialog.show();
            } else {//密码正确
                postCommitOrder();
            }
        }
    }

    /**
     * Called once the user has set a payment password elsewhere; the flag is updated and the order
     * submitted without asking for the new password.
     */
    private class ResetBalancePasswordCallback implements  BalancePasswordConfirmFragment.PasswordSetSuccessCallback{
        @Override
        public void onSuccess(String strPassword) {
            mIsSetBalancePassword = true;
            postCommitOrder();
        }
    }

    /**
     * Explains that no payment password is set; the confirm button sets up
     * BalancePasswordConfirmFragment's static settings, including the return fragment and the
     * success callback, then opens the password input screen in ChangePasswordActivity.
     */
    private void showNotSetBalancePasswordDialog(){
        final Dialog mDialog = new Dialog(getActivity(), R.style.MyDialogTheme);//创建dialog承载View
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_not_set_balance_password, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setContentView(view);//放入创建的View
        mDialog.setCanceledOnTouchOutside(false);
        Window win = mDialog.getWindow();// 这里获得mDialog的窗口Window对象，设置背景
        win.setBackgroundDrawable(new BitmapDrawable());// 设置透明背景，真实效果为满屏遮盖
        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        lp.width = (int) (windowSize.x * 0.8);
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        TextView right = (TextView) view.findViewById(R.id.dialog_btn_right);
        TextView left = (TextView) view.findViewById(R.id.dialog_btn_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                // These static setters must run before the input screen opens, so the confirm step
                // knows it is a first-time set and where to return.
                BalancePasswordConfirmFragment.setIsReset(false);
                BalancePasswordConfirmFragment.setExtraIntentFlag(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                BalancePasswordConfirmFragment.setReturnFragment(OrderFillingFragment.this);
                BalancePasswordConfirmFragment.setPasswordSetSuccessCallback(new ResetBalancePasswordCallback());
                GetPasswordBackVerificationFragment.setPasswordType(2);
                BaseFragment fragment = new BalancePasswordInputFragment();
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment, ChangePasswordActivity.class);
            }
        });
        mDialog.show();
    }

}
