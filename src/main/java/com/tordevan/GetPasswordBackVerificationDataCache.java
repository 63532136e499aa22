/*
 * Singleton data cache for the password-recovery code check, created on the first getInstance
 * call; its initUpdaters builds an empty updater list and returns 0.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证验证码 数据缓存
 */
public class GetPasswordBackVerificationDataCache extends DataCache {
    private static GetPasswordBackVerificationDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    private GetPasswordBackVerificationDataCache(){

    }

    static GetPasswordBackVerificationDataCache getInstance(){
        if(mInstance == null){
            mInstance = new GetPasswordBackVerificationDataCache();
        }

        return mInstance;
    }

    @Override
    protected int initUpdaters(){
        // Requires getFragment() to return an attached fragment, since both objects below are
        // built from its activity; neither object is kept.
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        new PageInfoReader(getFragment().getActivity(), null);
        new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));

        return 0;
    }
}
