/*
 * Shows a return order's after-sale step and, once the return is approved, collects the carrier,
 * tracking number and an optional remark and posts them. initUI reads the current back order from
 * the RefundFillingLogisticsDataCache singleton, which must be filled before the view is created,
 * and shows either the form layout or the progress layout. The commit button checks the input,
 * builds a JSON body and posts it. On success the response listener swaps the form for the
 * progress layout with a confirmation text, so only one of the two layouts is visible at a time.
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
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ComboBox;
import com.tordevan.base.ui.InformationBox;

import java.util.Arrays;

import org.json.JSONObject;

public class RefundFillingLogisticsFragment extends BaseFragment {

	private Resources mResources;
	private EditText logisticsNum;
	private EditText logisticsComment;
	private TextView logisticsAddress;
	private RefundProgress mProgressStatus = null;
	private ComboBox comboBox;
	private TextView progressText;
	private View layoutBackInfo;
	private View layoutProgress;
	private ImageView imgProgress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.fragment_refund_filling_logistics,
				container, false);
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
		mResources = this.getResources();
		
		// 绑定事件
		View view = mRootView.findViewById(R.id.btn_commit);
		view.setOnClickListener(new CommitOnClickListener());

		// 大订单信息
		RefundFillingLogisticsDataCache cache = RefundFillingLogisticsDataCache.getInstance();
		// Only the first history entry is read as the current state, so the cached back order must
		// hold at least one entry.
		ShoppingcartGridItemViewTypeHelper.BackOrderHistory backOrderHistory = cache.getProductBackOrder().backOrderHistories.get(0);
		
		// 进度条
		View viewOfProgressStatus = mRootView.findViewById(R.id.layout_progressStatus);
		mProgressStatus = new RefundProgress(viewOfProgressStatus, 2, cache.isRefundBack());
		
		// 退货物流信息
		logisticsAddress = (TextView) mRootView
				.findViewById(R.id.tv_logistics_address);
		comboBox = (ComboBox) mRootView.findViewById(R.id.comboBox1);
		initComboBox();
		logisticsNum = (EditText) mRootView
				.findViewById(R.id.et_logistics_number);
		logisticsComment = (EditText) mRootView
				.findViewById(R.id.et_logistics_comment);
		progressText = (TextView)mRootView.findViewById(R.id.tv_progress_text);
		layoutBackInfo = mRootView.findViewById(R.id.layout_back_info);
		layoutProgress = mRootView.findViewById(R.id.layout_progress);
		imgProgress = (ImageView)mRootView.findViewById(R.id.img_progress);
		// AS_BACK_APPROVED shows the empty form with the return address from the cache. Any other
		// status hides the form and shows the server's process-result text instead.
		if(isFillBackInfo(backOrderHistory.mAfterSaleStatus)){
			//待填写物流
			layoutBackInfo.setVisibility(View.VISIBLE);
			layoutProgress.setVisibility(View.GONE);
			logisticsAddress.setText(cache.getProductBackOrder().mBackAddress);
		}else{
			//进度信息
			layoutBackInfo.setVisibility(View.GONE);
			layoutProgress.setVisibility(View.VISIBLE);
			progressText.setText(backOrderHistory.mProcessResult);
		}
		
	}

	/**
	 * Needs mResources, which initUI sets before calling this, so the order of those two steps
	 * matters.
	 */
	private void initComboBox(){
		String[] logisticsWhichs = mResources.getStringArray(R.array.logistics_which);
		comboBox.setTextList(Arrays.asList(logisticsWhichs));
	}
	
	/**
	 * Exact, case-sensitive match on AS_BACK_APPROVED; a null status throws NullPointerException
	 * because equals is called on it.
	 */
	private boolean isFillBackInfo(String afterSaleStatus){
		//如果处于退货审核通过，则填写物流，否则显示进度
		return afterSaleStatus.equals("AS_BACK_APPROVED");
	}
	
	/**
	 * Checks the carrier before the tracking number and returns at the first empty one, so each
	 * tap shows at most one toast; the remark is optional and not checked.
	 */
	private boolean checkInput(){
		if(TextUtils.isEmpty(comboBox.getSelectedText())){
			InformationBox.getInstance().Toast(getActivity(), mResources.getString(R.string.refund_toast_fill_logistics_which));
			return false;
		}
		
		if(TextUtils.isEmpty(logisticsNum.getText().toString())){
			InformationBox.getInstance().Toast(getActivity(), mResources.getString(R.string.refund_toast_fill_logistics_number));
			return false;
		}
		return true;
	}

	/**
	 * Returns 2 when the common parser reports failure and 0 otherwise; on success it calls
	 * getJsonData but discards what it returns and only prints any exception.
	 */
	public static class OrderFillingReaderListener extends InfoReaderListener {

		public OrderFillingReaderListener(PageInfoReader reader,
				DataParser parser) {
			super(reader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) {
			int iRet = 0;
			// Expects to be called only after the parser has finished loading.
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

			BaseCommDataParser commonParser = (BaseCommDataParser) parser;
			if (!commonParser.isSuccessed()) {
				iRet = 2;
			} else {
				try {
					commonParser.getJsonData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return iRet;
		}
	}

	/**
	 * Runs checkInput first, so an empty carrier or tracking number stops here with a toast and
	 * nothing is sent.
	 */
	public class CommitOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View clickedView) {

			RefundFillingLogisticsDataCache cache = RefundFillingLogisticsDataCache.getInstance();
			if (!checkInput()) {
				return;
			}

			// logisticsNo is always non-empty here because checkInput passed. remark is added only
			// when typed, so an empty comment leaves the key out. A JSON error is only printed,
			// and the request is still sent with whatever keys were set.
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("logisticsCompany", comboBox.getSelectedText());
				if (!TextUtils.isEmpty(logisticsNum.getText().toString())) {
					paramJson.put("logisticsNo", logisticsNum.getText().toString());
				}
				if (!TextUtils.isEmpty(logisticsComment.getText().toString())) {
					paramJson.put("remark", logisticsComment.getText().toString());
				}
				paramJson.put("backOrderNo", cache.getProductBackOrder().mBackOrderNo);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			InformationBox.getInstance().showLoadingDialog(getActivity());
			PostRequestHelper.postJsonInfo(Request.Method.POST,
					"backgoods/refine", new CommitBackInfoJsonResponseListener(), paramJson);
			
			// The click is reported to statistics right after the request is queued, whatever its
			// later outcome.
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper
					.EventClickReportData("Click");
			reportData.appendParam("Click", "退货退款（进度）-提交物流信息");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}

	/**
	 * A non-zero parse result toasts the server message and leaves the form visible for another
	 * try. A zero result hides the form and shows the progress layout with the th_gou image and
	 * the commit prompt string.
	 */
	private class CommitBackInfoJsonResponseListener implements
			Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {

			BaseCommDataParser baseParser = new BaseCommDataParser();
			if (baseParser.parse(response) != 0) {
				InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
			} else {
				//进度信息
				layoutBackInfo.setVisibility(View.GONE);
				layoutProgress.setVisibility(View.VISIBLE);
				imgProgress.setImageResource(R.drawable.th_gou);
				progressText.setText(mResources.getString(R.string.refund_fill_logistics_commit_prompt));
			}
		}
	}
}
