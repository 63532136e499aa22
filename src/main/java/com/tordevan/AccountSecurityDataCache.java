/*
 * Process-wide holder for the account-security page's data. A lazily created single instance
 * registers one updater keyed by "my/account" whose results go to
 * AccountSecurityFragment.AccountSecurityDataReadListener. It also keeps the bound third-party
 * account entries that the fragment parses from that response.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class AccountSecurityDataCache extends DataCache {
    private static AccountSecurityDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;


    /**
     * Set by AccountSecurityFragment.updateBindItemData and null until a response with a
     * userOuters array has been parsed. It holds the fragment's own list object, so a later
     * refresh clears and refills it in place.
     */
    private List<BindAccountFragment.BindAccountItemData> bindAccountItemDatas;

    private AccountSecurityDataCache() {

    }


    /**
     * Lazily creates the instance on the first call. Later calls return the same object, so its
     * attached fragment and list outlive any one screen.
     */
    public static AccountSecurityDataCache getInstance() {
        if(mInstance == null) {
            mInstance = new AccountSecurityDataCache();
        }
        return mInstance;
    }


    /**
     * Builds the reader, parser and error listener from getFragment().getActivity(), so a fragment
     * with an activity must already be attached when this runs. Otherwise these calls throw a
     * NullPointerException.
     */
    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        PageInfoReader infoReader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser resultParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        AccountSecurityFragment.AccountSecurityDataReadListener reader = new AccountSecurityFragment.AccountSecurityDataReadListener(infoReader, resultParser);
        InfoItemUpdater itemUpdater = new InfoItemUpdater(infoReader, resultParser, reader, "my/account");
        appendUpdater(itemUpdater);

        return 0;
    }

    public List<BindAccountFragment.BindAccountItemData> getBindAccountItemDatas() {
        return bindAccountItemDatas;
    }

    public void setBindAccountItemDatas(List<BindAccountFragment.BindAccountItemData> bindAccountItemDatas) {
        this.bindAccountItemDatas = bindAccountItemDatas;
    }
}
