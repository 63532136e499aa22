/*
 * A fragment whose view is a layout holding a horizontal RecyclerView, filled by
 * ProductRelatedShowOrderViewTypeHelper.RelatedShowOrderAdapter. onCreateView inflates the layout
 * and passes it to setRootView before calling initUI, because initRecyclerView looks views up
 * through mRootView. The fragment reports itself to statistics under the name "sampleFragment". A
 * nested static listener checks data loaded by a BaseCommDataParser and returns a status code for
 * the UI update.
 */
package com.tordevan.base.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tordevan.ProductRelatedShowOrderViewTypeHelper;
import com.tordevan.R;
import com.tordevan.SampleItemViewTypeHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewFragment extends BaseFragment.BaseFragmentWithStatistics {
    private LinearLayoutManager                          mLayoutManager       = null;
    private GridView                                     mGrid                = null;
    private VarietyTypeAdapter mGridAdapter = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent   = null;


    private ItemViewTypeHelperManager                    mTypeHelperManager   = null;
    //////////////////////////////////////////////////////////////////////////////////////////////
    //life cycle function
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.post_detail_related_show_order_block, container, false);
        setRootView(v);
        initUI();
        return v;
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam ret = new BaseFragment.ReportParam();
        ret.mName = "sampleFragment";
        return ret;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //UI function
    private void initUI() {
        initRecyclerView();
    }

    private void initRecyclerView() {

        RecyclerView mRecyclerView = (RecyclerView)mRootView.findViewById(R.id.recyclerView);
        // Fixed size tells RecyclerView that changes to the adapter's contents do not change its
        // own dimensions, so it can skip re-measuring itself.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        // HORIZONTAL lays the items out in a single row that scrolls sideways.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(new ProductRelatedShowOrderViewTypeHelper.RelatedShowOrderAdapter(getActivity()));

    }

    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfContent = new SampleItemViewTypeHelper(getActivity(), R.layout.bonus_points_mall_product_item);
            mTypeHelperManager.addType(mViewTypeOfContent);
        }
        return mTypeHelperManager;
    }

    private void initGridView() {
        mGrid = (GridView) mRootView.findViewById(R.id.gv_content);
        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mGrid.setAdapter(mGridAdapter);
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
        for (int i = 0; i < 16; i ++) {

            SampleItemViewTypeHelper.SampleItemInfo productItem = new SampleItemViewTypeHelper.SampleItemInfo();
            productItem.mItemViewTypeHelper = mViewTypeOfContent;
            data.add(productItem);
        }
        return data;
    }


    public static class OrderFillingReaderListener extends InfoReaderListener {
        public OrderFillingReaderListener(PageInfoReader pageInfoReader, DataParser dataParser) {
            super(pageInfoReader, dataParser);
        }

        @Override
        public int updateUIInfo(DataParser dataParser) {
            // The listener expects to be called only after the parser's status has reached
            // InfoStatus_Loaded.
            Debuger.Assert(dataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

            // Returns 2 when the parser reports failure or getJsonData throws, 0 otherwise.
            int ret = 0;

            // The cast assumes the parser passed in is a BaseCommDataParser, and any other
            // DataParser throws ClassCastException here.
            BaseCommDataParser parser = (BaseCommDataParser) dataParser;

            if (!parser.isSuccessed()) {
                ret = 2;
            } else {
                try {
                    // The returned data is not kept, so the call serves only to detect a parse
                    // failure, which turns the result into 2.
                    parser.getJsonData();
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = 2;
                }
            }
            return ret;
        }
    }

}
