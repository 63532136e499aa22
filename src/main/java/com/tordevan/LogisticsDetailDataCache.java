/*
 * Process-wide singleton that holds one order, one package's logistics record and a title string
 * for LogisticsDetailFragment, through plain getters and setters. It extends DataCache but
 * registers no updaters. The nested classes describe a package's shipment and the entries of its
 * tracking timeline.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

import java.util.List;

public class LogisticsDetailDataCache extends DataCache {
	private static LogisticsDetailDataCache mInstance = null;
	
	private OrdersListViewTypeHelper.OrderInfoData mOrderInfo ;
	private PackageLogisticsInfo mLogisticsInfo ;
	private String titleName;
	
	public static LogisticsDetailDataCache getInstance(){
        if(mInstance == null){
            mInstance = new LogisticsDetailDataCache();
        }
        
        return mInstance;
    }
	
	private LogisticsDetailDataCache() {}

    @Override
    protected int initUpdaters(){
        // Reports zero updaters; this cache is filled only through its setters.
        return 0;
    }
    
    public OrdersListViewTypeHelper.OrderInfoData getOrderInfo() {
    	return mOrderInfo;
    }
    public void setOrderInfo(OrdersListViewTypeHelper.OrderInfoData mOrderInfo) {
    	this.mOrderInfo = mOrderInfo;
    }
    
    public PackageLogisticsInfo getLogisticsInfos() {
    	return mLogisticsInfo;
    }
    public void setLogisticsInfos(PackageLogisticsInfo mLogisticsInfo) {
    	this.mLogisticsInfo = mLogisticsInfo;
    }
    
    public String getTitleName() {
    	return titleName;
    }
    public void setTitleName(String titleName) {
    	this.titleName = titleName;
    }
	
	/**
	 * One timeline entry: a time text and its description.
	 */
	public static class LogisticsData {
        public String mTime;
        public String mInfo;
    }
    public static class PackageLogisticsInfo {
        public int packageNo;
        public String company;
        public String logisticsNo;
        public String shippingTime;
        /**
         * Timeline shown in list order; the fragment treats the first entry as the top and the
         * last as the end.
         */
        public List<LogisticsData> logisticsDatas; 
    }
}
