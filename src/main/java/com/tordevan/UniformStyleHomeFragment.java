/*
 * Shows a home feed as a pull-to-refresh list of mixed item kinds, loaded page by page through the
 * shared UniformStyleHomeDataCache singleton. onCreateView resets the cache to page 1, binds it to
 * this fragment and asks it to load. When UniformStyleHomeReaderListener gets loaded data, it
 * fetches the bound fragment from the cache and calls updateHomeData. That method parses each
 * entry into a banner, picks a view type helper for it, and either replaces or extends the
 * adapter's list. After each page, favourite product ids are requested so product items can be
 * marked as collected, while scrolling and refreshing move the search bar's progress between 0 and
 * 100.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.refreashtabview.refreash.PullToRefreshBase;
import com.example.refreashtabview.refreash.PullToRefreshListView;
import com.tordevan.base.Debuger;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ILoadingDataView;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniformStyleHomeFragment extends BaseFragment.BaseFragmentWithStatistics {
    /**
     * Same literal that getViewTypeHelper compares against a banner's imgType to choose the small
     * product layout.
     */
    public final static String IMAGE_TYPE_SMALL = "square";

    /**
     * Its progress is driven by scrolling (0 or 100), set to 0 on pull-down refresh and set back
     * to 100 one second after a refresh completes.
     */
    private MorphingSearchBarView mSearchView = null;
    private PullToRefreshListView mGrid = null;

    /**
     * Holds the list that updateHomeData replaces or appends to and that
     * FavouriteDataReceivedListener scans for product items.
     */
    private VarietyTypeAdapter mGridAdapter = null;

    /**
     * All five helpers stay null until getItemViewTypeHelperManager builds them, which
     * initGridView does before any data can arrive; getViewTypeHelper returns these exact
     * instances.
     */
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProduct = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBigProduct = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfPromotion = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBrand = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfMenu = null;


    private ItemViewTypeHelperManager mTypeHelperManager = null;

    /**
     * Registered in initUI and unregistered in onDestroy.
     */
    private BroadcastReceiverHelper mBroadcastReceiverHelper = null;

    /**
     * Created on first use by getFavouriteListener.
     */
    private FavouriteDataReceivedListener mFavouriteDataReceivedListener = null;

    /**
     * setRootView must come before initUI because initUI looks views up through mRootView. initUI
     * must run before the cache is asked to load, because updateHomeData writes into mGridAdapter.
     * Page 1 is set first so the first result replaces the list rather than being appended.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_uniform_style_home, container, false);
        setRootView(v);
        initUI();

        UniformStyleHomeDataCache dataHelper = UniformStyleHomeDataCache.getInstance();
        dataHelper.setCurrentPage(1);
        dataHelper.initWithFragment(this);

        dataHelper.updateUIInfo(getActivity(), mDialogLoadingDataView);
        return v;
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam param = new BaseFragment.ReportParam();
        param.mName = "UniformStyleHome";
        return param;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void initUI() {
        FooterBar.hideFooterBar(getActivity(), false);

        // The search icon and the morphing bar each get their own listener instance, but both open
        // the same search screen.
        View view = mRootView.findViewById(R.id.iv_search);
        view.setOnClickListener(new UniformHomeSearchButtonClickListener());

        view = mRootView.findViewById(R.id.morphingSearchBar);
        view.setOnClickListener(new UniformHomeSearchButtonClickListener());
        mSearchView = (MorphingSearchBarView) view;

        ViewGroup morphingView = (ViewGroup) mRootView.findViewById(R.id.layoutOfSearch);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.uniform_style_home_search_bar, null);
        morphingView.addView(view);

        initGridView();

        // Any earlier receiver helper is removed before a new one is made, so running initUI again
        // does not leave a second registration behind.
        if (mBroadcastReceiverHelper != null) {
            mBroadcastReceiverHelper.removeReceiver();
        }
        mBroadcastReceiverHelper = new BroadcastReceiverHelper();
        mBroadcastReceiverHelper.addReceiver(new UniformHomeLoginStatusReceiver(), UniformHomeLoginStatusReceiver.ACTION_NAME);
    }

    @Override
    public void onDestroy() {
        if (mBroadcastReceiverHelper != null) {
            mBroadcastReceiverHelper.removeReceiver();
        }
        super.onDestroy();
    }

    /**
     * Builds the manager once and then returns the cached instance. The menu helper uses the same
     * class and layout as the promotion helper, but it is a separate instance registered as its
     * own type.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            //----- create product type view type helper -----
            mViewTypeOfProduct = new UniformStyleHomeProductViewTypeHelper(getActivity(), R.layout.uniform_style_home_product,
                    UniformStyleHomeProductViewTypeHelper.IMAGE_TYPE_SMALL);
            mTypeHelperManager.addType(mViewTypeOfProduct);

            //----- create big product type view type helper -----
            mViewTypeOfBigProduct = new UniformStyleHomeProductViewTypeHelper(getActivity(), R.layout.uniform_style_home_product,
                    UniformStyleHomeProductViewTypeHelper.IMAGE_TYPE_BIG);
            mTypeHelperManager.addType(mViewTypeOfBigProduct);

            //----- create promotion type view type helper -----
            mViewTypeOfPromotion = new UniformStylePromotionItemViewTypeHelper(getActivity(), R.layout.uniform_style_home_promotion);
            mTypeHelperManager.addType(mViewTypeOfPromotion);

            //----- create brand type view type helper -----
            mViewTypeOfBrand = new UniformStyleBrandItemViewTypeHelper(getActivity(), R.layout.uniform_style_home_brand);
            mTypeHelperManager.addType(mViewTypeOfBrand);

            //----- create menu type view type helper -----
            mViewTypeOfMenu = new UniformStylePromotionItemViewTypeHelper(getActivity(), R.layout.uniform_style_home_promotion);
            mTypeHelperManager.addType(mViewTypeOfMenu);
        }
        return mTypeHelperManager;
    }

    private void initGridView() {
        mGrid = (PullToRefreshListView) mRootView.findViewById(R.id.gv_content);

        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mGrid.setAdapter(mGridAdapter);

        // Reaching the last item switches the list to end-only mode and starts a refresh from the
        // end, which is the path onPullUpToRefresh handles. LoadDataViewAdapter.hide switches the
        // mode back to BOTH.
        mGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                mGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                mGrid.setRefreshing(true);
            }
        });

        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mGrid.setAdapter(mGridAdapter);
        setListViewListener();

        mGrid.setOnScrollListener(new UniformStyleHomeOnScrollListener());

    }


    /**
     * A pull-down goes back to page 1 and forces a reload, so updateHomeData replaces the list. A
     * pull-up advances the page number, so the result is appended. For example, page 2 is followed
     * by page 3.
     */
    private void setListViewListener() {
        mGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                UniformStyleHomeDataCache dataHelper = UniformStyleHomeDataCache.getInstance();
                dataHelper.setCurrentPage(1);
                dataHelper.forceReload();
                dataHelper.updateUIInfo(getActivity(), new LoadDataViewAdapter());

                // Progress 0 here is reset to 100 by LoadDataViewAdapter.hide one second after the
                // refresh finishes.
                mSearchView.setProgress(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                UniformStyleHomeDataCache dataHelper = UniformStyleHomeDataCache.getInstance();
                dataHelper.setCurrentPage(dataHelper.getCurrentPage() + 1);
                dataHelper.updateUIInfo(getActivity(), new LoadDataViewAdapter());
            }
        });
    }

    /**
     * Passed to the cache for refresh loads. show is empty because the list's own refresh header
     * already indicates loading. hide ends the refresh state.
     */
    private class LoadDataViewAdapter implements ILoadingDataView {
        @Override
        public void show() {

        }

        @Override
        public void hide() {
            mGrid.onRefreshComplete();
            mGrid.setMode(PullToRefreshBase.Mode.BOTH);

            // Restore the search bar shortly after the refresh completes.
            final Handler mHandler = new Handler();
            // The Handler is created on the thread calling hide, and the runnable runs after a
            // 1000 ms delay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSearchView.setProgress(100);
                }
            }, 1000);
        }
    }

    /**
     * Process-wide cache of the user's favourite product ids. While mIsUptoDate is true, loadData
     * answers from mJsonData without a request; login, logout and the login broadcast clear the
     * flag to force a new fetch.
     */
    public static class UserFavouritesRequestHelper {
        private static UserFavouritesRequestHelper mInstance = null;
        /**
         * Starts as an empty reference so notifyListener can call get() before any listener is
         * set. Because the reference is weak, this singleton does not keep the listener, or the
         * fragment behind it, reachable.
         */
        private java.lang.ref.WeakReference<DataReceivedListener> mListenerRef = new WeakReference<DataReceivedListener>(null);
        private boolean mIsUptoDate = false;
        private JSONObject mJsonData = null;

        public static UserFavouritesRequestHelper getInstance() {
            if (mInstance == null) {
                mInstance = new UserFavouritesRequestHelper();
            }
            return mInstance;
        }

        /**
         * Creating the helper also makes sure the shared LoginStatusListener exists and is
         * registered with LoginStatusManager, so login changes invalidate the cached favourites.
         */
        private UserFavouritesRequestHelper() {
            LoginStatusListener.getInstance();
        }

        public void setListener(DataReceivedListener listener) {
            mListenerRef = new WeakReference<DataReceivedListener>(listener);
        }

        public void setUpToDate(boolean isUptoDate) {
            mIsUptoDate = isUptoDate;
        }

        /**
         * When data is up to date, the listener is called synchronously with the cached object.
         * Otherwise a GET to the favourites path is sent, and ResponseListener stores the result
         * and notifies the listener later.
         */
        public void loadData() {
            if (mIsUptoDate) {
                notifyListener(mJsonData);
            } else {
                String urlParam = "/listUserFavouriteProductIds";
                PostRequestHelper.postJsonInfo(
                        Request.Method.GET,
                        urlParam,
                        new ResponseListener(),
                        null, null, false, null);
            }
        }

        private void notifyListener(JSONObject jsonData) {
            DataReceivedListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onReceive(jsonData);
            }
        }

        /**
         * Both login and logout mark the cache stale and reload at once, so the favourite set
         * follows whichever user is current.
         */
        public static class LoginStatusListener implements LoginStatusManager.LoginStatusListener {
            private static LoginStatusListener mInstance = null;

            /**
             * The first call creates the instance and registers it with LoginStatusManager; later
             * calls return that same instance without registering again.
             */
            public static LoginStatusListener getInstance() {
                LoginStatusListener instance = null;
                if (mInstance != null) {
                    instance = mInstance;
                } else {
                    mInstance = new LoginStatusListener();
                    LoginStatusManager.getInstance().addListener(mInstance);
                    instance = mInstance;
                }
                return instance;
            }

            /**
             * Unregisters the listener and clears the static field, so the next getInstance
             * creates and registers a fresh listener.
             */
            public void destroy() {
                LoginStatusManager.getInstance().removeListener(mInstance);
                mInstance = null;
            }

            @Override
            public void onLogin(String user, String sessionId) {
                UserFavouritesRequestHelper.getInstance().setUpToDate(false);
                UserFavouritesRequestHelper.getInstance().loadData();
            }

            @Override
            public void onLogout() {
                UserFavouritesRequestHelper.getInstance().setUpToDate(false);
                UserFavouritesRequestHelper.getInstance().loadData();
            }
        }


        /**
         * An inner class so it can write the helper's cached fields. A parse result of 0 stores
         * the "data" object, passes it to the listener, and then marks it up to date. Any other
         * result leaves both the cache and the flag as they were.
         */
        public class ResponseListener implements Response.Listener<JSONObject> {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    BaseCommDataParser dataParser = new BaseCommDataParser();
                    int eParseResult = dataParser.parse(response);
                    if (eParseResult != 0) {
                        dataParser.getErrorCode();
                    } else {
                        mJsonData = response.getJSONObject("data");
                        notifyListener(mJsonData);
                        mIsUptoDate = true;
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        /**
         * The returned int is not read by UserFavouritesRequestHelper.
         */
        public static interface DataReceivedListener {
            public int onReceive(JSONObject data);
        }
    }

    /**
     * Result codes: 1 when no fragment is bound or updateHomeData reports failure, 2 when the
     * parser reports no success, and 0 otherwise. An exception thrown after updateHomeData
     * succeeds still returns 0.
     */
    public static class UniformStyleHomeReaderListener extends InfoReaderListener {
        public UniformStyleHomeReaderListener(PageInfoReader reader, DataParser dataParser) {
            super(reader, dataParser);
        }

        @Override
        public int updateUIInfo(DataParser baseParser) {
            int iResult = 1;
            Debuger.Assert(baseParser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("UniformStyleHomeFragment::updateUIInfo");

            // The fragment is looked up through the cache rather than held here, so the listener
            // does not need its own reference to the fragment.
            UniformStyleHomeFragment listFragment = (UniformStyleHomeFragment) UniformStyleHomeDataCache.getInstance().getFragment();
            if (listFragment != null) {
                BaseCommDataParser dataParser = (BaseCommDataParser) baseParser;
                if (dataParser.isSuccessed() == false) {
                    iResult = 2;
                } else {
                    try {
                        JSONObject jsonData = dataParser.getJsonData();
                        if (listFragment.updateHomeData(jsonData) != 0) {
                            return 1;
                        }

                        // Runs only after the home data has been applied successfully.
                        VarietyHomePreviousFragment.loadExtraData(listFragment.getActivity());

                        // Check system version is latest or not.
                        VarietyHomePreviousFragment.checkNewVersion(UniformStyleHomeDataCache.getInstance());

                    } catch (Exception e) { e.printStackTrace(); }
                    iResult = 0;
                }
            }
            return iResult;
        }
    }

    /**
     * The field keeps the listener strongly reachable. UserFavouritesRequestHelper only holds it
     * weakly, so without this field it could be collected and notifications would be lost.
     */
    private FavouriteDataReceivedListener getFavouriteListener() {
        if (mFavouriteDataReceivedListener == null) {
            mFavouriteDataReceivedListener = new FavouriteDataReceivedListener();
        }
        return mFavouriteDataReceivedListener;
    }

    /**
     * Every element of data is cast to BannerImage. Only product items change, and a product
     * counts as collected when its mLink string is a key in the map. With ids [12, 7], a banner
     * whose link is "7" becomes collected and one whose link is "8" does not.
     */
    private void updateProductCollectedStatus(List<ItemViewTypeHelperManager.ItemViewData> data, Map<String, Integer> collectedProductIdMap) {
        // A null map returns before any item is touched or the adapter is notified.
        if (collectedProductIdMap == null) {
            return;
        }
        for (int i = 0; i < data.size(); ++i) {
            VarietyHomeHeadItemViewTypeHelper.BannerImage bannerItem = (VarietyHomeHeadItemViewTypeHelper.BannerImage) data.get(i);
            if (JumpUtil.TYPE_PRODUCT.compareTo(bannerItem.mType) == 0) {
                Integer productId = collectedProductIdMap.get(bannerItem.mLink);
                if (productId == null) {
                    bannerItem.mIsCollected = false;
                } else {
                    bannerItem.mIsCollected = true;
                }
            }
        }

        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Gives the adapter a new empty list to start with; real items arrive through updateHomeData.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
        return data;
    }

    /**
     * Maps a banner's systemType to one of the helpers. For products, an imgType of "square"
     * selects the small layout; any other value, including null, selects the big one. Unknown
     * types return null, and updateHomeData drops those entries.
     */
    private ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper(String type, String imageType) {
        if (JumpUtil.TYPE_PRODUCT.compareTo(type) == 0) {
            final String SMALL_IMAGE = "square";
            if (SMALL_IMAGE.equals(imageType)) {
                return mViewTypeOfProduct;
            } else {
                return mViewTypeOfBigProduct;
            }
        } else if (JumpUtil.TYPE_WEBVIEW.compareTo(type) == 0
                || JumpUtil.TYPE_URL.compareTo(type) == 0
                || JumpUtil.TYPE_TOPIC_SHOW.compareTo(type) == 0
                || JumpUtil.TYPE_BRAND_GROUP.compareTo(type) == 0) {
            return mViewTypeOfPromotion;
        } else if (JumpUtil.TYPE_BRAND_SHOW.compareTo(type) == 0) {
            return mViewTypeOfBrand;
        } else if (JumpUtil.TYPE_MENU_TRIAL_CENTER.compareTo(type) == 0
                || JumpUtil.TYPE_MENU_BEAUTY.compareTo(type) == 0
                || JumpUtil.TYPE_MENU_RECOMMENT_AWARD.compareTo(type) == 0) {
            return mViewTypeOfMenu;
        } else {
            return null;
        }
    }


    /**
     * Items are first collected into a local list, so if a parse exception returns 1 the adapter
     * is left unchanged. Entries that fail to parse or have no matching helper are skipped, which
     * means a dataList of 10 can yield fewer items.
     */
    private int updateHomeData(JSONObject jsonData) {
        Debuger.printfLog("============ UniformStyleHomeFragment::updateHomeData ============");
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonData.getJSONArray("dataList");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonBannerItem = jsonArray.getJSONObject(i);
                VarietyHomeHeadItemViewTypeHelper.BannerImage banner = BannerDataAnalyseHelper.getInstance().analyseBannerData(jsonBannerItem, i);
                if (banner != null) {
                    banner.mItemViewTypeHelper = getViewTypeHelper(banner.mType, banner.mImageType);
                    if (banner.mItemViewTypeHelper != null) {
                        Debuger.printfLog(banner.mBrief);
                        data.add(banner);
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); return 1; }

        // A later page that comes back empty shows the no-more-data toast.
        if (data.size() == 0 && UniformStyleHomeDataCache.getInstance().getCurrentPage() > 1) {
            final String strMsg = (UniformStyleHomeDataCache.getInstance().getCurrentPage() > 1)
                    ? getActivity().getString(R.string.orders_list_no_more_data)
                    : getActivity().getString(R.string.orders_list_no_data);
            InformationBox.getInstance().Toast(getActivity(), strMsg);
        }

        // Later pages are appended to the adapter's current list; page 1 replaces it. For example,
        // 20 shown items plus a page 2 of 10 gives 30.
        if (UniformStyleHomeDataCache.getInstance().getCurrentPage() > 1) {
            List<ItemViewTypeHelperManager.ItemViewData> dataList = mGridAdapter.getListData();
            dataList.addAll(data);
            mGridAdapter.setListData(dataList);
            mGridAdapter.notifyDataSetChanged();
        } else {
            mGridAdapter.setListData(data);
            mGridAdapter.notifyDataSetChanged();
        }

        // Favourites are requested after every page so newly added product items get their
        // collected state. If the cache is up to date, this happens at once from the stored data.
        UserFavouritesRequestHelper.getInstance().setListener(getFavouriteListener());
        UserFavouritesRequestHelper.getInstance().loadData();
        return 0;
    }

    /**
     * Chooses an analyser by the entry's systemType and returns null when the input is null or
     * parsing throws, for example when systemType is missing.
     */
    public static class BannerDataAnalyseHelper {
        private static BannerDataAnalyseHelper mInstance = null;

        public static BannerDataAnalyseHelper getInstance() {
            if (mInstance == null) {
                mInstance = new BannerDataAnalyseHelper();
            }
            return mInstance;
        }

        public VarietyHomeHeadItemViewTypeHelper.BannerImage analyseBannerData(JSONObject jsonBannerItem, int floor) {
            VarietyHomeHeadItemViewTypeHelper.BannerImage banner = null;
            if (jsonBannerItem == null) {
                banner = null;
            } else {
                try {
                    String type = jsonBannerItem.getString("systemType");
                    BannerDataAnalyser analyser = getBannerDataAnalyser(type);
                    banner = analyser.analyseBannerData(jsonBannerItem, floor);
                } catch (Exception e) { e.printStackTrace(); }
            }
            return banner;
        }

        /**
         * Makes a new analyser on each call; product entries get the subclass that also reads
         * price, brief and id.
         */
        private BannerDataAnalyser getBannerDataAnalyser(String type) {
            BannerDataAnalyser analyser = null;
            if (JumpUtil.TYPE_PRODUCT.compareTo(type) == 0) {
                analyser = new ProductBannerDataAnalyser();
            } else {
                analyser = new BannerDataAnalyser();
            }
            return analyser;
        }

        /**
         * imgURL, systemType, link and name are required, and a missing one makes the method
         * return null. imgType, subTitle and slogan are read only when present and not JSON null;
         * otherwise they keep their defaults.
         */
        public static class BannerDataAnalyser {
            public VarietyHomeHeadItemViewTypeHelper.BannerImage analyseBannerData(JSONObject jsonBannerItem, int floor) {
                VarietyHomeHeadItemViewTypeHelper.BannerImage banner = null;
                try {
                    // Only hand out the banner once every required field has been read.
                    VarietyHomeHeadItemViewTypeHelper.BannerImage image = new VarietyHomeHeadItemViewTypeHelper.BannerImage();

                    image.mImageUrl = jsonBannerItem.getString("imgURL");
                    image.mType = jsonBannerItem.getString("systemType");
                    image.mLink = jsonBannerItem.getString("link");
                    // The floor is the entry's index within dataList.
                    image.mFloor = floor;
                    if (!jsonBannerItem.isNull("imgType")) {
                        image.mImageType = jsonBannerItem.getString("imgType");
                    }
                    image.mName = jsonBannerItem.getString("name");

                    if (!jsonBannerItem.isNull("subTitle")) {
                        image.mSubDesc = jsonBannerItem.getString("subTitle");
                    }
                    if (!jsonBannerItem.isNull("slogan")) {
                        image.mSlogan = jsonBannerItem.getString("slogan");
                    }
                    banner = image;

                } catch (Exception e) { e.printStackTrace(); }
                return banner;
            }
        }

        /**
         * For product entries, name also becomes the price text, subTitle becomes the brief,
         * footNote overrides the sub-description, and link is parsed as the product id. If one of
         * these steps throws, the banner is still returned with the fields set before the failure.
         * For example, a link of "abc" leaves mProductId at its previous value.
         */
        public static class ProductBannerDataAnalyser extends BannerDataAnalyser {
            @Override
            public VarietyHomeHeadItemViewTypeHelper.BannerImage analyseBannerData(JSONObject jsonBannerItem, int floor) {
                VarietyHomeHeadItemViewTypeHelper.BannerImage banner = null;
                banner = super.analyseBannerData(jsonBannerItem, floor);
                if (banner != null) {
                    try {
                        if (JumpUtil.TYPE_PRODUCT.compareTo(banner.mType) == 0) {
                            ProductItemBaseViewTypeHelper.ProductPrice price2 = new ProductItemBaseViewTypeHelper.ProductPrice();
                            price2.mAmountText = jsonBannerItem.getString("name");
                            banner.mPrice2 = price2;
                            banner.mBrief = jsonBannerItem.getString("subTitle");

                            if (!jsonBannerItem.isNull("footNote")) {
                                banner.mSubDesc = jsonBannerItem.getString("footNote");
                            }
                            banner.mProductId = Integer.valueOf(banner.mLink);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
                return banner;
            }
        }
    }

    /**
     * The map is cleared on every callback, so products that are no longer favourites lose their
     * mark. If productIds is missing, the map stays empty and every product item is marked as not
     * collected.
     */
    private class FavouriteDataReceivedListener implements UserFavouritesRequestHelper.DataReceivedListener {
        private Map<String, Integer> mFavouriteProductIdMap = new HashMap<>();

        @Override
        public int onReceive(JSONObject data) {
            Debuger.printfLog("============ UniformStyleHomeFragment::updateFavouriteInfo ============");
            mFavouriteProductIdMap.clear();
            try {
                JSONArray jsonArray = data.getJSONArray("productIds");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    int productId = jsonArray.getInt(i);
                    // Ids are stored as decimal strings so they can be compared against a banner's
                    // mLink.
                    String key = productId + "";
                    mFavouriteProductIdMap.put(key, productId);
                }
            } catch (Exception e) { e.printStackTrace(); }
            updateProductCollectedStatus(mGridAdapter.getListData(), mFavouriteProductIdMap);
            return 0;
        }
    }

    /**
     * When the login-success broadcast arrives, this rebinds the favourite listener and forces a
     * new favourites fetch so the list reflects the newly logged-in user.
     */
    public class UniformHomeLoginStatusReceiver extends BroadcastReceiver {
        public final static String ACTION_NAME = "ACTION_LOGIN_SUCCESS";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UniformHomeLoginStatusReceiver.ACTION_NAME)) {
                UserFavouritesRequestHelper.getInstance().setListener(getFavouriteListener());
                UserFavouritesRequestHelper.getInstance().setUpToDate(false);
                UserFavouritesRequestHelper.getInstance().loadData();
            }
        }
    }

    /**
     * The label passed to the base class is used for click statistics. A click opens the common
     * search screen with an empty keyword and the search bar hint.
     */
    private static class UniformHomeSearchButtonClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
        public UniformHomeSearchButtonClickListener() {
            super("大图首页-搜索");
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            String strHint = view.getContext().getString(R.string.search_bar_hint);
            UIHelper.gotoCommonSearchFragment(view.getContext(), "", strHint, null);
        }
    }

    /**
     * Turns the scroll position into search bar progress: 100 near the top and 0 once scrolled
     * past. At firstVisibleItem 1, a top of -45 gives 45 > 30 and so 0, while a top of -20 gives
     * 100. A child with zero height leaves the progress unchanged.
     */
    public class UniformStyleHomeOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }

        private void updateStatus(int percent) {
            mSearchView.setProgress(percent);
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Debuger.printfLog(">>>>>>>>>> firstVisibleItem: " + firstVisibleItem + "visibleItemCount: "+ visibleItemCount);
            View firstChildView = view.getChildAt(0);

            if (visibleItemCount == 0 || firstChildView == null) {
                updateStatus(100);
            } else {
                if (firstVisibleItem > 1) {
                    updateStatus(0);
                } else if (firstVisibleItem < 1) {
                    updateStatus(100);
                } else {
                    int height = firstChildView.getHeight();
                    if (height != 0) {
                        int top = firstChildView.getTop();
                        int iYPostion = Math.abs(top);
                        Debuger.printfLog(">>>>>>>>>> getTop: " + firstChildView.getTop());
                        if (iYPostion > 30) {
                            updateStatus(0);
                        } else {
                            updateStatus(100);
                        }
                    }
                }
            }
        }

    }

}
