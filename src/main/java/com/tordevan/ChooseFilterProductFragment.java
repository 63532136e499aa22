/*
 * Lets the user pick products for a post from three lists (bought products, favourites and a
 * filtered search), or, when opened with isSelect false, browse those lists and open a product's
 * detail page. onCreate reads the selection limit, mode and user id from the arguments.
 * onCreateView builds the views, fetches brand, category and efficacy filter data when no user id
 * was given, and starts the bought-products load through the shared ChooseFilterProductDataCache
 * singleton. Network listeners look up the live fragment with that singleton's getFragment, which
 * onDetach sets to null, and pass the JSON to update methods that page the lists, mark
 * already-chosen items and refresh the adapters. Filter picks set a category link, a brand keyword
 * or an efficacy keyword, reset the search to page 1 and reload. Chosen products are kept unique
 * by product id in currentSelectProducts, which the complete button hands to the callback.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.StringMatcher;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.IndexableListView;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewSearchBar;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * One isLoadRequest flag serves all three lists: the next response to arrive appends its page when
 * the flag is true and replaces the list when it is false, and each update method sets it back to
 * false. Each list also keeps its own page counter and hasNext flag.
 */
public class ChooseFilterProductFragment extends BaseFragment {

    // 用户ID
    private int userId = -1;

    //标志选择类型
    private boolean isSelectType = true;

    /**
     * Receives currentSelectProducts in setResult. It stays null until setChooseProductCallback is
     * called; in that case completing only finishes the host activity.
     */
    private ReleasePostFragment.ChooseReleasePostDataCallback productsCallback;
    /**
     * Empty-state view handed to each of the three lists once its first response has been applied.
     */
    private View tips;
    /**
     * Text-search overlay. While it is visible, back hides it instead of leaving the screen.
     */
    private View searchView;
    /**
     * Container of the filtered search tab. GONE means the bought or favourites tab is showing,
     * and onBackPressed then returns false.
     */
    private View chooseProduct;
    /**
     * Tapping this mask hides the search overlay and the soft keyboard.
     */
    private View maskFrameView;
    private ImageView searchImageView;
    /**
     * Pull list for bought products. Its refresh loads the next page only while myProductHasNext
     * is true.
     */
    private PullToRefreshListView myProductListView;
    /**
     * Pull list for favourites. Pulling appends the next page; pulling is switched off once the
     * server reports hasNext false.
     */
    private PullToRefreshListView favoriteListView;


    //顶部标签
    private TextView myFavoriteTextView;
    private TextView findProductView;
    private TextView myProductTextView;

    // 最大选择数
    private int maxSelectCount;
    /**
     * Argument key for the selection limit. If it is absent, getInt yields 0, so every tap on an
     * unselected item shows the limit dialog.
     */
    final static String MAX_COUNT = "max_count";

    //type按钮
    private View typeView;
    /**
     * The efficacy tab. Its click toggles showPriceView, and picking an efficacy entry hides
     * showPriceView again.
     */
    private View priceView;
    private View brandView;

    //三按钮对应的View
    private View showTypeView;
    /**
     * Panel toggled by the efficacy tab; index 1 in changeViewSelectStatus.
     */
    private View showPriceView;
    /**
     * Panel toggled by the brand tab; index 2 in changeViewSelectStatus. A brand pick or "select
     * all" hides it.
     */
    private View showBrandVIew;

    // 类型按钮的文本
    private TextView typeTextView;
    private TextView priceTextView;
    private TextView brandTextView;

    //搜索按钮
    private TextView commitSearch;
    //完成按钮
    private TextView completeBtn;
    //搜索输入框
    private EditText searchInput;
    /**
     * List of filtered search results, backed by mSearchAdapter.
     */
    private PullToRefreshListView searchListView;
    /**
     * Top-level categories. Row 0 is the id -1 "all" entry that updateData inserts.
     */
    private ListView typeLeftListVIew;
    /**
     * Sub-categories of currentSelectCategory. Picking one sets mLink and starts a search.
     */
    private ListView typeRightListView;
    /**
     * Efficacy grid. Its first entry is the id -1 "all" model.
     */
    private GridView efficacyListView;
    /**
     * Brand list with a side index, backed by FilterBrandAdapter's sections.
     */
    private IndexableListView brandListView;
    /**
     * Provides both the search EditText and the right-hand search button, through its getters.
     */
    private NewSearchBar searchBar;

    //品牌全选
    private View brandSelectAll;
    /**
     * Shows the selected or unselected "select all" image. A brand pick resets it to unselected.
     */
    private ImageView imgBrandSelectAll;
    //品牌关键字
    private String brandKeyword = "";
    //搜索关键字
    private String searchKeyword = null;
    //功效关键字
    private String searchEfficacyKeyword = null;
    //搜索的pageNo
    private int currentSearchPage = 1;
    //收藏夹pageNo
    private int currentFavorPage = 1;
    //我的商品pageNo
    private int currentMyProductsPage = 1;

    /**
     * Set from the "hasNext" field of the last favourites page. False disables pull-to-refresh on
     * that list.
     */
    private boolean favoriteHasNext = true;
    /**
     * Checked in the bought list's refresh listener before any request. False also disables
     * pulling on that list.
     */
    private boolean myProductHasNext = true;
    /**
     * Set back to true by startSearch so that a new query can page again after the previous one
     * ran out.
     */
    private boolean searchHasNext = true;

    //已经选择的商品
    private List<ProductItemBaseViewTypeHelper.ProductInfoItemData> currentSelectProducts =
            new ArrayList<>();

    //是否加载更多
    private boolean isLoadRequest = false;

    /**
     * Adapter of favourites rows. Its list starts empty, and the favourites tab loads only while
     * it is empty.
     */
    private VarietyTypeAdapter mFavoriteAdapter = null;
    /**
     * Adapter of search results. Replaced or appended to by updateSearchResult, depending on
     * isLoadRequest.
     */
    private VarietyTypeAdapter mSearchAdapter = null;
    /**
     * Adapter of bought-product rows, filled by parseBuyProductsData.
     */
    private VarietyTypeAdapter mMyProductsAdapter = null;

    /**
     * The single row helper that all three product adapters use. The picker returns it, and
     * favourites parsing receives it. It is set inside getItemViewTypeHelperManager, so it is only
     * non-null after initListView has run.
     */
    ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfListTypeProductItem = null;
    /**
     * Created lazily and shared by all three VarietyTypeAdapters.
     */
    ItemViewTypeHelperManager mTypeHelperManager = null;


    //分类的左侧adapter
    private TypeLeftAdapter typeLeftAdapter = null;
    //分类的右侧adapter
    private TypeRightAdapter typeRightAdapter = null;
    //功效的adapter
    private FilterEfficacyAdapter filterEfficacyAdapter = null;
    //品牌的adapter
    private FilterBrandAdapter filterBrandAdapter = null;
    //分类数据
    private List<ProductCategoryModel> mProductCategories;
    //当前选中的分类
    private ProductCategoryModel currentSelectCategory = null;
    //品牌数据
    private List<ProductCategoryModel> mProductBrands;
    //功效数据
    private List<ProductCategoryModel> mProductEfficacy;
    //商品分类link
    private String mLink = null;
    /**
     * Missing arguments leave maxSelectCount at 0, isSelectType at true and userId at -1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.maxSelectCount = bundle.getInt(MAX_COUNT);
            this.isSelectType = bundle.getBoolean("isSelect", true);
            this.userId = bundle.getInt("userId", -1);
        }
    }

    /**
     * Views are built before any request starts, so the response handlers always find the list
     * views and adapters in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choose_product, container, false);
        setRootView(v);
        initUI();
        // The response listeners dismiss this dialog; the category listener never does.
        InformationBox.getInstance().showLoadingDialog(getActivity());
        // Filter data for the category, efficacy and brand panels is fetched only when no user id
        // was passed.
        if (userId == -1) {
            requestCategoryData();
        }
        // Resets the shared cache, points it at this user and this fragment, then starts its load.
        // Later responses reach this fragment through the cache's getFragment.
        ChooseFilterProductDataCache dateCache = ChooseFilterProductDataCache.getInstance();
        dateCache.forceReload();
        dateCache.setUserId(userId);
        dateCache.initWithFragment(this);
        dateCache.updateUIInfo(getActivity());
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Re-run on every resume so that the root view, and not a child such as the search box, holds
     * focus when the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    }

    /**
     * Setting the cache's fragment to null before detaching makes late responses see null from
     * getFragment and return early.
     */
    @Override
    public void onDetach() {
        ChooseFilterProductDataCache.getInstance().setFragment(null);
        super.onDetach();
    }

