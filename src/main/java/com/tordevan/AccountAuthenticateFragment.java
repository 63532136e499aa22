/*
 * Binds a mobile number or an email address to the account through a verification code. The "type"
 * argument picks the mode: 1 for mobile, 2 for email. On creation the fragment loads a country
 * list through SelectCountry and preselects the first entry, whose area code goes into mobile
 * requests. Requesting a code checks the input, remembers it in mPhoneOrEmailNumber and sends it
 * to the server; on success a countdown starts on the request text. Confirming needs a requested
 * code and a non-empty entry, then posts the remembered value with the code; on success
 * ModuleActivity starts with AccountSecurityFragment as the next fragment.
 */
package com.tordevan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.tordevan.base.CheckedCodeHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;

import java.util.List;

import org.json.JSONObject;

public class AccountAuthenticateFragment extends BaseFragment {
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_EMAIL = 2;

    /**
     * Server error code meaning the number is already registered; PostCheckedCodeRequestListener
     * sends it to RegisterRequestCodeFragment.hadRegister instead of showing a toast.
     */
    public static int HASREGISTERCODE = 8010;


    /**
     * Compared against TYPE_MOBILE and TYPE_EMAIL; any other value keeps the mobile layout but
     * leaves the request URLs empty.
     */
    private int mType;
    private TextView selectCountryText;
    private TextView countryCodeText;
    private EditText phoneEdit;
    private TextView getCheckedCodeText;
    private EditText checkedCodeEdit;
    private Button confirmBtn;
    private View layoutSelectCountry;
    /**
     * Filled only by updateCountry; it stays null until the country list loads or the user picks a
     * country, and is then sent with mobile requests.
     */
    private String areaCode;
    /**
     * Captured when a code is requested; the confirm step sends this value, not the field's
     * current text, so later edits to the field are not submitted.
     */
    private String mPhoneOrEmailNumber;

