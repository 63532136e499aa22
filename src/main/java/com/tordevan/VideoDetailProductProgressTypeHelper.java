/*
 * Shows the products linked to a playing video as a swipeable page strip plus a detail card, and
 * keeps the selected page and the playback position in step in both directions. Any page
 * selection, whether by swipe, tap or code, goes through changeVideo, which refreshes the card and
 * records the focus on the bound video item; only user-made selections also seek the shared video
 * controller. The reverse path runs from the controller's progress callback into
 * autoChangeProduct, which selects the page whose display time matches the current second. The
 * static isAutoChangeProduct flag tells changeVideo which path started a selection, so code-driven
 * changes do not seek the video back.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ClipViewPager;
import com.tordevan.base.ui.CourseProductPageLayout;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ScalePageTransformer;
import com.sina.sinavideo.sdk.VDVideoViewController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailProductProgressTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    /**
     * Shared by every instance: set true just before a programmatic setCurrentItem so the
     * following changeVideo skips seeking, and cleared either by that changeVideo call or by any
     * user touch or tap.
     */
    private static boolean isAutoChangeProduct = false;
    /**
     * Holds the latest playback position as a decimal number of seconds; it is overwritten on each
     * progress update and read only inside autoChangeProduct.
     */
    private BigDecimal timeBigDecimal;
    /**
     * Square target size for product images, built on first use and then reused for every bind of
     * this helper.
     */
    private Point mProductImageSize;
    public VideoDetailProductProgressTypeHelper(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        final ViewHolder holder = new ViewHolder();
        holder.mPageContainerLayout = (CourseProductPageLayout) view.findViewById(R.id.layout_page_container);
        holder.mProductViewPager = (ClipViewPager) view.findViewById(R.id.viewpager_product);
        holder.mProductLayout = (LinearLayout) view.findViewById(R.id.layout_product);
        holder.mProductImage = (ImageView) view.findViewById(R.id.image_product);
        holder.mBrandNameText = (TextView) view.findViewById(R.id.text_product_brand_name);
        holder.mProductNameText = (TextView) view.findViewById(R.id.text_product_name);
        holder.mProductPriceText = (TextView) view.findViewById(R.id.text_product_price);
        holder.mProductOriginPriceText = (TextView) view.findViewById(R.id.text_product_original_price);

        holder.mProductViewPager.setPageTransformer(true,new ScalePageTransformer(mContext));
        // Touches on the wider container are forwarded to the pager so its side pages can be
        // dragged as well; any touch marks the next selection as user-made.
        holder.mPageContainerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isAutoChangeProduct = false;
                return holder.mProductViewPager.dispatchTouchEvent(event);
            }
        });

        holder.mProductViewPager.setOnItemClickListener(new ClipViewPager.OnItemClickListener() {
            @Override
            public void itemClick(int i) {
                isAutoChangeProduct = false;
                isAutoChangeProduct = false;
                // Tapping a side page only selects it, and the page change callback then runs
                // changeVideo; tapping the page already shown fires no page change, so changeVideo
                // is called directly.
                if (holder.mProductViewPager.getCurrentItem()!=i){
                    holder.mProductViewPager.setCurrentItem(i);
                }else {
                    changeVideo(holder,i);
                }
            }
        });
        holder.mProductViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                //统计滚动
                StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("Click");
                eventClickReportData.appendParam("Click","视频详情－关联商品跳转");
                StatisticsDataHelper.getInstance().report(eventClickReportData);
                // Every selection reaches changeVideo, including programmatic ones from updateData
                // and autoChangeProduct; the shared flag decides whether it seeks.
                changeVideo(holder,position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final VDVideoViewController controller = VDVideoViewController.getInstance(mContext);
        // Registered on the shared controller once for each created view; it acts only while the
        // video plays and only after updateData has tagged the pager with a video item.
        controller.addOnProgressUpdateListener(new VDVideoViewListeners.OnProgressUpdateListener() {

            @Override
            public void onProgressUpdate(long currentPos_l,long duration_l) {
                if (controller.isPlaying()){
                    BeautyGroupCourseItemViewTypeHelper.VideoItem videoItem = (BeautyGroupCourseItemViewTypeHelper.VideoItem) holder.mProductViewPager.getTag();
                    if (videoItem!=null){
                        VideoDetailProductProgressTypeHelper.this.autoChangeProduct(holder.mProductViewPager,currentPos_l,videoItem);
                    }
                }
            }

            @Override
            public void onDragProgess(long currentPos_l, long duration_l) {

            }
        });

        // Created empty here and refilled in updateData, so each item view reuses one adapter
        // instance across binds.
        holder.productAdapter = new BeautyGroupCourseItemViewTypeHelper.VideoProductAdapter(mContext,new ArrayList<>());
        view.setTag(holder);
        return view;
    }

    /**
     * Reads the product at position from the pager's adapter, so the adapter must already be set
     * and hold that index, and the pager must already carry the bound video item as its tag.
     */
    private void changeVideo(ViewHolder holder,int position){
        BeautyGroupCourseItemViewTypeHelper.VideoProductAdapter videoProductAdapter = (BeautyGroupCourseItemViewTypeHelper.VideoProductAdapter) holder.mProductViewPager.getAdapter();
        BeautyGroupCourseItemViewTypeHelper.VideoProductItem videoProductItem = (BeautyGroupCourseItemViewTypeHelper.VideoProductItem) videoProductAdapter.getData().get(position);
        setProductShow(holder,videoProductItem);

        BeautyGroupCourseItemViewTypeHelper.VideoItem videoItem = (BeautyGroupCourseItemViewTypeHelper.VideoItem) holder.mProductViewPager.getTag();
        videoItem.mFocusPosition = position;
        // A programmatic selection consumes the flag here and leaves playback alone; for example,
        // when a progress update at second 45 selects page 2, the video is not seeked to 45
        // seconds again.
        if (isAutoChangeProduct) {
            isAutoChangeProduct = false;
        } else {
            if (videoItem.isVideoShow) {
                VDVideoViewController controller = VDVideoViewController.getInstance(mContext);
                if (controller!=null){
                    // Page 0 rewinds to the start without restarting playback; any other page
                    // seeks to its display time in milliseconds, e.g. a display time of 45 seeks
                    // to 45000, and then resumes playback.
                    if (position ==0)
                        controller.seekTo(0L);
                    else {
                        controller.seekTo(videoProductItem.mDisplayTimeInVideo * 1000L);
                        controller.resume();
                        controller.start();
                        controller.notifyPlayStateChanged();
                    }
                    // Separately from the page choice, a controller that reports status 7 is
                    // resumed and started again.
                    if (controller.getPlayerStatus() == 7) {
                        controller.resume();
                        controller.start();
                        controller.notifyPlayStateChanged();
                    }
                }
            }
        }
    }

    @Override
    public void updateData(final View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final BeautyGroupCourseItemViewTypeHelper.VideoItem videoItem = (BeautyGroupCourseItemViewTypeHelper.VideoItem) data;
        // A null or empty product list hides both the page strip and the detail card.
        if (videoItem.mVideoProductItems!=null&&videoItem.mVideoProductItems.size()>0){
            holder.mPageContainerLayout.setVisibility(View.VISIBLE);
            holder.mProductLayout.setVisibility(View.VISIBLE);
            // The offscreen limit equals the item count, so every product page stays created while
            // the user swipes.
            holder.mProductViewPager.setOffscreenPageLimit(videoItem.mVideoProductItems.size());
            holder.productAdapter.setData(videoItem.mVideoProductItems);
            holder.mProductViewPager.setAdapter(holder.productAdapter);

            // mFocusPosition must be a valid index into the list; it keeps the last chosen page
            // across rebinds of the same video item.
            BeautyGroupCourseItemViewTypeHelper.VideoProductItem videoProductItem = videoItem.mVideoProductItems.get(videoItem.mFocusPosition);
            setProductShow(holder,videoProductItem);
            // The tag is set before the page is selected so that changeVideo, run from the page
            // change callback, finds this video item.
            holder.mProductViewPager.setTag(videoItem);
            if (holder.mProductViewPager.getCurrentItem() != videoItem.mFocusPosition) {
                // Marked as automatic so that restoring the saved focus does not seek the video.
                isAutoChangeProduct = true;
                holder.mProductViewPager.setCurrentItem(videoItem.mFocusPosition);
            }
        }else {
            holder.mPageContainerLayout.setVisibility(View.GONE);
            holder.mProductLayout.setVisibility(View.GONE);
        }
    }

    private void setProductShow(ViewHolder holder,final BeautyGroupCourseItemViewTypeHelper.VideoProductItem productItem){
        // A null product leaves the card showing whatever it held before.
        if (productItem!=null){
            ImageLoaderUtils.loadImage(productItem.mImageUrl,holder.mProductImage,getProductImageSize(), ImageLoaderUtils.initRoundedOptions(R.color.white,25));
            holder.mBrandNameText.setText(productItem.mBrandName);
            holder.mProductNameText.setText(productItem.mBrief);
            holder.mProductPriceText.setText(Utility.getInstance().getMoneyIntegerFormatText(productItem.mPrice));
            holder.mProductOriginPriceText.setText(Utility.getInstance().getMoneyIntegerFormatText(productItem.mOriginPrice));
            GlobalInfo.getInstance().setTextStrikethru(holder.mProductOriginPriceText);

            // A new listener is created on each call and captures this product, so a tap on the
            // card opens the product currently shown.
            holder.mProductLayout.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics("视频详情－跳转到商品详情") {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    UIHelper.goToProductDetail(mContext, String.valueOf(productItem.mProductId),
                            productItem.mCPSInfo);
                }
            });
        }
    }

    private Point getProductImageSize() {
        if (mProductImageSize == null) {
            int size = GlobalInfo.getInstance().dip2px(124);
            mProductImageSize = new Point(size, size);
        }
        return mProductImageSize;
    }

    /**
     * Holds the view references found once in createItemView; it is stored as the item view's tag.
     */
    private class ViewHolder {
        CourseProductPageLayout mPageContainerLayout;
        ClipViewPager mProductViewPager;
        LinearLayout mProductLayout;
        ImageView mProductImage;
        TextView mBrandNameText;
        TextView mProductNameText;
        TextView mProductPriceText;
        TextView mProductOriginPriceText;
        BeautyGroupCourseItemViewTypeHelper.VideoProductAdapter productAdapter;
    }

    /**
     * Maps the playback position to a page: the position in milliseconds is rounded half up to
     * whole seconds, e.g. 12600 ms gives 12.6 and then 13.
     */
    private void autoChangeProduct(ClipViewPager mProductViewPager,long currentPos_l,BeautyGroupCourseItemViewTypeHelper.VideoItem videoItem){
        List<BeautyGroupCourseItemViewTypeHelper.VideoProductItem> videoProductItems = videoItem.mVideoProductItems;
        timeBigDecimal = new BigDecimal(currentPos_l / 1000f);
        int curTime = timeBigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();
        // Second 0 covers positions below 500 ms and selects the first page as long as there are
        // products.
        if (curTime==0&&videoProductItems.size()>0){
            isAutoChangeProduct = true;
            mProductViewPager.setCurrentItem(0);
            return;
        }

        // Otherwise the first product whose display time equals the current second is chosen; a
        // match at index 0 changes nothing, and seconds that fall between display times keep the
        // current page.
        for (int i=0;i<videoProductItems.size();i++) {
            BeautyGroupCourseItemViewTypeHelper.VideoProductItem videoProductItem = videoProductItems.get(i);
            if (curTime == videoProductItem.mDisplayTimeInVideo) {
                if (i != 0) {
                    isAutoChangeProduct = true;
                    mProductViewPager.setCurrentItem(i);
                }
                break;
            }
        }

    }
}
