/*
 * Singleton cache that fetches the post categories for ChooseReleasePostModuleFragment and passes
 * them to it. When DataCache asks for updaters, initUpdaters builds one reader, parser and
 * listener set for the "beauty/category/userChoice" request. The listener then closes the loading
 * dialog, checks the parser result and gives the JSON to the fragment's updateData. initUpdaters
 * reads getFragment().getActivity(), so the fragment registers itself through initWithFragment
 * before it calls forceReload.
 */
package com.tordevan;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.InformationBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseReleasePostModuleDataCache extends DataCache {

    /**
     * Created lazily by getInstance; the listener also looks up the current fragment through it.
     */
    private static ChooseReleasePostModuleDataCache mInstance = null;
    /**
     * Replaced with a new empty list on each initUpdaters call; the updater itself is registered
     * through appendUpdater.
     */
    private List<InfoItemUpdater> mUpdaterList = null;
    long mAreaDataVersion = 0;

    /**
     * Private, so getInstance is the only way to create an instance.
     */
    private ChooseReleasePostModuleDataCache() {

    }

    public static ChooseReleasePostModuleDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new ChooseReleasePostModuleDataCache();
        }
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();

        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        // Volley errors are reported through a listener bound to the fragment's activity.
        BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        ChooseReleasePostModuleReaderListener listener = new ChooseReleasePostModuleReaderListener(reader, parser);

        InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener,
                "beauty/category/userChoice");
        appendUpdater(updater);

        return 0;
    }

    public class ChooseReleasePostModuleReaderListener extends InfoReaderListener {
        public ChooseReleasePostModuleReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            int ret = 1;
            // Dismissed before any check, so the dialog shown in onCreateView closes in every
            // outcome.
            InformationBox.getInstance().dismissLoadingDialog();
            // The fragment comes from the singleton, not the outer instance. A fragment of any
            // other type would throw ClassCastException here.
            ChooseReleasePostModuleFragment fragment = (ChooseReleasePostModuleFragment) ChooseReleasePostModuleDataCache
                    .getInstance().getFragment();
            if (null != fragment) {
                Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
                Debuger.printfLog("CheckAddressVersionReaderListener::updateUIInfo");
                // This cast holds because initUpdaters gives this listener a BaseCommDataParser.
                BaseCommDataParser commonParser = (BaseCommDataParser) parser;
                if (!commonParser.isSuccessed()) {
                    ret = 2;
                } else {
                    try {
                        JSONObject jsonObject = commonParser.getJsonData();
                        fragment.updateData(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ret = 0;
                }
            }
            return ret;
        }
    }

    public void setCurrentAreaVersion(long version) {
        mAreaDataVersion = version;
    }
}
