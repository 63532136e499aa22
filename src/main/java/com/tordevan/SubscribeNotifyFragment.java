/*
 * Runs the screen for subscribing to a product notification by phone. onCreateView builds the
 * views, starts loading the country list, hands this fragment to SubscribeNotifyDataCache and asks
 * it to check the current status; CheckDataReaderListener later passes that status to updateUI,
 * which shows either the bound-phone or the unbound-phone layout. The areaCode and phoneBound
 * fields are shared by the click and response listeners and decide what the confirm request sends.
 * Each POST shows a non-cancelable progress dialog, which the response listener closes, or the
 * catch block closes if building the request throws.
 */
package com.tordevan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.List;

import org.json.JSONObject;

public class SubscribeNotifyFragment extends BaseFragment {

	private LinearLayout layoutHasBound;
	private LinearLayout layoutNotBound;
	private TextView verifyPhoneText;
	private TextView modifyPhoneText;
	
	private LinearLayout layoutSelectCountry;
	private TextView selectCountryText;
	private TextView countryCodeText;
	private EditText phoneEdit;
	private TextView getCheckedCodeText;
	private EditText checkedCodeEdit;
	private Button confirmBtn;

	private SelectCountry selectCountry = null;
	private List<SelectCountry.RegisterCountryModel> countryDatas = null;
	private SelectCountry.RegisterCountryModel currSelectCountry = null;

	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;

