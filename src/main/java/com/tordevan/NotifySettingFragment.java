/*
 * Shows the notification settings as grouped rows of check boxes and sends a change to the server
 * whenever a box is tapped. On creation the fragment registers with NotifySettingDataCache and
 * forces a reload; NotifySettingReaderListener then parses the response into SettingItem objects
 * and rebuilds the rows. A tap posts the toggled value through UpdateSettingRequestHelper, and
 * after a successful reply mSettingEventListener forces another reload, so check boxes reflect
 * only the state the server returns.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.LoadingDataView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifySettingFragment extends BaseFragment.BaseFragmentWithStatistics {

    /**
     * Runs after the server accepts a settings change. It reloads the whole settings list instead
     * of patching one row, so the screen always shows the values the server holds.
     */
    UpdateSettingRequestHelper.UpdateSettingEventListener mSettingEventListener
            = new UpdateSettingRequestHelper.UpdateSettingEventListener() {
        @Override
        public void onResponse(JSONObject jsonData) {
            NotifySettingDataCache dataCache = NotifySettingDataCache.getInstance();
            dataCache.forceReload();
            dataCache.updateUIInfo(getActivity(), new LoadingDataView(getActivity(), 1));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notify_setting, container, false);
        setRootView(rootView);

        initUI();
        NotifySettingDataCache dataCache = NotifySettingDataCache.getInstance();
        // The fragment must be attached to the cache before forceReload, because the cache's
        // updaters read getFragment().getActivity() while they are built.
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity(), new LoadingDataView(getActivity(), 1));

        return rootView;
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam reportParam = new BaseFragment.ReportParam();
        reportParam.mName = "sampleFragment";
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

    }

    private void updateData() {

    }

    /**
     * Clears the container and inflates one row per item in list order. A row starts a new group
     * when its group location differs from the previous row's, with the tracker starting at 1. For
     * locations [1,1,2], row 0 hides its group divider and also its item divider because i is 0,
     * row 1 hides its group divider and keeps its item divider, and row 2 shows the group divider
     * with its name and hides its item divider.
     */
    private void updateUI(List<SettingItem> data) {
        ViewGroup LayoutOfSettings = (ViewGroup) mRootView.findViewById(R.id.layoutOfSettings);
        LayoutOfSettings.removeAllViews();

        int newSetGroup = 1;
        for (int i = 0; i < data.size(); i++) {
            final SettingItem item = data.get(i);
            boolean isFirstOfNewGroup = false;
            if (newSetGroup != item.mGroupLocation) {
                isFirstOfNewGroup = true;
            }
            newSetGroup = item.mGroupLocation;
            View settingitem = LayoutInflater.from(getActivity()).inflate(R.layout.notify_setting_item, null);
            View layoutOfGroupDivider = settingitem.findViewById(R.id.layoutOfGroupDivider);
            if (isFirstOfNewGroup) {
                TextView tv_groupName = (TextView) layoutOfGroupDivider.findViewById(R.id.tv_groupName);
                // An empty group name hides only the title text, and the group divider itself
                // stays visible.
                if (TextUtils.isEmpty(item.mGroupName)) {
                    tv_groupName.setVisibility(View.GONE);
                } else {
                    tv_groupName.setText(item.mGroupName);
                }
            } else {
                layoutOfGroupDivider.setVisibility(View.GONE);
            }
            if (isFirstOfNewGroup || 0 == i) {
                View layoutOfitemDivider = settingitem.findViewById(R.id.LayoutOfitemDivider);
                layoutOfitemDivider.setVisibility(View.GONE);
            }

            TextView tv_name = (TextView) settingitem.findViewById(R.id.tv_name);
            tv_name.setText(item.mName);
            final CheckBox cb_item = (CheckBox) settingitem.findViewById(R.id.cb_item);
            // Only a status of 1 shows as checked; 0 or any other value shows as unchecked.
            cb_item.setChecked((1 == item.mStatus) ? true : false);
            // The item is stored as the box's tag so the shared click listener knows which option
            // to update.
            cb_item.setTag(item);
            cb_item.setOnClickListener(new UpdateSettingStatusOnClickListener());


            LayoutOfSettings.addView(settingitem);
        }
    }

    /**
     * Handles a tap on a setting's check box. The parent class records the statistics label, then
     * the toggled value is posted for the option stored in the box's tag.
     */
    public class UpdateSettingStatusOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

        public UpdateSettingStatusOnClickListener() {
            super("消息提醒设置-修改配置");
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if(null != v.getTag()) {
                SettingItem item = (SettingItem)v.getTag();
                UpdateSettingRequestHelper reqHelper = new UpdateSettingRequestHelper(mSettingEventListener);
                // The new value is the opposite of the stored status, and the box is set back to
                // the stored state at once. The visible check therefore changes only when the
                // reload after a successful update rebuilds the rows; for example, with status 1,
                // the value sent is 0 and the box stays checked until then.
                int updateValue  = (0 == item.mStatus) ? 1 : 0;
                ((CheckBox) v).setChecked(1 == item.mStatus);
                reqHelper.postRequest(getActivity(), item.mType, updateValue);
            }
        }
    }

    /*
        * 解析通知设置数据
        * {
        "result" : [
            [
                {   optionName
                    optionDesc
                    open
                    optionGroupName
                    optionGroupLocation
                }，[
                {
                ...
                }
            ]
        ]
        }
        * */
    private void updateNotifySettingData(JSONObject jsonData) {
        // Expects "result" to be an array of groups, each an array of option objects. If any field
        // is missing or "open" is not an integer string, the exception stops parsing, and only the
        // items read before it are shown.
        List<SettingItem> data = new ArrayList<>();
        try {
            JSONArray result = jsonData.getJSONArray("result");
            for(int i=0; i < result.length(); ++i) {
                JSONArray group = result.getJSONArray(i);
                for(int j = 0; j < group.length(); ++j) {
                    JSONObject item = group.getJSONObject(j);
                    SettingItem settingItem = new SettingItem();
                    settingItem.mType = item.getString("optionName");
                    settingItem.mName = item.getString("optionDesc");
                    settingItem.mStatus = Integer.valueOf(item.getString("open"));
                    settingItem.mGroupName = item.getString("optionGroupName");
                    settingItem.mGroupLocation = item.getInt("optionGroupLocation");
                    data.add(settingItem);
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        updateUI(data);
    }


    /**
     * Receives the loaded settings response and forwards it to the fragment currently held by
     * NotifySettingDataCache.
     */
    public static class NotifySettingReaderListener extends InfoReaderListener {

        public NotifySettingReaderListener(PageInfoReader infoReader, DataParser dataParser) {
            super(infoReader, dataParser);
        }

        @Override
        public int updateUIInfo(DataParser        dataParser) {
            Debuger.Assert(dataParser.mInfoStaus==DataParser.InfoStatus_Loaded);
            Debuger.printfLog("NotifySettingReaderListener::updateUIInfo");
            int loadingStatus;
            // It returns 1 when the cache holds no fragment, 2 when the parser reports failure,
            // and otherwise 0, even if parsing or rebuilding the rows threw.
            NotifySettingFragment notifySettingFragment = (NotifySettingFragment)NotifySettingDataCache.getInstance().getFragment();

            if (null != notifySettingFragment) {
                BaseCommDataParser baseDataParse = (BaseCommDataParser)dataParser;
                if (!baseDataParse.isSuccessed()) {
                    loadingStatus= 2;
                } else {
                    try {
                        JSONObject jsonData = baseDataParse.getJsonData();
                        notifySettingFragment.updateNotifySettingData(jsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadingStatus = 0;
                }
            } else {
                loadingStatus=1;
            }
            return loadingStatus;
        }
    }

    /*
     * 更新通知设置的请求
     * */
    public static class UpdateSettingRequestHelper {
        /**
         * The listener is held weakly, so a pending request does not keep it reachable; if it has
         * been collected, a successful reply is dropped without a reload.
         */
        private WeakReference<UpdateSettingEventListener> mListenerRef;

        public UpdateSettingRequestHelper(UpdateSettingEventListener listener) {
            mListenerRef = new WeakReference<>(null);
            mListenerRef = new WeakReference<UpdateSettingRequestHelper.UpdateSettingEventListener>(listener);
        }

        public int postRequest(Context context, String type, int status) {
            JSONObject postData = new JSONObject();
            // The option name and new value travel as query parameters; the JSON body sent with
            // the POST is empty, and a dialog-style loading view is shown while the request runs.
            String urlParam = "/my/account/notifyConfig/update?optionName="+type+"&open="+status;

            PostRequestHelper.postJsonInfo(Request.Method.POST, urlParam,
                    new UpdateNotifySetttingListener(), postData, new LoadingDataView(context, LoadingDataView.DIALOG));
            return 0;
        }

        public interface UpdateSettingEventListener {
            public void onResponse(JSONObject jsonData);
        }

        public class UpdateNotifySetttingListener implements Response.Listener<JSONObject> {

            /**
             * A non-zero parse result shows the server's message as a toast. On success, only the
             * "data" object of the reply is passed to the listener, and any exception, including a
             * missing "data" key, is printed and swallowed.
             */
            @Override
            public void onResponse(JSONObject response) {
                try {
                    BaseCommDataParser dataParser = new BaseCommDataParser();
                    int result = dataParser.parse(response);
                    if(0 !=result) {
                        dataParser.getErrorCode();
                        InformationBox.getInstance().Toast(GlobalInfo.getInstance().getApplicationContext(), dataParser.getMessage());
                    } else {
                        if(mListenerRef.get() != null) {
                            mListenerRef.get().onResponse(response.getJSONObject("data"));
                        }
                    }
                } catch (Exception e)  {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One setting row. mType is the optionName sent back when the setting changes, mStatus is 1
     * for open and 0 for closed, and mGroupLocation marks where a new group begins.
     */
    public static class SettingItem {
        public String mGroupName;
        public int     mGroupLocation;
        public String mType;
        public String mName;
        public int    mStatus;
    }
}
