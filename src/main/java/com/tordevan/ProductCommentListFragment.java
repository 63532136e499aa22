/*
 * Shows a product's comment list in a one-column pull-to-refresh grid, keyed by a comment level
 * string that selects a shared ProductCommentListDataCache instance. onCreateView builds the grid
 * and adapter, registers this fragment with the cache and asks the cache to load; the reader
 * listener below later finds the fragment again through the same level and passes it the response
 * JSON. updateCommentListData sends summary counts and product info to an optional
 * SummaryInfoListener, builds a product header row plus comment rows, and either replaces the grid
 * contents or appends to them after a pull-up. mIsLoadDataByPullRefresh is the shared flag that
 * chooses replace or append, and it is cleared when a load finishes or fails.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCommentListFragment extends BaseFragment {
    /**
     * Callback the host implements to receive the parsed counts and product info each time a
     * comment page arrives.
     */
    public interface SummaryInfoListener {

        public static class SummaryInfo {
            public int mAllNumber;
            public int mPerfectNumber;
            public int mCommonNumber;
            public int mDislikeNumber;
            /**
             * Not filled by this class; updateSummaryInfo leaves it null.
             */
            public SummaryInfo mInfoWithImage = null;
        }

        public void onUpdate(SummaryInfo info);

        /**
         * Called from updateProductInfo with the parsed product, before that product is added to
         * the grid.
         */
        public void onUpdateProductInfo(ProductItemBaseViewTypeHelper.ProductInfoItemData name);
    }



    /**
     * Every cache lookup in this class uses the current value, so it must be set before
     * onCreateView; changing it later makes calls such as reloadData use a different instance than
     * the one this fragment registered with.
     */
    private String mCommentLevel = "";
    private SummaryInfoListener mSummaryInfoListener = null;
    private CompositeSearchContentFragment.EmptyContentViewHelper mEmptyContentViewHelper = null;

    private GridView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProduct = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;
    /**
     * True while a next-page load is pending; it makes updateCommentListData append to the
     * existing rows, skip the product header and stop the refresh spinner.
     */
    private boolean mIsLoadDataByPullRefresh = false;

    private PullToRefreshGridView mPullRefreshGridView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comments_of_product, container, false);
        // Stored as the root so initUI and initGridView can find their views through mRootView.
        this.setRootView(v);


        // Must run before the cache loads, because response handling uses mGridAdapter,
        // mEmptyContentViewHelper and the row type helpers created here.
        initUI();

        ProductCommentListDataCache dataCache = ProductCommentListDataCache.getInstance(mCommentLevel);
        // Registers this fragment so the static listeners below can reach it through getFragment()
        // on the same level's cache.
        dataCache.initWithFragment(this);
        dataCache.updateProductId(ProductCommentListDataCache.getSpecifiedProductId());

        mLoadingDataView.setTarget(v.findViewById(R.id.gv_content));
        // Starts the load with the loading overlay covering the grid; the result arrives later
        // through ProductCommentListReaderListener.
        dataCache.updateUIInfo(this.getActivity(), mLoadingDataView);
        return v;
    }

    public void setCommnetLevel(String level) {
        mCommentLevel = level;
    }

    public String getCommentLevel() {
        return mCommentLevel;
    }

    public void setSummaryInfoListener(SummaryInfoListener listener) {
        mSummaryInfoListener = listener;
    }


    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Asks the cache to update the UI again with the loading overlay, without changing the page.
     */
    public void reloadData() {
        ProductCommentListDataCache dataCache = ProductCommentListDataCache.getInstance(mCommentLevel);
        dataCache.updateUIInfo(this.getActivity(), mLoadingDataView);
    }

    public ProductCommentListDataCache getDataCache() {
        ProductCommentListDataCache dataCache = ProductCommentListDataCache.getInstance(mCommentLevel);
        return dataCache;
    }

    // /////////////////////////////////////////////////////////////////////
    // Gridview control
    // /////////////////////////////////////////////////////////////////////
    private void initUI() {
        FooterBar.hideFooterBar(this.getActivity());

        initGridView();
        mEmptyContentViewHelper = new CompositeSearchContentFragment.EmptyContentViewHelper(mRootView);
    }

    /**
     * Builds the two row types lazily, only once: comment rows bound to the level's cache with the
     * time shown, and the product header row. Both helpers are also kept in fields so that parsed
     * items can point at their row type.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();

            // content
            ProductCommentListItemViewTypeHelper viewTypeHelper = new ProductCommentListItemViewTypeHelper(this.getActivity(), R.layout.product_detail_comment_item);
            viewTypeHelper.setDataCache(ProductCommentListDataCache.getInstance(mCommentLevel));
            viewTypeHelper.setShowTimeTag(true);
            mTypeHelperManager.addType(viewTypeHelper);
            mViewTypeOfContent = viewTypeHelper;

            // product
            mViewTypeOfProduct = new ProductCommentListProductViewTypeHelper(this.getActivity(), R.layout.product_comment_list_product_item);
            mTypeHelperManager.addType(mViewTypeOfProduct);
        }

        return mTypeHelperManager;
    }


    /**
     * Moves the cache one page forward and forces a fresh fetch without the loading overlay; for
     * example, from page 1 it requests page 2. The flag marks the response so that it is appended
     * to the grid.
     */
    private void loadNextPage() {
        ProductCommentListDataCache dataCache = ProductCommentListDataCache.getInstance(mCommentLevel);
        int page = dataCache.getCurrentPage() + 1;
        dataCache.setCurrentPage(page);
        dataCache.forceReload();
        dataCache.updateUIInfo(this.getActivity());
        mIsLoadDataByPullRefresh = true;
    }

    private void initGridView() {
        mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.gv_content);
        mGrid = mPullRefreshGridView.getRefreshableView();


        // Pulling the grid loads the next page rather than reloading the first one.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Debuger.printfLog("================ pull to refresh ================");
                    loadNextPage();
                    mIsLoadDataByPullRefresh = true;
                }
            });

	    // A transparent selector, so tapped rows show no highlight.
	    mGrid.setSelector(new ColorDrawable(0));
        mGrid.setNumColumns(1);
        // The adapter starts with an empty list; rows arrive through updateCommentListData.
        mGridAdapter = new VarietyTypeAdapter(this.getActivity(), this.getItemViewTypeHelperManager(), this.getGridData());
        mGrid.setAdapter(mGridAdapter);
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

        return data;
    }

    /**
     * Reads four integer counts from the top level of the response and passes them on; with no
     * listener nothing is parsed. A missing key throws, which is caught and logged, so the
     * listener is not called for that response.
     */
    public void updateSummaryInfo(JSONObject jsonData) {
        try {
            if( mSummaryInfoListener != null ) {
                SummaryInfoListener.SummaryInfo summaryInfo = new SummaryInfoListener.SummaryInfo();
                summaryInfo.mAllNumber = jsonData.getInt("total");
                summaryInfo.mPerfectNumber = jsonData.getInt("likeNums");
                summaryInfo.mCommonNumber = jsonData.getInt("goodNums");
                summaryInfo.mDislikeNumber = jsonData.getInt("unlikeNums");
                mSummaryInfoListener.onUpdate(summaryInfo);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the product header item from the "product" object, while "shareInfo" and "yongjin"
     * are optional keys of the outer response. Returns null if any required key is missing, since
     * the exception is caught before productRet is set. An empty "tags" array leaves
     * mEfficiencyTag unset rather than set to an empty list.
     */
    public ProductItemBaseViewTypeHelper.ProductInfoItemData updateProductInfo(JSONObject jsonData) {
        ProductItemBaseViewTypeHelper.ProductInfoItemData productRet = null;
        try {
            JSONObject jsonProduct = jsonData.getJSONObject("product");

            ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo = new ProductItemBaseViewTypeHelper.ProductInfoItemData();
            productInfo.mImageUrl = jsonProduct.getString("img");
            productInfo.mBrief = jsonProduct.getString("name");
            productInfo.mProductId = jsonProduct.getInt("productId");
            productInfo.mShareContent = jsonProduct.getString("shareContent");
            if( jsonData.isNull("shareInfo") == false ) {
                productInfo.mShareInfoJSON = jsonData.getJSONObject("shareInfo");
            }
            if( jsonData.isNull("yongjin") == false ) {
                productInfo.mYongjin = jsonData.getString("yongjin");
            }

            JSONArray array = jsonProduct.getJSONArray("tags");
            List<String> tagList = new ArrayList<String>();
            String strTag = "";
            for (int i = 0; i < array.length(); i++) {
                strTag = array.getString(i);
                tagList.add(strTag);
            }
            if( tagList.size() > 0 ) {
                productInfo.mEfficiencyTag = tagList;
            }

            // Ties the item to the product row type so the adapter renders it with that layout.
            productInfo.mItemViewTypeHelper = mViewTypeOfProduct;
            productRet = productInfo;
            if( mSummaryInfoListener != null ) {
                mSummaryInfoListener.onUpdateProductInfo(productInfo);
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return productRet;
    }

    /**
     * Turns one response page into grid rows. A missing "domain.upload.img" or "comments" key
     * aborts parsing with no rows gathered, and comments for which fillCommentData returns null
     * are skipped. Always returns 0.
     */
    public int updateCommentListData(JSONObject jsonData) {
        Debuger.printfLog("================== ProductCommentListFragment::updateCommentListData ==================");
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

        try {

            // Passed to fillCommentData together with each comment object.
            String imageDomainUrl = jsonData.getString("domain.upload.img");
            JSONArray array = jsonData.getJSONArray("comments");
            updateSummaryInfo(jsonData);
            ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo = updateProductInfo(jsonData);
            // The product header goes only at the top of a fresh list; appended pages leave it out
            // so it is not repeated.
            if( productInfo != null && !mIsLoadDataByPullRefresh)
                data.add(productInfo);

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CommentGridItemViewTypeHelper.ProductCommentItemInfo comment = ProductDetailFragment.fillCommentData(imageDomainUrl, item);
                if( comment != null ) {
                    comment.mItemViewTypeHelper = mViewTypeOfContent;
                    data.add(comment);
                }
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // A pull-up that yields no rows shows a toast, for example after the last page; the grid
        // keeps its rows because nothing is appended.
        if( data.size() == 0 && mIsLoadDataByPullRefresh) {
            String s = "";
            if( mIsLoadDataByPullRefresh )
                s = getActivity().getString(R.string.orders_list_no_more_data);
            else
                s = getActivity().getString(R.string.orders_list_no_data);

            InformationBox.getInstance().Toast(getActivity(), s);
        }

        // For a pull-up, the new rows are appended to a copy of the adapter's current rows, so 11
        // shown plus 10 new gives 21. The copy is needed because the private overload clears the
        // adapter's list before refilling it.
        if( mIsLoadDataByPullRefresh ) {
            //add old data
            List<ItemViewTypeHelperManager.ItemViewData> dataList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
            dataList.addAll(mGridAdapter.getListData());
            dataList.addAll(data);
            updateCommentListData(dataList);

            // Clearing the flag makes the next response replace the rows instead of appending to
            // them.
            mIsLoadDataByPullRefresh = false;
            mPullRefreshGridView.onRefreshComplete();
        }
        else {
            updateCommentListData(data);
        }

        return 0;
    }

    /** Resets the append flag and stops the spinner when the load was a pull-up. */
    private void stopPullRefresh() {
        if( mIsLoadDataByPullRefresh ) {
            mIsLoadDataByPullRefresh = false;
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * Replaces the adapter's rows in place and shows the empty view only when newData is empty.
     * Callers that want to keep the old rows must pass a list that already includes them, because
     * the list is cleared first.
     */
    private void updateCommentListData(List<ItemViewTypeHelperManager.ItemViewData> newData) {
        boolean shouldShowEmptyView = newData.size() == 0;
        mEmptyContentViewHelper.setShowStatus(shouldShowEmptyView);

        List<ItemViewTypeHelperManager.ItemViewData> dataList = mGridAdapter.getListData();
        dataList.clear();
        dataList.addAll(newData);
        mGridAdapter.setListData(dataList);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Error handler for comment requests; it finds the fragment through the cache for its level,
     * so that a failed pull-up still stops the spinner and resets the append flag.
     */
    static public class ProductCommentListErrorListener extends VolleyResponseErrorListener {
        private String mCommentLevel = "";

        public ProductCommentListErrorListener(Context cont, String level) {
            super(cont);
            mCommentLevel = level;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            ProductCommentListFragment fragment = (ProductCommentListFragment) ProductCommentListDataCache.getInstance(mCommentLevel).getFragment();
            if( fragment != null ) {
                fragment.stopPullRefresh();
            }
        }
    }

    /**
     * Success handler for comment requests; it finds the fragment through the cache for its level
     * and passes it the parsed JSON.
     */
    static public class ProductCommentListReaderListener extends InfoReaderListener {
        private String mCommentLevel = "";

        public ProductCommentListReaderListener(PageInfoReader reader, DataParser parser, String level) {
            super(reader, parser);
            mCommentLevel = level;
        }

        // 0 --- ok;  1 --- no fragment;  2 --- request failed
        public int updateUIInfo(DataParser parser) {
            // Stays 1 when no fragment is registered with the cache.
            int ret = 1;
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);

            Debuger.printfLog("ProductCommentListReaderListener::updateUIInfo");
            ProductCommentListFragment fragment = (ProductCommentListFragment)ProductCommentListDataCache.getInstance(mCommentLevel).getFragment();
            if( fragment != null ) {
                BaseCommDataParser commonParser = (BaseCommDataParser)parser;
                // A failure reported by the server shows the server's message and ends any
                // pull-up, leaving the grid unchanged.
                if( !commonParser.isSuccessed() ){
                    InformationBox.getInstance().Toast(fragment.getActivity(), commonParser.getMessage());
                    fragment.stopPullRefresh();
                    ret = 2;
                }
                else{
                    try {
                        JSONObject jsonObject = commonParser.getJsonData();
                        fragment.updateCommentListData(jsonObject);
                    } catch ( Exception e ) {
                        e.printStackTrace();

                    }
                    // Returns 0 even when updateCommentListData threw, since that exception is
                    // only logged.
                    ret = 0;
                }
            }

            return ret;
        }
    }

}
