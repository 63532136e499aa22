/*
 * Lets the user set a new password, either by giving the current one first or, in
 * new-password-only mode, by sending just the new one together with a stored user name. A click on
 * the next button clears old prompts, checks the fields, hides the keyboard, shows the loading
 * button and posts a JSON body to one of two endpoints; the keyboard Enter action on the confirm
 * field reaches the same click through doDone. The response listener reaches the screen through
 * the static sFragment, which is set in onStart and cleared in onDetach, then clears login info
 * and opens the login or module activity with the fragment given to setReturnFragment. initUI
 * reads the mode once to hide the original-password row, so setIsNewPasswordOnly should be called
 * before the view is created.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.base.ui.RegisterInterfaceFragment;

import org.json.JSONObject;

public class ChangePasswordFragment extends RegisterInterfaceFragment implements RegisterInterfaceFragment.DoComplete {
    /**
     * Static link to the started instance; the response listener reads it and skips the success
     * steps when it is null, so a reply that arrives after onDetach does nothing but dismiss the
     * loading button.
     */
    private static ChangePasswordFragment sFragment = null;
    /**
     * Static and shared by all instances, so it keeps its value until replaced; on success it is
     * handed to FragmentSwitcher, and a LoginFragment here selects LoginActivity.
     */
    private static BaseFragment sReturnFragment = null;
    /**
     * When true, the original password is neither shown nor read, and the request goes to
     * retakePwd/update with mUserName instead of my/account/pwd.
     */
    private boolean mbNewPasswordOnly = false;
    private String  mUserName = "";

    /**
     * updateUIInfo returns 2 when the parsed reply reports failure and 0 otherwise; an exception
     * from getJsonData is only printed and leaves the result at 0.
     */
    public static class OrderFillingReaderListener extends InfoReaderListener {
        public OrderFillingReaderListener(PageInfoReader reader,
                                          DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            int errorCode = 0;
            // Precondition: the parser must already be in the loaded state when this is called.
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
            BaseCommDataParser commParser = (BaseCommDataParser) parser;
            if (!commParser.isSuccessed()) {
                return 2;
            }
            try {
                commParser.getJsonData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return errorCode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_change_password, container,
                false);
        // Must run before initUI, which finds every view through mRootView.
        setRootView(rootView);
        initUI();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        sFragment = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        sFragment = null;
    }

    public void setIsNewPasswordOnly(boolean isNewPasswordOnly) {
        mbNewPasswordOnly = isNewPasswordOnly;
    }

    public void setUserName(String name) {
        mUserName = name;
    }

    @Override
    protected void initUI() {
        super.initUI();
        FooterBar.hideFooterBar(getActivity());
        View view = mRootView.findViewById(R.id.btn_next);
        view.setOnClickListener(new ConfirmOnClickListener());
        view = mRootView.findViewById(R.id.layout_back);
        view.setOnClickListener(new FooterBar.BackMenuListener());
        hidePromptInfos();
        // The click handler also skips the original-password field in this mode, so hiding the row
        // keeps the screen and the checks in step.
        if (mbNewPasswordOnly) {
            view = mRootView.findViewById(R.id.layout_showOrgin);
            view.setVisibility(View.GONE);
        }
        EditText editView = (EditText) mRootView.findViewById(R.id.et_confirmNewPassword);
        // Lets the keyboard action on the last field reach this fragment's DoComplete callbacks.
        editView.setOnEditorActionListener(new RegisterInterfaceFragment.EditActionEnterListener(this));
    }

    /**
     * Nothing is needed for the next action, since the confirm field is the last input.
     */
    @Override
    public void doNext() {
    }

    @Override
    public void doDone() {
        // mNext is held by the base class; when it is null the done action is ignored, otherwise
        // it behaves like a tap on that button.
        if (mNext != null)
            mNext.performClick();
    }

    /**
     * Called before each check so that only the prompts raised by the current attempt stay
     * visible.
     */
    private void hidePromptInfos() {
        TextView textView = null;
        textView = (TextView) mRootView.findViewById(R.id.tv_incorrectPassword);
        textView.setVisibility(View.GONE);
        textView = (TextView) mRootView
                .findViewById(R.id.tv_newPasswordPrompt);
        textView.setVisibility(View.GONE);
        textView = (TextView) mRootView.findViewById(R.id.tv_confirmPrompt);
        textView.setVisibility(View.GONE);
    }

    //当返回此页面时，当完成修改密码操作后，需要跳转到哪个页面
    public static void setReturnFragment(BaseFragment reFragment) {
        sReturnFragment = reFragment;
    }


    private class ConfirmOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            hidePromptInfos();
            TextView tv = null;
            String originPassword = "";
            // An empty original password stops here, before the new password is checked, so at
            // most one prompt shows per click.
            if (!mbNewPasswordOnly) {
                tv = (TextView) mRootView.findViewById(R.id.et_originPasswrod);
                originPassword = tv.getText().toString();
                if (!isAvailablePassword(originPassword))
                    return;
            }
            tv = (TextView) mRootView.findViewById(R.id.et_newPassword);
            String newPassword = tv.getText().toString();
            // On failure isAvailableNewPassword has already shown its own prompt, so nothing else
            // happens.
            if (isAvailableNewPassword(newPassword)) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ChangePasswordFragment.this.getView().getWindowToken(), 0);
                showLoadingButton();
                if (mbNewPasswordOnly)
                    changePassword(mUserName, newPassword);
                else
                    changePasswordWithOriginPassword(originPassword, newPassword);
                // The click event is reported only when the request was actually sent.
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "修改密码-确定");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }


        /**
         * Sends {"newPassword", "username"}; a failed put is ignored, so the body could lack a
         * field.
         */
        private void changePassword(String userName, String newPassword) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("newPassword", newPassword);
                jsonObject.put("username", userName);
            } catch (Exception e) {
            }

            PostRequestHelper.postJsonInfo(Request.Method.POST, "retakePwd/update",
                    new ChangePasswordResponseListener(getActivity()), jsonObject,
                    new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()), false, null);
        }

        /**
         * Sends {"oldPassword", "newPassword"} to my/account/pwd; both paths share the same
         * success and error listeners.
         */
        private void changePasswordWithOriginPassword(String originPassword, String newPassword) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("oldPassword", originPassword);
                jsonObject.put("newPassword", newPassword);
            } catch (Exception e) {
            }

            PostRequestHelper.postJsonInfo(Request.Method.POST, "my/account/pwd",
                    new ChangePasswordResponseListener(getActivity()), jsonObject,
                    new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()), false, null);
        }

    }

    /**
     * Checks only that the field is not empty: "" shows account_password_prompt under the original
     * field and returns false, while any other text, even one space, returns true.
     */
    private boolean isAvailablePassword(String password) {
        boolean ret = false;
        Context context = getActivity();
        if (password.length() <= 0) {
            String prompt = context.getString(R.string.account_password_prompt);
            TextView tv = (TextView) mRootView.findViewById(R.id.tv_incorrectPassword);
            tv.setText(prompt);
            tv.setVisibility(View.VISIBLE);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * An empty value shows the format prompt; otherwise it must match the confirm field exactly,
     * as compareTo is case-sensitive, so "abc" against "abC" shows the not-matched prompt and
     * returns false.
     */
    private boolean isAvailableNewPassword(String newPassword) {
        boolean ret = false;
        Context context = getActivity();
        if (newPassword.length() <= 0) {
            String prompt = context.getString(R.string.account_password_prompt_format);
            TextView tv = (TextView) mRootView.findViewById(R.id.tv_newPasswordPrompt);
            tv.setText(prompt);
            tv.setVisibility(View.VISIBLE);
        } else {
            TextView tv = (TextView) mRootView.findViewById(R.id.et_confirmNewPassword);
            String newPasswordConfirm = tv.getText().toString();
            if (newPassword.compareTo(newPasswordConfirm) != 0) {
                String prompt = context.getString(R.string.account_password_prompt_not_matched);
                tv = (TextView) mRootView.findViewById(R.id.tv_confirmPrompt);
                tv.setText(prompt);
                tv.setVisibility(View.VISIBLE);
            } else
                ret = true;
        }
        return ret;
    }


    public class ChangePasswordResponseListener implements
            Response.Listener<JSONObject> {

        /**
         * The activity from request time, used for the error box and the new intent, because
         * sFragment may already be null.
         */
        private Context mContext = null;

        public ChangePasswordResponseListener(Context context) {
            mContext = context;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                // Dismissed first, so the button is reset on the error path and on the success
                // path.
                dismissLoadingButton();

                BaseCommDataParser parser = new BaseCommDataParser();
                int ret = parser.parse(response);

                // A non-zero result from parse means failure: the server message is shown and the
                // form stays open for another try.
                if (ret != 0) {
                    parser.getErrorCode();
                    InformationBox.getInstance().showBox(mContext, parser.getMessage());
                    return;
                }
                if (sFragment == null)
                    return;
                String msg = sFragment.getActivity().getString(R.string.account_password_prompt_success);
                InformationBox.getInstance().Toast(sFragment.getActivity(), msg);
                // Stored login info is cleared only after a confirmed success.
                PersonalCenterFragment.clearLoginInfo(sFragment.getActivity());
                Intent intent = null;
                BaseFragment nextFragment = sReturnFragment;
                // A null return fragment also falls to ModuleActivity, with null set as the next
                // fragment.
                if (nextFragment instanceof LoginFragment) {
                    intent = new Intent(mContext, LoginActivity.class);
                } else {
                    intent = new Intent(mContext, ModuleActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Registered before startActivity so the started activity can pick it up.
                FragmentSwitcher.getInstance().setNextFragment(nextFragment);
                mContext.startActivity(intent);
                // Closes the current activity after the new one is started.
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
