/*
 * Shows the user's account balance and a history grid. onCreateView builds the grid with an empty
 * two-type adapter (a prompt row and history rows), registers this fragment with the
 * MyBalanceDataCache singleton and asks it to reload. When the reader finishes,
 * MyBalanceReaderListener.updateUIInfo gets the registered fragment back from the cache and, on
 * success, passes the JSON to updateMyBalanceInfo. That method parses the JSON into a new
 * MyBalanceInfo, rebuilds the grid rows (prompt first, then records) and sets the total text.
 * onDetach sets the cache's fragment to null, so a late reader callback skips all view work.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的余额
 */
public class MyBalanceFragment extends BaseFragment {
    private GridView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;
    /**
     * Both helpers are created lazily in getItemViewTypeHelperManager. updateMyBalanceInfo
     * attaches mViewTypeOfHistoryItem to every parsed record, so initGridView must have run before
     * any response is parsed.
     */
    ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfHistoryItem = null;
    ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfPrompt = null;
    ItemViewTypeHelperManager mTypeHelperManager = null;
    /**
     * The same list is cleared and refilled on every update and then handed to the adapter with
     * setListData.
     */
    public List<ItemViewTypeHelperManager.ItemViewData> mCompositeData = new ArrayList<>();
    private MyBalanceInfo mMyBalanceInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_balance, container, false);
        setRootView(rootView);
        initUI();

        // The fragment is registered before the reload so that MyBalanceReaderListener can fetch
        // it with getFragment when the data arrives.
        MyBalanceDataCache dataCache = MyBalanceDataCache.getInstance();
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());

        return rootView;
    }

    @Override
    protected void onReload() {
        // Repeats the onCreateView sequence: re-register, force a fresh load, then refresh the UI
        // from the cache.
        MyBalanceDataCache dataCache = MyBalanceDataCache.getInstance();
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        handleBackFromLogin();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        // With the fragment cleared, MyBalanceReaderListener finds null, returns 1 and does not
        // touch the detached views.
        MyBalanceDataCache.getInstance().setFragment(null);
        super.onDetach();
    }

    private void initUI() {
        initGridView();
    }

    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        // Built only once. The prompt type is added before the history type, and both are created
        // with the current activity as context.
        if (null == mTypeHelperManager) {
            mTypeHelperManager = new ItemViewTypeHelperManager();

            mViewTypeOfPrompt = new BalancePromptItemViewTypeHelper(getActivity(), R.layout.balance_prompt_grid_item);
            mTypeHelperManager.addType(mViewTypeOfPrompt);

            mViewTypeOfHistoryItem = new MyBalanceHistoryItemViewTypeHelper(getActivity(), R.layout.balance_history_grid_item);
            mTypeHelperManager.addType(mViewTypeOfHistoryItem);
        }

        return mTypeHelperManager;
    }

    private void initGridView() {
        mGrid = (GridView) mRootView.findViewById(R.id.gv_history);
        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mGrid.setAdapter(mGridAdapter);
    }

    /**
     * The grid starts with no rows and is filled only by updateCompositeContent after data
     * arrives.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        return new ArrayList<>();
    }

    private void updateCompositeContent() {
        // The first row is always the prompt row; a ProductItemInfo object serves only as its
        // carrier. For example, 3 parsed records give 4 grid rows, and no data still gives 1 row.
        mCompositeData.clear();
        TestImageListItemViewHelper.ProductItemInfo data = new TestImageListItemViewHelper.ProductItemInfo();
        data.mItemViewTypeHelper = mViewTypeOfPrompt;
        mCompositeData.add(data);

        if (mMyBalanceInfo != null) {
            if (mMyBalanceInfo.mHistoryList.size() > 0) {
                mCompositeData.addAll(mMyBalanceInfo.mHistoryList);
            }
        }

        // mGridAdapter is created in initGridView, so this method must not run before
        // onCreateView.
        mGridAdapter.setListData(mCompositeData);
        mGridAdapter.notifyDataSetChanged();
    }

    public static class MyBalanceInfo {
        public List<MyBalanceHistoryItemViewTypeHelper.MyBalanceHistoryItem> mHistoryList = new ArrayList<>();
        /**
         * 总金额
         */
        public String mTotalBalance;

        public MyBalanceInfo() {

        }
    }

    public static class BalancePromptItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

        public BalancePromptItemViewTypeHelper(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public View createItemView() {
            return super.createItemView();
        }

        @Override
        public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        }
    }

    /**
     * Builds into a fresh MyBalanceInfo and replaces the old one even if parsing stops partway.
     * Records parsed before the failure are kept and later ones are dropped. If "balance" is
     * missing, mTotalBalance stays null, Double.valueOf below throws, and the caller's catch
     * absorbs it.
     */
    private void updateMyBalanceInfo(JSONObject jsonData) {
        MyBalanceInfo balanceInfo = new MyBalanceInfo();
        try {
            balanceInfo.mTotalBalance = jsonData.getString("balance");
            JSONArray jsonRecordList = jsonData.getJSONArray("balanceRecords");
            for (int i = 0; i < jsonRecordList.length(); i++) {
                JSONObject jsonRecord = jsonRecordList.getJSONObject(i);
                MyBalanceHistoryItemViewTypeHelper.MyBalanceHistoryItem data = new MyBalanceHistoryItemViewTypeHelper.MyBalanceHistoryItem();
                // This helper reference lets the adapter pick the history layout for the record.
                data.mItemViewTypeHelper = mViewTypeOfHistoryItem;
                data.mTime = jsonRecord.getLong("updateTime");
                data.mBrief = jsonRecord.getString("changeDesc");
                // userMoney is read as an int and passed to the money formatter unscaled when the
                // row is drawn.
                data.mValue = jsonRecord.getInt("userMoney");
                data.mType = jsonRecord.getInt("type");
                balanceInfo.mHistoryList.add(data);
                Debuger.printfLog(String.format("%s%d", data.mBrief, data.mValue));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaced after the try block, so a failed parse still swaps in the partial result and
        // refreshes the grid.
        mMyBalanceInfo = balanceInfo;
        updateCompositeContent();

        TextView tvBalance = (TextView) mRootView.findViewById(R.id.tv_totalAmount);
        // The balance string is scaled by 100 and rounded to the nearest integer before formatting. For
        // example, "12.5" becomes 1250. History amounts (userMoney) go to the same formatter
        // unscaled.
        String displayValue = Utility.getInstance().getMoneyFormatText((int) Math.round(Double.valueOf(balanceInfo.mTotalBalance)*100));
        tvBalance.setText(displayValue);
    }

    public static class MyBalanceReaderListener extends InfoReaderListener {
        public MyBalanceReaderListener(PageInfoReader infoReader, DataParser dataParser) {
            super(infoReader, dataParser);
        }

        @Override
        public int updateUIInfo(DataParser dataParser) {
            MyBalanceFragment targetFragment = (MyBalanceFragment) MyBalanceDataCache.getInstance().getFragment();
            int netStatus = 1;
            if (null != targetFragment) {
                boolean bNotify = (DataParser.InfoStatus_Loaded == dataParser.mInfoStaus);
                // Expects mInfoStaus to be InfoStatus_Loaded at this point. The assert only reports a
                // mismatch; execution continues either way.
                Debuger.Assert(bNotify);
                Debuger.printfLog("MyBalanceReaderListener::updateUIInfo");
                // The cast assumes every parser given to this listener is a BaseCommDataParser.
                BaseCommDataParser baseDataParser = (BaseCommDataParser) dataParser;
                if (!baseDataParser.isSuccessed()) {
                    netStatus = 2;
                } else {
                    try {
                        JSONObject jsonData = baseDataParser.getJsonData();
                        targetFragment.updateMyBalanceInfo(jsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set to 0 even when updateMyBalanceInfo threw, because the exception is only
                    // printed.
                    netStatus = 0;
                }
            }
            return netStatus;
        }
    }
}
