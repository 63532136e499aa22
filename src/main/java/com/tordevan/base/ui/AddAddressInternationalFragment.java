/*
 * Builds the international variant of the add/edit-address screen on top of AddAddressFragment,
 * inflating its own layout and wiring a country picker, a save button and a default-address row.
 * It overrides the inherited hooks that fill the country label and the default-address checkbox
 * from a PackageReceiverInfo. The chosen country lives in the PackageReceiverInfo singleton's
 * mPickedArea. The picker is pre-selected from it, and the selection listener writes the chosen id
 * back into it. The save button copies the checkbox state into mIsDefault before handing off to
 * the inherited save handling.
 */
package com.tordevan.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordevan.AddAddressFragment;
import com.tordevan.R;
import com.tordevan.SelectCountry;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;

public class AddAddressInternationalFragment extends AddAddressFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // setRootView must run before initUI, because initUI and the listeners find their views
        // through the stored root view.
        View view = inflater.inflate(R.layout.fragment_add_address_international, container, false);
        setRootView(view);
        mFragment = this;
        initUI();
        return view;
    }

    @Override
    public ReportParam getStatisticalReportParam() {
        ReportParam reportParam = new ReportParam();
        // This name identifies the screen in statistics reports.
        reportParam.mName = "addAddressInternational";
        return reportParam;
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
        initReceiverInfoEditText();

        View rootView = getRootView();
        View layoutView = rootView.findViewById(R.id.layoutOfCountry);
        layoutView.setOnClickListener(new SelectCountryOnClickListener());

        layoutView = mRootView.findViewById(R.id.btn_save);
        layoutView.setOnClickListener(new SaveInternationalButtonOnClick());

        // Clicking anywhere on the default-address row toggles the checkbox, not just the box
        // itself.
        layoutView = rootView.findViewById(R.id.layout_default_address_international);
        layoutView.setOnClickListener(new DafaultAddressOnClickListener());
    }

    @Override
    protected void initSelectedArea(PackageReceiverInfo receiverInfo, View rootView) {
        // Each link is checked, so a missing receiver info, area or country name leaves the label
        // at its layout default.
        if (receiverInfo != null && receiverInfo.mPickedArea != null && receiverInfo.mPickedArea.mCountryName != null) {
            TextView tv = rootView.findViewById(R.id.tv_selectArea);
            tv.setText(receiverInfo.mPickedArea.mCountryName);
        }
    }

    @Override
    protected void updateDefaultAddressStatus(PackageReceiverInfo receiverInfo) {
        // Unlike initSelectedArea, this hook dereferences receiverInfo directly, so callers must
        // pass a non-null value.
        mIsDefault = receiverInfo.mIsDefaultAddress;
        CheckBox checkBox = mRootView.findViewById(R.id.cb_defaultAddress);
        checkBox.setChecked(mIsDefault);
    }

    /**
     * Listener for a page-info request that turns the loaded parser's outcome into a result code.
     */
    public static class OrderFillingReaderListener extends InfoReaderListener {
        public OrderFillingReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            // Only called once the parser has reached InfoStatus_Loaded.
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

            // 0 on success, 2 when the request failed
            int resultCode = 0;
            BaseCommDataParser baseParser = (BaseCommDataParser) parser;
            // On failure the code is 2. On success getJsonData is called and any exception is only
            // printed, so the result stays 0.
            if (!baseParser.isSuccessed()) {
                resultCode = 2;
            } else {
                try {
                    baseParser.getJsonData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return resultCode;
        }
    }

    /**
     * Opens the country picker. The superclass receives a statistics label for the click.
     */
    public class SelectCountryOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

        public SelectCountryOnClickListener() {
            super("\u9009\u62e9\u56fd\u5bb6"); //设置当前处理的callback函数名,以便用于统计
        }

        @Override
        public void onClick(View v) {
            //确保外层分装的其他处理 动作 也执行
            super.onClick(v);

            // The picker is pre-selected with the current country id and given a listener that
            // writes the choice back, then pushed in a new activity.
            SelectCountryFragment baseFragment = new SelectCountryFragment();
            setSelectCountry(baseFragment);
            baseFragment.setCountrySelectedListener( new AddAddressCountrySelectedListener());
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), baseFragment);
        }

        private void setSelectCountry(SelectCountryFragment fragment) {
            PackageReceiverInfo receiverInfo = PackageReceiverInfo.getInstance();
            // With no picked area, the picker opens with nothing pre-selected.
            if (receiverInfo != null && receiverInfo.mPickedArea != null) {
                fragment.setSelectedCountry(receiverInfo.mPickedArea.mCountryId);
            }
        }
    }

    public class SaveInternationalButtonOnClick extends SaveButtonOnClick {

        public SaveInternationalButtonOnClick() {
            super("\u56fd\u9645\u7248\u6dfb\u52a0/\u4fee\u6539\u5730\u5740-\u4fdd\u5b58\u6309\u94ae");
        }

        @Override
        public void onClick(View view) {
            CheckBox checkBox = mRootView.findViewById(R.id.cb_defaultAddress);
            // The checkbox must be read before super.onClick so the inherited save sees the
            // current default-address choice.
            mIsDefault = checkBox.isChecked();
            super.onClick(view);
        }
    }

    public class DafaultAddressOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

        public DafaultAddressOnClickListener() {
            super("\u56fd\u9645\u7248\u6dfb\u52a0/\u4fee\u6539\u5730\u5740-\u9ed8\u8ba4\u5730\u5740");
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);

            // This only flips the checkbox. mIsDefault is updated later, when save is pressed.
            CheckBox checkBox = mRootView.findViewById(R.id.cb_defaultAddress);
            boolean isChecked = checkBox.isChecked();
            checkBox.setChecked(!isChecked);
        }
    }

    /**
     * Receives the picker's choice and updates both the label and the shared picked area.
     */
    public class AddAddressCountrySelectedListener implements SelectCountryFragment.CountrySelectedListener {

        @Override
        public void onCountrySelected(SelectCountry.RegisterCountryModel dataInfo) {
            TextView mCountryNameView = getRootView().findViewById(R.id.tv_selectArea);
            // The English name is only displayed. Only the id is stored in the picked area, which
            // must already exist or this throws.
            mCountryNameView.setText(dataInfo.enName);

            PickedArea pickedArea = PackageReceiverInfo.getInstance().mPickedArea;
            pickedArea.mCountryId = dataInfo.id;
        }
    }
}
