/*
 * Hosts a ViewPager of up to three child pages and a row of three header views kept in step with
 * it. newInstance stores a category id and a list of category items as arguments, and onCreateView
 * reads them. On first creation it builds pages and headers from the items' show types when
 * exactly three items are given, and a fixed choice, new and follow set otherwise. Headers are
 * TableProperty entries in a PropertiesManager: selecting a page activates the matching header,
 * and activating a header moves the pager. The view and manager outlive view recreation, so a
 * later onCreateView reattaches the cached view and re-activates the current header after a short
 * delay.
 */
package com.tordevan;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.BeautyGroupMainFragmentOld.CategoryItem;
import com.tordevan.base.ui.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeautyGroupHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Header views matched to category items by position, so item i drives PROPERTY_IDS[i]; the
	 * fixed fallback registers them in this same order.
	 */
	private static final int[] PROPERTY_IDS = {
			R.id.layout_beauty_group_choice,
			R.id.layout_beauty_group_new,
			R.id.layout_beauty_group_attention };
	/**
	 * Index activated when initProperties first builds the manager; setDefaultProperty only has an
	 * effect if called before that first build.
	 */
	private int mDefaultProperty = 0;
	private TableProperty.PropertiesManager mPropertyManager = null;

	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragments;
	private View mView;
	private int mCategoryId;
	private List<CategoryItem> mCategoryItems;

	public static BeautyGroupHomeFragment newInstance(int categoryId, List<CategoryItem> children) {
		BeautyGroupHomeFragment fragment = new BeautyGroupHomeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("categoryId", categoryId);
		// The cast requires the passed list to implement Serializable, otherwise it throws
		// ClassCastException here.
		bundle.putSerializable("children", (Serializable)children);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		mCategoryId = bundle.getInt("categoryId");
		mCategoryItems = (List<CategoryItem>)bundle.getSerializable("children");
		// A view kept from an earlier onCreateView must be detached from its old parent before it
		// is returned, since a view can have only one parent. Pages are not rebuilt, and
		// initProperties takes its early re-activation branch because the manager already exists.
		if(mView != null) {
			ViewGroup parent = (ViewGroup)mView.getParent();
			if(parent != null) {
				parent.removeView(mView);
			}
			setRootView(mView);
			initProperties();
		}else {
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
		mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager_beauty_group_home);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOffscreenPageLimit(1);
		mFragments = new ArrayList<Fragment>();
		// Pages follow item order. An item whose show type is none of ELITE, NEW or FOLLOW adds no
		// page, so the list can hold fewer than three pages.
		if(mCategoryItems != null && mCategoryItems.size() == 3) {
			for(int i = 0; i < mCategoryItems.size(); i++) {
				String showType = mCategoryItems.get(i).mShowType;
				if(showType.equals("ELITE")) {
					mFragments.add(BeautyGroupChoiceOrNewFragment.newInstance(BeautyGroupChoiceOrNewFragment.TYPE_CHOICE));
				} else if(showType.equals("NEW")) {
					mFragments.add(BeautyGroupChoiceOrNewFragment.newInstance(BeautyGroupChoiceOrNewFragment.TYPE_NEW));
				} else if(showType.equals("FOLLOW")) {
					mFragments.add(new BeautyGroupFollowFragment());
				}
			}
		} else {
			mFragments.add(BeautyGroupChoiceOrNewFragment.newInstance(BeautyGroupChoiceOrNewFragment.TYPE_CHOICE));
			mFragments.add(BeautyGroupChoiceOrNewFragment.newInstance(BeautyGroupChoiceOrNewFragment.TYPE_NEW));
			mFragments.add(new BeautyGroupFollowFragment());
		}
		BeautyGroupPagerAdapter adapter = new BeautyGroupPagerAdapter(getFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);

		initProperties();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page position is used directly as the property index; this lines up because
		// initProperties adds properties for the same items, in the same order, that initUI turned
		// into pages.
		TableProperty property = mPropertyManager.getProperty(position);
		mPropertyManager.setActiveItem(property);
	}

	public void setDefaultProperty(int index) {
		mDefaultProperty = index;
	}

	private void initProperties() {
		if (mPropertyManager != null) {
			// The saved active header is re-applied on this thread's looper 100 ms later, which
			// moves the pager back to it through DefaultProperty.onActive.
			Handler handler = new Handler();
			Runnable r = new Runnable() {

				public void run() {
					int index = mPropertyManager.getActiveIndex();
					TableProperty property = mPropertyManager.getProperty(index);
					mPropertyManager.setActiveItem(property);
				}

			};

			handler.postDelayed(r, 100);
			return;
		}

		mPropertyManager = new TableProperty.PropertiesManager();
		TableProperty.SwitchPropertysOnClickListener l = new TableProperty.SwitchPropertysOnClickListener(
				mPropertyManager);
		
		if(mCategoryItems != null && mCategoryItems.size() == 3) {
			for(int i = 0; i < mCategoryItems.size(); i++) {
				String name = mCategoryItems.get(i).mName;
				String showType = mCategoryItems.get(i).mShowType;
				View view = mRootView.findViewById(PROPERTY_IDS[i]);
				// Unknown show types hide their header and add no property, mirroring initUI
				// skipping them, so property count matches page count.
				if(!showType.equals("ELITE") && !showType.equals("NEW") && !showType.equals("FOLLOW")) {
					view.setVisibility(View.GONE);
					continue;
				}
				TextView textView = (TextView)view.findViewById(R.id.textView1);
				textView.setText(name);
				view.setOnClickListener(l);
				TableProperty property = new DefaultProperty(view, PROPERTY_IDS[i]);
				mPropertyManager.add(property);
			}
		} else {
			// Fallback case: all three headers are registered in fixed order and keep their layout
			// text.
			View view = mRootView.findViewById(PROPERTY_IDS[0]);
			view.setOnClickListener(l);
			TableProperty property = new DefaultProperty(view, PROPERTY_IDS[0]);
			mPropertyManager.add(property);

			view = mRootView.findViewById(PROPERTY_IDS[1]);
			view.setOnClickListener(l);
			property = new DefaultProperty(view, PROPERTY_IDS[1]);
			mPropertyManager.add(property);

			view = mRootView.findViewById(PROPERTY_IDS[2]);
			view.setOnClickListener(l);
			property = new DefaultProperty(view, PROPERTY_IDS[2]);
			mPropertyManager.add(property);
		}

		// Activating the default property leads DefaultProperty.onActive to move the pager to the
		// index it receives.
		mPropertyManager.setActiveItem(mPropertyManager
				.getProperty(mDefaultProperty));
	}

	private class DefaultProperty extends TableProperty {
		/**
		 * The first activation always moves the pager, even when amIActive already reports this
		 * header active, as with the initial default activation.
		 */
		private boolean mIsFirstActive = true;

		public DefaultProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		}

		@Override
		public void onActive(boolean isActive, int index) {
			if (!isActive) {
				return;
			}

			// Later activations move the pager only when this header was not already the active
			// one.
			if (!amIActive() || mIsFirstActive) {
				mIsFirstActive = false;
				mViewPager.setCurrentItem(index);
			}

		}

		/**
		 * Compares layout ids rather than object references to decide whether the manager's active
		 * entry is this header.
		 */
		protected boolean amIActive() {
			int index = mPropertyManager.getActiveIndex();
			TableProperty property = mPropertyManager.getProperty(index);
			return property.getLayoutId() == getLayoutId();
		}

	}

	private class BeautyGroupPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		/**
		 * Leaves the fragment list null, so getItem and getCount need the two-argument
		 * constructor.
		 */
		public BeautyGroupPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public BeautyGroupPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.fragments = list;
		}

		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes ViewPager treat every existing page as removed on
			// notifyDataSetChanged, so pages are re-instantiated.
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
