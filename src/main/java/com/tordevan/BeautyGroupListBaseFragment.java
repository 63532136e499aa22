/*
 * Base fragment for a sticky-header list that mixes long-video items, post items and author
 * headers, with pull-to-refresh, load-more, pausing of the inline video, short-video activation by
 * visibility and a bottom comment bar. The init methods are not called here. initVideoView has to
 * run before initList, because initList builds the item helpers that capture mVideoContainer.
 * initShortVideo has to run after initList, because it reads the wrapped list.
 * mContentItemViewData and mStickyListHeadItemViewDatas are handed to the adapter; the broadcast
 * receivers and the comment callback change items in them in place and then call
 * notifyDataSetChanged, while subclasses fill in loadNewData and loadMoreData and call
 * refreshComplete when a load ends.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;

import com.tordevan.base.BeautyGroupListVideoHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LoadMoreStickyListHeadersListView;
import com.tordevan.base.ui.StickyListHeadersVarietyTypeAdapter;
import com.tordevan.base.ui.WidgetController;
import com.sina.sinavideo.sdk.VDVideoView;
import com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener;
import com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.visibility_utils.calculator.DefaultSingleItemCalculatorCallback;
import com.volokh.danylo.visibility_utils.calculator.ListItemsVisibilityCalculator;
import com.volokh.danylo.visibility_utils.calculator.SingleListViewItemActiveCalculator;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;
import com.volokh.danylo.visibility_utils.scroll_utils.ListViewItemPositionGetter;
import com.yixia.camera.util.DeviceUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Receivers are registered against the host activity in onCreate and unregistered from it in
 * onDestroy, so both calls must stay paired to the same activity.
 */
public class BeautyGroupListBaseFragment extends BaseFragment.BaseFragmentWithStatistics {

    /**
     * 全局列表
     */
    protected LoadMoreStickyListHeadersListView mListHeadersListView;

    /**
     * Passed to the adapter in initList; the like/collect receiver and the comment callback edit
     * items found here in place and then refresh the adapter.
     */
    protected List<ItemViewTypeHelperManager.ItemViewData> mContentItemViewData = new ArrayList<>();
    /**
     * Header entries that pair an item with its sticky head data; the sticky-header listener
     * indexes it by the position it is given, and the repeat checks and the follow receiver scan
     * it.
     */
    protected List<StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData> mStickyListHeadItemViewDatas = new ArrayList<>();
    /**
     * 布局上拉下啦刷新
     */
    protected PtrFrameLayout mPtrFrameLayout;

    protected StickyListHeadersVarietyTypeAdapter mStickyListHeadersAdapter;

    /**
     * Set only by getItemViewTypeHelperManager; onScroll looks for a playing video to pause only
     * when it is non-null.
     */
    protected ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfVideo = null;

    /**
     * Either inflated for this fragment or taken from the shared helper, depending on
     * isTagFragment; see initVideoView.
     */
    private View mVideoContainer;
    private VDVideoView mVideoView;
    /**
     * Created in initShortVideo; onScroll and initListScrollState feed it visible positions so it
     * can pick the active short-video item.
     */
    private ListItemsVisibilityCalculator mListItemVisibilityCalculator;
    private ItemsPositionGetter mItemsPositionGetter;

    /**
     * Item list backing the visibility calculator; scroll handling skips the calculator while this
     * is null or empty.
     */
    protected List<BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData> mListItemData;
    protected VideoPlayerManager<MetaData> mVideoPlayerManager;

    /*评论框*/
    private View mBottomCommentBar;
    private EditText mCommentEdit;

    protected ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeContent = null;

    protected ItemViewTypeHelperManager.ItemViewTypeHelper mStickyHeaderTypeHelper = null;

    protected ItemViewTypeHelperManager mTypeHelperManager = null;

    /**
     * Page counter for paging subclasses; reset to 1 when the view is destroyed, so a rebuilt view
     * starts from the first page.
     */
    protected int mCurPage = 1;

