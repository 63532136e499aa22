/*
 * Lets the user pick video posts from three paged lists (favourites, participated, and keyword
 * search) and hands the picks back through a callback. Each list is fetched by a GET request built
 * from a path, a page number, PAGE_SIZE and an optional userId. Response listeners parse the JSON
 * into VideoItemInfo rows and either append them to or replace the per-tab cache, depending on
 * isLoadData. showList then displays a cache only if its tab is still the current one. Selections
 * live in currentSelectPost, keyed by postId, and changeSelectStatus re-marks rows from it
 * whenever a list is shown or changed, so picks survive tab switches.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewSearchBar;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择本地短视频
 */
public class ChooseNativeVideoFragment extends BaseFragment {
    /**
     * Sent as pageSize in all three requests, so each page holds at most this many rows.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * When false the screen is browse-only: the search icon and complete button are hidden and
     * rows get no click listener.
     */
    private boolean isSelectType = true;
    /**
     * Stays 0 when no arguments or no "max_count" are given. With 0, the click check sees size 0
     * equal to the limit, so no row can be selected.
     */
    private int maxSelectCount;

    private int userId = -1;//用户id，为 -1 时不传

    /**
     * Tapping this mask hides the keyboard and closes the search overlay.
     */
    private View maskFrame;
    private View searchLayout;
    private NewSearchBar searchBar;
    private EditText searchEdit;
    private TextView searchBtn;

    private TextView textLeft, textRight;
    private ImageView searchImg;
    private PullToRefreshListView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;
    private CompositeSearchVideoViewTypeHelper mViewTypeOfVideo = null;//视频条目类型
    private ItemViewTypeHelperManager mTypeHelperManager = null;
    //视频库
    private List<ItemViewTypeHelperManager.ItemViewData> mFavorItemDatas = new ArrayList<>();
    /**
     * Per-tab caches that accumulate pages for the participated and search lists (favourites
     * above). The adapter is pointed at one of them on a tab click or in showList.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mPartItemDatas = new ArrayList<>();
    private List<ItemViewTypeHelperManager.ItemViewData> mSearchItemDatas = new ArrayList<>();
    /**
     * Selection shared by all tabs, identified by mId (postId). It is passed unchanged to the
     * callback in setResult and its size drives the limit check and button label.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> currentSelectPost = new ArrayList<>();

    //选择视频的回调
    private ReleasePostFragment.ChooseReleasePostDataCallback chooseReleasePostDataCallback;
    /**
     * Page counters start at 1 and advance only when a response returns at least one row, so the
     * next pull asks for the following page. Only the search counter is reset, by
     * startSearchVideo.
     */
    private int currentFavorPage = 1;
    private int currentPartPage = 1;
    private int currentSearchPage = 1;
    /**
     * Decides which request a pull triggers and which response may update the visible list, since
     * showList ignores other tabs.
     */
    private int currentType = TYPE_FAVORITE;
    /**
     * True while a pull-to-refresh load is in flight: the response appends to the current list
     * instead of replacing it and scrolling to the top. A response with result code 0 or a new
     * search resets it.
     */
    private boolean isLoadData = false;
    /**
     * Taken from the response's isHasNext and reset to true by each new search. When false, a pull
     * completes at once without a request.
     */
    private boolean isSearchHasNext = true;
    /**
     * Kept so pulls repeat the same search even if the edit text has changed since.
     */
    private String currentSearchKeyword = "";
    /**
     * Image domain from the response, copied into the static VideoItemInfo.mImageDomain shared by
     * every row.
     */
    private String mUploadImageUrl;
    private String mProductImageUrl;
    private TextView completeBtn;

