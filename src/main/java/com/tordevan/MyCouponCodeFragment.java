/*
 * Lets the user type a coupon code and submit it for exchange, and also closes the screen from the
 * title bar or back button. A code stored with setCouponCode before the view is built is filled
 * into the field by initUI. Submitting an empty field shows a hint; otherwise
 * CouponCodeExchangeRequestHelper posts the code, shows a loading dialog and reports a statistics
 * event. Its response listener dismisses the dialog, then either shows the server's message or
 * broadcasts a UI update.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.NewCommonTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponCodeFragment extends BaseFragment {

    private EditText mCouponText;
    /**
     * Read only in initUI, so setCouponCode must be called before onCreateView for the code to
     * appear in the field.
     */
    private String mCouponCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_coupon_code,
                container, false);
        setRootView(v);

        initUI();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initUI() {

        //提交优惠券兑换
        View view = mRootView.findViewById(R.id.CouponBtn);
        view.setOnClickListener(new CommitCouponCodeClickListener());

        //我的优惠券
        NewCommonTitleBar titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_my_coupon);
        // The title bar's right view leads back to the coupon list by closing this screen and
        // broadcasting an update.
        view = titleBar.getRightView();
        view.setOnClickListener(new MyCouponClickListener());

        view = mRootView.findViewById(R.id.layout_back);
        view.setOnClickListener(new BackClickListener());

        mCouponText = (EditText) mRootView.findViewById(R.id.CouponText);

        if(mCouponCode != null){
            mCouponText.setText(mCouponCode);
        }
    }

    private class CommitCouponCodeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            String code = mCouponText.getText().toString();

            // TextUtils.isEmpty catches null and "" only, so a code of spaces is still sent.
            if (TextUtils.isEmpty(code))
            {
                // 空兑换码提示
                InformationBox.getInstance().Toast(MyCouponCodeFragment.this.getActivity(), getString(R.string.orders_filling_coupon_input_code));
            }
            else {

                // The helper holds no state; the clicked view's context is used to show the
                // loading dialog.
                CouponCodeExchangeRequestHelper exchangeHelper = new CouponCodeExchangeRequestHelper();
                exchangeHelper.exchangeCode(v.getContext(), code);
            }
        }
    }

    public void setCouponCode(String code){
        mCouponCode = code;
    }

    public String getCouponCode(){
        return mCouponCode;
    }

    private class MyCouponClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // finish only schedules the close, so getActivity still returns the activity used for
            // the broadcast on the next line.
            getActivity().finish();
            BaseFragment.sendUpdateUIReceiver(getActivity());
            //添加埋点－－使用优惠卷-我的优惠卷
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "使用优惠券-我的优惠券");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    private class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            MyCouponCodeFragment.this.getActivity().finish();
        }
    }

    /**
     * The new activity is started from this one before it finishes, so there is still a live
     * activity to start it from.
     */
    public void GoMyCouponFragment()
    {
        MyCouponFragment fragment = new MyCouponFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(
                this.getActivity(), fragment);
        this.getActivity().finish();
    }

    @Override
    protected void onReload() {

        super.onReload();
        // Reload clears the entered code and closes the screen instead of refetching anything.
        mCouponText.setText("");

        getActivity().finish();
    }

    public static class CouponCodeExchangeRequestHelper
    {
        public void exchangeCode(Context context, String code)
        {
            // The request body is a single field, e.g. code "ABC" gives {"couponCode":"ABC"}.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("couponCode", code);

                // The dialog is dismissed in ReadCouponCodeEnchangeListener, which is the only
                // listener passed with this request.
                InformationBox.getInstance().showLoadingDialog(context);
                PostRequestHelper.postJsonInfo(Request.Method.POST, "/user/coupon/exchange", new ReadCouponCodeEnchangeListener(), jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            //优惠卷提交兑换添加埋点
            //使用优惠卷-确定
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            // This report sits outside the try, so it is sent even when building the request
            // failed.
            reportData.appendParam("Click", "使用优惠券-确定");
            StatisticsDataHelper.getInstance().report(reportData);
        }

        public static class ReadCouponCodeEnchangeListener implements Response.Listener<JSONObject>
        {
            @Override
            public void onResponse(JSONObject response) {

                InformationBox.getInstance().dismissLoadingDialog();

                BaseCommDataParser  baseParser = new BaseCommDataParser();

                // The listener is static and holds no fragment, so the toast uses the application
                // context; a non-zero result shows the server's message.
                if (baseParser.parse(response) != 0) {

                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(GlobalInfo.getInstance().getApplicationContext(), baseParser.getMessage());
                }
                else
                {
                    // On success there is no toast; screens are told to refresh through the update
                    // broadcast.
                    BaseFragment.sendUpdateUIReceiver(GlobalInfo.getInstance().getApplicationContext());

                }
            }

        }
    }
}
