/*
 * Shows one survey question as three cyclic wheels for year, month and day, and stores the chosen
 * date as "year-month-day" in the question's first option. newInstance passes the question wrapper
 * as a Serializable argument. init preselects the wheels from any saved answer, falling back to
 * month index 5 and year 1990. One shared listener rewrites the answer when any wheel changes and,
 * for year or month changes, rebuilds the day wheel through updateDays so it matches the month's
 * length.
 */
package com.tordevan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.ui.BaseFragment;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SurveyBirthdayFragment extends BaseFragment.BaseFragmentWithStatistics {

	private SurveyFragment.SurveyQuestionWrapper mSurveyQuestionWrapper;

	private WheelView mYearWheelView;
	private WheelView mMonthWheelView;
	private WheelView mDayWheel;
	private int optionYear = 0;
	private int optionMonth = 0;
	private int optionDay = 0;
	private OnWheelChangedListener listener;

	public static SurveyBirthdayFragment newInstance(SurveyFragment.SurveyQuestionWrapper surveyQuestionWrapper) {
		SurveyBirthdayFragment surveyBirthdayFragment = new SurveyBirthdayFragment();
		Bundle args = new Bundle();
		args.putSerializable("surveyQuestion", surveyQuestionWrapper);
		surveyBirthdayFragment.setArguments(args);
		return surveyBirthdayFragment;
	}

	@Override
	public BaseFragment.ReportParam getStatisticalReportParam() {
		BaseFragment.ReportParam reportParam = new BaseFragment.ReportParam();
		// Name under which this screen is reported to statistics.
		reportParam.mName = "surveyBirthdayFragment";
		return reportParam;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_survey_birthday, container, false);
		setRootView(view);
		mSurveyQuestionWrapper = (SurveyFragment.SurveyQuestionWrapper) getArguments().getSerializable("surveyQuestion");
		init();
		return view;

	}

	private void init() {
		TextView titleName = (TextView) mRootView.findViewById(R.id.text_survey_title);
		mYearWheelView = (WheelView) mRootView.findViewById(R.id.year);
		mMonthWheelView = (WheelView) mRootView.findViewById(R.id.month);
		mDayWheel = (WheelView) mRootView.findViewById(R.id.day);
		titleName.setText(mSurveyQuestionWrapper.getQuestion().getRealTitle());

		mYearWheelView.setCyclic(true);
		mMonthWheelView.setCyclic(true);
		mDayWheel.setCyclic(true);
		mYearWheelView.setVisibleItems(3);
		mMonthWheelView.setVisibleItems(3);
		mDayWheel.setVisibleItems(3);
		mYearWheelView.setCenterLine(true);
		mMonthWheelView.setCenterLine(true);
		mDayWheel.setCenterLine(true);


		listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The year wheel starts at the current year minus 60, so item 0 is that year and
				// item 60 is the current year.
				int year_num = Calendar.getInstance().get(Calendar.YEAR)-60 + mYearWheelView.getCurrentItem();
				// 月份滚轮从0开始，存储为1-12，所以要加一
				int month_num = mMonthWheelView.getCurrentItem() + 1;
				// 日期由于没有几号，是从1号开始， 所以要加一
				int day_num = mDayWheel.getCurrentItem() + 1;

				((SurveyFragment.SurveyOptionItem) mSurveyQuestionWrapper.getOptions().get(0)).setContent(year_num + "-" + month_num + "-" + day_num);
				// A day change only rewrites the answer; year and month changes also rebuild the
				// day range.
				if (wheel == mYearWheelView || wheel == mMonthWheelView) {
					updateDays(mYearWheelView, mMonthWheelView, false);
				}
			}
		};

		SurveyFragment.SurveyOptionItem option = (SurveyFragment.SurveyOptionItem) mSurveyQuestionWrapper.getOptions().get(0);
		String content = option.getContent();
		if (!TextUtils.isEmpty(content)) {
			// Expects three dash-separated integers such as "1990-6-1". Fewer parts or non-numeric
			// text throws here.
			String ymd[] = content.split("-");
			optionYear = Integer.parseInt(ymd[0]);
			optionMonth = Integer.parseInt(ymd[1]);
			optionDay = Integer.parseInt(ymd[2]);
		}
		Calendar calendar = Calendar.getInstance();
		String [] month = getResources().getStringArray(R.array.date_month);
		ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter(getActivity(),month);
		monthAdapter.setItemTextResource(R.id.text_date);
		monthAdapter.setItemResource(R.layout.view_survey_date_item);
		mMonthWheelView.setViewAdapter(monthAdapter);
		// Stored months are 1 to 12 and wheel items 0 to 11, so month 3 selects item 2; no saved
		// month selects item 5.
		mMonthWheelView.setCurrentItem(optionMonth == 0 ? 5 : optionMonth - 1);
		mMonthWheelView.addChangingListener(listener);

		int curYear = calendar.get(Calendar.YEAR);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(getActivity(), curYear-60, curYear, "%s");
		numericWheelAdapter.setItemTextResource(R.id.text_date);
		numericWheelAdapter.setItemResource(R.layout.view_survey_date_item);
		mYearWheelView.setViewAdapter(numericWheelAdapter);
		// Index is the year minus the wheel's start year. With no saved year, 1990 is used.
		mYearWheelView.setCurrentItem((optionYear == 0 ? 1990 : optionYear)-(curYear-60));
		mYearWheelView.addChangingListener(listener);
		// true makes updateDays select the saved day instead of keeping the wheel's current item.
		updateDays(mYearWheelView, mMonthWheelView,true);

	}

	/**
	 * 更新天数
	 *
	 * @param year
	 * @param month
	 */
	private void updateDays(WheelView year, WheelView month,boolean isinitTime) {
		// The day is set to 1 before changing year and month so a lenient Calendar cannot roll
		// over. Starting on the 31st and setting February would otherwise land in March.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-60 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// 确定最新月份天数
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(getActivity(), 1, maxDays, "%s");
		numericWheelAdapter.setItemTextResource(R.id.text_date);
		numericWheelAdapter.setItemResource(R.layout.view_survey_date_item);
		mDayWheel.setViewAdapter(numericWheelAdapter);
		// Clamps the selected day to the new month's length. Day 31 followed by a switch to April
		// gives 30, which is item 29.
		int curDay = Math.min(maxDays, mDayWheel.getCurrentItem() + 1);
		if(isinitTime)
			mDayWheel.setCurrentItem(optionDay == 0 ? curDay - 1 : optionDay - 1);
		else
			mDayWheel.setCurrentItem(curDay - 1);
		mDayWheel.addChangingListener(listener);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time this page becomes visible, SurveyFragment is asked to update the bottom bar
		// with true.
		if (isVisibleToUser) {
			SurveyFragment.updateBottom(getActivity(), true);
		}
	}
}
