/*
 * A lazily created single cache that loads one order's details. initUpdaters builds a page reader,
 * a JSON parser with an error listener and an OrderDetailFragment.OrderDetailReaderListener, and
 * registers one InfoItemUpdater for the path built from the current order number. setOrderNumber
 * stores the new number and, once the updater exists, points it at the new order's path.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailDataCache extends DataCache {
	
    private static OrderDetailDataCache mInstance = null;
    
    private List<InfoItemUpdater> 	mUpdaterList = null;
    private InfoItemUpdater			mUpdater = null;
    
    /**
     * Starts empty, so an updater built before setOrderNumber is called targets "order/v2/".
     */
    private String					mOrderNumber = "";
    
    private OrderDetailDataCache() {}
    
    public static OrderDetailDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new OrderDetailDataCache();
        }
        return mInstance;
    }

	@Override
	protected int initUpdaters() {
		mUpdaterList = new ArrayList<InfoItemUpdater>();
		
		// getFragment must return a fragment attached to an activity here, since that activity is
		// used to build both the reader and the error listener.
		PageInfoReader infoReader = new PageInfoReader(getFragment().getActivity(), null);

		BaseCommDataParser jsonParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));

		OrderDetailFragment.OrderDetailReaderListener listener = new OrderDetailFragment.OrderDetailReaderListener(infoReader, jsonParser);
		                 
		InfoItemUpdater updater = new InfoItemUpdater(infoReader, jsonParser, listener, getOrderDetailUrl(mOrderNumber));

		appendUpdater(updater);
		// Kept so setOrderNumber can retarget it later; if setOrderNumber runs before this point,
		// the stored number is picked up when the updater is built.
		mUpdater = updater;
		return 0;
	}
	
	public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
        
        String url = getOrderDetailUrl(mOrderNumber);
        if (mUpdater != null) {
        	mUpdater.setUrlParams(url);
        }
    }
    
    public String getOrderNumber() {
        return mOrderNumber;
    }
    
    /**
     * Order number "12345" gives the relative path "order/v2/12345".
     */
    private String	getOrderDetailUrl(String orderNumber) {

		String urlParams;
		
        urlParams = String.format("order/v2/%s", orderNumber);

        return urlParams;
    }
}
