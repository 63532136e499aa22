/*
 * Lets a user log in with a code sent to a phone number. The number and country code arrive in the
 * arguments (or saved state) under "phone" and "CountryCode". Building the view starts a resend
 * countdown on the resend button. Tapping that button disables it and posts login/checkcode; on
 * success a fresh countdown starts, and on a refusal or error the button is turned back on. The
 * login button posts the number and typed code to login/dynamic. The fragment is registered with
 * LoginStatusManager from onCreate to onDestroy and finishes its activity when a login is
 * reported.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ResendCodeCountdownTask;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

//输入动态验证码页面。
public class DynamicCodeLoginFragment extends ThirdLoginBaseFragment implements LoginStatusManager.LoginStatusListener
{

    /**
     * Set from the bundle in onCreate, so it may hold null if a key is absent; goLogin's
     * TextUtils.isEmpty treats null and empty alike. It holds the bare number without the country
     * code and is sent as "username".
     */
    protected String mPhoneNum = ""; // 手机号
    protected String mCountryCode = "";
    private TextView mPhoneOrEmail;
    private EditText mInputCode;
    private TextView mResentCode;
    private TextView mLogin;
    private TextView mSendTips;

    /**
     * The countdown currently shown on the resend button. It is replaced each time a new code is
     * sent successfully, and it is stopped in onDestroy.
     */
    private ResendCodeCountdownTask mTimeTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Saved state takes precedence over the arguments, so a recreated fragment keeps the
        // values written in onSaveInstanceState under the same two keys.
        if (savedInstanceState != null)
            bundle = savedInstanceState;
        if (bundle != null)
        {
            mPhoneNum = bundle.getString("phone");
            mCountryCode = bundle.getString("CountryCode");
        }
        // Paired with removeListener in onDestroy; while registered, onLogin finishes the hosting
        // activity.
        LoginStatusManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layout = R.layout.fragment_dynamic_code_login;
        // mIsInternationalVersion is inherited and picks the layout; initUI also skips the
        // password, voice-code and register links for the international layout.
        if (mIsInternationalVersion)
        {
            layout = R.layout.fragment_dynamic_code_login_international;
        }
        View v = inflater.inflate(layout, container, false);
        setRootView(v);
        initUI();
        return v;
    }

    protected void initUI()
    {
        mPhoneOrEmail = (TextView) mRootView.findViewById(R.id.tv_phone_or_email);
        mSendTips = (TextView) mRootView.findViewById(R.id.tv_send_type);
        mInputCode = (EditText) mRootView.findViewById(R.id.et_input_code);
        mResentCode = (TextView) mRootView.findViewById(R.id.tv_resend_code);
        mLogin = (TextView) mRootView.findViewById(R.id.tv_dynamic_code_login);
        // The country code and number are joined with no separator, e.g. country code "1" and
        // number "5550100" show as "+15550100".
        mPhoneOrEmail.setText("+" + mCountryCode + mPhoneNum);
        mSendTips.setText(getString(R.string.register_code_has_send_to_phone));
        initListener();
        // Third-party login and the three text links are looked up only in the domestic layout,
        // because only that branch calls findViewById for their ids.
        if (!mIsInternationalVersion)
        {
            super.initThirdLoginView(mRootView);
            mRootView.findViewById(R.id.tv_login_by_password).setOnClickListener(new BackLoginClickListener("动态登录--账号密码登录"));
            mRootView.findViewById(R.id.tv_login_voice_code).setOnClickListener(new GetVoiceCodeOnClickListener("动态登录--语音验证码"));
            mRootView.findViewById(R.id.tv_third_login_register).setOnClickListener(new LoginFragment.RegisterClickListener("动态登录--注册"));;
        }
        // The countdown starts as soon as the view is built, because this screen is opened only
        // after a code request succeeded (see DynamicCodeLoginFragmentPre.checkedCodeSuccessJump).
        mTimeTask = createCountdownTaskInstance();
        executeTask(mTimeTask);
    }

    protected void showGetCodeLoadingButton()
    {
        InformationBox.getInstance().showLoadingDialog(getActivity());
    }

    /**
     * The countdown writes into the resend button using the countdown format string and calls
     * ResendCodeCompleteCallback.complete when it runs out.
     */
    private ResendCodeCountdownTask createCountdownTaskInstance()
    {
        return new ResendCodeCountdownTask(mResentCode, getString(R.string.register_resend_code_countdown), new ResendCodeCompleteCallback());
    }

    private void executeTask(AsyncTask task)
    {
        // At API 12 and below the plain execute() is used. Above that, the task goes to the shared
        // thread pool so it is not queued behind other AsyncTasks on the serial default executor.
        if (Build.VERSION.SDK_INT <= 12)
        {
            task.execute();
        }
        else
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void initListener()
    {
        mResentCode.setOnClickListener(new GetCheckedCodeOnClickListener());
        mLogin.setOnClickListener(new LoginOnClickListener());
        // The watcher reacts only to edits, so until the first keystroke the login button keeps
        // whatever enabled state the layout gives it.
        InputAvailableTextWatcher textWatcher = new InputAvailableTextWatcher();
        mInputCode.addTextChangedListener(textWatcher);
    }

    @Override
    public void onLogin(String userId, String strSessionId)
    {
        // Runs for any login reported while this fragment is registered, including one started
        // from another screen.
        getActivity().finish();
    }

    @Override
    public void onLogout()
    {
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // mTimeTask is null when the view was never created, for example if the fragment is
        // destroyed before onCreateView.
        if (mTimeTask != null)
            mTimeTask.stop();
        LoginStatusManager.getInstance().removeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Keys must match those read in onCreate, or a recreated fragment loses the number and
        // country code.
        outState.putString("phone", mPhoneNum);
        outState.putString("CountryCode", mCountryCode);
    }

    /**
     * Checks run in order: number, then code, then the request. An empty number or empty code
     * shows a dialog titled with the app name and sends nothing.
     */
    private void goLogin()
    {
        if (TextUtils.isEmpty(mPhoneNum))
        {
            String text = getActivity().getString(R.string.register_register_prompt_input_phone);
            InformationBox.getInstance().showBox(getActivity(), text, GlobalInfo.getInstance().getAppName());
        }
        else
        {
            String checkCode = mInputCode.getText().toString();
            if (!isAvailableCheckCode(checkCode))
            {
                String text = getActivity().getString(R.string.dynamic_code_checkcode_prompt);
                InformationBox.getInstance().showBox(getActivity(), text, GlobalInfo.getInstance().getAppName());
            } else
                postLoginRequest(getActivity(), mPhoneNum, checkCode);
        }
    }

    /**
     * Static so the other dynamic-login screens can use it. FLAG_ACTIVITY_CLEAR_TOP makes an
     * existing LoginActivity in the task come to the top with the activities above it closed.
     * Otherwise a new one is started.
     */
    public static void gotoLoginFragment(Context context)
    {
        BaseFragment fragment;
        fragment = new LoginFragment();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment, intent);
    }

    public boolean isAvailableCheckCode(String checkCode)
    {
        // Only length is checked, so any non-empty text, including spaces, counts as a usable
        // code.
        if (checkCode.length() == 0)
        {
            return false;
        }
        return true;
    }

    //登录
    public static void postLoginRequest(Context context, String userName, String checkCode)
    {
        // Static so DynamicCodeLoginVoiceCodeFragment can reuse it; the body carries username,
        // checkCode and rememberMe "on". The country code is not sent.
        JSONObject object = new JSONObject();
        try
        {
            object.put("username", userName);
            object.put("checkCode", checkCode);
            object.put("rememberMe", "on");
        } catch (Exception e)
        {
        }
        // Closed by PostLoginRequestListener when a reply arrives; failures go to the error
        // listener from RegisterRequestCodeFragment.
        InformationBox.getInstance().showLoadingDialog(context);
        PostRequestHelper.postJsonInfo(Request.Method.POST, "login/dynamic", new PostLoginRequestListener(context), object, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(context), false, null);
    }

    /**
     * Holds a Context rather than a fragment so it can serve the static postLoginRequest for any
     * caller.
     */
    public static class PostLoginRequestListener implements Response.Listener<JSONObject>
    {

        private Context context = null;

        public PostLoginRequestListener(Context context)
        {
            this.context = context;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            try
            {
                Debuger.printfLog(">>> PostLoginRequestListener");
                InformationBox.getInstance().dismissLoadingDialog();
                BaseCommDataParser baseParser = new BaseCommDataParser();
                // A nonzero parse result is a server refusal and only shows the server message.
                // Zero shows the message, then reads data.userId as an int, e.g.
                // {"data":{"userId":42}} passes "42" to LoginFragment.onLoginSuccess.
                if (baseParser.parse(response) != 0)
                {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(context, baseParser.getMessage());
                } else
                {
                    InformationBox.getInstance().Toast(context, baseParser.getMessage());
                    JSONObject data = response.getJSONObject("data");
                    String userId = String.valueOf(data.getInt("userId"));
                    LoginFragment.onLoginSuccess(userId);
                }
            } catch (Exception e)
            {
                // A missing data object or a non-integer userId throws here, after the success
                // toast has already been shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a new code for the current number and always returns 0. The outcome arrives in
     * PostCheckedCodeRequestListener or GetCodeRequestErrorListener; on a failed request the
     * resend button, which the click disabled, is turned back on.
     */
    public int getRegisterCode(String phoneNumber, String areaCode)
    {
        Debuger.printfLog(">>> getRegisterCode");
        JSONObject object = new JSONObject();
        try
        {
            object.put("username", phoneNumber);
            object.put("areaCode", areaCode);
        } catch (Exception e)
        {
        }
        // Closed by PostCheckedCodeRequestListener on a reply, or by GetCodeRequestErrorListener's
        // onErrorResponse on an error.
        InformationBox.getInstance().showLoadingDialog(getActivity());
        PostRequestHelper.postJsonInfo(Request.Method.POST, "login/checkcode",
                new PostCheckedCodeRequestListener(this), object,
                new GetCodeRequestErrorListener(getActivity())
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        super.onErrorResponse(error);
                        // Undoes what the resend click set. The view's own resources are used, as
                        // the error may come after the fragment is detached.
                        mResentCode.setTextColor(mResentCode.getResources().getColor(R.color.text_color_red1));
                        mResentCode.setEnabled(true);
                    }
                }, false, null);
        return 0;
    }

    /**
     * complete() restores the label, the red color and the enabled state, reversing what
     * GetCheckedCodeOnClickListener set before the request; stop() does nothing.
     */
    private class ResendCodeCompleteCallback implements ResendCodeCountdownTask.CountdownCompleteCallback
    {

        @Override
        public void complete()
        {
            mResentCode.setText(getString(R.string.register_resend_code));
            mResentCode.setTextColor(getResources().getColor(R.color.text_color_red1));
            mResentCode.setEnabled(true);
        }

        @Override
        public void stop()
        {
        }

    }

    /**
     * Adds closing the loading dialog after the base class has handled the error.
     */
    public static class GetCodeRequestErrorListener extends VolleyResponseErrorListener
    {

        public GetCodeRequestErrorListener(Context cont)
        {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            super.onErrorResponse(error);
            InformationBox.getInstance().dismissLoadingDialog();
        }

    }

    /**
     * On success a fresh countdown starts; on a refusal the resend button is turned back on. Any
     * exception while handling the reply is dropped without a message.
     */
    public class PostCheckedCodeRequestListener implements Response.Listener<JSONObject>
    {
        /**
         * Used only to reach the activity for toasts; the resend button and countdown are reached
         * through the enclosing fragment instead.
         */
        private BaseFragment mFragment = null;

        public PostCheckedCodeRequestListener(BaseFragment fragment)
        {
            mFragment = fragment;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            try
            {
                Debuger.printfLog(">>> PostCheckedCodeRequestListener");
                InformationBox.getInstance().dismissLoadingDialog();
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0)
                {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(mFragment.getActivity(), baseParser.getMessage());
                    mResentCode.setTextColor(getResources().getColor(R.color.text_color_red1));
                    mResentCode.setEnabled(true);
                } else
                {
                    // The new task is stored before it starts, so onDestroy stops the countdown
                    // that is currently running.
                    executeTask(mTimeTask = createCountdownTaskInstance());
                    InformationBox.getInstance().Toast(mFragment.getActivity(), baseParser.getMessage());
                }
            } catch (Exception e)
            {
            }
        }

    }

    private class GetCheckedCodeOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Disabled before the request so repeated taps cannot send several code requests. It is
            // re-enabled by the countdown's complete callback, or at once when the request fails.
            mResentCode.setTextColor(getResources().getColor(R.color.text_color));
            mResentCode.setEnabled(false);
            getRegisterCode(mPhoneNum, mCountryCode);

            // Reported on every tap, whatever the request's outcome.
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "动态验证码登录-获取验证码");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    private class LoginOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            goLogin();

            // Reported even when goLogin only showed a prompt and sent nothing.
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "动态验证码登录-登录");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    private class InputAvailableTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Reads the field rather than s; both hold the same text here. Typing "1" enables
            // login, and clearing the field disables it again.
            String inputCode = mInputCode.getText().toString();
            if (!TextUtils.isEmpty(inputCode))
            {
                mLogin.setEnabled(true);
            } else
            {
                mLogin.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }

    }

    private class BackLoginClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics
    {
        public BackLoginClickListener(String clickEventBrief)
        {
            super(clickEventBrief);
        }

        @Override
        public void onClick(View v)
        {
            // The base class's click handling runs first, then login opens without finishing this
            // activity.
            super.onClick(v);
            gotoLoginFragment(getActivity());
        }
    }

    /**
     * Filled by String.format with mobile first, then areaCode, each URL-encoded.
     */
    public static final String REQUEST_LOGIN_VOICE_URL = "/captcha/sendMobileLoginCaptcha?mobile=%s&areaCode=%s&type=voice";

    private void requestVoiceCode()
    {
        // Uri.encode escapes each value, e.g. a number typed as "555 0100" becomes "555%200100".
        // The country code is used as stored, without "+".
        String url = String.format(REQUEST_LOGIN_VOICE_URL, Uri.encode(mPhoneNum), Uri.encode(mCountryCode));
        InformationBox.getInstance().showLoadingDialog(getActivity());
        // GET with no body; on error the shared error listener from RegisterRequestCodeFragment is
        // used.
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new PostVideoCodeResponseListener(), null, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
    }

    public class PostVideoCodeResponseListener implements Response.Listener<JSONObject>
    {
        @Override
        public void onResponse(JSONObject response)
        {
            // Dismissed before parsing, so the dialog closes even if handling the reply throws.
            InformationBox.getInstance().dismissLoadingDialog();
            try
            {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0)
                {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                } else
                {
                    BaseFragment baseFragment = new DynamicCodeLoginVoiceCodeFragment();
                    Bundle bundle = new Bundle();
                    // The voice screen receives the country code under "code", not under the
                    // "CountryCode" key that this fragment reads.
                    bundle.putString("phone",mPhoneNum);
                    bundle.putString("code",mCountryCode);
                    baseFragment.setArguments(bundle);
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(DynamicCodeLoginFragment.this.getActivity(),baseFragment);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the version in DynamicCodeLoginFragmentPre, no empty check happens here, because the
     * number is fixed from the arguments.
     */
    protected class GetVoiceCodeOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics
    {

        public GetVoiceCodeOnClickListener(String clickEventBrief)
        {
            super(clickEventBrief);
        }

        @Override
        public void onClick(View v)
        {
            super.onClick(v);
            requestVoiceCode();
        }
    }

}
