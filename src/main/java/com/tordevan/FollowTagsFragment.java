/*
 * Shows the user's followed tags in a four-column grid paged from my/followTags, and defines
 * FollowTagsAdapter, the tile adapter that FollowBrandsFragment also uses. initUI builds the grid,
 * hands the shared mTags list to the adapter, requests page 1 and then attaches the load-more and
 * tap listeners. The response handler changes mTags and advances mCurrentPage, while the adapter
 * reads the same list for its count and bindings. Item parsing goes through
 * FollowBrandsFragment.parseFollowTags, so both screens read the same JSON fields.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.LoadMoreRecyclerView;
import com.tordevan.base.ui.LoadMoreStickyListHeadersListView;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowTagsFragment extends BaseFragment {
    private NewCommonTitleBar mTitleBar;
    private LoadMoreRecyclerView mRecyclerView;
    private FollowTagsAdapter mAdapter;

    private List<FollowBrandsFragment.FollowTagBean> mTags = new ArrayList<>();
    /**
     * Page to request next; set back to 1 before each refresh request and incremented after each
     * non-empty response.
     */
    private int mCurrentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_follow_tags, container, false);
        setRootView(v);
        initUI();
        return v;
    }

    private void initUI() {
        mTitleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_follow_tags);

        mRecyclerView = (LoadMoreRecyclerView) mRootView.findViewById(R.id.recycler_follow_tags);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRecyclerView.addItemDecoration(new FollowAlbumsListFragment.GridSpacingItemDecoration(4, GlobalInfo.getInstance().dip2px(10), false));

        // Shares mTags by reference, so the handler's clear and addAll change what the adapter
        // shows.
        mAdapter = new FollowTagsAdapter(getActivity(), mTags);
        mRecyclerView.setAdapter(mAdapter);
        mLoadingDataView.setTarget(mRecyclerView);

        loadData(false);

        initListener();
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
                FollowBrandsFragment.FollowTagBean bean = mTags.get(position);
                UIHelper.goToPostTagFragment(getActivity(), bean.tagId, bean.name);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void loadData(final boolean isLoadMore) {
        // The counter is reset before sending, so a refresh always requests pageNo=1. Example:
        // after two loaded pages mCurrentPage is 3; a refresh sets it to 1 and asks for page 1.
        if (!isLoadMore) {
            mCurrentPage = 1;
        }
        String url = "my/followTags?pageNo=" + mCurrentPage;
        PostRequestHelper.postJsonInfo(Request.Method.GET, url
                , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 请求完成
                        try {
                            int apiCode = response.getInt("apiCode");
                            if (apiCode == CommStatus.SUCCESSED) {
                                JSONArray tags = response.getJSONObject("data").getJSONArray("tags");
                                // Only a refresh drops the old tiles; a load-more appends after
                                // them.
                                if (!isLoadMore) {
                                    mTags.clear();
                                }
                                List<FollowBrandsFragment.FollowTagBean> beans = FollowBrandsFragment.parseFollowTags(tags);
                                // An empty page leaves the counter as it is and tells the list
                                // there is no more to load; otherwise the page is appended and the
                                // counter moves on.
                                if (beans != null && beans.size() > 0) {
                                    mTags.addAll(beans);
                                    mCurrentPage++;
                                    mRecyclerView.notifyMoreFinish(true);

                                } else {
                                    // 没有数据，设置当前fragmetn为没有更多数据
                                    mRecyclerView.notifyMoreFinish(false);
                                }

                            } else {
                                // 获取相关提示消息
                                String msg = response.getString("msg");
                                // A non-success apiCode leaves mTags unchanged and shows the
                                // server's msg.
                                InformationBox.getInstance().Toast(getActivity(), msg);
                            }
                        } catch (Exception ex) {
                            // Missing apiCode, data or tags is caught here before mTags is
                            // touched.
                            ex.printStackTrace();
                        }
                    }
                }, null, mLoadingDataView);
    }

    /**
     * Binds FollowTagBean items into square image-and-caption tiles; it uses the list it is given
     * in place, so callers change that list directly and the count and bindings follow.
     */
    public static class FollowTagsAdapter extends RecyclerView.Adapter<FollowTagsAdapter.ViewHolder> {
        private List<FollowBrandsFragment.FollowTagBean> mTags;
        private Context mContext;
        /**
         * Tile size computed on first bind and shared by every item afterwards.
         */
        private Point mPictureSize;
        private FollowAlbumsListFragment.OnItemClickListener mOnItemClickListener;

        public FollowTagsAdapter(Context context, List<FollowBrandsFragment.FollowTagBean> tags) {
            mContext = context;
            mTags = tags;
        }

        public void setOnItemClickListener(FollowAlbumsListFragment.OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Every row uses the item_ver_image_text layout; the view type argument is not used.
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ver_image_text, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
            // The same square size goes to the image view and to the image loader, so view and
            // picture agree.
            Point size = getPictureSize();
            WidgetController.setViewSize(viewHolder.imageView, size.x, size.y);
            ImageLoaderUtils.loadImage(viewHolder.imageView, mTags.get(i).pic, R.color.default_image_color, size, false, null, null, false);
            viewHolder.tv.setText(mTags.get(i).name);

            // Listeners are set again on every bind, replacing those left by the row's previous
            // item, and the position i captured here is what reaches the callback.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(viewHolder.itemView, i);
                    }
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses are forwarded only when a listener is set; returning false
                    // reports the press as not consumed.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemLongClick(viewHolder.itemView, i);
                    }
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTags.size();
        }

        private Point getPictureSize() {
            if (mPictureSize == null) {
                // Width is the window width minus 60dp, split over four columns, and the height
                // equals it. Example: if the window is 1080px wide and dip2px(60) gives 180, each
                // tile is 225 by 225.
                int width = (GlobalInfo.getInstance().loadDeviceWindowSize().x - GlobalInfo.getInstance().dip2px(60)) / 4;
                mPictureSize = new Point(width, width);
            }
            return mPictureSize;
        }

        /**
         * Holds the tile's image and caption views, looked up once when the row is inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView tv;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.img);
                tv = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }
}
