/*
 * A singleton cache for the search page: the page registers itself here in initUI, and
 * SearchReaderListener reads it back with getFragment. initUpdaters needs a registered fragment,
 * because it calls getFragment().getActivity().
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class PickProductSearchDataCache extends DataCache {
    //singleton object
    private static PickProductSearchDataCache mInstance = null;
    
    //the updater of the data
    private List<InfoItemUpdater>  mUpdaterList = null;
	
    private PickProductSearchDataCache() {
        //nothing to do
    }
    
    static PickProductSearchDataCache getInstance() {
        if (null == mInstance) {
            mInstance = new PickProductSearchDataCache();
        }
        
        return mInstance;
    }
    
    @Override
    protected int initUpdaters() {
        // The updater list is left empty.
        mUpdaterList =  new ArrayList<InfoItemUpdater>();
        
        new PageInfoReader(getFragment().getActivity(), null);
        new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        
        return 0;
    }

}
