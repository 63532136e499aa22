/*
 * Binds the sticky-header list row: avatar, user name, an official badge, and either a follow
 * button or the post time. It also holds the static pieces the post-head helper reuses:
 * followClick picks the add or cancel endpoint and reports a click event;
 * sendStickyHeaderFollowAction broadcasts a follow change; ViewUserInfoClickListener opens a
 * profile. A follow click shows a loading dialog, calls followClick with the opposite state, and
 * FollowResponseListener flips isFollow, broadcasts and swaps visibility. The loading dialog is
 * dismissed on both the success and failure paths. BeautyGroupStickyHeadItemViewData and
 * BeautyGroupCommendInfo are the shared per-post data.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.stickercamera.App;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyGroupStickyHeaderItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Avatar size in pixels, created on first use from 45 dp and then reused.
     */
    private Point mSize;

    public BeautyGroupStickyHeaderItemViewTypeHelper(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public View createItemView() {
        View v = super.createItemView();
        ViewHolder holder = new ViewHolder();
        holder.headRootView = v.findViewById(R.id.layout_sticky_head);
        holder.follow = (ImageView) v.findViewById(R.id.image_sticky_head_follow);
        holder.headIcon = (ImageView) v.findViewById(R.id.img_index_comment_user_icon);
        holder.time = (TextView) v.findViewById(R.id.tv_sticky_head_time);
        holder.userName = (TextView) v.findViewById(R.id.tv_sticky_head_user_name);
        holder.type = (ImageView) v.findViewById(R.id.img_sticky_head_type);
        v.setTag(holder);
        return v;
    }

    @Override
    public void updateData(View v, ItemViewTypeHelperManager.ItemViewData data, int position) {
        final BeautyGroupStickyHeadItemViewData itemViewData = (BeautyGroupStickyHeadItemViewData) data;
        final ViewHolder viewHolder = (ViewHolder) v.getTag();
        viewHolder.userName.setText(itemViewData.userName);
        ImageLoaderUtils.loadImage(viewHolder.headIcon, itemViewData.userHeadIcon, R.drawable.sd_mrtx, getImageSize());
        if (itemViewData.isOffical) {
            viewHolder.type.setVisibility(View.VISIBLE);
        } else {
            viewHolder.type.setVisibility(View.GONE);
        }

        // The follow button is shown only when the user is not yet followed and the row is a
        // sticky header. In every other case the time is shown instead, for example isFollow false
        // with isStickyHeader false shows the time.
        if (!itemViewData.isFollow) {
            if (itemViewData.isStickyHeader) {
                viewHolder.follow.setVisibility(View.VISIBLE);
                viewHolder.time.setVisibility(View.GONE);
            } else {
                viewHolder.follow.setVisibility(View.GONE);
                viewHolder.time.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.follow.setVisibility(View.GONE);
            viewHolder.time.setVisibility(View.VISIBLE);
        }
        viewHolder.time.setText(itemViewData.time);
        viewHolder.follow.setOnClickListener(new StickyHeaderFollowClickListener(itemViewData, viewHolder));
        viewHolder.headRootView.setOnClickListener(new ViewUserInfoClickListener(mContext, itemViewData));

    }

    /**
     * Puts the user id and new state under the "userId" and "follow" extras, so any receiver
     * registered for ACTION_STICKY_HEADER_FOLLOW can update other rows for the same user.
     */
    public static void sendStickyHeaderFollowAction(Context context, String userId, boolean isFollow) {
        Intent i = new Intent();
        i.setAction(ACTION_STICKY_HEADER_FOLLOW);
        i.putExtra("userId", userId);
        i.putExtra("follow", isFollow);
        context.sendBroadcast(i);
    }

    /**
     * isAdd selects the add or cancel endpoint, and both are sent as GET with the caller's
     * listener. The statistics event is reported as soon as the request is issued, whatever its
     * outcome.
     */
    public static void followClick(String userId, boolean isAdd, Response.Listener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isAdd) {
            PostRequestHelper.postJsonInfo(Request.Method.GET,
                    "beauty/user/follow/add?userId=" + userId, listener, null);
        } else {
            PostRequestHelper.postJsonInfo(Request.Method.GET,
                    "beauty/user/follow/cancel?userId=" + userId, listener, null);
        }
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
        reportData.appendParam("Click", "美妆圈精选-关注/取消关注");
        StatisticsDataHelper.getInstance().report(reportData);
    }


    private Point getImageSize() {
        if (mSize == null) {
            int imgSize = App.getApp().dp2px(45);
            mSize = new Point(imgSize, imgSize);
        }
        return mSize;
    }

    private class StickyHeaderFollowClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

        private BeautyGroupStickyHeadItemViewData data;
        private ViewHolder holder;

        public StickyHeaderFollowClickListener(BeautyGroupStickyHeadItemViewData data, ViewHolder holder) {
            super("美妆圈-列表关注");
            this.data = data;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The loading dialog opened here is closed by FollowResponseListener on both its
            // success and failure paths.
            InformationBox.getInstance().showLoadingDialog(mContext);
            followClick(data.userId, !data.isFollow, new FollowResponseListener(data, holder));
        }
    }

    private class FollowResponseListener implements Response.Listener<JSONObject> {
        private BeautyGroupStickyHeadItemViewData itemViewData;
        private ViewHolder viewHolder;

        public FollowResponseListener(BeautyGroupStickyHeadItemViewData itemViewData, ViewHolder viewHolder) {
            this.itemViewData = itemViewData;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // On failure the message is toasted and isFollow and the visibility stay unchanged.
            if (baseParser.parse(response) != 0) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
                InformationBox.getInstance().dismissLoadingDialog();
            } else {
                // On success the flag flips and the views follow it: now followed hides the button
                // and shows the time, and unfollowed does the reverse.
                itemViewData.isFollow = !itemViewData.isFollow;
                if (itemViewData.isFollow) {
                    sendStickyHeaderFollowAction(mContext, itemViewData.userId, true);
                    viewHolder.follow.setVisibility(View.GONE);
                    viewHolder.time.setVisibility(View.VISIBLE);
                } else {
                    sendStickyHeaderFollowAction(mContext, itemViewData.userId, false);
                    viewHolder.follow.setVisibility(View.VISIBLE);
                    viewHolder.time.setVisibility(View.GONE);
                }
                InformationBox.getInstance().dismissLoadingDialog();
            }
        }
    }

    /**
     * Public and static so the post-head helper can attach it with its own context.
     */
    public static class ViewUserInfoClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

        private BeautyGroupStickyHeadItemViewData data;
        private Context mContext;

        public ViewUserInfoClickListener(final Context context, BeautyGroupStickyHeadItemViewData data) {
            super("美妆圈-查看发帖用户名片");
            this.data = data;
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            UIHelper.goToUserInfo(mContext, data.userId);
        }
    }

    private class ViewHolder {
        public View headRootView;
        public ImageView headIcon;
        public TextView userName;
        public ImageView type;
        public TextView time;
        public ImageView follow;
    }

    /**
     * Per-post data read by both helpers. isFollow is mutated by follow responses, isStickyHeader
     * defaults to false, and a null commendInfo hides the title and disables the "more" sheet.
     */
    public static class BeautyGroupStickyHeadItemViewData extends ItemViewTypeHelperManager.ItemViewData {
        public String userHeadIcon;
        public String userName;
        public boolean isFollow;
        public String time;
        public String userId;
        public boolean isStickyHeader = false;
        public boolean isOffical;
        //帖子id
        public String postId;
        public BeautyGroupCommendInfo commendInfo;
        public String userTitle;
    }

    /**
     * type is compared with the constants below to choose dialog labels and actions. typeId is
     * sent to the collect endpoints, and watch is toggled by their successful responses.
     */
    public static class BeautyGroupCommendInfo {
        public static final String TYPE_COMMEND = "commend";
        public static final String TYPE_TAG = "tag";
        public static final String TYPE_BRAND = "brand";
        public static final String TYPE_ALBUM = "album";
        public static final String TYPE_FOLLOW = "follow";

        public String type;
        public int typeId;
        public String typeName;
        public String title;
        public boolean watch;
    }

    /**
     * Action sent by sendStickyHeaderFollowAction whenever a follow change succeeds in either
     * helper.
     */
    public static final String ACTION_STICKY_HEADER_FOLLOW = "sticky_header_follow_action";
}
