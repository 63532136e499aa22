/*
 * Shows a grid of sixteen placeholder items. onCreateView inflates the layout, registers it as the
 * root view, and builds a grid adapter from a lazily created helper manager that holds one
 * view-type helper for a fixed item layout. A nested listener checks a loaded parser and reports 2
 * on failure and 0 otherwise.
 */
package com.tordevan.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tordevan.R;
import com.tordevan.SampleItemViewTypeHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;

import java.util.ArrayList;
import java.util.List;

public class SampleFragment extends BaseFragment.BaseFragmentWithStatistics {
    private GridView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sample, container, false);
        // The inflated view is registered before initUI runs, because the grid lookup in
        // initGridView goes through mRootView rather than v.
        setRootView(v);
        initUI();
        return v;
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        // 设置需要的统计信息 要求尽量简洁 易读 以便 日志的生成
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

    /**
     * Built once: the first call also creates mViewTypeOfContent and registers it as the manager's
     * only type, and later calls return the same manager without making a new helper.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();

            mViewTypeOfContent = new SampleItemViewTypeHelper(getActivity(),
                    R.layout.bonus_points_mall_product_item);

            mTypeHelperManager.addType(mViewTypeOfContent);

        }
        return mTypeHelperManager;
    }

    private void initGridView() {
        mGrid = (GridView) mRootView.findViewById(R.id.gv_content);

        // Java evaluates arguments left to right, so getItemViewTypeHelperManager() sets
        // mViewTypeOfContent before getGridData() copies it into each item. Swapping the two would
        // leave every item's helper null.
        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(),
                getGridData());

        mGrid.setAdapter(mGridAdapter);
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> data =
                new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        // Sixteen identical items with no content fields set, all sharing the single helper.
        for (int i = 0; i < 16; i++) {
            SampleItemViewTypeHelper.SampleItemInfo productItem =
                    new SampleItemViewTypeHelper.SampleItemInfo();

            productItem.mItemViewTypeHelper = mViewTypeOfContent;
            data.add(productItem);
        }
        return data;
    }

    public static class OrderFillingReaderListener extends InfoReaderListener {
        public OrderFillingReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            int rt = 0;
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
            BaseCommDataParser orderParser = (BaseCommDataParser) parser;
            if (!orderParser.isSuccessed())
                return 2;

            try {
                orderParser.getJsonData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rt;
        }
    }

}
