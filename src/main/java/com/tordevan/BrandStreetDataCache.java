/*
 * Keeps one data cache for the brand street page. Its single updater requests the /block path and
 * passes results to BrandStreetFragment's reader listener.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class BrandStreetDataCache extends DataCache
{
	private static BrandStreetDataCache mInstance = null;
	private List<InfoItemUpdater> mUpdaterList = null;
	
	private BrandStreetDataCache() 
	{
		
	}
	
	/**
	 * Created lazily on the first call.
	 */
	static BrandStreetDataCache getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new BrandStreetDataCache();
		}
		return mInstance;
	}

	@Override
	protected int initUpdaters()
	{
		mUpdaterList = new ArrayList<InfoItemUpdater>();

		PageInfoReader pageReader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser dataParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
		BrandStreetFragment.BrandStreetReaderListener readerListener = new BrandStreetFragment.BrandStreetReaderListener(pageReader, dataParser);

		InfoItemUpdater updater = new InfoItemUpdater(pageReader, dataParser, readerListener, "/block");
		appendUpdater(updater);
		
		return 0;
	}
}
