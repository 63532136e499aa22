/*
 * Binds post records into reusable list rows. createItemView builds the row through the superclass
 * and stores its child views in a ViewHolder kept as the view's tag, and updateData reads that tag
 * back to fill in names, counts, time, title, icon and detail text. The two flags set in the
 * constructor shape every row: opensPostOnClick makes the padded area open the post, and highLight
 * runs the title through keyword highlighting. The small subclass binds through the base first and
 * then overrides padding and text size.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JSONParseAnnotation;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.Calendar;

public class PostDetailCiteViewTypeHelper extends ItemViewTypeHelperManager
        .ItemViewTypeHelper {
    private boolean opensPostOnClick ;
    private boolean highLight = false;
    /**
     * Leaves highlighting off, so titles are set as plain text.
     */
    public PostDetailCiteViewTypeHelper(Context context, int type,
                                        boolean opensPostOnClick) {
        this(context, type, opensPostOnClick, false);
    }
    public PostDetailCiteViewTypeHelper(Context context, int type,
                                        boolean opensPostOnClick, boolean highlight) {
        super(context, type);
        this.opensPostOnClick = opensPostOnClick;
        highLight = highlight;
    }


    @Override
    public View createItemView() {
        View view = super.createItemView();
        // Looking up the children once per created view lets updateData skip findViewById, so
        // updateData must only get views made here, or the tag cast fails.
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.postTitle);
        holder.icon = (ImageView) view
                .findViewById(R.id.img_index_comment_user_icon);
        holder.name = (TextView) view.findViewById(R.id.tv_poster_name);
        holder.categroy = (TextView) view
                .findViewById(R.id.categroy_text);
        holder.browseNum = (TextView) view
                .findViewById(R.id.tv_index_comment_browse_num);
        holder.replyNum = (TextView) view
                .findViewById(R.id.tv_index_comment_reply_num);
        holder.layout = view.findViewById(R.id.layout_post_info);
        holder.tv_detail = (TextView) view.findViewById(R.id.tv_detail);
        holder.padding_layout=view.findViewById(R.id.padding_layout);
        holder.mTime = (TextView)view.findViewById(R.id.tv_poster_time);
        view.setTag(holder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, final int position) {
        // data must be a PostDetailInfo or a subclass such as PostDetailCiteInfo, or this cast
        // throws.
        final PostDetailInfo info = (PostDetailInfo) data;
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(info.userNick);
        // Concatenating with an empty string passes text, because TextView.setText(int) would
        // treat the count as a resource id.
        holder.browseNum.setText("" + info.browseCount);
        holder.replyNum.setText("" + info.commentNum);
        holder.categroy.setText(info.categoryInfo);
        // Both branches set selection explicitly because a recycled row may still carry the
        // previous record's state.
        if (info.isSelect) {
            holder.layout
                    .setSelected(true);
        } else {
            holder.layout
                    .setSelected(false);
        }
        // findViewById returns null when the inflated layout has no time view, so the time is only
        // written when it exists.
        if(holder.mTime != null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(info.createTime);
            // Calendar.MONTH is zero-based, hence the +1; month index 2, day 5, hour 9 and minute
            // 7 in the default time zone format as year-03-05 09:07.
            String writeTime = String.format("%d-%02d-%02d %02d:%02d",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY) , calendar.get(Calendar.MINUTE));
            holder.mTime.setText(writeTime);
        }
        // Nothing here is undone when opensPostOnClick is false. That is fine because
        // opensPostOnClick only changes in the constructor, so every row from one helper gets the
        // same setup.
        if (opensPostOnClick){
            holder.layout.setEnabled(false);
            int padding = GlobalInfo.getInstance().dip2px(10);
            holder.padding_layout.setPadding(padding,padding,padding,0);
            // The listener captures the final info, so each click opens the post bound most
            // recently; rebinding replaces it.
            holder.padding_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailDataCache cache = PostDetailDataCache.getInstance();
                    // The post id is stored in the shared cache before the fragment is pushed.
                    cache.setPostId(info.postId);
                    PostDetailFragment fragment = new PostDetailFragment();
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(
                            mContext, fragment);
                }
            });
        }


        String title;
        // A non-empty title is wrapped in parentheses and prefixed to the content, so title A and
        // content B give (A)B.
        if(TextUtils.isEmpty(info.title)){
            title = "";
        }else{
            title = "("+info.title+")";
        }
        if(highLight){
            // The keyword is read at bind time, and an empty keyword falls back to plain text.
            String keyword = ReleasePostFragment.SearchSpannableKeyword.getKeyword();
            if(!TextUtils.isEmpty(keyword)){
                holder.title.setText(ReleasePostFragment.createSpannableText(title+info.content, keyword, Color.RED));
            }else{
                holder.title.setText(title+info.content);
            }
        }else{
            holder.title.setText(title+info.content);
        }
        // The title view is hidden only when both title and content are empty.
        if(TextUtils.isEmpty(title+info.content)){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
        }
        // Shows the default drawable as a placeholder and requests the cached 45dp square size.
        ImageLoaderUtils.loadImage(holder.icon, info.userHeadUrl,
                R.drawable.sd_mrtx, getSize());
        // Only null hides the detail; an empty string still leaves the view visible.
        if (info.DecContent != null) {
            holder.tv_detail.setVisibility(View.VISIBLE);
            holder.tv_detail.setText(info.DecContent);
        }else{
            holder.tv_detail.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView replyNum;
        public TextView categroy;
        public TextView title;
        public TextView browseNum;
        public View layout;
        public TextView tv_detail;
        public View padding_layout;
        public TextView mTime;
    }

    /**
     * Created lazily on the first bind and reused for every row this helper binds.
     */
    private Point size = null;

    private Point getSize() {
        if (size == null) {
            int dp45 = GlobalInfo.getInstance().dip2px(45);
            size = new Point(dp45, dp45);
        }
        return size;
    }

    /**
     * Adds no fields, so it binds exactly like PostDetailInfo.
     */
    public static class PostDetailCiteInfo extends PostDetailInfo {}

    public static class PostDetailInfo extends ItemViewTypeHelperManager.ItemViewData{
        public static final String POST_TYPE_COMMON = "";
        public static final String POST_TYPE_TRIAL_APPLY = "FREETRIAL";
        public String categoryInfo;
        public String title;
        public String childCategory;
        public String content;
        public int commentNum;
        public int browseCount;
        public String parentCategory;
        public String userHeadUrl;
        public String userNick;
        public String DecContent = null;
        public long createTime;
        public int likeCount;
        public int postId;
        public int userId;
        public int location;
        @JSONParseAnnotation
        public boolean isSelect = false;
        //付费类型，""为普通帖子，FREETRIAL为免费试用
        public String mPostType = POST_TYPE_COMMON;
        public TrialInfo mTrialInfo = null;
    }
    
    public static class TrialInfo {
        
        /**
         * Values for mTrialStatus.
         */
        public static final int TRIAL_STATUS_FINISHED = -1;
        public static final int TRIAL_STATUS_BE_START = 0;
        public static final int TRIAL_STATUS_ON_GOING = 1;
        //试用状态
        public int mTrialStatus ;
        //是否申请了
        public boolean mHasApplied = false;
    }
    
    public static class PostDetailCiteViewSmallTypeHelper extends PostDetailCiteViewTypeHelper{

        public PostDetailCiteViewSmallTypeHelper(Context context, int type, boolean opensPostOnClick) {
            super(context, type, opensPostOnClick);
        }

        @Override
        public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
            // The base binding runs first so the padding and text size set below win over it.
            super.updateData(view, data, position);
            ViewHolder holder = (ViewHolder) view.getTag();
            View padding_layout=view.findViewById(R.id.padding_layout);
            // Replaces the whole padding, including the zero bottom padding the base sets when
            // opensPostOnClick is true: COMMENTPADDING on the left and 10dp on the other sides.
            padding_layout.setPadding(PostDetailFragment.COMMENTPADDING,GlobalInfo.getInstance().dip2px(10),GlobalInfo.getInstance().dip2px(10),GlobalInfo.getInstance().dip2px(10));
            // TextView.setTextSize(float) uses scaled pixels, so this is 14sp.
            holder.tv_detail.setTextSize(14);
        }
    }

}
