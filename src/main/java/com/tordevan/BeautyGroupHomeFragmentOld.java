/*
 * Hosts a ViewPager of feed pages with a row of tab views kept in step with it. Pages and tabs are
 * both built from the category items passed in the arguments, in list order, for showType ELITE,
 * NEW or FOLLOW. Items with any other type get neither a page nor a tab, so page and tab indexes
 * match. With no items, a choice page and a follow page are paired with the first and third tab
 * views. Tapping a tab moves the pager through DefaultProperty.onActive, and swiping activates the
 * tab at the same index through onPageSelected. The root view is kept across onCreateView calls;
 * when it is reused, only the active tab is reapplied.
 */
package com.tordevan;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.ui.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeautyGroupHomeFragmentOld extends BaseFragment implements
		ViewPager.OnPageChangeListener {

	private static final int[] PROPERTY_IDS = {
			R.id.layout_beauty_group_choice, R.id.layout_beauty_group_new,
			R.id.layout_beauty_group_attention };
	private List<BeautyGroupMainFragmentOld.CategoryItem> mCategoryItems;

	private ViewPager mViewPager;
	private View mView;
	private ArrayList<Fragment> mFragments;
	private int mCategoryId;
	/**
	 * This is the tab index activated when the tabs are first built. setDefaultProperty has an
	 * effect only if it is called before that happens.
	 */
	private int mDefaultProperty = 0;

	/**
	 * Parallel to PROPERTY_IDS: the showType at index j selects the tab view at index j.
	 */
	private static final String[] CATEGORY_ITEM_PROPERTY = {
		"ELITE",
		"NEW",
		"FOLLOW"};
	
	public static BeautyGroupHomeFragmentOld newInstance(int categoryId,
			List<BeautyGroupMainFragmentOld.CategoryItem> children) {
		BeautyGroupHomeFragmentOld fragment = new BeautyGroupHomeFragmentOld();
		Bundle bundle = new Bundle();
		bundle.putInt("categoryId", categoryId);
		bundle.putSerializable("children", (Serializable)children);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		mCategoryId = bundle.getInt("categoryId");
		mCategoryItems = (List<BeautyGroupMainFragmentOld.CategoryItem>) bundle.getSerializable("children");
		// A view kept from an earlier pass is detached from its old parent first, because an
		// Android view can have only one parent.
		if (mView != null) {
			ViewGroup viewGroup = (ViewGroup) mView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(mView);
			}
			setRootView(mView);
			initProperties();
		} else {
			mView = inflater.inflate(R.layout.fragment_beauty_group_home,
					container, false);
			setRootView(mView);
			initUI();
		}
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initUI() {
		mViewPager = (ViewPager) mRootView
				.findViewById(R.id.viewpager_beauty_group_home);
		mViewPager.setOnPageChangeListener(this);
		// Keeps one page on each side of the current page alive.
		mViewPager.setOffscreenPageLimit(1);
		mFragments = new ArrayList<Fragment>();
		if(mCategoryItems != null){
			for(int i = 0; i < mCategoryItems.size(); i++){
				String showType = mCategoryItems.get(i).mShowType;
				if(showType.equals("ELITE")){
					mFragments.add(BeautyGroupChoiceOrNewFragment.newInstance(BeautyGroupChoiceOrNewFragment.TYPE_CHOICE));
				}else if(showType.equals("NEW")){
					mFragments.add(BeautyGroupChoiceOrNewFragment.newInstance(BeautyGroupChoiceOrNewFragment.TYPE_NEW));
				}else if(showType.equals("FOLLOW")){
					mFragments.add(new BeautyGroupFollowFragment());
				}
			}
		}else{
			mFragments.add(BeautyGroupChoiceOrNewFragment.newInstance(BeautyGroupChoiceOrNewFragment.TYPE_CHOICE));
			mFragments.add(new BeautyGroupFollowFragment());
		}
		BeautyGroupPagerAdapter dataAdapter = new BeautyGroupPagerAdapter(
				getFragmentManager(), mFragments);
		mViewPager.setAdapter(dataAdapter);
		initProperties();
	}

	public void setDefaultProperty(int defaultProperty){
		mDefaultProperty = defaultProperty;
	}
	
	private TableProperty.PropertiesManager mPropertyManager = null;

	private void initProperties() {
		// When the view is reused, the manager already exists, so the current active tab is
		// reapplied after 100 ms instead of building the tabs again.
		if (mPropertyManager != null) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPropertyManager.setActiveItem(mPropertyManager
							.getProperty(mPropertyManager.getActiveIndex()));
				}
			}, 100);
		} else {
			mPropertyManager = new TableProperty.PropertiesManager();
			View.OnClickListener listener = new TableProperty.SwitchPropertysOnClickListener(
					mPropertyManager);
			
			if(mCategoryItems != null){
				for(int i = 0; i < mCategoryItems.size(); i++){
					String type = mCategoryItems.get(i).mShowType;
					// Stays -1 when the type matches no entry, and then no tab is added.
					int id = -1;
					for(int j = 0; j < CATEGORY_ITEM_PROPERTY.length; j++){
						if(CATEGORY_ITEM_PROPERTY[j].equals(type)){
							id = PROPERTY_IDS[j];
							break;
						}
					}
					if(id != -1){
						String name = mCategoryItems.get(i).mName;
						View view = mRootView
								.findViewById(id);
						// Only matched tab views are made visible, and each takes its label from
						// the category's name.
						view.setVisibility(View.VISIBLE);
						TextView textView = (TextView) view.findViewById(R.id.textView1);
						textView.setText(name);
						view.setOnClickListener(listener);
						TableProperty property = new DefaultProperty(view,
								id);
						mPropertyManager.add(property);
					}
				}
			}else{
				// Uses the first and third tab views so that manager indexes 0 and 1 line up with
				// the two fallback pages.
				View view = mRootView
						.findViewById(PROPERTY_IDS[0]);
				view.setOnClickListener(listener);
				TableProperty property = new DefaultProperty(view,
						PROPERTY_IDS[0]);
				mPropertyManager.add(property);
				
				view = mRootView
						.findViewById(PROPERTY_IDS[2]);
				view.setOnClickListener(listener);
				property = new DefaultProperty(view,
						PROPERTY_IDS[2]);
				mPropertyManager.add(property);
			}
			
			// mDefaultProperty is an index into the manager's tabs in the order they were added;
			// for example, 1 selects the second tab added.
			mPropertyManager.setActiveItem(mPropertyManager
					.getProperty(mDefaultProperty));
		}
	}

	private class DefaultProperty extends TableProperty {
		/**
		 * Lets the first activation move the pager even when amIActive already reports true.
		 */
		private boolean mIsFirstActive = true;
		
		public DefaultProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		}

		@Override
		public void onActive(boolean isActive, int index) {
			if (isActive) {
				// Skipped when this tab already matches the manager's active index, except on its
				// first activation.
				if (!amIActive()||mIsFirstActive) {
					mIsFirstActive = false;
					mViewPager.setCurrentItem(index);
					String cliclName = null;
					// The reported click name depends only on index 0, 1 or 2. Any other index
					// reports nothing.
					if(index == 0){
						cliclName = "精华";
					}else if(index == 1){
						cliclName = "最新";
					}else if(index == 2){
						cliclName = "关注";
					}
					if(!TextUtils.isEmpty(cliclName)){
						StatisticsDataHelper.EventClickReportData clickData = new StatisticsDataHelper.EventClickReportData("Click");
						clickData.appendParam("Click", cliclName);
						StatisticsDataHelper.getInstance().report(clickData);
					}
				}
			}
		}

		/**
		 * Checks whether the manager's active tab uses this tab's layout id.
		 */
		protected boolean amIActive() {
			int index = mPropertyManager.getActiveIndex();
			TableProperty activeProperty = mPropertyManager.getProperty(index);
			return activeProperty.getLayoutId() == getLayoutId();
		}
	}

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe activates the tab at the same index, which keeps the tab row in step with the
        // pager.
        TableProperty property = mPropertyManager.getProperty(position);
        mPropertyManager.setActiveItem(property);
    }

	private class BeautyGroupPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		/**
		 * getItem and getCount read fragments, which only the two-argument constructor sets.
		 */
		public BeautyGroupPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public BeautyGroupPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
		
		/**
		 * POSITION_NONE makes the pager treat every page as changed whenever notifyDataSetChanged
		 * runs.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}
}
