/*
 * Keeps one ReleasePostDataCache, created on the first getInstance call. initUpdaters builds a
 * page reader and a parser from the current fragment's activity, registers neither of them, and
 * returns 0.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

public class ReleasePostDataCache extends DataCache {

	private static ReleasePostDataCache mInstance = null;
	    
	private ReleasePostDataCache(){
		
	}
	
	public static ReleasePostDataCache getInstance(){
		if(mInstance == null){
			mInstance = new ReleasePostDataCache();
		}
		return mInstance;
	}
	
	@Override
	protected int initUpdaters() {
		// Needs getFragment() to be set, with an attached activity, before updaters are
		// initialised.
		PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
		return 0;
	}

}
