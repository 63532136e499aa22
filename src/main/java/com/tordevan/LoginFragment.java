/*
 * Runs the account-and-password login screen, plus entry points to registration, dynamic-code
 * login, password recovery and the third-party login views set up by the base class. Saved
 * credentials are loaded from shared preferences, and the login button's enabled state follows
 * whether both fields hold text. A login posts "applogin" to the HTTPS domain, and the static
 * LoginJsonResponseListener picks its feedback from the mode held by LoginStatusManager. The
 * fragment registers with LoginStatusManager in onCreate and unregisters in onDestroy, finishing
 * its activity whenever a login is reported. The static mFragment points at the most recently
 * resumed instance so other screens can close it.
 */
package com.tordevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.PromptText;

import org.json.JSONObject;

public class LoginFragment extends ThirdLoginBaseFragment implements LoginStatusManager.LoginStatusListener
{
    // 常量定义
	public static final int USERNAME_NOT_PASSWORD = 8057;  //用户名未设置密码时的错误码
    /**
     * Shared by every login attempt; each postLoginRequest overwrites it with the last user name
     * and password sent.
     */
    private static GlobalInfo.AccountInfo mAccountInfo = new GlobalInfo.AccountInfo();
    
    // 界面元素    
    protected EditText mAccount;
    protected EditText mPassword;
    private	TextView mLoginByDynamicCode;
    private TextView mForgetPassword;
    private	View mLoginBtn;
    private View mRegister;
    
    /**
     * Set in onResume and cleared only in onDestroy, so after a pause it still points at the last
     * resumed instance.
     */
    private static LoginFragment mFragment;
    public  static boolean isBackFromLogin = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy; the manager would otherwise keep calling
        // onLogin on a destroyed fragment.
        LoginStatusManager.getInstance().addListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
    	int layoutId = R.layout.fragment_login;
    	// mIsInternationalVersion comes from ThirdLoginBaseFragment and picks both the layout and
    	// which third-party view setup initUI calls.
    	if(mIsInternationalVersion == true)
    		layoutId = R.layout.fragment_login_international;
        View view = inflater.inflate(layoutId, container, false);
        setRootView(view);
        
        initUI();
        
