/*
 * Fragment for checking a password-recovery code sent to a username that may be an email address
 * or a phone number. onCreateView registers the fragment with GetPasswordBackVerificationDataCache
 * so the static response listeners can find the live fragment when answers arrive. The resend view
 * sends a new code by email or phone, and GetCheckCodeAgainReaderListener restarts its countdown
 * on success. The next button posts username and code to "retakePwd/check", and
 * CheckCodeVerificationReaderListener then opens a password screen chosen by the static
 * setPasswordType and finishes this activity. setUserName must be called before the view is
 * created, because initUI copies mUserName into the visible label.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.CheckedCodeHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.RegisterInterfaceFragment;

import org.json.JSONObject;

public class GetPasswordBackVerificationFragment extends RegisterInterfaceFragment implements  RegisterInterfaceFragment.DoComplete {
	public static final int CHANGE_NORMAL_PASSWORD = 1;  // 默认值
	public static final int CHANGE_BALANCE_PASSWORD = 2;
	private String mUserName = "";
	/**
	 * Static, so one value is shared by every instance and lasts until setPasswordType changes it;
	 * CheckCodeVerificationReaderListener reads it to pick the screen that follows a verified
	 * code.
	 */
	private static int setPasswordType = CHANGE_NORMAL_PASSWORD;
	/**
	 * Kept so GetCheckCodeAgainReaderListener can restart the countdown on this same resend view
	 * after a later response.
	 */
	private View mGetCode;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_get_password_back_verification, container, false);
		setRootView(v);
		initUI();
		
		// Registering here lets static listeners look the fragment up at response time instead of
		// holding their own reference to it.
		GetPasswordBackVerificationDataCache  dataCache = GetPasswordBackVerificationDataCache.getInstance();
		dataCache.initWithFragment(this);
		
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
    protected void initUI() {
    	super.initUI();
    	// 隐藏底部条。
    	FooterBar.hideFooterBar(getActivity());
		
    	/// 设置手机号。
    	TextView  textView = (TextView)mRootView.findViewById(R.id.tv_userName);
    	// The label is filled once, so a later setUserName changes what gets sent but not what is
    	// shown.
    	textView.setText(mUserName);
    	
		View view = mRootView.findViewById(R.id.tv_getCheckedCode);
		view.setOnClickListener(new GetCheckCodeAgainOnClickListener(getActivity()));
		mGetCode = view;
		
		// When the resend view is enabled on entry, a countdown starts on it at once.
		if( mGetCode.isEnabled()) {
			CheckedCodeHandler codeHander = new CheckedCodeHandler(getActivity());
			codeHander.startCountdown((TextView)view, true);
		}
		
		view = mRootView.findViewById(R.id.btn_next);
		view.setOnClickListener(new CommitCheckCodeOnClickListener());
		
		view = mRootView.findViewById(R.id.change_phone);
		view.setOnClickListener(new FooterBar.BackMenuListener());
		
		// 注册回车下一步按钮：
				EditText  editView = (EditText)mRootView.findViewById(R.id.et_checkCode);
				// The fragment passes itself as the DoComplete target, so the enter key can reach
				// doNext or doDone.
				editView.setOnEditorActionListener(new EditActionEnterListener(this));
	}
	
	@Override
	public void doNext() {
		// mNext comes from RegisterInterfaceFragment; when it is unset the enter key does nothing.
		if(mNext != null)
		mNext.performClick();
	}
	
	@Override
	public void doDone() {
		
	}
	
	public void setUserName(String userName) {
		mUserName = userName;
	}
	
	public static void setPasswordType(int type) {
		setPasswordType = type;
	}
	/**
	 * Returns 0 when the parser reports success and 2 otherwise. It expects parser.mInfoStaus to
	 * be InfoStatus_Loaded on entry.
	 */
	public static class OrderFillingReaderListener extends InfoReaderListener {
		
		public OrderFillingReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader, parser);
			
		}

		@Override
		public int updateUIInfo(DataParser parser) {
			
			
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
			int infoResult = 2;
			
			
			BaseCommDataParser    commonParser = (BaseCommDataParser)parser;
			if( !commonParser.isSuccessed())
			{
				// 出错了。
				return infoResult;
			}
			
			/// 读取数据成功
			infoResult = 0;
			try {
				// The parsed data is read only to surface errors, which are logged; the result
				// stays 0 either way.
				commonParser.getJsonData();
			}
			catch(Exception e ) {
				e.printStackTrace();
			}
			return infoResult;
		}

		
	}
	
	public static class GetCheckCodeAgainReaderListener implements Response.Listener<JSONObject> {
		private Context context;
		private String  userName;
		public GetCheckCodeAgainReaderListener(Context c, String userName) {
			context = c;
			this.userName = userName;
		}
		
		@Override
		public void onResponse(JSONObject response) {
			try {
				Debuger.printfLog("GetCheckCodeAgainReaderListener::-------- onResponse");
				// A null result means no fragment is registered; the loading state is still
				// cleared, but nothing is shown.
				GetPasswordBackVerificationFragment fragment =
						(GetPasswordBackVerificationFragment)GetPasswordBackVerificationDataCache.getInstance().getFragment();
				
				// Called before the null check so the loading state always ends once a response
				// arrives.
				dismissGetCodeLoadingButton();
				
				if(fragment != null) {
					BaseCommDataParser commonParser = new BaseCommDataParser();
					// A nonzero parse result is a failure: the server message is toasted and the
					// countdown is not restarted.
					if( commonParser.parse(response) !=  0) {// 处理异常。

						
						commonParser.getErrorCode();
						final String errorInfo = commonParser.getMessage();
						
						
						InformationBox.getInstance().Toast(fragment.getActivity(),errorInfo);
						return ;
					}
					
					// On success the countdown restarts on the stored resend view, and the server
					// message is toasted as well.
					TextView textView = (TextView)fragment.mGetCode;
					CheckedCodeHandler codeHander = new CheckedCodeHandler(fragment.getActivity());
					codeHander.startCountdown(textView, true);
					
					commonParser.getErrorCode();
					final String errorInfo = commonParser.getMessage();
					
					InformationBox.getInstance().Toast(fragment.getActivity(),errorInfo);
				}
				
			}
			catch(Exception e ) {
				e.printStackTrace();
			}
		}
	}
	
	
	public class GetCheckCodeAgainOnClickListener extends GetPasswordBackFragment.GetCheckCodeHelper implements View.OnClickListener {
		public GetCheckCodeAgainOnClickListener(Context c) {
			super(c);
		}

		@Override
		public void onClick(View view) {
			// isEmail, from GetCheckCodeHelper, picks the channel; for example, a name containing
			// an address goes by email and a digit string goes by phone.
			boolean  isEmailUserName = isEmail(mUserName);
			
			GetCheckCodeAgainReaderListener  listener = new GetCheckCodeAgainReaderListener(GetPasswordBackVerificationFragment.this.getActivity(), mUserName);
			
			// The loading state shown here is ended by GetCheckCodeAgainReaderListener when the
			// response arrives.
			showGetCodeLoadingButton();
			if( isEmailUserName) {
				getCheckCodeByEmail(mUserName, listener);
				
			}
			else {
				
				getCheckCodeByPhoneNumber(mUserName, listener);
			}
			
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "找回密码认证-获取验证码");
			StatisticsDataHelper.getInstance().report(reportData);
			
		
			
		}
		
		
	
	}
	
	public static class CheckCodeVerificationReaderListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// Dismissed first so the loading state ends even when no fragment is registered.
				dismissLoadingButton();
				Debuger.printfLog("CheckCodeVerificationReaderListener::-------- onResponse");
				GetPasswordBackVerificationFragment  fragment = 
						(GetPasswordBackVerificationFragment)GetPasswordBackVerificationDataCache.getInstance().getFragment();
				
				
				if( fragment != null)  {
					
					BaseCommDataParser commonParser = new BaseCommDataParser();
					if( commonParser.parse(response) !=  0) {// 处理异常。

						
						commonParser.getErrorCode();
						final String errorInfo = commonParser.getMessage();
						
						
						InformationBox.getInstance().Toast(fragment.getActivity(),errorInfo);
						return ;
					}
					
					// If setPasswordType matches neither constant, no new screen is pushed, but
					// the activity below still finishes.
					if(setPasswordType == CHANGE_NORMAL_PASSWORD) {
						/// 跳转到修改密码界面
						ChangePasswordFragment  passwordFragment = new ChangePasswordFragment();
						passwordFragment.setUserName(fragment.mUserName);
						passwordFragment.setIsNewPasswordOnly(true);
						// The new screen opens in its own ChangePasswordActivity, carrying over
						// the username that was just verified.
						FragmentSwitcher.getInstance().pushFragmentInNewActivity(fragment.getActivity(), passwordFragment, ChangePasswordActivity.class);
					} 
					else if(setPasswordType == CHANGE_BALANCE_PASSWORD) {
						/// 设置密码
						BalancePasswordInputFragment inputFragment = new BalancePasswordInputFragment();
						FragmentSwitcher.getInstance().pushFragmentInNewActivity(fragment.getActivity(), inputFragment,ChangePasswordActivity.class);
						
					}
					// Finishing after the push removes the verification screen from the back
					// stack.
					fragment.getActivity().finish();
				}
			}
			catch(Exception e ) {
				e.printStackTrace();
			}
		}
		
	}
	
	public class CommitCheckCodeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			TextView  textView = (TextView)mRootView.findViewById(R.id.et_checkCode);
			String checkCode = textView.getText().toString();
			
			// An empty code shows a prompt and returns without any request.
			if( checkCode.length() == 0) {
				
	     		String text = view.getContext().getString(R.string.get_password_back_input_check_code);
				InformationBox.getInstance().Toast(view.getContext(), text);
				
	    		return ;
	    	}
			
			commit(mUserName, checkCode, new CheckCodeVerificationReaderListener());
			
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "找回密码认证-下一步");
			StatisticsDataHelper.getInstance().report(reportData);
				
		}
		
		/**
		 * Builds {"username", "verifyCode"}, hides the keyboard, shows the loading state and
		 * posts; answers go to listener and failures to PostCheckedCodeRequestErrorListener.
		 */
		protected void commit(String userName, String checkCode, Response.Listener<JSONObject> listener) {
			JSONObject data = new JSONObject();
			try {
				data.put("username", userName);
				data.put("verifyCode", checkCode);
				
			}
			catch(Exception e ) {
				
			}
			
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// getView() needs the fragment's view to exist, so commit must only run while the view
			// is attached.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0); //强制隐藏键盘
			
			showLoadingButton();

			PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/check", listener, data, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
			
		}
		
	}
}
