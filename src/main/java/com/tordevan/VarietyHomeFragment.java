/*
 * Hosts the home screen: a search bar and a tab strip over a pager whose pages come from the
 * server. onCreateView registers this fragment with VarietyHomeDataCache, which onDetach clears
 * again, and sends a GET to "index/v2" with the fragment itself as the listener. onResponse turns
 * "topMenus" into a fixed first home page followed by one web page per non-native menu. It then
 * builds the pager and binds the tabs, in that order. Page-change callbacks are forwarded to the
 * tab strip, and page selections are reported to StatisticsDataHelper. The static nested listeners
 * and updatePriceInfo use none of this fragment's state.
 */
package com.tordevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.refreashtabview.sliding.PagerSlidingTabStrip;
import com.tordevan.base.Debuger;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CustomViewPager;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VarietyHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, Response.Listener<JSONObject> {

	private PagerSlidingTabStrip mTabs;

	private CustomViewPager mViewPager;
	private SlidingPagerAdapter mSlidingAdapter;
	private TextView mSearchText;

	public static boolean isActive = false;

    public static final String APP_START_TIME = "app_start_time";
    public static final String APP_START_TIME_RECORD_TIME = "app_start_time_record_time";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_variety_home, container, false);

		setRootView(v);

		// 设置缓存变量的宿主
		VarietyHomeDataCache dataCache = VarietyHomeDataCache.getInstance();
		// This pairs with setFragment(null) in onDetach, so the cache points at this fragment only
		// while the fragment is attached.
		dataCache.initWithFragment(this);

		// 初始化界面
		initUI();

		FooterBar.hideFooterBar(getActivity(), false);

		// 从服务器获取数据
		String url = "index/v2";
		// The reply is handled in onResponse below. The pager gets no adapter and no pages until a
		// successful reply arrives.
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, this, null, false);


		Debuger.Verifier.getInstance().verify(getActivity() instanceof MainActivity);

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onDetach()
	{
		// 清除缓存数据的宿主
		VarietyHomeDataCache.getInstance().setFragment(null);

		super.onDetach();
	}

	private void initUI() {

		initTitle();

		mTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.show_tabs);
		mViewPager = (CustomViewPager) mRootView.findViewById(R.id.viewpager_home);
	}

	private class PageItem {
		private String title;
		private Fragment fragment;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Fragment getFragment() {
			return fragment;
		}

		public void setFragment(Fragment fragment) {
			this.fragment = fragment;
		}
	}

	/**
	 * This binds the strip to the pager, so the pager must already have its adapter; onResponse
	 * calls setupPager first for that reason.
	 */
	private void setupTabs() {

		mTabs.setShouldExpand(true);
		mTabs.setTextSize(14);
		mTabs.setUnCheckedTextColorResource(R.color.text_color_black4);
		updateTabCheckColor();

		mTabs.setViewPager(mViewPager);
	}

	/**
	 * Index 0 is always the home page backed by VarietyHomePreviousFragment, and each menu item
	 * adds a VarietyHomeWebFragment for its URL, in menu order. A null or empty menuItems list
	 * leaves only the home page.
	 */
	private void setupPager(List<VarietyHomeHeadMenuBar.HeadNewMenuBarItem> menuItems) {
		List<PageItem> list = new ArrayList<>();

		String checkBarString = "首页";
		{
			PageItem item = new PageItem();

			item.setTitle(checkBarString);
			item.setFragment(new VarietyHomePreviousFragment());

			list.add(item);
		}

		if (menuItems != null && menuItems.size() > 0) {
			for (int i = 0; i < menuItems.size(); i++) {
				VarietyHomeHeadMenuBar.HeadNewMenuBarItem menuItem = menuItems.get(i);

				PageItem item = new PageItem();

				item.setTitle(menuItem.getmTitle());
				item.setFragment(VarietyHomeWebFragment.newInstance(menuItem.getmUrlLink()));

				list.add(item);
			}

		}

		mSlidingAdapter = new SlidingPagerAdapter(getChildFragmentManager(), list);

		// The limit equals the page count, so every page stays alive once created. With three menu
		// items there are 4 pages, and up to 4 are kept on each side of the current one.
		mViewPager.setOffscreenPageLimit(list.size());
		mViewPager.setAdapter(mSlidingAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setPageMargin(20);
	}

	private void updateTabCheckColor()
	{
		mTabs.setCheckedTextColorResource(R.color.style_background_color);
	}

	private void initTitle() {
		mSearchText = (TextView)mRootView.findViewById(R.id.tv_search);
		mSearchText.setOnClickListener(new MySearchButtonClickListener());
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The scroll, selection and state callbacks are passed on to mTabs so the tab strip
		// follows the pager.
		mTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mTabs.onPageSelected(position);

		// The adapter is null until a successful response arrives. The selected tab's title is
		// reported as the category.
		if (mSlidingAdapter != null)
		{
			StatisticsDataHelper.EventClickReportData clickReportData = new StatisticsDataHelper.EventClickReportData("Home");
			clickReportData.appendParam("EventClick", "类别");
			clickReportData.appendParam("Category", mSlidingAdapter.getPageTitle(position).toString());

			StatisticsDataHelper.getInstance().report(clickReportData);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mTabs.onPageScrollStateChanged(state);
	}

	@Override
	public void onResponse(JSONObject resp)
	{
		BaseCommDataParser baseParser = new BaseCommDataParser();
		// A non-zero code means the request failed on the server side. Its message is shown, and
		// no pager is built.
		int ret = baseParser.parse(resp);
		if (ret != 0)
		{
			InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
		}
		else
		{
			try {
				JSONObject data = resp.getJSONObject("data");

				List<VarietyHomeHeadMenuBar.HeadNewMenuBarItem> childrenList = new ArrayList<VarietyHomeHeadMenuBar.HeadNewMenuBarItem>();

				// A missing or null "topMenus" leaves childrenList empty, which still yields the
				// single home page.
				if (!data.isNull("topMenus"))
				{
					JSONArray topManus = data.getJSONArray("topMenus");

					for (int i = 0; i < topManus.length(); i++) {
						JSONObject object = topManus.getJSONObject(i);
						VarietyHomeHeadMenuBar.HeadNewMenuBarItem item = new VarietyHomeHeadMenuBar.HeadNewMenuBarItem();

						// Absent title, image or category id keys fall back to empty or zero
						// values, so one incomplete entry does not abort the whole parse.
						item.mTitle = object.optString("title");
						item.mImage = object.optString("img");
						item.mCid = object.optInt("cid");

						// only non-native menus get a web page
						if (!object.isNull("type"))
						{
							// Entries without a "type" are skipped entirely.
							boolean isNotNative = !("NATIVE".compareTo(object.getString("type")) == 0);
							if (isNotNative)
							{
								// getString throws when a non-native entry has no "url". The catch
								// below then skips setupPager and setupTabs for the whole
								// response, unlike the optString fields above.
								item.mUrlLink = object.getString("url");

								childrenList.add(item);
							}
						}
					}
				}

				setupPager(childrenList);
				setupTabs();

				// This is reported only after the pager and tabs have been set up without an
				// exception.
				StatisticsDataHelper.BusinessReportData businessData = new StatisticsDataHelper.BusinessReportData();
				businessData.appendParam("act", "/home");

				StatisticsDataHelper.getInstance().report(businessData);
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
			}
		}
	}

	/**
	 * mPageItems is the same list object that setupPager built. addPageItems appends to it in
	 * place, while setPageItems swaps in a new list.
	 */
	private class SlidingPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.HomeTabProvider {

		private List<PageItem> mPageItems;

		public SlidingPagerAdapter(FragmentManager fm, List<PageItem> list) {
			super(fm);
			this.mPageItems = list;
		}

		public void setPageItems(List<PageItem> pageItems) {
			this.mPageItems = pageItems;
			notifyDataSetChanged();
		}

		public void addPageItems(List<PageItem> pageItems) {
			this.mPageItems.addAll(pageItems);
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			return mPageItems.get(position).getFragment();
		}

		@Override
		public int getCount() {
			return mPageItems.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mPageItems.get(position).getTitle();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes each notifyDataSetChanged from setPageItems or addPageItems
			// treat all current pages as gone, so the ViewPager rebuilds them for the current
			// list.
			return FragmentPagerAdapter.POSITION_NONE;
		}
	}

	private class GoCategoryOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UIHelper.goToBrandsFragment(getActivity());

			StatisticsDataHelper.EventClickReportData clickReportData = new StatisticsDataHelper.EventClickReportData("Home");
			clickReportData.appendParam("EventClick", "品牌按钮");

			StatisticsDataHelper.getInstance().report(clickReportData);
		}

	}


	private class MySearchButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UIHelper.gotoCommonSearchFragment(getActivity(), null, getActivity().getString(R.string.search_bar_hint), null);

			StatisticsDataHelper.EventClickReportData clickReportData = new StatisticsDataHelper.EventClickReportData("Home");
			clickReportData.appendParam("EventClick", "搜索按钮");

			StatisticsDataHelper.getInstance().report(clickReportData);
		}

	}

	public static class BrandSpecialItemOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// A view with no tag is ignored. Any tag that is not a CouponOfBrandData throws
			// ClassCastException here.
			VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData couponOfBrandData = (VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData)v.getTag();
			if (couponOfBrandData == null)
			{
				return;
			}

			BrandSpecialFragment nextFragment = new BrandSpecialFragment();
			nextFragment.setBrandName(couponOfBrandData.mBrief);
			// 设置品牌id
			BrandSpecialDataCache.getInstance().setBrandId(couponOfBrandData.mId);


			// The brand id reaches the new screen through the BrandSpecialDataCache singleton
			// rather than the fragment. It is stored before the new activity is pushed.
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), nextFragment);

			StatisticsDataHelper.EventClickReportData clickReportData = new StatisticsDataHelper.EventClickReportData("Home");
			clickReportData.appendParam("EventClick", "精选品牌团");

			StatisticsDataHelper.getInstance().report(clickReportData);
		}
	}

	public static class SearchBottonOnClickListener implements View.OnClickListener {
		private EditText mEdit = null;

		public SearchBottonOnClickListener(EditText edit) {
			mEdit = edit;
		}

		@Override
		public void onClick(View v) {
			Debuger.printfLog(">>> SearchBottonOnClickListener >>>");

			String text = mEdit.getText().toString();
			// Only an empty string is rejected; text made only of spaces passes through unchanged.
			if (text.length() == 0) {
				String prompt = v.getContext().getString(R.string.no_search_word_prompt);
				InformationBox.getInstance().Toast(v.getContext(), prompt);
				return;
			}

			Debuger.printfLog(text);

			// The query is handed over through ProductListDataCache, so it must be stored before
			// ProductListFragment is pushed.
			ProductListDataCache.getInstance().setSearchText(text);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), new ProductListFragment());
		}
	}

	/**
	 * Builds a ProductPrice from one price JSON object. The object is created before any key is
	 * read, so a missing or mistyped key stops the filling at that key, and the method returns a
	 * partly filled object rather than null. With ignoreAreaName true, mAreaName keeps its
	 * default.
	 */
	public static ProductItemBaseViewTypeHelper.ProductPrice updatePriceInfo(JSONObject priceValue, boolean ignoreAreaName) {
		ProductItemBaseViewTypeHelper.ProductPrice priceInfo = null;
		try {

			priceInfo = new ProductItemBaseViewTypeHelper.ProductPrice();

			priceInfo.mCurrencyType = priceValue
					.getString("fromCurrency");

			if (!ignoreAreaName) {
				priceInfo.mAreaName = priceValue
						.getString("fromCurrencyAreaName");
			}

			priceInfo.mPriceName = priceValue.getString("label");
			// getInt truncates fractional numbers, so a fromPrice of 12.99 becomes 12; the same
			// holds for toPrice.
			priceInfo.mAmount = priceValue
					.getInt("fromPrice");
			priceInfo.mRMBAmount = priceValue.getInt("toPrice");
			priceInfo.mMoneySymbol = priceValue
					.getString("fromCurrencySign");
			priceInfo.mImageUrl = priceValue.getString("fromCurrencyFlagUrl");
			// The exchange rate is narrowed from double to float.
			priceInfo.mExchangeRate = (float) priceValue
					.getDouble("exchangeRate");

		} catch (Exception e) {

			e.printStackTrace();

		}

		return priceInfo;
	}

}
