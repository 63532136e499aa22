/*
 * Binds the album header row of an album detail list: cover image, follower and content counts,
 * description and, depending on the item's edit flag, either an edit control or a follow button
 * plus creator info. The item is stored as a tag on both the bottom layout and the follow button,
 * so the two listeners, created once per row view, always act on whichever item was bound last.
 * Tapping the follow button sends an add or cancel request; on success the item's collect flag is
 * flipped and the whole adapter is refreshed so updateData redraws the button.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LoadingDataView;

import org.json.JSONObject;

public class AlbumDetailAlbumBaseInfoTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private Point mCoverImageSize = null;
    private Point mUserHeadSize = null;

    public AlbumDetailAlbumBaseInfoTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        // The holder is kept as the view's tag so updateData can reuse these lookups when the row
        // is recycled instead of searching the tree again.
        View v = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.albumDesc = (TextView) v.findViewById(R.id.tv_album_detail_desc);
        viewHolder.cover = (ImageView) v.findViewById(R.id.img_album_detail_cover);
        viewHolder.edit = (TextView) v.findViewById(R.id.tv_album_modify);
        viewHolder.follow = (TextView) v.findViewById(R.id.tv_album_follow);
        viewHolder.followCount = (TextView) v.findViewById(R.id.tv_album_follow_count);
        viewHolder.totalCount = (TextView) v.findViewById(R.id.tv_album_content_count);
        viewHolder.headIcon=(RoundedImageView)v.findViewById(R.id.img_album_creator_head);
        viewHolder.userName=(TextView)v.findViewById(R.id.tv_album_creator_name);
        viewHolder.layoutBottom=v.findViewById(R.id.layout_base_info_bottom);
        viewHolder.layoutUserInfo=v.findViewById(R.id.layout_album_creator_info);
        // Listeners are attached once here and read their item from the view tag at click time,
        // which is why updateData must reset those tags on every bind.
        viewHolder.layoutBottom.setOnClickListener(new OnBottomClickListener());
        viewHolder.follow.setOnClickListener(new FollowAlbumOnClickListener());
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        AlbumBaseInfo baseInfo = (AlbumBaseInfo) itemData;
        // Re-tagging on each bind keeps the shared bottom listener pointing at the current item
        // after the row view is reused for another position.
        holder.layoutBottom.setTag(baseInfo);
        ImageLoaderUtils.loadImage(holder.cover, baseInfo.coverUrl, R.color.default_image_color, getCoverImageSize());
        // Concatenating with an empty string passes text; handing an int straight to setText would
        // be read as a string resource id.
        holder.followCount.setText("" + baseInfo.collectCount);
        holder.totalCount.setText("" + baseInfo.totalCount);
        holder.albumDesc.setText(String.format(mContext.getString(R.string.album_desc_pre), baseInfo.albumDesc));
        holder.follow.setTag(baseInfo);
        // Edit mode hides follow and creator info; the follow state and creator views are only
        // refreshed in the other branch.
        if (baseInfo.edit) {
            holder.follow.setVisibility(View.GONE);
            holder.layoutUserInfo.setVisibility(View.GONE);
            holder.edit.setVisibility(View.VISIBLE);
        } else {

            holder.follow.setVisibility(View.VISIBLE);
            changeFollowStatus(holder, baseInfo);
            holder.layoutUserInfo.setVisibility(View.VISIBLE);
            holder.edit.setVisibility(View.GONE);
            ImageLoaderUtils.loadImage(holder.headIcon, baseInfo.userHeadIcon, R.color.default_image_color, getUserHeadSize());
            holder.userName.setText(getHtmlCreatorName(baseInfo.userName));
        }
    }

    private CharSequence getHtmlCreatorName(String name) {
        // Builds styled text with the name in dark gray between lighter gray prefix and suffix
        // strings.
        return Html.fromHtml("<font size=14 color=\"#999999\">"+mContext.getString(R.string.album_creator_start)+"</font>"
                +"<font size=14 color=\"#333333\">" + name + "</font><font size=14 color=\"#999999\">"
                +mContext.getString(R.string.album_creator_end)+"</font>");
    }

    /**
     * Computed once and cached; 100 is passed to dip2px and the result used as both width and
     * height, so the cover is always requested as a square.
     */
    public Point getCoverImageSize() {
        if (mCoverImageSize == null) {
            int width = GlobalInfo.getInstance().dip2px(100);
            mCoverImageSize = new Point(width, width);
        }
        return mCoverImageSize;
    }

    /**
     * Same lazy caching as the cover size, using 38 for the square creator avatar.
     */
    private Point getUserHeadSize(){
        if (mUserHeadSize == null) {
            int width = GlobalInfo.getInstance().dip2px(38);
            mUserHeadSize = new Point(width, width);
        }
        return mUserHeadSize;
    }

    class ViewHolder {
        public ImageView cover;
        public TextView edit;
        public TextView follow;
        public TextView totalCount;
        public TextView followCount;
        public TextView albumDesc;
        public TextView userName;
        public RoundedImageView headIcon;
        public View layoutUserInfo;
        public View layoutBottom;


    }

    private class OnBottomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlbumBaseInfo baseInfo = (AlbumBaseInfo) v.getTag();
            // Edit mode opens the create-album screen in modify mode, prefilled with the name,
            // description and id as a string; otherwise it opens the creator's profile.
            if (baseInfo.edit){
                Bundle bundle = new Bundle();
                bundle.putBoolean("isModify", true);
                bundle.putString("name", baseInfo.albumName);
                bundle.putString("desc", baseInfo.albumDesc);
                bundle.putString("id", "" +baseInfo.albumId);
                UIHelper.gotoCreateAlbum(getContext(), bundle);
            }else{
                UIHelper.goToUserInfo(getContext(), "" + baseInfo.userId);
            }
        }
    }

    /**
     * 关注or取消关注
     */
    private class FollowAlbumOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A view with no tag sends nothing. The fetched item and its flag are captured per
            // request so the response handler updates the item that was tapped.
            final AlbumBaseInfo info = (AlbumBaseInfo) v.getTag();
            if (info != null) {
                // The captured flag picks the endpoint, e.g. collect false and albumId 7 gives
                // "/album/collect/add?albumId=7", collect true gives the cancel URL.
                final boolean wasCollected = info.collect;
                String url = "/album/collect/add?albumId=" + info.albumId;
                if (wasCollected) {
                    url = "/album/collect/cancel?albumId=" + info.albumId;
                }
                PostRequestHelper.postJsonInfo(Request.Method.GET, url,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    BaseCommDataParser baseParser = new BaseCommDataParser();
                                    // A nonzero parse result is treated as failure and only shows
                                    // the server message; the item is left unchanged.
                                    if (baseParser.parse(response) != 0) {
                                        baseParser.getErrorCode();
                                        InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
                                    } else {
                                        // Sets the opposite of the captured value rather than
                                        // toggling the current one; collectCount is not adjusted
                                        // here.
                                        info.collect = !wasCollected;
                                        mBaseAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    // Any exception while parsing or updating is printed and
                                    // otherwise ignored, so the button keeps its old state.
                                    e.printStackTrace();
                                }
                            }
                        }, null, new LoadingDataView(mContext));
            }
        }

    }

    private void changeFollowStatus(ViewHolder holder, AlbumBaseInfo baseInfo) {
        // Not collected shows the follow text on a red background; collected shows the followed
        // text with a gray border.
        if (!baseInfo.collect) {
            holder.follow.setText(mContext.getString(R.string.post_detail_follow));
            holder.follow.setBackgroundResource(R.drawable.shape_follow_round_red_bg);
        } else {
            holder.follow.setText(mContext.getString(R.string.post_detail_followed));
            holder.follow.setBackgroundResource(R.drawable.shape_border_round_deep_gray);
        }
    }

    /**
     * Data for one header row; edit selects between edit mode and follow mode, and collect drives
     * the follow button.
     */
    public static class AlbumBaseInfo extends ItemViewTypeHelperManager.ItemViewData {
        public String albumName;
        public String albumDesc;
        public String coverUrl;
        public int collectCount;
        public int totalCount;
        public boolean collect;
        public int userId;
        public String userHeadIcon;
        public String userName;
        public boolean edit;
        public int albumId;

    }

}
