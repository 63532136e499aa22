package com.tordevan.base.network;

import android.content.Context;

import com.tordevan.base.ui.ILoadingDataView;

/**
 * 此类的功能包含：保存此请求的PageInfoReader和数据解析器、从网络读取数据并解析、更新UI信息。
 */
public class InfoItemUpdater {
	private DataParser mParser = null;
	private InfoReaderListener mListener = null;
	private PageInfoReader mReader = null;
	private String mUrl = null;

	/**
	 * loadingDataView is ignored here. It is only used when passed to updateUIInfo.
	 */
	public InfoItemUpdater(PageInfoReader reader, DataParser parser, InfoReaderListener listener, String url, ILoadingDataView loadingDataView) {
		this.mReader = reader;
		this.mParser = parser;
		this.mListener = listener;
		this.mUrl = url;
	}
	
	public InfoItemUpdater(PageInfoReader reader, DataParser parser, InfoReaderListener listener, String url) {
		this(reader, parser, listener, url, null);
	}

	public void setLoadingDataViewx(ILoadingDataView loadingDataView) {
	}

	public void setListener(InfoReaderListener l) {
		mListener = l;
	}

	/**
	 * 此解析器如果没有被解析过, 则登陆, 否则直接显示
	 */
	public int updateUIInfo(Context context) {
		return updateUIInfo(context, null);
	}

	/**
	 * 此解析器如果没有被解析过, 则登陆, 否则直接显示
	 * @param loadingDataView 如果加载界面不为空, 在PageInfoReader中还会使用此参数
	 */
	public int updateUIInfo(Context context, ILoadingDataView loadingDataView) {
		// InfoStatus_Null starts a network load through the shared reader and replaces its listener with
		// this updater's. Any other status hands the parser's current data straight to mListener,
		// which must be non-null.
		if (DataParser.InfoStatus_Null == mParser.getInfoStatus()) {
			mReader.setListener(mListener);
			mReader.loadInfo(getUrlParams(), context, loadingDataView);
		} else {
			mListener.updateUIInfo(mParser);
		}

		// Always returns 0.
		return 0;
	}

	public void setErrorListener(VolleyResponseErrorListener listener) {
		// mReader must be non-null here; setIsForcedRefresh is the only method that checks.
		mReader.setErrorListener(listener);
	}

	public String getUrlParams() {
		return mUrl;
	}

	public void setUrlParams(String urlParams) {
		this.mUrl = urlParams;
	}

	public DataParser getParser() {
		return this.mParser;
	}
	
	public PageInfoReader gerReader() {
		return mReader;
	}
	
	public void setIsForcedRefresh(boolean bRefresh) {
		if (this.mReader != null) {
			mReader.setIsForcedRefresh(bRefresh);
		}
	}
}
