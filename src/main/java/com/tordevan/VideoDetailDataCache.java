/*
 * Holds one process-wide request setup for a post's detail page, created lazily through
 * getInstance. initUpdaters builds a single InfoItemUpdater from a reader, parser and listener
 * tied to the fragment's activity. It keeps that updater so setUrlParam can later point it at
 * another post. The page index, the comment id to position on and its flag are plain stored values
 * for callers.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailDataCache extends DataCache
{
	private static VideoDetailDataCache mInstance = null;
	private List<InfoItemUpdater> mUpdaterList = null;
	private int mPageSize = 20;
	private InfoItemUpdater mUpdater = null;
	private int mPostId = 0;
	private int mIndexOfPage = 1;
	private int positionCommentId = 0;
	private boolean isNeedPosition = false;

	private VideoDetailDataCache()
	{

	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static VideoDetailDataCache getInstance()
	{
		
		if (mInstance == null)
		{
			mInstance = new VideoDetailDataCache();
		}
		return mInstance;
	}

	/**
	 * Uses getFragment().getActivity(), so a fragment must be attached before this runs; the
	 * request path is built from mPostId at this moment.
	 */
	@Override
	protected int initUpdaters()
	{
		mUpdaterList = new ArrayList<InfoItemUpdater>();
		PageInfoReader reader = new PageInfoReader(
				getFragment().getActivity(), null);
		BaseCommDataParser parser = new BaseCommDataParser(
				new VolleyResponseErrorListener( getFragment().getActivity() ));
		VideoDetailFragment.VideoDetailReaderListener listener = new VideoDetailFragment.VideoDetailReaderListener(
				reader, parser);
		InfoItemUpdater updater = new InfoItemUpdater(reader,
				parser, listener,getUrlParam());

		appendUpdater(updater);
	
		
		
		this.mUpdater = updater;
		return 0;
	}
	public int getPageSize(){
		return mPageSize;
	}
	/**
	 * 设置网络请求Url参数
	 * @param postId
	 */
	public void setUrlParam(int postId){
		mPostId = postId;
		// Switching posts resets paging to the first page.
		mIndexOfPage = 1;
		// Before initUpdaters has run there is no updater; the new post id is then picked up when
		// initUpdaters builds it.
		if(mUpdater != null){
			mUpdater.setUrlParams(getUrlParam());
		}
	}
	/**
	 * 获取当前页码
	 */
	public int getCurrentPage(){
		return mIndexOfPage;
	}
	/**
	 * 设置当前页码
	 * @param indexOfPage
	 */
	public void setCurrentPage(int indexOfPage){
		mIndexOfPage = indexOfPage;
	}
	/**
	 * 获取当前帖子Id
	 */
	public int getPostId(){
		return mPostId;
	}
	/**
	 * 获取网络请求Url参数
	 */
	private String getUrlParam() {
		String urlParam;
		// For postId 42 this yields "/beauty/post/42".
		urlParam = "/beauty/post/" + mPostId;

		return urlParam;
	}
	public void setPositionCommentId(int positionCommentId){
		this.positionCommentId = positionCommentId;
	}
	public int getPositionCommentId(){
		return positionCommentId;
	}
	public void setIsNeedPosition(boolean isNeedPosition){
		this.isNeedPosition = isNeedPosition;
	}
	public boolean isNeedPosition(){
		return this.isNeedPosition;
	}
}
