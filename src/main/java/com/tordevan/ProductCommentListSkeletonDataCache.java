/*
 * Lazy singleton cache for one product's comment statistics. initUpdaters builds a single updater
 * for the path "/product/<id>/commentStatistics" and wires its results to
 * SummaryNumberReaderListener. updateProductId stores the new id, calls forceReload, and points an
 * already built updater at the new path.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentListSkeletonDataCache extends DataCache {
	private static ProductCommentListSkeletonDataCache mInstance = null;
	/**
	 * mUpdater keeps the one updater built by initUpdaters, so updateProductId can change its URL
	 * parameters later.
	 */
	private List<InfoItemUpdater> mUpdaterList = null;
	private InfoItemUpdater mUpdater = null;
	/**
	 * Stays -1 until updateProductId is called, so a path built before that contains -1.
	 */
	private int mProductId = -1;
	
	private ProductCommentListSkeletonDataCache() {
	}

	static ProductCommentListSkeletonDataCache getInstance() {
		if (mInstance == null) {
			mInstance = new ProductCommentListSkeletonDataCache();
		}

		return mInstance;
	}
	
	/**
	 * Needs getFragment() to return a fragment attached to an activity, because both the reader
	 * and the error listener take that activity. Returns 0.
	 */
	protected int initUpdaters() {
		mUpdaterList = new ArrayList<InfoItemUpdater>();
		PageInfoReader infoReader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser dataParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
		ProductCommentListSkeletonFragment.SummaryNumberReaderListener readerListener = new ProductCommentListSkeletonFragment.SummaryNumberReaderListener(infoReader, dataParser);
		InfoItemUpdater updater = new InfoItemUpdater(infoReader, dataParser, readerListener, getUrlParam());
		appendUpdater(updater);
		mUpdater = updater;
		
		return 0;
	}
	
	/**
	 * If initUpdaters has not run yet, mUpdater is null and only the id is stored; a later
	 * initUpdaters picks the id up through getUrlParam.
	 */
	public void updateProductId(int productId) {
		mProductId = productId;
		forceReload();
		if (mUpdater != null) {
			mUpdater.setUrlParams(getUrlParam());
		}
	}
	
	/**
	 * For example, productId 42 gives "/product/42/commentStatistics".
	 */
	private String getUrlParam() {
		String urlParam = "/" + "product" + "/"
						+ mProductId + "/"
						+ "commentStatistics";
		return urlParam;
	}
}
