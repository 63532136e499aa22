/*
 * Holds one shared instance that carries the chosen back-order history and the refund-back flag
 * from whoever sets them to the seller-handling screen that reads them; getInstance creates it on
 * first use.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

public class RefundSellerHandlingDataCache extends DataCache {

    private static RefundSellerHandlingDataCache mInstance = null;
    public static RefundSellerHandlingDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new RefundSellerHandlingDataCache();
        }
        return mInstance;
    }
    
    /**
     * Null until set; the fragment dereferences it in initUI, so it must be set first.
     */
    private ShoppingcartGridItemViewTypeHelper.BackOrderHistory mBackOrderHistory;
    /**
     * False until setRefundBack is called.
     */
    private boolean mIsRefundBack;
    
    @Override
    protected int initUpdaters() {
        // Reports zero updaters; this cache only stores values callers put in.
        return 0;
    }

    public void setBackOrderHistory(
            ShoppingcartGridItemViewTypeHelper.BackOrderHistory backOrderHistory) {
        this.mBackOrderHistory = backOrderHistory;
    }

    public void setRefundBack(boolean refundBack) {
        this.mIsRefundBack = refundBack;
    }

    public ShoppingcartGridItemViewTypeHelper.BackOrderHistory getBackOrderHistory() {
        return mBackOrderHistory;
    }

    public boolean isRefundBack() {
        return mIsRefundBack;
    }
}
