/*
 * Handles the last step of dialog registration for a phone number passed in through the fragment
 * arguments. The user enters a verification code and a password; submitting posts them to
 * "appregister" together with the stored phone and area code. A "get code" control re-requests a
 * code from "checkcode" and restarts a countdown shown on that control through CheckedCodeHandler.
 * On either response, the error code HASREGISTERCODE sends the user to the login fragment instead.
 * A successful registration reports business statistics, logs in with the same phone and password,
 * and closes both the current activity and DialogLoginActivity.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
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
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class DialogRegisterConfirmFragment extends RegisterFragment {

    /**
     * The control that re-requests a code; it also displays the countdown started by codeHandler.
     */
    protected TextView tvGetCode;

    protected EditText etCode;

    /**
     * Despite the name, this is the password input whose text is sent at registration and again at
     * the follow-up login.
     */
    protected EditText tvPassword;

    protected EditText tvConfirmPassword;

    protected TextView tvComplete;

    protected View layoutBack;

    /**
     * Read from the "phone" argument in onCreate; it is the username in both requests and in the
     * login after success.
     */
    protected String phoneNumber;

    /**
     * Read from the "areaCode" argument and sent only with the registration request.
     */
    protected String areaCode;

    protected View layoutClose;

    /**
     * Created in initUI from the activity, and started again after each successful code request.
     */
    protected  CheckedCodeHandler codeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // If no arguments were supplied, phoneNumber and areaCode stay null and go out in the
        // requests as null.
        if (bundle != null) {
            phoneNumber = bundle.getString("phone");
            areaCode = bundle.getString("areaCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates and stores the root view; initUI is not called here.
        View v = inflater.inflate(R.layout.fragment_dialog_register_confirm, container,
                false);
        setRootView(v);
        return v;
    }

    @Override
    protected void initUI() {
        FooterBar.hideFooterBar(getActivity());
        etCode = (EditText)mRootView.findViewById(R.id.et_input_code);
        tvGetCode = (TextView)mRootView.findViewById(R.id.btn_get_code);
        tvPassword = (EditText)mRootView.findViewById(R.id.et_input_password);
        tvConfirmPassword = (EditText)mRootView.findViewById(R.id.et_confirmPassword);
        tvComplete = (TextView)mRootView.findViewById(R.id.btn_commit_register);
        layoutBack = mRootView.findViewById(R.id.img_back);
        layoutClose = mRootView.findViewById(R.id.layout_close);

        codeHandler = new CheckedCodeHandler(getActivity());
        // The countdown starts as soon as the UI is built, before this screen sends any request.
        codeHandler.startCountdown(tvGetCode);

        initListener();
    }

    protected void initListener() {
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field phoneNumber is passed explicitly, and it shadows the parameter name
                // inside getRegisterCode.
                getRegisterCode(phoneNumber);
                // 统计:获取验证码
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click","注册（弹窗）-获取验证码");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        tvComplete.setOnClickListener(new CommitRegisterOnClickListener());

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only pops the fragment back stack, so the hosting activity stays open;
                // closing is handled separately by layoutClose.
                getActivity().getSupportFragmentManager().popBackStack();
                // 统计:注册后退
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click","注册（弹窗）-后退");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getActivityUtil().finish(DialogLoginActivity.class);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click","注册（弹窗）-关闭");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
    }

    /**
     * 请求发送验证码
     */

    @Override
    public int getRegisterCode(String phoneNumber) {
        Debuger.printfLog(">>> getRegisterCode");
        // A failure in put is swallowed, so the request is still sent, possibly without a
        // username.
        JSONObject object = new JSONObject();
        try {
            object.put("username", phoneNumber);
        } catch (Exception e) {

        }
        // The loading dialog shown here is dismissed only by GetCodeRequestListener.onResponse.
        // Whether the error listener dismisses it is not visible here.
        InformationBox.getInstance().showLoadingDialog(getActivity());
        PostRequestHelper.postJsonInfo(Request.Method.POST,
                "checkcode", new GetCodeRequestListener(), object,
                new PostCheckedCodeRequestErrorListener(getActivity()),mDialogLoadingDataView);
        // The return value is a constant 0, whatever happens to the request.
        return 0;
    }

    /**
     * 发送注册信息请求
     */
    private class CommitRegisterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String password = tvPassword.getText().toString();
            // Password validation runs first; if it fails, the code is never checked and nothing
            // is sent.
            if (!isAvailablePassword(password)) return;
            String checkCode = etCode.getText().toString();
            // Reached only with a valid password. Both checks must pass for the request and the
            // statistics report below.
            if (!isAvailableCheckedCode(checkCode)) return;
            JSONObject object = new JSONObject();
            try {
                object.put("username", phoneNumber);
                object.put("password", password);
                object.put("checkCode", checkCode);
                object.put("areaCode",areaCode);
            } catch (Exception e) {

            }

            // Posted to the HTTPS domain with a null error listener, so only successful responses
            // reach RegisterResponseListener.
            PostRequestHelper.postJsonInfo(Request.Method.POST,
                    GlobalInfo.getInstance().getHttpsDomain(), "appregister",
                    new RegisterResponseListener(), object, null, true,mDialogLoadingDataView);

            // 统计:注册（弹窗）完成
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            // Reported as soon as the request is dispatched, before the server has answered, so it
            // counts attempts rather than successes.
            reportData.appendParam("Click","注册（弹窗）-完成");
            StatisticsDataHelper.getInstance().report(reportData);
        }

    }

    protected class GetCodeRequestListener implements
            Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // The dialog is dismissed before parsing, so it closes whatever the outcome.
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // A non-zero parse result means the server rejected the request; zero is treated as
            // success.
            if (baseParser.parse(response) != 0) {
                int code = baseParser.getErrorCode();
                // The number is already registered, so the error text is shown and the user is
                // sent to the login fragment inside DialogLoginActivity.
                if (code == HASREGISTERCODE) {
                    InformationBox.getInstance().Toast(getActivity(),
                            baseParser.getMessage());
                    Intent i = new Intent(getActivity(), DialogLoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    BaseFragment baseFragment = new DialogLoginFragment();
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), baseFragment, i);
                } else {
                    InformationBox.getInstance().Toast(getActivity(),
                            baseParser.getMessage());
                }
            } else {
                // The countdown restarts only on success; an error leaves the get-code control as
                // it was.
                codeHandler.startCountdown(tvGetCode);
            }
        }

    }

    private class RegisterResponseListener implements
            Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Context for the localized strings and for the success toast.
                Context con = GlobalInfo.getInstance().getApplicationContext();
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0) {
                    int code = baseParser.getErrorCode();
                    if (code == HASREGISTERCODE) {
                        InformationBox.getInstance().Toast(getActivity(),
                                baseParser.getMessage());
                        Intent i = new Intent(getActivity(), DialogLoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BaseFragment baseFragment = new DialogLoginFragment();
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), baseFragment, i);
                    } else {
                        // The server message fills the placeholder in the failure string, and the
                        // result is shown as a dialog rather than a toast.
                        String showInfo=String.format(con.getString(R.string.register_register_failure),
                                baseParser.getMessage());
                        showDialogPrompt(showInfo);
                    }
                } else {
                    String showInfo=con.getString(R.string.register_register_success);
                    InformationBox.getInstance().Toast(con,showInfo);

                    // This throws if the response lacks data.userId. The catch below then skips
                    // statistics, login and finishing, so the screen stays open after the success
                    // toast.
                    String userId = response.getJSONObject("data").getString("userId");
                    String umengChannel = GlobalInfo.getInstance().getAppMetaData(getActivity(), "UMENG_CHANNEL");
                    String deviceModel = GlobalInfo.getInstance().getDeviceModel();
                    String versionName = GlobalInfo.getInstance().getVersionName(getActivity());
                    // 统计:注册（弹窗）成功
                    StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
                    reportData.appendParam("act", "/register")
                            .appendParam("uid", userId)
                            .appendParam("channel_refer", umengChannel)
                            .appendParam("device_type", deviceModel)
                            .appendParam("iver", versionName);
                    StatisticsDataHelper.getInstance().report(reportData);

                    // Sets LOGIN_MODE_BY_USER before the login request is posted.
                    LoginStatusManager.getInstance().setAutoLoginStatus(LoginStatusManager.LOGIN_MODE_BY_USER);
                    // Logs in with the registration phone number and the password still in the
                    // input, so that field must not be cleared before this point.
                    LoginFragment.postLoginRequest(mRootView.getContext(), phoneNumber,
                            tvPassword.getText()
                                    .toString());
                    // Finishes the current activity first, then any DialogLoginActivity tracked by
                    // ActivityManager, so the dialog flow closes.
                    getActivity().finish();
                    ActivityManager.getActivityUtil().finish(DialogLoginActivity.class);
                }
            }catch (Exception e){
                // Any exception in either branch ends up here and is only printed; no message is
                // shown to the user.
                e.printStackTrace();
            }
        }
    }

}
