/*
 * Caches a user-info page through one updater whose URL carries mUserId. initUpdaters needs the
 * bound fragment's activity to build its reader and parser. setUserId forces a reload and, once
 * the updater exists, rewrites its URL.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDataCache  extends DataCache{
	private static UserInfoDataCache mInstance = null;
	
	private List<InfoItemUpdater>  mUpdaterList = null;
	private InfoItemUpdater mUpdater = null;
	/**
	 * Stays 0 until setUserId, so building updaters earlier yields "beauty/user/index?userId=0".
	 */
	private int mUserId = 0;
	private UserInfoDataCache(){	
	}
	
	public static UserInfoDataCache getInstance(){
		if(mInstance == null){
			mInstance = new UserInfoDataCache();
		}
		
		return mInstance;
	}

	@Override
	protected  int initUpdaters(){
		
		mUpdaterList = new ArrayList<InfoItemUpdater>(); 
		PageInfoReader reader = new PageInfoReader(this.getFragment().getActivity(), null);
		BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(this.getFragment().getActivity()));
		UserInfoFragment.UserInfoReaderListener listener = new UserInfoFragment.UserInfoReaderListener(reader, parser );
		InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, getUrlParam());
		this.appendUpdater(updater);
		mUpdater = updater;
		return 0;
	}
	
	private String getUrlParam()
	{
		return "beauty/user/index?userId=" + mUserId;
	}
	
	public void setUserId(int userId){
		mUserId = userId;
		forceReload();
		// mUpdater stays null until initUpdaters runs; until then only the id is stored, and
		// initUpdaters builds the URL from it later.
		if(mUpdater != null){
			mUpdater.setUrlParams(getUrlParam());
		}
	}
	
}
