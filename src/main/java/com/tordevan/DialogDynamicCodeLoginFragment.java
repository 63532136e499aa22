/*
 * Runs the dialog step that logs in with a phone number and a one-time code, after the code has
 * already been sent once. onCreate takes the phone and area code from the fragment arguments.
 * initUI finds the views, passes the get-code button to CheckedCodeHandler.startCountdown and
 * wires four click listeners. Asking for a code again posts login/checkcode, and
 * GetCodeRequestListener passes the button to a new handler when that succeeds. Completing posts
 * login/dynamic, and on success PostDialogLoginRequestListener stores the user name, calls
 * LoginFragment.onLoginSuccess and closes the dialog activities.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.ActivityManager;
import com.tordevan.base.CheckedCodeHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

public class DialogDynamicCodeLoginFragment extends DynamicCodeLoginFragment {

    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvComplete;
    private View layoutBack;
    private View layoutClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // The keys "phone" and "areaCode" must match those DialogDynamicCodeLoginFragmentPre
            // puts in the bundle. With no arguments, mPhoneNum and mCountryCode are left
            // unchanged.
            mPhoneNum = bundle.getString("phone");
            mCountryCode = bundle.getString("areaCode");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_dialog_dynamic_login, container, false);
        setRootView(view);
        return view;
    }
    @Override
    protected void initUI() {
        // Hides the host activity's footer bar while this step is shown.
        FooterBar.hideFooterBar(getActivity());

        etCode = (EditText)mRootView.findViewById(R.id.et_input_code);
        tvGetCode = (TextView)mRootView.findViewById(R.id.btn_get_code);
        tvComplete = (TextView)mRootView.findViewById(R.id.btn_commit_dynamic_login);
        layoutBack = mRootView.findViewById(R.id.img_back);
        layoutClose = mRootView.findViewById(R.id.layout_close);

        // The handler is started as soon as the views are bound because the previous screen pushes
        // this fragment only after a code request succeeded.
        CheckedCodeHandler checkedCodeHandler = new CheckedCodeHandler(getActivity());
        checkedCodeHandler.startCountdown(tvGetCode);

        initListener();
    }

    private void initListener() {
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the number taken from the arguments, since this screen has no phone field.
                getRegisterCode(mPhoneNum);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "动态验证码登录（弹窗）-获取验证码");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        tvComplete.setOnClickListener(new CommitLoginOnClickListener());

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the host activity's fragment back stack instead of closing the dialog.
                getActivity().getSupportFragmentManager().popBackStack();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "动态验证码登录（弹窗）-返回");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole dialog through ActivityManager, where DialogLoginActivity
                // registers itself in its onCreate.
                ActivityManager.getActivityUtil().finish(DialogLoginActivity.class);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "动态验证码登录（弹窗）-关闭");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
    }

    /**
     * Sends username and areaCode to login/checkcode and always returns 0, so the return value
     * carries no result. The reply goes to GetCodeRequestListener and failures go to
     * GetCodeRequestErrorListener.
     */
    public int getRegisterCode(String phoneNum) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", phoneNum);
            json.put("areaCode", mCountryCode);
        } catch (Exception e) {
        }
        showGetCodeLoadingButton();
        PostRequestHelper.postJsonInfo(Request.Method.POST, "login/checkcode",
            new GetCodeRequestListener(), json, new GetCodeRequestErrorListener(getActivity()),
            false, mDialogLoadingDataView);
        return 0;
    }
    /**
     * Handles the login/dynamic reply. A parse result of 0 counts as success, and any other value
     * only shows the server message.
     */
    private class PostDialogLoginRequestListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject obj) {
            try {
                Debuger.printfLog(">>> PostLoginRequestListener");

                BaseCommDataParser parser = new BaseCommDataParser();
                if (0 == parser.parse(obj)) {

                    InformationBox.getInstance().Toast(getActivity(), parser.getMessage());

                    // Reads data.userId as an int and turns it into text, so {"userId":42} becomes
                    // "42". If data or userId is missing, a JSONException jumps to the catch, and
                    // the user is neither stored nor logged in and nothing is finished.
                    JSONObject data = obj.getJSONObject("data");
                    String userId = String.valueOf(data.getInt("userId"));

                    GlobalInfo.getInstance();
                    // Stores the phone number under the "userName" shared preference before the
                    // login callback runs.
                    GlobalInfo.setSharePreference(getActivity(), "userName", mPhoneNum);

                    LoginFragment.onLoginSuccess(userId);
                    // Finishes the host activity and then DialogLoginActivity by class, which also
                    // covers the case where the host is a different activity.
                    getActivity().finish();
                    ActivityManager.getActivityUtil().finish(DialogLoginActivity.class);

                } else {
                    parser.getErrorCode();
                    InformationBox.getInstance().Toast(getActivity(), parser.getMessage());

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The click on the complete button. It checks the typed code and stops before any request when
     * isAvailableCheckCode rejects it.
     */
    private class CommitLoginOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            String checkCode = etCode.getText().toString();
            if(!isAvailableCheckCode(checkCode)){
                String prompt = getActivity().getString(R.string.dynamic_code_checkcode_prompt);
                InformationBox.getInstance().showBox(getActivity(), prompt
                    , GlobalInfo.getInstance().getAppName());
                return;
            }

            // The login body holds username, checkCode and rememberMe "on". Unlike the get-code
            // request, it sends no areaCode.
            JSONObject json = new JSONObject();
            try {
                json.put("username", mPhoneNum);
                json.put("checkCode", checkCode);
                json.put("rememberMe", "on");

            } catch (Exception e) {
            }

            // The success reply goes to PostDialogLoginRequestListener and failures go to
            // RegisterFragment.PostCheckedCodeRequestErrorListener.
            PostRequestHelper.postJsonInfo(Request.Method.POST, "login/dynamic",
                new PostDialogLoginRequestListener(), json, new RegisterFragment.PostCheckedCodeRequestErrorListener(
                    getActivity()), false, mDialogLoadingDataView);
            // The click is reported right after posting, whatever the server later replies.
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "动态验证码登录（弹窗）-登录");
            StatisticsDataHelper.getInstance().report(reportData);

        }
    }
    /**
     * Handles the login/checkcode reply for a resend. The loading dialog is dismissed first, on
     * both success and failure.
     */
    private class GetCodeRequestListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject obj) {
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser parser = new BaseCommDataParser();
            if (0 == parser.parse(obj)) {

                InformationBox.getInstance().Toast(getActivity(), parser.getMessage());
                // Each successful resend builds a new CheckedCodeHandler on the same button.
                CheckedCodeHandler checkedCodeHandler = new CheckedCodeHandler(getActivity());
                checkedCodeHandler.startCountdown(tvGetCode);

            } else {
                parser.getErrorCode();
                InformationBox.getInstance().Toast(getActivity(), parser.getMessage());
            }

        }
    }
}