    /**
     * TYPE_FAVORITE is the starting tab, matching initData selecting the left title.
     */
    private static final int TYPE_FAVORITE = 1;
    private static final int TYPE_PART = 2;
    private static final int TYPE_SEARCH = 3;
    /**
     * Set as the list's empty view after successful responses, so an empty cache shows the tips
     * view.
     */
    private View emptyTips;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        Bundle bundle = getArguments();
        if (bundle != null) {
            maxSelectCount = bundle.getInt("max_count");
            isSelectType = bundle.getBoolean("isSelect", true);
            userId = bundle.getInt("userId", -1);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle icicle) {
        // initUI must run before requestFavorVideo, because the response listeners use mGrid and
        // mGridAdapter. The loading dialog shown here is dismissed by the response listener.
        View v = layoutInflater.inflate(R.layout.fragment_choose_native_video, viewGroup, false);
        setRootView(v);
        initUI();
        //请求数据
        InformationBox.getInstance().showLoadingDialog(getActivity());
        requestFavorVideo();
        return v;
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
        FooterBar.hideFooterBar(getActivity());
        // Order matters: initListener needs the views from initView and mGrid from initGridView,
        // and initData touches both.
        initView();
        initGridView();
        initListener();
        initData();
    }

    private void initData() {
        // Marks the favourites title as active to match the default currentType.
        textLeft.setSelected(true);
        textRight.setSelected(false);
        mGrid.setVisibility(View.VISIBLE);
        searchEdit.setHint(getString(R.string.input_video_keyword));
    }

