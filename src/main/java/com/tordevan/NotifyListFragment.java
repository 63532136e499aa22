/*
 * Shows the pages of one message group from NotifyListDataCache in a pull-to-refresh list, with a
 * time row before each message. onCreateView registers this fragment with the cache and loads the
 * cache's current page. Pulling up advances that page and loads again. The reply reaches the
 * static NotifyListReaderListener, which passes the JSON to updateListData. Page 1 replaces the
 * list and later pages append. The page number lives in the shared cache, and it is moved back
 * when a later page fails or comes back empty, so the next pull asks for the same page again.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.refreashtabview.refreash.PullToRefreshBase;
import com.example.refreashtabview.refreash.PullToRefreshListView;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The messages of one group (set on NotifyListDataCache), each under its date row. Rows swipe open
 * to delete; pulling up loads the next page.
 */
public class NotifyListFragment extends BaseFragment {

    /**
     * Read only once, in onCreateView, so setTitleName has to be called before the view is
     * created.
     */
    private String mTitleName = "";
    private PullToRefreshListView mListView;
    private VarietyTypeAdapter mAdapter;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mTimeHelper;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mMessageHelper;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mProductMessageHelper;

    public void setTitleName(String titleName) {
        mTitleName = titleName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notify_list, container, false);
        setRootView(v);
        FooterBar.hideFooterBar(getActivity());
        ((NewCommonTitleBar) v.findViewById(R.id.title_bar_notify_list)).getTitle().setText(mTitleName);

        mListView = (PullToRefreshListView) v.findViewById(R.id.lv_notify_list);
        // Only pulling from the bottom is enabled, which is why the pull-down handler below is
        // empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                NotifyListDataCache dataCache = NotifyListDataCache.getInstance();
                // The page is advanced before loading so the updater's URL already points at the
                // next page. updateListData or the listener move it back if nothing arrives.
                dataCache.setPageNo(dataCache.getPageNo() + 1);
                loadData();
            }
        });

        ItemViewTypeHelperManager manager = new ItemViewTypeHelperManager();
        mTimeHelper = new NotifyMessageTimeItemViewTypeHelper(getActivity(), R.layout.notify_message_time_item);
        mMessageHelper = new NotifyMessageViewTypeHelper(getActivity(), R.layout.notify_message_item, mListView);
        mProductMessageHelper = new NotifyMessageProductViewTypeHelper(getActivity(), R.layout.notify_message_item, mListView);
        manager.addType(mTimeHelper);
        manager.addType(mMessageHelper);
        manager.addType(mProductMessageHelper);
        mAdapter = new VarietyTypeAdapter(getActivity(), manager, new ArrayList<ItemViewTypeHelperManager.ItemViewData>());
        mListView.setAdapter(mAdapter);

        // The fragment is registered before loadData, because the static reader listener reaches
        // this fragment only through the cache.
        NotifyListDataCache.getInstance().initWithFragment(this);
        loadData();
        return v;
    }

    private void loadData() {
        NotifyListDataCache dataCache = NotifyListDataCache.getInstance();
        dataCache.forceReload();
        // The loading view is used only for page 1; later pages pass null and rely on the list's
        // pull indicator. For example, pageNo 1 shows mLoadingDataView and pageNo 2 passes null.
        dataCache.updateUIInfo(getActivity(), dataCache.getPageNo() == 1 ? mLoadingDataView : null);
    }

    /**
     * "notifies": [{id, title, content, createTime, type, param}]; type and param go to JumpUtil
     * when the message is tapped ("product" messages get the product menu).
     */
    private void updateListData(JSONObject jsonData) {
        // Called before parsing, so the pull indicator stops even when the JSON turns out to be
        // bad.
        mListView.onRefreshComplete();
        NotifyListDataCache dataCache = NotifyListDataCache.getInstance();
        List<ItemViewTypeHelperManager.ItemViewData> items = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            JSONArray notifies = jsonData.getJSONArray("notifies");
            for (int i = 0; i < notifies.length(); i++) {
                JSONObject object = notifies.getJSONObject(i);
                NotifyMessageViewTypeHelper.NotifyMessageItemInfo message = new NotifyMessageViewTypeHelper.NotifyMessageItemInfo();
                // Each get throws on a missing or mistyped key, which ends the loop; the time and
                // message pairs built before that point are kept.
                message.mMessageId = object.getInt("id");
                message.mTitle = object.getString("title");
                message.mContent = object.getString("content");
                message.mTimeLong = object.getLong("createTime");
                message.mTime = Utility.getInstance().getDateFormatText(message.mTimeLong);
                message.mMessageType = object.getString("type");
                message.mJumpParam = object.getString("param");
                // Only the exact type "product" gets the product helper; every other type,
                // including differing case, gets the plain message helper.
                message.mItemViewTypeHelper = "product".equals(message.mMessageType) ? mProductMessageHelper : mMessageHelper;
                // Each message follows its own time row; deleting a message removes both.
                NotifyMessageViewTypeHelper.NotifyMessageItemInfo time = message.copy();
                time.mItemViewTypeHelper = mTimeHelper;
                items.add(time);
                items.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On page 1 the list is replaced even when items is empty. On a later page, no items
        // counts as the end of the list, including when parsing failed at the first message.
        if (dataCache.getPageNo() == 1) {
            mAdapter.setListData(items);
            mAdapter.notifyDataSetChanged();
        } else if (items.size() > 0) {
            mAdapter.addListData(items);
        } else {
            // The page is moved back so the next pull asks for the same page again. For example,
            // at page 2 a pull sets page 3; if page 3 is empty, pageNo returns to 2 and the toast
            // appears.
            dataCache.setPageNo(dataCache.getPageNo() - 1);
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));
        }
    }

    /**
     * Returns 1 when no fragment is registered, 2 on a failed reply after stopping the indicator
     * and moving the page back, and 0 after updateListData.
     */
    public static class NotifyListReaderListener extends InfoReaderListener {

        public NotifyListReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            NotifyListFragment fragment = (NotifyListFragment) NotifyListDataCache.getInstance().getFragment();
            if (fragment == null) {
                return 1;
            }
            BaseCommDataParser baseParser = (BaseCommDataParser) parser;
            if (!baseParser.isSuccessed()) {
                // Being nested, the listener can reach the private mListView; the indicator must
                // be stopped here because updateListData, which normally stops it, is not called
                // on failure.
                fragment.mListView.onRefreshComplete();
                NotifyListDataCache dataCache = NotifyListDataCache.getInstance();
                // Page 1 is the lowest page, so a failed first load keeps it at 1 rather than
                // going to 0.
                if (dataCache.getPageNo() > 1) {
                    dataCache.setPageNo(dataCache.getPageNo() - 1);
                }
                return 2;
            }
            fragment.updateListData(baseParser.getJsonData());
            return 0;
        }
    }
}
