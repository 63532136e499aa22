/*
 * Builds and caches one paged search data source per content type and produces the request path
 * each one fetches. The factory keeps a static map from type to cache, so once a type has been
 * created, every later request for it returns that same instance. Posts, products and friends get
 * subclasses with their own paths, while video and any other value use this class's path. The
 * keyword and page are held in fields that getUrlParam reads, and setKeyWord and setCurrentPage
 * rebuild the path on the updater that initUpdaters stores.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeSearchDataCache extends DataCache{

	final static public int CONTENT_TYPE_POST = 0;
	final static public int CONTENT_TYPE_VIDEO = 1;
	final static public int CONTENT_TYPE_PRODUCT = 2;
	final static public int CONTENT_TYPE_FRIEND = 3;
	
	protected List<InfoItemUpdater> mUpdaterList = null;
	/**
	 * Pages start at 1, and setKeyWord resets the page to 1 for each new keyword.
	 */
	protected int mCurrentPage = 1;
	
	/**
	 * Held so the setters can push a rebuilt path to the updater. It stays null until initUpdaters
	 * runs, and until then the setters only change fields, which getUrlParam picks up at init.
	 */
	protected InfoItemUpdater mUpdater = null;
	
	protected String mKeyWord = "";
	
	protected int mSearchType = CONTENT_TYPE_POST;
	
	protected CompositeSearchDataCache(int searchType) {
		super();
		mSearchType = searchType;
	}

	@Override
	protected int initUpdaters() {
		mUpdaterList = new ArrayList<InfoItemUpdater>();
		
		// Reader, parser and listener all use the attached fragment's activity, so this runs only
		// after a fragment is set on the cache. The updater starts with the path built from the
		// current keyword and page.
		PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser paser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
		CompositeSearchContentFragment.CompositeSearchContentReaderListener listener = 
				new CompositeSearchContentFragment.CompositeSearchContentReaderListener(reader, paser, this);
		InfoItemUpdater updater = new InfoItemUpdater(reader, paser, listener, getUrlParam());
		appendUpdater(updater);
		mUpdater = updater;
		return 0;
	}

	public static  class  CompositeSearchDataCacheFactory{
		
		private static Map<Integer ,CompositeSearchDataCache> mDataCacheMap = 
				new HashMap<Integer, CompositeSearchDataCache>();
		
		public static CompositeSearchDataCache getDataCache(int contentType){			
			CompositeSearchDataCache dcache = mDataCacheMap.get(contentType);
			// A miss creates the cache and stores it, so later calls for the same type return that
			// instance.
			if(dcache == null){
				dcache = createDataCache(contentType);
			}
			
			return dcache;
		}

		private static CompositeSearchDataCache createDataCache(int contentType) {			
			// Starts as the base class, which serves video and any unlisted type, and is replaced
			// by a dedicated subclass for the three listed types.
			CompositeSearchDataCache dcache = new CompositeSearchDataCache(contentType); //for type: CONTENT_TYPE_VIDEO
			if(contentType == CONTENT_TYPE_POST){
				dcache = new CompositeSearchPostDataCache(contentType);
			}else  if(CONTENT_TYPE_PRODUCT == contentType){
				dcache = new CompositeSearchProductDataCache(contentType);
			}else  if(CONTENT_TYPE_FRIEND == contentType){
				dcache = new CompositeSearchFriendDataCache(contentType);
			} 
			mDataCacheMap.put(contentType, dcache);
			return dcache;
		}
	}
	
	public static class  CompositeSearchPostDataCache extends CompositeSearchDataCache{

		public CompositeSearchPostDataCache(int searchType) {
			super(searchType);
		}

		@Override
		protected String getUrlParam(){
			// Posts path with type=0. For example, the keyword "lip balm" on page 1 gives
			// /beauty/search?pageNo=1&type=0&pageSize=20&keyword=lip+balm.
			String urlParam = "/beauty/search?pageNo=" + mCurrentPage 
					+ "&type=0" 
					+ "&pageSize=20&keyword=" + URLEncoder.encode(mKeyWord);
			return urlParam;
		}
	}
	
	public static class  CompositeSearchProductDataCache extends CompositeSearchDataCache{

		public CompositeSearchProductDataCache(int searchType) {
			super(searchType);
		}

		@Override
		protected String getUrlParam(){
			// Unlike the other paths, this one has no leading slash, uses page instead of pageNo,
			// and sends no page size.
			String urlParam = "products?keyword=" + URLEncoder.encode(mKeyWord) + "&page=" + mCurrentPage;
			return urlParam;
		}
	}
	
	public static class  CompositeSearchFriendDataCache extends CompositeSearchDataCache{

		public CompositeSearchFriendDataCache(int searchType) {
			super(searchType);
		}

		@Override
		protected String getUrlParam(){
			String urlParam = "/beauty/search/user?pageNo=" + mCurrentPage 
					+ "&pageSize=20&keyword=" + URLEncoder.encode(mKeyWord);
			return urlParam;
		}
	}
	
	protected String getUrlParam(){
		// Video path, with the same shape as the posts path but type=1.
		String urlParam = "/beauty/search?pageNo=" + mCurrentPage 
				+ "&type=1" 
				+ "&pageSize=20&keyword=" + URLEncoder.encode(mKeyWord);
		return urlParam;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int currentPage) {
		// Only the page changes here, and the keyword stays as it is, so the rebuilt path asks for
		// the new page of the same search.
		this.mCurrentPage = currentPage;
		if(mUpdater != null){
			mUpdater.setUrlParams(getUrlParam());
		}
	}

	public void setKeyWord(final String keyWord) {
		mKeyWord = keyWord;
		// The page returns to 1 before getUrlParam runs below, so the rebuilt path always asks for
		// the first page of the new keyword.
		mCurrentPage = 1;
		forceReload();
		if(mUpdater != null){
			mUpdater.setUrlParams(getUrlParam());
		}
	}

	public String getKeyWord() {
		return mKeyWord;
	}
}
