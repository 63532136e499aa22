/*
 * Shows the seller-handling stage of a refund. onCreateView inflates the layout, registers it as
 * the root view, and initUI builds a RefundProgress fixed at step 1 from the cache's refund-back
 * flag, then shows the cached history's process result. The cancel control opens the
 * logistics-filling fragment in a new activity and reports a click event. A nested reader listener
 * checks a loaded response's success flag and returns a status code.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;

public class RefundSellerHandlingFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_refund_seller_handling,
                container, false);
        // Runs before initUI, which looks up views through mRootView.
        setRootView(v);
        initUI();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private RefundProgress mProgressStatus = null;

    private void initUI() {
        View view = mRootView.findViewById(R.id.tv_cancel);
        view.setOnClickListener(new CancelOnClickListener());

        View viewOfProgressStatus = mRootView.findViewById(R.id.layout_progressStatus);
        RefundSellerHandlingDataCache cache = RefundSellerHandlingDataCache.getInstance();
        // Step 1 is the second step, so the first is hidden and this one highlighted.
        mProgressStatus = new RefundProgress(viewOfProgressStatus, 1, cache.isRefundBack());

        TextView tv = (TextView)mRootView.findViewById(R.id.tv_progress_text);
        // Throws NullPointerException if the cache's history was never set.
        tv.setText(cache.getBackOrderHistory().mProcessResult);
    }

    public static class OrderFillingReaderListener extends InfoReaderListener {
        public OrderFillingReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        // 返回 2 表示请求失败，0 表示无需更新界面
        @Override
        public int updateUIInfo(DataParser parser) {
            // Expects parser.mInfoStaus to be InfoStatus_Loaded on entry.
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
            // Any parser that is not a BaseCommDataParser throws ClassCastException here.
            BaseCommDataParser commonParser = (BaseCommDataParser)parser;
            if (!commonParser.isSuccessed()) {
                return 2;
            }
            try {
                // The parsed result is not kept; exceptions are only printed, so a successful
                // response returns 0 even if parsing throws.
                commonParser.getJsonData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public static class CancelOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new fragment is created on every click.
            BaseFragment fragment = new RefundFillingLogisticsFragment();
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);

            StatisticsDataHelper.EventClickReportData event = new StatisticsDataHelper.EventClickReportData("Click");
            // Reports a single fixed label under the "Click" key.
            event.appendParam("Click",
                    "\u9000\u8d27\u9000\u6b3e-\u64a4\u9500\u9000\u8d27\u7533\u8bf7");
            StatisticsDataHelper.getInstance().report(event);
        }
    }

}
