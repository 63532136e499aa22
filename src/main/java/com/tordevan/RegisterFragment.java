/*
 * Collects a phone number, password, confirmation and verification code, checks them locally and
 * posts them as JSON to the "appregister" endpoint. The "phone" and "CountryCode" arguments read
 * in onCreate fill the phone field and the voice-code URL in initUI, so onCreate has to run before
 * onCreateView. A separate "checkcode" request asks for a text code, and its listener restarts the
 * countdown on success. Both response listeners parse with BaseCommDataParser, and error code
 * HASREGISTERCODE opens a dialog offering dynamic-code login instead. The static ProgressDialog
 * holder is cancelled by the listeners whenever it is set.
 */
package com.tordevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.CheckedCodeHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.PromptText;
import com.tordevan.base.ui.RegisterInterfaceFragment;
import com.tordevan.base.ui.VoiceCodeView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterFragment extends  RegisterInterfaceFragment implements RegisterInterfaceFragment.DoComplete
{
	/**
	 * mRegisterType picks the validation branch and starts as REGISTER_BY_PHONE, which also makes
	 * a verification code mandatory in isAvailableCheckedCode.
	 */
	private static final int REGISTER_BY_PHONE = 0;
	private static final int REGISTER_BY_EMAIL = 1;
	
	private int mRegisterType = REGISTER_BY_PHONE;
	
	/**
	 * Created lazily by getItemViewTypeHelperManager, where this helper is the manager's only
	 * registered type.
	 */
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	
	private TextView mGetCheckedCodeText;
	private TextView mRegisterBtn;
	
	/**
	 * Both come from fragment arguments and stay null when the arguments or keys are absent;
	 * postRegisterRequest then falls back to area code "86".
	 */
	private String mPhoneNum;
	private String mCountryCode;
	
	/**
	 * The format arguments are the phone number, then the area code, taken from mPhoneNum and
	 * mCountryCode in initUI; String.format writes a null argument as the text "null".
	 */
	private static final String 	REQUEST_VOICE_CODE_URL 	  			= "/captcha/sendRegisterCaptcha?mobile=%s&areaCode=%s&type=voice";//语音验证码
	/**
	 * Server error code for an already registered number; both response listeners compare
	 * getErrorCode() against it.
	 */
	public static int  HASREGISTERCODE = 8010;// 手机号已经注册
	private VoiceCodeView 	mVoiceCodeView;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The keys "phone" and "CountryCode" are case-sensitive and must match what the caller put
		// in the arguments.
		Bundle bundle = getArguments();
		if(bundle != null){
			mPhoneNum = bundle.getString("phone");
			mCountryCode = bundle.getString("CountryCode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_register, container, false);
		setRootView(v);
		
		// initUI finds its views through mRootView, so it runs only after setRootView has been
		// given the inflated view.
		initUI();
		
		// RegisterDataCache is a shared singleton; it is rebound to this fragment each time the
		// view is created, before its UI info is refreshed.
		RegisterDataCache registerDataCache = RegisterDataCache.getInstance();
		registerDataCache.initWithFragment(this);
		registerDataCache.updateUIInfo(this.getActivity());
		
		return v;
	}
	

	@Override public void onStart(){
		super.onStart();
	}

	@Override
	protected void initUI(){
		super.initUI();
		
		FooterBar.hideFooterBar(getActivity());
		
		mGetCheckedCodeText = (TextView)mRootView.findViewById(R.id.tv_getCheckedCode);
		// The label passed here becomes the click-report value sent whenever a code request
		// actually goes out.
		mGetCheckedCodeText.setOnClickListener(new GetCheckedCodeOnClickListener("注册-获取验证码"));
		
		View btn = mRootView.findViewById(R.id.btn_next);
		// btn_next and tv_register_btn both run GoRegister through separate listener instances, so
		// both report the same click label.
		btn.setOnClickListener(new RegisterOnClickListener());
		
		View view = mRootView.findViewById(R.id.layout_back);
		// The back layout and change_phone both use the back-menu listener, so changing the number
		// means returning to the previous screen.
		view.setOnClickListener(new FooterBar.BackMenuListener());
		
		view = mRootView.findViewById(R.id.change_phone);
		view.setOnClickListener(new FooterBar.BackMenuListener());
		
		mRegisterBtn = (TextView)mRootView.findViewById(R.id.tv_register_btn);
		mRegisterBtn.setOnClickListener(new RegisterOnClickListener());
		
		EditText editView = (EditText)mRootView.findViewById(R.id.et_confirmPassword);
		editView.setOnEditorActionListener(new RegisterInterfaceFragment.EditActionEnterListener(this));
		
		EditText phoneView = (EditText)mRootView.findViewById(R.id.et_userName);
		phoneView.setText(mPhoneNum);
		
		// When the code button is enabled at setup, a countdown starts on it straight away, just
		// as it does after a successful code request.
		if(mGetCheckedCodeText.isEnabled())
		{
			CheckedCodeHandler codeHandler = new CheckedCodeHandler(this.getActivity());
			codeHandler.startCountdown(mGetCheckedCodeText, true);
		}
		mVoiceCodeView=(VoiceCodeView) mRootView.findViewById(R.id.voice_code);
		mVoiceCodeView.setCodeUrl(String.format(REQUEST_VOICE_CODE_URL,mPhoneNum,mCountryCode));

	}
	
	/**
	 * Left empty; registration starts only from doDone and the register click listeners.
	 */
	public void doNext(){
		
	}
	
	public void doDone(){
		GoRegister();
	}

	/**
	 * Checks run in a fixed order: user name, then password with its confirmation, then code. The
	 * first failure shows its own toast and stops, so each attempt shows at most one message. The
	 * keyboard is hidden only after all three pass, just before the request is posted.
	 */
	private void GoRegister() {
		TextView textView = (TextView)mRootView.findViewById(R.id.et_userName);
		String phoneNumber = textView.getText().toString();
		if(!isAvailableUserName(phoneNumber))
			return;
		
		TextView passwordView = (TextView)mRootView.findViewById(R.id.et_password);
		String password = passwordView.getText().toString();
		if(!isAvailablePassword(password))
			return;
			
		TextView checkedCodeView = (TextView)mRootView.findViewById(R.id.et_checkedCode);
		String checkedCode = checkedCodeView.getText().toString();
		if(!isAvailableCheckedCode(checkedCode))
			return;

		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
		postRegisterRequest(phoneNumber, password, checkedCode);
	}

	private boolean isAvailableUserName(String phoneNumber) {
		// In phone mode an empty value or any non-digit fails, so "12345" passes and "123-45"
		// fails. In email mode the regex in isAvailableEmail decides.
		boolean ret = true;
		final Context context = getActivity();
		if (mRegisterType == REGISTER_BY_PHONE && (TextUtils.isEmpty(phoneNumber) || !isAvailablePhoneNumber(
						getActivity(), phoneNumber))) {
			String text = getActivity().getString(R.string.register_register_prompt_input_phone);
			InformationBox.getInstance().Toast(context, text);
			ret = false;
		}
		else if (REGISTER_BY_EMAIL == mRegisterType &&	!isAvailableEmail(getActivity(), phoneNumber)) {
			String text = getActivity().getString(R.string.register_register_prompt_input_email);
			InformationBox.getInstance().Toast(getActivity(), text);
			ret = false;
		}

		return ret;
	}

	public static boolean isAvailableEmail(Context context, String email)
	{
		boolean tag =true;
		final String emailRegex = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(emailRegex); 
		Matcher mat = pattern.matcher(email);
		if(!mat.find())
		{
			tag=false;
		} 
		return tag;
	}

	public boolean isAvailablePassword(String password) {
		// Only an empty password or a mismatch with et_confirmPassword is rejected; this check
		// sets no minimum length. compareTo returning non-zero means the strings differ.
		boolean ret = false;
		final Context context = getActivity();
		if (password.length() <= 0) {
			String text = context.getString(R.string.register_register_prompt_password_incorrect);
			InformationBox.getInstance().Toast(context, text);
		} else {
			TextView textView = (TextView)mRootView.findViewById(R.id.et_confirmPassword);
			String confirmPassword = textView.getText().toString();

			if (password.compareTo(confirmPassword) != 0) {
				String text = context.getString(R.string.register_register_prompt_password_unmatched);
				InformationBox.getInstance().Toast(context, text);
			}
			else{
				ret = true;
			}
		}
		
		return ret;
	}

	/**
	 * A code is required only in phone mode; in email mode any value, including an empty one,
	 * passes.
	 */
	public boolean isAvailableCheckedCode(String checkedCode) {
		boolean ret=true;
		
		if(mRegisterType == REGISTER_BY_PHONE){
			
			final Context context = getActivity();
			if (checkedCode.length() <= 0) {
				String text = context.getString(R.string.register_register_prompt_no_checked_code);
				InformationBox.getInstance().Toast(context, text);
				ret = false;
			}
		}

		return ret;
	}

	public int postRegisterRequest(String phoneNumber, String password , String checkedCode){
		Debuger.printfLog(">>> getRegisterCode");
		
		showLoadingButton();
		String countryCode="86";
		if(mCountryCode!=null)
			countryCode = mCountryCode;
		
		// The request body uses the keys username, password, checkCode and areaCode.
		JSONObject object = new JSONObject();
		try{
			object.put("username", phoneNumber);
			object.put("password", password);
			object.put("checkCode", checkedCode);
			object.put("areaCode", countryCode);
		} catch (Exception e) {
		}
		
		// Success goes to RegisterJsonResponseListener and failure to
		// PostCheckedCodeRequestErrorListener, which also hides the loading button shown above.
		// The method returns 0 in every case; the outcome arrives only through the listeners.
		PostRequestHelper.postJsonInfo(Request.Method.POST, GlobalInfo.getInstance().getHttpsDomain(), "appregister", new RegisterJsonResponseListener(), object, 
				new PostCheckedCodeRequestErrorListener(getActivity()), true, null);
		
		return 0;
	}

	/**
	 * Builds the manager on the first call and returns the same instance on every later call.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager(){
		if(mTypeHelperManager == null){
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = new CommonTextItemViewTypeHelper(
					getActivity(), R.layout.select_country_item);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}
		return mTypeHelperManager;
	}
	
	/**
	 * The result depends only on the characters of phoneNumber, through isMobileNO.
	 */
	public static boolean isAvailablePhoneNumber(Context context, String phoneNumber) {
		return isMobileNO(phoneNumber);
	}
	
	/**
	 * Returns true when every character passes Character.isDigit, which also accepts non-ASCII
	 * digits. An empty string returns true, so callers check for emptiness themselves.
	 */
	public static boolean isMobileNO(String mobiles) {
            for (int i = 0; i < mobiles.length(); i++)
            {
                if (!Character.isDigit(mobiles.charAt(i)))
                {
                    return false;
                }
            }
            return true;
    }
	
	/**
	 * Sends only the username to the "checkcode" endpoint; the result is handled by the listeners,
	 * and the return value is 0 in every case.
	 */
	public int getRegisterCode(String phoneNumber){
		Debuger.printfLog(">>> getRegisterCode");
		JSONObject object = new JSONObject();
		try{
		object.put("username", phoneNumber);
		}
		catch (Exception e) {
		}
		
		// The loading state is shown before posting so that either listener can dismiss it.
		showGetCodeLoadingButton();
		PostRequestHelper.postJsonInfo(Request.Method.POST, 
				"checkcode", new PostCheckedCodeRequestListener(this, mGetCheckedCodeText), object, 
				new PostCheckedCodeRequestErrorListener(getActivity()));
			
		return 0;
	}
	
	/**
	 * Logs the failure message and the error itself; it changes no UI.
	 */
	public static class RegisterResponseErrorListener implements Response.ErrorListener
	{
		@Override
		public void onErrorResponse(VolleyError error) {
			Debuger.printfError(String.format("%s, detail: %s,", "RegisterResponseErrorListener Error!!",
					error.getMessage()), error);
		}
		
	}
	
	/**
	 * After the base class handles the error, it clears both loading buttons and any progress
	 * dialog. That lets one listener serve both the register request and the code request.
	 */
	public static class PostCheckedCodeRequestErrorListener extends VolleyResponseErrorListener
	{
		public PostCheckedCodeRequestErrorListener(Context cont) {
			super(cont);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			
			dismissLoadingButton();
			dismissGetCodeLoadingButton();
			
			// mProgressDlg stays null until ProgressDialog.showProgressDialog has run at least
			// once, hence the check.
			if(ProgressDialog.mProgressDlg != null){
				ProgressDialog.mProgressDlg.cancel();
			}
		}
		
	}

	public static class PostCheckedCodeRequestListener implements Response.Listener<JSONObject>{

		private BaseFragment mFragment= null;
		private TextView mTextView;
		
		public PostCheckedCodeRequestListener(BaseFragment fragment, TextView textView){
			this.mFragment = fragment;
			this.mTextView = textView;
		}
		@Override
		public void onResponse(JSONObject response) {
			try{
				Debuger.printfLog(">>> PostCheckedCodeRequestListener");
				int ret = -1;
				CheckedCodeHandler codeHandler = new CheckedCodeHandler(this.mFragment.getActivity());
				dismissGetCodeLoadingButton();
				if(ProgressDialog.mProgressDlg != null){
					ProgressDialog.mProgressDlg.cancel();
				}
				BaseCommDataParser baseParser =  new BaseCommDataParser();
				// parse returns 0 on success. Any other value takes the error path, where
				// HASREGISTERCODE opens hadRegister and other codes toast the server message. On
				// success the countdown restarts on mTextView and the server message is shown.
				ret = baseParser.parse(response);
				if(ret != 0){
					int code = baseParser.getErrorCode();
					if(code==HASREGISTERCODE){
						hadRegister(this.mFragment.getActivity(),baseParser.getMessage(),(RegisterFragment)mFragment);
					}else{
						InformationBox.getInstance().Toast(this.mFragment.getActivity(), baseParser.getMessage());
					}
				}else{
					codeHandler.startCountdown(mTextView, true);
					InformationBox.getInstance().Toast(this.mFragment.getActivity(), baseParser.getMessage());
				}
			}catch(Exception e){
			}
			
		}
	}
	
	/**
	 * An inner class, not a static one, because it uses the enclosing fragment's getActivity,
	 * mPhoneNum and showDialogPrompt.
	 */
	public class RegisterJsonResponseListener implements Response.Listener<JSONObject> 
	{
		@Override
		public void onResponse(JSONObject response) {
			try{
				Context con = GlobalInfo.getInstance().getApplicationContext();
				int ret = -1;
				// The loading button is dismissed before parsing, so it clears on every response
				// that reaches this point.
				dismissLoadingButton();
				BaseCommDataParser baseParser =  new BaseCommDataParser();
			  	ret = baseParser.parse(response);
			  	
				if(ret != 0){
					int code = baseParser.getErrorCode();
					if(code==HASREGISTERCODE){
						hadRegister(getActivity(),baseParser.getMessage(),RegisterFragment.this);
					}else{
						// register_register_failure is a format string whose one argument is the
						// server message.
						String showInfo = String.format(con.getString(R.string.register_register_failure), baseParser.getMessage());
						showDialogPrompt(showInfo);
					}
				}else{
					String showInfo = con.getString(R.string.register_register_success);
					InformationBox.getInstance().Toast(con, showInfo);
					// Login opens before "data.userId" is read, so if that read throws, the catch
					// block skips only the statistics report.
					LoginFragment.popupLoginActivityByRegister(RegisterFragment.this.getActivity(), mPhoneNum);
					
					String userId = response.getJSONObject("data").getString("userId");

					String channel = GlobalInfo.getInstance().getAppMetaData(
							getActivity(), "UMENG_CHANNEL");
					String deviceModel = GlobalInfo.getInstance().getDeviceModel();
					String version = GlobalInfo.getInstance().getVersionName(getActivity());
					// The registration report carries the action "/register", the new user id, the
					// channel from app meta-data, the device model and the version name.
					StatisticsDataHelper.BusinessReportData data = new StatisticsDataHelper.BusinessReportData();
					data.appendParam("act", "/register")
							.appendParam("uid", userId)
							.appendParam("channel_refer", channel)
							.appendParam("device_type", deviceModel)
							.appendParam("iver", version);
					StatisticsDataHelper.getInstance().report(data);

				}
			} catch (Exception e) {
			}			
		
		}
	}
	
	/**
	 * The positive button pushes DynamicCodeLoginFragmentPre in a new activity, passing the number
	 * currently in the phone field as "phone", then finishes the host activity; context must
	 * therefore be an Activity. The negative button only closes the dialog.
	 */
	public static void hadRegister(final Context context,String Message,final RegisterFragment fragment){
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(Message)
				.setPositiveButton(context.getString(R.string.register_register_to_dynamicLogin),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								BaseFragment nextFragment = new DynamicCodeLoginFragmentPre();
								Bundle args = new Bundle();
								TextView textView = (TextView)fragment.mRootView.findViewById(R.id.et_userName);
								String phoneNumber = textView.getText().toString();
								args.putString("phone", phoneNumber);
								nextFragment.setArguments(args);
								FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
								Activity activity = (Activity)context;
								if(activity != null){
									activity.finish();
								}
							}
						})
				.setNegativeButton(context.getString(R.string.cancel), null).show();
		}	
	
	protected class GetCheckedCodeOnClickListener implements View.OnClickListener{

		private String mReportValue = null;
		public GetCheckedCodeOnClickListener(String reportValue){
			mReportValue = reportValue;
		}

		@Override
		public void onClick(View v) {
			TextView textView = (TextView)mRootView.findViewById(R.id.et_userName);
			String phoneNumber = textView.getText().toString();
			// isAvailablePhoneNumber accepts "", so an empty field passes this check and reaches
			// the emptiness toast below; anything with a non-digit gets the dialog.
			if (!isAvailablePhoneNumber(getActivity(), phoneNumber))
			{
				String text = getActivity().getString(R.string.register_register_prompt_input_phone);
				InformationBox.getInstance().showBox(getActivity(), text, GlobalInfo.getInstance().getAppName());
			}
			else if ("".equals(phoneNumber)){
				InformationBox.getInstance().Toast(getActivity(), getString(R.string.address_add_prompt_input_mobile));
			}
			else{
				getRegisterCode(phoneNumber);
				// The click report is sent only when the listener was given a non-empty label.
				if (!TextUtils.isEmpty(mReportValue)) {
					StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
					data.appendParam("Click", mReportValue);
					StatisticsDataHelper.getInstance().report(data);
				}
			}
		}
	}
	
	private class RegisterOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// The click is reported after GoRegister returns, whether or not validation passed.
			GoRegister();
			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
			data.appendParam("Click", "注册-注册/下一步");
			StatisticsDataHelper.getInstance().report(data);
			}
	}
	
	/**
	 * Runs the trimmed user name, the password and the licence through checks in turn. Each
	 * failure shows an alert with a fixed title and stops the chain.
	 */
	class OldRegisterOnClickListener implements View.OnClickListener
	{
		private View mRootView = null;
		@Override
		public void onClick(View arg0) {
			mRootView = getRootView();
			
			EditText editText = (EditText)mRootView.findViewById(R.id.et_userName);
			String userName = editText.getText().toString();
			userName = userName.trim();
			int ret = verifyUserName(userName);
			if(ret != 0){
				new AlertDialog.Builder(getActivity()).setTitle("注册")
				.setMessage(PromptText.Login_NoUserShowInfo).setPositiveButton("确定",null).show();
			}
			else{
				EditText editText1 = (EditText)mRootView.findViewById(R.id.et_password);
				String password = editText1.getText().toString();
				
				ret = verifyPassword(password);
				if(ret != 0){
					String showInfo;
					if(2 == ret){
						showInfo = PromptText.Login_NoPasswordShowInfo;
					}
					else{
						showInfo = PromptText.Login_PasswordNotEqualShowInfo;
					}
					
					new AlertDialog.Builder(getActivity()).setTitle("注册")
							.setMessage(showInfo
					).setPositiveButton("确定",null).show() ;
				}else{
					ret = verifyLicence();
					if(ret != 0){
						String showInfo = PromptText.Login_NoAgreeProtocolShowInfo;						
						new AlertDialog.Builder(getActivity()).setTitle("注册")
						.setMessage(showInfo
						).setPositiveButton("确定",null).show() ;
					}else{
						JSONObject object = new JSONObject();
						try{
							object.put("userName", userName);
							object.put("password", password);
							}
						catch (Exception e){
							
						}
					}
				}
			}			
		}
		
		private int  verifyLicence()
		{
			return 1;
		}
		
		/**
		 * Returns 2 for an empty name, 1 when any character appears in strSpec, and 0 otherwise.
		 * strSpec ends with a space, so the trimmed name "a b" returns 1.
		 */
		private int verifyUserName(String userName){
			int ret = 0;
			String strSpec = "[/\\:*?<>|\"\n\t] ";
			if(userName.length() > 0){
				for(int i = 0; i < userName.length(); i++){
					for(int m =0; m < strSpec.length(); m++){
						if(userName.charAt(i) == strSpec.charAt(m)){
							return 1;
						}
					}
				}
			}else{
				ret = 2;
			}
			
			return ret;
		}
		
		/**
		 * Returns 2 for fewer than 6 characters and 1 when the confirmation differs; for example
		 * "abc12" gives 2. The caller shows a different prompt for each.
		 */
		private int verifyPassword(String password){
			int ret = 0;
			if(password.length() < 6){
				ret = 2;
			}else{
				EditText editText = (EditText)mRootView.findViewById(R.id.et_confirmPassword);
				String passwordConfirm = editText.getText().toString();
				if(!passwordConfirm.equals(password)){
					ret = 1;
				}
			}
			
			return ret;
		}
	}
	/**
	 * Shows a dialog titled with the register button text and a single OK button that only closes
	 * it.
	 */
	void showDialogPrompt(String showInfo) {
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.register_btn_register)).setMessage(showInfo)
				.setPositiveButton(getString(R.string.app_ok), null).show();
	}

	/**
	 * Holds one dialog in a static field; each showProgressDialog call replaces the reference, and
	 * cancelDialog needs an earlier show call. The layout is set after show(), once the dialog
	 * window exists.
	 */
	public static class ProgressDialog {
		private static AlertDialog mProgressDlg = null;

		public static void showProgressDialog(Context context) {
			mProgressDlg = new AlertDialog.Builder(context).create();
			mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes the first back-key event so back does not close the dialog; other
					// keys go to default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
							return true;
					}
					return false;
				}
			});
			
			mProgressDlg.show();
			mProgressDlg.getWindow().setContentView(R.layout.progress_view);
		}

		public static void cancelDialog() {
			mProgressDlg.cancel();
		}
	}

	private class OnDialogConfirmBottonListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			// Passes mPhoneNum to the same login call that the registration success path uses.
			LoginFragment.popupLoginActivityByRegister(RegisterFragment.this.getActivity(), mPhoneNum);
		}
	}
}