    private SelectCountry selectCountry;
    /**
     * Set by getRegisterCode and never reset here, so once any code request is sent, the confirm
     * button stays unlocked.
     */
    private boolean isRequestCode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Needs non-null arguments; a missing "type" key reads as 0, which matches neither mode.
        mType = bundle.getInt("type");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_authenticate, container, false);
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

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initUI(){
        layoutSelectCountry = (LinearLayout)mRootView.findViewById(R.id.layout_selectCountry);
        selectCountryText = (TextView)mRootView.findViewById(R.id.tv_selectCountry);
        countryCodeText = (TextView)mRootView.findViewById(R.id.tv_country_code);
        phoneEdit = (EditText)mRootView.findViewById(R.id.et_phone);
        getCheckedCodeText = (TextView)mRootView.findViewById(R.id.tv_getCheckedCode);
        layoutSelectCountry.setOnClickListener(new SelectCountryOnClickListener());
        getCheckedCodeText.setOnClickListener(new GetCheckedCodeOnClickListener());
        checkedCodeEdit = (EditText)mRootView.findViewById(R.id.et_checkedCode);
        confirmBtn = (Button)mRootView.findViewById(R.id.btn_confirm);

        View showCountryView = mRootView.findViewById(R.id.layout_showCountry);
        // The country list is requested at once from this path; LoadCountryDataListener applies
        // the first result and SelectCountryItemOnClickListener applies later picks.
        selectCountry = new SelectCountry(getActivity(), "register/countries", showCountryView, new SelectCountryItemOnClickListener());
        selectCountry.setDataLoadComplete(new LoadCountryDataListener());
        selectCountry.requestData();

        confirmBtn.setOnClickListener(new CommitClickListener());

        // Email mode hides the country picker and the code label, because email requests use no
        // area code.
        if (mType == TYPE_EMAIL){
            layoutSelectCountry.setVisibility(View.GONE);
            countryCodeText.setVisibility(View.GONE);
            phoneEdit.setHint(getString(R.string.register_user_name_email));
        } else {
            phoneEdit.setHint(getString(R.string.register_user_name));
        }
    }

    /**
     * Used for the default first country and for each pick; it sets areaCode and both labels, so
     * an areaCode of 86 shows as "+86".
     */
    public void updateCountry(SelectCountry.RegisterCountryModel model){
        currSelectCountry = model;
        areaCode = currSelectCountry.areaCode;
        selectCountryText.setText(model.name + "(" + model.enName + ")");
        countryCodeText.setText("+" + model.areaCode);
    }

    private SelectCountry.RegisterCountryModel currSelectCountry = null;

    private class SelectCountryOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View arg0) {
            selectCountry.show();
            StatisticsDataHelper.EventClickReportData eventReportData = new StatisticsDataHelper.EventClickReportData("Click");
            eventReportData.appendParam("Click", "信息认证-显示选择区域");
            StatisticsDataHelper.getInstance().report(eventReportData);
        }

    }

    private class GetCheckedCodeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String phoneNumber = phoneEdit.getText().toString();
            // Invalid input only shows a dialog, so nothing is sent and isRequestCode stays as it
            // was.
            if (isAvailableNumber(phoneNumber)) {
                mPhoneOrEmailNumber = phoneNumber;
                getRegisterCode(phoneNumber);
                StatisticsDataHelper.EventClickReportData eventReportData = new StatisticsDataHelper.EventClickReportData("Click");
                eventReportData.appendParam("Click", "信息认证-获取验证码");
                StatisticsDataHelper.getInstance().report(eventReportData);
            }
        }
    }

    /**
     * Email must pass RegisterCompleteFragment.isAvailableEmail; a mobile number must only be
     * non-empty, with no format check. Any other type always passes.
     */
    private boolean isAvailableNumber(String phoneNumber) {
        boolean available = true;
        if (mType == TYPE_EMAIL) {
            if (!RegisterCompleteFragment.isAvailableEmail(getActivity(), phoneNumber)) {
                available = false;
                String text = getActivity().getString(R.string.register_register_prompt_input_email);
                InformationBox.getInstance().showBox(getActivity(), text, GlobalInfo.getInstance().getAppName());
            }
        } else if (mType == TYPE_MOBILE) {
            if (TextUtils.isEmpty(phoneNumber)) {
                available = false;
                String text = getActivity().getString(R.string.register_register_prompt_input_phone);
                InformationBox.getInstance().showBox(getActivity(), text, GlobalInfo.getInstance().getAppName());
            }
        }
        return available;
    }

    public int getRegisterCode(String loginName) {
        // Set before the request goes out, so the confirm button unlocks even if this request
        // fails.
        isRequestCode = true;
        int ret = 0;
        JSONObject jo = null;
        String url = "";
        // Mobile requests use POST with the number and area code in both the query and a JSON
        // body. Email requests use GET with the address only in the query, so jo stays null.
        int methodType = Method.POST;

        if(TYPE_EMAIL == mType) {
            methodType = Method.GET;
            url = "/my/account/bindEmail?email="
                + loginName;
        } else if(TYPE_MOBILE == mType) {
            methodType = Method.POST;
            url = "captcha/auth/sendMobileVerifyCaptcha?areaCode="+ areaCode
                    + "&mobile=" + Uri.encode(loginName);
        }
        url = url.trim();
        try {
            if (TYPE_MOBILE == mType) {
                jo = new JSONObject();
                jo.put("mobile", loginName);
                jo.put("areaCode", areaCode);
            }
        } catch (Exception e) {

        }

        // Success goes to PostCheckedCodeRequestListener, which gets the request text for the
        // countdown; failures go to RegisterRequestCodeFragment's error listener. The loading
        // dialog shown next is dismissed by the response listener.
        PostRequestHelper.postJsonInfo(methodType, url,
                new PostCheckedCodeRequestListener(this, getCheckedCodeText), jo,
                new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
        InformationBox.getInstance().showLoadingDialog(this.getActivity());

        // ret is never changed, so the result is always 0.
        return ret;
    }

    /**
     * Keeps the requesting fragment to reach its activity, and the text view on which the
     * countdown runs.
     */
    public class PostCheckedCodeRequestListener implements Response.Listener<JSONObject> {
        private TextView mTextView;
        private BaseFragment mFragment = null;

        public PostCheckedCodeRequestListener(
                BaseFragment fragment, TextView textView) {
            mFragment = fragment;
            mTextView = textView;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog(">>> PostCheckedCodeRequestListener");

                CheckedCodeHandler cch = new CheckedCodeHandler(mFragment.getActivity());
                // Dismissed before parsing, so it closes for both success and failure responses.
                InformationBox.getInstance().dismissLoadingDialog();
                BaseCommDataParser bcdp = new BaseCommDataParser();
                // A non-zero result means failure: HASREGISTERCODE hands the remembered input to
                // hadRegister, and any other error code shows the server message as a toast.
                int ret = bcdp.parse(response);

                if (ret != 0) {
                    int errorcode = bcdp.getErrorCode();
                    if (errorcode == HASREGISTERCODE){
                        RegisterRequestCodeFragment.hadRegister(mFragment.getActivity(), bcdp.getMessage(), mPhoneOrEmailNumber, RegisterCompleteFragment.REGISTER_TYPE_PHONE);
                    } else {
                        InformationBox.getInstance().Toast(mFragment.getActivity(), bcdp.getMessage());
                    }

                } else {
                    // On success the countdown runs on the request text and the server message is
                    // shown as well.
                    cch.startCountdown(mTextView, true);
                    InformationBox.getInstance().Toast(mFragment.getActivity(), bcdp.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LoadCountryDataListener implements SelectCountry.OnCountryDataLoadComplete{

        @Override
        public void onComplete(List<SelectCountry.RegisterCountryModel> lst) {
            // A null or empty list leaves the country labels and areaCode unset.
            if (lst != null && lst.size() > 0){
                updateCountry(lst.get(0));
            }
        }
    }

    private class SelectCountryItemOnClickListener implements SelectCountry.OnSelectCountryItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                Object obj) {
            SelectCountry.RegisterCountryModel model = (SelectCountry.RegisterCountryModel)obj;
            updateCountry(model);

            // Hides the country list panel once a country is chosen.
            View layout = mRootView.findViewById(R.id.layout_showCountry);
            layout.setVisibility(View.GONE);
            StatisticsDataHelper.EventClickReportData eventReportData = new StatisticsDataHelper.EventClickReportData("Click");
            eventReportData.appendParam("Click", "信息认证-选择区域");
            StatisticsDataHelper.getInstance().report(eventReportData);
        }

    }

    private class CommitClickListener implements android.view.View.OnClickListener{

        @Override
        public void onClick(View arg0) {

            // Blocks submission until getRegisterCode has run at least once in this fragment
            // instance.
            if (!isRequestCode) {
                InformationBox.getInstance().Toast(getActivity(), getString(R.string.tip_to_request_code));
                return;
            }

            final String checkCode = checkedCodeEdit.getText().toString();
            if (TextUtils.isEmpty(checkCode)) {
                String text = getString(R.string.get_password_back_input_check_code);
                InformationBox.getInstance().Toast(getActivity(), text);
            } else{
                try {
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    JSONObject obj = new JSONObject();
                    String url = "";
                    // Mobile mode sends the area code under the key countryCode; email mode sends
                    // only the address. Both add the typed code as captcha.
                    if (mType == TYPE_MOBILE){
                        url = "my/account/bindMobile";
                        obj.put("mobile", mPhoneOrEmailNumber);
                        obj.put("countryCode", areaCode);
                    } else if (mType == TYPE_EMAIL){
                        url = "/my/account/bindEmail";
                        obj.put("email", mPhoneOrEmailNumber);
                    }
                    obj.put("captcha", checkCode);
                    // Only a response listener is passed; BindMobileResponseListener is the code
                    // that dismisses the loading dialog shown above.
                    PostRequestHelper.postJsonInfo(Method.POST, url, new BindMobileResponseListener(), obj);
                    StatisticsDataHelper.EventClickReportData eventReportData = new StatisticsDataHelper.EventClickReportData("Click");
                    eventReportData.appendParam("Click", "信息认证-确认");
                    StatisticsDataHelper.getInstance().report(eventReportData);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        }

    }

    private class BindMobileResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser dataParser = new BaseCommDataParser();
            int ret = dataParser.parse(response);
            // On a non-zero parse result, only the server message is shown and the user stays on
            // this screen.
            if(ret != 0) {
                InformationBox.getInstance().Toast(getActivity(), dataParser.getMessage());
            } else {
                // On success, AccountSecurityFragment is set as FragmentSwitcher's next fragment
                // before ModuleActivity starts with FLAG_ACTIVITY_CLEAR_TOP.
                Intent intent = new Intent(getActivity(), ModuleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseFragment fragment = new AccountSecurityFragment();
                FragmentSwitcher.getInstance().setNextFragment(fragment);
                startActivity(intent);
            }
        }
    }
}
