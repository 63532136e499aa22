/*
 * Builds a pull-to-refresh grid home screen from one home-endpoint JSON response plus a paged
 * product feed. onCreateView lazily registers every item-view helper, wires the adapter and fires
 * the home request. onResponse parses each section into its own field, then updateCompositeContent
 * flattens the non-null sections in a fixed order into mCompositeData for the VarietyTypeAdapter.
 * After each home response a new category-product request starts at page zero, and pulling from
 * the bottom asks for further pages that updateCategoryProductsData appends before the list is
 * rebuilt again. Static flags shared across instances mark a pending reload after login changes
 * and make the extra data load run once per process.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo;
import com.tordevan.BeautyGroupVideoItemViewTypeHelper.VideoItemInfo;
import com.tordevan.FooterBar.ShopcartProductCountReader;
import com.tordevan.NotifyFragment.NotifyUnReadCountReaderListener;
import com.tordevan.PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler;
import com.tordevan.ProductItemBaseViewTypeHelper.ProductInfoItemData;
import com.tordevan.ProductItemBaseViewTypeHelper.ProductPrice;
import com.tordevan.VarietyHomeBrandDiscountTitleItemViewTypeHelper.BrandTitleItemInfo;
import com.tordevan.VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData;
import com.tordevan.VarietyHomeBrandSecondItemViewTypeHelper.VarietyHomeBrandSecondData;
import com.tordevan.VarietyHomeCategoryItemFragment.VarietyHomeCategoryProductRequset;
import com.tordevan.VarietyHomeHeadItemViewTypeHelper.BannerImage;
import com.tordevan.VarietyHomeHeadItemViewTypeHelper.HeadItemInfo;
import com.tordevan.VarietyHomeHeadMenuBar.HeadNewMenuBarItem;
import com.tordevan.VarietyHomeLiveItemViewHelper.LiveShowItem;
import com.tordevan.VarietyHomeMenuViewTypeHelper.HomeMenuInfo;
import com.tordevan.VarietyHomeProductItemViewTypeHelper.CategoryProductInfo;
import com.tordevan.VarietyHomeSectionTitleItemViewHelper.SectionTitleItem;
import com.tordevan.VarietyHomeVideoItemViewHelper.VideoData;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the Volley listener for the home request itself; category pages go to the separate inner
 * listener, so the two endpoints never share a response handler.
 */
public class VarietyHomePreviousFragment extends BaseFragment implements Response.Listener<JSONObject> {
    /**
     * Relative endpoint passed to PostRequestHelper for both the first load and every forced
     * reload.
     */
    public static final String HomeUrl = "index/v2";
    private static final String VARIETY_HOME_FIRST_START = "variety_home_first_start";
    public static final String VARIETY_HOME_TRIAL_CENTER = "variety_home_trial_center";

    private PullToRefreshGridView mPullRefreshGridView;
    /**
     * Inner grid unwrapped from the pull-to-refresh wrapper; the adapter and the product countdown
     * task both attach to it.
     */
    private GridView mGridView;

    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfMenu;
    private VarietyHomeNavigationItemViewHelper mViewTypeOfNavigation;

    /**
     * Section fields: each holds the parsed result of one part of the home response, stays null
     * when that part is missing or fails to parse, and is read when updateCompositeContent and
     * appendBrandCouponData rebuild the grid.
     */
    private VarietyHomeHeadItemViewTypeHelper.HeadItemInfo mHeadItemInfo = null;
    private VarietyHomeHeadItemViewTypeHelper.BannerImage mGuideNewUserItemInfo = null;
    private VarietyHomeHeadItemViewTypeHelper.HeadItemInfo mNavigationData = null;
    private List<ItemViewTypeHelperManager.ItemViewData> mHotActivityBlock = null;
    private List<ItemViewTypeHelperManager.ItemViewData> mBondedProductBlock = null;
    private ItemViewTypeHelperManager.ItemViewData mMoreBondedProduct = null;
    private VarietyHomeSectionTitleItemViewHelper.SectionTitleItem mLiveTitle = null;
    private List<ItemViewTypeHelperManager.ItemViewData> mLiveData = null;
    private VarietyHomeSectionTitleItemViewHelper.SectionTitleItem mVideoTitle = null;
    private VarietyHomeVideoItemViewHelper.VideoData mVideoData = null;
    private VarietyHomeBrandDiscountTitleItemViewTypeHelper.BrandTitleItemInfo mBrandCouponTitle = null;
    private List<ItemViewTypeHelperManager.ItemViewData> mBrandCouponData = null;
    /**
     * Second brand list, shown when the title bar's selected status is tomorrow; it is kept
     * alongside today's list so switching days needs no new request.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mTomorrowBrandCouponData = null;
    private VarietyHomeSectionTitleItemViewHelper.SectionTitleItem mShowOrderTitle = null;
    private List<ItemViewTypeHelperManager.ItemViewData> mShowOrderData = null;
    /**
     * Accumulates category products across pages; null until the first category response, after
     * which it is cleared on a fresh load and appended to on a bottom pull.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mCategoryProductData = null;
    private HomeMenuInfo mHomeMenuInfo = null;


    /**
     * True when the next category response should replace the list and restart paging, false when
     * it should be appended as the next page.
     */
    private boolean mIsLoadNew = true;
    /**
     * Count of category pages received so far; passed as the page index on bottom pulls.
     */
    private int mCurPage = 0;

    private VarietyTypeAdapter mAdapter = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;

    /**
     * Helper fields are filled once by getItemViewTypeHelperManager and then stamped onto parsed
     * items so the adapter knows how to render each one.
     */
    private VarietyHomeHeadItemViewTypeHelper mViewTypeOfNewHead = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfGuideForNewUser = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfHotActivity = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBondedProduct = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBondedProductOfSmallImage = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfMoreBondedProduct = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBrandTitle = null;
    private VarietyHomeBrandItemViewTypeHelper mViewTypeOfBrand = null;
    private VarietyHomeBrandSecondItemViewTypeHelper mViewTypeOfBrandSecond = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfNewBrand = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProductItem = null;
    private VarietyHomeLiveItemViewHelper mViewTypeOfLive = null;
    private BeautyGroupIndexCommentItemViewTypeHelper mViewTypeOfComment = null;
    private VarietyHomeVideoItemViewHelper mViewTypeOfVideo = null;
    private VarietyHomeSectionTitleItemViewHelper mViewTypeOfSectionTitle = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBlockTitle = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBlockDivider = null;

