/*
 * Shared pieces for showing product comments: the comment data model, an image model whose common
 * text is its src, an adapter that draws a list of images as square thumbnails, and helpers that
 * map a like-level string to a label and an icon. The adapter loads each thumbnail from its
 * getCommonText value. Only when a list of comment image strings has been supplied through
 * setcommentImgs does a tap open PictureViewerActivity at the tapped position.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ICommonText;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.PictureViewerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentGridItemViewTypeHelper {
	/**
	 * Like-level values matched by getLikeLevelString and getLikeLevelImage. "perfect" has no
	 * branch of its own and falls through to the like label and icon.
	 */
	public static final String LIKE_LEVEL_PERFECT = "perfect";
	public static final String LIKE_LEVEL_UNLIKE = "unlike";
	public static final String LIKE_LEVEL_GOOD = "good";
	
	public static class ProductCommentItemInfo extends ItemViewTypeHelperManager.ItemViewData {
		public int commentId;
		public String commentContent;
		public String commentTime;
		public String userImage;
		public String userNick;
		public List<ImageModel> productImg;
		public String productName;
		public String commentType;
		public double productPrice;
		public int point;
		public int browse;

        /**
         * New items default to "perfect", which the helpers map to the like label and icon.
         */
        public String mLikeLevel = LIKE_LEVEL_PERFECT;
        public List<String> commentImgs;
        public List<ItemViewTypeHelperManager.ItemViewData> mPraiseUser = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        public String mPraisedUserNumber;
        public int mReplyUserNumber;
        public boolean mIsPraisedByMe = false;
        public int mUserIdOfPoster;
	}
	
	/**
	 * getCommonText returns src, so ImageAdapter loads the image from this string.
	 */
	public static class ImageModel implements ICommonText{
		public String src;
		public int imgWidth;
		public int imgHeight;
		public String content;
		@Override
		public CharSequence getCommonText() {
			return src;
		}
	}

    public static class ImageAdapter extends BaseAdapter {

        private Context context;
        private List<? extends ICommonText> mDatas;
        private List<String> commentImgs = null;

        public ImageAdapter(Context context, List<? extends ICommonText> datas, BaseFragment fragment) {
            this.context = context;
            mDatas = datas;
        }

        /**
         * Must be called before thumbnails are created for taps to open the viewer. Thumbnails
         * built while the list is null get no click listener.
         */
        public void setcommentImgs(List<String> commentImgs) {
            this.commentImgs = commentImgs;
        }

        public int getCount() {
            return mDatas.size();
        }

        public Object getItem(int position) {
            return mDatas.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        protected Point mImageSize;
        /**
         * The screen width minus 40 dp is split into three equal columns. For example, a 1080 px
         * screen at 3× density gives 40 dp = 120 px, and (1080 − 120) / 3 = 320 px. The result is
         * cached after the first call.
         */
        protected Point getImageSize() {
            Point imageSize = null;
            if(mImageSize != null) {
                imageSize = mImageSize;
            }
            else {
                Point p=GlobalInfo.getInstance().loadDeviceWindowSize();
                int wid = GlobalInfo.getInstance().dip2px(40);
                int iWidth = (p.x - wid) / 3;
                int iHeight = iWidth;
                mImageSize = new Point(iWidth, iHeight);
                imageSize = mImageSize;
            }
            return imageSize;
        }

        /**
         * Creates a fresh ImageView on every call without reusing convertView, and uses the
         * computed width for both sides so each thumbnail is square.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(context);
            Point point = getImageSize();
            final Point p = new Point(point.x, point.x);
            i.setLayoutParams(new AbsListView.LayoutParams(p.x, p.x));
            i.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ImageLoaderUtils.loadImage(i, mDatas.get(position).getCommonText().toString(), R.drawable.default_product_image_small, p);
            // The viewer receives the whole commentImgs list, with this adapter position as its
            // start index.
            final int clickPosition = position;

            if(commentImgs != null) {
                i.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GlobalInfo.getInstance().getApplicationContext(), PictureViewerActivity.class);
                        // The list's runtime class must be Serializable for the cast to succeed.
                        intent.putExtra("pictures", (Serializable) commentImgs);
                        intent.putExtra("position", clickPosition);
                        v.getContext().startActivity(intent);

                        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                        reportData.appendParam("Click", "回复/评论-图片点击预览");
                        StatisticsDataHelper.getInstance().report(reportData);

                    }
                });
            }
            return i;
        }
    }

    /**
     * "good" gives the common label, "unlike" gives the dislike label, and any other value gives
     * the like label. likeLevel must not be null, because compareTo would throw.
     */
    public static String getLikeLevelString(String likeLevel) {
        Context context = GlobalInfo.getInstance().getApplicationContext();
        String levelText = null;
        if(CommentGridItemViewTypeHelper.LIKE_LEVEL_GOOD.compareTo(likeLevel) == 0) {
            levelText = context.getString(R.string.product_comments_common);
        }
        else if(CommentGridItemViewTypeHelper.LIKE_LEVEL_UNLIKE.compareTo(likeLevel) == 0) {
            levelText = context.getString(R.string.product_comments_dislike);
        }
        else {
            levelText = context.getString(R.string.product_comments_like);
        }
        return levelText;
    }

    /**
     * Uses the same matching as getLikeLevelString, but returns a drawable resource id instead of
     * a label.
     */
    public static int getLikeLevelImage(String likeLevel) {
        GlobalInfo.getInstance().getApplicationContext();
        int resId = 0;
        if(CommentGridItemViewTypeHelper.LIKE_LEVEL_GOOD.compareTo(likeLevel) == 0) {
            resId = R.drawable.icon_yb2_2x;
        }
        else if(CommentGridItemViewTypeHelper.LIKE_LEVEL_UNLIKE.compareTo(likeLevel) == 0) {
            resId = R.drawable.icon_bxh2_2x;
        }
        else {
            resId = R.drawable.icon_xh2_2x;
        }
        return resId;
    }	
}
