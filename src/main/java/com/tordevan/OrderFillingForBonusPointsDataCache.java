/*
 * Holds the data for the points-exchange order page. Callers store the SKU and count, and
 * initUpdaters builds one updater whose URL is fixed from the SKU stored at that moment. destroy
 * drops the shared instance, so the next getInstance starts again from SKU 0 and count 0.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.Locale;

public class OrderFillingForBonusPointsDataCache extends DataCache {

	private static OrderFillingForBonusPointsDataCache instance = null;
    private long mSkuId = 0;
    /**
     * Stored for callers only; the count is not part of the URL.
     */
    private int mNum = 0;


	public static OrderFillingForBonusPointsDataCache getInstance() {
		if(instance == null){
			instance = new OrderFillingForBonusPointsDataCache();
		}
		
		return instance;
	}

	
	@Override
	protected int initUpdaters() {
		PageInfoReader pageInfoReader = new PageInfoReader(getFragment().getActivity(), null);
		BaseCommDataParser dataParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
		OrderFillingForBonusPointsFragment.OrderFillingForBonusPointsReaderListener infoItemReaderListener = new OrderFillingForBonusPointsFragment.OrderFillingForBonusPointsReaderListener(pageInfoReader, dataParser);
		// The SKU is read only here, so setSkuId must come first. Later SKU changes do not reach
		// the updater.
		InfoItemUpdater infoItemUpdater = new InfoItemUpdater(pageInfoReader, dataParser, infoItemReaderListener, getUrlParam());
		appendUpdater(infoItemUpdater);
		
		return 0;
	}
    public void setSkuId(long skuId){
        mSkuId = skuId;
    }
    public long getSkuId(){
        return mSkuId;
    }

    public void setBuyNum(int num){
        mNum = num;
    }
    public int getBuyNum(){
        return mNum;
    }

    /**
     * For example, an mSkuId of 5 gives "exchange/confirm?skuId=5".
     */
    private String getUrlParam(){
        String params = String.format(Locale.US, "exchange/confirm?skuId=%d",mSkuId);
		return params;
    }

	public void destroy(){
		if(instance != null){
			instance = null;
		}
	}

}
