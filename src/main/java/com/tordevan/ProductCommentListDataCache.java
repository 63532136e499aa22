/*
 * Caches product comment pages, with one instance per comment level kept in a static map.
 * initUpdaters wires a reader, parser and listener into a single updater whose URL is built from
 * the product id, page and level. updateProductId and setCurrentPage rebuild that URL when an
 * updater exists.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCommentListDataCache extends DataCache {
	private List<InfoItemUpdater> mUpdaterList = null;
	private InfoItemUpdater mUpdater = null;
	private int mProductId = 2758;
    private int mCurrentPage = 1;
    private String mCommentLevel = "";

    /**
     * Keyed by comment level, so "good" and "perfect" each get their own instance.
     */
    private static Map<String, ProductCommentListDataCache> mInstanceMap = new HashMap<>();
	/**
	 * Static, so it is shared by all instances and separate from each instance's mProductId.
	 */
	private static int mSpecifiedProductId = 2758;

    public static final String COMMENT_LEVEL_PERFECT = "perfect";
    public static final String COMMENT_LEVEL_GOOD = "good";
    public static final String COMMENT_LEVEL_DISLIKE = "unlike";

    public boolean mIsLoadDataByPullRefresh = false;

    private ProductCommentListDataCache(String commentLevel) {
        setCommentLevel(commentLevel);
    }

    public static ProductCommentListDataCache getInstance(String commentLevel) {
        ProductCommentListDataCache instance = mInstanceMap.get(commentLevel);
        if(instance == null) {
            instance = new ProductCommentListDataCache(commentLevel);
            mInstanceMap.put(commentLevel, instance);
        }

        return instance;
    }

	/**
	 * Requires getFragment() to be non-null, because its activity is passed to the reader and
	 * error listener.
	 */
	protected int initUpdaters() {
		mUpdaterList = new ArrayList<InfoItemUpdater>();

		VolleyResponseErrorListener errorListener = new ProductCommentListFragment.ProductCommentListErrorListener(getFragment().getActivity(), mCommentLevel);
		PageInfoReader reader=new PageInfoReader(getFragment().getActivity(), null, errorListener);
		BaseCommDataParser parser = new BaseCommDataParser(errorListener);

		ProductCommentListFragment.ProductCommentListReaderListener listener=new ProductCommentListFragment.ProductCommentListReaderListener(reader, parser, mCommentLevel);
		// The URL is taken at this point, so a page set earlier through setCurrentPage is used.
		InfoItemUpdater updater=new InfoItemUpdater(reader, parser, listener, getUrlParam());
		appendUpdater(updater);

		mUpdater = updater;

		return 0;
	}

	/**
	 * Only sets the shared static id; this instance's mProductId and URL stay unchanged.
	 */
	public void setProductId(int productId) {
		mSpecifiedProductId = productId;
	}
	/**
	 * Calls forceReload, then resets to page 1 and refreshes the updater's URL for the new
	 * product.
	 */
	public void updateProductId(int productId) {
		forceReload();
		mProductId = productId;

        mCurrentPage = 1;

		if(mUpdater != null) {
			mUpdater.setUrlParams(getUrlParam());
		}
	}

	public static int getSpecifiedProductId() { return mSpecifiedProductId; }

	private String getUrlParam() {
        final int DEFAULT_PAGE_SIZE = 10;
        // Example: product 2758, page 2, level "good" gives
        // /product/2758/comments?pageSize=10&page=2&commentLevel=good.
        String urlParam = "/product/"+mProductId+"/comments?pageSize="+DEFAULT_PAGE_SIZE+"&page="+mCurrentPage + getCommentLevel();
        return urlParam;
	}

    public int getCurrentPage() { return mCurrentPage; }
    /**
     * Before initUpdaters, only the page is stored; the updater built later reads it.
     */
    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        if(mUpdater != null)
            mUpdater.setUrlParams(getUrlParam());
    }

    /**
     * An empty level adds no query parameter.
     */
    private String getCommentLevel() { return (mCommentLevel.length()==0) ? "" : "&commentLevel="+mCommentLevel; }
    public void setCommentLevel(String commentLevel) { mCommentLevel = commentLevel; }

}
