/*
 * Collects either a phone number with a selected country area code or an email address, asks the
 * server to send a registration code, and on success opens RegisterCompleteFragment in a new
 * activity. onCreateView picks the domestic or international layout, and initUI wires the views.
 * The country list is requested as soon as the views exist, and its first entry is selected
 * automatically through LoadCountryDataListener; every later request needs that selection. The
 * next button posts to "checkcode" for phone or to the email captcha endpoint for email. Each
 * response listener first closes the shared loading dialog, then either moves on, shows the server
 * message, or offers the "already registered" dialog. Between onCreate and onDestroy the fragment
 * listens for login status and finishes its activity when a login happens.
 */
package com.tordevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import java.util.List;

import org.json.JSONObject;

/**
 * mIsInternationalVersion and mRootView are not declared here, so they come from the superclass
 * chain. The LoginStatusListener methods below react to login events raised outside this screen.
 */
public class RegisterRequestCodeFragment extends ThirdLoginBaseFragment implements LoginStatusManager.LoginStatusListener {

    // 1 = register by phone, 2 = register by email
    protected int mCurrentRegisterType = RegisterCompleteFragment.REGISTER_TYPE_PHONE;
    /**
     * These four views exist only in the international layout and stay null in the domestic one;
     * only initInternationalView assigns them.
     */
    protected TextView mRegisterViaPhone;
    protected TextView mRegisterViaEmail;
    private View mLayoutInputPhone;
    private EditText mInputEmail;

    protected View mLayoutSelectCountry;
    protected TextView mCountryName;
    protected TextView mCountryCode;
    protected EditText mInputPhone;

    protected SelectCountry mSelectCountry = null;
    /**
     * Stays null until the country list loads or the user picks a country. The button handler and
     * requestRegisterCode both refuse to send while it is null.
     */
    protected SelectCountry.RegisterCountryModel mCurrSelectCountry = null;

    /**
     * Its enabled state is driven only by updateRegisterBtnStatus, from the text watchers and the
     * tab clicks.
     */
    protected TextView mRegisterNext;

    /**
     * Server error code meaning "already registered", compared in both response listeners; any
     * other non-zero code only shows the server message.
     */
    public static int HAS_REGISTER_CODE = 8010;

    private ImageView mAgreeProtocol;
    private TextView mProtocol;
    /**
     * Starts true, so the agreement counts as accepted until the user taps the checkbox. It is
     * checked only for phone registration.
     */
    private boolean mIsAgreeProtocol=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy; without the removal the manager would keep
        // calling a destroyed fragment.
        LoginStatusManager.getInstance().addListener(this);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = R.layout.fragment_register_request_code;
        // The international layout adds the email input and the email/phone tabs on top of the
        // common views.
        if (mIsInternationalVersion) {
            layout = R.layout.fragment_register_request_code_international;
        }

        View v = inflater.inflate(layout, container, false);
        // Must run before initUI, because every findViewById there goes through mRootView.
        setRootView(v);

        initUI();


