/*
 * Holds the product-detail screen's shared state in one lazily created instance: the current
 * product id, the network updaters that load its data, and values passed between screens for an
 * opening animation. initUpdaters builds the main updater from the product id, and setUrlParam
 * later points that same updater at a new product path. The animation values are stored references
 * read back by getters, and clearStartAnimationFlag resets the flag.
 */
package com.tordevan;

import android.graphics.Point;

import com.tordevan.ProductDetailFragment.ProductDetailReaderErrorListener;
import com.tordevan.ProductDetailFragment.ProductDetailReaderListener;
import com.tordevan.StatisticsDataHelper.BusinessReportData;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductDetailDataCache extends DataCache {
	/**
	 * Created on the first getInstance call and then kept for the life of the process, so every
	 * caller shares one product id and one set of animation values.
	 */
	private static ProductDetailDataCache mInstance = null;

	private List<InfoItemUpdater> mUpdaterList = null;
	private InfoItemUpdater mBriefInfoUpdater = null;
	private InfoItemUpdater mConponInfoUpdater = null;
	private InfoItemUpdater mUpdater = null;

	private int mProductId = 7294;
	private int[] mStartAnimationPosition = new int[2];
	private String mStartAnimationUrl = "";
	private Point mStartAnimationSize = new Point();
	private boolean mStartAnimationFlag = false;

	private ProductDetailDataCache() {
	}

	public static ProductDetailDataCache getInstance() {
		if (mInstance == null)
			mInstance = new ProductDetailDataCache();
		return mInstance;
	}

	/**
	 * Builds one reader, parser and listener chain for the brief product info. The error listener
	 * goes to both the parser and the updater, and that single updater serves as the main,
	 * appended and brief updater. The coupon updater is also created before 0 is returned.
	 */
	@Override
	protected int initUpdaters() {
		mUpdaterList = new ArrayList<InfoItemUpdater>();
		PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
		ProductDetailReaderErrorListener productDetailReaderErrorListener = new ProductDetailReaderErrorListener(
				getFragment().getActivity());
		BaseCommDataParser parser = new BaseCommDataParser(productDetailReaderErrorListener);
		InfoReaderListener listener = new ProductDetailReaderListener(reader, parser,
				ProductDetailReaderListener.LOAD_INFO_TYPE_BRIEF);
		// The updater starts with the path for the current mProductId, which is why setUrlParam
		// must push a new path when the product changes.
		mUpdater = new InfoItemUpdater(reader, parser, listener, getUrlParam());
		mUpdater.setErrorListener(productDetailReaderErrorListener);
		mMainUpdater = mUpdater;
		appendUpdater(mUpdater);

		mBriefInfoUpdater = mUpdater;

		getConponInfoUpdater();

		return 0;
	}

	public InfoItemUpdater getBriefInfoUpdater() {
		return mBriefInfoUpdater;
	}

	/**
	 * Creates the coupon updater only once, with the GlobalInfo context rather than the fragment's
	 * activity and an empty URL parameter. Unlike the brief updater, it is not passed to
	 * appendUpdater.
	 */
	public InfoItemUpdater getConponInfoUpdater() {

		if (mConponInfoUpdater != null) {
			return mConponInfoUpdater;
		} else {
			PageInfoReader reader = new PageInfoReader(GlobalInfo.getInstance().getContext(), null);
			BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(GlobalInfo
					.getInstance().getContext()));
			InfoReaderListener listener = new ProductDetailReaderListener(reader, parser,
					ProductDetailReaderListener.LOAD_INFO_TYPE_COUPON_INFO);
			mConponInfoUpdater = new InfoItemUpdater(reader, parser, listener, "");
			 return null;
		}

	}

	/**
	 * Reports a /productDetail statistics event, then stores the id. If initUpdaters has already
	 * run, the new path is pushed into the main updater; otherwise initUpdaters picks it up.
	 */
	public void setUrlParam(int productId) {
		// 统计日志
		BusinessReportData reportData = new BusinessReportData();
		reportData.appendParam("act", "/productDetail").appendParam("product_id", String.format(Locale.US, "%d", productId));
		StatisticsDataHelper.getInstance().report(reportData);

		mProductId = productId;
		String urlParam = getUrlParam();
		if (mUpdater != null) {
			mUpdater.setUrlParams(urlParam);
		}
	}

	public int getProductId() {
		return mProductId;
	}

	public String getUrlParam() {
		int productId = getProductId();
		// Locale.US keeps the digits ASCII; for example, id 42 yields product/v3/42.
		String urlParam = String.format(Locale.US, "product/v3/%d", productId);
		return urlParam;
	}

	/**
	 * Stores the caller's array itself, so later writes to that array show through
	 * getStartAnimationPosition.
	 */
	public void setStartAnimationPosition(int[] StartAnimationPosition) {
		this.mStartAnimationPosition = StartAnimationPosition;
	}

	public int[] getStartAnimationPosition() {
		return this.mStartAnimationPosition;
	}

	public void setStartAnimationUrl(String StartAnimationUrl) {
		this.mStartAnimationUrl = StartAnimationUrl;
	}

	public String getStartAnimationUrl() {
		return this.mStartAnimationUrl;
	}

	public void setStartAnimationSize(Point StartAnimationSize) {
		this.mStartAnimationSize = StartAnimationSize;
	}

	public Point getStartAnimationSize() {
		return this.mStartAnimationSize;
	}

	public void setStartAnimationFlag(boolean StartAnimationFlag) {
		this.mStartAnimationFlag = StartAnimationFlag;
	}

	public boolean getStartAnimationFlag() {
		return this.mStartAnimationFlag;
	}

	public void clearStartAnimationFlag() {
		this.mStartAnimationFlag = false;
	}
}
