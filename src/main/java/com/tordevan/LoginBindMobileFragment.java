/*
 * Lets the user pick a country and enter a phone number to bind a mobile number during login.
 * onCreateView attaches the fragment to LoginBindMobileDataCache, and initUI shows the cached
 * nickname and avatar and starts loading countries, with the first loaded country chosen by
 * default. The register button checks the number and posts a request for a mobile verification
 * code. On success, the cached JSON is copied into LoginBindValidateDataCache and
 * LoginBindValidateFragment opens with the saved number and area code. The static isShortcurLogin
 * flag is handed on to that fragment and cleared in onDestroy.
 */
package com.tordevan;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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

import java.util.List;

import org.json.JSONObject;

/**
 * 验证码Fragment
 */
public class LoginBindMobileFragment extends BaseFragment {
	/**
	 * Set only through updateCountry, either to the first loaded country or to the user's pick.
	 */
	private SelectCountry.RegisterCountryModel currSelectCountry = null;
	private SelectCountry selectCountry = null;
    /**
     * Tri-state flag: only a non-null true is forwarded to LoginBindValidateFragment, and
     * onDestroy resets it to null.
     */
    public static Boolean isShortcurLogin = null;
    String phoneNumber = "";
    String areaCode = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		v = inflater.inflate(R.layout.fragment_loginbind_moblie, container, false);

