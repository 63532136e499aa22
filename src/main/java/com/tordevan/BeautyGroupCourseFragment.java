/*
 * Shows a paged list of video course posts, either the general course feed or, when created with a
 * tag name, a search of video posts carrying that tag. onCreateView reads the arguments, builds
 * the UI and requests page 1. Pull-to-refresh and load-more both go through loadData, and every
 * reply lands in onResponse. onResponse fills a horizontal banner header and turns each post into
 * a sticky list entry through updateData, skipping ids that are already listed. mCurPage and
 * mIsLoadNew are shared between the load methods and onResponse, which advances the page and
 * decides whether to replace the list or append to it.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.StickyListHeadersVarietyTypeAdapter;
import com.tordevan.base.ui.TagCloudView;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own Volley success listener, so every request made by loadData returns into
 * onResponse below; failures go to the inner ErrorListener.
 */
public class BeautyGroupCourseFragment extends BeautyGroupListBaseFragment implements Response.Listener<JSONObject> {
    private RecyclerView mCategoryRecyclerView;
    private CourseHeadAdapter mHeadAdapter;
    private View mCategoryHeadView;
    /**
     * loadNewData sets this to true and loadMoreData sets it to false. onResponse reads it to
     * choose between clearing the list and appending to it. The first load from onCreateView
     * leaves it at its default false, so that reply appends and moves mCurPage from 1 to 2.
     */
    private boolean mIsLoadNew;
    /**
     * Set only when the arguments hold "tagName". It becomes the title text and the tags query
     * parameter.
     */
    private String mSearchTagName;

    /**
     * The "tagName" argument key is what onCreateView checks to switch to tag mode. A fragment
     * built with the plain constructor shows the general course feed.
     */
    public static BeautyGroupCourseFragment newTagInstance(String tagName) {
        BeautyGroupCourseFragment fragment = new BeautyGroupCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tagName", tagName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_beauty_group_course, container, false);
        setRootView(v);
        Bundle bundle = getArguments();
        // Tag mode is decided again each time the view is created, from the arguments alone.
        if (bundle != null && bundle.containsKey("tagName")) {
            isTagFragment = true;
            mSearchTagName = bundle.getString("tagName");
        } else {
            isTagFragment = false;
        }

        initUI();
        // The first request shows the loading view and does not force a refresh, unlike the pull
        // and scroll loads.
        mCurPage = 1;
        loadData(false, true);

        return v;
    }

    /**
     * The base list views must exist before the loading view is pointed at mPtrFrameLayout. The
     * category header inflated here is not added to the list yet; onResponse adds it only once
     * banners arrive.
     */
    private void initUI() {
        initBottomView();
        initVideoView();
        initList();
        mLoadingDataView.setTarget(mPtrFrameLayout);

        NewCommonTitleBar titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.titleBar);
        if (isTagFragment) {
            titleBar.getTitle().setText(mSearchTagName);
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        mCategoryHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.video_header_view, null);
        mCategoryRecyclerView = (RecyclerView) mCategoryHeadView.findViewById(R.id.recyclerView_video_head);
        mCategoryRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mCategoryRecyclerView.setLayoutManager(linearLayoutManager);
        // The 10 dp gap between header items is converted to pixels for the current screen before
        // it is given to the decoration.
        int space = GlobalInfo.getInstance().dip2px(10);
        PostPublishImageProcessFragment.SpaceItemDecoration itemDecoration = new PostPublishImageProcessFragment.SpaceItemDecoration(space);
        mCategoryRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * The statistics name depends on the mode, so tag pages and the main course page are reported
     * separately.
     */
    @Override
    public ReportParam getStatisticalReportParam() {
        ReportParam reportParam = new ReportParam();
        if (isTagFragment) {
            reportParam.mName = "videoTagDetail";
        } else {
            reportParam.mName = "beautyGroupCourse";
        }
        return reportParam;
    }

    /**
     * Stops any inline video by clearing every video item's show flag through the shared static
     * helper.
     */
    @Override
    protected void updateBeautyGroupListVideo() {
        closeAllVideoShow(mStickyListHeadersAdapter);
    }

    @Override
    protected void loadNewData() {
        // Clearing the load-full flag lets load-more work again after an earlier reply reported no
        // next page. Page 1 together with mIsLoadNew makes the reply replace the whole list.
        super.loadNewData();
        mListHeadersListView.setLoadFull(false);
        mCurPage = 1;
        mIsLoadNew = true;
        loadData(true, false);
    }

