/*
 * Shared cache for the add-address screen that checks whether its area data is out of date. Its
 * single updater, keyed by "getCountrieAddressVersion", hands the response to
 * CheckAddressVersionReaderListener. That listener compares the returned version with
 * AddAddressFragment.getAreaDataVersion(). Only when the server's version is greater does it issue
 * a GET for "countrieAddressInfo", whose result goes to
 * AddAddressFragment.AddAddressReaderListener.
 */
package com.tordevan;

import com.android.volley.Request;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddAddressDataCache extends DataCache {
    private static AddAddressDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;
    /**
     * Starts at 0 and changes only through setCurrentAreaVersion.
     */
    long mAreaDataVersion = 0;

    private AddAddressDataCache() {

    }


    /**
     * Lazily creates the single instance; every later call returns that same object.
     */
    public static AddAddressDataCache getInstance() {
        if(mInstance == null) {
            mInstance = new AddAddressDataCache();
        }
        return mInstance;
    }

    public void setCurrentAreaVersion(long version) {
        mAreaDataVersion = version;
    }



    /**
     * Requires an attached fragment with an activity, since the reader and the error listener are
     * both built from getFragment().getActivity().
     */
    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        PageInfoReader infoReader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser resultParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        CheckAddressVersionReaderListener reader = new CheckAddressVersionReaderListener(infoReader, resultParser);
        InfoItemUpdater itemUpdater = new InfoItemUpdater(infoReader, resultParser, reader, "getCountrieAddressVersion");
        appendUpdater(itemUpdater);

        return 0;
    }

    public static class CheckAddressVersionReaderListener extends InfoReaderListener {

        public CheckAddressVersionReaderListener(PageInfoReader infoReader, DataParser resultParser) {
            super(infoReader, resultParser);
        }

        /**
         * Returns 1 when no fragment is attached, 2 when the parser reports failure, and 0
         * otherwise. A missing or malformed "version" still returns 0 because the exception is
         * only logged.
         */
        @Override
        public int updateUIInfo(DataParser resultParser) {
            int result = 0;
            // The cast assumes the cache's fragment is an AddAddressFragment.
            AddAddressFragment frag = (AddAddressFragment)AddAddressDataCache.getInstance().getFragment();
            if (frag == null) {
                result = 1;
            } else  {
                Debuger.Assert(resultParser.mInfoStaus == DataParser.InfoStatus_Loaded);
                Debuger.printfLog("CheckAddressVersionReaderListener::updateUIInfo");
                BaseCommDataParser baseResultParser = (BaseCommDataParser) resultParser;
                if (!baseResultParser.isSuccessed()) {
                    result = 2;
                } else {
                    JSONObject obj = baseResultParser.getJsonData();
                    try {
                        // Example: a server version of 5 against a stored 3 triggers the area
                        // request, while an equal or lower server version sends nothing.
                        long version = obj.getLong("version");
                        long areasVersion = frag.getAreaDataVersion();
                        // reload the area data only when the server has a newer version
                        if (version > areasVersion) {
                            PostRequestHelper.postJsonInfo(Request.Method.GET, "countrieAddressInfo", new AddAddressFragment.AddAddressReaderListener(), null);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }
}
