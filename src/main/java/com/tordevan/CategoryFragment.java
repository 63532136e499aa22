/*
 * Shows a category browser with three switchable properties: category, brand and efficacy. Each
 * property fills the shared level-0 and level-1 list fragments from JSON arrays. In onCreateView
 * the fragment registers itself with CategoryDataCache. CategoryReaderListener later finds it
 * there and passes the loaded JSON to updateData, which hands each property its arrays and
 * re-activates the current one so its onActive redraws the lists. Clicking a top-level category
 * loads its children into the level-1 list. Clicking an item that has a link opens
 * ProductListFragment through gotoProductList.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {
    /**
     * View ids of the three property tabs, in the order category, brand, efficacy. They also serve
     * as keys for getPropertyByLayoutId, so index 1 must stay the brand tab and index 2 the
     * efficacy tab.
     */
    private static final int[] PROPERTY_IDS = new int[] {R.id.layout_property_category,R.id.layout_property_brand,R.id.layout_property_efficiency};

    /**
     * Holds the three properties and tracks which one is active; created in initProperties.
     */
    private TableProperty.PropertiesManager mPropertyManager = null;

    /**
     * Cache of the level fragments created by getLevelFregment, at most one per level.
     */
    private List<CategorySubLevelFragment> mLevelFragmentList = new ArrayList<CategorySubLevelFragment>();

    /**
     * Created once in initUI; BrandProperty.onActive dereferences it, so it must exist before the
     * brand tab is activated.
     */
    AlphabeticalIndexFragment mAlphabetFragment = null;

    private JSONArray mJsonBrand = null;
    private JSONArray mJsonSubBrand = null;

    private JSONArray mJsonCategory = null;
    private JSONArray mJsonSubCategory = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        // initUI looks up views through mRootView, so it runs only after the inflated view is
        // handed to setRootView.
        setRootView(v);
        initUI();
        // init data cache
        CategoryDataCache dateCache = CategoryDataCache.getInstance();
        // The fragment is registered before updateUIInfo so that CategoryReaderListener can find
        // it when the data arrives.
        dateCache.initWithFragment(this);
        dateCache.updateUIInfo(getActivity());
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDetach() {
        // Clearing the cached reference makes CategoryReaderListener return 1 instead of updating
        // a detached fragment.
        CategoryDataCache.getInstance().setFragment(null);
        super.onDetach();
    }

    /***
     * private members
     */

    private void initUI() {
        FooterBar.hideFooterBar(getActivity());

        initProperties();
        createAlphabeticalIndexFregment();

        // search button
        View v = mRootView.findViewById(R.id.tv_search);
        v.setOnClickListener(new VarietyHomeFragment.SearchBottonOnClickListener((EditText) mRootView.findViewById(R.id.et_searchWord)));
    }

    private void initProperties() {
        mPropertyManager = new TableProperty.PropertiesManager();
        TableProperty.SwitchPropertysOnClickListener listener = new TableProperty.SwitchPropertysOnClickListener(mPropertyManager);

        View v = mRootView.findViewById(PROPERTY_IDS[0]);
        v.setOnClickListener(listener);
        // Properties are added in PROPERTY_IDS order, so property 0 is the category tab, which is
        // made active below. All three tabs share one click listener bound to the same manager.
        TableProperty p = new CategoryProperty(v,PROPERTY_IDS[0]);
        mPropertyManager.add(p);

        v = mRootView.findViewById(PROPERTY_IDS[1]);
        v.setOnClickListener(listener);
        p = new BrandProperty(v,PROPERTY_IDS[1]);
        mPropertyManager.add(p);

        v = mRootView.findViewById(PROPERTY_IDS[2]);
        v.setOnClickListener(listener);
        p = new EfficiencyProperty(v,PROPERTY_IDS[2]);
        mPropertyManager.add(p);

        mPropertyManager.setActiveItem(mPropertyManager.getProperty(0));
    }

    /***
     * utilities
     */

    public static int gotoProductList(Context context,String link) {

        // An empty keyword is stored as the search text when the link has no "keyword=" part.
        String keyword = "";
        String urlParam = link.trim();

        // The keyword is everything after the first "keyword=". For "list?c=3&keyword=soap" this
        // gives keyword "soap", and urlParam is rebuilt as "list?c=3&keyword=" plus "soap".
        if ( -1 != urlParam.indexOf("keyword=")) {
            keyword = urlParam.substring(urlParam.indexOf("keyword=") + "keyword=".length());
            urlParam = urlParam.substring(0 ,urlParam.indexOf("keyword=") +  "keyword=".length());
            urlParam += keyword;
        }

        ProductListDataCache.getInstance().setSearchText(keyword);
        // The cache must hold the search text and URL before the new fragment is pushed, because
        // the product list reads them from the cache.
        ProductListDataCache.getInstance().setUrlParam(urlParam,true);
        Debuger.printfLog(link);
        Debuger.printfLog(urlParam);
        BaseFragment fragment = new ProductListFragment();

        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context,fragment);
        // Always returns 0.
        return 0;
    }

    /***
     * category
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getCategoryLevel1Data(CategorySubLevelFragment levelFragment, JSONArray categeries) {

        List<ItemViewTypeHelperManager.ItemViewData> items = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        // Top-level category rows use the first layout in
        // CategorySubLevelFragment.ITEM_TYPE_LAYOUT; getLevel2Data uses the second.
        ItemViewTypeHelperManager.ItemViewTypeHelper categoryItemViewTypeHelper = levelFragment.getItemViewTypeHelper(getActivity(), CategorySubLevelFragment.ITEM_TYPE_LAYOUT[0]);
        items = getListData(categeries,categoryItemViewTypeHelper);
        return items;
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getLevel2Data(CategorySubLevelFragment levelFragment, JSONArray categeries) {

        List<ItemViewTypeHelperManager.ItemViewData> items = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        ItemViewTypeHelperManager.ItemViewTypeHelper categoryItemViewTypeHelper = levelFragment.getItemViewTypeHelper(getActivity(), CategorySubLevelFragment.ITEM_TYPE_LAYOUT[1]);
        items = getListData(categeries,categoryItemViewTypeHelper);
        return items;
    }

    private void showLevel2Layout(int vis) {
        View v = mRootView.findViewById(R.id.layout_level2);
        v.setVisibility(vis);
    }

    private BaseFragment initCategoryListFragment(int parentLayoutId,BaseFragment fragment) {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The fragment is committed into parentLayoutId through the child fragment manager, so it
        // lives inside this fragment's view tree.
        ft.replace(parentLayoutId, fragment).commit();
        transaction.addToBackStack(null);
        return fragment;
    }

    private BaseFragment getLevelFregment(int level) {

        // Returns the cached fragment for this level if one exists, so repeated activations reuse
        // the same list instead of stacking new ones.
        for ( int i = 0 ; i < mLevelFragmentList.size() ; i ++ ) {

            CategorySubLevelFragment f = mLevelFragmentList.get(i);
            if ( level == f.getLevel() ) {
                return f;
            }
        }

        // Level 0 is placed in layout_level1 and level 1 in layout_level2; any other level fails
        // the array lookup in getParentLayoutIdOfLevelFragment.
        CategorySubLevelFragment fragment = new CategorySubLevelFragment(level);
        mLevelFragmentList.add(fragment);
        initCategoryListFragment(getParentLayoutIdOfLevelFragment(level),fragment);
        return fragment;
    }

    private BaseFragment createAlphabeticalIndexFregment() {
        // Creates the alphabet index only once; later calls return the existing instance.
        if ( null != mAlphabetFragment) {
            return mAlphabetFragment;
        }
        mAlphabetFragment = new AlphabeticalIndexFragment();
        initCategoryListFragment(R.id.layout_alphabet,mAlphabetFragment);

        return mAlphabetFragment;
    }

    public void showAlphabetIndexFragment(boolean show) {
        View v = mRootView.findViewById(R.id.layout_alphabet);
        v.setVisibility(show?View.VISIBLE:View.GONE);
    }


    private int getParentLayoutIdOfLevelFragment(int level) {
        int[] layouts = new int[]{R.id.layout_level1,R.id.layout_level2};

        Debuger.Assert(level >= 0 && level < layouts.length);

        // An index outside 0..1 throws ArrayIndexOutOfBoundsException here.
        return layouts[level];
    }

    private int updateBrands(JSONObject jsonCategory) {

        try {
            // A missing "brands" key, or an empty array at brands.getJSONObject(0), throws. The
            // exception is caught, and level-1 data may already be set while level-2 data keeps
            // its old value.
            JSONArray brands = jsonCategory.getJSONArray("brands");
            BrandProperty categeryProperty = (BrandProperty)mPropertyManager.getPropertyByLayoutId(PROPERTY_IDS[1]);
            categeryProperty.setLevel1Data(brands);
            categeryProperty.setLevel2Data(brands.getJSONObject(0).getJSONArray("subChildren"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    private int updateEfficacy(JSONObject jsonCategory) {

        try {
            // Same pattern as updateBrands, using the "efficacyList" key and the efficacy
            // property.
            JSONArray array = jsonCategory.getJSONArray("efficacyList");
            EfficiencyProperty categeryProperty = (EfficiencyProperty)mPropertyManager.getPropertyByLayoutId(PROPERTY_IDS[2]);
            categeryProperty.setLevel1Data(array);
            categeryProperty.setLevel2Data(array.getJSONObject(0).getJSONArray("subChildren"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    private List<ItemViewTypeHelperManager.ItemViewData> getListData(JSONArray arrayData, ItemViewTypeHelperManager.ItemViewTypeHelper typeHelper) {

        List<ItemViewTypeHelperManager.ItemViewData> items = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        CategoryItemViewTypeHelper.CategoryItem item;
        JSONObject  jsonObject;

        // A null array yields an empty list.
        if ( null != arrayData) {
            Debuger.printfLog("================== categories array ==========================");
            try {
                for ( int i = 0 ; i < arrayData.length() ; i ++) {
                    jsonObject = arrayData.getJSONObject(i);

                    item = new CategoryItemViewTypeHelper.CategoryItem();
                    item.mItemViewTypeHelper = typeHelper;
                    // Each element needs "id", "name", "subChildren" and "link". The first element
                    // missing one of them ends the loop, and the items built so far are returned.
                    item.mId = jsonObject.getInt("id");
                    item.mName = jsonObject.getString("name");
                    item.mChildren = jsonObject.getJSONArray("subChildren");
                    item.mLink = jsonObject.getString("link");
                    Debuger.printfLog(String.format("%s", item.mName));
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    public int updateData(JSONObject jsonCategory) {

        try {
            // If "categories" is missing or empty, the exception skips the brand and efficacy
            // updates as well.
            JSONArray categories = jsonCategory.getJSONArray("categories");

            CategoryProperty categeryProperty = (CategoryProperty)mPropertyManager.getPropertyByLayoutId(PROPERTY_IDS[0]);
            categeryProperty.setLevel1Data(categories);
            // The level-1 list initially shows the first category's children.
            categeryProperty.setLevel2Data(categories.getJSONObject(0).getJSONArray("subChildren"));

            updateBrands(jsonCategory);
            updateEfficacy(jsonCategory);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Re-activating the current property makes its onActive rebuild the lists from the new
        // arrays. This runs even when parsing failed.
        int activeIndex = mPropertyManager.getActiveIndex();
        mPropertyManager.setActiveItem(mPropertyManager.getProperty(activeIndex));

        return 0;
    }

    private class BrandProperty extends CategoryProperty {
        /**
         * Maps each top-level brand name to its row index in the flattened list, for the alphabet
         * index to scroll to.
         */
        private AlphabetLocationListener mLocationListener = new AlphabetLocationListener();


        public BrandProperty(View rootView,int propertyId) {
            super(rootView,propertyId);
        }


        @Override
        public void onActive(boolean active,int id) {
            CategorySubLevelFragment fragment;

            if ( active) {
                fragment = (CategorySubLevelFragment)getLevelFregment(0);
                fragment.setGridColumn(1);
                // Brands use a single column with the level-1 rows flattened into it. There is no
                // level-1 list, so every row uses Level2OnItemClickListener.
                fragment.setGridData(getBrandLevel1Data(fragment, mLevel1Data));
                fragment.setOnItemClickListener(new Level2OnItemClickListener());

                // The alphabet index is bound to this brand's location map and shown only while
                // brands are active.
                mAlphabetFragment.setSelectedListener(mLocationListener);
                showAlphabetIndexFragment(true);
                showLevel2Layout(View.GONE);
            }
        }

        private List<ItemViewTypeHelperManager.ItemViewData> getBrandLevel1Data(CategorySubLevelFragment levelFragment, JSONArray categeries) {

            List<ItemViewTypeHelperManager.ItemViewData> items = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
            items = getListData(categeries,true,levelFragment,items);
            return items;
        }

        private List<ItemViewTypeHelperManager.ItemViewData> getListData(JSONArray arrayData, Boolean bLevel1,CategorySubLevelFragment levelFragment, List<ItemViewTypeHelperManager.ItemViewData> items) {


            CategoryItemViewTypeHelper.CategoryItem item;
            JSONObject  jsonObject;

            if ( null != arrayData) {
                try {

                    // Top-level rows use the alphabet layout; all deeper rows use the brand item
                    // layout.
                    int layout = bLevel1?R.layout.category_brand_alphabet_item:R.layout.category_brand_level1_item;
                    ItemViewTypeHelperManager.ItemViewTypeHelper itemViewTypeHelper = levelFragment.getItemViewTypeHelper(getActivity(), layout);

                    if (bLevel1 ) {
                        // The map is rebuilt on every top-level pass; recursive calls pass false,
                        // so they keep the entries.
                        mLocationListener.getLocationMap().clear();
                    }
                    Debuger.printfLog("================== brand array ==========================");
                    for ( int i = 0 ; i < arrayData.length() ; i ++) {
                        jsonObject = arrayData.getJSONObject(i);

                        item = new CategoryItemViewTypeHelper.CategoryItem();
                        item.mItemViewTypeHelper = itemViewTypeHelper;
                        item.mId = jsonObject.getInt("id");
                        item.mName = jsonObject.getString("name");
                        item.mChildren = jsonObject.getJSONArray("subChildren");
                        item.mLink = jsonObject.getString("link");
                        Debuger.printfLog(String.format("%s", item.mName));

                        // top-level brands without children are skipped
                        if (null == item.mChildren || ( bLevel1 && item.mChildren.length() <= 0 ) ) {

                        } else {
                            // Only top-level rows are recorded, at the index they take before
                            // their children are appended.
                            if ( bLevel1) {
                                mLocationListener.getLocationMap().put(item.mName,items.size());
                            }
                            items.add(item);
                            // Children are appended right after their parent, recursively to any
                            // depth. Example: [A{subChildren:[x,y]}, B{subChildren:[]}] gives rows
                            // A, x, y and the map {A:0}; B is dropped because it has no children.
                            items = getListData(item.mChildren, false, levelFragment, items);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return items;
        }

        private class AlphabetLocationListener implements AlphabeticalIndexFragment.AlphabetSelectedListener {
            private Map<String,Integer> mLocationMap = new HashMap<String, Integer>();
            public Map<String,Integer> getLocationMap() {return mLocationMap;}

            @Override
            public void onSelected(int position, String alphabet) {
                Debuger.printfLog(String.format("alphabet locate pos : %d",position));
                CategorySubLevelFragment fragment = (CategorySubLevelFragment)getLevelFregment(0);
                // The map is keyed by top-level names, so a letter scrolls the list only if some
                // top-level brand is named exactly that letter. "#" is looked up under a fixed
                // name string.
                String selectedStr = alphabet.compareTo("#") == 0 ? "热门品牌":alphabet;
                Integer location = mLocationMap.get(selectedStr);
                if ( null == location) {
                    Debuger.printfLog(">>>>>> no alphabet >>>>>>");
                } else {
                    fragment.setSelection(location);
                }
            }
        }
    }

    private class EfficiencyProperty extends CategoryProperty {

        public EfficiencyProperty(View rootView,int propertyId) {
            super(rootView,propertyId);
        }


        @Override
        public void onActive(boolean active,int id) {
            CategorySubLevelFragment fragment;

            if ( active) {
                fragment = (CategorySubLevelFragment)getLevelFregment(0);
                // Efficacy items use two columns and hide both the level-1 list and the alphabet
                // index.
                fragment.setGridColumn(2);
                fragment.setGridData(getLevel1Data(fragment, mLevel1Data));
                fragment.setOnItemClickListener(new Level2OnItemClickListener());

                showLevel2Layout(View.GONE);
                showAlphabetIndexFragment(false);
            }
        }

        private List<ItemViewTypeHelperManager.ItemViewData> getLevel1Data(CategorySubLevelFragment levelFragment, JSONArray categeries) {

            List<ItemViewTypeHelperManager.ItemViewData> items = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
            ItemViewTypeHelperManager.ItemViewTypeHelper categoryItemViewTypeHelper = levelFragment.getItemViewTypeHelper(getActivity(), R.layout.category_efficiency_item);
            items = getListData(categeries,categoryItemViewTypeHelper);
            return items;
        }

    }

    private class CategoryProperty extends TableProperty {

        /**
         * Set by updateData; both stay null until the first data load.
         */
        protected JSONArray mLevel2Data = null;
        protected JSONArray mLevel1Data = null;

        public CategoryProperty(View rootView,int propertyId) {
            super(rootView,propertyId);
        }

        public void setLevel2Data(JSONArray level2Data) {
            mLevel2Data = level2Data;
        }
        public void setLevel1Data(JSONArray level1Data) {
            mLevel1Data = level1Data;
        }


        @Override
        public void onActive(boolean active,int id) {
            CategorySubLevelFragment fragment;

            if ( active) {
                fragment = (CategorySubLevelFragment)getLevelFregment(0);
                // Level 0 shows the categories in one column. Clicking one goes to
                // GridOnItemClickListener, which swaps the level-1 contents.
                fragment.setGridColumn(1);
                fragment.setGridData(getCategoryLevel1Data(fragment, mLevel1Data));
                fragment.setOnItemClickListener(new GridOnItemClickListener());
                fragment = (CategorySubLevelFragment)getLevelFregment(1);
                // Level 1 starts with mLevel2Data, the first category's children, until a category
                // is clicked.
                fragment.setGridData(getLevel2Data(fragment,mLevel2Data));
                showLevel2Layout(View.VISIBLE);
                fragment.setOnItemClickListener(new Level2OnItemClickListener());

                showAlphabetIndexFragment(false);
            }
        }

    }


    // --------------------- inner class -------------------------//
    public static class CategoryReaderListener extends InfoReaderListener {

        public CategoryReaderListener(PageInfoReader reader,DataParser parser) {
            super(reader,parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {

            // The parser status is expected to be InfoStatus_Loaded whenever this callback runs.
            Debuger.Assert(DataParser.InfoStatus_Loaded == parser.mInfoStaus);
            Debuger.printfLog(" --- CategoryReaderListener::updateUIInfo");

            // 1 means no fragment is registered, 2 means the parser reported failure, and 0 means
            // the data was handed on, even if updateData threw.
            int ret = 1;

            // The cache holds this fragment only between onCreateView and onDetach.
            CategoryFragment fragment = (CategoryFragment)CategoryDataCache.getInstance().getFragment();
            if ( null != fragment ) {
                BaseCommDataParser jsonRootParser = (BaseCommDataParser)parser;
                JSONObject jsonRoot = null;

                if ( ! jsonRootParser.isSuccessed()) {
                    ret = 2;
                } else {
                    // update UI info
                    try {
                        jsonRoot = jsonRootParser.getJsonData();
                        fragment.updateData(jsonRoot);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ret = 0;
                }
            }

            return ret;
        }
    }

    private class Level2OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Debuger.printfLog(String.format("---------- clicked pos : %d",position));
            CategoryItemViewTypeHelper.CategoryItem item = (CategoryItemViewTypeHelper.CategoryItem) adapterView.getAdapter().getItem(position);
            // Opens the product list only for items that have a children array and a non-empty
            // link.
            if ( null != item.mChildren && 0 != item.mLink.length() ) {
                CategoryFragment.gotoProductList(view.getContext(),item.mLink);
            }
        }
    }



    private class GridOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Debuger.printfLog(String.format("---------- clicked pos : %d",position));
            View v ;
            // Highlights the clicked row and clears the other visible rows. Child i shows
            // adapter position getFirstVisiblePosition() + i.
            for ( int i = 0 ; i < adapterView.getChildCount() ; i ++) {
                v = adapterView.getChildAt(i);
                // Example: with first visible position 5 and a click at position 7, child 2 is
                // highlighted and the other children are cleared.
                if ( position == adapterView.getFirstVisiblePosition() + i) {
                    view.setBackgroundColor(getResources().getColor(R.color.style_background_color_black_deep));

                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }

            }
            CategoryItemViewTypeHelper.CategoryItem item = (CategoryItemViewTypeHelper.CategoryItem) adapterView.getAdapter().getItem(position);


            // The level-1 fragment is reused and refilled with the clicked category's children.
            CategorySubLevelFragment fragment = (CategorySubLevelFragment)getLevelFregment(1);
            fragment.setGridData(getLevel2Data(fragment, item.mChildren));

            showLevel2Layout(View.VISIBLE);
        }
    }

}
