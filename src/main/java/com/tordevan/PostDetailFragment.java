/*
 * Shows one post in a single-column grid: the post body, its attachments and a praise row,
 * followed by comment pages loaded from the server, with a bottom bar for commenting, praising,
 * joining an album or applying for a trial. PostDetailReaderListener hands the loaded post JSON to
 * parseData, which clears all paging state and fills one list per kind of part, builds the
 * composite list and then requests the first comment page. Each comment response is appended to
 * mAllCommentsData, and the composite list is rebuilt from the parts plus all comments in a fixed
 * order. For short-video posts a shared video container sits above the list and moves into a small
 * draggable window once the user scrolls past it. A popup "more" menu covers sharing, a host-only
 * filter, jumping to a comment number, the sort order, and either editing or reporting the post.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.tordevan.ShareEntryModuleActivity.ShareData;
import com.tordevan.ShareEntryModuleActivity.ShareEventListener;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.UIHelper;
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
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.TextureVideoView;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tordevan.base.ui.VideoViewTouch;
import com.tordevan.base.ui.WidgetController;
import com.sina.sinavideo.sdk.VDVideoViewController;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;
import com.stickercamera.App;
import com.stickercamera.app.model.TagItem;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailFragment extends BaseFragment {
    public static final int COMMENTTEXTSIZE = 14;  //评论文字大小
    /**
     * The platform's connectivity-change broadcast action; registerNetWorkReceiver filters on it
     * and NetChangeReceiver compares the incoming action with it before pausing video.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Action broadcast by sendCollectUpdateAction, carrying the boolean extra "isCollect" and the
     * post id as the string extra "id".
     */
    public static final String POST_DETAIL_COLLECT_UPDATE_ACTION = "post_detail_collect_update_action";
    /**
     * Action broadcast by sendPraiseUpdateAction, carrying the boolean extra "isLike" and the post
     * id as the string extra "id".
     */
    public static final String POST_DETAIL_PRAISE_UPDATE_ACTION = "post_detail_praise_update_action";
    public static final int COMMENTPADDING = GlobalInfo.getInstance().dip2px(45);  //评论列表缩进
    /**
     * True only below Honeycomb; Build.VERSION.SDK is a string, so it is parsed first. When true,
     * onScroll moves the video layout by calling layout() in a posted runnable; otherwise it sets
     * translationY through ViewHelper.
     */
    public static final boolean NEED_RELAYOUT = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Static, so every instance shares the JSON of the most recent successful post load, which
     * PostDetailReaderListener stores. PickImageButtonOnClickListener and GoToEditPost serialize
     * it into the editor's "data" argument, so both need a load to have finished first; until then
     * it is null.
     */
    private static JSONObject EditJSONObject = null;
    private View mVideoContainer;
    private View mSmallVideoTouchView; //移动列表时覆盖在小视频上 控制视频位置
    private VideoViewTouch mVideoView;
    private ImageView mPlayController;
    private ImageView mCoverImage;
    private ViewGroup mVideoLayout;
    private ViewGroup mVideoLayoutSmall;
    private ViewGroup mToTopLayout;
    /**
     * Popup for the "more" menu, built in initUI with a BlvAdapter list; MoreOnClickListener shows
     * it under the title bar and MoreItemOnClickListener dismisses it after any pick.
     */
    private PopupWindow blv;
    private BlvAdapter blvadapter;
    private View Commitview, Titleview;
    private ImageView mImagePraise;
    private View mLayoutComment;
    private View mLayoutPraise;
    private View mLayoutJoinToAlbum;
    private View mBottomToolBar;
    private View mBottomCommentBar;
    // 加入到专辑
    private TextView mJoinToAlbum;
    private ImageView mImgJoinToAlbum;
    private EditText mCommentEdit;
    private ReplyCommentOnClickListener mReplyCommentOnClick;
    private PosterInfo mPoster;
    private String showType;
    /**
     * True while the video container sits in the full-size layout. changeVideoLayout acts only
     * when the requested state differs from this, so the many scroll callbacks do not keep
     * re-parenting the same views.
     */
    private boolean mIsViewEnable = true;
    /**
     * Set the first time setVideoData gives a path to mVideoView, so later list rebuilds do not
     * restart the video from a fresh path; onDetach clears it.
     */
    public boolean mVideoIsPlay = false;
    /**
     * Set only for posts whose showType is SHORT_VIDEO. When set, it becomes the first row of the
     * list, scrolling moves the video layout, and updateCompositeData passes it to setVideoData.
     */
    private ItemViewTypeHelperManager.ItemViewData mVideoItemData = null;
    private Md5FileNameGenerator nameGenerator;
    /**
     * UserId is the poster's id from updatePosterInfoData; commentNum bounds the jump dialog;
     * commentId of -1 means no comment is pinned to the top; TopCommentPositon is the
     * composite-list index where comments begin.
     */
    private int UserId, parentId, categoryId, commentNum, commentId = -1, TopCommentPositon;
    private CommentDetailReplyContentItemViewTypeHelper.CommentDetailReplyContentItem
            item;
    private CommentDetailReplyContentItemViewTypeHelper.CommentReplyItem subReplyItem;
    /**
     * True until the first comment page has been handled. While true, an empty page raises no "no
     * more data" toast, and a pinned comment may trigger the jump to TopCommentPositon.
     */
    private boolean FirstIn = true;
    private boolean isFollow;
    private GridView mGrid;
    private VarietyTypeAdapter mGridAdapter = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;
    private PullToRefreshGridView mPullRefreshGridView;
    private boolean mIsLoadDataByPullRefresh = false;
    /**
     * _xDelta/_yDelta hold the finger's offset from the small video's margins during a drag;
     * mTopicId is the post id (-1 before parseData); mMarginLeft/mMarginTop are the largest
     * margins allowed for the small video; CommentPage is the next page to request, starting at 1.
     */
    private int _xDelta, _yDelta, mTopicId = -1, mMarginLeft = 0, mMarginTop = 0, CommentPage = 1;
    /**
     * When true, comment requests send isHost=true; item 1 of the more menu toggles it and reloads
     * comments from page 1.
     */
    private boolean isHost = false;
    private boolean isCollect = false;
    private Button btnToTop;
    /**
     * Sort order sent with every comment request, either "ASC" or "DESC"; item 3 of the more menu
     * switches it and reloads from page 1.
     */
    private String compositor = "ASC";
    /**
     * Re-sets the adapter and then picks a row: what 0 jumps to TopCommentPositon, where the first
     * comment (the pinned one) starts, and what 1 jumps to the last row after a new comment is
     * appended. Other values only re-set the adapter.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            mGrid.setAdapter(mGridAdapter);
            if (msg.what == 0) {
                mGrid.setSelection(TopCommentPositon);
            } else if (msg.what == 1) {
                mGrid.setSelection(mGrid.getCount() - 1);
            }
        }

        ;
    };
    /**
     * Reply target stored as the tag of Commitview, where ReplyCommentOnClickListener reads it;
     * parseData and the bottom comment button reset it to target the poster.
     */
    private CommentReplyData mCommentReplyData = null;
    private BroadcastReceiver mReceiver;
    private DialogJoinAlbum.DialogAlbumBean mDialogAlbumBean = null;
    private String mAwardText;
    private View.OnClickListener mTrialUserOnClickListener = new PostDetailTrialApplyItemViewTypeHelper.TrialUserOnClickListener();
    private View.OnClickListener mTrialApplyOnClickListener = new PostDetailTrialApplyItemViewTypeHelper.TrialApplyOnClickListener();
    private View.OnClickListener mJoinToAlbumOnClickListener = new JoinToAlbumClickListener();
    /**
     * Image domain prefixes read from the post JSON in parseData; the extract helpers join them to
     * relative paths with "/". Both are null until the first load.
     */
    private String productImagePath = null, uploadImagePath = null;
    /**
     * canEdit comes from the post JSON and shortens the more menu by one row when true. hasNext
     * records whether the server reported more comment pages; once false, extractCommentsData only
     * takes comments beyond mAllCount.
     */
    private boolean canEdit = false, hasNext = true;
    /**
     * Number of comments taken from the server so far, compared against totalCount to find new
     * comments once the last page has been reached.
     */
    private int mAllCount = 0;
    /**
     * Working list of post parts gathered in updateCompositeData and sorted by location before
     * being copied into mCompositeData.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mUnSortContentData =
            new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    /**
     * Final list given to the adapter. updateCompositeData only appends to it and to
     * mUnSortContentData, so every caller clears both first; otherwise every row would appear
     * twice.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mCompositeData =
            new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    /**
     * Comment rows accumulated across pages; only ClearAllData and reloadCommentsData(-1) empty
     * it, so each rebuild shows every page loaded so far.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mAllCommentsData =
            new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    /**
     * Each part list is filled by parseData; the extract helpers return null rather than an empty
     * list when the JSON has no items.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mImagelist = null;
    private List<ItemViewTypeHelperManager.ItemViewData> Videolist = null;
    private List<ItemViewTypeHelperManager.ItemViewData> Productlist = null;
    private ItemViewTypeHelperManager.ItemViewData mTrialApply = null;
    private List<ItemViewTypeHelperManager.ItemViewData> notifyUserslist = null;
    private List<ItemViewTypeHelperManager.ItemViewData> Postlist = null;
    private List<ItemViewTypeHelperManager.ItemViewData> Notifylist = null;
    private List<ItemViewTypeHelperManager.ItemViewData> Polllist = null;
    private List<ItemViewTypeHelperManager.ItemViewData> BrowseList = null;
    /**
     * Praise row built by updatePraise; updateCompositeData places it after the post parts and
     * just before the comments, and the bottom praise button acts on it.
     */
    private ItemViewTypeHelperManager.ItemViewData ValueOfPraiseItem = null;

    // 帖子内容
    private ItemViewTypeHelperManager.ItemViewData postContentInfo = null;
    private PushCommitCallBack commitCallBack = new PushCommitCallBack();
    private boolean mIsRealBuy = false; //是否是有效的购买回复
    private JSONObject mShareInfoJSON = null;
    /**
     * Each helper below maps one kind of row to its layout. They are created once in
     * getItemViewTypeHelperManager and stay null before that call, so data can only be extracted
     * after initGridView has run.
     */
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfHeadImageForApply = null;// 试用报告的头图
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfImage = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfInfo = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfSmallInfo = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfVideo = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfSmallVideo = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailPraiseProduct = null;// 点赞
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfPoll = null;// 投票
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailContentHead = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailImageItem = null;// 详情图片
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailImage618Item = null;// 详情图片销量
    private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailProduct = null;// 引用商品
    private ItemViewTypeHelperManager.ItemViewTypeHelper mPostDetailProduct = null;// 引用商品2
    private ItemViewTypeHelperManager.ItemViewTypeHelper mPostDetailProductOfApply = null;// 试用品
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfShortVideo = null;
    /**
     * Holds the AppliedStatusReceiver registered in onCreate; onDestroy removes it.
     */
    private BroadcastReceiverHelper mReceiverHelper = null;

    private int GradetoLv(String Grade) {
        int i = 1;
        if ("A".equals("Grade")) {
            return i;
        }
        if ("B".equals("Grade")) {
            i = 2;
            return i;
        }
        if ("C".equals("Grade")) {
            i = 3;
            return i;
        }
        if ("D".equals("Grade")) {
            i = 4;
            return i;
        }
        if ("E".equals("Grade")) {
            i = 5;
            return i;
        }

        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mReceiverHelper = new BroadcastReceiverHelper();
        // Registers for TRIAL_APPLIED_STATUS so that a newly applied trial reloads the whole post
        // through onReload.
        mReceiverHelper.addReceiver(new AppliedStatusReceiver(),
                AppliedStatusReceiver.TRIAL_APPLIED_STATUS);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // When the launching arguments ask for points: an explicit "points" value is shown
            // directly, otherwise showPointAnimation looks up the points for CREATE_POST and shows
            // them only if positive.
            boolean showPoint = bundle.getBoolean("show_point", false);
            if (showPoint) {
                if (bundle.containsKey("points")) {
                    int points = bundle.getInt("points");
                    ReleasePostFragment.showPointAnimation(getActivity(), points, getActivity().getString(R.string.release_new_post));
                } else {
                    showPointAnimation("CREATE_POST", getString(R.string.release_new_post), getActivity());
                }
            }
            // Two seconds after creation, the whole argument bundle is passed to
            // PostPublishHelper.sharePostPublish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PostPublishHelper.getInstance().sharePostPublish(getActivity(), bundle);
                }
            }, 2000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_post_detail,
                container, false);
        setRootView(v);
        // initUI must run before any data arrives: it creates the views, the adapter and, through
        // initGridView, every view-type helper that parseData assigns to rows.
        initUI();
        // The loading dialog shown here is dismissed by PostDetailReaderListener on success or
        // server failure, or by an error listener.
        InformationBox.getInstance().showLoadingDialog(mRootView.getContext());
        PostDetailDataCache dataCache = PostDetailDataCache.getInstance();
        // Ties this instance to the shared cache; the static listeners in this class later get it
        // back with getFragment() and call parseData on it.
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());
        StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
        // Reports a business event whose "act" is "/post", with the post id and the fixed type
        // normal_post.
        reportData.appendParam("act", "/post")
                .appendParam("bussiness_id", dataCache.getPostId() + "")
                .appendParam("type", "normal_post");
        StatisticsDataHelper.getInstance().report(reportData);
        // Paired with UnRegisterNetWorkReceiver in onDetach.
        registerNetWorkReceiver();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls start() only when the view still reports that it is playing; a paused video stays
        // paused on resume.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pauseClearDelayed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the flag lets setVideoData hand the path to the player again if the fragment is
        // attached and loaded anew.
        mVideoIsPlay = false;
        if (mVideoView != null) {
            mVideoView.pauseClearDelayed();
            mVideoView.release();
        }
        // Undoes the registration made in onCreateView.
        UnRegisterNetWorkReceiver();
    }

    @Override
    public void onDestroy() {
        // Removes the receivers added in onCreate before the base class tears down.
        mReceiverHelper.removeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onReload() {
        PostDetailDataCache dataCache = PostDetailDataCache.getInstance();
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());
    }

    private void registerNetWorkReceiver() {
        // A non-null receiver means one is already registered, so a second onCreateView does not
        // register a duplicate.
        if (mReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        filter.setPriority(1000);
        mReceiver = new NetChangeReceiver();
        getActivity().registerReceiver(mReceiver, filter);
    }

    private void UnRegisterNetWorkReceiver() {
        getActivity().unregisterReceiver(mReceiver);
        // Clearing the field lets registerNetWorkReceiver register again later.
        mReceiver = null;
    }

    private void initUI() {
        mVideoLayout = (ViewGroup) mRootView.findViewById(R.id.video_layout);
        mVideoLayoutSmall = (ViewGroup) mRootView.findViewById(R.id.video_layout_small);
        int screenW = App.getApp().getScreenWidth();
        // The full-size video area is a square as wide as the screen; getScrollY uses the same
        // width to decide when the video has scrolled out.
        WidgetController.setViewSize(mVideoLayout, screenW, screenW);
        View view = mRootView.findViewById(R.id.iv_pickedImage);
        view.setOnClickListener(new PickImageButtonOnClickListener());
        Commitview = mRootView.findViewById(R.id.btn_commit);
        mCommentEdit = (EditText) mRootView.findViewById(R.id.et_commentText);
        // Replies from the comment bar go through ReplyCommentOnClickListener, which reads its
        // target from Commitview's tag; PostDetailCallback handles the success.
        mReplyCommentOnClick = new ReplyCommentOnClickListener(mCommentEdit, new PostDetailCallback());
        mReplyCommentOnClick.setReportValue("帖子详情-回复");
        Commitview.setOnClickListener(mReplyCommentOnClick);
        ImageView friendImage = (ImageView) mRootView.findViewById(R.id.share_friend);
        friendImage.setOnClickListener(new OneShareClick());
        ImageView friendCircleImage = (ImageView) mRootView.findViewById(R.id.share_friend_circle);
        friendCircleImage.setOnClickListener(new OneShareClick());
        // International builds show Twitter and Facebook icons on the two share buttons, others
        // WeChat friend and moments; OneShareClick picks the same platforms by the same test.
        if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
            friendImage.setImageResource(R.drawable.twitter);
            friendCircleImage.setImageResource(R.drawable.facebook);
        } else {
            friendImage.setImageResource(R.drawable.weixin);
            friendCircleImage.setImageResource(R.drawable.pengyouquan);
        }
        view = mRootView.findViewById(R.id.layout_more);
        view.setOnClickListener(new MoreOnClickListener());
        Titleview = mRootView.findViewById(R.id.title);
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

        InitTouchSmallVideoLayout();
        initGridView();
        View blvView = LayoutInflater.from(getActivity()).inflate(R.layout.post_more_blv,
                null);
        // The popup wraps its list; a background drawable is set so that, together with
        // setOutsideTouchable in MoreOnClickListener, touches outside can dismiss it.
        blv = new PopupWindow(blvView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blv.setBackgroundDrawable(new BitmapDrawable());
        ListView list = (ListView) blvView.findViewById(R.id.blv_list);
        blvadapter = new BlvAdapter(blvView.getContext());
        list.setAdapter(blvadapter);
        list.setOnItemClickListener(new MoreItemOnClickListener());

        FooterBar.hideFooterBar(getActivity());
    }

    /**
     * 小视频初始化初始化
     */
    private void InitTouchSmallVideoLayout() {
        mToTopLayout = (ViewGroup) mRootView.findViewById(R.id.toTopLayout);
        mSmallVideoTouchView = mRootView.findViewById(R.id.video_layout_small_layout); //盖在小视频上面的view
        Point Screen = GlobalInfo.getInstance().loadDeviceWindowSize();
        int smallVideoWidth = Screen.x / 2 - GlobalInfo.getInstance().dip2px(20);
        int smallVideoHeight = smallVideoWidth;
        mMarginLeft = Screen.x - smallVideoWidth;
        mMarginTop = Screen.y - smallVideoHeight;

        setSmallVideoViewSize(mVideoLayoutSmall, smallVideoWidth, smallVideoHeight, mMarginLeft - GlobalInfo.getInstance().dip2px(10), mMarginTop - GlobalInfo.getInstance().dip2px(140));
        setSmallVideoViewSize(mSmallVideoTouchView, smallVideoWidth, smallVideoHeight, mMarginLeft - GlobalInfo.getInstance().dip2px(10), mMarginTop - GlobalInfo.getInstance().dip2px(140));
        mSmallVideoTouchView.setOnTouchListener(new SmallVideoTouch());
        mSmallVideoTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the small window returns the video to the full-size layout; 10 ms later
                // the list jumps to the first row and the back-to-top button hides.
                changeVideoLayout(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGrid.setSelection(0);
                        btnToTop.setVisibility(View.INVISIBLE);
                    }
                }, 10);

            }
        });
    }

    private int setSmallVideoViewSize(View view, int w, int h, int left, int top) {
        // The cast assumes the view sits in a RelativeLayout. The method returns 1 without changes
        // when the view has no layout params yet, otherwise 0 after applying size and margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        if (layoutParams == null) {
            return 1;
        }
        layoutParams.height = h;
        layoutParams.width = w;
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        view.setLayoutParams(layoutParams);
        return 0;
    }

    private void showDialog() {
        // Jump-to-comment dialog. setContentView on the shown window replaces the view given to
        // setView, and the edit text and buttons are then looked up in the window.
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setView(LayoutInflater.from(mRootView.getContext()).inflate(R.layout.alertdialog_edittext, null));
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog_edittext);
        final EditText view = (EditText) window.findViewById(R.id.editText);
        View goButton = window.findViewById(R.id.tv_update);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = view.getText().toString();
                // An empty entry only raises a toast and keeps the dialog open.
                if ("".equals(str) || str == null) {
                    InformationBox.getInstance().Toast(
                            getActivity(),
                            getString(R.string.post_detail_jumpNum_could_not_null)
                    );
                } else {
                    int num = Integer.parseInt(view.getText().toString());
                    // Valid numbers run from 1 to commentNum and open
                    // PostDetailCommentListFragment at that number in a new activity. For example,
                    // with commentNum 37 an entry of 40 shows the out-of-range text followed by
                    // "1~37", and with no comments it is followed by "0".
                    if (num > 0 && num <= commentNum) {
                        PostDetailCommentListFragment fragment = new PostDetailCommentListFragment(num, mTopicId, UserId, productImagePath, uploadImagePath);
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(),
                                fragment);
                        dlg.dismiss();
                    } else {
                        if (commentNum == 0) {
                            InformationBox.getInstance().Toast(
                                    getActivity(),
                                    getString(R.string.post_detail_jumpNum_out) + "0"
                            );
                        } else {
                            InformationBox.getInstance().Toast(
                                    getActivity(),
                                    getString(R.string.post_detail_jumpNum_out) + "1~" + commentNum
                            );
                        }
                    }
                }
            }
        });
        View cancelButton = window.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling hides the keyboard before dismissing, since the dialog's edit field
                // may still hold focus.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                dlg.dismiss();
            }
        });
    }

    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        // Built once and then reused. Besides registering every row helper, this inflates the
        // shared video container and creates the cover image, so those fields are set only after
        // the first call (from initGridView).
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mVideoContainer = LayoutInflater.from(getActivity()).inflate(
                    R.layout.post_detail_video, null);
            mVideoView = (VideoViewTouch) mVideoContainer.findViewById(R.id.videoView_preview);
            mPlayController = (ImageView) mVideoContainer.findViewById(R.id.play_controller);
            mVideoView
                    .setOnPlayStateListener(new TextureVideoView.OnPlayStateListener() {
                        @Override
                        public void onStateChanged(boolean isPlaying) {
                            if (isPlaying) {
                                mPlayController.setVisibility(View.GONE);
                            } else {
                                mPlayController.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            mCoverImage = new ImageView(getActivity());
            mCoverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the cover image simply hides it to reveal the player underneath.
                    if (mCoverImage != null && mCoverImage.getVisibility() == View.VISIBLE) {
                        mCoverImage.setVisibility(View.GONE);
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mCoverImage.setLayoutParams(layoutParams);
            int screenW = App.getApp().getScreenWidth();
            // The cover matches the square full-size video area.
            WidgetController.setViewSize(mCoverImage, screenW, screenW);
            mViewTypeOfHeadImageForApply = new CommentDetailTrialHeadImageItemViewTypeHelper(
                    getActivity()
                    , R.layout.comment_detail_head_image_for_apply_item,
                    null);
            mTypeHelperManager.addType(mViewTypeOfHeadImageForApply);
            // Note that the helpers take different data caches: some take CommentDetailDataCache,
            // some VideoDetailDataCache, and the product helpers take PostDetailDataCache.
            mViewTypeOfContent = new PostDetailContentViewTypeHelper(
                    getActivity()
                    , R.layout.post_detail_content);
            mTypeHelperManager.addType(mViewTypeOfContent);
            mViewTypeOfImage = new CommentDetailImageItemViewTypeHelper(
                    getActivity()
                    , R.layout.comment_detail_image_item, CommentDetailDataCache.getInstance()
                    , null);
            mTypeHelperManager.addType(mViewTypeOfImage);
            // 引用帖子
            mViewTypeOfInfo = new PostDetailCiteViewTypeHelper(
                    getActivity()
                    , R.layout.post_info_item_new, true);
            mTypeHelperManager.addType(mViewTypeOfInfo);
            // 引用帖子--小样式
            mViewTypeOfSmallInfo = new PostDetailCiteViewTypeHelper.PostDetailCiteViewSmallTypeHelper(
                    getActivity()
                    , R.layout.post_info_item_new, true);
            mTypeHelperManager.addType(mViewTypeOfSmallInfo);
            // 引用视频
            mViewTypeOfVideo = new PostDetailVideoViewTypeHelper(
                    getActivity()
                    , R.layout.post_detail_video_item);
            mTypeHelperManager.addType(mViewTypeOfVideo);
            // 引用视频-小样式
            mViewTypeOfSmallVideo = new PostDetailVideoViewTypeHelper.PostDetailVideoViewSmallTypeHelper(
                    getActivity()
                    , R.layout.post_detail_video_item);
            mTypeHelperManager.addType(mViewTypeOfSmallVideo);
            // 点赞
            mCommentDetailPraiseProduct = new CommentDetailPraiseItemViewTypeHelper(
                    getActivity()
                    , R.layout.comment_detail_praise_product, 1);
            mTypeHelperManager.addType(mCommentDetailPraiseProduct);
            mViewTypeOfPoll = new PostDetailPollViewTypeHelper(
                    getActivity()
                    , R.layout.post_poll_item);
            mTypeHelperManager.addType(mViewTypeOfPoll);
            // 楼主
            mCommentDetailContentHead = new CommentDetailContentHeadItemViewTypeHelper(
                    getActivity()
                    , VideoDetailDataCache.getInstance()
                    , R.layout.comment_detail_content_head, false, true, mCommentEdit, Commitview, 1);
            mTypeHelperManager.addType(mCommentDetailContentHead);
            mCommentDetailImageItem = new CommentDetailImageItemViewTypeHelper(
                    getActivity()
                    , R.layout.comment_detail_image_item, VideoDetailDataCache.getInstance()
                    , new Point(16, 9));
            mTypeHelperManager.addType(mCommentDetailImageItem);
            mCommentDetailImage618Item = new CommentDetailImageItemViewTypeHelper.CommentDetailImage618ItemViewTypeHelper(
                    getActivity()
                    , R.layout.comment_detail_image_item, VideoDetailDataCache.getInstance()
                    , new Point(16, 9));
            mTypeHelperManager.addType(mCommentDetailImage618Item);
            // 引用商品
            mCommentDetailProduct = new PostDetailProductItemViewTypeHelper.PostDetailProductItemSmallViewTypeHelper(
                    getActivity()
                    , R.layout.comment_detail_product_item_new, PostDetailDataCache.getInstance());
            mTypeHelperManager.addType(mCommentDetailProduct);
            // 引用商品2
            mPostDetailProduct = new PostDetailProductItemViewTypeHelper(
                    getActivity()
                    , R.layout.comment_detail_product_item_new, PostDetailDataCache.getInstance());
            mTypeHelperManager.addType(mPostDetailProduct);
            // 引用试用商品
            mPostDetailProductOfApply = new CommentDetailProductItemViewTypeHelper(
                    getActivity()
                    , R.layout.comment_detail_product_item, CommentDetailDataCache.getInstance());
            mTypeHelperManager.addType(mPostDetailProductOfApply);
            // 引用短视频
            mViewTypeOfShortVideo = new PostDetailShortVideoItemViewTypeHelper(
                    getActivity()
                    , R.layout.post_detail_short_video_item);
            mTypeHelperManager.addType(mViewTypeOfShortVideo);
        }
        return mTypeHelperManager;
    }

    private void initGridView() {
        mPullRefreshGridView = (PullToRefreshGridView) mRootView
                .findViewById(R.id.gv_content);
        // The inner GridView does the actual listing; the pull-to-refresh wrapper only triggers
        // loadNextPage.
        mGrid = mPullRefreshGridView.getRefreshableView();
        btnToTop = (Button) mRootView
                .findViewById(R.id.ToTop);

        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadNextPage();
                    }
                });

        mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // When scrolling settles, the back-to-top button shows unless the first row is
                    // visible.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (mGrid.getFirstVisiblePosition() == 0) {
                            btnToTop.setVisibility(View.INVISIBLE);
                        } else {
                            btnToTop.setVisibility(View.VISIBLE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // As soon as the user drags the list, the comment bar closes and the
                        // keyboard hides.
                        showBottomToolBar(mCommentEdit);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(final AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only short-video posts have the floating video area, so other posts skip this
                // work.
                if (mVideoItemData != null) {
                    final int y = getScrollY(absListView);
                    if (NEED_RELAYOUT) {
                        mVideoLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mVideoLayout.layout(0, y,
                                        mVideoLayout.getWidth(), y + mVideoLayout.getHeight());
                            }
                        });
                    } else {
                        ViewHelper.setTranslationY(mVideoLayout, y);
                    }
                }
            }
        });
        btnToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the video to the full-size layout, goes to the first row and reports a
                // click event.
                changeVideoLayout(true);
                mGrid.setSelection(0);
                btnToTop.setVisibility(View.INVISIBLE);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click","帖子详情-回到顶部");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGrid.setNumColumns(1);
        // The adapter starts with an empty list; updateCompositeData later replaces its data.
        mGridAdapter = new VarietyTypeAdapter(getActivity(),
                getItemViewTypeHelperManager(), getGridData());
        // Pull-to-refresh stays off until the first comment page arrives, so a pull cannot request
        // page 1 twice.
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        mGrid.setAdapter(mGridAdapter);
    }

    public int getScrollY(AbsListView view) {
        // Returns how far to shift the full-size video so it tracks the list, and as a side effect
        // switches between full and small video. With screen width 1080: first row at top −400
        // gives 400 hidden px, under 1080, so the full-size video stays and moves up 400; top
        // −1100 switches to small. Once the first visible row is not row 0, the shift is −1080,
        // placing the area fully above the list.
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int i = c.getTop();
        int firstVisiblePosition = view.getFirstVisiblePosition();
        if (firstVisiblePosition == 0) {
            int outHeight = -c.getTop();
            if (outHeight >= App.getApp().getScreenWidth()) {
                changeVideoLayout(false);
            } else {
                changeVideoLayout(true);
            }
        } else {
            changeVideoLayout(false);
            i = -App.getApp().getScreenWidth();
        }
        return i;
    }

    private void changeVideoLayout(boolean isViewEnable) {
        // The container can have only one parent, so both layouts are emptied before it is added
        // to one; this also drops the cover image from the full-size layout.
        if (mIsViewEnable != isViewEnable) {
            mIsViewEnable = isViewEnable;
            if (isViewEnable) {
                mSmallVideoTouchView.setVisibility(View.GONE);
                mVideoLayoutSmall.setVisibility(View.GONE);
                mVideoLayoutSmall.removeAllViews();
                mVideoLayout.removeAllViews();
                mVideoLayout.addView(mVideoContainer);
            } else {
                mSmallVideoTouchView.setVisibility(View.VISIBLE);
                mVideoLayoutSmall.setVisibility(View.VISIBLE);
                // Before showing the small window, the video controller is told to hide its bottom
                // controller bar.
                VDVideoViewController.getInstance(getActivity()).notifyHideBottomControllerBar();
                mVideoLayoutSmall.removeAllViews();
                mVideoLayout.removeAllViews();
                mVideoLayoutSmall.addView(mVideoContainer);
            }
        }
    }

    private void setVideoData(VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo dataInfo) {
        String playUrl;
        boolean isFileExist;
        // A video already in the download cache plays from the local file; otherwise it streams
        // from the URL.
        if (isFileExist(dataInfo.mVideoUrl)) {
            isFileExist = true;
            playUrl = getFilePath(dataInfo.mVideoUrl);
        } else {
            isFileExist = false;
            playUrl = dataInfo.mVideoUrl;
        }
        // Runs only when the container has no parent, which is the case after it is first created;
        // later rebuilds leave the playing view in place.
        if (mVideoContainer != null && mVideoLayout != null && mVideoContainer.getParent() == null) {
            mVideoLayout.removeAllViews();
            mVideoLayout.addView(mVideoContainer);
            // The cover image covers the player only while streaming, and is hidden once the
            // player is prepared.
            if (!isFileExist) {
                mVideoLayout.addView(mCoverImage);
                mCoverImage.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadImage(dataInfo.mImageUrl, mCoverImage, ImageLoaderUtils.initOptionsInMemory(R.color.default_image_color));
            }
            if (!mVideoIsPlay) {
                mVideoIsPlay = true;
                mVideoView.setVideoPath(playUrl);
            }
            // Prepared playback loops and starts at once.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    mVideoView.start();
                    if (mCoverImage != null && mCoverImage.getVisibility() == View.VISIBLE) {
                        mCoverImage.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private boolean isFileExist(String url) {
        // The cache directory is created when missing, and then the method returns false, since a
        // new directory holds no files. Otherwise the file name is the MD5-based name of the URL
        // plus ".mp4", as in getFilePath.
        File videosDir = new File(GlobalInfo.getSdVideoDownloadCachePath());
        if (!videosDir.exists()) {
            if (!videosDir.getParentFile().exists()) {
                videosDir.getParentFile().mkdirs();
            }
            videosDir.mkdirs();
        } else {
            if (nameGenerator == null) {
                nameGenerator = new Md5FileNameGenerator();
            }
            String fileName = nameGenerator.generate(url) + ".mp4";
            File videoFile = new File(videosDir, fileName);
            if (videoFile.exists() && videoFile.isFile()) {
                return true;
            }
        }
        return false;
    }

    private String getFilePath(String url) {
        // Must build the same name as isFileExist, so that a file found there is the one played.
        File videosDir = new File(GlobalInfo.getSdVideoDownloadCachePath());
        if (nameGenerator == null) {
            nameGenerator = new Md5FileNameGenerator();
        }
        String fileName = nameGenerator.generate(url) + ".mp4";
        return new File(videosDir, fileName).getAbsolutePath();
    }

    private void loadNextPage() {
        // For example, post 123, page 2, all users, ascending, no pinned comment gives
        // "beauty/comments/123?pageNo=2&pageSize=20&isHost=false&compositor=ASC". A pinned comment
        // adds "&commentId=" and its id, which makes extractCommentsData read topComment.
        String urlParam;
        if(commentId==-1){
            urlParam = "beauty/comments/" + mTopicId + "?pageNo=" + CommentPage + "&pageSize=20&isHost=" + isHost+"&compositor="+compositor;
        }else{
            urlParam = "beauty/comments/" + mTopicId + "?pageNo=" + CommentPage + "&pageSize=20&isHost=" + isHost+"&compositor="+compositor+"&commentId="+commentId;
        }
        PostRequestHelper.postJsonInfo(
                Request.Method.GET,
                urlParam,
                new CommentDetailCommentsReaderListener(), null,
                new PostErrorListener(GlobalInfo.getInstance()
                        .getApplicationContext()));
        // The flag is set after the request is queued; both response paths and PostErrorListener
        // clear it.
        mIsLoadDataByPullRefresh = true;
    }

    public class CommentDetailCommentsReaderListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            if (baseParser.parse(response) != 0) {
                InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                mIsLoadDataByPullRefresh = false;
                mPullRefreshGridView.onRefreshComplete();
                InformationBox.getInstance().dismissLoadingDialog();
                mPullRefreshGridView.setPullToRefreshEnabled(true);
            } else {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    updateCommentOnly(jsonObject);
                    hasNext = jsonObject.getBoolean("hasNext");
                    InformationBox.getInstance().dismissLoadingDialog();
                    if (hasNext) {
                        CommentPage++;
                    }
                    // On the first page with a pinned comment, the pin is cleared so later pages
                    // do not request it again, and the list jumps to where comments start.
                    if(FirstIn&&commentId!=-1){
                        commentId=-1;
                        handle.sendEmptyMessage(0);
                    }
                    mIsLoadDataByPullRefresh = false;
                    mPullRefreshGridView.onRefreshComplete();
                    mPullRefreshGridView.setPullToRefreshEnabled(true);
                    FirstIn=false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //仅仅更新评论内容;
    private void updateCommentOnly(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> list = extractCommentsData(jsonData, mTopicId);
        if (list.size() == 0&&!FirstIn) {
            String text = getActivity().getString(R.string.orders_list_no_more_data);
            if (!FirstIn) {
                InformationBox.getInstance().Toast(getActivity(), text);
            }
        } else {
            mCompositeData.clear();
            mUnSortContentData.clear();
            mAllCommentsData.addAll(list);
            updateCompositeData();
        }
    }

    private List<ItemViewTypeHelperManager.ItemViewData> extractCommentsData(JSONObject jsonData, int topicId) {
        // Two modes. Once hasNext is false, only the tail beyond mAllCount is taken: with
        // mAllCount 45, totalCount 47 and a 5-item array, Differ is 2, parsing starts at index 3
        // and mAllCount becomes 47; if the count is not below the total, nothing is returned.
        // Otherwise the pinned comment (when requested) comes first, then the whole array, and
        // mAllCount grows by the array length.
        List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<>();
        JSONArray array = null;
        try {
            if (!hasNext) {
                // 已到最后一页时只取新增的评论
                int count = mAllCount;
                int total = jsonData.getInt("totalCount");
                if (count < total) {
                    int Differ = total - count;
                    array = jsonData.getJSONArray("comments");
                    int startPosition = array.length() - Differ;
                    updateOnlyCountCommentsNews(list, productImagePath, uploadImagePath, array, mCommentDetailContentHead, mViewTypeOfContent, mCommentDetailImage618Item, mViewTypeOfSmallInfo, mViewTypeOfSmallVideo, mViewTypeOfPoll, mCommentDetailProduct, topicId, startPosition);
                    mAllCount += Differ;
                }
            } else {
                array = jsonData.getJSONArray("comments");
                if(commentId!=-1){
                    updateFirstCommentsNews(list, productImagePath, uploadImagePath, jsonData, mCommentDetailContentHead, mViewTypeOfContent, mCommentDetailImage618Item, mViewTypeOfSmallInfo, mViewTypeOfSmallVideo, mViewTypeOfPoll, mCommentDetailProduct, topicId);
                }
                mAllCount = updateCommentsNews(list, productImagePath, uploadImagePath, array, mCommentDetailContentHead, mViewTypeOfContent, mCommentDetailImage618Item, mViewTypeOfSmallInfo, mViewTypeOfSmallVideo, mViewTypeOfPoll, mCommentDetailProduct, topicId)+mAllCount;
                commentNum=jsonData.getInt("totalCount");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void updateOnlyCountCommentsNews(List<ItemViewTypeHelperManager.ItemViewData> list, String productImagePath, String uploadImagePath, JSONArray jsonArray, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailContentHead, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfContent, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailImage618Item, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfInfo, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfVideo, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfPoll, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailProduct, int topicId, int count) throws JSONException {
        // Parses comments from index count to the end. Each comment yields its head row first,
        // then its images, cited posts, videos and products, sorted together by location.
        for (int i = count; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            updateContentHeadItem(list, object, uploadImagePath, CommentDetailContentHead, i);
            try {
                List<ItemViewTypeHelperManager.ItemViewData> UnSort = new ArrayList<>();
                List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
                List<ItemViewTypeHelperManager.ItemViewData> images = updateImageData(object, uploadImagePath, CommentDetailImage618Item);
                if (images != null) {
                    UnSort.addAll(images);
                }
                List<ItemViewTypeHelperManager.ItemViewData> posts = updatePostData(object, uploadImagePath, ViewTypeOfInfo);
                if (posts != null) {
                    UnSort.addAll(posts);
                }
                List<ItemViewTypeHelperManager.ItemViewData> videos = updateVideoData(object, uploadImagePath, ViewTypeOfVideo);
                if (videos != null) {
                    UnSort.addAll(videos);
                }
                List<ItemViewTypeHelperManager.ItemViewData> products = updateProduct(object, productImagePath, CommentDetailProduct);
                if (products != null) {
                    UnSort.addAll(products);
                }
                if (UnSort.size() > 0) {
                    PostDetailFragment.DataComparator Sort = new PostDetailFragment.DataComparator();
                    Collections.sort(UnSort, Sort);
                    data.addAll(UnSort);
                }
                list.addAll(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static int updateCommentsNews(List<ItemViewTypeHelperManager.ItemViewData> list, String productImagePath, String uploadImagePath, JSONArray jsonArray, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailContentHead, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfContent, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailImage618Item, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfInfo, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfVideo, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfPoll, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailProduct, int topicId) throws JSONException {
        // Same per-comment layout as updateOnlyCountCommentsNews over the whole array; returns the
        // number of comments, not the number of rows added.
        int count=jsonArray.length();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            updateContentHeadItem(list, object, uploadImagePath, CommentDetailContentHead, i);
            try {
                List<ItemViewTypeHelperManager.ItemViewData> UnSort = new ArrayList<>();
                List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
                List<ItemViewTypeHelperManager.ItemViewData> images = updateImageData(object, uploadImagePath, CommentDetailImage618Item);
                if (images != null) {
                    UnSort.addAll(images);
                }
                List<ItemViewTypeHelperManager.ItemViewData> posts = updatePostData(object, uploadImagePath, ViewTypeOfInfo);
                if (posts != null) {
                    UnSort.addAll(posts);
                }
                List<ItemViewTypeHelperManager.ItemViewData> videos = updateVideoData(object, uploadImagePath, ViewTypeOfVideo);
                if (videos != null) {
                    UnSort.addAll(videos);
                }
                List<ItemViewTypeHelperManager.ItemViewData> products = updateProduct(object, productImagePath, CommentDetailProduct);
                if (products != null) {
                    UnSort.addAll(products);
                }
                if (UnSort.size() > 0) {
                    PostDetailFragment.DataComparator Sort = new PostDetailFragment.DataComparator();
                    Collections.sort(UnSort, Sort);
                    data.addAll(UnSort);
                }
                list.addAll(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public static void updateFirstCommentsNews(List<ItemViewTypeHelperManager.ItemViewData> list, String productImagePath, String uploadImagePath, JSONObject jsonObject, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailContentHead, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfContent, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailImage618Item, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfInfo, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfVideo, ItemViewTypeHelperManager.ItemViewTypeHelper ViewTypeOfPoll, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailProduct, int topicId) throws JSONException {
        // The pinned comment is skipped when topComment is null or its string form has at most one
        // character.
        if(jsonObject.isNull("topComment")||jsonObject.get("topComment").toString().length()<=1){
            return;
        }
        JSONObject object = jsonObject.getJSONObject("topComment");
        updateContentHeadItem(list, object, uploadImagePath, CommentDetailContentHead, 0);
        try {
            List<ItemViewTypeHelperManager.ItemViewData> UnSort = new ArrayList<>();
            List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
            List<ItemViewTypeHelperManager.ItemViewData> images = updateImageData(object, uploadImagePath, CommentDetailImage618Item);
            if (images != null) {
                UnSort.addAll(images);
            }
            List<ItemViewTypeHelperManager.ItemViewData> posts = updatePostData(object, uploadImagePath, ViewTypeOfInfo);
            if (posts != null) {
                UnSort.addAll(posts);
            }
            List<ItemViewTypeHelperManager.ItemViewData> videos = updateVideoData(object, uploadImagePath, ViewTypeOfVideo);
            if (videos != null) {
                UnSort.addAll(videos);
            }
            List<ItemViewTypeHelperManager.ItemViewData> products = updateProduct(object, productImagePath, CommentDetailProduct);
            if (products != null) {
                UnSort.addAll(products);
            }
            if (UnSort.size() > 0) {
                PostDetailFragment.DataComparator Sort = new PostDetailFragment.DataComparator();
                Collections.sort(UnSort, Sort);
                data.addAll(UnSort);
            }
            list.addAll(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private static void updateContentHeadItem(List<ItemViewTypeHelperManager.ItemViewData> list, JSONObject object, String productImagePath, ItemViewTypeHelperManager.ItemViewTypeHelper CommentDetailContentHead, int i) {
        // The prefix parameter is named productImagePath, but the comment parsers pass
        // uploadImagePath. Any missing required field drops the whole head row, since the
        // exception skips list.add.
        try {
            CommentDetailContentHeadItemViewTypeHelper.CommentDetailContentHeadItem headItem = new CommentDetailContentHeadItemViewTypeHelper.CommentDetailContentHeadItem();
            headItem.mItemViewTypeHelper = CommentDetailContentHead;
            headItem.ownerJsonObject = object;
            JSONObject userJSONObj = object.getJSONObject("postUser");
            headItem.userName = userJSONObj.getString("userName");
            headItem.imgPath = productImagePath + "/" + userJSONObj.getString("headPicUrl");
            headItem.gradeDesc = userJSONObj.getString("gradeDesc");
            headItem.userId = object.getInt("userId");
            headItem.publishTime = object.getString("publishTime");
            if (!object.isNull("content")) {
                headItem.content = object.getString("content");
            }
            headItem.isLike = object.getBoolean("click");
            headItem.praiseCount = object.getInt("like");
            headItem.parentId = object.getInt("parentId");
            headItem.commitId = object.getInt("id");
            //回复评论
            if (!object.isNull("replyUserNick")) {
                headItem.replyUserName = object.getString("replyUserNick");
            }
            if (!object.isNull("replyUserId")) {
                headItem.replyUserId = object.getInt("replyUserId");
            }
            List<ItemViewTypeHelperManager.ItemViewData> notifyUserslist = new ArrayList<>();
            if (!object.isNull("notifyUsers")) {
                notifyUserslist = updateNotifyUsers(object);
            }
            // Each "[userId]" token becomes " @nick ", and every "@nick" is then colored pink. For
            // example, "hi [42]" with user 42 named Ann becomes "hi  @Ann " with a span over
            // indexes 4 to 8. The search restarts one character after each match and stops when
            // indexOf returns -1.
            if (notifyUserslist != null && headItem.content != null && notifyUserslist.size() > 0) {
                for (int j = 0; j < notifyUserslist.size(); j++) {
                    NotifyUserInfo data = (NotifyUserInfo) notifyUserslist.get(j);
                    headItem.content = headItem.content.replace("[" + data.userId + "]", " @" + data.userNick + " ");
                }
                SpannableStringBuilder style = new SpannableStringBuilder(headItem.content);
                for (int j = 0; j < notifyUserslist.size(); j++) {
                    NotifyUserInfo data = (NotifyUserInfo) notifyUserslist.get(j);
                    String s = "@" + data.userNick;
                    int positon = 0;
                    int start = 0;
                    while (start != -1) {
                        start = headItem.content.indexOf(s, positon);
                        if (start != -1) {
                            style.setSpan(new ForegroundColorSpan(GlobalInfo.getInstance().getApplicationContext().getResources().getColor(R.color.post_pink_color)), start, start + s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        positon = start + 1;
                    }
                }
                headItem.style = style;
            }
            list.add(headItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<ItemViewTypeHelperManager.ItemViewData> updateImageData(JSONObject jsonData, String uploadImagePath, ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfValue) {
        // Every image item of one comment or post shares the same imgList and imageItems lists, so
        // each item ends up referring to the full set. The method returns null when no picture was
        // added, including when the first picture fails to parse.
        List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<>();
        JSONArray jsonPic = null;
        CommentDetailImageItemViewTypeHelper.CommentDetailImageItem postImageInfo = null;
        try {
            jsonPic = jsonData.getJSONArray("pictures");
            List<String> imgList = new ArrayList<>();
            List<CommentDetailImageItemViewTypeHelper.CommentDetailImageItem> imageItems = new ArrayList<>();
            for (int i = 0; i < jsonPic.length(); i++) {
                JSONObject object = jsonPic.getJSONObject(i);
                postImageInfo = new CommentDetailImageItemViewTypeHelper.CommentDetailImageItem();
                if (!object.isNull("description")) {
                    postImageInfo.content = object.getString("description");
                }
                postImageInfo.imgPath = uploadImagePath + "/" + object.getString("pictureUrl");
                postImageInfo.height = object.getInt("height");
                postImageInfo.width = object.getInt("width");
                postImageInfo.location = object.getInt("location");
                postImageInfo.imgList = imgList;
                imgList.add(postImageInfo.imgPath);
                if (!object.isNull("tagGroups")) {
                    List<TagItem> tagItems = new ArrayList<>();
                    JSONArray tagsGroup = object.getJSONArray("tagGroups");
                    // Each inner tag array becomes one TagItem. Its "ratio" is an "x,y" string
                    // such as "0.25,0.6", and each tag in the group sets the center again, so the
                    // last one wins. A brand tag (type 1) replaces the item's brand, and effect
                    // tags (type 0) are appended.
                    for (int j = 0; j < tagsGroup.length(); j++) {
                        JSONArray tagArray = tagsGroup.getJSONArray(j);
                        TagItem tagItem = new TagItem();
                        for (int m = 0; m < tagArray.length(); m++) {
                            JSONObject tagObject = tagArray.getJSONObject(m);
                            String radio = tagObject.getString("ratio");
                            String[] radios = radio.split(",");
                            tagItem.setCenterRatioX(Float.parseFloat(radios[0]));
                            tagItem.setCenterRatioY(Float.parseFloat(radios[1]));
                            String type = tagObject.getString("type");
                            if (type.equals("brand")) {
                                TagItem.TagInfo brandTag = new TagItem.TagInfo();
                                brandTag.setTagType(1);
                                brandTag.setPropertyId(tagObject.getInt("pid"));
                                brandTag.setValueId(tagObject.getInt("vid"));
                                brandTag.setTagId(tagObject.getInt("tagId"));
                                brandTag.setText(tagObject.getString("tagName"));
                                brandTag.setPv(tagObject.getString("pv"));
                                tagItem.setBrandTag(brandTag);
                            } else if (type.equals("effect")) {
                                TagItem.TagInfo effectTag = new TagItem.TagInfo();
                                effectTag.setTagType(0);
                                effectTag.setPropertyId(tagObject.getInt("pid"));
                                effectTag.setValueId(tagObject.getInt("vid"));
                                effectTag.setTagId(tagObject.getInt("tagId"));
                                effectTag.setText(tagObject.getString("tagName"));
                                effectTag.setPv(tagObject.getString("pv"));
                                tagItem.getEfficiencyTags().add(effectTag);
                            }

                        }
                        tagItems.add(tagItem);
                    }
                    postImageInfo.tagItems = tagItems;
                }

                imageItems.add(postImageInfo);
                postImageInfo.imageItems = imageItems;
                postImageInfo.setItemViewType(mViewTypeOfValue);
                list.add(postImageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() == 0) {
            list = null;
        }
        return list;
    }

    private ItemViewTypeHelperManager.ItemViewData updateContentData(JSONObject jsObject, String uploadImagePath, List<ItemViewTypeHelperManager.ItemViewData> notifyUserslist, ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfValue) {
        // Builds the post body row. Trial info is attached first, and @-mentions are resolved as
        // in updateContentHeadItem. With no mention list, the style is the plain content.
        JSONObject jsonData;
        PostDetailContentViewTypeHelper.PostDetailContentInfo postContentInfo = new PostDetailContentViewTypeHelper.PostDetailContentInfo();
        try {
            updateTrialInfo(jsObject, postContentInfo);
            jsonData = jsObject.getJSONObject("post");
            postContentInfo.mIsFollow = jsObject.getBoolean("isFollow");
            postContentInfo.mBrowse = jsObject.getInt("browse");
            if (!jsObject.isNull("canEdit")) {
                postContentInfo.mIsUser = jsObject.getBoolean("canEdit");
            }
            if (!jsonData.isNull("title")) {
                postContentInfo.TextTitle = jsonData.getString("title");
            }
            if (!jsonData.isNull("content")) {
                postContentInfo.TextContent = jsonData.getString("content");
            }
            if (!jsonData.isNull("postType")) {
                postContentInfo.mPostType = jsonData.getString("postType");
            }
            if (!jsonData.isNull("publishTime")) {
                postContentInfo.mPublishTime = jsonData.getString("publishTime");
            }
            if (notifyUserslist != null) {
                if (notifyUserslist.size() > 0) {
                    for (int j = 0; j < notifyUserslist.size(); j++) {
                        NotifyUserInfo data = (NotifyUserInfo) notifyUserslist.get(j);
                        postContentInfo.TextContent = postContentInfo.TextContent.replace("[" + data.userId + "]", " @" + data.userNick + " ");
                    }
                    SpannableStringBuilder style = new SpannableStringBuilder(postContentInfo.TextContent);
                    for (int j = 0; j < notifyUserslist.size(); j++) {
                        NotifyUserInfo data = (NotifyUserInfo) notifyUserslist.get(j);
                        String s = "@" + data.userNick;
                        int positon = 0;
                        int start = 0;
                        while (start != -1) {
                            start = postContentInfo.TextContent.indexOf(s, positon);
                            if (start != -1) {
                                style.setSpan(new ForegroundColorSpan(GlobalInfo.getInstance().getApplicationContext().getResources().getColor(R.color.post_pink_color)), start, start + s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                            positon = start + 1;
                        }
                    }
                    postContentInfo.style = style;
                }
            } else {
                postContentInfo.style = new SpannableStringBuilder(postContentInfo.TextContent);
            }
            JSONObject jsonPoster = jsonData.getJSONObject("user");
            postContentInfo.mUserName = jsonPoster.getString("nickname");
            postContentInfo.mId = jsonPoster.getInt("id");
            postContentInfo.mImageUrl = uploadImagePath + "/" + jsonPoster.getString("headPicUrl");
            postContentInfo.setItemViewType(mViewTypeOfValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postContentInfo;
    }


    public interface ReplyHostCallback {
        /**
         * Called after a comment is posted: ReplyCommentOnClickListener passes the new comment id,
         * -1 and the response's "data" object.
         */
        void commit(int topicid, int CommentId, JSONObject obj);
    }

    private void ClearAllData() {
        // Resets paging to page 1 with more pages assumed and empties every composite list;
        // parseData calls it first so a reload does not keep old rows.
        hasNext = true;
        CommentPage = 1;
        mAllCount = 0;
        mCompositeData.clear();
        mUnSortContentData.clear();
        mAllCommentsData.clear();
    }

    private void updateCompositeData() {
        // Assumes mCompositeData and mUnSortContentData are empty. Row order: video, trial head
        // image, post body, parts sorted by location, praise row, then comments. For example, a
        // video post with two parts and a praise row puts the video at 0, the body at 1, the parts
        // at 2–3 and praise at 4, so TopCommentPositon is 5.
        if (mVideoItemData != null) {
            mCompositeData.add(mVideoItemData);
        }
        PostDetailContentViewTypeHelper.PostDetailContentInfo postInfo = (PostDetailContentViewTypeHelper.PostDetailContentInfo) postContentInfo;
        // A free-trial post shows its first image as a separate head row above the body, re-typed
        // with the trial head-image helper; the image loop below then skips it.
        if ("FREETRIAL".compareTo(postInfo.mPostType) == 0 && mImagelist.size() > 0) {
            ItemViewTypeHelperManager.ItemViewData itemData = mImagelist.get(0);
            itemData.mItemViewTypeHelper = mViewTypeOfHeadImageForApply;
            mCompositeData.add(itemData);
        }
        if (postContentInfo != null) {
            mCompositeData.add(postContentInfo);
        }
        if (mImagelist != null) {
            List<ItemViewTypeHelperManager.ItemViewData> imageList = new ArrayList<>();
            // 试用报告中第一张是头图，不需要单独显示
            if ("FREETRIAL".compareTo(postInfo.mPostType) == 0) {
                if (mImagelist.size() > 1) {
                    imageList = mImagelist.subList(1, mImagelist.size());
                }
            } else {
                imageList = mImagelist;
            }
            mUnSortContentData.addAll(imageList);
        }
        if (Videolist != null) {
            mUnSortContentData.addAll(Videolist);
        }
        if (Postlist != null) {
            mUnSortContentData.addAll(Postlist);
        }
        if (Productlist != null) {
            mUnSortContentData.addAll(Productlist);
        }
        if (Notifylist != null) {
            mUnSortContentData.addAll(Notifylist);
        }
        if (Polllist != null) {
            mUnSortContentData.addAll(Polllist);
        }
        // Collections.sort is stable, so parts with equal location keep the order in which they
        // were added.
        if (mUnSortContentData.size() > 0) {
            DataComparator Sort = new DataComparator();
            Collections.sort(mUnSortContentData, Sort);
            mCompositeData.addAll(mUnSortContentData);
        }
        if (ValueOfPraiseItem != null) {
            mCompositeData.add(ValueOfPraiseItem);
        }
        TopCommentPositon = mCompositeData.size();
        if (mAllCommentsData.size() > 0) {
            mCompositeData.addAll(mAllCommentsData);
        }
        mGridAdapter.setListData(mCompositeData);
        mGridAdapter.notifyDataSetChanged();
        // After the adapter is refreshed, the video row's data goes to setVideoData, which
        // attaches the player only once.
        if (mVideoItemData != null) {
            VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo videoInfo = (VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo) mVideoItemData;
            setVideoData(videoInfo);
        }
    }

    public static class DataComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            PostDetailCiteViewTypeHelper.PostDetailInfo info1 = (PostDetailCiteViewTypeHelper.PostDetailInfo) arg0;
            PostDetailCiteViewTypeHelper.PostDetailInfo info2 = (PostDetailCiteViewTypeHelper.PostDetailInfo) arg1;
            int val1 = info1.location;
            int val2 = info2.location;
            if (val1 < val2) {
                return -1;
            } else if (val1 == val2) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    public static class NotifyUserInfo extends ItemViewTypeHelperManager.ItemViewData {
        /**
         * One mentioned user; userId matches the "[userId]" token in content and userNick replaces
         * it.
         */
        public int id;
        public int userId;
        public String userNick;
    }

    private static class PosterInfo extends ItemViewTypeHelperManager.ItemViewData {
        public String mImageUrl;
        public String mUserName;
        public String mGrade;
        public int mId;
        public int mfollowNum;


    }

    public void changeCollect(boolean isCollect, TextView tv) {
        // An item not yet collected shows the pink enabled button wired to the album dialog; once
        // collected the button turns grey and is disabled.
        if (!isCollect) {
            mLayoutJoinToAlbum.setBackgroundColor(Color.parseColor("#ff5a60"));
            mImgJoinToAlbum.setVisibility(View.VISIBLE);
            tv.setText(getString(R.string.join_to_album));
            mLayoutJoinToAlbum.setEnabled(true);
            mLayoutJoinToAlbum.setOnClickListener(mJoinToAlbumOnClickListener);
        } else {
            mLayoutJoinToAlbum.setBackgroundColor(Color.parseColor("#999999"));
            mImgJoinToAlbum.setVisibility(View.GONE);
            tv.setText(R.string.has_join_to_album);
            mLayoutJoinToAlbum.setEnabled(false);
        }
    }

    private void updatePosterInfoData(JSONObject jsonData) {
        // Sets UserId and showType for parseData, which tests showType right afterwards. If
        // parsing fails they keep their earlier values.
        try {
            JSONObject data = jsonData.getJSONObject("post");
            JSONObject jsonPoster = data.getJSONObject("user");
            PosterInfo poster = new PosterInfo();
            poster.mImageUrl = jsonPoster.getString("headPicUrl");
            poster.mUserName = jsonPoster.getString("nickname");
            poster.mId = jsonPoster.getInt("id");
            UserId = poster.mId;
            poster.mGrade = jsonPoster.getString("gradeDesc");
            poster.mfollowNum = jsonData.getInt("followNum");
            String s = uploadImagePath + "/" + poster.mImageUrl;
            showType = data.getString("showType");
            mPoster = poster;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提取试用信息
     *
     * @param jsonObject
     * @param postContentInfo
     */
    private void updateTrialInfo(JSONObject jsonObject, PostDetailContentViewTypeHelper.PostDetailContentInfo postContentInfo) {
        // Only free-trial posts get trial info. The apply item built here stores mShareInfoJSON
        // and mAwardText as they are now, so parseData reads share info before calling this, and
        // the item is stored as the tag of mLayoutJoinToAlbum for the trial click listeners.
        try {
            PostDetailCiteViewTypeHelper.TrialInfo trialInfo = new PostDetailCiteViewTypeHelper.TrialInfo();
            trialInfo.mHasApplied = jsonObject.getBoolean("isApply");
            JSONObject jsonPostData = jsonObject.getJSONObject("post");
            trialInfo.mTrialStatus = jsonPostData.getInt("trialStatus");
            String postType = jsonPostData.getString("postType");
            if ("FREETRIAL".compareTo(postType) == 0) {// 试用报告
                postContentInfo.mTrialInfo = trialInfo;
                PostDetailTrialApplyItemViewTypeHelper.PostDetailTrialApplyItemInfo item = new PostDetailTrialApplyItemViewTypeHelper.PostDetailTrialApplyItemInfo();
                item.mPostId = PostDetailDataCache.getInstance().getPostId();
                item.mTrialInfo = trialInfo;
                item.mJsonShareInfo = mShareInfoJSON;
                item.mAwardText = mAwardText;
                mLayoutJoinToAlbum.setTag(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static List<ItemViewTypeHelperManager.ItemViewData> updatePostData(JSONObject jsonData, String uploadImagePath, ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfValue) {
        // Cited posts. The head image URL is prefixed only when it contains neither "http:" nor
        // "https:". A missing field stops the loop, keeping the items already added; no items
        // gives null.
        List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<>();
        try {
            JSONArray array = jsonData.getJSONArray("postSubs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject subPost = array.getJSONObject(i);
                PostDetailCiteViewTypeHelper.PostDetailCiteInfo data = new PostDetailCiteViewTypeHelper.PostDetailCiteInfo();
                data.setItemViewType(mViewTypeOfValue);
                data.location = subPost.getInt("location");
                data.DecContent = subPost.getString("description");
                data.postId = subPost.getInt("subPostId");
                data.title = subPost.getString("title");
                data.content = subPost.getString("content");
                data.createTime = subPost.getLong("createTime");
                data.userId = subPost.getInt("userId");
                data.userNick = subPost.getString("userNick");
                data.browseCount = subPost.getInt("browse");
                data.likeCount = subPost.getInt("commentNum");
                data.commentNum = subPost.getInt("commentNum");
                data.parentCategory = subPost.getJSONObject("category").getString("name");
                data.childCategory = subPost.getJSONObject("category").getJSONObject("parent").getString("name");
                data.userHeadUrl = subPost.getString("userHeadUrl");
                if (!data.userHeadUrl.contains("http:") && !data.userHeadUrl.contains("https:")) {
                    data.userHeadUrl = uploadImagePath + "/" + subPost.getString("userHeadUrl");
                }
                data.isSelect = false;
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() == 0) {
            list = null;
        }
        return list;
    }

    private void updatePollData(JSONObject jsonData) {
        List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        String pollTitle = GlobalInfo.getInstance().getApplicationContext().getString(R.string.post_detail_poll_poll_title);
        String pollSingle = GlobalInfo.getInstance().getApplicationContext().getString(R.string.post_detail_poll_single);
        String pollCheckMore = GlobalInfo.getInstance().getApplicationContext().getString(R.string.post_detail_poll_checkmore);

        try {
            JSONArray jsonPoll = jsonData.getJSONArray("votes");
            for (int i = 0; i < jsonPoll.length(); i++) {
                JSONObject object = jsonPoll.getJSONObject(i);
                PostDetailPollViewTypeHelper.PostDetailPollInfo postPolldata = new PostDetailPollViewTypeHelper.PostDetailPollInfo();
                String selectType = object.getString("selectType");
                // "RADIO" polls are single choice; any other selectType is treated as multiple
                // choice, and the title format is filled with the matching word.
                if ("RADIO".equals(selectType)) {
                    postPolldata.style = false;
                    postPolldata.TitleString = String.format(pollTitle, pollSingle);
                } else {
                    postPolldata.style = true;
                    postPolldata.TitleString = String.format(pollTitle, pollCheckMore);
                }
                postPolldata.PollTitle = object.getString("title");
                postPolldata.location = object.getInt("location");
                postPolldata.mItemViewTypeHelper = mViewTypeOfPoll;
                postPolldata.Count = object.getInt("voteTotal");
                postPolldata.isPolled = object.getBoolean("selected");
                postPolldata.content = " ";
                postPolldata.postId = object.getInt("postId");
                JSONArray ItemArray = object.getJSONArray("postVoteOptions");
                for (int j = 0; j < ItemArray.length(); j++) {
                    PostDetailPollViewTypeHelper.PostDetailPollItem data = new PostDetailPollViewTypeHelper.PostDetailPollItem();
                    JSONObject itemObject = ItemArray.getJSONObject(j);
                    data.name = itemObject.getInt("number") + "、" + itemObject.getString("name");
                    data.subjectId = itemObject.getInt("subjectId");
                    data.optionId = itemObject.getInt("id");
                    data.optionNum = itemObject.getInt("number");
                    data.num = itemObject.getInt("selectTotal");
                    // Each option's share is a truncated percentage, for example 3 of 7 votes
                    // gives 42; a poll with no votes shows 0 for every option.
                    if (postPolldata.Count != 0) {
                        data.numofpeople = (int) ((float) data.num / (float) postPolldata.Count * 100);
                    } else {
                        data.numofpeople = 0;
                    }
                    postPolldata.list.add(data);
                }

                if (!object.isNull("selectedOptions")) {
                    postPolldata.selectedOptions = getString(R.string.post_detail_poll_selected_person) + object.getString("selectedOptions");
                }
                list.add(postPolldata);
            }
            // Polllist is assigned only when parsing succeeds; an exception leaves its earlier
            // value.
            if (list.size() == 0) {
                Polllist = null;
            } else {
                Polllist = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static List<ItemViewTypeHelperManager.ItemViewData> updateVideoData(JSONObject jsonData, String uploadImagePath, ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfValue) {
        List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<>();
        try {
            JSONArray jsonVideo = jsonData.getJSONArray("videos");
            // Sets the image prefix on a static field of PostDetailVideoInfo, shared by every
            // video item.
            PostDetailVideoViewTypeHelper.PostDetailVideoInfo.uploadImagePath = uploadImagePath;
            for (int i = 0; i < jsonVideo.length(); i++) {
                JSONObject object = jsonVideo.getJSONObject(i);
                PostDetailVideoViewTypeHelper.PostDetailVideoInfo postVideodata = new PostDetailVideoViewTypeHelper.PostDetailVideoInfo();
                postVideodata.location = object.getInt("location");
                if (!object.isNull("description")) {
                    postVideodata.content = object.getString("description");
                }
                postVideodata.imgUrl = object.getString("pictureUrl");
                postVideodata.type = object.getString("videoType");
                postVideodata.playKey = object.getString("playKey");
                postVideodata.postId = object.getInt("sourcePostId");
                postVideodata.setItemViewType(mViewTypeOfValue);
                list.add(postVideodata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() == 0) {
            list = null;
        }
        return list;
    }

    private void updateVideoItemData(JSONObject jsonData, String uploadImagePath, String videoDomain) {
        // Cleared first so a parse failure leaves no video row. The URL joins videoDomain with the
        // first video's videoUrl, and the cover uses the first picture.
        mVideoItemData = null;
        try {
            VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo videoInfo = new VideoDetailVideoItemViewTypeHelper.PlayVideoItemInfo();
            JSONObject jsonVideo = jsonData.getJSONArray("videos").getJSONObject(0).getJSONObject("video");
            videoInfo.mVideoUrl = videoDomain + "/" + jsonVideo.getString("videoUrl");
            JSONArray jsonPic = jsonData.getJSONArray("pictures");
            videoInfo.mImageUrl = uploadImagePath + "/" + jsonPic.getJSONObject(0).getString("pictureUrl");
            videoInfo.setItemViewType(mViewTypeOfShortVideo);
            mVideoItemData = videoInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<ItemViewTypeHelperManager.ItemViewData> updateProduct(JSONObject JsonObject, String productImagePath, ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfValue) {
        // Same as the four-argument form with no CPS info.
        return updateProduct(JsonObject, productImagePath, mViewTypeOfValue, null);
    }

    public static List<ItemViewTypeHelperManager.ItemViewData> updateProduct(JSONObject JsonObject, String productImagePath, ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfValue, CommentDetailProductItemViewTypeHelper.CPSInfo cpsInfo) {
        // The nickname comes from an optional "user" object; if it is absent, products get an
        // empty nickname. Any failure other than a missing name returns null for the whole list.
        List<ItemViewTypeHelperManager.ItemViewData> list = null;
        try {
            boolean isRealBuy = false;
            if (!JsonObject.isNull("realBuy")) {
                isRealBuy = JsonObject.getBoolean("realBuy");
            }
            String nickName = "";
            if (!JsonObject.isNull("user")) {
                JSONObject user = JsonObject.getJSONObject("user");
                nickName = user.getString("nickname");
            }
            JSONArray array = JsonObject.getJSONArray("products");
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                JSONObject productObject = jsonObject.getJSONObject("product");
                CommentDetailProductItemViewTypeHelper.CommentDetailProductItem commentDetailProductItem = new CommentDetailProductItemViewTypeHelper.CommentDetailProductItem();
                commentDetailProductItem.location = jsonObject.getInt("location");
                if (!jsonObject.isNull("description")) {
                    commentDetailProductItem.desc = jsonObject.getString("description");
                }
                if (!productObject.isNull("defaultMainPic")) {
                    commentDetailProductItem.imgPath = productImagePath + "/" + productObject.getString("defaultMainPic");
                }
                // sellPrice is divided by 100 as a float, so 12990 becomes 129.9; marketPrice is
                // stored as given.
                commentDetailProductItem.price = productObject.getJSONObject("defaultSku").getInt("sellPrice") / 100.f;
                commentDetailProductItem.mOriginPrice = productObject.getJSONObject("defaultSku").getInt("marketPrice");
                try {
                    commentDetailProductItem.productName = productObject.getString("name");
                } catch (Exception e) {
                }
                commentDetailProductItem.productId = productObject.getInt("productId");
                commentDetailProductItem.showType = 2;
                commentDetailProductItem.liveShow = productObject.getBoolean("liveShow");
                commentDetailProductItem.mCPSInfo = cpsInfo;
                commentDetailProductItem.isRealBuy = isRealBuy;
                commentDetailProductItem.userNick = nickName;
                commentDetailProductItem.setItemViewType(mViewTypeOfValue);
                list.add(commentDetailProductItem);
            }
            if (list.size() == 0) {
                list = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    private static List<ItemViewTypeHelperManager.ItemViewData> updateNotifyUsers(JSONObject JsonObject) throws JSONException, ParseException {
        // Throws when "notifyUsers" is absent and returns null for an empty array;
        // updateContentHeadItem checks the key first, while parseData relies on its own catch.
        JSONArray array = JsonObject.getJSONArray("notifyUsers");
        List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            NotifyUserInfo data = new NotifyUserInfo();
            JSONObject object = array.getJSONObject(i);
            data.id = object.getInt("id");
            data.userId = object.getInt("userId");
            data.userNick = object.getString("userNick");
            list.add(data);
        }
        if (list.size() == 0) {
            list = null;
        }
        return list;
    }

    public void setCommentsShowTopData(int commentId) {
        // Must be set before the comment load, so that the first page requests the pinned comment
        // and jumps to it.
        this.commentId = commentId;
    }

    private void updatePraise(JSONObject jsonObject) throws JSONException, ParseException {
        // editEnable uses canEdit, so parseData sets canEdit before calling this.
        CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem praiseItem = new CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem();
        praiseItem.mItemViewTypeHelper = mCommentDetailPraiseProduct;
        praiseItem.browse = jsonObject.getInt("browse");
        praiseItem.mReplyNumber = jsonObject.getInt("commentNum");
        praiseItem.praise = jsonObject.getJSONObject("post").getInt("like");
        List<CommentDetailPraiseItemViewTypeHelper.LikeUserHeadData> likeHeadPic = new ArrayList<>();
        if (!jsonObject.isNull("userHeadList")) {
            JSONArray likeArray = jsonObject.getJSONArray("userHeadList");
            for (int i = 0; i < likeArray.length(); i++) {
                CommentDetailPraiseItemViewTypeHelper.LikeUserHeadData headData = new CommentDetailPraiseItemViewTypeHelper.LikeUserHeadData();
                headData.likeUserHeadPics = uploadImagePath + "/" + likeArray.getJSONObject(i).getString("userHeadUrl");
                headData.UserId = likeArray.getJSONObject(i).getInt("userId");
                likeHeadPic.add(headData);
            }
        }
        praiseItem.isLike = jsonObject.getBoolean("isLike");
        praiseItem.likeUserHeadPics = likeHeadPic;
        praiseItem.time = jsonObject.getJSONObject("post").getString("publishTime");
        praiseItem.commentId = jsonObject.getJSONObject("post").getInt("id");
        praiseItem.mUserId = jsonObject.getJSONObject("post").getInt("userId");
        praiseItem.postId = PostDetailDataCache.getInstance().getPostId();
        praiseItem.editEnable = canEdit;
        ValueOfPraiseItem = praiseItem;
    }

    private void updateBottomToolbarData(JSONObject jsonObject) {
        // Sets the praise icon and builds the album dialog data with the cover URL, show type and
        // id. Free-trial posts turn the right-hand button into a trial button; other posts show
        // the collect state.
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
            mDialogAlbumBean.imageUrl = jsonObject.getString("domain.upload.img") + "/" + post.getString("cover");
            mDialogAlbumBean.postType = showType;
            mDialogAlbumBean.postId = post.getString("id");
            String postType = post.getString("postType");
            if ("FREETRIAL".equals(postType)) {// 试用报告显示申请按钮
                updateTrialApplyButtonStatus(mJoinToAlbum,
                        ((PostDetailContentViewTypeHelper.PostDetailContentInfo) postContentInfo).mTrialInfo);
            } else {
                changeCollect(isCollect, mJoinToAlbum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTrialApplyButtonStatus(TextView apply, PostDetailCiteViewTypeHelper.TrialInfo trialInfo) {
        // Not started: purple, disabled. Ongoing: grey and disabled if already applied, else pink
        // and wired to apply. Finished: pink and wired to the applicant list. Any other status
        // only hides the album icon.
        mImgJoinToAlbum.setVisibility(View.GONE);
        if (trialInfo.mTrialStatus == PostDetailCiteViewTypeHelper.TrialInfo.TRIAL_STATUS_BE_START) {
            mLayoutJoinToAlbum.setBackgroundColor(Color.parseColor("#ac7cbc"));
            apply.setText(R.string.trial_apply_status_be_start);
            mLayoutJoinToAlbum.setEnabled(false);
        } else if (trialInfo.mTrialStatus == PostDetailCiteViewTypeHelper.TrialInfo.TRIAL_STATUS_ON_GOING) {
            if (trialInfo.mHasApplied) {
                mLayoutJoinToAlbum.setBackgroundColor(Color.parseColor("#999999"));
                apply.setText(R.string.trial_apply_status_applied);
                mLayoutJoinToAlbum.setEnabled(false);
            } else {
                mLayoutJoinToAlbum.setBackgroundColor(Color.parseColor("#ff5a5f"));
                apply.setText(R.string.trial_apply_status_apply);
                mLayoutJoinToAlbum.setEnabled(true);
                mLayoutJoinToAlbum.setOnClickListener(mTrialApplyOnClickListener);
            }
        } else if (trialInfo.mTrialStatus == PostDetailCiteViewTypeHelper.TrialInfo.TRIAL_STATUS_FINISHED) {
            mLayoutJoinToAlbum.setBackgroundColor(Color.parseColor("#ff5a5f"));
            apply.setText(R.string.trial_apply_status_applied_users);
            mLayoutJoinToAlbum.setEnabled(true);
            mLayoutJoinToAlbum.setOnClickListener(mTrialUserOnClickListener);
        }
    }

    private void parseData(JSONObject jsonObject) throws JSONException, ParseException {
        // Steps depend on earlier ones: image prefixes before any extraction, updatePosterInfoData
        // before the showType test, the body row before the product helper choice and the toolbar.
        // The first comment page is requested only after the post body is shown.
        try {
            ClearAllData();
            JSONObject postObj = jsonObject.getJSONObject("post");
            int topicId = postObj.getInt("id");
            mTopicId = topicId;
            isFollow = jsonObject.getBoolean("isFollow");
            commentNum = jsonObject.getInt("commentNum");
            isCollect = jsonObject.getBoolean("isCollect");
            canEdit = jsonObject.getBoolean("canEdit");
            // Row 0 of the more menu uses its alternate entry when the post is collected, and
            // editable posts lose the last row.
            if (blvadapter != null && blvadapter.flag.size() > 0) {
                blvadapter.flag.set(0, isCollect);
                blvadapter.updateEditData(canEdit);
            }
            categoryId = postObj.getInt("categoryId");
            productImagePath = jsonObject.getString("domain.product.img");
            uploadImagePath = jsonObject.getString("domain.upload.img");
            String videoDomain = jsonObject.getString("videoDomain");
            mIsRealBuy = postObj.getBoolean("realBuy");
            if (!jsonObject.isNull("shareInfo")) {
                mShareInfoJSON = jsonObject.getJSONObject("shareInfo");
                if (!mShareInfoJSON.isNull("tip")) {
                    mAwardText = mShareInfoJSON.getJSONObject("tip").getString("title");
                }
            }
            updatePosterInfoData(jsonObject);
            notifyUserslist = updateNotifyUsers(postObj);
            postContentInfo = updateContentData(jsonObject, uploadImagePath, notifyUserslist, mViewTypeOfContent);
            // Short-video posts get the floating video instead of image and video rows.
            if (showType.equals("SHORT_VIDEO")) {
                updateVideoItemData(postObj, uploadImagePath, videoDomain);
            } else {
                mImagelist = updateImageData(postObj, uploadImagePath, mViewTypeOfImage);
                Videolist = updateVideoData(postObj, uploadImagePath, mViewTypeOfVideo);
            }
            // 试用报告使用试用品样式
            ItemViewTypeHelperManager.ItemViewTypeHelper helper = "FREETRIAL".compareTo(((PostDetailContentViewTypeHelper.PostDetailContentInfo) postContentInfo).mPostType) == 0
                    ? mPostDetailProductOfApply : mPostDetailProduct;
            // Products carry CPS info with the poster's id and the post id.
            Productlist = updateProduct(postObj, productImagePath, helper,
                    new CommentDetailProductItemViewTypeHelper.CPSInfo(true, UserId, topicId));
            Postlist = updatePostData(postObj, productImagePath, mViewTypeOfInfo);
            updatePollData(postObj);
            updatePraise(jsonObject);
            updateCompositeData();
            updateBottomToolbarData(jsonObject);
            loadNextPage();
            // The reply target is reset to the poster whenever the post loads.
            mCommentReplyData = createReplyLandlordData();
            Commitview.setTag(mCommentReplyData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ReplyCommentOnClickListener implements View.OnClickListener {  //回复评论
        private EditText mCommentEdit;
        private ReplyHostCallback mCallback;
        private String mReportValue;

        public ReplyCommentOnClickListener(EditText CommentEdit, ReplyHostCallback callback) {
            mCommentEdit = CommentEdit;
            mCallback = callback;
        }

        public void setReportValue(String value) {
            mReportValue = value;
        }

        @Override
        public void onClick(View v) {
            CommentReplyData replyData = (CommentReplyData) v.getTag();
            final Context context = v.getContext();
            try {
                JSONObject jsonObject = new JSONObject();
                String content = mCommentEdit.getText().toString();
                if ("".equals(content) || content == null) {
                    InformationBox.getInstance().Toast(
                            v.getContext(),
                            GlobalInfo.getInstance().getApplicationContext().getString(R.string.post_detail_replay_not_null)
                    );

                    return;
                }
                jsonObject.put("content", content);
                jsonObject.put("parentId", replyData.parentId);
                jsonObject.put("notifyUserId", replyData.notifyUserId);
                if (replyData.replyToUserId != 0) {
                    jsonObject.put("replyUserId", replyData.replyToUserId);
                }
                InformationBox.getInstance().showLoadingDialog(context);
                PostRequestHelper.postJsonInfo(Request.Method.POST,
                        "/beauty/comment/add", new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    BaseCommDataParser baseParser = new BaseCommDataParser();
                                    if (baseParser.parse(response) != 0) {
                                        baseParser.getErrorCode();
                                        InformationBox.getInstance().Toast(context, baseParser.getMessage());
                                    } else if (response.getInt("apiCode") == CommStatus.SUCCESSED) {
                                        InformationBox.getInstance().Toast(context, context.getString(R.string.post_detail_push_comments_success));
                                        InformationBox.getInstance().showLoadingDialog(context);
                                        int id = response.getJSONObject("data").getJSONObject("comment").getInt("id");
                                        mCallback.commit(id, -1, response.getJSONObject("data"));
                                        PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler.getInstance().popupIfNeeded(context);
                                    } else {
                                        InformationBox.getInstance().Toast(context, response.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, jsonObject, new PostDetailFragment.ReplyErrorListener(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The click event is reported once the request is sent, or after a JSON failure, but
            // not for empty text.
            if (!TextUtils.isEmpty(mReportValue)) {
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click",mReportValue);
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    public class PostDetailCallback implements ReplyHostCallback {

        @Override
        public void commit(int id, int position, JSONObject data) {
            try {
                boolean addPayPoint = data.getBoolean("addPayPoint");
                if (addPayPoint) {//显示积分动画
                    showPointAnimation("CREATE_COMMENT", getString(R.string.post_detail_reply_post), getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            reloadCommentsData(id, data);//直接获取该楼层评论数据;
        }

    }

    public static class CommentReplyData {
        /**
         * replyToUserId 0 means the reply goes to the post itself and replyUserId is left out;
         * replyToUserName, when set, becomes the input hint.
         */
        public int parentId;
        public int notifyUserId;
        public String replyToUserName;
        public int replyToUserId = 0;
    }

    private CommentReplyData createReplyLandlordData() {
        // Reuses one object, since it is the tag Commitview holds, and points it at the poster
        // with no reply-to user.
        if (mCommentReplyData == null) {
            mCommentReplyData = new CommentReplyData();
        }
        mCommentReplyData.replyToUserId = 0;
        mCommentReplyData.replyToUserName = null;
        mCommentReplyData.notifyUserId = UserId;
        mCommentReplyData.parentId = mTopicId;
        return mCommentReplyData;
    }

    public void reloadCommentsData(int topicId, JSONObject obj) {
        // -1 reloads every comment from page 1 with the current filter and order, clearing the pin
        // and marking it as the first load. Any other value appends the new comment from the
        // response's "comment" object, rebuilds and scrolls to the end. Both clear the input and
        // restore the toolbar.
        if (topicId == -1) {
            CommentPage = 1;
            hasNext = true;
            mAllCommentsData.clear();
            commentId=topicId;
            FirstIn=true;
            mAllCount=0;
            loadNextPage();
        } else {
            List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray();
                array.put(obj.getJSONObject("comment"));
                updateCommentsNews(list, productImagePath, uploadImagePath, array, mCommentDetailContentHead, mViewTypeOfContent, mCommentDetailImage618Item, mViewTypeOfSmallInfo, mViewTypeOfSmallVideo, mViewTypeOfPoll, mCommentDetailProduct, mTopicId);
                InformationBox.getInstance().dismissLoadingDialog();
                mCompositeData.clear();
                mUnSortContentData.clear();
                mAllCommentsData.addAll(list);
                updateCompositeData();
                handle.sendEmptyMessage(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EditText edit = (EditText) mRootView.findViewById(R.id.et_commentText);
        edit.setText("");
        showBottomToolBar(edit);
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        // Starts the adapter empty; updateCompositeData supplies the rows.
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
        return data;
    }

    private class NetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pauseClearDelayed();
                }
            }
        }
    }

    public class AppliedStatusReceiver extends BroadcastReceiver {

        public static final String TRIAL_APPLIED_STATUS = "TRIAL_APPLIED_STATUS";

        @Override
        public void onReceive(Context context, Intent intent) {
            // 新申请则刷新界面
            if (intent.getAction().equals(TRIAL_APPLIED_STATUS)) {
                onReload();
            }
        }

    }

    public static class PersonOnClickListener implements View.OnClickListener {
        /**
         * Opens the profile of the user whose Integer id is the view's tag; a null or 0 tag does
         * nothing.
         */
        private String mValue;
        private UserInfoFragment.OnFollowedStatusChangeListener mFollowedStatusChangedListener = null;

        public PersonOnClickListener(UserInfoFragment.OnFollowedStatusChangeListener listener) {
            mFollowedStatusChangedListener = listener;
        }

        public void setReportValue(String value) {
            mValue = value;
        }

        @Override
        public void onClick(View v) {
            final Integer userId = (Integer) v.getTag();
            if (userId != null && userId != 0) {
                UIHelper.goToUserInfo(v.getContext(), "" + userId);
                if (!TextUtils.isEmpty(mValue)) {
                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click",mValue);
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        }
    }

    public static class ReplyErrorListener extends VolleyResponseErrorListener {

        public ReplyErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            InformationBox.getInstance().dismissLoadingDialog();
        }
    }

    public class OneShareClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ScaleAnimation(v);
            int id = v.getId();
            boolean isInternational = CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL ? true : false;
            if (id == R.id.share_friend) {
                if (isInternational) {
                    shareTwitter();
                } else {
                    shareWechatFriend();
                }
            } else if (id == R.id.share_friend_circle) {
                if (isInternational) {
                    shareFaceBook();
                } else {
                    shareWechatCircleOfFriends();
                }
            }
        }
    }

    public class PostErrorListener extends VolleyResponseErrorListener {

        public PostErrorListener(Context cont) {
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

    private class BottomCommentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CommentReplyData replyData = createReplyLandlordData();
            Commitview.setTag(replyData);
            showCommentBar(mCommentEdit,
                    replyData);
        }

    }

    private class BottomPraiseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem praiseItem = (CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem) ValueOfPraiseItem;
            if (praiseItem != null) {
                CommentDetailPraiseItemViewTypeHelper helper = (CommentDetailPraiseItemViewTypeHelper) mCommentDetailPraiseProduct;
                helper.praise((CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem) ValueOfPraiseItem,
                        new CommentDetailPraiseItemViewTypeHelper.UpdatePraiseCallBack() {

                            @Override
                            public void update(boolean isLike) {
                                ScaleAnimation(mImagePraise);
                                if (isLike) {
                                    mImagePraise.setImageResource(R.drawable.bottom_praise);
                                } else {
                                    mImagePraise.setImageResource(R.drawable.bottom_unpraise);
                                }
                                sendPraiseUpdateAction(isLike);
                            }
                        });
            }
        }

    }

    private class JoinToAlbumClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (mDialogAlbumBean != null && !isCollect) {
                DialogJoinAlbum dialogJoinAlbum = new DialogJoinAlbum(getActivity(),
                        mDialogAlbumBean, new AddAlbumFragment.OnJoinAlbumSuccessCallback() {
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
    }

    public static class EditButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            GoToEditPost(v.getContext());
        }
    }

    public class PickImageButtonOnClickListener implements View.OnClickListener {
        /**
         * Opens the post editor in reply mode (status 2) with the current post JSON;
         * PushCommitCallBack posts the result as a comment.
         */
        @Override
        public void onClick(View clickedView) {
            ReleasePostFragment fragment = new ReleasePostFragment();
            fragment.setCommitPostCallback(commitCallBack);
            Bundle bundle = new Bundle();
            bundle.putInt("status", 2);
            bundle.putString("data", EditJSONObject.toString());
            bundle.putString("title", clickedView.getResources().getString(R.string.post_detail_replay_host));
            fragment.setArguments(bundle);
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "帖子详情-跳至发帖回复楼主");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    public static class EditCallBack implements ReleasePostFragment.CommitPostCallback {
        /**
         * Posts an edit made in the editor. It adds the post id and poster id from the fragment
         * held by PostDetailDataCache; on success it reloads the post and closes the editor's
         * activity.
         */
        private Context context;

        public EditCallBack(Context context) {
            this.context = context;
        }

        @Override
        public void commit(JSONObject json, BaseFragment f) {
            try {
                final PostDetailDataCache dataCache = PostDetailDataCache.getInstance();
                final PostDetailFragment fragment = (PostDetailFragment) dataCache.getFragment();
                if (fragment != null) {
                    json.put("id", fragment.mTopicId);
                    json.put("notifyUserId", fragment.UserId);
                    final BaseFragment baseFragment = f;
                    PostRequestHelper.postJsonInfo(Request.Method.POST,
                            "beauty/post/edit", new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getInt("apiCode") == CommStatus.SUCCESSED) {
                                            InformationBox.getInstance().Toast(context, context.getString(R.string.post_detail_push_edit_success));
                                            InformationBox.getInstance().showLoadingDialog(context);
                                            dataCache.forceReload();
                                            dataCache.updateUIInfo(context);
                                            baseFragment.getActivity().finish();
                                        } else {
                                            InformationBox.getInstance().Toast(context, response.getString("msg"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class PushCommitCallBack implements ReleasePostFragment.CommitPostCallback {
        /**
         * Posts the editor's content as a comment on this post. On success it appends the new
         * comment, closes the editor's activity and shows points when the response grants them;
         * failures there are reported to CrashReport.
         */
        @Override
        public void commit(JSONObject json, BaseFragment f) {
            final BaseFragment baseFragment = f;
            try {
                json.put("parentId", mTopicId);
                json.put("notifyUserId", UserId);
                PostRequestHelper.postJsonInfo(Request.Method.POST,
                        "/beauty/comment/add", new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    BaseCommDataParser baseParser = new BaseCommDataParser();
                                    if (baseParser.parse(response) != 0) {
                                        baseParser.getErrorCode();
                                        InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                                    } else if (response.getInt("apiCode") == CommStatus.SUCCESSED) {
                                        InformationBox.getInstance().Toast(getActivity(), getString(R.string.post_detail_push_comments_success));
                                        InformationBox.getInstance().showLoadingDialog(getActivity());
                                        int id = response.getJSONObject("data").getJSONObject("comment").getInt("id");
                                        reloadCommentsData(id, response.getJSONObject("data"));
                                        baseFragment.getActivity().finish();
                                        try {
                                            boolean addPayPoint = response.getJSONObject("data").getBoolean("addPayPoint");
                                            if (addPayPoint) {//显示积分动画
                                                showPointAnimation("CREATE_COMMENT", getString(R.string.post_detail_reply_post), getActivity());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            CrashReport.postCatchedException(e);
                                        }

                                    } else {
                                        InformationBox.getInstance().Toast(getActivity(), response.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class BlvAdapter extends BaseAdapter {
        /**
         * Five menu rows held in parallel lists; flag chooses, per row, between the first and the
         * alternate text and icon.
         */
        public List<String> Category = new ArrayList<String>();
        public List<String> Category_2 = new ArrayList<String>();
        public List<Integer> CategoryIcon = new ArrayList<Integer>();
        public List<Integer> CategoryIcon_2 = new ArrayList<Integer>();
        public List<Boolean> flag = new ArrayList<Boolean>();
        private LayoutInflater mInflater;

        public BlvAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            Category.add(context.getString(R.string.post_detail_more_item2));
            Category.add(context.getString(R.string.post_detail_more_item3));
            Category.add(context.getString(R.string.post_detail_more_item4));
            Category.add(context.getString(R.string.post_detail_more_item5));
            Category.add(context.getString(R.string.post_detail_more_item6));
            Category_2.add(context.getString(R.string.post_detail_more_item2));
            Category_2.add(context.getString(R.string.post_detail_more_item3_2));
            Category_2.add(context.getString(R.string.post_detail_more_item4));
            Category_2.add(context.getString(R.string.post_detail_more_item5_2));
            Category_2.add(context.getString(R.string.post_detail_more_item6));
            CategoryIcon.add(R.drawable.tz_fengxiang_az);
            CategoryIcon.add(R.drawable.tz_louzhu);
            CategoryIcon.add(R.drawable.tz_zhida);
            CategoryIcon.add(R.drawable.tz_daoxu);
            CategoryIcon.add(R.drawable.tz_jiubao);
            CategoryIcon_2.add(R.drawable.tz_fengxiang_az);
            CategoryIcon_2.add(R.drawable.tz_quanbu);
            CategoryIcon_2.add(R.drawable.tz_zhida);
            CategoryIcon_2.add(R.drawable.tz_shunxu);
            CategoryIcon_2.add(R.drawable.tz_jiubao);
            flag.add(false);
            flag.add(false);
            flag.add(false);
            flag.add(false);
            flag.add(false);
        }

        public void updateEditData(boolean canEdit) {
            // Editable posts drop the last row from every list; the size check keeps a second call
            // from removing another.
            if (canEdit) {
                if (Category.size() == 5) {
                    Category.remove(Category.size() - 1);
                    Category_2.remove(Category_2.size() - 1);
                    CategoryIcon.remove(CategoryIcon.size() - 1);
                    CategoryIcon_2.remove(CategoryIcon_2.size() - 1);
                    flag.remove(flag.size() - 1);
                }
            }
        }

        @Override
        public int getCount() {
            return Category.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard holder reuse: a new row is inflated only when none is recycled.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.post_more_blv_item, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (flag.get(position)) {
                holder.img.setBackgroundResource(CategoryIcon_2.get(position));
                holder.text.setText(Category_2.get(position));
            } else {
                holder.img.setBackgroundResource(CategoryIcon.get(position));
                holder.text.setText(Category.get(position));
            }
            return convertView;
        }

        public final class ViewHolder {
            public ImageView img;
            public TextView text;
        }

    }

    public class MoreItemOnClickListener implements AdapterView.OnItemClickListener {
        /**
         * Row 0 shares, 1 toggles host-only comments, 2 opens the jump dialog, 3 toggles the sort
         * order, 4 edits or reports. The tapped row's text and its flag are both changed so that
         * recycled rows show the same state; the popup always closes.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TextView tv = (TextView) view.findViewById(R.id.text);
            switch (position) {
                case 0:
                    share();
                    break;
                case 1:
                    InformationBox.getInstance().showLoadingDialog(mRootView.getContext());
                    if (isHost) {
                        isHost = false;
                        tv.setText(getString(R.string.post_detail_more_item3));
                    } else {
                        isHost = true;
                        tv.setText(getString(R.string.post_detail_more_item3_2));
                    }
                    blvadapter.flag.set(1, isHost);
                    reloadCommentsData(-1, null);
                    break;
                case 2:
                    showDialog();
                    break;
                case 3:
                    InformationBox.getInstance().showLoadingDialog(mRootView.getContext());
                    // For example, ASC becomes DESC with flag 3 set, and the comment list reloads
                    // from page 1.
                    if ("ASC".equals(compositor)) {
                        compositor = "DESC";
                        tv.setText(getString(R.string.post_detail_more_item5));
                        blvadapter.flag.set(3, true);
                    } else {
                        compositor = "ASC";
                        tv.setText(getString(R.string.post_detail_more_item5_2));
                        blvadapter.flag.set(3, false);
                    }
                    reloadCommentsData(-1, null);
                    break;
                case 4:
                    if (canEdit) {
                        GoToEditPost(view.getContext());
                    } else {
                        InformationBox.getInstance().showLoadingDialog(mRootView.getContext());
                        PostRequestHelper.postJsonInfo(Request.Method.GET,
                                "beauty/listReportType", new ReportListener(), null,
                                new PostErrorListener(mRootView.getContext()));
                    }
                    break;
            }
            blv.dismiss();
        }
    }

    public class ReportListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser baseParser = new BaseCommDataParser();
            if (baseParser.parse(response) != 0) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
            } else {
                try {
                    JSONArray types = baseParser.getJsonData().getJSONArray("types");
                    final CharSequence[] items = new CharSequence[types.length()];
                    final int[] reportTypeId = new int[types.length()];
                    for (int i = 0; i < items.length; i++) {
                        JSONObject object = types.getJSONObject(i);
                        items[i] = object.getString("name");
                        reportTypeId[i] = object.getInt("id");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.post_detail_more_item6));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            items[which].toString();
                            JSONObject objetc = new JSONObject();
                            try {
                                objetc.put("postId", mTopicId);
                                objetc.put("reportTypeId", reportTypeId[which]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            InformationBox.getInstance().showLoadingDialog(getActivity());
                            PostRequestHelper.postJsonInfo(Request.Method.POST,
                                    "beauty/postReport", new ReportSuccessListener(), objetc,
                                    new PostErrorListener(mRootView.getContext()));
                        }
                    });
                    builder.setNegativeButton(getString(R.string.app_cancel), null);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class ReportSuccessListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser baseParser = new BaseCommDataParser();
            if (baseParser.parse(response) != 0) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
            } else {
                InformationBox.getInstance().Toast(getActivity(), getString(R.string.post_detail_report_success));
            }
        }
    }

    public class MoreOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            blv.showAsDropDown(Titleview, 0, 0);
            blv.setFocusable(true);
            blv.setOutsideTouchable(true);
            blv.update();
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click","帖子详情-更多菜单");
            StatisticsDataHelper.getInstance().report(reportData);
        }

    }

    private static void GoToEditPost(Context context) {
        // Opens the editor in edit mode (status 3) with the last loaded post JSON, and
        // EditCallBack posts the result.
        ReleasePostFragment fragment = new ReleasePostFragment();
        EditCallBack editCallBack = new EditCallBack(context);
        Bundle bundle = new Bundle();
        bundle.putInt("status", 3);
        bundle.putString("data", EditJSONObject.toString());
        bundle.putString("title", context.getResources().getString(R.string.post_detail_edit_post));
        fragment.setArguments(bundle);
        fragment.setCommitPostCallback(editCallBack);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    public static class PostDetailReaderListener extends InfoReaderListener {

        public PostDetailReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            int resultCode = 1;
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
            PostDetailFragment fragment = (PostDetailFragment) PostDetailDataCache.getInstance().getFragment(); //得到详情实例
            if (fragment != null) {
                BaseCommDataParser commonParser = (BaseCommDataParser) parser;
                if (!commonParser.isSuccessed()) {
                    InformationBox.getInstance().dismissLoadingDialog();
                    resultCode = 2;
                } else {
                    try {
                        JSONObject jsonObject = commonParser.getJsonData();
                        EditJSONObject = jsonObject;
                        fragment.parseData(jsonObject);
                        InformationBox.getInstance().dismissLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resultCode = 0;
                }
            }
            return resultCode;
        }
    }

    public static class PollInfoReaderListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            Debuger.printfLog("PollInfoReaderListener::onResponse");
            PostDetailFragment fragment = (PostDetailFragment) PostDetailDataCache.getInstance().getFragment(); //得到详情实例
            PostDetailDataCache cache = PostDetailDataCache.getInstance();
            if (fragment != null) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0) {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
                } else {
                    fragment.FirstIn = true;
                    cache.forceReload();
                    cache.updateUIInfo(fragment.getActivity());
                }
            }
        }
    }

    public void showCommentBar(final EditText et, final CommentReplyData data) {
        // Swaps the toolbar for the comment bar, sets the hint to the poster or to the reply-to
        // user, and shows the keyboard after 100 ms.
        mBottomToolBar.setVisibility(View.GONE);
        mBottomCommentBar.setVisibility(View.VISIBLE);
        if (data == null || TextUtils.isEmpty(data.replyToUserName)) {
            et.setHint(getString(R.string.post_detail_replay_host));
        } else {
            et.setHint(GlobalInfo.getInstance().getApplicationContext().getString(R.string.post_detail_replay) + " " + data.replyToUserName);
        }
        mCommentEdit.requestFocus();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et, 0);
            }
        }, 100);
    }

    public void showBottomToolBar(EditText v) {
        // Restores the toolbar, resets the hint to the poster and hides the keyboard.
        mBottomToolBar.setVisibility(View.VISIBLE);
        mBottomCommentBar.setVisibility(View.GONE);
        v.setHint(getString(R.string.post_detail_replay_host));
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void buildShareData() {
        // Resets the shared ShareData and fills it for this post; real-buy posts give
        // CommentDetailFragment as the source page.
        if (mShareInfoJSON != null) {
            ShareData.destory();
            ShareData shareData = ShareData.getInstance();
            shareData.mShareAwardText = mAwardText;
            if (mIsRealBuy) {
                shareData.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(CommentDetailFragment.class.getName());
            } else {
                shareData.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(PostDetailFragment.class.getName());
            }
            shareData.mPageParam = "" + PostDetailDataCache.getInstance().getPostId();
            shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
        }
    }

    private void share() {
        buildShareData();
        ShareSDKUtils.sharePostDetail(getActivity(), mShareInfoJSON);
    }

    private void shareWechatFriend() {
        // Builds platform data from the "wechat" object of the share info and registers it as
        // WeChat share data before sharing.
        if (mShareInfoJSON != null) {
            try {
                ShareData shareData = ShareData.getInstance();
                ShareData.destory();
                shareData.mShareAwardText = mAwardText;
                if (!mIsRealBuy) {
                    shareData.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(PostDetailFragment.class.getName());
                }
                shareData = ShareSDKUtils.parserData(mShareInfoJSON.getJSONObject("wechat"));
                ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT, shareData);
                ShareSDKUtils.shareWeChat(getActivity(), shareData, new ShareEventListener() {
                    @Override
                    public void onShare(String action) {
                        InformationBox.getInstance().Toast(getActivity(), action);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareWechatCircleOfFriends() {
        // Same as shareWechatFriend, using the "wechatzone" object and the WeChat group type.
        if (mShareInfoJSON != null) {
            try {
                ShareData shareData = ShareData.getInstance();
                ShareData.destory();
                shareData.mShareAwardText = mAwardText;
                if (!mIsRealBuy) {
                    shareData.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(PostDetailFragment.class.getName());
                }
                shareData = ShareSDKUtils.parserData(mShareInfoJSON.getJSONObject("wechatzone"));
                ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP, shareData);
                ShareSDKUtils.shareWeChatCircle(getActivity(), shareData, new ShareEventListener() {
                    @Override
                    public void onShare(String action) {
                        InformationBox.getInstance().Toast(getActivity(), action);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareFaceBook() {
        // Uses the "qqzone" object of the share info for the Facebook share data.
        if (mShareInfoJSON != null) {
            try {
                ShareData shareData = ShareData.getInstance();
                ShareData.destory();
                shareData.mShareAwardText = mAwardText;
                if (!mIsRealBuy) {
                    shareData.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(PostDetailFragment.class.getName());
                }

                shareData = ShareSDKUtils.parserData(mShareInfoJSON.getJSONObject("qqzone"));
                ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK, shareData);
                ShareSDKUtils.shareFaceBook(getActivity(), shareData, new ShareEventListener() {
                    @Override
                    public void onShare(String action) {
                        InformationBox.getInstance().Toast(getActivity(), action);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareTwitter() {
        // Also uses the "qqzone" object, registered under the Twitter share type.
        if (mShareInfoJSON != null) {
            try {
                ShareData shareData = ShareData.getInstance();
                ShareData.destory();
                shareData.mShareAwardText = mAwardText;
                if (!mIsRealBuy) {
                    shareData.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(PostDetailFragment.class.getName());
                }

                shareData = ShareSDKUtils.parserData(mShareInfoJSON.getJSONObject("qqzone"));
                ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_TWITTER, shareData);
                ShareSDKUtils.shareTwitter(getActivity(), shareData, new ShareEventListener() {
                    @Override
                    public void onShare(String action) {
                        InformationBox.getInstance().Toast(getActivity(), action);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showPointAnimation(final String type, final String name, final Context context) {
        // Loads the points table, looks up the given type, and animates only when it is worth more
        // than 0.
        final PayPointsDataCache pointsCache = PayPointsDataCache.getInstance();
        pointsCache.getPayPoints(new PayPointsDataCache.LoadPayPointsDataCallback() {
            @Override
            public void loadSuccess(List<PayPointsDataCache.PayPointItemData> data) {
                int point = pointsCache.getPayPointByType(type);
                if (point > 0) {
                    ReleasePostFragment.showPointAnimation(context, point, name);
                }
            }
        }, context);
    }

    public static void ScaleAnimation(View view) {
        // The arguments shrink the view to half size about its own centre. It runs 200 ms and plays
        // once in reverse, for 400 ms in all.
        ScaleAnimation animation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        view.startAnimation(animation);
    }

    public static void ShakeAnimation(View view) {
        // Moves the view up by 3 dp and back; CycleInterpolator(2) gives two up-and-down swings
        // within 300 ms.
        Animation animation = new TranslateAnimation(0, 0, 0, -GlobalInfo.getInstance().dip2px(3));
        animation.setInterpolator(new CycleInterpolator(2));
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    private void sendPraiseUpdateAction(boolean isLike) {
        // Lets other screens update their praise state for this post.
        Intent i = new Intent();
        i.setAction(POST_DETAIL_PRAISE_UPDATE_ACTION);
        i.putExtra("isLike", isLike);
        i.putExtra("id", "" + mTopicId);
        getActivity().sendBroadcast(i);
    }

    private void sendCollectUpdateAction(boolean isCollect) {
        // Lets other screens update their collect state for this post.
        Intent i = new Intent();
        i.setAction(POST_DETAIL_COLLECT_UPDATE_ACTION);
        i.putExtra("isCollect", isCollect);
        i.putExtra("id", "" + mTopicId);
        getActivity().sendBroadcast(i);
    }

    private class SmallVideoTouch implements View.OnTouchListener {

        private int mDownX;
        private int mDownY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = X;
                    mDownY = Y;
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mVideoLayoutSmall
                            .getLayoutParams();
                    _xDelta = X - lParams.leftMargin;
                    _yDelta = Y - lParams.topMargin;
                    if (mVideoView != null && !mVideoView.isPlaying()) {
                        VDVideoViewController controller = VDVideoViewController
                                .getInstance(getActivity());
                        if (controller.getVideoView().isPlayEnd()) {
                            controller.seekTo(0);
                        }
                        controller.onStartWithVideoResume();
                    }
                    break;
                case MotionEvent.ACTION_UP:/** 别消耗事件，要不然里面的小图标没办法按了 */
                    if (Math.abs(mDownY - Y) < 5 && Math.abs(mDownX - X) < 5) {
                        return false;
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayoutSmall
                            .getLayoutParams();
                    // Margins are clamped to 0..mMarginLeft and 0..mMarginTop; with mMarginLeft
                    // 600, a computed left of 700 becomes 600 and −20 becomes 0. The same params
                    // go to the touch overlay so it moves with the window.
                    layoutParams.leftMargin = X - _xDelta;
                    layoutParams.topMargin = Y - _yDelta;
                    if (layoutParams.leftMargin >= mMarginLeft) {
                        layoutParams.leftMargin = mMarginLeft;
                    }
                    if (layoutParams.topMargin >= mMarginTop) {
                        layoutParams.topMargin = mMarginTop;
                    }
                    if (layoutParams.leftMargin <= 0) {
                        layoutParams.leftMargin = 0;
                    }
                    if (layoutParams.topMargin <= 0) {
                        layoutParams.topMargin = 0;
                    }
                    mVideoLayoutSmall.setLayoutParams(layoutParams);
                    view.setLayoutParams(layoutParams);
                    break;
            }
            mToTopLayout.invalidate();
            // Other events return false so the view's own touch handling, including the click
            // listener, still runs.
            return false;
        }

    }
}
