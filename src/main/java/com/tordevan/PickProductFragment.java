/*
 * Drives the product-picking screen: three tabs (bought, favourite, search) sit over a ViewPager
 * that holds three PickProductContentFragment pages in the same order. A
 * TableProperty.PropertiesManager tracks the active tab header. Swiping the pager activates the
 * matching tab, and each tab's onActive moves the pager and reports a click statistic. The search
 * button sets mReloadBySearch and activates the search tab, whose onActive sends the keyword
 * request; that response reaches the search page through its data cache. Confirm finishes the
 * activity with RESULT_OK and leaves the picked items in the SelectedProduct singleton.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PickProductFragment extends BaseFragment {
	/**
	 * Index i is both the tab's property index in the manager and page i of the pager, so the
	 * order must match initViewPager.
	 */
	private static final int PROPERTY_IDS[] = new int[] {
			R.id.layout_property_default,
			R.id.layout_property_favourite,
			R.id.layout_property_search,
	};
	
	private ArrayList<Fragment> mFragmentList = null;
	
	//显示商品需要的组件
	private ViewPager mViewPager = null;
	
	//Tab选项
	private TableProperty.PropertiesManager   mPropertyManager = null;
    
	/**
	 * Set by the search button and reset only inside DefaultProperty.onActive. SearchProperty and
	 * FavouriteProductProperty override onActive and never read it.
	 */
	private boolean  mReloadBySearch = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pick_product, container, false);
        setRootView(v);
        
        initUI();
        
        //clear the product list
        PickProductContentFragment.SelectedProduct.getInstance().clear();
        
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

	private void initUI(){
		
		FooterBar.hideFooterBar(getActivity(), true);
		
		View view = mRootView.findViewById(R.id.tv_search);
		view.setOnClickListener(new SearchBottonOnClickListener());
		
		view = mRootView.findViewById(R.id.btn_confirm);
		view.setOnClickListener(new ConfirmBottonOnClickListener());
		
		initViewPager();
		initProperties();
	}
	
	private class  PickProductContentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds the list passed in without copying it; page count and order come straight from
		 * that list.
		 */
		private List<Fragment> fragments;
		
		public PickProductContentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public PickProductContentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
	
	public class ViewPagerOnChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			//nothing to do
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			//nothing to do
		}

		@Override
		public void onPageSelected(int index) {
			TableProperty item = mPropertyManager.getProperty(index);
			mPropertyManager.setActiveItem(item);
		}
	}
	
	private void initViewPager() {
		mViewPager = (ViewPager)mRootView.findViewById(R.id.viewpager_content);
		
		mFragmentList = new ArrayList<Fragment>();
		
		// Each page gets its type through the constructor, which also stores it in the page's
		// arguments.
		Fragment fragment = new PickProductContentFragment(PickProductContentFragment.CONTENT_TYPE_BOUGHT);
		mFragmentList.add(fragment);
		
		fragment = new PickProductContentFragment(PickProductContentFragment.CONTENT_TYPE_FAVOURITE);
		mFragmentList.add(fragment);
		
		fragment = new PickProductContentFragment(PickProductContentFragment.CONTENT_TYPE_SEARCH);
		mFragmentList.add(fragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new PickProductContentPagerAdapter(getChildFragmentManager(), mFragmentList));
		mViewPager.setOnPageChangeListener(new ViewPagerOnChangeListener());
		mViewPager.setCurrentItem(0);
	}
	
	private void initProperties() {
		mPropertyManager = new TableProperty.PropertiesManager();
		
		TableProperty.SwitchPropertysOnClickListener listener = new TableProperty.SwitchPropertysOnClickListener(mPropertyManager);      
		
		View view = mRootView.findViewById(PROPERTY_IDS[0]);
		view.setOnClickListener(listener);
		
		TableProperty property = new DefaultProperty(view, PROPERTY_IDS[0]);
		mPropertyManager.add(property);
		
		view = mRootView.findViewById(PROPERTY_IDS[1]);
		view.setOnClickListener(listener);
		
		TableProperty favouriteProperty = new FavouriteProductProperty(view, PROPERTY_IDS[1]);
		mPropertyManager.add(favouriteProperty);
		
		view = mRootView.findViewById(PROPERTY_IDS[2]);
		view.setOnClickListener(listener);
		
		TableProperty searchProperty = new SearchProperty(view, PROPERTY_IDS[2]);
		mPropertyManager.add(searchProperty);

		// Activates the bought tab at start-up; mIsFirstActive makes that first activation run its
		// body even if amIActive reports true.
		mPropertyManager.setActiveItem(mPropertyManager.getProperty(0));
	}
	
	private class DefaultProperty extends TableProperty {
		private boolean  mIsFirstActive = true;
		
		public DefaultProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		}

		/**
		 * The body runs when another tab is active, when a search has just set mReloadBySearch, or
		 * on the very first activation. Both flags are cleared before the pager moves to page 0.
		 */
		@Override
		public void onActive(boolean isActive, int index) {
			if (isActive) {
				if (!amIActive() || mReloadBySearch || mIsFirstActive) {
					mIsFirstActive = false;
					mReloadBySearch = false;
					mViewPager.setCurrentItem(0);
					
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "选择商品-已买Tab");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
		
		/**
		 * Compares the layout id of the manager's active property with this one's. The ids come
		 * from the distinct PROPERTY_IDS, so equal ids mean the same tab.
		 */
		protected boolean amIActive() {
			int activeIndex = mPropertyManager.getActiveIndex();
			TableProperty property = mPropertyManager.getProperty(activeIndex);
			if (property.getLayoutId() == getLayoutId()) {
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Extends DefaultProperty to reuse amIActive. Its onActive ignores the first-activation and
	 * search flags, so activating it while it is already active does nothing.
	 */
	private class FavouriteProductProperty extends DefaultProperty {
		public FavouriteProductProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		}

		@Override
		public void onActive(boolean isActive, int index) {
			if (isActive) {
				if (!amIActive()) {
					mViewPager.setCurrentItem(1);
					
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "选择商品-收藏夹Tab");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
	}
	
	private class SearchProperty extends DefaultProperty {
		public SearchProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		}

		/**
		 * Has no amIActive check, so every activation with non-empty text sends the request again.
		 * With empty text a prompt box is shown and the pager stays where it is.
		 */
		@Override
		public void onActive(boolean isActive, int index) {
			if (isActive) {
				EditText edit = (EditText)mRootView.findViewById(R.id.et_searchWord);
				String searchText = edit.getText().toString();
				
				if (searchText.length() == 0) {
					String text = mRootView.getContext().getString(R.string.no_search_word_prompt);
					InformationBox.getInstance().showBox(mRootView.getContext(), text);
				} else {
					Debuger.printfLog(searchText);
					//encodings
					searchText = URLEncoder.encode(searchText);
					String url = String.format("products?keyword=%s", searchText);

					// The search page made no request of its own, so this call is what fills it.
					PostRequestHelper.postJsonInfo(Request.Method.GET, 
							url, new PickProductContentFragment.SearchReaderListener(), null);
					
					
					mViewPager.setCurrentItem(2);
					
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "选择商品-搜索Tab");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
	}
	
	public static class OrderFillingReaderListener extends InfoReaderListener {
		public OrderFillingReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader, parser);
		}
		
		@Override
		public int updateUIInfo(DataParser parser) {
			int status = 0;
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
			BaseCommDataParser commonParser = (BaseCommDataParser)parser;
			
			if (!commonParser.isSuccessed()) {
				status = 2;
			} else {
				try {
					commonParser.getJsonData();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			return status;
		}
	}

	public class SearchBottonOnClickListener implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	        Debuger.printfLog(">>> SearchBottonOnClickListener >>>");
	        
			EditText edit = (EditText)mRootView.findViewById(R.id.et_searchWord);
			String searchText = edit.getText().toString();
			
			// Empty input does nothing here. Otherwise the flag is set before activating property
			// 2, whose onActive then sends the request.
			if (searchText.length() != 0) {
				mReloadBySearch = true;
				mPropertyManager.setActiveItem(mPropertyManager.getProperty(2));
				
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "选择商品-搜索");
				StatisticsDataHelper.getInstance().report(reportData);
			}
	    }
	}
	
	public class ConfirmBottonOnClickListener implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	        Debuger.printfLog(">>> ConfirmBottonOnClickListener >>>>>>>>>>>");
	        
	        // The result intent carries no extras; the picks are read from the SelectedProduct
	        // singleton, not from this result.
	        Intent intent = new Intent(getActivity(), ModuleActivity.class);
	        getActivity().setResult(Activity.RESULT_OK, intent);
	        getActivity().finish();
	        
	        
			// finish does not end this method, so the statistic is still reported after it.
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "选择商品-确认");
			StatisticsDataHelper.getInstance().report(reportData);
	    }
	}
}
