/*
 * Base for a screen's data holder that binds to a BaseFragment and owns a list of InfoItemUpdater
 * objects. The subclass fills the list once, in initUpdaters, through appendUpdater. updateUIInfo
 * passes the context and optional loading view to every updater in insertion order. forceReload
 * marks each updater's parser as InfoStatus_Null.
 */
package com.tordevan.base.network;

import android.content.Context;

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ILoadingDataView;

import java.util.ArrayList;
import java.util.List;

public abstract class DataCache {
	private  List<InfoItemUpdater> mUpdaterList = null;
	private BaseFragment mFragment = null;
	protected ILoadingDataView mLoadingDataView = null;
	protected InfoItemUpdater mMainUpdater = null;
	
	private  boolean mIsUpdaterInited = false;
	protected  DataCache(){
		mUpdaterList = new ArrayList<InfoItemUpdater>();
	}
	
	protected abstract int initUpdaters();
	
	public void setFragment(BaseFragment fragment){
		mFragment = fragment;
	}
	public BaseFragment getFragment(){
		return mFragment;
	}
	/**
	 * Links the fragment and this cache both ways on every call. It returns 0 on success or when
	 * the updaters were already set up, and 1 when initUpdaters fails. A failed setup runs again
	 * on the next call, and updaters appended before the failure stay in the list.
	 */
	public int initWithFragment(BaseFragment fragment){
		int result = 0;
		setFragment(fragment);
		fragment.setDataCache(this);
		if(!mIsUpdaterInited){
			result = initUpdaters();
			if(0 != result){
				result = 1;
			}else{
				mIsUpdaterInited = true;
			}
		}
		return result;
	}
	protected void appendUpdater(InfoItemUpdater updater){
		mUpdaterList.add(updater);
	}
	
	public void updateUIInfo(final Context context){
		updateUIInfo(context,null);
	}
	public void updateUIInfo(final Context context,final ILoadingDataView loading){
		for(int index =0 ; index < mUpdaterList.size(); index ++){
			InfoItemUpdater updater = mUpdaterList.get(index);
			updater.updateUIInfo(context,loading);
		}
	}
	/**
	 * Only resets each parser's status to InfoStatus_Null; it starts no request itself.
	 */
	public void forceReload(){
		for(int index =0 ; index < mUpdaterList.size(); index ++){
			InfoItemUpdater updater = mUpdaterList.get(index);
			DataParser parser =	updater.getParser();
			parser.setInfoStatus(DataParser.InfoStatus_Null);
		}
	}
}
