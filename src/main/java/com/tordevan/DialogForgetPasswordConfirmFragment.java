/*
 * Runs the confirm step of password recovery in the login dialog, on top of
 * DialogRegisterConfirmFragment with its own layout and complete action. Clicking complete checks
 * the password and the code, then posts username and verifyCode to retakePwd/check. If that
 * succeeds, VerifyCodeResponseListener posts the new password to retakePwd/update. If that
 * succeeds too, ChangePasswordResponseListener clears the stored login, logs in again with the new
 * password and closes the dialog. The password typed at click time is passed through the
 * constructors of both listeners. phoneNumber, etCode and tvPassword are inherited state.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.ActivityManager;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

/*
 * 登录弹窗-找回密码(确认页面)
 *
 */
public class DialogForgetPasswordConfirmFragment extends DialogRegisterConfirmFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_dialog_forget_password_confirm, container, false);
        setRootView(view);
        return view;
    }
    @Override
    protected void initListener() {
        // super runs first so the inherited listeners get wired. A view keeps only its last click
        // listener, so setting tvComplete afterwards replaces the inherited complete action.
        super.initListener();
        tvComplete.setOnClickListener(new CommitChangePasswordOnClickListener());
    }
    /**
     * The first reply in the chain. The update request is sent only when the check parses as 0,
     * and otherwise the server message is shown.
     */
    private class VerifyCodeResponseListener implements Response.Listener<JSONObject> {

        private final String mPassword;

        VerifyCodeResponseListener(String password) {
            mPassword = password;
        }

        @Override
        public void onResponse(JSONObject obj) {
            try {
                GlobalInfo.getInstance().getApplicationContext();
                BaseCommDataParser parser = new BaseCommDataParser();
                if (0 == parser.parse(obj)) {

                    JSONObject json = new JSONObject();
                    try {
                        // The password is the value that was checked on click, not read again
                        // from the field at response time.
                        json.put("newPassword", mPassword);
                        json.put("username", phoneNumber);

                    } catch (Exception e) {
                    }

                    // Chains the second request, whose reply goes to
                    // ChangePasswordResponseListener along with the same password.
                    PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/update",
                        new ChangePasswordResponseListener(mPassword), json,
                        new RegisterFragment.PostCheckedCodeRequestErrorListener(getActivity()), false,
                        mDialogLoadingDataView);

                } else {
                    parser.getErrorCode();
                    InformationBox.getInstance().Toast(getActivity(), parser.getMessage());

                }

            } catch (Exception e) {
                // An exception here stops the chain, so no update request is sent.
                e.printStackTrace();
            }

        }

    }
    /**
     * Last step after the password change succeeds. It clears the saved login and sets the
     * auto-login mode to LOGIN_MODE_BY_USER. It then calls LoginFragment.postLoginRequest with the
     * phone number and the new password, in that order, before finishing both activities.
     */
    private class ChangePasswordResponseListener implements Response.Listener<JSONObject> {

        private final String mPassword;

        ChangePasswordResponseListener(String password) {
            mPassword = password;
        }

        @Override
        public void onResponse(JSONObject obj) {

            BaseCommDataParser parser = new BaseCommDataParser();
            if (0 == parser.parse(obj)) {
                String prompt = getActivity().getString(R.string.account_password_prompt_success);
                InformationBox.getInstance().Toast(getActivity(), prompt);
                PersonalCenterFragment.clearLoginInfo(getActivity());
                LoginStatusManager.getInstance().setAutoLoginStatus(LoginStatusManager.LOGIN_MODE_BY_USER);
                LoginFragment.postLoginRequest(getActivity(),phoneNumber,mPassword);

                getActivity().finish();
                ActivityManager.getActivityUtil().finish(DialogLoginActivity.class);
            } else {
                parser.getErrorCode();
                // A failed update is shown with showBox rather than a toast, and the dialog stays
                // open.
                InformationBox.getInstance().showBox(getActivity(), parser.getMessage());
            }

        }
    }
    /**
     * Checks the password before the code, and each check that fails returns before any request is
     * sent.
     */
    private class CommitChangePasswordOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // 密码验证
            String password = tvPassword.getText().toString();
            if(!isAvailablePassword(password)){
                return;
            }

            // 验证码验证
            String code = etCode.getText().toString();
            if (!isAvailableCheckedCode(code)) {
                return;
            }

            // Only username and verifyCode go to retakePwd/check. The new password is sent only in
            // the later update request.
            JSONObject json = new JSONObject();
            try {
                json.put("username", phoneNumber);
                json.put("verifyCode", code);

            } catch (Exception e) {
            }

            PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/check",
                new VerifyCodeResponseListener(password), json, null, true, mDialogLoadingDataView);

            // Reported once the check request has been posted, whatever the server replies.
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "找回密码（弹窗）-完成");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * 获取注册码
     */
    @Override
    public int getRegisterCode(String phoneNum) {
        Debuger.printfLog(">>> getRegisterCode");
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phoneNum);
        } catch (Exception e) {
        }
        InformationBox.getInstance().showLoadingDialog(getActivity());
        PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/mobile/verifyCode",
            new GetCodeRequestListener(), json, new RegisterFragment.PostCheckedCodeRequestErrorListener(
                getActivity()), mDialogLoadingDataView);

        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
        reportData.appendParam("Click", "找回密码（弹窗）-获取验证码");
        StatisticsDataHelper.getInstance().report(reportData);
        return 0;
    }

}
