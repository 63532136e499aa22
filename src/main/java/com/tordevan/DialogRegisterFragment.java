/*
 * Drives a dialog-style registration screen: the user picks a country and enters a phone number,
 * then a "checkcode" POST is sent and its reply decides where navigation goes. initUI wires up the
 * country-picker dialog, the close button and the get-code button. The picker's load-complete and
 * item-click callbacks both feed updateCountry, which stores areaCode for later use.
 * getRegisterCode starts the request, and GetCodeRequestListener handles the reply: an
 * already-registered error opens login in a new activity, other errors show the server message,
 * and success starts the button countdown and pushes the confirm fragment with the phone and
 * areaCode.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.CheckedCodeHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.DialogSelectCountry;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import java.util.List;

import org.json.JSONObject;

public class DialogRegisterFragment extends RegisterFragment {
	/**
	 * Last chosen country; it stays null until the country list loads or the user picks one.
	 */
	private SelectCountry.RegisterCountryModel currSelectCountry;
	private View layoutSelectCountry;

	private DialogSelectCountry dialogSelectCountry;
	private TextView selectCountryText;
	private TextView countryCodeText;

	protected EditText etPhone;
	
	/**
	 * Dialing code of the selected country, copied into the confirm fragment's arguments on
	 * success; it stays null if no country has been set.
	 */
	protected String areaCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_dialog_register, container, false);
		// Must be stored before initUI runs, because initUI finds every view through mRootView.
		setRootView(v);

		initUI();

		return v;
	}
	
	@Override
	protected void initUI(){
		FooterBar.hideFooterBar(getActivity());

		//加载国家列表弹窗对话框
		dialogSelectCountry = new DialogSelectCountry(getActivity());
		// Both listeners route into updateCountry, so the first loaded country becomes the default
		// and a later pick overwrites it.
		dialogSelectCountry.setItemClickListener(new SelectCountryItemOnClickListener());
		dialogSelectCountry.setOnCountryDataLoadComplete(new LoadCountryDataListener());
		
		View view = mRootView.findViewById(R.id.img_close);
		view.setOnClickListener(new CloseActivityOnClickListener(getActivity()));
		
		etPhone = (EditText)mRootView.findViewById(R.id.et_userName);
		
		layoutSelectCountry = mRootView.findViewById(R.id.layout_selectCountry);
		selectCountryText = (TextView) mRootView.findViewById(R.id.tv_selectCountry);
		countryCodeText = (TextView)mRootView.findViewById(R.id.tv_country_code);
		layoutSelectCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogSelectCountry.show();

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "注册（弹窗）-弹出区域选择框");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});

		view = mRootView.findViewById(R.id.btn_get_code);
		view.setOnClickListener(new GetCheckedCodeOnClickListener("注册（弹窗）-获取验证码"));
	}
	
	/**
	 * Shows at most the first two characters of the country code, upper-cased, and the area code
	 * with a leading "+". For example, code "chn" with areaCode "86" displays "CH" and "+86",
	 * while "us" is kept whole as "US".
	 */
	public void updateCountry(SelectCountry.RegisterCountryModel model){
		currSelectCountry = model;
		areaCode = currSelectCountry.areaCode;
		String code = "";
		if(model.code.length() > 2) code = model.code.substring(0,2);
		else code = model.code;
		
		selectCountryText.setText(code.toUpperCase());
		countryCodeText.setText("+" + model.areaCode);
	}

	private class SelectCountryItemOnClickListener implements SelectCountry.OnSelectCountryItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, Object data) {
			SelectCountry.RegisterCountryModel model = (SelectCountry.RegisterCountryModel ) data;
			updateCountry(model);

			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "注册（弹窗）-选择区域");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}

	private class LoadCountryDataListener implements SelectCountry.OnCountryDataLoadComplete{
		@Override
		public void onComplete(List<SelectCountry.RegisterCountryModel> mData) {
			// A null or empty list leaves the current selection unchanged; otherwise the first
			// entry is preselected.
			if (mData != null && mData.size() > 0){
				updateCountry(mData.get(0));
			}
		}
	}

	@Override
	public int getRegisterCode(final String phoneNumber){
		Debuger.printfLog(">>> getRegisterCode");
		
		JSONObject json = new JSONObject();
		try{
			json.put("username", phoneNumber);
		}catch(Exception e){}
		
		// The loading dialog opened here is closed at the start of
		// GetCodeRequestListener.onResponse.
		InformationBox.getInstance().showLoadingDialog(getActivity());
		PostRequestHelper.postJsonInfo(Request.Method.POST, "checkcode", new GetCodeRequestListener(phoneNumber), json, new PostCheckedCodeRequestErrorListener(getActivity()));
		
		return 0;
	}
	
	private class GetCodeRequestListener implements Response.Listener<JSONObject>{
		/**
		 * Phone captured when the request was made, so later edits to etPhone don't change what
		 * the confirm fragment receives.
		 */
		private String requestedPhone;

		public GetCodeRequestListener(String requestedPhone){
			this.requestedPhone = requestedPhone;
		}
		
		@Override
		public void onResponse(JSONObject response) {
			InformationBox.getInstance().dismissLoadingDialog();
			BaseCommDataParser reader = new BaseCommDataParser();
			int ret = reader.parse(response);
			// A non-zero parse result counts as a failure, and the reader's error code then
			// chooses between redirecting to login and showing a toast.
			if(0!=ret){
				int retCode = reader.getErrorCode();
				if(retCode==HASREGISTERCODE){//the detail is that:the phone number has register.
					InformationBox.getInstance().Toast(getActivity(), reader.getMessage());
					//jump to login
					Intent i = new Intent(getActivity(), DialogLoginActivity.class);
					// CLEAR_TOP makes Android reuse a login activity already in the task and close
					// the activities above it.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					BaseFragment bf = new DialogLoginFragment();
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), bf, i);
				}else{
					InformationBox.getInstance().Toast(getActivity(), reader.getMessage());
				}
			}else{//success
				TextView btnGetCode = (TextView)mRootView.findViewById(R.id.btn_get_code);
				CheckedCodeHandler codeHandler = new CheckedCodeHandler(getActivity());
				// Starts a countdown on the get-code button before moving on to the confirm step.
				codeHandler.startCountdown(btnGetCode);
				
				Intent i = new Intent(getActivity(), DialogLoginActivity.class);
				BaseFragment bf = new DialogRegisterConfirmFragment();
				Bundle bundle = new Bundle();
				// The phone is the number the code was requested for.
				bundle.putString("phone", requestedPhone);
				bundle.putString("areaCode", areaCode);
				bf.setArguments(bundle);
				// Pushed into the current activity, unlike the already-registered path, which
				// opens a new one.
				FragmentSwitcher.getInstance().pushFragment(getActivity(), bf);
			}
		}
	}
	
	/**
	 * Holds only the activity passed in; if that activity is null, clicks do nothing.
	 */
	public static class CloseActivityOnClickListener implements View.OnClickListener{
		public Activity activity = null;

		public CloseActivityOnClickListener(Activity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			if (activity != null){
				// Finishes the activity first, then reports the close click.
				activity.finish();

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "注册（弹窗）-关闭");
				StatisticsDataHelper.getInstance().report(reportData);

			}
		}
	}
}
