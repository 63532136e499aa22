/*
 * Holds, in one lazily created shared instance, the product back order and the return-goods flag
 * used when logistics details are filled in for a refund. The setters overwrite the stored values,
 * and it registers no updaters.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

public class RefundFillingLogisticsDataCache extends DataCache {
	private static RefundFillingLogisticsDataCache mInstance = null;
	private ShoppingcartGridItemViewTypeHelper.ProductBackOrder mProductBackOrder;
	private boolean mIsRefundBack;
	
	
	/**
	 * Creates the instance on first call and returns that same instance afterwards.
	 */
	public static RefundFillingLogisticsDataCache getInstance(){
		if (mInstance == null){
			mInstance = new RefundFillingLogisticsDataCache();
		}
		return mInstance;
	}

	@Override
	protected int initUpdaters() {
		return 0;
	}
	
	public void setProductBackOrder(ShoppingcartGridItemViewTypeHelper.ProductBackOrder productBackOrder){
		mProductBackOrder = productBackOrder;
	}
	
	public void setRefundBack(boolean isRefundBack){
		mIsRefundBack = isRefundBack;
	}
	
	public ShoppingcartGridItemViewTypeHelper.ProductBackOrder getProductBackOrder(){
		return this.mProductBackOrder;
	}
	
	/**
	 * Returns false until setRefundBack is called with true.
	 */
	public boolean isRefundBack(){
		return this.mIsRefundBack;
	}

}
