/*
 * Drives a search screen whose list shows either search history plus product categories, or server
 * suggestions for the typed text, depending on what the text box holds. Typing clears the
 * suggestions and then requests new ones; if the box is emptied, it switches back to the
 * history/category adapter. Replies for text that has since changed are dropped. Submitting from
 * the keyboard or tapping a suggestion saves the term to a cached history list, then either hands
 * it to a caller-supplied callback and closes the activity, or opens a product list.
 * initSearchText and setEditHint only take effect if called before onCreateView, because initView
 * reads them once.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.ChooseFilterProductFragment;
import com.tordevan.CommonSearchCategoryItemViewTypeHelper;
import com.tordevan.CommonSearchHistoryItemViewTypeHelper;
import com.tordevan.ProductListDataCache;
import com.tordevan.ProductListFragment;
import com.tordevan.R;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.base.ACache;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCommonSearchFragment extends BaseFragment {

    /**
     * Taken from the host activity in onCreate; used for strings, adapters, toasts and navigation.
     */
    private Context context;

    private ListView listView;
    private EditText searchEdit;
    private TextView cancel;
    private String mInitSearchText;
    private String mHintText;
    private View mClearInput;

    /**
     * Backing list of SearchSuggestAdapter, shared by reference: clearing or filling it and then
     * calling notifyDataSetChanged is how the suggestion list updates.
     */
    private List<SearchSuggestData> mSearchSuggestDatas = new ArrayList<>();
    /**
     * Rows for VarietyTypeAdapter: an optional history block first, then one row per category.
     * Each row carries the helper that renders it.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mHistoryAndCategoryDatas = new ArrayList<>();

    private VarietyTypeAdapter mVarietyTypeAdapter;
    private SearchSuggestAdapter mSearchSuggestAdapter;
    private ItemViewTypeHelperManager mItemViewTypeHelperManager;
    private SearchSuggestSelectCallBack mSelectCallBack;
    /**
     * One history row object, kept across refreshes so updateHistoryDatas can find it in the list
     * and update it in place.
     */
    private CommonSearchHistoryItemViewTypeHelper.SearchHistoryItemViewData mHistoryItemViewData;

    private ItemViewTypeHelperManager.ItemViewTypeHelper mHistoryItemTypeHelper;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCategoryItemTypeHelper;

    public static final String SEARCH_HISTORY_CACHE_NAME = "search_history_cache";

    /**
     * Handed to the history row helper. When no caller callback is set, a tapped history entry
     * opens the product list with that text and a click event is reported; startSearch and
     * onCancel do nothing here.
     */
    private SearchSuggestSelectCallBack mSearchHistoryClickCallback = new SearchSuggestSelectCallBack() {
        @Override
        public void onSelect(SearchSuggestData data) {
            if (mSelectCallBack != null) {
                mSelectCallBack.onSelect(data);
                // With a caller callback, the pick is delivered and the whole activity closes, so
                // nothing else is reported.
                getActivity().finish();
            } else {
                UIHelper.goToProductList(getActivity(), data.suggest, null, null, 0);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "搜索历史－搜索列表");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }

        @Override
        public void startSearch(String searchText) {
        }

        @Override
        public void onCancel(String originSearch) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_new_common_search_view, container, false);
        setRootView(view);
        initView();
        return view;
    }

    public void setSearchSuggestSelectCallBack(SearchSuggestSelectCallBack callBack) {
        mSelectCallBack = callBack;
    }

    public void initSearchText(String searchText) {
        mInitSearchText = searchText;
    }

    public void setEditHint(String hint) {
        mHintText = hint;
    }

    private void initView() {
        listView = (ListView) mRootView.findViewById(R.id.list_suggest);
        searchEdit = (EditText) mRootView.findViewById(R.id.et_common_search);
        mClearInput = mRootView.findViewById(R.id.layout_clear_input);
        mClearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        cancel = (TextView) mRootView.findViewById(R.id.tv_common_search_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                GlobalInfo.getInstance().hideSoftInput(getActivity());
                if (mSelectCallBack != null) {
                    // onCancel receives the current box text, which may be empty.
                    mSelectCallBack.onCancel(searchEdit.getText().toString());
                }
                //Analytic  搜索-取消
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "搜索-取消");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke drops the old suggestions at once, so entries for earlier text
                // never linger while a new request is pending.
                mSearchSuggestDatas.clear();
                mSearchSuggestAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(charSequence)) {
                    mClearInput.setVisibility(View.VISIBLE);
                    getSearchSuggest(charSequence.toString());
                    //update suggest
                } else {
                    mClearInput.setVisibility(View.GONE);
                    // Empty text restores the history/category adapter. The suggestion adapter is
                    // installed only when a reply brings results.
                    listView.setAdapter(mVarietyTypeAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search IME action is consumed; other actions return false so default
                // handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchEdit.getText())) {
                        // The term is saved before either navigation path, so history is updated
                        // whether a callback or the product list receives it.
                        saveSearchHistory(searchEdit.getText().toString());
                        if (mSelectCallBack != null) {
                            mSelectCallBack.startSearch(searchEdit.getText().toString());
                            getActivity().finish();

                        } else {
                            ProductListDataCache.getInstance().setSearchText(searchEdit.getText()
                                    .toString());
                            // Without a callback, the text reaches ProductListFragment through the
                            // ProductListDataCache singleton, and a new activity hosts that
                            // fragment.
                            FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, new ProductListFragment());
                        }

                    } else {
                        // For an empty box a toast is shown and nothing is saved, but the click
                        // event below is still reported.
                        InformationBox.getInstance().Toast(context, context.getString(R.string.no_search_word_prompt));
                    }

                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "搜索-小键盘搜索按钮");
                    StatisticsDataHelper.getInstance().report(reportData);

                    return true;
                }
                return false;
            }
        });


        // The adapters must exist before setText below, because setText fires the TextWatcher,
        // which calls notifyDataSetChanged on mSearchSuggestAdapter.
        mVarietyTypeAdapter = new VarietyTypeAdapter(context, getItemViewTypeHelperManager(), mHistoryAndCategoryDatas);
        mSearchSuggestAdapter = new SearchSuggestAdapter(context, mSearchSuggestDatas);
        listView.setAdapter(mVarietyTypeAdapter);
        // Setting the initial text triggers a suggestion request for it; the cursor is then placed
        // at the end.
        if (!TextUtils.isEmpty(mInitSearchText)) {
            searchEdit.setText(mInitSearchText);
            searchEdit.setSelection(mInitSearchText.length());
        }
        if (!TextUtils.isEmpty(mHintText)) {
            searchEdit.setHint(mHintText);
        }
        // The list stays empty until the category reply arrives, since the history block is first
        // built in updateHistoryAndCategoryData.
        loadCategoryData();
        searchEdit.requestFocus();

    }

    private void loadCategoryData() {
        String url = "/category";
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                BaseCommDataParser commonParser = new BaseCommDataParser();
                // A non-zero parse result is ignored without a message; a missing data object is
                // only logged.
                if (commonParser.parse(response) == 0) {
                    try {
                        updateHistoryAndCategoryData(response.getJSONObject("data"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, false);
    }

    private void updateHistoryAndCategoryData(JSONObject dataObject) {
        // The row list is rebuilt from scratch on each call.
        mHistoryAndCategoryDatas.clear();
        if (mHistoryItemViewData == null) {
            mHistoryItemViewData = new CommonSearchHistoryItemViewTypeHelper.SearchHistoryItemViewData();
        }
        // An empty key returns the whole cached list, which is null when nothing is stored, hence
        // the null check.
        List<SearchSuggestData> historyDatas = getCacheHistorySuggest("");
        if (historyDatas != null && historyDatas.size() > 0) {
            mHistoryItemViewData.title = context.getString(R.string.common_search_history);
            mHistoryItemViewData.searchHistory = getCacheHistorySuggest("");
            mHistoryItemViewData.mItemViewTypeHelper = mHistoryItemTypeHelper;
            mHistoryAndCategoryDatas.add(mHistoryItemViewData);
        }
        // Categories are listed only when no caller callback is set; with a callback, the screen
        // shows history alone.
        if (mSelectCallBack == null) {
            try {
                // A parse error ends the loop but keeps the history row and any categories already
                // added.
                JSONArray array = dataObject.getJSONArray("categories");
                for (int i = 0; i < array.length(); i++) {
                    ChooseFilterProductFragment.ProductCategoryModel categoryModel = ChooseFilterProductFragment.parseBrand(array.getJSONObject(i));
                    categoryModel.mItemViewTypeHelper = mCategoryItemTypeHelper;
                    mHistoryAndCategoryDatas.add(categoryModel);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mVarietyTypeAdapter.notifyDataSetChanged();
    }

    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        // Built once, lazily. The helper references are kept so rows can be tagged with the helper
        // that renders them; history is registered first, then categories.
        if (mItemViewTypeHelperManager == null) {
            mItemViewTypeHelperManager = new ItemViewTypeHelperManager();

            mHistoryItemTypeHelper =
                    new CommonSearchHistoryItemViewTypeHelper(context, R.layout.common_search_history_item, mSearchHistoryClickCallback);
            mItemViewTypeHelperManager.addType(mHistoryItemTypeHelper);

            mCategoryItemTypeHelper = new CommonSearchCategoryItemViewTypeHelper(context, R.layout.common_search_category_item);

            mItemViewTypeHelperManager.addType(mCategoryItemTypeHelper);

        }
        return mItemViewTypeHelperManager;
    }

    private void getSearchSuggest(String key) {
        // The single-argument URLEncoder.encode uses the platform default charset.
        String enKey = URLEncoder.encode(key);
        String strUrlApi = String.format("search/suggest?keyword=%s", enKey);
        // The listener keeps the key so a late reply can be matched against the current text.
        PostRequestHelper.postJsonInfo(Request.Method.GET, strUrlApi, new GetSearchSuggestListener(key), null);

    }

    private void saveSearchHistory(String key) {
        ACache aCache = ACache.get();
        // A missing cache entry starts an empty list.
        List<SearchSuggestData> cacheDatas = aCache.getAsList(SEARCH_HISTORY_CACHE_NAME, SearchSuggestData.class);
        if (cacheDatas == null) {
            cacheDatas = new ArrayList<>();
        }

        // History entries are type 1 and server suggestions type 2. equals compares type and text
        // ignoring case, so "Shoes" and "shoes" count as one entry, and repeating a saved search
        // leaves the list and its order unchanged.
        SearchSuggestData suggest = new SearchSuggestData();
        suggest.type = 1;
        suggest.suggest = key;
        if (!cacheDatas.contains(suggest)) {
            cacheDatas.add(0, suggest);
            // The newest term goes first. Example: with ten entries cached, adding one makes
            // eleven, and the loop removes the one at index 10, the oldest.
            if (cacheDatas.size() > 10) {
                for (int i = 10; i < cacheDatas.size(); i++) {
                    cacheDatas.remove(i);
                }
            }
            aCache.put(SEARCH_HISTORY_CACHE_NAME, cacheDatas);
            // The cache and the list are refreshed only when a new term was added.
            updateHistoryDatas();
        }

    }

    private void updateHistoryDatas() {
        List<SearchSuggestData> historyDatas = getCacheHistorySuggest("");
        if (historyDatas != null && historyDatas.size() > 0) {
            // If the history row is already listed, only its entries are replaced. Otherwise a new
            // row is inserted at index 0, ahead of any categories.
            if (mHistoryAndCategoryDatas.contains(mHistoryItemViewData)) {
                mHistoryItemViewData.searchHistory = historyDatas;
            } else {
                mHistoryItemViewData = new CommonSearchHistoryItemViewTypeHelper.SearchHistoryItemViewData();
                mHistoryItemViewData.title = context.getString(R.string.common_search_history);
                mHistoryItemViewData.searchHistory = getCacheHistorySuggest("");
                mHistoryItemViewData.mItemViewTypeHelper = mHistoryItemTypeHelper;
                mHistoryAndCategoryDatas.add(0, mHistoryItemViewData);
            }
        } else {
            // When the cache is empty or missing, an existing row stays but gets that empty or
            // null list.
            if (mHistoryAndCategoryDatas.contains(mHistoryItemViewData)) {
                mHistoryItemViewData.searchHistory = historyDatas;
            }
        }
        mVarietyTypeAdapter.notifyDataSetChanged();
    }

    private List<SearchSuggestData> getCacheHistorySuggest(String key) {
        List<SearchSuggestData> cacheDatas = new ArrayList<>();
        ACache aCache = ACache.get();
        List<SearchSuggestData> tmpDatas = aCache.getAsList(SEARCH_HISTORY_CACHE_NAME, SearchSuggestData.class);
        // A non-empty key keeps entries whose text contains it, case-sensitively. The empty key,
        // which every caller here passes, returns the cached list itself.
        if (!TextUtils.isEmpty(key)) {
            if (tmpDatas != null) {
                for (SearchSuggestData data : tmpDatas) {
                    if (data.suggest.contains(key)) {
                        cacheDatas.add(data);
                    }
                }
            }
        } else {
            cacheDatas = tmpDatas;
        }
        return cacheDatas;
    }

    public static class SearchSuggestData implements Serializable {
        public int type;
        public String suggest;

        /**
         * Used by contains in saveSearchHistory and defines what counts as a duplicate there; the
         * argument is cast without a type check.
         */
        @Override
        public boolean equals(Object o) {
            SearchSuggestData data = (SearchSuggestData) o;
            if (data.type == this.type && data.suggest.equalsIgnoreCase(this.suggest)) {
                return true;
            }
            return false;
        }
    }

    /**
     * onSelect receives a picked suggestion or history entry, startSearch the text submitted from
     * the keyboard, and onCancel the box text when cancel is pressed.
     */
    public interface SearchSuggestSelectCallBack {
        void onSelect(SearchSuggestData data);

        void startSearch(String searchText);

        void onCancel(String originSearch);
    }

    /**
     * Lists server suggestions from the shared mSearchSuggestDatas. Tapping a row saves it to
     * history, then hands it to the callback or opens the product list, as keyboard search does.
     */
    public class SearchSuggestAdapter extends BaseAdapter {
        private List<SearchSuggestData> mDatas;
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public SearchSuggestAdapter(Context context, List<SearchSuggestData> datas) {
            super();
            mContext = context;
            mDatas = datas;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SearchSuggestData searchSuggestData = mDatas.get(position);
            ViewHolder viewHolder = null;
            // Row views are recycled through a ViewHolder tag. The click listener is rebound on
            // every call, so a recycled view acts on the item it now shows.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.search_suggest_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mSearchText = (TextView) convertView.findViewById(R.id.text_search_key);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mSearchText.setText(searchSuggestData.suggest);
            viewHolder.mSearchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSearchHistory(searchSuggestData.suggest);
                    if (mSelectCallBack != null) {
                        mSelectCallBack.onSelect(searchSuggestData);
                        getActivity().finish();
                    } else {
                        ProductListDataCache.getInstance().setSearchText(searchSuggestData.suggest);
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, new ProductListFragment());

                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView mSearchText;
        }
    }

    private class GetSearchSuggestListener implements Response.Listener<JSONObject> {
        private String mKey;

        public GetSearchSuggestListener(String key) {
            mKey = key;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Replies for outdated text are dropped. Example: typing "sh" then "sho" sends two
            // requests; if the "sh" reply arrives second, it no longer matches the box and is
            // ignored.
            if (!mKey.equals(searchEdit.getText().toString())) {
                return;
            }
            BaseCommDataParser mBaseParser = new BaseCommDataParser();
            if (mBaseParser.parse(response) != 0) {
                // A failed reply shows the server message and leaves the already cleared list
                // unchanged.
                InformationBox.getInstance().Toast(context, mBaseParser.getMessage());
                return;
            } else {
                try {
                    mSearchSuggestDatas.clear();
                    JSONObject dataObject = response.getJSONObject("data");
                    JSONArray array = dataObject.getJSONArray("suggests");
                    for (int i = 0; i < array.length(); i++) {
                        SearchSuggestData suggestData = new SearchSuggestData();
                        suggestData.type = 2;
                        suggestData.suggest = array.getString(i);
                        mSearchSuggestDatas.add(suggestData);
                    }
                    // With no results the adapter is not switched, so the list keeps whichever
                    // adapter it had.
                    if (mSearchSuggestDatas.size() > 0) {
                        mSearchSuggestAdapter.notifyDataSetChanged();
                        listView.setAdapter(mSearchSuggestAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors are logged and also sent to Bugly crash reporting.
                    CrashReport.postCatchedException(e);
                }
            }
        }
    }
}
