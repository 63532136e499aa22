/*
 * Per-type cache for trial center pages. Instances are made only through DataCacheFactory, one per
 * type. Each builds a single updater whose request URL embeds the type and the current page. Pages
 * change only through setCurrentPage, which stores the page, forces a reload and rewrites the
 * updater's URL.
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

public class TrialProductCenterDataCache extends DataCache {
	public static final int TRIAL_PRODUCT_TYPE_ON_GOING = 1;
	public static final int TRIAL_PRODUCT_TYPE_BE_START = 2;
	public static final int TRIAL_PRODUCT_TYPE_FINISH = 3;
	
	private static TrialProductCenterDataCache mInstance = null; 

	private List<InfoItemUpdater> mUpdaterList = null;
    private InfoItemUpdater mUpdater = null;

	private int mType = TRIAL_PRODUCT_TYPE_BE_START;
	protected int mCurrentPage = 1;
	
	private TrialProductCenterDataCache(int type) {
		mType = type;
	}

	/**
	 * getFragment() must return a fragment when this runs, since its activity is needed. Reader,
	 * parser and listener are joined into one updater, kept in mUpdater for later URL changes.
	 */
	@Override
	protected int initUpdaters() {
		mUpdaterList = new ArrayList<InfoItemUpdater>();
		VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(getFragment().getActivity());
		PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null, errorListener);
		BaseCommDataParser parser = new BaseCommDataParser(errorListener);
		TrialProductCenterContentFragment.TrialProductCenterContentReaderListener readerListener = 
				new TrialProductCenterContentFragment.TrialProductCenterContentReaderListener(reader, parser, this);
		InfoItemUpdater updater = new InfoItemUpdater(reader, parser, readerListener, getUrlParam());
		appendUpdater(updater);
        mUpdater = updater;
		return 0;
	}

	private String getUrlParam(){
		// Example: type 1 and page 3 give /beauty/trial/list?pageSize=10&type=1&pageNo=3.
		String urlParam = "/beauty/trial/list?pageSize=10&type=" + mType + "&pageNo=" + mCurrentPage;
		return urlParam;
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
        forceReload();
        // Before initUpdaters runs, mUpdater is null; the URL built there already uses the current
        // page.
        if (mUpdater!=null) {
        	mUpdater.setUrlParams(getUrlParam());
        }
	}

	public static class DataCacheFactory {
		private static DataCacheFactory mInstance = null;
		//add into hashmap when this content dataCache is builded.
		private Map<Integer, TrialProductCenterDataCache> mDataCacheMap = 
				new HashMap<Integer, TrialProductCenterDataCache>();
		
		//Singleton
		public static DataCacheFactory getInstance() {
			if (mInstance == null) {
				mInstance = new DataCacheFactory();
	        }
	        return mInstance;
		}
		
		/**
		 * Creates and stores the cache on first request, so later calls for the same type return
		 * that same instance and its page.
		 */
		public TrialProductCenterDataCache getDataCache(int type) {
			TrialProductCenterDataCache dataCache = mDataCacheMap.get(type);
			if (dataCache == null) {
				dataCache = createDataCache(type);
			}
			return dataCache;
		}
		
		private TrialProductCenterDataCache createDataCache(int type) {
			TrialProductCenterDataCache dataCache = new TrialProductCenterDataCache(type);
			mDataCacheMap.put(type, dataCache);
			return dataCache;
		}
	}
	
}
