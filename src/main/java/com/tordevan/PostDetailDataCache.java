/*
 * Holds a single shared cache that fetches one post's details. initUpdaters builds a reader, a
 * parser and PostDetailFragment's listener from the fragment's activity, then registers one
 * updater whose URL is "beauty/post/" plus postId. setPostId can be called before or after
 * initUpdaters. Before, the id is picked up when the URL is built. After, the stored updater's URL
 * is rewritten.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class PostDetailDataCache extends DataCache{

    /**
     * Created on the first call to getInstance and shared from then on.
     */
    private static PostDetailDataCache mInstance = null;
    private List<InfoItemUpdater> mUpdaterList = null;

    /**
     * Kept so setPostId can point the existing updater at another post.
     */
    private InfoItemUpdater mUpdater = null;
    private int postId;

    private PostDetailDataCache() {
    }

    public static PostDetailDataCache getInstance() {
        if (mInstance == null)
            mInstance = new PostDetailDataCache();
        return mInstance;
    }
    
    @Override
    protected int initUpdaters() {
        mUpdaterList = new ArrayList<InfoItemUpdater>();

        // getFragment() must already return a fragment attached to an activity.
        PageInfoReader reader = new PageInfoReader(getFragment().getActivity(), null);
        BaseCommDataParser parser = new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));
        PostDetailFragment.PostDetailReaderListener listener = new PostDetailFragment.PostDetailReaderListener(reader,parser);
        mUpdater = new InfoItemUpdater(
                reader,
                parser,
                listener,
                "beauty/post/" + postId);
        appendUpdater(mUpdater);

        return 0;
    }
    
    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
        // Zero is stored but does not change the URL. For example, setPostId(12) then setPostId(0)
        // leaves the URL at "beauty/post/12" while getPostId returns 0.
        if (postId != 0) {
            if (mUpdater != null) {
                mUpdater.setUrlParams("beauty/post/" + postId);
            }
        }
    }
}
