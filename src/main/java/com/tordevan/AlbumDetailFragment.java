/*
 * Shows one album as a sticky-header list: an album base-info row first, then for each album item
 * a collect-reason row followed by that item's post, video or short-video row. loadData fetches
 * one page from "album/items" for the album id and current page number, clears and rebuilds the
 * three parallel lists on refresh, appends the parsed items, and then notifies the adapter.
 * Pull-to-refresh resets the page counter to 1, while load-more reuses it. A receiver registered
 * in onCreate and released in onDestroy closes the screen when this album is deleted and updates
 * the title and base info when it is edited.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.StickyListHeadersVarietyTypeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on state inherited from BeautyGroupListBaseFragment: the three row lists, the adapter,
 * the list view, the pull frame and the video player manager.
 */
public class AlbumDetailFragment extends BeautyGroupListBaseFragment {
    /**
     * Both type helpers are created lazily in getItemViewTypeHelperManager and are attached to
     * each base-info or reason row so the adapter can pick their layouts.
     */
    private ItemViewTypeHelperManager.ItemViewTypeHelper mAlbumBaseInfoTypeHelper = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mAlbumCollectReasonTypeHelper = null;
    /**
     * Page sent with the next request; it starts at 1, is reset to 1 by loadNewData, and advances
     * only after a response that carries at least one album item.
     */
    private int mCurrPageNo = 1;
    private String mAlbumId;
    private String mAlbumName;
    private NewCommonTitleBar mTitleBar;
    /**
     * Last successfully parsed base info; updateCollectReason copies its user name and the
     * receiver edits it in place, so the header row shows the new name once the adapter redraws.
     */
    private ItemViewTypeHelperManager.ItemViewData mAlbumBaseInfo = null;
    private AlbumDeleteBroadcast mAlbumDeleteBroadcast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album_detail, container, false);
        setRootView(v);
        initUI();
        // The response handler in loadData reads this flag and stops playback when it is false.
        isVisibleToUser = true;
        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments there is no album id to load, so the activity is finished and no
        // receiver is registered, which leaves mAlbumDeleteBroadcast null for onDestroy to check.
        if (bundle == null) {
            getActivity().finish();
        } else {
            mAlbumId = bundle.getString("albumId");
            mAlbumName = bundle.getString("albumName");

            mAlbumDeleteBroadcast = new AlbumDeleteBroadcast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_album_detail_delete_album");
            filter.addAction("action_album_detail_update_album");
            // Registered on the activity, so it must be unregistered there in onDestroy or the
            // activity leaks the receiver.
            getActivity().registerReceiver(mAlbumDeleteBroadcast, filter);
        }
    }

    /**
     * The list and bottom views are set up before the title and loading view are used, and the
     * first load passes isFirstIn=true so the loading view is shown.
     */
    private void initUI() {
        initBottomView();
        initVideoView();
        initList();
        initShortVideo();
        mTitleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_album_detail);
        mTitleBar.getTitle().setText(mAlbumName);

        mLoadingDataView.setTarget(mPtrFrameLayout);
        loadData(true, true);
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam param = new BaseFragment.ReportParam();
        param.mName = "albumDetail";
        return param;
    }

    @Override
    protected ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        // Built once and cached; the two album row types are added on top of the types the base
        // manager already registers.
        if (mTypeHelperManager == null) {
            mTypeHelperManager = super.getItemViewTypeHelperManager();

            mAlbumBaseInfoTypeHelper = new AlbumDetailAlbumBaseInfoTypeHelper(getActivity(), R.layout.album_detail_album_base_info_item);
            mTypeHelperManager.addType(mAlbumBaseInfoTypeHelper);

            mAlbumCollectReasonTypeHelper = new AlbumDetailCollectReasonTypeHelper(getActivity(), R.layout.album_detail_album_collect_reason_item);
            mTypeHelperManager.addType(mAlbumCollectReasonTypeHelper);
        }
        return mTypeHelperManager;
    }

    @Override
    protected void loadNewData() {
        super.loadNewData();

        // Clearing the load-full flag lets load-more run again after a previous refresh reached
        // the last page.
        mListHeadersListView.setLoadFull(false);
        // The page must be reset before loadData, because loadData builds the URL from mCurrPageNo
        // at call time.
        mCurrPageNo = 1;
        loadData(false, true);
    }

    @Override
    protected void loadMoreData() {
        super.loadMoreData();
        // No reset here; the request uses the page that the last non-empty response advanced to.
        loadData(false, false);
    }

    /**
     * isFirstIn only chooses whether the loading view is passed to the request; isRefresh decides
     * whether the lists are cleared and the base-info row rebuilt. First open calls (true, true),
     * pull-to-refresh (false, true), and load-more (false, false).
     */
    private void loadData(boolean isFirstIn, final boolean isRefresh) {
        // For album "42" on page 3 this gives "album/items?albumId=42&pageNo=3".
        String url = "album/items?albumId=" + mAlbumId + "&pageNo=" + mCurrPageNo;
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The refresh indicator is stopped before parsing so it also ends when parsing
                // throws.
                mPtrFrameLayout.refreshComplete();
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {
                        JSONObject data = response.getJSONObject("data");
                        boolean hasNext = data.getBoolean("hasNext");
                        String uploadImagePath = data.getString("domain.upload.img");
                        String productImagePath = data.getString("domain.product.img");

                        // Stays empty when "videoDomain" is missing or JSON null.
                        String videoDomain = "";
                        if (!data.isNull("videoDomain")) {
                            videoDomain = data.getString("videoDomain");
                        }
                        if (isRefresh) {
                            // All three lists are cleared together; each row appended below adds
                            // one entry to the header list and one to mListItemData, keeping them
                            // in step.
                            mStickyListHeadItemViewDatas.clear();
                            mContentItemViewData.clear();
                            mListItemData.clear();
                            //专辑基础信息
                            StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData baseInfoHead = new StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData();

                            AlbumDetailAlbumBaseInfoTypeHelper.AlbumBaseInfo baseInfo = updateAlbumBaseInfo(data);
                            baseInfo.mItemViewTypeHelper = mAlbumBaseInfoTypeHelper;
                            baseInfoHead.mItemViewData = baseInfo;
                            baseInfoHead.isSkip = true;
                            mContentItemViewData.add(baseInfo);
                            mStickyListHeadItemViewDatas.add(baseInfoHead);
                            // Non-post rows get a fresh comment item bound to the shared video
                            // player manager so that mListItemData grows with the header list.
                            mListItemData.add(new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
                        }

                        JSONArray albumItemsArray = data.getJSONArray("albumItems");
                        if (albumItemsArray != null && albumItemsArray.length() > 0) {
                            // An empty page leaves the counter unchanged, so the next load-more
                            // requests the same page again.
                            mCurrPageNo++;
                            for (int i = 0; i < albumItemsArray.length(); i++) {
                                JSONObject jsonObject = albumItemsArray.getJSONObject(i);

                                //收藏原因
                                StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData reasonHead = new StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData();
                                // The reason row takes its user name from mAlbumBaseInfo, which on
                                // a refresh was set earlier in this same response.
                                AlbumDetailCollectReasonTypeHelper.AlbumCollectReason reason = updateCollectReason(jsonObject);
                                reason.mItemViewTypeHelper = mAlbumCollectReasonTypeHelper;
                                reasonHead.mItemViewData = reason;
                                reasonHead.isSkip = true;
                                mContentItemViewData.add(reason);
                                mStickyListHeadItemViewDatas.add(reasonHead);
                                mListItemData.add(new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));

                                //专辑内容
                                JSONObject subjectJson = jsonObject.getJSONObject("subject");
                                String type = subjectJson.getString("showType");
                                String id = jsonObject.getString("id");
                                // showType picks the row builder: MIX and SHORT_VIDEO both use the
                                // choice-post builder, whose item data is itself added to
                                // mListItemData; VIDEO uses the course builder; any other type
                                // adds only the reason row above.
                                if (type.equals("MIX")) {
                                    // When isPostRepeatData reports this id, the content row is
                                    // skipped, but the reason row for the item has already been
                                    // added.
                                    if (!isPostRepeatData(id)) {
                                        StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData listHeadItemViewData = BeautyGroupChoiceFragment.updateChoicePostData(data, subjectJson, mViewTypeContent, mStickyHeaderTypeHelper, uploadImagePath, productImagePath, videoDomain, mVideoPlayerManager);
                                        mStickyListHeadItemViewDatas.add(listHeadItemViewData);
                                        mContentItemViewData.add(listHeadItemViewData.mItemViewData);
                                        mListItemData.add((BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData) listHeadItemViewData.mItemViewData);
                                    }

                                } else if (type.equals("VIDEO")) {
                                    if (!isVideoRepeatData(id)) {
                                        StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData listHeadItemViewData = BeautyGroupCourseFragment.updateData(subjectJson, videoDomain, productImagePath, uploadImagePath, mViewTypeOfVideo, mStickyHeaderTypeHelper);
                                        // A null result from the course builder skips only the
                                        // content row; the reason row stays.
                                        if (listHeadItemViewData == null) {
                                            continue;
                                        }
                                        mStickyListHeadItemViewDatas.add(listHeadItemViewData);
                                        mContentItemViewData.add(listHeadItemViewData.mItemViewData);
                                        mListItemData.add(new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
                                    }
                                } else if (type.equals("SHORT_VIDEO")) {
                                    if (!isPostRepeatData(id)) {
                                        StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData listHeadItemViewData = BeautyGroupChoiceFragment.updateChoicePostData(data, subjectJson, mViewTypeContent, mStickyHeaderTypeHelper, uploadImagePath, productImagePath, videoDomain, mVideoPlayerManager);
                                        mStickyListHeadItemViewDatas.add(listHeadItemViewData);
                                        mContentItemViewData.add(listHeadItemViewData.mItemViewData);
                                        mListItemData.add((BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData) listHeadItemViewData.mItemViewData);
                                    }
                                }
                            }
                        }

                        // On the last page the list is marked full so load-more stops, and one
                        // more list item is appended.
                        if (!hasNext) {
                            mListHeadersListView.setLoadFull(true);
                            mListItemData.add(new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
                        }

                        // Only on refresh, so when the list has header views the leading entry is
                        // inserted once per rebuild rather than once per page.
                        if (mListHeadersListView.getHeaderViewsCount() > 0 && isRefresh) {
                            mListItemData.add(0, new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
                        }


                        mStickyListHeadersAdapter.notifyDataSetChanged();
                        initListScrollState();
                        // If the fragment is not visible, any playback started by the new rows is
                        // stopped 200 ms later.
                        if (!isVisibleToUser) {
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoPlayerManager.stopAnyPlayback();
                                }
                            }, 200);
                        }
                    } else {
                        // When success is false the server message is shown as a toast and the
                        // lists are left as they were.
                        String msg = response.getString("msg");
                        InformationBox.getInstance().Toast(getActivity(), msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse error the adapter is still notified, so any rows appended before
                    // the failure become visible.
                    mStickyListHeadersAdapter.notifyDataSetChanged();
                }


            }
        }, null, new VolleyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The base listener's error handling runs first, then the refresh indicator is
                // stopped.
                super.onErrorResponse(error);
                mPtrFrameLayout.refreshComplete();
            }
        }, isFirstIn ? mLoadingDataView : null);
    }


    /* 专辑基本信息 */
    public AlbumDetailAlbumBaseInfoTypeHelper.AlbumBaseInfo updateAlbumBaseInfo(JSONObject jsonObject) {
        // Counts come from the page data object and the album fields from its nested "album"
        // object; the head icon is the upload domain, a slash and userHeadUrl, so domain "D" with
        // "u/1.png" gives "D/u/1.png". Any missing or mistyped field returns null, and
        // mAlbumBaseInfo is set only on success.
        AlbumDetailAlbumBaseInfoTypeHelper.AlbumBaseInfo baseInfo = null;
        try {
            String uploadDomain = jsonObject.getString("domain.upload.img");
            baseInfo = new AlbumDetailAlbumBaseInfoTypeHelper.AlbumBaseInfo();
            baseInfo.collectCount = jsonObject.getInt("collectCount");
            baseInfo.totalCount = jsonObject.getInt("totalCount");
            JSONObject album = jsonObject.getJSONObject("album");
            baseInfo.collect = album.getBoolean("collect");
            baseInfo.edit = album.getBoolean("edit");
            baseInfo.albumDesc = album.getString("desc");
            baseInfo.albumId = album.getInt("id");
            baseInfo.albumName = album.getString("name");
            baseInfo.coverUrl = album.getString("coverUrl");
            baseInfo.userHeadIcon = uploadDomain + "/" + album.getString("userHeadUrl");
            baseInfo.userId = album.getInt("userId");
            baseInfo.userName = album.getString("userNick");
            baseInfo.mItemViewTypeHelper = mAlbumBaseInfoTypeHelper;
            mAlbumBaseInfo = baseInfo;

        } catch (Exception e) {
            e.printStackTrace();
            baseInfo = null;
        }
        return baseInfo;
    }

    /* 收藏原因 */
    public AlbumDetailCollectReasonTypeHelper.AlbumCollectReason updateCollectReason(JSONObject jsonObject) {
        // Returns null on any exception, including when mAlbumBaseInfo has not been set yet, since
        // the cast and field read happen inside the try.
        AlbumDetailCollectReasonTypeHelper.AlbumCollectReason collectReason = null;
        try {
            collectReason = new AlbumDetailCollectReasonTypeHelper.AlbumCollectReason();
            collectReason.userName = ((AlbumDetailAlbumBaseInfoTypeHelper.AlbumBaseInfo) mAlbumBaseInfo).userName;
            collectReason.albumId = jsonObject.getInt("id");
            collectReason.collectReason = jsonObject.getString("collectReason");
            collectReason.mItemViewTypeHelper = mAlbumCollectReasonTypeHelper;
        } catch (Exception e) {
            e.printStackTrace();
            collectReason = null;
        }
        return collectReason;
    }

    @Override
    protected boolean isAreHeadersSticky() {
        // Header rows stay pinned while their section scrolls.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only when onCreate finished the activity for lack of arguments.
        if (mAlbumDeleteBroadcast != null) {
            getActivity().unregisterReceiver(mAlbumDeleteBroadcast);
        }
    }

    /**
     * Both actions act only when the "albumId" extra equals this fragment's album id.
     */
    private class AlbumDeleteBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_album_detail_delete_album".equals(action)) {
                String albumId = intent.getStringExtra("albumId");
                if (albumId.equals(mAlbumId)) {
                    // Deleting the shown album closes the whole host activity.
                    getActivity().finish();
                }

            } else if ("action_album_detail_update_album".equals(action)) {
                String albumId = intent.getStringExtra("albumId");
                if (albumId.equals(mAlbumId)) {
                    String name = intent.getStringExtra("name");
                    String desc = intent.getStringExtra("desc");
                    mAlbumName = name;
                    mTitleBar.getTitle().setText(mAlbumName);

                    // Before base info has been parsed only the title changes; otherwise the
                    // shared base-info object is edited and the adapter redraws the header row.
                    if (mAlbumBaseInfo != null) {
                        ((AlbumDetailAlbumBaseInfoTypeHelper.AlbumBaseInfo) mAlbumBaseInfo).albumName = name;
                        ((AlbumDetailAlbumBaseInfoTypeHelper.AlbumBaseInfo) mAlbumBaseInfo).albumDesc = desc;
                        mStickyListHeadersAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