    private void initView() {
        textLeft = (TextView) mRootView.findViewById(R.id.title_left_text);
        textRight = (TextView) mRootView.findViewById(R.id.title_right_text);
        searchImg = (ImageView) mRootView.findViewById(R.id.title_right_image);
        searchBar = (NewSearchBar) mRootView.findViewById(R.id.search_bar_product);
        searchLayout = mRootView.findViewById(R.id.search_layout);
        maskFrame = mRootView.findViewById(R.id.mask_frame);

        searchBtn = searchBar.getRightView();
        searchEdit = searchBar.getEditText();
        completeBtn = (TextView) mRootView.findViewById(R.id.choose_video_button);
        emptyTips = mRootView.findViewById(R.id.tips);
        // Browse mode makes the search icon's parent INVISIBLE (space kept) and the complete
        // button's parent GONE.
        if (!isSelectType) {
            ((View) searchImg.getParent()).setVisibility(View.INVISIBLE);
            ((View) completeBtn.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the manager once, with one video row type. The row click listener is attached only in
     * select mode; it reads the mGridAdapter field at click time.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();

            mViewTypeOfVideo = new CompositeSearchVideoViewTypeHelper(
                    getActivity(), R.layout.composite_search_video_item);
            if (isSelectType)
                mViewTypeOfVideo.setOnItemClickListener(new ChooseVideoOnClickListener(mGridAdapter));
            mTypeHelperManager.addType(mViewTypeOfVideo);
        }
        return mTypeHelperManager;
    }

    private void initGridView() {
        mGrid = (PullToRefreshListView) mRootView.findViewById(R.id.listview_choose_video);
        // The adapter starts with an empty list; the first response fills it through showList.
        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mGrid.getRefreshableView().setAdapter(mGridAdapter);
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        return new ArrayList<>();
    }

    private void initListener() {
        // A pull loads the next page of the current tab. isLoadData is set first so the response
        // appends instead of replacing and scrolling to the top.
        mGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadData = true;
                if (currentType == TYPE_FAVORITE) {
                    requestFavorVideo();
                } else if (currentType == TYPE_PART) {
                    requestPartVideo();
                } else if (currentType == TYPE_SEARCH) {
                    // With no further search page, the refresh spinner is stopped without a
                    // request.
                    if (isSearchHasNext) {
                        try {
                            requestSearchVideo(currentSearchKeyword);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            CrashReport.postCatchedException(e);
                        }
                    } else {
                        mGrid.onRefreshComplete();
                    }
                }
            }
        });
        textLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables pull, which an exhausted search may have disabled, and clears the
                // shared search keyword. A non-empty cache is shown directly; otherwise page
                // currentFavorPage is requested. The response arrives later, after currentType is
                // set below.
                mGrid.setPullToRefreshEnabled(true);
                CompositeSearchContentFragment.setKeyWord("");
                if (mFavorItemDatas.size() == 0) {
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    requestFavorVideo();
                } else {
                    // Re-marks cached rows with picks made on other tabs before they are shown
                    // again.
                    changeSelectStatus(mFavorItemDatas);
                    mGridAdapter.setListData(mFavorItemDatas);
                    mGridAdapter.notifyDataSetChanged();
                }
                currentType = TYPE_FAVORITE;
                textLeft.setSelected(true);
                textRight.setSelected(false);
                // Reports the tab click to statistics.
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "选择视频-收藏");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the favourites tab, using the participated cache and its page
                // counter.
                mGrid.setPullToRefreshEnabled(true);
                CompositeSearchContentFragment.setKeyWord("");
                if (mPartItemDatas.size() == 0) {
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    requestPartVideo();
                } else {
                    changeSelectStatus(mPartItemDatas);
                    mGridAdapter.setListData(mPartItemDatas);
                    mGridAdapter.notifyDataSetChanged();
                }
                currentType = TYPE_PART;
                textLeft.setSelected(false);
                textRight.setSelected(true);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "选择视频-参与");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delivers the selection and closes the activity; the click is then reported.
                setResult();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "选择视频-完成");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search overlay; the search itself starts from the button or keyboard
                // action.
                searchLayout.setVisibility(View.VISIBLE);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "选择视频-搜索icon");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        maskFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard for the tapped view and closes the overlay without searching.
                Utility.hiddInputMethod(v);
                searchLayout.setVisibility(View.GONE);
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh search with the text currently in the edit box.
                startSearchVideo();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "选择视频-搜索视频");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed (true); other actions return false
                // for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearchVideo();
                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                            "Click");
                    reportData.appendParam("Click", "选择视频-小键盘搜索按钮");
                    StatisticsDataHelper.getInstance().report(reportData);
                    return true;
                }
                return false;
            }
        });

        searchBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search bar's left view acts as back, which first closes the overlay if it is
                // open.
                onBackPressed();
            }
        });
    }

    /**
     * Resets paging and flags so the result replaces the search list. For example, typing a
     * keyword requests pageNo=1; a non-empty result raises currentSearchPage to 2, and the next
     * pull asks for pageNo=2. Both titles are deselected because search is its own tab.
     */
    private void startSearchVideo() {
        currentSearchPage = 1;
        searchLayout.setVisibility(View.GONE);
        textLeft.setSelected(false);
        textRight.setSelected(false);
        currentType = TYPE_SEARCH;
        isSearchHasNext = true;
        isLoadData = false;
        mGrid.setPullToRefreshEnabled(true);
        InformationBox.getInstance().showLoadingDialog(getActivity());
        try {
            // The keyword is captured here; later pulls reuse it rather than rereading the edit
            // box.
            currentSearchKeyword = searchEdit.getText().toString();
            requestSearchVideo(currentSearchKeyword);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 请求收藏的视频
     */
    private void requestFavorVideo() {
        // With page 1 and userId 5 this builds
        // "beauty/user/video/collect?pageSize=20&page=1&userId=5"; with userId -1 the last
        // parameter is left out.
        String urlParam = "beauty/user/video/collect" + "?pageSize=" + PAGE_SIZE +
                "&page=" + currentFavorPage;
        if (userId != -1)
            urlParam += "&userId=" + userId;

        // The result goes to FavorVideoReadListener; failures go to ReadDataErrorListener, which
        // stops the refresh spinner.
        PostRequestHelper.postJsonInfo(Request.Method.GET,
                urlParam,
                new FavorVideoReadListener(),
                null, new ReadDataErrorListener(getActivity()));
    }

    /**
     * 请求参与的视频
     */
    private void requestPartVideo() {
        // Same shape as the favourites request, on the partake path with currentPartPage.
        String urlParam = "beauty/user/video/partake" + "?pageSize=" + PAGE_SIZE +
                "&page=" + currentPartPage;
        if (userId != -1)
            urlParam += "&userId=" + userId;

        PostRequestHelper.postJsonInfo(Request.Method.GET,
                urlParam,
                new PartVideoReadListener(),
                null, new ReadDataErrorListener(getActivity()));
    }

    /**
     * 请求搜索视频
     */
    private void requestSearchVideo(String searchText) throws UnsupportedEncodingException {
        // Form-encodes the keyword as UTF-8, so "a b" becomes "a+b". The checked exception forces
        // callers to catch it.
        String encodeText = URLEncoder.encode(searchText, "utf-8");
        // Search uses pageNo rather than page, plus type=1. For example, page 2 with keyword "x"
        // gives "/beauty/search?pageNo=2&type=1&pageSize=20&keyword=x".
        String urlParam = "/beauty/search" + "?pageNo=" + currentSearchPage + "&type=1&pageSize=" + PAGE_SIZE
                + "&keyword=" + encodeText;
        if (userId != -1)
            urlParam += "&userId=" + userId;

        PostRequestHelper.postJsonInfo(Request.Method.GET,
                urlParam,
                new SearchVideoReadListener(),
                null, new ReadDataErrorListener(getActivity()));
    }

    /**
     * 更新已选择总数
     */
    private void updateSelectCount() {
        // With 3 picks the label is the complete string followed by "(3)"; with none it is the
        // plain string.
        if (currentSelectPost.size() == 0) {
            completeBtn.setText(getString(R.string.complete));
        } else {
            completeBtn.setText(getString(R.string.complete) + "(" + currentSelectPost.size() + ")");
        }
    }

    /**
     * Shows a loaded list only while its tab is the one shown. Only a replacing load scrolls back
     * to the top; appended pages keep the scroll position.
     */
    private void showList(int type, List<ItemViewTypeHelperManager.ItemViewData> datas) {
        // A response for a tab the user has left is only cached, not shown.
        if (currentType != type) {
            return;
        }
        mGridAdapter.setListData(datas);
        mGridAdapter.notifyDataSetChanged();
        // Appended pages keep the scroll position.
        if (!isLoadData) {
            ListView actualListView = mGrid.getRefreshableView();
            actualListView.setSelection(0);
        }
    }

    /**
     * 添加已选择的视频
     */
    private void addSelectVideo(BeautyGroupVideoItemViewTypeHelper.VideoItemInfo videoItemInfo) {
        // Duplicates are detected by mId (postId), the same key changeSelectStatus marks items
        // by.
        for (ItemViewTypeHelperManager.ItemViewData itemViewData : currentSelectPost) {
            // The cast assumes every selected entry is a VideoItemInfo, which holds because only
            // row tags are added.
            BeautyGroupVideoItemViewTypeHelper.VideoItemInfo info = (BeautyGroupVideoItemViewTypeHelper.VideoItemInfo) itemViewData;
            if (info.mId == videoItemInfo.mId) {
                return;
            }
        }
        // Reached only when no entry shares this mId, so each post appears at most once.
        currentSelectPost.add(videoItemInfo);
    }

    /**
     * 移除已选择的视频
     */
    private void removeSelectVideo(BeautyGroupVideoItemViewTypeHelper.VideoItemInfo videoItemInfo) {
        // Matches by mId rather than object identity, since the same post can be a different
        // object in another tab's cache.
        for (ItemViewTypeHelperManager.ItemViewData itemViewData : currentSelectPost) {
            BeautyGroupVideoItemViewTypeHelper.VideoItemInfo info = (BeautyGroupVideoItemViewTypeHelper.VideoItemInfo) itemViewData;
            if (info.mId == videoItemInfo.mId) {
                currentSelectPost.remove(itemViewData);
                // Stopping right after remove keeps the for-each loop from advancing over the
                // modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * 更新视频数据
     */
    private List<ItemViewTypeHelperManager.ItemViewData> updateVideoData(JSONObject obj) {
        // A missing "domain.upload.img" or "posts", or a row without "content", jumps to the
        // catch. Rows parsed before the failure are still returned, and a missing key up front
        // yields an empty list.
        Debuger.printfLog("================ updateVideoData ================");

        List<ItemViewTypeHelperManager.ItemViewData> itemDatas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            mUploadImageUrl = obj.getString("domain.upload.img");
            JSONArray newsDetails = obj.getJSONArray("posts");
            int countComments = newsDetails.length();
            for (int i = 0; i < countComments; i++) {
                JSONObject comment = newsDetails.getJSONObject(i);
                String content = comment.getString("content");
                // The domain is static, so it applies to every VideoItemInfo, including rows
                // already held in other caches.
                BeautyGroupVideoItemViewTypeHelper.VideoItemInfo.mImageDomain = mUploadImageUrl;
                // Bad rows are skipped inside fillVideoItemData without stopping this loop.
                fillVideoItemData(itemDatas, comment, mViewTypeOfVideo);
                Debuger.printfLog(content);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return itemDatas;
    }

    /**
     * 解析单个视频数据并加入列表
     */
    public void fillVideoItemData(List<ItemViewTypeHelperManager.ItemViewData> itemViewData, JSONObject itemObj,
                                  ItemViewTypeHelperManager.ItemViewTypeHelper typeHelperAd) {
        // postId, title, content, browseCount and commentNum are required; if any read fails, the
        // row is dropped. videoId is optional, and an absent or empty coverPic leaves mImageUrl
        // unset.
        Debuger.printfLog("============== update video ==============");
        BeautyGroupVideoItemViewTypeHelper.VideoItemInfo detail = null;
        try {

            BeautyGroupVideoItemViewTypeHelper.VideoItemInfo detailInfo = new BeautyGroupVideoItemViewTypeHelper.VideoItemInfo();
            detailInfo.mItemViewTypeHelper = typeHelperAd;
            detailInfo.mId = itemObj.getInt("postId");
            if (!itemObj.isNull("videoId"))
                detailInfo.mVideoId = itemObj.getInt("videoId");
            detailInfo.mBrief = itemObj.getString("title");
            detailInfo.mDetail = itemObj.getString("content");
            detailInfo.mVisitedNumber = itemObj.getInt("browseCount");
            detailInfo.mRepliedNumber = itemObj.getInt("commentNum");
            if (!itemObj.isNull("coverPic") && !TextUtils.isEmpty(itemObj.getString("coverPic")))
                detailInfo.mImageUrl = itemObj.getString("coverPic");

            // Assigned only after every read succeeds, so a half-filled item is never added.
            detail = detailInfo;
            Debuger.printfLog(detailInfo.mBrief);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (detail != null)
            itemViewData.add(detail);
    }


    /**
     * Unlike updateVideoData, this also reads isHasNext and the product domain, and parses rows
     * with CompositeSearchContentFragment's filler. isSearchHasNext is updated before the rows are
     * read, so a later row failure still keeps the new flag. A missing isHasNext leaves it
     * unchanged and returns an empty list.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> updateSearchVideoData(JSONObject obj) {
        Debuger.printfLog("================ updateVideoData ================");
        List<ItemViewTypeHelperManager.ItemViewData> itemDatas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {
            mProductImageUrl = obj.getString("domain.product.img");
            mUploadImageUrl = obj.getString("domain.upload.img");
            BeautyGroupVideoItemViewTypeHelper.VideoItemInfo.mImageDomain = mUploadImageUrl;
            isSearchHasNext = obj.getBoolean("isHasNext");
            JSONArray newsDetails = obj.getJSONArray("posts");
            int countComments = newsDetails.length();
            for (int i = 0; i < countComments; i++) {
                JSONObject comment = newsDetails.getJSONObject(i);
                String content = comment.getString("content");
                BeautyGroupVideoItemViewTypeHelper.VideoItemInfo.mImageDomain = mUploadImageUrl;
                CompositeSearchContentFragment.fillVideoItemData(itemDatas, comment, mViewTypeOfVideo);
                Debuger.printfLog(content);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return itemDatas;
    }

    /**
     * 更新数据选择状态
     */
    private void changeSelectStatus(List<ItemViewTypeHelperManager.ItemViewData> mItemDatas) {
        // Each row is cleared and then marked if its mId is in the selection. For example, with
        // picks 7 and 9, rows 7 and 8 end up selected and unselected. A null list is ignored.
        if (mItemDatas != null)
            for (ItemViewTypeHelperManager.ItemViewData itemViewData : mItemDatas) {
                BeautyGroupVideoItemViewTypeHelper.VideoItemInfo detailInfo = (BeautyGroupVideoItemViewTypeHelper.VideoItemInfo) itemViewData;
                detailInfo.mIsSelected = false;
                for (ItemViewTypeHelperManager.ItemViewData data : currentSelectPost) {
                    BeautyGroupVideoItemViewTypeHelper.VideoItemInfo info = (BeautyGroupVideoItemViewTypeHelper.VideoItemInfo) data;
                    if (detailInfo.mId == info.mId) {
                        detailInfo.mIsSelected = true;
                    }
                }
            }
    }

    /**
     * 请求失败时结束刷新
     */
    private class ReadDataErrorListener extends VolleyResponseErrorListener {
        /**
         * Relies on the base listener's error handling, then stops the pull spinner so the list
         * can be pulled again.
         */
        public ReadDataErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            mGrid.onRefreshComplete();
        }
    }


    private class FavorVideoReadListener implements Response.Listener<JSONObject> {
        /**
         * The dialog and spinner are closed first, on every outcome. A nonzero result code shows
         * the server message and leaves the list untouched.
         */
        public void onResponse(final JSONObject response) {
            try {
                InformationBox.getInstance().dismissLoadingDialog();
                mGrid.onRefreshComplete();
                BaseCommDataParser dataParser = new BaseCommDataParser();
                int resultCode = dataParser.parse(response);
                if (resultCode != 0) {
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.request_data_fail)
                            + dataParser.getMessage());
                } else {
                    List<ItemViewTypeHelperManager.ItemViewData> datas = updateVideoData(response.getJSONObject("data"));
                    changeSelectStatus(datas);
                    // An empty page on a pull keeps the list and toasts "no more data". An empty
                    // first load clears the cache so the empty view shows.
                    if (datas.size() == 0) {
                        if (isLoadData) {
                            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));
                        } else {
                            //显示空布局
                            mFavorItemDatas.clear();
                        }
                    } else {
                        // The page advances only when rows arrive. For example, page 1 returns 20
                        // rows, so the next pull asks for page 2; if that is empty the counter
                        // stays at 2.
                        currentFavorPage++;
                        if (isLoadData) {
                            mFavorItemDatas.addAll(datas);
                        } else {
                            mFavorItemDatas.clear();
                            mFavorItemDatas.addAll(datas);
                        }
                    }
                    mGrid.setEmptyView(emptyTips);
                    showList(TYPE_FAVORITE, mFavorItemDatas);
                    // Reset after showList, which reads it to decide whether to scroll to the top.
                    isLoadData = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class PartVideoReadListener implements Response.Listener<JSONObject> {
        public void onResponse(final JSONObject response) {
            try {
                InformationBox.getInstance().dismissLoadingDialog();
                mGrid.onRefreshComplete();
                BaseCommDataParser dataParser = new BaseCommDataParser();
                int resultCode = dataParser.parse(response);
                if (resultCode != 0) {
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.request_data_fail)
                            + dataParser.getMessage());
                } else {
                    // Same flow as favourites, except the empty view is set only when the page is
                    // empty.
                    List<ItemViewTypeHelperManager.ItemViewData> datas = updateVideoData(response.getJSONObject("data"));
                    changeSelectStatus(datas);
                    if (datas.size() > 0) {
                        currentPartPage++;
                        if (isLoadData) {
                            mPartItemDatas.addAll(datas);
                        } else {
                            mPartItemDatas.clear();
                            mPartItemDatas.addAll(datas);
                        }
                    } else {
                        mGrid.setEmptyView(emptyTips);//显示空布局
                        if (isLoadData) {
                            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));
                        } else {
                            //显示空布局
                            mPartItemDatas.clear();
                        }
                    }

                    showList(TYPE_PART, mPartItemDatas);
                    isLoadData = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SearchVideoReadListener implements Response.Listener<JSONObject> {
        public void onResponse(final JSONObject response) {
            try {
                InformationBox.getInstance().dismissLoadingDialog();
                mGrid.onRefreshComplete();
                BaseCommDataParser dataParser = new BaseCommDataParser();
                int resultCode = dataParser.parse(response);
                if (resultCode != 0) {
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.request_data_fail)
                            + dataParser.getMessage());
                } else {
                    // The keyword is published to the shared search state only while the search
                    // tab is still current.
                    if (currentType == TYPE_SEARCH)
                        CompositeSearchContentFragment.setKeyWord(currentSearchKeyword);
                    List<ItemViewTypeHelperManager.ItemViewData> datas = updateSearchVideoData(response.getJSONObject("data"));
                    changeSelectStatus(datas);
                    if (datas.size() > 0) {
                        currentSearchPage++;
                        if (isLoadData) {
                            mSearchItemDatas.addAll(datas);
                        } else {
                            mSearchItemDatas.clear();
                            mSearchItemDatas.addAll(datas);
                        }
                    } else {
                        mGrid.setEmptyView(emptyTips);//显示空布局
                        if (isLoadData) {
                            // An exhausted pull disables pulling; a tab click or new search
                            // re-enables it.
                            mGrid.setPullToRefreshEnabled(false);
                            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));
                        } else {
                            //显示空布局
                            mSearchItemDatas.clear();
                        }
                    }
                    // Also disables pulling when the server reports no next page, even if this
                    // page had rows, so the last page is not requested twice.
                    if (!isSearchHasNext)
                        mGrid.setPullToRefreshEnabled(false);
                    showList(TYPE_SEARCH, mSearchItemDatas);
                    isLoadData = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置选择视频的回调
     */
    public void setChooseReleasePostDataCallback(
            ReleasePostFragment.ChooseReleasePostDataCallback chooseReleasePostDataCallback) {
        // Must be set before the complete button is pressed; otherwise setResult still finishes
        // the activity but delivers nothing.
        this.chooseReleasePostDataCallback = chooseReleasePostDataCallback;

    }

    /**
     * 选择视频监听器
     */
    public class ChooseVideoOnClickListener implements View.OnClickListener {

        public ChooseVideoOnClickListener(VarietyTypeAdapter adapter) {
        }

        @Override
        public void onClick(View view) {
            // The row view's tag holds its VideoItemInfo; a null tag makes the click do nothing.
            BeautyGroupVideoItemViewTypeHelper.VideoItemInfo viewData =
                    (BeautyGroupVideoItemViewTypeHelper.VideoItemInfo) view.getTag();
            if (viewData != null) {
                // At the limit, new picks are blocked but selected rows can still be deselected.
                // For example, with max 3 and 3 picked, tapping an unpicked row shows the dialog,
                // while tapping a picked one unpicks it.
                if (!viewData.mIsSelected && currentSelectPost.size() == maxSelectCount) {
                    ReleasePostFragment.showMaxSelectCountDialog(getActivity(), maxSelectCount);
                    return;
                }

                viewData.mIsSelected = !viewData.mIsSelected;
                if (viewData.mIsSelected) {
                    addSelectVideo(viewData);
                } else {
                    removeSelectVideo(viewData);
                }
                // Re-marks the whole visible list from the selection and redraws it, then updates
                // the button count.
                changeSelectStatus(mGridAdapter.getListData());
                mGridAdapter.notifyDataSetChanged();
                updateSelectCount();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                        "Click");
                reportData.appendParam("Click", "选择视频-选择视频");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * 返回已选择的视频并关闭页面
     */
    public void setResult() {
        // Hands over the live selection list and closes the activity even when no callback is set.
        if (chooseReleasePostDataCallback != null)
            chooseReleasePostDataCallback.selectDatas(currentSelectPost);
        getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        boolean res = false;
        // Back first closes the search overlay and consumes the event; otherwise the base fragment
        // decides.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            res = true;
        } else {
            res = super.onBackPressed();
        }

        return res;
    }


}
