/*
 * Shows the user's followed brand tags in a four-column grid, paged from the my/followBrandTags
 * endpoint. initUI gives the grid a FollowTagsAdapter that shares the mTagsData list, so the
 * response handler only has to change that list. loadData(false) fetches the first page on start,
 * and the grid's load-more callback calls loadData(true), with mCurrentPage tracking the next
 * page. The static parseFollowTags and FollowTagBean are also used by FollowTagsFragment.
 */
package com.tordevan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.LoadMoreRecyclerView;
import com.tordevan.base.ui.LoadMoreStickyListHeadersListView;
import com.tordevan.base.ui.NewCommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowBrandsFragment extends BaseFragment {
    private NewCommonTitleBar mTitleBar;
    private LoadMoreRecyclerView mRecyclerView;
    private FollowTagsFragment.FollowTagsAdapter mAdapter;

    private List<FollowTagBean> mTagsData = new ArrayList<>();
    /**
     * Next page to request on load-more; reset to 1 by a successful refresh and incremented after
     * each non-empty page.
     */
    private int mCurrentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_follow_brands, container, false);
        setRootView(v);
        initUI();
        return v;
    }

    private void initUI() {
        mTitleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_follow_brands);
        mRecyclerView = (LoadMoreRecyclerView) mRootView.findViewById(R.id.recycler_follow_brands);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The decoration gets the grid's column count of 4 and a 10dp gap converted to pixels.
        mRecyclerView.addItemDecoration(new FollowAlbumsListFragment.GridSpacingItemDecoration(4, GlobalInfo.getInstance().dip2px(10), false));
        // The adapter keeps a reference to mTagsData, so later clear and addAll calls on this list
        // change what it counts and binds.
        mAdapter = new FollowTagsFragment.FollowTagsAdapter(getActivity(), mTagsData);
        mRecyclerView.setAdapter(mAdapter);
        mLoadingDataView.setTarget(mRecyclerView);

        initListener();

        // 获取数据
        loadData(false);
    }

    private void initListener() {
        mRecyclerView.setLoadMoreListener(new LoadMoreStickyListHeadersListView.ListViewLoadMoreCallBack() {
            @Override
            public void loadMore() {
                loadData(true);
            }
        });

        mAdapter.setOnItemClickListener(new FollowAlbumsListFragment.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FollowTagBean bean = mTagsData.get(position);
                UIHelper.goToPostTagFragment(getActivity(), bean.tagId, bean.name);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void loadData(final boolean isLoadMore) {
        // A refresh always asks for page 1 and load-more asks for mCurrentPage. Example: a refresh
        // that returns tags leaves mCurrentPage at 2, so the next load-more requests pageNo=2.
        String url = "my/followBrandTags?pageNo=" + (isLoadMore ? mCurrentPage : 1);
        PostRequestHelper.postJsonInfo(Request.Method.GET, url
                , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 请求完成
                        try {
                            int apiCode = response.getInt("apiCode");
                            if (apiCode == CommStatus.SUCCESSED) {
                                JSONArray tags = response.getJSONObject("data").getJSONArray("tags");
                                // Only a refresh drops earlier pages, and the page counter is
                                // reset here after success rather than before the request.
                                if (!isLoadMore) {
                                    mTagsData.clear();
                                    mCurrentPage = 1;
                                }
                                List<FollowTagBean> beans = parseFollowTags(tags);
                                // A non-empty page is appended and advances the counter; an empty
                                // one changes neither and tells the list there is no more to load.
                                if (beans != null && beans.size() > 0) {
                                    mTagsData.addAll(beans);
                                    mCurrentPage++;
                                    mRecyclerView.notifyMoreFinish(true);

                                } else {
                                    // 没有数据，设置当前fragmetn为没有更多数据
                                    mRecyclerView.notifyMoreFinish(false);
                                }

                            } else {
                                // 获取相关提示消息
                                String msg = response.getString("msg");
                                InformationBox.getInstance().Toast(getActivity(), msg);
                            }
                        } catch (Exception ex) {
                            // A response missing apiCode, data or tags fails before the list is
                            // touched, so the current tiles stay.
                            ex.printStackTrace();
                        }
                    }
                }, null, mLoadingDataView);
    }

    public static List<FollowTagBean> parseFollowTags(JSONArray tagsJsonArray) {
        // Never returns null: a null array gives an empty list.
        List<FollowTagBean> beans = new ArrayList<>();
        if (tagsJsonArray != null) {
            // One try wraps the whole loop, so an entry without name, pic or an integer tagId
            // stops parsing and the entries before it are still returned; if the third of five is
            // bad, two come back.
            try {
                for (int i = 0; i < tagsJsonArray.length(); i++) {
                    JSONObject ob = tagsJsonArray.getJSONObject(i);
                    FollowTagBean bean = new FollowTagBean();
                    bean.name = ob.getString("name");
                    bean.pic = ob.getString("pic");
                    bean.tagId = ob.getInt("tagId");

                    beans.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return beans;
    }

    /**
     * One followed tag: tagId and name go to the post page when a tile is tapped, and pic is the
     * image address the adapter loads.
     */
    public static class FollowTagBean {
        public int tagId;
        public String pic;
        public String name;
    }
}