    /**
     * Static, so it is shared by all instances of this fragment: set true on touch scroll or fling
     * and false when the list goes idle, by whichever instance is visible.
     */
    public static boolean mIsListScrolling = false;

    protected boolean isTagFragment = false;
    /**
     * Mirrors the last value passed to setUserVisibleHint; scroll callbacks, onPause and onDestroy
     * do their video work only while it is true.
     */
    protected boolean isVisibleToUser = false;

    /**
     * Set in onPause and cleared in onResume; lets setUserVisibleHint skip stopping short-video
     * playback when onPause has already run.
     */
    private boolean isPause = false;

    private View CommitView;

    /**
     * A third of the screen height, worked out in onCreate.
     */
    private int keyHeight;

    /**
     * Last scroll state seen while visible, handed to the calculator in onScroll because that
     * callback does not receive one.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    // 广播对象
    private UpdateListInfoBroadcast mUpdateListInfoBroadcast = null;
    private UpdateHeadUIBroadcast mUpdateHeadUIBroadcase = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册点赞收藏广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("video_detail_collect_update_action");
        filter.addAction("video_detail_praise_update_action");
        filter.addAction("post_detail_praise_update_action");
        filter.addAction("post_detail_collect_update_action");
        mUpdateListInfoBroadcast = new UpdateListInfoBroadcast();
        // Registered on the host activity, not the fragment, so it keeps receiving until onDestroy
        // unregisters it.
        getActivity().registerReceiver(mUpdateListInfoBroadcast, filter);
        //更新头部 关注相关 广播
        IntentFilter filterHead = new IntentFilter();
        filterHead.addAction("sticky_header_follow_action");
        mUpdateHeadUIBroadcase = new UpdateHeadUIBroadcast();
        getActivity().registerReceiver(mUpdateHeadUIBroadcase, filterHead);
        // 初始化键盘高度
        int screenH = DeviceUtils.getScreenHeight(getActivity());
        // For example, a 1920-pixel-high screen gives 640.
        keyHeight = screenH / 3;
    }

    /**
     * Wires the list, adapter, scroll listener, pull-to-refresh header, sticky-header listener and
     * load-more callback; mRootView must already be inflated.
     */
    protected void initList() {
        mListHeadersListView = (LoadMoreStickyListHeadersListView) mRootView.findViewById(R.id.sticky_head_list_view);

        // getItemViewTypeHelperManager creates the helpers on first use, so whatever
        // mVideoContainer holds at this point is what the video helper receives.
        mStickyListHeadersAdapter = new StickyListHeadersVarietyTypeAdapter(getActivity(),
                getItemViewTypeHelperManager(), mContentItemViewData, mStickyListHeadItemViewDatas);

        mListHeadersListView.setAdapter(mStickyListHeadersAdapter);
        // Overridden at the end of this method by the value from isAreHeadersSticky.
        mListHeadersListView.setAreHeadersSticky(true);
        mListHeadersListView.addScrollListener(new LoadMoreStickyListHeadersListView.ListViewScrollListener() {
            // 滚动状态改变进行操作
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A hidden fragment ignores scroll events, so an off-screen page does not change
                // the shared scrolling flag or close the comment bar.
                if (isVisibleToUser) {
                    mScrollState = scrollState;
                    // When scrolling stops, the calculator gets the final first and last visible
                    // positions to choose the short video to activate; a failure there is printed
                    // and does not stop the state switch below.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mListItemData != null && !mListItemData.isEmpty()) {
                        try {
                            if (mListItemVisibilityCalculator != null) {
                                mListItemVisibilityCalculator.onScrollStateIdle(mItemsPositionGetter, view.getFirstVisiblePosition(),
                                        view.getLastVisiblePosition());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            mIsListScrolling = false;
                            if (mStickyListHeadersAdapter != null) {
                                // Rebinds all rows once the list stops, right after the scrolling
                                // flag has been cleared.
                                mStickyListHeadersAdapter.notifyDataSetChanged();
                            }
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            mIsListScrolling = true;
                            //触摸滚动时隐藏评论框
                            hideCommentBar();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            mIsListScrolling = true;
                            break;
                    }
                }
            }

            // 滚动事件
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isVisibleToUser) {
                    if (mListItemData != null && !mListItemData.isEmpty()) {
                        // Uses the stored scroll state from onScrollStateChanged alongside the
                        // current first visible item and count.
                        mListItemVisibilityCalculator.onScroll(mItemsPositionGetter, firstVisibleItem,
                                visibleItemCount, mScrollState);
                    }
                    //滚动时视频处理
                    if (mStickyListHeadersAdapter != null &&
                            mStickyListHeadersAdapter.getListData() != null &&
                            mStickyListHeadersAdapter.getListData().size() > 0 && mVideoView != null) {
                        List<ItemViewTypeHelperManager.ItemViewData> viewDatas = mStickyListHeadersAdapter.getListData();
                        // Only a video that is playing is checked; it is paused once its row
                        // leaves the visible range.
                        if (mVideoView.getIsPlaying()) {   //视频正在播放，滑动视频暂停
                            if (mViewTypeOfVideo != null) {
                                //先找出视频显示的位置
                                int pos = -1;
                                // Scans all adapter items and keeps the last one flagged
                                // isVideoShow, so if several are flagged only the lowest in the
                                // list counts.
                                for (int i = 0; i < viewDatas.size(); i++) {
                                    if (viewDatas.get(i) instanceof BeautyGroupCourseItemViewTypeHelper.VideoItem) {
                                        if (((BeautyGroupCourseItemViewTypeHelper.VideoItem) viewDatas.get(i)).isVideoShow) {
                                            pos = i;
                                        }
                                    }
                                }
                                //判断视频是不是超出屏幕，如果超出屏幕直接暂停
                                if (pos != -1) {
                                    // The adapter index is shifted by the list's header views to
                                    // match the positions the scroll callback reports. Example: a
                                    // video at index 3 with one header view gives 4; with
                                    // firstVisibleItem 5 and visibleItemCount 4 the visible range
                                    // is 5 to 8, so 4 is outside and playback is paused.
                                    pos = pos + mListHeadersListView.getHeaderViewsCount();
                                    if (pos < firstVisibleItem || (pos > (firstVisibleItem + visibleItemCount - 1))) {
                                        mVideoView.onPause();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        mPtrFrameLayout = (PtrFrameLayout) mRootView.findViewById(R.id.ptr_beauty_group);
        PtrClassicDefaultHeader defaultHeader = new PtrClassicDefaultHeader(getActivity());
        // The same header object serves as both UI handler and header view, so it shows the pull,
        // release and refreshing states.
        mPtrFrameLayout.addPtrUIHandler(defaultHeader);
        mPtrFrameLayout.setHeaderView(defaultHeader);
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh delegates to the subclass hook; the subclass must call
                // refreshComplete to close the header.
                loadNewData();
            }
        });

        mListHeadersListView.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
                // Without header data there is nothing to mark.
                if (mStickyListHeadItemViewDatas == null || mStickyListHeadItemViewDatas.size() == 0) {
                    return;
                }
                //先把所有的Header的都设置Header为false
                for (int i = 0; i < mStickyListHeadItemViewDatas.size(); i++) {
                    BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData headItemViewData =
                            (BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData) mStickyListHeadItemViewDatas.get(i).mStickyHeadData;
                    if (headItemViewData != null) {
                        headItemViewData.isStickyHeader = false;
                    }
                }
                // itemPosition is used directly as an index into the header list.
                StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData stickyListHeadItemViewData = mStickyListHeadItemViewDatas.get(itemPosition);
                BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData mStickyHeadData =
                        (BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData) stickyListHeadItemViewData.mStickyHeadData;
                if (mStickyHeadData != null) {
                    //把当前的第一个设置为true
                    mStickyHeadData.isStickyHeader = true;
                    // A subclass that returns true from otherHeadChange takes over the header's
                    // views, and the default follow/time toggle is skipped.
                    if (!otherHeadChange(header, mStickyHeadData)) {
                        // An author who is not followed gets the follow button in the pinned
                        // header; a followed author gets the time text instead.
                        if (!mStickyHeadData.isFollow) {
                            if (mStickyHeadData.isStickyHeader) {
                                header.findViewById(R.id.image_sticky_head_follow).setVisibility(View.VISIBLE);
                                header.findViewById(R.id.tv_sticky_head_time).setVisibility(View.GONE);
                            } else {
                                header.findViewById(R.id.image_sticky_head_follow).setVisibility(View.GONE);
                                header.findViewById(R.id.tv_sticky_head_time).setVisibility(View.VISIBLE);
                            }
                        } else {
                            //已关注时显示时间
                            header.findViewById(R.id.image_sticky_head_follow).setVisibility(View.GONE);
                            header.findViewById(R.id.tv_sticky_head_time).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        mListHeadersListView.setLoadMoreCallBack(new LoadMoreStickyListHeadersListView.ListViewLoadMoreCallBack() {
            @Override
            public void loadMore() {
                // Load-more delegates to the subclass; refreshComplete ends the footer state.
                loadMoreData();
            }
        });
        // Subclasses can turn off pinning by overriding isAreHeadersSticky.
        mListHeadersListView.setAreHeadersSticky(isAreHeadersSticky());
    }

    protected boolean isAreHeadersSticky() {
        return true;
    }

    /**
     * Hook for subclasses that lay out sticky headers differently; returning true tells the
     * listener the header views are already handled.
     */
    protected boolean otherHeadChange(View header, BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData headData) {
        return false;
    }

    /**
     * 初始化视频播放
     */
    protected void initVideoView() {
        // Tag fragments inflate a player of their own, while other fragments take the container
        // and view from the helper obtained through getInstance.
        if (isTagFragment) {
            mVideoContainer = LayoutInflater.from(getActivity())
                    .inflate(R.layout.video_layout, null);
            mVideoView = (VDVideoView) mVideoContainer.findViewById(R.id.vv1);
            // Gives the player its own parent as the container it lives in.
            mVideoView.setVDVideoViewContainer((ViewGroup) mVideoView.getParent());
        } else {
            BeautyGroupListVideoHelper videoHelper = BeautyGroupListVideoHelper.getInstance(getActivity());
            mVideoContainer = videoHelper.getVideoContainer();
            mVideoView = videoHelper.getVideoView();
        }
        //设置与屏幕一样宽
        int screenW = GlobalInfo.getInstance().loadDeviceWindowSize().x;
        // Height is 0.5625 of the width, i.e. a 16:9 frame; a 1080-pixel-wide screen gives 607
        // after the cast drops the half.
        int screenH = (int) (0.5625f * screenW);
        WidgetController.setViewSize(mVideoView, screenW, screenH);
    }

    /**
     * 初始化短视频
     */
    protected void initShortVideo() {
        // Single-player manager from the video player library; its item-change listener only logs,
        // and only in debug mode.
        mVideoPlayerManager = new SingleVideoPlayerManager(new PlayerItemChangeListener() {
            @Override
            public void onPlayerItemChanged(MetaData metaData) {
                if (Debuger.getDebugMode()) {
                    Debuger.printfLog("onPlayerItemChanged " + metaData);
                }
            }
        });
        // Reads item positions from the ListView wrapped inside the sticky-header view, so
        // initList must have run first.
        mItemsPositionGetter = new ListViewItemPositionGetter(mListHeadersListView.getWrappedList());
        mListItemData = new ArrayList<>();
        // The calculator is built over the list object now held in mListItemData, and later code
        // works with that same object.
        mListItemVisibilityCalculator = new SingleListViewItemActiveCalculator(new DefaultSingleItemCalculatorCallback(), mListItemData);
    }

    /**
     * 初始化底部评论框
     */
    protected void initBottomView() {
        // Looks up the commit button, input and bar in mRootView, so the inflated layout must
        // contain all three.
        CommitView = mRootView.findViewById(R.id.btn_commit);
        mCommentEdit = (EditText) mRootView.findViewById(R.id.et_commentText);
        mBottomCommentBar = mRootView.findViewById(R.id.layout_comment_add);
        // The listener reads its text from mCommentEdit and reports back through CommentCallback
        // once a comment is posted.
        PostDetailFragment.ReplyCommentOnClickListener mReplyCommentOnClick =
                new PostDetailFragment.ReplyCommentOnClickListener(mCommentEdit, new CommentCallback());
        mReplyCommentOnClick.setReportValue("美妆圈列表-添加评论");
        CommitView.setOnClickListener(mReplyCommentOnClick);

    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        // No statistical report parameter is supplied.
        return null;
    }

    /**
     * 显示评论框
     */
    private void showCommentBar(final EditText et, PostDetailFragment.CommentReplyData data) {
        if (mBottomCommentBar != null) {
            // Acts only when the bar is hidden, so a second call while it is open keeps the
            // current text and hint.
            if (mBottomCommentBar.getVisibility() == View.GONE) {
                mBottomCommentBar.setVisibility(View.VISIBLE);
                // Without reply data or a target name, the hint invites a reply to the host;
                // otherwise it names the person being replied to.
                if (data == null || TextUtils.isEmpty(data.replyToUserName)) {
                    et.setHint(getString(R.string.post_detail_replay_host));
                } else {
                    et.setHint(GlobalInfo.getInstance().getApplicationContext().getString(R.string.post_detail_replay) + " " + data.replyToUserName);
                }
                //清空评论框
                mCommentEdit.setText("");
                mCommentEdit.requestFocus();
                // The keyboard request is posted 100 ms later on the calling thread's looper,
                // after the bar has been shown and the input focused in this call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) et.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                    }
                }, 100);
            }
        }
    }

    /**
     * 隐藏评论框
     */
    public void hideCommentBar() {
        if (mBottomCommentBar != null) {
            // Acts only when the bar is showing; the hint is reset so the next open does not keep
            // an old reply target.
            if (mBottomCommentBar.getVisibility() == View.VISIBLE) {
                mBottomCommentBar.setVisibility(View.GONE);
                //回复时，清空
                mCommentEdit.setHint(getString(R.string.post_detail_replay_host));
                mCommentEdit.setText("");
                InputMethodManager imm = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard through the input's window token.
                imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * 添加评论
     */
    public void addCommentButtonClick(int userId, int postId, String postName) {
        // The reply data is stored as the commit button's tag and passed to showCommentBar for the
        // hint; nothing happens before initBottomView has found the button.
        if (CommitView != null) {
            PostDetailFragment.CommentReplyData replyData = createReplyLandlordData(userId, postId, postName);
            CommitView.setTag(replyData);
            showCommentBar(mCommentEdit, replyData);
        }
    }

    /**
     * One reply object is reused for every request, so the tag set on the button is the same
     * object that the next call overwrites.
     */
    private PostDetailFragment.CommentReplyData mCommentReplyData = null;

    private PostDetailFragment.CommentReplyData createReplyLandlordData(int userId, int parentId, String name) {
        if (mCommentReplyData == null) {
            mCommentReplyData = new PostDetailFragment.CommentReplyData();
        }
        // A reply to the post itself: no target user, userId as the user to notify, and the post
        // id as parent.
        mCommentReplyData.replyToUserId = 0;
        mCommentReplyData.replyToUserName = name;
        mCommentReplyData.notifyUserId = userId;
        mCommentReplyData.parentId = parentId;
        return mCommentReplyData;
    }

    /**
     * Builds the manager once and returns the same one afterwards; the video, post and
     * sticky-header helpers are registered in that order, and their three fields are set only
     * here.
     */
    protected ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfVideo = new BeautyGroupCourseItemViewTypeHelper(getActivity(),
                    R.layout.video_list_item, mVideoContainer, this);
            mTypeHelperManager.addType(mViewTypeOfVideo);

            mViewTypeContent = new BeautyGroupChoiceCommentItemViewTypeHelper(getActivity(),
                    R.layout.beauty_group_choice_comment, this);
            mTypeHelperManager.addType(mViewTypeContent);
            mStickyHeaderTypeHelper = new BeautyGroupStickyHeaderItemViewTypeHelper(getActivity(),
                    R.layout.beauty_group_item_sticky_head);
            mTypeHelperManager.addType(mStickyHeaderTypeHelper);
        }
        return mTypeHelperManager;
    }

    /**
     * 判断视频是否已在列表中
     */
    protected boolean isVideoRepeatData(String id) {
        // Scans the header entries, not mContentItemViewData, and compares the id with the video's
        // numeric id as text, so "12" matches mId 12.
        for (StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData viewData : mStickyListHeadItemViewDatas) {
            if (viewData.mItemViewData instanceof BeautyGroupCourseItemViewTypeHelper.VideoItem) {
                BeautyGroupCourseItemViewTypeHelper.VideoItem itemViewData = (BeautyGroupCourseItemViewTypeHelper.VideoItem) viewData.mItemViewData;
                if (id.equals("" + itemViewData.mId)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isPostRepeatData(String id) {
        for (StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData viewData : mStickyListHeadItemViewDatas) {
            if (viewData.mItemViewData instanceof BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData) {
                BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData itemViewData
                        = (BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData) viewData.mItemViewData;
                // Post items are matched by their string postId, unlike videos, which are matched
                // by mId.
                if (itemViewData.postContentInfo.postId.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the active short video once the list has been laid out again after returning.
        initListScrollState();
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the visible page stops its inline video and short-video playback; isPause is set
        // either way.
        if (isVisibleToUser) {
            if (mVideoView != null) {
                mVideoView.onPause();
            }
            if (mVideoPlayerManager != null) {
                mVideoPlayerManager.stopAnyPlayback(); // 暂停短视频播放
            }
        }
        isPause = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCurPage = 1;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // On becoming hidden, the comment bar is closed and the inline video paused if the adapter
        // has a shown video; short-video playback is stopped here only if onPause has not already
        // run.
        if (!getUserVisibleHint()) {
            hideCommentBar();
            if (BeautyGroupCourseFragment.hasVideoShow(mStickyListHeadersAdapter)) {
                if (mVideoView != null) {
                    mVideoView.onPause();
                }
            }
            if (!isPause) {
                if (mVideoPlayerManager != null) {
                    mVideoPlayerManager.stopAnyPlayback(); // 暂停短视频播放
                }
            }
        }
    }

    /**
     * 列表布局完成后，按当前可见项重新计算短视频的激活状态
     */
    protected void initListScrollState() {
        if (mListItemData != null && !mListItemData.isEmpty()) {
            try {
                // Posting to the wrapped list defers reading the first and last visible positions
                // until the list's queued work, including layout, has run.
                mListHeadersListView.getWrappedList().post(new Runnable() {
                    @Override
                    public void run() {
                        mListItemVisibilityCalculator.onScrollStateIdle(mItemsPositionGetter, mListHeadersListView.getWrappedList().getFirstVisiblePosition(),
                                mListHeadersListView.getWrappedList().getLastVisiblePosition());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新完成
     */
    protected void refreshComplete() {
        // Ends both the pull-to-refresh header and the load-more footer, since either may have
        // started the load.
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.refreshComplete();
        }
        if (mListHeadersListView != null) {
            mListHeadersListView.loadComplete();
        }
    }

    /**
     * 下拉刷新加载新数据
     */
    protected void loadNewData() {
    }

    /**
     * 加载更多数据
     */
    protected void loadMoreData() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解注册美妆圈点赞收藏
        if (mUpdateListInfoBroadcast != null) {
            // Unregisters from the activity the receivers were registered on in onCreate.
            getActivity().unregisterReceiver(mUpdateListInfoBroadcast);
        }
        // 解注册关注广播
        if (mUpdateHeadUIBroadcase != null) {
            getActivity().unregisterReceiver(mUpdateHeadUIBroadcase);
        }
        // The short-video player is reset only when this page is visible.
        if (isVisibleToUser) {
            if (mVideoPlayerManager != null) {
                mVideoPlayerManager.resetMediaPlayer();
            }
        }
    }

    /**
     * Called by the reply listener after a comment is posted; updates matching items in place so
     * the list shows the new comment first.
     */
    private class CommentCallback implements PostDetailFragment.ReplyHostCallback {

        @Override
        public void commit(int commentId, int replyToUserId, JSONObject info) {
            try {
                // Closes the loading dialog and the bar before parsing, so the UI is restored even
                // if the reply JSON lacks fields.
                InformationBox.getInstance().dismissLoadingDialog();
                hideCommentBar();
                if (mContentItemViewData != null) {
                    // The comment's parentId identifies the post or video the comment belongs to.
                    int postId = info.getJSONObject("comment").getInt("parentId");
                    String content = info.getJSONObject("comment").getString("content");
                    String name = info.getString("userName");
                    // All items are scanned, and any post or video with that id gets the new entry
                    // at index 0.
                    for (int i = 0; i < mContentItemViewData.size(); i++) {
                        ItemViewTypeHelperManager.ItemViewData viewData = mContentItemViewData.get(i);
                        if (viewData instanceof BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData) {
                            BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData choiceItemData =
                                    (BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData) viewData;
                            if (choiceItemData.postContentInfo != null) {
                                if (choiceItemData.postContentInfo.mId == postId) {
                                    if (choiceItemData.commentFloors == null) {
                                        choiceItemData.commentFloors = new ArrayList<>();
                                    }
                                    BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceFloorItemData floorItemData
                                            = new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceFloorItemData();
                                    floorItemData.userName = name;
                                    floorItemData.content = content;
                                    choiceItemData.commentFloors.add(0, floorItemData);
                                    mStickyListHeadersAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (viewData instanceof BeautyGroupCourseItemViewTypeHelper.VideoItem) {
                            BeautyGroupCourseItemViewTypeHelper.VideoItem videoItem = (BeautyGroupCourseItemViewTypeHelper.VideoItem) viewData;
                            if (videoItem.mId == postId) {
                                if (videoItem.mCommentItems == null) {
                                    videoItem.mCommentItems = new ArrayList<>();
                                }
                                CommentDetailReplyContentItemViewTypeHelper.CommentReplyItem commentReplyItem = new CommentDetailReplyContentItemViewTypeHelper.CommentReplyItem();
                                commentReplyItem.mPosterName = name;
                                commentReplyItem.mContent = content;
                                videoItem.mCommentItems.add(0, commentReplyItem);
                                mStickyListHeadersAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                //积分是否弹出
                boolean isShowAnim = info.getBoolean("addPayPoint");
                // Reading addPayPoint throws if the field is absent; that is caught below, after
                // the list has already been updated.
                if (isShowAnim) {
                    PostDetailFragment.showPointAnimation("CREATE_COMMENT", getString(R.string.post_detail_reply_post), getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点赞收藏更新广播
     */
    private class UpdateListInfoBroadcast extends BroadcastReceiver {

        /**
         * Keeps like and collect state in step with the detail screens: only the first item whose
         * id matches is updated, and then the scan stops.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            String action = intent.getAction();
            for (ItemViewTypeHelperManager.ItemViewData data :
                    mContentItemViewData) {
                if (data instanceof BeautyGroupCourseItemViewTypeHelper.VideoItem) {
                    BeautyGroupCourseItemViewTypeHelper.VideoItem videoItem = (BeautyGroupCourseItemViewTypeHelper.VideoItem) data;
                    // Video ids are numeric and compared as text, so id "12" matches mId 12.
                    String postId = videoItem.mId + "";
                    if (postId.equals(id)) {
                        // 点赞
                        if (action.equals("video_detail_praise_update_action")) {
                            boolean isLike = intent.getBooleanExtra("isLike", false);
                            // Counts move only when the state actually flips. Example: mIsLike
                            // false with likeCount 10 and isLike true gives 11; a repeated
                            // broadcast with isLike true leaves it at 11.
                            if (isLike && !videoItem.mIsLike) {
                                videoItem.mLikeCount++;
                            } else if (!isLike && videoItem.mIsLike) {
                                videoItem.mLikeCount--;
                            }
                            videoItem.mIsLike = isLike;
                        } else if (action.equals("video_detail_collect_update_action")) {
                            // 收藏
                            boolean isCollect = intent.getBooleanExtra("isCollect", false);
                            if (isCollect && !videoItem.mIsCollect) {
                                videoItem.mCollectNum++;
                            } else if (!isCollect && videoItem.mIsCollect) {
                                videoItem.mCollectNum--;
                            }
                            videoItem.mIsCollect = isCollect;
                        }
                        mStickyListHeadersAdapter.notifyDataSetChanged();
                        return;
                    }
                } else if (data instanceof BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData) {
                    BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData commentItemViewData = (BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData) data;
                    String postId = commentItemViewData.postContentInfo.postId;
                    // Post items are matched by their string postId.
                    if (postId.equals(id)) {
                        // 点赞
                        if (action.equals("post_detail_praise_update_action")) {
                            boolean isLike = intent.getBooleanExtra("isLike", false);
                            if (isLike && !commentItemViewData.postContentInfo.isLike) {
                                commentItemViewData.postContentInfo.likeCount++;
                            } else if (!isLike && commentItemViewData.postContentInfo.isLike) {
                                commentItemViewData.postContentInfo.likeCount--;
                            }
                            commentItemViewData.postContentInfo.isLike = isLike;
                        } else if (action.equals("post_detail_collect_update_action")) {
                            // 收藏
                            boolean isCollect = intent.getBooleanExtra("isCollect", false);
                            if (isCollect && !commentItemViewData.postContentInfo.isCollect) {
                                commentItemViewData.postContentInfo.collectCount++;
                            } else if (!isCollect && commentItemViewData.postContentInfo.isCollect) {
                                commentItemViewData.postContentInfo.collectCount--;
                            }
                            commentItemViewData.postContentInfo.isCollect = isCollect;
                        }
                        mStickyListHeadersAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * 作者关注  广播更新UI
     */
    private class UpdateHeadUIBroadcast extends BroadcastReceiver {

        /**
         * Marks headers for one author as followed or not, which the sticky-header listener uses
         * to choose between the follow button and the time.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("sticky_header_follow_action".equals(action)) {
                // The user id arrives as a string extra, and follow defaults to false when absent.
                String id = intent.getStringExtra("userId");
                boolean isFollow = intent.getBooleanExtra("follow", false);
                for (StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData data : mStickyListHeadItemViewDatas) {
                    BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData headItemViewData =
                            (BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData) data.mStickyHeadData;
                    if (headItemViewData != null) {
                        // userId must be non-null. Every header for that user is updated.
                        if (headItemViewData.userId.equals(id)) {
                            headItemViewData.isFollow = isFollow;
                        }
                    }
                }
            }
            // Refreshes the adapter after any broadcast this receiver gets, whatever its action.
            mStickyListHeadersAdapter.notifyDataSetChanged();
        }
    }
}
