/*
 * Extends WebViewFragment with a search bar and a search head view, reporting each button click as
 * a statistics event. onCreateView sets the root view before initUI so that initUI can find the
 * VarietyHomeSearchView in it; the search view's left button hides it, its right button starts a
 * search, and the head view's bar opens the common search fragment. A back press first hides a
 * visible search view and only otherwise defers to the parent class.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.UnInputSearchBar;
import com.tordevan.base.ui.VarietyHomeSearchView;

public class CategoryWebViewFragment extends WebViewFragment {

	private View mBackLayout;
	private VarietyHomeSearchView varietyHomeSearchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category_web_view, container, false);
		setRootView(v);

		initUI();
		FooterBar.hideFooterBar(getActivity(), false);
		return v;
	}

	@Override
	protected void initUI(){
		super.initUI();

		varietyHomeSearchView = (VarietyHomeSearchView) mRootView.findViewById(R.id.variety_home_search_view);
		initSearchView();
	}

	private void initSearchView(){
		// Each click handler acts first, then reports a Click event whose parameter names the
		// button; the label differs per button.
		varietyHomeSearchView.getLeftView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				varietyHomeSearchView.setVisibility(View.GONE);
				StatisticsDataHelper.EventClickReportData reportData =
						new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "搜索导航-返回按钮");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});

		TextView textView = varietyHomeSearchView.getRightView();
		textView.setText(getString(R.string.category_search));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				varietyHomeSearchView.startSearch();
				StatisticsDataHelper.EventClickReportData reportData =
						new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "搜索导航-搜索");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
	}

	@Override
	public View getHeadView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.category_search_head_view, null);

		UnInputSearchBar unInputSearchBar= (UnInputSearchBar) view.findViewById(R.id.uisb);
		unInputSearchBar.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.gotoCommonSearchFragment(getActivity());
				StatisticsDataHelper.EventClickReportData reportData =
						new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "搜索导航-搜索按钮");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});

		return view;
	}

	@Override
	public void updateHeadView(int currentProcess, Object... messages) {

	}

	/**
	 * Returns true when it consumed the press by hiding the search view; otherwise returns
	 * whatever the parent class decides.
	 */
	@Override
	public boolean onBackPressed() {
		boolean result = false;
		if (varietyHomeSearchView.getVisibility() == View.VISIBLE) {
			varietyHomeSearchView.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onBackPressed();
		}
		return result;
	}

	/**
	 * Page name used for statistics reporting; it matches the prefix of the click labels reported
	 * in this class.
	 */
	@Override
	public String getStaticsticPageName() {
		return "搜索导航";
	}
}
