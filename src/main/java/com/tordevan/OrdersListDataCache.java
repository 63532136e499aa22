/*
 * Singleton cache that sets up a single updater for the order list and builds its request paths.
 * initUpdaters creates the reader, parser and listener from the host fragment's activity and
 * registers the updater. setUrlParam and setNextPageUrlParam later repoint it at other pages.
 */
package com.tordevan;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrdersListDataCache extends DataCache {
	private OrdersListDataCache() {}
	private static OrdersListDataCache mInstance = null;
	/**
	 * Creates the instance on first call and returns that same one afterwards.
	 */
	static OrdersListDataCache getInstance() {
		if( mInstance == null ) {
			mInstance = new OrdersListDataCache();
		}
		return mInstance;
	}
	/**
	 * 不同的模块有不同的缓存处理情况。
	 * 这个函数就是配置用于缓存的每个页面的更新器。
	 */
	protected int initUpdaters() {
		mUpdaterList = new ArrayList<InfoItemUpdater>();

		PageInfoReader reader = new PageInfoReader( getFragment().getActivity(), null );
		BaseCommDataParser parser = new BaseCommDataParser( new ShoppingcartFragment.ShopcartResponseErrorListener( getFragment().getActivity() ) );
		OrdersListFragment.OrdersListReaderListener l = new OrdersListFragment.OrdersListReaderListener(reader, parser);
		// Starts on the fixed first-page path, not getUrlParam, so values stored earlier through
		// setUrlParam apply only after the next setter call.
		InfoItemUpdater updater = new InfoItemUpdater(reader, parser, l, "order/list?page=0");

		appendUpdater(updater);
		// Kept so the setters can change its path; setNextPageUrlParam therefore needs
		// initUpdaters to have run first.
		mUpdater = updater;
		return 0;
	}

	// 缓存管理的
	private List<InfoItemUpdater> mUpdaterList = null;
	private InfoItemUpdater mUpdater = null;
	// 缓存的参数
	private int mIndexOfPage = 0;

	private String mUrlParam = "";
	/**
	 * 设置一个本地缓存参数
	 * @param urlParam
	 * @param iPage
	 */
	public void setUrlParam( String urlParam, int iPage  ) {
		mUrlParam = urlParam;
		mIndexOfPage = iPage;
		if( mUpdater != null ){
			mUpdater.setUrlParams( getUrlParam() );
		}
	}

	public void setNextPageUrlParam() {
		mIndexOfPage++;
		mUpdater.setUrlParams( getUrlParam() );
	}

	public String getUrlParam() {
		String urlParam  = "";
		// A null extra parameter yields the fixed first-page path whatever the page index.
		if ( mUrlParam == null ) {
			return "order/list?page=0";
		} else {
			// With page 2 and mUrlParam "&status=1", the result is "order/list?page=2&status=1",
			// so extra parameters must begin with "&".
			String strPageParam = String.format(Locale.US, "?page=%d", mIndexOfPage);
			urlParam = getDefaultUrlParam() + strPageParam +
					mUrlParam;

			Debuger.printfLog("+++++++++++++++++++++++ get the url param +++++++++++++++++++++++");
			Debuger.printfLog(urlParam);

		}
		return urlParam;
	}
	
	public String getDefaultUrlParam() {
		return "order/list";
	}
}
