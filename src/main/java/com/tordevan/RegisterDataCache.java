/*
 * Lazily created singleton cache for registration, whose initUpdaters builds a page reader and a
 * parser against the current fragment's activity but appends no updater.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

public class RegisterDataCache extends DataCache{
	
	private static RegisterDataCache mInstance = null;
	
	private RegisterDataCache(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterward.
	 */
	public static RegisterDataCache getInstance(){
		if(mInstance==null){
			mInstance = new RegisterDataCache();
		}
		
		return mInstance;
	}

	@Override
	protected int initUpdaters() {
		
		new PageInfoReader(this.getFragment().getActivity(), null);
		new BaseCommDataParser(new VolleyResponseErrorListener(this.getFragment().getActivity()));
		
		return 0;
	}	
}
