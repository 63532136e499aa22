/*
 * Binds a third-party login to an email account. The screen is registered with
 * LoginBindMobileDataCache, and its avatar and nickname are filled from that cache. Tapping the
 * code text checks the email and sends a GET for a captcha. Tapping sign-up checks that a code was
 * requested and that name, code and password are filled in, then POSTs them with any cached
 * outerId and accountType to "/thirdPartyLogin". On success BindEmailResponseListener stores the
 * returned data, calls LoginFragment.onLoginSuccess with the user id, opens LoginBindInfoFragment
 * in the main activity and finishes this activity.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.CheckedCodeHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;


import org.json.JSONObject;

public class LoginBindEmailFragment extends BaseFragment implements View.OnClickListener{

    private  EditText mUserNameEdit;
    private  EditText mEmailAddressEdit;
    private  TextView mSentTipText;
    private  EditText mVerifyCodeEdit;
    private  TextView mCheckedCodeText;
    private  EditText mPasswordEdit;
    /**
     * Set true as soon as the captcha request is sent, before any reply, and never reset;
     * bindEvent only needs a request to have been sent, not to have succeeded.
     */
    private  boolean isRequestCode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loginbind_moblie_international, container,false);
        setRootView(view);

        // Must run before initViews, which reads the head URL and nickname from this cache.
        LoginBindMobileDataCache.getInstance().initWithFragment(this);

        initViews();
        return view;
    }

    private void initViews() {
        FooterBar.hideFooterBar(getActivity());

        ImageView mHeadImage = (ImageView) mRootView.findViewById(R.id.imageHeader);
        mUserNameEdit = (EditText) mRootView.findViewById(R.id.edit_userName);
        mEmailAddressEdit = (EditText) mRootView.findViewById(R.id.edit_emailAddress);
        mSentTipText = (TextView) mRootView.findViewById(R.id.text_verify_code_sent_tip);
        mVerifyCodeEdit = (EditText) mRootView.findViewById(R.id.edit_verify_code);
        mCheckedCodeText = (TextView) mRootView.findViewById(R.id.text_checked_code);
        mPasswordEdit = (EditText) mRootView.findViewById(R.id.edit_password);

        TextView  mAgreementText = (TextView) mRootView.findViewById(R.id.text_agreement_info);
        showAgreement(mAgreementText);
        Button mSignUpBtn = (Button) mRootView.findViewById(R.id.btn_sign_up);
        mSignUpBtn.setOnClickListener(this);

        mCheckedCodeText.setOnClickListener(this);
        // Loads the cached avatar with round options and a default drawable.
        ImageLoaderUtils.loadImage(LoginBindMobileDataCache.getInstance().getHeadUrl(),mHeadImage,ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));
        // The user name field is pre-filled with the cached nickname.
        mUserNameEdit.setText(LoginBindMobileDataCache.getInstance().getNickName());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_checked_code: {
                String emailAddress = mEmailAddressEdit.getText().toString().trim() ;
                if (isEmailAddressAvailable(emailAddress)) {
                    getEmailVerifyCode(emailAddress);
                }
                break;
            }
            case R.id.btn_sign_up:{
                bindEvent();
                break;
            }
            default:
                break;
        }
    }

    private boolean isEmailAddressAvailable(String email){
        boolean isOk = true;
        // The check is done by RegisterFragment.isAvailableEmail; on failure a toast is shown and
        // no request is sent.
        if (!RegisterFragment.isAvailableEmail(getActivity(), email)) {
            String text = getActivity().getString(R.string.register_register_prompt_input_email);
            InformationBox.getInstance().Toast(getActivity(), text);
            isOk = false;
        }
        return isOk;
    }

    private void getEmailVerifyCode(String emailAddress) {
        // 获取验证码
        isRequestCode = true;
        InformationBox.getInstance().showLoadingDialog(getActivity());
        // The reply handler gets this fragment and the code text view so it can start the
        // countdown on that view.
        PostRequestHelper.postJsonInfo(Request.Method.GET, "/captcha/sendAppEnRegisterEmailCaptcha?email=" + emailAddress,
                new PostCheckedCodeRequestListener(this, mCheckedCodeText), null);

        //统计
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                "Click");
        reportData.appendParam("Click", "国际版第三方登录绑定-获取验证码");
        StatisticsDataHelper.getInstance().report(reportData);
    }

    public void showSentSuccessTip(){
        // Reveals the tip saying a verification code was sent.
        mSentTipText.setVisibility(View.VISIBLE);
    }


    /**
     * Handles the captcha reply: the loading dialog is closed, and the server message is toasted
     * either way; only success starts the countdown.
     */
    public class PostCheckedCodeRequestListener implements Response.Listener<JSONObject> {
        private BaseFragment mFragment = null;
        private TextView mTextView;

        public PostCheckedCodeRequestListener(BaseFragment fragment, TextView textView) {
            mFragment = fragment;
            mTextView = textView;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog(">>> PostCheckedCodeRequestListener");
                // Built from the fragment's activity before the dialog is closed, so the fragment
                // must still be attached.
                CheckedCodeHandler codeHandler = new CheckedCodeHandler(mFragment.getActivity());
                InformationBox.getInstance().dismissLoadingDialog();

                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0) {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(mFragment.getActivity(), baseParser.getMessage());
                } else {
                    codeHandler.startCountdown(mTextView, true);
                    InformationBox.getInstance().Toast(mFragment.getActivity(), baseParser.getMessage());
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Link style for the agreement text: drawn in the black style color, underlined, and when
     * tapped opens the agreement page in a web view fragment and reports the click.
     */
    private static class CustomClickableSpan extends ClickableSpan {
        public static final String CONTENT_AGREEMENT = "contentAgreement";
        private Context mContext;
        /**
         * Replaced by the constructor's type; onClick acts only when the type is
         * CONTENT_AGREEMENT.
         */
        private String mType = CONTENT_AGREEMENT;

        public CustomClickableSpan(String type, Context context) {
            mContext = context;
            mType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mContext.getResources().getColor(R.color.style_background_color_black));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
            // Any other type does nothing when tapped.
            if (mType.equals(CONTENT_AGREEMENT)){
                String Url = "http://m.shop.example/helps/content/500011?ios";
                UIHelper.gotoWebViewFragment(mContext, Url, true);

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "国际版第三方登录绑定-用户协议");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    private void showAgreement(TextView agreementText){
        String  agreementStr = getString(R.string.bind_agreement_info_2);
        SpannableString agreementSpn = new SpannableString(agreementStr);
        ClickableSpan    agreementClickableSpan = new CustomClickableSpan(CustomClickableSpan.CONTENT_AGREEMENT,getActivity());
        // The span covers the whole second string, so all of the appended part is clickable.
        agreementSpn.setSpan(agreementClickableSpan, 0, agreementStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first string goes in as plain text and the clickable part is appended after it.
        agreementText.setText(getString(R.string.bind_agreement_info_1));
        agreementText.append(agreementSpn);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void bindEvent(){
        // Checks run in order: code requested, user name, code, password; the first failure shows
        // a toast and returns.
        if (!isRequestCode) {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.tip_to_request_code));
            return;
        }

        String userName = mUserNameEdit.getText().toString().trim();
        // The name is trimmed, so a name of only spaces counts as empty; the password is not
        // trimmed, so spaces count.
        if(!(userName.length() > 0)) {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.bind_username_is_empty));
            return;
        }

        String text = mVerifyCodeEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.get_password_back_input_check_code));
            return;
        }

        String password = mPasswordEdit.getText().toString();
        if (!(password.length() > 0)) {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.register_password));
            return;
        }
        try {
            InformationBox.getInstance().showLoadingDialog(getActivity());
            JSONObject jsonObject = new JSONObject();
            String url = "/thirdPartyLogin";
            // The email is read again here and is not checked a second time at sign-up.
            jsonObject.put("email", mEmailAddressEdit.getText().toString().trim());
            jsonObject.put("captcha", text);
            jsonObject.put("passWord", mPasswordEdit.getText().toString());
            jsonObject.put("userName", mUserNameEdit.getText().toString().trim());
            // outerId and accountType are copied only when the cached JSON exists and holds a
            // non-null value for them.
            JSONObject cachedJson = LoginBindMobileDataCache.getInstance().getJSONObject();
            if(cachedJson != null && !cachedJson.isNull("outerId"))
                jsonObject.put("outerId", cachedJson.getString("outerId"));
            if(cachedJson != null && !cachedJson.isNull("accountType"))
                jsonObject.put("accountType", cachedJson.getString("accountType"));
            // The JSON object is sent as the POST body.
            PostRequestHelper.postJsonInfo(Request.Method.POST, url, new BindEmailResponseListener(), jsonObject);

            //统计
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                    "Click");
            reportData.appendParam("Click", "国际版第三方登录绑定-注册");
            StatisticsDataHelper.getInstance().report(reportData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private class BindEmailResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            try {

                InformationBox.getInstance().dismissLoadingDialog();
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0) {
                    baseParser.getErrorCode();
                    // On failure the server message is put into the bind_failure format string and
                    // shown in a box.
                    String showInfo = String.format(
                            GlobalInfo.getInstance().getApplicationContext().getString(R.string.bind_failure),
                            baseParser.getMessage());
                    InformationBox.getInstance().showBox(getActivity(), showInfo);
                } else {

                    JSONObject data = response.getJSONObject("data");
                    LoginBindInfoDataCache dataCache = LoginBindInfoDataCache.getInstance();
                    dataCache.setJSONObject(data);
                    // A success reply must carry data.userId; if it does not, the exception is
                    // logged and no login, navigation or finish happens.
                    int userId = data.getInt("userId");

                    // The id is passed as a string, so 1024 becomes "1024".
                    LoginFragment.onLoginSuccess(String.valueOf(userId));

                    // The info fragment opens in the main activity before this activity is
                    // finished.
                    FragmentSwitcher.getInstance().pushFragmentInMainActivity(getActivity() , new LoginBindInfoFragment());
                    getActivity().finish();

                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
