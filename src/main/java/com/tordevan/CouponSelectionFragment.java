/*
 * Shows the user's coupons in two tabs, available and unavailable, each a ShowCouponsFragment in a
 * ViewPager, with counts in the title. Tab headers and pages are kept in step both ways: a header
 * click activates a DefaultProperty that moves the pager, and a swipe activates the matching
 * header. The coupon selected when the screen opens is remembered. Leaving through the back key or
 * back button asks for confirmation when the selection has changed, and if the user cancels, the
 * old selection is restored on the order-filling screen. The shared CouponSelectionDataCache
 * supplies the lists and is given this fragment on creation.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevan.ShoppingcartCouponBlockViewTypeHelper.CouponItemData;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.NewCommonTitleBar;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectionFragment extends BaseFragment {

    /**
     * Tab header layouts in page order. Index 0 is the available page and index 1 the unavailable
     * page, matching mSubFragmentList and the indexes used in changeViewPagerData.
     */
    private static final int[] PROPERTY_IDS = {R.id.layout_coupon_selection_available, R.id.layout_coupon_selection_unavailable};
    private ViewPager mViewPager = null;
    private List<CheckBox> checkboxs;
    private List<RelativeLayout> layouts;
    private List<Fragment> mSubFragmentList;
    private TableProperty.PropertiesManager mPropertyManager = null;
    /**
     * The selection at the time initUI ran, which backClicked compares by reference.
     */
    private CouponItemData initSelectCoupon;
    private TextView couponCount;
    private TextView unUsedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_coupon_selection, container, false);
        setRootView(root);
        CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
        // Registers this fragment with the shared cache, which reaches its activity through
        // getFragment.
        cache.setFragment(this);
        initUI();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or the key listener would not see the back
        // key. Only ACTION_UP is handled, so one press triggers one check.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Returning true consumes the key when the dialog is shown. False lets the
                    // back key go on as usual.
                    return backClicked();
                }
                return false;
            }
        });
    }

    /**
     * Returns true when it opened a dialog, meaning the caller must not finish the activity
     * itself. It asks only when both the starting and the current selection exist and are
     * different objects. For example, opening with coupon A selected and leaving with B shows the
     * dialog, while opening with nothing selected never does.
     */
    private boolean backClicked() {
        CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
        if (initSelectCoupon != null && cache.getSelectCoupon() != null &&
                initSelectCoupon != cache.getSelectCoupon()){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.orders_filling_coupon_change_tip));
            builder.setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            builder.setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel restores the starting coupon on the order-filling screen by its id
                    // before closing. That screen's cache must hold an OrderFillingFragment.
                    OrderFillingDataCache cache = OrderFillingDataCache.getInstance();
                    OrderFillingFragment fragment = (OrderFillingFragment) cache.getFragment();
                    fragment.changeCouponSelectStatus(initSelectCoupon.mId);
                    getActivity().finish();
                }
            });
            builder.create().show();
            return true;
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initUI(){
        CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
        // Read before the user can change the selection, so backClicked has the starting state.
        initSelectCoupon = cache.getSelectCoupon();
        View backLayout = mRootView.findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When backClicked shows a dialog, the dialog closes the activity. The click is
                // reported in either case.
                if (!backClicked()) {
                    getActivity().finish();
                }
                StatisticsDataHelper.EventClickReportData data =
                        new StatisticsDataHelper.EventClickReportData("Click");
                data.appendParam("Click", "优惠券-返回按钮");
                StatisticsDataHelper.getInstance().report(data);
            }
        });

        NewCommonTitleBar titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar);
        titleBar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's right view closes at once, without the change check that back
                // performs.
                getActivity().finish();
                StatisticsDataHelper.EventClickReportData data =
                        new StatisticsDataHelper.EventClickReportData("Click");
                data.appendParam("Click", "优惠券-完成按钮");
                StatisticsDataHelper.getInstance().report(data);
            }
        });

        //coupon selection title init
        couponCount = (TextView) mRootView.findViewById(R.id.tv_coupon_count);
        unUsedCount = (TextView) mRootView.findViewById(R.id.tv_unused_coupon_count);
        List<CouponItemData> coupons = cache.getUserCoupons();
        // Counts are shown in brackets. For example, three coupons give (3), and a missing or
        // empty list gives (0).
        if (coupons == null || coupons.size() == 0){
            couponCount.setText("(0)");
        }else {
            couponCount.setText("(" + coupons.size() + ")");
        }
        List<CouponItemData> unAvailableCoupons = cache.getUserUnAvailableCoupons();
        if (unAvailableCoupons == null || unAvailableCoupons.size() == 0){
            unUsedCount.setText("(0)");
        }else {
            unUsedCount.setText("(" + unAvailableCoupons.size() + ")");
        }

        initViewPager();
        // Runs after initViewPager, since the tab listeners move mViewPager.
        initProperties();
    }

    private void initViewPager(){
        mSubFragmentList = new ArrayList<Fragment>();
        ShowCouponsFragment availableFragment = new ShowCouponsFragment();
        availableFragment.setIsAvailable(true);
        mSubFragmentList.add(availableFragment);
        ShowCouponsFragment unavailableFragment = new ShowCouponsFragment();
        unavailableFragment.setIsAvailable(false);
        mSubFragmentList.add(unavailableFragment);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager_coupon_selection);
        CouponSelectionPagerAdapter adapter = new CouponSelectionPagerAdapter(getChildFragmentManager(), mSubFragmentList);
        mViewPager.setAdapter(adapter);
        // The page listener is set before page 0 is selected, so later swipes update the tab
        // headers.
        initListener();
        mViewPager.setCurrentItem(0);
    }

    /**
     * Puts the coupon at the head of the matching list. An available coupon is also sent to the
     * order-filling screen, which then closes this one if it is still open. An unavailable coupon
     * switches to page 1 and refreshes it. The unavailable list must have been set, since this
     * adds to it directly.
     */
    public void changeViewPagerData(CouponItemData couponItemData, boolean isAvailable){
        if (isAvailable){
            CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
            List<CouponItemData> coupons = cache.getUserCoupons();
            coupons.add(0, couponItemData);
            mViewPager.setCurrentItem(0);
            ((ShowCouponsFragment)mSubFragmentList.get(0)).notifyChange();
            OrderFillingDataCache orderFillingDataCache = OrderFillingDataCache.getInstance();
            // The order-filling cache must hold an OrderFillingFragment, or this cast fails.
            OrderFillingFragment fillingFragment = (OrderFillingFragment) orderFillingDataCache.getFragment();
            fillingFragment.changeCouponSelectStatus(couponItemData.mId);
            // Gone already when the user left before the exchange answered.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }else {
            CouponSelectionDataCache cache = CouponSelectionDataCache.getInstance();
            List<CouponItemData> coupons = cache.getUserUnAvailableCoupons();
            coupons.add(0, couponItemData);
            mViewPager.setCurrentItem(1);
            ((ShowCouponsFragment)mSubFragmentList.get(1)).notifyChange();
        }
    }

    private void initProperties(){
        // Properties are added in PROPERTY_IDS order, so getProperty(position) in the page
        // listener returns the tab for that page. Both headers share one listener that switches
        // the active property, and the first tab is made active at the end.
        mPropertyManager = new TableProperty.PropertiesManager();
        TableProperty.SwitchPropertysOnClickListener listener =
                new TableProperty.SwitchPropertysOnClickListener(mPropertyManager);
        View fristLayout = mRootView.findViewById(PROPERTY_IDS[0]);
        fristLayout.setOnClickListener(listener);
        TableProperty property0 = new DefaultProperty(fristLayout, PROPERTY_IDS[0]);
        mPropertyManager.add(property0);
        View secondLayout = mRootView.findViewById(PROPERTY_IDS[1]);
        secondLayout.setOnClickListener(listener);
        TableProperty property1 = new DefaultProperty(secondLayout, PROPERTY_IDS[1]);
        mPropertyManager.add(property1);
        mPropertyManager.setActiveItem(mPropertyManager.getProperty(0));
    }

    private void initListener(){
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe to page 1 makes property 1 active, so the header follows the pager.
                TableProperty property = mPropertyManager.getProperty(position);
                mPropertyManager.setActiveItem(property);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class CouponSelectionPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public CouponSelectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public CouponSelectionPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            fragments = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are the prepared fragments from the list: position 0 is available and position
            // 1 is unavailable.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Tab header that, when activated, shows its page in the pager and reports which tab was
     * chosen.
     */
    private class DefaultProperty extends TableProperty {
        private boolean mIsFirstActive = true;

        public DefaultProperty(View item, int layoutId) {
            super(item,layoutId);
        }

        @Override
        public void onActive(boolean active, int index) {
            // mIsFirstActive lets the first activation through even when this tab is already the
            // active one.
            if (active && (!amIActive() || mIsFirstActive)){
                mIsFirstActive = false;
                mViewPager.setCurrentItem(index);
                String reportValue = null;
                if (index == 0){
                    reportValue = "优惠券-可以使用";
                }else if (index == 1){
                    reportValue = "优惠券-不可以使用";
                }
                // Only indexes 0 and 1 have a report name. Any other index moves the pager without
                // a report.
                if (!TextUtils.isEmpty(reportValue)){
                    StatisticsDataHelper.EventClickReportData data =
                            new StatisticsDataHelper.EventClickReportData("Click");
                    data.appendParam("Click", reportValue);
                    StatisticsDataHelper.getInstance().report(data);
                }
            }
        }

        /**
         * True when the manager's active property has this property's layout id. The ids in
         * PROPERTY_IDS differ, so at most one tab matches.
         */
        protected boolean amIActive() {
            int activeIndex = mPropertyManager.getActiveIndex();
            TableProperty activeItem = mPropertyManager.getProperty(activeIndex);
            int layoutId = activeItem.getLayoutId();
            int familiarLayoutId = getLayoutId();
            return (layoutId == familiarLayoutId);
        }
    }

}