    /**
     * Every lookup goes through mRootView, so this must run after setRootView in onCreateView.
     */
    private void initUI() {
        // Hides the host activity's footer bar while this screen is in use.
        FooterBar.hideFooterBar(getActivity());
        //收藏区
        favoriteListView = (PullToRefreshListView) mRootView.findViewById(R.id.pinnedListView);
        //查找区
        searchListView = (PullToRefreshListView) mRootView.findViewById(R.id.post_addlist);
        //我的商品区
        myProductListView =
                (PullToRefreshListView) mRootView.findViewById(R.id.my_product_pinnedListView);
        //分类的左侧和右侧
        typeLeftListVIew = (ListView) mRootView.findViewById(R.id.type_list_left);
        typeRightListView = (ListView) mRootView.findViewById(R.id.type_list_right);
        //功效的GridView
        efficacyListView = (GridView) mRootView.findViewById(R.id.efficacy_list);
        //品牌的listView
        brandListView = (IndexableListView) mRootView.findViewById(R.id.brand_list);
        //我的收藏
        myFavoriteTextView = (TextView) mRootView.findViewById(R.id.title_center_text);
        //查找商品
        findProductView = (TextView) mRootView.findViewById(R.id.title_right_text);
        //我的商品
        myProductTextView = (TextView) mRootView.findViewById(R.id.title_left_text);

        //分类按钮
        typeTextView = (TextView) mRootView.findViewById(R.id.tab_type);
        //功效按钮
        priceTextView = (TextView) mRootView.findViewById(R.id.tab_price);
        //品牌按钮
        brandTextView = (TextView) mRootView.findViewById(R.id.tab_brand);
        //品牌全选View
        brandSelectAll = mRootView.findViewById(R.id.layout_brand_select_all);
        //品牌全选图片
        imgBrandSelectAll = (ImageView) mRootView.findViewById(R.id.img_brand_select_all);
        //搜索栏
        searchBar = (NewSearchBar) mRootView.findViewById(R.id.search_bar_product);
        //搜索按钮
        commitSearch = searchBar.getRightView();
        //完成按钮
        completeBtn = (TextView) mRootView.findViewById(R.id.choose_product_button);
        //搜索按钮
        searchImageView = (ImageView) mRootView.findViewById(R.id.title_right_image);
        //搜索输入框
        searchInput = searchBar.getEditText();

        tips = mRootView.findViewById(R.id.layout_empty_content);
        searchView = mRootView.findViewById(R.id.search_layout);
        chooseProduct = mRootView.findViewById(R.id.choose_layout);
        maskFrameView = mRootView.findViewById(R.id.mask_frame);

        typeView = mRootView.findViewById(R.id.tab_type_layout);
        priceView = mRootView.findViewById(R.id.tab_efficacy_layout);
        brandView = mRootView.findViewById(R.id.tab_brand_layout);

        showTypeView = mRootView.findViewById(R.id.product_list_type);
        showPriceView = mRootView.findViewById(R.id.product_list_price);
        showBrandVIew = mRootView.findViewById(R.id.product_list_brand);
        // initListView creates the adapters and list listeners before initView wires the tab and
        // button clicks.
        initListView();
        initView();
        // A throwaway View matches none of the three tabs, so this call unchecks every tab and
        // hides every filter panel at start.
        changeViewSelectStatus(new View(getActivity()));
    }

