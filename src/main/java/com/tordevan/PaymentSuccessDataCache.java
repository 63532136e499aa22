/*
 * Holds a singleton DataCache for the payment-success page with one InfoItemUpdater. The updater's
 * request path is built from the order number and success type. initUpdaters reads the fragment's
 * activity, so the fragment must be attached by then. setOrderNumber may run before or after
 * initUpdaters, because it also refreshes an existing updater's path.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentSuccessDataCache extends DataCache{
	private static PaymentSuccessDataCache mInstance = null;
	private List<InfoItemUpdater> mUpdaterList = null;
	private InfoItemUpdater mUpdater = null;
	private String mOrderNumber = null;
	private int mSuccessType ;
	//单例模式
	public static PaymentSuccessDataCache getInstance() {
		if (mInstance == null) {
			mInstance = new PaymentSuccessDataCache();
		}
		return mInstance;
	}
	
	//初始化更新器列表
	@Override
	protected int initUpdaters() {
		mUpdaterList  = new ArrayList<InfoItemUpdater>();
		PageInfoReader dataReader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser dataParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
		PaymentSuccessFragment.PaymentSuccessDataReaderListener listener = new PaymentSuccessFragment.PaymentSuccessDataReaderListener(dataReader, dataParser);
		// The updater gets the path for the current order number, which may still be null if
		// setOrderNumber has not run yet.
		InfoItemUpdater updater = new InfoItemUpdater(dataReader, dataParser, listener, getUrlParam(mOrderNumber, mSuccessType));
		appendUpdater(updater);
		mUpdater = updater;
		return 0;
	}
	
	//更新订单号，并同步更新器的请求参数
	public void setOrderNumber(String orderNumber, int successType) {
		mOrderNumber = orderNumber;
		mSuccessType = successType;
		if (mUpdater != null) {
			mUpdater.setUrlParams(getUrlParam(orderNumber, successType));
		}	
	}
	
	private PaymentSuccessDataCache() {
		super();
	}

	/**
	 * For PaySuccessType with "123", this gives "order/share/v3/123". Any other type gives
	 * "comment/share?shareKey=123", and the key is not URL-encoded.
	 */
	public String getUrlParam(String orderNumber, int successType) {
		String string;
    	if (successType == PaymentSuccessFragment.PaySuccessType) {
        	string = String.format("order/share/v3/%s", orderNumber);
		}else {
			string = "comment/share?shareKey="+ orderNumber;
		}
		return string;
	}
}