        return view;
    }
    
    protected void initUI()
    {
    	if(mIsInternationalVersion == true)
    		super.initInternationalThirdLoginView(mRootView);
    	else	
    		super.initThirdLoginView(mRootView);
    	
    	mAccount = (EditText) mRootView.findViewById(R.id.et_login_input_account);
    	mPassword = (EditText) mRootView.findViewById(R.id.et_login_input_password);
        mLoginByDynamicCode = (TextView) mRootView.findViewById(R.id.tv_login_by_dynamic_code);
        mForgetPassword = (TextView) mRootView.findViewById(R.id.tv_login_forget_password);
        mRegister = mRootView.findViewById(R.id.tv_third_login_register);
        mLoginBtn = mRootView.findViewById(R.id.tv_login_btn);
        
        // 初始化自动登陆状态
        GlobalInfo.AppConfig config = GlobalInfo.getInstance().getConfig();
        initAutoLoginStatus(config.mIsAutoLogin);
        
        // 加载用户名和密码
        String userName = GlobalInfo.getSharePreference(getActivity(), "userName");
        // The fields are filled before initListener adds the text watchers, so this prefill does
        // not change the login button; it keeps its layout state until the user edits a field.
        if (TextUtils.isEmpty(userName) == false)
        {
        	mAccount.setText(userName);
        }
        String password = GlobalInfo.getSharePreference(getActivity(), "password");
        if (TextUtils.isEmpty(password) == false)
        {
        	mPassword.setText(password);
        }
        
        
        initListener();
    }
    
    private void initListener()
    {
        mLoginBtn.setOnClickListener(new LoginButtonOnClickListener("登录-登录按钮"));
        mRegister.setOnClickListener(new RegisterClickListener("登录-注册按钮"));
        mAccount.addTextChangedListener(new EditTextWatcher());
        mPassword.addTextChangedListener(new EditTextWatcher());
        mLoginByDynamicCode.setOnClickListener(new DynamicCodeLoginOnClickListener());
        mForgetPassword.setOnClickListener(new GetPasswordBackOnClickListener());
    }
    
    public void initAutoLoginStatus(boolean isAutoLogin)
    {
    }
    
    @Override
    public void onLogin(String userId, String strSessionId) 
    {
		// Any login reported by LoginStatusManager closes this screen, whichever page started it.
		getActivity().finish();
    }
    
    @Override
    public void onLogout()
    {
        
    }
    
    public static LoginFragment getFragment()
    {
        return mFragment;
    }

    /**
     * Opens the login page with the just registered phone number as the user name.
     */
    public static void popupLoginActivityByRegister(Context context, String phoneNum)
    {
        GlobalInfo.setSharePreference(context, "userName", phoneNum);
        // The password is cleared so that the previous account's stored password is not prefilled
        // next to the new user name.
        GlobalInfo.removeSharePreference(context, "password");
        LoginStatusManager.popupLoginActivity(context);
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        
        mFragment = this;
    }
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        
        mFragment  = null;
        LoginStatusManager.getInstance().removeListener(this);
    }
    
    public static void postLoginRequest(Context context, String userName, String password)
    {
        Debuger.printfLog("============= postLoginRequest =============");

        JSONObject jsonRequest = new JSONObject();
        // If a put fails, the exception is dropped and the request is still posted with whatever
        // fields were added.
        try
        {
        	mAccountInfo.mUserName = userName;
        	mAccountInfo.mPassword = password;
        	
            jsonRequest.put("username", userName);
            jsonRequest.put("password", password);
            jsonRequest.put("rememberMe", "on");
        }
        catch (Exception ex)
        {
        }
        
        PostRequestHelper.postJsonInfo(
        		Request.Method.POST, 
        		GlobalInfo.getInstance().getHttpsDomain(), 
        		"applogin", 
        		new LoginJsonResponseListener(context), 
        		jsonRequest, 
        		new VolleyResponseErrorListener(context), false, null);
    }
    
    /**
     * Needs an attached fragment with a view, since both the activity and the view's window token
     * are used to hide the keyboard.
     */
    public static void gotoHomeFragment(BaseFragment fragment)
    {
    	InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0); //隐藏键盘  
		
    	if (fragment instanceof LoginFragment)
        {
            fragment.getActivity().finish();
        }
        else
        {
        	// From any other page, both that page's activity and the resumed LoginFragment's
        	// activity are closed, if there is one.
        	fragment.getActivity().finish();
            
            Fragment loginFragment = LoginFragment.getFragment();
            if (loginFragment != null)
            {
                loginFragment.getActivity().finish();
            }
        }
    }
    
    // 监听注册点击事件
    public static class RegisterClickListener implements View.OnClickListener
    {
    	private String mReportValue = "";
    	
    	public RegisterClickListener(String reportValue)
    	{
    		mReportValue = reportValue;
    	}
    	
        @Override
        public void onClick(View v) 
        {
            UIHelper.gotoRegister(v.getContext());
            
            // An empty report value skips the statistics event, while navigation to registration
            // still happens.
            if(TextUtils.isEmpty(mReportValue) == false)
            {
            	StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            	reportData.appendParam("Click", mReportValue);
            	StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }
    
    // 监听登录按钮点击事件
    public class LoginButtonOnClickListener implements View.OnClickListener 
    {
    	private String mReportValue = "";
    	
    	public LoginButtonOnClickListener(String reportValue)
    	{
    		mReportValue = reportValue;
    	}
    	
        @Override
        public void onClick(View v) 
        {
    		GlobalInfo.getInstance().hideSoftInput(getActivity());
    		
            String userName = mAccount.getText().toString();
            // Only the user name is trimmed; the password is sent exactly as typed, spaces
            // included.
            userName = userName.trim();
            if (verifyUserName(userName) != 0) 
            {
            	InformationBox.getInstance().Toast(getActivity(), PromptText.Login_NoUserShowInfo);
            } 
            else 
            {
                String password = mPassword.getText().toString();
                if (verifyPassword(password) != 0) 
                {
                	String info = PromptText.Login_NoPasswordShowInfo;
                	// This branch runs only after verifyPassword returned nonzero, and 2 is its
                	// only nonzero value, so info ends up as Login_NoPasswordShowInfo.
                	if (2 == verifyPassword(password))
                	{
                		info = PromptText.Login_NoPasswordShowInfo;
                	}
                	else
                	{
                		info = PromptText.Login_PasswordNotEqualShowInfo;
                	}
                	
                    InformationBox.getInstance().Toast(getActivity(), info);
                } 
                else 
                {
                    // 登录并修改自动登陆的状态
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    
                    // The mode is set before posting because the response listener reads it to
                    // decide whether to show the success toast.
                    LoginStatusManager.getInstance().setAutoLoginStatus(LoginStatusManager.LOGIN_MODE_BY_USER);
                    postLoginRequest(mRootView.getContext(), userName, password);
                    
                    if(TextUtils.isEmpty(mReportValue) == false)
                    {
                    	StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                    	reportData.appendParam("Click", mReportValue);
                    	StatisticsDataHelper.getInstance().report(reportData);
                    }
                }
            }
        }
        private int setAutoLoginStatus() 
        {
            return 0;
        }

        private int verifyUserName(String userName) 
        {
            if (userName.length() == 0) 
            {
                // 用户名不能为空
                return 1;
            }
            
            return 0;
        }

        private int verifyPassword(String password) 
        {
            if (password.length() == 0) 
            {
                // 密码不能为空
                return 2;
            }
            return 0;
        }
    }
    
    // 登录结果回调
    public static class LoginJsonResponseListener implements Response.Listener<JSONObject> 
    {
    	/**
    	 * The context is kept for toasts, dialogs and opening the login page; userNameNotPassWord
    	 * later casts it to Activity.
    	 */
    	private Context mContext = null;
    	
    	public LoginJsonResponseListener(Context context)
    	{
    		mContext = context;
    	}
    	
        @Override
        public void onResponse(JSONObject response) 
        {
            try 
            {
                // The loading dialog is dismissed before parsing, so it closes on both success and
                // failure.
                InformationBox.getInstance().dismissLoadingDialog();
                
                BaseCommDataParser parser = new BaseCommDataParser();
                if (parser.parse(response) != 0)
                {
                    int errorCode = parser.getErrorCode();
                    // With a failed reply, auto mode reopens the login page, silent mode shows
                    // nothing, and any other mode shows the 8057 dialog or a toast built from the
                    // login_failure format.
                    if (LoginStatusManager.LOGIN_MODE_AUTO == LoginStatusManager.getInstance().getAutoLoginStatus())
                    {
                    	// 进入登录界面
                    	LoginStatusManager.popupLoginActivity(mContext);
                    }
                    else if (LoginStatusManager.LOGIN_MODE_SILENT != LoginStatusManager.getInstance().getAutoLoginStatus())
                    {
						if (errorCode == USERNAME_NOT_PASSWORD)
						{
							userNameNotPassWord(mContext, parser.getMessage());
						}
						else
						{
							GlobalInfo globalInfo = GlobalInfo.getInstance();
                            String fmt = globalInfo.getApplicationContext().getString(R.string.login_failure);
                            String showInfo = String.format(fmt, parser.getMessage());
                            InformationBox.getInstance().Toast(mContext, showInfo); 
						}
                    }
                }
                else
                {
        	        Debuger.printfLog("============= login successfully =============");
        	        // The success toast appears only for user-started logins; auto and silent
        	        // logins succeed without it.
        	        if (LoginStatusManager.LOGIN_MODE_BY_USER == LoginStatusManager.getInstance().getAutoLoginStatus())
                    {
        	        	InformationBox.getInstance().Toast(mContext, mContext.getResources().getString(R.string.login_success));
        	        }
					
					// If "data" or "userId" is missing, the JSONException is printed and
					// onLoginSuccess is not called.
					JSONObject data = response.getJSONObject("data");
					int userId = data.getInt("userId");
					
        	        onLoginSuccess(userId + "");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private class EditTextWatcher implements TextWatcher 
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
        	// Both fields are read on every change, so one watcher type serves both; the button is
        	// enabled only when neither field is empty.
        	String userName = mAccount.getText().toString();
        	String passWord = mPassword.getText().toString();
        	if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord))
        	{
        		mLoginBtn.setEnabled(false);
        	}
        	else
        	{
        		mLoginBtn.setEnabled(true);
        	}
        }
    }
    
    public static void userNameNotPassWord(final Context context, String Message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(context.getString(R.string.app_name)).setMessage(Message).setPositiveButton(context.getString(R.string.register_register_to_dynamicLogin), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{	// go to 动态码登录
				// The context must be an Activity, or this cast throws when the positive button is
				// pressed.
				Activity activity = (Activity) context;
				BaseFragment nextFragment = new DynamicCodeLoginFragmentPre();
 
				Bundle args = new Bundle();

		        // If the account field is not in the activity, nothing happens and the dialog just
		        // closes without navigating.
		        TextView PhoneNum = (TextView) activity.findViewById(R.id.et_login_input_account);
		        if(null != PhoneNum){
		        	String phone = PhoneNum.getText().toString();
		        	args.putString("phone", phone);

		        	nextFragment.setArguments(args);
		        	FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
		 
		        	// The dynamic-code page opens in a new activity before the current one is
		        	// finished, with the typed account passed as "phone".
		        	if(null != activity)activity.finish();
		        }
			}
		}).setNegativeButton(context.getString(R.string.cancel), null).show();
	}
	
	// 找回密码
	public static class GetPasswordBackOnClickListener implements View.OnClickListener 
	{
	    @Override
	    public void onClick(View v) 
	    {
	    	// Both static settings are made before the recovery page is pushed, so that it reads
	    	// them when it runs.
	    	GetPasswordBackVerificationFragment.setPasswordType(1);
	    	ChangePasswordFragment.setReturnFragment(new LoginFragment());	// 通过修改密码页面找回密码，流程走完后都返回登录页
	        BaseFragment fragment = new GetPasswordBackFragment();
	        FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);
	        
	        // 统计
	        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
	        reportData.appendParam("Click", "登录-找回密码");
	        StatisticsDataHelper.getInstance().report(reportData);
	    }
	}

	// 动态验证码登录
	public static class DynamicCodeLoginOnClickListener implements View.OnClickListener 
	{
	    @Override
	    public void onClick(View v) 
	    {
	    	// Unlike the 8057 dialog, this entry passes no phone number to the dynamic-code page.
	    	BaseFragment fragment = new DynamicCodeLoginFragmentPre();
	        FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);
	        
	        // 统计
	        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
	        reportData.appendParam("Click", "登录-动态验证码登录");
	        StatisticsDataHelper.getInstance().report(reportData);
	    }
	}
}
