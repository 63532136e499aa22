/*
 * Builds the dialog-style login screen. onCreateView inflates the layout, stores it as the root
 * view and then runs initUI, which wires up the controls. The account/password button goes to
 * LoginButtonOnClickListener and the third-party rows go to ThirdPartyLoginClickListener. The
 * forgot-password and dynamic-code links open a new fragment inside DialogLoginActivity through
 * FragmentSwitcher. A saved user name and password are read from shared preferences to pre-fill
 * the inputs, and each handler defined here reports a "Click" event through StatisticsDataHelper
 * after doing its work.
 */
package com.tordevan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.tordevan.base.ActivityManager;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;

/**
 *
 * 弹窗形式的登录界面
 */
public class DialogLoginFragment extends LoginFragment {

    /**
     * Set in initUI to the user-name input of the inflated layout.
     */
    private EditText mEditUser;

    /**
     * Set in initUI to the password input of the inflated layout.
     */
    private EditText mEditPassWord;


    /**
     * @see android.support.v4.app.Fragment#onCreateView(LayoutInflater,
     *      ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_dialog_login, container,
                false);
        // Must come before initUI, which looks up every control through mRootView.
        setRootView(v);
        initUI();
        return v;
    }

    @Override
    protected void initUI() {
        // Runs first so the footer bar is hidden before any control of this dialog is wired.
        FooterBar.hideFooterBar(getActivity());
        // ShareSDK is initialised with the hosting activity before the third-party rows receive
        // their listeners.
        ShareSDK.initSDK(getActivity());
        isShortcutLogin = true;
        // 登录按钮
        View view = mRootView.findViewById(R.id.btn_login);
        // The clicked view is what the listener receives, so tagging the button with the inflated
        // root gives the handler a route back to this layout.
        view.setTag(mRootView);
        view.setOnClickListener(new LoginButtonOnClickListener("登录（弹窗）-登录按钮"));

        mEditUser = (EditText) mRootView.findViewById(R.id.et_userName);
        mEditPassWord = (EditText) mRootView.findViewById(R.id.et_password);

        GlobalInfo.AppConfig config = GlobalInfo.getInstance().getConfig();
        // Reflects the stored auto-login setting from the app config in the UI before the user can
        // act.
        initAutoLoginStatus(config.mIsAutoLogin);

        view = mRootView.findViewById(R.id.layout_login_wechat);
        view.setOnClickListener(new ThirdPartyLoginClickListener("登录（弹窗）-第三方登录:"));
        // When Utility.isAvilible reports false for this package, the row gets the alternate icon
        // and is disabled. The listener stays attached, but a disabled view delivers no clicks.
        if (!Utility.isAvilible(GlobalInfo.getInstance().getApplicationContext(), "com.tencent.mm")) {
            ((ImageView) mRootView.findViewById(R.id.img_wx)).setImageResource(R.drawable.dsf_wx2);
            view.setEnabled(false);
        }

        view = mRootView.findViewById(R.id.layout_login_sina);
        // This row has no availability check, so it is always enabled.
        view.setOnClickListener(new ThirdPartyLoginClickListener("登录（弹窗）-第三方登录:"));

        view = mRootView.findViewById(R.id.layout_login_taobao);
        view.setOnClickListener(new ThirdPartyLoginClickListener("登录（弹窗）-第三方登录:"));
        // Same availability rule as the row above: a false result swaps in dsf_tb2 and disables
        // the row.
        if (!Utility.isAvilible(GlobalInfo.getInstance().getApplicationContext(), "com.taobao.taobao")) {
            ((ImageView) mRootView.findViewById(R.id.img_tb)).setImageResource(R.drawable.dsf_tb2);
            view.setEnabled(false);
        }

        view = mRootView.findViewById(R.id.layout_login_qq);
        view.setOnClickListener(new ThirdPartyLoginClickListener("登录（弹窗）-第三方登录:"));
        // Same availability rule again, with dsf_qq2 as the alternate icon.
        if (!Utility.isAvilible(GlobalInfo.getInstance().getApplicationContext(), "com.tencent.mobileqq")) {
            ((ImageView) mRootView.findViewById(R.id.img_qq)).setImageResource(R.drawable.dsf_qq2);
            view.setEnabled(false);
        }

        view = mRootView.findViewById(R.id.layout_login_zhifubao);
        // Like the other row without a check, this one is always clickable.
        view.setOnClickListener(new ThirdPartyLoginClickListener("登录（弹窗）-第三方登录:"));

        // 忘记密码
        view = mRootView.findViewById(R.id.tv_password_forgotten);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DialogLoginActivity.class);
                // With CLEAR_TOP, if DialogLoginActivity is already in the task, the activities
                // above it are removed instead of a second copy being stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseFragment baseFragment = new DialogForgetPasswordFragment();
                // The new fragment and the prepared intent go to FragmentSwitcher together, so the
                // forgot-password screen opens inside DialogLoginActivity.
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(),
                        baseFragment, i);
                // The click is reported only after the navigation call returns.
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "登录（弹窗）-忘记密码");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        // 动态码登录
        view = mRootView.findViewById(R.id.tv_dynamicCodeLogin);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DialogLoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same navigation pattern as forgot-password, but it pushes the dynamic-code entry
                // fragment.
                BaseFragment baseFragment = new DialogDynamicCodeLoginFragmentPre();
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(),
                        baseFragment, i);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "登录（弹窗）-动态验证码登录");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        // 是否保存过用户名
        EditText etUserName = (EditText) mRootView.findViewById(R.id.et_userName);
        // TextUtils.isEmpty treats both null and "" as not saved, so the field keeps its layout
        // default in either case.
        String preferenceUserName = GlobalInfo.getSharePreference(getActivity(), "userName");
        if (!TextUtils.isEmpty(preferenceUserName)) {
            etUserName.setText(preferenceUserName);
        }
        // 是否保存过密码
        EditText etPassword = (EditText) mRootView.findViewById(R.id.et_password);
        // Same rule for the password: a missing or empty stored value leaves the input as
        // inflated.
        String preferencePassword = GlobalInfo.getSharePreference(getActivity(), "password");
        if (!TextUtils.isEmpty(preferencePassword)) {
            etPassword.setText(preferencePassword);
        }

        // "其它方式登录"
        view = mRootView.findViewById(R.id.layout_other_login);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View otherLoginView = mRootView.findViewById(R.id.layout_other_login_view);
                ImageView iv = (ImageView) mRootView.findViewById(R.id.img_show_other_type_status);
                // This acts as a toggle. A tap while the panel is visible hides it and shows
                // shouqi_3x; a tap while it is hidden or gone shows it and sets zhangkai_3x.
                if (otherLoginView.getVisibility() == View.VISIBLE) {
                    otherLoginView.setVisibility(View.GONE);
                    iv.setImageResource(R.drawable.shouqi_3x);
                } else {
                    otherLoginView.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.zhangkai_3x);
                }
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "登录（弹窗）-其它方式登录按钮");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        view = mRootView.findViewById(R.id.layout_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole DialogLoginActivity is closed through ActivityManager rather than only
                // popping this fragment, so the dialog flow ends.
                ActivityManager.getActivityUtil().finish(DialogLoginActivity.class);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "登录（弹窗）-关闭");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
    }

}
