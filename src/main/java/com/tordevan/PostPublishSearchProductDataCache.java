/*
 * Keeps one lazily created, process-wide cache that decides which product list the post-publishing
 * product picker loads and re-points its single network updater whenever that choice changes.
 * getUrlParam builds either the paged order-items path or the paged keyword-search path, depending
 * on the show-type flag. setKeyWord and setShowType reset the page to 1, force a reload and push
 * the rebuilt URL into the updater. initUpdaters reads the fragment's activity, so the cache must
 * be bound to a fragment first. Before initUpdaters runs, the setters only store state, and the
 * updater picks up getUrlParam when it is created.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PostPublishSearchProductDataCache extends DataCache {

	/**
	 * Created once by getInstance and then reused; the fragment and its static reader listener
	 * both reach the cache through it.
	 */
	private static PostPublishSearchProductDataCache mInstance = null;

	private List<InfoItemUpdater> mUpdaterList = null;
	/**
	 * The one updater registered in initUpdaters; the setters re-point its URL through this
	 * reference and skip that step while it is still null.
	 */
	private InfoItemUpdater mUpdater = null;

	/**
	 * Page number, starting at 1, sent as page or pageNo; any keyword or mode change resets it to
	 * 1.
	 */
	protected int mCurrentPage = 1;

	protected String mKeyWord = "";

	private boolean mShouldShowDefaultProduct = false;

	static PostPublishSearchProductDataCache getInstance() {

		if (mInstance == null) {
			mInstance = new PostPublishSearchProductDataCache();
		}

		return mInstance;
	}

	private PostPublishSearchProductDataCache() {

	}

	/**
	 * Wires one reader and parser to the fragment's SearchResultReaderListener and seeds the
	 * updater with the current URL; returns 0 after registering it.
	 */
	@Override
	protected int initUpdaters() {

		mUpdaterList = new ArrayList<InfoItemUpdater>();

		VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(getFragment().getActivity());
		PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null, errorListener);
		BaseCommDataParser parser = new BaseCommDataParser(errorListener);
		PostPublishSearchProductFragment.SearchResultReaderListener listener = new PostPublishSearchProductFragment.SearchResultReaderListener(reader, parser);

		InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, getUrlParam());

		appendUpdater(updater);

		mUpdater = updater;

		return 0;
	}

	/**
	 * The page is reset before the URL is rebuilt, so in keyword mode the word cup yields
	 * products?findUncomment=1&keyword=cup&page=1.
	 */
	public void setKeyWord(String keyWord) {

		mKeyWord = keyWord;

		mCurrentPage = 1;

		forceReload();

		if (mUpdater != null) {
			mUpdater.setUrlParams(getUrlParam());
		}
	}

	/**
	 * The keyword is form-encoded, so a space becomes a plus: red cup on page 2 gives
	 * products?findUncomment=1&keyword=red+cup&page=2.
	 */
	protected String getUrlParam() {

		String urlParam = "";

		if (mShouldShowDefaultProduct) {
			urlParam = getOrderProductUrlParam();
		} else {
			String keyWord = URLEncoder.encode(mKeyWord);
			urlParam = "products?findUncomment=1&keyword=" + keyWord + "&page=" + mCurrentPage;
		}

		return urlParam;
	}

	public void setShowType(boolean shouldShowDefaultProduct) {
		mShouldShowDefaultProduct = shouldShowDefaultProduct;

		mCurrentPage = 1;

		forceReload();

		if (mUpdater != null) {
			mUpdater.setUrlParams(getUrlParam());
		}
	}

	public boolean shouldShowDefaultProduct() {
		return mShouldShowDefaultProduct;
	}

	/**
	 * Only the page number goes into this path; page 3 gives
	 * /unCommentItems?from=showOrder&pageNo=3.
	 */
	protected String getOrderProductUrlParam() {

		String keyWord = URLEncoder.encode(mKeyWord);
		String urlParam = "/unCommentItems?from=showOrder&pageNo=" + mCurrentPage;

		return urlParam;
	}

	public int getCurrentPage() {

		return mCurrentPage;
	}

	/**
	 * Unlike the other setters, this one does not call forceReload; the fragment's loadNextPage
	 * calls it separately afterwards.
	 */
	public void setCurrentPage(int currentPage) {

		mCurrentPage = currentPage;

		if (mUpdater != null) {
			mUpdater.setUrlParams(getUrlParam());
		}
	}

}
