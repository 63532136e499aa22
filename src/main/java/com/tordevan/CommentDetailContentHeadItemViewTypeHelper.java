/*
 * Builds and binds one reply row on a comment detail list: the reply text, the author's name and
 * round avatar, and a praise button with its count. createItemView finds the row's views once and
 * stores them in a ViewHolder on the row's tag, and updateData reads that holder and puts the
 * bound item on layoutPraise's tag. A praise tap sends a GET like request to a video or a post
 * endpoint, chosen by mIsVideoModule, and on success marks the item liked and bumps its count. A
 * tap on the user area fills the one shared reply-data object, stores it on mCommitView's tag and
 * asks the current detail fragment to open its comment bar with mEditText.
 */
package com.tordevan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import org.json.JSONObject;

public class CommentDetailContentHeadItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private EditText mEditText;
    private View mCommitView;
    /**
     * When false, updateData tags the avatar and name with the user id and gives the avatar a
     * person click listener; when true, neither is done.
     */
    private boolean mIsEdit;
    /**
     * When true, updateData forces the content text visible; there is no branch that hides it.
     */
    private boolean isComment = false;

    /**
     * The value 0 selects the showme like endpoint and VideoDetailFragment; any other value
     * selects the beauty/post endpoint and PostDetailFragment.
     */
    private int mIsVideoModule = 1; //判断从晒单详情进来的还是视频详情进来的
    /**
     * Created on the first reply tap and then reused, so every later tap overwrites the same
     * object that an earlier tap left on mCommitView's tag.
     */
    private PostDetailFragment.CommentReplyData mCommentReplyData = null;

    private DataCache mDataCache = null;
    /**
     * Avatar size cached by getImageSize after its first call.
     */
    private Point mImageSize = null;
    Resources mResources;

    public CommentDetailContentHeadItemViewTypeHelper(Context context, DataCache dataCache, int layoutResId, boolean isEdit, boolean isComment, EditText edit, View view, int isModul) {
        super(context, layoutResId);
        mResources = context.getResources();
        mIsEdit = isEdit;
        mDataCache = dataCache;
        this.isComment = isComment;
        this.mEditText = edit;
        this.mCommitView = view;
        mIsVideoModule = isModul;
    }

    class ViewHolder {
        TextView content;
        ImageView img;
        TextView userName;

        ImageView imgPraise;
        TextView praiseCount;
        View layoutPraise;
        View mUserLayout;
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.content = (TextView) view.findViewById(R.id.tv_comment_detail_content_head_text);
        viewHolder.img = (ImageView) view.findViewById(R.id.img_comment_detail_content_head_user_icon);
        viewHolder.userName = (TextView) view.findViewById(R.id.tv_comment_detail_content_head_user_name);
        viewHolder.mUserLayout = view.findViewById(R.id.user_layout);

        viewHolder.imgPraise = (ImageView) view.findViewById(R.id.img_comment_detail_reply_praise);
        viewHolder.praiseCount = (TextView) view.findViewById(R.id.tv_comment_detail_reply_praise);
        viewHolder.layoutPraise = view.findViewById(R.id.layout_comment_detail_reply_praise);
        // The listener holds only the holder; the item it acts on is read at click time from
        // layoutPraise's tag, which updateData sets.
        viewHolder.layoutPraise.setOnClickListener(new PraiseOnClickListener(viewHolder));
        view.setTag(viewHolder);

        return view;
    }

    private class PraiseOnClickListener implements View.OnClickListener {
        private ViewHolder mHolder = null;

        public PraiseOnClickListener(ViewHolder holder) {
            super();

            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            PostDetailFragment.ScaleAnimation(v);
            // v is layoutPraise, so this is whatever item updateData bound to the row most
            // recently.
            final CommentDetailContentHeadItem item = (CommentDetailContentHeadItem) v.getTag();

            // Already liked items do nothing, and no path here removes a like.
            if (!item.isLike) {
                // The loading dialog is dismissed in onResponse.
                InformationBox.getInstance().showLoadingDialog(mContext);

                String strApi = null;
                // With mIsVideoModule 0, commitId 12, userId 7 and parentId 3, the request is
                // "showme/comment/like?postCommentId=12&commentUserId=7&postId=3"; other values
                // build the same query on "beauty/post/comment/like".
                if (mIsVideoModule == 0) {
                    //视频详情
                    strApi = "showme/comment/like?postCommentId=" + item.commitId
                            + "&commentUserId=" + item.userId + "&postId=" + item.parentId;

                    StatisticsDataHelper.EventClickReportData eventData = new StatisticsDataHelper.EventClickReportData("Click");
                    eventData.appendParam("Click", "视频详情-二级回复点赞");
                    StatisticsDataHelper.getInstance().report(eventData);

                } else {
                    strApi = "beauty/post/comment/like?postCommentId=" + item.commitId
                            + "&commentUserId=" + item.userId + "&postId=" + item.parentId;
                    StatisticsDataHelper.EventClickReportData eventData = new StatisticsDataHelper.EventClickReportData("Click");
                    eventData.appendParam("Click", "晒单/帖子详情-二级回复点赞");
                    StatisticsDataHelper.getInstance().report(eventData);

                }

                // The request is sent with HTTP GET, and the JSON reply is handed to the listener.
                PostRequestHelper.postJsonInfo(Request.Method.GET, strApi, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        //dismiss loading
                        InformationBox.getInstance().dismissLoadingDialog();

                        //parse
                        BaseCommDataParser parser = new BaseCommDataParser();
                        int nResult = parser.parse(jsonObject);
                        // A parse result of 0 is the success case; any other value shows the
                        // parser's message as a toast.
                        if (0 == nResult) {
                            //update ui
                            item.isLike = true;
                            // The item itself is updated even if its row has since been rebound,
                            // so the next bind of this item shows it as liked with the new count.
                            item.praiseCount++;
                            // mHolder's row is updated only while its tag still holds item,
                            // since the view may have been rebound to another item.
                            if (mHolder.layoutPraise.getTag() == item) {
                                mHolder.praiseCount.setText("" + item.praiseCount);
                                mHolder.imgPraise.setImageResource(R.drawable.bottom_praise);
                            }
                        } else {
                            parser.getErrorCode();
                            //show the message
                            InformationBox.getInstance().Toast(mContext, parser.getMessage());
                        }


                    }
                }, null);


            }
        }
    }

    /**
     * Points the reply at the tapped comment's author, who is also the user to notify, under that
     * comment's parent id. The shared object is returned rather than a copy.
     */
    private PostDetailFragment.CommentReplyData createReplyItemData(CommentDetailContentHeadItem item) {
        if (mCommentReplyData == null) {
            mCommentReplyData = new PostDetailFragment.CommentReplyData();
        }

        mCommentReplyData.replyToUserId = item.userId;
        mCommentReplyData.replyToUserName = item.userName;
        mCommentReplyData.notifyUserId = item.userId;
        mCommentReplyData.parentId = item.parentId;

        return mCommentReplyData;
    }

    public DataCache getDataCache() {
        return mDataCache;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // Requires a view made by createItemView, whose tag holds the ViewHolder.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.img.measure(0, 0);

        final CommentDetailContentHeadItem imageItem = (CommentDetailContentHeadItem) itemData;

        if (!mIsEdit) {
            viewHolder.img.setTag(imageItem.userId);
            viewHolder.userName.setTag(imageItem.userId);
            // Only the avatar gets this listener; the name view is tagged but no click listener is
            // set on it here.
            PostDetailFragment.PersonOnClickListener personOnClickListener = new PostDetailFragment.PersonOnClickListener(null);
            personOnClickListener.setReportValue("晒单/帖子/视频-评论头像点击");
            viewHolder.img.setOnClickListener(personOnClickListener);
        }
        // A new listener is made on each bind so that a recycled row replies to the item bound
        // last.
        viewHolder.mUserLayout.setOnClickListener(new ReplyItemOnClickListener(imageItem));

        if(isComment){
            viewHolder.content.setVisibility(View.VISIBLE);
        }
        //回复的内容是span创建的CharSequence
        // Styled text takes precedence. Otherwise a non-empty replyUserName adds the "回复 name:"
        // prefix, or the plain content is shown.
        if (imageItem.style != null && !"".equals(imageItem.style.toString())) {
            viewHolder.content.setText(imageItem.style);
        } else if (!TextUtils.isEmpty(imageItem.replyUserName)) {
            // For example, replyUserName "Ann" with content "hi" shows the reply prefix word, then
            // "Ann:", then "hi".
            viewHolder.content.setText(createReplyContent(imageItem.replyUserName, imageItem.content));
        } else {
            viewHolder.content.setText(imageItem.content);
        }


        viewHolder.userName.setText(imageItem.userName);
        if (imageItem.isLike) {//已经点赞过
            viewHolder.imgPraise.setImageResource(R.drawable.bottom_praise);
        } else {
            viewHolder.imgPraise.setImageResource(R.drawable.bottom_unpraise);
        }

        viewHolder.praiseCount.setText("" + imageItem.praiseCount);
        // PraiseOnClickListener reads this tag, and onResponse compares against it to check
        // whether the row still shows the item.
        viewHolder.layoutPraise.setTag(imageItem);

        // The avatar loads at the cached 60dp square size with round options and a placeholder
        // drawable.
        ImageLoaderUtils.loadImage(imageItem.imgPath, viewHolder.img, getImageSize(), ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));

    }

    /**
     * The name and content are HTML-encoded, so characters such as < or & in user text are shown
     * as they are and not read as markup. A null content becomes empty. The prefix word is colored
     * #333333, and the name and content are #999999.
     */
    private CharSequence createReplyContent(String replyName, String replyContent) {
        return Html.fromHtml("<font color=\"#333333\">" + "回复" + "</font>" +
                "  <font color=\"#999999\">" + "  " + TextUtils.htmlEncode(replyName) + ":" + "  </font>" +
                "  <font color=\"#999999\">" + "  " + TextUtils.htmlEncode(replyContent == null ? "" : replyContent) + "</font>");

    }

    private Point getImageSize() {
        if (mImageSize != null) {
            return mImageSize;
        }

        // Converts 60dp to pixels once; the size is square.
        int width = GlobalInfo.getInstance().dip2px(60.0f);
        int height = width;

        mImageSize = new Point(width, height);

        return mImageSize;
    }

    /**
     * Row data. The like URL uses commitId, userId and parentId, and the praise callback changes
     * isLike and praiseCount in place.
     */
    public static class CommentDetailContentHeadItem extends ItemViewTypeHelperManager.ItemViewData {
        public String content;
        public String imgPath;
        public int parentId;
        public int userId;
        public String userName;
        public int commitId;        //评论id
        public String publishTime;
        public JSONObject ownerJsonObject;
        public SpannableStringBuilder style;
        public int praiseCount;
        public boolean isLike;
        public int replyUserId;
        public String replyUserName;
        public String gradeDesc;
    }

    private class ReplyItemOnClickListener implements View.OnClickListener {
        private CommentDetailContentHeadItem item;

        private ReplyItemOnClickListener(CommentDetailContentHeadItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Gets the shared reply object, now pointing at this row's item.
            final PostDetailFragment.CommentReplyData replyData = createReplyItemData(item);
            //save

            mCommitView.setTag(replyData);
            if (mIsVideoModule == 0) {
                // The fragment comes from the cache singleton. If it is null, the tap only updates
                // mCommitView's tag.
                VideoDetailFragment videoDetailFragment = (VideoDetailFragment) VideoDetailDataCache.getInstance().getFragment();
                if (videoDetailFragment != null) {
                    videoDetailFragment.showCommentBar(mEditText, replyData);
                }

            } else {
                PostDetailFragment postDetailFragment = (PostDetailFragment) PostDetailDataCache.getInstance().getFragment();
                if (postDetailFragment != null) {
                    postDetailFragment.showCommentBar(mEditText, replyData);
                }
            }

        }
    }
}
