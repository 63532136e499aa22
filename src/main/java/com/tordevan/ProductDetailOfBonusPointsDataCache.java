/*
 * Process-wide singleton cache for a bonus-points exchange product detail. When the DataCache base
 * calls initUpdaters, it builds one updater wired with a page reader, a parser with its error
 * listener and a reader listener from ProductDetailOfBonusPointsFragment, all pointed at
 * "exchange/product?productId=N". setUrlParam repoints that updater once it exists; before then,
 * the id is picked up when initUpdaters reads getUrlParam. getFragment() must return a fragment
 * attached to an activity when initUpdaters runs.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductDetailOfBonusPointsDataCache extends DataCache {
	private List<InfoItemUpdater> mUpdaterList = null;
	private InfoItemUpdater mUpdater = null;
	/**
	 * Used until setUrlParam is called.
	 */
	private int mProductId = 500345;

	private static ProductDetailOfBonusPointsDataCache mInstance = null;

	/**
	 * Created lazily on first call; later calls return the same instance.
	 */
	public static ProductDetailOfBonusPointsDataCache getInstance() {
		if (mInstance == null) {
			mInstance = new ProductDetailOfBonusPointsDataCache();
		}
		return mInstance;
	}

	private ProductDetailOfBonusPointsDataCache() {
		super();
	}

	@Override
	protected int initUpdaters() {

		int ret = 0;

		mUpdaterList = new ArrayList<InfoItemUpdater>();

		PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);

		BaseCommDataParser parser = new BaseCommDataParser(new ProductDetailOfBonusPointsFragment.ProductDetailOfBonusPointsResponseErrorListener(getFragment()
				.getActivity()));

		InfoReaderListener listener = new ProductDetailOfBonusPointsFragment.ProductDetailReaderListener(reader, parser,
				ProductDetailOfBonusPointsFragment.ProductDetailReaderListener.LOAD_INFO_TYPE_BRIEF);
		InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, this.getUrlParam());

		// Kept so setUrlParam can change the query of the already-registered updater.
		mUpdater=updater;


		appendUpdater(updater);

		// Always returns 0.
		return ret;
	}

	public void setUrlParam(int productId) {
		mProductId = productId;
		// Locale.US keeps the product id in ASCII digits whatever the device locale is.
		String urlParam = String.format(Locale.US, "exchange/product?productId=%d", getProductId());
		if (mUpdater != null) {
			mUpdater.setUrlParams(urlParam);
		}
	}

	public int getProductId() {
		return mProductId;
	}

	public String getUrlParam() {
		int prodId = getProductId();
		String urlParam = String.format(Locale.US, "exchange/product?productId=%d", prodId);
		return urlParam;
	}
}
