/*
 * Builds a search panel that shows saved search history or server suggestions in one list, and
 * opens a product list for a chosen keyword. Typing drives it: any non-empty edit requests
 * suggestions for that exact text, and emptying the field shows the history again. A suggestion
 * response is applied only if the field still holds the text it was requested for. History and
 * suggestions share one adapter whose list is swapped, and the clear-history footer is attached
 * only while history is shown. The keyboard search action and a tap on a non-empty entry both save
 * the keyword to history, put it in the product list cache and push a new product list fragment.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.ProductListDataCache;
import com.tordevan.ProductListFragment;
import com.tordevan.R;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VarietyHomeSearchView extends LinearLayout implements TextWatcher {

    private LinearLayout mSearchBarLeft;

    private TextView mSearchText;

    private EditText mSearchKeywordEdit;

    private TextView mNoneHistoryText;

    private ListView mSearchList;

    private View mClearHistoryText;

    private SearchAdapter mSearchAdapter;

    private Context mContext;

    public VarietyHomeSearchView(Context context) {
        super(context);
        init(context);
    }

    public VarietyHomeSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout is inflated without a parent, so addView supplies its size. Listeners are wired
     * before initData because historyShow needs the list and the footer view to exist.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View rootView = inflater.inflate(R.layout.view_variety_home_search, null);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        mSearchKeywordEdit = (EditText) rootView.findViewById(R.id.et_searchWord);
        mSearchKeywordEdit.addTextChangedListener(this);

        mSearchList = (ListView) rootView.findViewById(R.id.list_search);
        mNoneHistoryText = (TextView) rootView.findViewById(R.id.text_search_history_none);
        // The footer is only inflated here; historyShow attaches it to the list when there is
        // history to clear.
        mClearHistoryText = inflater.inflate(R.layout.variety_home_search_footer, null);

        mSearchText = (TextView) rootView.findViewById(R.id.tv_search);
        mSearchBarLeft = (LinearLayout) rootView.findViewById(R.id.layout_category);

        initListener();
        initData();
    }

    public LinearLayout getLeftView() {
        return mSearchBarLeft;
    }
    public TextView getRightView() {
        return mSearchText;
    }

    private void initListener() {
        // After the stored history is cleared, historyShow reads it again, so the empty-history
        // text replaces the list.
        mClearHistoryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空历史数据
                GlobalInfo.getInstance().clearSearchHistory(VarietyHomeSearchView.this.getContext());
                historyShow();
            }

        });

        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // 有数据
                if (mSearchAdapter != null && mSearchAdapter.getData() != null
                        && mSearchAdapter.getCount() > 0) {

                    String text = mSearchAdapter.getItem(position);

                    // An empty entry gets the same prompt as an empty keyword in startSearch.
                    if (text.length() == 0) {
                        String prompt = v.getContext().getString(R.string.no_search_word_prompt);
                        InformationBox.getInstance().Toast(v.getContext(), prompt);
                    } else {
                        // The same steps as startSearch, but the tapped entry is used instead of
                        // the field text.
                        GlobalInfo.getInstance().saveSearchHistory(VarietyHomeSearchView.this.getContext(),
                                mSearchAdapter.getItem(position));
                        ProductListDataCache.getInstance().setSearchText(text);
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(),
                                new ProductListFragment());
                    }

                }

            }
        });

        mSearchKeywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                // Returning true consumes every editor action, including the non-search ones, so
                // none of them falls through to default handling.
                return true;
            }
        });
    }

    /**
     * VISIBLE focuses the field and opens the keyboard after 100 ms, and GONE closes it; INVISIBLE
     * does neither. new Handler() binds to the calling thread's looper, so this must run on a
     * looper thread such as the UI thread.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            mSearchKeywordEdit.requestFocus();

            Handler handler = new Handler();
            // 延迟处理
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // 显示输入法
                    GlobalInfo.getInstance().showSoftInputMethod(VarietyHomeSearchView.this.getContext());

                }

            }, 100);
        } else if(visibility == GONE) {
            GlobalInfo.getInstance().hideSoftInput(getContext(), mSearchText);
        }
    }

    private void initData() {
        historyShow();
    }

    /**
     * Only an empty string is rejected here. A keyword of spaces such as "  " passes and is saved
     * and searched as typed.
     */
    public void startSearch() {
        String text = mSearchKeywordEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            String prompt = getContext().getString(R.string.no_search_word_prompt);
            InformationBox.getInstance().Toast(getContext(), prompt);
        } else {
            GlobalInfo.getInstance().saveSearchHistory(getContext(), text);

            ProductListDataCache.getInstance().setSearchText(text);
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(getContext(), new ProductListFragment());
        }
    }

    private class MySearchButtonClickListener implements OnClickListener {

        public MySearchButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            startSearch();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private void getSearchSuggest(String text) {
        // The single-argument URLEncoder.encode uses the platform default charset; for example
        // "red shoes" becomes keyword=red+shoes.
        String strUrlApi = String.format("search/suggest?keyword=%s", URLEncoder.encode(text));
        // The listener carries the requested text so that stale responses can be recognised.
        PostRequestHelper.postJsonInfo(Request.Method.GET, strUrlApi,
                new GetSearchSuggestListener(text), null);
    }

    /**
     * Fires once per edit, so typing "abc" sends three suggestion requests, one each for "a", "ab"
     * and "abc".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            getSearchSuggest(s.toString());
        } else if (s.length() == 0) {
            historyShow();
        }
    }

    /**
     * Applies one suggestion response. mKey is the text the request was made for.
     */
    private class GetSearchSuggestListener implements Response.Listener<JSONObject> {
        private String mKey;

        public GetSearchSuggestListener(String key) {
            mKey = key;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Responses can arrive out of order. If "a" comes back after the field already reads
            // "ab", it is dropped, so older suggestions never overwrite newer ones.
            if (!mKey.equals(mSearchKeywordEdit.getText().toString())) {
                return;
            }

            BaseCommDataParser baseParser = new BaseCommDataParser();

            // A nonzero parse result counts as a failed request, and the parser's message is shown
            // instead of any suggestions.
            if (baseParser.parse(response) != 0) {
                InformationBox.getInstance().Toast(getContext(), baseParser.getMessage());
            } else {
                try {

                    JSONObject dataJson = response.getJSONObject("data");
                    JSONArray jsonArray = dataJson.getJSONArray("suggests");

                    // 获取搜索关键词
                    List<String> suggests = new ArrayList<>();
                    // The typed text goes into row 0, so a tap there searches exactly what was
                    // typed. It equals mKey because of the check above.
                    suggests.add(0, mSearchKeywordEdit.getText().toString());
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        suggests.add(jsonArray.getString(i));
                    }

                    // 显示搜索关键词
                    mNoneHistoryText.setVisibility(View.GONE);
                    mSearchList.setVisibility(View.VISIBLE);
                    // Clearing history has no meaning for suggestions, so the footer is removed;
                    // historyShow adds only this one footer.
                    if (mSearchList.getFooterViewsCount() > 0) {
                        mSearchList.removeFooterView(mClearHistoryText);
                    }
                    setSearchListShow(suggests);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The adapter is created on first use and reused afterwards. It keeps the given list by
     * reference rather than a copy.
     */
    private void setSearchListShow(List<String> history) {
        if (mSearchAdapter == null) {
            mSearchAdapter = new SearchAdapter(getContext(), history);

            mSearchList.setAdapter(mSearchAdapter);
        } else {
            mSearchAdapter.setData(history);
        }
    }

    /**
     * An empty history hides the list and shows the "none" text. Otherwise the footer is added
     * only if the list has no footer yet, so repeated calls never stack footers.
     */
    private void historyShow() {
        List<String> history = GlobalInfo.getInstance().getSearchHistory(getContext());

        if (history.size() == 0) {
            mNoneHistoryText.setVisibility(View.VISIBLE);
            mSearchList.setVisibility(View.GONE);
        } else {
            mNoneHistoryText.setVisibility(View.GONE);
            mSearchList.setVisibility(View.VISIBLE);
            if (mSearchList.getFooterViewsCount() == 0) {
                mSearchList.addFooterView(mClearHistoryText);
            }
            setSearchListShow(history);
        }
    }

    public void searchHistoryHide() {
        mSearchText.setText("");
        mSearchText.setBackgroundResource(R.drawable.icon_search);
        // Cleared first: clearing the field shows the history again through onTextChanged.
        mSearchKeywordEdit.setText("");
        // Hiding happens after the clear, so it overrides the visibility that historyShow just
        // set.
        mSearchList.setVisibility(View.GONE);
        mNoneHistoryText.setVisibility(View.GONE);

        // The keyboard is closed through the edit field's window.
        GlobalInfo.getInstance().hideSoftInput(getContext(), mSearchKeywordEdit);
    }

    /**
     * Shows plain strings, whether history or suggestions, one text row each; setData swaps the
     * list and refreshes the rows.
     */
    private class SearchAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private List<String> mHistories;

        public SearchAdapter(Context context, List<String> history) {
            mHistories = history;
            mInflater = LayoutInflater.from(context);
        }

        public List<String> getData() {
            return mHistories;
        }

        public void setData(List<String> history) {
            mHistories = history;
            notifyDataSetChanged();
        }

        public void addData(List<String> history) {
            mHistories.addAll(history);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mHistories.size();
        }

        @Override
        public String getItem(int position) {
            return mHistories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new row is inflated only when ListView has no recycled one. The holder is stored
            // in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.variety_home_search_list_item, null);
                holder = new ViewHolder();

                holder.name = (TextView) convertView.findViewById(R.id.text_search_key);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(mHistories.get(position));

            return convertView;
        }

        private class ViewHolder {

            private TextView name;
        }

    }
}
