/*
 * Shows one tab of a composite search (posts, videos, products or friends, picked by the content
 * type) as a pull-to-refresh single-column grid. loadData hands the shared static keyword to a
 * per-type data cache, which issues the request. Its reader listener later passes the parsed JSON
 * back to updateData, which routes by content type to a parser that builds item view data and
 * feeds updateAdapterData. The static keyword and upload image domain are shared by every instance
 * and by the static fill helpers. A separate static listener feeds pick-product search responses
 * into updateSearchResult.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompositeSearchContentFragment extends BaseFragment {

    // all data in the fragment is updated for type specified by this member.
    private int mContentType = CompositeSearchDataCache.CONTENT_TYPE_POST;

    /**
     * Static, so setKeyWord changes the keyword for every instance at once; each instance notices
     * the change only by comparing it with its own mProviousKeyWord in loadData.
     */
    private static String mKeyWord = "";
    /**
     * Keyword this instance last requested; it starts empty, so the first non-empty keyword always
     * counts as a change.
     */
    private String mProviousKeyWord = "";

    private EmptyContentViewHelper mEmptyContentViewHelper = null;

    private GridView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;

    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfVideo = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfComment = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProduct = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfFriend = null;

    /**
     * Static image domain taken from the "domain.upload.img" field of the latest post, video or
     * friend response; the static fill helpers and the friend item info read it from here.
     */
    private static String mUploadImageUrl = "";

    private ItemViewTypeHelperManager mTypeHelperManager = null;
    /**
     * Set when a page is requested by pull-to-refresh, so updateAdapterData appends the results
     * instead of replacing the list and then ends the refresh animation.
     */
    private boolean mIsLoadDataByPullRefresh = false;
    private PullToRefreshGridView mPullRefreshGridView = null;

    public void setContentType(int type) {
        mContentType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comments_of_product, container, false);
        setRootView(v);
        // initUI must run before loadData, because the response path uses the grid adapter, pull
        // view and empty-view helper that it creates.
        initUI();
        // Forcing the reload means every view creation requests again, even when the keyword has
        // not changed since the last request.
        loadData(true);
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

    @Override
    public void onResume() {
        super.onResume();
    }

    public static void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    public static String getKeyWord() {
        return mKeyWord;
    }

    protected void loadData(boolean isForceReload) {
        CompositeSearchDataCache dataCache = CompositeSearchDataCache.CompositeSearchDataCacheFactory.getDataCache(mContentType);
        // The cache is bound to this fragment before the keyword check, so a later response can
        // still find the fragment even when this call returns early on an empty keyword.
        dataCache.initWithFragment(this);
        if (mKeyWord.length() == 0) {
            return;
        }
        // A request is sent only when forced or when the keyword differs; for example, a previous
        // "lip" and a current "lip" with isForceReload false sends nothing.
        if (isForceReload || mProviousKeyWord.compareTo(mKeyWord) != 0) {
            dataCache.setKeyWord(mKeyWord);
            dataCache.updateUIInfo(getActivity());
            mProviousKeyWord = mKeyWord;
        }
    }

    private void initUI() {
        Debuger.printfLog(">>>>>>>> CompositeSearchContentFragment::initUI ");
        initGridView();
        mEmptyContentViewHelper = new EmptyContentViewHelper(mRootView);
    }

    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager != null) {
            return mTypeHelperManager;
        }
        // Built once and cached; the four helpers are registered in the order video, comment,
        // product, friend, and getGridData looks a helper up by mContentType as a position in this
        // list.
        mTypeHelperManager = new ItemViewTypeHelperManager();
        mViewTypeOfVideo = new CompositeSearchVideoViewTypeHelper(getActivity(), R.layout.composite_search_video_item);
        mTypeHelperManager.addType(mViewTypeOfVideo);
        mViewTypeOfComment = new BeautyGroupIndexCommentItemViewTypeHelper.SearchedCommentListItemViewTypeHelper(getActivity(), R.layout.beauty_group_index_comment, true);
        mTypeHelperManager.addType(mViewTypeOfComment);
        mViewTypeOfProduct = new VarietyHomeProductItemViewTypeHelper(getActivity(),
                R.layout.variety_home_product_item_new_price, this);
        mTypeHelperManager.addType(mViewTypeOfProduct);
        mViewTypeOfFriend = new CompositeSearchFriendViewTypeHelper(getActivity(), R.layout.composite_search_friend_item);
        mTypeHelperManager.addType(mViewTypeOfFriend);
        return mTypeHelperManager;
    }

    private void loadNextPage() {
        CompositeSearchDataCache dataCache = CompositeSearchDataCache.CompositeSearchDataCacheFactory.getDataCache(mContentType);
        // Pages advance by one from the cache's current page, so page 1 becomes 2; forceReload
        // makes the cache request again for the same keyword.
        int nextPage = dataCache.getCurrentPage() + 1;
        dataCache.setCurrentPage(nextPage);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());
        mIsLoadDataByPullRefresh = true;
    }

    private void initGridView() {
        mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.gv_content);
        mGrid = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Debuger.printfLog("================ pull to refresh ================");
                        loadNextPage();
                        mIsLoadDataByPullRefresh = true;
                    }
                });

        // The transparent selector removes the default highlight on tapped rows.
        mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGrid.setNumColumns(1);
        // getItemViewTypeHelperManager runs here while the constructor arguments are evaluated, so
        // mViewTypeOfProduct exists before the next line casts it; moving that line above this one
        // would make it hit a null helper.
        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        ((VarietyHomeProductItemViewTypeHelper)mViewTypeOfProduct).getCountDownTask().setGridView(mGrid);
        mGrid.setAdapter(mGridAdapter);
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> datas = new ArrayList<>();
        // For the post, video, product and friend types the loop breaks on its first pass and the
        // adapter starts empty; any other type gets up to 16 placeholder items bound to the helper
        // at position mContentType.
        for (int i = 0; i < 16; i++) {
            if ((mContentType == CompositeSearchDataCache.CONTENT_TYPE_POST) || (CompositeSearchDataCache.CONTENT_TYPE_VIDEO == mContentType) || (CompositeSearchDataCache.CONTENT_TYPE_PRODUCT == mContentType) || (CompositeSearchDataCache.CONTENT_TYPE_FRIEND == mContentType)) {
                break;
            }
            ProductItemBaseViewTypeHelper.ProductInfoItemData data = new ProductItemBaseViewTypeHelper.ProductInfoItemData();
            data.mItemViewTypeHelper = mTypeHelperManager.getViewTypeHelperAt(mContentType);
            datas.add(data);
        }
        return datas;
    }

    public void updateSearchResult(JSONObject jsonData) {
        // Each parsed item is bound to whatever helper ItemViewTypeHelperPickerOfPickProduct
        // returns, which is the video helper. The adapter list is replaced, not appended to.
        List<ItemViewTypeHelperManager.ItemViewData> dataList = ProductListFragment.extractProductInfos(jsonData, new ItemViewTypeHelperPickerOfPickProduct());
        mGridAdapter.setListData(dataList);
        mGridAdapter.notifyDataSetChanged();
        // An empty result still clears the grid before the no-result toast appears.
        if (dataList.size() == 0) {
            String text = getActivity().getString(R.string.no_search_resunt);
            InformationBox.getInstance().Toast(getActivity(), text);
        }
    }


    public static void fillVideoItemData(List<ItemViewTypeHelperManager.ItemViewData> dataList, JSONObject jsonItem, ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeOfVideo) {
        Debuger.printfLog("============== update video ==============");
        BeautyGroupVideoItemViewTypeHelper.VideoItemInfo itemData = null;
        try {
            BeautyGroupVideoItemViewTypeHelper.VideoItemInfo item = new BeautyGroupVideoItemViewTypeHelper.VideoItemInfo();
            item.mItemViewTypeHelper = viewTypeOfVideo;
            // These five keys are read with throwing getters, so an item that lacks any of them,
            // or has a wrong type, ends in the catch block and is not added.
            item.mId = jsonItem.getInt("postId");
            item.mBrief = jsonItem.getString("title");
            item.mDetail = jsonItem.getString("content");
            item.mVisitedNumber = jsonItem.getInt("browse");
            item.mRepliedNumber = jsonItem.getInt("postCommentNum");

            // The shared domain is overwritten when it is still empty or when a non-empty upload
            // domain is known; the zeroed sizes are replaced below if the item carries a picture.
            if (TextUtils.isEmpty(BeautyGroupVideoItemViewTypeHelper.VideoItemInfo.mImageDomain)
                    || !TextUtils.isEmpty(mUploadImageUrl)) {
                BeautyGroupVideoItemViewTypeHelper.VideoItemInfo.mImageDomain = mUploadImageUrl;
                item.mImageHeight = 0;
                item.mImageWidth = 0;
            }

            JSONArray jsonImageArray = jsonItem.getJSONArray("pictureUrlList");
            // Only the first picture supplies the URL and size; an empty list keeps the sizes set
            // above.
            if (jsonImageArray.length() > 0) {
                JSONObject imageJSON = jsonImageArray.getJSONObject(0);
                item.mImageUrl = imageJSON.getString("pictureUrl");
                item.mImageHeight = imageJSON.getInt("height");
                item.mImageWidth = imageJSON.getInt("width");
            }
            if (!jsonItem.isNull("realVideoIds")) {
                JSONArray realVideoArray = jsonItem.getJSONArray("realVideoIds");
                if (realVideoArray != null) {
                    if (realVideoArray.length() > 0) {
                        // only the first id is used
                        item.mVideoId = realVideoArray.getInt(0);
                    }
                }
            }
            // A non-empty coverUrl replaces the first picture's URL as the image, but the
            // picture's height and width are kept.
            if (!jsonItem.isNull("coverUrl")) {
                String coverUrl = jsonItem.getString("coverUrl");
                if (!TextUtils.isEmpty(coverUrl))
                    item.mImageUrl = jsonItem.getString("coverUrl");
            }
            // categoryName is required and throws if absent, while categoryId is optional and is
            // read only when present and not null.
            item.mCategoryName = jsonItem.getString("categoryName");
            if (!jsonItem.isNull("categoryId"))
                item.mCategoryId = jsonItem.getInt("categoryId");
            itemData = item;
            Debuger.printfLog(item.mBrief);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (null != itemData) {
            dataList.add(itemData);
        }
    }

    private void updateVideoData(JSONObject jsonData) {
        Debuger.printfLog("================ updateVideoData ================");
        List<ItemViewTypeHelperManager.ItemViewData> dataList = new ArrayList<>();
        try {
            // A missing domain key or "posts" array throws before any item is built, so
            // updateAdapterData still runs with an empty list and shows the empty or no-more-data
            // state.
            mUploadImageUrl = jsonData.getString("domain.upload.img");

            JSONArray array = jsonData.getJSONArray("posts");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonItem = array.getJSONObject(i);
                String content = jsonItem.getString("content");
                // The video item class holds the domain in a static field, so it is reset for
                // every item before that item is filled.
                BeautyGroupVideoItemViewTypeHelper.VideoItemInfo.mImageDomain = mUploadImageUrl;
                fillVideoItemData(dataList, jsonItem, mViewTypeOfVideo);
                Debuger.printfLog(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateAdapterData(dataList);
    }

    private void updateAdapterData(List<ItemViewTypeHelperManager.ItemViewData> dataList) {
        CompositeSearchDataCache dataCache = CompositeSearchDataCache.CompositeSearchDataCacheFactory.getDataCache(mContentType);
        // On an empty result, a page beyond the first only shows the no-more-data toast, while
        // page 1 shows the empty-content view; any non-empty result hides that view.
        if (dataList.size() == 0) {
            if (dataCache.getCurrentPage() > 1) {
                String text = getString(R.string.orders_list_no_more_data);
                InformationBox.getInstance().Toast(getActivity(), text);
            } else {
                mEmptyContentViewHelper.setShowStatus(true);
            }
        } else {
            mEmptyContentViewHelper.setShowStatus(false);
        }

        // In pull-refresh mode the new items are appended to the adapter's current list and the
        // refresh animation is stopped; otherwise the list is replaced by this page alone.
        if (mIsLoadDataByPullRefresh) {
            List<ItemViewTypeHelperManager.ItemViewData> prevDataList = mGridAdapter.getListData();
            prevDataList.addAll(dataList);
            mGridAdapter.setListData(prevDataList);
            mIsLoadDataByPullRefresh = false;
            mPullRefreshGridView.onRefreshComplete();
        } else {
            mGridAdapter.setListData(dataList);
        }
        mGridAdapter.notifyDataSetChanged();
    }


    public static void fillCommentItemData(List<ItemViewTypeHelperManager.ItemViewData> dataList, JSONObject jsonItem, ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeOfComment) {
        Debuger.printfLog("============== update comments ==============");
        // Parsing is delegated to BeautyGroupItemFragment.updatePostData with the shared static
        // upload domain; a null result is skipped.
        ItemViewTypeHelperManager.ItemViewData itemData = BeautyGroupItemFragment.updatePostData(jsonItem, viewTypeOfComment, mUploadImageUrl);
        if (null != itemData) {
            dataList.add(itemData);
        }
    }

    private void updatePostData(JSONObject jsonData) {
        Debuger.printfLog("================ updatePostData ================");
        List<ItemViewTypeHelperManager.ItemViewData> dataList = new ArrayList<>();
        try {
            mUploadImageUrl = jsonData.getString("domain.upload.img");

            JSONArray array = jsonData.getJSONArray("posts");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonItem = array.getJSONObject(i);
                // The comment item class keeps its image domain in a static field, so it is set
                // before each item is parsed.
                BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo.mImageDomain = mUploadImageUrl;
                fillCommentItemData(dataList, jsonItem, mViewTypeOfComment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateAdapterData(dataList);
    }

    private void updateProductData(JSONObject jsonData) {
        Debuger.printfLog("================ updateProductData ================");
        List<ItemViewTypeHelperManager.ItemViewData> dataList = ProductListFragment.extractProductInfos(jsonData, new ItemViewTypeHelperPickerOfProductList());
        CompositeSearchDataCache dataCache = CompositeSearchDataCache.CompositeSearchDataCacheFactory.getDataCache(mContentType);
        // Beyond page 1 the new products are merged into the current adapter list here, and the
        // pull flag is cleared so updateAdapterData replaces the list with the merged one instead
        // of appending the new page a second time.
        if (dataCache.getCurrentPage() > 1) {
            List<ItemViewTypeHelperManager.ItemViewData> prevDataList = mGridAdapter.getListData();
            prevDataList.addAll(dataList);
            dataList = prevDataList;
            mIsLoadDataByPullRefresh = false;
            mPullRefreshGridView.onRefreshComplete();
        }
        // Row numbers are 1-based and span the whole merged list; for example, with 20 earlier
        // items and 10 new ones the new items get rows 21 to 30. Every item must be a
        // ProductInfoItemData for this cast to succeed.
        for (int i = 0; i < dataList.size(); i++) {
            ProductItemBaseViewTypeHelper.ProductInfoItemData item = (ProductItemBaseViewTypeHelper.ProductInfoItemData) dataList.get(i);
            item.mRowNum = String.format(Locale.US, "第%d行", (i + 1));
            item.mFromValue = "美妆圈搜索商品列表";
            item.mRowKey = "BeautySearchRow";
        }
        updateAdapterData(dataList);
    }

    private void fillFriendItemData(List<ItemViewTypeHelperManager.ItemViewData> dataList, JSONObject jsonItem) {
        CompositeSearchFriendViewTypeHelper.CompositeSearchFriendItemInfo itemData = null;
        try {
            CompositeSearchFriendViewTypeHelper.CompositeSearchFriendItemInfo item = new CompositeSearchFriendViewTypeHelper.CompositeSearchFriendItemInfo();
            item.mItemViewTypeHelper = mViewTypeOfFriend;
            // userId, nickName, the two counts and the follow flag are required and throw if
            // absent, which drops the item; headIconUrl is optional.
            item.mUserId = jsonItem.getInt("userId");
            item.mName = jsonItem.getString("nickName");
            if (!jsonItem.isNull("headIconUrl")) {
                String headIconUrl = jsonItem.getString("headIconUrl");
                item.mPicture = headIconUrl;
            }
            item.mCountOfFollower = jsonItem.getInt("followedNum");
            item.mCountOfFriend = jsonItem.getInt("followNum");
            item.mIsFollowedByMe = jsonItem.getBoolean("follow");
            // The domain is written to a static field of the friend info, so it applies to all
            // friend items and is set again for each item filled.
            CompositeSearchFriendViewTypeHelper.CompositeSearchFriendItemInfo.mUpdateImageDomain = mUploadImageUrl;
            itemData = item;
            Debuger.printfLog(item.mName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (null != itemData) {
            dataList.add(itemData);
        }
    }

    private void updateFriendData(JSONObject jsonData) {
        Debuger.printfLog("================ updateFriendData ================");
        List<ItemViewTypeHelperManager.ItemViewData> dataList = new ArrayList<>();
        try {
            mUploadImageUrl = jsonData.getString("domain.upload.img");

            // Friend results are read from the "products" array nested under "post", not from a
            // top-level list.
            JSONObject postJSON = jsonData.getJSONObject("post");
            JSONArray array = postJSON.getJSONArray("products");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonItem = array.getJSONObject(i);
                fillFriendItemData(dataList, jsonItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        updateAdapterData(dataList);
    }

    private void updateData(JSONObject jsonData) {
        // A content type outside these four is ignored and leaves the grid and the pull
        // animation's state as they were.
        if (CompositeSearchDataCache.CONTENT_TYPE_VIDEO == mContentType)
            updateVideoData(jsonData);
        else if (mContentType == CompositeSearchDataCache.CONTENT_TYPE_POST) {
            updatePostData(jsonData);
        } else if (CompositeSearchDataCache.CONTENT_TYPE_PRODUCT == mContentType) {
            updateProductData(jsonData);
        } else if (CompositeSearchDataCache.CONTENT_TYPE_FRIEND == mContentType) {
            updateFriendData(jsonData);
        }
    }

    public static class CompositeSearchContentReaderListener extends InfoReaderListener {

        private CompositeSearchDataCache mDataCache = null;

        public CompositeSearchContentReaderListener(PageInfoReader infoReader,
                                                    DataParser dataParser, CompositeSearchDataCache dataCache) {
            super(infoReader, dataParser);
            mDataCache = dataCache;
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            // Return codes: 1 when no fragment is bound to the cache, 2 when the server reports
            // failure, and 0 otherwise.
            int returnCode = 1;
            // Expects the reader to have finished, state InfoStatus_Loaded, before this is called.
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);

            Debuger.printfLog("CompositeSearchContentReaderListener::updateUIInfo");

            CompositeSearchContentFragment fragment = (CompositeSearchContentFragment) mDataCache.getFragment();
            if (fragment != null) {
                // The refresh animation is stopped before the success check, so a failed response
                // does not leave the pull view spinning.
                fragment.mPullRefreshGridView.onRefreshComplete();
                BaseCommDataParser commonParser = (BaseCommDataParser) parser;
                if (!commonParser.isSuccessed()) {
                    returnCode = 2;
                } else {
                    try {
                        JSONObject jsonObject = commonParser.getJsonData();
                        // updateData is private to the enclosing class, which this nested class
                        // may call; an exception while parsing is only printed and the code below
                        // still returns 0.
                        fragment.updateData(jsonObject);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    returnCode = 0;
                }
            }
            return returnCode;
        }
    }

    public static class EmptyContentViewHelper {
        private View mEmptyContentView = null;

        public EmptyContentViewHelper(View rootView) {
            // The root view must contain a view with this id, because setShowStatus uses it
            // without a null check.
            mEmptyContentView = rootView.findViewById(R.id.layout_empty_content);
        }

        public void setShowStatus(boolean isShow) {
            // GONE rather than INVISIBLE, so the hidden empty view takes no layout space.
            int visibility = isShow ? View.VISIBLE : View.GONE;
            mEmptyContentView.setVisibility(visibility);
        }
    }

    public class ItemViewTypeHelperPickerOfProductList extends ProductListFragment.ItemViewTypeHelperPicker {
        @Override
        public ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper(int index) {
            // Every index maps to the same product helper, so all extracted items render with the
            // product layout.
            return mViewTypeOfProduct;
        }
    }

    public static class SearchedProductListItemViewTypeHelper extends ProductListItemViewTypeHelper {
        public SearchedProductListItemViewTypeHelper(Context context, int layoutId, boolean showPercentOfDiscount) {
            // The product helper is always tied to the product-type data cache from the factory,
            // whatever tab creates it.
            super(context, layoutId, showPercentOfDiscount, CompositeSearchDataCache.CompositeSearchDataCacheFactory.getDataCache(CompositeSearchDataCache.CONTENT_TYPE_PRODUCT));
        }

        @Override
        public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
            super.updateData(itemView, itemData, position);
        }
    }

    public class ItemViewTypeHelperPickerOfPickProduct extends ProductListFragment.ItemViewTypeHelperPicker {
        @Override
        public ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper(int index) {
            // Every picked-product search item is bound to the video helper here.
            return mViewTypeOfVideo;
        }
    }

    public static class SearchReaderListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(final JSONObject response) {
            Debuger.printfLog("FavouriteProductReaderListener::onResponse");
            // This listener finds its fragment through the single PickProductSearchDataCache
            // instance, not the per-type composite caches, so nothing happens unless a fragment
            // was bound there.
            PickProductSearchDataCache dataCache = PickProductSearchDataCache.getInstance();
            CompositeSearchContentFragment container = (CompositeSearchContentFragment) dataCache.getFragment();
            if (container != null) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                // A non-zero parse result counts as failure and shows the server message as a
                // toast; the error code is read but not used.
                if (baseParser.parse(response) != 0) {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(container.getActivity(), baseParser.getMessage());
                } else {
                    try {
                        // The payload under "data" goes to updateSearchResult, which replaces the
                        // grid contents.
                        JSONObject jsonObject = response.getJSONObject("data");
                        container.updateSearchResult(jsonObject);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
