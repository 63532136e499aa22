/*
 * Keeps the single data cache for the notification-settings screen, loading its data from the
 * /my/account/notifyConfig endpoint. initUpdaters registers one InfoItemUpdater whose listener is
 * NotifySettingFragment.NotifySettingReaderListener. It reads the fragment's activity, so
 * initWithFragment must be called with the fragment before a reload starts.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class NotifySettingDataCache extends DataCache {

    private static NotifySettingDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    private NotifySettingDataCache(){
    }

    /**
     * Lazily creates the single instance on first call; later calls return that same object.
     */
    static NotifySettingDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new NotifySettingDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();

        VolleyResponseErrorListener httpErrorListener=new VolleyResponseErrorListener(getFragment().getActivity());
        PageInfoReader pageInfoReader=new PageInfoReader(getFragment().getActivity(), null, httpErrorListener);
        BaseCommDataParser dataParser=new BaseCommDataParser(httpErrorListener);

        NotifySettingFragment.NotifySettingReaderListener notifyDataInfoReaderListener=
                new NotifySettingFragment.NotifySettingReaderListener(pageInfoReader, dataParser);

        InfoItemUpdater updater = new InfoItemUpdater(pageInfoReader, dataParser, notifyDataInfoReaderListener, "/my/account/notifyConfig");

        appendUpdater(updater);

        return 0;
    }
}
