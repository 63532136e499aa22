/*
 * Shows a country picker inside a view supplied by the caller. The constructor binds a ListView
 * and a dismiss area, hides the root, and wires the clicks; requestData then sends a GET to the
 * given URL through CountryDataRequestHelper. The reply's "data" object is parsed into
 * RegisterCountryModel entries. These are kept in mCountryDatas, passed to an optional
 * load-complete callback, and turned into one "name(enName)" text row each for the adapter. A row
 * click hands the model at the same position to the caller's listener and hides the picker, so
 * mCountryDatas and the adapter rows must keep the same order.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.PinYinSortUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCountry {

    private Context mContext;

    private View mRootView;
    private View mControlView;
    private ListView mListView;

    private OnCountryDataLoadComplete mDataLoadComplete = null;
    private OnSelectCountryItemClickListener mItemClickListener;
    private VarietyTypeAdapter mListAdapter = null;
    /**
     * Parsed country models, rebuilt on each reply. The click handler indexes this list by row
     * position, so it must hold exactly one entry per adapter row, in the same order.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mCountryDatas = null;

    private ItemViewTypeHelperManager mTypeHelperManager = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
    /**
     * Kept as a field so the request helper's weak reference to it stays reachable for as long as
     * this picker is.
     */
    private CountryDataListener mCountryDataListener = null;
    private String mLoadUrl;

    /**
     * root must contain list_selectCountry and register_select_country_control. clickListener is
     * called on every row click with no null check.
     */
    public SelectCountry(Context context, String url, View root, OnSelectCountryItemClickListener clickListener) {
        mContext = context;
        mLoadUrl = url;
        mItemClickListener = clickListener;
        mRootView = root;
        initView(mRootView);
        initListener();
    }

    /**
     * Each call makes a new helper. The reply arrives later through CountryDataListener and
     * replaces the list contents, so repeated calls simply reload.
     */
    public void requestData() {
        CountryDataRequestHelper helper = new CountryDataRequestHelper();
        helper.setReceivedDataListener(getCountryDataListener());
        helper.postRequest(mLoadUrl);
    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.list_selectCountry);
        mControlView = root.findViewById(R.id.register_select_country_control);
        mCountryDatas = new ArrayList<>();
        // Arguments are evaluated left to right, so getItemViewTypeHelperManager() sets
        // mViewTypeOfContent before it is read as the last argument. mCountryDatas is still empty
        // here, so the adapter starts with no rows.
        mListAdapter = new VarietyTypeAdapter(mContext, getItemViewTypeHelperManager(), getCountryData(mCountryDatas, mViewTypeOfContent));
        mListView.setAdapter(mListAdapter);
        root.setVisibility(View.GONE);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mCountryDatas directly, which works because getCountryData
                // emits one row per model in the same order; obj is a RegisterCountryModel.
                mItemClickListener.onItemClick(parent, view, position, mCountryDatas.get(position));
                dismiss();
            }
        });

        mControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void hideControlView() {
        mControlView.setVisibility(View.GONE);
    }

    /**
     * Builds the manager lazily with a single text row type. initView relies on its side effect of
     * setting mViewTypeOfContent.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfContent = new CommonTextItemViewTypeHelper(mContext, R.layout.select_country_item);
            mTypeHelperManager.addType(mViewTypeOfContent);
        }
        return mTypeHelperManager;
    }

    /**
     * Maps each model to a display row whose text is name followed by enName in parentheses: name
     * "Peru" and enName "Peru" give "Peru(Peru)". Every element must be a RegisterCountryModel or
     * the cast throws. A null or empty input yields a new empty list.
     */
    public static List<ItemViewTypeHelperManager.ItemViewData> getCountryData(List<ItemViewTypeHelperManager.ItemViewData> countryDatas, ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeHelper) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
        if (countryDatas != null && countryDatas.size() > 0) {
            for (int i = 0; i < countryDatas.size(); i++) {
                CommonTextItemViewTypeHelper.TextItem item = new CommonTextItemViewTypeHelper.TextItem();
                RegisterCountryModel model = (RegisterCountryModel) countryDatas.get(i);
                item.mText = model.name + "(" + model.enName + ")";
                item.mItemViewTypeHelper = viewTypeHelper;
                data.add(item);
            }
        }
        return data;
    }

    public void show(){
        mRootView.setVisibility(View.VISIBLE);
    }

    public void dismiss(){
        mRootView.setVisibility(View.GONE);
    }

    public void setDataLoadComplete(OnCountryDataLoadComplete loadComplete) {
        this.mDataLoadComplete = loadComplete;
    }

    /**
     * One country from the reply. The sort interfaces read name as the Chinese string and enName
     * as the English string.
     */
    public static class RegisterCountryModel extends ItemViewTypeHelperManager.ItemViewData implements PinYinSortUtils.PinYinDataProvider, DataToSort {
        public int id;
        public String status;
        public String createTime;
        public String updateTime;
        public String name;
        public String enName;
        public String localName;
        public String code;
        public String areaCode;
        public String countryImageUrl;

        public boolean isSelected = false;

        @Override
        public String getChineseString() {
            return name;
        }

        @Override
        public String getEnglishString() {
            return enName;
        }
    }

    /**
     * Reads the "countries" array into models, copying the "flag" field into countryImageUrl.
     * Every listed key is required. A missing key throws, the exception is printed, and the models
     * parsed before the failing entry are returned, so a bad third entry yields a list of two.
     * Null input or a missing array returns an empty list.
     */
    public static List<ItemViewTypeHelperManager.ItemViewData> updateCountryData(JSONObject jsonData, ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeHelper) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            JSONObject item;
            JSONArray jsonArray = jsonData.getJSONArray("countries");
            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.getJSONObject(i);
                RegisterCountryModel model = new RegisterCountryModel();
                model.id = item.getInt("id");
                model.status = item.getString("status");
                model.createTime = item.getString("createTime");
                model.updateTime = item.getString("updateTime");
                model.name = item.getString("name");
                model.enName = item.getString("enName");
                model.localName = item.getString("localName");
                model.code = item.getString("code");
                model.areaCode = item.getString("areaCode");
                model.countryImageUrl = item.getString("flag");

                // The caller here passes null, since these models are data only and the display
                // rows come from getCountryData.
                model.mItemViewTypeHelper = viewTypeHelper;
                data.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private CountryDataListener getCountryDataListener() {
        if (mCountryDataListener == null) {
            mCountryDataListener = new CountryDataListener();
        }
        return mCountryDataListener;
    }

    public class CountryDataListener implements CountryDataRequestHelper.ReceivedDataListener {
        @Override
        public void onReceived(JSONObject jsonData) {
            // Replaces rather than appends, so the list holds only the latest reply.
            mCountryDatas = SelectCountry.updateCountryData(jsonData, null);
            if (mDataLoadComplete != null) {
                mDataLoadComplete.onComplete(getCountryModelList(mCountryDatas));
            }

            mListAdapter.setListData(getCountryData(mCountryDatas, mViewTypeOfContent));
            mListAdapter.notifyDataSetChanged();
        }
    }

    public static interface OnCountryDataLoadComplete {
        public void onComplete(List<RegisterCountryModel> list);
    }

    public static interface OnSelectCountryItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, Object obj);
    }

    /**
     * Casts each entry, so data must be non-null and hold only RegisterCountryModel instances. An
     * empty list gives an empty result.
     */
    public static List<RegisterCountryModel> getCountryModelList(List<ItemViewTypeHelperManager.ItemViewData> data) {
        List<RegisterCountryModel> countryData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            RegisterCountryModel model = (RegisterCountryModel) data.get(i);
            countryData.add(model);
        }
        return countryData;
    }

    public static interface DataToSort {
        public String getEnglishString();
    }

    public static class CountryDataRequestHelper {
        /**
         * Starts with an empty reference, so onResponse ignores replies until a listener is set.
         * Being weak, it does not keep the listener alive by itself.
         */
        private WeakReference<ReceivedDataListener> mListenerRef = new WeakReference<ReceivedDataListener>(null);

        public void setReceivedDataListener(ReceivedDataListener l) {
            mListenerRef = new WeakReference<ReceivedDataListener>(l);
        }

        public int postRequest(String loadUrl) {
            new JSONObject();
            // Sent as a GET with no body. The reply goes to a new CommonReaderListener, which
            // reads this helper's listener only when the reply arrives. The return value is always
            // 0.
            PostRequestHelper.postJsonInfo(Request.Method.GET, loadUrl, new CommonReaderListener(), null, false);
            return 0;
        }

        public interface ReceivedDataListener {
            void onReceived(JSONObject jsonData);
        }

        public class CommonReaderListener implements Response.Listener<JSONObject> {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (mListenerRef.get() != null) {
                        BaseCommDataParser baseParser = new BaseCommDataParser();
                        // A nonzero parse result counts as a server error and its message is shown
                        // as a toast; only a zero result passes the "data" object on. A missing
                        // "data" key throws and is printed, so no callback runs.
                        if (baseParser.parse(response) != 0) {
                            baseParser.getErrorCode();
                            InformationBox.getInstance().Toast(GlobalInfo.getInstance().getApplicationContext(), baseParser.getMessage());
                        } else {
                            mListenerRef.get().onReceived(response.getJSONObject("data"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
