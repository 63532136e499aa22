/*
 * Offers two actions for the balance payment password. Change sets a reset flag and this fragment
 * as the return target in BalancePasswordConfirmFragment's static state. It then opens
 * BalancePasswordChangeFragment in ChangePasswordActivity. Forget shows a dialog: its positive
 * button, labelled cancel, has no listener, and its negative button, labelled contact us, opens
 * customer service. Each click also reports a click event to StatisticsDataHelper.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.FragmentSwitcher;

public class AccountBalanceSecurityFragment extends BaseFragment {
    private View modifyBalancePassword;
    private View forgetBalancePassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_balance_security, container, false);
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
     * Both rows are bound to listeners here; nothing else on this screen is set up.
     */
    private void initUI() {
        modifyBalancePassword = mRootView.findViewById(R.id.layout_reset_balance_password);
        forgetBalancePassword = mRootView.findViewById(R.id.layout_forget_balance_password);

        modifyBalancePassword.setOnClickListener(new ChangeBalancePasswordOnClickListener());
        forgetBalancePassword.setOnClickListener(new ForgetBalancePasswordOnClickListener());

    }

    private class ChangeBalancePasswordOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View clickedView) {
            // The static flag and return fragment are set before the new activity is started with
            // the change fragment.
            BalancePasswordConfirmFragment.setIsReset(true);
            BalancePasswordConfirmFragment.setReturnFragment(AccountBalanceSecurityFragment.this);
            BaseFragment fragment = new BalancePasswordChangeFragment();
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(clickedView.getContext(), fragment, ChangePasswordActivity.class);
            StatisticsDataHelper.EventClickReportData eventReportData = new StatisticsDataHelper.EventClickReportData("Click");
            eventReportData.appendParam("Click", "余额支付帐号安全-修改密码");
            StatisticsDataHelper.getInstance().report(eventReportData);
        }

    }

    private class ForgetBalancePasswordOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View clickedView) {
            CommonDialogView dialogView = new CommonDialogView(getActivity());
            dialogView.setContent(getString(R.string.balance_password_get_back));
            // The cancel label sits on the positive button with a null listener, while contact us
            // sits on the negative button.
            dialogView.setPositiveButton(getString(R.string.cancel), null);
            dialogView.setNegativeButton(getString(R.string.balance_password_contact_us), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opens customer service with the current activity, then reports a separate
                    // click event for this button.
                    UIHelper.gotoAutoCustomServer(getActivity());
                    StatisticsDataHelper.EventClickReportData eventReportData = new StatisticsDataHelper.EventClickReportData("Click");
                    eventReportData.appendParam("Click", "余额支付帐号安全-联系客服");
                    StatisticsDataHelper.getInstance().report(eventReportData);
                }
            });
            dialogView.show();
            // The forget event is reported as soon as the dialog opens, whether or not the user
            // then contacts customer service.
            StatisticsDataHelper.EventClickReportData eventReportData = new StatisticsDataHelper.EventClickReportData("Click");
            eventReportData.appendParam("Click", "余额支付帐号安全-忘记密码");
            StatisticsDataHelper.getInstance().report(eventReportData);
        }

    }

}
