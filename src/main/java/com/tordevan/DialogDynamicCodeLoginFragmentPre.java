/*
 * Runs the first step of the dialog's code login, which asks for a code for the entered phone
 * number. It reuses DialogRegisterFragment with its own layout and replaces getRegisterCode so
 * that it posts only username to login/checkcode. When the reply succeeds, GetCodeRequestListener
 * passes the get-code button to CheckedCodeHandler.startCountdown. It then pushes
 * DialogDynamicCodeLoginFragment with the phone and area code as arguments.
 */
package com.tordevan;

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
 * 登录弹窗-动态验证码登录（前置） 页面
 *
 */
public class DialogDynamicCodeLoginFragmentPre extends DialogRegisterFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_dialog_dynamic_login_per, container, false);
        setRootView(view);
        return view;
    }
    /**
     * Always returns 0. It shows the loading dialog before posting, and GetCodeRequestListener
     * dismisses it when a reply arrives.
     */
    @Override
    public int getRegisterCode(String phoneNum) {
        Debuger.printfLog(">>> getRegisterCode");
        JSONObject json = new JSONObject();
        try {
            json.put("username", phoneNum);
        } catch (Exception e) {
        }
        InformationBox.getInstance().showLoadingDialog(getActivity());
        // The phone number is given to the listener so that the next screen gets the number the
        // code was requested for.
        PostRequestHelper.postJsonInfo(Request.Method.POST, "login/checkcode",
                new GetCodeRequestListener(phoneNum), json, new RegisterFragment.PostCheckedCodeRequestErrorListener(
                        getActivity()));
        return 0;
    }
    /**
     * Dismisses the loading dialog on every reply, then either moves on to the login screen or
     * shows the server message.
     */
    private class GetCodeRequestListener implements Response.Listener<JSONObject> {
        private final String phoneNum;

        GetCodeRequestListener(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        @Override
        public void onResponse(JSONObject obj) {
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser parser = new BaseCommDataParser();
            if(0 == parser.parse(obj)){
                // The button is looked up in mRootView when the reply arrives instead of being
                // kept in a field.
                TextView tv = (TextView) mRootView.findViewById(R.id.btn_get_code);
                CheckedCodeHandler checkedCodeHandler = new CheckedCodeHandler(getActivity());
                checkedCodeHandler.startCountdown(tv);

                // The phone is the number the code was sent to, not the current etPhone text. The
                // keys must match DialogDynamicCodeLoginFragment.onCreate.
                BaseFragment fragment = new DialogDynamicCodeLoginFragment();
                Bundle bundle = new Bundle();
                bundle.putString("phone",phoneNum);
                // areaCode is the field inherited from DialogRegisterFragment as it stands when
                // the reply arrives.
                bundle.putString("areaCode", areaCode);
                fragment.setArguments(bundle);
                FragmentSwitcher.getInstance().pushFragment(getActivity(), fragment);

            }else{
                parser.getErrorCode();
                InformationBox.getInstance().Toast(getActivity(), parser.getMessage());
            }
        }
    }
}
