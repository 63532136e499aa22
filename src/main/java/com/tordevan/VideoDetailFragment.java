/*
 * Shows one video post as a single scrolling grid. The video player sits on top, followed by the
 * post content, tags, products, praise, related items and a paged comment list, and a small
 * floating player takes over once the video row has scrolled away. Detail JSON that arrives
 * through VideoDetailReaderListener goes to updateVideoDetailInfo, whose update* parsers fill item
 * fields; updateCompositeData then rebuilds mCompositeData in a fixed order for the grid adapter,
 * and loadNextPage fetches comment pages whose rows are appended to mCommentDataList. The response
 * listeners reach the live fragment through VideoDetailDataCache.getFragment. Collecting,
 * praising, sharing and commenting send requests through PostRequestHelper, then refresh the
 * bottom toolbar or reload comments on success.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.DialogJoinAlbum;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.TagCloudView;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tordevan.base.ui.WidgetController;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.VDVideoViewController;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.utils.VDVideoFullModeController;
import com.sina.sinavideo.sdk.utils.VDVideoScreenOrientation;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item fields such as mVideoItemData, mPraiseInfoItem and mRelatedProducts are replaced on each
 * detail load. mCommentDataList instead grows page by page until updateVideoDetailInfo or
 * reloadCommentsData with -1 clears it. The grid shows either kind of change only after
 * updateCompositeData runs.
 */
public class VideoDetailFragment extends BaseFragment implements BackKeyResponseInterface {
    /**
     * Share type codes for OneShare. OneShareClick picks TWITTER and FACEBOOK when the
     * international version status is active, and Friends or CircleOfFriends otherwise, matching
     * the icons initUI puts on the two share buttons.
     */
    public static final int Friends = 1;
    public static final int CircleOfFriends = 2;
    public static final int TWITTER = 3;
    public static final int FACEBOOK = 4;
    /**
     * True below API level 11, where View translation properties do not exist. In that case
     * onScroll moves mVideoLayout by calling layout() with new bounds instead of setting its
     * translation through ViewHelper.
     */
    public static final boolean NEED_RELAYOUT = Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Actions broadcast by sendPraiseUpdateAction and sendCollectUpdateAction. Each carries the
     * new state as a boolean extra and mPostId as a string extra named id.
     */
    public static final String VIDEO_DETAIL_PRAISE_UPDATE_ACTION = "video_detail_praise_update_action";
    public static final String VIDEO_DETAIL_COLLECT_UPDATE_ACTION = "video_detail_collect_update_action";
    /**
     * Created together with mVideoContainer inside getItemViewTypeHelperManager, so it stays null
     * until initGridView has run; lifecycle and receiver code checks it for null before use.
     */
    private VDVideoView mVDVideoView;
    private View Commitview;
    private ImageView mCollectView;
    private PostDetailFragment.ReplyCommentOnClickListener mReplyCommentOnClick;
    private PushCommitCallBack commitCallBack = new PushCommitCallBack();
    private View mVideoContainer;
    private boolean isFollow;
    /**
     * Set from the detail JSON and again when a collect request or the album dialog succeeds.
     * CollectOnClick uses it to pick the cancel or add endpoint, and JoinToAlbumClickListener
     * ignores clicks while it is true.
     */
    private boolean isCollect;
    /**
     * Largest left and top margins the floating player may take. They are computed in
     * InitTouchSmallVideoLayout so that SmallVideoTouch can clamp drags and keep the player inside
     * the window.
     */
    private int mMarginLeft;
    private int mMarginTop;
    private String mYongjin;
    private String showType;
    /**
     * Offset between the finger and the floating player's top-left margin, recorded on ACTION_DOWN
     * so that ACTION_MOVE keeps the same grip point under the finger.
     */
    private int _xDelta;
    private int _yDelta;
    /**
     * Becomes true the first time setVideoData opens and plays the stream, and goes back to false
     * only in onDetach, so rebuilding the grid does not restart playback.
     */
    public boolean mVideoIsPlay = false;
    private GridView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfVideo = null;
    /**
     * Set to true whenever loadNextPage or the pull-to-refresh listener issues a comment request,
     * and back to false when the response or error listener runs.
     */
    private boolean mIsLoadDataByPullRefresh = false;
    private PullToRefreshGridView mPullRefreshGridView = null;
    private boolean mIsLoadMore = false;
    /**
     * True while the player sits inline in mVideoLayout, false while it floats in
     * mVideoLayoutSmall. changeVideoLayout compares against it, so repeated scroll events with the
     * same result do nothing.
     */
    private boolean mIsViewEnable = true;
    private PosterInfo mPoster;
    /**
     * One reply-target object reused by createReplyLandlordData. Each call resets its fields and
     * returns the same instance, which is then stored as the commit button's tag.
     */
    private PostDetailFragment.CommentReplyData mCommentReplyData = null;
    /**
     * Set by VideoDetailReplyPedestrians just before it posts a second-level reply, so the static
     * CommitReplyCompleteListener can reach that editor's commit listener through the fragment.
     */
    private CommentEditFragment.TargetContentOfReply mTargetContentOfReply = null;
    /**
     * The shareInfo object from the detail JSON. It stays null until a load that contains it, and
     * both share paths do nothing while it is null.
     */
    private JSONObject mShareInfoJSON;
    /**
     * Index in mCompositeData of the first comment row, equal to the number of rows placed before
     * the comments; the handler scrolls the grid to it.
     */
    private int TopCommentPositon;

    /**
     * Builds player info from the item's mVideoUrl. Only when mVideoContainer has no parent yet
     * does it attach the container to mVideoLayout and start playback from position 0. The
     * container is parentless just after inflation, so the first grid rebuild attaches it; later
     * rebuilds find it already attached, inline or floating, and leave it alone.
     */
    private void setVideoData(VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo dataInfo) {
        VDVideoInfo info = new VDVideoInfo();
        info.mTitle = " ";
        info.mVideoId = " ";
        info.mPlayUrl = dataInfo.mVideoUrl;
        // A view can have only one parent, so the container is added only while detached. Removing
        // mVideoLayout's other children first leaves the container as its only child.
        if (mVideoContainer != null && mVideoLayout != null && mVideoContainer.getParent() == null) {
            mVideoLayout.removeAllViews();
            mVideoLayout.addView(mVideoContainer);
            // Guards open and play so the stream starts once per fragment attachment, even if the
            // container is detached and reattached.
            if (mVideoIsPlay == false) {
                mVideoIsPlay = true;
                mVDVideoView.open(getActivity(), info);
                mVDVideoView.play(0);
            }
            mVDVideoView.setTag(dataInfo.mVideoUrl);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);// 屏幕透明
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI runs before the cache is asked to reload, so the views, adapter and type helpers
        // that updateVideoDetailInfo writes into already exist when detail data arrives. The
        // loading dialog shown here is dismissed by VideoDetailReaderListener or by the comment
        // listeners.
        View v = inflater.inflate(R.layout.fragment_video_detail, container, false);
        setRootView(v);
        initUI();
        InformationBox.getInstance().showLoadingDialog(mRootView.getContext());
        // initWithFragment registers this fragment so that getFragment, used by the comment, reply
        // and detail response listeners, returns it. forceReload and updateUIInfo are then called
        // to refresh the cached detail data.
        VideoDetailDataCache dataCache = VideoDetailDataCache.getInstance();
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());

        // Reports one page view with the post id held by the cache and the type video_post. The id
        // is read before any detail response here, so it is whatever the cache holds at this
        // point.
        StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
        reportData.appendParam("act", "/post").appendParam("bussiness_id", "" + dataCache.getPostId())
                .appendParam("type", "video_post");
        StatisticsDataHelper.getInstance().report(reportData);
        // Registered here and unregistered in onDetach; registerNetWorkReceiver ignores a second
        // call while mReceiver is set.
        registerNetWorkReceiver();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        {
            // Resets mVideoIsPlay so a later attachment starts playback again. It also stops the
            // shared VideoPlayer and releases the video view before the connectivity receiver is
            // unregistered.
            super.onDetach();
            mVideoIsPlay = false;
            VideoPlayer.getInstance().stop();
            if (mVDVideoView != null) {
                mVDVideoView.release(false);
            }
            UnRegisterNetWorkReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the shared VideoPlayer and the embedded video view stop or pause when the fragment
        // leaves the foreground; onResume does not restart them.
        VideoPlayer.getInstance().stop();
        if (mVDVideoView != null) {
            mVDVideoView.onPause();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when exitFullScreen actually leaves full screen; before the video
        // view exists, the key is passed on.
        if (mVDVideoView != null)
            return exitFullScreen();
        else
            return false;
    }


    // 横竖屏切换必调的函数
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape turns full-screen mode on and portrait turns it off; any other orientation
        // value leaves the player as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mVDVideoView != null) {
                mVDVideoView.setIsFullScreen(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && mVDVideoView != null) {
            mVDVideoView.setIsFullScreen(false);
        }
    }

    /**
     * If the player is full screen, it forces portrait to leave full screen and
     * returns true. Otherwise it returns false and changes nothing.
     */
    public boolean exitFullScreen() {
        boolean mBackKeyProcessFlag = false;
        if (VDVideoFullModeController.getInstance().getIsFullScreen()) {
            VDVideoFullModeController.getInstance().setIsManual(true);
            VDVideoFullModeController.getInstance().mInHandNum = 0;
            VDVideoScreenOrientation.setPortrait(getActivity());
            mBackKeyProcessFlag = true;
        }
        return mBackKeyProcessFlag;
    }

