/*
 * Runs the voice-code step of phone registration: the phone number and country code come from the
 * fragment arguments, are shown on screen, and a resend countdown starts as soon as the view is
 * built. The user can ask for another voice code or submit the code with a new password. Resend
 * requests go out as a GET whose success listener disables the resend view and starts a fresh
 * countdown; that countdown's completion callback enables the view again. The fragment registers
 * with the login and register listener managers in onCreate and removes itself in onDestroy, and
 * either event finishes the host activity.
 */
package com.tordevan;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.ResendCodeCountdownTask;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.NewCommonTitleBar;

import org.json.JSONObject;

public class RegisterVoiceCodeFragment extends ThirdLoginBaseFragment implements
        LoginStatusManager.LoginStatusListener, RegisterCompleteFragment.RegisterListenerManager.RegisterListener {

    /**
     * Server error code that the resend listener treats as "phone already registered", sending it
     * to RegisterRequestCodeFragment.hadRegister instead of showing a toast.
     */
    public static int HAS_REGISTER_CODE = 8010; //　手机号已注册

    /**
     * Filled from the "phone" and "code" arguments; with no arguments bundle both stay null and
     * are passed on unchanged to the display, the resend URL and the register request.
     */
    protected String mPhoneNum;
    protected String mPhoneCountryCode;

    protected NewCommonTitleBar mTitlebar;
    protected TextView mPhoneOrEmail;
    protected TextView mSendTips;
    protected EditText mInputCode;
    protected TextView mResentCode;
    protected EditText mSetPassword;
    protected TextView mCommit;

    /**
     * Always points at the latest countdown: a successful resend replaces it, so onDestroy stops
     * only the one started last.
     */
    protected ResendCodeCountdownTask mTimeTask;    // 倒计时的Task(重发Code)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            mPhoneNum = bundle.getString("phone");
            mPhoneCountryCode = bundle.getString("code");
        }

        // Both registrations must be matched by the removals in onDestroy, or the managers keep
        // calling a destroyed fragment.
        LoginStatusManager.getInstance().addListener(this);

        RegisterCompleteFragment.RegisterListenerManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_register_voice_code, container, false);
        // Must run before initUI, because every view lookup there goes through mRootView.
        setRootView(v);

        initUI();

        return v;
    }

    /**
     * Adds the password field and submit button on top of the shared views, and hides the
     * password-login and third-party-login entries that the shared layout also contains.
     */
    protected void initUI() {
        initCommonView();

        mTitlebar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_register);

        mSetPassword = (EditText) mRootView.findViewById(R.id.et_set_password);

        mCommit = (TextView) mRootView.findViewById(R.id.tv_register_complete);    // 完成

        // 隐藏 密码登录 & 第三方登录
        View loginByPassword = mRootView.findViewById(R.id.tv_login_by_password);
        loginByPassword.setVisibility(View.GONE);
        View thirdLoginLayout = mRootView.findViewById(R.id.layout_third_login);
        thirdLoginLayout.setVisibility(View.GONE);

        mCommit.setOnClickListener(new CommitOnClickListener("语音注册--提交"));
    }

    /**
     * Binds the views shared with subclasses; the phone is shown as "+" plus code plus number, so
     * code "86" and number "5551234" display as "+865551234".
     */
    protected void initCommonView(){
        mPhoneOrEmail = (TextView) mRootView.findViewById(R.id.tv_phone_or_email);
        mSendTips = (TextView) mRootView.findViewById(R.id.tv_send_type);
        mInputCode = (EditText) mRootView.findViewById(R.id.et_input_code);
        mResentCode = (TextView) mRootView.findViewById(R.id.tv_resend_code);
        mResentCode.setOnClickListener(new ResendVoiceCodeOnClickListener("语音注册--重发语音验证码"));

        mPhoneOrEmail.setText(new StringBuilder("+").append(mPhoneCountryCode).append(mPhoneNum).toString());
        mSendTips.setText(getString(R.string.register_voice_code_has_send_to_phone));

        // The countdown starts right away, to match the tip that a voice code has already been
        // sent.
        mTimeTask = createCountdownTaskInstance();
        executeTask(mTimeTask);
    }

    @Override
    public void onLogin(String userId, String strSessionId) {
        // A login or registration completed anywhere in the app closes this whole flow by
        // finishing the host activity.
        getActivity().finish();
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onRegister(String userId) {
        getActivity().finish();
    }

    public class CommitOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
        public CommitOnClickListener(String clickEventBrief) {
            super(clickEventBrief);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            commit();
        }
    }

    protected void commit() {
        String password = mSetPassword.getText().toString();
        String checkCode = mInputCode.getText().toString();   // 验证码

        // When either field is empty the method returns without any message; otherwise the whole
        // request is handed to RegisterCompleteFragment with the phone register type.
        if(TextUtils.isEmpty(password) || TextUtils.isEmpty(checkCode)) {
            return;
        }

        RegisterCompleteFragment.postRegisterRequest(getActivity(),mPhoneCountryCode, mPhoneNum, password, checkCode, RegisterCompleteFragment.REGISTER_TYPE_PHONE);
    }

    protected class ResendVoiceCodeOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
        public ResendVoiceCodeOnClickListener(String clickEventBrief) {
            super(clickEventBrief);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            requestVoiceCode();
        }
    }

    protected void requestVoiceCode() {
        // The loading dialog opened here is dismissed in the success listener's onResponse;
        // failures go to the shared error listener from RegisterRequestCodeFragment.
        InformationBox.getInstance().showLoadingDialog(getActivity());

        // The phone number and area code are put into the query string as they are, without URL
        // encoding.
        String url = String.format("/captcha/sendRegisterCaptcha?mobile=%s&areaCode=%s&type=voice", mPhoneNum, mPhoneCountryCode);

        PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                new PostVideoCodeRequestListener(), null,
                new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
    }

    public class PostVideoCodeRequestListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog(">>> PostCheckedCodeRequestListener");

                InformationBox.getInstance().dismissLoadingDialog();

                BaseCommDataParser baseParser = new BaseCommDataParser();
                // A nonzero result from parse means the server reported an error, and its error
                // code decides between the already-registered path and a plain toast.
                if (baseParser.parse(response) != 0) {
                    int code = baseParser.getErrorCode();
                    if (code == HAS_REGISTER_CODE) {
                        RegisterRequestCodeFragment.hadRegister(getActivity(), baseParser.getMessage(), mPhoneNum, RegisterCompleteFragment.REGISTER_TYPE_PHONE);
                    }else {
                        InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                    }
                }else {
                    // On success the resend view is greyed and disabled, and a new countdown task
                    // replaces mTimeTask; the complete callback enables it again.
                    mResentCode.setTextColor(getResources().getColor(R.color.text_color));
                    mResentCode.setEnabled(false);
                    executeTask(mTimeTask = createCountdownTaskInstance());

                    InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new instance is made for every countdown because an AsyncTask can be executed only once.
     */
    private ResendCodeCountdownTask createCountdownTaskInstance() {
        return new ResendCodeCountdownTask(mResentCode, getString(R.string.register_resend_code_countdown), new ResendCodeCompleteCallback());
    }

    // 倒计时结束对 View做的修改
    private class ResendCodeCompleteCallback implements ResendCodeCountdownTask.CountdownCompleteCallback {
        @Override
        public void complete() {
            // Guards against a completion arriving after the view reference was cleared.
            if(mResentCode != null) {
                mResentCode.setText(getString(R.string.register_resend_code));
                mResentCode.setTextColor(getResources().getColor(R.color.text_color_red1));
                mResentCode.setEnabled(true);
            }

        }

        @Override
        public void stop() {

        }
    }

    @SuppressWarnings("unchecked")
    private void executeTask(AsyncTask task) {
        // Up to API 12, execute() is used directly; on newer versions the thread pool is named
        // explicitly, so the countdown is not queued behind other AsyncTasks on the serial
        // executor.
        if(Build.VERSION.SDK_INT <= 12) {       // API 12 以上用线程池执行
            task.execute();
        }else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the countdown here keeps it from touching views after the fragment is gone.
        if(mTimeTask != null) {
            mTimeTask.stop();
        }
        
        LoginStatusManager.getInstance().removeListener(this);

        RegisterCompleteFragment.RegisterListenerManager.getInstance().removeListener(this);
    }
}
