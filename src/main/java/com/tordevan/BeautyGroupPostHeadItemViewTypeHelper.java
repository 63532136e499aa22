/*
 * Binds one post-head list row: the author's avatar, name, optional recommendation title and
 * talent badge, plus a follow button on sticky-header rows or a "more" area on other rows. A
 * follow click sends the opposite of the item's current follow state through the sticky-header
 * helper's static followClick. FollowResponseListener then flips the shared data object's
 * isFollow, broadcasts the change and swaps the button image. A "more" click opens a bottom
 * DialogPlus sheet whose two options depend on commendInfo.type. The first option navigates; the
 * second toggles the watch flag of a tag, brand or album through tagCollect or albumFollow. The
 * item data objects are shared with the sticky-header helper and mutated in place by these
 * responses.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LoadingDataView;

import org.json.JSONObject;

public class BeautyGroupPostHeadItemViewTypeHelper  extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    /**
     * Cached avatar size in pixels, built lazily by getHeadSize so the dp conversion runs once per
     * helper.
     */
    private Point headSize;

    public BeautyGroupPostHeadItemViewTypeHelper(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public View createItemView() {
        // The holder is stored as the view's tag; updateData casts getTag() back, so every view
        // passed to updateData must have been created here.
        View v = super.createItemView();
        ViewHolder holder = new ViewHolder();
        holder.headIcon = (ImageView) v.findViewById(R.id.image_head);
        holder.name = (TextView) v.findViewById(R.id.text_name);
        holder.talentImage = (ImageView) v.findViewById(R.id.image_talent);
        holder.talentText = (TextView) v.findViewById(R.id.text_talent);
        holder.title = (TextView) v.findViewById(R.id.text_title);
        holder.moreImage = (ImageView) v.findViewById(R.id.image_more);
        holder.moreLayout = (RelativeLayout) v.findViewById(R.id.layout_more);
        holder.followImage = (ImageView) v.findViewById(R.id.image_follow);
        v.setTag(holder);
        return v;
    }

    @Override
    public void updateData(View v, ItemViewTypeHelperManager.ItemViewData data, int position) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The cast requires the sticky-header data type, so both helpers read and mutate the same
        // kind of per-post object.
        final BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData itemViewData = (BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData) data;

        ImageLoaderUtils.loadImage(itemViewData.userHeadIcon, holder.headIcon, getHeadSize(),
                ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));
        holder.name.setText(itemViewData.userName);
        // The title is hidden with GONE rather than left alone so that a reused row does not keep
        // the previous item's title.
        if (itemViewData.commendInfo != null) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(itemViewData.commendInfo.title);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // isFollow only picks the follow image; visibility depends only on isStickyHeader. Sticky
        // rows show the follow button and hide "more", and other rows do the reverse.
        if (!itemViewData.isFollow) {
            holder.followImage.setImageResource(R.drawable.bg_not_follow);
            if (itemViewData.isStickyHeader) {
                holder.followImage.setVisibility(View.VISIBLE);
                holder.moreLayout.setVisibility(View.GONE);
            } else {
                holder.followImage.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.followImage.setImageResource(R.drawable.bg_has_follow);
            if (itemViewData.isStickyHeader) {
                holder.followImage.setVisibility(View.VISIBLE);
                holder.moreLayout.setVisibility(View.GONE);
            } else {
                holder.followImage.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.VISIBLE);
            }
        }

        // The badge and its text are shown only for a userTitle that is non-null, non-empty and
        // not the literal text "null"; every other value hides both.
        if (!"null".equals(itemViewData.userTitle) && itemViewData.userTitle != null && !TextUtils.isEmpty(itemViewData.userTitle)) {
            holder.talentImage.setVisibility(View.VISIBLE);
            holder.talentText.setVisibility(View.VISIBLE);
            holder.talentText.setText(itemViewData.userTitle);
        }else {
            holder.talentImage.setVisibility(View.GONE);
            holder.talentText.setVisibility(View.GONE);
        }
        // The listeners are rebuilt on every bind so that each one captures the item currently
        // bound to this view, not an earlier one.
        holder.moreLayout.setOnClickListener(new MoreClickListener(itemViewData));
        holder.followImage.setOnClickListener(new HeaderFollowClickListener(itemViewData, holder));
        v.setOnClickListener(new BeautyGroupStickyHeaderItemViewTypeHelper.ViewUserInfoClickListener(mContext, itemViewData));
    }

    /**
     * Click handler for the follow image; the base class receives a fixed statistics label before
     * the request is sent.
     */
    private class HeaderFollowClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

        private BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData data;
        private ViewHolder holder;

        public HeaderFollowClickListener(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData data, ViewHolder holder) {
            super("美妆圈-列表关注");
            this.data = data;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The request asks for the opposite of the current state, for example isFollow false
            // gives isAdd true (the add endpoint). isFollow itself changes only after a successful
            // response.
            BeautyGroupStickyHeaderItemViewTypeHelper.followClick(data.userId, !data.isFollow, new FollowResponseListener(data, holder));
        }
    }
    private class MoreClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

        private BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData data;

        public MoreClickListener(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData data) {
            super("美妆圈-列表更多");
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            moreClick(mContext, data);
        }
    }
    /**
     * The size is computed on the first call from 28 dp converted by GlobalInfo, then reused as
     * the same Point for every row.
     */
    private Point getHeadSize() {
        if (headSize == null) {
            int imageSize = GlobalInfo.getInstance().dip2px(28);
            headSize = new Point(imageSize, imageSize);
        }
        return headSize;
    }
    /**
     * Applies the server's answer to a follow toggle, for both the data object and the holder that
     * was bound when the click happened.
     */
    private class FollowResponseListener implements Response.Listener<JSONObject> {

        private BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData itemViewData;
        private ViewHolder viewHolder;

        public FollowResponseListener(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData itemViewData, ViewHolder viewHolder) {
            this.itemViewData = itemViewData;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // A non-zero parse result takes the failure path: the parser's message is toasted and
            // isFollow and the image stay unchanged.
            if (baseParser.parse(response) != 0) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
            } else {
                // On success the flag is flipped first, so the broadcast and the image both
                // reflect the new state. Listeners of ACTION_STICKY_HEADER_FOLLOW receive the user
                // id and the followed state.
                itemViewData.isFollow = !itemViewData.isFollow;
                if (itemViewData.isFollow) {
                    BeautyGroupStickyHeaderItemViewTypeHelper.sendStickyHeaderFollowAction(mContext, itemViewData.userId, true);
                    viewHolder.followImage.setImageResource(R.drawable.bg_has_follow);
                } else {
                    BeautyGroupStickyHeaderItemViewTypeHelper.sendStickyHeaderFollowAction(mContext, itemViewData.userId, false);
                    viewHolder.followImage.setImageResource(R.drawable.bg_not_follow);
                }
            }
        }
    }
    /**
     * Does nothing when there is no data or no commendInfo. Otherwise it builds a bottom sheet
     * from popup_more_operate, labels its options according to commendInfo.type and shows it.
     */
    public void moreClick(final Context context, final BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupStickyHeadItemViewData data) {
        if (data == null || data.commendInfo == null) {
            return;
        }
        final BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo commendInfo = data.commendInfo;
        DialogPlus dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(R.layout.popup_more_operate))
                .setContentBackgroundResource(R.color.transparent)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // The first option always navigates. Commend, tag and brand open
                        // goToPostTagFragment with typeId and typeName, album opens album detail
                        // with typeId as a string, and follow opens the post author's profile by
                        // data.userId. Any other type only dismisses the dialog.
                        switch (view.getId()) {
                            case R.id.text_operate_1:
                                if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_COMMEND)) {
                                    //进入某个标签详情
                                    UIHelper.goToPostTagFragment(context, commendInfo.typeId, commendInfo.typeName);
                                } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_TAG)) {
                                    //进入某个标签详情
                                    UIHelper.goToPostTagFragment(context, commendInfo.typeId, commendInfo.typeName);
                                } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_BRAND)) {
                                    //进入某个品牌详情
                                    UIHelper.goToPostTagFragment(context, commendInfo.typeId, commendInfo.typeName);
                                } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_ALBUM)) {
                                    //进入某个合集详情
                                    UIHelper.gotoAlbumDetail(context, String.valueOf(commendInfo.typeId), commendInfo.typeName);
                                } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_FOLLOW)) {
                                    //进入个人主页
                                    UIHelper.goToUserInfo(context, data.userId);
                                }
                                break;
                            // The second option toggles a watch for tag and brand (tagCollect) or
                            // album (albumFollow). Commend and follow rows hide this option below,
                            // so it never fires for them.
                            case R.id.text_operate_2:
                                if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_TAG)) {
                                    //标签关注/取消
                                    tagCollect(commendInfo, commendInfo.typeId);
                                } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_BRAND)) {
                                    //品牌关注/取消
                                    tagCollect(commendInfo, commendInfo.typeId);
                                } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_ALBUM)) {
                                    //合集关注/取消
                                    albumFollow(commendInfo, commendInfo.typeId);
                                }
                                break;
                        }
                        // The dialog closes after any click it reports, whichever view was hit.
                        dialog.dismiss();
                    }
                })
                .create();
        // The labels are filled after create() and before show(), working directly on the holder
        // view that DialogPlus inflated.
        View dialogView = dialogPlus.getHolderView();
        TextView operate1Text = (TextView) dialogView.findViewById(R.id.text_operate_1);
        TextView operate2Text = (TextView) dialogView.findViewById(R.id.text_operate_2);
        View dividerView = dialogView.findViewById(R.id.view_divider);
        // Commend and follow types offer a single option, so the second label and the divider are
        // hidden. Tag, brand and album pick the second label from watch: watch true shows the
        // cancel text, false shows the follow text.
        if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_COMMEND)) {
            operate1Text.setText(String.format(context.getString(R.string.beauty_group_into_tag), commendInfo.typeName));
            operate2Text.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_TAG)) {
            operate1Text.setText(String.format(context.getString(R.string.beauty_group_into_tag), commendInfo.typeName));
            if (commendInfo.watch) {
                operate2Text.setText(String.format(context.getString(R.string.beauty_group_cancel_follow_tag), commendInfo.typeName));
            } else {
                operate2Text.setText(String.format(context.getString(R.string.beauty_group_follow_tag), commendInfo.typeName));
            }
        } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_BRAND)) {
            operate1Text.setText(String.format(context.getString(R.string.beauty_group_into_brand), commendInfo.typeName));
            if (commendInfo.watch) {
                operate2Text.setText(String.format(context.getString(R.string.beauty_group_cancel_follow_brand), commendInfo.typeName));
            } else {
                operate2Text.setText(String.format(context.getString(R.string.beauty_group_follow_brand), commendInfo.typeName));
            }
        } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_ALBUM)) {
            operate1Text.setText(String.format(context.getString(R.string.beauty_group_into_album), commendInfo.typeName));
            if (commendInfo.watch) {
                operate2Text.setText(String.format(context.getString(R.string.beauty_group_cancel_follow_album), commendInfo.typeName));
            } else {
                operate2Text.setText(String.format(context.getString(R.string.beauty_group_follow_album), commendInfo.typeName));
            }
        } else if (commendInfo.type.equals(BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo.TYPE_FOLLOW)) {
            operate1Text.setText(String.format(context.getString(R.string.beauty_group_into_userinfo), commendInfo.typeName));
            operate2Text.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        dialogPlus.show();
    }

    /**
     * The endpoint depends on the current watch flag, for example tagId 12 with watch false gives
     * "tag/collect/add?tagId=12". The request is posted with a LoadingDataView for progress.
     */
    private void tagCollect(final BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo commendInfo, final int tagId) {
        String url = "";
        if (commendInfo.watch) {
            url = "tag/collect/cancel?tagId=" + tagId;
        } else {
            url = "tag/collect/add?tagId=" + tagId;
        }
        PostRequestHelper.postJsonInfo(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    BaseCommDataParser parser = new BaseCommDataParser();
                    // A non-zero parse result toasts the parser's message and leaves watch
                    // unchanged.
                    if (parser.parse(response) != 0) {
                        InformationBox.getInstance().Toast(mContext, parser.getMessage());
                    } else {
                        // getJSONObject throws when "data" is absent, and the catch below then
                        // skips the toggle. So watch flips only when the response carries a data
                        // object, and the next dialog offers the opposite label.
                        response.getJSONObject("data");
                        if (commendInfo.watch) {
                            commendInfo.watch = false;
                        } else {
                            commendInfo.watch = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, null, new LoadingDataView(mContext));
    }

    /**
     * Starts with the add endpoint and switches to cancel when watch is already true, so the
     * request always asks for the opposite of the current state.
     */
    private void albumFollow(final BeautyGroupStickyHeaderItemViewTypeHelper.BeautyGroupCommendInfo commendInfo, final int typeId) {
        String url = "/album/collect/add?albumId=" + typeId;
        if (commendInfo.watch) {
            url = "/album/collect/cancel?albumId=" + typeId;
        }

        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success is judged by comparing "apiCode" with CommStatus.SUCCESSED rather
                    // than through BaseCommDataParser. A missing key throws and is caught, and
                    // watch is left as it was.
                    int code = response.getInt("apiCode");
                    if (CommStatus.SUCCESSED == code) {
                        commendInfo.watch = !commendInfo.watch;
                        // After watch flips, the inherited adapter is told to redraw so bound rows
                        // can reflect the change.
                        mBaseAdapter.notifyDataSetChanged();
                    } else {
                        String msg = response.getString("msg");
                        InformationBox.getInstance().Toast(mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, new LoadingDataView(mContext));

    }

    /**
     * Child views looked up once in createItemView and reached through the row's tag in
     * updateData.
     */
    public static class ViewHolder {
        private ImageView headIcon;
        private TextView name;
        private ImageView talentImage;
        private TextView talentText;
        private TextView title;
        private ImageView moreImage;
        private RelativeLayout moreLayout;
        private ImageView followImage;
    }

}