    /**
     * Pauses a playing video whenever a connectivity change broadcast arrives, whatever the new
     * network state is; playback is not resumed afterwards.
     */
    private class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                if (mVDVideoView != null && mVDVideoView.getIsPlaying()) {
                    mVDVideoView.onPause();
                }
            }
        }
    }

    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private BroadcastReceiver mReceiver;

    private void registerNetWorkReceiver() {
        // A non-null mReceiver means a receiver is already registered, so returning keeps one
        // registration per fragment.
        if (mReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        // Filter priority orders this receiver among others for ordered broadcasts; it does not
        // decide whether the broadcast is delivered.
        filter.setPriority(1000);
        mReceiver = new NetChangeReceiver();
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Must follow a matching registerNetWorkReceiver call, because the platform throws
     * IllegalArgumentException when asked to unregister a receiver that is not registered.
     * Clearing mReceiver lets a later register call go through.
     */
    private void UnRegisterNetWorkReceiver() {
        getActivity().unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * True until the first comment page response is handled. While it is true, an empty page does
     * not raise the no-more-data toast, and a focused comment id triggers a scroll to the comment
     * rows.
     */
    private boolean FirstIn = true;
    /**
     * Copied from each comment page's hasNext flag. extractCommentsData reads it before the
     * current response updates it, so it reflects the previous page when choosing between the
     * append-all branch and the count-difference branch.
     */
    private boolean hasNext = true;

    /**
     * Looks up views and wires click listeners, and the order matters. getSize must run before the
     * touch layout setup so mVideoHeight is set for getScrollY. Commitview and mCommentEdit must
     * be assigned before initGridView, because the comment head type helper is built with them.
     */
    private void initUI() {
        mVideoLayout = (ViewGroup) mRootView.findViewById(R.id.video_layout);
        mVideoLayoutSmall = (ViewGroup) mRootView.findViewById(R.id.video_layout_small);
        mCollectView = (ImageView) mRootView.findViewById(R.id.iv_Collect);
        mCollectView.setOnClickListener(new CollectOnClick());
        // Sizes the inline video area to the window width at a 480:270 ratio. getSize caches the
        // result and records its height in mVideoHeight.
        Point size = getSize();
        WidgetController.setViewSize(mVideoLayout, size.x, size.y);
        View view = mRootView.findViewById(R.id.iv_pickedImage);
        view.setOnClickListener(new PickImageButtonOnClickListener());
        ImageView iv = (ImageView) mRootView.findViewById(R.id.share_friend);
        iv.setOnClickListener(new OneShareClick());
        ImageView iv1 = (ImageView) mRootView.findViewById(R.id.share_friend_circle);
        iv1.setOnClickListener(new OneShareClick());
        // The two share buttons show icons that match the share types OneShareClick will pick for
        // the same version status.
        if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
            iv.setImageResource(R.drawable.twitter);
            iv1.setImageResource(R.drawable.facebook);
        } else {
            iv.setImageResource(R.drawable.weixin);
            iv1.setImageResource(R.drawable.pengyouquan);
        }
        view = mRootView.findViewById(R.id.layout_more);
        view.setOnClickListener(new ShareOnClickListener());
        mBottomToolBar = mRootView.findViewById(R.id.layout_bottom_tool_bar);
        mImagePraise = (ImageView) mRootView.findViewById(R.id.iv_praise);
        mLayoutPraise = mRootView.findViewById(R.id.layout_praise);
        mLayoutComment = mRootView.findViewById(R.id.layout_comment);
        mBottomCommentBar = mRootView.findViewById(R.id.comment_id);
        mJoinToAlbum = (TextView) mRootView.findViewById(R.id.tv_join_to_album);
        mLayoutJoinToAlbum = mRootView.findViewById(R.id.layout_join_to_album);
        mImgJoinToAlbum = (ImageView) mRootView.findViewById(R.id.img_collect_to_album);
        mLayoutComment.setOnClickListener(new BottomCommentClickListener());
        mLayoutPraise.setOnClickListener(new BottomPraiseClickListener());
        mLayoutJoinToAlbum.setOnClickListener(new JoinToAlbumClickListener());
        InitTouchSmallVideoLayout();
        Commitview = mRootView.findViewById(R.id.btn_commit);
        mCommentEdit = (EditText) mRootView.findViewById(R.id.et_commentText);
        mReplyCommentOnClick = new PostDetailFragment.ReplyCommentOnClickListener(mCommentEdit, new VeidoDetailCallback());
        Commitview.setOnClickListener(mReplyCommentOnClick);
        initGridView();
        FooterBar.hideFooterBar(getActivity());
    }

    /**
     * Points the reply at the post itself: no reply-to user, the poster is notified, and the
     * parent id is the post id. mPoster must already be set by a detail load, since its fields are
     * read directly.
     */
    private PostDetailFragment.CommentReplyData createReplyLandlordData() {
        if (mCommentReplyData == null)
            mCommentReplyData = new PostDetailFragment.CommentReplyData();
        mCommentReplyData.replyToUserId = 0;
        mCommentReplyData.replyToUserName = null;
        mCommentReplyData.notifyUserId = mPoster.mId;
        mCommentReplyData.parentId = mPoster.postId;
        return mCommentReplyData;
    }

    private ViewGroup mVideoLayoutSmall;
    private View mSmallVideoTouchView;
    /**
     * Height in pixels of the inline video area, set by getSize. getScrollY switches to the
     * floating player once the first row has scrolled this far.
     */
    private int mVideoHeight;
    private ViewGroup mVideoLayout;

    /**
     * Sizes the floating player to half the window width less 20 dp with a 4:3 shape, near the
     * bottom-right corner. For a 1080x1920 window where dip2px(20) returns 60, the player is
     * 480x360, mMarginLeft is 600 and mMarginTop is 1560. The starting margins are then 600 minus
     * dip2px(10) and 1560 minus dip2px(140).
     */
    private void InitTouchSmallVideoLayout() {
        mToTopLayout = (ViewGroup) mRootView.findViewById(R.id.toTopLayout);
        mSmallVideoTouchView = mRootView.findViewById(R.id.video_layout_small_layout);
        Point Screen = GlobalInfo.getInstance().loadDeviceWindowSize();
        int smallVideoWidth = Screen.x / 2 - GlobalInfo.getInstance().dip2px(20);
        int smallVideoHeight = smallVideoWidth * 3 / 4;
        mMarginLeft = Screen.x - smallVideoWidth;
        mMarginTop = Screen.y - smallVideoHeight;
        setSmallVideoViewSize(mVideoLayoutSmall, smallVideoWidth, smallVideoHeight, mMarginLeft- GlobalInfo.getInstance().dip2px(10), mMarginTop- GlobalInfo.getInstance().dip2px(140));
        // The touch view gets the same size and position, so it lies over the floating player and
        // receives its drags and taps.
        setSmallVideoViewSize(mSmallVideoTouchView, smallVideoWidth, smallVideoHeight, mMarginLeft- GlobalInfo.getInstance().dip2px(10), mMarginTop- GlobalInfo.getInstance().dip2px(140));
        mSmallVideoTouchView.setOnTouchListener(new SmallVideoTouch());
        // A tap on the floating player returns the video to the inline area and scrolls the grid
        // to the top.
        mSmallVideoTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVideoLayout(true);
                // The scroll and the button change are posted with a 10 ms delay, so they run
                // after this click callback has returned and after the layout switch above.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mGrid.setSelection(0);
                        btnToTop.setVisibility(View.INVISIBLE);
                    }
                }, 10);
            }
        });
    }

    /**
     * Returns 1 without changes when the view has no layout params yet; otherwise it applies size
     * and margins and returns 0. The cast requires the params to be RelativeLayout params, and any
     * other type throws ClassCastException.
     */
    private int setSmallVideoViewSize(View view, int w, int h, int left, int top) {
        int errCode = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            errCode = 1;
        } else {
            layoutParams.height = h;
            layoutParams.width = w;
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            view.setLayoutParams(layoutParams);
        }
        return errCode;
    }

    private ImageView mImagePraise;
    private ImageView mImgJoinToAlbum;
    private int mCommentNum;

    /**
     * When not collected, the album button is enabled with the join text, its icon shown and a red
     * background. When collected, the button is disabled, its icon removed and the background
     * grey, so it can no longer open the album dialog.
     */
    public void changeCollect(boolean isCollect, TextView tv) {
        if (!isCollect) {
            mLayoutJoinToAlbum.setBackgroundColor(Color.parseColor("#ff5a60"));
            mLayoutJoinToAlbum.setEnabled(true);
            mImgJoinToAlbum.setVisibility(View.VISIBLE);
            tv.setText(getString(R.string.join_to_album));
        } else {
            mImgJoinToAlbum.setVisibility(View.GONE);
            mLayoutJoinToAlbum.setEnabled(false);
            mLayoutJoinToAlbum.setBackgroundColor(Color.parseColor("#999999"));
            tv.setText(R.string.has_join_to_album);
        }
    }

    /**
     * Full refresh after a second-level reply: asks the cache for fresh detail data, as
     * onCreateView does, then empties the comment box.
     */
    public void reloadData() {

        VideoDetailDataCache.getInstance().forceReload();
        VideoDetailDataCache.getInstance().updateUIInfo(getActivity());
        EditText et = (EditText) mRootView.findViewById(R.id.et_commentText);
        et.setText("");
    }

    /**
     * Builds the type helper registry once. It also inflates the shared video container and its
     * video view, which is why mVDVideoView is null before this runs. The comment head helper
     * receives mCommentEdit and Commitview, so initUI must assign those first.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mVideoContainer = LayoutInflater.from(getActivity()).inflate(R.layout.video_detail_vd_video_item, null);
            mVDVideoView = (VDVideoView) mVideoContainer.findViewById(R.id.VDVideoView);
            // The video view is told about its immediate parent view. mVideoContainer, the root of
            // the inflated layout, is what changeVideoLayout moves between hosts.
            mVDVideoView.setVDVideoViewContainer((ViewGroup) mVDVideoView.getParent());
            mViewTypeOfVideo = new VideoDetailVideoItemViewTypeHelper(getActivity(), R.layout.video_detail_video_item, mVDVideoView, mVideoContainer);
            mTypeHelperManager.addType(mViewTypeOfVideo);
            mViewTypeVideoOfContent = new PostDetailContentViewTypeHelper(getActivity(), R.layout.video_detail_content);
            mTypeHelperManager.addType(mViewTypeVideoOfContent);
            mViewTypeOfRelatedProducts = new VideoDetailRelatedProductBlockItemViewTypeHelper(getActivity(),
                    R.layout.video_detail_related_product_block);
            mTypeHelperManager.addType(mViewTypeOfRelatedProducts);
            mViewTypeOfRelatedProductsNew = new ProductDetailNewGuessULikeBlockViewTypeHelper(getActivity(),
                    R.layout.video_detail_related_product_block_new, true);
            mViewTypeOfRelatedProductsNew.setTitle(getActivity().getString(R.string.video_detail_buy_related_product));
            mViewTypeOfRelatedProductsNew.setIsVideo(true);
            mTypeHelperManager.addType(mViewTypeOfRelatedProductsNew);
            mCommentDetailPraiseProduct = new CommentDetailPraiseItemViewTypeHelper(getActivity(), R.layout.comment_detail_praise_product, 2);
            mTypeHelperManager.addType(mCommentDetailPraiseProduct);
            mViewTypeOfCommentTitle = new VideoDetailCommentTitleItemViewTypeHelper(getActivity(), R.layout.video_detail_comment_title);
            mTypeHelperManager.addType(mViewTypeOfCommentTitle);
            mViewTypeOfPicTitle = new VideoDetailItemTitleTypeHelper(getActivity(), R.layout.video_picture_more_title);
            mTypeHelperManager.addType(mViewTypeOfPicTitle);
            mViewTypeOfPic = new VideoDetailPictureMoreTypeHelper(getActivity(), R.layout.video_picture_more, mLoadMorePicture);
            mTypeHelperManager.addType(mViewTypeOfPic);
            mViewTypeOfContent = new PostDetailContentViewTypeHelper(getActivity(), R.layout.post_detail_content);
            mTypeHelperManager.addType(mViewTypeOfContent);
            mViewTypeOfInfo = new PostDetailCiteViewTypeHelper.PostDetailCiteViewSmallTypeHelper(getActivity(), R.layout.post_info_item_new, true);
            mTypeHelperManager.addType(mViewTypeOfInfo);
            mViewTypeOfVideo2 = new PostDetailVideoViewTypeHelper(getActivity(), R.layout.post_detail_video_item);
            mTypeHelperManager.addType(mViewTypeOfVideo2);
            mViewTypeOfSmallVideo = new PostDetailVideoViewTypeHelper.PostDetailVideoViewSmallTypeHelper(getActivity(),
                    R.layout.post_detail_video_item);
            mTypeHelperManager.addType(mViewTypeOfSmallVideo);
            mViewTypeOfPoll = new PostDetailPollViewTypeHelper(getActivity(), R.layout.post_poll_item);
            mTypeHelperManager.addType(mViewTypeOfPoll);
            mCommentDetailContentHead = new CommentDetailContentHeadItemViewTypeHelper(getActivity(), VideoDetailDataCache.getInstance(),
                    R.layout.comment_detail_content_head, false, false, mCommentEdit, Commitview, 0);
            mTypeHelperManager.addType(mCommentDetailContentHead);
            mCommentDetailImageItem = new CommentDetailImageItemViewTypeHelper(getActivity(), R.layout.comment_detail_image_item,
                    VideoDetailDataCache.getInstance(), new Point(16, 9));
            mTypeHelperManager.addType(mCommentDetailImageItem);
            mCommentDetailImage618Item = new CommentDetailImageItemViewTypeHelper.CommentDetailImage618ItemViewTypeHelper(getActivity(), R.layout.comment_detail_image_item,
                    VideoDetailDataCache.getInstance(), new Point(16, 9));
            mTypeHelperManager.addType(mCommentDetailImage618Item);
            mCommentDetailProduct = new PostDetailProductItemViewTypeHelper.PostDetailProductItemSmallViewTypeHelper(getActivity(), R.layout.comment_detail_product_item_new,
                    VideoDetailDataCache.getInstance());
            mTypeHelperManager.addType(mCommentDetailProduct);
            mViewTypeOfTopCommentTitle = new PostDetailCommentTitleTypeHelper(getActivity(), R.layout.post_detail_topcomment_title);
            mTypeHelperManager.addType(mViewTypeOfTopCommentTitle);
            mViewTypeOfBottomCommentTitle = new PostDetailCommentBottomTypeHelper(getActivity(), R.layout.post_detail_topcomment_bottom);
            mTypeHelperManager.addType(mViewTypeOfBottomCommentTitle);
            mViewTypeOfProductProgress = new VideoDetailProductProgressTypeHelper(getActivity(),
                    R.layout.video_detail_product_progress);
            mTypeHelperManager.addType(mViewTypeOfProductProgress);
            mViewTypeOfRelatedVideos = new VideoDetailRelatedVideoTypeHelper(getActivity(), R.layout.video_detail_related_video);
            mTypeHelperManager.addType(mViewTypeOfRelatedVideos);
            mViewTypeOfTags = new VideoDetailTagsTypeHelper(getActivity(), R.layout.video_detail_tags);
            mTypeHelperManager.addType(mViewTypeOfTags);
            mViewtypeOfProductRelatedShowOrder = new ProductRelatedShowOrderViewTypeHelper(getActivity(),
                    R.layout.post_detail_related_show_order_block);
            mTypeHelperManager.addType(mViewtypeOfProductRelatedShowOrder);
            mViewTypeOfBlockTitle = new BlockTitleItemViewTypeHelper(getActivity(),
                    R.layout.block_title_item, false);
            ((BrandSpecialBlockTitleItemViewTypeHelper) mViewTypeOfBlockTitle).setShowTextStatus(true);
            ((BrandSpecialBlockTitleItemViewTypeHelper) mViewTypeOfBlockTitle).setTextColor(getResources().getColor(R.color.text_color_black));
            mTypeHelperManager.addType(mViewTypeOfBlockTitle);
        }
        return mTypeHelperManager;
    }

    public GridView getGridView() {
        return mGrid;
    }

    /**
     * Comment id to focus on the first comment page, or -1 for none. When set, loadNextPage adds
     * it to the query and extractCommentsData puts that comment first; the first response resets
     * it to -1.
     */
    private int commentId = -1;

    /**
     * Requests the current page of 20 comments for the cached post id. With post id 42, page 1 and
     * commentId -1, the URL is
     * beauty/comments/42?pageNo=1&pageSize=20&isHost=false&compositor=ASC, and a set commentId
     * appends &commentId=. Only the response listener advances the page number, so repeated calls
     * before a response ask for the same page.
     */
    private void loadNextPage() {
        String urlStr = "";
        VideoDetailDataCache dataCache = VideoDetailDataCache.getInstance();
        if (commentId == -1) {
            urlStr = "beauty/comments/" + dataCache.getPostId() + "?pageNo=" + dataCache.getCurrentPage() + "&pageSize=20"
                    + "&isHost=" + isHost + "&compositor=" + compositor;
        } else {
            urlStr = "beauty/comments/" + dataCache.getPostId() + "?pageNo=" + dataCache.getCurrentPage() + "&pageSize=20"
                    + "&isHost=" + isHost + "&compositor=" + compositor + "&commentId=" + commentId;
        }
        // The response goes to VideoDetailCommentsReaderListener and any network error to
        // VideoErrorListener; both end the pull-to-refresh state.
        PostRequestHelper.postJsonInfo(Request.Method.GET, urlStr, new VideoDetailCommentsReaderListener(), null, new VideoErrorListener(getActivity()));
        mIsLoadDataByPullRefresh = true;
    }

    /**
     * With -1, restarts comment paging from page one with an empty list. Any other id is treated
     * as a newly posted comment: jsonObject must hold it under comment, and it is converted and
     * appended to the loaded comments without another request. Either way, the comment box is
     * emptied and the bottom toolbar restored.
     */
    public void reloadCommentsData(int mCommentId, JSONObject jsonObject) {
        if (mCommentId == -1) {
            VideoDetailDataCache.getInstance().setCurrentPage(1);
            mCommentDataList.clear();
            commentId = mCommentId;
            FirstIn = true;
            hasNext = true;
            mAllCount = 0;
            loadNextPage();
        } else {
            List<ItemViewTypeHelperManager.ItemViewData> resultList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
            try {
                // The single comment is wrapped in a one-element array because updateCommentsNews
                // converts arrays of comments.
                JSONArray array = new JSONArray();
                JSONObject json = jsonObject.getJSONObject("comment");
                array.put(json);
                PostDetailFragment.updateCommentsNews(resultList, productImagePath, uploadImagePath, array, mCommentDetailContentHead, mViewTypeOfContent,
                        mCommentDetailImage618Item, mViewTypeOfInfo, mViewTypeOfVideo, mViewTypeOfPoll, mCommentDetailProduct,
                        mPoster.postId
                );

                InformationBox.getInstance().dismissLoadingDialog();
                mCompositeData.clear();
                mCommentDataList.addAll(resultList);
                updateCompositeData();
                // Message 0 makes the handler scroll the grid to TopCommentPositon, the first
                // comment row of the rebuilt list.
                handle.sendEmptyMessage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EditText et = (EditText) mRootView.findViewById(R.id.et_commentText);
        et.setText("");
        // Hides the comment bar and the soft keyboard now that the text has been sent.
        showBottomToolBar(mCommentEdit);
    }

    private EditText mCommentEdit;
    /**
     * Pulling loads the next comment page. Pull-to-refresh stays disabled until the first comment
     * response or error enables it.
     */
    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Debuger.printfLog("================ pull to refresh ================");
            loadNextPage();
            mIsLoadDataByPullRefresh = true;
        }
    };

    /**
     * Sets up the grid as a single-column list over a VarietyTypeAdapter that starts empty;
     * updateCompositeData later supplies the rows. The scroll listener drives the video's inline
     * or floating mode and the back-to-top button.
     */
    private void initGridView() {
        mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.gv_content);
        mGrid = mPullRefreshGridView.getRefreshableView();
        btnToTop = (Button) mRootView.findViewById(R.id.ToTop);
        mPullRefreshGridView.setOnRefreshListener(onRefreshListener);
        mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the back-to-top button shows only if the first row is out
                // of view.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (mGrid.getFirstVisiblePosition() == 0) {
                            btnToTop.setVisibility(View.INVISIBLE);
                        } else {
                            btnToTop.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Starting a touch scroll resets the reply target to the post and closes the
                    // comment bar, dropping any reply aimed at a specific user.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        PostDetailFragment.CommentReplyData data = createReplyLandlordData();
                        Commitview.setTag(data);
                        showBottomToolBar(mCommentEdit);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getScrollY also switches the player between inline and floating as a side
                // effect. The returned offset moves mVideoLayout so it follows the first row as
                // that row scrolls off.
                final int y = getScrollY(absListView);
                if (NEED_RELAYOUT) {
                    mVideoLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            mVideoLayout.layout(0, y, mVideoLayout.getWidth(), y + mVideoLayout.getHeight());
                        }
                    });
                } else {
                    ViewHelper.setTranslationY(mVideoLayout, y);
                }
            }
        });
        // Returns the video to the inline area before jumping to the first row, then hides the
        // button.
        btnToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVideoLayout(true);
                mGrid.setSelection(0);
                btnToTop.setVisibility(View.INVISIBLE);
            }
        });
        // A transparent selector removes the grid's press highlight, and one column makes the grid
        // behave like a list.
        mGrid.setSelector(new ColorDrawable(0));
        mGrid.setNumColumns(1);
        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        mGrid.setAdapter(mGridAdapter);
    }

    private View mLayoutComment;
    private View mLayoutPraise;
    private View mBottomCommentBar;
    private View mBottomToolBar;
    /**
     * Swaps the toolbar for the comment bar and sets the hint to reply to the named user, or to
     * the post when no name is given. It then focuses the box and opens the soft keyboard. The
     * keyboard request is posted 100 ms later so it runs after the visibility change and focus
     * request.
     */
    public void showCommentBar(final EditText et, PostDetailFragment.CommentReplyData data) {
        mBottomToolBar.setVisibility(View.GONE);
        mBottomCommentBar.setVisibility(View.VISIBLE);
        if (data != null && !TextUtils.isEmpty(data.replyToUserName))
            et.setHint((GlobalInfo.getInstance().getApplicationContext().getString(R.string.post_detail_replay)) + " "
                    + data.replyToUserName);
        else
            et.setHint(getString(R.string.post_detail_replay_host));
        mCommentEdit.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et, 0);
            }
        }, 100);
    }

    /**
     * Reverses showCommentBar: shows the toolbar, hides the comment bar, resets the hint to
     * replying to the post, and hides the keyboard for v's window.
     */
    public void showBottomToolBar(EditText v) {
        mBottomToolBar.setVisibility(View.VISIBLE);
        mBottomCommentBar.setVisibility(View.GONE);
        v.setHint(getString(R.string.post_detail_replay_host));
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private Point mVideoSize;

    /**
     * Returns the cached inline video size: window width by width*270/480. A 1080-pixel-wide
     * window gives 1080*270/480 = 607 after integer division, which is also stored in
     * mVideoHeight.
     */
    private Point getSize() {
        if (mVideoSize != null) {
            return mVideoSize;
        } else {
            Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
            int height = (size.x * 270 / 480);
            mVideoSize = new Point(size.x, height);
            mVideoHeight = height;
            return mVideoSize;
        }
    }

    /**
     * Returns the vertical offset for mVideoLayout and switches the player mode. With mVideoHeight
     * 607 and the first row at position 0 with top -200, 200 pixels have scrolled past, so the
     * player stays inline and -200 is returned; top -650 switches to floating and returns -650.
     * Once the first visible position is past 0, the player floats and -mVideoHeight is returned.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        // An empty grid has no child, giving offset 0 and no mode change.
        if (c == null) {
            return 0;
        }
        int top = c.getTop();
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int firstposition = 0;
        if (firstVisiblePosition == firstposition) {
            int outHeight = -c.getTop();
            if (outHeight >= this.mVideoHeight) {
                changeVideoLayout(false);
            } else {
                changeVideoLayout(true);
            }
            top = c.getTop();
        } else {
            changeVideoLayout(false);
            top = -this.mVideoHeight;
        }
        return top;
    }

    private ViewGroup mToTopLayout;
    private Button btnToTop;

    /**
     * Moves the single video container between the inline and floating hosts. Both hosts are
     * emptied first because addView throws when the view already has a parent. A call with the
     * current mode returns at once.
     */
    private void changeVideoLayout(boolean isViewEnable) {
        if (mIsViewEnable == isViewEnable)
            return;
        mIsViewEnable = isViewEnable;
        if (mIsViewEnable) {
            mSmallVideoTouchView.setVisibility(View.GONE);
            mVideoLayoutSmall.setVisibility(View.GONE);
            mVideoLayoutSmall.removeAllViews();
            mVideoLayout.removeAllViews();
            mVideoLayout.addView(mVideoContainer);
        } else {
            mSmallVideoTouchView.setVisibility(View.VISIBLE);
            mVideoLayoutSmall.setVisibility(View.VISIBLE);
            // Hides the player's bottom control bar before it shrinks into the floating host.
            VDVideoViewController.getInstance(getActivity()).notifyHideBottomControllerBar();
            mVideoLayoutSmall.removeAllViews();
            mVideoLayout.removeAllViews();
            mVideoLayoutSmall.addView(mVideoContainer);
        }
    }

    /**
     * Initial empty row list for the adapter; updateCompositeData later passes mCompositeData
     * through setListData.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        return data;
    }

    private void clearData() {
        mVideoItemData = null;
        mPraiseInfoItem = null;
    }

    public class ShareOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            share();
        }
    }

    /**
     * Shares to one platform chosen by type. The ShareData singleton is reset and its page, post
     * and user fields filled. The branch for the type then parses that platform's entry of
     * mShareInfoJSON into a new ShareData, records it with appendPlatformShareData, starts the
     * share and toasts the result. A missing JSON key or any other exception is printed and
     * nothing is shared.
     */
    private void OneShare(int type) {
        if (mShareInfoJSON != null) {
            try {
                ShareEntryModuleActivity.ShareData.destory();
                ShareEntryModuleActivity.ShareData shareData = ShareEntryModuleActivity.ShareData.getInstance();
                shareData.mShareAwardText = mYongjin;
                shareData.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(VideoDetailFragment.class.getName());
                shareData.mPageParam = "" + VideoDetailDataCache.getInstance().getPostId();
                shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
                // The local shareData variable is replaced here; the common fields set above stay
                // on the singleton returned by getInstance.
                if (type == Friends) {
                    shareData = ShareSDKUtils.parserData(mShareInfoJSON.getJSONObject("wechat"));
                    ShareEntryModuleActivity.ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT, shareData);
                    ShareSDKUtils.shareWeChat(getActivity(), shareData, new ShareEntryModuleActivity.ShareEventListener() {
                        @Override
                        public void onShare(String result) {
                            InformationBox.getInstance().Toast(getActivity(), result);
                        }
                    });
                } else if (type == CircleOfFriends) {
                    shareData = ShareSDKUtils.parserData(mShareInfoJSON.getJSONObject("wechatzone"));
                    ShareEntryModuleActivity.ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP, shareData);
                    ShareSDKUtils.shareWeChatCircle(getActivity(), shareData, new ShareEntryModuleActivity.ShareEventListener() {
                        @Override
                        public void onShare(String result) {
                            InformationBox.getInstance().Toast(getActivity(), result);
                        }
                    });
                } else if (type == TWITTER) {
                    shareData = ShareSDKUtils.parserData(mShareInfoJSON.getJSONObject("qqzone"));
                    ShareEntryModuleActivity.ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_TWITTER, shareData);
                    ShareSDKUtils.shareTwitter(getActivity(), shareData, new ShareEntryModuleActivity.ShareEventListener() {
                        @Override
                        public void onShare(String result) {
                            InformationBox.getInstance().Toast(getActivity(), result);
                        }
                    });
                } else if (type == FACEBOOK) {
                    shareData = ShareSDKUtils.parserData(mShareInfoJSON.getJSONObject("qqzone"));
                    ShareEntryModuleActivity.ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK, shareData);
                    ShareSDKUtils.shareFaceBook(getActivity(), shareData, new ShareEntryModuleActivity.ShareEventListener() {
                        @Override
                        public void onShare(String result) {
                            InformationBox.getInstance().Toast(getActivity(), result);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the common fields of the reset ShareData singleton, then passes the whole shareInfo
     * object to shareVideoDetail. Nothing happens before shareInfo has been loaded.
     */
    private void share() {
        if (mShareInfoJSON != null) {
            try {
                ShareEntryModuleActivity.ShareData.destory();
                ShareEntryModuleActivity.ShareData shareData = ShareEntryModuleActivity.ShareData.getInstance();
                shareData.mShareAwardText = mYongjin;
                shareData.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(VideoDetailFragment.class.getName());
                shareData.mPageParam = "" + VideoDetailDataCache.getInstance().getPostId();
                shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
                ShareSDKUtils.shareVideoDetail(getActivity(), mShareInfoJSON);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens the post editor in a new activity with status 2, the reply-to-post title and empty
     * data. When the user sends, PushCommitCallBack.commit receives the content.
     */
    public class PickImageButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ReleasePostFragment postFragment = new ReleasePostFragment();
            postFragment.setCommitPostCallback(commitCallBack);
            Bundle b = new Bundle();
            b.putInt("status", 2);
            b.putString("title", v.getResources().getString(R.string.post_detail_replay_host));
            b.putString("data", "");
            postFragment.setArguments(b);
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), postFragment);
        }
    }

    private String productImagePath = null;
    private String uploadImagePath = null;

    /**
     * Completes a reply written in the post editor: the JSON gets the post as parent and the
     * poster as notified user, then is posted to /beauty/comment/add.
     */
    private class PushCommitCallBack implements ReleasePostFragment.CommitPostCallback {
        @Override
        public void commit(JSONObject json, final BaseFragment postfragment) {
            try {
                json.put("parentId", mPoster.postId);
                json.put("notifyUserId", mPoster.mId);
                PostRequestHelper.postJsonInfo(Request.Method.POST, "/beauty/comment/add", new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            BaseCommDataParser commdata = new BaseCommDataParser();
                            // A non-zero parse result means the envelope reports failure, and its
                            // message is shown. Otherwise apiCode must also equal
                            // CommStatus.SUCCESSED before the comment is treated as added.
                            if (commdata.parse(jsonObject) != 0) {
                                commdata.getErrorCode();
                                InformationBox.getInstance().Toast(getActivity(), commdata.getMessage());
                            } else {
                                int code = jsonObject.getInt("apiCode");
                                if (code == CommStatus.SUCCESSED) {
                                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.post_detail_push_comments_success));
                                    // The loading dialog shown here is dismissed by
                                    // reloadCommentsData when it appends the new comment.
                                    InformationBox.getInstance().showLoadingDialog(getActivity());
                                    JSONObject object = jsonObject.getJSONObject("data");
                                    JSONObject object_comment = object.getJSONObject("comment");
                                    int id = object_comment.getInt("id");
                                    // Passes the new comment's id and the data object, which holds
                                    // the comment under comment, so the comment is appended
                                    // locally without reloading pages.
                                    reloadCommentsData(id, jsonObject.getJSONObject("data"));
                                    // Closes the editor's activity once the comment is in the
                                    // list.
                                    postfragment.getActivity().finish();
                                    try {
                                        JSONObject mJsonData = jsonObject.getJSONObject("data");
                                        // addPayPoint decides whether the points animation plays.
                                        // A missing key is reported as a caught exception and does
                                        // not affect the added comment.
                                        boolean isShowAnim = mJsonData.getBoolean("addPayPoint");
                                        if (isShowAnim) {
                                            PostDetailFragment.showPointAnimation("CREATE_COMMENT", getString(R.string.post_detail_reply_video), getActivity());
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        CrashReport.postCatchedException(ex);
                                    }
                                } else {
                                    InformationBox.getInstance().Toast(getActivity(), jsonObject.getString("msg"));
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, json);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handles the server reply to a second-level comment through whichever fragment the cache
     * currently holds; if there is none, the response is ignored. Failure calls the editor's
     * onError and success its onSuccess, when a commit listener is set, and success also runs a
     * full reloadData.
     */
    public static class CommitReplyCompleteListener implements Response.Listener<JSONObject> {

        public CommitReplyCompleteListener(Context context) {
            mContext = context;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            VideoDetailFragment commentDetailFragment = (VideoDetailFragment) VideoDetailDataCache.getInstance().getFragment();
            if (commentDetailFragment != null) {
                InformationBox.getInstance().dismissLoadingDialog();
                BaseCommDataParser parser = new BaseCommDataParser();
                if (parser.parse(jsonObject) != 0) {
                    InformationBox.getInstance().Toast(mContext,
                            mContext.getResources().getString(R.string.commit_data_fail));
                    CommentEditFragment.CommitListener commitLister = getCommitListener(commentDetailFragment);
                    if (commitLister != null)
                        commitLister.onError();
                } else {
                    InformationBox.getInstance().Toast(mContext,
                            mContext.getString(R.string.comment_edit_commit_successfully));
                    CommentEditFragment.CommitListener commitLister = getCommitListener(commentDetailFragment);
                    if (commitLister != null)
                        commitLister.onSuccess();
                    commentDetailFragment.reloadData();
                }
            }
        }

        /**
         * Returns null when the fragment or its reply target is missing, so callers check the
         * result before calling it.
         */
        private CommentEditFragment.CommitListener getCommitListener(VideoDetailFragment commentDetailFragment) {
            CommentEditFragment.CommitListener commitLister = null;
            if (commentDetailFragment != null
                    && commentDetailFragment.mTargetContentOfReply != null) {
                commitLister = commentDetailFragment.mTargetContentOfReply.getCommitListener();
            }
            return commitLister;
        }

        private Context mContext;
    }

    private ProductDetailNewGuessULikeBlockViewTypeHelper.ProductGuessULikeData mGuessULikeBlockData;
    /**
     * Fixed query values for comment pages; neither is reassigned in this class.
     */
    private boolean isHost = false;
    private String compositor = "ASC";

    /**
     * Receives each comment page. Fields used without the postDetailFragment prefix, such as
     * FirstIn, commentId and hasNext, belong to the fragment that created this listener.
     */
    public class VideoDetailCommentsReaderListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject jsonObject) {
            Debuger.printfLog(("Add --- VideoDetailCommentsReaderListener::onResponse"));
            VideoDetailFragment postDetailFragment = (VideoDetailFragment) VideoDetailDataCache.getInstance().getFragment();
            if (postDetailFragment != null) {
                BaseCommDataParser commdata = new BaseCommDataParser();
                // The refresh state ends before parsing, so a failed page still stops the pull
                // animation.
                postDetailFragment.mIsLoadDataByPullRefresh = false;
                postDetailFragment.mPullRefreshGridView.onRefreshComplete();
                if (commdata.parse(jsonObject) != 0) {
                    commdata.getErrorCode();
                    InformationBox.getInstance().Toast(postDetailFragment.getActivity(), commdata.getMessage());
                    InformationBox.getInstance().dismissLoadingDialog();
                    mPullRefreshGridView.setPullToRefreshEnabled(true);
                } else {
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Converted before hasNext is updated below, so extractCommentsData still
                        // sees the previous page's flag.
                        postDetailFragment.updateCommentOnly(data);
                        // For a focused load, the first page scrolls to the comment rows and
                        // clears commentId, so later pages are requested without it.
                        if (FirstIn && commentId != -1) {
                            commentId = -1;
                            handle.sendEmptyMessage(0);
                        }
                        FirstIn = false;
                        hasNext = data.getBoolean("hasNext");
                        InformationBox.getInstance().dismissLoadingDialog();
                        // The page number advances only while more pages exist. On the last page
                        // it stays put, so the next pull re-requests that page and
                        // extractCommentsData appends only comments added since.
                        if (hasNext) {
                            VideoDetailDataCache dataCache = VideoDetailDataCache.getInstance();
                            int nextPage = dataCache.getCurrentPage() + 1;
                            dataCache.setCurrentPage(nextPage);
                        }
                        mPullRefreshGridView.setPullToRefreshEnabled(true);
                        InformationBox.getInstance().dismissLoadingDialog();
                        // Each loaded page resets the commit button's target to the post itself.
                        PostDetailFragment.CommentReplyData replyData = createReplyLandlordData();
                        Commitview.setTag(replyData);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Call before comments load so the first page starts with this comment and the grid scrolls to
     * the comments.
     */
    public void setCommentsShowTopData(int commentId) {
        this.commentId = commentId;
    }

    /**
     * After an inline reply is sent, plays the points animation when addPayPoint is true, then
     * lets reloadCommentsData either append the comment or reload the pages.
     */
    public class VeidoDetailCallback implements PostDetailFragment.ReplyHostCallback {

        @Override
        public void commit(int commentId, int position, JSONObject jsonObject) {
            try {
                boolean isShowAnim = jsonObject.getBoolean("addPayPoint");
                if (isShowAnim) {
                    PostDetailFragment.showPointAnimation("CREATE_COMMENT", getString(R.string.post_detail_reply_video), getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
            reloadCommentsData(commentId, jsonObject);
        }
    }

    /**
     * Runs the base error handling, then ends pull-to-refresh, enables pulling again and dismisses
     * the loading dialog, so a failed request does not leave the screen blocked.
     */
    public class VideoErrorListener extends VolleyResponseErrorListener {
        public VideoErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (mPullRefreshGridView != null) {
                mIsLoadDataByPullRefresh = false;
                mPullRefreshGridView.onRefreshComplete();
                mPullRefreshGridView.setPullToRefreshEnabled(true);
            }
            InformationBox.getInstance().dismissLoadingDialog();
        }
    }

    /**
     * Receives detail data and returns 1 when the cache holds no fragment, 2 when the envelope
     * reports failure, and 0 otherwise after passing the JSON to updateVideoDetailInfo. The
     * loading dialog is dismissed in every case, and an exception while updating still returns 0.
     */
    public static class VideoDetailReaderListener extends InfoReaderListener {
        public VideoDetailReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
            InformationBox.getInstance().dismissLoadingDialog();
            VideoDetailFragment videoDetailFragment = (VideoDetailFragment) VideoDetailDataCache.getInstance().getFragment();
            if (videoDetailFragment == null)
                return 1;
            BaseCommDataParser commonParser = (BaseCommDataParser) parser;
            if (!commonParser.isSuccessed())
                return 2;
            try {
                JSONObject jsonObject = commonParser.getJsonData();
                videoDetailFragment.updateVideoDetailInfo(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Count of comments converted so far, reset to 0 on each detail load or full comment reload.
     * The last-page branch of extractCommentsData compares it with totalCount.
     */
    private int mAllCount = 0;

    /**
     * Post id from the detail JSON, used by the collect endpoints, CPS info and broadcasts; it
     * stays -1 until a load sets it.
     */
    private int mPostId = -1;

    /**
     * Author and post ids of the loaded post. mId and postId feed reply targets, praise data and
     * product CPS info.
     */
    private static class PosterInfo {
        public int mId = -1;
        public String mImageUrl;
        public String mUserName;
        public String mgradeDesc;
        public int mfollowNum;
        public int postId;

        /**
         * Static, so the upload image domain is shared by every instance and overwritten on each
         * load.
         */
        public static String mImageDomain;
    }

    /**
     * Turns a comment page into rows. While more pages existed, all comments are converted and
     * mAllCount grows by the count returned; with a focused commentId, updateFirstCommentsNews
     * first adds rows built from the whole page object. Once the previous page was the last, only
     * comments beyond mAllCount are converted. An exception stops conversion and returns the rows
     * built so far.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> extractCommentsData(JSONObject jsonObject, int postId) {
        List<ItemViewTypeHelperManager.ItemViewData> dataList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        JSONArray info = null;
        try {
            if (!hasNext) {
                int oldAllCount = mAllCount;
                int newAllCount = jsonObject.getInt("totalCount");
                if (oldAllCount < newAllCount) {
                    int Differ = newAllCount - oldAllCount;
                    info = jsonObject.getJSONArray("comments");
                    // Example: mAllCount 45, totalCount 47 and five comments on the last page give
                    // Differ 2 and startPosition 3, so conversion starts at index 3 and mAllCount
                    // becomes 47. With no new comments, nothing is added.
                    int startPosition = info.length() - Differ;
                    PostDetailFragment.updateOnlyCountCommentsNews(dataList, productImagePath, uploadImagePath, info, mCommentDetailContentHead, mViewTypeOfContent,
                            mCommentDetailImage618Item, mViewTypeOfInfo, mViewTypeOfVideo, mViewTypeOfPoll, mCommentDetailProduct, postId,
                            startPosition
                    );
                    mAllCount = mAllCount + Differ;
                }
            } else {
                info = jsonObject.getJSONArray("comments");
                int tempAllCount = mAllCount;
                if (commentId != -1) {
                    PostDetailFragment.updateFirstCommentsNews(dataList, productImagePath, uploadImagePath, jsonObject, mCommentDetailContentHead, mViewTypeOfContent,
                            mCommentDetailImage618Item, mViewTypeOfInfo, mViewTypeOfSmallVideo, mViewTypeOfPoll, mCommentDetailProduct, postId
                    );
                }
                tempAllCount += PostDetailFragment.updateCommentsNews(dataList, productImagePath, uploadImagePath, info, mCommentDetailContentHead, mViewTypeOfContent,
                        mCommentDetailImage618Item, mViewTypeOfInfo, mViewTypeOfSmallVideo, mViewTypeOfPoll, mCommentDetailProduct, postId
                );
                mAllCount = tempAllCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }


    /**
     * Appends a converted comment page and rebuilds the grid. mVideoItemData supplies the post id
     * for the converted rows, so the detail load must have produced it.
     */
    private void updateCommentOnly(JSONObject json) {
        VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo videoItemInfo = (VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo) mVideoItemData;

        List<ItemViewTypeHelperManager.ItemViewData> commentDataList = extractCommentsData(json, videoItemInfo.mId);
        // An empty page after the first one means there are no more comments, so it only shows a
        // toast; an empty first page still rebuilds the list.
        if (commentDataList.size() == 0 && !FirstIn) {
            String warningText = getActivity().getString(R.string.orders_list_no_more_data);
            InformationBox.getInstance().Toast(getActivity(), warningText);
        } else {
            this.mCommentDataList.addAll(commentDataList);
            updateCompositeData();
        }
    }

    /**
     * Records whether the picture block's arrow is open, then rebuilds the rows.
     */
    private VideoDetailPictureMoreTypeHelper.LoadMorePicture mLoadMorePicture = new VideoDetailPictureMoreTypeHelper.LoadMorePicture() {
        @Override
        public void LoadMore(boolean isOpenArrow) {
            mIsLoadMore = isOpenArrow;
            updateCompositeData();
        }
    };

    private ItemViewTypeHelperManager.ItemViewData mVideoItemData = null;

    private List<ItemViewTypeHelperManager.ItemViewData> mDetailDescription = null;

    private List<ItemViewTypeHelperManager.ItemViewData> mRelatedShowOrderDataList = null;

    public class VideoDetailCommentTitleItemOnClickListener implements VideoDetailCommentTitleItemViewTypeHelper.CommentTitleItemOnClickListener {

        @Override
        public int onClick(VideoDetailCommentTitleItemViewTypeHelper.VideoDetailCommentTitleData itemData) {
            Debuger.printfLog((">>>>>>>>> VideoDetailCommentTitleItemOnClickListener:: onClick"));
            updateCompositeData();

            mGridAdapter.notifyDataSetChanged();
            return 0;
        }
    }

    private ItemViewTypeHelperManager.ItemViewData mCommentTitleItem = null;

    private ItemViewTypeHelperManager.ItemViewData getCommentTitleItem() {
        if (mCommentTitleItem != null) {
            return mCommentTitleItem;
        }
        VideoDetailCommentTitleItemViewTypeHelper.VideoDetailCommentTitleData data = new VideoDetailCommentTitleItemViewTypeHelper.VideoDetailCommentTitleData();
        mCommentTitleItem = data;
        mCommentTitleItem.mItemViewTypeHelper = mViewTypeOfCommentTitle;
        VideoDetailCommentTitleItemViewTypeHelper viewTypeHelper = (VideoDetailCommentTitleItemViewTypeHelper) mViewTypeOfCommentTitle;
        viewTypeHelper.setTitleItemListener(new VideoDetailCommentTitleItemOnClickListener());
        return mCommentTitleItem;
    }

    /**
     * Rebuilds the whole row list in a fixed order: video, in-video products, post content, tags,
     * related products, praise, related show orders with their title, related videos, comment
     * title, then comments. Null items are skipped. It ends by handing the list to the adapter and
     * trying to attach and start the video.
     */
    private void updateCompositeData() {
        mCompositeData.clear();
        if (mVideoItemData != null) {
            mCompositeData.add(mVideoItemData);
        }
        if (mVideoItem != null) {
            mCompositeData.add(mVideoItem);
        }
        if (mVideoDetailItemData != null) {
            mCompositeData.add(mVideoDetailItemData);
        }
        if (mVideoTags != null) {
            mCompositeData.add(mVideoTags);
        }
        if (mRelatedProducts != null) {
            mCompositeData.add(mRelatedProducts);
        }
        if (mPraiseInfoItem != null) {
            mCompositeData.add(mPraiseInfoItem);
        }
        // The show-order section adds two rows, a title and the block itself, and only when at
        // least one related comment with images was loaded.
        if (mRelatedShowOrderDataList != null && mRelatedShowOrderDataList.size() > 0) {
            BrandSpecialBlockTitleItemViewTypeHelper.TitleItemInfo blockTitle = new BrandSpecialBlockTitleItemViewTypeHelper.TitleItemInfo();
            blockTitle.mItemViewTypeHelper= mViewTypeOfBlockTitle;
            blockTitle.mShouldShowBottomLine = true;
            String text = getActivity().getString(R.string.video_detail_related_show_order);
            blockTitle.mTitle = text;
            mCompositeData.add(blockTitle);
            ProductRelatedShowOrderViewTypeHelper.RelatedShowOrderBlockItemInfo productItem = new ProductRelatedShowOrderViewTypeHelper.RelatedShowOrderBlockItemInfo();
            productItem.mItemViewTypeHelper = mViewtypeOfProductRelatedShowOrder;
            productItem.mRelatedShowOrderList = mRelatedShowOrderDataList;
            mCompositeData.add(productItem);
        }
        if (mRelateVideoData != null) {
            mCompositeData.add(mRelateVideoData);
        }
        ItemViewTypeHelperManager.ItemViewData data = new VideoDetailItemTitleTypeHelper.VideoDetailItemTitleData();
        ((VideoDetailItemTitleTypeHelper.VideoDetailItemTitleData)data).mTitleString = getString(R.string.post_user_comment) + " " + ((mCommentNum == 0) ? "" : mCommentNum);
        data.mItemViewTypeHelper = mViewTypeOfPicTitle;
        mCompositeData.add(data);
        //TopComment
        TopCommentPositon = mCompositeData.size();

        // TopCommentPositon was taken as the row count before the comments. With every optional
        // row present, ten rows come first at indices 0 to 9, so it is 10.
        if (mCommentDataList != null && mCommentDataList.size() > 0)
            mCompositeData.addAll(mCommentDataList);
        // The adapter gets the same list object each time; it is cleared and refilled rather than
        // replaced.
        mGridAdapter.setListData(mCompositeData);
        mGridAdapter.notifyDataSetChanged();
        VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo  videoInfo = (VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo)mVideoItemData;
        // setVideoData acts only when the container has no parent, so once the container is
        // attached, later rebuilds leave the player untouched.
        setVideoData(videoInfo);
    }

    /**
     * mCompositeData is the list the adapter displays. mCommentDataList keeps comment rows across
     * pages so each rebuild can append them after the fixed rows.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mCompositeData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    private List<ItemViewTypeHelperManager.ItemViewData> mCommentDataList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    private ItemViewTypeHelperManager mTypeHelperManager = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfSmallVideo = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfVideo2 = null;
    public static CommentDetailContentHeadItemViewTypeHelper.CommentDetailContentHeadItem headItemPosition = null;
    /**
     * Full URLs of the post's pictures, rebuilt on each detail load by updateVideoDetailVideoInfo.
     */
    private List<String> mPictures = new ArrayList<String>();

    private ItemViewTypeHelperManager.ItemViewData mVideoDetailItemData = null;
    private ItemViewTypeHelperManager.ItemViewData mRelatedProducts = null;

    /**
     * Builds the praise row from the browse count, author, publish time, like count, liked users
     * and flags. Liked users' head images are prefixed with uploadImagePath, which
     * updatePosterInfoData sets, and postId comes from mPoster, so that method must run first. A
     * missing key leaves the previous mPraiseInfoItem in place.
     */
    private void updatePriseUserInfo(JSONObject jsonData) {
        Debuger.printfLog(("=========== updatePriseUserInfo ==========="));
        try {
            String uploadDomain = jsonData.getString("domain.upload.img");
            CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem praiseInfoItem = new CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem();
            praiseInfoItem.mItemViewTypeHelper = mCommentDetailPraiseProduct;
            praiseInfoItem.browse = jsonData.getInt("browse");
            praiseInfoItem.mUserId = jsonData.getJSONObject("post").getInt("userId");
            JSONObject jsonPost = jsonData.getJSONObject("post");
            praiseInfoItem.commentId = jsonPost.getInt("id");
            praiseInfoItem.time = jsonData.getJSONObject("post").getString("publishTime");
            List<CommentDetailPraiseItemViewTypeHelper.LikeUserHeadData> likeHeadPic = new ArrayList<>();
            // A missing or null userHeadList gives an empty liker list.
            if (!jsonData.isNull("userHeadList")) {
                JSONArray likeJSONArray = jsonData.getJSONArray("userHeadList");
                for (int i = 0; i < likeJSONArray.length(); i++) {
                    CommentDetailPraiseItemViewTypeHelper.LikeUserHeadData likeUserHeadData = new CommentDetailPraiseItemViewTypeHelper.LikeUserHeadData();
                    likeUserHeadData.likeUserHeadPics = uploadImagePath + "/"
                            + likeJSONArray.getJSONObject(i).getString("userHeadUrl");
                    likeUserHeadData.UserId = likeJSONArray.getJSONObject(i).getInt("userId");
                    likeHeadPic.add(likeUserHeadData);
                }
            }
            praiseInfoItem.likeUserHeadPics = likeHeadPic;
            praiseInfoItem.isCollect = isCollect;
            praiseInfoItem.showType = showType;
            praiseInfoItem.praise = jsonPost.getInt("like");
            praiseInfoItem.postId = mPoster.postId;
            praiseInfoItem.isLike = jsonData.getBoolean("isLike");
            mPraiseInfoItem = praiseInfoItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds product cards from post.products and keeps them only when there is at least one; the
     * static Domain it sets is shared by every instance. Always returns 0, even after a parse
     * error.
     */
    public int updateGuessULike(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> productList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            Debuger.printfLog(("========== guess-you-like =========="));
            String ProductImagePath = jsonData.getString("domain.product.img");
            ProductDetailNewGuessULikeBlockViewTypeHelper.ProductGuessULikeData.Domain = ProductImagePath;
            JSONArray array = jsonData.getJSONObject("post").getJSONArray("products");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonProduct = array.getJSONObject(i).getJSONObject("product");
                ProductDetailNewGuessULikeBlockViewTypeHelper.GuessULikeDataItemData product = new ProductDetailNewGuessULikeBlockViewTypeHelper.GuessULikeDataItemData();
                fillGuessYouLikeProductInfoData(product, jsonProduct);
                productList.add(product);
            }
            if (productList.size() != 0) {
                mGuessULikeBlockData = new ProductDetailNewGuessULikeBlockViewTypeHelper.ProductGuessULikeData();
                mGuessULikeBlockData.mItemViewTypeHelper = mViewTypeOfRelatedProductsNew;
                mGuessULikeBlockData.data = productList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Copies id, name, price and main picture into the card, with market price fixed at 0. A
     * missing key stops filling, but the caller still adds the card with the fields set so far.
     */
    private int fillGuessYouLikeProductInfoData(ProductDetailNewGuessULikeBlockViewTypeHelper.GuessULikeDataItemData productItem,
                                                JSONObject productJSON) {
        try {
            JSONObject object = productJSON.getJSONObject("defaultSku");
            productItem.productId = productJSON.getInt("productId");
            productItem.name = productJSON.getString("name");
            productItem.price = object.getInt("price");
            productItem.marketPrice = 0f;
            productItem.pictureUrl = productJSON.getString("defaultMainPic");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void updateRelatedProducts(JSONObject jsonData) {
        Debuger.printfLog(("================ updateRelatedProducts ================"));
        VideoDetailRelatedProductBlockItemViewTypeHelper.RelatedProductBlockItemInfo productListItem = new VideoDetailRelatedProductBlockItemViewTypeHelper.RelatedProductBlockItemInfo();
        productListItem.mItemViewTypeHelper = mViewTypeOfRelatedProducts;
        try {
            String domain = jsonData.getString("domain.product.img");
            ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain = domain;
            productImagePath = domain;
            JSONArray array = jsonData.getJSONObject("post").getJSONArray("products");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonProduct = array.getJSONObject(i).getJSONObject("product");
                ProductItemBaseViewTypeHelper.ProductInfoItemData productItem = fillProductItemData(jsonProduct);
                if (productItem != null) {
                    productListItem.mRelatedProductList.add(productItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (productListItem.mRelatedProductList.size() != 0)
            mRelatedProducts = productListItem;
    }

    /**
     * Returns null rather than a partly filled item when any key is missing, so callers must check
     * the result.
     */
    public static ProductItemBaseViewTypeHelper.ProductInfoItemData fillProductItemData(JSONObject productJSON) {
        ProductItemBaseViewTypeHelper.ProductInfoItemData productItem = null;
        try {
            productItem = new ProductItemBaseViewTypeHelper.ProductInfoItemData();
            productItem.mProductId = productJSON.getInt("productId");
            productItem.mBrief = productJSON.getString("name");
            productItem.mImageUrl = productJSON.getString("defaultMainPic");
            JSONObject sju = productJSON.getJSONObject("defaultSku");
            productItem.mPrice = sju.getInt("price");
        } catch (Exception e) {
            e.printStackTrace();
            productItem = null;
        }
        return productItem;
    }

    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfRelatedProducts = null;
    private ProductDetailNewGuessULikeBlockViewTypeHelper mViewTypeOfRelatedProductsNew = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfCommentTitle = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfPicTitle = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfPic = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailPraiseProduct = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewtypeOfProductRelatedShowOrder = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBlockTitle = null;

    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;

    /**
     * Keeps the previous shareInfo and yongjin values when the keys are absent or null; errors are
     * dropped silently.
     */
    private void updateShareInfo(JSONObject jsonData) {
        try {
            if (!jsonData.isNull("shareInfo")) {
                mShareInfoJSON = jsonData.getJSONObject("shareInfo");
            }
            if (!jsonData.isNull("yongjin")) {
                mYongjin = jsonData.getString("yongjin");
            }
        } catch (Exception e) {

        }
    }

    private CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem mPraiseInfoItem = null;

    /**
     * Sets the collect and follow flags, mPostId and showType, then updates the album button.
     * mPostId must be set before updateVideoProduct builds CPS info from it.
     */
    private void updateFragmentData(JSONObject jsonData) {
        JSONObject jsonPost;
        try {
            jsonPost = jsonData.getJSONObject("post");

            isCollect = jsonData.getBoolean("isCollect");
            isFollow = jsonData.getBoolean("isFollow");
            mPostId = jsonPost.getInt("id");
            showType = jsonPost.getString("showType");
            changeCollect(isCollect, mJoinToAlbum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailContentHead = null;

    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailImageItem = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailImage618Item = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailProduct = null;

    /**
     * First parser in updateVideoDetailInfo. It sets the upload image domain, comment count, like,
     * collect and follow flags, showType and a new mPoster, and copies the domain into
     * uploadImagePath for later parsers. If a key is missing, mPoster keeps its previous value,
     * which is null on the first load.
     */
    private void updatePosterInfoData(JSONObject jsonData) {
        try {
            PosterInfo.mImageDomain = jsonData.getString("domain.upload.img");
            mCommentNum = jsonData.getInt("commentNum");
            isLike = jsonData.getBoolean("isLike");
            isCollect = jsonData.getBoolean("isCollect");
            isFollow = jsonData.getBoolean("isFollow");
            JSONObject jsonPost = jsonData.getJSONObject("post");
            JSONObject jsonPoster = jsonPost.getJSONObject("user");
            showType = jsonPost.getString("showType");
            PosterInfo poster = new PosterInfo();
            poster.mImageUrl = jsonPoster.getString("headPicUrl");
            poster.mUserName = jsonPoster.getString("nickname");
            poster.mId = jsonPoster.getInt("id");
            poster.postId = jsonPost.getInt("id");
            poster.mgradeDesc = jsonPoster.getString("gradeDesc");
            poster.mfollowNum = jsonData.getInt("followNum");
            mPoster = poster;
            uploadImagePath = PosterInfo.mImageDomain;
            String avatar = PosterInfo.mImageDomain + "/" + poster.mImageUrl;
            showType = jsonPost.getString("showType");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds image rows from post.pictures. Every row shares one imageList that grows during the
     * loop, so afterwards each row sees all the picture URLs; with three pictures, each imgList
     * holds three paths. mDetailDescription stays null when there are no pictures.
     */
    private void updateDetailDescription(JSONObject jsonData) {
        mDetailDescription = null;
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            Debuger.printfLog(("================ mDetailDescription ================"));
            String imageDomain = jsonData.getString("domain.upload.img");
            JSONArray detailArray = jsonData.getJSONObject("post").getJSONArray("pictures");
            List<String> imageList = new ArrayList<String>();
            for (int i = 0; i < detailArray.length(); i++) {
                JSONObject item = detailArray.getJSONObject(i);
                CommentDetailImageItemViewTypeHelper.CommentDetailImageItem imageItem = new CommentDetailImageItemViewTypeHelper.CommentDetailImageItem();
                imageItem.mItemViewTypeHelper = mCommentDetailImageItem;
                imageItem.imgPath = imageDomain + "/" + item.getString("pictureUrl");
                imageItem.content = item.getString("description");
                imageItem.height = item.getInt("height");
                imageItem.width = item.getInt("width");
                imageList.add(imageItem.imgPath);
                imageItem.imgList = imageList;
                data.add(imageItem);
                Debuger.printfLog(imageItem.content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data.size() != 0)
            mDetailDescription = data;
    }

    /**
     * Builds the content row with author, follow flag, view count and time. Title and content are
     * read only when present and not null, and a missing required key leaves the previous
     * mVideoDetailItemData.
     */
    private void updateVideoContentData(JSONObject jsonData) {
        PostDetailContentViewTypeHelper.PostDetailContentInfo postContentInfo = new PostDetailContentViewTypeHelper.PostDetailContentInfo();
        try {
            JSONObject jsonPost = jsonData.getJSONObject("post");
            String uploadDomain = jsonData.getString("domain.upload.img");
            postContentInfo.mIsFollow = jsonData.getBoolean("isFollow");
            postContentInfo.mBrowse = jsonData.getInt("browse");
            postContentInfo.mPublishTime = jsonPost.getString("publishTime");
            if (!jsonPost.isNull("title")) {
                postContentInfo.TextTitle = jsonPost.getString("title");
            }
            if (!jsonPost.isNull("content")) {
                postContentInfo.style = new SpannableStringBuilder(jsonPost.getString("content"));
            }

            JSONObject jsonPoster = jsonPost.getJSONObject("user");
            postContentInfo.mUserName = jsonPoster.getString("nickname");
            postContentInfo.mId = jsonPoster.getInt("id");
            postContentInfo.mImageUrl = uploadDomain + "/" + jsonPoster.getString("headPicUrl");
            postContentInfo.setItemViewType(mViewTypeVideoOfContent);
            mVideoDetailItemData = postContentInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the playable video row, whose URL joins videoDomain, a slash and the videoUrl of the
     * first entry in post.videos. mVideoItemData is cleared first, so a failure before the end
     * leaves it null. Picture URLs are gathered into mPictures.
     */
    private void updateVideoDetailVideoInfo(JSONObject jsonData) {
        mVideoItemData = null;

        try {
            Debuger.printfLog(("================ updateVideoDetailInfo ================"));
            String videoDomain = jsonData.getString("videoDomain");
            String uploadDomain = jsonData.getString("domain.upload.img");
            JSONObject jsonPost = jsonData.getJSONObject("post");
            VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo videoItemInfo = new VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo();

            videoItemInfo.mItemViewTypeHelper = mViewTypeOfVideo;

            VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo.mImageDomain = uploadDomain;
            videoItemInfo.mId = jsonPost.getInt("id");
            videoItemInfo.mBrief = jsonPost.getString("title");
            videoItemInfo.mDetail = jsonPost.getString("content");
            videoItemInfo.mRepliedNumber = jsonPost.getInt("comment");
            videoItemInfo.mPraisedNumber = jsonPost.getInt("like");
            videoItemInfo.mCreateTime = jsonPost.getLong("createTime");
            videoItemInfo.mImageUrl = jsonPost.getJSONObject("mainPicture").getString("pictureUrl");
            videoItemInfo.mVisitedNumber = jsonData.getInt("browse");
            JSONObject jsonVideo = jsonPost.getJSONArray("videos").getJSONObject(0).getJSONObject("video");
            videoItemInfo.mVideoUrl = videoDomain + "/" + jsonVideo.getString("videoUrl");
            mVideoItemData = videoItemInfo;

            mPictures.clear();
            JSONArray pictures = jsonPost.getJSONArray("pictures");
            for (int i = 0; i < pictures.length(); i++) {
                JSONObject picture = pictures.getJSONObject(i);
                mPictures.add(uploadDomain + "/" + picture.getString("pictureUrl"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeVideoOfContent = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfInfo = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfPoll = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfTopCommentTitle = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBottomCommentTitle = null;
    private BeautyGroupCourseItemViewTypeHelper.VideoItem mVideoItem = null;

    /**
     * Splits post.products by displayTimeInVideo: 0 puts a product into the related-products
     * block, any other value into the in-video progress row. With values 0, 35 and 0, two go to
     * the block and one to the progress row. Image paths that do not start with http get the
     * product domain prefixed.
     */
    private void updateVideoProduct(JSONObject jsonData) {
        try {
            BeautyGroupCourseItemViewTypeHelper.VideoItem videoItem = new BeautyGroupCourseItemViewTypeHelper.VideoItem();
            String productImgDomain = jsonData.getString("domain.product.img");
            JSONArray productArray = jsonData.getJSONObject("post").getJSONArray("products");
            VideoDetailRelatedProductBlockItemViewTypeHelper.RelatedProductBlockItemInfo productListItem = new VideoDetailRelatedProductBlockItemViewTypeHelper.RelatedProductBlockItemInfo();
            productListItem.mItemViewTypeHelper = mViewTypeOfRelatedProducts;
            List<BeautyGroupCourseItemViewTypeHelper.VideoProductItem> videoProductItems = new ArrayList<>();
            for (int j = 0; j < productArray.length(); j++) {
                JSONObject productJSON = productArray.getJSONObject(j);
                BeautyGroupCourseItemViewTypeHelper.VideoProductItem videoProductItem = new BeautyGroupCourseItemViewTypeHelper.VideoProductItem();
                videoProductItem.mProductId = productJSON.getInt("productId");
                String productImage = productJSON.getJSONObject("product").getString("defaultMainPic");
                if (!productImage.startsWith("http")) {
                    videoProductItem.mImageUrl = productImgDomain + "/" + productImage;
                } else {
                    videoProductItem.mImageUrl = productImage;
                }
                videoProductItem.mBrief = productJSON.getJSONObject("product").getString("name");
                if (!productJSON.isNull("brandName"))
                    videoProductItem.mBrandName = productJSON.getString("brandName");
                else
                    videoProductItem.mBrandName = "";
                videoProductItem.mOriginPrice = productJSON.getJSONObject("product").getJSONObject("defaultSku")
                        .getInt("marketPrice");
                videoProductItem.mPrice = productJSON.getJSONObject("product").getJSONObject("defaultSku")
                        .getInt("sellPrice");
                videoProductItem.mDisplayTimeInVideo = productJSON.getInt("displayTimeInVideo");

                // CPS info uses mPoster.mId and mPostId, so updatePosterInfoData and
                // updateFragmentData must have run first in updateVideoDetailInfo.
                videoProductItem.mCPSInfo = new CommentDetailProductItemViewTypeHelper.CPSInfo(true, mPoster.mId, mPostId);

                if (videoProductItem.mDisplayTimeInVideo == 0) {
                    productListItem.mRelatedProductList.add(videoProductItem);
                } else {
                    videoProductItems.add(videoProductItem);
                }
            }
            videoItem.mVideoProductItems = videoProductItems;
            videoItem.mItemViewTypeHelper = mViewTypeOfProductProgress;
            videoItem.isVideoShow = true;
            mVideoItem = videoItem;
            // The block replaces mRelatedProducts only when it has products; otherwise an earlier
            // load's block stays.
            if (productListItem.mRelatedProductList.size() != 0)
                mRelatedProducts = productListItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private VideoDetailRelatedVideoTypeHelper.RelateVideoData mRelateVideoData = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProductProgress = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfRelatedVideos = null;

    /**
     * Builds the related-videos row from relateVideos, prefixing relative image paths with the
     * upload domain. An empty array or a parse error leaves mRelateVideoData as it was.
     */
    private void updateRelatedVideos(JSONObject jsonData) {
        try {
            String uploadDomain = jsonData.getString("domain.upload.img");
            List<BeautyGroupVideoItemViewTypeHelper.VideoItemInfo> videoItemInfos = new ArrayList<>();
            JSONArray relatedVideosArray = jsonData.getJSONArray("relateVideos");
            for (int i = 0; i < relatedVideosArray.length(); i++) {
                JSONObject relatedVideoJson = relatedVideosArray.getJSONObject(i);
                BeautyGroupVideoItemViewTypeHelper.VideoItemInfo videoItemInfo = new BeautyGroupVideoItemViewTypeHelper.VideoItemInfo();
                videoItemInfo.mId = relatedVideoJson.getInt("id");
                videoItemInfo.mBrief = relatedVideoJson.getString("title");
                String imageUrl = relatedVideoJson.getJSONObject("mainPic").getString("pictureUrl");
                if (!imageUrl.startsWith("http")) {
                    imageUrl = uploadDomain + "/" + imageUrl;
                }
                videoItemInfo.mImageUrl = imageUrl;
                videoItemInfos.add(videoItemInfo);
            }
            if (videoItemInfos.size() > 0) {
                mRelateVideoData = new VideoDetailRelatedVideoTypeHelper.RelateVideoData();
                mRelateVideoData.videoItemInfos = videoItemInfos;
                mRelateVideoData.mItemViewTypeHelper = mViewTypeOfRelatedVideos;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private VideoDetailTagsTypeHelper.VideoTags mVideoTags = null;

    /**
     * Builds the tag row from post.tags, and replaces it only when at least one tag parsed.
     */
    private void updateTags(JSONObject jsonData) {
        try {
            JSONArray tagArray = jsonData.getJSONObject("post").getJSONArray("tags");
            List<TagCloudView.TagItem> tagItems = new ArrayList<>();
            for (int j = 0; j < tagArray.length(); j++) {
                JSONObject tagJSON = tagArray.getJSONObject(j);
                TagCloudView.TagItem tagItem = new TagCloudView.TagItem();
                tagItem.mId = tagJSON.getInt("id");
                tagItem.mName = tagJSON.getString("name");
                tagItems.add(tagItem);
            }
            if (tagItems.size() > 0) {
                mVideoTags = new VideoDetailTagsTypeHelper.VideoTags();
                mVideoTags.mVideoTagItems = tagItems;
                mVideoTags.mItemViewTypeHelper = mViewTypeOfTags;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfTags = null;

    /**
     * Entry point for a fresh detail load. Comment paging is reset first, then the parsers fill
     * item fields in an order that matters: updatePosterInfoData sets mPoster and uploadImagePath,
     * and updateFragmentData sets mPostId before updateVideoProduct uses it. updateCompositeData
     * then shows the rows, and loadNextPage fetches page one of the comments.
     */
    private void updateVideoDetailInfo(JSONObject jsonData) {
        mCommentDataList.clear();
        hasNext = true;
        VideoDetailDataCache dataCache = VideoDetailDataCache.getInstance();
        dataCache.setCurrentPage(1);
        mAllCount = 0;
        updatePosterInfoData(jsonData);
        updateVideoDetailVideoInfo(jsonData);
        updateShareInfo(jsonData);
        updateVideoContentData(jsonData);
        updatePriseUserInfo(jsonData);
        updateGuessULike(jsonData);
        updateFragmentData(jsonData);
        updateDetailDescription(jsonData);
        updateVideoProduct(jsonData);
        updateRelatedVideos(jsonData);
        updateTags(jsonData);
        updateRelatedShowOrder(jsonData);
        updateBottomToolbarData(jsonData);
        updateCompositeData();
        loadNextPage();
    }

    /**
     * Keeps only related comments with at least one image and clears their type helper, since
     * updateCompositeData shows them inside one block row. The list is replaced even when empty,
     * which hides the section. Always returns 0.
     */
    private int updateRelatedShowOrder(JSONObject jsonData) {

        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            String imageDomain = jsonData.getString("domain.upload.img");
            JSONArray array = jsonData.getJSONArray("relateProductComments");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CommentGridItemViewTypeHelper.ProductCommentItemInfo comment = ProductDetailFragment.fillCommentData(
                        imageDomain, item);
                if (comment != null) {
                    comment.mItemViewTypeHelper = null;
                    if (comment.commentImgs != null && comment.commentImgs.size() != 0) {
                        data.add(comment);
                    }
                }
            }
            mRelatedShowOrderDataList = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private DialogJoinAlbum.DialogAlbumBean mDialogAlbumBean = null;

    /**
     * Sets the praise icon from isLike and builds the album dialog data from the cover image,
     * showType and post id. Until this succeeds, mDialogAlbumBean is null and the album button
     * does nothing.
     */
    private void updateBottomToolbarData(JSONObject jsonObject) {
        try {
            JSONObject post = jsonObject.getJSONObject("post");
            String showType = post.getString("showType");
            boolean isPraise = jsonObject.getBoolean("isLike");
            if (isPraise) {
                mImagePraise.setImageResource(R.drawable.bottom_praise);
            } else {
                mImagePraise.setImageResource(R.drawable.bottom_unpraise);
            }
            mDialogAlbumBean = new DialogJoinAlbum.DialogAlbumBean();
            String imageUrl = jsonObject.getString("domain.upload.img") + "/" + post.getString("cover");
            mDialogAlbumBean.imageUrl = imageUrl;
            mDialogAlbumBean.postType = showType;
            mDialogAlbumBean.postId = post.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a second-level reply to video/comment/second/add, using ids and reply names held by
     * the base class. The fragment from the cache first records this editor in
     * mTargetContentOfReply, so CommitReplyCompleteListener can call its commit listener. Without
     * a fragment, no request is sent.
     */
    public static class VideoDetailReplyPedestrians extends CommentDetailFragment.CommentDetailReplyPedestrians {

        public VideoDetailReplyPedestrians(CommentEditFragment commentEditFragment) {
            super(commentEditFragment);
        }

        @Override
        public void onCommit(String inputContent,
                             List<ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData> postImageItems,
                             List<CommentEditProductItemViewTypeHelper.CommentEditProductInfoItemData> postProductItemData, Context context) {
            try {
                InformationBox.getInstance().showLoadingDialog(context);
                JSONObject json = new JSONObject();

                json.put("postId", id);
                json.put("rootId", rootId);
                json.put("parentId", parentId);
                json.put("content", inputContent);
                json.put("replyName", replyName);
                json.put("replyHead", replyHead);
                json.put("notifyUserId", notifyUserId);

                VideoDetailFragment videoDetailFragment = (VideoDetailFragment) VideoDetailDataCache.getInstance().getFragment();
                if (videoDetailFragment != null) {
                    videoDetailFragment.mTargetContentOfReply = this;
                    PostRequestHelper.postJsonInfo(Request.Method.POST, "video/comment/second/add", new CommitReplyCompleteListener(activity), json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Maps the tapped button and version status to a share type: share_friend gives TWITTER or
     * Friends, and share_friend_circle gives FACEBOOK or CircleOfFriends. Other ids do nothing.
     */
    public class OneShareClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PostDetailFragment.ScaleAnimation(v);
            boolean isInternational = false;
            int id = v.getId();
            if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
                isInternational = true;
            } else {
                isInternational = false;
            }
            if (id == R.id.share_friend) {
                if (isInternational) {
                    OneShare(TWITTER);
                } else {
                    OneShare(Friends);
                }
            } else if (id == R.id.share_friend_circle) {
                if (isInternational) {
                    OneShare(FACEBOOK);
                } else {
                    OneShare(CircleOfFriends);
                }
            }
        }
    }

    /**
     * On success, records the requested collect state and refreshes the album button. On failure,
     * shows the server message and leaves isCollect unchanged.
     */
    public class CollectSuccessListener implements Response.Listener<JSONObject> {
        private Context mContext;

        private ImageView mImg;
        private boolean mCollected;

        public CollectSuccessListener(Context context, ImageView img, boolean Collected) {
            mContext = context;
            mImg = img;
            mCollected = Collected;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser commdata = new BaseCommDataParser();
            if (commdata.parse(jsonObject) != 0) {
                InformationBox.getInstance().Toast(mContext, commdata.getMessage());
            } else {
                isCollect = mCollected;
                changeCollect(mCollected, mJoinToAlbum);
            }
        }
    }

    /**
     * Toggles collection: a collected post calls the cancel endpoint, otherwise the add endpoint
     * with postType. The state changes only when CollectSuccessListener sees success.
     */
    public class CollectOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PostDetailFragment.ScaleAnimation(v);
            if (isCollect) {
                InformationBox.getInstance().showLoadingDialog(v.getContext());
                PostRequestHelper.postJsonInfo(Request.Method.GET,
                        "beauty/post/collect/cancel?postId=" + mPostId,
                        new CollectSuccessListener(v.getContext(), mCollectView, false), null);
            } else {
                InformationBox.getInstance().showLoadingDialog(v.getContext());
                PostRequestHelper.postJsonInfo(Request.Method.GET, "beauty/post/collect/add?postId=" + mPostId
                        + "&postType=" + showType,
                        new CollectSuccessListener(v.getContext(), mCollectView, true), null);
            }
        }
    }

    /**
     * Drags the floating player and lets taps through. ACTION_DOWN also resumes a paused video,
     * seeking to 0 first if it had ended.
     */
    private class SmallVideoTouch implements View.OnTouchListener {
        private int mDownX;
        private int mDownY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            // Masking drops the pointer index bits, so multi-touch events compare equal to their
            // base action.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = X;
                    mDownY = Y;
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mVideoLayoutSmall.getLayoutParams();
                    _xDelta = X - lParams.leftMargin;
                    _yDelta = Y - lParams.topMargin;
                    if (mVDVideoView != null && !mVDVideoView.getIsPlaying()) {
                        VDVideoViewController controller = VDVideoViewController.getInstance(getActivity());
                        if (controller.getVideoView().isPlayEnd()) {
                            controller.seekTo(0);
                        }
                        controller.onStartWithVideoResume();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 5 pixels on both axes counts as a tap, and returning false
                    // lets the view's own handling deliver the click. A larger move returns true,
                    // so the release is consumed and no click fires.
                    if (Math.abs(mDownY - Y) < 5 && Math.abs(mDownX - X) < 5) {
                        return false;
                    } else {
                        return true;
                    }
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayoutSmall.getLayoutParams();
                    // Example: a down event at raw (700, 1300) with margins (570, 1140) gives
                    // deltas (130, 160). Moving to (100, 100) then gives margins (-30, -60), which
                    // are clamped to (0, 0); the upper bounds are mMarginLeft and mMarginTop.
                    layoutParams.leftMargin = X - _xDelta;
                    layoutParams.topMargin = Y - _yDelta;
                    if (layoutParams.leftMargin >= mMarginLeft)
                        layoutParams.leftMargin = mMarginLeft;
                    if (layoutParams.topMargin >= mMarginTop)
                        layoutParams.topMargin = mMarginTop;
                    if (layoutParams.leftMargin <= 0)
                        layoutParams.leftMargin = 0;
                    if (layoutParams.topMargin <= 0)
                        layoutParams.topMargin = 0;
                    {
                        mVideoLayoutSmall.setLayoutParams(layoutParams);
                        // The touch view receives the same params object, so it moves with the
                        // player and keeps covering it.
                        view.setLayoutParams(layoutParams);
                    }

                    break;
            }

            mToTopLayout.invalidate();
            // Returning false lets the view's own touch handling run, which is what lets taps
            // reach the click listener.
            return false;
        }
    }

    private TextView mJoinToAlbum;
    private View mLayoutJoinToAlbum;

    /**
     * Opens the album dialog only after detail data has built mDialogAlbumBean and only while the
     * post is not collected. Success flips isCollect, updates the button and broadcasts the
     * change.
     */
    private class JoinToAlbumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mDialogAlbumBean == null) {
                return;
            }
            if (isCollect) {
                return;
            }

            DialogJoinAlbum dialogJoinAlbum = new DialogJoinAlbum(getActivity(), mDialogAlbumBean, new AddAlbumFragment.OnJoinAlbumSuccessCallback() {
                @Override
                public void onSuccess() {
                    isCollect = !isCollect;
                    changeCollect(isCollect, mJoinToAlbum);
                    sendCollectUpdateAction(isCollect);
                }
            });
            dialogJoinAlbum.showDialog();
        }
    }

    /**
     * Tells other screens that the collect state of mPostId changed; the id is sent as a string.
     */
    private void sendCollectUpdateAction(boolean collectState) {
        Intent intent = new Intent();
        intent.setAction(VIDEO_DETAIL_COLLECT_UPDATE_ACTION);
        intent.putExtra("isCollect", collectState);
        intent.putExtra("id", "" + mPostId);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Delegates the like toggle to the praise type helper with the current praise row. The
     * callback animates and updates the bottom icon and broadcasts the new state. Before detail
     * data loads, mPraiseInfoItem is null and the tap does nothing.
     */
    private class BottomPraiseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem praiseItem = mPraiseInfoItem;
            if (praiseItem != null) {
                ((CommentDetailPraiseItemViewTypeHelper) mCommentDetailPraiseProduct).praise(mPraiseInfoItem, new CommentDetailPraiseItemViewTypeHelper.UpdatePraiseCallBack() {
                    @Override
                    public void update(boolean praise) {
                        PostDetailFragment.ScaleAnimation(mImagePraise);
                        if (praise) {
                            mImagePraise.setImageResource(R.drawable.bottom_praise);
                        } else {
                            mImagePraise.setImageResource(R.drawable.bottom_unpraise);
                        }
                        sendPraiseUpdateAction(praise);
                    }
                });
            }
        }
    }

    private void sendPraiseUpdateAction(boolean praise) {
        Intent intent = new Intent();
        intent.setAction(VIDEO_DETAIL_PRAISE_UPDATE_ACTION);
        intent.putExtra("isLike", praise);
        intent.putExtra("id", "" + mPostId);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Opens the comment bar aimed at the post itself, storing the target on the commit button for
     * the reply listener.
     */
    private class BottomCommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PostDetailFragment.CommentReplyData replyData = createReplyLandlordData();
            Commitview.setTag(replyData);
            showCommentBar(mCommentEdit, replyData);
        }
    }

    private boolean isLike;

    // scrolls the list to the first comment
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message scrolls to the first comment row, and the senders use what 0. Built
            // without a Looper argument, the handler runs on the thread that created the fragment.
            mGrid.setSelection(TopCommentPositon);
        }
    };

}
