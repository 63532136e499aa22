/*
 * Shows the signed-in user's consultations in a pull-to-refresh list, fetched page by page with a
 * GET request of 20 rows per page. onCreateView and onReload reset to page 1 in replace mode, and
 * a pull fetches the next page in append mode. MyConsultationReaderListener checks the parse
 * result and hands the "data" object to updateData. updateData builds the items, replaces or
 * extends the adapter's list, advances mCurPage and turns pulling off once the list holds
 * totalCount rows. The paging state (mCurPage, isLoadMore) and the adapter are shared across these
 * calls, so each response acts on whatever mode the last trigger set.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultationFragment extends BaseFragment {

    private ListView mListView = null;
    private PullToRefreshListView mPullToRefreshListView;
    private VarietyTypeAdapter mAdapter = null;
    private MyConsultItemViewTypeHelper mViewTypeOfContent = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;

    /**
     * Next page to request, starting at 1; updateData raises it only after a non-empty page has
     * been shown.
     */
    private int mCurPage = 1;
    private static final int PAGE_SIZE = 20;

    // 是否加载更多
    private boolean isLoadMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_consulation, container,
                false);
        setRootView(v);

        initUI();

        // A fresh view starts with an empty adapter, so the first page must replace rather than
        // append.
        this.isLoadMore = false;
        mCurPage = 1;

        loadData();

        FooterBar.hideFooterBar(getActivity());

        return v;
    }

    @Override
    protected void onReload() {
        // Back to page 1 in replace mode so reloaded rows overwrite the list instead of being
        // added after the old ones.
        this.isLoadMore = false;
        mCurPage = 1;

        loadData();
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
        super.onDetach();
    }

    private void initUI() {

        initListView();
    }

    /**
     * Created lazily with a single content type; mViewTypeOfContent is set here and later tagged
     * onto every item in updateData, so this must run before any response arrives, which
     * initListView ensures.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfContent = new MyConsultItemViewTypeHelper(getActivity(), R.layout.my_consult_list_item);
            mTypeHelperManager.addType(mViewTypeOfContent);
        }
        return mTypeHelperManager;

    }

    private void loadData() {

        // For mCurPage 3 this builds "my/asks?pageSize=20&page=3".
        String url = "my/asks" + "?" + "pageSize=" + PAGE_SIZE + "&" + "page="
                + mCurPage;

        PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                new MyConsultationReaderListener(), null,
                new ReadDataErrorListener(this.getActivity()));
    }

    public class MyConsultationReaderListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // The refresh spinner is stopped before parsing so it ends whatever the outcome.
            if (null != mPullToRefreshListView && true == mPullToRefreshListView.isRefreshing()) {
                mPullToRefreshListView.onRefreshComplete();
            }
            BaseCommDataParser dataParser = new BaseCommDataParser();

            // Only a parse result of 0 reaches updateData; any other result turns pulling off.
            if (dataParser.parse(response) == 0)
            {
                try {

                    JSONObject jsonObject = response.getJSONObject("data");
                    updateData(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else // 获取数据失败设置不再翻页
            {
                mPullToRefreshListView.setPullToRefreshEnabled(false);
            }
        }
    }

    private void initListView() {

        mPullToRefreshListView = (PullToRefreshListView)mRootView.findViewById(R.id.list_consult);
        mListView = mPullToRefreshListView.getRefreshableView();

        // A pull fetches mCurPage in append mode; isLoadMore then stays true until onCreateView or
        // onReload resets it.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadMore = true;
                loadData();
            }
        });

        // The adapter starts with the empty list from getGridData and is filled by updateData.
        mAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mListView.setAdapter(mAdapter);
    }

    private List<ItemViewData> getGridData() {
        return new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    }

    private class ReadDataErrorListener extends VolleyResponseErrorListener {

        public ReadDataErrorListener(Context context) {
            super(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            super.onErrorResponse(error);

            // Paging state is left alone on error, so the next pull asks for the same page again.
            if (null != mPullToRefreshListView && true == mPullToRefreshListView.isRefreshing())
                mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Parses one page into items and merges them into the adapter; a JSONException part way
     * through the loop still keeps the items parsed before it.
     */
    private void updateData(JSONObject jsobObject)
    {
        List<ItemViewData> list = new ArrayList<ItemViewData>();
        int totalCount = 0;

        try {
            totalCount = jsobObject.getInt("totalCount");
            JSONArray jsarray = jsobObject.getJSONArray("consultations");
            // domain
            MyConsultItemViewTypeHelper.MyConsultationItem.domainProductImg = jsobObject.getString("domain.product.img");
            // These fields are static, so each response overwrites the image domains and head
            // picture for every item already in the list; a missing key throws before the loop and
            // leaves the page empty.
            MyConsultItemViewTypeHelper.MyConsultationItem.domainUploadImg = jsobObject.getString("domain.upload.img");
            MyConsultItemViewTypeHelper.MyConsultationItem.headPicUrl = jsobObject.getString("headPicUrl");

            for (int i = 0; i < jsarray.length(); i++) {

                JSONObject object = jsarray.getJSONObject(i);
                MyConsultItemViewTypeHelper.MyConsultationItem item = new MyConsultItemViewTypeHelper.MyConsultationItem();
                // Contents are filled first; fillContentList catches its own errors, so a bad
                // contentList never drops the item itself.
                fillContentList(object, item);
                item.mProductId = object.getInt("productId");
                item.mProductImgUrl = object.getString("productImgUrl");
                item.mProductName = object.getString("productName");
                item.mConsultationType = object.getString("consultationType");

                // liveShow and price are optional; when null or absent the item keeps its default.
                if (!object.isNull("liveShow")) {
                    item.mIsLiveShow = object.getBoolean("liveShow");
                }
                if (!object.isNull("price")) {
                    item.mPrice = object.getInt("price");
                }

                item.setItemViewType(mViewTypeOfContent);
                list.add(item);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty page, whether the server sent none or the header keys or first entry failed,
        // only shows the no-more-data toast and does not advance the page.
        if (list.size() == 0) {

            InformationBox.getInstance().Toast(getActivity(),
                    getString(R.string.no_more_data));
        } else {

            // Append mode adds to the adapter's existing list; replace mode swaps in the new one.
            if (isLoadMore) {
                mAdapter.getListData().addAll(list);
                mAdapter.notifyDataSetChanged();
            } else {

                mAdapter.setListData(list);
                mAdapter.notifyDataSetChanged();
            }

            mCurPage++;

            // With totalCount 45, pages of 20, 20 and 5 bring the list to 45 and pulling stops. If
            // the count never matches exactly, the next pull returns an empty page and shows the
            // toast instead.
            if (totalCount == mAdapter.getListData().size() && null != mPullToRefreshListView) {
                mPullToRefreshListView.setPullToRefreshEnabled(false);
            }
        }
    }

    private void fillContentList(JSONObject object, MyConsultItemViewTypeHelper.MyConsultationItem item)
    {
        try {
            JSONArray contentList = object.getJSONArray("contentList");
            for (int i = 0; i < contentList.length(); i++) {
                MyConsultItemViewTypeHelper.MyContent content = new MyConsultItemViewTypeHelper.MyContent();
                JSONObject js = contentList.getJSONObject(i);
                // answerContent is set only when present and non-empty, so an empty answer keeps
                // the content's default; askContent is required.
                if (js.isNull("answerContent") == false && !"".equals(js.getString("answerContent")))
                {
                    content.answerContent = js.getString("answerContent");
                }
                content.askContent = js.getString("askContent");
                // A missing askTime throws here, before add. That drops this entry and all later
                // entries of the item. answerTime is optional; an unanswered entry keeps the default.
                content.askTime = js.getLong("askTime");
                if (!js.isNull("answerTime")) {
                    content.answerTime = js.getLong("answerTime");
                }
                item.contentList.add(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
