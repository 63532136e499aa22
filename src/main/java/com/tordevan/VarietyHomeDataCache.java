/*
 * A lazily created single instance of DataCache whose initUpdaters registers nothing and returns
 * 0.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

public class VarietyHomeDataCache extends DataCache
{
	private static VarietyHomeDataCache mInstance = null;
		
	static VarietyHomeDataCache getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new VarietyHomeDataCache();
		}
		
		return mInstance;
	}
	
	private VarietyHomeDataCache(){}

	@Override
	protected int initUpdaters()
	{

		return 0;
	}

}
