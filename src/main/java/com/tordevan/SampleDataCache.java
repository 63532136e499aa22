/*
 * Provides one shared cache instance, created on first getInstance call, whose initUpdaters hook
 * builds a fresh updater list and an error listener bound to the host fragment's activity. That
 * listener is handed to a page reader and a base data parser built in the same call. Later calls
 * to getInstance return the same object.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class SampleDataCache extends DataCache {
	
	private static SampleDataCache mInstance = null;
	
	//keep infoitemupdater array
	private List<InfoItemUpdater> mUpdaterList = null;
		
	private SampleDataCache(){
		
	}
	
	//singleton
	static SampleDataCache getInstance(){
		if(null == mInstance)
			mInstance = new SampleDataCache();
		
		return mInstance;
	}
	
	@Override
	protected int initUpdaters() {
		
	    //create a list to keep informitemupdater
		mUpdaterList = new ArrayList<InfoItemUpdater>();
		
		// getFragment() must return a fragment attached to an activity at this point, since that
		// activity is passed to the listener and to the reader.
		VolleyResponseErrorListener callback = new VolleyResponseErrorListener(this.getFragment().getActivity());
		
		new PageInfoReader(getFragment().getActivity(), null, callback);

		new BaseCommDataParser(callback);
		
		// Returns 0 on every path.
		return 0;
	}

}
