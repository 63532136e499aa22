/*
 * Singleton data cache built on DataCache; getInstance creates the single instance on its first
 * call and returns that same one afterwards. initUpdaters builds a page reader and a parser tied
 * to the owning fragment's activity, then returns 0.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class BonusPointsMallDataCache extends DataCache
{
	private static BonusPointsMallDataCache mInstance = null;	
	private BonusPointsMallDataCache()
	{
		
	}
	
	/**
	 * Package-private, so only classes in com.tordevan can reach the instance.
	 */
	static BonusPointsMallDataCache getInstance()
	{
		if (null == mInstance)
		{
			mInstance = new BonusPointsMallDataCache();			
		}
		return mInstance;
	}
	
	@Override
	protected int initUpdaters()
	{
		mUpdaterList = new ArrayList<InfoItemUpdater>();
		PageInfoReader infoReader = new PageInfoReader(
				getFragment().getActivity(), null);
		BaseCommDataParser networkParser = new BaseCommDataParser(
				new VolleyResponseErrorListener(getFragment()
						.getActivity()));		 
		
		return 0;
	}
	private List<InfoItemUpdater> mUpdaterList = null;
}
