/*
 * Drives the last step of sign-up, where the user types the received verification code and a
 * password and submits them for a phone or e-mail account chosen through the fragment arguments.
 * onCreate reads those arguments, onCreateView builds the views and starts the resend countdown,
 * and the text watcher enables the submit button only while both inputs are filled. Submitting
 * posts to "appregister"; on success the static response listener logs in with the same
 * credentials, reports the event and notifies every RegisterListener, and the later onLogin
 * callback finishes the activity. Resend and voice-code clicks post their own requests whose
 * listeners restart the countdown or open the voice-code screen.
 */
package com.tordevan;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ResendCodeCountdownTask;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册完成时填写验证码的Fragment
 */
public class RegisterCompleteFragment extends BaseFragment implements LoginStatusManager.LoginStatusListener {
    // 发送验证码类型（语音、文本）
    public static final int SEND_CODE_TYPE_VOICE = 1;
    public static final int SEND_CODE_TYPE_TEXT = 2;
    // 注册类型（手机号或邮箱）
    public static final int REGISTER_TYPE_PHONE = 1;
    public static final int REGISTER_TYPE_EMAIL = 2;
    /**
     * Format template filled by requestVoiceCode with the phone number first and the country code
     * second, e.g. "13812345678" and "86" give mobile=13812345678&areaCode=86.
     */
    public static final String REQUEST_VOICE_CODE_URL = "/captcha/sendRegisterCaptcha?mobile=%s&areaCode=%s&type=voice";
    // 重复注册的错误码
    public static int HAS_REGISTER_CODE = 8010;
    // 输入验证码后进入注册
    private TextView mRegisterComplete;
    // 要设置的密码
    protected EditText mSetPassword;
    // 手机号或邮箱
    protected TextView mPhoneOrEmail;
    // 消息提示文字
    protected TextView mSendTips;
    // 语音验证码
    protected TextView mVoiceCode;
    // 输入
    protected EditText mInputCode;
    /**
     * Resend button; it is disabled while a countdown runs and re-enabled by
     * ResendCodeCompleteCallback.complete.
     */
    protected TextView mResentCode;
    /**
     * Countdown currently driving mResentCode; it is replaced on every successful resend and
     * stopped in onDestroy.
     */
    protected ResendCodeCountdownTask mTimeTask;
    // 注册使用的手机号
    protected String mPhoneNum;
    // 注册使用的邮箱
    protected String mSendEmail;
    // 手机号国际代码
    protected String mPhoneCountryCode;
    // 注册类型
    protected int mRegisterType = REGISTER_TYPE_PHONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments carry "type", then "phone" and "code" for phone sign-up or "email" otherwise.
        // Bundle.getInt returns 0 for a missing "type", which falls into the e-mail branch here
        // but matches neither branch in initCommonView, leaving the account text unset. With no
        // bundle at all the type stays phone and the number and code stay null.
        Bundle bundle = getArguments();
        if (null != bundle) {
            mRegisterType = bundle.getInt("type");
            if (mRegisterType == REGISTER_TYPE_PHONE) {
                mPhoneNum = bundle.getString("phone");
                mPhoneCountryCode = bundle.getString("code");
            } else {
                mSendEmail = bundle.getString("email");
            }
        }
        // Registered here and removed in onDestroy, so the successful-login path started by
        // RegisterJsonResponseListener can close this screen through onLogin.
        LoginStatusManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedIntanceState) {
        View v = inflater.inflate(R.layout.fragment_register_complete, container, false);
        setRootView(v);
        // initUI depends on setRootView having stored the inflated view, since every lookup goes
        // through mRootView.
        initUI();

        return v;
    }

    protected void initUI() {
        initCommonView();

        mSetPassword = (EditText) mRootView.findViewById(R.id.et_set_password);

        mRegisterComplete = (TextView) mRootView.findViewById(R.id.tv_register_complete);

        // 是海外版则显示注册须知，不显示语音验证码按钮
        if (mIsInternationalVersion) {
            TextView protocol = (TextView) mRootView.findViewById(R.id.tv_register_protocol);
            protocol.setVisibility(View.VISIBLE);
            String protocolValue1 = getString(R.string.register_agree_protocol_1);
            String protocolValue2 = getString(R.string.register_agree_protocol_2);
            protocol.setText(protocolValue1);
            // Only the second string becomes the link: it is underlined, made clickable and
            // recoloured over its whole length, then appended after the plain first part.
            SpannableString spannableString = new SpannableString(protocolValue2);
            spannableString.setSpan(new UnderlineSpan(), 0, protocolValue2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    String url = "http://m.store.example/helps/content/500011?ios";
                    UIHelper.gotoWebViewFragment(widget.getContext(), url, true);
                }
            }, 0, protocolValue2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.style_background_color_black)), 0,
                    protocolValue2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocol.append(spannableString);
            // ClickableSpan receives taps only when the TextView uses LinkMovementMethod; without
            // this line the appended text would show as a link but do nothing.
            protocol.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // 语音验证码，海外版本不显示
            mVoiceCode = (TextView) mRootView.findViewById(R.id.tv_change_code_type);
            mVoiceCode.setVisibility(View.VISIBLE);
            mVoiceCode.setOnClickListener(new GetVoiceCodeOnClickListener("注册--获取语音验证码"));
        }


        // Runs after both branches so the submit and text listeners are attached in either
        // version.
        initListener();
    }

    protected void initCommonView() {
        mPhoneOrEmail = (TextView) mRootView.findViewById(R.id.tv_phone_or_email);

        mSendTips = (TextView) mRootView.findViewById(R.id.tv_send_type);

        mInputCode = (EditText) mRootView.findViewById(R.id.et_input_code);

        mResentCode = (TextView) mRootView.findViewById(R.id.tv_resend_code);

        // Phone mode shows "+" plus country code plus number, e.g. code "86" and number
        // "13812345678" give "+8613812345678".
        if (mRegisterType == REGISTER_TYPE_PHONE) {
            mPhoneOrEmail.setText("+" + mPhoneCountryCode + mPhoneNum);
            mSendTips.setText(getString(R.string.register_code_has_send_to_phone));
        } else if (mRegisterType == REGISTER_TYPE_EMAIL) {
            mPhoneOrEmail.setText(mSendEmail);
            mSendTips.setText(getString(R.string.register_code_has_send_to_email));
        }
        mResentCode.setOnClickListener(new GetCheckedCodeOnClickListener("完成注册--重发验证码"));
        // The countdown starts as soon as the views exist, so the resend button begins in its
        // waiting state when the screen opens.
        mTimeTask = createCountdownTaskInstance();
        executeTask(mTimeTask);
    }

    private ResendCodeCountdownTask createCountdownTaskInstance() {
        return new ResendCodeCountdownTask(mResentCode, getString(R.string.register_resend_code_countdown), new ResendCodeCompleteCallback());
    }

    @SuppressWarnings("unchecked")
    private void executeTask(AsyncTask task) {
        // On API 13 and later AsyncTask.execute runs tasks one at a time on a shared serial
        // executor; the thread pool lets the countdown run alongside other AsyncTasks instead of
        // queuing behind them.
        if (Build.VERSION.SDK_INT <= 12) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected void initListener() {
        mRegisterComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnNext();
            }
        });
        // One watcher serves both fields because its check reads both EditTexts each time,
        // whichever one changed.
        InputAvailableTextWatcher textWatcher = new InputAvailableTextWatcher();
        mSetPassword.addTextChangedListener(textWatcher);
        mInputCode.addTextChangedListener(textWatcher);
    }

    // 提交注册信息到服务器（点击完成按钮后）
    protected void onBtnNext() {
        // Values are read at click time; the text watcher only lets this run once both the code
        // and the password are non-empty.
        if (mRegisterType == REGISTER_TYPE_PHONE) {
            postRegisterRequest(getActivity(), mPhoneCountryCode, mPhoneNum, mSetPassword.getText().toString(), mInputCode.getText().toString(), REGISTER_TYPE_PHONE);
        } else if (mRegisterType == REGISTER_TYPE_EMAIL) {
            postEmailRegisterRequest(getActivity(), mSendEmail, mSetPassword.getText().toString(), mInputCode.getText().toString());
        }

    }

    public static boolean isLocalMobileNO(String mobiles) {
        // Matches exactly eleven digits: prefix 13 with any digit, 15 with any digit except 4, or
        // 18 with 0 or 5 to 9, then eight more digits. "13812345678" matches, while "15412345678"
        // and "1381234567" do not.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isAvailableEmail(Context context, String email) {
        return RegisterFragment.isAvailableEmail(context, email);
    }

    /**
     * Reached after the automatic login issued by RegisterJsonResponseListener succeeds, ending
     * the whole registration flow by closing the host activity.
     */
    @Override
    public void onLogin(String userId, String sessionId) {
        getActivity().finish();
    }

    @Override
    public void onLogout() {

    }

    // 发送手机验证码
    protected void requestPhoneCode() {
        // The resend request sends only the phone number as "username"; the country code is not
        // included in this body.
        JSONObject params = new JSONObject();
        try {
            params.put("username", mPhoneNum);
        } catch (Exception e) {
        }

        showLoading();
        // The loading dialog shown just above is dismissed by PostCheckedCodeRequestListener when
        // a response arrives.
        PostRequestHelper.postJsonInfo(Request.Method.POST, "checkcode", new PostCheckedCodeRequestListener(this), params, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
    }

    protected void showLoading() {
        InformationBox.getInstance().showLoadingDialog(getActivity());
    }

    // 获取邮箱验证码
    protected void requestEmailCode() {
        // The e-mail address travels in the query string and the request body is null.
        String url = "captcha/sendRegisterEmailCaptcha?email=" + mSendEmail;
        try {
            showLoading();
            PostRequestHelper.postJsonInfo(Request.Method.POST, url, new PostCheckedCodeRequestListener(this), null, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it needs only a Context, not this fragment. A null country code falls back to
     * "86"; the method always returns 0 and the outcome arrives later through
     * RegisterJsonResponseListener.
     */
    public static int postRegisterRequest(Context context, String countryCode, String phoneNumber, String password, String checkedCode, int type) {
        Debuger.printfLog(">>> getRegisterCode");
        InformationBox.getInstance().showLoadingDialog(context);

        // Example: countryCode null gives areaCode "86", countryCode "1" gives "1".
        String areaCode = "86";
        if (null != countryCode) {
            areaCode = countryCode;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("username", phoneNumber);
            params.put("password", password);
            params.put("checkCode", checkedCode);
            params.put("areaCode", areaCode);
        } catch (Exception e) {
        }
        PostRequestHelper.postJsonInfo(Request.Method.POST, GlobalInfo.getInstance().getHttpsDomain(), "appregister", new RegisterJsonResponseListener(phoneNumber, password, context, type), params, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(context), true, null);
        return 0;
    }

    /**
     * Same endpoint and listener as the phone path, but without "areaCode" and with the listener
     * fixed to the e-mail type.
     */
    public static void postEmailRegisterRequest(Context context, String email, String password, String checkedCode) {
        InformationBox.getInstance().showLoadingDialog(context);
        JSONObject params = new JSONObject();
        try {
            params.put("username", email);
            params.put("password", password);
            params.put("checkCode", checkedCode);
        } catch (Exception e) {

        }
        PostRequestHelper.postJsonInfo(Request.Method.POST, GlobalInfo.getInstance().getHttpsDomain(), "appregister", new RegisterJsonResponseListener(email, password, context, REGISTER_TYPE_EMAIL), params, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(context), true, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTimeTask is only assigned once the view is built, hence the null check for a fragment
        // destroyed earlier.
        if (mTimeTask != null) {
            mTimeTask.stop();
        }
        // Closes any dialog left open by a request still in flight when the screen goes away.
        InformationBox.getInstance().dismissLoadingDialog();
        LoginStatusManager.getInstance().removeListener(this);
    }

    /**
     * Lazily created process-wide registry that fans a new user id out to every added listener; it
     * is notified by RegisterJsonResponseListener after a successful sign-up.
     */
    public static class RegisterListenerManager {
        private List<RegisterListener> mListenerList;
        private static RegisterListenerManager mInstance = null;

        public RegisterListenerManager() {
            mListenerList = new ArrayList<RegisterListener>();
        }

        /**
         * The instance is created on first call and kept for the life of the process.
         */
        public static RegisterListenerManager getInstance() {
            if (null == mInstance) {
                mInstance = new RegisterListenerManager();
            }
            return mInstance;
        }

        /**
         * Calls listeners in the order they were added.
         */
        public void notify(String userId) {
            for (int i = 0; i < mListenerList.size(); i++) {
                mListenerList.get(i).onRegister(userId);
            }
        }

        public void addListener(RegisterListener listener) {
            // indexOf compares with equals, so adding a listener that is already present is
            // ignored.
            if (-1 == mListenerList.indexOf(listener)) {
                mListenerList.add(listener);
            }
        }

        public void removeListener(RegisterListener listener) {
            // Removing a listener that was never added does nothing.
            if (-1 != mListenerList.indexOf(listener)) {
                mListenerList.remove(listener);
            }
        }

        public interface RegisterListener {
            void onRegister(String userId);   // 注册成功的回调
        }
    }

    private class InputAvailableTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are re-read instead of using s, since s holds only the field that
            // changed.
            String inputCode = mInputCode.getText().toString();
            String setPassword = mSetPassword.getText().toString();

            if (!TextUtils.isEmpty(inputCode) && !TextUtils.isEmpty(setPassword)) {
                mRegisterComplete.setEnabled(true);
            } else {
                mRegisterComplete.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Static, so it holds the Context and credentials given at construction rather than a
     * fragment; it is shared by the phone and e-mail submit paths. A non-zero parse result means
     * the server refused the request.
     */
    public static class RegisterJsonResponseListener implements Response.Listener<org.json.JSONObject> {
        private String mUserName;
        private String mPassword;
        private Context mContext;
        private int mType;  // 注册类别

        public RegisterJsonResponseListener(String username, String password, Context context, int type) {
            mUserName = username;
            mPassword = password;
            mContext = context;
            mType = type;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                String showInfo;
                Context appContext = GlobalInfo.getInstance().getApplicationContext();
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (0 != baseParser.parse(response)) {
                    int code = baseParser.getErrorCode();
                    // Duplicate-account code: handled by RegisterRequestCodeFragment.hadRegister
                    // with the account and type instead of a plain failure toast.
                    if (code == HAS_REGISTER_CODE) {
                        RegisterRequestCodeFragment.hadRegister(mContext, baseParser.getMessage(), mUserName, mType);
                    } else {
                        showInfo = String.format(appContext.getString(R.string.register_register_failure), baseParser.getMessage());
                        InformationBox.getInstance().Toast(mContext, showInfo);
                    }
                    // Dismissed only on failure; the success branch keeps a dialog up for the
                    // login request that follows.
                    InformationBox.getInstance().dismissLoadingDialog();
                } else {
                    showInfo = appContext.getString(R.string.register_register_success);
                    InformationBox.getInstance().Toast(appContext, showInfo);
                    InformationBox.getInstance().showLoadingDialog(mContext);
                    // Logs in with the same username and password just registered; the login
                    // result reaches onLogin through LoginStatusManager.
                    LoginFragment.postLoginRequest(mContext, mUserName, mPassword);
                    // 上报注册成功
                    String userId = response.getJSONObject("data").getString("userId");
                    String umengChannel = GlobalInfo.getInstance().getAppMetaData(mContext, "UMENG_CHANNEL");
                    String deviceModel = GlobalInfo.getInstance().getDeviceModel();
                    String versionName = GlobalInfo.getInstance().getVersionName(mContext);
                    StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
                    // Calls chain because appendParam returns the report object.
                    reportData.appendParam("act", "/register").appendParam("uid", userId)
                            .appendParam("channel_refer", umengChannel)
                            .appendParam("device_type", deviceModel)
                            .appendParam("iver", versionName);
                    StatisticsDataHelper.getInstance().report(reportData);
                    RegisterListenerManager.getInstance().notify(userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                InformationBox.getInstance().dismissLoadingDialog();
            }
        }
    }

    /**
     * Inner class that updates this fragment's views and countdown. It handles both phone and
     * e-mail resend responses, and the dialog is dismissed first whether the server accepted or
     * refused.
     */
    public class PostCheckedCodeRequestListener implements Response.Listener<org.json.JSONObject> {
        private BaseFragment mFragment = null;

        public PostCheckedCodeRequestListener(BaseFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onResponse(org.json.JSONObject response) {
            try {
                Debuger.printfLog(">>> PostCheckedCodeRequestListener");
                InformationBox.getInstance().dismissLoadingDialog();

                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (0 != baseParser.parse(response)) {
                    int code = baseParser.getErrorCode();
                    if (code == HAS_REGISTER_CODE) {
                        // The account for the duplicate handler is chosen by the current type: the
                        // phone number in phone mode, the e-mail otherwise.
                        String account = ((mRegisterType == REGISTER_TYPE_PHONE) ? mPhoneNum : mSendEmail);
                        RegisterRequestCodeFragment.hadRegister(mFragment.getActivity(), baseParser.getMessage(), account, mRegisterType);
                    } else {
                        InformationBox.getInstance().Toast(mFragment.getActivity(), baseParser.getMessage());
                    }
                } else {
                    // On success the resend button is recoloured and disabled, then a fresh
                    // countdown is started; ResendCodeCompleteCallback.complete restores the red
                    // colour and enables it again when the countdown ends.
                    mResentCode.setTextColor(getResources().getColor(R.color.text_color));
                    mResentCode.setEnabled(false);
                    mTimeTask = createCountdownTaskInstance();
                    executeTask(mTimeTask);
                    InformationBox.getInstance().Toast(mFragment.getActivity(), baseParser.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attached to the resend button; it sends a new code by the current registration type and then
     * reports the click.
     */
    protected class GetCheckedCodeOnClickListener implements View.OnClickListener {
        private String mReportValue;

        public GetCheckedCodeOnClickListener(String reportValue) {
            mReportValue = reportValue;
        }

        @Override
        public void onClick(View v) {
            if (mRegisterType == REGISTER_TYPE_PHONE) {
                requestPhoneCode();
            } else if (mRegisterType == REGISTER_TYPE_EMAIL) {
                requestEmailCode();
            }
            // An empty report value sends the code without reporting a click event.
            if (!TextUtils.isEmpty(mReportValue)) {
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", mReportValue);
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    private class ResendCodeCompleteCallback implements ResendCodeCountdownTask.CountdownCompleteCallback {

        @Override
        public void stop() {

        }

        @Override
        public void complete() {
            // Guards against the view not existing when the countdown finishes.
            if (mResentCode != null) {
                mResentCode.setText(getString(R.string.register_resend_code));
                mResentCode.setTextColor(getResources().getColor(R.color.text_color_red1));
                mResentCode.setEnabled(true);
            }
        }
    }

    /**
     * Handles the voice-code request: failure reuses the duplicate-account or toast handling, and
     * success opens the voice-code screen. Unlike the resend listener, it does not dismiss the
     * loading dialog itself.
     */
    public class PostVideoCodeResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(org.json.JSONObject response) {
            try {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (0 != baseParser.parse(response)) {
                    int code = baseParser.getErrorCode();
                    if (code == HAS_REGISTER_CODE) {
                        String account = ((mRegisterType == REGISTER_TYPE_PHONE) ? mPhoneNum : mSendEmail);
                        RegisterRequestCodeFragment.hadRegister(getActivity(), baseParser.getMessage(), account, mRegisterType);
                    } else {
                        InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                    }
                } else {
                    // 发送语音验证码成功
                    requestVoiceCodeSuccessJump();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 请求语音验证码
    protected void requestVoiceCode() {
        // Uses the phone fields only, so this path is meaningful only in phone mode; its button is
        // set up only outside the international version.
        String url = String.format(REQUEST_VOICE_CODE_URL, mPhoneNum, mPhoneCountryCode);
        // 显示等待进度对话框
        InformationBox.getInstance().showLoadingDialog(getActivity());
        // A GET request with the parameters in the URL and no body.
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new PostVideoCodeResponseListener(), null, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
    }

    // 请求语音验证码成功后的跳转
    protected void requestVoiceCodeSuccessJump() {
        // Passes on the same number and country code used for the request.
        UIHelper.gotoVoiceCodeFragment(getActivity(), mPhoneNum, mPhoneCountryCode);
    }

    protected class GetVoiceCodeOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

        public GetVoiceCodeOnClickListener(String clickEventBrief) {
            super(clickEventBrief);
        }

        @Override
        public void onClick(View v) {
            // The base class click handling runs before the request is sent.
            super.onClick(v);
            requestVoiceCode();
        }
    }
}