    @Override
    protected void loadMoreData() {
        // Requests mCurPage as it stands, which the previous non-empty reply has already advanced
        // to the next unseen page.
        super.loadMoreData();
        mIsLoadNew = false;
        loadData(true, false);
    }

    public boolean isTagFragment() {
        return isTagFragment;
    }

    /**
     * Clears isVideoShow on VideoItem entries only and leaves other item types untouched. A null
     * adapter or an empty list does nothing, not even a notify.
     */
    public static void closeAllVideoShow(VarietyTypeAdapter adapter) {
        if (adapter != null) {
            List<ItemViewTypeHelperManager.ItemViewData> datas = adapter.getListData();
            if (datas != null && datas.size() > 0) {
                for (int i = 0; i < datas.size(); i++) {
                    ItemViewTypeHelperManager.ItemViewData ivd = datas.get(i);
                    if (ivd instanceof BeautyGroupCourseItemViewTypeHelper.VideoItem) {
                        ((BeautyGroupCourseItemViewTypeHelper.VideoItem) ivd).isVideoShow = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the guide is started on the video helper; nothing happens
        // while that helper is still null.
        if (isVisibleToUser) {
            if (mViewTypeOfVideo != null) {
                ((BeautyGroupCourseItemViewTypeHelper) mViewTypeOfVideo).startShowGuide();
            }
        }
    }

    /**
     * Returns true at the first VideoItem whose show flag is set. A null adapter, an empty list,
     * or a list with no playing item gives false.
     */
    public static boolean hasVideoShow(VarietyTypeAdapter adapter) {
        if (adapter != null) {
            List<ItemViewTypeHelperManager.ItemViewData> datas = adapter.getListData();
            if (datas != null && datas.size() > 0) {
                for (int i = 0; i < datas.size(); i++) {
                    ItemViewTypeHelperManager.ItemViewData ivd = datas.get(i);
                    if (ivd instanceof BeautyGroupCourseItemViewTypeHelper.VideoItem) {
                        if (((BeautyGroupCourseItemViewTypeHelper.VideoItem) ivd).isVideoShow) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The page size is fixed at 10. For example, page 3 of the general feed requests
     * "/beauty/index/courseV2?pageNo=3&pageSize=10". Tag mode swaps in the search path, with the
     * tag URL-encoded and results limited to video posts. The loading view is passed only when
     * isShowLoading is set, so refresh and load-more requests do not cover the list.
     */
    private void loadData(boolean isForcedRefresh, boolean isShowLoading) {
        String url = "/beauty/index/courseV2?pageNo=" + mCurPage + "&pageSize=10";
        if (isTagFragment) {
            url = "/beauty/searchV3?tags=" + URLEncoder.encode(mSearchTagName) + "&showType=VIDEO&pageNo=" + mCurPage + "&pageSize=10";
        }
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, BeautyGroupCourseFragment.this, null,
                new ErrorListener(getActivity()), true, isForcedRefresh, 0,
                isShowLoading ? mLoadingDataView : null);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Ending the refresh first means the pull indicator stops whether the reply succeeds,
        // fails to parse or carries an error code.
        refreshComplete();
        BaseCommDataParser baseParser = new BaseCommDataParser();
        // A non-zero parse result shows the server message as a toast and leaves the list and
        // mCurPage unchanged.
        if (baseParser.parse(response) != 0) {
            InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
        } else {
            try {
                JSONObject jsonObject = response.getJSONObject("data");
                boolean isHasNext = jsonObject.getBoolean("isHasNext");
                // With no next page the list is marked full, which blocks load-more until
                // loadNewData clears the flag.
                if (!isHasNext) {
                    mListHeadersListView.setLoadFull(true);
                }

                // These domains are prefixed to relative picture, video and product URLs when each
                // post is parsed. A missing key throws into the catch below before any post is
                // read.
                String videoDomain = jsonObject.getString("videoDomain");
                String productImgDomain = jsonObject.getString("domain.product.img");
                String uploadImgDomain = jsonObject.getString("domain.upload.img");
                BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo beautyGroupIndexBannerItemInfo
                        = BeautyGroupItemFragment.updateBannerData(jsonObject, null, productImgDomain);
                // Each reply that has banners builds a new header adapter. If the banner list is
                // null or empty, the previous adapter and header stay as they were.
                if (beautyGroupIndexBannerItemInfo != null && beautyGroupIndexBannerItemInfo.mAdvertisedImageList.size() > 0) {
                    mHeadAdapter = new CourseHeadAdapter(getActivity(), beautyGroupIndexBannerItemInfo.mAdvertisedImageList);
                    mHeadAdapter.setOnItemClickListener(new CourseHeadAdapter.OnItemClickListener() {
                        @Override
                        public void itemClick(int layoutPosition, VarietyHomeHeadItemViewTypeHelper.BannerImage bannerImage) {
                            UIHelper.goToVideoTagFragment(getActivity(), bannerImage.mLink);
                        }
                    });
                    mCategoryRecyclerView.setAdapter(mHeadAdapter);
                    // The header count check keeps repeated refreshes from adding the category
                    // header twice.
                    if (mListHeadersListView.getHeaderViewsCount() == 0) {
                        mListHeadersListView.addHeaderView(mCategoryHeadView);
                    }
                }

                JSONArray dataArrays = jsonObject.getJSONArray("posts");
                // An empty or missing page leaves the list and mCurPage as they were; only the
                // isHasNext check above has any effect.
                if (dataArrays != null && dataArrays.length() != 0) {
                    // Page trace: a refresh requests page 1 and then sets mCurPage to 2. A
                    // load-more of page 2 then moves it to 3. Clearing happens before the
                    // duplicate check, so refreshed posts are not dropped as repeats of the old
                    // list.
                    if (mIsLoadNew) {
                        mStickyListHeadItemViewDatas.clear();
                        mContentItemViewData.clear();
                        mCurPage = 2;
                    } else {
                        // The page is advanced before the posts are parsed, so it moves on even if
                        // a post later throws.
                        mCurPage++;
                    }

                    for (int i = 0; i < dataArrays.length(); i++) {
                        JSONObject JsonInfo = dataArrays.getJSONObject(i);
                        String id = JsonInfo.getString("id");
                        // Posts already shown are skipped, for example when items shift between
                        // pages while the user scrolls.
                        if (isRepeatData(id)) {
                            continue;
                        }

                        StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData viewData = updateData(JsonInfo, videoDomain, productImgDomain,
                                uploadImgDomain, mViewTypeOfVideo, mStickyHeaderTypeHelper);
                        // A post that fails to parse comes back as null and is dropped alone; the
                        // rest of the page is still added.
                        if (viewData != null) {
                            mStickyListHeadItemViewDatas.add(viewData);
                            mContentItemViewData.add(viewData.mItemViewData);
                        }
                    }
                    mStickyListHeadersAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mStickyListHeadersAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Scans every loaded entry linearly and compares the string id with mId written as a string.
     * Each entry's item data must be a VideoItem, as updateData produces. Anything else throws a
     * ClassCastException, which is caught by onResponse.
     */
    private boolean isRepeatData(String id) {
        boolean isRepeat = false;
        for (StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData stickyListHeadItemViewData : mStickyListHeadItemViewDatas) {
            BeautyGroupCourseItemViewTypeHelper.VideoItem videoItem = (BeautyGroupCourseItemViewTypeHelper.VideoItem) stickyListHeadItemViewData.mItemViewData;
            if (id.equals("" + videoItem.mId)) {
                isRepeat = true;
                break;
            }
        }

        return isRepeat;
    }

    /**
     * Builds one sticky list entry from a post object: a VideoItem body plus a head from
     * BeautyGroupChoiceFragment.updatePostItemHead. It uses only its arguments and keeps no state,
     * so it can be called statically.
     */
    public static StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData updateData(JSONObject jsonInfo, String videoDomain, String productImgDomain, String uploadImgDomain,
                                                                                            ItemViewTypeHelperManager.ItemViewTypeHelper itemViewTypeHelper, ItemViewTypeHelperManager.ItemViewTypeHelper headViewTypeHelper) {
        StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData viewData = new StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData();
        // Any missing required field or bad number throws, and parsing stops at that point; null is
        // then returned. "pictures" and "products" may be absent or null, but "videos", "floors"
        // and "tags" must be present.
        try {
            BeautyGroupCourseItemViewTypeHelper.VideoItem videoItem = new BeautyGroupCourseItemViewTypeHelper.VideoItem();
            videoItem.mId = jsonInfo.getInt("id");
            videoItem.mShowType = jsonInfo.getString("showType");
            videoItem.userName = jsonInfo.getString("nickname");
            videoItem.userId = jsonInfo.getInt("userId");

            videoItem.mIsLike = jsonInfo.getBoolean("click");
            videoItem.mLikeCount = jsonInfo.getInt("like");

            // Only the first picture is used. A relative URL gets the upload domain, so "a/b.jpg"
            // with domain D becomes "D/a/b.jpg", while values starting with "http" are kept as
            // they are.
            if (!jsonInfo.isNull("pictures") && jsonInfo.getJSONArray("pictures").length() > 0) {
                JSONObject pictureJsonInfo = jsonInfo.getJSONArray("pictures").getJSONObject(0);
                videoItem.mImageUrl = pictureJsonInfo.getString("pictureUrl");
                if (!videoItem.mImageUrl.startsWith("http")) {
                    videoItem.mImageUrl = uploadImgDomain + "/" + pictureJsonInfo.getString("pictureUrl");
                }
                videoItem.mImageWidth = pictureJsonInfo.getInt("width");
                videoItem.mImageHeight = pictureJsonInfo.getInt("height");
            }

            JSONArray videoJsonArray = jsonInfo.getJSONArray("videos");
            // Only the first video is used. An empty array leaves mVideoId and mVideoUrl at their
            // defaults while the post is still built.
            if (videoJsonArray.length() > 0) {
                JSONObject videoJsonInfo = videoJsonArray.getJSONObject(0);
                videoItem.mVideoId = videoJsonInfo.getInt("videoId");
                String videoUrl = videoJsonInfo.getJSONObject("video").getString("videoUrl");
                if (!videoUrl.startsWith("http")) {
                    videoItem.mVideoUrl = videoDomain + "/" + videoUrl;
                } else {
                    videoItem.mVideoUrl = videoUrl;
                }
            }
            videoItem.mVideoName = jsonInfo.getString("postTitle");

            // The poster's id and the post id go into each listed product's CPS info below.
            int posterUserId = jsonInfo.getInt("userId");
            List<BeautyGroupCourseItemViewTypeHelper.VideoProductItem> videoProductItems = new ArrayList<BeautyGroupCourseItemViewTypeHelper.VideoProductItem>();
            if (!jsonInfo.isNull("products")) {
                JSONArray productJsonArray = jsonInfo.getJSONArray("products");
                for (int j = 0; j < productJsonArray.length(); j++) {
                    JSONObject productJsonInfo = productJsonArray.getJSONObject(j);
                    BeautyGroupCourseItemViewTypeHelper.VideoProductItem videoProductItem = new BeautyGroupCourseItemViewTypeHelper.VideoProductItem();
                    videoProductItem.mProductId = productJsonInfo.getInt("productId");
                    String image = productJsonInfo.getString("cover");
                    if (!image.startsWith("http")) {
                        videoProductItem.mImageUrl = productImgDomain + "/" + image;
                    } else {
                        videoProductItem.mImageUrl = image;
                    }
                    videoProductItem.mBrief = productJsonInfo.getString("name");

                    if (!productJsonInfo.isNull("brandName")) {
                        videoProductItem.mBrandName = productJsonInfo.getJSONObject("brandName").getString("name");
                    } else {
                        videoProductItem.mBrandName = "";
                    }

                    // The price string is parsed as a float and cut toward zero, so "129.90"
                    // becomes 129. A non-numeric price throws, and the whole post becomes null.
                    videoProductItem.mPrice = (int) (Float.parseFloat(productJsonInfo.getString("price")));
                    // Only products with a display time in the video are listed
                    if (!productJsonInfo.isNull("displayTimeInVideo")) {
                        videoProductItem.mDisplayTimeInVideo = productJsonInfo.getInt("displayTimeInVideo");
                        // A display time of 0 is treated like a missing one, so the product is
                        // skipped.
                        if (videoProductItem.mDisplayTimeInVideo == 0) {
                            continue;
                        }

                        videoProductItem.mCPSInfo = new CommentDetailProductItemViewTypeHelper.CPSInfo(true, posterUserId, videoItem.mId);
                        videoProductItems.add(videoProductItem);
                    }
                }
            }
            videoItem.mVideoProductItems = videoProductItems;

            // Each floor keeps only the poster name and the content. mCommentNum comes from the
            // separate "comment" count, not from the number of floors.
            JSONArray floorsJsonArray = jsonInfo.getJSONArray("floors");
            List<CommentDetailReplyContentItemViewTypeHelper.CommentReplyItem> commentReplyItems = new ArrayList<CommentDetailReplyContentItemViewTypeHelper.CommentReplyItem>();
            for (int j = 0; j < floorsJsonArray.length(); j++) {
                JSONObject floorJSONOnject = floorsJsonArray.getJSONObject(j);
                CommentDetailReplyContentItemViewTypeHelper.CommentReplyItem commentReplyItem = new CommentDetailReplyContentItemViewTypeHelper.CommentReplyItem();
                commentReplyItem.mPosterName = floorJSONOnject.getString("name");
                commentReplyItem.mContent = floorJSONOnject.getString("content");
                commentReplyItems.add(commentReplyItem);
            }
            videoItem.mCommentItems = commentReplyItems;
            videoItem.mCommentNum = jsonInfo.getInt("comment");

            // Every tag needs an integer id and a name; one bad tag throws, and the whole post is
            // discarded.
            JSONArray tagJsonArray = jsonInfo.getJSONArray("tags");
            List<TagCloudView.TagItem> tags = new ArrayList<TagCloudView.TagItem>();
            for (int j = 0; j < tagJsonArray.length(); j++) {
                JSONObject tagJsonInfo = tagJsonArray.getJSONObject(j);
                TagCloudView.TagItem tag = new TagCloudView.TagItem();
                tag.mId = tagJsonInfo.getInt("id");
                tag.mName = tagJsonInfo.getString("name");
                tags.add(tag);
            }
            videoItem.mVideoTagItems = tags;

            videoItem.mIsCollect = jsonInfo.getBoolean("collect");
            videoItem.mCollectNum = jsonInfo.getInt("collectNum");
            // Attaching the helper here lets the adapter pick the video row type for this item.
            videoItem.mItemViewTypeHelper = itemViewTypeHelper;

            viewData.mItemViewData = videoItem;
            viewData.mStickyHeadData = BeautyGroupChoiceFragment.updatePostItemHead(null, jsonInfo, uploadImgDomain, headViewTypeHelper);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return viewData;
    }

    /**
     * Adapter for the horizontal banner row in the list header. It holds the banner list passed
     * in, not a copy. Clicks are forwarded to the listener that onResponse sets, which opens the
     * video tag screen with the banner's link.
     */
    public static class CourseHeadAdapter extends RecyclerView.Adapter<CourseHeadAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private OnItemClickListener mOnItemClickListener;
        private List<VarietyHomeHeadItemViewTypeHelper.BannerImage> mBannerImages;
        private Point imageSize;
        private Context mContext;

        public CourseHeadAdapter(Context context, List<VarietyHomeHeadItemViewTypeHelper.BannerImage> banners) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
            mBannerImages = banners;
        }

        public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(mInflater.inflate(R.layout.video_header_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            final VarietyHomeHeadItemViewTypeHelper.BannerImage bannerImage = mBannerImages.get(position);
            // Images are drawn at a fixed square size with rounded corners and a placeholder
            // color. A banner with an empty name hides its label rather than showing blank text.
            ImageLoaderUtils.loadImage(bannerImage.mImageUrl, viewHolder.imageView, getImageSize(), ImageLoaderUtils.initRoundedOptions(R.color.default_image_color, 25));
            if (TextUtils.isEmpty(bannerImage.mName)) {
                viewHolder.name.setVisibility(View.GONE);
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText(bannerImage.mName);
            }

            // The click is recorded for statistics under a fixed label before it is forwarded. The
            // position captured at bind time is what gets passed as layoutPosition.
            viewHolder.imageView.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics("美妆圈教程-头部类别") {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.itemClick(position, bannerImage);
                    }
                }
            });
        }

        /**
         * The 62 dp square size is computed once and then shared by every bound item.
         */
        private Point getImageSize() {
            if (imageSize == null) {
                int len = GlobalInfo.getInstance().dip2px(62);
                imageSize = new Point(len, len);
            }
            return imageSize;
        }

        @Override
        public long getItemId(int position) {
            // The adapter position serves as the item id.
            return position;
        }

        @Override
        public int getItemCount() {
            // Calling this with a null banner list throws, so the constructor needs a non-null
            // list.
            return mBannerImages.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView name;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.text_name);
            }
        }

        public interface OnItemClickListener {
            void itemClick(int layoutPosition, VarietyHomeHeadItemViewTypeHelper.BannerImage bannerImage);
        }
    }

    /**
     * Ends the pull-to-refresh state on network failure as well, just as onResponse does on
     * success, then hands the error to the base listener.
     */
    private class ErrorListener extends VolleyResponseErrorListener {
        public ErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            refreshComplete();
            super.onErrorResponse(error);
        }
    }
}
