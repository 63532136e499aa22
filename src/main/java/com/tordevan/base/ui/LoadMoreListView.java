/*
 * A ListView that asks a callback for more rows when the user stops scrolling near its end, shows
 * a loading footer while that request runs, and shows an end-of-data footer once everything has
 * arrived. The scroll listener is wrapped in a PauseOnScrollListener, so image loading pauses
 * while the list scrolls or flings. The listener checks the position on each idle state and then
 * passes every event on to an optional outside listener. Callers end each loadMore with
 * loadComplete, and call setLoadFull(true) once no data is left; after that, reaching the end
 * shakes the end text instead of loading.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tordevan.R;

public class LoadMoreListView extends ListView {

    /**
     * Guards against a second loadMore while one is running; it is set when loadMore is fired and
     * cleared only by loadComplete.
     */
    private boolean isLoading = false;
    private boolean isDataLoadFull = false;
    /**
     * When false, setLoadFull(true) still sets the end text but never attaches the end footer, and
     * setLoadFull(false) leaves footers alone.
     */
    private boolean mIsShowLoadFull = true;
    private TextView tvFootEnd;
    private LoadMoreStickyListHeadersListView.ListViewLoadMoreCallBack loadMoreCallBack;
    private LoadMoreStickyListHeadersListView.ListViewScrollListener scrollListener;
    private View loadBottomView;
    private View loadFullBottomView;

    public LoadMoreListView(Context context) {
        super(context);
        initView();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        loadBottomView = mInflater.inflate(R.layout.view_listiew_loading, null);
        loadFullBottomView = mInflater.inflate(R.layout.view_listiew_all_data_loaded, null);
        tvFootEnd = (TextView) loadFullBottomView.findViewById(R.id.tv_foot_end);

        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when the last visible position reaches the second-to-last row; with
                // getCount() of 20, a last visible position of 18 qualifies. The check runs only
                // when scrolling settles to idle.
                if (view.getLastVisiblePosition() >= view.getCount() - 2
                        && scrollState == SCROLL_STATE_IDLE) {
                    if (isDataLoadFull) {
                        startEndAnimation(tvFootEnd);
                    } else {
                        if (isLoading) {
                            // This early return also skips forwarding this idle event to
                            // scrollListener.
                            return;
                        }
                        if (loadMoreCallBack != null) {
                            isLoading = true;
                            // The loading footer is added only when no footer is attached, so it
                            // never stacks on itself.
                            if(getFooterViewsCount() == 0){
                                addFooterView(loadBottomView);
                            }
                            loadMoreCallBack.loadMore();
                        }
                    }
                }
                if(scrollListener != null){
                    scrollListener.onScrollStateChanged(view,scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if(scrollListener != null){
                    scrollListener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
                }
            }
        }));
    }


    public void setShowLoadFull(boolean isShow){
        mIsShowLoadFull = isShow;
    }

    /**
     * The loading footer is removed as soon as the adapter is set, so the list starts with no
     * footer; the scroll path adds it back when a load begins.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        /**
         * 设置适配器之前先添加
         * 如果不添加，setAdapter方法会自动计数当前只有两个 items( header 和footer),就不会调用loadMore加载更多了
         */
        addFooterView(loadBottomView);
        super.setAdapter(adapter);


        /**
         * 标记正在加载状态已结束
         */
        removeFooterView(loadBottomView);

    }

    private void startEndAnimation(View view) {
        // Shakes the view sideways through 50, -50, 30, -30, 10, -10 pixels and back to 0 over 500
        // ms, so the text ends where it started.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX",50f, -50f, 30f, -30f, 10f, -10f, 0f);
        translationX.setDuration(500);
        translationX.start();
    }

    public void setLoadMoreCallBack(LoadMoreStickyListHeadersListView.ListViewLoadMoreCallBack loadMoreCallBack) {
        this.loadMoreCallBack = loadMoreCallBack;
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void addScrollListener(LoadMoreStickyListHeadersListView.ListViewScrollListener scrollListener){
        this.scrollListener = scrollListener;

    }

    /**
     * 当加载更多数据结束时回调此方法
     */
    public void loadComplete() {
        // Only clears the guard; the loading footer stays attached until setLoadFull(true) or the
        // next setAdapter.
        isLoading = false;
    }

    /**
     * 当数据已经全部加载完毕时回调此方法
     */
    public void setLoadFull(boolean isLoadFull) {
        // setLoadFull(true) removes the loading footer, then picks the end text from getCount():
        // no_data when the count is 0 or less, otherwise no_more_data. The end footer is added
        // only if no other footer remains.
        this.isDataLoadFull = isLoadFull;
        if (isDataLoadFull) {
            removeFooterView(loadBottomView);
            if (getFooterViewsCount() == 0) {
                int count = getCount();
                if(count <= 0){
                    tvFootEnd.setText(getContext().getString(R.string.no_data));
                }else{
                    tvFootEnd.setText(getContext().getString(R.string.no_more_data));
                }

                if(mIsShowLoadFull == true){
                    addFooterView(loadFullBottomView);
                }
            }
        }else{
            if(mIsShowLoadFull == true){
                removeFooterView(loadFullBottomView);
            }
        }


    }

}
