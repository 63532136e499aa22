/*
 * Shows shipment tracking for one order: order number and status, carrier and tracking number, a
 * vertical timeline of tracking events, and product thumbnails with a total quantity. When an
 * "oid" argument is passed, it fetches that order's package logistics over the network and stores
 * the parsed order and its first package in LogisticsDetailDataCache. Otherwise it uses whatever
 * the cache already holds, and closes the activity if the cache has no logistics record. Both
 * paths end in updateData, which fills the three sections. Tapping the product area opens the full
 * product list in a new activity.
 */
package com.tordevan;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.LogisticsDetailDataCache.LogisticsData;
import com.tordevan.LogisticsDetailDataCache.PackageLogisticsInfo;
import com.tordevan.OrdersListViewTypeHelper.OrderInfoData;
import com.tordevan.ShoppingcartGridItemViewTypeHelper.ShopcartProductItem;
import com.tordevan.StatisticsDataHelper.EventClickReportData;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.List;

import org.json.JSONObject;

public class LogisticsDetailFragment extends BaseFragment{
    /**
     * View ids of the two thumbnail slots. updateProductUI indexes this array, so only the first
     * two products get images.
     */
    private final static int[] IdOfImageView = {R.id.iv_productImage1,R.id.iv_productImage2};
    /**
     * -1 means no order id argument, which selects the cache-only path in initUI.
     */
    private int orderOid = -1;
    private ViewGroup mLayoutOfLogisticsInfo = null;
    private List<ItemViewTypeHelperManager.ItemViewData> mProductInfoList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        if (bundle != null) {
        	// getInt falls back to -1 when the key is absent.
        	orderOid = bundle.getInt("oid",-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_logistics_detail, container, false);
        setRootView(v);
        
        // Runs before the cache calls below, and may already have started a request or finished
        // the activity.
        initUI();
        
        LogisticsDetailDataCache dataCache = LogisticsDetailDataCache.getInstance();
        dataCache.initWithFragment(this);

        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());
        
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
    
    @Override
    public void onDestroyView() {
       super.onDestroyView();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    private void initUI() {
        FooterBar.hideFooterBar(getActivity());
        
        // The timeline container is emptied before updateLogisticsInfoUI appends rows to it.
        mLayoutOfLogisticsInfo = (ViewGroup)mRootView.findViewById(R.id.layout_logisticsItems);
        mLayoutOfLogisticsInfo.setVisibility(View.VISIBLE);
        mLayoutOfLogisticsInfo.removeAllViews();

        View view = mRootView.findViewById(R.id.layout_productInfo);
        view.setOnClickListener(new ShowProductListOnClickListener());
        
        // With an order id the data is fetched and the UI filled later in the response; without
        // one the cache must already hold a record.
        if(orderOid != -1) {
        	loadLogistics();
        } else {
	        LogisticsDetailDataCache dataCache = LogisticsDetailDataCache.getInstance();
	        PackageLogisticsInfo mLogisticsInfo = dataCache.getLogisticsInfos();
	        if(mLogisticsInfo == null) {
	        	getActivity().finish();
	            // Returning keeps updateData from reading logisticsDatas on a null record.
	            return ;
	        }
	        
	        updateData(dataCache);
        }
    }
    
    /**
     * Requires a non-null logistics record in the cache, since its logisticsDatas is read
     * directly.
     */
    private void updateData(LogisticsDetailDataCache dataCache) {
    	PackageLogisticsInfo mLogisticsInfo = dataCache.getLogisticsInfos();
    	updateOrderBriefInfoUI(dataCache.getOrderInfo(), mLogisticsInfo);
        updateLogisticsInfoUI(mLogisticsInfo.logisticsDatas, dataCache.getTitleName());
    	updateProductUI();
    }
    
    private void loadLogistics() {
    	if(orderOid == -1) {
    		getActivity().finish();
            return ;
    	}
    	
	    String url = "order/getPackageLogistics/" + orderOid;
		// The loading dialog shown here is dismissed first thing in ReadLogisticsDataListener, on
		// success and on failure alike.
		InformationBox.getInstance().showLoadingDialog(getActivity());
		// GET with the relative path and no body; the result arrives in ReadLogisticsDataListener.
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, new ReadLogisticsDataListener(),null);
    }
    
