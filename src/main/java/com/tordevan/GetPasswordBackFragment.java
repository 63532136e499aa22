/*
 * Runs the first step of password recovery. The user gives a phone number or an email, and the
 * code posts it to a "retakePwd" verify-code endpoint. On success it opens
 * GetPasswordBackSetPasswordFragment in a new activity, with the contact and its type in the
 * arguments. The international layout reuses the phone/email tabs and request hooks of
 * RegisterRequestCodeFragment, which lead into requestRegisterCode, requestEmailRegisterCode and
 * the two success-jump methods here. The domestic layout uses a single username field whose click
 * listener picks phone or email itself, and the fragment stays registered with the shared
 * ChangePasswordListenerManager from onCreate to onDestroy so a finished reset closes its
 * activity.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

public class GetPasswordBackFragment extends RegisterRequestCodeFragment
        implements GetPasswordBackSetPasswordFragment.ChangePasswordListener {

    private EditText mInputUserName;
    /**
     * Holds the text read by the domestic next button; it starts empty and is overwritten on every
     * click, including a click with an empty field.
     */
    private String mUserName = "";
    private View mBtnNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so onPasswordChange can reach this fragment
        // for its whole lifetime, even while a later activity is in front.
        GetPasswordBackSetPasswordFragment.ChangePasswordListenerManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is picked from the inherited mIsInternationalVersion flag, so that flag must
        // be set before onCreateView; initUI branches on the same flag and expects the matching
        // views.
        int layoutId = R.layout.fragment_get_password_back;
        if (mIsInternationalVersion){
            layoutId = R.layout.fragment_get_password_back_internatinal;
        }
        View v = inflater.inflate(layoutId, container, false);

        // setRootView must run before initUI, because every findViewById in initUI goes through
        // mRootView.
        setRootView(v);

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        GetPasswordBackSetPasswordFragment.ChangePasswordListenerManager.getInstance().removeListener(this);
    }

    @Override
    protected void initUI() {

        FooterBar.hideFooterBar(getActivity());

        if (mIsInternationalVersion){
            // The international branch borrows the parent's tab views and listeners and only
            // relabels the two tabs with recovery wording; mCurrentRegisterType is assigned first,
            // before those inherited calls run.
            mCurrentRegisterType = 2;
            super.initCommonView();
            super.initInternationalView();
            super.initListener();

            mRegisterViaPhone.setText(getString(R.string.get_password_back_via_phone));
            mRegisterViaEmail.setText(getString(R.string.get_password_back_via_email));
        } else {
            mCurrentRegisterType = 1;

            // In the domestic branch the next button's enabled state changes only when the
            // username text changes, so its state before the first edit comes from the layout.
            mBtnNext = mRootView.findViewById(R.id.btn_next);
            mBtnNext.setOnClickListener(new GetCheckCodeOnClickListener(getActivity()));

            mInputUserName = (EditText) mRootView.findViewById(R.id.et_userName);
            mInputUserName.addTextChangedListener(new EditTextWatcher());
        }
    }

    @Override
    public void onPasswordChange() {
        if (getActivity() != null) {
            // Reached through ChangePasswordListenerManager.notifyChange after a successful reset;
            // the null check skips a fragment that is no longer attached to an activity.
            getActivity().finish();
        }
    }

    @Override
    protected void requestRegisterCode(String phoneNum, String countryCode) {

        // A selected country is required; without one, a toast asks the user to pick it and no
        // request or progress dialog is started.
        if (mCurrSelectCountry == null){
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.register_select_country));
            return;
        }

        JSONObject info = new JSONObject();
        try {
            // Only the number goes in the body; the area code handed to the response listener
            // comes from mCurrSelectCountry, not from the countryCode argument.
            info.put("mobile", phoneNum);

        } catch (Exception e) {
        }
        showProgressDialog(getActivity());

        // Same endpoint as GetCheckCodeHelper.getCheckCodeByPhoneNumber, but reached from the
        // inherited international phone tab.
        PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/mobile/verifyCode",
                new PostCheckedCodeRequestListener(getActivity(), phoneNum, mCurrSelectCountry.areaCode),
                info, new PostCheckedCodeRequestErrorListener(getActivity()));
    }

    @Override
    protected void checkedCodeSuccessJump(Object... obj) {
        // Expects obj in the order (Context, phone number, country code); fewer entries or other
        // types throw here, before any fragment is built.
        Context context = (Context)obj[0];
        String phoneNum = (String)obj[1];
        String countryCode = (String)obj[2];
        BaseFragment nextFragment = new GetPasswordBackSetPasswordFragment();
        Bundle bundle = new Bundle();
        // Uses the same argument keys ("type", "phone", "code") as GetCheckCodeReaderListener, so
        // both routes open the next step the same way.
        bundle.putInt("type", RegisterCompleteFragment.REGISTER_TYPE_PHONE);
        bundle.putString("phone", phoneNum);
        bundle.putString("code", countryCode);
        nextFragment.setArguments(bundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
    }

    @Override
    protected void requestEmailRegisterCode(String sendEmail) {

        JSONObject info = new JSONObject();
        try {
            info.put("email", sendEmail);

        } catch (Exception e) {
        }
        showProgressDialog(getActivity());

        PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/email/verifyCode",
                new PostEmailCheckedCodeRequestListener(getActivity(), sendEmail),
                info, new PostCheckedCodeRequestErrorListener(getActivity()));

    }

    @Override
    protected void checkedEmailCodeSuccessJump(Object... obj) {
        // Expects obj as (Context, email); only the type and the "email" key are set, with no
        // country code.
        Context context = (Context)obj[0];
        String sendEmail = (String)obj[1];
        BaseFragment nextFragment = new GetPasswordBackSetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", RegisterCompleteFragment.REGISTER_TYPE_EMAIL);
        bundle.putString("email", sendEmail);
        nextFragment.setArguments(bundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);

    }



    private class EditTextWatcher implements TextWatcher {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // Any non-empty text enables the button, including text made only of spaces, since
            // TextUtils.isEmpty checks length only.
            if (!TextUtils.isEmpty(mInputUserName.getText().toString())) {
                mBtnNext.setEnabled(true);
            } else {
                mBtnNext.setEnabled(false);
            }
        }
    }

    /**
     * Inner, non-static class, so onClick can read mInputUserName and write the fragment's
     * mUserName; the helper's context is the activity at the time this listener was created.
     */
    public class GetCheckCodeOnClickListener extends GetCheckCodeHelper implements View.OnClickListener {

        public GetCheckCodeOnClickListener(Context c) {
            super(c);
        }

        public void onClick(View v) {
            mUserName = mInputUserName.getText().toString();

            // An empty field shows a prompt toast and sends nothing, so no loading dialog is
            // opened.
            if (mUserName.length() == 0) {
                String tips = v.getContext().getString(R.string.get_password_back_phone_prompt);
                InformationBox.getInstance().Toast(v.getContext(), tips);
            } else {
                // An "@" anywhere makes the input an email: "a@b" goes to the email endpoint and
                // "12345" to the mobile endpoint.
                boolean isEmail = isEmail(mUserName);

                // The country code is fixed to "86" on this path; it reaches the next fragment's
                // "code" argument only for phone input.
                GetCheckCodeReaderListener listener =
                        new GetCheckCodeReaderListener(getActivity(), mUserName, "86", isEmail ? RegisterCompleteFragment.REGISTER_TYPE_EMAIL : RegisterCompleteFragment.REGISTER_TYPE_PHONE);

                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from getView(), so this step relies on the fragment's
                // view existing when the click arrives; the keyboard is hidden before the loading
                // dialog shows.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                showLoadingDialog();

                if (isEmail) {
                    getCheckCodeByEmail(mUserName, listener);
                } else {
                    getCheckCodeByPhoneNumber(mUserName, listener);
                }

                /*统计上报*/
                StatisticsDataHelper.EventClickReportData eventClick = new StatisticsDataHelper.EventClickReportData("Click");
                // The click event is reported as soon as the request is queued, whether or not the
                // request later succeeds.
                eventClick.appendParam("Click", "找回密码-获取验证码");
                StatisticsDataHelper.getInstance().report(eventClick);
            }

        }
    }

    /**
     * Static, so it holds no fragment reference, only the context, contact, country code and type
     * given at construction.
     */
    public static class GetCheckCodeReaderListener implements Response.Listener<JSONObject> {

        private Context mContext = null;
        private String mUserName = null;
        private String mCountryCode = null;
        private int mType;

        public GetCheckCodeReaderListener(Context context,
                                          String userName,
                                          String countryCode,
                                          int type) {
            mContext = context;
            mUserName = userName;
            mCountryCode = countryCode;
            mType = type;
        }

        public void onResponse(JSONObject response) {
            try {
                // The loading dialog is dismissed first, so it closes on both branches; an
                // exception later in the method is only printed.
                InformationBox.getInstance().dismissLoadingDialog();

                BaseCommDataParser baseParser = new BaseCommDataParser();

                // A non-zero parse result means failure: the server message is toasted and the
                // user stays on this screen.
                if (baseParser.parse(response) != 0) {
                    switch (baseParser.getErrorCode()) {

                    }
                    InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
                } else {
                    switch (baseParser.getErrorCode()) {

                    }
                    // On success the server message is also toasted before the next step opens in
                    // a new activity.
                    InformationBox.getInstance().Toast(mContext, baseParser.getMessage());

                    BaseFragment nextFragment = new GetPasswordBackSetPasswordFragment();
                    Bundle bundle = new Bundle();
                    // Any type other than REGISTER_TYPE_PHONE is treated as email, so only phone
                    // input carries the country code.
                    if (mType == RegisterCompleteFragment.REGISTER_TYPE_PHONE) {
                        bundle.putInt("type", RegisterCompleteFragment.REGISTER_TYPE_PHONE);
                        bundle.putString("phone", mUserName);
                        bundle.putString("code", mCountryCode);
                    } else {
                        bundle.putInt("type", RegisterCompleteFragment.REGISTER_TYPE_EMAIL);
                        bundle.putString("email", mUserName);
                    }
                    nextFragment.setArguments(bundle);
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, nextFragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 获取验证码的-帮助类 **/
    public static class GetCheckCodeHelper {
        /**
         * Used only to build the error listener for each request.
         */
        Context context;

        public GetCheckCodeHelper(Context context){
            this.context = context;
        }

        /**
         * 用户输入的是邮箱还是手机号
         * @param inputUserName
         * @return true-邮箱  false-手机号
         */
        protected boolean isEmail(String inputUserName){
            // True when "@" occurs at any index, including the first; no other email format is
            // checked.
            return -1 != inputUserName.indexOf("@");
        }

        /**
         * 用手机号获取验证码
         * @param userName 手机号
         * @param listener
         */
        protected void getCheckCodeByPhoneNumber(String userName, Response.Listener listener) {
            JSONObject info = new JSONObject();
            try {
                // The mobile number is sent as typed, with no country code in the body.
                info.put("mobile", userName);
            } catch (Exception e) {

            }

            PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/mobile/verifyCode",
                    listener, info, new PostCheckedCodeRequestErrorListener(context));
        }

        /**
         * 用邮箱获取验证码
         * @param userName 邮箱
         * @param listener
         */
        protected void getCheckCodeByEmail(String userName, Response.Listener listener) {
            JSONObject info = new JSONObject();
            try {
                info.put("email", userName);
            } catch (Exception e) {

            }

            // Errors from either helper request go to a PostCheckedCodeRequestErrorListener built
            // with the helper's stored context; success goes to the caller's listener.
            PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/email/verifyCode",
                    listener, info, new PostCheckedCodeRequestErrorListener(context));
        }
    }
}
