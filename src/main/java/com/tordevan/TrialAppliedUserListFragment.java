/*
 * Shows users who applied for a trial in a single-column pull-to-refresh grid. onCreateView builds
 * the grid with an empty adapter, binds the shared TrialAppliedUserListDataCache to this fragment
 * and forces a reload. When data arrives, the static TrialAppliedUserReaderListener finds this
 * fragment through the cache and passes the JSON body in. updateUserData turns each entry of
 * "users" into a row. It replaces the whole list, or appends to it when loadNextPage has set
 * mIsLoadDataByPullRefresh, and that flag ties a next-page request to the response that follows
 * it.
 */
package com.tordevan;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrialAppliedUserListFragment extends BaseFragment.BaseFragmentWithStatistics {

    private GridView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;
    /**
     * Assigned to every parsed item so the adapter renders it with the all_praise_user_list_item
     * layout; set in getItemViewTypeHelperManager.
     */
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;

    private ItemViewTypeHelperManager mTypeHelperManager = null;
    /**
     * Chooses append versus replace in updateUserData, which clears it after appending.
     */
    private boolean mIsLoadDataByPullRefresh = false;
    private PullToRefreshGridView mPullRefreshGridView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trial_applied_user_list, container, false);

        setRootView(v);
        // The grid and adapter are built before the cache is bound and reloaded, because
        // updateUserList writes to mGridAdapter.
        initUI();
        TrialAppliedUserListDataCache dataCache = TrialAppliedUserListDataCache.getInstance();
        // Binding lets the static reader listener find this fragment through getFragment().
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        dataCache.updateUIInfo(
                getActivity());

        return v;
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam param = new BaseFragment.ReportParam();
        param.mName = "sampleFragment";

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
        initGridView();
    }

    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        // Built once; it also sets mViewTypeOfContent, which initGridView thus sets before any
        // data is parsed.
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfContent = new AllUserListItemViewTypeHelper(
                    getActivity(), R.layout.all_praise_user_list_item);
            mTypeHelperManager.addType(mViewTypeOfContent);
        }
        return mTypeHelperManager;
    }

    private void loadNextPage() {
        TrialAppliedUserListDataCache dataCache = TrialAppliedUserListDataCache.getInstance();
        // Example: with current page 1, page 2 is requested.
        int nextPage = dataCache.getCurrentPage() + 1;
        dataCache.setCurrentPage(nextPage);
        dataCache.forceReload();
        dataCache.updateUIInfo(
                getActivity());

        // Set after the request is issued, so the response path appends instead of replacing.
        mIsLoadDataByPullRefresh = true;
    }

    private void initGridView() {
        mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.gv_content);

        mGrid = mPullRefreshGridView.getRefreshableView();

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Debuger.printfLog("================ pull to refresh ================");
                loadNextPage();
                mIsLoadDataByPullRefresh = true;
            }
        });
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        // Colour 0 is fully transparent ARGB, so tapped rows show no highlight.
        mGrid.setSelector(new ColorDrawable(0));
        mGrid.setNumColumns(1);

        mGridAdapter = new VarietyTypeAdapter(getActivity(),
                getItemViewTypeHelperManager(), getGridData());
        mGrid.setAdapter(mGridAdapter);

    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        return data;
    }

    private void updateTrialAppliedUsersData(JSONObject jsonData) {

        try {
            updateUserData(jsonData, "users");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUserList(List<ItemViewTypeHelperManager.ItemViewData> list) {
        mGridAdapter.setListData(list);
        mGridAdapter.notifyDataSetChanged();
    }
    private int updateUserData(JSONObject jsonData, String tagName) {
        Debuger.printfLog(">>>>>>>>>>> updateUserData >>>>>>>>");
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            JSONArray jsonArray = jsonData.getJSONArray(tagName);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                // Entries for which fillUserData returns null are skipped.
                PersonalCenterFragment.BaseUserInfo item = AllPraiseUserListFragment.fillUserData(jsonItem);
                if (item != null) {
                    item.mItemViewTypeHelper = mViewTypeOfContent;
                    Debuger.printfLog(item.mNickName);
                    data.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result during a next-page load shows the no-more-data message.
        if (data.size() == 0 && mIsLoadDataByPullRefresh) {

            String errorMsg = mIsLoadDataByPullRefresh ? getActivity().getString(R.string
                    .orders_list_no_more_data) : getActivity().getString(R.string.orders_list_no_data);
            InformationBox.getInstance().Toast(getActivity(), errorMsg);
        }

        if (mIsLoadDataByPullRefresh) {
            // Example: 10 rows shown and 10 new ones gives 20 rows in the adapter's own list.
            List<ItemViewTypeHelperManager.ItemViewData> list = mGridAdapter.getListData();
            list.addAll(data);
            updateUserList(list);
            mIsLoadDataByPullRefresh = false;
            // The flag is cleared and the refresh indicator is stopped only on this append path.
            mPullRefreshGridView.onRefreshComplete();
        } else {
            // An initial or forced load replaces all rows.
            updateUserList(data);
        }
        return 0;
    }

    /**
     * Static so the cache can build it without a fragment instance; it reaches the fragment
     * through the cache singleton.
     */
    public static class TrialAppliedUserReaderListener extends InfoReaderListener {

        public TrialAppliedUserReaderListener(PageInfoReader reader,
                                              DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            // 0: 成功, 1: 界面不存在, 2: 出错
            int result = 1;
            // 只有成功时可能进来
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);

            Debuger.printfLog("TrialAppliedUserReaderListener::updateUIInfo");
            // If no fragment is bound, the result stays 1.
            TrialAppliedUserListFragment fragment = (TrialAppliedUserListFragment) TrialAppliedUserListDataCache
                    .getInstance().getFragment();
            if (fragment != null) {

                BaseCommDataParser comParser = (BaseCommDataParser) parser;
                // A failed parse gives 2; an exception while updating the UI is only logged, and
                // the result is still 0.
                if (!comParser.isSuccessed()) {
                    result = 2;
                } else {
                    try {
                        JSONObject body = comParser.getJsonData();
                        fragment.updateTrialAppliedUsersData(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    result = 0;
                }
            }
            return result;
        }
    }
}
