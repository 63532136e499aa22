/*
 * Holds, in one lazily created shared instance, the back-order history and the return-goods flag
 * that are shown on the refund completion screen. The setters simply replace the stored values,
 * and it registers no updaters.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

public class RefundCompletionDataCache extends DataCache {
	private static RefundCompletionDataCache mInstance = null;
	private ShoppingcartGridItemViewTypeHelper.BackOrderHistory mBackOrderHistory;
	private boolean mIsRefundBack;
	/**
	 * Creates the instance on first call and returns that same instance afterwards.
	 */
	public static RefundCompletionDataCache getInstance(){
		if (mInstance == null){
			mInstance = new RefundCompletionDataCache();
		}
		return mInstance;
	}

	@Override
	protected int initUpdaters() {
		return 0;
	}
	
	public void setBackOrderHistory(ShoppingcartGridItemViewTypeHelper.BackOrderHistory backOrderHistory){
		mBackOrderHistory = backOrderHistory;
	}
	
	public void setRefundBack(boolean isRefundBack){
		mIsRefundBack = isRefundBack;
	}
	
	public ShoppingcartGridItemViewTypeHelper.BackOrderHistory getBackOrderHistory(){
		return this.mBackOrderHistory;
	}
	
	/**
	 * Returns false until setRefundBack is called with true.
	 */
	public boolean isRefundBack(){
		return this.mIsRefundBack;
	}

}