        return v;
    }

    protected void initUI() {
        // Runs for both layouts, so both must contain the country, phone and next-button IDs used
        // in initCommonView.
        initCommonView();
        
        if (mIsInternationalVersion) {
            // The international screen starts in email mode; the domestic one has no email input
            // and shows the agreement text instead.
            mCurrentRegisterType = RegisterCompleteFragment.REGISTER_TYPE_EMAIL;
            initInternationalView();
        }else {
            mCurrentRegisterType = RegisterCompleteFragment.REGISTER_TYPE_PHONE;
            initAgreeProtocol();
        }

        // Comes last, so that the country layout, next button and phone input it uses are already
        // assigned.
        initListener();
    }

    protected void initCommonView(){
        mLayoutSelectCountry = mRootView.findViewById(R.id.layout_selectCountry);
        mCountryName = (TextView) mRootView.findViewById(R.id.tv_selectCountry);
        mCountryCode = (TextView) mRootView.findViewById(R.id.tv_country_code);
        
        mInputPhone = (EditText) mRootView.findViewById(R.id.register_et_userName);
        mRegisterNext = (TextView) mRootView.findViewById(R.id.tv_register_next);

        View showCountryView = mRootView.findViewById(R.id.layout_showCountry);
        // "register/countries" is the path SelectCountry loads from, and showCountryView is the
        // popup it fills. Item taps come back through SelectCountryItemOnClickListener, and the
        // loaded list comes back through LoadCountryDataListener.
        mSelectCountry = new SelectCountry(getActivity(), "register/countries", showCountryView, new SelectCountryItemOnClickListener());
        mSelectCountry.setDataLoadComplete(new LoadCountryDataListener());
        mSelectCountry.requestData();
    }

    private void initAgreeProtocol(){
        mAgreeProtocol = (ImageView) mRootView.findViewById(R.id.img_agree_protocol);
        mProtocol = (TextView) mRootView.findViewById(R.id.tv_protocol);

        // Each view is null-checked because the agreement views may be absent from the inflated
        // layout.
        if(mProtocol != null){
            mProtocol.setVisibility(View.VISIBLE);
            String protocolValue1 = getString(R.string.register_agree_protocol_1);
            String protocolValue2 = getString(R.string.register_agree_protocol_2);
            mProtocol.setText(protocolValue1);
            // Only the second string is styled: underline, click handler and red color all cover
            // its full length. Appending it after the plain first string makes just that tail look
            // and act like a link.
            SpannableString spannableString = new SpannableString(protocolValue2);
            spannableString.setSpan(new UnderlineSpan(),0,protocolValue2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String Url = "http://m.store.example/helps/content/500011?ios";
                    UIHelper.gotoWebViewFragment(widget.getContext(), Url, true);
                }
            },0,protocolValue2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_red1)), 0, protocolValue2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mProtocol.append(spannableString);

            // Lets the clickable span receive touches
            mProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if(mAgreeProtocol != null){
            mAgreeProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the image for the current state, then flips the flag. Starting from
                    // true, one tap shows register_disagree and sets false; a second tap restores
                    // both.
                    if(mIsAgreeProtocol){
                        mAgreeProtocol.setImageResource(R.drawable.register_disagree);
                    }else{
                        mAgreeProtocol.setImageResource(R.drawable.register_agree);
                    }
                    mIsAgreeProtocol = !mIsAgreeProtocol;
                }
            });
        }
    }

    protected void initInternationalView(){
        mRegisterViaEmail = (TextView) mRootView.findViewById(R.id.tv_register_via_email);
        mRegisterViaPhone = (TextView) mRootView.findViewById(R.id.tv_register_via_phone);
        mInputEmail = (EditText) mRootView.findViewById(R.id.et_input_email);
        mLayoutInputPhone = mRootView.findViewById(R.id.layout_input_phone);

        mInputEmail.addTextChangedListener(new InputEmailTextWatcher());

        mRegisterViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs changes which field feeds the button. The status is recomputed
                // from the email text, so a valid phone number entered earlier does not leave the
                // button enabled for an empty email.
                mCurrentRegisterType = RegisterCompleteFragment.REGISTER_TYPE_EMAIL;
                mInputEmail.setVisibility(View.VISIBLE);
                mLayoutInputPhone.setVisibility(View.GONE);
                mRegisterViaEmail.setTextColor(getResources().getColor(R.color.text_color_red1));
                mRegisterViaEmail.setTypeface(Typeface.DEFAULT_BOLD);
                mRegisterViaPhone.setTextColor(getResources().getColor(R.color.style_background_color_black));
                mRegisterViaPhone.setTypeface(Typeface.DEFAULT);

                String email = mInputEmail.getText().toString();
                updateRegisterBtnStatus(email, RegisterCompleteFragment.REGISTER_TYPE_EMAIL);
            }
        });

        mRegisterViaPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the email tab: the phone layout becomes visible and the button status
                // is recomputed from the phone text.
                mCurrentRegisterType = RegisterCompleteFragment.REGISTER_TYPE_PHONE;
                mInputEmail.setVisibility(View.GONE);
                mLayoutInputPhone.setVisibility(View.VISIBLE);

                mRegisterViaEmail.setTextColor(getResources().getColor(R.color.style_background_color_black));
                mRegisterViaEmail.setTypeface(Typeface.DEFAULT);
                mRegisterViaPhone.setTextColor(getResources().getColor(R.color.text_color_red1));
                mRegisterViaPhone.setTypeface(Typeface.DEFAULT_BOLD);

                String phone = mInputPhone.getText().toString();
                updateRegisterBtnStatus(phone, RegisterCompleteFragment.REGISTER_TYPE_PHONE);
            }
        });
    }

    protected void initListener(){
        mLayoutSelectCountry.setOnClickListener(new SelectCountryOnClickListener());
        mRegisterNext.setOnClickListener(new RegisterButtonOnClickListener());
        // Only the phone watcher is added here; the email watcher is added in
        // initInternationalView, because the email field exists only there.
        mInputPhone.addTextChangedListener(new InputPhoneTextWatcher());
    }

    @Override
    public void onLogin(String userId, String strSessionId) {
        // Any successful login while this screen is alive closes the whole host activity, not just
        // this fragment.
        getActivity().finish();
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginStatusManager.getInstance().removeListener(this);
    }

    private class SelectCountryOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Shows the country popup and hides the keyboard so it does not cover the list.
            mSelectCountry.show();
            GlobalInfo.getInstance().hideSoftInput(getActivity());

            //统计数据
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "注册-选择区域");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    private class RegisterButtonOnClickListener implements View.OnClickListener {
        private View mRootView = null;

        @Override
        public void onClick(final View v) {
            // Applies to email registration too, even though the email request does not send the
            // area code.
            if (mCurrSelectCountry == null) {
                InformationBox.getInstance().Toast(getActivity(), getString(R.string.register_select_country));
                return;
            }

            if(mCurrentRegisterType == RegisterCompleteFragment.REGISTER_TYPE_PHONE){
                // The protocol agreement is enforced only on the phone path.
                if (!mIsAgreeProtocol) {
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.register_agree_protocol_1) + getString(R.string.register_agree_protocol_2));
                    return;
                }
                String phoneNum = mInputPhone.getText().toString();
                String countryCode = mCurrSelectCountry.areaCode;

                // An empty phone number gives a prompt instead of a request.
                if (!TextUtils.isEmpty(phoneNum)) {
                    requestRegisterCode(phoneNum, countryCode);
                }
                else {
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.register_register_prompt_input_phone));
                }
            } else if (mCurrentRegisterType == RegisterCompleteFragment.REGISTER_TYPE_EMAIL) {
                // The email path does no check here; an invalid address is held back only through
                // the button's disabled state from updateRegisterBtnStatus.
                String email = mInputEmail.getText().toString();
                requestEmailRegisterCode(email);
            }
        }
    }

    protected void requestRegisterCode(final String phoneNumber, String countryCode) {
        // Repeats the button's guard so that callers other than the button cannot reach the area
        // code lookup below with no selection.
        if (mCurrSelectCountry == null) {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.register_select_country));
            return;
        }
        
        // The body is {"username": phone, "areaCode": code}. A put failure is swallowed, and the
        // request still goes out with whatever was added.
        JSONObject object = new JSONObject();
        try {
            object.put("username", phoneNumber);
            object.put("areaCode", countryCode);
        } catch (Exception e) {

        }

        // Every response path must close this dialog: the success listener does it first and the
        // error listener after the base handling.
        showProgressDialog(getActivity());
        // The success listener gets the area code read from mCurrSelectCountry at this moment; on
        // the button path that is the same value as countryCode.
        PostRequestHelper.postJsonInfo(Request.Method.POST, "checkcode",
                new PostCheckedCodeRequestListener(getActivity(), phoneNumber, mCurrSelectCountry.areaCode), object,
                new PostCheckedCodeRequestErrorListener(getActivity()));
    }

    /**
     * Keeps the phone and area code of the request it was created for, so the next screen gets
     * them even if the inputs have changed since.
     */
    public class PostCheckedCodeRequestListener implements Response.Listener<JSONObject> {

        private Context context;
        private String phone;
        private String countryCode;

        public PostCheckedCodeRequestListener(Context context, String phone, String countryCode) {
            this.context = context;
            this.phone = phone;
            this.countryCode = countryCode;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog(">>> PostCheckedCodeRequestListener");
                // Runs before parsing, so the dialog closes even when parsing throws and the catch
                // below only logs.
                dismissDialog();

                BaseCommDataParser baseParser = new BaseCommDataParser();
                // A non-zero parse result is a server-side failure. HAS_REGISTER_CODE offers the
                // "already registered" dialog for a phone (REGISTER_TYPE_PHONE); any other code only shows the
                // server message.
                if (baseParser.parse(response) != 0) {

                    int code = baseParser.getErrorCode();
                    if (code == HAS_REGISTER_CODE) {
                        hadRegister(context, baseParser.getMessage(), phone, RegisterCompleteFragment.REGISTER_TYPE_PHONE);
                    } else {
                        InformationBox.getInstance().Toast(context, baseParser.getMessage());
                    }

                    return;
                }
                // Reached only when parse returned 0, meaning success.
                checkedCodeSuccessJump(context, phone, countryCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Positional arguments: obj[0] Context, obj[1] email. RegisterCompleteFragment gets
     * REGISTER_TYPE_EMAIL with the "email" key.
     */
    protected void checkedEmailCodeSuccessJump(Object... obj) {
        Context context = (Context) obj[0];
        String email = (String) obj[1];
        
        BaseFragment nextFragment = new RegisterCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", RegisterCompleteFragment.REGISTER_TYPE_EMAIL);
        bundle.putString("email", email);
        nextFragment.setArguments(bundle);

        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
    }

    /**
     * Positional arguments: obj[0] Context, obj[1] phone, obj[2] country area code.
     * RegisterCompleteFragment gets REGISTER_TYPE_PHONE with "phone" and "code".
     */
    protected void checkedCodeSuccessJump(Object... obj) {
        Context context = (Context) obj[0];
        String phone = (String) obj[1];
        String countryCode = (String) obj[2];
        
        BaseFragment nextFragment = new RegisterCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", RegisterCompleteFragment.REGISTER_TYPE_PHONE);
        bundle.putString("phone", phone);
        bundle.putString("code", countryCode);
        nextFragment.setArguments(bundle);

        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
    }

    protected void requestEmailRegisterCode(String email){
        // post json
        String url = "captcha/sendRegisterEmailCaptcha?" + "email=" + Uri.encode(email);
        try {
            showProgressDialog(getActivity());
            // The null body means only the URL carries data. The catch covers exceptions thrown
            // while building or queueing the request, not server errors.
            PostRequestHelper.postJsonInfo(Request.Method.POST, url,
                    new PostEmailCheckedCodeRequestListener(getActivity(), email), null,
                    new PostCheckedCodeRequestErrorListener(getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the phone listener, but the "already registered" dialog is given
     * REGISTER_TYPE_EMAIL, so it leads to the normal login.
     */
    public class PostEmailCheckedCodeRequestListener implements Response.Listener<JSONObject> {
        private Context context;
        private String email;

        public PostEmailCheckedCodeRequestListener(Context context, String email) {
            this.context = context;
            this.email = email;
        }
        
        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog(">>> PostCheckedCodeRequestListener");
                dismissDialog();

                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0) {

                    int code = baseParser.getErrorCode();
                    if (code == HAS_REGISTER_CODE) {
                        hadRegister(context, baseParser.getMessage(), email, RegisterCompleteFragment.REGISTER_TYPE_EMAIL);
                    } else {
                        InformationBox.getInstance().Toast(context, baseParser.getMessage());
                    }

                    return;
                }
                
                checkedEmailCodeSuccessJump(context, email);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so it holds no reference to the fragment. The base class does the error reporting,
     * and dismissDialog then closes the loading dialog opened before the request.
     */
    public static class PostCheckedCodeRequestErrorListener extends VolleyResponseErrorListener {
        public PostCheckedCodeRequestErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            dismissDialog();
        }

    }

    private class InputPhoneTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field instead of s; both hold the same text, and the result toggles the
            // next button.
            String phone = mInputPhone.getText().toString();
            updateRegisterBtnStatus(phone, RegisterCompleteFragment.REGISTER_TYPE_PHONE);
        }

    }

    private class InputEmailTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Validates the whole current text on every edit, so the button enables only once the
            // address passes isAvailableEmail.
            String email = mInputEmail.getText().toString();
            updateRegisterBtnStatus(email, RegisterCompleteFragment.REGISTER_TYPE_EMAIL);
        }
    }

    private class SelectCountryItemOnClickListener implements SelectCountry.OnSelectCountryItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, Object arg3) {
            // arg3 is the clicked item, cast to the country model; selecting it fills the country
            // views and stores it for the requests.
            final SelectCountry.RegisterCountryModel countryModel = (SelectCountry.RegisterCountryModel) arg3;
            updateCountry(countryModel);

            // Hides the popup after a pick; it is shown again only through
            // SelectCountryOnClickListener.
            mRootView.findViewById(R.id.layout_showCountry).setVisibility(View.GONE);
        }
    }

    /**
     * Entry point used from other screens: opens a new instance of this fragment inside
     * LoginActivity. The click is reported to statistics only when a non-empty report value was
     * given.
     */
    public static class GoRegisterClickListener implements View.OnClickListener {
        private String reportValue;

        public GoRegisterClickListener(String reportValue) {
            this.reportValue = reportValue;
        }

        @Override
        public void onClick(View v) {
            BaseFragment baseFragment = new RegisterRequestCodeFragment();
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), baseFragment, LoginActivity.class);

            if (!TextUtils.isEmpty(this.reportValue)) {
                //统计数据
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", this.reportValue);
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * Opens the same agreement page as the clickable span in initAgreeProtocol, and also reports
     * the click.
     */
    public static class UserProtocol implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            String Url = "http://m.store.example/helps/content/500011?ios";
            UIHelper.gotoWebViewFragment(v.getContext(), Url, true);
             //统计数据
             StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
             reportData.appendParam("Click", "注册-用户协议");
             StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * REGISTER_TYPE_PHONE opens the dynamic-code login prefilled with the phone,
     * REGISTER_TYPE_EMAIL opens the normal login, and any other type only finishes. The context
     * must be able to host an AlertDialog. Cancel just dismisses.
     */
    public static void hadRegister(Context context, String Message, String phoneName, int type) {

        // The positive button routes by type. In every case it then finishes the context when it
        // is an Activity, so the registration screen closes after the jump.
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name)).setMessage(Message)
                .setPositiveButton(context.getString(R.string.register_register_to_dynamicLogin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(type == RegisterCompleteFragment.REGISTER_TYPE_PHONE){
                            BaseFragment nextFragment = new DynamicCodeLoginFragmentPre();
                            Bundle args = new Bundle();
                            args.putString("phone", phoneName);
                            nextFragment.setArguments(args);

                            FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
                        }else if(type == RegisterCompleteFragment.REGISTER_TYPE_EMAIL){
                            BaseFragment nextFragment = new LoginFragment();
                            FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
                        }
                        
                        // A non-activity context, such as an application context, has nothing to
                        // finish and is left alone.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                }).setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    /**
     * Both helpers go through the shared InformationBox singleton. dismissDialog is static so that
     * the static error listener can call it.
     */
    protected static void showProgressDialog(Context context) {
        InformationBox.getInstance().showLoadingDialog(context);
    }

    private static void dismissDialog() {
        InformationBox.getInstance().dismissLoadingDialog();
    }

    public void updateCountry(SelectCountry.RegisterCountryModel model) {
        mCurrSelectCountry = model;
        // For a model with code "us" and areaCode "1", the views show "US" and "+1".
        mCountryName.setText(model.code.toUpperCase());
        mCountryCode.setText("+" + model.areaCode);
    }
    
    /**
     * REGISTER_TYPE_PHONE enables the button for any non-empty text. REGISTER_TYPE_EMAIL also
     * requires a valid email address. Other types leave the button unchanged.
     */
    private void updateRegisterBtnStatus(String input, int type){
        if(type == RegisterCompleteFragment.REGISTER_TYPE_PHONE){
            if (!TextUtils.isEmpty(input)) {
                mRegisterNext.setEnabled(true);
            }
            else {
                mRegisterNext.setEnabled(false);
            }
        }else if(type == RegisterCompleteFragment.REGISTER_TYPE_EMAIL){
            // Both checks must pass; an empty string is rejected before isAvailableEmail is
            // called.
            if (!TextUtils.isEmpty(input) && RegisterCompleteFragment.isAvailableEmail(getActivity(), input)) {
                mRegisterNext.setEnabled(true);
            }
            else {
                mRegisterNext.setEnabled(false);
            }
        }
    }

    protected class LoadCountryDataListener implements SelectCountry.OnCountryDataLoadComplete{

        @Override
        public void onComplete(List<SelectCountry.RegisterCountryModel> countryModels) {
            // Auto-selects the first country so the button works without a manual pick. A null or
            // empty list leaves mCurrSelectCountry unchanged, so it can still be null and a click
            // then only shows the select-country toast.
            if (countryModels != null && countryModels.size() > 0) {
                updateCountry(countryModels.get(0));
            }
        }
    }
}
