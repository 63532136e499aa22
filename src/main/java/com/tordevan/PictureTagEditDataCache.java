/*
 * Singleton data cache for the picture-tag editor. When its updaters are set up, it registers one
 * updater that fetches brands from the "/tag/brands" path. One Volley error listener is shared by
 * the page reader and the parser, and PictureTagEditFragment.BrandInfoReaderListener handles what
 * the reader returns.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class PictureTagEditDataCache extends DataCache {
	private static PictureTagEditDataCache mInstance = null;
	private List<InfoItemUpdater> mUpdaterList=null;
	
	private PictureTagEditDataCache(){}
	
	/**
	 * Created on the first call; later calls return the same instance.
	 */
	static PictureTagEditDataCache getInstance(){
		if(mInstance==null){
			mInstance=new PictureTagEditDataCache();
		}

		return mInstance;
	}

	@Override
	protected int initUpdaters() {
		mUpdaterList=new ArrayList<InfoItemUpdater>();
		// getFragment() must already return a fragment attached to an activity, because that
		// activity is passed to both the error listener and the reader.
		VolleyResponseErrorListener errorListener=new VolleyResponseErrorListener(getFragment().getActivity());
		PageInfoReader productReader = new PageInfoReader(getFragment().getActivity(), null, errorListener);
		BaseCommDataParser productDataParser = new BaseCommDataParser(errorListener);
		// The listener gets the same reader and parser as the updater, so parsed brand data
		// reaches the fragment's listener.
		PictureTagEditFragment.BrandInfoReaderListener productReaderListener = new PictureTagEditFragment.BrandInfoReaderListener(productReader, productDataParser);
		InfoItemUpdater productUpdater = new InfoItemUpdater(productReader, productDataParser,
				productReaderListener, "/tag/brands");
		appendUpdater(productUpdater);	
		
		return 0;
	}

}