    /**
     * Flat list handed to the adapter; it is cleared and rebuilt in full on every
     * updateCompositeContent call, so items are never patched in place.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mCompositeData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    /**
     * Replaced with a new request on each home response; null before the first one, which makes a
     * bottom pull just close the refresh indicator.
     */
    private VarietyHomeCategoryProductRequset mCategoryProductRequest = null;


    /**
     * Category argument for every category-product request made here.
     */
    private static final int CATEGORY_TYPE_ALL = 0;
    /**
     * Static reference so the static error listener can reach the live fragment; set in
     * onCreateView and cleared in onDetach, so errors arriving after detach are ignored.
     */
    private static VarietyHomePreviousFragment mThisFragment = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_variety_previous, container, false);
        setRootView(v);

        mThisFragment = this;
        // Hands this fragment to the preview data-cache singleton before the UI and helpers are
        // created.
        VarietyHomePreviousDataCache.getInstance().initWithFragment(this);

        // initUI must run before the request so the adapter exists when onResponse rebuilds the
        // list.
        initUI();

        if (mPullRefreshGridView != null) {
            // Shows the top indicator for the first load; refreshComplete in onResponse hides it
            // again.
            mPullRefreshGridView.setTopRefreshing();
        }

        Debuger.printfLog("+++++++++onCreateView+++++++");
        // Initial home request; it differs from the one in forceReload only in the final flag
        // passed to PostRequestHelper.
        PostRequestHelper.postJsonInfo(Request.Method.GET, HomeUrl, this, null, false);

        return v;
    }

    @Override
    public void onDetach() {
        // Cleared first so the category error listener stops touching this fragment once it is
        // detached.
        mThisFragment = null;
        // Lets every registered helper release its resources through the manager.
        ItemViewTypeHelperManager viewTypeHelperManager = getItemViewTypeHelperManager();
        viewTypeHelperManager.onDestroy();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag may have been set while paused, either by onReload or by the login broadcast
        // receiver, so the reload waits until the screen is visible again.
        if (mIsLoginStatusChanged) {
            forceReload();
        }
    }

    @Override
    protected void onReload() {
        // Only marks the reload; the actual request waits for onResume.
        mIsLoginStatusChanged = true;
    }

    /**
     * Clears every section before requesting, so sections absent from the new response do not
     * linger from the old one; the flag is reset after the request is queued, so one change
     * triggers one reload.
     */
    private void forceReload() {
        initCompositeContent();
        PostRequestHelper.postJsonInfo(Request.Method.GET, HomeUrl, this, null, true);
        mIsLoginStatusChanged = false;
        Debuger.printfLog("+++++++++forceReload+++++++");
    }


    /**
     * Finds the pull-to-refresh grid, routes its two pull directions and attaches the adapter; it
     * depends on mRootView, which setRootView fills in onCreateView.
     */
    private void initUI() {

        mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.list_pre);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull from the top reloads the whole page; a pull from the bottom asks for the
                // next category page.
                if (mPullRefreshGridView.hasPullFromTop()) {
                    forceReload();
                } else {
                    // Before the first home response no category request exists, so the indicator
                    // is simply closed.
                    if (null == mCategoryProductRequest) {
                        onRefreshComplete();
                        return;
                    }
                    // Marks the coming response as an append so updateCategoryProductsData
                    // advances mCurPage instead of resetting it. For example, after the first page
                    // mCurPage is 1, so this requests page 1 and its response raises mCurPage to
                    // 2.
                    mIsLoadNew = false;
                    mCategoryProductRequest.loadData(mCurPage, CATEGORY_TYPE_ALL, true);
                }
            }
        });

        // Must be fetched before the lines below, which hand it to the countdown task and set the
        // adapter on it; the cast there works because getItemViewTypeHelperManager, called in the
        // adapter's constructor arguments, has already created the product item helper.
        mGridView = mPullRefreshGridView.getRefreshableView();

        // The helper manager is first built here; its countdown task is pointed at this view's grid
        // each time the view is built.
        mAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), new ArrayList<ItemViewTypeHelperManager.ItemViewData>());
        ((VarietyHomeProductItemViewTypeHelper) mViewTypeOfProductItem).getCountDownTask().setGridView(mGridView);

        mGridView.setAdapter(mAdapter);
    }

    //=============================================
    //brand daily coupon
    //=============================================
    public void updateBrandDiscountOfDate(boolean isToday) {
        // Nothing happens before the brand section has been parsed, since the selected day lives
        // on the title item.
        if (null != mBrandCouponTitle) {
            mBrandCouponTitle.mSelectedStatus = isToday ? BrandTitleItemInfo.SELECTED_STATUS_TODAY : BrandTitleItemInfo.SELECTED_STATUS_TOMORROW;
            // Rebuilds the grid from the cached today and tomorrow lists; no request is made.
            updateCompositeContent();
        }
    }

    /**
     * Given to the brand title helper when it is registered; the clicked view's id decides the
     * day.
     */
    public static class ShowBrandDiscountByDateOnClickListener implements View.OnClickListener {
        private VarietyHomePreviousFragment mFragment = null;

        public ShowBrandDiscountByDateOnClickListener(VarietyHomePreviousFragment fragment) {
            this.mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Only the today view selects today; a click from any other view selects tomorrow.
            if (R.id.tv_todayCoupon == v.getId()) {
                this.mFragment.updateBrandDiscountOfDate(true);
            } else {
                this.mFragment.updateBrandDiscountOfDate(false);
            }
        }
    }


    /**
     * Exposes the inner grid, which stays null until onCreateView has run initUI.
     */
    public GridView getGridView() {
        return mGridView;
    }

    /**
     * Only ends a refresh that is showing, so calling it when no refresh is visible does nothing.
     */
    private void onRefreshComplete() {
        if (null != mPullRefreshGridView && mPullRefreshGridView.isRefreshing()) {
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * Builds the manager and every helper on the first call only and returns the cached manager
     * afterwards; the helpers need getActivity(), so the first call must come while the fragment
     * is attached, which the adapter construction in initUI ensures.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeHelper = null;

            mTypeHelperManager = new ItemViewTypeHelperManager();

            // Each helper is kept in its own field as well as registered, because the parsers
            // later assign these fields to the items they create.
            viewTypeHelper = mViewTypeOfNewHead = new VarietyHomeHeadItemViewTypeHelper(getActivity(), R.layout.variety_home_new_head);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfMenu = new VarietyHomeMenuViewTypeHelper(getActivity(), R.layout.variety_home_menu);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfGuideForNewUser = new VarietyHomeGuideForNewItemViewTypeHelper(getActivity(), R.layout.variety_home_guide_for_new_user, null);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfNavigation = new VarietyHomeNavigationItemViewHelper(getActivity(), R.layout.variety_home_navigation);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfHotActivity = new VarietyHomeHotActivityItemViewTypeHelper(getActivity(), R.layout.variety_home_hot_activity);
            mTypeHelperManager.addType(viewTypeHelper);

            // The same helper class is registered twice: the boolean flag separates the
            // designed-image layout from the small-image one, and updateBondedProductData picks
            // between them per product.
            viewTypeHelper = mViewTypeOfBondedProduct = new VarietyHomeBondedProductItemViewTypeHelper(getActivity(), R.layout.variety_home_bonded_product_item, true);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfBondedProductOfSmallImage = new VarietyHomeBondedProductItemViewTypeHelper(getActivity(), R.layout.variety_home_bonded_product_item, false);
            mTypeHelperManager.addType(viewTypeHelper);

            // Reuses the new-user guide helper class, with a Point where the guide entry passes
            // null, as a separate type for the more-bonded-products banner.
            viewTypeHelper = mViewTypeOfMoreBondedProduct = new VarietyHomeGuideForNewItemViewTypeHelper(getActivity(), R.layout.variety_home_guide_for_new_user, new Point(640, 120));
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfLive = new VarietyHomeLiveItemViewHelper(getActivity(), R.layout.variety_home_live);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfSectionTitle = new VarietyHomeSectionTitleItemViewHelper(getActivity(), R.layout.variety_home_section_title);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfComment = new BeautyGroupIndexCommentItemViewTypeHelper(getActivity(), R.layout.beauty_group_index_comment, false);
            mTypeHelperManager.addType(viewTypeHelper);


            // Registers the click listener that switches the brand section between today and
            // tomorrow.
            viewTypeHelper = mViewTypeOfBrandTitle = new VarietyHomeBrandDiscountTitleItemViewTypeHelper(getActivity(), R.layout.variety_home_brand_title_bar, true, new ShowBrandDiscountByDateOnClickListener(this));
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfBrand = new VarietyHomeBrandItemViewTypeHelper(getActivity(), R.layout.variety_home_brand);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfBrandSecond = new VarietyHomeBrandSecondItemViewTypeHelper(getActivity(), R.layout.variety_home_brand_second);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfNewBrand = new VarietyHomeNewBrandItemViewTypeHelper(getActivity(), R.layout.variety_home_new_brand);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfVideo = new VarietyHomeVideoItemViewHelper(getActivity(), R.layout.variety_home_video);
            mTypeHelperManager.addType(viewTypeHelper);


            // Two helpers share the block title class; only this one has text display turned on,
            // and it is the one used for every section heading built in updateCompositeContent.
            viewTypeHelper = mViewTypeOfBlockTitle = new BrandSpecialBlockTitleItemViewTypeHelper(getActivity(), R.layout.brand_special_block_title_item, true);
            ((BrandSpecialBlockTitleItemViewTypeHelper) viewTypeHelper).setShowTextStatus(true);
            mTypeHelperManager.addType(viewTypeHelper);

            viewTypeHelper = mViewTypeOfBlockDivider = new BrandSpecialBlockTitleItemViewTypeHelper(getActivity(), R.layout.brand_special_block_title_item, true);
            mTypeHelperManager.addType(viewTypeHelper);

            // Receives this fragment; it is the helper whose countdown task initUI attaches to the
            // grid and which each category request is created with.
            viewTypeHelper = mViewTypeOfProductItem = new VarietyHomeProductItemViewTypeHelper(getActivity(), R.layout.variety_home_product_item_new_price, this);
            mTypeHelperManager.addType(viewTypeHelper);
        }

        return mTypeHelperManager;
    }


    /**
     * Static so it can be registered without a fragment instance; it only sets the shared static
     * flag, which onResume of whichever instance resumes next checks.
     */
    public static class VarietyHomeUpdateLoginStatusReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // 更新UI
            if (intent.getAction().equals("UPDATE_UI_ACTION")) {
                Debuger.printfLog(">>>>>>>>>> VarietyHomeUpdateLoginStatusReceiver");
                // The reload itself is deferred to the next onResume.
                mIsLoginStatusChanged = true;
            }
        }
    }


    /**
     * Static, so one login change marks a reload for whichever instance resumes next.
     */
    private static boolean mIsLoginStatusChanged = false;

    /**
     * Resets every section to null together with the flat list; updateVarietyPreviousData only
     * assigns sections it parses successfully, so without this reset old sections would remain
     * after a reload.
     */
    private void initCompositeContent() {
        mCompositeData.clear();
        mHeadItemInfo = null;
        mGuideNewUserItemInfo = null;
        mNavigationData = null;
        mHotActivityBlock = null;
        mBondedProductBlock = null;
        mMoreBondedProduct = null;
        mLiveTitle = null;
        mLiveData = null;
        mVideoTitle = null;
        mVideoData = null;
        mBrandCouponTitle = null;
        mBrandCouponData = null;
        mTomorrowBrandCouponData = null;
        mShowOrderTitle = null;
        mShowOrderData = null;
        mCategoryProductData = null;
        mHomeMenuInfo = null;
    }

    /**
     * Flattens sections in fixed display order: head, menu, new-user guide, navigation, hot
     * activities, bonded products, more-bonded banner, live, video, brand coupons, show orders,
     * then category products. Null sections are skipped, and the hot activity and bonded blocks
     * get a generated heading only when non-empty.
     */
    private void updateCompositeContent() {
        mCompositeData.clear();

        if (null != mHeadItemInfo) {
            mCompositeData.add(mHeadItemInfo);
        }


        if (null != mHomeMenuInfo) {
            mCompositeData.add(mHomeMenuInfo);
        }

        if (null != mGuideNewUserItemInfo) {
            mCompositeData.add(mGuideNewUserItemInfo);
        }


        if (null != mNavigationData) {
            mCompositeData.add(mNavigationData);
        }

        // The heading is created fresh on each rebuild and uses the text-enabled block title
        // helper.
        if (null != mHotActivityBlock && mHotActivityBlock.size() > 0) {

            BrandSpecialBlockTitleItemViewTypeHelper.TitleItemInfo blockTitle = new BrandSpecialBlockTitleItemViewTypeHelper.TitleItemInfo();
            blockTitle.mItemViewTypeHelper = mViewTypeOfBlockTitle;
            final String text = getActivity().getString(R.string.home_today_hot_activity);
            blockTitle.mTitle = text;
            mCompositeData.add(blockTitle);

            mCompositeData.addAll(mHotActivityBlock);
        }


        if (null != mBondedProductBlock && mBondedProductBlock.size() > 0) {
            BrandSpecialBlockTitleItemViewTypeHelper.TitleItemInfo blockTitle = new BrandSpecialBlockTitleItemViewTypeHelper.TitleItemInfo();
            blockTitle.mItemViewTypeHelper = mViewTypeOfBlockTitle;
            final String text = getActivity().getString(R.string.home_product_tip_bonded_product);
            blockTitle.mTitle = text;
            mCompositeData.add(blockTitle);

            mCompositeData.addAll(mBondedProductBlock);
        }

        if (null != mMoreBondedProduct) {
            mCompositeData.add(mMoreBondedProduct);
        }


        // Live and video titles are set only together with their data, so each title appears with
        // its content.
        if (null != mLiveTitle) {
            mCompositeData.add(mLiveTitle);
        }

        if (null != mLiveData) {
            mCompositeData.addAll(mLiveData);
        }

        if (null != mVideoTitle) {
            mCompositeData.add(mVideoTitle);
        }

        if (null != mVideoData) {
            mCompositeData.add(mVideoData);
        }


        // Brand coupons have their own rules for the title and the chosen day.
        appendBrandCouponData();


        if (null != mShowOrderTitle) {
            mCompositeData.add(mShowOrderTitle);
        }

        if (null != mShowOrderData) {
            mCompositeData.addAll(mShowOrderData);
        }

        // Unlike the blocks above, this heading is added whenever the list exists, even if a
        // category response brought zero products.
        if (null != mCategoryProductData) {

            BrandSpecialBlockTitleItemViewTypeHelper.TitleItemInfo blockTitle = new BrandSpecialBlockTitleItemViewTypeHelper.TitleItemInfo();
            blockTitle.mItemViewTypeHelper = mViewTypeOfBlockTitle;
            final String text = getActivity().getString(R.string.home_today_panic_buying);
            blockTitle.mTitle = text;
            mCompositeData.add(blockTitle);
            mCompositeData.addAll(mCategoryProductData);
        }

        // The adapter receives the same list object each time and is notified, so the grid redraws
        // from the rebuilt content.
        mAdapter.setListData(mCompositeData);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the title if either day has brands and hides the switch bar when tomorrow has none.
     * Example: today has 4 brands, tomorrow 3, tomorrow selected: the title with its switch bar is
     * added, then the 3 tomorrow items; with tomorrow null and today selected, the title loses the
     * switch bar and the 4 today items follow.
     */
    private void appendBrandCouponData() {
        if (null != mBrandCouponTitle) {

            if (null != mBrandCouponData || null != mTomorrowBrandCouponData) {
                mCompositeData.add(mBrandCouponTitle);
            }

            if (null == mTomorrowBrandCouponData) {
                mBrandCouponTitle.mShouldShowSwitchBar = false;
            }
        }

        // Defaults to today, which is also the choice when there is no title, since the selected
        // status lives on it.
        List<ItemViewTypeHelperManager.ItemViewData> brandData = mBrandCouponData;

        if (null != mBrandCouponTitle && BrandTitleItemInfo.SELECTED_STATUS_TOMORROW == mBrandCouponTitle.mSelectedStatus) {
            brandData = mTomorrowBrandCouponData;
        }

        if (null != brandData) {
            mCompositeData.addAll(brandData);
        }
    }


    /**
     * Same check as onRefreshComplete; used by the home response path.
     */
    private void refreshComplete() {
        if (null != mPullRefreshGridView && mPullRefreshGridView.isRefreshing()) {
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * Leaves the guide banner unchanged when the key is null or when analyseBannerData rejects the
     * object.
     */
    private void updateGuideForNewUserBannerData(JSONObject jsonData) {
        try {
            if (!jsonData.isNull("newUserBanner")) {
                JSONObject jobj = jsonData.getJSONObject("newUserBanner");
                BannerImage item = analyseBannerData(jobj);
                if (null != item) {
                    mGuideNewUserItemInfo = item;
                    mGuideNewUserItemInfo.mItemViewTypeHelper = mViewTypeOfGuideForNewUser;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the banners parsed before any failure; the block is replaced only when at least one
     * was read, so a missing hotActivities key leaves the field as it was.
     */
    private void updateHotActivityData(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            JSONArray jsonArray = jsonData.getJSONArray("hotActivities");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                BannerImage bannerImage = analyseBannerData(item);
                if (null != bannerImage) {
                    bannerImage.mItemViewTypeHelper = mViewTypeOfHotActivity;
                    data.add(bannerImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data.size() > 0) {
            mHotActivityBlock = data;
        }
    }

    /**
     * All-or-nothing: any missing required key makes it return null. A non-null designPic switches
     * the image to the designed one and sets the flag that decides the layout in
     * updateBondedProductData.
     */
    private CategoryProductInfo fillBondedProductData(JSONObject jsonItem) {
        CategoryProductInfo data = null;
        try {
            data = new CategoryProductInfo();
            data.mImageUrl = jsonItem.getString("pic");
            data.mBrief = jsonItem.getString("productName");
            data.mProductId = jsonItem.getInt("productId");

            data.mPrice2 = new ProductPrice();
            data.mPrice2.mAmountText = jsonItem.getString("actPrice");

            data.mDesignatedShopPrice = new ProductPrice();
            data.mDesignatedShopPrice.mAmountText = jsonItem.getString("rawPrice");
            data.mIsDesignedImage = false;
            if (!jsonItem.isNull("designPic")) {
                data.mIsDesignedImage = true;
                data.mImageUrl = jsonItem.getString("designPic");
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Products parsed before a failure are kept. The more banner is read inside the same try, so a
     * failure there still keeps the products gathered above.
     */
    private void updateBondedProductData(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {

            JSONArray jsonArray = jsonData.getJSONArray("freeTaxProducts");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                CategoryProductInfo product = fillBondedProductData(item);
                if (null != product) {
                    if (product.mIsDesignedImage) {
                        product.mItemViewTypeHelper = mViewTypeOfBondedProduct;
                    } else {
                        product.mItemViewTypeHelper = mViewTypeOfBondedProductOfSmallImage;
                    }
                    data.add(product);
                }
            }

            if (!jsonData.isNull("moreFreeTaxBanner")) {
                JSONObject jsonMoreImage = jsonData.getJSONObject("moreFreeTaxBanner");
                mMoreBondedProduct = analyseBannerData(jsonMoreImage);
                mMoreBondedProduct.mItemViewTypeHelper = mViewTypeOfMoreBondedProduct;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data.size() > 0) {
            mBondedProductBlock = data;
        }
    }

    /**
     * Parses sections in the same order they appear on screen, then rebuilds the grid once; each
     * update method catches its own exceptions, so one bad section does not stop the others.
     */
    private void updateVarietyPreviousData(JSONObject jsonData) {
        updateHeadData(jsonData);
        updateMenuData(jsonData);
        updateGuideForNewUserBannerData(jsonData);
        updateNavigationData(jsonData);
        updateHotActivityData(jsonData);
        updateBondedProductData(jsonData);
        updateLiveData(jsonData);
        updateVideoData(jsonData);
        updateBrandActivityData(jsonData);
        updateShowOrderData(jsonData);
        updateCompositeContent();
    }

    /**
     * Public and static so other code can share the same banner parsing; callers must check for
     * null, which comes back for a null object or any failed read.
     */
    public static BannerImage analyseBannerData(JSONObject jsonBannerItem) {
        BannerImage bannerImage = null;

        if (null != jsonBannerItem) {
            try {
                // only handed out when every field could be read
                BannerImage image = new BannerImage();
                image.mImageUrl = jsonBannerItem.getString("imgURL");
                image.mType = jsonBannerItem.getString("systemType");
                image.mLink = jsonBannerItem.getString("link");
                image.mBrief = jsonBannerItem.getString("name");
                bannerImage = image;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bannerImage;
    }

    /**
     * The static image domain is written here and again by updateNavigationData. bannersV2 wins
     * over banners when both exist, and V2 entries are kept only for system types JumpUtil
     * recognizes.
     */
    private void updateHeadData(JSONObject jsonData) {
        String imageDomain = null;
        HeadItemInfo data = new HeadItemInfo();
        data.mItemViewTypeHelper = mViewTypeOfNewHead;
        try {
            BannerImage.mImageDomain = imageDomain = jsonData.getString("domain.product.img");
            data.mAdvertisedImageList.clear();

            if (!jsonData.isNull("bannersV2")) {
                JSONArray array = jsonData.getJSONArray("bannersV2");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    BannerImage bannerImage = analyseBannerData(item);
                    // h and w are static: each item overwrites them, and updateNavigationData
                    // overwrites them again later, so the last item read sets their final values.
                    BannerImage.h = item.getInt("h");
                    BannerImage.w = item.getInt("w");

                    if (null != bannerImage && JumpUtil.isSystemTypeExist(bannerImage.mType)) {
                        data.mAdvertisedImageList.add(bannerImage);
                    }
                }
            } else if (!jsonData.isNull("banners")) {
                JSONArray array = jsonData.getJSONArray("banners");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Legacy banners derive the type from productId: productId 42 gives type
                    // product with link 42, while 0 gives type url with the link as sent.
                    BannerImage bannerImage = new BannerImage();
                    bannerImage.mImageUrl = item.getString("imgURL");
                    bannerImage.mLink = item.getString("link");
                    bannerImage.mProductId = item.getInt("productId");
                    if (bannerImage.mProductId != 0) {
                        bannerImage.mType = "product";
                        bannerImage.mLink = String.valueOf(bannerImage.mProductId);
                    } else {
                        bannerImage.mType = "url";
                    }

                    data.mAdvertisedImageList.add(bannerImage);
                }
            }
            // Assigned only after the whole list parsed, so one bad entry drops the new head and
            // leaves the earlier value.
            mHeadItemInfo = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The link URL is read only when a type is present and differs from NATIVE; other items keep
     * no URL. Returns null if title, img or cid is missing.
     */
    private HeadNewMenuBarItem fillMenuItem(JSONObject jsonItem) {
        HeadNewMenuBarItem retMenuItem = null;
        try {
            HeadNewMenuBarItem menuItem = new HeadNewMenuBarItem();

            menuItem.mTitle = jsonItem.getString("title");
            menuItem.mImage = jsonItem.getString("img");
            menuItem.mCid = jsonItem.getInt("cid");
            if (!jsonItem.isNull("type") && "NATIVE".compareTo(jsonItem.getString("type")) != 0) {
                menuItem.mUrlLink = jsonItem.getString("url");
            }
            retMenuItem = menuItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMenuItem;
    }


    /**
     * Each icon is optional, but a present icon whose text key is missing throws and leaves
     * mHomeMenuInfo unassigned.
     */
    private void updateMenuData(JSONObject jsonData) {
        HomeMenuInfo data = new HomeMenuInfo();
        data.mItemViewTypeHelper = mViewTypeOfMenu;
        try {
            if (!jsonData.isNull("beautyIcon")) {
                data.beautyIcon = jsonData.getString("beautyIcon");
                data.beautyIconText = jsonData.getString("beautyIconText");
            }


            if (!jsonData.isNull("signIcon")) {
                data.signIcon = jsonData.getString("signIcon");
                data.signIconText = jsonData.getString("signIconText");
            }

            if (!jsonData.isNull("trialIcon")) {
                data.mTrialIcon = jsonData.getString("trialIcon");
                data.mTrialIconText = jsonData.getString("trialIconText");
            }


            if (!jsonData.isNull("liveShowIcon")) {
                data.liveShowIcon = jsonData.getString("liveShowIcon");
                data.liveShowIconText = jsonData.getString("liveShowIconText");
            }

            if (!jsonData.isNull("recommendIcon")) {
                JSONObject jobj = jsonData.getJSONObject("recommendIcon");
                // Can be null when the recommend object lacks one of the banner keys.
                data.mDynamicItem = analyseBannerData(jobj);
            }
            mHomeMenuInfo = data;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs at least three accepted entries: a response with two valid grid menus leaves the
     * navigation out.
     */
    private void updateNavigationData(JSONObject jsonData) {
        String imageDomain = null;
        HeadItemInfo data = new HeadItemInfo();
        data.mItemViewTypeHelper = mViewTypeOfNavigation;
        try {
            BannerImage.mImageDomain = imageDomain = jsonData.getString("domain.product.img");
            data.mAdvertisedImageList.clear();

            if (!jsonData.isNull("gridMenus")) {
                JSONArray array = jsonData.getJSONArray("gridMenus");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    BannerImage bannerImage = analyseBannerData(item);
                    BannerImage.h = item.getInt("h");
                    BannerImage.w = item.getInt("w");

                    if (null != bannerImage && JumpUtil.isSystemTypeExist(bannerImage.mType)) {
                        data.mAdvertisedImageList.add(bannerImage);
                    }
                }

                if (null != data.mAdvertisedImageList && data.mAdvertisedImageList.size() >= 3) {
                    mNavigationData = data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only shows carrying at least one product are kept, and at most the first three products fill
     * the fixed One, Two and Three slots; with four products the fourth is ignored.
     */
    private void updateLiveData(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            String uploadDomain = jsonData.getString("domain.upload.img");
            String productDomain = jsonData.getString("domain.product.img");

            JSONObject liveShowsSectionJson = jsonData.getJSONObject("liveShowsSection");
            SectionTitleItem titleItem = new SectionTitleItem(liveShowsSectionJson.getString("title"), SectionTitleItem.TYPE_LIVE);
            titleItem.mItemViewTypeHelper = mViewTypeOfSectionTitle;

            JSONArray liveShowsArray = liveShowsSectionJson.getJSONArray("liveShows");
            for (int i = 0; i < liveShowsArray.length(); i++) {
                JSONObject jsonObject = liveShowsArray.getJSONObject(i);
                LiveShowItem item = new LiveShowItem();
                item.mItemViewTypeHelper = mViewTypeOfLive;
                item.mIsFollow = jsonObject.getBoolean("follow");

                JSONObject businessJson = jsonObject.getJSONObject("business");
                item.mBusinessId = businessJson.getInt("id");
                item.mBusinessName = businessJson.getString("shoppe");
                item.mBusinessFlagUrl = businessJson.getString("businessFlagUrl");
                // The head picture is joined to the upload domain directly, while product pictures
                // below get a slash between domain and path.
                item.mBusinessImageUrl = uploadDomain + businessJson.getString("headPicUrl");
                item.mAddress = businessJson.getString("address");

                JSONArray productArray = jsonObject.getJSONArray("liveShowProducts");
                if (productArray.length() > 0) {
                    JSONObject productOneJson = productArray.getJSONObject(0);
                    item.mProductIdOne = productOneJson.getInt("productId");
                    item.mProductNameOne = productOneJson.getString("produceName");
                    item.mProductImageUrlOne = productDomain + "/" + productOneJson.getString("firstPicture");
                    item.mCurrencySignOne = productOneJson.getJSONObject("sellPrice").getString("toCurrencySign");
                    item.mProductPriceOne = productOneJson.getJSONObject("sellPrice").getInt("toPrice");

                    if (productArray.length() > 1) {
                        JSONObject productTwoJson = productArray.getJSONObject(1);
                        item.mProductIdTwo = productTwoJson.getInt("productId");
                        item.mProductNameTwo = productTwoJson.getString("produceName");
                        item.mProductImageUrlTwo = productDomain + "/" + productTwoJson.getString("firstPicture");
                        item.mCurrencySignTwo = productTwoJson.getJSONObject("sellPrice").getString("toCurrencySign");
                        item.mProductPriceTwo = productTwoJson.getJSONObject("sellPrice").getInt("toPrice");

                        if (productArray.length() > 2) {
                            JSONObject productThreeJson = productArray.getJSONObject(2);
                            item.mProductIdThree = productThreeJson.getInt("productId");
                            item.mProductNameThree = productThreeJson.getString("produceName");
                            item.mProductImageUrlThree = productDomain + "/" + productThreeJson.getString("firstPicture");
                            item.mCurrencySignThree = productThreeJson.getJSONObject("sellPrice").getString("toCurrencySign");
                            item.mProductPriceThree = productThreeJson.getJSONObject("sellPrice").getInt("toPrice");
                        }
                    }
                    data.add(item);
                }
            }
            // Title and list are set together, and only when a show was kept; any exception
            // discards the whole section.
            if (data.size() > 0) {
                mLiveData = data;
                mLiveTitle = titleItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses exactly four videos: with three the section is left out, with six only the first four
     * are shown. Each image comes from the first entry of the feed's imgs array.
     */
    private void updateVideoData(JSONObject jsonData) {
        VideoData data = new VideoData();
        data.mItemViewTypeHelper = mViewTypeOfVideo;
        try {
            String uploadDomain = jsonData.getString("domain.upload.img");

            JSONObject videosSectionJson = jsonData.getJSONObject("videosSection");
            SectionTitleItem titleItem = new SectionTitleItem(videosSectionJson.getString("title"), SectionTitleItem.TYPE_VIDEO);
            titleItem.mItemViewTypeHelper = mViewTypeOfSectionTitle;

            JSONArray videosArray = videosSectionJson.getJSONArray("videos");
            if (videosArray.length() >= 4) {
                for (int i = 0; i < 4; i++) {
                    JSONObject videoJson = videosArray.getJSONObject(i);
                    VideoItemInfo itemInfo = new VideoItemInfo();
                    itemInfo.mDetail = videoJson.getJSONObject("feed").getString("detail");
                    itemInfo.mImageUrl = uploadDomain + "/" + videoJson.getJSONObject("feed").getJSONArray("imgs").getJSONObject(0).getString("src");
                    itemInfo.mId = videoJson.getInt("hostId");
                    data.mVideoItemInfos.add(itemInfo);
                }
            }

            if (data.mVideoItemInfos.size() > 0) {
                mVideoData = data;
                mVideoTitle = titleItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts one day's brand groups. Entries with a non-empty picUrl2 use that image and are
     * paired into two-column rows; others stay single rows. For A (picUrl2), B (plain), C
     * (picUrl2) the result is B, then the pair A and C, placed where its second member appeared.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> updateBrandActivityDateData(JSONArray jsonArray) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        VarietyHomeBrandSecondData varietyHomeBrandSecondData = null;

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                CouponOfBrandData brand = new CouponOfBrandData();
                brand.mId = item.getInt("brandGroupId");
                brand.mBrandLogo = item.getString("brandPicUrl");
                brand.mImage = item.getString("picUrl");
                brand.mBrief = item.getString("shortName");
                brand.mDiscount = item.getString("discount");
                brand.mStartTime = item.getLong("startTime");
                brand.mEndTime = item.getLong("endTime");
                brand.mItemViewTypeHelper = mViewTypeOfBrand;
                // A brand with at least one parsed product switches to the new-brand layout; the
                // plain brand layout is kept otherwise.
                if (!item.isNull("brandGroupProducts")) {
                    updateBrandProducts(brand, item.getJSONArray("brandGroupProducts"));
                    if (null != brand.mProducts && brand.mProducts.size() > 0) {
                        brand.mItemViewTypeHelper = mViewTypeOfNewBrand;
                    }
                }

                if (!item.isNull("picUrl2") && !item.getString("picUrl2").equals("")) {
                    brand.mImage = item.getString("picUrl2");
                    if (null == varietyHomeBrandSecondData) {
                        varietyHomeBrandSecondData = new VarietyHomeBrandSecondData();
                    }
                    if (null == varietyHomeBrandSecondData.left) {
                        varietyHomeBrandSecondData.left = brand;
                    } else if (null == varietyHomeBrandSecondData.right) {
                        varietyHomeBrandSecondData.right = brand;
                        varietyHomeBrandSecondData.mItemViewTypeHelper = mViewTypeOfBrandSecond;
                        data.add(varietyHomeBrandSecondData);
                        varietyHomeBrandSecondData = null;
                    }
                } else {
                    data.add(brand);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null rather than an empty list, so appendBrandCouponData treats the day as
        // absent.
        if (0 == data.size()) {
            data = null;
        }
        return data;
    }

    /**
     * Sets mProducts only when every product parsed; prices go through SkuPropertyHelper, with
     * sellPrice filling mVMeiPrice and price filling mDesignatedShopPrice.
     */
    private void updateBrandProducts(CouponOfBrandData data, JSONArray jsonArray) {
        try {
            List<ProductInfoItemData> itemDatas = new ArrayList<ProductInfoItemData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ProductInfoItemData productInfoItemData = new ProductInfoItemData();
                JSONObject jobj = jsonArray.getJSONObject(i);
                ProductPrice sellPrice = SkuPropertyHelper.updatePriceInfoV2(jobj.getJSONObject("sellPrice"), false);
                productInfoItemData.mVMeiPrice = sellPrice;

                ProductPrice price = SkuPropertyHelper.updatePriceInfoV2(jobj.getJSONObject("price"), false);
                productInfoItemData.mDesignatedShopPrice = price;

                productInfoItemData.mImageUrl = jobj.getString("cover");
                productInfoItemData.mBrief = jobj.getString("productName");
                productInfoItemData.mProductId = jobj.getInt("productId");
                itemDatas.add(productInfoItemData);
            }

            data.mProducts = itemDatas;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is stored before the lists, so a missing brandGroups array leaves a title whose
     * lists are null, which appendBrandCouponData then hides. A missing tomorrow array keeps the
     * earlier tomorrow list, which is null after initCompositeContent.
     */
    private void updateBrandActivityData(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            Debuger.printfLog("=========== update brand coupon ===========");
            CouponOfBrandData.mImageDomain = jsonData.getString("domain.product.img");


            JSONObject brandGroupsSectionJson = jsonData.getJSONObject("brandGroupsSection");
            BrandTitleItemInfo titleItem = new BrandTitleItemInfo();
            titleItem.mTitle = brandGroupsSectionJson.getString("title");
            titleItem.mItemViewTypeHelper = mViewTypeOfBrandTitle;
            mBrandCouponTitle = titleItem;

            JSONArray array = brandGroupsSectionJson.getJSONArray("brandGroups");
            mBrandCouponData = updateBrandActivityDateData(array);

            array = brandGroupsSectionJson.getJSONArray("tomorrowBrandGroups");
            mTomorrowBrandCouponData = updateBrandActivityDateData(array);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes up to three images per post: five images give the first three, none give an empty
     * image list. Any failed item drops the whole section, since title and list are assigned only
     * after the loop.
     */
    private void updateShowOrderData(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            JSONObject showOrdersSectionJson = jsonData.getJSONObject("showOrdersSection");
            SectionTitleItem titleItem = new SectionTitleItem(showOrdersSectionJson.getString("title"), SectionTitleItem.TYPE_SHOW_ORDER);
            titleItem.mItemViewTypeHelper = mViewTypeOfSectionTitle;

            JSONArray showOrdersArray = showOrdersSectionJson.getJSONArray("showOrders");
            for (int i = 0; i < showOrdersArray.length(); i++) {
                JSONObject jsonItem = showOrdersArray.getJSONObject(i);
                BeautyGroupIndexCommentItemInfo commentItem = new BeautyGroupIndexCommentItemInfo();
                commentItem.mItemViewTypeHelper = mViewTypeOfComment;
                commentItem.mCommentId = jsonItem.getInt("hostId");

                JSONObject jsonFeed = jsonItem.getJSONObject("feed");
                commentItem.mBrief = jsonFeed.getString("content");
                commentItem.mPosterName = jsonFeed.getString("userNick");
                commentItem.mPosterPicture = jsonFeed.getString("userHead");
                commentItem.mVisitedNumber = jsonItem.getInt("browse");
                commentItem.mRepliedNumber = jsonItem.getInt("like");

                // Static upload domain shared by all comment items, set again on each loop pass.
                BeautyGroupIndexCommentItemInfo.mImageDomain = jsonData.getString("domain.upload.img");

                JSONArray jsonImageArray = jsonFeed.getJSONArray("imgs");
                if (jsonImageArray.length() < 3 && jsonImageArray.length() > 0) {
                    for (int j = 0; j < jsonImageArray.length(); j++) {
                        String imageUrl = jsonImageArray.getJSONObject(j).getString("src");
                        commentItem.mImages.add(imageUrl);
                    }
                } else if (jsonImageArray.length() >= 3) {
                    for (int j = 0; j < 3; j++) {
                        String imageUrl = jsonImageArray.getJSONObject(j).getString("src");
                        commentItem.mImages.add(imageUrl);
                    }
                }

                data.add(commentItem);
            }

            if (data.size() > 0) {
                mShowOrderTitle = titleItem;
                mShowOrderData = data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the channel from app metadata and skips the version check for one specific channel
     * value.
     */
    public static void checkNewVersion(DataCache cache) {
        String channel = GlobalInfo.getInstance().getAppMetaData(GlobalInfo.getInstance().getApplicationContext(), "UMENG_CHANNEL");
        if (!channel.equals("baidu")) {
            NewVersionDetecter.getInstance().check(false, cache);
        }
    }


    /**
     * A new request is created on each home response, starting from the first page.
     */
    private int loadCategoryGroupProduct() {
        // Resets the paging mode before the first page so its response replaces earlier products
        // and sets mCurPage to 1.
        mIsLoadNew = true;
        mCategoryProductRequest = new VarietyHomeCategoryProductRequset(mViewTypeOfProductItem,
                new ProductUnderCategoryReaderListener(),
                new VarietyHomeCategoryResponseErrorListener());
        // Page 0 with the final flag false; bottom pulls call loadData with mCurPage and true
        // instead.
        mCategoryProductRequest.loadData(0, CATEGORY_TYPE_ALL, false);
        return 0;
    }

    /**
     * Inner, non-static class so the response can reach the fragment's fields and getActivity.
     */
    private class ProductUnderCategoryReaderListener implements Response.Listener<JSONObject> {
        public ProductUnderCategoryReaderListener() {
        }

        @Override
        public void onResponse(JSONObject response) {
            try {

                // Ends the refresh first so the indicator closes even when the status check below
                // fails.
                onRefreshComplete();
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (0 != baseParser.parse(response)) {
                    InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                    return;
                }

                JSONObject jsonData = response.getJSONObject("data");
                updateCategoryProductsData(jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills data through the request's own parser, then replaces or appends depending on
     * mIsLoadNew. Row labels are recomputed over the whole list: after two pages of 20, items get
     * rows 1 to 40, the second page 21 to 40. Every item is cast to ProductInfoItemData, so the
     * request must put only that type into data.
     */
    private int updateCategoryProductsData(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

        mCategoryProductRequest.updateCategoryProductsData(jsonData, data);

        if (null == mCategoryProductData) {
            mCategoryProductData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        }

        if (mIsLoadNew) {
            mCategoryProductData.clear();
            mCurPage = 1;
        } else {
            ++mCurPage;
        }
        mCategoryProductData.addAll(data);
        for (int i = 0; i < mCategoryProductData.size(); i++) {
            ProductInfoItemData item = (ProductInfoItemData) mCategoryProductData.get(i);
            item.mFromValue = "首页-今日抢购";
            item.mRowNum = String.format(Locale.US, "第%d行", i + 1);
            item.mRowKey = "PaniBuyingRow";
        }
        updateCompositeContent();
        return 0;
    }

    /**
     * Static so it holds no fragment reference; it reaches the fragment through the static
     * mThisFragment and does nothing after onDetach clears it.
     */
    public static class VarietyHomeCategoryResponseErrorListener extends VolleyResponseErrorListener {
        public VarietyHomeCategoryResponseErrorListener() {
            super(null);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (null != mThisFragment) {
                mThisFragment.onRefreshComplete();
            }
        }
    }

    /**
     * Closes the refresh, then on a non-zero status shows the server message and keeps the current
     * content; otherwise parses sections, starts category paging, runs the one-time extra load,
     * checks for a new version and reports a home visit.
     */
    @Override
    public void onResponse(JSONObject response) {
        refreshComplete();
        BaseCommDataParser baseParser = new BaseCommDataParser();
        if (0 != baseParser.parse(response)) {
            InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
            return;
        }

        try {
            JSONObject jsonData = response.getJSONObject("data");

            updateVarietyPreviousData(jsonData);
            // Runs after the sections are built, so the category heading and products are appended
            // below them when the first page arrives.
            loadCategoryGroupProduct();

            loadExtraData(getActivity());

            checkNewVersion(VarietyHomeDataCache.getInstance());

            StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
            reportData.appendParam("act", "/home");
            StatisticsDataHelper.getInstance().report(reportData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Process-wide guard set before the requests go out, so the extra data is requested once even
     * if those requests fail.
     */
    private static boolean mIsExtraDataLoaded = false;

    /**
     * Public and static so other screens can trigger the same one-time load of unread
     * notifications, login check, cart count, launch parameters, photo info and currency rate.
     */
    public static void loadExtraData(Context context) {
        if (!mIsExtraDataLoaded) {
            mIsExtraDataLoaded = true;

            PostRequestHelper.postJsonInfo(Request.Method.GET, "notify/unreadCount",
                    new NotifyUnReadCountReaderListener(), null);

            // The context goes to the listener so auto login can use it if the check fails.
            PostRequestHelper.postJsonInfo(Request.Method.GET, "/user/isLogin",
                    new LoginStatusResponseListener(context), null);

            ShopcartProductCountReader.getInstance().load(null);
            LaunchConfigHelper launchConfigHelper = new LaunchConfigHelper();
            launchConfigHelper.loadLaunchParam();
            NoUserPhotoTipPopupControler.getInstance().loadPhotoInfo();

            CurrencyTypeHelper.getInstance().loadCurrencyRate();
        }
    }

    private static class LoginStatusResponseListener implements Response.Listener<JSONObject> {
        private Context mContext = null;

        public LoginStatusResponseListener(Context context) {
            mContext = context;
        }

        /**
         * A non-success apiCode triggers auto login and stops; a success code, or a response where
         * apiCode can't be read, goes on to load show-order info and run login-success handling
         * with the stored user id.
         */
        @Override
        public void onResponse(JSONObject response) {

            BaseCommDataParser baseParser = new BaseCommDataParser();
            try {
                int code = response.getInt("apiCode");
                if (CommStatus.SUCCESSED != code) {
                    LoginStatusManager.getInstance().autoLogin(mContext, 0);
                    return;
                }
            } catch (Exception e) {

            }

            DynamicShowOrderFragment.DynamicShowOrderHelper.getInstance().loadInfo();

            GlobalInfo ginfo = GlobalInfo.getInstance();
            // The user id comes from shared preferences rather than from this response.
            String userId = GlobalInfo.getSharePreference(ginfo.getApplicationContext(), "userId");
            LoginFragment.onLoginSuccess(userId);
        }
    }
}
