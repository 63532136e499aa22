/*
 * Singleton cache that builds one reader for a friend list, either followed users or followers
 * depending on urlParam, read by ChooseFriendsFragment, and holds the title resource for that
 * screen. initUpdaters reads urlParam and userId once to build the URL, so they must be set before
 * it runs; later setter calls do not touch an existing updater. destory drops the singleton, so
 * the next getInstance starts again from the defaults.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class ChooseFriendsDataCache extends DataCache {
    /**
     * Path for the users being followed; the default list.
     */
    public static final String FOLLOWS_API = "beauty/user/follow";
    /**
     * Path for the followers list.
     */
    public static final String FANS_API = "beauty/user/followed";
    private static ChooseFriendsDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    /**
     * -1 means no userId query parameter is added.
     */
    private int userId = -1;
    private String urlParam = FOLLOWS_API;
    /**
     * String resource id for the screen title, read back through getTitle.
     */
    private int mTitle = R.string.choose_friends;

    private ChooseFriendsDataCache() {
    }

    public static ChooseFriendsDataCache getInstance() {
        if (mInstance == null)
            mInstance = new ChooseFriendsDataCache();
        return mInstance;
    }

    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();
        PageInfoReader chooseFriendInfoReader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser chooseFriendDataParser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        ChooseFriendsFragment.ChooseFriendsReadListener chooseFriendRead = new ChooseFriendsFragment.ChooseFriendsReadListener
                (chooseFriendInfoReader, chooseFriendDataParser);
        String url = urlParam;
        if(userId!= -1){
            // For example, FANS_API with userId 12 gives "beauty/user/followed?userId=12".
            url+="?userId="+userId;
        }
        InfoItemUpdater favouriteupdater = new InfoItemUpdater(chooseFriendInfoReader, chooseFriendDataParser,
                chooseFriendRead, url);
        appendUpdater(favouriteupdater);
        return 0;
    }

    /**
     * Only stored; it takes effect the next time initUpdaters builds the URL.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUrlParam(String urlParam){
        this.urlParam = urlParam;
    }

    /**
     * References already held keep their state; only later getInstance calls get a fresh instance
     * with FOLLOWS_API, userId -1 and the default title.
     */
    public void destory(){
        mInstance = null;
    }

    public void setTitle(int ti){
        this.mTitle = ti;
    }

    public int getTitle() {
        return mTitle;
    }
}
