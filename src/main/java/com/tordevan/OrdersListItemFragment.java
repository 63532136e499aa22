/*
 * Shows one tab of a paged order list; the tab is chosen by a query-string suffix passed to
 * newInstance. On creation, the fragment reports which tab was opened, sets up pull-to-refresh and
 * load-more on a list backed by a VarietyTypeAdapter, and requests the first page. Each GET to
 * order/list/v2 returns a page of orders. updateOrderListData turns these into row data, using the
 * split row type for split orders, and then either replaces or extends the adapter's list.
 * mCurrPage holds the next page to request.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LoadMoreListView;
import com.tordevan.base.ui.LoadMoreStickyListHeadersListView;
import com.tordevan.base.ui.VarietyTypeAdapter;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersListItemFragment extends BaseFragment {

    /**
     * Set to true in onCreateView and cleared by the next onResume, which lets that first resume
     * be told apart from later ones.
     */
    private boolean mIsInit = false;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListView mListView;
    /**
     * Reset to 1 on any refresh, and increased only after a page that contained orders.
     */
    private int mCurrPage = 1;
    /**
     * Appended verbatim after the page number, so it is either empty or starts with "&". For
     * example, page 2 with "&payStatus=PS_UNPAID" requests
     * "order/list/v2?page=2&payStatus=PS_UNPAID".
     */
    private String mUrlParams;

    private List<ItemViewTypeHelperManager.ItemViewData> mItemViewDatas = new ArrayList<>();
    private VarietyTypeAdapter mGridAdapter = null;

    /**
     * Both helpers are created by getItemViewTypeHelperManager and kept here, so
     * updateOrderListData can tag each row with its type.
     */
    ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfOrderItem = null;
    ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfSplitOrderItem = null;
    ItemViewTypeHelperManager mTypeHelperManager = null;

    /**
     * The suffix is stored in the arguments Bundle, so Android keeps it when it recreates the
     * fragment.
     */
    public static OrdersListItemFragment newInstance(String urlParams){
        OrdersListItemFragment f = new OrdersListItemFragment();
        Bundle args = new Bundle();
        args.putString("urlParams", urlParams);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders_list_item, container, false);
        setRootView(rootView);

        mIsInit = true;

        mUrlParams = getArguments().getString("urlParams");
        //report
        reportData();

        initUI();
        initListener();
        // The first load replaces the list and shows the loading view.
        loadData(true,true);
        return rootView;
    }

    /**
     * On the first resume after creation, this only clears both flags. On a later resume after a
     * return from login, the activity is finished when mIsUpdateUI is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mIsInit) {
            if (LoginFragment.isBackFromLogin) {
                LoginFragment.isBackFromLogin = false;
                if (!mIsUpdateUI) {
                    getActivity().finish();
                }
            }
        } else {
            mIsInit = false;
            LoginFragment.isBackFromLogin = false;
        }
    }

    /**
     * Only these exact suffixes are reported, each as a TabClick with its tab label; any other
     * suffix reports nothing.
     */
    private void reportData(){
         if("".equals(mUrlParams)){
             StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
             reportData.appendParam("TabClick","全部");
             StatisticsDataHelper.getInstance().report(reportData);
        }else if("&payStatus=PS_UNPAID".equals(mUrlParams)){
             StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
             reportData.appendParam("TabClick","待付款");
             StatisticsDataHelper.getInstance().report(reportData);
        }else if("&shippingStatus=SS_UNSHIPPED&payStatus=PS_PAYED".equals(mUrlParams)){
             StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
             reportData.appendParam("TabClick","待发货");
             StatisticsDataHelper.getInstance().report(reportData);
        }else if("&shippingStatus=SS_SHIPPED".equals(mUrlParams)){
             StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
             reportData.appendParam("TabClick","已发货");
             StatisticsDataHelper.getInstance().report(reportData);
        }else if("&showOrders=true".equals(mUrlParams)){
             StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("OrderList");
             reportData.appendParam("TabClick","待晒单");
             StatisticsDataHelper.getInstance().report(reportData);
        }

    }

    /**
     * The classic header is set as the header view and also added as a UI handler so it can follow
     * the pull. The loading view covers the pull frame.
     */
    private void initUI(){
        mPtrFrameLayout = (PtrFrameLayout) mRootView.findViewById(R.id.ptr_order_list);
        mListView = (LoadMoreListView) mRootView.findViewById(R.id.list_orders);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mLoadingDataView.setTarget(mPtrFrameLayout);

        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), mItemViewDatas);
        mListView.setAdapter(mGridAdapter);
    }

    private void initListener(){
        // Pull-to-refresh clears the load-full flag and goes back to page 1, so the list is
        // replaced without showing the loading view.
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mListView.setLoadFull(false);
                mCurrPage = 1;
                loadData(true,false);
            }
        });

        // Load-more requests the current mCurrPage and appends the result.
        mListView.setLoadMoreCallBack(new LoadMoreStickyListHeadersListView.ListViewLoadMoreCallBack() {
            @Override
            public void loadMore() {
                loadData(false,false);
            }
        });
    }

    /**
     * isRefresh decides whether the result replaces or extends the list, and isShowLoading decides
     * whether the loading view is passed in. Both the success path and the error path call
     * refreshComplete, so the pull header and the load-more footer stop.
     */
    private void loadData(final boolean isRefresh,boolean isShowLoading){
        String urlParams = "order/list/v2?page="+mCurrPage+mUrlParams;
        PostRequestHelper.postJsonInfo(Request.Method.GET, urlParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                refreshComplete();
                try {
                    Debuger.printfLog("-------order list load data complete------");
                    if (response.getInt("apiCode") == CommStatus.SUCCESSED) {
                        JSONObject jsonData = response.getJSONObject("data");
                        updateOrderListData(jsonData,isRefresh);
                    } else {
                        mDialogHelper.toast("加载数据出错", 1500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, new VolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                refreshComplete();
                // mErrorCode is set by super.onErrorResponse, which therefore runs first. A
                // not-found error is shown as "no data" when the list is empty, and as "no more
                // data" when it is not.
                if (CommStatus.NOT_FOUND == mErrorCode) {
                    String hintMsg = "";
                    if(mGridAdapter.getCount() == 0){
                        hintMsg = getString(R.string.orders_list_no_data);
                    }else{
                        hintMsg = getString(R.string.orders_list_no_more_data);
                    }
                    InformationBox.getInstance().Toast(getActivity(),hintMsg);
                }
            }
        },isShowLoading?mLoadingDataView:null);
    }

    private void refreshComplete(){
        mPtrFrameLayout.refreshComplete();
        mListView.loadComplete();
    }

    /**
     * The manager is built once, with the order row type first and the split row type second, and
     * the same instance is reused afterwards.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfOrderItem = new OrdersListViewTypeHelper(getActivity(), R.layout.orders_grid_item);
            mTypeHelperManager.addType(mViewTypeOfOrderItem);
            mViewTypeOfSplitOrderItem = new OrdersListViewSplitTypeHelper(getActivity(),R.layout.orders_split_grid_item);
            mTypeHelperManager.addType(mViewTypeOfSplitOrderItem);
        }
        return mTypeHelperManager;
    }

    /**
     * Returns 0 once the adapter is updated, or 1 if any JSON read fails, in which case the
     * adapter is left unchanged. The image domain is written to a static field shared by every
     * product item.
     */
    private int updateOrderListData(JSONObject jsonData,boolean isRefresh) {
        Debuger.printfLog("=================== updateOrderListData ===================");
        List<ItemViewTypeHelperManager.ItemViewData> data  = new ArrayList<>();
        try {
            boolean hasNext = jsonData.getBoolean("hasNext");
            ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain = jsonData.getString("domain.product.img");
            JSONArray orders = jsonData.getJSONArray("orders");


            // mCurrPage advances only when orders are present, so an empty page leaves the same
            // page to be requested again.
            if (orders != null && orders.length() > 0) {
                mCurrPage++;
            }

            for (int i = 0; i < orders.length(); i++) {
                JSONObject jo = orders.getJSONObject(i);

                OrdersListViewTypeHelper.OrderInfoData pageInfoData = OrderDetailFragment.updateOrderInfo(jo);
                pageInfoData.mItemViewTypeHelper = mViewTypeOfOrderItem;
                // Split orders are given the split row type, and their package products are filled
                // in.
                if (pageInfoData.mSplitOrder) {
                    pageInfoData.mItemViewTypeHelper = mViewTypeOfSplitOrderItem;
                    OrdersListFragment.updatePackageProducts(pageInfoData);
                }

                data.add(pageInfoData);
            }
            // When appending, the new rows are added to the adapter's current list; on a refresh,
            // that list is replaced by this page alone. For example, 10 rows plus a page of 10
            // show 20, while a pull refresh returning 10 shows 10.
            List<ItemViewTypeHelperManager.ItemViewData> cacheData = mGridAdapter.getListData();
            if(!isRefresh){
                cacheData.addAll(data);
            }else{
                cacheData = data;
            }

            Debuger.printfLog("--------- order list update data complete --------");
            mGridAdapter.setListData(cacheData);
            mGridAdapter.notifyDataSetChanged();
            // When hasNext is false the list is marked full, so load-more stops asking for pages.
            mListView.setLoadFull(!hasNext);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Any params are ignored. It goes back to page 1 and replaces the list without showing the
     * loading view.
     */
    public void refresh(Object... params){
        mCurrPage = 1;
        loadData(true,false);
    }

}
