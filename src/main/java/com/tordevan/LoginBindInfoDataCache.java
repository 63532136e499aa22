/*
 * Keeps the JSON result of a login binding in one lazily created shared instance. Whatever stores
 * it with setJSONObject and LoginBindInfoFragment, which reads it in onCreateView, see the same
 * object, and it stays until replaced. initUpdaters starts an empty updater list and returns 0,
 * and it needs getFragment() to be set because it reaches the fragment's activity.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginBindInfoDataCache  extends DataCache 
{
    
	private static LoginBindInfoDataCache mInstance = null;
	
	private LoginBindInfoDataCache()
    {}
	
    JSONObject  mJsonObject;
	/**
	 * Package-private and lazy: the first call creates the instance and later calls return it.
	 */
	static LoginBindInfoDataCache getInstance()
    {
    	if (mInstance == null)
    		mInstance = new LoginBindInfoDataCache();
    	
    	return mInstance;
    }
    
    private List<InfoItemUpdater> mUpdaterList = null;
    
    @Override
    protected int initUpdaters() 
    {
        int error = 0;
        
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        
        PageInfoReader pageInfoUpdater = new PageInfoReader(getFragment().getActivity(), null);
        new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
       
        return error;
    }
    
    public void setJSONObject(JSONObject obj){
		mJsonObject = obj;
	}
	
	public JSONObject getJSONObject(){
		return mJsonObject;
	}

}
