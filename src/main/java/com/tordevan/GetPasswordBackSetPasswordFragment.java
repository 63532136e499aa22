/*
 * Runs the second step of password recovery: the user types the received verification code and a
 * new password, and postSetPasswordRequest posts them with the phone number or email to
 * "retakePwd/update". The fragment can also resend a text code by phone or email, or ask for a
 * voice code, which opens GetPasswordBackVoiceCodeFragment. A process-wide
 * ChangePasswordListenerManager holds the screens to close and an optional page to open after a
 * successful reset. ChangePasswordResponseListener reads that state on success, starts the next
 * page and then notifies every registered listener.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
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
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetPasswordBackSetPasswordFragment extends RegisterCompleteFragment {

    private TextView mSetPasswordComplete;//找回密码页的 提交按钮

    /**
     * Voice codes use the same path as text codes; requestVoiceCode tells them apart by adding
     * "type":"voice" to the body.
     */
    public static final String GET_PASSWORD_BACK_VOICE_CODE_URL = "retakePwd/mobile/verifyCode";//获取语音验证码地址


    /**
     * Kept in a field so the same instance can be passed to both addListener and removeListener;
     * when notified, it finishes this fragment's activity.
     */
    private ChangePasswordListener mChangePasswordListener = new ChangePasswordListener() {

        @Override
        public void onPasswordChange() {
            GetPasswordBackSetPasswordFragment.this.getActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChangePasswordListenerManager.getInstance().addListener(mChangePasswordListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_get_password_set_password, container, false);
        setRootView(v);

        initUI();

        return v;
    }


    @Override
    protected void initUI() {
        super.initCommonView();

        // mSetPassword must be set before initListener, which attaches the watcher to it;
        // mInputCode is not assigned in this class and must also be set by then.
        mSetPassword = (EditText) mRootView.findViewById(R.id.et_set_password);

        mSetPasswordComplete = (TextView)mRootView.findViewById(R.id.tv_set_password_complete);

        initListener();
        // The voice-code link is shown and wired only in the domestic flow; in the international
        // flow this method never sets mVoiceCode.
        if (!mIsInternationalVersion){
            mVoiceCode = (TextView) mRootView.findViewById(R.id.tv_change_code_type);
            mVoiceCode.setVisibility(View.VISIBLE);
            mVoiceCode.setOnClickListener(new GetVoiceCodeOnClickListener("注册--获取语音验证码"));
        }
    }

    @Override
    protected void initListener(){
        mSetPasswordComplete.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        onBtnNext();
                    }
                });

        InputAvailableTextWatcher inputAvailableTextWatcher = new InputAvailableTextWatcher();
        mSetPassword.addTextChangedListener(inputAvailableTextWatcher);
        // One watcher serves both fields and re-checks both on each change, so the submit button
        // is enabled only while the code and the password are both non-empty.
        mInputCode.addTextChangedListener(inputAvailableTextWatcher);
    }

    private class InputAvailableTextWatcher implements TextWatcher {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String codeStr = mInputCode.getText().toString();
            String passwordStr = mSetPassword.getText().toString();

            if (!TextUtils.isEmpty(codeStr) && !TextUtils.isEmpty(passwordStr)) {
                mSetPasswordComplete.setEnabled(true);
            } else {
                mSetPasswordComplete.setEnabled(false);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    }

	/* 按钮点击函数*/
    @Override
    protected void onBtnNext() {
        String authCode = mInputCode.getText().toString();
        String newPassword = mSetPassword.getText().toString();

        // The username sent is the phone number or the email, depending on mRegisterType; any
        // other type sends nothing and shows no dialog.
        if (mRegisterType == REGISTER_TYPE_PHONE) {
            postSetPasswordRequest(getActivity(), mPhoneNum, newPassword, authCode);

        }else if(mRegisterType == REGISTER_TYPE_EMAIL){
            postSetPasswordRequest(getActivity(), mSendEmail, newPassword, authCode);
        }
    }

    /**
     * 重新发送验证码
     * override RegisterCompleteFragment#requestPhoneCode
     */
    @Override
    protected void requestPhoneCode() {
        JSONObject info = new JSONObject();
        try {
            // Resends to the same endpoint as the first step; the response listener receives this
            // fragment, and errors go to the shared error listener.
            info.put("mobile", mPhoneNum);

        } catch (Exception e) {
        }

        showLoading();
        PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/mobile/verifyCode",
                new PostCheckedCodeRequestListener(GetPasswordBackSetPasswordFragment.this), info, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));

    }

    /**
     * 重新发送验证码
     * override RegisterCompleteFragment#requestEmailCode
     */
    @Override
    protected void requestEmailCode() {
        JSONObject info = new JSONObject();
        try {
            info.put("email", mSendEmail);

        } catch (Exception e) {
        }

        showLoading();
        PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/email/verifyCode",
                new PostCheckedCodeRequestListener(GetPasswordBackSetPasswordFragment.this), info, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));

    }

    @Override
    protected void requestVoiceCode() {
        //发送语音请求
        JSONObject obj_voice_info = new JSONObject();
        try {
            // Voice requests carry the phone number, so this applies only to phone recovery.
            obj_voice_info.put("mobile", mPhoneNum);
            obj_voice_info.put("type", "voice");
        }catch (Exception e) {

        }

        showLoading();
        PostRequestHelper.postJsonInfo(Request.Method.POST, GetPasswordBackSetPasswordFragment.GET_PASSWORD_BACK_VOICE_CODE_URL,
                new PostVideoCodeResponseListener(), obj_voice_info, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
    }

    @Override
    protected void requestVoiceCodeSuccessJump() {
        BaseFragment nextFragment = new GetPasswordBackVoiceCodeFragment();
        Bundle bundle = new Bundle();
        // The voice step gets the phone number and mPhoneCountryCode but no "type" key.
        bundle.putString("phone", mPhoneNum);
        bundle.putString("code", mPhoneCountryCode);
        nextFragment.setArguments(bundle);

        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), nextFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the add in onCreate, so the manager's list does not keep a destroyed fragment's
        // listener.
        ChangePasswordListenerManager.getInstance().removeListener(mChangePasswordListener);
    }

    /**
     * Shows the loading dialog on the given context before posting; ChangePasswordResponseListener
     * dismisses it when a response arrives. The returned 0 is fixed and says nothing about the
     * request, whose result comes back asynchronously.
     */
    public static int postSetPasswordRequest(Context context, String username, String newPassWord, String verifyCode) {
        InformationBox.getInstance().showLoadingDialog(context);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("username", username);
            jsonRequest.put("verifyCode", verifyCode);
            jsonRequest.put("newPassword", newPassWord);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Password and code are sent as typed; onBtnNext passes them on without further checks.
        PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/update",
                new ChangePasswordResponseListener(context), jsonRequest, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(context), true, null);

        return 0;
    }


    public static interface ChangePasswordListener {
        void onPasswordChange();
    }

    /**
     * Lazily created singleton shared by both recovery fragments; it lives as long as the process,
     * so anything it holds stays reachable until removed or replaced.
     */
    public static class ChangePasswordListenerManager {
        private static ChangePasswordListenerManager mInstance = null;
        private List<ChangePasswordListener> mListenerList = new ArrayList<ChangePasswordListener>();
        /**
         * Optional page to open after a successful reset; ChangePasswordResponseListener takes it
         * once and resets it to null.
         */
        private BaseFragment mBaseFragment;//下个页面

        public static ChangePasswordListenerManager getInstance() {
            if (mInstance == null) {
                mInstance = new ChangePasswordListenerManager();
            }

            return mInstance;
        }

        public void notifyChange() {
            // Calls listeners in insertion order; an exception from one is printed and the loop
            // goes on with the next.
            for (int i = 0; i < mListenerList.size(); i++) {
                try {
                    mListenerList.get(i).onPasswordChange();
                } catch (Exception e) {
                    e.printStackTrace();// 继续执行。
                }
            }
        }

        public void addListener(ChangePasswordListener listener) {
            // indexOf uses equals, so adding the same listener twice keeps one entry and gives one
            // notification.
            if (-1 == mListenerList.indexOf(listener)) {
                mListenerList.add(listener);
            }
        }

        public void removeListener(ChangePasswordListener listener) {
            // Removing a listener that was never added does nothing.
            if (-1 != mListenerList.indexOf(listener)) {
                mListenerList.remove(listener);
            }
        }


        /**
         * 密码修改成功后转入的页面
         *
         * @param nextFragment 下个页面
         */
        public void setNextFragment(BaseFragment nextFragment) {
            mBaseFragment = nextFragment;
        }

        /**
         * 取出下个页面
         */
        public BaseFragment getNextFragment() {
            return mBaseFragment;
        }

    }

    public static class ChangePasswordResponseListener implements Response.Listener<JSONObject> {

        private Context mContext = null;

        public ChangePasswordResponseListener(Context context) {
            mContext = context;
        }

        public void onResponse(JSONObject response) {
            try {
                InformationBox.getInstance().dismissLoadingDialog();

                BaseCommDataParser baseParser = new BaseCommDataParser();

                // Failure shows the server message in a box dialog rather than a toast, and the
                // screen stays open.
                if (baseParser.parse(response) != 0) {
                    switch (baseParser.getErrorCode()) {

                    }
                    InformationBox.getInstance().showBox(mContext, baseParser.getMessage());
                } else {
                    //提示用户密码修改成功
                    String tipsMsg = mContext.getString(R.string.account_password_prompt_success);

                    InformationBox.getInstance().Toast(mContext, tipsMsg);
                    // After a successful change, the stored login information is cleared through
                    // PersonalCenterFragment.
                    PersonalCenterFragment.clearLoginInfo(mContext);

                    //跳转到下个页面
                    BaseFragment nextFragment = ChangePasswordListenerManager.getInstance().getNextFragment();
                    // Cleared before use, so a stored page is opened at most once, even if this
                    // listener runs again.
                    ChangePasswordListenerManager.getInstance().setNextFragment(null);
                    if (nextFragment != null) {
                        Intent intent;
                        // A LoginFragment opens in LoginActivity and any other page in
                        // ModuleActivity; CLEAR_TOP removes activities above an existing instance
                        // of that activity in the task.
                        if (nextFragment instanceof LoginFragment) {
                            intent = new Intent(mContext, LoginActivity.class);
                        } else {
                            intent = new Intent(mContext, ModuleActivity.class);
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, nextFragment, intent);
                    }
                    // Runs after the next page is started, so the registered recovery screens
                    // finish only once the replacement activity has been launched; it also runs
                    // when no next page was set.
                    ChangePasswordListenerManager.getInstance().notifyChange();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
