/*
 * Search screen with a search bar, four tab headers and a ViewPager of four result fragments for
 * posts, videos, products and friends. The tabs and fragments are in the same order in
 * PROPERTY_IDS and mFragmentList, so a tab index is also a page index. Tapping a tab moves the
 * pager, and selecting a page marks its tab active and loads that page's data, which keeps the two
 * in step. A search trims the bar text, stores it as the keyword shared by every result fragment,
 * loads the visible page, and saves the keyword to history. That history goes through the prompt
 * helper, which also decides how the back key behaves.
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

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.NewSearchBar;

import java.util.ArrayList;
import java.util.List;

public class CompositeSearchFragment extends BaseFragment implements BackKeyResponseInterface{

	/**
	 * The order matches mFragmentList, so index i here is the tab for page i.
	 */
	private static final int []PROPERTY_IDS = new int[]{R.id.layout_property_post, 
		R.id.layout_property_video, R.id.layout_property_product, R.id.layout_property_friend};
	
	private SearchKeyWordPromptionHelper mKeyWordPromptionhelper = null;
		
	private ArrayList<Fragment> mFragmentList = null;
	
	private ViewPager mViewPager = null;
	
	/**
	 * Index of the tab made active when the views are built. It must be 0 to 3 and must be set
	 * before onCreateView, since initProperties reads it only then.
	 */
	private int mDefaultProperty = 0;
	
	private NewSearchBar mSearchBar;
	
	private TableProperty.PropertiesManager mPropertyManager = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_composite_search, container, false);
        setRootView(v);
        initUI();
        return v;
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}

	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onBackPressed() {
		boolean isImplemented = false;
 
		// Back is consumed only to bring the keyword prompt view back. When the view is already
		// shown, false reports the key as not handled.
		if(mKeyWordPromptionhelper.isViewShown()){
			isImplemented = false;
		}else{
			mKeyWordPromptionhelper.showView(true);
			isImplemented = true;
		}
		
		return isImplemented;
    }

    //初始化UI
    private void initUI(){
    	FooterBar.hideFooterBar(getActivity());
    	// The pager is built before the tabs because each tab's onActive moves mViewPager.
    	initViewPager();
    	initProperties();
    	mSearchBar = (NewSearchBar) mRootView.findViewById(R.id.search_bar_composite_search);
    	View btnSearch = mSearchBar.getRightImageView();
    	btnSearch.setOnClickListener(new SearchButtonOnClickListener());
        
        ViewGroup keywordPromptionLayout = (ViewGroup)mRootView.findViewById(R.id.layout_searchKeyWordPromption);
        // The prompt helper is created last, and both onSearch and onBackPressed use it, so they
        // need onCreateView to have run first.
        mKeyWordPromptionhelper = new SearchKeyWordPromptionHelper(this, keywordPromptionLayout);
    }
    
    public void setSearchText(String text){
    	EditText editText = mSearchBar.getEditText();
    	editText.setText(text);
    }
    
    public void onSearch(){
    	// The prompt view is hidden even when the search stops below on an empty keyword.
    	mKeyWordPromptionhelper.showView(false);
    	
    	EditText editText = mSearchBar.getEditText();
    	String keyword = editText.getText().toString();
    	keyword = keyword.trim();
		
		// Whitespace-only text counts as empty: it shows a notice, and nothing is loaded or saved
		// to history.
		if(keyword.length() == 0){
			String msg = getString(R.string.no_search_word_prompt);
			InformationBox.getInstance().showBox(getActivity(), msg);
			return;
		}
		
		// The keyword is set through a static method on the content fragment type, so all four
		// tabs share it. Only the visible page loads now, and the others load when onPageSelected
		// runs for them.
		CompositeSearchContentFragment.setKeyWord(keyword);
		int currentIndex = mViewPager.getCurrentItem();
		// The cast holds because initViewPager fills the list only with
		// CompositeSearchContentFragment instances.
		CompositeSearchContentFragment contentFragment = (CompositeSearchContentFragment)mFragmentList.get(currentIndex);
		contentFragment.loadData(false);
		mKeyWordPromptionhelper.saveHistoryKeyWord(keyword);
    }
    	
    public class SearchButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// The statistics report is sent after onSearch returns, including when it stopped on
			// an empty keyword.
			onSearch();
			StatisticsDataHelper.EventClickReportData reportInfo = new StatisticsDataHelper.EventClickReportData("Click");
	        reportInfo.appendParam("Click", "美妆圈搜索-搜索按钮");
	        StatisticsDataHelper.getInstance().report(reportInfo);
		}
	}

	private void initViewPager() {
		 mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager_content);
        
        mFragmentList = new ArrayList<Fragment>();
        
		CompositeSearchContentFragment postFragment = new CompositeSearchContentFragment();
		postFragment.setContentType(CompositeSearchDataCache.CONTENT_TYPE_POST);
		mFragmentList.add(postFragment);
		
		CompositeSearchContentFragment videoFragment = new CompositeSearchContentFragment();
		videoFragment.setContentType(CompositeSearchDataCache.CONTENT_TYPE_VIDEO);
		mFragmentList.add(videoFragment);
		
		CompositeSearchContentFragment productFragment = new CompositeSearchContentFragment();
		productFragment.setContentType(CompositeSearchDataCache.CONTENT_TYPE_PRODUCT);
		mFragmentList.add(productFragment);
		
		CompositeSearchContentFragment friendFragment = new CompositeSearchContentFragment();
		friendFragment.setContentType(CompositeSearchDataCache.CONTENT_TYPE_FRIEND);
		mFragmentList.add(friendFragment);

        // The adapter gets this same list, so pager positions and mFragmentList indexes agree.
        mViewPager.setAdapter(new PickProductContentPagerAdapter(getFragmentManager(), mFragmentList));
        mViewPager.setOnPageChangeListener(new ViewPagerOnChangeListener());
        mViewPager.setCurrentItem(0);
	}
	
	private class PickProductContentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragmentList;

		public PickProductContentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Keeps the given list rather than a copy, and getItem and getCount read it directly.
		 */
		public PickProductContentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragmentList = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}
	
	public void setDefaultProperty(int defaultProperty){
		mDefaultProperty = defaultProperty;
	}
	
	private void initProperties(){
		mPropertyManager = new TableProperty.PropertiesManager();
		TableProperty.SwitchPropertysOnClickListener listener = new TableProperty.SwitchPropertysOnClickListener(mPropertyManager);
		
		View rootView = null;
		TableProperty property = null;
		rootView = mRootView.findViewById(PROPERTY_IDS[0]);
		rootView.setOnClickListener(listener);
		property = new DefaultProperty(rootView, PROPERTY_IDS[0]);
		mPropertyManager.add(property);
		
		rootView = mRootView.findViewById(PROPERTY_IDS[1]);
		rootView.setOnClickListener(listener);
		property = new DefaultProperty(rootView, PROPERTY_IDS[1]);
		mPropertyManager.add(property);
		
		rootView = mRootView.findViewById(PROPERTY_IDS[2]);
		rootView.setOnClickListener(listener);
		property = new DefaultProperty(rootView, PROPERTY_IDS[2]);
		mPropertyManager.add(property);
		
		rootView = mRootView.findViewById(PROPERTY_IDS[3]);
		rootView.setOnClickListener(listener);
		property = new DefaultProperty(rootView, PROPERTY_IDS[3]);
		mPropertyManager.add(property);
		
		// The tab at mDefaultProperty is made the starting active tab.
		TableProperty activeProperty = mPropertyManager.getProperty(mDefaultProperty);
		mPropertyManager.setActiveItem(activeProperty);
	}
	
	private class DefaultProperty extends TableProperty{
		/**
		 * Lets the first activation through even when the manager already reports this tab as
		 * active.
		 */
		private boolean mIsFirstActive = true;
		
		public DefaultProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		}
		
		@Override 
		public void onActive(boolean isActive, int activeIndex){
			// Runs only on activation, and only when the manager's active tab is a different one
			// or this tab has never been activated. A repeated activation of the current tab after
			// its first one is skipped.
			if(isActive && (!amIActive() || mIsFirstActive)){
				mIsFirstActive = false;
				mViewPager.setCurrentItem(activeIndex);
				// Any index outside 0 to 3 leaves this null, and the isEmpty check below then
				// skips the report.
				String reportValue = null;
				if(activeIndex == 0){
					reportValue = "美妆圈搜索-帖子";
				}else if(activeIndex == 1){
					reportValue = "美妆圈搜索-视频";
				}else if(activeIndex == 2){
					reportValue = "美妆圈搜索-商品";
				}else if(activeIndex == 3){
					reportValue = "美妆圈搜索-好友";
				}
				
				if(TextUtils.isEmpty(reportValue) == false){
					StatisticsDataHelper.EventClickReportData reporterInfo = new StatisticsDataHelper.EventClickReportData("Click");
					reporterInfo.appendParam("Click", reportValue);
					StatisticsDataHelper.getInstance().report(reporterInfo);
				}
				
				return;
			}
		}
		
		/**
		 * Identity is compared by layout id, which is the PROPERTY_IDS entry passed at
		 * construction.
		 */
		protected boolean amIActive(){
			int activeIndex = mPropertyManager.getActiveIndex();
			TableProperty activeProperty = mPropertyManager.getProperty(activeIndex);
			return (activeProperty.getLayoutId() == this.getLayoutId());
		}
	}
	
	public class ViewPagerOnChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageSelected(int index) {
			// The page index doubles as the tab index because both lists share one order. Loading
			// here is what fills the tabs that the last search did not load.
			TableProperty property = mPropertyManager.getProperty(index);
			mPropertyManager.setActiveItem(property);
			CompositeSearchContentFragment contentFragment = (CompositeSearchContentFragment)mFragmentList.get(index);
			contentFragment.loadData(false);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int index) {
		}
	}
	
    public static class KeyWordItemOnClickListener implements View.OnClickListener{
    	private CompositeSearchFragment mSearchFragment = null;
    	public KeyWordItemOnClickListener(CompositeSearchFragment searchFragment){
    		mSearchFragment = searchFragment;
    	}
    	
		@Override
		public void onClick(View view) {
			// For a prompt item, the tag holds the keyword string, and a view without a string tag
			// is ignored.
			String keyword = (String)view.getTag();
			if(keyword != null){
				// The bar is filled first because onSearch reads the keyword from its edit text.
				mSearchFragment.setSearchText(keyword);
				mSearchFragment.onSearch();
				StatisticsDataHelper.EventClickReportData reportInfo = new StatisticsDataHelper.EventClickReportData("Click");
		        reportInfo.appendParam("Click", "美妆圈搜索-关键词点击");
		        StatisticsDataHelper.getInstance().report(reportInfo);
			}
		}
    }
}
