/*
 * Phone-number entry screen for dynamic login, built on RegisterRequestCodeFragment's common
 * views, which provide mInputPhone and mCountryCode. Requesting a text code posts the number and
 * country code to login/checkcode. checkedCodeSuccessJump then opens DynamicCodeLoginFragment in a
 * new activity with those values under "phone" and "CountryCode". On the domestic layout a
 * voice-code link requests a voice captcha and, on success, opens
 * DynamicCodeLoginVoiceCodeFragment. A password link goes back to the password login. The fragment
 * is registered with LoginStatusManager from onCreate to onDestroy and finishes its activity on
 * login.
 */
package com.tordevan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

//动态登录手机号填写界面。
public class DynamicCodeLoginFragmentPre extends RegisterRequestCodeFragment implements LoginStatusManager.LoginStatusListener
{
    private Fragment mFragment;
    private String mPhoneNum = "";
    private View mBackPasswordLogin;
    private View mVoiceCode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mPhoneNum = bundle.getString("phone");
        }
        mFragment = this;

        LoginStatusManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The "_international" layout is chosen when the inherited mIsInternationalVersion is set.
        int layout = R.layout.fragment_dynamic_code_login_per;
        if (mIsInternationalVersion)
        {
            layout = R.layout.fragment_dynamic_code_login_per_international;
        }
        View v = inflater.inflate(layout, container, false);
        setRootView(v);
        initUI();
        return v;
    }

    @Override
    protected void initUI()
    {
        super.initCommonView();
        // The register, third-party, password and voice-code links are wired only for the domestic
        // layout; initListener runs for both.
        if (!mIsInternationalVersion)
        {
            mRootView.findViewById(R.id.tv_third_login_register).setOnClickListener(new LoginFragment.RegisterClickListener("动态登录--注册"));
            super.initThirdLoginView(mRootView);
            initLocalView();
        }
        initListener();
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

    private void initLocalView()
    {
        mBackPasswordLogin = mRootView.findViewById(R.id.tv_login_by_password);
        mVoiceCode = mRootView.findViewById(R.id.tv_login_voice_code);

        mBackPasswordLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish() only schedules the close, so the activity is still available as the
                // context for gotoLoginFragment on the next line.
                getActivity().finish();
                DynamicCodeLoginFragment.gotoLoginFragment(DynamicCodeLoginFragmentPre.this.getActivity());
            }
        });
        mVoiceCode.setOnClickListener(new GetVoiceCodeOnClickListener("动态验证码登录-获取语音验证码"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LoginStatusManager.getInstance().removeListener(this);
    }

    @Override
    public void onLogin(String userId, String strSessionId)
    {
        // Guarded because a login may be reported after this fragment has left its activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onLogout()
    {

    }


    protected void requestVoiceCode()
    {
        // Values are read from the inputs at send time. The "+" is stripped from the country code,
        // e.g. "+86" becomes "86", and both values are captured by the listener so later edits do
        // not change what the next screen receives.
        String phoneNum = mInputPhone.getText().toString();
        String countryCode = mCountryCode.getText().toString().replace("+","");
        // Uses the register captcha endpoint, unlike the login captcha endpoint used by the other
        // two dynamic-login screens.
        String url  = String.format("/captcha/sendRegisterCaptcha?mobile=%s&areaCode=%s&type=voice", Uri.encode(phoneNum),Uri.encode(countryCode));
        InformationBox.getInstance().showLoadingDialog(getActivity());
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new DynamicLoginVideoCodeRequestListener(phoneNum,countryCode), null, new PostCheckedCodeRequestErrorListener(getActivity()));
    }

    @Override
    public void requestRegisterCode(String phoneNumber, String countryCode)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("username", phoneNumber);
            object.put("areaCode", countryCode);
            showProgressDialog(getActivity());
            PostRequestHelper.postJsonInfo(Request.Method.POST, "login/checkcode",
                    new PostCheckedCodeRequestListener(getActivity(),phoneNumber,countryCode), object,
                    new PostCheckedCodeRequestErrorListener(getActivity()), false, null);
        } catch (Exception e){}
    }

    /**
     * 为了统一获取注册验证码和语音验证码请求验证码成功后继续操作的接口
     * @param args
     */
    @Override
    protected void checkedCodeSuccessJump(Object... args){
        // args must be a Context, a phone number and a country code in that order; other types
        // throw ClassCastException, and fewer than three throw ArrayIndexOutOfBoundsException. The
        // bundle keys match those read in DynamicCodeLoginFragment.onCreate.
        Context context = (Context) args[0];
        String phoneNumber = (String) args[1];
        String countryCode = (String) args[2];
        BaseFragment nextFragment = new DynamicCodeLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone",phoneNumber);
        bundle.putString("CountryCode",countryCode);
        nextFragment.setArguments(bundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context,nextFragment);
    }

    /**
     * The check covers only the phone field; an empty country code still sends the request.
     */
    private class GetVoiceCodeOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics
    {
        public GetVoiceCodeOnClickListener(String clickEventBrief)
        {
            super(clickEventBrief);
        }

        @Override
        public void onClick(View v)
        {
            super.onClick(v);
            String phoneNum = mInputPhone.getText().toString();
            if (!TextUtils.isEmpty(phoneNum))
                requestVoiceCode();
            else
                InformationBox.getInstance().Toast(getActivity(), getString(R.string.register_register_prompt_input_phone));
        }
    }

    /**
     * Holds the number and country code captured when the request was sent, and forwards them to
     * the voice-code screen on success.
     */
    public class DynamicLoginVideoCodeRequestListener implements Response.Listener<JSONObject>
    {
        private String mPhone;
        private String mAreaCode;

        public DynamicLoginVideoCodeRequestListener(String phone,String areaCode){
            mPhone = phone;
            mAreaCode = areaCode;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            try
            {
                Debuger.printfLog(">>> PostCheckedCodeRequestListener");
                // Closes the dialog opened in requestVoiceCode; a nonzero parse result only shows
                // the server message.
                InformationBox.getInstance().dismissLoadingDialog();
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0)
                {
                    InformationBox.getInstance().Toast(DynamicCodeLoginFragmentPre.this.getActivity(), baseParser.getMessage());
                } else
                {
                    BaseFragment baseFragment = new DynamicCodeLoginVoiceCodeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", mPhone);
                    bundle.putString("code", mAreaCode);
                    baseFragment.setArguments(bundle);
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(DynamicCodeLoginFragmentPre.this.getActivity(), baseFragment);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
