/*
 * Runs the screen where a user applies for a refund, either money only or a return of goods with
 * money, for one product item held in RefundApplyDataCache. onCreateView looks up the views,
 * registers the fragment with that cache and asks the cache to reload. The nested
 * OrderFillingReaderListener then takes the fragment back from the cache and fills in the maximum
 * amount, the maximum count and the title. The two type buttons toggle a pair of flags, and
 * checkInput reads those flags to validate the form before postConfirmRequest posts it to
 * "backgoods". On a successful reply, RefundApplyJsonResponseListener records the new back order
 * on the product item and in RefundSellerHandlingDataCache, then switches to
 * RefundSellerHandlingFragment.
 */
package com.tordevan;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ComboBox;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.NewCommonTitleBar;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundApplyFragment extends BaseFragment {
	public Resources mResources;
	private View mLayoutRefund;
	private View mLayoutRefundBack;
	private EditText mRefundAmount;
	private EditText mRefundCount;
	private EditText mRefundComment;
	private EditText mRefundBackComment;
	private TextView mTitle;
	private TextView mRefundSelectedText;
	private TextView mRefundBackSelectedText;
	private TextView mRefundMaxAmount;
	private TextView mRefundMaxCount;
	/**
	 * Set by OrderFillingReaderListener as the server's maxBackAmount times leftBackNum divided by
	 * 100, and used by checkInput as the upper limit for the typed amount.
	 */
	private double maxBackAmount;
	/**
	 * Set from the server's leftBackNum, and used as the upper limit for the return count when the
	 * return type is chosen.
	 */
	private int maxBackCount;
	private ComboBox comboBox;
	private ImageView mRefundSelected;
	private ImageView mRefundBackSelected;
	
	private RefundProgress mProgressStatus = null;
	/**
	 * The click handlers keep at most one of these flags true. When both are false no type is
	 * chosen, and checkInput rejects the form.
	 */
	private boolean isRefundSelected = false;
	private boolean isRefundBackSelected = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_refund_apply, container,
				false);
		setRootView(v);		
		initUI();
		
		// The reader listener finds this fragment through the cache and writes into views that
		// initUI has already looked up, so initUI and initWithFragment come before the reload.
		RefundApplyDataCache applyDataCache = RefundApplyDataCache.getInstance();
        applyDataCache.initWithFragment(this);
        applyDataCache.forceReload();
        applyDataCache.updateUIInfo(getActivity());
        
        // For a refund-only item, the refund type is preselected and its button is made
        // unclickable, so the user cannot toggle it off. The return option is hidden.
        if (applyDataCache.getProductItem().mRefundOnly){
        	mRefundSelected.setVisibility(View.VISIBLE);
        	mRefundBackSelected.setVisibility(View.GONE);
        	mRefundSelectedText.setVisibility(View.VISIBLE);
        	mRefundBackSelectedText.setVisibility(View.GONE);
        	isRefundSelected = true;
        	refundSelectAction();
        	mRefundSelected.setClickable(false);
        }else{
        	mRefundSelected.setVisibility(View.VISIBLE);
        	mRefundBackSelected.setVisibility(View.VISIBLE);
        	mRefundSelectedText.setVisibility(View.VISIBLE);
        	mRefundBackSelectedText.setVisibility(View.VISIBLE);
        }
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
	
	private void initUI(){
		
		mResources = getResources();
		View view = (View)mRootView.findViewById(R.id.btn_confirm);
		view.setOnClickListener(new ConfirmOnClickListener());
		
		View viewOfProgressStatus = (View)mRootView.findViewById(R.id.layout_progressStatus);
		mProgressStatus = new RefundProgress(viewOfProgressStatus, 0);
		NewCommonTitleBar titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_refund_apply);
		mTitle = titleBar.getTitle();
		mRefundSelected = (ImageView) mRootView.findViewById(R.id.refund_apply_kind_refund);
		mRefundBackSelected = (ImageView) mRootView.findViewById(R.id.refund_apply_kind_refund_back);
		mRefundSelectedText = (TextView) mRootView.findViewById(R.id.refund_apply_kind_refund_text);
		mRefundBackSelectedText = (TextView) mRootView.findViewById(R.id.refund_apply_kind_refund_back_text);
		mRefundAmount = (EditText)mRootView.findViewById(R.id.et_refund_apply_amount);
		mRefundCount = (EditText)mRootView.findViewById(R.id.et_refund_apply_total);
		mRefundComment = (EditText)mRootView.findViewById(R.id.et_refund_apply_comment);
		mRefundBackComment = (EditText)mRootView.findViewById(R.id.et_refund_back_apply_comment);
		mRefundMaxAmount = (TextView)mRootView.findViewById(R.id.tv_maxRefundAmount);
		mRefundMaxCount = (TextView)mRootView.findViewById(R.id.tv_maxRefundCount);
		mLayoutRefund = (View)mRootView.findViewById(R.id.layout_refund_apply_comment);
		mLayoutRefundBack = (View)mRootView.findViewById(R.id.layout_refund_back_apply_comment);
		comboBox = (ComboBox)mRootView.findViewById(R.id.comboBox1);
		// initComboBox reads its reason list through mResources, so it must run after mResources
		// is assigned above.
		initComboBox();
		mRefundSelected.setOnClickListener(new RefundBtnClickListener());
		mRefundBackSelected.setOnClickListener(new RefundBackBtnClickListener());
	}
	
	private void initComboBox(){
		String[] strings = mResources.getStringArray(R.array.refund_reason);
		comboBox.setTextList(Arrays.asList(strings));
	}
	
	/**
	 * Returns true only when the shipping status equals one of the three listed codes exactly.
	 */
	public static boolean IsOrderSHIPPED(OrdersListViewTypeHelper.OrderInfoData OrderItem){
		return (OrderItem.mShippingStatus.equals("SS_UNSHIPPED") ||
				OrderItem.mShippingStatus.equals("SS_PREPARING") || 
				OrderItem.mShippingStatus.equals("SS_SHIPPING"));
	}
	
	public class ConfirmOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			 // postConfirmRequest posts only when checkInput passes, but the click event is
			 // reported whether or not the form is valid.
			 RefundApplyFragment.this.postConfirmRequest();
			 
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");  
			reportData.appendParam("Click", "退货退款-确认");
			StatisticsDataHelper.getInstance().report(reportData); 
		}
	}
	
	/**
	 * Handles the server reply to the "backgoods" post. It uses BaseCommDataParser to decide
	 * whether the reply succeeded before it reads any data.
	 */
	private class RefundApplyJsonResponseListener implements Response.Listener<JSONObject> {
		
        @Override
        public void onResponse(JSONObject response) {
        	BaseCommDataParser baseParser = new BaseCommDataParser();
        	int parseStatus = baseParser.parse(response);
        	// A nonzero parse status means the request failed. The parser's message is shown as a
        	// toast and no state changes.
        	if (parseStatus != 0){
        		InformationBox.getInstance().Toast(getActivity(),baseParser.getMessage());
        	} else {     		
					try {
						// When "data" is absent or null, nothing is recorded and the screen stays
						// where it is.
						if (!response.isNull("data")) {
							String backOrderNo = response.getJSONObject("data").getString("backOrderNo");
							
							ShoppingcartGridItemViewTypeHelper.ShopcartProductItem item = RefundApplyDataCache.getInstance().getProductItem();
							RefundSellerHandlingDataCache dataCache = RefundSellerHandlingDataCache.getInstance();
							ShoppingcartGridItemViewTypeHelper.BackOrderHistory backOrderHistory = new ShoppingcartGridItemViewTypeHelper.BackOrderHistory();
							backOrderHistory.mBackOrderNo = backOrderNo;
							// The after-sale status is chosen from the same flag that chose
							// backType in the request: "AS_REFUND_APPLY" for refund only,
							// "AS_BACK_APPLY" for a return.
							if (isRefundSelected){
								backOrderHistory.mAfterSaleStatus = "AS_REFUND_APPLY";
								item.mAfterSaleStatus = backOrderHistory.mAfterSaleStatus;
								backOrderHistory.mProcessResult = mResources.getString(R.string.refund_apply_submit);
								dataCache.setRefundBack(false);
							}else{
								backOrderHistory.mAfterSaleStatus = "AS_BACK_APPLY";
								item.mAfterSaleStatus = backOrderHistory.mAfterSaleStatus;
								backOrderHistory.mProcessResult = mResources.getString(R.string.refund_apply_submit);
								dataCache.setRefundBack(true);
							}
							// The product item, the seller-handling cache and the refresh flag are
							// all updated before the fragment switch is started.
							item.mOnAfterSaleProcessing = true;							
							dataCache. setBackOrderHistory(backOrderHistory);
							fillBackData(item, backOrderHistory);
							OrderDetailFragment.isNeedRefreshOrder = true;
							
							BaseFragment nextFragment = new RefundSellerHandlingFragment();
							FragmentSwitcher.getInstance().initFragment(getActivity(), nextFragment);
			  			
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
        	}
        }
      
        
    };
    
    /**
     * Builds the request body from the form: backType, remark, reason, money, orderItemId, and
     * backNum for returns only. It posts only after checkInput accepts the input.
     */
    private void postConfirmRequest() {
    	if (checkInput()){
	        JSONObject object = new JSONObject();
	
	        try {
	        	String backType;
	        	// checkInput has already made sure one type is chosen, so the else branch here
	        	// means the return type.
	        	if (isRefundSelected){
	        		backType = "REFUND";
	        	}else{
	        		backType = "REFUND_BACK";
	        	}
	        	object.put("backType", backType);
	        	// The remark comes from the comment field of the chosen type, because each type
	        	// has its own comment layout.
	        	if (isRefundSelected){
		        	object.put("remark", mRefundComment.getText().toString());
	        	}else{
	        		object.put("remark", mRefundBackComment.getText().toString());
	        	}
	        	object.put("reason", comboBox.getSelectedText());
	        	// checkInput has already confirmed that this text parses as a double, so the parse
	        	// here is on validated text.
	        	object.put("money", Double.valueOf(mRefundAmount.getText().toString()));
	        	// The count field is shown and sent only for a return. A refund-only request
	        	// carries no backNum.
	        	if (isRefundBackSelected){
		        	object.put("backNum", Integer.parseInt(mRefundCount.getText().toString()));
	        	}
                int itemId = RefundApplyDataCache.getInstance().getProductItem().mIdInCart;
                object.put("orderItemId", itemId);
	        } catch (Exception e) {
	        }
	
	        PostRequestHelper.postJsonInfo(Request.Method.POST, "backgoods", new RefundApplyJsonResponseListener(), object, 
	        		new VolleyResponseErrorListener(getActivity()));
    	}
    }
    
    /**
     * Checks the fields in a fixed order: type, reason, amount is numeric, amount is within the
     * maximum, then for returns a count is present and within maxBackCount. The first failing
     * check shows its own toast, and true is returned only when every check passes.
     */
    private boolean checkInput() {
    	boolean filedTest = false;
		if (!isRefundSelected && !isRefundBackSelected){	        
			InformationBox.getInstance().Toast(getActivity(),mResources.getString(R.string.refund_toast_choice_type));
		}else if (TextUtils.isEmpty(comboBox.getSelectedText())){
			InformationBox.getInstance().Toast(getActivity(),mResources.getString(R.string.refund_toast_choice_reason));
		}else if (!isNumber(mRefundAmount.getText().toString())){
			InformationBox.getInstance().Toast(getActivity(),mResources.getString(R.string.refund_toast_fill_money));
		}else if (Double.valueOf(mRefundAmount.getText().toString()) > maxBackAmount){
			InformationBox.getInstance().Toast(getActivity(),mResources.getString(R.string.refund_toast_outof_max_money));
		}else if (isRefundBackSelected && TextUtils.isEmpty(mRefundCount.getText().toString())){
				InformationBox.getInstance().Toast(getActivity(),mResources.getString(R.string.refund_toast_fill_num));
		}else if (isRefundBackSelected && Integer.valueOf(mRefundCount.getText().toString()) > maxBackCount){
				InformationBox.getInstance().Toast(getActivity(),mResources.getString(R.string.refund_toast_outof_max_num));
		}else
			filedTest = true;
    	return filedTest;
	}

	/**
	 * Accepts any text that Double.valueOf can parse and returns false on NumberFormatException.
	 */
	private static boolean isNumber(String s) {
		try {
			Double.valueOf(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * Redraws both type icons, the comment layouts and the count rows to match isRefundSelected.
	 * Choosing refund also clears the return flag and hides the count rows.
	 */
	private void refundSelectAction(){
		if (isRefundSelected){
	        mRefundSelected.setImageResource(R.drawable.gwc_gou4);
	        mRefundBackSelected.setImageResource(R.drawable.gwc_gou5);
	        mLayoutRefund.setVisibility(View.VISIBLE);
	        mLayoutRefundBack.setVisibility(View.GONE);
	        isRefundBackSelected = false;
	        ((View) mRefundMaxCount.getParent()).setVisibility(View.GONE);
	        ((View) mRefundCount.getParent()).setVisibility(View.GONE);
		}else{
	        // Deselecting refund does not set the return flag, so both flags may end up false.
	        // checkInput then asks the user to choose a type.
	        mRefundSelected.setImageResource(R.drawable.gwc_gou5);
	        mLayoutRefundBack.setVisibility(View.VISIBLE);
	        ((View) mRefundMaxCount.getParent()).setVisibility(View.VISIBLE);
	        ((View) mRefundCount.getParent()).setVisibility(View.VISIBLE);
		}
	}
	
	private class RefundBtnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Toggles refund only. refundSelectAction then clears the return flag if refund became
			// selected, and the click is reported as an event.
			isRefundSelected = !isRefundSelected;
			refundSelectAction();
			
			 StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");  
			 reportData.appendParam("Click", "退货退款-仅退款");
			 StatisticsDataHelper.getInstance().report(reportData);
		}
		
	}
	
	private class RefundBackBtnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Toggles the return type. When it turns on, the refund flag is cleared and the count
			// rows are shown. When it turns off, only the icon and the refund comment layout
			// change.
			isRefundBackSelected = !isRefundBackSelected;
			if (isRefundBackSelected){
		        mRefundBackSelected.setImageResource(R.drawable.gwc_gou4);
		        mRefundSelected.setImageResource(R.drawable.gwc_gou5);
		        mRootView.findViewById(R.id.layout_refund_back_apply_comment).setVisibility(View.GONE);
		        mLayoutRefund.setVisibility(View.GONE);
		        mLayoutRefundBack.setVisibility(View.VISIBLE);
		        isRefundSelected = false;
		        ((View) mRefundMaxCount.getParent()).setVisibility(View.VISIBLE);
		        ((View) mRefundCount.getParent()).setVisibility(View.VISIBLE);
			}else{
		        mRefundBackSelected.setImageResource(R.drawable.gwc_gou5);
		        mLayoutRefund.setVisibility(View.VISIBLE);
			}
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");  
			reportData.appendParam("Click", "退货退款-我要退货");
			StatisticsDataHelper.getInstance().report(reportData);
		}
		
	}
	
	/**
	 * Attaches a new back order to the product item. Its type matches the flag used for the
	 * request, and its history list holds just the one entry. It replaces whatever mBackOrder the
	 * item held before.
	 */
	private void fillBackData(ShoppingcartGridItemViewTypeHelper.ShopcartProductItem item, ShoppingcartGridItemViewTypeHelper.BackOrderHistory backOrderHistory) {
		    ShoppingcartGridItemViewTypeHelper.ProductBackOrder productBackOrder = new ShoppingcartGridItemViewTypeHelper.ProductBackOrder();
		    productBackOrder.mBackOrderNo = backOrderHistory.mBackOrderNo;
			if (isRefundSelected){
				productBackOrder.mBackType = "REFUND";
			}else{
				productBackOrder.mBackType = "REFUND_BACK";
			}
			ArrayList<ShoppingcartGridItemViewTypeHelper.BackOrderHistory> arrayList = new ArrayList<ShoppingcartGridItemViewTypeHelper.BackOrderHistory>();
			arrayList.add(backOrderHistory);
			productBackOrder.backOrderHistories = arrayList;
			item.mBackOrder = productBackOrder;
	}
	
	
	public static class OrderFillingReaderListener extends InfoReaderListener {

		public OrderFillingReaderListener(PageInfoReader pageInfoReader,
				DataParser dataParser) {
			super(pageInfoReader, dataParser);
		}

		/**
		 * Returns 2 when the parser reports failure and 0 otherwise, including when parsing
		 * throws. An exception is printed and stops the remaining UI updates.
		 */
		@Override
		public int updateUIInfo(DataParser dataParser) {
			int actonType = 0;
			RefundApplyFragment fragment = (RefundApplyFragment) RefundApplyDataCache.getInstance().getFragment();
			Debuger.Assert(dataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
			BaseCommDataParser parser = (BaseCommDataParser) dataParser;
			if (!parser.isSuccessed()) {
				actonType = 2;
			} else {
				try {
					JSONObject data = parser.getJsonData();
					// maxBackCount is assigned first because the amount on the next line is scaled
					// by it.
					fragment.maxBackCount = data.getInt("leftBackNum");
					// For example, a server maxBackAmount of 1250 with leftBackNum 3 gives 1250 *
					// 3 / 100 = 37.5.
					fragment.maxBackAmount = data.getDouble("maxBackAmount")*fragment.maxBackCount/100;
					String text = fragment.getString(R.string.refund_apply_max_amount);
					// Scaled back up by 100 for the formatter, so 37.5 becomes 3750. The result
					// is rounded to the nearest whole number.
					String strPrice = Utility.getInstance().getMoneyFormatText((int)Math.round(fragment.maxBackAmount*100));
					text = String.format(text, strPrice);
					fragment.mRefundMaxAmount.setText(text);
					text = fragment.getString(R.string.refund_apply_max_count);
					fragment.mRefundMaxCount.setText(String.format(text, fragment.maxBackCount));
					// The title is formatted with the orderNo from the "refundDetail" object. A
					// missing key throws JSONException, which is caught below.
					fragment.mTitle.setText(String.format(fragment.mResources.getString(R.string.refund_title), data.getJSONObject("refundDetail").getString("orderNo")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return actonType;
		}

	}
}
