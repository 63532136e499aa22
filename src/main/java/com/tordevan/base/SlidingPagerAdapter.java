/*
 * Supplies prebuilt fragments to a ViewPager, and gives each tab a title, an icon and a selected
 * icon from parallel static arrays indexed by position. Each fragment returned by getItem is
 * recorded in a sparse array keyed by position, which callers read through getScrollTabHolders.
 * That fragment also receives the scroll listener, if one was set beforehand.
 */
package com.tordevan.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;

import com.example.refreashtabview.sliding.PagerSlidingTabStrip;
import com.example.refreashtabview.sliding.ScrollTabHolder;
import com.example.refreashtabview.sliding.ScrollTabHolderFragment;
import com.tordevan.LiveFragment;

import java.util.List;

/**
 * Pager of the live-show category tabs: titles and icons come from LiveFragment's tables, and
 * every page handed out is given the scroll listener and recorded by position.
 */
public class SlidingPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
	private final List<? extends ScrollTabHolderFragment> mFragments;
	private final int mCount;
	private final SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	private ScrollTabHolder mListener;

	public SlidingPagerAdapter(FragmentManager fm, List<? extends ScrollTabHolderFragment> fragments,
			Context context, ViewPager viewPager, int count) {
		super(fm);
		mFragments = fragments;
		// The page count comes from count, not from the list size. The list and the three tab
		// arrays must each have at least count entries.
		mCount = count;
	}

	public void setTabHolderScrollingListener(ScrollTabHolder listener) {
		mListener = listener;
	}

	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
		return mScrollTabHolders;
	}

	@Override
	public Fragment getItem(int position) {
		ScrollTabHolderFragment fragment = mFragments.get(position);
		// The slot is written when the pager asks for the page, and a later request for the same
		// position overwrites it.
		mScrollTabHolders.put(position, fragment);
		// A listener set after a page has been created is not passed to that page, so it must be
		// set before the pager asks for pages.
		if (mListener != null) {
			fragment.setScrollTabHolder(mListener);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return LiveFragment.Category[position];
	}

	@Override
	public int getPageIconResId(int position) {
		return LiveFragment.CategoryIcon[position];
	}

	@Override
	public int getPageSelectIconResId(int position) {
		return LiveFragment.CategoryIconPre[position];
	}
}
