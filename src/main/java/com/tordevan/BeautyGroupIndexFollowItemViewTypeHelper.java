/*
 * Fills one row of a followed-posts feed and wires its taps. createItemView looks up every widget
 * once and stores them in a ViewHolder set as the view's tag. updateData then reads that tag and
 * the row's BeautyGroupFollowInfo, and fills in text, flags, up to four images, up to two products
 * and an optional video block. It also sets click handlers that open a video, a post or a specific
 * floor, and each handler reports a click event. Image sizes are computed on first use and cached
 * on the helper, so every row this helper binds shares them. createItemView must have produced the
 * view before updateData sees it.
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
import java.util.Locale;

public class BeautyGroupIndexFollowItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{

    /**
     * Row data; it extends the comment item info, whose fields mShowType, mTitle, mBrief, mImages
     * and the flag booleans are read here too. mProductInfos starts as an empty list, so
     * updateProduct's size check works unless the list is replaced with null.
     */
    public static class BeautyGroupFollowInfo extends BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo{
        public List<ProductItemBaseViewTypeHelper.ProductInfoItemData> mProductInfos = new ArrayList<>();
        public String mCategoryName;
        /**
         * False shows the unread marker; a row click sets it to true in memory and hides the
         * marker without a rebind.
         */
        public boolean mIsRead; //是否已读
        /**
         * Used only when mShowType is "ALL": with mParentShowType it picks whether the click opens
         * the parent video or the parent post at floor mCommentId.
         */
        public int mParentId; //父级id
        public String mParentShowType; //父级类型
        public String mReplyTitle; //回复话题
        /**
         * An empty value hides the video block. "QINIU" opens video detail by mVideoSourcePostId;
         * any other non-empty value opens the chooser with mVideoPlayKey.
         */
        public String mVideoType;
        public String mVideoPlayKey;
        public String mVideoName;
        /**
         * May be an absolute URL or a path under the shared image domain. It must be non-null
         * whenever mVideoType is non-empty, because updateVideo calls indexOf on it.
         */
        public String mVideoImageUrl;
        public int mVideoSourcePostId; //视频对应的帖子ID
        public int mVideoId;
    }

    private class ViewHolder
    {
        private LinearLayout mItemLayout;
        private ImageView mUserIcon;
        private TextView mName;
        private TextView mUserGradeText;
        private TextView mReplyTitle;
        private TextView mTime;
        private TextView mTitle;
        private TextView mContent;
        /**
         * Filled in image1 to image4 order; slot i shows mImages.get(i).
         */
        private List<ImageView> mImageViewList = new ArrayList<>();
        private TextView mCategoryName;
        private ImageView mVideoFlagImage;
        private ImageView mProductFlagImage;
        private ImageView mVoteFlagImage;
        private LinearLayout mLayoutOfVideo;
        private ImageView mVideoImage;
        private TextView mVideoName;
        private LinearLayout mProductLayout1;
        private ImageView mProductImage1;
        private TextView mProductName1;
        private TextView mProductPrice1;
        private LinearLayout mProductLayout2;
        private ImageView mProductImage2;
        private TextView mProductName2;
        private TextView mProductPrice2;
        private TextView mBrowseNum;
        private TextView mReplyNum;
        private ImageView mUnReadImage;
    }

    /**
     * These sizes are built lazily from the window width on first use and are never recalculated
     * afterwards.
     */
    private Point mFourImageSize;
    private Point mThreeImageSize;
    private Point mBigImageSize;
    private Point mUserHeadSize = null;

    public BeautyGroupIndexFollowItemViewTypeHelper(Context ctx, int layoutId) {
        super(ctx, layoutId);
    }

    @Override
    public View createItemView()
    {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        // Each lookup result is cast without a check, so the layout passed to the constructor must
        // contain all of these ids with matching widget types.
        viewHolder.mItemLayout = (LinearLayout)view.findViewById(R.id.layout_item);
        viewHolder.mUserIcon = (ImageView)view.findViewById(R.id.img_user_icon);
        viewHolder.mName = (TextView)view.findViewById(R.id.tv_name);
        viewHolder.mUserGradeText = (TextView)view.findViewById(R.id.tv_level);
        viewHolder.mTime = (TextView)view.findViewById(R.id.tv_time);
        viewHolder.mReplyTitle = (TextView)view.findViewById(R.id.tv_reply_title);
        viewHolder.mContent = (TextView)view.findViewById(R.id.tv_content);
        viewHolder.mTitle = (TextView)view.findViewById(R.id.tv_title);
        ImageView imageView1 = (ImageView)view.findViewById(R.id.image1);
        viewHolder.mImageViewList.add(imageView1);
        ImageView imageView2 = (ImageView)view.findViewById(R.id.image2);
        viewHolder.mImageViewList.add(imageView2);
        ImageView imageView3 = (ImageView)view.findViewById(R.id.image3);
        viewHolder.mImageViewList.add(imageView3);
        ImageView imageView4 = (ImageView)view.findViewById(R.id.image4);
        viewHolder.mImageViewList.add(imageView4);
        viewHolder.mVideoFlagImage = (ImageView)view.findViewById(R.id.image_video_flag);
        viewHolder.mProductFlagImage = (ImageView)view.findViewById(R.id.image_product_flag);
        viewHolder.mVoteFlagImage = (ImageView)view.findViewById(R.id.image_vote_flag);
        viewHolder.mLayoutOfVideo = (LinearLayout)view.findViewById(R.id.layoutOfVideo);
        viewHolder.mVideoImage = (ImageView)view.findViewById(R.id.iv_video);
        viewHolder.mVideoName = (TextView)view.findViewById(R.id.tv_video_name);
        viewHolder.mProductLayout1 = (LinearLayout)view.findViewById(R.id.layout_product1);
        viewHolder.mProductImage1 = (ImageView)view.findViewById(R.id.image_product1);
        viewHolder.mProductName1 = (TextView)view.findViewById(R.id.text_product_name1);
        viewHolder.mProductPrice1 = (TextView)view.findViewById(R.id.text_product_price1);
        viewHolder.mProductLayout2 = (LinearLayout)view.findViewById(R.id.layout_product2);
        viewHolder.mProductImage2 = (ImageView)view.findViewById(R.id.image_product2);
        viewHolder.mProductName2 = (TextView)view.findViewById(R.id.text_product_name2);
        viewHolder.mProductPrice2 = (TextView)view.findViewById(R.id.text_product_price2);

        viewHolder.mCategoryName = (TextView)view.findViewById(R.id.tv_category);
        viewHolder.mBrowseNum = (TextView)view.findViewById(R.id.tv_browse_num);
        viewHolder.mReplyNum = (TextView)view.findViewById(R.id.tv_reply_num);
        viewHolder.mUnReadImage = (ImageView)view.findViewById(R.id.image_unread);
        // updateData takes the holder back from this tag, so a recycled view is rebound without
        // repeating the lookups.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData,int position)
    {
        // Both casts throw ClassCastException if the view did not come from createItemView or the
        // item is not a BeautyGroupFollowInfo.
        final ViewHolder viewHolder = (ViewHolder)view.getTag();
        final BeautyGroupFollowInfo followInfo = (BeautyGroupFollowInfo)itemData;
        // The avatar URL is the domain, a slash and the poster picture path. R.drawable.sd_mrtx is
        // passed to the loader with the 45dp avatar size.
        ImageLoaderUtils.loadImage(viewHolder.mUserIcon,followInfo.mImageDomain+"/"+followInfo.mPosterPicture, R.drawable.sd_mrtx, getUserHeadSize());
        viewHolder.mName.setText(followInfo.mPosterName);
        // Both branches set visibility explicitly because views are recycled; without that, a
        // hidden or shown state would carry over from the previous row.
        if (TextUtils.isEmpty(followInfo.mTitle))
        {
            viewHolder.mTitle.setVisibility(View.GONE);
        }
        else{
            viewHolder.mTitle.setVisibility(View.VISIBLE);
            viewHolder.mTitle.setText(followInfo.mTitle);
        }
        if (TextUtils.isEmpty(followInfo.mBrief))
        {
            viewHolder.mContent.setVisibility(View.GONE);
        }
        else{
            viewHolder.mContent.setVisibility(View.VISIBLE);
            viewHolder.mContent.setText(followInfo.mBrief);
        }
        // The empty-string concatenation turns the count into text, because TextView.setText(int)
        // would treat the number as a string resource id.
        viewHolder.mReplyNum.setText(""+followInfo.mRepliedNumber);
        viewHolder.mBrowseNum.setText(""+followInfo.mVisitedNumber);
        if (!TextUtils.isEmpty(followInfo.mUserGrade))
        {
            viewHolder.mUserGradeText.setText(followInfo.mUserGrade);
        }
        else {
            // Rows with no grade show "LV1" instead of being left blank or keeping a recycled
            // row's value.
            viewHolder.mUserGradeText.setText("LV1");
        }

        // Throws NullPointerException if mShowType is null. "ALL" rows add the replied suffix to
        // the time and show the reply title; other rows show the bare time and hide it.
        if (followInfo.mShowType.equals("ALL"))
        {
            viewHolder.mTime.setText(followInfo.mReplyTime+""+(mContext.getString(R.string.beauty_group_replied_tip)));
            viewHolder.mReplyTitle.setVisibility(View.VISIBLE);
            viewHolder.mReplyTitle.setText(followInfo.mReplyTitle);
        }
        else{
            viewHolder.mTime.setText(followInfo.mReplyTime);
            viewHolder.mReplyTitle.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(followInfo.mCategoryName))
        {
            // INVISIBLE keeps the category's space in the layout, unlike the GONE used for the
            // other empty fields.
            viewHolder.mCategoryName.setVisibility(View.INVISIBLE);
        }
        else{
            viewHolder.mCategoryName.setVisibility(View.VISIBLE);
            viewHolder.mCategoryName.setText(followInfo.mCategoryName);
        }


        if (followInfo.mIsRead == false)
        {
            viewHolder.mUnReadImage.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.mUnReadImage.setVisibility(View.GONE);
        }

        // These four sub-updates touch separate widgets, so their order does not matter.
        updateProduct(viewHolder,followInfo.mProductInfos,position);
        updateFlag(viewHolder,followInfo);
        updateImage(viewHolder,followInfo);
        updateVideo(viewHolder,followInfo);
        // A new listener is created on every bind so it captures this row's followInfo and
        // viewHolder, not those of an earlier row that used the view.
        viewHolder.mItemLayout.setTag(followInfo);
        viewHolder.mItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing: "VIDEO" opens video detail and "MIX" or "SHOW_ORDER" opens post detail,
                // both by mCommentId. "ALL" opens the parent (mParentId) at floor mCommentId
                // according to mParentShowType. Any other type navigates nowhere.
                String showType = followInfo.mShowType;
                String parentShowType = followInfo.mParentShowType;

                if (showType.equals("VIDEO")) {
                    UIHelper.goToVideoDetail(mContext,String.valueOf(followInfo.mCommentId));
                    StatisticsDataHelper.EventClickReportData eventClickReportData=new StatisticsDataHelper.EventClickReportData("Click");
                    eventClickReportData.appendParam("Click", "美妆圈关注-跳转到视频详情");
                    StatisticsDataHelper.getInstance().report(eventClickReportData);
                }
                else if (showType.equals("MIX") || showType.equals("SHOW_ORDER"))
                {
                    UIHelper.goToPostDetail(mContext,followInfo.mCommentId);
                    StatisticsDataHelper.EventClickReportData eventClickReportData=new StatisticsDataHelper.EventClickReportData("Click");
                    eventClickReportData.appendParam("Click", "美妆圈关注-跳转到帖子详情");
                    StatisticsDataHelper.getInstance().report(eventClickReportData);
                }
                else if (showType.equals("ALL"))
                {
                    // This return also skips the mark-as-read step below, so an "ALL" row with no
                    // parent type stays unread.
                    if (TextUtils.isEmpty(parentShowType))
                        return;
                    if (parentShowType.equals("VIDEO"))
                    {
                        UIHelper.goToVideoDetailFloor(mContext,followInfo.mParentId,followInfo.mCommentId);
                        StatisticsDataHelper.EventClickReportData eventClickReportData=new StatisticsDataHelper.EventClickReportData("Click");
                        eventClickReportData.appendParam("Click", "美妆圈关注-跳转到视频指定楼层");
                        StatisticsDataHelper.getInstance().report(eventClickReportData);
                    }
                    else if (parentShowType.equals("MIX") || parentShowType.equals("SHOW_ORDER"))
                    {
                        UIHelper.goToPostDetailFloor(mContext,followInfo.mParentId,followInfo.mCommentId);
                        StatisticsDataHelper.EventClickReportData eventClickReportData=new StatisticsDataHelper.EventClickReportData("Click");
                        eventClickReportData.appendParam("Click", "美妆圈关注-跳转到帖子指定楼层");
                        StatisticsDataHelper.getInstance().report(eventClickReportData);
                    }
                }

                // Reached for every show type except the early return, including unknown types
                // that opened nothing.
                if (followInfo.mIsRead == false)
                {
                    followInfo.mIsRead = true;
                    viewHolder.mUnReadImage.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows as many of the four slots as there are images and hides the rest. The size depends on
     * the total count: one image uses the big size, two or three use the three-per-row size, and
     * four or more use the four-per-row size. Images past the fourth are not shown. For example,
     * two images make slots 0 and 1 visible at the three-per-row size, and slots 2 and 3 GONE.
     */
    private void updateImage(ViewHolder viewHolder,BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo itemData)
    {
        for (int i=0;i<viewHolder.mImageViewList.size();i++)
        {
            ImageView imageView = viewHolder.mImageViewList.get(i);
            // Equivalent to i >= size. With an empty list, size - 1 is -1, so every slot is
            // hidden.
            if (i>itemData.mImages.size()-1)
            {
                imageView.setVisibility(View.GONE);
            }
            else{
                Point size = getFourImageSize();
                if (1 == itemData.mImages.size())
                {
                    size = getBigImageSize();
                }

                if (2 == itemData.mImages.size() || 3 == itemData.mImages.size())
                {
                    size = getThreeImageSize();
                }

                // The size is set on the view as well as passed to the loader, so the layout
                // matches the decoded image dimensions.
                WidgetController.setViewSize(imageView,size.x,size.y);
                imageView.setVisibility(View.VISIBLE);
                // mImageDomain is read through the class name, so one domain serves every item.
                String image = BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo.mImageDomain+"/"+itemData.mImages.get(i);
                ImageLoaderUtils.loadImage(imageView,image, R.drawable.default_product_image_small,size);
            }
        }
    }

    /**
     * A square of (window width minus 44dp) / 4. For example, if the window is 1080 px wide and
     * dip2px(44f) returns 132, the side is (1080 - 132) / 4 = 237.
     */
    private Point getFourImageSize()
    {
        if (null == mFourImageSize)
        {
            Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
            int horizontalDistance = GlobalInfo.getInstance().dip2px(44f);
            int size = (windowSize.x - horizontalDistance)/4;
            mFourImageSize = new Point(size,size);
        }
        return mFourImageSize;
    }

    /**
     * A square of (window width minus 40dp) / 3. Integer division drops any remainder, so three
     * tiles may fall a few pixels short of the full width.
     */
    private Point getThreeImageSize()
    {
        if (null == mThreeImageSize)
        {
            Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
            int horizontalDistance = GlobalInfo.getInstance().dip2px(40f);
            int size = (windowSize.x - horizontalDistance)/3;
            mThreeImageSize = new Point(size,size);
        }
        return mThreeImageSize;
    }

    /**
     * A fixed 145dp wide by 150dp high, not square and independent of the window width.
     */
    private Point getBigImageSize()
    {
        if (null == mBigImageSize)
        {
            int maxSize = GlobalInfo.getInstance().dip2px(145f);
            int otherSize = GlobalInfo.getInstance().dip2px(150f);
            mBigImageSize = new Point(maxSize,otherSize);
        }
        return mBigImageSize;
    }

    /**
     * Shows at most two product cards; entries from the third onward are ignored. A null list
     * throws on size(). Product images reuse the 45dp avatar size. Each card's tag holds its
     * product so the shared listener class can find it, and the row position goes along for
     * reporting.
     */
    private void updateProduct(ViewHolder viewHolder, List<ProductItemBaseViewTypeHelper.ProductInfoItemData> productInfo, int position)
    {
        if (productInfo.size() == 0)
        {
            viewHolder.mProductLayout1.setVisibility(View.GONE);
            viewHolder.mProductLayout2.setVisibility(View.GONE);
        }
        else if (productInfo.size() == 1)
        {
            viewHolder.mProductLayout1.setVisibility(View.VISIBLE);
            viewHolder.mProductLayout2.setVisibility(View.GONE);
            ImageLoaderUtils.loadImage(viewHolder.mProductImage1,productInfo.get(0).mImageUrl,R.drawable.default_product_image_small,getUserHeadSize());
            viewHolder.mProductName1.setText(productInfo.get(0).mBrief);
            String text = Utility.getInstance().getMoneyFormatText(mContext,productInfo.get(0).mPrice);
            viewHolder.mProductPrice1.setText(text);
            viewHolder.mProductLayout1.setTag(productInfo.get(0));
            // With one product, card 2 is hidden, but its old tag and listener from a previous
            // bind stay on the view.
            viewHolder.mProductLayout1.setOnClickListener(new OnProductItemClickListener(position));
        }
        else{
            viewHolder.mProductLayout1.setVisibility(View.VISIBLE);
            viewHolder.mProductLayout2.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(viewHolder.mProductImage1,productInfo.get(0).mImageUrl,R.drawable.default_product_image_small,getUserHeadSize());
            viewHolder.mProductName1.setText(productInfo.get(0).mBrief);
            String text = Utility.getInstance().getMoneyFormatText(mContext,productInfo.get(0).mPrice);
            viewHolder.mProductPrice1.setText(text);

            ImageLoaderUtils.loadImage(viewHolder.mProductImage2,productInfo.get(1).mImageUrl,R.drawable.default_product_image_small,getUserHeadSize());
            viewHolder.mProductName2.setText(productInfo.get(1).mBrief);
            text = Utility.getInstance().getMoneyFormatText(mContext,productInfo.get(1).mPrice);
            viewHolder.mProductPrice2.setText(text);

            viewHolder.mProductLayout1.setTag(productInfo.get(0));
            viewHolder.mProductLayout1.setOnClickListener(new OnProductItemClickListener(position));
            viewHolder.mProductLayout2.setTag(productInfo.get(1));
            viewHolder.mProductLayout2.setOnClickListener(new OnProductItemClickListener(position));
        }
    }

    /**
     * Hides the block when mVideoType is empty. Otherwise it shows the name, resolves the
     * thumbnail URL and sets a click handler that reads the row from the block's tag.
     */
    private void updateVideo(ViewHolder viewHolder, BeautyGroupFollowInfo videoInfo)
    {
        if (TextUtils.isEmpty(videoInfo.mVideoType))
        {
            viewHolder.mLayoutOfVideo.setVisibility(View.GONE);
        }
        else{
            viewHolder.mLayoutOfVideo.setVisibility(View.VISIBLE);
            viewHolder.mVideoName.setText(videoInfo.mVideoName);
            String imageHttp = videoInfo.mVideoImageUrl;
            // Values without "http:" or "https:" are treated as paths relative to the shared image domain.
            if (videoInfo.mVideoImageUrl.indexOf("http:") == -1 && videoInfo.mVideoImageUrl.indexOf("https:") == -1)
            {
                imageHttp = BeautyGroupFollowInfo.mImageDomain+"/"+videoInfo.mVideoImageUrl;
            }
            // strip the "@..." image processing suffix
            int index = imageHttp.indexOf("@");
            if (index != -1)
            {
                imageHttp = imageHttp.substring(0,index);
            }

            // "QINIU" thumbnails load at the 45dp avatar size; every other type passes Point(0, 0)
            // to the loader.
            if (videoInfo.mVideoType.equals("QINIU"))
            {
                ImageLoaderUtils.loadImage(viewHolder.mVideoImage,imageHttp, R.drawable.default_product_image_small,getUserHeadSize());
            }
            else{
                ImageLoaderUtils.loadImage(viewHolder.mVideoImage,imageHttp, R.drawable.default_product_image_small,new Point(0,0));
            }

            // OnVideoItemClickListener holds no state of its own, so the row it acts on must be in
            // this tag.
            viewHolder.mLayoutOfVideo.setTag(videoInfo);
            viewHolder.mLayoutOfVideo.setOnClickListener(new OnVideoItemClickListener());
        }
    }

    /**
     * The three flag icons are independent: each follows its own inherited boolean, so any
     * combination can show.
     */
    private void updateFlag(ViewHolder viewHodler,BeautyGroupFollowInfo itemData)
    {
        if (itemData.mHasVideo)
        {
            viewHodler.mVideoFlagImage.setVisibility(View.VISIBLE);
        }
        else{
            viewHodler.mVideoFlagImage.setVisibility(View.GONE);
        }

        if (itemData.mHasProduct)
        {
            viewHodler.mProductFlagImage.setVisibility(View.VISIBLE);
        }
        else{
            viewHodler.mProductFlagImage.setVisibility(View.GONE);
        }

        if (itemData.mHasVote)
        {
            viewHodler.mVoteFlagImage.setVisibility(View.VISIBLE);
        }
        else{
            viewHodler.mVoteFlagImage.setVisibility(View.GONE);
        }
    }

    /**
     * A 45dp square built on first use. It also sizes product images and "QINIU" video thumbnails.
     */
    private Point getUserHeadSize()
    {
        if (null == mUserHeadSize)
        {
            int val = GlobalInfo.getInstance().dip2px(45);
            mUserHeadSize = new Point(val,val);
        }
        return mUserHeadSize;
    }

    /**
     * Does nothing when the tag is null or the video type is empty. "QINIU" opens video detail by
     * the source post id; any other type opens the video chooser with the play key.
     */
    private class OnVideoItemClickListener implements View.OnClickListener
    {
        public OnVideoItemClickListener()
        {

        }

        @Override
        public void onClick(View v) {
            BeautyGroupFollowInfo itemData = (BeautyGroupFollowInfo) v.getTag();
            if (null == itemData)
                return;
            String type = itemData.mVideoType;
            if (TextUtils.isEmpty(type))
                return;
            if (type.equals("QINIU"))
            {
                UIHelper.goToVideoDetail(mContext,String.valueOf(itemData.mVideoSourcePostId));
                StatisticsDataHelper.EventClickReportData eventClickReportData=new StatisticsDataHelper.EventClickReportData("Click");
                eventClickReportData.appendParam("Click", "美妆圈关注-跳转到视频详情");
                StatisticsDataHelper.getInstance().report(eventClickReportData);
            }
            else{
                UIHelper.goToChooseVideoFragment(mContext,itemData.mVideoPlayKey,false);
                StatisticsDataHelper.EventClickReportData eventClickReportData=new StatisticsDataHelper.EventClickReportData("Click");
                eventClickReportData.appendParam("Click", "美妆圈关注-跳转到视频选择界面");
                StatisticsDataHelper.getInstance().report(eventClickReportData);
            }
        }
    }

    private class OnProductItemClickListener implements View.OnClickListener
    {
        /**
         * The row position given at bind time; it is only used in the reported row label.
         */
        private int mPosition;
        public OnProductItemClickListener(int position)
        {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // A null tag makes the tap do nothing: no navigation and no reports.
            ProductItemBaseViewTypeHelper.ProductInfoItemData productInfoItem = (ProductItemBaseViewTypeHelper.ProductInfoItemData) view.getTag();
            if (productInfoItem != null) {
                UIHelper.goToProductDetail(mContext,String.valueOf(productInfoItem.mProductId));
                StatisticsDataHelper.EventClickReportData eventClickReportDataOfRow=new StatisticsDataHelper.EventClickReportData("ProductDetail");
                // Locale.US keeps the formatted digits ASCII whatever the device locale, so the
                // reported row labels stay consistent across devices.
                eventClickReportDataOfRow.appendParam("From", "美妆圈列表").appendParam("BeautyRow", String.format(Locale.US, "第%d行",mPosition));
                StatisticsDataHelper.getInstance().report(eventClickReportDataOfRow);
                // Each product tap sends two events, the ProductDetail event with the source and
                // row, then the generic Click event.
                StatisticsDataHelper.EventClickReportData eventClickReportData=new StatisticsDataHelper.EventClickReportData("Click");
                eventClickReportData.appendParam("Click","美妆圈关注-跳转到商品详情");
                StatisticsDataHelper.getInstance().report(eventClickReportData);
            }
        }
    }
}
