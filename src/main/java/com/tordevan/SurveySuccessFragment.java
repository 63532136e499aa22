/*
 * Inflates the success layout and wires its finish button to end the hosting activity;
 * getStatisticalReportParam names the page for statistics reporting.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tordevan.base.ui.BaseFragment;

/**
 * 问卷调查成功页
 */
public class SurveySuccessFragment extends BaseFragment.BaseFragmentWithStatistics {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_success, container, false);

        setRootView(view);
        init();
        return view;
    }

    private void init() {
        Button finishBtn = (Button) mRootView.findViewById(R.id.btn_finish);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes the whole activity, not only this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public ReportParam getStatisticalReportParam() {

        ReportParam reportParam = new ReportParam();
        reportParam.mName = "surveySuccessFragment";

        return reportParam;
    }

}
