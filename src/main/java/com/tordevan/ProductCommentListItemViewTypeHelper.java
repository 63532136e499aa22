/*
 * Builds and fills the comment row views of the product comment grid. createItemView inflates a
 * row and stores a view holder with its subviews as the row's tag; updateData then binds a comment
 * to those views each time the row is reused. Click handlers read their data from view tags set in
 * updateCommentItem: the row opens a post or toggles the text length, the praise button sends a
 * praise request, and the avatar carries the poster id. setShowTimeTag and setDataCache must be
 * called before rows are created, because initCommentViewHolder reads both at creation time.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.RatingBar;
import com.tordevan.base.ui.UnscrollableGridView;

public class ProductCommentListItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private String mCommentLevel = "";
    /**
     * Read only when a row is created, so a later change affects only new rows.
     */
    private boolean mShouldShowTime = false;
    private DataCache mDataCache = null;
    /**
     * Avatar size in pixels, computed on the first bind and reused afterwards.
     */
    private Point mUserImageSize = null;

    public ProductCommentListItemViewTypeHelper(Context context, int layoutId, String level) {
        super(context, layoutId);
    }

    public ProductCommentListItemViewTypeHelper(Context context, int layoutId) {
        this(context, layoutId, "");
    }


    /**
     * Inflates the row through the base class and stores a filled view holder as its tag;
     * updateData relies on that tag being present.
     */
    public View createItemView() {
        View view = super.createItemView();
        ProductDetailCommentBlockViewTypeHelper.CommentInfoViewHolder viewHolder = new ProductDetailCommentBlockViewTypeHelper.CommentInfoViewHolder();
        initCommentViewHolder(viewHolder, (ViewGroup) view);
        view.setTag(viewHolder);
        return view;
    }

    public void setShowTimeTag(boolean showTime) {
        mShouldShowTime = showTime;
    }


    public void initCommentViewHolder(ProductDetailCommentBlockViewTypeHelper.CommentInfoViewHolder commentViewHolder, ViewGroup layout) {
        commentViewHolder.mLayoutOfItem = (ViewGroup) layout.findViewById(R.id.layoutOfItem);
        commentViewHolder.mPosterName = (TextView) layout.findViewById(R.id.tv_user_name);
        commentViewHolder.mLikeLevel = (TextView) layout.findViewById(R.id.tv_likeLevel);
        commentViewHolder.mLikeLevelImage = (ImageView) layout.findViewById(R.id.iv_likeLevel);
        commentViewHolder.mBrief = (TextView) layout.findViewById(R.id.tv_comment_content);
        commentViewHolder.mCreatedTime = (TextView) layout.findViewById(R.id.tv_create_time);
        // Time visibility is fixed here once per row and is not changed during binding.
        int visible = (mShouldShowTime) ? View.VISIBLE : View.GONE;
        commentViewHolder.mCreatedTime.setVisibility(visible);
        commentViewHolder.mRatingBar = (RatingBar)layout.findViewById(R.id.rating_bar);
        commentViewHolder.mPosterPicture = (ImageView) layout.findViewById(R.id.img_user_icon);
        // The poster id this avatar needs is set as the avatar's tag in updateCommentItem.
        PostDetailFragment.PersonOnClickListener listener = new PostDetailFragment.PersonOnClickListener(null);
        listener.setReportValue("商品评论列表-跳到美妆圈个人中心");
        commentViewHolder.mPosterPicture.setOnClickListener(listener);

        commentViewHolder.mCommentImgGrid = (UnscrollableGridView) layout.findViewById(R.id.grid_comment_img);

        AdapterView<ListAdapter> gridView = (AdapterView) layout.findViewById(R.id.grid_praisedUser);
        // The praised-user strip and the praise listener below use whatever cache is held when the
        // row is created.
        commentViewHolder.mPraisedUserGrid = new PraiseUserList(gridView, null, -1, 0, mDataCache);

        commentViewHolder.mPraiseButton = (ImageView)layout.findViewById(R.id.iv_praise);
        commentViewHolder.mPraiseButton.setOnClickListener( new PraiseOnClickListener(mDataCache) );
    }

    public void setDataCache(DataCache cache) {
        mDataCache = cache;
    }


    /**
     * Binds one comment into an existing holder. Every field is set again on each call because
     * rows are recycled, so values from a previous comment do not remain. The tags set here carry
     * the comment, the poster id and the praise status to the click listeners.
     */
    public void updateCommentItem(ProductDetailCommentBlockViewTypeHelper.CommentInfoViewHolder commentViewHolder, final CommentGridItemViewTypeHelper.ProductCommentItemInfo comment, Context context, Point userImageSize) {

        // GotoPostDetailOnClickListener reads the comment back from this tag.
        commentViewHolder.mLayoutOfItem.setTag(comment);
        commentViewHolder.mLayoutOfItem.setOnClickListener( new GotoPostDetailOnClickListener(commentViewHolder.mBrief) );
        commentViewHolder.mPosterName.setText(comment.userNick);
        String strLikeLevel = CommentGridItemViewTypeHelper.getLikeLevelString(comment.mLikeLevel);
        commentViewHolder.mLikeLevel.setText(strLikeLevel);
        int resId = CommentGridItemViewTypeHelper.getLikeLevelImage(comment.mLikeLevel);
        commentViewHolder.mLikeLevelImage.setImageResource(resId);
        commentViewHolder.mBrief.setText(comment.commentContent);
        commentViewHolder.mCreatedTime.setText(comment.commentTime);
        ImageLoaderUtils.loadImage(comment.userImage, commentViewHolder.mPosterPicture, userImageSize, ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));
        commentViewHolder.mPosterPicture.setTag(comment.mUserIdOfPoster);

        //update grid images
        if (comment.commentImgs == null || comment.commentImgs.size() == 0) {
            commentViewHolder.mCommentImgGrid.setVisibility(View.GONE);
        } else {
            CommentGridItemViewTypeHelper.ImageAdapter adapter = new ProductDetailCommentBlockViewTypeHelper.CommentImageAdapter(context, Utility.string2CommentTextImpl(comment.commentImgs), null);
            adapter.setcommentImgs( comment.commentImgs );
            commentViewHolder.mCommentImgGrid.setAdapter(adapter);
            commentViewHolder.mCommentImgGrid.setVisibility(View.VISIBLE);
        }

        //update praised user list
        PraiseUserList.MyPraiseStatusInfo userPraiseInfo = new PraiseUserList.MyPraiseStatusInfo();
        userPraiseInfo.mCommentId = comment.commentId;
        userPraiseInfo.mCommentType = comment.commentType;
        userPraiseInfo.mCommentPosterId = comment.mUserIdOfPoster;
        userPraiseInfo.mMyUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
        userPraiseInfo.mIsPraisedByMe = comment.mIsPraisedByMe;

        commentViewHolder.mPraiseButton.setTag(userPraiseInfo);
        // The praise icon shows whether the current user has already praised this comment.
        if( userPraiseInfo.mIsPraisedByMe )
            resId = R.drawable.button_z_140;
        else
            resId = R.drawable.button_z2_140;
        commentViewHolder.mPraiseButton.setImageResource(resId);

        if( commentViewHolder.mPraisedUserGrid == null ) {
            commentViewHolder.mPraisedUserGrid.getView().setVisibility(View.GONE);
        }
        else {
            CommonTextItemViewTypeHelper.TextItem countItem = new CommonTextItemViewTypeHelper.TextItem();
            // The count item shows the praise total and carries the praise status; it is passed to
            // the praised-user strip together with the user list.
            countItem.mText = comment.mPraisedUserNumber;
            countItem.mData = userPraiseInfo;
            commentViewHolder.mPraisedUserGrid.setListData(comment.mPraiseUser, countItem, userPraiseInfo);
            commentViewHolder.mPraisedUserGrid.getView().setVisibility( View.VISIBLE );
        }
    }


    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // The holder comes from createItemView; the item must be a ProductCommentItemInfo, or the
        // cast fails.
        ProductDetailCommentBlockViewTypeHelper.CommentInfoViewHolder viewHolder = (ProductDetailCommentBlockViewTypeHelper.CommentInfoViewHolder) view.getTag();
        CommentGridItemViewTypeHelper.ProductCommentItemInfo dataInfo = (CommentGridItemViewTypeHelper.ProductCommentItemInfo) itemData;

        updateCommentItem(viewHolder, dataInfo, mContext, getUserImageSize());
    }


    /**
     * Converts 55 dp to pixels only once, for example 165 px at a density of 3, and returns it as
     * a square size for every avatar.
     */
    private Point getUserImageSize() {
        if (mUserImageSize != null) {
            return mUserImageSize;
        }

        GlobalInfo.getInstance().loadDeviceWindowSize();

        int width = GlobalInfo.getInstance().dip2px(55.0F);
        int height = width;
        mUserImageSize = new Point(width, height);
        return mUserImageSize;
    }


    /**
     * Click handler for the praise button. It reads the status from the button's tag, sends a
     * praise request with the given cache attached and reports a click event. A null tag does
     * nothing.
     */
    public static class PraiseOnClickListener implements View.OnClickListener {
        private DataCache mDataCache = null;

        public PraiseOnClickListener(DataCache dataCache) {
            mDataCache = dataCache;
        }

        @Override
        public void onClick(View v) {
            PraiseUserList.MyPraiseStatusInfo status = (PraiseUserList.MyPraiseStatusInfo)v.getTag();
            if( status != null ) {
                PraiseCommentRequester requester = new PraiseCommentRequester(v.getContext(), status.mCommentType);
                requester.setDataCache(mDataCache);
                requester.praise(status);

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "商品评论列表-点赞");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * Row click. Comments of type "POST" open the post detail screen in a new activity; any other
     * type toggles the comment text between three lines and full length. commentType must not be
     * null.
     */
    private class GotoPostDetailOnClickListener implements View.OnClickListener {
        private TextView mContentTextView;

        public GotoPostDetailOnClickListener(TextView contentTextView) {
            mContentTextView = contentTextView;
        }

        @Override
        public void onClick(View v) {
            CommentGridItemViewTypeHelper.ProductCommentItemInfo comment = (CommentGridItemViewTypeHelper.ProductCommentItemInfo)v.getTag();
            if( comment != null ) {
                if( comment.commentType.equals("POST") ) {
                    int postId = comment.commentId;
                    PostDetailFragment fragment = new PostDetailFragment();
                    PostDetailDataCache dataCache = PostDetailDataCache.getInstance();
                    // The id goes into the shared cache before the fragment is pushed, because the
                    // new fragment is given no arguments here.
                    dataCache.setPostId(postId);
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);

                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "商品评论列表-跳到帖子详情");
                    StatisticsDataHelper.getInstance().report(reportData);
               }
                else {
                    // More than three laid-out lines means the text is fully expanded, so it
                    // collapses; otherwise it expands. A five-line comment collapses to three
                    // lines, then expands on the next tap, while text of three lines or fewer only
                    // ever expands.
                    if (mContentTextView.getLineCount() > 3) {
                        mContentTextView.setEllipsize(TextUtils.TruncateAt.END);
                        mContentTextView.setMaxLines(3);
                    } else {
                        mContentTextView.setEllipsize(null);
                        mContentTextView.setMaxLines(Integer.MAX_VALUE);
                    }

                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "商品评论列表-展开文字详情");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        }

    }

}
