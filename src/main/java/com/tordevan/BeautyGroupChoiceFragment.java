/*
 * Shows a paged feed of posts in one of two modes: a general featured feed, or, when the fragment
 * is built by newTagInstance, the posts for one tag, with a collect button in the title bar and a
 * header of related products. onCreateView picks the mode from the arguments, builds the views and
 * requests page 1; loadNewData and loadMoreData call loadData again, with the page number kept in
 * mCurPage. Each page response is turned into item data by the public static parsers, starting at
 * updateChoicePostData, and appended to three parallel lists shared with the base class before the
 * adapter is notified. A banner header (featured mode) or a related-products header (tag mode) is
 * paired with a placeholder entry at index 0 of mListItemData. The hasRelatedProducts flag links
 * the product request to the page requests, which run independently.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.StickyListHeadersVarietyTypeAdapter;
import com.tordevan.base.ui.TagCloudView;
import com.tordevan.base.ui.TagsRelatedProductView;
import com.stickercamera.app.model.TagItem;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精选页
 */
public class BeautyGroupChoiceFragment extends BeautyGroupListBaseFragment {

    /**
     * Tag id from the arguments, sent as tagId in the search and collect URLs; it keeps the int
     * default of 0 in featured mode.
     */
    private int mSearchTagId;
    /**
     * Tag name from the arguments, used as the title text and URL-encoded into the search and
     * topProducts queries; only the tag-mode paths read it.
     */
    private String mSearchTagName;

    /**
     * Created lazily in getItemViewTypeHelperManager and used as the head type of each post in
     * featured mode; tag mode passes mStickyHeaderTypeHelper instead.
     */
    private BeautyGroupPostHeadItemViewTypeHelper mPostHeadItemViewTypeHelper;
    /**
     * Inflated in initUI but not attached; updateHeadBanner adds it to the list, and only when the
     * list has no header views yet.
     */
    private View mCategoryHeadView;
    private RecyclerView mCategoryRecyclerView;
    private NewCommonTitleBar mTitleBar;
    /**
     * Set from "collected" in each tag-mode page response and flipped after a successful
     * tagCollect call; it decides whether the next click sends add or cancel.
     */
    private boolean isTagCollected;
    /**
     * A new instance is built each time updateRelatedProducts finds products; every refresh in
     * loadData re-adds whichever instance this field holds at that moment.
     */
    private TagsRelatedProductView mRelatedProductHeadView;
    /**
     * Becomes true once products have been shown, and no shown code sets it back to false.
     */
    private boolean hasRelatedProducts = false;

