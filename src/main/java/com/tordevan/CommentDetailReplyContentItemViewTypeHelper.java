/*
 * Binds one reply row of a comment detail list: createItemView inflates the layout and stores its
 * subviews in a ViewHolder tag, and updateData fills that holder from a
 * CommentDetailReplyContentItem and wires the click handlers. A praise tap sends a like request
 * and, on a success code, updates the item and the row in place. A reply tap, or a tap on a nested
 * sub-reply, goes through createData, which builds a CommentEditFragment aimed by
 * createReplyTarget and opens it. Nested replies are shown by CommentReplyAdapter, whose rows come
 * from CommentReplyItem.getCommonText. mIsVideoModule picks the request URLs, the statistics
 * labels, the target type and whether reply taps are wired at all.
 */
package com.tordevan;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ICommonText;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailReplyContentItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper 
{
    /**
     * Row data; mSubReplyItems feeds the nested list, and mOwnerJsonObject holds the reply owner's
     * JSON, read for its "postUser" object and "userId" when building a reply target. mIsLike and
     * mPraiseCount are changed in place after a successful like, so the item stays in step with
     * the row.
     */
    public static class CommentDetailReplyContentItem extends ItemViewTypeHelperManager.ItemViewData
    {
        public int mPraiseCount;
        public int mReplyCount;
        /**
         * Epoch milliseconds; passed to java.util.Date for the time label.
         */
        public long mCreateTime;
        public String mUserName;
        public boolean mIsLike;
        public int mPostId;
        public int mTopicId;
        public int mCommentId;
        public int mUserId;
        public List<CommentReplyItem> mSubReplyItems;
        public JSONObject mOwnerJsonObject;
        public String mUploadImagePath;
        public String mProductImagePath;
    }
    /**
     * Subviews found once in createItemView and stored as the row view's tag, so updateData can
     * reach them without searching again; updateData casts the tag to this type.
     */
    class ViewHolder
    {
        public ImageView mImgPraise;
        public TextView mPraiseCount;
        public TextView mReplyCount;
        public TextView mTime;
        public View mPraise;
        public View mReply;
        public View mReplyList;
        public ListView mList;
    }
    /**
     * Adapter for the nested sub-reply ListView; each row is a single TextView showing the item's
     * getCommonText.
     */
    public static class CommentReplyAdapter extends BaseAdapter
    {
        private List<? extends ICommonText> mDatas;
        private Context context;
        private int paddingLR;
        private int paddingTB;
        private int color;
        
        public CommentReplyAdapter(Context context, List<? extends ICommonText> datas)
        {
            this.context = context;
            this.mDatas = datas;
            // Horizontal padding of 5 dip converted to pixels; the dimension resource is used
            // below as extra line spacing, not as padding.
            paddingLR = GlobalInfo.getInstance().dip2px(5);
            paddingTB = (int)context.getResources().getDimension(R.dimen.post_text_spacing);
            color = context.getResources().getColor(R.color.post_text_light_color);
        }

        @Override
        public int getCount() 
        {
            return mDatas.size();
        }

        @Override
        public Object getItem(int arg0) 
        {
            return mDatas.get(arg0);
        }

        @Override
        public long getItemId(int arg0) 
        {
            // The position doubles as the id.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // A new TextView is built on every call, with fixed layout, padding, gravity, line
            // spacing, the preloaded colour and a 12sp size.
            TextView tv = new TextView(context);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(param);
            tv.setPadding(paddingLR, 0, paddingLR, 0);            // margin is not support
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setText(mDatas.get(position).getCommonText());
            tv.setLineSpacing(paddingTB, 1.0f);
            tv.setTextColor(color);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            return tv;
        }
    }
    /**
     * One nested reply; mParentId picks the display format, and when the reply is tapped mId
     * becomes the parent id and mPosterId the notified user.
     */
    public static class CommentReplyItem implements ICommonText
    {
        public int mId;
        public String mContent;
        public String mUserNameOfReplyto;
        public String mPosterName;
        public int mPosterId;
        public int mParentId;
        
        public CharSequence getCommonText()
        {
            CharSequence sequence = null;
            // mParentId 0 renders "poster: content"; any other value renders "poster 回复 (reply)
            // target: content", with names in one colour and the text in another.
            if(mParentId == 0)
            {
                sequence = Html.fromHtml("<font color=\"#F87E9C\">" + mPosterName + ":</font>" + "  <font color=\"#555555\">   " + mContent + "</font>");
            }
            else
            {
                sequence = Html.fromHtml("<font color=\"#F87E9C\">" + mPosterName + "   </font>" + "  <font color=\"#555555\">回复</font>" 
                        +"  <font color=\"#F87E9C\">  " + mUserNameOfReplyto + ":  </font>" 
                        + "  <font color=\"#555555\">  " + mContent + "</font>");
            }
            return sequence;
        }
    }
    /**
     * Tested against 0, 1 and 2: 0 uses the showme like URL and wires reply taps, any other value
     * uses the beauty like URL, and 1 yields a video reply target.
     */
    private int mIsVideoModule=0;//评论模块的标志位
    /**
     * When true, the reply view and praise image are set non-clickable in updateData, and the
     * editor replaces the current fragment instead of opening a new activity.
     */
    private boolean mIsEdit;
    private EditText mEditText;
    private View mView;
    public CommentDetailReplyContentItemViewTypeHelper(Context context, int layoutId, int isVideo,boolean isEdit,EditText editText, View view)
    {
        super(context, layoutId);
        mIsVideoModule=isVideo;
        mIsEdit = isEdit;
        mEditText = editText;
        mView = view;
    }
    

    @Override
    public View createItemView() 
    {
        // super inflates layoutId; the holder fields are cast from fixed ids, so the layout must
        // contain views of these types.
        View view = super.createItemView();
        ViewHolder holder = new ViewHolder();
        holder.mTime = (TextView)view.findViewById(R.id.tv_comment_detail_reply_time);
        holder.mPraise = view.findViewById(R.id.layout_comment_detail_reply_praise);
        holder.mReply = view.findViewById(R.id.layout_comment_detail_reply);
        holder.mReplyList = view.findViewById(R.id.layout_comment_detail_reply_list);
        holder.mList = (ListView)view.findViewById(R.id.list_comment_detail_reply);
        holder.mImgPraise = (ImageView)view.findViewById(R.id.img_comment_detail_reply_praise);
        holder.mPraiseCount = (TextView)view.findViewById(R.id.tv_comment_detail_reply_praise);
        holder.mReplyCount = (TextView)view.findViewById(R.id.tv_comment_detail_reply);
        view.setTag(holder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int listItemId) 
    {
        final ViewHolder holder = (ViewHolder)view.getTag();
        
        final CommentDetailReplyContentItem item = (CommentDetailReplyContentItem)data;

        // A new listener is set on each bind so it captures the current item and holder; a reused
        // row therefore acts on the item it now shows.
        holder.mPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                PostDetailFragment.ShakeAnimation(v);
                // Only an unliked item sends a request; a later tap just plays the shake
                // animation.
                if(!item.mIsLike)
                {
                    InformationBox.getInstance().showLoadingDialog(mContext);
                    String url = null;
                    // Module 0 uses the showme endpoint and every other value the beauty endpoint;
                    // each reports a matching click label before the request goes out.
                    if( mIsVideoModule == 0){
                        url = "showme/comment/like?postCommentId="+item.mCommentId+"&commentUserId="+item.mUserId+"&postId="+item.mPostId;
                        StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("Click");
                        eventClickReportData.appendParam("Click", "视频详情-二级回复点赞");
                        StatisticsDataHelper.getInstance().report(eventClickReportData);
                    }else {
                        url = "beauty/post/comment/like?postCommentId="+item.mCommentId+"&commentUserId="+item.mUserId+"&postId="+item.mPostId;
                        StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("Click");
                        eventClickReportData.appendParam("Click", "晒单/帖子详情-二级回复点赞");
                        StatisticsDataHelper.getInstance().report(eventClickReportData);
                    }
                    // GET request whose relative URL carries the comment id, the comment author id
                    // and the post id; no error listener is passed.
                    PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>(){
                        @Override
                        public void onResponse(JSONObject arg0)
                        {
                            InformationBox.getInstance().dismissLoadingDialog();
                            BaseCommDataParser parser = new BaseCommDataParser();
                            int ret = parser.parse(arg0);
                            // A non-zero parse result shows the server message; only 0 marks the
                            // item liked, bumps the count (4 becomes 5) and switches the icon,
                            // with no reload.
                            if(ret != 0)
                            {
                                ret = parser.getErrorCode();
                                InformationBox.getInstance().Toast(mContext, parser.getMessage());
                            }
                            else
                            {
                                item.mIsLike = true;
                                item.mPraiseCount += 1;
                                holder.mPraiseCount.setText(""+item.mPraiseCount);
                                holder.mImgPraise.setImageResource(R.drawable.icon_praise_pressed);
                            }
                        }
                    }, null);
                }
            }});
	// Owner name read from mOwnerJsonObject's postUser; a missing key is caught and only printed,
	// leaving null.
	String userName = null; 
	try {
           userName = item.mOwnerJsonObject.getJSONObject("postUser").getString("userName");
        } catch (JSONException e) {
           e.printStackTrace();
        }
        
       if(mIsEdit){
           holder.mReply.setClickable(false);
           holder.mImgPraise.setClickable(false);
        }
        
        // The icon and counts are reset from the item on every bind, so a reused row never keeps
        // the previous item's state.
        if(item.mIsLike)
        {
            holder.mImgPraise.setImageResource(R.drawable.icon_praise_pressed);
        }
        else
        {
            holder.mImgPraise.setImageResource(R.drawable.icon_praise_normal);
        }
        holder.mPraiseCount.setText(""+item.mPraiseCount);
        holder.mReplyCount.setText(""+item.mReplyCount);
        // Both conversions take the same Date: %tF prints year-month-day and %tT prints 24-hour
        // hour:minute:second.
        holder.mTime.setText(String.format("%tF %tT", new java.util.Date(item.mCreateTime), new java.util.Date(item.mCreateTime)));
        // A null or empty sub-reply list hides the nested section; otherwise a fresh adapter wraps
        // the item's own list.
        if(item.mSubReplyItems == null || item.mSubReplyItems.size() == 0)
        {
            holder.mReplyList.setVisibility(View.GONE);
        }
        else
        {
            holder.mReplyList.setVisibility(View.VISIBLE);
            CommentReplyAdapter adapter = new CommentReplyAdapter(mContext, item.mSubReplyItems);
            holder.mList.setAdapter(adapter);
        }
        // Reply taps are wired only for module 0, passing parentId 0 so the target becomes the
        // reply's owner.
        if(mIsVideoModule == 0){
            holder.mReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) 
                {
                    createData(item, 0, null);
                    StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("Click");
                    eventClickReportData.appendParam("Click", "视频详情-回复");
                    StatisticsDataHelper.getInstance().report(eventClickReportData);
                }});
        }
        
        if(mIsVideoModule == 0){
            holder.mList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
                {
                    // Tapping a nested reply uses its mId as parentId and passes the reply itself,
                    // so the target becomes that reply's poster.
                    createData(item, item.mSubReplyItems.get(position).mId, item.mSubReplyItems.get(position));
                }
            });
        }
    }

    /**
     * Builds the object the editor uses to know whom it answers: id and postId both get mTopicId,
     * rootId gets mCommentId, and the image paths and owner JSON are copied from the item.
     */
    public CommentDetailFragment.CommentDetailReplyPedestrians createReplyTarget(CommentDetailReplyContentItem item, int parentId, CommentReplyItem replyItem, CommentEditFragment commentEditFragment) {
        CommentDetailFragment.CommentDetailReplyPedestrians commentDetailReplyContent = null;
        // Module 1 gets the video variant; any value other than 1 and 2 gets the comment variant.
        if(mIsVideoModule == 1){
            commentDetailReplyContent = new VideoDetailFragment.VideoDetailReplyPedestrians(commentEditFragment);
        }else if(mIsVideoModule == 2){
        }else
            commentDetailReplyContent = new CommentDetailFragment.CommentDetailReplyPedestrians(commentEditFragment);
        
        commentDetailReplyContent.activity = mContext;
        commentDetailReplyContent.id = item.mTopicId;
        commentDetailReplyContent.parentId = parentId;
        commentDetailReplyContent.jsonObject = item.mOwnerJsonObject;
        
        try 
        {
            // parentId 0 targets the owner from the JSON (userId, postUser.userName,
            // postUser.headPicUrl); any other value targets replyItem's poster with an empty head
            // URL. An exception skips the rest of this block, is printed, and the method carries
            // on.
            if(parentId == 0)
            {
                commentDetailReplyContent.notifyUserId = item.mOwnerJsonObject.getInt("userId");
                JSONObject userJsonObj = item.mOwnerJsonObject.getJSONObject("postUser");
                commentDetailReplyContent.replyName = userJsonObj.getString("userName");
                commentDetailReplyContent.replyHead = userJsonObj.getString("headPicUrl");
            }
            else
            {
                commentDetailReplyContent.notifyUserId = replyItem.mPosterId;
                commentDetailReplyContent.replyName = replyItem.mPosterName;
                commentDetailReplyContent.replyHead = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        commentDetailReplyContent.postId = item.mTopicId;
        commentDetailReplyContent.rootId = item.mCommentId;
        commentDetailReplyContent.productImagePath = item.mProductImagePath;
        commentDetailReplyContent.uploadImagePath = item.mUploadImagePath;
        
        // Debug trace of the chosen target.
        Debuger.printfLog("================= replay target =================");
        Debuger.printfLog(commentDetailReplyContent.replyName);
        Debuger.printfLog(String.format("userId: %d", commentDetailReplyContent.notifyUserId));
        Debuger.printfLog(String.format("parent Id: %d", commentDetailReplyContent.parentId));
        Debuger.printfLog(String.format("root Id: %d", commentDetailReplyContent.rootId));
        
        return commentDetailReplyContent;
    }

    private void createData(CommentDetailReplyContentItem item, int parentId, CommentReplyItem replyItem) 
    {
       
        // The editor is created first because the target's constructor takes it.
        CommentEditFragment commentEditFragment = new CommentEditFragment();
        CommentDetailFragment.CommentDetailReplyPedestrians commentDetailReplyContent = createReplyTarget(item, parentId, replyItem,commentEditFragment);
        commentEditFragment.setmTargetContentOfReply(commentDetailReplyContent);
        // In edit mode the editor replaces the current fragment; otherwise it opens in a new
        // activity.
        if(mIsEdit){
            FragmentSwitcher.getInstance().pushReplaceFragment(commentEditFragment);
        }else {
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, commentEditFragment);
        }
    }

}
