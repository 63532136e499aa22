/*
 * Voice-code variant of dynamic login that reuses RegisterVoiceCodeFragment's screen. initUI
 * retitles the page, hides the password field and turns the commit button into a login that posts
 * the number and typed code through DynamicCodeLoginFragment.postLoginRequest. requestVoiceCode is
 * overridden to ask the login captcha endpoint for a new voice code. The fragment is registered
 * with LoginStatusManager between onCreate and onDestroy and finishes its activity when a login is
 * reported.
 */
package com.tordevan;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.NewCommonTitleBar;

/**
 * 描述:主要实现动态登录界面的代码逻辑
 */
public class DynamicCodeLoginVoiceCodeFragment extends RegisterVoiceCodeFragment implements LoginStatusManager.LoginStatusListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LoginStatusManager.getInstance().addListener(this);
    }

    @Override
    protected void initUI()
    {
        mTitlebar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_register);
        mTitlebar.getTitle().setText(getString(R.string.dynamic_code_voice_code_filling));

        super.initCommonView();
        // Hidden because logging in needs only the code, and commit never reads a password.
        mRootView.findViewById(R.id.et_set_password).setVisibility(View.GONE);
        mCommit = (TextView) mRootView.findViewById(R.id.tv_register_complete);
        mCommit.setOnClickListener(new CommitOnClickListener("动态登录--语音验证码登录"));
        super.initThirdLoginView(mRootView);
        mRootView.findViewById(R.id.tv_third_login_register).setOnClickListener(new LoginFragment.RegisterClickListener("动态登录--注册"));
        mRootView.findViewById(R.id.tv_login_by_password).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Unlike the password link in DynamicCodeLoginFragmentPre, this does not finish
                // the current activity first; it relies on the FLAG_ACTIVITY_CLEAR_TOP set in
                // gotoLoginFragment.
                DynamicCodeLoginFragment.gotoLoginFragment(getActivity());
            }
        });
    }

    @Override
    protected void requestVoiceCode()
    {
        InformationBox.getInstance().showLoadingDialog(getActivity());
        // Uses the login captcha endpoint with mobile first, then areaCode, each URL-encoded.
        String url = String.format("/captcha/sendMobileLoginCaptcha?mobile=%s&areaCode=%s&type=voice", Uri.encode(mPhoneNum), Uri.encode(mPhoneCountryCode));
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new PostVideoCodeRequestListener(), null, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
    }

    @Override
    protected void commit()
    {
        // An empty code does nothing, without the prompt goLogin shows; only the inherited
        // mPhoneNum is sent, not the country code.
        String checkCode = mInputCode.getText().toString();
        if (!TextUtils.isEmpty(checkCode))
            DynamicCodeLoginFragment.postLoginRequest(getActivity(), mPhoneNum, checkCode);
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
        // Finishes for any login reported while registered, including one started on the text-code
        // screen.
        getActivity().finish();
    }

    @Override
    public void onLogout()
    {

    }

}