    /**
     * onCreateView checks only whether the "tagName" key is present, so any fragment made here
     * starts in tag mode, even when tagName is null. A fragment created without arguments runs as
     * the featured feed.
     */
    public static BeautyGroupChoiceFragment newTagInstance(int tagId, String tagName) {
        BeautyGroupChoiceFragment fragment = new BeautyGroupChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tagId", tagId);
        bundle.putString("tagName", tagName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The mode is decided before initUI because initUI reads isTagFragment to show or hide the
     * title bar. mCurPage is reset to 1 before the first loadData because the request URL embeds
     * it. Tag mode passes true as the isForceRefresh argument and also starts loadRelatedProducts;
     * featured mode passes false. Both first loads pass true for isShowLoading, so the loading
     * view is handed to the request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beauty_group_choice, container, false);
        setRootView(view);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("tagName")) {
            isTagFragment = true;
            mSearchTagName = bundle.getString("tagName");
            mSearchTagId = bundle.getInt("tagId");
        } else {
            isTagFragment = false;
        }
        initUI();
        mCurPage = 1;
        if (isTagFragment) {
            loadData(true, true, true);
            // onDestroy tests this flag before it resets the video player, so in tag mode that
            // reset happens whenever mVideoPlayerManager exists.
            isVisibleToUser = true;
            loadRelatedProducts();
        } else {
            loadData(true, true, false);
        }
        return view;
    }

    /**
     * Base-class setup for the list, bottom view and short video runs first. The title bar is then
     * set up for the mode, and the category header is built ready for updateHeadBanner to attach.
     */
    private void initUI() {
        initBottomView();
        initList();
        initShortVideo();
        mLoadingDataView.setTarget(mPtrFrameLayout);
        mTitleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.titleBar);
        if (isTagFragment) {
            mTitleBar.setVisibility(View.VISIBLE);
            mTitleBar.getTitle().setText(mSearchTagName);
            // A click calls tagCollect only while the right image is visible, so nothing happens
            // before a page response has given the button an image.
            mTitleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isTagFragment) {
                        if (mTitleBar.getRightImageView().getVisibility() == View.VISIBLE) {
                            tagCollect();
                        }
                    }
                }
            });
            // The right image is 23 dp high and spans its word, which keeps a 15 dp right margin.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleBar.getRightImageView().getLayoutParams();
            ((RelativeLayout.LayoutParams) mTitleBar.getRightView().getLayoutParams()).setMargins(0, 0, GlobalInfo.getInstance().dip2px(15), 0);
            layoutParams.width = GlobalInfo.getInstance().dip2px(60);
            layoutParams.height = GlobalInfo.getInstance().dip2px(23);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }

        // Inflated with a null parent, so the header is built on its own and only becomes part of
        // the list when updateHeadBanner adds it.
        mCategoryHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.video_header_view, null);
        mCategoryRecyclerView = (RecyclerView) mCategoryHeadView.findViewById(R.id.recyclerView_video_head);
        mCategoryRecyclerView.setHasFixedSize(true);
        // Banner items scroll horizontally, with a decoration built from a 10 dp spacing converted
        // to pixels.
        mCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        int spacingInPixels = GlobalInfo.getInstance().dip2px(10);
        PostPublishImageProcessFragment.SpaceItemDecoration decoration = new PostPublishImageProcessFragment.SpaceItemDecoration(spacingInPixels);
        mCategoryRecyclerView.addItemDecoration(decoration);
    }

    /**
     * The report name follows the mode: "postTagDetail" for a tag feed and "beautyGroupChoice" for
     * the featured feed.
     */
    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam param = new BaseFragment.ReportParam();
        if (isTagFragment) {
            param.mName = "postTagDetail";
        } else {
            param.mName = "beautyGroupChoice";
        }
        return param;
    }

    /**
     * The null check makes the post head helper get created and registered only on the first call;
     * later calls return the cached manager, so the type is never added twice.
     */
    @Override
    protected ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = super.getItemViewTypeHelperManager();
            mPostHeadItemViewTypeHelper = new BeautyGroupPostHeadItemViewTypeHelper(getActivity(), R.layout.beauty_group_post_head);
            mTypeHelperManager.addType(mPostHeadItemViewTypeHelper);
        }
        return mTypeHelperManager;
    }

    /**
     * In tag mode the header is left as it is and false is returned. In featured mode the follow
     * image is chosen from isFollow, and then the pinned copy of the header shows the follow icon
     * and hides the more icon, while the copy inside the list does the reverse; true is returned.
     * For example, isFollow false with isStickyHeader true gives bg_not_follow, with image_follow
     * visible and image_more gone. The two outer branches differ only in the drawable.
     */
    @Override
    protected boolean otherHeadChange(View header, BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData headData) {
        boolean result = true;
        if (isTagFragment) {
            result = false;
        } else {
            if (!headData.isFollow) {
                ((ImageView) header.findViewById(R.id.image_follow))
                        .setImageResource(R.drawable.bg_not_follow);
                if (headData.isStickyHeader) {
                    header.findViewById(R.id.image_follow).setVisibility(View.VISIBLE);
                    header.findViewById(R.id.image_more).setVisibility(View.GONE);
                } else {
                    header.findViewById(R.id.image_follow).setVisibility(View.GONE);
                    header.findViewById(R.id.image_more).setVisibility(View.VISIBLE);
                }
            } else {
                ((ImageView) header.findViewById(R.id.image_follow))
                        .setImageResource(R.drawable.bg_has_follow);
                if (headData.isStickyHeader) {
                    header.findViewById(R.id.image_follow).setVisibility(View.VISIBLE);
                    header.findViewById(R.id.image_more).setVisibility(View.GONE);
                } else {
                    header.findViewById(R.id.image_follow).setVisibility(View.GONE);
                    header.findViewById(R.id.image_more).setVisibility(View.VISIBLE);
                }
            }
        }
        return result;
    }

    /**
     * With tag 42 not yet collected, the request goes to "tag/collect/add?tagId=42" and a success
     * sets the flag to true and shows bg_has_follow. No error listener is given, and the flag and
     * icon change only after the server reports success.
     */
    private void tagCollect() {
        String url;
        if (isTagCollected) {
            url = "tag/collect/cancel?tagId=" + mSearchTagId;
        } else {
            url = "tag/collect/add?tagId=" + mSearchTagId;
        }

        // The URL toggles the state, choosing cancel or add from the current isTagCollected.
        PostRequestHelper.postJsonInfo(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    BaseCommDataParser mParser = new BaseCommDataParser();
                    // A non-zero parse result shows the server's message as a toast and leaves the
                    // collect state and icon unchanged.
                    if (mParser.parse(response) != 0) {
                        InformationBox.getInstance().Toast(getActivity(), mParser.getMessage());
                    } else {
                        // getJSONObject throws when "data" is missing or is not an object, so the
                        // catch then skips the flip below.
                        response.getJSONObject("data");
                        if (isTagCollected) {
                            isTagCollected = false;
                            mTitleBar.setRightImageResource(R.drawable.bg_not_follow);
                        } else {
                            isTagCollected = true;
                            mTitleBar.setRightImageResource(R.drawable.bg_has_follow);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Pull-to-refresh clears the fully-loaded mark so later pages can load again, and restarts at
     * page 1 with refresh true. The old items are cleared only if the new first page holds posts;
     * an empty page leaves them on screen.
     */
    @Override
    protected void loadNewData() {
        super.loadNewData();
        mListHeadersListView.setLoadFull(false);
        mCurPage = 1;
        loadData(true, false, true);
    }

    @Override
    protected void loadMoreData() {
        super.loadMoreData();
        loadData(false, false, true);
    }

    /**
     * The player is reset only when isVisibleToUser is set and a manager exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isVisibleToUser && mVideoPlayerManager != null) {
            mVideoPlayerManager.resetMediaPlayer();
        }
    }

    /**
     * A success apiCode passes the data to updateRelatedProducts. Other codes and parse errors
     * only print a stack trace, and no error listener is given, so a failure simply leaves the
     * header out.
     */
    private void loadRelatedProducts() {
        String url = "beauty/post/topProducts?tags=" + URLEncoder.encode(mSearchTagName);
        PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int apiCode = response.getInt("apiCode");
                            if (apiCode == CommStatus.SUCCESSED) {
                                //解析模块
                                JSONObject data = response.getJSONObject("data");
                                updateRelatedProducts(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    /**
     * At most 20 products are read: an array of 35 yields indices 0 to 19, and one of 7 yields all
     * 7. Image paths that start with "http" are kept as they are; any other path gets the domain
     * in front, so domain D with "p/1.jpg" gives "D/p/1.jpg".
     */
    private void updateRelatedProducts(JSONObject jsonObject) {
        try {
            List<ProductItemBaseViewTypeHelper.ProductInfoItemData> productInfoItemDatas = new ArrayList<>();
            String productImgDomain = jsonObject.getString("domain.product.img");
            JSONArray jsonArray = jsonObject.getJSONArray("products");
            for (int i = 0; i < (jsonArray.length() > 20 ? 20 : jsonArray.length()); i++) {
                JSONObject jsonProduct = jsonArray.getJSONObject(i);
                ProductItemBaseViewTypeHelper.ProductInfoItemData itemData = new ProductItemBaseViewTypeHelper.ProductInfoItemData();
                itemData.mBrief = jsonProduct.getString("name");
                itemData.mProductId = jsonProduct.getInt("productId");
                // The price string becomes an int, 100 units per unit of the given price, so
                // "12.5" becomes 1250, rounded to the nearest. A price that is not a
                // number throws, and the catch below then drops the whole product header.
                itemData.mPrice = Math.round(Float.parseFloat(jsonProduct.getString("price")) * 100);
                String itemImgUrl = jsonProduct.getString("defaultMainPic");
                if (itemImgUrl.startsWith("http")) {
                    itemData.mImageUrl = itemImgUrl;
                } else {
                    itemData.mImageUrl = productImgDomain + "/" + itemImgUrl;
                }
                productInfoItemDatas.add(itemData);
            }
            // The header and its index-0 entry are added only when at least one product was
            // parsed; an empty products array changes nothing.
            if (productInfoItemDatas.size() > 0) {
                // This flag tells each refresh in loadData to re-attach this header and its
                // index-0 entry. A refresh clears mListItemData, and this response may arrive
                // before the first one.
                hasRelatedProducts = true;
                mRelatedProductHeadView = new TagsRelatedProductView(getActivity());
                if (mListHeadersListView.getHeaderViewsCount() > 0) {
                    mListHeadersListView.removeHeaderView(mRelatedProductHeadView);
                }
                mListHeadersListView.addHeaderView(mRelatedProductHeadView);
                mRelatedProductHeadView.updateData(mSearchTagName, productInfoItemDatas);

                // The placeholder goes in at index 0 along with the header view; loadData and
                // updateHeadBanner insert the same kind of entry whenever they add a header.
                mListItemData.add(0, new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Featured page 3 requests "beauty/index/commendV3?pageSize=10&pageNo=3"; tag mode uses
     * searchV3 with the encoded name, tagId, pageNo and a page size of 10. The loading view goes
     * to the request only when isShowLoading is true, and failures reach ErrorListener.
     */
    private void loadData(final boolean refresh, boolean isShowLoading, boolean isForceRefresh) {
        String url = "beauty/index/commendV3?pageSize=10&pageNo=" + mCurPage;
        if (isTagFragment)
            url = "/beauty/searchV3?tags=" + URLEncoder.encode(mSearchTagName) + "&tagId=" + mSearchTagId + "&pageNo=" + mCurPage + "&pageSize=10";
        Debuger.printfLog("-------choice fragment load data start------");
        PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // refreshComplete runs before any parsing, so the refresh ends even
                            // when the body is malformed; ErrorListener does the same on a network
                            // error.
                            refreshComplete();
                            Debuger.printfLog("-------choice fragment load data complete------");
                            int apiCode = response.getInt("apiCode");
                            if (apiCode == CommStatus.SUCCESSED) {
                                //解析模块
                                JSONObject data = response.getJSONObject("data");
                                String productImageUrl = data.getString("domain.product.img");
                                String uploadImageUrl = data.getString("domain.upload.img");
                                String videoImageUrl = data.getString("videoDomain");
                                // The collect state and follow button are updated only when
                                // "collected" is present. For the tag category "untag" neither the
                                // image nor the text is set, so the click guard in initUI keeps
                                // tagCollect from being called.
                                if (isTagFragment) {
                                    if (!data.isNull("collected")) {
                                        isTagCollected = data.getBoolean("collected");
                                        String tagCategory = data.getString("tagCategory");
                                        if (!tagCategory.equals("untag")) {
                                            if (isTagCollected) {
                                                mTitleBar.setRightImageResource(R.drawable.bg_has_follow);
                                            } else {
                                                mTitleBar.setRightImageResource(R.drawable.bg_not_follow);
                                            }
                                            mTitleBar.setRightText(getString(R.string.follow_control));
                                        }
                                    }
                                }
                                // A false isHasNext marks the list as fully loaded; loadNewData
                                // clears that mark again.
                                boolean hasNext = data.getBoolean("isHasNext");
                                if (!hasNext) {
                                    mListHeadersListView.setLoadFull(true);
                                }

                                JSONArray jsonArray = data.getJSONArray("posts");

                                // mCurPage advances only for a page that holds posts, so an empty
                                // response adds nothing and the same page number is requested next
                                // time.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    mCurPage++;
                                    // The three lists are cleared together, and before any header
                                    // entry is re-inserted at index 0, so each refresh leaves
                                    // exactly one placeholder.
                                    if (refresh) {
                                        mStickyListHeadItemViewDatas.clear();
                                        mContentItemViewData.clear();
                                        mListItemData.clear();

                                        // Featured mode rebuilds the banner from this response.
                                        // Tag mode re-attaches the related-products header only if
                                        // products have already arrived.
                                        if (!isTagFragment)//标签页不显示视频分类
                                            updateHeadBanner(data, productImageUrl);
                                        else if (hasRelatedProducts) {
                                            // The flag stays set, so every refresh restores them.
                                            if (mListHeadersListView.getHeaderViewsCount() > 0) {
                                                mListHeadersListView.removeHeaderView(mRelatedProductHeadView);
                                            }
                                            mListHeadersListView.addHeaderView(mRelatedProductHeadView);
                                            mListItemData.add(0, new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
                                        }
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonShareItem = jsonArray.getJSONObject(i);
                                        String postId = jsonShareItem.getString("id");
                                        // Posts whose id makes isPostRepeatData return true are
                                        // skipped, so a post repeated across pages is not added
                                        // twice.
                                        if (!isPostRepeatData(postId)) {
                                            // The head type depends on the mode: the base sticky
                                            // header for tags, and the post head helper for the
                                            // featured feed.
                                            StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData itemData =
                                                    updateChoicePostData(
                                                            data,
                                                            jsonShareItem,
                                                            mViewTypeContent, isTagFragment ? mStickyHeaderTypeHelper : mPostHeadItemViewTypeHelper, uploadImageUrl, productImageUrl, videoImageUrl, mVideoPlayerManager);
                                            // A null result means that post failed to parse and is
                                            // dropped. Each kept post goes into all three lists
                                            // together, which keeps them the same length.
                                            if (itemData != null) {
                                                mStickyListHeadItemViewDatas.add(itemData);
                                                mContentItemViewData.add(itemData.mItemViewData);
                                                // The cast holds because updateChoicePostData always
                                                // stores a BeautyGroupChoiceCommentItemViewData as
                                                // mItemViewData.
                                                mListItemData.add((BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData) itemData.mItemViewData);
                                            }
                                        }
                                    }
                                    Debuger.printfLog("-------choice fragment update data complete------");
                                    // The adapter is notified once, after all posts are added, and
                                    // then the scroll state is set up.
                                    mStickyListHeadersAdapter.notifyDataSetChanged();
                                    initListScrollState();
                                }
                            } else {
                                // A non-success apiCode shows a toast and leaves the lists and
                                // mCurPage unchanged.
                                mDialogHelper.toast("加载数据出错", 1500);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null, new ErrorListener(getActivity()), true, isForceRefresh, 0, isShowLoading ? mLoadingDataView : null);
    }

    /**
     * 更新头部广告图
     */
    public void updateHeadBanner(JSONObject jData, String productDoman) {
        // The rest runs only when the parsed banner has at least one image; otherwise neither the
        // header nor the index-0 entry is added.
        BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo bannerItemInfo = BeautyGroupItemFragment.updateBannerData(jData, null, productDoman);

        if (bannerItemInfo != null && bannerItemInfo.mAdvertisedImageList != null
                && bannerItemInfo.mAdvertisedImageList.size() > 0) {
            // A new adapter is built on every call, and each banner click passes the item's type,
            // link and name to JumpUtil.
            BeautyGroupCourseFragment.CourseHeadAdapter mHeadAdapter = new BeautyGroupCourseFragment.CourseHeadAdapter(getActivity(), bannerItemInfo.mAdvertisedImageList);
            mHeadAdapter.setOnItemClickListener(new BeautyGroupCourseFragment.CourseHeadAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int position, VarietyHomeHeadItemViewTypeHelper.BannerImage itemData) {
                    JumpUtil.onJumpHandler(getActivity(), itemData.mType, itemData.mLink, itemData.mName);
                }
            });
            mCategoryRecyclerView.setAdapter(mHeadAdapter);
            // The category header is added only when the list has no header views at all, so
            // repeated refreshes do not stack copies of it.
            if (mListHeadersListView.getHeaderViewsCount() == 0) {
                mListHeadersListView.addHeaderView(mCategoryHeadView);
            }
            // On loadData's refresh path mListItemData has just been cleared, so this leaves a
            // single placeholder at index 0 for each refresh.
            mListItemData.add(0, new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
        }
    }

    /**
     * 更新精选的数据
     */
    public static StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData updateChoicePostData(
            JSONObject jsonData, JSONObject jsonPostObject,
            ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfValue, ItemViewTypeHelperManager.ItemViewTypeHelper mHeadViewTypeHelper,
            String uploadImagePath, String productImagePath, String videoImagePath, VideoPlayerManager videoPlayerManager) {
        // Any exception makes the whole post return null. updateContentData catches its own
        // errors, so a post without "id" leaves postId null; Integer.valueOf then throws
        // NumberFormatException, and the post is dropped here.
        try {
            StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData itemViewData = new StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData();

            BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData mItemViewData = new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(videoPlayerManager);
            mItemViewData.mItemViewTypeHelper = mViewTypeOfValue;
            mItemViewData.postContentInfo = updateContentData(jsonPostObject, videoImagePath);
            int userId = jsonPostObject.getInt("userId");
            int postId = Integer.valueOf(mItemViewData.postContentInfo.postId);
            // One CPSInfo, built from the post's userId and postId, is shared by every product of
            // the post.
            CommentDetailProductItemViewTypeHelper.CPSInfo cpsInfo = new CommentDetailProductItemViewTypeHelper.CPSInfo(true, userId, postId);
            mItemViewData.postProducts = updateProduct(jsonPostObject, productImagePath, null, cpsInfo);
            mItemViewData.commentCount = jsonPostObject.getInt("comment");
            // This is null when the post has no pictures, and the post is still kept.
            mItemViewData.mainImageItem = updateChoiceMainPicture(jsonPostObject, uploadImagePath, null);
            mItemViewData.commentFloors = updateChoiceFloors(jsonPostObject);
            itemViewData.mItemViewData = mItemViewData;
            //更新用户头数据
            BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData userItemViewData = updatePostItemHead(jsonData, jsonPostObject, uploadImagePath, mHeadViewTypeHelper);
            itemViewData.mStickyHeadData = userItemViewData;
            return itemViewData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新产品数组的信息
     */
    private static List<ItemViewTypeHelperManager.ItemViewData> updateProduct(JSONObject JsonObject, String productImagePath, ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfValue, CommentDetailProductItemViewTypeHelper.CPSInfo mCPSInfo) {
        // Returns null when "products" is absent or null, when the array is empty, or when any
        // product fails, so callers never get an empty list. Each field is copied only when it is
        // present and not null, and the price stays a float, so "19.9" becomes 19.9f.
        List<ItemViewTypeHelperManager.ItemViewData> muProducts = null;
        try {
            if (!JsonObject.isNull("products")) {
                muProducts = new ArrayList();
                JSONArray jsonArray = JsonObject.getJSONArray("products");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject productJSON = jsonArray.getJSONObject(i);
                    CommentDetailProductItemViewTypeHelper.CommentDetailProductItem commentDetailProductItem = new CommentDetailProductItemViewTypeHelper.CommentDetailProductItem();
                    if (!productJSON.isNull("cover")) {
                        // The cover path is always joined to the domain with "/", with no check
                        // for a full "http" URL.
                        commentDetailProductItem.imgPath = productImagePath + "/" + productJSON.getString("cover");
                    }
                    if (!productJSON.isNull("price")) {
                        commentDetailProductItem.price = Float.parseFloat(productJSON.getString("price"));
                    }
                    if (!productJSON.isNull("productId")) {
                        commentDetailProductItem.productId = productJSON.getInt("productId");
                    }
                    if (!productJSON.isNull("name")) {
                        commentDetailProductItem.productName = productJSON.getString("name");
                    }

                    commentDetailProductItem.mCPSInfo = mCPSInfo;
                    commentDetailProductItem.setItemViewType(mViewTypeOfValue);
                    muProducts.add(commentDetailProductItem);
                }
                if (!(muProducts.size() > 0)) {
                    muProducts = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            muProducts = null;
        }
        return muProducts;
    }

    public static BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceContentData updateContentData(JSONObject jsonPostObject, String videoDomain) {
        // The object is always returned, even partly filled. Fields are read in order and the
        // first failure stops the rest; a missing "showType", for example, leaves showType,
        // isLike, likeCount, nickName, the video and the tags unset. mId and postId both come from
        // "id", once as an int and once as a string.
        BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceContentData contentData = new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceContentData();
        try {
            contentData.mId = jsonPostObject.getInt("id");
            contentData.collectCount = jsonPostObject.getInt("collectNum");
            contentData.commentContent = jsonPostObject.getString("content");
            contentData.isCollect = jsonPostObject.getBoolean("collect");
            contentData.postId = jsonPostObject.getString("id");
            contentData.userId = jsonPostObject.getString("userId");
            contentData.showType = jsonPostObject.getString("showType");
            contentData.isLike = jsonPostObject.getBoolean("click");
            contentData.likeCount = jsonPostObject.getInt("like");
            contentData.nickName = jsonPostObject.getString("nickname");
            // "videos" must exist, or getJSONArray throws and the tags are skipped as well. Only
            // the first video is used, and a relative URL gets the video domain in front.
            JSONArray videoArray = jsonPostObject.getJSONArray("videos");
            if (videoArray.length() > 0) {
                JSONObject object = videoArray.getJSONObject(0);
                String videoUrl = object.getJSONObject("video").getString("videoUrl");
                if (!videoUrl.startsWith("http"))
                    contentData.videoUrl = videoDomain + "/" + videoUrl;
                else
                    contentData.videoUrl = videoUrl;
            }
            // Tags are optional, and so is each tag's tagCategory; a tag without an id or name
            // throws, and the catch then leaves commentTags unset.
            if (!jsonPostObject.isNull("tags")) {
                JSONArray jtagsJsonArray = jsonPostObject.getJSONArray("tags");
                List<TagCloudView.TagItem> mTagItems = new ArrayList<>();
                for (int i = 0; i < jtagsJsonArray.length(); i++) {
                    JSONObject item = jtagsJsonArray.getJSONObject(i);
                    TagCloudView.TagItem tag = new TagCloudView.TagItem();
                    tag.mId = item.getInt("id");
                    tag.mName = item.getString("name");
                    if (!item.isNull("tagCategory")) {
                        tag.tagCategory = item.getString("tagCategory");
                    }
                    mTagItems.add(tag);
                }
                contentData.commentTags = mTagItems;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentData;
    }

    public static BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData updatePostItemHead(JSONObject jsonData, JSONObject jsonObject,
                                                                                                                 String uploadImageDomain, ItemViewTypeHelperManager.ItemViewTypeHelper mHeadViewTypeHelper) {
        // Filled in order like updateContentData, so a failure keeps the fields already read. The
        // avatar URL is always the domain, "/" and headPicUrl, with no "http" check.
        BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData itemHeadData = new BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData();
        try {
            itemHeadData.mItemViewTypeHelper = mHeadViewTypeHelper;
            itemHeadData.isFollow = jsonObject.getBoolean("followUser");
            itemHeadData.userName = jsonObject.getString("nickname");
            itemHeadData.userId = jsonObject.getString("userId");
            itemHeadData.userHeadIcon = uploadImageDomain + "/" + jsonObject.getString("headPicUrl");
            itemHeadData.postId = jsonObject.getString("id");
            //发帖时间
            itemHeadData.time = jsonObject.getString("publishTime");
            //主播，达人标签
            itemHeadData.userTitle = jsonObject.getString("userTitle");
            //帖子推荐更新信息
            BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo commendInfo = new BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo();
            commendInfo.type = jsonObject.getString("type");
            commendInfo.typeName = jsonObject.getString("typeName");
            commendInfo.typeId = jsonObject.getInt("typeId");
            commendInfo.title = jsonObject.getString("typeTitle");
            commendInfo.watch = jsonObject.getBoolean("watch");
            // commendInfo is attached only when all five recommendation fields parse; otherwise
            // the head keeps its default.
            itemHeadData.commendInfo = commendInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemHeadData;
    }

    /**
     * 精选帖子图片的信息
     */
    public static CommentDetailImageItemViewTypeHelper.CommentDetailImageItem updateChoiceMainPicture(JSONObject jsonData, String uploadImagePath,
                                                                                                      ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfValue) {
        // Returns null when "pictures" is missing, null or empty, or when anything fails; only the
        // first picture is used. Each group in tagGroups becomes one TagItem, built from all of
        // its entries.
        try {
            CommentDetailImageItemViewTypeHelper.CommentDetailImageItem postImageInfo = new CommentDetailImageItemViewTypeHelper.CommentDetailImageItem();
            if (jsonData.isNull("pictures") || jsonData.getJSONArray("pictures").length() == 0)
                return null;
            JSONArray array = jsonData.getJSONArray("pictures");
            JSONObject object = array.getJSONObject(0);
            postImageInfo.imgPath = uploadImagePath + "/" + object.getString("pictureUrl");
            postImageInfo.height = object.getInt("height");
            postImageInfo.width = object.getInt("width");
            postImageInfo.location = object.getInt("location");
            if (!object.isNull("tagGroups")) {
                List<TagItem> tagItems = new ArrayList<>();
                JSONArray groupsArray = object.getJSONArray("tagGroups");
                for (int j = 0; j < groupsArray.length(); j++) {
                    JSONArray groupItemArray = groupsArray.getJSONArray(j);
                    TagItem tagItem = new TagItem();
                    for (int m = 0; m < groupItemArray.length(); m++) {
                        JSONObject groupItemObject = groupItemArray.getJSONObject(m);
                        String ratio = groupItemObject.getString("ratio");
                        // "0.25,0.6" gives a centre of 0.25 and 0.6. Each entry sets the centre
                        // again, so the last entry of a group decides it, and a ratio without a
                        // comma throws, which turns the whole image into null.
                        String[] ratios = ratio.split(",");
                        tagItem.setCenterRatioX(Float.parseFloat(ratios[0]));
                        tagItem.setCenterRatioY(Float.parseFloat(ratios[1]));
                        String type = groupItemObject.getString("type");

                        // A brand entry is tagged type 1 and replaces any earlier brand in the
                        // group; an effect entry is type 0 and is appended; entries of other types
                        // set only the centre.
                        if (type.equals("brand")) {
                            TagItem.TagInfo brandtag = new TagItem.TagInfo();
                            brandtag.setTagType(1);
                            brandtag.setPropertyId(groupItemObject.getInt("pid"));
                            brandtag.setValueId(groupItemObject.getInt("vid"));
                            brandtag.setTagId(groupItemObject.getInt("tagId"));
                            brandtag.setText(groupItemObject.getString("tagName"));
                            brandtag.setPv(groupItemObject.getString("pv"));
                            tagItem.setBrandTag(brandtag);
                        } else if (type.equals("effect")) {
                            TagItem.TagInfo effecttag = new TagItem.TagInfo();
                            effecttag.setTagType(0);
                            effecttag.setPropertyId(groupItemObject.getInt("pid"));
                            effecttag.setValueId(groupItemObject.getInt("vid"));
                            effecttag.setTagId(groupItemObject.getInt("tagId"));
                            effecttag.setText(groupItemObject.getString("tagName"));
                            effecttag.setPv(groupItemObject.getString("pv"));
                            tagItem.getEfficiencyTags().add(effecttag);
                        }
                    }
                    tagItems.add(tagItem);
                }
                postImageInfo.tagItems = tagItems;
            }
            postImageInfo.setItemViewType(mViewTypeOfValue);
            return postImageInfo;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceFloorItemData> updateChoiceFloors(JSONObject jsonObject) {
        // Never returns null: missing or empty "floors" gives an empty list, and a failure keeps
        // the floors parsed before it.
        List<BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceFloorItemData> floorItemDatas = new ArrayList<>();
        try {
            if (!jsonObject.isNull("floors")) {
                JSONArray jArray = jsonObject.getJSONArray("floors");
                if (jArray != null && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jfloor = jArray.getJSONObject(i);
                        BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceFloorItemData floorItemData = new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceFloorItemData();
                        floorItemData.content = jfloor.getString("content");
                        floorItemData.userName = jfloor.getString("name");
                        floorItemDatas.add(floorItemData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return floorItemDatas;
    }

    // 请求错误回调
    private class ErrorListener extends VolleyResponseErrorListener {
        /**
         * Wraps the base error handling for loadData's page requests.
         */
        public ErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            refreshComplete();
            super.onErrorResponse(volleyError);
        }
    }

}
