/*
 * Shows the settings About screen: the fragment inflates a layout of five rows, hides the footer
 * bar, and handles every row click itself. The about row opens AboutUsFragment in a new activity,
 * and the other four open fixed web pages. Every click sends one statistics event that carries the
 * row's label.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;

public class SettingAboutFragment extends BaseFragment.BaseFragmentWithStatistics implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_about, container, false);
        // setRootView comes before initUI, which finds the rows through mRootView.
        setRootView(v);
        initUI();
        FooterBar.hideFooterBar(getActivity());
        return v;
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam param = new BaseFragment.ReportParam();
        // Name under which this screen is reported to statistics.
        param.mName = "settingAbout";
        return param;
    }

    private void initUI() {
        mRootView.findViewById(R.id.layout_about).setOnClickListener(this);
        mRootView.findViewById(R.id.layout_brand_join).setOnClickListener(this);
        mRootView.findViewById(R.id.layout_cosmos_plan).setOnClickListener(this);
        mRootView.findViewById(R.id.layout_beauty_group_standard).setOnClickListener(this);
        mRootView.findViewById(R.id.layout_point_level_rule).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built before the switch so each branch only appends its label under the "Click" key. A
        // click from a view not listed below still sends the event, with no label.
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");

        switch (v.getId()) {
            case R.id.layout_about:
                BaseFragment aboutFragment = new AboutUsFragment();
                // Unlike the other rows, this opens a native fragment pushed into a new activity
                // instead of a web page.
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), aboutFragment);

                reportData.appendParam("Click", "关于-关于我们");
                break;
            case R.id.layout_beauty_group_standard:
                UIHelper.gotoWebViewFragment(getActivity(), "http://act.example/web/about/app/beauty.html", true);

                reportData.appendParam("Click", "关于-美圈社区规范");
                break;
            case R.id.layout_point_level_rule:
                UIHelper.gotoWebViewFragment(getActivity(), "http://act.example/web/about/app/integral.html", true);

                reportData.appendParam("Click", "关于-积分等级");
                break;
            case R.id.layout_brand_join:
                UIHelper.gotoWebViewFragment(getActivity(), "http://act.example/web/about/brand-settled/index.html", true);

                reportData.appendParam("Click", "关于-品牌入驻");
                break;
            case R.id.layout_cosmos_plan:
                UIHelper.gotoWebViewFragment(getActivity(), "http://act.example/web/about/cosmos/index.html", true);

                reportData.appendParam("Click", "关于-百川计划");
                break;
        }

        StatisticsDataHelper.getInstance().report(reportData);
    }
}
