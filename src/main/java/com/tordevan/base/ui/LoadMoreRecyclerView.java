package com.tordevan.base.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks its listener for the next page when scrolled to its last item. The
 * owner calls notifyMoreFinish once a page has arrived, with false when there is no more.
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private LoadMoreStickyListHeadersListView.ListViewLoadMoreCallBack mLoadMoreListener;
    private boolean mIsLoadingMore;
    private boolean mHasMore = true;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && mLoadMoreListener != null && mHasMore && !mIsLoadingMore
                        && getLayoutManager() instanceof LinearLayoutManager && getAdapter() != null) {
                    int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                    if (last >= getAdapter().getItemCount() - 1) {
                        mIsLoadingMore = true;
                        mLoadMoreListener.loadMore();
                    }
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreStickyListHeadersListView.ListViewLoadMoreCallBack listener) {
        mLoadMoreListener = listener;
    }

    /** Ends the pending load and shows the changed data; hasMore false stops further loads. */
    public void notifyMoreFinish(boolean hasMore) {
        mIsLoadingMore = false;
        mHasMore = hasMore;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
