/*
 * Holds the data for the mobile-binding screen in one lazily created shared instance: a nickname
 * and avatar URL that LoginBindMobileFragment shows in its header, and a JSON object. That
 * fragment attaches itself through initWithFragment before reading, and copies the JSON into
 * LoginBindValidateDataCache once a verification code is sent. initUpdaters needs getFragment() to
 * be set, because it reaches the fragment's activity.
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

public class LoginBindMobileDataCache  extends DataCache 
{
    private JSONObject  mJsonObject;
	/**
	 * headurl and name are public, so other code can set them directly as well as through the
	 * setters.
	 */
	public String headurl;
	public String name;
	private static LoginBindMobileDataCache mInstance = null;
	
	private LoginBindMobileDataCache()
    {}
	
    public static LoginBindMobileDataCache getInstance()
    {
    	if (mInstance == null)
    		mInstance = new LoginBindMobileDataCache();
    	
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
    
    public void setHeadUrl (String url){
		headurl = url;
	}
	
	public String getHeadUrl (){
		return headurl;
	}
	
	public void setNickName (String nickname){
		name = nickname;
	}
	
	public String getNickName (){
		return name;
	}
    
    public void setJSONObject(JSONObject obj){
		mJsonObject = obj;
	}
	
	public JSONObject getJSONObject(){
		return mJsonObject;
	}

}
