/*
 * Builds a three-page tab screen whose pages (choice, course, follow) come from PageItem entries
 * fed to SlidingPagerAdapter and shown in a CustomViewPager bound to a PagerSlidingTabStrip. The
 * fragment forwards every pager callback to the strip. The search and footer take-photo buttons
 * open search, the post screen or login. After login, an UPDATE_UI_ACTION broadcast resumes
 * posting through the isRequestReleasePost flag. Receivers registered in onCreate and unregistered
 * in onDestroy handle that broadcast and connectivity changes, and the shared list VDVideoView is
 * driven by back presses, orientation and network changes. First-run guide overlays are chained,
 * the tab guide leading to the take-photo guide.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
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
import android.widget.PopupWindow;

import com.example.refreashtabview.sliding.PagerSlidingTabStrip;
import com.tordevan.base.BeautyGroupListVideoHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CustomViewPager;
import com.tordevan.base.ui.ShowNewGuide;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.utils.VDVideoFullModeController;
import com.sina.sinavideo.sdk.utils.VDVideoScreenOrientation;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 美妆圈Fragment
 */
public class BeautyGroupMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, BackKeyResponseInterface {

    //精选
    public static final int TYPE_CHOICE = 0;

    //课程
    public static final int TYPE_COURSE = 1;

    //关注
    public static final int TYPE_FOLLOW = 2;

    /**
     * Shared-preference key that holds "1" once the tab guide has been shown.
     */
    private static final String BEAUTY_GROUP_NEW_BEAUTY_GUIDE = "beauty_group_new_beauty_guide";

    /**
     * Shared-preference key that holds "1" once the take-photo guide has been shown.
     */
    private static final String BEAUTY_GROUP_NEW_TAHE_PHOTO_GUIDE = "beauty_group_new_take_photo_guide";

    public static final String BEAUTY_GROUP_NEW_VIDEO_GUIDE = "beauty_group_new_video_guide";

    //default show精选
    private int mShowType = TYPE_CHOICE;

    private PagerSlidingTabStrip mTabs;

    private CustomViewPager mViewPager;
    
    private SlidingPagerAdapter mSlidingAdapter;

    private ShowNewGuide mShowNewGuide = null;

    private LoginSuccessBaseReceiver mLoginSuccessBaseReceiver;

    /**
     * Set when take-photo is tapped while logged out. LoginSuccessBaseReceiver clears it and opens
     * the post screen, so posting resumes after login instead of being lost.
     */
    private boolean isRequestReleasePost = false;

    private BroadcastReceiver mReceiver;

