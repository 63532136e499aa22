/*
 * Binds the praise row of a post or comment detail list: view count, like count, time, a strip of
 * liker avatars, and reply and collect buttons whose visibility depends on the mode passed to the
 * constructor. createItemView caches child views in a ViewHolder stored as the view tag, and
 * updateData reads it back on each bind. Like and collect taps send network requests through
 * PostRequestHelper. The response listeners change the shared CommentDetailPraiseItem fields, then
 * either refresh the adapter or change the icon directly. updatePraiseLikeHead fits avatars to the
 * screen width and can add a count button that opens the full liker list.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CommentDetailPraiseItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{
    /**
     * Set once in the constructor. 0 shows the collect button and likes through the comment
     * endpoint. 1 shows the divider and the reply count. 2 and any other value hide both reply and
     * collect, and every non-zero value likes through the post endpoint.
     */
    private int mIsVideoModule = 0;

    private LayoutInflater mInflater;

    /**
     * Lets a caller of praise learn the new like state. Only the post-mode listener calls it, and
     * only after a successful response.
     */
    public interface UpdatePraiseCallBack {
        void update(boolean isPraise);
    }

    /**
     * Row data shared with the response listeners. They change isLike, praise, isCollect and
     * likeUserHeadPics in place, so the next bind shows the new state. likeUserHeadPics is kept
     * newest first.
     */
    public static class CommentDetailPraiseItem extends ItemViewTypeHelperManager.ItemViewData {
        public String userHeadPic;
        public String time;
        public int browse;//查看多少次
        public int praise;
        public int commentId;
        public int postId;
        public String showType;
        public boolean isLike;
        /**
         * Starts as an empty list. updatePraiseLikeHead and the listeners read it without a null
         * check, and the listeners swap in a new list when they add a liker.
         */
        public List<LikeUserHeadData> likeUserHeadPics = new ArrayList<>();
        public int mReplyNumber;
        public int mUserId;
        public boolean editEnable = false;
        public boolean isCollect = false;
    }
    /**
     * One avatar in the liker strip: the user id, used as the click tag, and the full image URL
     * built from the server's image path and head path.
     */
    public static class LikeUserHeadData{
        public int UserId;
        public String likeUserHeadPics;
    }


    public CommentDetailPraiseItemViewTypeHelper(Context context, int layoutResId, int isVideoModule) {
        super(context, layoutResId);
        mInflater = LayoutInflater.from(context);
        // mScreenWidth is static, so each construction overwrites the single value that every
        // instance's avatar layout reads.
        mScreenWidth = GlobalInfo.getInstance().loadDeviceWindowSize().x;
        mIsVideoModule = isVideoModule;
    }

    static class ViewHolder{
        TextView browse;//查看多少次
        TextView praise;//点赞了多少次
        TextView time;
        View hidePraise;
        View praiseLayoutDetail;
        View praiseLikeHead;
        View reply;
        TextView mReplyTextView;
        View collect;
        View edit;
        ImageView collectImg;
        View divider;
    }

    static private int mScreenWidth;
    @Override
    public View createItemView() {
        // The holder is stored as the view tag and updateData casts the tag back, so bound views
        // must come from this method.
        View view = super.createItemView();
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.browse = view.findViewById(R.id.tv_comment_detail_product_browse);
        viewHolder.time = (TextView) view.findViewById(R.id.tv_comment_detail_time);
        viewHolder.praise = (TextView) view.findViewById(R.id.tv_comment_praise_count);
        viewHolder.reply = view.findViewById(R.id.layout_comment_detail_reply);
        viewHolder.mReplyTextView = view.findViewById(R.id.tv_reply);
        viewHolder.hidePraise = view.findViewById(R.id.layout_comment_detail_hide_praise);
        viewHolder.praiseLayoutDetail = view.findViewById(R.id.layout_praise_detail);
        viewHolder.praiseLikeHead = view.findViewById(R.id.layout_praise_like_head);
        viewHolder.collect= view.findViewById(R.id.layout_comment_collect);
        viewHolder.edit = view.findViewById(R.id.layout_comment_edit);
        viewHolder.collectImg = view.findViewById(R.id.collect);
        viewHolder.divider = view.findViewById(R.id.view_divider);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, final ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        final ViewHolder viewHolder = (ViewHolder)view.getTag();
        CommentDetailPraiseItem item = (CommentDetailPraiseItem)itemData;
        viewHolder.browse.setText(item.browse + "");

        viewHolder.praiseLayoutDetail.setVisibility(View.VISIBLE);
        viewHolder.edit.setVisibility(item.editEnable ? View.VISIBLE : View.GONE);
        // Each bind attaches a new listener, replacing the one from the previous bind of a
        // recycled view.
        viewHolder.edit.setOnClickListener(new PostDetailFragment.EditButtonOnClickListener());
        viewHolder.praise.setText(item.praise+"");
        viewHolder.hidePraise.setVisibility(View.GONE);
        // The avatar strip is rebuilt from scratch on each bind, because updatePraiseLikeHead
        // clears the container first.
        updatePraiseLikeHead(mInflater, (LinearLayout)viewHolder.praiseLikeHead, item);


        if (mIsVideoModule == 2) {
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.reply.setVisibility(View.GONE);
        } else if (mIsVideoModule == 1) {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.reply.setVisibility(View.VISIBLE);
            // A reply count of zero shows empty text rather than 0.
            viewHolder.mReplyTextView.setText(item.mReplyNumber == 0 ? "" : String.valueOf(item.mReplyNumber));

        } else {
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.reply.setVisibility(View.GONE);
        }

        if(mIsVideoModule==0){
            viewHolder.collect.setVisibility(View.VISIBLE);
        }else{
            viewHolder.collect.setVisibility(View.GONE);
        }

        // The icon is set from item state on every bind, so a recycled view cannot keep another
        // row's collected icon.
        if (item.isCollect) {
            viewHolder.collectImg.setBackgroundResource(R.drawable.yishouchang);
        }else{
            viewHolder.collectImg.setBackgroundResource(R.drawable.shouchang);
        }

        viewHolder.collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request follows the state at click time: a collected item sends the cancel
                // URL, otherwise the add URL with the post type is sent. The listener gets the
                // requested new state and changes the icon and item only if the server reports
                // success.
                if (item.isCollect) {
                    InformationBox.getInstance().showLoadingDialog(v.getContext());
                    PostRequestHelper.postJsonInfo(Request.Method.GET,"beauty/post/collect/cancel?postId=" + item.postId,  new CollectSuccessListener(false,v.getContext(),viewHolder.collectImg,item),null);
                } else {
                    InformationBox.getInstance().showLoadingDialog(v.getContext());
                    PostRequestHelper.postJsonInfo(Request.Method.GET,"beauty/post/collect/add?postId=" + item.postId+"&postType="+item.showType,  new CollectSuccessListener(true,v.getContext(),viewHolder.collectImg,item),null);
                }
                StatisticsDataHelper.EventClickReportData clickdata = new StatisticsDataHelper.EventClickReportData("Click");
                clickdata.appendParam("Click","晒单详情-收藏");
                StatisticsDataHelper.getInstance().report(clickdata);
            }
        });

        viewHolder.hidePraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No callback is passed, so the listener's adapter refresh is what redraws the
                // row.
                praise(item, null);

                StatisticsDataHelper.EventClickReportData clickdata = new StatisticsDataHelper.EventClickReportData("Click");
                clickdata.appendParam("Click","晒单详情-点赞");
                StatisticsDataHelper.getInstance().report(clickdata);
            }
        });
        viewHolder.time.setText(item.time);
    }

    /**
     * Handles the add or cancel collect response. Collect holds the state the request asked for.
     * On a non-zero parse result the server message is shown, and both the icon and item.isCollect
     * stay as they were.
     */
    public class CollectSuccessListener implements Response.Listener<JSONObject> {
        private boolean Collect = false;
        private Context context;
        private ImageView img;
        private CommentDetailPraiseItem item;

        public CollectSuccessListener(boolean Collect, Context context, ImageView img,CommentDetailPraiseItem item){
            this.Collect = Collect;
            this.context=context;
            this.img = img;
            this.item = item;
        }
        @Override
        public void onResponse(JSONObject response) {
            // The loading dialog opened on click is dismissed before parsing, on both outcomes.
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser baseParser = new BaseCommDataParser();

            if (0 != baseParser.parse(response)) {
                InformationBox.getInstance().Toast(context,baseParser.getMessage());
            } else {
                if(Collect){
                    InformationBox.getInstance().Toast(context,context.getString(R.string.post_detail_collected_success));
                    img.setBackgroundResource(R.drawable.yishouchang);
                    item.isCollect = Collect;
                }else{
                    InformationBox.getInstance().Toast(context,context.getString(R.string.post_detail_collected_cancel));
                    img.setBackgroundResource(R.drawable.shouchang);
                    item.isCollect = Collect;
                }
            }
        }
    };


    /**
     * Opens a loading dialog, builds the like request for the current mode and sends it; the
     * matching listener dismisses the dialog. If building or sending throws, the dialog is
     * dismissed here and the praise-failure toast is shown instead.
     */
    public void praise(CommentDetailPraiseItem item, UpdatePraiseCallBack callback) {
        InformationBox.getInstance().showLoadingDialog(mContext);

        try {
            JSONObject jsonObject = new JSONObject();

            String params;

            // likeStatus asks for the opposite of the current state: a liked item sends 0 and an
            // unliked one sends 1. Only the URL for non-zero modes uses it.
            if (item.isLike) {
                params = "&likeStatus=" +0;
            } else {
                params = "&likeStatus=" +1;
            }
            int requestMethod;
            String url;
            Response.Listener<JSONObject> praiseListener;
            // Mode 0 sends the ids in a JSON body with POST. Other modes put them in
            // the URL with GET, and commentId is sent as postId.
            if (mIsVideoModule == 0) {  // comment detail
                requestMethod = Request.Method.POST;
                url = "comment/digTopic";
                jsonObject.put("topicId", item.commentId);
                jsonObject.put("postUserId", item.mUserId);
                praiseListener = new CommentPraiseListener(item);
            } else { // share item detail
                requestMethod = Request.Method.GET;
                url = String.format(Locale.US, "beauty/post/like?postId=%d&postUserId=%d%s", item.commentId, item.mUserId, params);

                praiseListener = new PostPraiseListener(item, callback);
            }


            PostRequestHelper.postJsonInfo(requestMethod, url, praiseListener, jsonObject);
        } catch (Exception e) {
            InformationBox.getInstance().dismissLoadingDialog();
            InformationBox.getInstance().Toast(mContext,
                    mContext.getResources().getString(R.string.comment_praise_fail));
        }
    }

    /**
     * Handles the post-mode like toggle. isLike is flipped only after the data fields are read. A
     * response missing imgPath, userHeadUrl or userId therefore throws before any state changes,
     * and the item is left as it was.
     */
    private class PostPraiseListener implements Response.Listener<JSONObject> {
        private CommentDetailPraiseItem mItemData;
        private UpdatePraiseCallBack mCallback;

        PostPraiseListener(CommentDetailPraiseItem item, UpdatePraiseCallBack callBack) {
            mItemData = item;
            mCallback = callBack;
        }

        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();

            BaseCommDataParser baseParser = new BaseCommDataParser();

            if (0 != baseParser.parse(response)) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
            } else {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    String domain = jsonObject.getString("imgPath");
                    String headImagePath = jsonObject.getString("userHeadUrl");
                    int userId = jsonObject.getInt("userId");

                    // The local state is flipped rather than read from the server, matching the
                    // likeStatus the request sent.
                    mItemData.isLike = !mItemData.isLike;
                    if (!mItemData.isLike) {
                        mItemData.praise--;
                        int i;
                        int size = mItemData.likeUserHeadPics.size();
                        int count;
                        // Removal searches only the first 11 avatars: with 5 entries it checks 5,
                        // with 20 it checks 11. The first entry with a matching id is removed and
                        // the loop stops.
                        if (size > 11)
                            count = 11;
                        else
                            count = size;
                        for (i = 0; i < count; i++) {
                            if (mItemData.likeUserHeadPics.get(i).UserId == userId) {
                                mItemData.likeUserHeadPics.remove(i);
                                break;
                            }
                        }
                    }
                    else{
                        LikeUserHeadData likeUserHeadData = new LikeUserHeadData();
                        likeUserHeadData.UserId = userId;
                        mItemData.praise++;
                        likeUserHeadData.likeUserHeadPics = domain + "/" + headImagePath;
                        // Building a new list with the current user first keeps the strip newest
                        // first. updatePraiseLikeHead draws in list order, so the new avatar
                        // appears leftmost.
                        List<LikeUserHeadData> TmpLikeUserHeadPics = new ArrayList<LikeUserHeadData>();
                        TmpLikeUserHeadPics.add(likeUserHeadData);
                        TmpLikeUserHeadPics.addAll(mItemData.likeUserHeadPics);
                        mItemData.likeUserHeadPics = TmpLikeUserHeadPics;

                        PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler.getInstance().
                                popupIfNeeded(mContext);
                    }
                    if (mCallback != null) {
                        mCallback.update(mItemData.isLike);
                    }
                    // The adapter refresh runs updateData again, which redraws the counts and
                    // avatars from the changed item.
                    mBaseAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles mode-0 likes. Unlike the post listener, it always sets isLike to true, increments
     * praise and adds the current user as the first avatar.
     */
    private class CommentPraiseListener implements Response.Listener<JSONObject> {
        private CommentDetailPraiseItem mItemData;

        CommentPraiseListener(CommentDetailPraiseItem item) {
            mItemData = item;
        }

        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();

            BaseCommDataParser baseParser = new BaseCommDataParser();

            if (0 != baseParser.parse(response)) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
            } else {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    String domain = jsonObject.getString("imgPath");
                    String headImagePath = jsonObject.getString("userHeadUrl");
                    int userId = jsonObject.getInt("userId");

                    mItemData.isLike = true;
                    mItemData.praise++;

                    LikeUserHeadData likeUserHeadData = new LikeUserHeadData();
                    likeUserHeadData.UserId = userId;
                    likeUserHeadData.likeUserHeadPics = domain + "/" + headImagePath;
                    List<LikeUserHeadData> TmpLikeUserHeadPics = new ArrayList<LikeUserHeadData>();
                    TmpLikeUserHeadPics.add(likeUserHeadData);
                    TmpLikeUserHeadPics.addAll(mItemData.likeUserHeadPics);
                    mItemData.likeUserHeadPics = TmpLikeUserHeadPics;
                    mBaseAdapter.notifyDataSetChanged();

                    PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler.getInstance().
                            popupIfNeeded(mContext);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private class VideoPraiseListener implements Response.Listener<JSONObject> {
        private CommentDetailPraiseItem mItemData;
        private ViewHolder mViewHolder;

        VideoPraiseListener(CommentDetailPraiseItem item, ViewHolder viewHolder) {
            mItemData = item;
            mViewHolder = viewHolder;
        }

        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();

            BaseCommDataParser baseParser = new BaseCommDataParser();

            if (0 != baseParser.parse(response)) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());

            } else {
                VideoDetailDataCache dataCache = VideoDetailDataCache.getInstance();
                dataCache.forceReload();
                dataCache.updateUIInfo(mContext);
            }
        }
    }

    /**
     * Reads the user id that updatePraiseLikeHead stored as the avatar's tag. A negative id opens
     * nothing and reports nothing.
     */
    public static class  UserInfoClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The cast unboxes the tag, so it must be a non-null Integer.
            int userId = (int)view.getTag();
            if (userId >= 0) {
                UIHelper.goToUserInfo(view.getContext(), String.valueOf(userId));
                StatisticsDataHelper.EventClickReportData clickdata = new StatisticsDataHelper.EventClickReportData("Click");
                clickdata.appendParam("Click","晒单/帖子详情-个人中心");
                StatisticsDataHelper.getInstance().report(clickdata);
            }

        }
    }


    /**
     * Fills the container with one avatar per liker while each still fits in the screen width less
     * 50dp, with room kept for one more slot. Example: on a 1080px screen where 28dp is 84px and
     * 50dp is 150px, allwidth is 930. Head i fits while (i+2)*84 < 930, so heads 0 to 9 are drawn
     * and head 10 ends the loop.
     */
    public void updatePraiseLikeHead(LayoutInflater inflater, LinearLayout view, CommentDetailPraiseItem praiseItem){
        view.removeAllViews();
        int width = GlobalInfo.getInstance().dip2px(28);
        int height = GlobalInfo.getInstance().dip2px(25);

        final int allwidth = mScreenWidth - GlobalInfo.getInstance().dip2px(50);
        List<LikeUserHeadData> paths = praiseItem.likeUserHeadPics;
        for(int i=0;i<paths.size();i++) {
            View v = inflater.inflate(R.layout.normal_head_image_view, null);
            // Measuring with unspecified specs gives getMeasuredHeight a value, which supplies the
            // square decode size passed to the image loader below.
            v.measure(0, 0);
            // The +2 keeps one avatar width free for the count button after the current head.
            if(allwidth>(i+2)*width){
                //修改宽高
                View layout = v.findViewById(R.id.layout_normal_head_image);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height);
                layout.setLayoutParams(layoutParams);
                ImageView iv = (ImageView)v.findViewById(R.id.img_normal_head);
                ImageLoaderUtils.loadImage(paths.get(i).likeUserHeadPics, iv,
                        new Point(v.getMeasuredHeight(), v.getMeasuredHeight()),
                        ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));
                v.setTag(paths.get(i).UserId);
                v.setOnClickListener(new CommentDetailPraiseItemViewTypeHelper.UserInfoClick());
                view.addView(v);
                // When every head fits, the count button follows the last one, but only when there
                // are 8 or more likers.
                if(i==paths.size()-1&&paths.size()>=8){
                    View btn = createRedButton(inflater,height,praiseItem);
                    view.addView(btn);
                }
            }else{
                // When the width runs out, the count button is added only for 8 or more likers.
                // The method then returns, so no later head is drawn.
                if(paths.size()>=8){
                View btn = createRedButton(inflater,height,praiseItem);
                view.addView(btn);
                }
                return;
            }
        }
    }

    /**
     * Builds the count button from the avatar layout: a square with sides equal to the avatar
     * height, the image set INVISIBLE so its space is kept, and the praise total shown in white.
     */
    private View createRedButton(LayoutInflater inflater, int height, final CommentDetailPraiseItem praiseItem){

        View v = inflater.inflate(R.layout.normal_head_image_view, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllPraiseUserListFragment fragment = new AllPraiseUserListFragment();
                int type = 0;
                fragment.setUserType(type);
                // The data cache gets the post id before the fragment is pushed, so the list that
                // opens loads this post's likers.
                AllPraiseUserListDataCache.AllUserListDataCacheFactory.getDataCache(type)
                        .setCommentParam(praiseItem.postId, "POST");

                FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(),fragment);
            }
        });

        View layout = v.findViewById(R.id.layout_normal_head_image);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(height,height);
        layout.setLayoutParams(layoutParams);
        ImageView iv = (ImageView)v.findViewById(R.id.img_normal_head);
        iv.setVisibility(View.INVISIBLE);

        TextView tv = (TextView)v.findViewById(R.id.text_count);
        tv.setVisibility(View.VISIBLE);
        tv.setTextColor(Color.WHITE);
        // Counts up to 999 show in full. Above that the count is cut to whole thousands, so 1500
        // and 1999 both show 1k+.
        if(praiseItem.praise<=999){
            tv.setText(praiseItem.praise+"");
        }else{
            tv.setText(praiseItem.praise / 1000 + "k+");
        }
        return v;
    }
}