	/**
	 * Area code sent with both requests: the server's value when the phone is bound, otherwise the
	 * selected country's code.
	 */
	private String areaCode;
	/**
	 * Chooses the confirm path. Only updateUI assigns it, and only when the server reports no
	 * subscription.
	 */
	private boolean phoneBound;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_subscribe_notify,
				container, false);
		setRootView(view);

		initUI();

		// The cache must hold this fragment before check() runs, because CheckDataReaderListener
		// finds the fragment through the cache.
		SubscribeNotifyDataCache dataCache = SubscribeNotifyDataCache.getInstance();
		dataCache.initWithFragment(this);
		dataCache.check();

		return view;
	}

	private void initUI(){

		// 隐藏底部栏
		FooterBar.hideFooterBar(getActivity());

		layoutHasBound = (LinearLayout) mRootView.findViewById(R.id.layout_has_bound);
		layoutNotBound = (LinearLayout) mRootView.findViewById(R.id.layout_not_bound);

		verifyPhoneText = (TextView) mRootView.findViewById(R.id.text_verify_phone);
		modifyPhoneText = (TextView) mRootView.findViewById(R.id.text_modify_phone);
		modifyPhoneText.setOnClickListener(new ModifyPhoneOnClickListener());
		
		layoutSelectCountry = (LinearLayout) mRootView.findViewById(R.id.layout_selectCountry);
		selectCountryText = (TextView) mRootView.findViewById(R.id.tv_selectCountry);
		countryCodeText = (TextView) mRootView.findViewById(R.id.tv_country_code);
		phoneEdit = (EditText) mRootView.findViewById(R.id.et_phone);

		getCheckedCodeText = (TextView) mRootView.findViewById(R.id.tv_getCheckedCode);
		getCheckedCodeText.setOnClickListener(new GetCheckedCodeOnClickListener());
		checkedCodeEdit = (EditText) mRootView.findViewById(R.id.et_checkedCode);
		
		confirmBtn = (Button) mRootView.findViewById(R.id.btn_subscribe_confirm);
		confirmBtn.setOnClickListener(new ConfirmOnClickListener());
		
		layoutSelectCountry.setOnClickListener(new SelectCountryOnClickListener());
		
		View showCountryView = mRootView.findViewById(R.id.layout_showCountry); 
		// Loads the country list from "register/countries" into showCountryView. Item clicks go to
		// SelectCountryItemOnClickListener, and the loaded list goes to LoadCountryDataListener.
		selectCountry = new SelectCountry(getActivity(), "register/countries", showCountryView, new SelectCountryItemOnClickListener());
		selectCountry.setDataLoadComplete(new LoadCountryDataListener());
		selectCountry.requestData();
	}
	
	/**
	 * When subscribe is true nothing changes, so the layouts and the confirm button keep their
	 * inflated state. Otherwise one layout is shown and the button appears. areaCode is
	 * overwritten only in the bound case, so the unbound case keeps the selected country's code.
	 */
	public void updateUI(String phone, boolean subscribe, String areaCode, boolean phoneBound){

		if(!subscribe){
			this.phoneBound = phoneBound;
			
			// 已绑定
			if(phoneBound){
				layoutHasBound.setVisibility(View.VISIBLE);
				layoutNotBound.setVisibility(View.GONE);

				verifyPhoneText.setText(phone);
				this.areaCode = areaCode;
			}
			// 未绑定
			else{
				layoutHasBound.setVisibility(View.GONE);
				layoutNotBound.setVisibility(View.VISIBLE);
			}

			confirmBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets both the current selection and areaCode, so later requests use this country's code. For
	 * example, a model with areaCode "86" shows "+86".
	 */
	public void updateCountry(SelectCountry.RegisterCountryModel model){
		
		currSelectCountry = model;
		
		areaCode = currSelectCountry.areaCode;
		
		selectCountryText.setText(model.name + "(" + model.enName + ")");
		countryCodeText.setText("+" + model.areaCode);
	}

	/**
	 * Creates the manager with its single content type on the first call and returns the same
	 * instance on later calls.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = new CommonTextItemViewTypeHelper(
					getActivity(), R.layout.select_country_item);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}

		return mTypeHelperManager;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty. In that case a box titled with the app
	 * name is shown and false is returned; the number's format is not checked.
	 */
	private boolean isAvailablePhoneNumber(String phoneNumber){

		boolean result = true;

		if (TextUtils.isEmpty(phoneNumber)) {
			String tip = getActivity().getString(R.string.register_register_prompt_input_phone);
			InformationBox.getInstance().showBox(getActivity(), tip, GlobalInfo.getInstance().getAppName());
			result = false;
		}

		return result;
	}

	private ProgressDialog progressDialog;

	/**
	 * The product name and id come from SubscribeNotifyDataCache; areaCode is the current field
	 * value. Any exception before the POST closes the dialog, which could not otherwise be
	 * dismissed because it is non-cancelable.
	 */
	private void groupByProductAction(String mobile, String checkCode){

		try {
			showProgress(getString(R.string.subscribe_notify_loading));

			SubscribeNotifyDataCache dataCache = SubscribeNotifyDataCache.getInstance();

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("subjectDesc", dataCache.getProductName());
			jsonObject.put("subjectId", dataCache.getProductId());
			jsonObject.put("checkCode", checkCode);

			jsonObject.put("areaCode", areaCode);
			jsonObject.put("mobile", mobile);

			PostRequestHelper.postJsonInfo(Request.Method.POST, "subscribeNotify/groupByProduct", new GroupByProductReaderListener(), jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			dismissDialog();
		}
	}

	/**
	 * The areaCode parameter shadows the field; the caller passes the field's value.
	 */
	private void getCheckedCodeAction(String mobile, String areaCode){

		try {
			showProgress(getString(R.string.loading_get_checked_code));

			JSONObject jsonObject = new JSONObject();

			jsonObject.put("mobile", mobile);
			jsonObject.put("areaCode", areaCode);

			PostRequestHelper.postJsonInfo(Request.Method.POST, "subscribeNotify/checkcode", new GetCheckedCodeReaderListener(), jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			dismissDialog();
		}
	}

	private void showProgress(String msg){

		// Each call replaces the reference with a new dialog, so dismissDialog can only close the
		// most recent one.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(msg);
		progressDialog.setTitle("");
		progressDialog.show();
	}

	private void dismissDialog(){

		// Makes dismissing a no-op when no dialog exists or it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private class GetCheckedCodeReaderListener implements Response.Listener<JSONObject>{

		@Override
		public void onResponse(JSONObject result) {

			dismissDialog();

			BaseCommDataParser baseParser = new BaseCommDataParser();

			// A parse result of 0 means success and shows nothing, leaving the user to type the
			// received code. Any other result shows the server's message.
			if (baseParser.parse(result) != 0){
				InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
			}
		}
	}

	private class GroupByProductReaderListener implements Response.Listener<JSONObject>{

		@Override
		public void onResponse(JSONObject result) {

			dismissDialog();
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// On success, forces the product detail cache to reload and refreshes it through its
			// own fragment's activity. This activity is then finished after 1000 ms; the null
			// check skips finishing if the fragment has been detached by then.
			if (baseParser.parse(result) == 0){

				InformationBox.getInstance().Toast(getActivity(), getString(R.string.subscribe_notify_success));
				ProductDetailDataCache dataCache = ProductDetailDataCache.getInstance();
				dataCache.forceReload();
				dataCache.updateUIInfo(dataCache.getFragment().getActivity());
				
				new Handler().postDelayed(new Runnable() {

		            public void run() {
		            	if (getActivity() != null)
		            		getActivity().finish();
		            }
		        }, 1000);
			}
			else{
				InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
			}
		}
	}
	
	private class LoadCountryDataListener implements SelectCountry.OnCountryDataLoadComplete{

		@Override
		public void onComplete(List<SelectCountry.RegisterCountryModel> countryModels) {
			
			// A null or empty list leaves no country selected. The first country becomes the
			// default, but updateCountry overwrites areaCode, so a bound phone's code is put back.
			// Example: bound with "852" and first country "86", areaCode ends as "852" while the
			// label shows "+86".
			if(countryModels != null && countryModels.size() > 0){
				String boundAreaCode = areaCode;
				updateCountry(countryModels.get(0));
				if(phoneBound)
					areaCode = boundAreaCode;
			}
		}
	}
	
	private class SelectCountryOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			selectCountry.show();

			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
			data.appendParam("Click", "开团提醒-选择区域");
			StatisticsDataHelper.getInstance().report(data);
		}
	}
	
	private class SelectCountryItemOnClickListener implements SelectCountry.OnSelectCountryItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				Object o) {
			
			// The selected country replaces the current one, then the list view is hidden.
			SelectCountry.RegisterCountryModel model = (SelectCountry.RegisterCountryModel)o;
			updateCountry(model);

			mRootView.findViewById(R.id.layout_showCountry).setVisibility(View.GONE);
		}
	}
	
	private class GetCheckedCodeOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {

			// The trimmed number is sent with whatever areaCode holds at click time.
			String phoneNum = phoneEdit.getText().toString().trim();
			if (!isAvailablePhoneNumber(phoneNum))
				return;

			// 获取验证码
			getCheckedCodeAction(phoneNum, areaCode);

			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
			data.appendParam("Click", "开团提醒-获取验证码");
			StatisticsDataHelper.getInstance().report(data);
		}
	}
	
	private class ModifyPhoneOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Switches to the unbound layout and clears phoneBound. Because updateUI leaves
			// areaCode alone in that case, it is reset from the current country here so the
			// server's bound code is not sent with a new number.
			updateUI("", false, "", false);
			if(currSelectCountry != null)
				areaCode = currSelectCountry.areaCode;

			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
			data.appendParam("Click", "开团提醒-修改手机号");
			StatisticsDataHelper.getInstance().report(data);
		}
	}

	private class ConfirmOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			// A bound phone sends the displayed number with an empty check code. An unbound phone
			// needs a non-empty number and code, and returning early on a failed check also skips
			// the statistics report.
			if(phoneBound){
				// 已绑定的情况
				groupByProductAction(verifyPhoneText.getText().toString(), "");
			}
			else{
				// 未绑定的情况
				String phoneNum = phoneEdit.getText().toString().trim();
				if (!isAvailablePhoneNumber(phoneNum)) {
					return;
				}

				String checkedCode = checkedCodeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(checkedCode)) {
					String tip = getString(R.string.register_register_prompt_no_checked_code);
					InformationBox.getInstance().showBox(getActivity(), tip,
							GlobalInfo.getInstance().getAppName());
					return;
				}

				groupByProductAction(phoneNum, checkedCode);
			}

			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
			data.appendParam("Click", "开团提醒-确认");
			StatisticsDataHelper.getInstance().report(data);
		}
	}

	/**
	 * Static, so it can be created without a fragment instance; it reaches the fragment through
	 * SubscribeNotifyDataCache. A missing "data" key or field throws a JSON exception that is
	 * caught, leaving the UI unchanged.
	 */
	public static class CheckDataReaderListener implements Response.Listener<JSONObject>{

		@Override
		public void onResponse(JSONObject result) {

			SubscribeNotifyFragment fragment = (SubscribeNotifyFragment) SubscribeNotifyDataCache.getInstance().getFragment();

			if(fragment != null){
				BaseCommDataParser baseParser = new BaseCommDataParser();

				if (baseParser.parse(result) == 0){

					try {
						JSONObject jsonObject = result.getJSONObject("data");

						String phone = jsonObject.getString("phone");
						boolean subscribe = jsonObject.getBoolean("subscribe");
						String areaCode = jsonObject.getString("areaCode");
						boolean phoneBound = jsonObject.getBoolean("phoneBound");
						
						fragment.updateUI(phone, subscribe, areaCode, phoneBound);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
