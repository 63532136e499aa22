/*
 * Shows a tab strip over a paged set of category lists, built from categories the server returns.
 * When the view is created it wires the search and send-post buttons and sends a GET to
 * "beauty/category" with the fragment as listener. onResponse checks the result code, and
 * updateData parses the categories into mCategoryItems. It then builds the pager, binds the tabs
 * and picks the starting page. The adapter's title and icon callbacks read mCategoryItems by
 * position, and a broadcast receiver finishes a send-post tap that first needed a login.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.refreashtabview.sliding.PagerSlidingTabStrip;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CustomViewPager;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ShowNewGuide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the Volley response listener, the pager's page-change listener and the click listener
 * for its own buttons, so all three kinds of callback share the fields below.
 */
public class BeautyGroupMainFragmentOld extends BaseFragment implements Response.Listener<JSONObject>, ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Preference key for the first-run guide; showCategoryGuide writes "1" under it after showing
     * the guide, and later view creations skip the guide.
     */
    public static final String BEAUTY_MAIN_FIRST_START = "beauty_main_first_start";
    private ShowNewGuide mShowNewGuide = null;

    private PagerSlidingTabStrip mTabs;
    private CustomViewPager mViewPager;

    private SlidingPagerAdapter mSlidingAdapter;
    private List<CategoryItem> mCategoryItems;
    /**
     * Set only when send-post is tapped while logged out; the receiver uses it so that only a
     * login that follows such a tap opens the post editor.
     */
    private boolean isRequestReleasePost = false;
    private LoginSuccessBaseReceiver mLoginSuccessBaseReceiver;
    /**
     * Preset page selection, changed through the setters; -1 ids and TYPE_INDEX mean no preset.
     * These are read only inside updateData, so setters must run before the category response
     * arrives to take effect.
     */
    private String defaultShowType = CategoryItem.TYPE_INDEX;
    private int defaultParentCategoryId = -1;
    private int defaultSubCategoryId = -1;

    private class LoginSuccessBaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag before navigating means a second UPDATE_UI_ACTION broadcast does
            // nothing unless the user taps send-post again while logged out.
            if (intent.getAction().equals("UPDATE_UI_ACTION")) {
                if (isRequestReleasePost == true) {
                    isRequestReleasePost = false;
                    UIHelper.goToReleasePost(getActivity());
                    // The "From" value tells this login-completed path apart from the direct
                    // button path in onClick.
                    StatisticsDataHelper.EventClickReportData postPublishReportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                    postPublishReportData.appendParam("From", "美妆圈首页-登录成功");
                    StatisticsDataHelper.getInstance().report(postPublishReportData);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity in onCreate and unregistered in onDestroy, so the receiver
        // lives across view destruction and recreation of this fragment.
        mLoginSuccessBaseReceiver = new LoginSuccessBaseReceiver();
        IntentFilter loginSuccessIntentFilter = new IntentFilter();
        loginSuccessIntentFilter.addAction("UPDATE_UI_ACTION");
        getActivity().registerReceiver(mLoginSuccessBaseReceiver, loginSuccessIntentFilter);
        mShowNewGuide = new ShowNewGuide(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI looks views up through mRootView rather than its parameter, so it must run after
        // setRootView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_beauty_group_main, container, false);
        setRootView(view);

        initUI(view);

        FooterBar.hideFooterBar(getActivity(), false);

        Debuger.Verifier.getInstance().verify(getActivity() instanceof MainActivity);
        // The request is sent on every view creation; the pager and tabs stay empty until
        // onResponse parses the reply.
        PostRequestHelper.postJsonInfo(Request.Method.GET, "beauty/category", this, null, false);
        return view;
    }

    private void initUI(View view) {
        mTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.show_tabs);
        mViewPager = (CustomViewPager) mRootView.findViewById(R.id.viewpager_beauty_group_main);
        //发帖按钮
        mRootView.findViewById(R.id.layout_send_post).setOnClickListener(this);
        //搜索框
        mRootView.findViewById(R.id.layout_search).setOnClickListener(this);

        // Waiting for the first global layout lets the guide anchor to a laid-out send-post
        // button. The listener removes itself first, so the guide is attempted only once per
        // inflated view.
        mRootView.findViewById(R.id.layout_send_post).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mRootView.findViewById(R.id.layout_send_post).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showCategoryGuide();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One "Click" event is built per click but reported only for the two known ids; other ids
        // fall to default and report nothing.
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
        switch (v.getId()) {
            case R.id.layout_search:
                UIHelper.goToBeautyGroupSearch(getActivity());
                reportData.appendParam("Click", "美妆圈关注-点击搜索按钮");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            case R.id.layout_send_post:
                // When logged out, the editor is not opened here: the flag is raised and the
                // receiver opens it after login succeeds. The "Click" event below is reported in
                // both branches.
                if (GlobalInfo.getInstance().getLoginStatus() == false) {
                    isRequestReleasePost = true;
                    UIHelper.goToLoginFragment(getActivity());
                } else {
                    UIHelper.goToReleasePost(getActivity());
                    StatisticsDataHelper.EventClickReportData postPublishReportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                    postPublishReportData.appendParam("From", "美妆圈首页-发帖按钮");
                    StatisticsDataHelper.getInstance().report(postPublishReportData);
                }
                reportData.appendParam("Click", "美妆圈-点击发帖按钮");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mLoginSuccessBaseReceiver);
    }

    private void setupPager() {
        // With no categories there is nothing to page, and the adapter is left unset.
        if (mCategoryItems == null || mCategoryItems.size() == 0) {
            return;
        }
        List<Fragment> fragments = new ArrayList<Fragment>();

        for (int i = 0; i < mCategoryItems.size(); i++) {
            CategoryItem categoryItem = mCategoryItems.get(i);
            String showType = categoryItem.mShowType;
            List<CategoryItem> mChildren = categoryItem.mChildren;

            // Only the tab whose id equals defaultParentCategoryId gets the preset sub-category.
            // For example, with setDefaultCategoryId(5, 12), category 5 receives 12 and every
            // other category receives -1.
            int childCategoryId = -1;
            if (categoryItem.mCategoryId == defaultParentCategoryId) {
                childCategoryId = defaultSubCategoryId;
            }
            // Fragments are added in mCategoryItems order, so a pager position also indexes the
            // matching CategoryItem for titles and icons.
            fragments.add(BeautyGroupCommentListFragment.newInstance(categoryItem.mCategoryId, showType, mChildren, childCategoryId));
        }

        mSlidingAdapter = new SlidingPagerAdapter(getFragmentManager(), fragments);
        // Keeps one page on each side of the current one alive; setPageMargin(20) leaves a
        // 20-pixel gap between pages.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSlidingAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setPageMargin(20);
    }

    private void setupTabs() {
        mTabs.setShouldExpand(true);
        mTabs.setUnderlineColorResource(R.color.transparent);
        mTabs.setDividerPadding(0);
        mTabs.setTabPaddingLeftRight(0);
        mTabs.setTabBackground(R.color.style_background_color);
        mTabs.setUnCheckedTextColorResource(R.color.white);
        // The checked text color is set before setViewPager so the first highlighted tab already
        // uses it.
        updateTabCheckColor();
        mTabs.setViewPager(mViewPager);
        mTabs.setItemType(2);
        // Refreshes the strip after the adapter exists, so tab titles and icons come from the
        // newly parsed categories.
        mTabs.notifyDataSetChanged();
    }

    public void setDefaultShowType(String showType) {
        defaultShowType = showType;
    }

    public void setDefaultCategoryId(int categoryId, int subId) {
        defaultParentCategoryId = categoryId;
        defaultSubCategoryId = subId;
    }

    /**
     * Chooses the starting page. A matching parent category id wins first, then a matching show
     * type. TYPE_INDEX, or no match, leaves the pager on page 0.
     */
    private void setItemChange() {

        if (mCategoryItems == null) {
            return;
        }
        if (mCategoryItems.size() == 0) {
            return;
        }
        // If the preset id is not found, the loop ends without returning and selection falls
        // through to the show-type check. Example: id 99 absent, defaultShowType "VIDEO", types
        // [INDEX, FOLLOW, VIDEO] gives page 2.
        if (defaultParentCategoryId != -1) {
            for (int i = 0; i < mCategoryItems.size(); i++) {
                if (defaultParentCategoryId == mCategoryItems.get(i).mCategoryId) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }

        // An INDEX preset needs no move because the pager already starts at page 0.
        if (defaultShowType.equals(CategoryItem.TYPE_INDEX)) {
            return;
        }
        for (int i = 0; i < mCategoryItems.size(); i++) {
            if (defaultShowType.equals(mCategoryItems.get(i).mShowType)) {
                mViewPager.setCurrentItem(i);
                return;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The fragment itself is registered as the pager's listener in setupPager, so each pager
        // event is relayed to the tab strip to keep its indicator in step.
        mTabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int item) {
        // The checked color is reapplied on every page selection before the strip updates its
        // selected tab.
        updateTabCheckColor();
        mTabs.onPageSelected(item);
    }

    private void updateTabCheckColor() {
        mTabs.setCheckedTextColorResource(R.color.beauty_group_category_name_focused_color);
    }

    /**
     * Pages are fixed Fragment instances created in setupPager; the icon and title callbacks
     * delegate to the outer fragment's lookups on mCategoryItems.
     */
    private class SlidingPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconBitmapTabProvider {

        private List<Fragment> mFragments;

        public SlidingPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every existing page as removed
            // whenever the adapter reports a change, so pages are recreated rather than kept.
            return POSITION_NONE;
        }

        @Override
        public void getPageIconBitmap(int position, ImageView iconImageView) {
            // The last argument picks the unselected icon here and the selected icon in
            // getPageSelectIconBitmap.
            getCategoryIcon(position, iconImageView, false);
        }

        @Override
        public void getPageSelectIconBitmap(int position, ImageView iconImageView) {
            getCategoryIcon(position, iconImageView, true);
        }

        @Override
        public int getPageFocusedBgResId() {
            return R.drawable.bg_category_focused;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getCategoryTitle(position);
        }
    }

    /**
     * One category as parsed by updateData; mChildren nests the same type one level deep and stays
     * null when the server sends no children. mIsSelect is not set by the code here.
     */
    public static class CategoryItem extends ItemViewTypeHelperManager.ItemViewData implements Serializable {
        /**
         * Values compared against the server's "showType" string; setItemChange treats TYPE_INDEX
         * as the default page.
         */
        public static final String TYPE_INDEX = "INDEX";
        public static final String TYPE_FOLLOW = "FOLLOW";
        public static final String TYPE_NEW = "NEW";
        public static final String TYPE_ELITE = "ELITE";
        public static final String TYPE_SHOW_ORDER = "SHOW_ORDER";
        public static final String TYPE_VIDEO = "VIDEO";
        public static final String TYPE_MIX = "MIX";
        public int mCategoryId;
        public String mName;
        public int mPriority;
        public String mDescription;
        public String mImgUrl;
        /**
         * Holds the server's "clickImgUrl", the icon used when a tab is selected; it stays null
         * when that field is absent or null.
         */
        public String mClickUrl;
        public String mBigImgUrl;
        public String mShowType;

        public boolean mIsSelect;
        public List<CategoryItem> mChildren;
    }


    /**
     * Any missing required field makes the JSON getters throw. The catch below then stops parsing,
     * keeping the items read so far in mCategoryItems but never reaching setupPager, setupTabs or
     * setItemChange.
     */
    private void updateData(JSONObject jsonData) {
        // Each successful response replaces the whole list; the adapter and icon lookups then
        // index into this new list.
        mCategoryItems = new ArrayList<CategoryItem>();
        try {
            JSONArray categoryArray = jsonData.getJSONArray("categories");
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject jsonObject = categoryArray.getJSONObject(i);
                CategoryItem item = new CategoryItem();
                item.mCategoryId = jsonObject.getInt("categoryId");
                item.mName = jsonObject.getString("name");
                item.mPriority = jsonObject.getInt("priority");
                item.mDescription = jsonObject.getString("description");
                item.mImgUrl = jsonObject.getString("imgUrl");
                // clickImgUrl is optional, unlike the fields read with getString around it, which
                // throw when missing.
                if (!jsonObject.isNull("clickImgUrl")) {
                    item.mClickUrl = jsonObject.getString("clickImgUrl");
                }
                item.mBigImgUrl = jsonObject.getString("bigImgUrl");
                item.mShowType = jsonObject.getString("showType");
                // children is optional; without it mChildren stays null and that null is what
                // setupPager hands to the list fragment.
                if (!jsonObject.isNull("children")) {
                    JSONArray subCategoryArray = jsonObject.getJSONArray("children");
                    item.mChildren = new ArrayList<CategoryItem>();
                    for (int j = 0; j < subCategoryArray.length(); j++) {
                        JSONObject subJsonObject = subCategoryArray.getJSONObject(j);
                        CategoryItem subItem = new CategoryItem();
                        subItem.mCategoryId = subJsonObject.getInt("categoryId");
                        subItem.mName = subJsonObject.getString("name");
                        subItem.mPriority = subJsonObject.getInt("priority");
                        subItem.mDescription = subJsonObject.getString("description");
                        subItem.mImgUrl = subJsonObject.getString("imgUrl");
                        if (!subJsonObject.isNull("clickImgUrl")) {
                            subItem.mClickUrl = subJsonObject.getString("clickImgUrl");
                        }
                        // sub categories take the big image of their parent
                        subItem.mBigImgUrl = jsonObject.getString("bigImgUrl");
                        subItem.mShowType = subJsonObject.getString("showType");
                        item.mChildren.add(subItem);

                    }
                }
                // Parents are appended in server order, and that order becomes both tab order and
                // page order.
                mCategoryItems.add(item);
            }

            // Order matters: the tabs bind to the pager, so the adapter must be set first. The
            // starting page is chosen last, once both exist.
            setupPager();
            setupTabs();
            setItemChange();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResponse(JSONObject response) {
        BaseCommDataParser baseParser = new BaseCommDataParser();
        // A nonzero parse result shows the server message as a toast and leaves any existing pager
        // untouched.
        if (baseParser.parse(response) != 0) {
            InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
        } else {
            try {
                // A reply without a "data" object throws here and is only printed, so the screen
                // stays as it was.
                JSONObject jsonData = response.getJSONObject("data");
                updateData(jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a bundled drawable from the category name, choosing the selected or unselected
     * variant. It passes that drawable as the default in the image options and loads the selected
     * or normal URL into the view.
     */
    private void getCategoryIcon(int position, ImageView iconImageView, boolean isSelected) {
        if (mCategoryItems == null || mCategoryItems.size() == 0) {
            return;
        }
        // position comes from the adapter, whose page count equals mCategoryItems.size(), so it
        // stays in range.
        String normalIcon = mCategoryItems.get(position).mImgUrl;
        String selectIcon = mCategoryItems.get(position).mClickUrl;
        int defaultResId;
        String name = mCategoryItems.get(position).mName;
        if (name.equals("首页")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_index_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_index_n;
            }
        } else if (name.equals("官方")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_official_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_official_n;
            }
        } else if (name.equals("活动")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_activity_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_activity_n;
            }
        } else if (name.equals("晒货")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_showme_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_showme_n;
            }
        }

        //美妆获取本地分类图标
        else if (name.equals("视频")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_video_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_video_n;
            }
        } else if (name.equals("彩妆")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_caizhuang_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_caizhuang_n;
            }
        } else if (name.equals("护肤")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_hufu_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_hufu_n;
            }
        } else if (name.equals("问答")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_wenda_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_wenda_n;
            }
        } else if (name.equals("美体")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_meiti_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_meiti_n;
            }
        } else if (name.equals("美发")) {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_meifa_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_meifa_n;
            }
        }

        else {
            if (isSelected) {
                defaultResId = R.drawable.bg_category_icon_index_p;
            } else {
                defaultResId = R.drawable.bg_category_icon_index_n;
            }
        }

        // When selected, the URL is mClickUrl, which may be null if the server omitted
        // clickImgUrl; the default drawable is handed over in the options either way.
        String imgUrl;
        if (isSelected) {
            imgUrl = selectIcon;
        } else {
            imgUrl = normalIcon;
        }
        ImageLoaderUtils.loadImage(imgUrl, iconImageView, ImageLoaderUtils.initOptions(defaultResId));
    }

    /**
     * Before categories arrive this returns null, giving the tab no title.
     */
    private String getCategoryTitle(int position) {
        if (mCategoryItems == null || mCategoryItems.size() == 0) {
            return null;
        }
        return mCategoryItems.get(position).mName;
    }

    private void showCategoryGuide() {
        // Finds the send-post view through the activity's root view rather than mRootView, and it
        // becomes the anchor for the guide overlay.
        View categoryBarView = getActivity().findViewById(android.R.id.content).getRootView().findViewById(R.id.layout_send_post);
        String isFirst = GlobalInfo.getSharePreference(getActivity(), BEAUTY_MAIN_FIRST_START);
        // Any value other than "1", including a missing preference, counts as a first start.
        if (!"1".equals(isFirst)) {
            mShowNewGuide.removeAllViews();
            // The guide is cleared before one view is added, so repeated calls do not stack
            // overlays; the Point arguments are passed to ShowNewGuide unchanged.
            mShowNewGuide.addView(categoryBarView, R.drawable.xszd_beauty_photo, new Point(1242, 864), new Point(-75, -162));
            mShowNewGuide.show(mRootView);
            // Written after show, so later view creations of this fragment skip the guide.
            GlobalInfo.setSharePreference(getActivity(), BEAUTY_MAIN_FIRST_START, "1");
        }
    }

}
