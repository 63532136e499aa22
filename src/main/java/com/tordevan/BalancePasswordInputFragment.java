/*
 * First step of setting the balance payment password. It collects a full digit password and
 * enables the next button. On click it opens BalancePasswordConfirmFragment in a new
 * ChangePasswordActivity with that password as its "password" argument, then reports a click
 * statistic.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.numberpassword.NumberPasswordEditText;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;

/**
 * Description:
 * 余额密码输入第一步
 */

public class BalancePasswordInputFragment extends BaseFragment {

    private TextView textView;	// 下一步按钮
    private NumberPasswordEditText passwordEditText;	// 密码数字输入框
    /**
     * Holds the last complete input; null after the field is reset, while the button is disabled.
     */
    private String password;	// 密码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_input_balance_password, container, false);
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
        passwordEditText = (NumberPasswordEditText) mRootView.findViewById(R.id.numberpassword);
        textView = (TextView) mRootView.findViewById(R.id.tv_balance_input);

        // 密码监听
        passwordEditText.setmCompletePasswordInput(new NumberPasswordEditText.OnCompletePasswordInput() {
            @Override
            public void complete(String value) {
                // Called once every digit is filled in; the value is kept to hand on to the next
                // step.
                password = value;
                textView.setEnabled(true);
            }

            @Override
            public void onReset() {
                // Disabling the button on reset means a click can only pass a complete password.
                textView.setEnabled(false);
                password = null;
            }
        });

        // 下一步按钮监听
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseFragment fragment = new BalancePasswordConfirmFragment();
                Bundle bundle = new Bundle();
                // The confirm fragment reads this key in onCreate and compares the re-entered
                // digits against it.
                bundle.putString("password", password);
                fragment.setArguments(bundle);
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment, ChangePasswordActivity.class);

                // The click statistic is reported after the new activity has been requested.
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "余额支付密码修改-（新密码）下一步");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
    }

}
