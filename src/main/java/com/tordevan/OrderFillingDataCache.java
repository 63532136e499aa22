/*
 * Holds the data for the order-confirmation page. It builds the one updater that loads the page
 * and keeps it so the request URL can be switched later. The URL targets a cart confirmation,
 * optionally limited to selected sample SKUs, an immediate purchase of one SKU, or a
 * points-exchange confirmation. Each setter pushes its URL into the stored updater once that
 * updater exists.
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

public class OrderFillingDataCache extends DataCache{

	private static OrderFillingDataCache mInstance = null;
	private List<InfoItemUpdater> mUpdaterList = null;
	private InfoItemUpdater mUpdater  = null;

	
	private OrderFillingDataCache(){
		
	}
	
	/**
	 * Creates the one instance on the first call and returns the same instance afterwards.
	 */
	static OrderFillingDataCache getInstance(){
		if (mInstance == null){
			mInstance = new OrderFillingDataCache();
		}
		return mInstance;
	}
	
	@Override
	protected int initUpdaters() {
		mUpdaterList = new ArrayList<InfoItemUpdater>();
		// Requires a fragment attached to an activity, since the reader and error listener are
		// built from that activity.
		PageInfoReader pageInfoReader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser dataParser = new BaseCommDataParser(new OrderFillingFragment.OrderFillingErrorListener(getFragment().getActivity()));
		OrderFillingFragment.OrderFillingReaderListener infoItemReaderListener = new OrderFillingFragment.OrderFillingReaderListener(pageInfoReader, dataParser);
		// On the first init, setUrlParam runs before mUpdater is assigned, so it only computes the
		// cart confirmation URL that this constructor receives.
		InfoItemUpdater infoItemUpdater = new InfoItemUpdater(pageInfoReader, dataParser, infoItemReaderListener, setUrlParam());
		appendUpdater(infoItemUpdater);
		mUpdater = infoItemUpdater;
		
		// The same updater also serves as the base cache's main updater.
		mMainUpdater = infoItemUpdater;
		
		return 0;
	}

	/**
	 * Builds the cart confirmation URL. With SKUs 11 and 42 selected it gives
	 * "order/confirm?skuIds=11,42"; with no sample data or none selected it gives just
	 * "order/confirm".
	 */
	public String setUrlParam() {
		String params = "order/confirm";

        ShoppingcartSampleBlockViewTypeHelper.AvailableSampleData sampleData = (ShoppingcartSampleBlockViewTypeHelper.AvailableSampleData) ShoppingcartFragment.getSampleData();
        if (sampleData == null) {
            if (mUpdater != null) {
                mUpdater.setUrlParams(params);
            }
        } else {
            // collect the selected sample sku ids as a comma-separated list
            String strSkuId = "";
            for (int i = 0; i < sampleData.mSampleList.size(); i++) {
                ShoppingcartAvailableSample.SampleItem sampleItem = (ShoppingcartAvailableSample.SampleItem) sampleData.mSampleList.get(i);
                if (sampleItem.mIsSelected) {
                    if (strSkuId.length() > 0) {
                        strSkuId += ",";
                    }
                    strSkuId += String.format(Locale.US, "%d", sampleItem.mSkuId);
                }
            }

            if (strSkuId.length() > 0) {
                params += String.format("?skuIds=%s", strSkuId);
            }

            if (mUpdater != null) {
                mUpdater.setUrlParams(params);
            }

            Debuger.printfLog(params);
        }
        return params;
    }

    /**
     * Builds the buy-now URL, e.g. skuId 7, buyNum 2 and bonded true give
     * "order/buyNow?skuId=7&buyNum=2&bonded=true". A formatted number is never empty, so both
     * parameters are always added.
     */
    public String setUrlParam(long skuId, int buyNum, boolean bonded) {
        String params = "order/buyNow";

        String strSkuId = "";
        strSkuId += String.format(Locale.US, "%d", skuId);
        if (strSkuId.length() > 0) {
            params += String.format("?skuId=%s", strSkuId);
        }

        String strbuyNum = "";
        strbuyNum += String.format(Locale.US, "%d", buyNum);
        if (strSkuId.length() > 0) {
            params += String.format("&buyNum=%s", strbuyNum);
        }

		params += String.format("&bonded=%s", bonded);

        if (mUpdater != null) {
            mUpdater.setUrlParams(params);
        }
		Debuger.printfLog(params);
        return params;
    }

    /**
     * Bonded orders use the buy-now URL with the given SKU and count. Other orders use the cart
     * confirmation URL and ignore skuId and num.
     */
    public String setLoadUrlParam(boolean bonded, long skuId, int num){
		String params = "";
		if (bonded){
			params = setUrlParam(skuId, num, bonded);
		}else {
			params = setUrlParam();
		}
		return params;
	}

	/**
	 * Only retargets an existing updater, e.g. skuId 5 gives "exchange/confirm?skuId=5". Before
	 * initUpdaters it has no effect.
	 */
	public void setPointsExchangeParamUrl(long skuId){
        String params = String.format(Locale.US, "exchange/confirm?skuId=%d",skuId);
        if(mUpdater != null) {
            mUpdater.setUrlParams(params);
        }
    }

}