    /**
     * Used both to register NetChangeReceiver and to filter actions inside it, so the two always
     * match.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes the pixel format of the whole host activity window, not only this fragment's
        // views.
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Lives from onCreate to onDestroy, where it is unregistered only if it was created.
        mLoginSuccessBaseReceiver = new LoginSuccessBaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_UI_ACTION");
        getActivity().registerReceiver(mLoginSuccessBaseReceiver, filter);

        mShowNewGuide = new ShowNewGuide(getActivity());

        registerNetWorkReceiver();
        Debuger.Verifier.getInstance().verify(getActivity() instanceof MainActivity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_beauty_group_main, container, false);
        setRootView(view);
        FooterBar.hideFooterBar(getActivity(), false);
        // The take-photo view handled in onClick is not wired in initUI; this call hands the
        // fragment to the footer that holds that view.
        FooterBar.showBeautyGroupTakePhoto(getActivity(), this);
        // The order matters. initUI assigns mTabs and mViewPager, setupPager gives the pager its
        // adapter, and setupTabs then binds the strip to a pager that already has pages.
        initUI();
        setupPager();
        setupTabs();
        // mShowType is read when the runnable runs 50 ms later, but the guide check below reads it
        // at once. setDefaultShowType must therefore be called before onCreateView for both to
        // agree.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(mShowType);
            }
        }, 50);

        // The first-run guides start only when the screen opens on the choice page.
        if (mShowType == TYPE_CHOICE) {
            showNewBeautyGroupGuide();
        }

        return view;
    }

    /**
     * Only the search button gets its click listener here.
     */
    private void initUI() {
        mTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.show_tabs_beauty_group_main);
        mViewPager = (CustomViewPager) mRootView.findViewById(R.id.viewpager_beauty_group_main);
        mRootView.findViewById(R.id.layout_search).setOnClickListener(this);

    }

    /**
     * Pages are added in the order of the TYPE_ constants (choice 0, course 1, follow 2), so
     * mShowType can be used directly as the pager index.
     */
    private void setupPager() {
        List<PageItem> pageItems = new ArrayList<PageItem>();

        PageItem choicePage = new PageItem();
        choicePage.setTitle(getString(R.string.beauty_group_choice));
        choicePage.setFragment(new BeautyGroupChoiceFragment());

        PageItem coursePage = new PageItem();
        coursePage.setTitle(getString(R.string.beauty_group_course));
        coursePage.setFragment(new BeautyGroupCourseFragment());

        PageItem attentionPage = new PageItem();
        attentionPage.setTitle(getString(R.string.beauty_group_attention));
        attentionPage.setFragment(new BeautyGroupFollowFragment());

        pageItems.add(choicePage);
        pageItems.add(coursePage);
        pageItems.add(attentionPage);

        mSlidingAdapter = new SlidingPagerAdapter(getFragmentManager(), pageItems);
        // A limit of 3 covers every neighbour of any of the three pages, so no page fragment is
        // torn down while swiping.
        mViewPager.setOffscreenPageLimit(pageItems.size());
        mViewPager.setAdapter(mSlidingAdapter);
        mViewPager.addOnPageChangeListener(this);
        // Adds a 20-pixel gap between adjacent pages.
        mViewPager.setPageMargin(20);
    }

    /**
     * Expects one of the TYPE_ constants. ViewPager clamps the index in setCurrentItem, so a
     * larger value shows the last page.
     */
    public void setDefaultShowType(int type) {
        mShowType = type;
    }

    /**
     * Forwarded so the strip's indicator tracks the finger during a swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mTabs.onPageSelected(position);

        // Reports a "Click" event carrying the selected page's title. Selecting position 1, for
        // example, reports the course title string.
        if (mSlidingAdapter != null) {
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", mSlidingAdapter.getPageTitle(position).toString());
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mTabs.onPageScrollStateChanged(state);

    }

    /**
     * Text size 16 and left/right padding 50 are applied before setViewPager builds the tabs from
     * the adapter titles.
     */
    private void setupTabs() {
        mTabs.setShouldExpand(true);
        mTabs.setTextSize(16);
        mTabs.setUnCheckedTextColorResource(R.color.text_color_black4);
        updateTabCheckColor();
        mTabs.setShouldExpand(false);
        mTabs.setTabPaddingLeftRight(50);
        mTabs.setViewPager(mViewPager);
    }

    private void updateTabCheckColor() {
        mTabs.setCheckedTextColorResource(R.color.style_background_color);
    }

    /**
     * One "Click" event is built up front. The take-photo branch reports it whether or not the
     * user is logged in, and adds a separate "PostPublish" event only in the logged-in case. Other
     * view ids report nothing.
     */
    @Override
    public void onClick(View v) {
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
        switch (v.getId()) {
            case R.id.layout_beauty_take_photo:
                if (!GlobalInfo.getInstance().getLoginStatus()) {
                    // Login is opened instead of the post screen. The flag lets the login
                    // broadcast finish the job.
                    isRequestReleasePost = true;
                    UIHelper.goToLoginFragment(getActivity());
                } else {
                    UIHelper.goToReleasePost(getActivity());

                    StatisticsDataHelper.EventClickReportData postPublishReportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                    postPublishReportData.appendParam("From", "\u7f8e\u5986\u5708\u9996\u9875-\u53d1\u5e16\u6309\u94ae");
                    StatisticsDataHelper.getInstance().report(postPublishReportData);
                }

                reportData.appendParam("Click", "\u7f8e\u5986\u5708-\u70b9\u51fb\u53d1\u5e16\u6309\u94ae");
                StatisticsDataHelper.getInstance().report(reportData);

                break;
            case R.id.layout_search:
                UIHelper.goToBeautyGroupSearch(getActivity());
                reportData.appendParam("Click", "\u7f8e\u5986\u5708\u5173\u6ce8-\u70b9\u51fb\u641c\u7d22\u6309\u94ae");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
        }
    }

    /**
     * Back is consumed only when a shared list video exists and exitFullScreen finds it in full
     * screen. Otherwise false lets the host handle back.
     */
    @Override
    public boolean onBackPressed() {
        VDVideoView mVideoView = BeautyGroupListVideoHelper.getInstance(getActivity()).getVideoView();
        if (mVideoView != null) {
            return exitFullScreen();
        }
        return false;
    }

    /**
     * Keeps the video view's full-screen flag in step with rotation: landscape sets it, portrait
     * clears it, and any other orientation value leaves it unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        VDVideoView mVideoView = BeautyGroupListVideoHelper.getInstance(getActivity()).getVideoView();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mVideoView != null) {
                mVideoView.setIsFullScreen(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mVideoView != null) {
                mVideoView.setIsFullScreen(false);
            }
        }
    }


    /**
     * When the player is full screen, it marks the change as manual, resets mInHandNum to 0 and
     * forces portrait. It returns true only in that case, so the back press is consumed.
     */
    public boolean exitFullScreen() {

        boolean result = false;
        if (VDVideoFullModeController.getInstance().getIsFullScreen()) {
            VDVideoFullModeController.getInstance().setIsManual(true);
            VDVideoFullModeController.getInstance().mInHandNum = 0;
            VDVideoScreenOrientation.setPortrait(getActivity());
            result = true;

        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with showBeautyGroupTakePhoto in onCreateView, so the footer button lives only as
        // long as this view.
        FooterBar.hideBeautyGroupTakePhoto(getActivity());

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the shared list video helper to tear down its player when the fragment leaves the
        // activity.
        BeautyGroupListVideoHelper.getInstance(getActivity()).destory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoginSuccessBaseReceiver != null) {
            getActivity().unregisterReceiver(mLoginSuccessBaseReceiver);
        }
        // Unregisters the connectivity receiver registered in onCreate. The helper skips the call
        // if it was never created.
        UnRegisterNetWorkReceiver();
    }

    /**
     * The flag is written right after show, not on dismissal, so the guide is not repeated even if
     * it is never dismissed.
     */
    private void showNewBeautyGroupGuide() {
        String isFirst = GlobalInfo.getSharePreference(getActivity(), BEAUTY_GROUP_NEW_BEAUTY_GUIDE);
        if (!"1".equals(isFirst)) {
            mShowNewGuide.removeAllViews();
            mShowNewGuide.addView(mTabs, R.drawable.xszd_new_beauty_group, new Point(1242, 751),
                    new Point(-600, -139));
            mShowNewGuide.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Both guides share one ShowNewGuide instance. Clearing the listener first
                    // stops the take-photo guide's own dismissal from calling
                    // showNewTakePhotoGuide again.
                    mShowNewGuide.setOnDismissListener(null);
                    showNewTakePhotoGuide();
                }
            });
            mShowNewGuide.show(mRootView);
            GlobalInfo.setSharePreference(getActivity(), BEAUTY_GROUP_NEW_BEAUTY_GUIDE, "1");
        }
    }

    private void showNewTakePhotoGuide() {
        // The take-photo button belongs to the activity's footer rather than mRootView, so it is
        // looked up from the window's root view.
        View root = getActivity().findViewById(android.R.id.content).getRootView();
        View takePhotoView = root.findViewById(R.id.layout_beauty_take_photo);
        String isFirst = GlobalInfo.getSharePreference(getActivity(), BEAUTY_GROUP_NEW_TAHE_PHOTO_GUIDE);
        if (!"1".equals(isFirst)) {
            mShowNewGuide.removeAllViews();
            mShowNewGuide.addView(takePhotoView, R.drawable.xszd_new_take_photo, new Point(1242, 845),
                    new Point(-620, -768));
            mShowNewGuide.show(mRootView);
            GlobalInfo.setSharePreference(getActivity(), BEAUTY_GROUP_NEW_TAHE_PHOTO_GUIDE, "1");
        }
    }


    /**
     * 注册网络状态的广播接收者
     */
    private void registerNetWorkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        filter.setPriority(1000);
        // Lives from onCreate to onDestroy, where UnRegisterNetWorkReceiver removes it.
        mReceiver = new NetChangeReceiver();
        getActivity().registerReceiver(mReceiver, filter);
    }

    private void UnRegisterNetWorkReceiver() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    private class NetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On any connectivity change, a shared list video that is currently playing is paused.
            // A stopped video or a missing one is left alone.
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                VDVideoView mVDVideoView = BeautyGroupListVideoHelper.getInstance(getActivity()).getVideoView();
                if (mVDVideoView != null && mVDVideoView.getIsPlaying()) {
                    mVDVideoView.onPause();
                }
            }
        }
    }


    private class LoginSuccessBaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is acted on only when a post was requested while logged out. The flag
            // is cleared first so a later broadcast does not reopen the post screen.
            if (intent.getAction().equals("UPDATE_UI_ACTION")) {
                if (isRequestReleasePost) {
                    isRequestReleasePost = false;
                    UIHelper.goToReleasePost(getActivity());

                    StatisticsDataHelper.EventClickReportData postPublishReportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                    postPublishReportData.appendParam("From", "\u7f8e\u5986\u5708\u9996\u9875-\u767b\u5f55\u6210\u529f");
                    StatisticsDataHelper.getInstance().report(postPublishReportData);
                }
            }
        }
    }


    /**
     * Pairs a tab title with the fragment shown for it. The adapter reads the title for the strip
     * and the fragment for the pager.
     */
    public static class PageItem {
        private String title;
        private Fragment fragment;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Keeps the list it is given rather than a copy, so addPageItems also changes the caller's
     * list.
     */
    public static class SlidingPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.HomeTabProvider {
        private List<PageItem> mPageItems;

        public SlidingPagerAdapter(FragmentManager fm, List<PageItem> list) {
            super(fm);
            mPageItems = list;
        }

        /**
         * Replaces the list reference and asks the pager to rebuild its pages.
         */
        public void setPageItems(List<PageItem> items) {
            mPageItems = items;
            notifyDataSetChanged();
        }


        /**
         * Appends to the current list, which is the same list object passed in at construction
         * unless setPageItems has replaced it.
         */
        public void addPageItems(List<PageItem> items) {
            mPageItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return mPageItems.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mPageItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageItems.get(position).getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page count as removed after notifyDataSetChanged, so the
            // pager recreates them all. FragmentPagerAdapter still reuses a fragment already
            // tagged for a position, so getItem runs only for positions without one.
            return POSITION_NONE;
        }
    }

}
