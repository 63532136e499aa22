/*
 * Holds brand-group data as a process-wide singleton that builds one network updater. Its request
 * path comes from the current brand id, and setBrandId rewrites that path on the updater once it
 * exists.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrandSpecialDataCache extends DataCache {

    private static BrandSpecialDataCache mInstance = null;

    private BrandSpecialDataCache() {
    }

    public static BrandSpecialDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new BrandSpecialDataCache();
        }
        return mInstance;
    }

    //Data
    private List<InfoItemUpdater> mUpdaterList = null;

    private InfoItemUpdater mUpdater = null;

    private int mBrandId = -1;

    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();

        // initUpdaters needs a fragment with an activity already attached, because both the reader
        // and the error listener are built from it.
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        BrandSpecialFragment.BrandSpecialReaderListener listener = new BrandSpecialFragment.BrandSpecialReaderListener(reader, parser);
        InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener, getUrlParam());
        appendUpdater(updater);

        // Kept so setBrandId can later retarget this same updater without rebuilding it.
        mUpdater = updater;

        return 0;
    }

    private String getUrlParam() {
        // Locale.US keeps the digits ASCII. For example, brand 12 gives "brand/group/v2/12", and
        // the default -1 gives "brand/group/v2/-1".
        String strGroup = String.format(Locale.US, "brand/group/v2/%d", mBrandId);
        return strGroup;
    }

    public void setBrandId(int iBrandId) {
        mBrandId = iBrandId;
        // If called before initUpdaters, only the id is stored, and initUpdaters later reads it
        // when it builds the path.
        if (mUpdater != null) {
            mUpdater.setUrlParams(getUrlParam());
        }
    }

    public int getBrandId() {
        return mBrandId;
    }
}
