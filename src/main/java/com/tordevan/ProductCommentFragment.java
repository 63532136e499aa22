/*
 * Inflates the product comment layout and sets it as the fragment's root view; initUI is empty.
 * The nested reader listener reports a status code once a page load finishes: 0 when the server
 * reply succeeded, 2 otherwise.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;

public class ProductCommentFragment extends BaseFragment {

    public ProductCommentFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_comment,
                container, false);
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


    //---------------------------私有方法---------------------------

    private void initUI() {
    }

    public static class OrderFillingReaderListener extends InfoReaderListener {
        public OrderFillingReaderListener(PageInfoReader pageInfoReader, DataParser dataParser) {
            super(pageInfoReader, dataParser);
        }

        @Override
        public int updateUIInfo(DataParser dataParser) {
            // Expects to be called only after the parser has finished loading.
            Debuger.Assert(dataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

            BaseCommDataParser commonParser = (BaseCommDataParser)dataParser;
            // 2 is the default for a failed reply and is replaced by 0 on success.
            int status = 2;
            if(commonParser.isSuccessed()) {
                status = 0;

                try {
                    // The JSON is read only to check that it parses; the result is discarded and
                    // any exception is printed without changing the status.
                    commonParser.getJsonData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return status;
        }
    }
}
