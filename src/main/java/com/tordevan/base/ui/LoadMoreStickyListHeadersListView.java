/*
 * The same load-more list behavior built on the sticky-headers list, plus a third callback that is
 * told right after this class adds or removes one of its footers. Scroll events go through a
 * PauseOnScrollListener that pauses image loading while the list scrolls or flings. An idle state
 * near the end either starts a load or, once setLoadFull(true) has been called, shakes the end
 * text. The file also declares the three callback interfaces that both this class and
 * LoadMoreListView use.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tordevan.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LoadMoreStickyListHeadersListView extends StickyListHeadersListView {

    private boolean isLoading = false;
    private boolean isDataLoadFull = false;
    private TextView tvFootEnd;
    private ListViewLoadMoreCallBack loadMoreCallBack;
    private ListViewScrollListener scrollListener;
    /**
     * Notified synchronously after each footer add or remove done here. Removals are also reported
     * when the footer was not attached, for example in setAdapter and setLoadFull(false), so
     * listeners should not expect adds and removes to pair up.
     */
    private ListViewFooterViewCallBack footerViewCallBack;
    private View loadBottomView;
    private View loadFullBottomView;

    public LoadMoreStickyListHeadersListView(Context context) {
        super(context);
        initView();
    }

    public LoadMoreStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public LoadMoreStickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        loadBottomView = mInflater.inflate(R.layout.view_listiew_loading, null);
        loadFullBottomView = mInflater.inflate(R.layout.view_listiew_all_data_loaded, null);
        tvFootEnd = (TextView) loadFullBottomView.findViewById(R.id.tv_foot_end);

        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Triggers when the last visible position is at least getCount() - 2 and the list
                // has come to rest. With 30 rows, position 28 or 29 qualifies.
                if (view.getLastVisiblePosition() >= view.getCount() - 2
                        && scrollState == SCROLL_STATE_IDLE) {
                    if (isDataLoadFull) {
                        startEndAnimation(tvFootEnd);
                    } else {
                        if (isLoading) {
                            // Returning here drops the forward to scrollListener for this event
                            // while a load is in progress.
                            return;
                        }
                        if (loadMoreCallBack != null) {
                            isLoading = true;
                            // The footer callback fires only when the loading footer was actually
                            // attached on this pass, not when some footer was already present.
                            if(getFooterViewsCount() == 0){
                                addFooterView(loadBottomView);
                                if(footerViewCallBack != null){
                                    footerViewCallBack.addFooterView();
                                }
                            }
                            // The guard is set before loadMore runs, so a loadComplete called
                            // synchronously inside loadMore still clears it.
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

    @Override
    public void setAdapter(StickyListHeadersAdapter adapter) {
        /**
         * 设置适配器之前先添加
         * 如果不添加，setAdapter方法会自动计数当前只有两个 items( header 和footer),就不会调用loadMore加载更多了
         */
        addFooterView(loadBottomView);
        // The listener sees an add here and a remove right after super.setAdapter, so a footer
        // change is reported on every adapter swap.
        if(footerViewCallBack != null){
            footerViewCallBack.addFooterView();
        }
        // The loading footer is attached while the adapter is installed and removed immediately
        // after, leaving the list with no footer.
        super.setAdapter(adapter);


        /**
         * 标记正在加载状态已结束
         */
        removeFooterView(loadBottomView);
        if(footerViewCallBack != null){
            footerViewCallBack.removeFooterView();
        }

    }

    /**
     * Runs a 500 ms horizontal shake that ends at translationX 0, leaving the view where it began.
     */
    private void startEndAnimation(View view) {
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX",50f, -50f, 30f, -30f, 10f, -10f, 0f);
        translationX.setDuration(500);
        translationX.start();
    }

    public void setLoadMoreCallBack(ListViewLoadMoreCallBack loadMoreCallBack) {
        this.loadMoreCallBack = loadMoreCallBack;
    }

    public void addScrollListener(ListViewScrollListener scrollListener){
        // Keeps only the latest listener; it gets every scroll callback after the load-more check
        // runs.
        this.scrollListener = scrollListener;

    }
    public void setFooterViewCallBack(ListViewFooterViewCallBack footerViewCallBack) {
        this.footerViewCallBack = footerViewCallBack;
    }
    /**
     * 当加载更多数据结束时回调此方法
     */
    public void loadComplete() {
        // Resets only the guard; the loading footer is left attached until setLoadFull(true) or
        // setAdapter removes it.
        isLoading = false;
    }

    /**
     * 当数据已经全部加载完毕时回调此方法
     */
    public void setLoadFull(boolean isLoadFull) {
        // setLoadFull(true) swaps the loading footer for the end footer, which is added only when
        // no footer remains. Unlike LoadMoreListView, the end text is not changed here, so it
        // shows whatever the layout holds.
        this.isDataLoadFull = isLoadFull;
        if (isDataLoadFull) {
            removeFooterView(loadBottomView);
            if(footerViewCallBack != null){
                footerViewCallBack.removeFooterView();
            }
            if (getFooterViewsCount() == 0) {
                addFooterView(loadFullBottomView);
                if(footerViewCallBack != null){
                    footerViewCallBack.addFooterView();
                }
            }
        }else{
            // The end footer is removed and the callback notified even if the footer was never
            // attached.
            removeFooterView(loadFullBottomView);
            if(footerViewCallBack != null){
                footerViewCallBack.removeFooterView();
            }
        }


    }

    /**
     * 加载跟多接口
     */
    public interface ListViewLoadMoreCallBack {
        /**
         * 当屏幕滚动到末端时加载更多数据
         */
        void loadMore();
    }
    /**
     * Receives every scroll state change and scroll event from the list, except idle events
     * dropped by the early return while a load is running.
     */
    public interface ListViewScrollListener {
        /**
         * 滑动状态改变时回调方法
         *
         * @param view 对应的ListView
         * @param scrollState 滑动状态   SCROLL_STATE_FLING
         *                              SCROLL_STATE_IDLE
         *                              SCROLL_STATE_TOUCH_SCROLL
         */
        void onScrollStateChanged(AbsListView view, int scrollState);

        /**
         * 滑动时回调方法
         * @param view 对应的ListView
         * @param firstVisibleItem 目前可见的第一个item的position
         * @param visibleItemCount 目前可见的item数量
         * @param totalItemCount ListView item总数
         */
        void onScroll(AbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount);
    }

    /**
     * Lets an outside owner react to the footer changes this list makes; each method is called
     * right after the matching footer call.
     */
    public interface ListViewFooterViewCallBack {
        /**
         * 添加底部刷新FootView时回调
         */
        void addFooterView();

        /**
         * 完成底部刷新FootView时回调
         */
        void removeFooterView();
    }


}