    private void initView() {
        // The bought-products tab starts selected, matching the list whose load onCreateView
        // starts.
        myProductTextView.setSelected(true);
        myFavoriteTextView.setSelected(false);
        findProductView.setSelected(false);
        // Every click target gets its own ViewClickListener. All of them share one switch on the
        // view id.
        myProductTextView.setOnClickListener(new ViewClickListener());
        myFavoriteTextView.setOnClickListener(new ViewClickListener());
        findProductView.setOnClickListener(new ViewClickListener());
        typeView.setOnClickListener(new ViewClickListener());
        priceView.setOnClickListener(new ViewClickListener());
        brandView.setOnClickListener(new ViewClickListener());
        brandSelectAll.setOnClickListener(new ViewClickListener());
        searchImageView.setOnClickListener(new ViewClickListener());
        commitSearch.setOnClickListener(new ViewClickListener());
        maskFrameView.setOnClickListener(new ViewClickListener());
        completeBtn.setOnClickListener(new ViewClickListener());
        // Any editor action, including the keyboard's search or enter key, runs startSearch.
        // Returning true consumes the event.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                startSearch();
                return true;
            }
        });
        // Browse mode: hides the search tab, the search icon and the parent of the complete
        // button, and restyles favourites as the right-most tab.
        if (!isSelectType) {
            findProductView.setVisibility(View.GONE);
            myFavoriteTextView.setBackgroundResource(R.drawable.title_tab_right_bg);
            searchImageView.setVisibility(View.GONE);
            ((View) completeBtn.getParent()).setVisibility(View.GONE);
        }
        // The search bar's left view behaves like the back key.
        searchBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListView() {
        // isLoadRequest true makes updateFavouriteData append the next page instead of replacing
        // the list.
        favoriteListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadRequest = true;
                requestFavorData();
            }
        });

        // Pulling fetches the next search page without a loading dialog. Pulling was already
        // disabled if the last page reported hasNext false.
        searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadRequest = true;
                requestProductSearchData(false);
            }
        });

        // When no further page exists, the listener only ends the refresh animation, so no request
        // is sent.
        myProductListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myProductHasNext) {
                    isLoadRequest = true;
                    requestBuyProductsData();
                } else {
                    myProductListView.onRefreshComplete();
                }
            }
        });

        //左侧item的点击事件
        typeLeftListVIew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row 0 is "all". It clears the link and the tab text, and performClick on the
                // open type tab closes its panel through ViewClickListener. It then reloads page
                // 1, replacing the list.
                if (position == 0) {
                    typeTextView.setText(getString(R.string.category_category));
                    //将连接置为空
                    mLink = null;
                    //全部的时候
                    typeView.performClick();
                    currentSearchPage = 1;
                    isLoadRequest = false;
                    requestProductSearchData(true);
                } else {
                    // Other rows only swap the right-hand sub-category list and move the left
                    // highlight. No search starts until a sub-category is picked.
                    ProductCategoryModel model = mProductCategories.get(position);
                    currentSelectCategory = model;
                    typeLeftAdapter.setSelect(currentSelectCategory.id);
                    typeRightAdapter.setListData(model.subChildren);
                }
            }
        });
        //功效的点击事件
        efficacyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes the adapter's live list. Its first entry is the id -1 "all"
                // model added in updateData.
                ProductCategoryModel model =
                        filterEfficacyAdapter.getListData().get(position);
                // The id -1 entry clears the efficacy filter and restores the tab's default label.
                // Any other entry's name becomes the efficacy keyword.
                if (model.id == -1) {
                    searchEfficacyKeyword = null;
                    priceTextView.setText(getString(R.string.category_efficiency));
                } else {
                    searchEfficacyKeyword = model.name;
                    priceTextView.setText(model.name);
                }
                showPriceView.setVisibility(View.GONE);
                // The page is reset to 1 and isLoadRequest set to false, so the response replaces
                // the list and scrolls to the top.
                currentSearchPage = 1;
                filterEfficacyAdapter.setSelect(model.id);
                isLoadRequest = false;
                changeViewSelectStatus(new View(getActivity()));
                requestProductSearchData(true);
            }
        });
        //右侧的点击事件
        typeRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // subChildren can only be read after a left-hand category is current. updateData
                // sets one when the filter data arrives.
                if (currentSelectCategory != null) {
                    List<ProductCategoryModel> models =
                            currentSelectCategory.subChildren;
                    ProductCategoryModel model = models.get(position);
                    typeRightAdapter.setSelect(model.id);
                    // The sub-category link becomes the base URL of every later search until the
                    // "all" row clears it.
                    mLink = model.link;
                    typeTextView.setText(model.name);
                    showTypeView.setVisibility(View.GONE);
                    currentSearchPage = 1;
                    isLoadRequest = false;
                    changeViewSelectStatus(new View(getActivity()));
                    requestProductSearchData(true);
                }
            }
        });

        // Each list gets its own adapter with a fresh empty list, but all three share the one
        // view-type manager.
        mFavoriteAdapter =
                new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        favoriteListView.getRefreshableView().setAdapter(mFavoriteAdapter);
        // Each click listener holds its own adapter, so the position is looked up in the matching
        // list.
        favoriteListView.getRefreshableView().setOnItemClickListener(
                new ChooseProductItemClickListener(mFavoriteAdapter));

        mSearchAdapter =
                new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        searchListView.getRefreshableView().setAdapter(mSearchAdapter);
        searchListView.getRefreshableView().setOnItemClickListener(
                new ChooseProductItemClickListener(mSearchAdapter));

        mMyProductsAdapter =
                new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        myProductListView.getRefreshableView().setAdapter(mMyProductsAdapter);
        myProductListView.getRefreshableView().setOnItemClickListener(
                new ChooseProductItemClickListener(mMyProductsAdapter));

        // Each filter adapter starts with its own empty list. updateData fills them later through
        // setListData.
        filterEfficacyAdapter = new FilterEfficacyAdapter(getActivity(), getProductCategoryData());
        efficacyListView.setAdapter(filterEfficacyAdapter);

        typeLeftAdapter = new TypeLeftAdapter(getActivity(), getProductCategoryData());
        typeRightAdapter = new TypeRightAdapter(getActivity(), getProductCategoryData());
        typeLeftListVIew.setAdapter(typeLeftAdapter);
        typeRightListView.setAdapter(typeRightAdapter);

        // The brand adapter gets a selection listener that applies the brand filter to the search.
        filterBrandAdapter = new FilterBrandAdapter(getActivity(), getProductCategoryData(),
                this, new ChooseBrandSelectListener());
        brandListView.setAdapter(filterBrandAdapter);
    }

    /**
     * Returns a new list on each call, so no two adapters share a backing list.
     */
    private List<ProductCategoryModel> getProductCategoryData() {
        return new ArrayList<>();
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        return new ArrayList<>();
    }

    /**
     * Builds the manager and its single choose-product row helper once. Later calls return the
     * same manager.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfListTypeProductItem =
                    new ReleasePostChooseProductItemViewTypeHelper(getActivity(),
                            R.layout.release_post_choose_product_item, true);
            mTypeHelperManager.addType(mViewTypeOfListTypeProductItem);
        }
        return mTypeHelperManager;
    }

    /**
     * Reads the typed text into searchKeyword and keeps the brand, category and efficacy filters.
     * It then closes the overlay and keyboard, shows the search tab if it is hidden, closes the
     * filter panels and loads page 1 with a dialog.
     */
    private void startSearch() {
        String searchText = searchInput.getText().toString();
        // An empty string is skipped by the TextUtils.isEmpty checks later, so clearing the box
        // searches with the other filters only.
        searchKeyword = searchText;
        isLoadRequest = false;
        currentSearchPage = 1;
        searchView.setVisibility(View.GONE);
        Utility.hiddInputMethod(searchView);
        // Tab selection changes only when the search tab is hidden; if it is already showing, the
        // tab state is left alone.
        if (chooseProduct.getVisibility() == View.GONE) {
            chooseProduct.setVisibility(View.VISIBLE);
            favoriteListView.setVisibility(View.GONE);
            myProductListView.setVisibility(View.GONE);
            myFavoriteTextView.setSelected(false);
            findProductView.setSelected(true);
            myProductTextView.setSelected(false);
        }
        changeViewSelectStatus(new View(getActivity()));
        // A new query may have more pages even if the previous one ran out, so paging and pulling
        // are switched back on.
        searchHasNext = true;
        searchListView.setPullToRefreshEnabled(true);
        requestProductSearchData(true);
    }

    /**
     * 改变三个tab按钮的状态
     */
    private void changeViewSelectStatus(View view) {
        // The two arrays pair by index: 0 is the type tab and its panel, 1 is efficacy, 2 is
        // brand.
        View[] views = new View[] { typeView, priceView, brandView };
        View[] showView = new View[] { showTypeView, showPriceView, showBrandVIew };
        // The passed view's current selection decides the toggle, so tapping an open tab closes it
        // and tapping a closed one opens it and closes the others. A new View matches no tab and
        // closes all of them.
        boolean selectStatus = view.isSelected();
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            // Each tab layout contains a CheckBox with id cb_item that mirrors whether its panel
            // is open.
            CheckBox box = (CheckBox) v.findViewById(R.id.cb_item);
            if (v == view) {
                if (selectStatus) {
                    showView[i].setVisibility(View.GONE);
                } else {
                    showView[i].setVisibility(View.VISIBLE);
                }
                view.setSelected(!selectStatus);
                box.setChecked(!selectStatus);
            } else {
                box.setChecked(false);
                v.setSelected(false);
                showView[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * 改变选择商品的状态
     */
    public void changeProductSelectStatus(List<ItemViewTypeHelperManager.ItemViewData> datas) {

        // Recomputes mIsSelected for every item by matching product ids against
        // currentSelectProducts, so a product shows as chosen in every list even when the lists
        // hold different objects. For example, with chosen ids {5, 9} and a page of ids 3, 5, 7,
        // only the item with id 5 is marked. Each entry must be a ProductInfoItemData or the cast
        // fails.
        if (datas == null)
            return;
        for (ItemViewTypeHelperManager.ItemViewData viewData : datas) {
            ProductItemBaseViewTypeHelper.ProductInfoItemData productInfoItemData =
                    (ProductItemBaseViewTypeHelper.ProductInfoItemData) viewData;
            // Cleared first, so items removed from the selection on another tab lose their mark.
            productInfoItemData.mIsSelected = false;
            for (ItemViewTypeHelperManager.ItemViewData selectProduct : currentSelectProducts) {
                ProductItemBaseViewTypeHelper.ProductInfoItemData selectItemData =
                        (ProductItemBaseViewTypeHelper.ProductInfoItemData) selectProduct;
                if (productInfoItemData.mProductId == selectItemData.mProductId) {
                    productInfoItemData.mIsSelected = true;
                    break;
                }
            }
        }
    }

    private void requestProductSearchData(boolean showDialog) {
        String url;

        // When a sub-category is chosen, its link is used as the base URL with "&page=" appended,
        // so the link already carries a query string. Otherwise the products path starts the query
        // with "?page=".
        if (!TextUtils.isEmpty(mLink)) {
            url = mLink;
            url += "&page=" + currentSearchPage;
        } else {
            url = "/products";
            url += "?page=" + currentSearchPage;
        }
        // Builds the search text by joining the brand, the typed keyword and the efficacy with
        // spaces, skipping empty parts. For example, brand "A", keyword "cream" and no efficacy
        // give "A cream".
        String searchText = null;
        if (!TextUtils.isEmpty(brandKeyword)) {
            searchText = brandKeyword;
            if (!TextUtils.isEmpty(searchKeyword)) {
                searchText = searchText + " " + searchKeyword;
            }
        } else if (!TextUtils.isEmpty(searchKeyword)) {
            searchText = searchKeyword;
        }
        if (!TextUtils.isEmpty(searchEfficacyKeyword)) {
            if (TextUtils.isEmpty(searchText)) {
                searchText = searchEfficacyKeyword;
            } else {
                searchText = searchText + " " + searchEfficacyKeyword;
            }
        }
        if (!TextUtils.isEmpty(searchText)) {
            // The keyword is URL-encoded as UTF-8. Java always supports UTF-8, so the catch only
            // logs.
            try {
                url += "&keyword=" + URLEncoder.encode(searchText, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (showDialog) {
            InformationBox.getInstance().showLoadingDialog(getActivity());
        }
        // The same three parts, joined with commas this time ("A,cream" in the example above), are
        // passed to SearchSpannableKeyword.setKeyword.
        String keywords = "";
        if (!TextUtils.isEmpty(brandKeyword)) {
            keywords = brandKeyword;
        }
        if (!TextUtils.isEmpty(searchKeyword)) {
            if (TextUtils.isEmpty(keywords)) {
                keywords = searchKeyword;
            } else {
                keywords += "," + searchKeyword;
            }
        }
        if (!TextUtils.isEmpty(searchEfficacyKeyword)) {
            if (TextUtils.isEmpty(keywords)) {
                keywords = searchEfficacyKeyword;
            } else {
                keywords += "," + searchEfficacyKeyword;
            }
        }
        ReleasePostFragment.SearchSpannableKeyword.setKeyword(keywords);

        // A GET with no body. Success goes to ProductSearchDataReaderListener. Volley errors go to
        // ReadProductResponseErrorListener, which ends the refresh animations and clears
        // isLoadRequest.
        PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                new ProductSearchDataReaderListener(), null,
                new ReadProductResponseErrorListener(getActivity()));
    }

    //获取分类信息
    private void requestCategoryData() {
        // Only a success listener is given. If no success response arrives, updateData never runs
        // and the filter panels keep their empty lists.
        String url = "/category";
        PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                new ProductCategoryReaderListener(), null);
    }

    /**
     * Called with the "data" object of a successful search. It parses the rows, updates hasNext,
     * marks chosen items, then replaces or appends rows according to isLoadRequest.
     */
    public void updateSearchResult(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> data =
                ProductListFragment.extractProductInfos(jsonData,
                        new ItemViewTypeHelperPickerOfPickProduct());
        // If the hasNext field is absent, the flag keeps its value. False turns pull-to-refresh
        // off for this list.
        if (!jsonData.isNull("hasNext")) {
            try {
                searchHasNext = jsonData.getBoolean("hasNext");
                if (!searchHasNext) {
                    searchListView.setPullToRefreshEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        changeProductSelectStatus(data);
        // An empty page while paging only shows a no-more-data toast and keeps the rows. An empty
        // result of a new search replaces the rows, so the tips view shows.
        if (data.size() == 0) {
            if (isLoadRequest) {
                String text = getActivity().getString(R.string.no_more_data);
                InformationBox.getInstance().Toast(getActivity(), text);
            } else {
                mSearchAdapter.setListData(data);
            }
        } else {
            // The page number advances only when rows arrive, so pulling again after an empty page
            // requests the same page.
            currentSearchPage++;
            if (isLoadRequest) {
                mSearchAdapter.addListData(data);
            } else {
                mSearchAdapter.setListData(data);
            }
        }
        searchListView.setEmptyView(tips);
        mSearchAdapter.notifyDataSetChanged();
        // A new search scrolls back to the first row; an appended page keeps the scroll position.
        if (!isLoadRequest) {
            searchListView.getRefreshableView().setSelection(0);
        }
        isLoadRequest = false;
    }

    //添加已选商品
    private void addSelectProduct(ProductItemBaseViewTypeHelper.ProductInfoItemData data) {

        // A product whose id is already chosen is ignored, keeping ids unique in
        // currentSelectProducts.
        for (ProductItemBaseViewTypeHelper.ProductInfoItemData itemData : currentSelectProducts) {
            if (itemData.mProductId == data.mProductId)
                return;
        }

        currentSelectProducts.add(data);
    }

    //移除已选商品
    private void removeSelectProduct(ProductItemBaseViewTypeHelper.ProductInfoItemData data) {

        // Removes the first entry with the same product id. The break right after remove avoids
        // the iterator's ConcurrentModificationException.
        for (ProductItemBaseViewTypeHelper.ProductInfoItemData itemData : currentSelectProducts) {
            if (itemData.mProductId == data.mProductId) {
                currentSelectProducts.remove(itemData);
                break;
            }
        }
    }

    /**
     * 更新button的文本
     */
    private void updateButtonText() {
        // Appends the count in parentheses to the complete label; for example, 3 chosen adds
        // "(3)". Zero shows the bare label.
        int size = currentSelectProducts.size();
        if (size > 0) {
            completeBtn.setText(getString(R.string.complete) + "(" + size + ")");
        } else {
            completeBtn.setText(getString(R.string.complete));
        }
    }

    //获取品牌、分类和功效数据后更新UI
    public void updateData(JSONObject jsonObject) {
        // New lists on each call. A missing or malformed array ends parsing at that point; the
        // lists built so far are kept.
        mProductBrands = new ArrayList<>();
        mProductCategories = new ArrayList<>();
        mProductEfficacy = new ArrayList<>();
        try {
            JSONArray brandArray = jsonObject.getJSONArray("brands");
            for (int i = 0; i < brandArray.length(); i++) {
                ProductCategoryModel model = parseBrand(brandArray.getJSONObject(i));
                if (model != null) {
                    mProductBrands.add(model);
                }
            }
            JSONArray categoryArray = jsonObject.getJSONArray("categories");
            for (int i = 0; i < categoryArray.length(); i++) {
                // Category and efficacy entries go through parseBrand too, so they carry the same
                // id, name, link, image and subChildren fields. Entries that fail to parse are
                // skipped.
                ProductCategoryModel model = parseBrand(categoryArray.getJSONObject(i));
                if (model != null) {
                    mProductCategories.add(model);
                }
            }
            JSONArray efficacyArray = jsonObject.getJSONArray("efficacyList");
            for (int i = 0; i < efficacyArray.length(); i++) {
                ProductCategoryModel model = parseBrand(efficacyArray.getJSONObject(i));
                if (model != null) {
                    mProductEfficacy.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Two separate "all" models with id -1, one for categories and one for efficacy. The
        // efficacy click treats id -1 as no filter.
        ProductCategoryModel model = new ProductCategoryModel();
        model.name = getString(R.string.all);
        model.id = -1;
        ProductCategoryModel efficacyModel = new ProductCategoryModel();
        efficacyModel.name = getString(R.string.all);
        efficacyModel.id = -1;
        mProductCategories.add(0, model);
        typeLeftAdapter.setListData(mProductCategories);
        // Index 1 is the first real category, since index 0 is the "all" row just inserted. It
        // starts highlighted, with its sub-categories shown on the right.
        currentSelectCategory = mProductCategories.get(1);
        typeLeftAdapter.setSelect(currentSelectCategory.id);
        typeRightAdapter.setListData(currentSelectCategory.subChildren);

        // Brand groups go to the brand adapter unchanged; it regroups them into icon and text
        // rows.
        filterBrandAdapter.setListData(mProductBrands);

        mProductEfficacy.add(0, efficacyModel);
        filterEfficacyAdapter.setListData(mProductEfficacy);
    }

    //请求收藏夹数据
    public void requestFavorData() {
        // Pages of 20. The user id is added only when one was passed in the arguments.
        String url = "my/account/favourites?pageSize=20&page=" + currentFavorPage;
        if (userId != -1) {
            url += "&userId=" + userId;
        }
        // ChooseProductFavouriteReaderListener handles server-side failure codes with a toast.
        PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                new ChooseProductFavouriteReaderListener(getActivity()), null);
    }

    //更新收藏的数据
    public void updateFavouriteData(JSONObject jsonData) {
        // The pull animation is ended before parsing, so it stops even when the page turns out
        // empty.
        favoriteListView.onRefreshComplete();
        List<ItemViewTypeHelperManager.ItemViewData> data =
                MyFavouriteProductFragment.extractFavouriteData(jsonData,
                        mViewTypeOfListTypeProductItem);
        if (!jsonData.isNull("hasNext")) {
            try {
                favoriteHasNext = jsonData.getBoolean("hasNext");
                if (!favoriteHasNext) {
                    favoriteListView.setPullToRefreshEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        changeProductSelectStatus(data);
        favoriteListView.setEmptyView(tips);
        // Same rule as for search: an empty page while paging only toasts; an empty first load
        // replaces the list.
        if (data.size() == 0) {
            if (isLoadRequest) {
                String text = getActivity().getString(R.string.no_more_data);
                InformationBox.getInstance().Toast(getActivity(), text);
            } else {
                mFavoriteAdapter.setListData(data);
            }
        } else {
            // Advances only when rows arrived, so a failed or empty page is requested again on the
            // next pull.
            currentFavorPage++;
            if (isLoadRequest) {
                mFavoriteAdapter.addListData(data);
            } else {
                mFavoriteAdapter.setListData(data);
            }
        }
        isLoadRequest = false;
        mFavoriteAdapter.notifyDataSetChanged();
    }

    public void requestBuyProductsData() {
        // Bought products page through the shared cache. It gets the user and the next page
        // number, and forceReload comes before updateUIInfo starts the load.
        ChooseFilterProductDataCache cache = ChooseFilterProductDataCache.getInstance();
        cache.setUserId(userId);
        cache.setPageNo(currentMyProductsPage);
        cache.forceReload();
        cache.updateUIInfo(getActivity());
    }

    public void parseBuyProductsData(JSONObject jsonData) {
        // Called by ChooseProductBuyProductsReadListener with the response data. Here hasNext is
        // read before the rows are parsed.
        myProductListView.onRefreshComplete();
        if (!jsonData.isNull("hasNext")) {
            try {
                myProductHasNext = jsonData.getBoolean("hasNext");
                if (!myProductHasNext) {
                    myProductListView.setPullToRefreshEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<ItemViewTypeHelperManager.ItemViewData> data =
                ProductListFragment.extractProductInfos(jsonData,
                        new ItemViewTypeHelperPickerOfPickProduct());
        changeProductSelectStatus(data);
        myProductListView.setEmptyView(tips);
        // An empty page while paging toasts and keeps the rows. An empty first load replaces them,
        // so the tips view shows.
        if (data.size() == 0) {
            if (isLoadRequest) {
                String text = getActivity().getString(R.string.no_more_data);
                InformationBox.getInstance().Toast(getActivity(), text);
            } else {
                mMyProductsAdapter.setListData(data);
            }
        } else {
            currentMyProductsPage++;
            if (isLoadRequest) {
                mMyProductsAdapter.addListData(data);
            } else {
                mMyProductsAdapter.setListData(data);
            }
        }
        isLoadRequest = false;
        mMyProductsAdapter.notifyDataSetChanged();
    }

    //解析品牌数据
    public static ProductCategoryModel parseBrand(JSONObject jsonObject) {
        // Builds one model from a JSON node, recursing into subChildren. A missing id,
        // description, name, menuId or content, or a content string that is not valid JSON, makes
        // it return null instead of throwing.
        ProductCategoryModel model = new ProductCategoryModel();
        try {
            model.id = jsonObject.getInt("id");
            model.description = jsonObject.getString("description");
            model.name = jsonObject.getString("name");
            model.menuId = jsonObject.getInt("menuId");
            // content is a JSON string nested inside the node and is parsed on its own. It
            // supplies the image array and the link.
            JSONObject contentJson = new JSONObject(jsonObject.getString("content"));
            // A top-level img string wins and becomes one image marked as default. Otherwise each
            // entry of content's img array needs a src, and its optional isDefault defaults to
            // false.
            if (!jsonObject.isNull("img")) {
                List<ProductCategoryImageModel> list = new ArrayList<>();
                ProductCategoryImageModel imageModel = new ProductCategoryImageModel();
                imageModel.isDefault = true;
                imageModel.src = jsonObject.getString("img");
                list.add(imageModel);
                model.img = list;
            } else if (!contentJson.isNull("img")) {
                List<ProductCategoryImageModel> list = new ArrayList<>();
                JSONArray imgArray = contentJson.getJSONArray("img");
                for (int i = 0; i < imgArray.length(); i++) {
                    JSONObject object = imgArray.getJSONObject(i);
                    ProductCategoryImageModel imageModel = new ProductCategoryImageModel();
                    if (!object.isNull("isDefault")) {
                        imageModel.isDefault = object.getBoolean("isDefault");
                    }
                    imageModel.src = object.getString("src");
                    list.add(imageModel);
                }
                model.img = list;
            }
            if (!contentJson.isNull("link")) {
                model.link = contentJson.getString("link");
            }

            // Children that fail to parse are dropped. Each kept child's firstChar is set to its
            // parent's name; the brand adapter shows that name as the header title and uses its
            // first character as header id and section letter.
            if (!jsonObject.isNull("subChildren")) {
                List<ProductCategoryModel> childs = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("subChildren");
                for (int i = 0; i < array.length(); i++) {
                    ProductCategoryModel m = parseBrand(array.getJSONObject(i));
                    if (m == null) {
                        continue;
                    }
                    //子项以父项名称作为分组标题
                    m.firstChar = model.name;
                    childs.add(m);
                }
                model.subChildren = childs;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers skip a null result instead of adding it to their lists.
            return null;
        }
        return model;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when it consumed back: an open search overlay is hidden, or open filter
        // panels are closed. It returns false when the bought or favourites tab is showing, or
        // when the search tab has nothing open.
        boolean result = true;
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
        } else if (chooseProduct.getVisibility() == View.GONE) {
            result = false;
        } else if (showTypeView.getVisibility() == View.VISIBLE
                || showPriceView.getVisibility() == View.VISIBLE
                || showBrandVIew.getVisibility() == View.VISIBLE) {
            changeViewSelectStatus(new View(getActivity()));
        } else {
            result = false;
        }
        return result;
    }

    public void setResult() {
        // Passes the live selection list itself. The activity is finished whether or not a
        // callback was set.
        if (productsCallback != null) {
            productsCallback.selectDatas(currentSelectProducts);
        }
        getActivity().finish();
    }

    /**
     * 设置callback
     */
    public void setChooseProductCallback(ReleasePostFragment.ChooseReleasePostDataCallback callback) {
        productsCallback = callback;
    }

    //分类数据
    public static class ProductCategoryModel extends ItemViewTypeHelperManager.ItemViewData {
        public int id;
        public String firstChar;
        public String name;
        public String description;
        public int menuId;
        public String link;
        public List<ProductCategoryImageModel> img;
        public List<ProductCategoryModel> subChildren;
    }

    //功效和价格数据
    public static class FilterEfficacyModel {
        public int id;
        public String showContent;
        public String lowPrice;
        public String highPrice;
    }

    //分类图片数据
    public static class ProductCategoryImageModel {
        public String src;
        public boolean isDefault;
    }

    //监听商品搜索的返回
    public class ProductSearchDataReaderListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // The refresh and the loading dialog are ended before the fragment check, so both stop
            // even after detaching.
            searchListView.onRefreshComplete();
            InformationBox.getInstance().dismissLoadingDialog();
            ChooseFilterProductFragment fragment =
                    (ChooseFilterProductFragment) ChooseFilterProductDataCache.getInstance()
                            .getFragment();
            if (fragment == null)
                return;
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // A non-zero parse result means the server reported an error; its message is shown as
            // a toast.
            if (baseParser.parse(response) != 0) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
            } else {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    fragment.updateSearchResult(jsonObject);
                } catch (Exception e) {
                    isLoadRequest = false;
                    e.printStackTrace();
                }
            }
        }
    }

    //监听商品分类的返回
    public static class ProductCategoryReaderListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            ChooseFilterProductFragment fragment =
                    (ChooseFilterProductFragment) ChooseFilterProductDataCache.getInstance()
                            .getFragment();
            if (fragment == null)
                return;
            BaseCommDataParser commonParser = new BaseCommDataParser();
            if (commonParser.parse(response) == 0) {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    fragment.updateData(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //获取收藏夹返回数据
    public static class ChooseProductFavouriteReaderListener
            implements Response.Listener<JSONObject> {
        /**
         * The context used for the failure toast, which is shown even if the fragment has
         * detached.
         */
        private Context mContext = null;

        public ChooseProductFavouriteReaderListener(Context context) {
            mContext = context;
        }

        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser dataParser = new BaseCommDataParser();
            // Any non-zero parse result shows the generic request-failed message, not the server's
            // text.
            if (dataParser.parse(response) != 0) {
                InformationBox.getInstance().Toast(mContext,
                        mContext.getString(R.string.request_data_fail));
            } else {
                ChooseFilterProductDataCache cache = ChooseFilterProductDataCache.getInstance();
                ChooseFilterProductFragment fragment =
                        (ChooseFilterProductFragment) cache.getFragment();
                if (fragment == null)
                    return;
                try {
                    JSONObject jsonData = response.getJSONObject("data");
                    fragment.updateFavouriteData(jsonData);
                } catch (Exception e) {
                    // If applying the data throws, the pull animation is still ended. The outer
                    // class's private field is reachable from this nested class.
                    fragment.favoriteListView.onRefreshComplete();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 1 when the fragment is gone, 2 when the parser reports failure, and 0 after passing
     * the JSON to parseBuyProductsData. It dismisses the loading dialog in every case.
     */
    public static class ChooseProductBuyProductsReadListener extends InfoReaderListener {

        public ChooseProductBuyProductsReadListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            InformationBox.getInstance().dismissLoadingDialog();
            ChooseFilterProductFragment fragment =
                    (ChooseFilterProductFragment) ChooseFilterProductDataCache.getInstance()
                            .getFragment();
            if (fragment == null) {
                return 1;
            }
            BaseCommDataParser commonParser = (BaseCommDataParser) parser;
            if (!commonParser.isSuccessed()) {
                return 2;
            }
            fragment.parseBuyProductsData(commonParser.getJsonData());
            return 0;
        }
    }

    /**
     * Every position gets the same row helper, so all product rows share one layout.
     */
    public class ItemViewTypeHelperPickerOfPickProduct
            extends ProductListFragment.ItemViewTypeHelperPicker {
        @Override
        public ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper(int position) {
            return mViewTypeOfListTypeProductItem;
        }
    }

    private class ReadProductResponseErrorListener extends VolleyResponseErrorListener {
        public ReadProductResponseErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // After the base error handling, it ends the favourites and search refresh animations
            // and clears isLoadRequest, so the next response replaces rows instead of appending
            // them.
            super.onErrorResponse(error);
            favoriteListView.onRefreshComplete();
            searchListView.onRefreshComplete();
            isLoadRequest = false;
        }
    }

    /**
     * 类型的右侧adapter
     */
    private class TypeRightAdapter extends BaseAdapter {
        //选择状态
        private Map<Integer, Boolean> selectStatusMap = new HashMap<>();
        /**
         * Inflater from the context given at construction, used for every row.
         */
        private LayoutInflater inflater;
        private List<ProductCategoryModel> categoryModels;

        public TypeRightAdapter(Context context, List<ProductCategoryModel> models) {
            inflater = LayoutInflater.from(context);
            categoryModels = models;
        }

        @Override
        public int getCount() {
            return categoryModels.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryModels.get(position);
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not show. models must be non-null.
         */
        public void setListData(List<ProductCategoryModel> models) {
            if (categoryModels == null) {
                categoryModels = new ArrayList<>();
            }
            categoryModels.clear();
            categoryModels.addAll(models);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Single selection: the map is cleared before the new id is marked, so only one id is
         * highlighted.
         */
        public void setSelect(int id) {
            selectStatusMap.clear();
            selectStatusMap.put(id, true);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoler holder;
            if (convertView == null) {
                holder = new ViewHoler();
                convertView = inflater.inflate(R.layout.choose_product_list_type_right_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.title);
                holder.selectBg = convertView.findViewById(R.id.select_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }
            ProductCategoryModel model = categoryModels.get(position);
            holder.textView.setText(model.name);
            // The highlight is looked up by model id, not by row position, so it follows the item
            // when the list changes.
            if (selectStatusMap.get(model.id) != null && selectStatusMap.get(model.id)) {
                holder.selectBg.setVisibility(View.VISIBLE);
            } else {
                holder.selectBg.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Row view holder stored in the view tag, so recycled rows skip findViewById.
         */
        class ViewHoler {
            public TextView textView;
            public View selectBg;
        }
    }

    /**
     * 类型的左侧adapter
     */
    private class TypeLeftAdapter extends BaseAdapter {
        //选择状态
        private Map<Integer, Boolean> selectStatusMap = new HashMap<>();
        private LayoutInflater inflater;
        private List<ProductCategoryModel> categoryModels;

        public TypeLeftAdapter(Context context, List<ProductCategoryModel> models) {
            inflater = LayoutInflater.from(context);
            categoryModels = models;
        }

        @Override
        public int getCount() {
            return categoryModels.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Single selection by id. The left-list click calls it before the right list is refilled.
         */
        public void setSelect(int id) {
            selectStatusMap.clear();
            selectStatusMap.put(id, true);
            notifyDataSetChanged();
        }

        /**
         * Clears and refills its own list. updateData passes the categories with "all" already at
         * index 0.
         */
        public void setListData(List<ProductCategoryModel> models) {
            if (categoryModels == null) {
                categoryModels = new ArrayList<>();
            }
            categoryModels.clear();
            categoryModels.addAll(models);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoler holder;
            if (convertView == null) {
                holder = new ViewHoler();
                convertView = inflater.inflate(R.layout.choose_product_list_type_left_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.title);
                holder.rightDivider = convertView.findViewById(R.id.right_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }
            ProductCategoryModel model = categoryModels.get(position);
            holder.textView.setText(model.name);
            // The selected category gets a white background, the right divider and selected text
            // state. Others get a transparent background with no divider.
            if (selectStatusMap.get(model.id) != null && selectStatusMap.get(model.id)) {
                holder.rightDivider.setVisibility(View.VISIBLE);
                holder.textView.setBackgroundColor(Color.WHITE);
                holder.textView.setSelected(true);
            } else {
                holder.rightDivider.setVisibility(View.GONE);
                holder.textView.setBackgroundColor(Color.TRANSPARENT);
                holder.textView.setSelected(false);
            }
            return convertView;
        }

        class ViewHoler {
            public TextView textView;
            public View rightDivider;
        }
    }

    /**
     * 功效的adapter
     */
    private class FilterEfficacyAdapter extends BaseAdapter {
        //选择状态
        private Map<Integer, Boolean> selectStatusMap = new HashMap<>();
        private LayoutInflater inflater;
        private List<ProductCategoryModel> priceModels;

        public FilterEfficacyAdapter(Context context, List<ProductCategoryModel> models) {
            inflater = LayoutInflater.from(context);
            priceModels = models;
        }

        @Override
        public int getCount() {
            return priceModels.size();
        }

        @Override
        public Object getItem(int position) {
            return priceModels.get(position);
        }

        /**
         * Copies the entries. updateData passes the efficacy list with the id -1 "all" entry at
         * index 0.
         */
        public void setListData(List<ProductCategoryModel> models) {
            if (priceModels == null) {
                priceModels = new ArrayList<>();
            }
            priceModels.clear();
            priceModels.addAll(models);
            notifyDataSetChanged();
        }

        /**
         * Returns the live backing list. The grid's click listener indexes it by position.
         */
        public List<ProductCategoryModel> getListData() {
            return priceModels;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The grid click passes the picked model's id, so picking "all" highlights the id -1
         * entry.
         */
        public void setSelect(int id) {
            selectStatusMap.clear();
            selectStatusMap.put(id, true);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoler holder;
            if (convertView == null) {
                holder = new ViewHoler();
                convertView = inflater.inflate(R.layout.choose_product_list_price_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.title);
                holder.selectBg = convertView.findViewById(R.id.select_bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoler) convertView.getTag();
            }
            ProductCategoryModel model = priceModels.get(position);
            holder.textView.setText(model.name);
            // Only the entry whose id is in the map shows the selection background.
            if (selectStatusMap.get(model.id) != null && selectStatusMap.get(model.id)) {
                holder.selectBg.setVisibility(View.VISIBLE);
            } else {
                holder.selectBg.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHoler {
            public TextView textView;
            public View selectBg;
        }
    }

    /**
     * 品牌的adapter
     */
    public static class FilterBrandAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

        /**
         * Two row kinds: ICON_LAYOUT rows hold up to four hot brands with images, TEXT_LAYOUT rows
         * hold one brand each.
         */
        private static final int TYPE_MAX_COUNT = 2; //有几种布局
        private static final int ICON_LAYOUT = 0;
        private static final int TEXT_LAYOUT = 1;

        //选择状态
        private Map<Integer, Boolean> selectStatusMap = new HashMap<>();
        private LayoutInflater inflater;
        /**
         * A mixed, untyped list of BrandDataCache icon rows and ProductCategoryModel text rows.
         * viewTypeMap records which kind sits at each index.
         */
        private List data;
        /**
         * One side-index section per character. Section 0 is matched against the digits 0 to 9 in
         * getPositionForSection, and the others against their own character.
         */
        private String mSections = "热ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        private Context mContext;
        private Point size = null;
        private BaseFragment currentFragment = null;
        /**
         * Maps each row index to its layout kind. addItem writes the entry whenever it appends a
         * row.
         */
        private Map<Integer, Integer> viewTypeMap = new HashMap<>();
        /**
         * Called with the tapped brand model. ChooseBrandSelectListener applies it as the search's
         * brand filter.
         */
        private BrandOnSelectListener brandOnSelectListener; //点击品牌的监听事件

        /**
         * changeData reads mContext only for a non-empty list. Here it gets the empty list from
         * initListView, and mContext is assigned afterwards.
         */
        public FilterBrandAdapter(Context context, List<ProductCategoryModel> data,
                                  BaseFragment fragment, BrandOnSelectListener listener) {
            this.data = data;
            changeData(data);
            mContext = context;
            inflater = LayoutInflater.from(context);
            currentFragment = fragment;
            brandOnSelectListener = listener;
        }

        @Override
        public Object[] getSections() {
            // Turns each section character into a one-character String for the side index.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {
            // Walks from the requested section back toward 0 and returns the first row whose group
            // name starts with that section's character, as judged by StringMatcher.match. If no
            // brand starts with "C" but some start with "B", asking for "C" jumps to the first "B"
            // row. It returns 0 when nothing matches.
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    char first = ' ';
                    // Icon rows take the character from their left brand, and text rows from the
                    // brand itself.
                    if (getItem(j) instanceof BrandDataCache) {
                        first = ((BrandDataCache) getItem(j)).left.firstChar.charAt(0);
                    } else if (getItem(j) instanceof ProductCategoryModel) {
                        first = ((ProductCategoryModel) getItem(j)).firstChar.charAt(0);
                    }

                    // Section 0 matches rows whose group name starts with a digit 0 to 9.
                    if (i == 0) {
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(String.valueOf(first), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (StringMatcher.match(String.valueOf(first), String.valueOf(mSections.charAt(i))))
                                return j;
                    }
                }
            }
            return 0;
        }

        /**
         * Every position reports section 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Must cover both layout kinds so that a recycled convertView always comes back with the
         * matching holder.
         */
        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Passing -1 clears the highlight from every brand with a real id. The "select all" button
         * relies on this.
         */
        public void setSelect(int id) {
            selectStatusMap.clear();
            selectStatusMap.put(id, true);
            notifyDataSetChanged();
        }

        /**
         * Rebuilds the rows from the brand groups. viewTypeMap entries are overwritten by index as
         * addItem appends each row.
         */
        public void setListData(List<ProductCategoryModel> models) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.clear();
            changeData(models);
            notifyDataSetChanged();
        }

        /**
         * One icon row of up to four hot brands, filled in the order left, centerLeft,
         * centerRight, right. Every row that changeData builds has a left brand.
         */
        public class BrandDataCache{
            public ProductCategoryModel left;
            public ProductCategoryModel right;
            public ProductCategoryModel centerLeft;
            public ProductCategoryModel centerRight;
        }

        /**
         * Records the new row's layout kind under the index it now occupies.
         */
        private void addItem(Object obj, int type) {
            data.add(obj);
            viewTypeMap.put(data.size() - 1, type);
        }

        //热门品牌中带图片的每四个合为一行图标，其余品牌按文字逐条显示
        private void changeData(List<ProductCategoryModel> models) {
            // For example, with five image brands in the hot group: indexes 0 to 3 fill one full
            // row, emitted when right is set. Index 4 sets left and, if it is the group's last
            // child, is emitted at once as a one-brand row.
            for (int i = 0; i < models.size(); i++) {
                List<ProductCategoryModel> childs = models.get(i).subChildren;
                // The hot group is found by comparing its name with the category_hot_brand string.
                // Every other group lists its children as text rows.
                if (models.get(i).name.equals(mContext.getString(R.string.category_hot_brand))) {
                    ProductCategoryModel left = null;
                    ProductCategoryModel centerLeft = null;
                    ProductCategoryModel centerRight = null;
                    ProductCategoryModel right = null;
                    int index = -1;
                    int size = childs.size();
                    for (int j = 0; j < size; j++) {
                        ProductCategoryModel s = childs.get(j);
                        // Hot brands without an image are skipped entirely and appear in neither
                        // row kind.
                        if (s.img != null && s.img.size() > 0) {
                            index += 1;
                            // index counts only image brands, so index % 4 picks the slot within
                            // the current row.
                            if (index % 4 == 0) {
                                left = s;
                                // When the last child has an image, the partial row is emitted
                                // right away and the slots are reset, so the check after the loop
                                // does not add it twice.
                                if (j == childs.size()-1) {
                                    BrandDataCache brand = new BrandDataCache();
                                    brand.left = s;
                                    addItem(brand, ICON_LAYOUT);
                                    left = null;
                                    centerLeft = null;
                                    centerRight = null;
                                    right = null;
                                }
                            } else if (index % 4 == 1) {
                                centerLeft = s;
                                if (j == childs.size()-1) {
                                    BrandDataCache brand = new BrandDataCache();
                                    brand.left = left;
                                    brand.centerLeft = s;
                                    addItem(brand, ICON_LAYOUT);
                                    left = null;
                                    centerLeft = null;
                                    centerRight = null;
                                    right = null;
                                }
                            } else if (index % 4 == 2) {
                                centerRight = s;
                                if (j == childs.size()-1) {
                                    BrandDataCache brand = new BrandDataCache();
                                    brand.left = left;
                                    brand.centerLeft = centerLeft;
                                    brand.centerRight = s;
                                    addItem(brand, ICON_LAYOUT);
                                    left = null;
                                    centerLeft = null;
                                    centerRight = null;
                                    right = null;
                                }
                            } else {
                                // The fourth image brand completes the row, which is emitted
                                // before the slots are cleared for the next one.
                                right = s;
                                BrandDataCache brand = new BrandDataCache();
                                brand.left = left;
                                brand.centerLeft = centerLeft;
                                brand.centerRight = centerRight;
                                brand.right = right;
                                left = null;
                                centerLeft = null;
                                centerRight = null;
                                right = null;
                                addItem(brand, ICON_LAYOUT);
                            }
                        }
                    }
                    // Catches a partial row when the group's last child had no image. For example,
                    // with images only at children 0 to 2 of six, the row holding those three is
                    // added here.
                    if (left != null) {
                        BrandDataCache brand = new BrandDataCache();
                        brand.left = left;
                        brand.centerLeft = centerLeft;
                        brand.centerRight = centerRight;
                        addItem(brand, ICON_LAYOUT);
                    }
                } else {
                    // Groups other than the hot one become one text row per brand. Each brand's
                    // firstChar is its group name, which supplies the header.
                    for (int j = 0; j < childs.size(); j++) {
                        addItem(childs.get(j), TEXT_LAYOUT);
                    }
                }
            }
        }

        /**
         * The kind is read from viewTypeMap for the row index that addItem stored.
         */
        @Override
        public int getItemViewType(int position) {
            return viewTypeMap.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The branch follows the row kind, and each kind inflates its own layout into its own
            // holder.
            int type = getItemViewType(position);
            if (type == ICON_LAYOUT) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.choose_product_list_brand_right_list_icons, null);
                    holder.leftIcon = (ImageView) convertView.findViewById(R.id.left_icon);
                    holder.leftText = (TextView) convertView.findViewById(R.id.left_title);
                    holder.rightIcon = (ImageView) convertView.findViewById(R.id.right_icon);
                    holder.rightText = (TextView) convertView.findViewById(R.id.right_title);
                    holder.brandLeft = convertView.findViewById(R.id.brand_left);
                    holder.brandRight = convertView.findViewById(R.id.brand_right);

                    holder.centerIcon = (ImageView) convertView.findViewById(R.id.center_icon);
                    holder.centerText = (TextView) convertView.findViewById(R.id.center_title);
                    holder.brandCenter = convertView.findViewById(R.id.brand_center);
                    holder.centerRightIcon = (ImageView) convertView.findViewById(R.id.center_right_icon);
                    holder.centerRightText = (TextView) convertView.findViewById(R.id.center_right_title);
                    holder.brandCenterRight = convertView.findViewById(R.id.brand__center_right);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Declared final so the slot click listeners below capture this row's brands.
                final BrandDataCache cache = (BrandDataCache) data.get(position);
                if (cache.left != null) {
                    List<ProductCategoryImageModel> list = cache.left.img;
                    if (list != null && list.size() > 0) {
                        ImageLoaderUtils.loadImage(holder.leftIcon, list.get(0).src, R.drawable.default_product_image_small, getSize());
                    } else {
                        holder.leftIcon.setImageResource(R.drawable.default_product_image_small);
                    }
                    holder.leftText.setText(cache.left.name);
                    if (selectStatusMap.get(cache.left.id) != null && selectStatusMap.get(cache.left.id)) {
                        holder.brandLeft.setBackgroundResource(R.drawable.brand_icon_bg_focus);
                    } else {
                        holder.brandLeft.setBackgroundResource(R.drawable.brand_icon_bg);
                    }
                }
                // Empty slots are INVISIBLE rather than GONE, so the remaining icons keep their
                // positions in the row.
                if (cache.right != null) {
                    List<ProductCategoryImageModel> list = cache.right.img;
                    if (list != null && list.size() > 0) {
                        ImageLoaderUtils.loadImage(holder.rightIcon, list.get(0).src, R.drawable.default_product_image_small, getSize());
                    } else {
                        holder.rightIcon.setImageResource(R.drawable.default_product_image_small);
                    }
                    holder.rightText.setText(cache.right.name);
                    holder.brandRight.setVisibility(View.VISIBLE);
                    if (selectStatusMap.get(cache.right.id) != null && selectStatusMap.get(cache.right.id)) {
                        holder.brandRight.setBackgroundResource(R.drawable.brand_icon_bg_focus);
                    } else {
                        holder.brandRight.setBackgroundResource(R.drawable.brand_icon_bg);
                    }
                } else {
                    // Invisible views receive no clicks, so this slot's listener never fires for
                    // an empty slot.
                    holder.brandRight.setVisibility(View.INVISIBLE);
                }
                if (cache.centerLeft != null) {
                    List<ProductCategoryImageModel> list = cache.centerLeft.img;
                    if (list != null && list.size() > 0) {
                        ImageLoaderUtils.loadImage(holder.centerIcon, list.get(0).src, R.drawable.default_product_image_small, getSize());
                    } else {
                        holder.centerIcon.setImageResource(R.drawable.default_product_image_small);
                    }
                    holder.centerText.setText(cache.centerLeft.name);
                    holder.brandCenter.setVisibility(View.VISIBLE);
                    if (selectStatusMap.get(cache.centerLeft.id) != null && selectStatusMap.get(cache.centerLeft.id)) {
                        holder.brandCenter.setBackgroundResource(R.drawable.brand_icon_bg_focus);
                    } else {
                        holder.brandCenter.setBackgroundResource(R.drawable.brand_icon_bg);
                    }
                } else {
                    holder.brandCenter.setVisibility(View.INVISIBLE);
                }
                if (cache.centerRight != null) {
                    List<ProductCategoryImageModel> list = cache.centerRight.img;
                    if (list != null && list.size() > 0) {
                        ImageLoaderUtils.loadImage(holder.centerRightIcon, list.get(0).src, R.drawable.default_product_image_small, getSize());
                    } else {
                        holder.centerRightIcon.setImageResource(R.drawable.default_product_image_small);
                    }
                    holder.centerRightText.setText(cache.centerRight.name);
                    holder.brandCenterRight.setVisibility(View.VISIBLE);
                    if (selectStatusMap.get(cache.centerRight.id) != null && selectStatusMap.get(cache.centerRight.id)) {
                        holder.brandCenterRight.setBackgroundResource(R.drawable.brand_icon_bg_focus);
                    } else {
                        holder.brandCenterRight.setBackgroundResource(R.drawable.brand_icon_bg);
                    }
                } else {
                    holder.brandCenterRight.setVisibility(View.INVISIBLE);
                }
                // Listeners are set again on every bind, because a recycled row may now show
                // different brands. Each tap also reports a click event labelled with the slot's
                // position.
                holder.brandLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (brandOnSelectListener != null) {
                            brandOnSelectListener.onSelect(cache.left);
                            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                            reportData.appendParam("Click", "品牌-热门品牌（左）");
                            StatisticsDataHelper.getInstance().report(reportData);
                        }
                    }
                });
                holder.brandRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (brandOnSelectListener != null) {
                            brandOnSelectListener.onSelect(cache.right);
                            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                            reportData.appendParam("Click", "品牌-热门品牌（右）");
                            StatisticsDataHelper.getInstance().report(reportData);
                        }
                    }
                });
                holder.brandCenter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (brandOnSelectListener != null) {
                            brandOnSelectListener.onSelect(cache.centerLeft);
                            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                            reportData.appendParam("Click", "品牌-热门品牌（中左）");
                            StatisticsDataHelper.getInstance().report(reportData);
                        }
                    }
                });
                holder.brandCenterRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (brandOnSelectListener != null) {
                            brandOnSelectListener.onSelect(cache.centerRight);
                            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                            reportData.appendParam("Click", "品牌-热门品牌（中右）");
                            StatisticsDataHelper.getInstance().report(reportData);
                        }
                    }
                });
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.choose_product_list_brand_text_item, null);
                    holder.leftText = (TextView) convertView.findViewById(R.id.title);
                    holder.selectBg = convertView.findViewById(R.id.select_bg);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Text rows always hold a ProductCategoryModel, so the cast matches the kind
                // stored in viewTypeMap.
                final ProductCategoryModel model = (ProductCategoryModel) data.get(position);
                holder.leftText.setText(model.name);
                // The click goes on the title text, not the whole row. It selects the brand and
                // reports a click event.
                holder.leftText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (brandOnSelectListener != null) {
                            brandOnSelectListener.onSelect(model);
                            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                            reportData.appendParam("Click", "品牌-热门品牌列表");
                            StatisticsDataHelper.getInstance().report(reportData);
                        }
                    }
                });
                // Only the brand whose id is in the map shows the selection background.
                if (selectStatusMap.get(model.id) != null && selectStatusMap.get(model.id)) {
                    holder.selectBg.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBg.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView leftIcon;
            public TextView leftText;
            public ImageView rightIcon;
            public TextView rightText;

            public ImageView centerIcon;
            public TextView centerText;
            public ImageView centerRightIcon;
            public TextView centerRightText;

            public View selectBg;
            public View brandLeft;
            public View brandCenter;
            public View brandRight;
            public View brandCenterRight;
        }

        /**
         * Inflates a new header for each call, without reusing convertView. The title is the group
         * name stored in firstChar.
         */
        @Override
        public View getHeaderView(int position, View convertView,
                                  ViewGroup parent) {
            View view = inflater.inflate(R.layout.choose_product_list_brand_right_list_title, parent, false);
            ((TextView) view.findViewById(R.id.title)).setText(data.get(position) instanceof BrandDataCache ? ((BrandDataCache) data.get(position)).left.firstChar : ((ProductCategoryModel) data.get(position)).firstChar);
            return view;
        }

        /**
         * The header id is the numeric value of the group name's first character; a group named
         * "A" gets 65. Adjacent rows whose group names start with the same character share one
         * header.
         */
        @Override
        public long getHeaderId(int position) {
            return (data.get(position) instanceof BrandDataCache ? ((BrandDataCache) data.get(position)).left.firstChar : ((ProductCategoryModel) data.get(position)).firstChar).charAt(0);
        }

        /**
         * No row is skipped.
         */
        public boolean isSkip(int position) {
            return false;
        }

        /**
         * 获取每个item的大小
         */
        private Point getSize() {
            if (size == null) {
                Point p = GlobalInfo.getInstance().loadDeviceWindowSize();
                int width = (p.x - GlobalInfo.getInstance().dip2px(45) - 3 * GlobalInfo.getInstance().dip2px(10)) / 4;
                int height = width;
                size = new Point(width, height);
            }
            return size;
        }

        /**
         * 品牌选择的监听事件
         */
        public interface BrandOnSelectListener {
            void onSelect(ProductCategoryModel model);
        }
    }

    /**
     * 品牌选择的listener
     */
    private class ChooseBrandSelectListener implements FilterBrandAdapter.BrandOnSelectListener {

        @Override
        public void onSelect(ProductCategoryModel model) {
            // Highlights the brand, clears the "select all" state and image, uses the brand name
            // as the brand keyword, closes the panels and reloads page 1, replacing the list.
            filterBrandAdapter.setSelect(model.id);
            brandTextView.setText(model.name);
            showBrandVIew.setVisibility(View.GONE);
            brandSelectAll.setSelected(false);
            imgBrandSelectAll.setImageResource(R.drawable.quanxuan);
            brandKeyword = model.name;
            currentSearchPage = 1;
            isLoadRequest = false;
            changeViewSelectStatus(new View(getActivity()));
            requestProductSearchData(true);
        }
    }

    private class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A report object is created for every click, but it is sent only by the branches that
            // add a label.
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            switch (v.getId()) {
            // Bought-products tab: hides the search and favourites lists and shows this one.
            case R.id.title_left_text:
                chooseProduct.setVisibility(View.GONE);
                favoriteListView.setVisibility(View.GONE);
                myProductListView.setVisibility(View.VISIBLE);
                myFavoriteTextView.setSelected(false);
                findProductView.setSelected(false);
                myProductTextView.setSelected(true);
                // Clears the keyword that the last search set, since this list is not a search
                // result.
                ReleasePostFragment.SearchSpannableKeyword.setKeyword(null);
                // Loads only when the list is empty. Otherwise it re-marks selections, which may
                // have changed on another tab, and redraws.
                if (mMyProductsAdapter == null || mMyProductsAdapter.getListData().size() == 0) {
                    requestBuyProductsData();
                } else {
                    // 改变商品的选择状态
                    changeProductSelectStatus(mMyProductsAdapter.getListData());
                    mMyProductsAdapter.notifyDataSetChanged();
                }
                reportData.appendParam("Click", "带筛选的选择妆品-我的妆品");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            // Favourites tab. Its first load shows a dialog, which the favourites listener
            // dismisses.
            case R.id.title_center_text:
                ReleasePostFragment.SearchSpannableKeyword.setKeyword(null);
                chooseProduct.setVisibility(View.GONE);
                favoriteListView.setVisibility(View.VISIBLE);
                myProductListView.setVisibility(View.GONE);
                myFavoriteTextView.setSelected(true);
                findProductView.setSelected(false);
                myProductTextView.setSelected(false);
                // A non-empty list only has its selection marks refreshed, with no request sent.
                if (mFavoriteAdapter.getListData().size() == 0) {
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    requestFavorData();
                } else {
                    //  改变商品的选择状态
                    changeProductSelectStatus(mFavoriteAdapter.getListData());
                    mFavoriteAdapter.notifyDataSetChanged();
                }
                reportData.appendParam("Click", "带筛选的选择妆品-查找妆品");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            // Search tab: shows the filter container and loads page 1 only while the search list
            // is still empty.
            case R.id.title_right_text:
                chooseProduct.setVisibility(View.VISIBLE);
                favoriteListView.setVisibility(View.GONE);
                myProductListView.setVisibility(View.GONE);
                myFavoriteTextView.setSelected(false);
                findProductView.setSelected(true);
                myProductTextView.setSelected(false);
                ReleasePostFragment.SearchSpannableKeyword.setKeyword(null);
                if (mSearchAdapter == null || mSearchAdapter.getListData().size() == 0) {
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    requestProductSearchData(true);
                } else {
                    //      改变商品的选择状态
                    changeProductSelectStatus(mSearchAdapter.getListData());
                    mSearchAdapter.notifyDataSetChanged();
                }
                reportData.appendParam("Click", "带筛选的选择妆品-我的收藏");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            // Opens the text-search overlay on top of the current tab.
            case R.id.title_right_image:
                searchView.setVisibility(View.VISIBLE);
                reportData.appendParam("Click", "带筛选的选择妆品-返回");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            // This id belongs to the search bar's right view, which was wired as commitSearch in
            // initView.
            case R.id.tv_search_bar_right:
                startSearch();
                reportData.appendParam("Click", "带筛选的选择妆品-搜索");
                StatisticsDataHelper.getInstance().report(reportData);
                break;

            // The three filter tabs each toggle their own panel and close the other two.
            case R.id.tab_type_layout:
                changeViewSelectStatus(typeView);
                reportData.appendParam("Click", "带筛选的选择妆品-分类");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            case R.id.tab_brand_layout:
                changeViewSelectStatus(brandView);
                reportData.appendParam("Click", "带筛选的选择妆品-品牌");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            case R.id.tab_efficacy_layout:
                changeViewSelectStatus(priceView);
                reportData.appendParam("Click", "带筛选的选择妆品-功效");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            case R.id.layout_brand_select_all:
                // A null brandKeyword drops the brand from the search text. setSelect(-1) removes
                // the highlight from every brand with a real id.
                brandKeyword = null;
                currentSearchPage = 1;
                isLoadRequest = false;
                brandTextView.setText(getString(R.string.category_brand));
                changeViewSelectStatus(new View(getActivity()));
                filterBrandAdapter.setSelect(-1);
                showBrandVIew.setVisibility(View.GONE);
                brandSelectAll.setSelected(true);
                imgBrandSelectAll.setImageResource(R.drawable.quanxuan_selected);
                requestProductSearchData(true);
                reportData.appendParam("Click", "带筛选的选择妆品-全选");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            // Hands the selection to the callback and finishes the activity.
            case R.id.choose_product_button:
                setResult();
                reportData.appendParam("Click", "带筛选的选择妆品-选择商品");
                StatisticsDataHelper.getInstance().report(reportData);
                break;
            // The mask only closes the overlay and the keyboard; no search starts.
            case R.id.mask_frame:
                searchView.setVisibility(View.GONE);
                Utility.hiddInputMethod(searchView);
                break;
            default:
                break;
            }
        }
    }

    private class ChooseProductItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The adapter whose list this listener indexes by click position.
         */
        private VarietyTypeAdapter adapter;

        public ChooseProductItemClickListener(VarietyTypeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProductItemBaseViewTypeHelper.ProductInfoItemData itemInfo =
                    (ProductItemBaseViewTypeHelper.ProductInfoItemData) adapter.getListData()
                            .get(position);
            // Selection mode toggles items. Browse mode opens the product's detail page instead.
            if (isSelectType) {
                // Only selecting a new item is capped; deselecting is always allowed. For example,
                // with a limit of 3 and 3 chosen, tapping a chosen item removes it and tapping an
                // unchosen one shows the limit dialog.
                if (itemInfo != null && !itemInfo.mIsSelected && currentSelectProducts.size() >= maxSelectCount) {
                    ReleasePostFragment.showMaxSelectCountDialog(getActivity(), maxSelectCount);
                } else {
                    // The flag is flipped first, and the chosen list is then updated to match it,
                    // keeping the two in step.
                    itemInfo.mIsSelected = !itemInfo.mIsSelected;
                    adapter.notifyDataSetChanged();
                    if (itemInfo.mIsSelected) {
                        addSelectProduct(itemInfo);
                    } else {
                        removeSelectProduct(itemInfo);
                    }
                    // Re-marks the whole list by product id, so every row of this product in the
                    // list shows the same state.
                    changeProductSelectStatus(adapter.getListData());
                    updateButtonText();
                }
            } else {
                // The product id is passed as a String, and opening the detail page also reports a
                // ProductDetail event.
                UIHelper.goToProductDetail(getActivity(), itemInfo.mProductId + "");
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
                reportData.appendParam("From", "美妆圈个人中心妆品列表");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    };
}
