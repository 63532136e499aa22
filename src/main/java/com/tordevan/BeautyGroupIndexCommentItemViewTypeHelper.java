/*
 * Builds and binds a list row for a post or comment. It shows the poster's avatar and name, the
 * text, reply and view counts, a priority badge, video, product and vote flags, the last reply,
 * the user grade and up to three pictures. createItemView looks up every view once into a
 * ViewHolder stored as the row tag. updateData fills that holder from a
 * BeautyGroupIndexCommentItemInfo and stores the data on the clickable layout. A single shared
 * click listener reads that data to open the matching detail screen and report a click event.
 * Image sizes are computed on first use and reused by each later bind of the same helper. The
 * nested search variant runs the normal bind and then replaces the text with a keyword-highlighted
 * version.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

/**
 * 美妆圈列表详情里的评论晒单Item显示
 **/
public class BeautyGroupIndexCommentItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Fixed for the helper's lifetime, so every row it creates shows the same divider.
     */
    private boolean isTopDividerVisiable = true;
    /**
     * 跳转到评论详情
     */
    public GoCommentDetailOnClickListener mGoCommentDetailListener = new GoCommentDetailOnClickListener();
    /**
     * These three start as null and are filled lazily by their getters. GlobalInfo is read only
     * once per helper, so a later change in window size is not picked up.
     */
    private Point mBigImageSize = null;
    private Point mImageSize = null;
    private Point mUserHeadSize = null;

    public BeautyGroupIndexCommentItemViewTypeHelper(Context context, int layoutId, boolean isTopDividerVisiable) {
        super(context, layoutId);
        this.isTopDividerVisiable = isTopDividerVisiable;
    }

    @Override
    public View createItemView() {
        View convertView = super.createItemView();

        View topDivider = convertView.findViewById(R.id.view_top_divider);
        View bottomDivider = convertView.findViewById(R.id.view_bottom_divider);
        // Exactly one of the two dividers is visible, and the choice is made once at creation
        // rather than on each bind.
        if (isTopDividerVisiable) {
            topDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.GONE);
        }else {
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.VISIBLE);
        }

        ViewHolder holder = new ViewHolder();

        holder.mPosterImage = (ImageView)convertView.findViewById(R.id.img_index_comment_user_icon);
        holder.mContent = (TextView)convertView.findViewById(R.id.tv_index_comment_content);
        holder.mPosterName = (TextView)convertView.findViewById(R.id.tv_poster_name);
        holder.mVisitedNumber = (TextView)convertView.findViewById(R.id.tv_index_comment_browse_num);
        holder.mRepliedNumber = (TextView)convertView.findViewById(R.id.tv_index_comment_reply_num);

        holder.mItemLayout = convertView.findViewById(R.id.layout_commentItem);
        // All rows share this one listener. The report string is set again on each creation but is
        // always the same value. The listener learns which post was tapped from the layout's tag,
        // which updateData sets.
        mGoCommentDetailListener.setReportValue("美妆圈-跳转到晒单/帖子详情");
        holder.mItemLayout.setOnClickListener(mGoCommentDetailListener);

        // The three picture views are kept in slot order. Their count caps how many pictures a row
        // can show, however many URLs the data holds.
        ImageView image = (ImageView)convertView.findViewById(R.id.image1);
        holder.mImageViewList.add(image);
        image = (ImageView)convertView.findViewById(R.id.image2);
        holder.mImageViewList.add(image);
        image = (ImageView)convertView.findViewById(R.id.image3);
        holder.mImageViewList.add(image);
        holder.mPriorityImage = (ImageView)convertView.findViewById(R.id.image_priority);

        holder.mVideoFlagImage = (ImageView)convertView.findViewById(R.id.image_video);
        holder.mProductFlagImage = (ImageView)convertView.findViewById(R.id.image_product);
        holder.mVoteFlagImage = (ImageView)convertView.findViewById(R.id.image_vote);

        holder.mUserGradeText = (TextView)convertView.findViewById(R.id.tv_level);
        holder.mReplyTimeText = (TextView) convertView.findViewById(R.id.tv_last_reply_time);
        holder.mReplyNameText = (TextView) convertView.findViewById(R.id.tv_last_reply_name);
        holder.mReplyLayout = (LinearLayout) convertView.findViewById(R.id.layout_last_reply);
        holder.mImagesLayout = (LinearLayout) convertView.findViewById(R.id.layout_images);
        convertView.setTag(holder);
        return convertView;
    }
    /**
     * Holds the views found once in createItemView, so binding needs no further lookups.
     */
    private class ViewHolder {
        public TextView mTitle;
        public TextView mContent;
        public TextView mPosterName;
        public ImageView mPosterImage;
        public TextView mVisitedNumber;
        public TextView mRepliedNumber;
        public View mItemLayout;
        public ImageView mPriorityImage;    // 置顶等标签
        public ImageView mVideoFlagImage;   // 是否有视频
        public ImageView mProductFlagImage;
        public ImageView mVoteFlagImage;
        public TextView mUserGradeText;
        public TextView mReplyTimeText;
        public TextView mReplyNameText;
        public LinearLayout mReplyLayout;
        public LinearLayout mImagesLayout;

        public List<ImageView> mImageViewList = new ArrayList<ImageView>();

    }

    /**
     * mImageDomain is static, so one domain is shared by every item. Avatar and picture paths are
     * joined to it with "/".
     */
    public static class BeautyGroupIndexCommentItemInfo extends ItemViewTypeHelperManager.ItemViewData {
        public static String mImageDomain;
        public int mCommentId;
        public String mTitle;
        public String mBrief; // 内容
        public List<String> mImages = new ArrayList<String>();
        public String mPosterPicture;
        public String mPosterName;
        public int mUserId;
        public int mVisitedNumber; // 浏览数
        public int mCommentedNumber;
        public int mCategoryId;
        public int mRepliedNumber;
        public String mPostPriority; // 帖子优先级主要用于标识官方，精华，置顶等优先级小标签
        public String mPostType;
        public String mShowType;
        public boolean mHasVideo; // 是否包含视频
        public boolean mHasProduct; // 是否有晒单
        public boolean mHasVote; // 是否有问答
        public String mUserGrade;
        public String mReplyTime;
        public String mReplyUserName;

        public int mIsBoughtComment = 0;
        public List<CommentGridItemViewTypeHelper.ImageModel> mImageModels;

        /**
         * updatePriorityStatus compares these with equals. BOUGHT has no branch there, so it hides
         * the badge like NORMAL does.
         */
        public static final String PRIORITY_ELITEL = "ELITE"; // 精华
        public static final String PRIORITY_OFFICIAL = "OFFICIAL"; // 官方
        public static final String PRIORITY_TOP = "TOP";
        public static final String PRIORITY_BOUGHT = "BOUGHT"; // 已购买用户
        public static final String PRIORITY_NORMAL = "NORMAL"; // 普通用户
    }

    /**
     * A non-empty title wins over the brief. If the title is null or empty, the brief is returned
     * as is, and it may itself be null or empty.
     */
    public static String getCommentText(BeautyGroupIndexCommentItemInfo dataInfo) {
        if( !TextUtils.isEmpty(dataInfo.mTitle) ) {
            return dataInfo.mTitle;
        }
        return dataInfo.mBrief;
    }

    @Override
    public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // Every view is set on each bind in both branches, so a reused row keeps nothing from its
        // earlier data.
        ViewHolder holder = (ViewHolder)convertView.getTag();

        BeautyGroupIndexCommentItemInfo dataInfo = (BeautyGroupIndexCommentItemInfo)itemData;
        // 照片
        ImageLoaderUtils.loadImage(holder.mPosterImage, BeautyGroupIndexCommentItemInfo.mImageDomain + "/" + dataInfo.mPosterPicture, R.drawable.sd_mrtx, getUserHeadSize());
        // 用户名
        holder.mPosterName.setText(dataInfo.mPosterName);
        // 评论内容
        String text = getCommentText(dataInfo);
        // The text view is hidden only when both title and brief are empty.
        if( TextUtils.isEmpty(text) ) {
            holder.mContent.setVisibility(View.GONE);
        }else {
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContent.setText(text);
        }
        // 评论数
        holder.mRepliedNumber.setText("" + dataInfo.mRepliedNumber);
        // 浏览数
        holder.mVisitedNumber.setText("" + dataInfo.mVisitedNumber);
        // 标签
        updatePriorityStatus(holder, dataInfo);

        if (dataInfo.mHasVideo) {
            holder.mVideoFlagImage.setVisibility(View.VISIBLE);
        }else {
            holder.mVideoFlagImage.setVisibility(View.GONE);
        }

        if (dataInfo.mHasProduct) {
            holder.mProductFlagImage.setVisibility(View.VISIBLE);
        }else {
            holder.mProductFlagImage.setVisibility(View.GONE);
        }

        if (dataInfo.mHasVote) {
            holder.mVoteFlagImage.setVisibility(View.VISIBLE);
        }else {
            holder.mVoteFlagImage.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the reply area's space in the layout, unlike GONE, so row height does
        // not change when there is no last reply.
        if (TextUtils.isEmpty(dataInfo.mReplyUserName)) {
            holder.mReplyLayout.setVisibility(View.INVISIBLE);
        }else {
            holder.mReplyLayout.setVisibility(View.VISIBLE);
            holder.mReplyTimeText.setText(dataInfo.mReplyTime);
            holder.mReplyNameText.setText(dataInfo.mReplyUserName);
        }

        // An empty or null grade is shown as "LV1".
        if (!TextUtils.isEmpty(dataInfo.mUserGrade)) {
            holder.mUserGradeText.setText(dataInfo.mUserGrade);
        }else {
            holder.mUserGradeText.setText("LV1");
        }

        updateImages(holder, dataInfo);

        // GoCommentDetailOnClickListener.onClick reads this tag, so it must be set on every bind.
        holder.mItemLayout.setTag(dataInfo);
    }

    /**
     * A null value, NORMAL or any unknown string hides the badge. TOP, ELITE and OFFICIAL each
     * show their own drawable.
     */
    private void updatePriorityStatus(ViewHolder holder, BeautyGroupIndexCommentItemInfo dataInfo) {
        String status = dataInfo.mPostPriority;
        if (status == null) {
            holder.mPriorityImage.setVisibility(View.GONE);
        }else {
            if (status.equals(BeautyGroupIndexCommentItemInfo.PRIORITY_NORMAL)) {
                holder.mPriorityImage.setVisibility(View.GONE);
            }else if (status.equals(BeautyGroupIndexCommentItemInfo.PRIORITY_TOP)) { // 置顶
                holder.mPriorityImage.setVisibility(View.VISIBLE);
                holder.mPriorityImage.setImageResource(R.drawable.icon_bg_ding);
            }else if (status.equals(BeautyGroupIndexCommentItemInfo.PRIORITY_ELITEL)) {// 精华
                holder.mPriorityImage.setVisibility(View.VISIBLE);
                holder.mPriorityImage.setImageResource(R.drawable.icon_bg_jing);
            }else if (status.equals(BeautyGroupIndexCommentItemInfo.PRIORITY_OFFICIAL)) {// 官方
                holder.mPriorityImage.setVisibility(View.VISIBLE);
                holder.mPriorityImage.setImageResource(R.drawable.icon_bg_guan);
            }else {
                holder.mPriorityImage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Always returns 0. Empty data hides the picture strip.
     */
    private int updateImages(ViewHolder holder, BeautyGroupIndexCommentItemInfo dataInfo) {
        if (dataInfo.mImages == null || dataInfo.mImages.size() == 0) {
            holder.mImagesLayout.setVisibility(View.GONE);
        }else {
            holder.mImagesLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < holder.mImageViewList.size(); i++) {
            ImageView image = holder.mImageViewList.get(i);
            // A slot index past the last picture is hidden. For example, with two pictures, slots
            // 0 and 1 show and slot 2 is hidden. With five pictures, only the first three appear.
            if (i > (dataInfo.mImages.size() - 1)) {
                image.setVisibility(View.GONE);
            }else {
                Point imageSize = getImageSize();
                // A lone picture uses the large square size. Two or three pictures all use the
                // small size.
                if( 1 == dataInfo.mImages.size() ) {
                    imageSize = getBigImageSize();
                }
                WidgetController.setViewSize(image, imageSize.x, imageSize.y);
                image.setVisibility(View.VISIBLE);
                // Each picture URL is the shared domain, a "/", and the stored path.
                String url = BeautyGroupIndexCommentItemInfo.mImageDomain + "/" + dataInfo.mImages.get(i);
                ImageLoaderUtils.loadImage(image, url, R.drawable.default_product_image_small, imageSize);
            }
        }
        return 0;
    }

    /**
     * 一张图片：大图
     * 如果多张图片用小图
     */
    private Point getBigImageSize() {
        // The size is computed once and then reused for every later row.
        if (mBigImageSize != null) {
            return mBigImageSize;
        }
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        final int HEIGHT = 406; // 美妆圈单张图片高度
        final int WIDTH = 640;
        // The 406/640 ratio is applied to the window's x, and the result is used for both sides of
        // a square. For example, x = 720 gives 720 * 406 / 640 = 456, so the size is 456 x 456.
        int imageWidth = size.x * HEIGHT/WIDTH;
        mBigImageSize = new Point(imageWidth, imageWidth);
        return mBigImageSize;
    }

    /**
     * 小图显示
     */
    private Point getImageSize() {
        if (mImageSize != null) {
            return mImageSize;
        }
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        final int space = GlobalInfo.getInstance().dip2px(44);// 图片见面边距
        // Three squares share the width left after the margin. For example, with x = 720 and
        // dip2px(44) = 88, (720 - 88) / 3 = 210.
        int iamgeWidth = (size.x - space)/3;
        mImageSize = new Point(iamgeWidth, iamgeWidth);

        return mImageSize;
    }

    /**
     * The avatar load size is a square of dip2px(45) on each side, built on first use.
     */
    private Point getUserHeadSize() {
        if (mUserHeadSize == null) {
            int userHeadHeihgt = GlobalInfo.getInstance().dip2px(45);
            mUserHeadSize = new Point(userHeadHeihgt, userHeadHeihgt);
        }
        return mUserHeadSize;
    }

    /**
     * Opens the detail screen for the tapped row and, when a report value is set, sends a "Click"
     * statistics event carrying that value.
     */
    public static class GoCommentDetailOnClickListener implements View.OnClickListener {
        private String mValue;
        public void setReportValue(String value) {
            mValue = value;
        }
        public void onClick(View view) {
            // Relies on updateData having stored a BeautyGroupIndexCommentItemInfo in the clicked
            // view's tag.
            BeautyGroupIndexCommentItemInfo commentData = (BeautyGroupIndexCommentItemInfo)view.getTag();

            // An empty show type opens the show-me detail with the id as a string. Any other value
            // opens the post detail with the int id.
            if(TextUtils.isEmpty(commentData.mShowType)){
                UIHelper.goToShowmeDetail(view.getContext(), String.valueOf(commentData.mCommentId));
            } else{
                UIHelper.goToPostDetail(view.getContext(), commentData.mCommentId);
            }
            
            // With no report value set, navigation still happens but nothing is reported.
            if(!TextUtils.isEmpty(mValue)) {
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", mValue);
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * 搜索结果界面-晒单列表项显示
     */
    public static class SearchedCommentListItemViewTypeHelper extends BeautyGroupIndexCommentItemViewTypeHelper {
        /**
         * Used for search results. It keeps the parent's row layout and binding and adds keyword
         * highlighting to the text.
         */
        public SearchedCommentListItemViewTypeHelper(Context context, int layoutId, boolean isTopDividerVisiable) {
            super(context, layoutId, isTopDividerVisiable);
        }

        @Override
        public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
            // 更新父类公共部分
            super.updateData(convertView, itemData, position);

            // This runs after the parent bind, so the highlighted text overwrites the plain text
            // set there. The holder comes from the same row tag.
            ViewHolder holder = (ViewHolder)convertView.getTag();
            BeautyGroupIndexCommentItemInfo dataInfo = (BeautyGroupIndexCommentItemInfo)itemData;

            // 高亮显示关键字
            String text = getCommentText(dataInfo);
            // When the text is empty, the parent has already hidden the view, so there is nothing
            // to highlight.
            if(!TextUtils.isEmpty(text)) {
                Utility.TextViewColorStringBuilder builder = new Utility.TextViewColorStringBuilder();
                // Occurrences of the current search keyword are coloured with the red text colour
                // resource.
                builder.setTextColor(text, CompositeSearchContentFragment.getKeyWord(), mContext.getResources().getColor(R.color.text_color_red));
                holder.mContent.setText(builder.getSpannableString());
            }
        }
    }
}
