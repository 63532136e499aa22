package com.tordevan;

import com.tordevan.base.network.DataCache;

public class PersonalCenterDataCache extends DataCache{
	
	private static PersonalCenterDataCache mInstance = null;
	
	/**
	 * Created lazily on first call, without locking.
	 */
	static PersonalCenterDataCache getInstance(){
		if(mInstance==null){
			mInstance = new PersonalCenterDataCache();
		}
		
		return mInstance;
	}
	
	private PersonalCenterDataCache(){
		
	}

	@Override
	protected int initUpdaters() {
		
		return 0;
	}
}
