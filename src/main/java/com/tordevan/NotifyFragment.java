/*
 * Builds the notification centre as one list that mixes group rows and single-notification rows.
 * onCreateView registers five row helpers with a multi-type adapter that starts empty. It then
 * hands this fragment to the NotifyDataCache singleton and starts a forced reload. The reply comes
 * back through the static NotifyReaderListener, which finds the fragment through the cache and
 * passes the parsed JSON to updateNotifyData; that method rebuilds the whole list. Separately,
 * onResume asks for the unread count, and NotifyUnReadCountReaderListener stores it in GlobalInfo
 * and refreshes the footer dot.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JSONUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notification centre: the message groups (each opens NotifyListFragment) above the user's reply,
 * @, praise, follow, system and new-video notifications.
 */
public class NotifyFragment extends BaseFragment {

    private ListView mListView;
    private VarietyTypeAdapter mAdapter;
    /**
     * The helpers are kept as fields because updateNotifyData sets one of these same instances on
     * each row it builds, and the adapter was given the manager that holds them.
     */
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCategoryHelper;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mReplyHelper;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mPraiseOrFollowHelper;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mSystemHelper;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mNewVideoHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notify, container, false);
        setRootView(v);
        FooterBar.hideFooterBar(getActivity());
        mListView = (ListView) v.findViewById(R.id.lv_notify);

        // Only these five helpers are registered, and updateNotifyData assigns only these
        // instances, so every row in the list is one of these five kinds.
        ItemViewTypeHelperManager manager = new ItemViewTypeHelperManager();
        mCategoryHelper = new NotifyCategoryViewTypeHelper(getActivity(), R.layout.notify_category_item);
        mReplyHelper = new NotifyReplyItemViewTypeHelper(getActivity(), R.layout.notify_reply_item);
        mPraiseOrFollowHelper = new NotifyPraiseOrFollowItemViewTypeHelper(getActivity(), R.layout.notify_praise_or_follow_item);
        mSystemHelper = new NotifySystemItemViewTypeHelper(getActivity(), R.layout.notify_system_item);
        mNewVideoHelper = new NotifyNewVideoItemViewTypeHelper(getActivity(), R.layout.notify_new_video_item);
        manager.addType(mCategoryHelper);
        manager.addType(mReplyHelper);
        manager.addType(mPraiseOrFollowHelper);
        manager.addType(mSystemHelper);
        manager.addType(mNewVideoHelper);
        // The adapter starts with an empty list; rows appear only once the cache's reply reaches
        // updateNotifyData.
        mAdapter = new VarietyTypeAdapter(getActivity(), manager, new ArrayList<ItemViewTypeHelperManager.ItemViewData>());
        mListView.setAdapter(mAdapter);

        NotifyDataCache dataCache = NotifyDataCache.getInstance();
        // The fragment is registered with the cache before loading, because NotifyReaderListener
        // is static and reaches this fragment only through the cache's getFragment(); if that
        // returns null, the reply is dropped with code 1.
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        // mLoadingDataView is not declared in this class; it is pointed at the list before
        // updateUIInfo, which receives it for the load.
        mLoadingDataView.setTarget(mListView);
        dataCache.updateUIInfo(getActivity(), mLoadingDataView);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // What was read here or in a group no longer counts as unread.
        PostRequestHelper.postJsonInfo(Request.Method.GET, "notify/unreadCount", new NotifyUnReadCountReaderListener(), null);
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * "groups": [{groupType, groupTypeName, icon, content, unread}], "notifies": NotifyItem objects
     * by field name; notifyType LIKE or FOLLOW, SYSTEM and NEW_VIDEO have their own rows, any other
     * type (REPLY, AT) is a reply row.
     */
    private void updateNotifyData(JSONObject jsonData) {
        // A new list is built for each reply and replaces the old one, so rows are never appended
        // across reloads.
        List<ItemViewTypeHelperManager.ItemViewData> items = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        // One try covers both loops, and setListData runs after the catch. A missing key or wrong
        // type stops parsing there, but the rows already built are still shown. For example, if
        // the third group lacks "icon", the first two groups are shown and no notify rows are.
        try {
            JSONArray groups = jsonData.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                // Group rows come first, so they always sit above the notifications in the list.
                NotifyCategoryViewTypeHelper.NotifyCategoryItemInfo info = new NotifyCategoryViewTypeHelper.NotifyCategoryItemInfo();
                info.mType = group.getString("groupType");
                info.mGroupTypeName = group.getString("groupTypeName");
                info.mIconUrl = group.getString("icon");
                info.mContent = group.getString("content");
                info.mIsUnread = group.getBoolean("unread");
                info.mItemViewTypeHelper = mCategoryHelper;
                items.add(info);
            }
            List<NotifyReplyItemViewTypeHelper.NotifyItem> notifies = JSONUtils.parseJSONArray(
                    jsonData.getJSONArray("notifies"), NotifyReplyItemViewTypeHelper.NotifyItem.class);
            for (NotifyReplyItemViewTypeHelper.NotifyItem item : notifies) {
                // The literals sit on the left of equals, so a null notifyType does not throw; it
                // falls through to the reply row.
                if ("LIKE".equals(item.notifyType) || "FOLLOW".equals(item.notifyType)) {
                    item.mItemViewTypeHelper = mPraiseOrFollowHelper;
                } else if ("SYSTEM".equals(item.notifyType)) {
                    item.mItemViewTypeHelper = mSystemHelper;
                } else if ("NEW_VIDEO".equals(item.notifyType)) {
                    item.mItemViewTypeHelper = mNewVideoHelper;
                } else {
                    item.mItemViewTypeHelper = mReplyHelper;
                }
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both calls run even when parsing failed, so an unparsable reply leaves the list empty or
        // partial rather than showing the previous contents.
        mAdapter.setListData(items);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns 1 when no fragment is registered, 2 when the parser reports failure (the list keeps
     * its old rows), and 0 after the list has been rebuilt.
     */
    public static class NotifyReaderListener extends InfoReaderListener {

        public NotifyReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            // The listener is static and holds no fragment of its own; it acts on whichever
            // fragment the cache was last given.
            NotifyFragment fragment = (NotifyFragment) NotifyDataCache.getInstance().getFragment();
            if (fragment == null) {
                return 1;
            }
            BaseCommDataParser baseParser = (BaseCommDataParser) parser;
            if (!baseParser.isSuccessed()) {
                return 2;
            }
            fragment.updateNotifyData(baseParser.getJsonData());
            return 0;
        }
    }

    /**
     * Stores "unreadCount" for the footer badge. It is asked for at start-up too, signed in or
     * not, so a failure is ignored here rather than sent to the login intercepter.
     */
    public static class NotifyUnReadCountReaderListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // When apiCode is anything other than CommStatus.SUCCESSED, the stored count stays
                // as it was. A missing "data" or "unreadCount" throws, and the exception is only
                // printed.
                if (response.getInt("apiCode") == CommStatus.SUCCESSED) {
                    int count = response.getJSONObject("data").getInt("unreadCount");
                    // The application context is used, so storing the count does not depend on any
                    // activity still being alive.
                    GlobalInfo.getInstance().saveNotifyUnReadCount(GlobalInfo.getInstance().getApplicationContext(), count);
                    FooterBar.updateNewDot();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
