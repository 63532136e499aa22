/*
 * Shows one category of beauty-group posts in a pull-to-refresh list that loads one page at a time
 * from the "beauty/search" endpoint. onCreateView reads the category and show type from the
 * arguments, and initUI sets up the list and adapter. initUI starts a first load only when no
 * child categories were passed. Each response reaches onResponse, which gives the "data" object to
 * the static updateData; that method builds an optional banner item and then one row item per
 * post, picking the video, comment or follow parser by showType and by whether a follow helper is
 * given. The refresh listener, loadData and onResponse share mCurPage and mIsLoadNew: a pull from
 * the top asks for page 1 and replaces the list, and a pull from the bottom asks for the page
 * after the last one loaded and appends it.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.BeautyGroupVideoItemViewTypeHelper.VideoItemInfo;
import com.tordevan.base.Debuger;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeautyGroupItemFragment extends BaseFragment implements Response.Listener<JSONObject> {
    /**
     * The category id that loadData puts into the request URL; onCreateView sets it to the same
     * "categoryId" argument as mParentCategoryId.
     */
    private int mCategoryId; // 帖子类别
    private int mParentCategoryId; // 帖子类别
    /**
     * The page number sent as pageNo. After a successful load it holds the next page to ask for,
     * so a bottom pull can use it as it is.
     */
    private int mCurPage = 1;
    private String mShowType = "";
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    /**
     * When true, the next non-empty response replaces the list and sets the page to 2; when false,
     * it is appended and the page moves on by one. It stays false after a bottom pull until the
     * next top pull or initial load.
     */
    private boolean mIsLoadNew = true;
    private VarietyTypeAdapter mAdapter = null;

    /**
     * The helpers are created lazily in getItemViewTypeHelperManager and passed to updateData, so
     * each parsed item points at the helper that renders it.
     */
    private ItemViewTypeHelper mViewTypeOfBanner; //轮播图
    private ItemViewTypeHelper mViewTypeOfVideo = null;
    private ItemViewTypeHelper mViewTypeOfComment = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;

    /**
     * The children list is cast to Serializable for the Bundle, so at runtime it must be a list
     * implementation that is Serializable, or the cast throws ClassCastException.
     */
    public static BeautyGroupItemFragment newInstance(int categoryId, String showType, List<BeautyGroupMainFragmentOld.CategoryItem> children, int subCategoryId) {
        BeautyGroupItemFragment fragment = new BeautyGroupItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("showType", showType);
        bundle.putInt("categoryId", categoryId);
        bundle.putSerializable("children", (Serializable) children);
        bundle.putInt("subCategoryId", subCategoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor and restores the Bundle
     * that newInstance set, so state must travel in the arguments and not through constructor
     * parameters.
     */
    public BeautyGroupItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beauty_group_item, container, false);
        setRootView(view);
        Bundle bundle = getArguments();
        mParentCategoryId = bundle.getInt("categoryId");
        mCategoryId = mParentCategoryId;
        mShowType = bundle.getString("showType");
        int subCategoryId = bundle.getInt("subCategoryId");
        // This is an unchecked cast back from the Serializable stored by newInstance; it may be
        // null if no "children" entry was stored.
        List<BeautyGroupMainFragmentOld.CategoryItem> categoryItems = (List<BeautyGroupMainFragmentOld.CategoryItem>) bundle.getSerializable("children");
        initUI(categoryItems, subCategoryId);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCurPage = 1;
    }

    private void initUI(List<BeautyGroupMainFragmentOld.CategoryItem> categoryItems,int subCategoryId) {
        mPullRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.list_content);
        mListView = mPullRefreshListView.getRefreshableView();

        // Both directions force a refresh. A top pull restarts at page 1 in replace mode; a bottom
        // pull leaves mCurPage as onResponse last set it, so it requests the following page.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPullRefreshListView.hasPullFromTop()) {
                    mIsLoadNew = true;
                    mCurPage = 1;
                    loadData(true);
                } else {
                    mIsLoadNew = false;
                    loadData(true);
                }
            }
        });

        // Building the helper manager here also fills the three helper fields that onResponse
        // passes to updateData, so this must run before any response arrives. The adapter starts
        // with an empty list.
        mAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), new ArrayList<ItemViewTypeHelperManager.ItemViewData>());
        mListView.setAdapter(mAdapter);

        // The automatic first load happens only for a category with no children; otherwise nothing
        // is requested until the user pulls. The top indicator is shown first, so refreshComplete
        // can clear it when the response or error comes back.
        if (categoryItems == null || categoryItems.size() == 0) {
            if (mPullRefreshListView != null) {
                mPullRefreshListView.setTopRefreshing();
            }
            mIsLoadNew = true;
            mCurPage = 1;
            loadData(false);
        }
    }

    private void loadData(boolean isForcedRefresh) {
        // Page size is fixed at 20 and keyword is always empty. For example, mCurPage 2,
        // mCategoryId 5 and mShowType "VIDEO" give
        // "beauty/search?pageNo=2&pageSize=20&categoryId=5&keyword=&showType=VIDEO". Locale.US
        // keeps the digits ASCII whatever the device locale is.
        String subUrl = String.format(Locale.US, "beauty/search?pageNo=%d&pageSize=%d&categoryId=%d&keyword=%s&showType=%s", mCurPage, 20, mCategoryId, "", mShowType);
        // The fragment itself receives successful JSON in onResponse; failures go to
        // ErrorListener. isForcedRefresh is passed on as the last argument.
        PostRequestHelper.postJsonInfo(Request.Method.GET, subUrl, BeautyGroupItemFragment.this, null, new BeautyGroupItemFragment.ErrorListener(getActivity()), true, isForcedRefresh);
    }

    /**
     * Built once and reused, with types added in the order banner, comment, video; the manager has
     * no follow type, matching the null follow helper that onResponse passes.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfBanner = new BeautyGroupIndexBannerItemViewTypeHelper(getActivity(), R.layout.beauty_group_index_banner);
            mTypeHelperManager.addType(mViewTypeOfBanner);
            mViewTypeOfComment = new BeautyGroupIndexCommentItemViewTypeHelper(getActivity(), R.layout.beauty_group_index_comment, true);
            mTypeHelperManager.addType(mViewTypeOfComment);
            mViewTypeOfVideo = new BeautyGroupVideoItemViewTypeHelper(getActivity(), R.layout.beauty_group_video_list_item);
            mTypeHelperManager.addType(mViewTypeOfVideo);
        }
        return mTypeHelperManager;
    }

    /**
     * Stops the pull-to-refresh indicator before the base class handles the error, so a failed
     * request does not leave the list spinning.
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

    /**
     * Only finishes a refresh that is in progress, so it can be called from both success and error
     * paths without effect when nothing is refreshing.
     */
    private void refreshComplete() {
        if (mPullRefreshListView != null && mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Needs "domain.upload.img", "domain.product.img" and "posts"; if any is missing the exception
     * is caught and an empty list is returned. A post whose parser returns null is skipped, so one
     * malformed post does not drop the others, but a failure while reading the posts array ends
     * the loop and returns the items built so far.
     */
    public static List<ItemViewTypeHelperManager.ItemViewData> updateData(JSONObject data, ItemViewTypeHelper mViewTypeOfBanner, ItemViewTypeHelper mViewTypeOfComment, ItemViewTypeHelper mViewTypeOfVideo, ItemViewTypeHelper mViewTypeOfFollow) {
        List<ItemViewTypeHelperManager.ItemViewData> dataList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try {

            String imgDomain = data.getString("domain.upload.img");
            String productImgDomain = data.getString("domain.product.img");
            JSONArray postsArray = data.getJSONArray("posts");
//********************轮播图
            BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo bannerItemInfo = updateBannerData(data, mViewTypeOfBanner, productImgDomain);
            if (bannerItemInfo != null) {
                dataList.add(bannerItemInfo);
            }
//********************轮播图 end
//********************post
            for (int i = 0; i < postsArray.length(); ++i) {
                JSONObject post = postsArray.getJSONObject(i);
                // getStringFromJson gives "" for an absent or null showType, so such a post
                // matches no branch and is skipped in non-follow mode.
                String showType = getStringFromJson(post, "showType");
                // With no follow helper, VIDEO posts become video items, SHOW_ORDER and MIX posts
                // become comment items, and every other showType is left out. With a follow
                // helper, every post is parsed as a follow item whatever its showType.
                if (mViewTypeOfFollow == null) {
                    if (showType.equals("VIDEO")) {
                        VideoItemInfo videoItemInfo = updateVideoData(post, mViewTypeOfVideo, imgDomain);
                        if (videoItemInfo != null) {
                            dataList.add(videoItemInfo);
                        }
                    } else {
                        if (showType.equals("SHOW_ORDER") || showType.equals("MIX")) {
                            BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo commentItemInfo = updatePostData(post, mViewTypeOfComment, imgDomain);
                            if (commentItemInfo != null) {
                                dataList.add(commentItemInfo);
                            }
                        }
                    }
                } else {
                    BeautyGroupIndexFollowItemViewTypeHelper.BeautyGroupFollowInfo followInfo = updateFollowInfo(post, mViewTypeOfFollow, imgDomain, productImgDomain);
                    if (followInfo != null) {
                        dataList.add(followInfo);
                    }
                }
            }
//********************post end
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns an item whenever "banners" exists, even one with zero images for an empty array.
     * Returns null if "banners" is missing or any entry fails to parse, so one bad banner drops
     * all of them.
     */
    public static BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo updateBannerData(JSONObject data, ItemViewTypeHelper viewTypeOfBanner, String productImgDomain) {
        BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo bannerItemInfo = null;
        //********************轮播图
        try {
            JSONArray banners = data.getJSONArray("banners");
            bannerItemInfo = new BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo();
            bannerItemInfo.mItemViewTypeHelper = viewTypeOfBanner;
            for (int i = 0; i < banners.length(); ++i) {
                JSONObject banner = banners.getJSONObject(i);
                VarietyHomeHeadItemViewTypeHelper.BannerImage image = new VarietyHomeHeadItemViewTypeHelper.BannerImage();
                image.mType = getStringFromJson(banner, "systemType");
                // The product image domain and the relative path are joined with "/": domain "D"
                // and imgURL "a/b.jpg" give "D/a/b.jpg"; a null imgURL gives "D/".
                image.mImageUrl = productImgDomain + "/" + getStringFromJson(banner, "imgURL");
                image.mLink = getStringFromJson(banner, "link");
                image.mName = getStringFromJson(banner, "name");
                // Only banners whose systemType JumpUtil recognises are kept; the rest are parsed
                // but not shown.
                if (JumpUtil.isSystemTypeExist(image.mType)) {
                    bannerItemInfo.mAdvertisedImageList.add(image);
                    Debuger.printfLog(image.mImageUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bannerItemInfo = null;
        }
        //********************轮播图 end
        return bannerItemInfo;
    }

    /**
     * postId, userId, browse, postCommentNum, hasVote, hasVideo, hasProduct and pictureUrlList are
     * required; if any is missing or of the wrong type the whole post gives null. categoryId and
     * realBuy are optional.
     */
    public static BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo updatePostData(JSONObject post, ItemViewTypeHelper viewTypeOfComment, String imgDomain) {
        BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo commentItemInfo = null;
        try {
            commentItemInfo = new BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo();
            commentItemInfo.mItemViewTypeHelper = viewTypeOfComment;
            commentItemInfo.mCommentId = post.getInt("postId");
            commentItemInfo.mUserId = post.getInt("userId");
            if (!post.isNull("categoryId")) {
                commentItemInfo.mCategoryId = post.getInt("categoryId");
            }
            commentItemInfo.mTitle = getStringFromJson(post, "title");
            commentItemInfo.mBrief = getStringFromJson(post, "content");
            commentItemInfo.mPosterName = getStringFromJson(post, "userName");
            commentItemInfo.mUserGrade = getStringFromJson(post, "gradeDesc");
            commentItemInfo.mPosterPicture = getStringFromJson(post, "userHeadIcon");
            commentItemInfo.mReplyTime = getStringFromJson(post, "replyTime");
            commentItemInfo.mReplyUserName = getStringFromJson(post, "replyUserName");
            commentItemInfo.mPostPriority = getStringFromJson(post, "postPriority");
            commentItemInfo.mVisitedNumber = post.getInt("browse");
            commentItemInfo.mRepliedNumber = post.getInt("postCommentNum");
            commentItemInfo.mShowType = getStringFromJson(post, "showType");
            commentItemInfo.mHasVote = post.getBoolean("hasVote");
            commentItemInfo.mHasVideo = post.getBoolean("hasVideo");
            commentItemInfo.mHasProduct = post.getBoolean("hasProduct");
            commentItemInfo.mPostType = getStringFromJson(post, "postType");
            // mImageDomain is assigned on the class, not on this item, so all comment items share
            // it and the latest parsed post sets its value.
            BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo.mImageDomain = imgDomain;
            if (!post.isNull("realBuy")) {
                commentItemInfo.mIsBoughtComment = post.getInt("realBuy");
                // Any non-zero realBuy replaces the postPriority read above with "BOUGHT".
                if (commentItemInfo.mIsBoughtComment != 0) {
                    commentItemInfo.mPostPriority = "BOUGHT";
                }
            }
            // mImages keeps the relative pictureUrl values, while the second pass below builds
            // models whose src already includes imgDomain. A picture with no width or height makes
            // the second pass fail, so the item becomes null even though mImages was already
            // filled.
            JSONArray jsonImageArray = post.getJSONArray("pictureUrlList");
            for (int j = 0; j < jsonImageArray.length(); j++) {
                JSONObject json = jsonImageArray.getJSONObject(j);
                String imageUrl = json.getString("pictureUrl");
                commentItemInfo.mImages.add(imageUrl);
            }

            List<CommentGridItemViewTypeHelper.ImageModel> imageModels = new ArrayList<CommentGridItemViewTypeHelper.ImageModel>();

            for (int j = 0; j < jsonImageArray.length(); j++) {
                JSONObject json = jsonImageArray.getJSONObject(j);
                CommentGridItemViewTypeHelper.ImageModel model = new CommentGridItemViewTypeHelper.ImageModel();
                model.imgHeight = json.getInt("height");
                model.imgWidth = json.getInt("width");
                model.src = imgDomain + "/" + json.getString("pictureUrl");
                imageModels.add(model);
            }

            commentItemInfo.mImageModels = imageModels;
        } catch (Exception e) {
            e.printStackTrace();
            commentItemInfo = null;
        }
        return commentItemInfo;
    }

    /**
     * Needs postId, browse, postCommentNum and pictureUrlList, and each picture must have an int
     * "cover"; any failure returns null. title goes to mBrief and content to mDetail.
     */
    public static VideoItemInfo updateVideoData(JSONObject post, ItemViewTypeHelper viewTypeOfVideo, String imgDomain) {
        VideoItemInfo videoItemInfo = null;
        try {
            videoItemInfo = new VideoItemInfo();
            videoItemInfo.mItemViewTypeHelper = viewTypeOfVideo;
            videoItemInfo.mId = post.getInt("postId");
            videoItemInfo.mBrief = getStringFromJson(post, "title");
            videoItemInfo.mDetail = getStringFromJson(post, "content");
            videoItemInfo.mVisitedNumber = post.getInt("browse");
            videoItemInfo.mRepliedNumber = post.getInt("postCommentNum");
            videoItemInfo.mCategoryName = getStringFromJson(post, "categoryName");
            JSONArray jsonImageArray = post.getJSONArray("pictureUrlList");
            for (int j = 0; j < jsonImageArray.length(); j++) {
                JSONObject json = jsonImageArray.getJSONObject(j);
                // When several pictures have cover 1, the last one wins; when none has, mImageUrl
                // keeps whatever VideoItemInfo starts with.
                if (json.getInt("cover") == 1) {
                    videoItemInfo.mImageUrl = getStringFromJson(json, "pictureUrl");
                }
            }
            videoItemInfo.mReplyTime = getStringFromJson(post, "replyTime");
            videoItemInfo.mReplyUserName = getStringFromJson(post, "replyUserName");
            // A class-wide domain shared by all video items; it is set on each successful parse.
            VideoItemInfo.mImageDomain = imgDomain;
        } catch (Exception e) {
            e.printStackTrace();
            videoItemInfo = null;
        }
        return videoItemInfo;
    }

    /**
     * Fills a follow item from the post. Here the reply time comes from "commentTime", and
     * "products", "postVideos", "pictureUrlList", "parentId" and "read" are all required, so a
     * post without any of them gives null.
     */
    public static BeautyGroupIndexFollowItemViewTypeHelper.BeautyGroupFollowInfo updateFollowInfo(JSONObject post, ItemViewTypeHelper viewTypeOfFollow, String imgDomain, String productImgDomain) {
        BeautyGroupIndexFollowItemViewTypeHelper.BeautyGroupFollowInfo commentItemInfo = null;
        try {
            commentItemInfo = new BeautyGroupIndexFollowItemViewTypeHelper.BeautyGroupFollowInfo();
            commentItemInfo.mItemViewTypeHelper = viewTypeOfFollow;
            commentItemInfo.mCommentId = post.getInt("postId");
            commentItemInfo.mParentId = post.getInt("parentId");
            commentItemInfo.mUserId = post.getInt("userId");
            if (!post.isNull("categoryId")) {
                commentItemInfo.mCategoryId = post.getInt("categoryId");
            }
            commentItemInfo.mTitle = getStringFromJson(post, "title");
            commentItemInfo.mBrief = getStringFromJson(post, "content");
            commentItemInfo.mPosterName = getStringFromJson(post, "userName");
            commentItemInfo.mUserGrade = getStringFromJson(post, "gradeDesc");
            commentItemInfo.mPosterPicture = getStringFromJson(post, "userHeadIcon");
            commentItemInfo.mReplyTime = getStringFromJson(post, "commentTime");
            commentItemInfo.mReplyUserName = getStringFromJson(post, "replyUserName");
            commentItemInfo.mReplyTitle = getStringFromJson(post, "parentPostTitle");
            commentItemInfo.mPostPriority = getStringFromJson(post, "postPriority");
            commentItemInfo.mVisitedNumber = post.getInt("browse");
            commentItemInfo.mRepliedNumber = post.getInt("postCommentNum");
            commentItemInfo.mShowType = getStringFromJson(post, "showType");
            commentItemInfo.mHasVote = post.getBoolean("hasVote");
            commentItemInfo.mHasVideo = post.getBoolean("hasVideo");
            commentItemInfo.mHasProduct = post.getBoolean("hasProduct");
            commentItemInfo.mPostType = getStringFromJson(post, "postType");
            // This cover URL is a default; it is replaced by the first video's pictureUrl whenever
            // postVideos has an entry.
            commentItemInfo.mVideoImageUrl = getStringFromJson(post, "coverUrl");
            commentItemInfo.mCategoryName = getStringFromJson(post, "categoryName");
            commentItemInfo.mIsRead = post.getBoolean("read");
            if (!post.isNull("parentShowType")) {
                commentItemInfo.mParentShowType = getStringFromJson(post, "parentShowType");
            }
            JSONArray products = post.getJSONArray("products");
            if (products != null && products.length() > 0) {
                for (int j = 0; j < products.length(); ++j) {
                    JSONObject productJson = products.getJSONObject(j);
                    ProductItemBaseViewTypeHelper.ProductInfoItemData infoItemData = new ProductItemBaseViewTypeHelper.ProductInfoItemData();
                    infoItemData.mBrief = productJson.getString("name");
                    infoItemData.mProductId = productJson.getInt("id");
                    infoItemData.mPrice = productJson.getInt("price");
                    JSONArray jsonArray = productJson.getJSONArray("pictureUrlList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Only the first picture of each product is used, prefixed with the
                        // product image domain, not the upload image domain.
                        infoItemData.mImageUrl = productImgDomain + "/" + jsonArray.getString(0);
                    }
                    commentItemInfo.mProductInfos.add(infoItemData);
                }
            }
            JSONArray postVideos = post.getJSONArray("postVideos");
            if (postVideos != null && postVideos.length() > 0) {
                // Only the first attached video is read. For a VIDEO post its name is the post
                // title, otherwise it is the video's own description.
                JSONObject video = postVideos.getJSONObject(0);
                commentItemInfo.mVideoId = video.getInt("videoId");
                commentItemInfo.mVideoSourcePostId = video.getInt("sourcePostId");
                String showType = getStringFromJson(post, "showType");
                if (showType.equals("VIDEO")) {
                    commentItemInfo.mVideoName = getStringFromJson(post, "title");
                } else {
                    commentItemInfo.mVideoName = video.getString("description");
                }
                commentItemInfo.mVideoType = video.getString("videoType");
                commentItemInfo.mVideoImageUrl = video.getString("pictureUrl");
                commentItemInfo.mVideoPlayKey = video.getString("playKey");
            }
            // Class-wide like the other item types, so the latest follow post parsed sets the
            // domain for all follow items.
            BeautyGroupIndexFollowItemViewTypeHelper.BeautyGroupFollowInfo.mImageDomain = imgDomain;
            JSONArray jsonImageArray = post.getJSONArray("pictureUrlList");
            for (int j = 0; j < jsonImageArray.length(); j++) {
                JSONObject json = jsonImageArray.getJSONObject(j);
                String imageUrl = json.getString("pictureUrl");
                commentItemInfo.mImages.add(imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            commentItemInfo = null;
        }
        return commentItemInfo;
    }

    /**
     * Turns both an absent key and a JSON null into "", so callers can call equals on the result
     * and compare it without a null check.
     */
    private static String getStringFromJson(JSONObject jsonObject, String field) throws Exception {
        if (jsonObject.isNull(field)) {
            return "";
        } else {
            return jsonObject.getString(field);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The indicator is stopped first, so it ends even when the server reports an error or
        // parsing throws.
        refreshComplete();
        BaseCommDataParser baseParser = new BaseCommDataParser();
        // A non-zero result from the parser is shown as a toast, and the list and page counter
        // stay as they were.
        if (baseParser.parse(response) != 0) {
            InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
        } else {
            try {
                JSONObject data = response.getJSONObject("data");
                data.getBoolean("isHasNext");

                List<ItemViewData> datas = updateData(data, mViewTypeOfBanner, mViewTypeOfComment, mViewTypeOfVideo,null);
                // An empty result changes nothing, so the next bottom pull asks for the same page
                // again. The banner item counts toward the size, so a response with banners but no
                // posts still advances the page. Trace: a top pull requests page 1 and sets
                // mCurPage to 2; a bottom pull then requests page 2 and sets it to 3.
                if (datas.size() != 0) {
                    if (mIsLoadNew) {
                        // The list is cleared and the adapter notified before the new items are
                        // added, so a top pull shows only the fresh page.
                        mAdapter.getListData().clear();
                        mAdapter.notifyDataSetChanged();
                        mCurPage = 2;
                    } else {
                        mCurPage++;
                    }
                    mAdapter.addListData(datas);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
