/*
 * Lazily created singleton cache for the personal-center page. initUpdaters registers one
 * InfoItemUpdater for the "my/account/profile/v2" endpoint and hands results to
 * PersonalCenterFragment's reader listener. getFragment must return a fragment with an activity
 * when initUpdaters runs.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

public class PersonalCenterDataCache extends DataCache{
	
	private static PersonalCenterDataCache mInstance = null;
	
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
		// One error listener is shared by the reader and the parser, so both report failures
		// through the same activity.
		VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(getFragment().getActivity());
		PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null, errorListener);
		BaseCommDataParser parser = new BaseCommDataParser(errorListener);
		appendUpdater(new InfoItemUpdater(reader, parser,
				new PersonalCenterFragment.PersonalInfoReaderListener(reader, parser), "my/account/profile/v2"));
		return 0;
	}
}