		setRootView(v);
		// Attaches the shared cache before initUI reads its nickname and avatar.
		LoginBindMobileDataCache.getInstance().initWithFragment(this);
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

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isShortcurLogin = null;
	}

	private void initUI() {
		FooterBar.hideFooterBar(getActivity());

		ImageView imageHeader = (ImageView) mRootView.findViewById(R.id.imageHeader);
		TextView loginbind_name= (TextView) mRootView.findViewById(R.id.loginbind_name);
		loginbind_name.setText(LoginBindMobileDataCache.getInstance().getNickName());
		ImageLoaderUtils.loadImage(LoginBindMobileDataCache.getInstance().getHeadUrl(), imageHeader, ImageLoaderUtils.initOptions(R.drawable.sd_mrtx));

		View btn = mRootView.findViewById(R.id.btn_register);
		btn.setOnClickListener(new RegisterOnClickListener());

		View view = mRootView.findViewById(R.id.layout_back);
		view.setOnClickListener(new FooterBar.BackMenuListener());

		view = mRootView.findViewById(R.id.layout_selectCountry);
		view.setOnClickListener(new SelectCountryOnClickListener());
		View showCountryView = mRootView.findViewById(R.id.layout_showCountry);
		// Loads countries from register/countries into layout_showCountry. Item clicks go to
		// SelectCountryItemOnClickListener, and the load result goes to LoadCountryDataListener.
		selectCountry = new SelectCountry(getActivity(), "register/countries", showCountryView, new SelectCountryItemOnClickListener());
		selectCountry.setDataLoadComplete(new LoadCountryDataListener());
		selectCountry.requestData();
		btn = mRootView.findViewById(R.id.btn_register);
		btn.setOnClickListener(new RegisterOnClickListener());
		//初始化进入该Fragment时的界面
		initUIForRegisterType();
	}
	
	/**
	 * Shows the model as name(enName) and +areaCode. For areaCode 86 the code view reads +86,
	 * which the register handler strips back to 86.
	 */
	public void updateCountry(SelectCountry.RegisterCountryModel model) {
		this.currSelectCountry = model;
		TextView country = (TextView)mRootView.findViewById(R.id.tv_selectCountry);
		TextView countryCode = (TextView)mRootView.findViewById(R.id.tv_country_code);
		
		country.setText(model.name + "(" + model.enName + ")");
		countryCode.setText("+" + model.areaCode);
		
	}

	/**
	 * 手机号输入界面：显示区域选择和区号
	 */
	private void initUIForRegisterType() {		
		TextView et_userName = (TextView) mRootView.findViewById(R.id.et_userName);
		et_userName.setHint(R.string.register_user_name);

		View view = mRootView.findViewById(R.id.layout_selectCountry);
		view.setVisibility(View.VISIBLE);
		view = mRootView.findViewById(R.id.tv_country_code);
		view.setVisibility(View.VISIBLE);
		EditText et = (EditText) mRootView.findViewById(R.id.et_userName);

		et.setInputType(InputType.TYPE_CLASS_PHONE);

	}

	/**
	 * 点击“注册”
	 */
	private class RegisterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView userName = (TextView) mRootView.findViewById(R.id.et_userName);
			String phoneNumber = userName.getText().toString();
			
			TextView tvAreaCode = (TextView) mRootView.findViewById(R.id.tv_country_code);
			// Removes the plus sign, so +86 becomes 86 for both the check and the request.
			String areaCode = tvAreaCode.getText().toString().replace("+", "");

		 
				// Only area code 86 is length-checked: the number must be exactly 11 characters,
				// so 10 or 12 show the prompt and send nothing. Other codes pass with any length,
				// including empty.
				if ("86".equals(areaCode) && ("".equals(phoneNumber) || phoneNumber.length() != 11)) {

					String details = getActivity().getString(R.string.register_register_prompt_input_phone);

					InformationBox.getInstance().showBox(getActivity(), details, GlobalInfo.getInstance().getAppName());
				}

				else {

					JSONObject requestObj = new JSONObject();
					try {
						requestObj.put("username", phoneNumber);
					} catch (Exception e) {
					}

					InformationBox.getInstance().showLoadingDialog(getActivity());
					// Both values are URI-encoded into the query string. Success goes to
					// PostCheckedCodeRequestListener, and errors go to
					// RegisterRequestCodeFragment's error listener.
					PostRequestHelper.postJsonInfo(Request.Method.POST, "captcha/auth/sendMobileVerifyCaptcha?areaCode=" + Uri.encode(areaCode) + "&mobile=" + Uri.encode(phoneNumber),
							new PostCheckedCodeRequestListener(LoginBindMobileFragment.this), requestObj,
							new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
					
					// Stored on the fragment because the success listener builds the next screen
					// from these fields, not from the locals.
					LoginBindMobileFragment.this.phoneNumber = phoneNumber;
					LoginBindMobileFragment.this.areaCode = areaCode;
					
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "登录绑定手机-注册");
					StatisticsDataHelper.getInstance().report(reportData);

				}

			}	
		}
	
	/**
	 * Same mapping as LoginBindInfoFragment's reader listener: 2 when the parser reports failure,
	 * otherwise 0, and getJsonData exceptions are only logged.
	 */
	public static class LoginBindMobileReaderListener extends InfoReaderListener {

		public LoginBindMobileReaderListener(PageInfoReader pageInfoUpdater, DataParser dataParser) {
			super(pageInfoUpdater, dataParser);
		}

		@Override
		public int updateUIInfo(DataParser dataHandle) {
			int iErrorFlag = 0;

			Debuger.Assert(dataHandle.mInfoStaus == DataParser.InfoStatus_Loaded);

			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

			BaseCommDataParser baseHandle = (BaseCommDataParser) dataHandle;

			// 读取失败
			if (!baseHandle.isSuccessed()) {
				iErrorFlag = 2;
			} else {
				try {
					baseHandle.getJsonData();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return iErrorFlag;
		}

	}
	

	private class SelectCountryOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			selectCountry.show();
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "登录绑定手机-选择区域");
			StatisticsDataHelper.getInstance().report(reportData);
		}

	}

	private class SelectCountryItemOnClickListener implements SelectCountry.OnSelectCountryItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, Object item) {
			SelectCountry.RegisterCountryModel countryModel = (SelectCountry.RegisterCountryModel) item;
			updateCountry(countryModel);
			LoginBindMobileFragment.this.mRootView.findViewById(R.id.layout_showCountry).setVisibility(View.GONE);
		}

	}

	private class LoadCountryDataListener implements SelectCountry.OnCountryDataLoadComplete {

		@Override
		public void onComplete(List<SelectCountry.RegisterCountryModel> countryModels) {
			// A null or empty list leaves the current country and area code unchanged.
			if (null!=countryModels && countryModels.size()> 0) {
				updateCountry(countryModels.get(0));
			}
			
		}

	}
	
		
	/**
	 * Handles the send-code response, and the outer catch drops any exception, so the screen stays
	 * as it is in that case.
	 */
	public class PostCheckedCodeRequestListener implements Response.Listener<JSONObject> {
		
		private LoginBindMobileFragment mFragment = null;

		public PostCheckedCodeRequestListener(BaseFragment fragment) {
			// The cast throws ClassCastException for any other fragment type.
			mFragment = (LoginBindMobileFragment)fragment;
		}
		@Override
		public void onResponse(JSONObject jsonData) {

			try {
				BaseCommDataParser baseParser = new BaseCommDataParser();

				// A non-zero parse result shows the server message as a toast, and the user stays
				// on this screen.
				int errorCode = baseParser.parse(jsonData);

				
				if (errorCode != 0) {
					// 解析失败
					baseParser.getErrorCode();
					InformationBox.getInstance().Toast(mFragment.getActivity(), baseParser.getMessage());
				} else {

					InformationBox.getInstance().Toast(mFragment.getActivity(), baseParser.getMessage());
					// 成功
					JSONObject cachedJson = LoginBindMobileDataCache.getInstance().getJSONObject();
					LoginBindValidateDataCache.getInstance().setJSONObject(cachedJson);
					// A null or false flag leaves the validate fragment's own flag as it was.
					if (isShortcurLogin != null && (isShortcurLogin)) {
						LoginBindValidateFragment.isShortcurLogin = true;
					}
					
					// phoneNumber and areaCode here are the outer fragment's fields, saved when
					// the request was sent.
					LoginBindValidateFragment fragment = new LoginBindValidateFragment(phoneNumber,areaCode);

					// 跳转页面
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(mFragment.getActivity(), fragment);

				}
			} catch (Exception e) {
			}
		}

	}
	
}
