/*
 * Binds one notification row for a reply or an @-mention on a video, show or post, and opens the
 * matching detail screen when the row is tapped. createItemView inflates the row and stores its
 * child views in a ViewHolder kept as the view's tag, and updateData reads that tag back to fill
 * the row from a NotifyItem each time it is shown. Reply images go into a horizontal list through
 * ReplyImageAdapter, and attached products go into a nested list through ReplyProductAdapter; both
 * adapters are built again on every bind. NotifyItemClickListener and the product click handler
 * choose a destination by type and send a click event to StatisticsDataHelper.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.UnscrollableListView;

import java.util.ArrayList;
import java.util.List;

public class NotifyReplyItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public NotifyReplyItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        // The base class inflates the layout given to the constructor, so every R.id lookup below
        // must exist in that layout.
        View itemView = super.createItemView();

        ViewHolder viewHodler = new ViewHolder();
        viewHodler.mAvatar = (ImageView) itemView.findViewById(R.id.image_avatar);
        viewHodler.mName = (TextView) itemView.findViewById(R.id.text_reply_name);
        viewHodler.mTime = (TextView) itemView.findViewById(R.id.text_notify_time);
        viewHodler.mReplyContent = (TextView) itemView.findViewById(R.id.text_notify_content);
        viewHodler.mImagesList = (HorizontalListView) itemView.findViewById(R.id.list_images);
        viewHodler.mProductsList = (UnscrollableListView) itemView.findViewById(R.id.list_products);
        viewHodler.mCommentOrVideoText = (TextView)
                itemView.findViewById(R.id.text_notify_comment_or_video);
        viewHodler.mLine = itemView.findViewById(R.id.view_line);
        viewHodler.mPostsContentText = (TextView) itemView.findViewById(R.id.text_notify_posts_content);
        viewHodler.mNotifyReplyTip = (TextView) itemView.findViewById(R.id.text_notify_reply_tip);
        // The holder is stored as the tag so updateData can reach the child views without another
        // findViewById pass, and updateData's cast depends on this tag being set here.
        itemView.setTag(viewHodler);

        return itemView;
    }

    @Override
    public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData itemViewData, int index) {
        // Only views built by createItemView can be passed in here, because the tag must be this
        // helper's ViewHolder; the item data must be a NotifyItem.
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        NotifyItem data = (NotifyItem)itemViewData;

        // A new listener is attached on every bind, so a reused row view always opens the item it
        // currently shows and not the item it showed before.
        itemView.setOnClickListener(new NotifyItemClickListener(mContext, data.postType, data.postId,
                data.commentId));
        if (!TextUtils.isEmpty(data.replyUserHeadurl)) {
            // Measuring with a spec of 0 (UNSPECIFIED mode, size 0) gives the avatar its natural
            // width before layout, and that width is passed to the loader as the target width with
            // a height of 0.
            viewHolder.mAvatar.measure(0, 0);
            ImageLoaderUtils.loadImage(viewHolder.mAvatar, data.replyUserHeadurl, R.drawable.sd_mrtx,
                    new Point(viewHolder.mAvatar.getMeasuredWidth(), 0));
        } else {
            viewHolder.mAvatar.setImageResource(R.drawable.sd_mrtx);
        }
        // The notify fragment is fetched from NotifyDataCache here, but it is used only in the
        // image branch below, so NotifyDataCache must already hold a NotifyFragment whenever an
        // item has reply images.
        final NotifyFragment fragment = (NotifyFragment) NotifyDataCache.getInstance().getFragment();
        viewHolder.mName.setText(data.replyUserName);
        viewHolder.mReplyContent.setText(data.content);
        // Both null and an empty list hide the image strip; a NotifyItem built by its own
        // constructor starts with an empty list, so null only occurs if the field was replaced.
        if (data.replyImgs == null || data.replyImgs.size() == 0) {
            viewHolder.mImagesList.setVisibility(View.GONE);
        } else {
            viewHolder.mImagesList.setVisibility(View.VISIBLE);
            ReplyImageAdapter adapter = new ReplyImageAdapter(mContext, data.replyImgs);
            viewHolder.mImagesList.setAdapter(adapter);
            // The outer notification list view is passed to the horizontal image list as its
            // conflicting parent, since the two lists scroll in different directions inside each
            // other.
            viewHolder.mImagesList.setConflictedParentView(fragment.getListView());
        }
        if (data.replyProducts == null || data.replyProducts.size() == 0) {
            viewHolder.mProductsList.setVisibility(View.GONE);
        } else {
            viewHolder.mProductsList.setVisibility(View.VISIBLE);
            ReplyProductAdapter adapter = new ReplyProductAdapter(mContext, data.replyProducts);
            viewHolder.mProductsList.setAdapter(adapter);
        }
        // postType must not be null. Each of the three known values sets the label text together
        // with the color used for both the label and the bottom line; any other value leaves the
        // label and line unchanged.
        if (data.postType.equals("VIDEO")) {
            viewHolder.mCommentOrVideoText.setText(R.string.beauty_group_video);
            viewHolder.mCommentOrVideoText.setTextColor(
                    mContext.getResources().getColor(R.color.blue_lite));
            viewHolder.mLine.setBackgroundColor(
                    mContext.getResources().getColor(R.color.blue_lite));
        } else if (data.postType.equals("SHOW")) {
            viewHolder.mCommentOrVideoText.setText(R.string.beauty_group_comment);
            viewHolder.mCommentOrVideoText.setTextColor(
                    mContext.getResources().getColor(R.color.red_lite));
            viewHolder.mLine.setBackgroundColor(
                    mContext.getResources().getColor(R.color.red_lite));
        } else if (data.postType.equals("POST")) {
            viewHolder.mCommentOrVideoText.setText(R.string.beauty_group_post);
            viewHolder.mCommentOrVideoText.setTextColor(
                    mContext.getResources().getColor(R.color.red_lite));
            viewHolder.mLine.setBackgroundColor(
                    mContext.getResources().getColor(R.color.red_lite));
        }
        viewHolder.mPostsContentText.setText(data.title);
        viewHolder.mTime.setText(data.timeTemplate);
        // The tip shows "@" for mention notifications, and every other notifyType gets the reply
        // string. notifyType must not be null.
        if (data.notifyType.equals("AT")) {
            viewHolder.mNotifyReplyTip.setText("@");
        } else {
            viewHolder.mNotifyReplyTip.setText(R.string.notify_reply);
        }
    }

    /**
     * Holds one notification record. postType and commentId decide which detail screen a tap
     * opens, and the reply images and products fill the two nested lists.
     */
    public static class NotifyItem extends ItemViewTypeHelperManager.ItemViewData {
        public String           timeTemplate;
        public long createTime;
        public int id;
        public int commentId;/**评论id*/
        public int postId;  /**帖子id*/
        public String postType;/**帖子类型*/
        public String notifyType;
        public int replyUserId;
        public String replyUserHeadurl;
        public String replyUserName;/**回复人名称*/
        public String content; /**回复内容*/
        public String title;/**点评内容*/
        public List<String> replyImgs;/**回复图片*/
        public List<BrandStreetProductItemViewTypeHelper.ProductItem> replyProducts;/**回复商品*/

        /**
         * Both lists start empty rather than null, so a record with no images or products takes
         * the hidden-list branch in updateData.
         */
        public NotifyItem() {
            replyImgs = new ArrayList<>();
            replyProducts = new ArrayList<>();
        }
    }

    /**
     * Holds the child views of one notification row; createItemView fills it once and stores it as
     * the row's tag.
     */
    private class ViewHolder {
        private ImageView mAvatar;
        private TextView mName;
        private TextView mTime;
        private TextView mReplyContent;
        private HorizontalListView mImagesList;
        private UnscrollableListView mProductsList;
        private TextView mCommentOrVideoText;/**评论或视频或帖子*/
        private View mLine;/**底部线条*/
        private TextView mPostsContentText;/**底部点评内容*/
        private TextView mNotifyReplyTip;/**通知前提示文案*/
    }

    /**
     * Supplies one image view per reply image URL to the horizontal list, with the position used
     * as the item id.
     */
    private class ReplyImageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<String> mImagesData;

        public ReplyImageAdapter(Context context, List<String> list) {
            mInflater = LayoutInflater.from(context);
            mImagesData = list;
        }

        @Override
        public int getCount() {
            return mImagesData.size();
        }

        @Override
        public Object getItem(int position) {
            return mImagesData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled view already carries its ViewHolder tag, so the view is inflated and
            // looked up only when no view is handed in. This ViewHolder is the adapter's own inner
            // class, not the row holder of the outer class.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.notify_reply_image_item, null);
                vh = new ViewHolder();
                vh.mImage = (ImageView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Every thumbnail is requested at 56 by 56 dp, converted to pixels for the current
            // screen, with notify_reply_image_bg as the placeholder.
            ImageLoaderUtils.loadImage(vh.mImage, mImagesData.get(position),
                    R.drawable.notify_reply_image_bg, new Point(
                            GlobalInfo.getInstance().dip2px(56), GlobalInfo.getInstance().dip2px(56)));

            return convertView;
        }

        private class ViewHolder {
            private ImageView mImage;
        }
    }

    /**
     * Lists the products attached to a reply; each row shows image, name and price and opens the
     * product detail screen when tapped.
     */
    private class ReplyProductAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<BrandStreetProductItemViewTypeHelper.ProductItem> mItems;

        public ReplyProductAdapter(Context context, List<BrandStreetProductItemViewTypeHelper.ProductItem> Items) {
            mItems = Items;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.notify_reply_product_item, null);
                vh = new ViewHolder();
                vh.image = (ImageView) convertView.findViewById(R.id.image_product);
                vh.name = (TextView) convertView.findViewById(R.id.text_product_name);
                vh.price = (TextView) convertView.findViewById(R.id.text_product_price);


                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // The item is final so the click handler below can capture it; each bind replaces the
            // listener, so a reused row opens its current product.
            final BrandStreetProductItemViewTypeHelper.ProductItem item = mItems.get(position);
            ImageLoaderUtils.loadImage(vh.image, item.productImgUrl,
                    R.drawable.default_product_image_small, new Point(
                            GlobalInfo.getInstance().dip2px(48),
                            GlobalInfo.getInstance().dip2px(48)));
            vh.name.setText(item.productName);
            // The price is productPrice divided by 100, passed through Math.ceil and cast to int,
            // so it is shown with no decimal part.
            vh.price.setText(String.valueOf((int) Math.ceil(item.productPrice / 100)));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentDetailProductItemViewTypeHelper.gotoProductDetailFragment(
                            mContext, item.productId, item.liveShow, item.productImgUrl);
                    // Navigation happens first, then statistics. An ordinary product sends two
                    // events (a ProductDetail event with its source and a Click event), while a
                    // live-show product sends only one Click event.
                    if(item.liveShow==false)
                    {
                        StatisticsDataHelper.EventClickReportData reportData=new StatisticsDataHelper.EventClickReportData("ProductDetail");
                        reportData.appendParam("From", "通知");
                        StatisticsDataHelper.getInstance().report(reportData);
                        reportData=new StatisticsDataHelper.EventClickReportData("Click");
                        reportData.appendParam("Click", "通知-打开商品详情");
                        StatisticsDataHelper.getInstance().report(reportData);
                    }
                    else
                    {
                        StatisticsDataHelper.EventClickReportData clickReportData=new StatisticsDataHelper.EventClickReportData("Click");
                        clickReportData.appendParam("Click","通知-打开直播商品详情");
                        StatisticsDataHelper.getInstance().report(clickReportData);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private TextView name;
            private TextView price;
        }
    }
    /**
     * Opens the detail screen for a notification's post, scrolled to the given comment, and
     * records one click event. The route depends on postType: VIDEO opens the video detail floor,
     * SHOW opens the comment detail fragment in a new activity, and POST opens the post detail
     * floor.
     */
    public static class NotifyItemClickListener implements View.OnClickListener {

            private Context context;
            private String postType;
            private int postId;
            private int commentId;

            public NotifyItemClickListener(Context context, String postType, int postId, int commentId) {
                this.context = context;
                this.postType = postType;
                this.postId = postId;
                this.commentId = commentId;
            }

            @Override
            public void onClick(View v) {
                // Any postType other than the three checked values does nothing on tap, and
                // postType must not be null.
                if (postType.equals("VIDEO")) {
                    UIHelper.goToVideoDetailFloor(context, postId, commentId);
                    StatisticsDataHelper.EventClickReportData reportData=new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "通知-打开视频详情");
                    StatisticsDataHelper.getInstance().report(reportData);
                } else if (postType.equals("SHOW")) {
                    CommentDetailFragment commentDetailFragment = new CommentDetailFragment();
                    // The comment-detail cache is filled before the fragment is pushed, so the
                    // post id, the positioning flag and the target comment id are already in place
                    // when the new fragment opens.
                    CommentDetailDataCache.getInstance().setCommentId(postId);
                    CommentDetailDataCache.getInstance().setIsNeedPosition(true);
                    CommentDetailDataCache.getInstance().setPositionCommentId(commentId);
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, commentDetailFragment);
                    StatisticsDataHelper.EventClickReportData reportData=new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "通知-打开晒单详情");
                    StatisticsDataHelper.getInstance().report(reportData);
                } else if (postType.equals("POST")) {
                    UIHelper.goToPostDetailFloor(context, postId, commentId);
                    StatisticsDataHelper.EventClickReportData reportData=new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "通知-打开帖子详情");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        }
}
