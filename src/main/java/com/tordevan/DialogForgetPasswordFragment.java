/*
 * Runs the first step of password recovery in the login dialog, which requests a code for the
 * entered number. It reuses DialogRegisterFragment with its own layout and calls initUI itself
 * from onCreateView. getRegisterCode posts the number under "mobile" to
 * retakePwd/mobile/verifyCode. On success, GetCodeRequestListener passes the get-code button to
 * CheckedCodeHandler.startCountdown and pushes DialogForgetPasswordConfirmFragment with the phone
 * and area code.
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
import com.tordevan.base.CheckedCodeHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

/*
 * 登录弹窗 找回密码页面(前置)
 *
 */
public class DialogForgetPasswordFragment extends DialogRegisterFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_dialog_forget_password, container, false);
        setRootView(view);
        // initUI runs only after setRootView, so the root view is already set when it runs.
        initUI();
        return view;
    }

    /**
     * Always returns 0. The loading dialog shown here is dismissed by GetCodeRequestListener when
     * a reply arrives.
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
            new GetCodeRequestListener(phoneNum), json, new RegisterFragment.PostCheckedCodeRequestErrorListener(
                getActivity()));
        return 0;
    }

    /**
     * Keeps the phone number from request time. It dismisses the loading dialog on every reply and
     * shows the server message when the parse result is not 0.
     */
    private class GetCodeRequestListener implements Response.Listener<JSONObject> {

        private final String phone;

        GetCodeRequestListener(String phone) {
            this.phone = phone;
        }

        @Override
        public void onResponse(JSONObject obj) {
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser parser = new BaseCommDataParser();
            if (0 == parser.parse(obj)) {
                TextView tv = (TextView) mRootView.findViewById(R.id.btn_get_code);
                CheckedCodeHandler checkedCodeHandler = new CheckedCodeHandler(getActivity());
                checkedCodeHandler.startCountdown(tv);

                new Intent(getActivity(), DialogLoginActivity.class);
                BaseFragment fragment = new DialogForgetPasswordConfirmFragment();
                Bundle bundle = new Bundle();
                // The number the code was requested for, so an edit made while waiting does not
                // reach the confirm screen.
                bundle.putString("phone",phone);
                // areaCode is the inherited field as it stands when the reply arrives.
                bundle.putString("areaCode", areaCode);
                fragment.setArguments(bundle);
                FragmentSwitcher.getInstance().pushFragment(getActivity(), fragment);

            } else {
                parser.getErrorCode();
                InformationBox.getInstance().Toast(getActivity(), parser.getMessage());
            }

        }
    }
}
