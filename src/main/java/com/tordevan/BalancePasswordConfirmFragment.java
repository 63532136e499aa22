/*
 * Second step of setting the balance payment password. The user re-enters the digit password, and
 * the finish button enables only when it equals the one passed in the "password" argument.
 * Clicking the button posts both values plus the reset flag to the server. On a success response
 * it reopens ModuleActivity with CLEAR_TOP, gives FragmentSwitcher the fragment to show, and calls
 * an optional success callback. The static setters set up that return path; the response handler
 * reads those static fields when it runs.
 */
package com.tordevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.common.numberpassword.NumberPasswordEditText;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;

import org.json.JSONObject;

/**
 * Description:
 * 余额密码确认
 */

public class BalancePasswordConfirmFragment extends BaseFragment {
    private TextView textView;	// 完成按钮
    private NumberPasswordEditText passwordEditText;	// 密码数字输入框

    /**
     * Static, so every instance shares it, and it keeps its value until setIsReset is called
     * again; it is sent as the "reset" field of the request.
     */
    private static boolean isResetPassword = false;		// 是否是重置密码
    private String mInputPassword;		// 上一步输入的密码
    /**
     * Set only when the confirmation matches mInputPassword, so whenever the button is enabled it
     * equals mInputPassword; null after the field is reset.
     */
    private String password;		// 输入的密码

    /**
     * Called with the confirmed password on a successful response and then cleared, so each
     * registered callback serves a single success.
     */
    private static PasswordSetSuccessCallback mPasswordSetSuccessCallback;		// 密码设置成功回调
    /**
     * Given to FragmentSwitcher as the next fragment on success; unlike the callback and the extra
     * flag, it is not cleared afterwards.
     */
    private static BaseFragment returnFragment = null;			// 跳转到新的Activity后显示的页面
    /**
     * -1 means no extra flag; any other value is added to the success Intent alongside
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private static int mExtraIntentFlag = -1;					// 为Intent设置Flag

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle built by BalancePasswordInputFragment; a missing
        // "password" key leaves this null, and every confirmation then counts as a mismatch.
        mInputPassword = getArguments().getString("password");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_confirm_balance_password, container, false);
        setRootView(v);
        initUI();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        passwordEditText = (NumberPasswordEditText) mRootView.findViewById(R.id.numberpassword_confirm);
        textView = (TextView) mRootView.findViewById(R.id.tv_balance_confirm);

        // 密码监听
        passwordEditText.setmCompletePasswordInput(new NumberPasswordEditText.OnCompletePasswordInput() {
            @Override
            public void complete(String value) {
                // A mismatch only shows a toast and leaves both the button and password untouched.
                if (!value.equals(mInputPassword)){
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.register_register_prompt_password_unmatched));
                }else{
                    password = value;
                    textView.setEnabled(true);
                }
            }

            @Override
            public void onReset() {
                // Clearing the input disables the button again, so a click can only send a matched
                // password.
                textView.setEnabled(false);
                password = null;
            }
        });

        // 完成按钮监听
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    String url = "/my/account/setPayPassword";
                    JSONObject jsonObject = new JSONObject();
                    // Both fields carry the same string, because the button is enabled only after
                    // a match.
                    jsonObject.put("payPassword", mInputPassword);
                    jsonObject.put("confirmPayPassword", password);
                    jsonObject.put("reset", isResetPassword);

                    // The dialog is dismissed in BalancePasswordSettingResponse once a response
                    // arrives.
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    PostRequestHelper.postJsonInfo(Request.Method.POST, GlobalInfo.getInstance().getHttpsDomain(), url,
                            new BalancePasswordSettingResponse(), jsonObject, null, true, null);

                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "余额支付密码修改-完成");
                    StatisticsDataHelper.getInstance().report(reportData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 余额密码设置
     */
    private class BalancePasswordSettingResponse implements Response.Listener<JSONObject>{
        @Override
        public void onResponse(JSONObject response) {
            try {
                InformationBox.getInstance().dismissLoadingDialog();
                BaseCommDataParser dataParser = new BaseCommDataParser();
                // parse returns 0 for success; any other code shows the failure text followed by
                // the server's message.
                if (dataParser.parse(response)!=0){
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.account_balance_password_setting_failed)+dataParser.getMessage());
                }else{
                    BaseFragment returnFragment = BalancePasswordConfirmFragment.returnFragment;
                    Intent intent = new Intent(getActivity(), ModuleActivity.class);
                    // CLEAR_TOP brings back an existing ModuleActivity in the task and finishes
                    // the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (BalancePasswordConfirmFragment.mExtraIntentFlag!=-1){
                        intent.addFlags(BalancePasswordConfirmFragment.mExtraIntentFlag);
                        // Reset so the extra flag applies to one success only.
                        BalancePasswordConfirmFragment.mExtraIntentFlag=-1;
                    }
                    if (mPasswordSetSuccessCallback!=null){
                        mPasswordSetSuccessCallback.onSuccess(password);
                        mPasswordSetSuccessCallback = null;
                    }
                    // Registered before startActivity, so the fragment is in place by the time the
                    // activity is launched.
                    FragmentSwitcher.getInstance().setNextFragment(returnFragment);
                    startActivity(intent);
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * These static setters configure the next run of this fragment and keep their values across
     * instances.
     */
    public static void setIsReset(boolean isReset){
        isResetPassword = isReset;
    }

    public static void setReturnFragment(BaseFragment fragment){
        returnFragment = fragment;
    }

    public static void setExtraIntentFlag(int flag){
        mExtraIntentFlag = flag;
    }

    public static void setPasswordSetSuccessCallback(PasswordSetSuccessCallback callback){
        mPasswordSetSuccessCallback = callback;
    }

    /**
     * Receives the confirmed password string after the server reports success.
     */
    public interface PasswordSetSuccessCallback{
        void onSuccess(String password);
    }
}
