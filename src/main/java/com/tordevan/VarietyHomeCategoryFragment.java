/*
 * Shows a row of category tabs over a swipeable set of pages. The pages are built only after a
 * broadcast delivers the category list. onCreateView registers the receiver and onDestroyView
 * unregisters it. When the data arrives, the receiver stores the list, makes one item fragment per
 * entry in setupPager, then binds the tab strip in setupTabs. The adapter derives page titles and
 * tab icons from the same list in the same order, so index i always means the same category. The
 * selected page's title picks the indicator color from a fixed table of eight titles.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.example.refreashtabview.sliding.PagerSlidingTabStrip;
import com.example.refreashtabview.sliding.ScrollTabHolder;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VarietyHomeCategoryFragment extends BaseFragment implements ViewPager.OnPageChangeListener, ScrollTabHolder
{
	/**
	 * Senders must use this action and put a CategoryBarBlockData under the extra "categories",
	 * because onReceive casts that extra to this type.
	 */
	public static final String ACTION_CATEGORY_DATA = "action_category_data";
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	private SlidingPagerAdapter mSlidingAdapter;
	
	/**
	 * Stays null until the first broadcast arrives. setupPager, getCategoryTitles and
	 * getCategoryIcon cast every entry to CategoryItemData, so any other ItemViewData subtype in
	 * the list throws ClassCastException.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> mCategoryList;
	
	private GetCategoryReceiver categoryReceiver = new GetCategoryReceiver();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_variety_home_category,
				container, false);
		setRootView(v);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CATEGORY_DATA);
		// Registered against the activity, matching the unregister in onDestroyView, so each
		// created view holds exactly one registration.
		this.getActivity().registerReceiver(categoryReceiver, filter);
		
		initUI();		
		return v;
	}
	
	@Override
	public void onDestroyView()
	{
		getActivity().unregisterReceiver(categoryReceiver);
		super.onDestroyView();
	}
	
	private void initUI()
	{		
		mTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.show_tabs);
		mViewPager = (ViewPager) mRootView.findViewById(R.id.category_viewpager);
	}
	
	private void setupPager()
	{
		// With no categories the pager gets no adapter and shows no pages, and setupTabs still
		// runs afterwards.
		if(mCategoryList == null || mCategoryList.size() == 0)
			return;
		List<VarietyHomeCategoryItemFragment> fragments = new ArrayList<VarietyHomeCategoryItemFragment>();
		for(int i=0; i<mCategoryList.size(); ++i)
		{
			CategoryItemData itemData = (CategoryItemData) mCategoryList.get(i);
			fragments.add( VarietyHomeCategoryItemFragment.newInstance(itemData.mCategoryId) );
		}
		
		// The child fragment manager is used because the pages are nested inside this fragment.
		mSlidingAdapter = new SlidingPagerAdapter(getChildFragmentManager(), fragments);
		// This fragment passes itself as the ScrollTabHolder, and getItem hands it to each page it
		// returns.
		mSlidingAdapter.setTabHolderScrollingListener(this);
		// Keeps one neighbouring page on each side alive, so their grids are not rebuilt on every
		// swipe.
		mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSlidingAdapter);            
        mViewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * Must run after setupPager, because setViewPager and the color lookup read the adapter.
	 * updateTabCheckColor(0) colors the tabs for the first page up front, since onPageSelected
	 * does not fire for the initial page.
	 */
	private void setupTabs()
	{
		mTabs.setShouldExpand(true);
        mTabs.setUnderlineColorResource(R.color.color_dedede);
        updateTabCheckColor(0);
        mTabs.setViewPager(mViewPager);
        mTabs.setItemType(1);
        mTabs.notifyDataSetChanged();
	}
	
	/**
	 * Returns an empty array when there is no list. Otherwise it returns one title per entry in
	 * list order, so title i labels page i.
	 */
	private String[] getCategoryTitles()
	{
		List<String> titles = new ArrayList<String>();     
		String[] ss;     
		boolean isValid = mCategoryList != null && mCategoryList.size()!=0;
		if(isValid == false)
			ss = titles.toArray( new String[ 0 ] );
		else
		{	
			for(int i=0; i<mCategoryList.size(); ++i)
			{
				CategoryItemData itemData = (CategoryItemData) mCategoryList.get(i);
				titles.add( itemData.mTitle);
			}
			ss = titles.toArray( new String[ titles.size() ] );       
		}
		
		return ss;
	}
	
	/**
	 * Rebuilt from the list on every call. isSelect chooses between the checked and unchecked
	 * drawable for each title.
	 */
	private Integer[] getCategoryIcon(boolean isSelect)
	{
		List<Integer> icons = new ArrayList<Integer>();     
		Integer[] integers;     
		boolean isValid = mCategoryList != null && mCategoryList.size()!=0;
		if(isValid == false)
			integers = icons.toArray( new Integer[ 0 ] );
		else
		{	
			for(int i=0; i<mCategoryList.size(); ++i)
			{
				CategoryItemData itemData = (CategoryItemData) mCategoryList.get(i);
				String title = itemData.mTitle;
				int resId = getIconResId(title, isSelect);
				icons.add(resId);
			}
			integers = icons.toArray( new Integer[ icons.size() ] );       
		}
		return integers;
	}
	
	/**
	 * Compares the title against eight fixed titles. Any other title gets the sy_lm9 pair. A null
	 * title throws NullPointerException.
	 */
	private int getIconResId(String title, boolean isSelect)
	{
		return title.equals("护肤") ? (isSelect ? R.drawable.sy_lm7 : R.drawable.sy_lm7_unchecked) :
			title.equals("彩妆") ? (isSelect ? R.drawable.sy_lm5 : R.drawable.sy_lm5_unchecked) :
				title.equals("香水") ? (isSelect ? R.drawable.sy_lm2 : R.drawable.sy_lm2_unchecked) :
					title.equals("身体护理") ? (isSelect ? R.drawable.sy_lm1 : R.drawable.sy_lm1_unchecked) :
						title.equals("护发") ? (isSelect ? R.drawable.sy_lm8 : R.drawable.sy_lm8_unchecked) :
							title.equals("化妆工具") ? (isSelect ? R.drawable.sy_lm6 : R.drawable.sy_lm6_unchecked) :
								title.equals("男士") ? (isSelect ? R.drawable.sy_lm3 : R.drawable.sy_lm3_unchecked) :
									title.equals("礼品套装") ? (isSelect ? R.drawable.sy_lm4 : R.drawable.sy_lm4_unchecked) : (isSelect ? R.drawable.sy_lm9 : R.drawable.sy_lm9_unchecked);
	}
	
	/**
	 * The payload carried by the broadcast. It is Serializable so it can travel as an intent
	 * extra.
	 */
	public static class CategoryBarBlockData extends ItemViewTypeHelperManager.ItemViewData implements Serializable
	{
		public List<ItemViewTypeHelperManager.ItemViewData> mCategoryItemList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
	}
	
	public static class CategoryItemData extends ItemViewTypeHelperManager.ItemViewData implements Serializable
	{
		public String mTitle;
		public int mCategoryId;
		public String mWechatPic;
		public boolean mIsSelected = false;
	}
	
	/**
	 * Serves a prebuilt list of page fragments and also gives the tab strip an icon and a title
	 * per position.
	 */
	private class SlidingPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider
	{
		private List<VarietyHomeCategoryItemFragment> mFragments;
		private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
		private ScrollTabHolder mListener;
		
		@Override
		public int getPageIconResId(int position)
		{
			// Builds the whole icon array and then indexes it, so position must be below the
			// category count.
			return getCategoryIcon(false)[position];
		}
		
		@Override
		public int getPageSelectIconResId(int position)
		{
			return getCategoryIcon(true)[position];
		}
		
		@Override
        public CharSequence getPageTitle(int position)
		{  
            return getCategoryTitles()[position];
        }
		
		public SlidingPagerAdapter(FragmentManager fm, List<VarietyHomeCategoryItemFragment> fragments)
		{
			super(fm);
			mFragments = fragments;
			mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
		}
		
		public void setTabHolderScrollingListener(ScrollTabHolder listener)
		{
			mListener = listener;
		}
		
		public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders()
		{
			return mScrollTabHolders;
		}
		
		@Override
		public VarietyHomeCategoryItemFragment getItem(int position)
		{
			// Returns the prebuilt instance rather than creating a new one. It records the
			// instance by position and attaches the scroll listener if one was set.
			VarietyHomeCategoryItemFragment fragment = mFragments.get(position);
			mScrollTabHolders.put(position, fragment);
			if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }

			return fragment;
		}

		@Override
		public int getCount()
		{
			return mFragments.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
	
	private class GetCategoryReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(ACTION_CATEGORY_DATA))
			{
				CategoryBarBlockData data = (CategoryBarBlockData) intent.getSerializableExtra("categories");
				// The list reference is replaced, and setupPager creates a new adapter, so every
				// later broadcast rebuilds the pages from scratch.
				mCategoryList = data.mCategoryItemList;
				setupPager();
				setupTabs();
			}
		}
		
	}

	/**
	 * The ScrollTabHolder callbacks do nothing in this fragment.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
			int pagePosition)
	{
	}

	@Override
	public void adjustScroll(int scrollHeight)
	{
	}

	@Override
	public void onHeaderScroll(boolean isRefreashing, int value, int pagePosition)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// Forwards the pager's events to the tab strip, so the indicator follows the user's
		// swipes.
		mTabs.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels)
	{
		mTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position)
	{
		// Sets the color before the strip marks the tab as selected, so the newly checked tab uses
		// the new color.
		updateTabCheckColor(position);
		mTabs.onPageSelected(position);
	}
	
	private void updateTabCheckColor(int position)
	{
		// Before the first broadcast there is no adapter and so no titles; the call is then a
		// no-op.
		if(mSlidingAdapter == null)
			return;
		
		// Looks up the title through the adapter, which indexes the list. For example, if page 3's
		// title matches none of the eight, the else branch below applies all_color.
		String title = mSlidingAdapter.getPageTitle(position).toString();
		
		if(title.equals("护肤"))
			updateTabColor(R.color.skin_care_color);
		else if(title.equals("彩妆"))
			updateTabColor(R.color.colour_makeup_color);
		else if(title.equals("香水"))
			updateTabColor(R.color.perfume_color);
		else if(title.equals("身体护理"))
			updateTabColor(R.color.body_care_color);
		else if(title.equals("护发"))
			updateTabColor(R.color.hair_care_color);
		else if(title.equals("化妆工具"))
			updateTabColor(R.color.tools_color);
		else if(title.equals("男士"))
			updateTabColor(R.color.men_color);
		else if(title.equals("礼品套装"))
			updateTabColor(R.color.gift_package_color);
		else
			updateTabColor(R.color.all_color);
	}
	
	private void updateTabColor(int colorResId)
	{
		// The indicator and the checked tab text always share one color.
		mTabs.setIndicatorColorResource(colorResId);
		this.mTabs.setCheckedTextColorResource(colorResId);
	}
	
}
