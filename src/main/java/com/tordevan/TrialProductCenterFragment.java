/*
 * Shows a three-tab screen where a ViewPager holds one content fragment per trial type, kept in
 * step with three clickable tab views grouped in a TableProperty.PropertiesManager. Control runs
 * both ways over one shared index: when a tab becomes active, DefaultProperty.onActive moves the
 * pager to that index, and when a page is selected, the listener activates the tab at that index.
 * A page selection also points the shared countdown task at that page's grid and sends a click
 * statistic. PROPERTY_IDS order, fragment list order and the statistic names must stay aligned.
 * The countdown singleton is destroyed when the fragment detaches.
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

import com.tordevan.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TrialProductCenterFragment extends BaseFragment.BaseFragmentWithStatistics {
    /**
     * Order matters: index i here is tab i, fragment i in mFragmentList and statistic name i in
     * getStatisticsClickName.
     */
    private static final int[] PROPERTY_IDS ={
            R.id.layout_property_on_going,
            R.id.layout_property_to_start,
            R.id.layout_property_finished
    };

    private ArrayList<Fragment> mFragmentList = null;
    private ViewPager mViewPager = null;

    /**
     * Index of the tab activated by initProperties; 0 is the first tab, which matches
     * setCurrentItem(0) in initViewPager.
     */
    private int mDefaultProperty = 0;
    private TableProperty.PropertiesManager mPropertyManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_trial_product_center, container, false);
        // Must run before initUI, whose helpers look up their views through mRootView.
        setRootView(rootView);
        initUI();
        return rootView;
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam param = new BaseFragment.ReportParam();
        param.mName = "trialProductCenter";
        return param;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onDetach(){
        // The countdown task is a static singleton; destory stops it and clears the instance, so a
        // later getInstance builds a new one.
        TrialProductCenterItemViewTypeHelper.TrialCenterCountDownTask.getInstance().destory();
        super.onDetach();
    }

    private void initUI(){
        // The pager has to exist first, because the setActiveItem call at the end of
        // initProperties can reach DefaultProperty.onActive, which calls
        // mViewPager.setCurrentItem.
        initViewPager();
        initProperties();

        TrialProductCenterContentFragment fragment = (TrialProductCenterContentFragment)mFragmentList.get(0);
    }

    private void initViewPager() {
        mViewPager = (ViewPager)mRootView.findViewById(R.id.viewpager_content);

        mFragmentList = new ArrayList<Fragment>();

        TrialProductCenterContentFragment fragment = new TrialProductCenterContentFragment();
        // The ON_GOING, BE_START and FINISH trial types line up with the on-going, to-start and
        // finished tabs. The item helper branches on these exact values.
        fragment.setTrialType(TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_ON_GOING);
        mFragmentList.add(fragment);

        fragment = new TrialProductCenterContentFragment();
        fragment.setTrialType(TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_BE_START);
        mFragmentList.add(fragment);

        fragment = new TrialProductCenterContentFragment();
        fragment.setTrialType(TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_FINISH);
        mFragmentList.add(fragment);

        // The adapter keeps a reference to the same list this fragment reads in onPageSelected, so
        // positions in both match.
        mViewPager.setAdapter(new PickProductContentPagerAdapter(getFragmentManager(), mFragmentList));

        mViewPager.setOnPageChangeListener(new ViewPagerOnChangeListener());

        mViewPager.setCurrentItem(0);
    }

    private void initProperties(){
        View view;
        TableProperty property;
        mPropertyManager =new TableProperty.PropertiesManager();

        // One listener serves all three tab views and switches tabs through the shared manager.
        TableProperty.SwitchPropertysOnClickListener listener = new TableProperty.SwitchPropertysOnClickListener(mPropertyManager);

        view = mRootView.findViewById(PROPERTY_IDS[0]);
        view.setOnClickListener(listener);
        property = new DefaultProperty(view, PROPERTY_IDS[0]);
        mPropertyManager.add(property);

        view = mRootView.findViewById(PROPERTY_IDS[1]);
        view.setOnClickListener(listener);
        property = new DefaultProperty(view, PROPERTY_IDS[1]);
        mPropertyManager.add(property);

        view = mRootView.findViewById(PROPERTY_IDS[2]);
        view.setOnClickListener(listener);
        property = new DefaultProperty(view, PROPERTY_IDS[2]);
        mPropertyManager.add(property);

        // With mDefaultProperty 0, the first tab starts active; DefaultProperty's first-activation
        // flag lets this first call still move the pager.
        mPropertyManager.setActiveItem(mPropertyManager.getProperty(mDefaultProperty));
    }

    /**
     * Serves pages straight from the list passed in; the page count is the list size, three here.
     */
    private class PickProductContentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragmentList;

        public PickProductContentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragmentList = fragments;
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

    public class ViewPagerOnChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // Skips the work when the tab at this index is already active, so activation, grid
            // switch and statistic are not repeated for the same page.
            if(index != mPropertyManager.getActiveIndex()){
                TableProperty property = mPropertyManager.getProperty(index);
                mPropertyManager.setActiveItem(property);

                TrialProductCenterContentFragment fragment = (TrialProductCenterContentFragment)mFragmentList.get(index);
                // The shared countdown only refreshes one grid, so it is pointed at the grid of
                // the page that is now visible.
                TrialProductCenterItemViewTypeHelper.TrialCenterCountDownTask.getInstance().initGridView(fragment.getGridView());

                StatisticsDataHelper.getInstance().sendClickEvent(getStatisticsClickName(index));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Indexes 0, 1 and 2 map to the three tab names; any other index yields an empty string.
         */
        protected String getStatisticsClickName(int index){
            String clickName = "";
            if(0 == index){
                clickName = "试用中心-正在进行";
            }else if(1 == index){
                clickName = "试用中心-即将开始";
            } else if (2 == index) {
                clickName = "试用中心-往期试用";
            }
            return clickName;
        }
    }

    /**
     * Tab view that moves the pager to its own index when it becomes active.
     */
    private class DefaultProperty extends TableProperty{
        private boolean mIsFirstActive = true;
        public DefaultProperty(View rootView, int layoutId){
            super(rootView, layoutId);
        }

        @Override
        public void onActive(boolean isActive, int index) {
            // At startup this tab may already count as active, so amIActive() is true;
            // mIsFirstActive still lets the first activation call setCurrentItem. After that, the
            // pager moves only when a different tab was active.
            if(isActive && (!amIActive() || mIsFirstActive)){
                mIsFirstActive = false;
                mViewPager.setCurrentItem(index);
            }
        }

        /**
         * Compares layout ids, so it is true only when the manager's active tab is this very tab
         * view.
         */
        protected boolean amIActive(){
            int activeIndex = mPropertyManager.getActiveIndex();

            TableProperty property = mPropertyManager.getProperty(activeIndex);

            return property.getLayoutId() == getLayoutId();
        }
    }
}
