/*
 * Shows favourite products, videos and posts as three pages of a ViewPager, with a tab header for
 * each page. Tapping a header goes through a shared TableProperty.PropertiesManager, whose
 * DefaultProperty entries move the pager. Swiping the pager calls onPageSelected, which activates
 * the matching header. Header index and page index are kept equal by listing both in the same
 * order. The manager outlives view recreation, which is how the last tab is restored.
 */
package com.tordevan;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFavouriteHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	/**
	 * The order must match the fragments added in initUI, because a property's index is used
	 * directly as the pager position.
	 */
	private static final int[] PROPERTY_IDS = {
		R.id.layout_favourite_product,
		R.id.layout_favourite_video,
		R.id.layout_favourite_post
	};
	
	/**
	 * Only read when the view is first created. Calling setDefaultPropertyOfLayoutId after that
	 * has no visible effect.
	 */
	private int mDefaultPropertyOfLayoutId = PROPERTY_IDS[0];
	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragments;
	
	private TableProperty.PropertiesManager mPropertyManager;
	
	public MyFavouriteHomeFragment() {
		mPropertyManager = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_my_favourite_home, container, false);
			
		// initUI looks up its views under mRootView, so the root view is registered first.
		setRootView(v);
		initUI();
		
		FooterBar.hideFooterBar(getActivity());
    	
		return v;
	}
	
	private void initUI() {
		mViewPager = (ViewPager)mRootView.findViewById(R.id.viewpager_favourite);
		mViewPager.setOnPageChangeListener(this);
		// A limit of 2 keeps all three pages alive whichever page is selected.
		mViewPager.setOffscreenPageLimit(2);
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new MyFavouriteProductFragment());
		mFragments.add(MyFavouriteVideoOrPostFragment.newInstance(0));
		mFragments.add(MyFavouriteVideoOrPostFragment.newInstance(1));
		// Child fragment manager, because the pages are nested inside this fragment.
		MyFavouritePagerAdapter adapter = new MyFavouritePagerAdapter(getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		
		initProperties();
	}
	
	public void setDefaultPropertyOfLayoutId(int id) {
		mDefaultPropertyOfLayoutId = id;
	}
	
	private void initProperties() {
		// A recreated view rebuilds the manager on the new views and re-activates the previous tab
		// after 100 ms, instead of applying the default again.
		final boolean recreated = mPropertyManager != null;
		final int lastActiveIndex = recreated ? mPropertyManager.getActiveIndex() : 0;
		{
			mPropertyManager = new TableProperty.PropertiesManager();
			TableProperty.SwitchPropertysOnClickListener ocl = new TableProperty.SwitchPropertysOnClickListener(mPropertyManager);
			View v = mRootView.findViewById(PROPERTY_IDS[0]);
			v.setOnClickListener(ocl);
			TableProperty p = new DefaultProperty(v, PROPERTY_IDS[0]);
			mPropertyManager.add(p);
			
			v = mRootView.findViewById(PROPERTY_IDS[1]);
			v.setOnClickListener(ocl);
			p = new DefaultProperty(v, PROPERTY_IDS[1]);
			mPropertyManager.add(p);
			
			v = mRootView.findViewById(PROPERTY_IDS[2]);
			v.setOnClickListener(ocl);
			p = new DefaultProperty(v, PROPERTY_IDS[2]);
			mPropertyManager.add(p);
			
			if (recreated) {
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						mPropertyManager.setActiveItem(mPropertyManager.getProperty(lastActiveIndex));
					}}, 100);
				// Returning here skips the default layout id, so a recreated view keeps the tab
				// that was last active.
				return;
			}
			p = mPropertyManager.getPropertyByLayoutId(mDefaultPropertyOfLayoutId);
			mPropertyManager.setActiveItem(p);
		}
	}
	
	// index of item starts from 0.
	private class DefaultProperty extends TableProperty {
		/**
		 * Lets the first activation move the pager even if the manager already reports this
		 * property as active.
		 */
		private boolean mIsFirstActive = true;
		public DefaultProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		}
		
		@Override
		public void onActive(boolean isActive, int index) {
			// Acts only when this property is not the active one, or on its first activation.
			// Indexes 0 to 2 map to statistic labels, and any other index reports nothing.
			if (isActive && (!amIActive() || mIsFirstActive)) {
				mIsFirstActive = false;
				mViewPager.setCurrentItem(index);
			
				String item = null;
				if (index == 0) {
					item = "妆品";
				}
				else if (index == 1) {
					item = "视频";
				}else if (index == 2) {
					item = "帖子";
				}
				if (!TextUtils.isEmpty(item)) {
					StatisticsDataHelper.EventClickReportData click = 
							new StatisticsDataHelper.EventClickReportData("Click");
					click.appendParam("Click", "我的收藏-"+item);
					StatisticsDataHelper.getInstance().report(click);
				}
			}
		}
		/**
		 * Compares layout ids of the active property and this one, rather than object identity.
		 */
		protected boolean amIActive() {
			int activeIndex = mPropertyManager.getActiveIndex();
			TableProperty p = mPropertyManager.getProperty(activeIndex);
			return (p.getLayoutId() == getLayoutId());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// The page index works as a property index because both follow the PROPERTY_IDS order.
		TableProperty p = mPropertyManager.getProperty(index);
		mPropertyManager.setActiveItem(p);
	}
	
	private class MyFavouritePagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> fragments;

		public MyFavouritePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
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
