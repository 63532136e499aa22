/*
 * Runs the page that binds a phone number to a third-party account by checking a verification
 * code. The code countdown on the get-code text starts when the view is built, and restarts when a
 * new code request gets a reply. The register button sends the typed code, the phone number and
 * the third-party fields read from LoginBindValidateDataCache to "thirdPartyLogin/v2". On success
 * the reply data goes to LoginBindInfoDataCache and LoginFragment.onLoginSuccess runs. The static
 * isShortcurLogin flag then chooses between finishing the activities and pushing
 * LoginBindInfoFragment.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.CheckedCodeHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

public class LoginBindValidateFragment extends BaseFragment
{
	/**
	 * Both start empty and are overwritten from the arguments in onCreateView, so a fragment the
	 * system re-creates gets them back.
	 */
	String PhoneNum = "";
	String areaCode = "";
	
	private TextView mGetCheckedCodeText;
	
	/**
	 * Three states: null and false both lead to pushing LoginBindInfoFragment after binding, and
	 * only TRUE finishes the activities. onDestroy sets it back to null.
	 */
	public	static Boolean	isShortcurLogin = null; 

	/**
	 * The system re-creates the fragment with this constructor; the number comes back from the
	 * arguments.
	 */
	public LoginBindValidateFragment() 
	{
	}

	public LoginBindValidateFragment(String PhoneNum, String areaCode) 
	{
		this.PhoneNum = PhoneNum;
		this.areaCode = areaCode;
		// The bundle is what onCreateView reads; the two field writes above are replaced from it
		// anyway.
		Bundle args = new Bundle();
		args.putString("phoneNum", PhoneNum);
		args.putString("areaCode", areaCode);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{

		View v = inflater.inflate(R.layout.fragment_loginbind_validate, container, false);
		setRootView(v);
		// Arguments are null only when the no-argument constructor was used and nothing set them;
		// the fields then keep their empty strings.
		if (getArguments() != null) {
			PhoneNum = getArguments().getString("phoneNum");
			areaCode = getArguments().getString("areaCode");
		}
		
		initUI();

		// Needs initUI first, because the countdown is attached to mGetCheckedCodeText, which
		// initUI looks up.
		CheckedCodeHandler codeHandler = new CheckedCodeHandler(getActivity());
		codeHandler.startCountdown(mGetCheckedCodeText);
		
		return v;
	}
	
	@Override    
	public void onStart() 
	{    
		super.onStart();    
	}    
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Clears the static flag so a later bind page does not take over this page's
		// shortcut-login choice.
		isShortcurLogin = null;
	}
	
	private void initUI()
	{
		FooterBar.hideFooterBar(getActivity());
		
		mGetCheckedCodeText = (TextView) mRootView.findViewById(R.id.tv_getCheckedCode);
		mGetCheckedCodeText.setOnClickListener(new GetCheckedCodeOnClickListener());
		
		View btn = mRootView.findViewById(R.id.btn_register);
		btn.setOnClickListener(new RegisterOnClickListener());
		
		TextView v = (TextView)mRootView.findViewById(R.id.tv_moblie);
		// Only the number is shown; the area code is not part of the text.
		v.setText(PhoneNum);
		
	}
	
	private class GetCheckedCodeOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) 
        {
        	// Only the phone number goes into the code request; areaCode is not sent.
        	getRegisterCode(PhoneNum);
        	
        	StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
        	reportData.appendParam("Click", "登录绑定验证-获取验证码");
        	StatisticsDataHelper.getInstance().report(reportData);
        }
    }
	
	private class RegisterOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{			
			TextView textView = (TextView) mRootView.findViewById(R.id.et_checkedCode);
			String checkedCode = textView.getText().toString();
			// An empty field shows a toast and sends nothing; a field holding only spaces is not
			// empty and is sent.
			if(false == checkedCode.isEmpty())
			{
				postRegisterRequest(PhoneNum, checkedCode, areaCode);
				
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
	        	reportData.appendParam("Click", "登录绑定验证-注册");
	        	StatisticsDataHelper.getInstance().report(reportData);
			}
			else
			{
				InformationBox.getInstance().Toast(v.getContext(), v.getContext().getString(R.string.get_password_back_input_check_code));
			}
		}
	}
	
	public static boolean isAvailablePhoneNumber(final Context context, final String phoneNumber)
    {
        // Only null or empty input is rejected; any other string counts as available.
        if (TextUtils.isEmpty(phoneNumber))
        {
            return false;
        }
        return true;
    }
	
    public int getRegisterCode(String phoneNumber)
    {
        Debuger.printfLog(">>> getRegisterCode");
        
        // 发送验证码请求
        JSONObject jsonRequest = new JSONObject();
        // If the put fails, the exception is dropped and the request still goes out without a user
        // name.
        try 
        {
            jsonRequest.put("username", phoneNumber);
        }
        catch (Exception ex)
        {
        }
        
        InformationBox.getInstance().showLoadingDialog(getActivity());
        PostRequestHelper.postJsonInfo(
        		Request.Method.POST, 
        		"checkcode", 
        		new PostCheckedCodeRequestListener(this), 
        		jsonRequest, 
        		new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
        
        // Always 0; the outcome arrives only through the response and error listeners.
        return 0;
    }
    
    public class PostCheckedCodeRequestListener implements Response.Listener<JSONObject> 
    {
    	private LoginBindValidateFragment mFragment = null;
    	
    	/**
    	 * The cast throws ClassCastException for any BaseFragment that is not a
    	 * LoginBindValidateFragment.
    	 */
    	public PostCheckedCodeRequestListener(BaseFragment fragment)
    	{
    		mFragment = (LoginBindValidateFragment)fragment;
    	}
    	
    	@Override
        public void onResponse(JSONObject response) 
        {
            try 
            {
                Debuger.printfLog(">>> PostCheckedCodeRequestListener");
                
            	CheckedCodeHandler codeHandler = new CheckedCodeHandler(getActivity());
        		// Restarts the countdown on every reply, including replies with a nonzero parse
        		// result.
        		codeHandler.startCountdown(mGetCheckedCodeText);
                
                if (ProgressDialog.mProgressDlg != null)
                {
                	ProgressDialog.mProgressDlg.cancel();
                }

                BaseCommDataParser parser = new BaseCommDataParser();
                // A nonzero result means the server reported failure; both branches show the
                // server's message as a toast.
                if (parser.parse(response) != 0)
                {
                    parser.getErrorCode();
                    InformationBox.getInstance().Toast(mFragment.getActivity(), parser.getMessage());
                }
                else
                {
                	InformationBox.getInstance().Toast(mFragment.getActivity(), parser.getMessage());
                }
            }
            catch (Exception ex)
            {
            }
        }
    }   

    public int postRegisterRequest(String phoneNumber, String checkedCode, String areaCode)
    {
        // Fields are put in order and the first exception stops the rest. If the cache returns
        // null, the request carries only mobile and captcha. If "headImg" is missing, it carries
        // mobile, captcha, outerId and accountType, but no nickName.
        JSONObject cachedJson = LoginBindValidateDataCache.getInstance().getJSONObject();
        JSONObject jsonRequest = new JSONObject();
        try
        {        	
        	jsonRequest.put("mobile", phoneNumber);
        	jsonRequest.put("captcha", checkedCode);
        	jsonRequest.put("outerId", cachedJson.getString("outerId"));
        	jsonRequest.put("accountType", cachedJson.getString("accountType"));
        	jsonRequest.put("headImg", cachedJson.getString("headImg"));
        	jsonRequest.put("nickName", cachedJson.getString("nickName"));
        }
        catch (Exception ex)
        {
        }
        
        InformationBox.getInstance().showLoadingDialog(getActivity());
        
        PostRequestHelper.postJsonInfo(
        		Request.Method.POST, 
        		"thirdPartyLogin/v2", 
        		new RegisterJsonResponseListener(), 
        		jsonRequest, 
        		new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
        
        return 0;
    }

	public static class ProgressDialog 
	{
		/**
		 * One shared dialog for the whole process; each showProgressDialog call replaces the
		 * reference, and cancelDialog needs a prior showProgressDialog because the field is null
		 * until then.
		 */
		public static AlertDialog mProgressDlg = null;

		public static void showProgressDialog(Context context) 
		{
			mProgressDlg = new AlertDialog.Builder(context).create();
			mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					// Consumes the first back-key event so the dialog cannot be dismissed with
					// back; repeat events return false and pass through.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
					{
						return true;
					} 
					else 
					{
						return false;
					}
				}
			});
			mProgressDlg.show();
			// The layout is set after show() so that it replaces the dialog's own content in the
			// shown window.
			mProgressDlg.getWindow().setContentView(R.layout.progress_view);
		}
		
		public static void cancelDialog()
		{
			mProgressDlg.cancel();
		}
	}
    
    // 注册结果回调
	public class RegisterJsonResponseListener implements Response.Listener<JSONObject> 
	{
		@Override
		public void onResponse(JSONObject response) 
		{        
		    try
		    {
		        // 解析数据
		        BaseCommDataParser parser = new BaseCommDataParser();
		        // Failure: the server message is put into the bind_failure format and shown in a
		        // box, not a toast.
		        if (parser.parse(response) != 0)
		        {
		            parser.getErrorCode();

		            GlobalInfo globalInfo = GlobalInfo.getInstance();
		            String fmt = globalInfo.getApplicationContext().getString(R.string.bind_failure);
		            String showInfo = String.format(fmt, parser.getMessage());
		            InformationBox.getInstance().showBox(getActivity(), showInfo); 
		        }
		        else
		        {
		            // A missing "data" object or "userId" throws JSONException, which skips login
		            // and navigation and only cancels the static progress dialog.
		            JSONObject data = response.getJSONObject("data");
		            
		            LoginBindInfoDataCache dataCache = LoginBindInfoDataCache.getInstance(); 
		            // The reply data is cached before login is reported.
		            dataCache.setJSONObject(data);
		            
		            int userId = data.getInt("userId");
				 
					LoginFragment.onLoginSuccess(userId + "");
		        	
		            InformationBox.getInstance().Toast(getActivity(), getString(R.string.account_bind_phone_success));
		            
		            // The null check comes first because comparing the Boolean with true unboxes
		            // it, which would throw on null.
		            if(null != isShortcurLogin && isShortcurLogin == true)
		            {	//快捷登录回来的
		            	LoginBindValidateFragment.this.getActivity().finish();
		            	
		            	// The mobile-binding fragment comes from its cache and may be null, in
		            	// which case only this activity is finished.
		            	LoginBindMobileFragment mobileFragment = (LoginBindMobileFragment) LoginBindMobileDataCache.getInstance().getFragment();
		            	if(null != mobileFragment)
		            		mobileFragment.getActivity().finish();
		            }
		            else
		            {	FragmentSwitcher.getInstance().pushFragmentInMainActivity(getActivity(), new LoginBindInfoFragment());
		            }
		        }
		    }
		    catch (Exception ex)
		    {
		        if (ProgressDialog.mProgressDlg != null)
		        {
		        	ProgressDialog.mProgressDlg.cancel();
		        }
		    }
		}
	}
	
	public static class LoginBindValidateReaderListener extends InfoReaderListener 
	{
		public LoginBindValidateReaderListener(PageInfoReader infoReader, DataParser dataParser) 
		{
			super(infoReader, dataParser);
		}

		// 更新界面显示
		@Override
		public int updateUIInfo(DataParser parser) 
		{
			// The listener expects to be called only after the parser has loaded its data.
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

			BaseCommDataParser baseCommDataParser = (BaseCommDataParser) parser;
			int status = 0;
			if (baseCommDataParser.isSuccessed()) 
			{
				try 
				{
					baseCommDataParser.getJsonData();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				status = 2;
			}

			return status;
		}
	}

}
