/*
 * Single shared cache that registers one InfoItemUpdater for "/my/defaultAddress". Results go to
 * TrialApplyFragment.TrialApplyReaderListener. The reader and the parser share one error listener
 * built from the bound fragment's activity. initUpdaters therefore needs getFragment() to return a
 * fragment with an activity.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class TrialApplyDataCache extends DataCache{

	private static TrialApplyDataCache mInstance = null;
	
	private TrialApplyDataCache() {
		super();
	}
	
	/**
	 * Package-private and created on first call; later calls return the same instance.
	 */
	static TrialApplyDataCache getInstance() {
		if (mInstance == null) {
			mInstance = new TrialApplyDataCache();
		}
		return mInstance;
	}
	
	private List<InfoItemUpdater> mUpdaterList = null;
	
	@Override
	protected int initUpdaters() {
		mUpdaterList = new ArrayList();

		VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(getFragment().getActivity());
		PageInfoReader reader = new PageInfoReader(getFragment().getActivity(),
				null, errorListener);
		BaseCommDataParser parser = new BaseCommDataParser(errorListener);
		TrialApplyFragment.TrialApplyReaderListener listener = new TrialApplyFragment.TrialApplyReaderListener(reader, parser);

		InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, "/my/defaultAddress");
		
		appendUpdater(updater);
		
		
		// Returns 0 unconditionally.
		return 0;
	}

}