    private class ReadLogisticsDataListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
        	InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser dataParser = new BaseCommDataParser();
            int result = dataParser.parse(response);
            // A non-zero parse result toasts the server message and leaves the screen unfilled.
            if(result != 0) {
                InformationBox.getInstance().Toast(getActivity(), dataParser.getMessage());
            } else {
            	try {
					// The order is parsed from "data" and cached even if it has no packages.
					OrderInfoData mOrderInfoData = OrderDetailFragment.updateOrderDetail(response.getJSONObject("data"));
					LogisticsDetailDataCache dataCache = LogisticsDetailDataCache.getInstance();
					dataCache.setOrderInfo(mOrderInfoData);
					
					List<PackageLogisticsInfo> datas = mOrderInfoData.mLogisticsInfos;
					PackageLogisticsInfo mPackageLogisticsInfo = null;
					// Only the first package is shown. With a null or empty list, nothing past the
					// cached order is updated.
					if(datas != null && datas.size() > 0) {
						mPackageLogisticsInfo = datas.get(0);
					}
					if(mPackageLogisticsInfo != null ) {
						dataCache.setLogisticsInfos(mPackageLogisticsInfo);
						updateData(dataCache);
					}
                 
				} catch (Exception e) {
					e.printStackTrace();
					if(getActivity() != null) {
						getActivity().finish();
					}
				}
            }
        }
    }
    
    private void updateOrderBriefInfoUI(OrderInfoData mOrderInfo, PackageLogisticsInfo mLogisticsInfo){
    	// Only the order is null-checked; mLogisticsInfo must be non-null.
    	if(mOrderInfo == null) return;
        TextView mTextViewOfName = (TextView)mRootView.findViewById(R.id.tv_orderNumber);
        mTextViewOfName.setText(mOrderInfo.mOrderNumber); 
        TextView tvStatus = (TextView)mRootView.findViewById(R.id.tv_status);
        tvStatus.setText(mOrderInfo.mStatusText);
        
        TextView tvLogisticsCompanyName = (TextView)mRootView.findViewById(R.id.tv_logistics_company);
        tvLogisticsCompanyName.setText(mLogisticsInfo.company);
        
        TextView tvLogisticsNumber = (TextView)mRootView.findViewById(R.id.tv_logistics_no);
        TextView tvLogisticsTime = (TextView)mRootView.findViewById(R.id.tv_logistics_send_time);
        // A tracking number that is empty or the text "null" in any case (for example "NULL")
        // hides the rows for number, send time and company by hiding their parent views.
        if(TextUtils.isEmpty(mLogisticsInfo.logisticsNo) || "null".equalsIgnoreCase(mLogisticsInfo.logisticsNo)) {
	        ((View)tvLogisticsNumber.getParent()).setVisibility(View.GONE);
	        ((View)tvLogisticsTime.getParent()).setVisibility(View.GONE);
	        ((View)tvLogisticsCompanyName.getParent()).setVisibility(View.GONE);
        } else {
        	((View)tvLogisticsNumber.getParent()).setVisibility(View.VISIBLE);
	        ((View)tvLogisticsTime.getParent()).setVisibility(View.VISIBLE);
	        ((View)tvLogisticsCompanyName.getParent()).setVisibility(View.VISIBLE);
	        tvLogisticsNumber.setText(mLogisticsInfo.logisticsNo);
	        tvLogisticsTime.setText(mLogisticsInfo.shippingTime);
        }
    }
    /**
     * Returns 1 without touching the title when there are no entries, otherwise 0. The list itself
     * must not be null.
     */
    private int updateLogisticsInfoUI(List<LogisticsData> mLogisticsDataList, String mTitleName){
    	if(mLogisticsDataList.size() <= 0 )
    		 return 1;
        TextView name = (TextView)mRootView.findViewById(R.id.tv_logisticsTypeName);
    	
        name.setText(mTitleName);

        View itemView;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for(int index=0; index < mLogisticsDataList.size(); index++) {
            LogisticsData data = mLogisticsDataList.get(index);
            // Inflated with no parent, so the row's root layout_ attributes from XML are not
            // applied and addView uses default layout params.
            itemView = inflater.inflate(R.layout.order_detail_logistics_status_item, null, false);
            
            TextView time = (TextView)itemView.findViewById(R.id.tv_time);
            time.setText(data.mTime);
            
            TextView brief = (TextView)itemView.findViewById(R.id.tv_brief);
            brief.setText(data.mInfo);
            
            ImageView imageView = (ImageView)itemView.findViewById(R.id.iv_image);
            
            // The first row gets the ddxq_wl3 icon. The last row gets ddxq_wl and hides its
            // connecting line. With a single entry both checks match and the second wins, so that
            // row shows ddxq_wl with no line.
            if(index == 0) {
            	imageView.setImageResource(R.drawable.ddxq_wl3);
            }
            if(index == mLogisticsDataList.size() -1){
            	imageView.setImageResource(R.drawable.ddxq_wl);
            	itemView.findViewById(R.id.view_vertical_line).setVisibility(View.INVISIBLE);
            }
            mLayoutOfLogisticsInfo.addView(itemView);
        }
        
    	return 0;
    }
    private int updateProductUI(){
        LogisticsDetailDataCache dataCache = LogisticsDetailDataCache.getInstance();
        // The product list is taken from the cache only on the first call and reused after that,
        // even if the cache later changes.
        if(mProductInfoList == null) {
        	mProductInfoList = dataCache.getOrderInfo().mProductList;
        }
        
        if(mProductInfoList.size()>0){
        	View mLayoutOfProductInfo = mRootView.findViewById(R.id.layout_productInfo);
            mLayoutOfProductInfo.setVisibility(View.VISIBLE);
        }
        
        int total=0;
        ShopcartProductItem mProductItem = null;
        for (int index = 0; index < mProductInfoList.size(); index++) {
        	// Each item must be a ShopcartProductItem. On the network path a failed cast is caught
        	// by the listener, which closes the screen.
        	mProductItem = (ShopcartProductItem)mProductInfoList.get(index);
        	
            // Sums quantities, not entries. Example: two products with mNumber 3 and 1 give a
            // total of 4.
            total += mProductItem.mNumber;            
            // Sets the source label on the shared product objects themselves, so later readers of
            // the same list see it.
            mProductItem.mFromValue = "物流详情";
            
            if(index <=1){
            	ImageView viewOfImage = (ImageView)mRootView.findViewById(IdOfImageView[index]);
            	viewOfImage.setVisibility(View.VISIBLE);
            	String mImageUrl = mProductItem.mImageUrl;
        		// Relative paths get the image domain and a slash in front. Example: "a/b.jpg"
        		// becomes mImageDomain + "/a/b.jpg". Anything starting with "http", including
        		// "https", is left as is.
        		if(!mImageUrl.startsWith("http")) mImageUrl = ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain + "/"+ mImageUrl; 
            	ImageLoaderUtils.loadImage(viewOfImage,mImageUrl, R.drawable.default_product_image_small,new Point(55, 50),true);
            }
        }
        
        // The more indicator is shown only when products exceed the two thumbnail slots. INVISIBLE
        // keeps its space in the layout.
        int more = mProductInfoList.size()>2 ? View.VISIBLE:View.INVISIBLE;
        View view = mRootView.findViewById(R.id.iv_more);
        view.setVisibility(more);
        
        String textTotal = getActivity().getString(R.string.orders_filling_total_package);
        // The string resource is used as a format pattern that takes the total quantity.
        textTotal = String.format(textTotal, total);
        
        TextView textViewOfTotal = (TextView) mRootView.findViewById(R.id.tv_totalPackage);
        textViewOfTotal.setText(textTotal);
        return 0;
    }
    
    /**
     * Opens the cached order's full product list in a new activity and reports the click.
     */
    public class ShowProductListOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            OrderConfirmProductListFragment mFragment =  new OrderConfirmProductListFragment();
            
            LogisticsDetailDataCache dataCache = LogisticsDetailDataCache.getInstance();
            mFragment.setProductInfoList(dataCache.getOrderInfo().mProductList);
            
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), mFragment);
            
            EventClickReportData reportData = new EventClickReportData("Click");
            reportData.appendParam("Click", "物流详情-商品清单");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }
}
