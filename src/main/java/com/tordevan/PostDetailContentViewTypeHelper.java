/*
 * Binds one post's title, body, poster details, time, view count and follow toggle into a single
 * list row. createItemView looks up the child views once and stores them in a ViewHolder kept as
 * the row's tag, and updateData reads that tag back to fill the views from a
 * PostDetailContentInfo. The follow image's tag holds that same data object, so the shared
 * FollowOnClickListener can read it to choose between an add-follow and a cancel-follow GET
 * request. On success the response listeners call changeFollow, which updates both mIsFollow and
 * the icon, so the next tap sends the opposite request.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailContentViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    /**
     * Avatar size in pixels. It is built on the first call to getHeadSize and reused for every row
     * after that.
     */
    private Point mHeadPoint;

    /**
     * Child views of one row, looked up once in createItemView and reused on every later bind
     * through the row's tag.
     */
    private class ViewHolder {
        public TextView textTitle;
        public TextView textContent;
        public TextView postBrowse;

        //--发布者信息
        public ViewGroup mLayoutOfUserInfo;
        public ImageView posterPic;
        public TextView posterName;
        public TextView postTime;
        public ImageView followImage;
    }

    /**
     * Data for one content row. mId is the poster's user id, used in the follow URL and as the
     * avatar's tag. mIsFollow drives the follow icon and which request a tap sends. mIsUser hides
     * the follow button. The body shown is style, not TextContent.
     */
    public static class PostDetailContentInfo extends PostDetailCiteViewTypeHelper.PostDetailInfo {
        public String TextTitle;
        public String TextContent;
        public SpannableStringBuilder style;
        public int mId;
        public String mUserName;
        public boolean mIsFollow;
        public String mImageUrl;
        public String mPublishTime;
        public int mBrowse;
        public boolean mIsUser;
        public boolean offical;
    }

    public PostDetailContentViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    // 创建item的UI及控件.
    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textTitle = (TextView) view.findViewById(R.id.textTitle);
        viewHolder.textContent = (TextView) view.findViewById(R.id.textContent);
        viewHolder.mLayoutOfUserInfo = (ViewGroup)view.findViewById(R.id.user_layout);
        viewHolder.posterName = (TextView)view.findViewById(R.id.tv_posterName);
        viewHolder.posterPic = (ImageView)view.findViewById(R.id.img_comment_item_user_icon);
        viewHolder.postTime = (TextView)view.findViewById(R.id.tv_comment_detail_time);
        viewHolder.postBrowse = (TextView)view.findViewById(R.id.tv_comment_detail_product_browse);
        viewHolder.followImage=(ImageView)view.findViewById((R.id.image_follow));

        // The tag is how updateData gets the holder back, so binding a recycled row needs no
        // further findViewById calls.
        view.setTag(viewHolder);

        return view;
    }

    // 用position对应List里的一个数据, 填充View的各个UI.
    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {

        // The row must come from createItemView, or this cast fails because the tag is not a
        // ViewHolder.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // 取数据.
        PostDetailContentInfo dataInfo = (PostDetailContentInfo)itemData;
        if(dataInfo.TextTitle!=null && !"".equals(dataInfo.TextTitle))//如果标题存在则显示否则隐藏
        {
            viewHolder.textTitle.setVisibility(View.VISIBLE);
            viewHolder.textTitle.setText(dataInfo.TextTitle);
        }else{
            viewHolder.textTitle.setVisibility(View.GONE);
        }
        // The body is tested through the spannable's text, so a non-null but empty style still
        // hides the content view.
        if(dataInfo.style!=null && !"".equals(dataInfo.style.toString()))//如果文本存在则显示否则隐藏
        {
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setText(dataInfo.style);
        }else{
            viewHolder.textContent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dataInfo.mPublishTime)) {
            viewHolder.postTime.setText(dataInfo.mPublishTime);
        } else {
            // The time is cleared explicitly so a recycled row does not keep the previous post's
            // time.
            viewHolder.postTime.setText("");
        }

        // Loads the avatar at 32 by 32 dp, with round options and sd_mrtx as the default image.
        ImageLoaderUtils.loadImage(dataInfo.mImageUrl, viewHolder.posterPic, getHeadSize(), ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));
        viewHolder.posterName.setText(dataInfo.mUserName);// 昵称
        // Prefixing "" turns the count into text. Passing a bare int to setText would be read as a
        // string resource id.
        viewHolder.postBrowse.setText("" + dataInfo.mBrowse);

        // The tag must be set here because the click listener has no other way to reach this row's
        // data.
        viewHolder.followImage.setTag(dataInfo);
        // Sets the icon from the current state without sending any request.
        changeFollow(dataInfo, viewHolder.followImage, dataInfo.mIsFollow);
        viewHolder.followImage.setOnClickListener(new FollowOnClickListener());
        if (dataInfo.mIsUser)
        {
            viewHolder.followImage.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.followImage.setVisibility(View.VISIBLE);
        }

        // The avatar's click handler receives the poster's id through the avatar's tag, which is
        // set on the next line.
        viewHolder.posterPic.setOnClickListener(new CommentDetailPraiseItemViewTypeHelper.UserInfoClick());
        viewHolder.posterPic.setTag(dataInfo.mId);

        //免费试用 时 隐藏"登记者"
        int visibility = View.VISIBLE;
        // compareTo returns 0 only for an exact match, so only the type "FREETRIAL" hides the user
        // block. mPostType must be non-null here.
        if ("FREETRIAL".compareTo(dataInfo.mPostType) == 0) {
            visibility = View.GONE;
        }
        // Visibility is changed only when it differs from the current value.
        if (visibility != viewHolder.mLayoutOfUserInfo.getVisibility()) {
            viewHolder.mLayoutOfUserInfo.setVisibility(visibility);
        }
    }

    private Point getHeadSize() {
        if (null == mHeadPoint) {
            mHeadPoint = new Point(GlobalInfo.getInstance().dip2px(32), GlobalInfo.getInstance().dip2px(32));
        }
        return mHeadPoint;
    }

    /**
     * Handles the reply to a cancel-follow request. A non-zero parse result shows the server's
     * message and leaves the state as it is. Zero shows the cancel toast and sets the state to not
     * followed.
     */
    public static class CancelFollowListener implements Response.Listener<JSONObject> {

        private Context mContext;
        private ImageView mFollowImage;
        private PostDetailContentInfo mDataInfo;

        public CancelFollowListener(Context context, ImageView followImage, PostDetailContentInfo DataInfo) {
            mContext = context;
            mFollowImage = followImage;
            mDataInfo = DataInfo;
        }

        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // parse returning 0 is treated as success; any other value is treated as an error.
            if (baseParser.parse(response) != 0) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
            } else {
                InformationBox.getInstance().Toast(mContext, mContext.getString(R.string.post_detail_follow_cancel));
                PostDetailContentViewTypeHelper.changeFollow(mDataInfo, mFollowImage, false);
            }
        }
    }

    /**
     * Handles the reply to an add-follow request, in the same way as CancelFollowListener. On
     * success it shows the follow-success toast and marks the user as followed.
     */
    public static class AddFollowListener implements Response.Listener<JSONObject> {

        private Context mContext;
        private ImageView mFollowImage;
        private PostDetailContentInfo mDataInfo;

        public AddFollowListener(Context context, ImageView followImage, PostDetailContentInfo DataInfo) {
            mContext = context;
            mFollowImage = followImage;
            mDataInfo = DataInfo;
        }

        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            if (baseParser.parse(response) != 0) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
            } else {
                InformationBox.getInstance().Toast(mContext, mContext.getString(R.string.post_detail_follow_success));
                PostDetailContentViewTypeHelper.changeFollow(mDataInfo, mFollowImage, true);
            }
        }
    }

    /**
     * One listener type is shared by every row. It relies on the image's tag being that row's
     * PostDetailContentInfo.
     */
    public static class FollowOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // 执行动画
            PostDetailFragment.ScaleAnimation(v);

            PostDetailContentInfo dataInfo = (PostDetailContentInfo) v.getTag();
            if (null == dataInfo) {
                // The animation has already run, so an untagged view still animates but sends
                // nothing.
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", dataInfo.mId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The user id travels as the userId query parameter of a GET request. mIsFollow is not
            // changed here, only in the response listener, so a failed request leaves both the
            // icon and the state unchanged.
            if (false == dataInfo.mIsFollow) {
                // 关注
                PostRequestHelper.postJsonInfo(Request.Method.GET, "beauty/user/follow/add?userId=" + dataInfo.mId,
                                                                            new AddFollowListener(v.getContext(), (ImageView) v, dataInfo), null);
            } else {
                // 取消关注
                PostRequestHelper.postJsonInfo(Request.Method.GET, "beauty/user/follow/cancel?userId=" + dataInfo.mId,
                        new CancelFollowListener(v.getContext(), (ImageView) v, dataInfo), null);
            }

            // The click is reported whether or not the request later succeeds.
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "帖子详情（内容）-关注/取消关注");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * Keeps the data flag and the icon in step. Because the data object is also the image's tag,
     * the next tap reads the updated flag and sends the opposite request.
     */
    private static void changeFollow(PostDetailContentInfo dataInfo, ImageView followImage, boolean isFollow) {
        dataInfo.mIsFollow = isFollow;
        if (isFollow) {
            followImage.setImageResource(R.drawable.bg_has_follow);
        } else {
            followImage.setImageResource(R.drawable.bg_not_follow);
        }
    }
}
