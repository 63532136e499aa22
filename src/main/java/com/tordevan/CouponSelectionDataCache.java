/*
 * Holds, in one shared instance, the state of the coupon selection screen: product ids and price
 * map as strings, shipping and activity fees, the available and unavailable coupon lists, and a
 * coupon code. Screens read and change the same lists through getInstance, so a change made by one
 * screen is seen by the others.
 */
package com.tordevan;

import com.tordevan.ShoppingcartCouponBlockViewTypeHelper.CouponItemData;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectionDataCache extends DataCache{
    private static CouponSelectionDataCache mInstance = null;

    private String productIds = null;
    private String productPriceMap = null;
    private long shippingFee;
    private long activityFee;
    private List<CouponItemData> userCoupons;
    private List<CouponItemData> userUnAvailableCoupons;
    private String mCouponCode = "";

    private CouponSelectionDataCache(){}

    /**
     * Created on the first call and returned on every later one.
     */
    public static CouponSelectionDataCache getInstance(){
        if (mInstance == null){
            mInstance = new CouponSelectionDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        // Needs the fragment set through setFragment, because a null getFragment() would throw
        // here. The objects built here are not kept, and the method returns 0.
        new PageInfoReader(getFragment().getActivity(), null);
        new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        return 0;
    }

    public String getProductIds() {
        return productIds;
    }

    public void setProductIds(String productIds) {
        this.productIds = productIds;
    }

    public String getProductPriceMap() {
        return productPriceMap;
    }

    public void setProductPriceMap(String productPriceMap) {
        this.productPriceMap = productPriceMap;
    }

    public long getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(long shippingFee) {
        this.shippingFee = shippingFee;
    }

    public long getActivityFee() {
        return activityFee;
    }

    public void setActivityFee(long activityFee) {
        this.activityFee = activityFee;
    }

    /**
     * Never returns null. A missing list is replaced by a stored empty one, so callers can add to
     * it directly. The unavailable list has no such fallback and may be null.
     */
    public List<CouponItemData> getUserCoupons() {
        if (userCoupons == null){
            userCoupons = new ArrayList<CouponItemData>();
        }
        return userCoupons;
    }

    public void setUserCoupons(List<CouponItemData> userCoupons) {
        this.userCoupons = userCoupons;
    }

    public List<CouponItemData> getUserUnAvailableCoupons() {
        return userUnAvailableCoupons;
    }

    public void setUserUnAvailableCoupons(List<CouponItemData> userUnAvailableCoupons) {
        this.userUnAvailableCoupons = userUnAvailableCoupons;
    }

    /**
     * Returns the first coupon in the available list whose mIsSelected is set, or null when none
     * is set or the list was never set.
     */
    public CouponItemData getSelectCoupon(){
        if (userCoupons != null){
            for (CouponItemData couponItemData : userCoupons) {
                if (couponItemData.mIsSelected){
                    return couponItemData;
                }
            }
        }
        return null;
    }

    public void setCouponCode(String couponCode) {
        mCouponCode = couponCode;
    }

    public String getCouponCode() {
        return mCouponCode;
    }
}
