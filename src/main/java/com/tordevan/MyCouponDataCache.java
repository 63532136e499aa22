/*
 * A single shared cache for the user's coupons, holding separate lists for current, used and
 * expired coupons. initUpdaters registers one updater for "my/coupons/v2" that ties a page reader,
 * a parser with an error listener and MyCouponFragment's response listener together. That wiring
 * reads getFragment().getActivity(), so the cache's fragment must be attached when the updaters
 * are set up. The three lists stay null until the matching setter stores one.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;

import java.util.ArrayList;
import java.util.List;

public class MyCouponDataCache extends DataCache {
    private static MyCouponDataCache mInstance = null;

    private List<MyCouponItemViewTypeHelper.MyCouponItemInfo> mUserCoupons = null;
    private List<MyCouponItemViewTypeHelper.MyCouponItemInfo> mUsedUserCoupons = null;
    private List<MyCouponItemViewTypeHelper.MyCouponItemInfo> mExpireUserCoupons = null;

    private MyCouponDataCache(){

    }

    /**
     * Creates the instance on first call and returns the same one afterwards; the constructor is
     * private, so this is the only way to get it.
     */
    static MyCouponDataCache getInstance(){
        if(mInstance == null){
            mInstance = new MyCouponDataCache();
        }
        return mInstance;
    }

    private List<InfoItemUpdater> mUpdaterList= null;
    @Override
    protected int initUpdaters() {

        mUpdaterList = new ArrayList<>();
        //优惠券
        PageInfoReader reader = new PageInfoReader(this.getFragment().getActivity(), null);
        // The cache itself is passed to the error listener along with the activity.
        BaseCommDataParser parser = new BaseCommDataParser(new MyRedPacketFragment.NoResourceResponseErrorListener(this.getFragment().getActivity(), this));
        MyCouponFragment.MyCouponInfoReaderListener listener = new MyCouponFragment.MyCouponInfoReaderListener(reader, parser);
        InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, "my/coupons/v2");
        appendUpdater(updater);

        return 0;
    }

    /**
     * Returns the stored reference as is, null until setmUserCoupons has been called.
     */
    public List<MyCouponItemViewTypeHelper.MyCouponItemInfo> getmUserCoupons() {
        return mUserCoupons;
    }

    public void setmUserCoupons(List<MyCouponItemViewTypeHelper.MyCouponItemInfo> mUserCoupons) {
        this.mUserCoupons = mUserCoupons;
    }

    public List<MyCouponItemViewTypeHelper.MyCouponItemInfo> getmUsedUserCoupons() {
        return mUsedUserCoupons;
    }

    public void setmUsedUserCoupons(List<MyCouponItemViewTypeHelper.MyCouponItemInfo> mUsedUserCoupons) {
        this.mUsedUserCoupons = mUsedUserCoupons;
    }

    public List<MyCouponItemViewTypeHelper.MyCouponItemInfo> getmExpireUserCoupons() {
        return mExpireUserCoupons;
    }

    public void setmExpireUserCoupons(List<MyCouponItemViewTypeHelper.MyCouponItemInfo> mExpireUserCoupons) {
        this.mExpireUserCoupons = mExpireUserCoupons;
    }
}
