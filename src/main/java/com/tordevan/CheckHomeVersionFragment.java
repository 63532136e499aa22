/*
 * Shows a waiting screen while the home type loads, then goes to home. onCreateView registers a
 * listener with the HomeTypeManager singleton and starts the load; each onVersionUpdate sends the
 * activity home whatever type it reports. onDestroy removes the listener so the singleton no
 * longer holds this fragment's inner class.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.BaseFragment;

public class CheckHomeVersionFragment extends BaseFragment.BaseFragmentWithStatistics {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_check_home_version,
                container, false);
        setRootView(rootView);
        loadTypeInfoOfHome();
        return rootView;
    }

    private void loadTypeInfoOfHome() {
        // The listener is set before the load starts so the result has a receiver.
        HomeTypeManager.getInstance().setTypeUpdateListener(
                new CheckHomeTypeUpdateListener());
        HomeTypeManager.getInstance().loadHomeType();
    }

    public class CheckHomeTypeUpdateListener implements
            HomeTypeManager.HomeTypeUpdateListener {

        @Override
        public void onVersionUpdate(int type) {
            // The reported type is ignored; any update leads home.
            UIHelper.goToHome(getActivity());
        }

    }

    @Override
    public void onDestroy() {
        HomeTypeManager.getInstance().setTypeUpdateListener(null);
        super.onDestroy();
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam reportParam = new BaseFragment.ReportParam();
        // Name under which this screen is reported to statistics.
        reportParam.mName = "checkHomeVersion";
        return reportParam;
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
        mDialogLoadingDataView.show();
    }
}
