/*
 * Shows the user's coupons in three tabs (usable, used, expired) as a ViewPager of
 * ShowMyCouponFragment pages, kept in step with a row of clickable tab headers held by a
 * TableProperty.PropertiesManager. When its view is created, the fragment registers itself with
 * the MyCouponDataCache singleton and forces a reload. MyCouponInfoReaderListener then finds the
 * fragment through that cache, parses the three JSON coupon arrays into it, refreshes every page's
 * grid and writes the counts into the headers. Pages read their lists from the same cache, and
 * onDetach clears it. setTarget, setDefaultProperty and setJumpToMyCouponCodeFragment only take
 * effect if called before onCreateView.
 */
package com.tordevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponFragment extends BaseFragment {

	public static final String TYPEACTIVITY = "ACTIVITY";
	public static final String TYPEPRODUCT = "PRODUCT";
	public static final String TYPESHOP = "SHOP";

	/**
	 * Layout ids of the three tab headers. Array position is the tab index and matches the page
	 * order built in initViewPager and the SHOW_TYPE_ values.
	 */
	static private final int[] PROPERTY_IDS = { 
		R.id.layout_user_coupon,
		R.id.layout_used_coupon,
		R.id.layout_expire_user_coupon,
	};

	private ViewPager mViewPager;
	private List<Fragment> mSubFragmentList;
	/**
	 * Page index selected when the pager is set up; stays 0 unless setTarget was called.
	 */
	private int mTarget;

	/**
	 * Set together by setJumpToMyCouponCodeFragment and read once, in onCreateView.
	 */
	private boolean mIsJump = false;
	private String mCode = "";

	private TableProperty.PropertiesManager mPropertyManager = null;

	/**
	 * Index of the header activated at the end of initProperties; kept separate from mTarget.
	 */
	private int mDefaultProperty = 0;

	public void setTarget(int target) {
		this.mTarget = target;
	}

	public void setJumpToMyCouponCodeFragment(boolean isJump, String code) {
		mIsJump = isJump;
		mCode = code;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_coupon, container, false);
		setRootView(v);
		// The UI is built before the optional jump, so this screen already exists beneath the code
		// screen opened on top of it.
		initUI();
		jumpToMyCouponCode();
		
		MyCouponDataCache dataCoupon = MyCouponDataCache.getInstance();
		// Registering this fragment is what lets MyCouponInfoReaderListener find it when the reply
		// arrives; the loading view is tied to the pager.
		dataCoupon.initWithFragment(MyCouponFragment.this);
		dataCoupon.forceReload();
		mLoadingDataView.setTarget(v.findViewById(R.id.viewpager_my_coupon));
		dataCoupon.updateUIInfo(getActivity(), mLoadingDataView);
		
		// Resets the shared static flag each time this view is created.
		LoginFragment.isBackFromLogin = false;
		return v;
	}

	@Override
	protected void onReload() {
		// Repeats the registration and reload from onCreateView, but without the loading-view
		// target.
		MyCouponDataCache dataCoupon = MyCouponDataCache.getInstance();
		dataCoupon.initWithFragment(MyCouponFragment.this);
		dataCoupon.forceReload();
		dataCoupon.updateUIInfo(getActivity());
	}

	/**
	 * Opens MyCouponCodeFragment in a new activity with the stored code, only when the jump flag
	 * was set.
	 */
	private void jumpToMyCouponCode() {
		if (mIsJump) {
			MyCouponCodeFragment fragment = new MyCouponCodeFragment();
			fragment.setCouponCode(mCode);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(
					getActivity(), fragment);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		handleBackFromLogin();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		// Clears the cached lists and the fragment reference. A reply arriving afterwards then
		// finds no fragment, so updateUIInfo returns 1 without touching views, and getGridData
		// yields empty lists.
		MyCouponDataCache dataCoupon = MyCouponDataCache.getInstance();
		dataCoupon.setmExpireUserCoupons(null);
		dataCoupon.setmUsedUserCoupons(null);
		dataCoupon.setmUserCoupons(null);
		dataCoupon.setFragment(null);
		super.onDetach();
	}

	private void initUI() {
		FooterBar.hideFooterBar(getActivity());
		initViewPager();
		initProperties();
	}

	private void initViewPager() {
		mSubFragmentList = new ArrayList<Fragment>();
		ShowMyCouponFragment fragment = new ShowMyCouponFragment();
		fragment.setType(ShowMyCouponFragment.SHOW_TYPE_USER);
		mSubFragmentList.add(fragment);

		fragment = new ShowMyCouponFragment();
		fragment.setType(ShowMyCouponFragment.SHOW_TYPE_USED);
		mSubFragmentList.add(fragment);

		fragment = new ShowMyCouponFragment();
		fragment.setType(ShowMyCouponFragment.SHOW_TYPE_EXPIRE_USER);
		mSubFragmentList.add(fragment);

		mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager_my_coupon);
		// With three pages, a limit of 2 keeps every page alive from any position. That lets
		// setListData reach every page's adapter.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new MyCouponPagerAdapter(getFragmentManager(), mSubFragmentList));
		initListener();
	}

	private void initListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Header and page share an index, so swiping to page 2 activates the
				// expired-coupons header.
				TableProperty item = mPropertyManager.getProperty(index);
				mPropertyManager.setActiveItem(item);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mViewPager.setCurrentItem(mTarget);

	}
	
	public void setDefaultProperty(int defaultProperty) {
		mDefaultProperty = defaultProperty;
	}

	/**
	 * Every header shares one click listener and gets a DefaultProperty keyed by its layout id.
	 * They are added in array order, so manager index equals page index.
	 */
	private void initProperties() {
		mPropertyManager = new TableProperty.PropertiesManager();
		TableProperty.SwitchPropertysOnClickListener listener = new TableProperty.SwitchPropertysOnClickListener(
				mPropertyManager);
		View view = mRootView.findViewById(PROPERTY_IDS[0]);
		view.setOnClickListener(listener);
		TableProperty property = new DefaultProperty(view, PROPERTY_IDS[0]);
		mPropertyManager.add(property);

		view = mRootView.findViewById(PROPERTY_IDS[1]);
		view.setOnClickListener(listener);
		TableProperty usedProperty = new DefaultProperty(view, PROPERTY_IDS[1]);
		mPropertyManager.add(usedProperty);

		view = mRootView.findViewById(PROPERTY_IDS[2]);
		view.setOnClickListener(listener);
		TableProperty expireProperty = new DefaultProperty(view, PROPERTY_IDS[2]);
		mPropertyManager.add(expireProperty);
		
		mPropertyManager.setActiveItem(mPropertyManager.getProperty(mDefaultProperty));
	}
	
	/**
	 * A header that, on becoming active, moves the pager to its index and reports a click event
	 * labelled for that tab. mIsFirstActive lets the first activation through even when the
	 * manager already counts this header as active. Example: the first activation with index 1
	 * moves the pager to page 1 and reports once. A later activation while the manager's active
	 * index already points here does nothing, so the report is not duplicated.
	 */
	private class DefaultProperty extends TableProperty {
		private boolean mIsFirstActive = true;

		public DefaultProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		}
		
		@Override
		public void onActive(boolean isActive, int index) {
			if (isActive && (!amIActive() || mIsFirstActive )) {
				mIsFirstActive = false;
				mViewPager.setCurrentItem(index);
				String value = null;
				if (index == 0) {
					value = "可以使用";
				} else if (index == 1) {
					value = "已使用";
				} else if (index == 2) {
					value = "已过期";
				}
				if (!TextUtils.isEmpty(value)) {
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "优惠券-" + value);
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
		
		/**
		 * Identity is decided by layout id, not by object, comparing against whatever the manager
		 * currently holds as active.
		 */
		protected boolean amIActive() {
			int activeIndex = mPropertyManager.getActiveIndex();
			TableProperty property = mPropertyManager.getProperty(activeIndex);
			return property.getLayoutId() == getLayoutId();
		}	
	}
	
	/**
	 * Parses the used, usable and expired arrays in that order into the cache, then refreshes
	 * pages and headers. A missing key throws and is caught below, so the arrays after it and both
	 * refreshes are skipped, while lists already stored stay. The return value is 0 in every case.
	 */
	private int updataCouponInfoData(JSONObject jsonData) {
		
		List<MyCouponItemViewTypeHelper.MyCouponItemInfo> resultList = new ArrayList<MyCouponItemViewTypeHelper.MyCouponItemInfo>();
		try {
			Debuger.printfLog("=================" + " updataCouponInfoData " + "=================");
			MyCouponDataCache cache = MyCouponDataCache.getInstance();
			
			resultList = parseCouponsData(jsonData.getJSONArray("usedUserCoupons"));
			cache.setmUsedUserCoupons(resultList);
			
			resultList = parseCouponsData(jsonData.getJSONArray("userCoupons"));
			cache.setmUserCoupons(resultList);
			
			resultList = parseCouponsData(jsonData.getJSONArray("expireUserCoupons"));
			cache.setmExpireUserCoupons(resultList);
			
			// Safe cast only because initViewPager fills this list with ShowMyCouponFragment
			// instances alone.
			for (Fragment fragment : mSubFragmentList) {
				((ShowMyCouponFragment) fragment).setListData();
			}
			
			updateSummaryNumber();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Writes each list's size after the header's label. For example, 3 usable coupons give the
	 * label followed by "(3)". Headers are found by layout id, and all three cached lists must be
	 * non-null, which holds when called after they are all set.
	 */
	private void updateSummaryNumber(){
		MyCouponDataCache cache = MyCouponDataCache.getInstance(); 
		
		TableProperty property = mPropertyManager.getPropertyByLayoutId(PROPERTY_IDS[0]);
		TextView view = (TextView) property.mRootViewOfItem.findViewById(R.id.tv_property_name);
		view.setText(getString(R.string.product_detail_coupon_can_used) + "(" + cache.getmUserCoupons().size() + ")");
		
		property = mPropertyManager.getPropertyByLayoutId(PROPERTY_IDS[1]);
		view = (TextView) property.mRootViewOfItem.findViewById(R.id.tv_property_name);
		view.setText(getString(R.string.product_detail_coupon_used) + "(" + cache.getmUsedUserCoupons().size() + ")");
		
		property = mPropertyManager.getPropertyByLayoutId(PROPERTY_IDS[2]);
		view = (TextView) property.mRootViewOfItem.findViewById(R.id.tv_property_name);
		view.setText(getString(R.string.my_coupon_expired) + "(" + cache.getmExpireUserCoupons().size() + ")");
	}
	
	/**
	 * Status, start and end time, and couponId come from the outer element; condition, price,
	 * subType, denomination and name come from its nested "coupon" object. Note that
	 * mConditionPrice reads "price" and mPrice reads "denomination". Each element has its own try,
	 * so a bad one is dropped and the rest are kept: three elements where the second lacks
	 * "coupon" give a list of two. An empty array gives an empty list.
	 */
	private List<MyCouponItemViewTypeHelper.MyCouponItemInfo> parseCouponsData(JSONArray array) {
		List<MyCouponItemViewTypeHelper.MyCouponItemInfo> infos = new ArrayList<MyCouponItemViewTypeHelper.MyCouponItemInfo>();
		JSONObject item;
		for (int i = 0; i < array.length(); i++) {
			try {
				item = array.getJSONObject(i);
				JSONObject jsonCoupon = item.getJSONObject("coupon");
				MyCouponItemViewTypeHelper.MyCouponItemInfo coupon = new MyCouponItemViewTypeHelper.MyCouponItemInfo();
				
				coupon.mUseStatus = item.getString("status");
				coupon.mCondition = jsonCoupon.getString("condition");
				coupon.mConditionPrice = jsonCoupon.getInt("price");
				coupon.mType = jsonCoupon.getString("subType");
			    coupon.mPrice = jsonCoupon.getInt("denomination");
				coupon.mName = jsonCoupon.getString("name");
				coupon.mStartTime= item.getLong("startTime");
				coupon.mEndTime = item.getLong("endTime");
				coupon.mId = item.getInt("couponId");
				
				infos.add(coupon);
				Debuger.printfLog(String.format("type: %s, price : %d, time: %d", coupon.mType, coupon.mPrice, coupon.mEndTime));
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return infos;
	}

	/**
	 * Result codes are 1 when no fragment is registered, 2 when the parser reports failure, and 0
	 * otherwise, even if updating the fragment threw.
	 */
	public static class MyCouponInfoReaderListener extends InfoReaderListener {

		public MyCouponInfoReaderListener(PageInfoReader reader,
				DataParser parser) {
			super(reader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) {
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("MyCouponInfoReaderListener::updateUIInfo");
			int res = 1;
			// The fragment is fetched from the cache rather than held, so after onDetach clears it
			// the reply is ignored.
			MyCouponFragment fragment = (MyCouponFragment) MyCouponDataCache.getInstance().getFragment();
			if (fragment != null) {
				BaseCommDataParser commonParser = (BaseCommDataParser) parser;
				if (!commonParser.isSuccessed()) {
					res = 2;
				} else {
					try {
						JSONObject jsonObject = commonParser.getJsonData();
						fragment.updataCouponInfoData(jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
					res = 0;
				}
			}

			return res;
		}

	}

	/**
	 * Serves pages straight from the given list; the two-argument constructor is the one this
	 * fragment uses.
	 */
	private class MyCouponPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public MyCouponPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyCouponPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * One coupon page. mType, set before onActivityCreated, chooses which cached list it shows and
	 * whether the code-exchange bar stays visible.
	 */
	public static class ShowMyCouponFragment extends BaseFragment {

		public static final int SHOW_TYPE_USER = 0;
		public static final int SHOW_TYPE_USED = 1;
		public static final int SHOW_TYPE_EXPIRE_USER = 2;
		
		private int mType;
		
		private EditText mCouponText = null;

		private GridView mGrid = null;

		private VarietyTypeAdapter mGridAdapter = null;

		private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
		private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfRightContent = null;
		private ItemViewTypeHelperManager mTypeHelperManager = null;
		
		public void setType(int type) {
			mType = type;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_show_my_coupons, container, false);
			setRootView(v);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			initUI();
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
			FooterBar.hideFooterBar(getActivity());
			initGridView();
			// Only the usable-coupons page keeps the code input and its commit button.
			if (mType != SHOW_TYPE_USER) {
				mRootView.findViewById(R.id.layoutOfCouponCodeExchange).setVisibility(View.GONE);
			} else {
				mCouponText = (EditText) mRootView.findViewById(R.id.et_coupon_code);
				View  view = mRootView.findViewById(R.id.tv_coupon_code_commit);
				view.setOnClickListener(new CommitCouponCodeClickListener());
			}
		}
		
		/**
		 * Built once and reused. Both helpers use the same item layout and differ only by the
		 * boolean flag, which getGridData applies to even and odd items.
		 */
		private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
			if (mTypeHelperManager == null) {
				mTypeHelperManager = new ItemViewTypeHelperManager();
				mViewTypeOfContent = new MyCouponItemViewTypeHelper(getActivity(), R.layout.my_coupon_item, true);
				mTypeHelperManager.addType(mViewTypeOfContent);
				mViewTypeOfRightContent = new MyCouponItemViewTypeHelper(getActivity(), R.layout.my_coupon_item, false);
				mTypeHelperManager.addType(mViewTypeOfRightContent);
			}

			return mTypeHelperManager;
		}

		private void initGridView() {
			mGrid = (GridView) mRootView.findViewById(R.id.gv_content);
			// Arguments are evaluated left to right, so the helpers exist before getGridData
			// assigns them to items. The first data may be empty until the reply arrives, in which
			// case the empty view shows.
			mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
			mGrid.setAdapter(mGridAdapter);
			View emptyView = mRootView.findViewById(R.id.layout_empty_content);
			mGrid.setEmptyView(emptyView);
		}

		/**
		 * Does nothing before initGridView has run; otherwise it replaces the adapter data with a
		 * fresh snapshot of the cache.
		 */
		public void setListData() {
			if (mGridAdapter != null) {
				mGridAdapter.setListData(getGridData());
				mGridAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * Builds a new list on each call; a null cached list gives an empty grid. The helper is
		 * written into the cached info objects themselves.
		 */
		private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {

			List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
			MyCouponDataCache cache = MyCouponDataCache.getInstance();

			List<MyCouponItemViewTypeHelper.MyCouponItemInfo> itemInfos = null;
			if (mType == SHOW_TYPE_EXPIRE_USER) {
				itemInfos = cache.getmExpireUserCoupons();
			}else if (mType == SHOW_TYPE_USED) {
				itemInfos = cache.getmUsedUserCoupons();
			}else if (mType == SHOW_TYPE_USER) {
				itemInfos = cache.getmUserCoupons();
			}

			if (itemInfos != null) {
				for (int i = 0; i < itemInfos.size(); ++i) {
					MyCouponItemViewTypeHelper.MyCouponItemInfo info = itemInfos.get(i);

					// even items use the left-column layout, odd items the right-column one
					if (i % 2 == 0) {
						info.mItemViewTypeHelper = mViewTypeOfContent;
					} else {
						info.mItemViewTypeHelper = mViewTypeOfRightContent;
					}

					data.add(info);
				}
			}

			return data;
		}
		
		private class CommitCouponCodeClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// An empty code brings up a prompt; any other text is sent through
				// MyCouponCodeFragment's exchange helper using the clicked view's context.
				String code = mCouponText.getText().toString();
				if (TextUtils.isEmpty(code)) {
					InformationBox.getInstance().Toast(getActivity(),
							getString(R.string.orders_filling_coupon_input_code));
				} else {
					MyCouponCodeFragment.CouponCodeExchangeRequestHelper exchangeHelper = new MyCouponCodeFragment.CouponCodeExchangeRequestHelper();
					exchangeHelper.exchangeCode(v.getContext(), code);
				}
			}
		}

	}
	
	/**
	 * Opens MyCouponCodeFragment in a new activity without a preset code and reports a click
	 * event.
	 */
	private class UseCouponCodeOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			MyCouponCodeFragment fragment = new MyCouponCodeFragment();
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "优惠券-使用优惠券");
			StatisticsDataHelper.getInstance().report(reportData); 
			
		}
	}
	
}
