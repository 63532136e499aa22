/*
 * Keeps one shared instance that builds the paged request URL for a comment's detail and owns the
 * InfoItemUpdater that loads it. initUpdaters must run first, because it creates the updater that
 * setCommentId and setNextPageUrlParam push new URLs into. Changing the comment id resets paging
 * to page 1, and each next-page call moves forward one page.
 */
package com.tordevan;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;

/**
 * 功能：评论详情页数据维护，按页加载评论
 */
public class CommentDetailDataCache extends DataCache {
    /**
     * Created lazily by the first getInstance call and shared by all callers after that.
     */
    private static CommentDetailDataCache instance = null;

    //每页条数
    private int mPageSize = 20;
    private InfoItemUpdater mUpdater = null;
    private int commentId;
    private int mIndexOfPage = 1;
    /**
     * Extra query text appended at the end of every URL that getUrlParam builds.
     */
    private String mUrlParam = "";
    private int positionCommentId = 0;
    private boolean isNeedPosition = false;

    public static CommentDetailDataCache getInstance() {
        if (instance == null)
            instance = new CommentDetailDataCache();

        return instance;
    }

    @Override
    protected int initUpdaters() {

        // Requires getFragment() to return a fragment that is attached to an activity, since the
        // page reader, the no-item text and the listener all use it.
        PageInfoReader pageInfo = new PageInfoReader(getFragment().getActivity(), null);

        //add no items listener
        String strNoItem = getFragment().getActivity().getString(R.string.comment_no_item);
        BaseCommDataParser noItemsParser = new BaseCommDataParser(new FavouriteDataCache.NoItemsListener(getFragment().getActivity(), strNoItem));


        CommentDetailFragment.CommentDetailReaderListener detailfeeds = new CommentDetailFragment.CommentDetailReaderListener(pageInfo, noItemsParser);
        InfoItemUpdater updater = new InfoItemUpdater(pageInfo, noItemsParser, detailfeeds, getUrlParam());

        appendUpdater(updater);

        //set the default updater
        mUpdater = updater;
        return 0;// OK
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
        mIndexOfPage = 1;
        if (mUpdater != null)
            mUpdater.setUrlParams(getUrlParam());
    }

    public int getCommentId() {
        return commentId;
    }

    /**
     * Must be called after initUpdaters, since mUpdater is assigned only there.
     */
    public void setNextPageUrlParam() {
        this.mIndexOfPage++;
        mUpdater.setUrlParams(getUrlParam());
    }


    public String getUrlParam() {
        // For commentId 55 on page 2, this gives
        // "product/new/commentDetail/v2?commentId=55&pageSize=20&pageNo=2", followed by mUrlParam.
        String strPageParam = String.format("?commentId=" + commentId + "&pageSize=" + mPageSize + "&pageNo=" + mIndexOfPage);
        String urlParam = getDefaultUrlParam() + strPageParam + mUrlParam;

        Debuger.printfLog("+++++++++++++++++++++++ get the url param +++++++++++++++++++++++");
        Debuger.printfLog(urlParam);

        return urlParam;
    }

    public int getCurrentPage() {
        return mIndexOfPage;
    }

    /**
     * Does not push a new URL into the updater; the value is used the next time getUrlParam runs.
     */
    public void setCurrentPage(int pageIndex) {
        mIndexOfPage = pageIndex;
    }

    public String getDefaultUrlParam() {
        return "product/new/commentDetail/v2";
    }

    /**
     * Stored and returned only; no code in this class reads it.
     */
    public void setPositionCommentId(int positionCommentId) {
        this.positionCommentId = positionCommentId;
    }

    public int getPositionCommentId() {
        return positionCommentId;
    }

    public void setIsNeedPosition(boolean isNeedPosition) {
        this.isNeedPosition = isNeedPosition;
    }

    public boolean isNeedPosition() {
        return isNeedPosition;
    }
}
