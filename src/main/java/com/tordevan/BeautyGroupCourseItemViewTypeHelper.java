/*
 * Binds one list row for a video post: a 16:9 cover that starts inline playback, a swipeable pager
 * of products tied to moments in the video, and rows for comments, tags, likes, collecting and
 * sharing. createItemView builds a ViewHolder and wires the pager listeners once per view, and
 * updateData refills it from a VideoItem on every bind. Selecting a product page runs changeVideo,
 * which seeks the shared player unless the static isAutoChangeProduct flag marks the move as made
 * by code. While a video plays, a progress listener calls autoChangeProduct so the pager follows
 * the video. mFocusPosition and the single video container are shared by every row this helper
 * binds.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.BeautyGroupTagsView;
import com.tordevan.base.ui.ClipViewPager;
import com.tordevan.base.ui.CourseProductPageLayout;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.RecyclingPagerAdapter;
import com.tordevan.base.ui.ScalePageTransformer;
import com.tordevan.base.ui.ShowNewGuide;
import com.tordevan.base.ui.TagCloudView;
import com.tordevan.base.ui.WidgetController;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.VDVideoViewController;
import com.sina.sinavideo.sdk.VDVideoViewListeners;
import com.sina.sinavideo.sdk.data.VDVideoInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BeautyGroupCourseItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private DisplayImageOptions mImageOptions;
    /**
     * Scratch value used only by autoChangeProduct to round the player position to whole seconds.
     */
    private BigDecimal timeBigDecimal;
    private BaseFragment mFragment;
    private View mVideoContainer;

    /**
     * Cover image size, computed lazily by getImageSize and reused for every row.
     */
    private Point mImageSize;
    /**
     * Anchor for the first-run guide: the pager of the most recently created row view.
     */
    private View mShowVideoGuideView;
    /**
     * Static, so one flag is shared by every instance of this helper; setProductPageByCode raises
     * it, and changeVideo or a touch or tap on the pager clears it.
     */
    private static boolean isAutoChangeProduct = false; // 防止自动更改商品时回调
    /**
     * Index of the product page last selected in any row; updateData reselects it for the playing
     * row, and a play click resets it to 0.
     */
    private int mFocusPosition = 0;
    /**
     * The one progress listener registered on the player; it is kept so the next play click can
     * unregister it before adding its own.
     */
    private VDVideoViewListeners.OnProgressUpdateListener mProgressListener = null;
    /**
     * The same videoContainer view is moved between rows on each play click, so at most one row
     * holds the player at a time.
     */
    public BeautyGroupCourseItemViewTypeHelper(Context context,int layoutId,View videoContainer, BaseFragment fragment) {
        super(context, layoutId);
        mFragment = fragment;
        mVideoContainer = videoContainer;
        mImageOptions = ImageLoaderUtils.initOptions(R.color.default_image_color);
        mShowNewGuide = new ShowNewGuide(context);
    }
    
    @Override
    public View createItemView() {
        // The layout comes from the base helper; everything below only looks up views and attaches
        // listeners, and leaves data binding to updateData.
        View view = super.createItemView();
        final ViewHolder holder = new ViewHolder();
        holder.mVideoLayout = (RelativeLayout)view.findViewById(R.id.layout_video);
        holder.mVideoViewLayout = (FrameLayout)view.findViewById(R.id.layout_video_view);
        holder.mVideoImage = (ImageView)view.findViewById(R.id.image_video);
        holder.mPlayImage = (ImageView)view.findViewById(R.id.image_video_play);
        holder.mVideoNameBottomText = (TextView)view.findViewById(R.id.text_video_name_bottom);
        holder.mPageContainerLayout = (CourseProductPageLayout)view.findViewById(R.id.layout_page_container);
        holder.mProductViewPager = (ClipViewPager)view.findViewById(R.id.viewpager_product);
        holder.mProductLayout = (LinearLayout)view.findViewById(R.id.layout_product);
        holder.mProductImage = (ImageView)view.findViewById(R.id.image_product);
        holder.mBrandNameText = (TextView)view.findViewById(R.id.text_product_brand_name);
        holder.mProductNameText = (TextView)view.findViewById(R.id.text_product_name);
        holder.mProductPriceText = (TextView)view.findViewById(R.id.text_product_price);
        holder.mProductOriginPriceText = (TextView)view.findViewById(R.id.text_product_original_price);
        holder.mTagsLayout = (LinearLayout)view.findViewById(R.id.layout_tags);
        holder.mTagContainerView = (BeautyGroupTagsView)view.findViewById(R.id.layout_tags_container);
        holder.mCommentsLayout = (LinearLayout)view.findViewById(R.id.layout_comments);
        holder.mCommentsNumText = (TextView)view.findViewById(R.id.text_comments_num);
        holder.mCommentText1 = (TextView)view.findViewById(R.id.text_comment_1);
        holder.mCommentText2 = (TextView)view.findViewById(R.id.text_comment_2);
        holder.mCommentText3 = (TextView)view.findViewById(R.id.text_comment_3);
        holder.mAddCommentText = (TextView)view.findViewById(R.id.tv_add_comment);
        holder.mLikeLayout = (LinearLayout)view.findViewById(R.id.layout_praise);
        holder.mLikeImage = (ImageView)view.findViewById(R.id.img_is_praise);
        holder.mLikeNumText = (TextView)view.findViewById(R.id.tv_praise_count);
        holder.mCollectLayout = (LinearLayout)view.findViewById(R.id.layout_collect);
        holder.mCollectImage = (ImageView)view.findViewById(R.id.image_collect);
        holder.mCollectNumText = (TextView)view.findViewById(R.id.text_collect_num);        
        holder.mShareLayout = (LinearLayout)view.findViewById(R.id.layout_share);
        // The pager draws its pages with ScalePageTransformer, and the true argument asks
        // ViewPager to draw the pages in reverse order.
        holder.mProductViewPager.setPageTransformer(true, new ScalePageTransformer(mContext));

        // 寻找能够拖动商品的区域，扩大拖动区域
        holder.mPageContainerLayout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch means the user is moving the pager, so the flag is cleared and the next
                // page selection seeks the video.
                isAutoChangeProduct = false;
                // Returning the pager's own result lets the container consume the gesture whenever
                // the pager handles it.
                return holder.mProductViewPager.dispatchTouchEvent(event);
            }
        });
       
        holder.mProductViewPager.setOnItemClickListener(new ClipViewPager.OnItemClickListener() {
            
            @Override
            public void itemClick(int position) {
                isAutoChangeProduct = false;
                // Tapping a side page scrolls to it, which fires onPageSelected and then
                // changeVideo. Tapping the current page fires no page change, so changeVideo is
                // called directly to seek to that product again.
                if(holder.mProductViewPager.getCurrentItem()!=position)
                {
                    holder.mProductViewPager.setCurrentItem(position);
                }
                else
                {
                    changeVideo(holder,position);
                }

            }
        });

        // Example: a 1080 px wide window gives (9/16) * 1080 = 607.5, which the cast truncates to
        // 607 px of height.
        int deviceW = GlobalInfo.getInstance().loadDeviceWindowSize().x;
        int imageHeight = (int)((9.0f / 16.0f) * deviceW);
        WidgetController.setViewSize(holder.mVideoLayout, deviceW, imageHeight);
        holder.mProductViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The click event is reported only for the two fragment types checked below; in
                // any other fragment changeVideo still runs, but nothing is reported.
                StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");

                if(mFragment!=null)
                {
                    if(mFragment instanceof BeautyGroupCourseFragment)
                    {
                        data.appendParam("Click" , "美妆圈教程－关联商品跳转");
                        StatisticsDataHelper.getInstance().report(data);
                    }
                    else if(mFragment instanceof BeautyGroupFollowFragment)
                    {
                        data.appendParam("Click" , "美妆圈关注－关联商品跳转");
                        StatisticsDataHelper.getInstance().report(data);
                    }
                }
                changeVideo(holder,position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter starts empty and is attached to the pager only in updateData, once a
        // VideoItem with products is bound.
        holder.productAdapter = new VideoProductAdapter(mContext, new ArrayList<VideoProductItem>());
        view.setTag(holder);
        // Each new row overwrites this, so the guide attaches to the pager of the last inflated
        // row.
        mShowVideoGuideView =  holder.mProductViewPager;
        return view;
    }
    private ShowNewGuide mShowNewGuide = null;
    /**
     * Shows the video guide at most once. After the guide is shown, the preference is set to "1",
     * and any later call returns at the first check.
     */
    public synchronized void startShowGuide()
    {
        String value = GlobalInfo.getSharePreference(mContext,"beauty_group_new_video_guide");
        if(value!=null&&"1".equals(value))
        {
            return;
        }
        // No row has been created yet, so there is no pager to anchor the guide on.
        if(mShowVideoGuideView==null)
            return;

        // Old anchors are cleared so the guide highlights only the current pager.
        mShowNewGuide.removeAllViews();
        mShowNewGuide.addView(mShowVideoGuideView, R.drawable.xszd_new_video, new Point(1242, 1156), new Point(-1242 / 2,-1100/2));
        mShowNewGuide.show(mShowVideoGuideView.getRootView());
        GlobalInfo.setSharePreference(mContext,"beauty_group_new_video_guide","1");
    }
    private void changeVideo(ViewHolder holder,int position)
    {
        // The product list is read back from the pager's adapter, so position must index the list
        // that updateData last set.
        VideoProductAdapter videoProductAdapter = (VideoProductAdapter)holder.mProductViewPager.getAdapter();
        VideoProductItem videoProductItem = videoProductAdapter.getData().get(position);
        setProductShow(holder, videoProductItem);
        // The VideoItem was stored in the pager's tag by updateData, and its isVideoShow decides
        // whether the player is touched at all.
        VideoItem videoItem  = (VideoItem)holder.mProductViewPager.getTag();
        // The focus is recorded before the flag check, so later binds reselect this page even when
        // the pager moved by code.
        mFocusPosition = position;
        // A page change made by setProductPageByCode only updates the product panel; it consumes
        // the flag here and never seeks, so the video is not pulled back to the time it just
        // reached.
        if(isAutoChangeProduct)
        {
            isAutoChangeProduct = false;
        }
        else
        {
            if(videoItem.isVideoShow) //视频播放中
            {
                 final VDVideoViewController controller = VDVideoViewController.getInstance(mContext);
                 if(controller!=null)
                 {
                     // The first product seeks to the start only. Any other product seeks to its
                     // time in seconds times 1000 ms, so a product at 45 s seeks to 45000.
                     if(position == 0)
                     {
                         controller.seekTo(0L);
                     }
                     else
                     {
                         controller.seekTo(videoProductItem.mDisplayTimeInVideo*1000L);
                         controller.resume();         //重置状态机
                         controller.start();          //开始播放
                         controller.notifyPlayStateChanged();
                     }
                     // When the controller reports status 7 after the seek, playback is resumed
                     // and started again; this check also covers position 0.
                     if(controller.getPlayerStatus()==7)
                     {
                         controller.resume();         //重置状态机
                         controller.start();          //开始播放
                         controller.notifyPlayStateChanged();
                     }
                 }
            }
        }
    }
    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
        ViewHolder holder = (ViewHolder)view.getTag();
        final VideoItem videoItem = (VideoItem)data;
        // The cover loads at the cached 16:9 size, the same size createItemView gave the video
        // area.
        ImageLoaderUtils.loadImage(videoItem.mImageUrl, holder.mVideoImage, getImageSize(),mImageOptions);
        if(!TextUtils.isEmpty(videoItem.mVideoName)){
            holder.mVideoNameBottomText.setVisibility(View.VISIBLE);
            holder.mVideoNameBottomText.setText(videoItem.mVideoName);
        }else{
            holder.mVideoNameBottomText.setVisibility(View.GONE);
        }
        // The playing state is applied after the name check, so its visibility settings are the
        // ones that stand: a playing row hides the cover, play button and name, and any other row
        // shows all three.
        if(videoItem.isVideoShow)
        {
            holder.mVideoNameBottomText.setVisibility(View.GONE);
            holder.mVideoImage.setVisibility(View.GONE);
            holder.mPlayImage.setVisibility(View.GONE);
        }
        else
        {
            holder.mVideoNameBottomText.setVisibility(View.VISIBLE);
            holder.mVideoImage.setVisibility(View.VISIBLE);
            holder.mPlayImage.setVisibility(View.VISIBLE );
        }
        // The listener captures this row's video frame, pager and list position; a new one
        // replaces it on every bind, so a recycled view always plays the item it now shows.
        holder.mVideoImage.setOnClickListener(new OnPlayClickListener(holder.mVideoViewLayout,holder.mProductViewPager
                ,videoItem.mVideoName,videoItem.mVideoUrl,position));
        // A post with no products hides both the pager area and the product panel, and the pager
        // is left as it was.
        if(videoItem.mVideoProductItems != null && videoItem.mVideoProductItems.size() > 0){
        	holder.mPageContainerLayout.setVisibility(View.VISIBLE);
        	holder.mProductLayout.setVisibility(View.VISIBLE);
        	// While the list is not scrolling, the pager is always rebuilt for this item. While it
        	// scrolls, the pager is rebuilt only when the holder already shows the same post.
        	if(!isListScrolling())
        	{
            	// A limit equal to the product count keeps every product page alive, so swiping
            	// never reinflates them.
            	holder.mProductViewPager.setOffscreenPageLimit(videoItem.mVideoProductItems.size());
                holder.productAdapter.setData(videoItem.mVideoProductItems);

                holder.mProductViewPager.setAdapter(holder.productAdapter);
                int selectPosition = 0;
                // Only the playing row keeps the shared focus index, and every other row starts on
                // its first product.
                if(videoItem.isVideoShow)
                {
                    selectPosition = mFocusPosition;
                }
                else
                {
                    selectPosition = 0;
                }
                VideoProductItem videoProductItem = videoItem.mVideoProductItems.get(selectPosition);
                // The panel is filled directly, because moving the pager by code below may not
                // fire a page change, for example when the pager is already on that page.
                setProductShow(holder, videoProductItem);
                setProductPageByCode(holder.mProductViewPager, selectPosition);
                // The tag is read by changeVideo and by the scrolling branch below to tell whether
                // this holder still shows the same post.
                holder.mProductViewPager.setTag(videoItem);
        	}
        	else
        	{
        	    VideoItem oldVideoItem  = (VideoItem)holder.mProductViewPager.getTag();
        	    // Post ids are compared by value, so a row rebound to the same post during a fling
        	    // still gets its full pager.
        	    if(oldVideoItem!=null&&oldVideoItem.mId==videoItem.mId)
        	    {
                    holder.mProductViewPager.setOffscreenPageLimit(videoItem.mVideoProductItems.size());
                    holder.productAdapter.setData(videoItem.mVideoProductItems);

                    holder.mProductViewPager.setAdapter(holder.productAdapter);
                    int selectPosition = 0;
                    if(videoItem.isVideoShow)
                    {
                        selectPosition = mFocusPosition;
                    }
                    else
                    {
                        selectPosition = 0;
                    }
                    VideoProductItem videoProductItem = videoItem.mVideoProductItems.get(selectPosition);
                    setProductShow(holder, videoProductItem);
                    setProductPageByCode(holder.mProductViewPager, selectPosition);
        	    }
        	    else
        	    {
        	        // A recycled row that showed a different post is left with no pages and an
        	        // empty product panel until it is bound again while the list is idle.
        	        holder.mProductViewPager.setAdapter(null);
        	        setProductShow(holder, null);
        	    }
        	}
        }else{
        	holder.mPageContainerLayout.setVisibility(View.GONE);
        	holder.mProductLayout.setVisibility(View.GONE);
        }
        
        // These four run on every bind whether or not the post has products, so each row's
        // comments, tags, like and collect state always match the bound item.
        setCommentsShow(holder, videoItem);
        setTagsShow(holder, videoItem);
        setLikeShow(holder, videoItem);
        setCollectShow(holder, videoItem);
        
        // Only the course fragment reports the course event; every other fragment type, including
        // a choice list, reports the follow event name.
        holder.mShareLayout.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics(mFragment instanceof BeautyGroupCourseFragment?"美妆圈教程－分享":"美妆圈关注－分享"){
        	@Override
			public void onClick(View v) {
				super.onClick(v);
				BeautyGroupChoiceCommentItemViewTypeHelper.requestShareContent(mContext, String.valueOf(videoItem.mId));
				}
        });
        // A tap anywhere else on the row opens the post's detail page, keyed by the post id as a
        // string.
        view.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics(mFragment instanceof BeautyGroupCourseFragment?"美妆圈教程－跳转到视频详情":"美妆圈关注－跳转到视频详情"){
        	@Override
			public void onClick(View v) {
				super.onClick(v);
				UIHelper.goToVideoDetail(mContext, String.valueOf(videoItem.mId));
			}
        });
    }
    /**
     * Reads the static scroll flag of whichever of the three list fragments hosts this helper. Any
     * other host returns false, so its rows are always fully rebuilt.
     */
    private boolean isListScrolling()
    {
    	boolean isScrolling = false;
    	if(mFragment instanceof BeautyGroupChoiceFragment){
    		isScrolling = BeautyGroupChoiceFragment.mIsListScrolling;
    	}else if(mFragment instanceof BeautyGroupFollowFragment){
    		isScrolling = BeautyGroupFollowFragment.mIsListScrolling;
    	}else if(mFragment instanceof BeautyGroupCourseFragment){
    		isScrolling = BeautyGroupCourseFragment.mIsListScrolling;
    	}
    	return isScrolling;
    }
    private Point getImageSize(){
        // Computed once from the window width; example: 720 px wide gives a 720 by 405 point.
        if(mImageSize == null){
            int deviceW = GlobalInfo.getInstance().loadDeviceWindowSize().x;
            int imageHeight = (int)((9.0f / 16.0f) * deviceW);
            mImageSize = new Point(deviceW, imageHeight);
        }
        return mImageSize;
    }
    private Point mProductImageSize;
    private Point getProductImageSize()
    {
        // A square of 124 dp, converted to pixels once and reused for every product thumbnail.
        if(mProductImageSize==null)
        {
            int size = GlobalInfo.getInstance().dip2px(124.0f);
            mProductImageSize = new Point(size,size);
        }
        return mProductImageSize;
    }
    
    private void autoChangeProduct(ClipViewPager productViewPager,long current,int position)
    {
        // The position refers to the list as it stands when the progress callback runs, so the
        // bounds and type check guard against a list that has changed since the click.
        List<ItemViewTypeHelperManager.ItemViewData> datas = mBaseAdapter.getListData();
        if(position<datas.size()&&datas.get(position) instanceof VideoItem)
        {
            // The player reports milliseconds, and HALF_UP rounds to whole seconds: 12600 ms gives
            // 12.6 and then 13; 12499 ms gives 12.499 and then 12.
            timeBigDecimal = new BigDecimal(current/1000.0f);
            int curTime = timeBigDecimal.setScale(0,RoundingMode.HALF_UP).intValue();
            // Matching is exact to the rounded second, so the pager moves only on an update whose
            // second equals a product's display time; the first matching product wins.
            if(curTime!=0)
            {
                VideoItem videoItem = (VideoItem)datas.get(position);
                List<VideoProductItem> videoProductItems =  videoItem.mVideoProductItems;
                for(int i =0;i<videoProductItems.size();i++)
                {
                    VideoProductItem videoProductItem = videoProductItems.get(i);
                    if(curTime==videoProductItem.mDisplayTimeInVideo)
                    {
                        // A match on the first product does not move the pager here; the first
                        // page is selected only by the zero-second branch below.
                        if(i!=0)
                        {
                            setProductPageByCode(productViewPager, i);
                        }
                        break;
                    }
                }
            
            }
            else
            {
                // At second 0 (the first 499 ms) the pager returns to the first product.
                setProductPageByCode(productViewPager, 0);
            }
        }
    }

    /**
     * Moves the product pager by code. The flag is raised only when the page really changes, so
     * that the changeVideo call it makes consumes it instead of seeking; a pager already on that
     * page calls nothing, and a raised flag would swallow the user's next swipe.
     */
    private static void setProductPageByCode(ViewPager pager, int item) {
        // Example: a pager on page 2 asked for page 2 does nothing; asked for page 3, it raises
        // the flag and moves, and changeVideo then clears the flag.
        if (pager.getCurrentItem() != item) {
            isAutoChangeProduct = true;
            pager.setCurrentItem(item);
        }
    }
    /**
     * A null item blanks the product panel; otherwise it fills the image, brand, brief and price
     * and rebinds the tap target to this product.
     */
    private void setProductShow(ViewHolder holder,final VideoProductItem productItem){
        if(productItem != null){
            // Product images load as rounded squares at 124 dp, with white as the placeholder
            // colour and a corner value of 25.
            ImageLoaderUtils.loadImage(productItem.mImageUrl, holder.mProductImage, getProductImageSize(), ImageLoaderUtils.initRoundedOptions(R.color.white,25));
            holder.mBrandNameText.setText(productItem.mBrandName);
            holder.mProductNameText.setText(productItem.mBrief);
            // The price is multiplied by 100 before it goes to the shared money formatter, which
            // builds the displayed text.
            holder.mProductPriceText.setText(Utility.getInstance().getMoneyIntegerFormatText(productItem.mPrice*100));
            holder.mProductLayout.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics(mFragment instanceof BeautyGroupCourseFragment?"美妆圈教程－跳转到商品详情":"美妆圈关注－跳转到商品详情"){
            	@Override
    			public void onClick(View v) {
    				super.onClick(v);
    				// The product's id and CPS info are passed to the product detail screen.
    				UIHelper.goToProductDetail(mContext, String.valueOf(productItem.mProductId),productItem.mCPSInfo);
    			}
            });
        }else{
            holder.mProductImage.setImageResource(R.color.white);
            holder.mBrandNameText.setText("");
            holder.mProductNameText.setText("");
            holder.mProductPriceText.setText("");
            holder.mProductOriginPriceText.setText("");
        }
    }
    private void setCommentsShow(ViewHolder holder,final VideoItem videoItem){
        // The count text shows mCommentNum, not the list size, so a post can show "N comments"
        // with only up to three previews.
        if(videoItem.mCommentItems != null && videoItem.mCommentItems.size() > 0){
            holder.mCommentsLayout.setVisibility(View.VISIBLE);
            holder.mCommentsNumText.setText(String.format(mContext.getString(R.string.beauty_group_comments_num_tip), videoItem.mCommentNum));
            // One or two previews hide the unused text views; three or more show only the first
            // three, as "name：content".
            if(videoItem.mCommentItems.size() == 1){
                holder.mCommentText1.setText(videoItem.mCommentItems.get(0).mPosterName+"："+ videoItem.mCommentItems.get(0).mContent);
                holder.mCommentText1.setVisibility(View.VISIBLE);
                holder.mCommentText2.setVisibility(View.GONE);
                holder.mCommentText3.setVisibility(View.GONE);
            }else if(videoItem.mCommentItems.size() == 2){
                holder.mCommentText1.setText(videoItem.mCommentItems.get(0).mPosterName+"："+ videoItem.mCommentItems.get(0).mContent);
                holder.mCommentText2.setText(videoItem.mCommentItems.get(1).mPosterName+"："+ videoItem.mCommentItems.get(1).mContent);
                holder.mCommentText1.setVisibility(View.VISIBLE);
                holder.mCommentText2.setVisibility(View.VISIBLE);
                holder.mCommentText3.setVisibility(View.GONE);
            }else{
                holder.mCommentText1.setText(videoItem.mCommentItems.get(0).mPosterName+"："+ videoItem.mCommentItems.get(0).mContent);
                holder.mCommentText2.setText(videoItem.mCommentItems.get(1).mPosterName+"："+ videoItem.mCommentItems.get(1).mContent);
                holder.mCommentText3.setText(videoItem.mCommentItems.get(2).mPosterName+"："+ videoItem.mCommentItems.get(2).mContent);
                holder.mCommentText1.setVisibility(View.VISIBLE);
                holder.mCommentText2.setVisibility(View.VISIBLE);
                holder.mCommentText3.setVisibility(View.VISIBLE);
            }
            // Tapping the comment block opens the same video detail page as tapping the row.
            holder.mCommentsLayout.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics(mFragment instanceof BeautyGroupCourseFragment?"美妆圈教程－跳转到视频详情":"美妆圈关注－跳转到视频详情"){
            	@Override
    			public void onClick(View v) {
    				super.onClick(v);
    				UIHelper.goToVideoDetail(mContext, String.valueOf(videoItem.mId));

    			}
            });
        }else{
            holder.mCommentsLayout.setVisibility(View.GONE);
        }
        // The add-comment listener is set even when the comment block is hidden, and it acts only
        // in a BeautyGroupListBaseFragment, passing the author id, post id and author name.
        holder.mAddCommentText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mFragment instanceof BeautyGroupListBaseFragment)
                {
                    ((BeautyGroupListBaseFragment)mFragment).addCommentButtonClick(videoItem.userId,videoItem.mId,videoItem.userName);
                }
            }
        });
    }
    private void setTagsShow(ViewHolder holder,final VideoItem videoItem){
        // Tags follow the same rule as the product pager: while the list scrolls, a holder that
        // showed a different post has its tags emptied instead of rebuilt.
        if(videoItem.mVideoTagItems != null && videoItem.mVideoTagItems.size() > 0){
            holder.mTagsLayout.setVisibility(View.VISIBLE);
            if(!isListScrolling())
            {
            	holder.mTagContainerView.setTags(videoItem.mVideoTagItems);
            	// The tag view's tag records which post it shows, for the id check during
            	// scrolling.
            	holder.mTagContainerView.setTag(videoItem);
            }
            else
            {
                VideoItem oldVideoItem  = (VideoItem)holder.mTagContainerView.getTag();
                if(oldVideoItem!=null&&oldVideoItem.mId==videoItem.mId)
                {
                	holder.mTagContainerView.setTags(videoItem.mVideoTagItems);
                }
                else
                {
                	holder.mTagContainerView.setEmptyData();
                }
            }
            
            holder.mTagContainerView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                
                @Override
                public void onTagClick(int position, TagCloudView.TagItem item) {
                    
                    // A tag tap opens the list of videos for that tag's name; reporting follows
                    // and is done only for the course and follow fragments.
                    UIHelper.goToVideoTagFragment(mContext, item.mName);
                    
                    StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
                    if(mFragment!=null)
                    {
                    	if(mFragment instanceof BeautyGroupCourseFragment)
                    	{
                    		data.appendParam("Click" , "美妆圈教程－跳转到视频标签列表");
                    		StatisticsDataHelper.getInstance().report(data);
                    	}else if(mFragment instanceof BeautyGroupFollowFragment){
                    		data.appendParam("Click" , "美妆圈关注－跳转到视频标签列表");
                    		StatisticsDataHelper.getInstance().report(data);
                    	}
                    }
                    
                }
            });
        }else{
            holder.mTagsLayout.setVisibility(View.GONE);
        }
    }
    private void setLikeShow(final ViewHolder holder,final VideoItem videoItem){
        // The icon and count show the item's stored state, and postPraise updates both after the
        // server confirms a change.
        if(videoItem.mIsLike){
            holder.mLikeImage.setImageResource(R.drawable.bottom_praise);
        }else{
            holder.mLikeImage.setImageResource(R.drawable.bottom_unpraise);
        }
        holder.mLikeNumText.setText(""+videoItem.mLikeCount);
        holder.mLikeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mIsLike changes only in postPraise's response callback, so the event chosen
                // below comes from the state at the time of the tap: a liked post reports the
                // cancel event, an unliked one the like event.
                postPraise(holder,videoItem);
                if(videoItem.mIsLike)
                {
                    StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
                    data.appendParam("Click" , mFragment instanceof BeautyGroupCourseFragment?"美妆圈教程－取消点赞":"美妆圈关注－取消点赞");
                    StatisticsDataHelper.getInstance().report(data);
                }
                else
                {
                    StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
                    data.appendParam("Click" , mFragment instanceof BeautyGroupCourseFragment?"美妆圈教程－点赞":"美妆圈关注－点赞");
                    StatisticsDataHelper.getInstance().report(data);
                }
            }
        });
    }
    private void setCollectShow(final ViewHolder holder,final VideoItem videoItem){
        // The count and icon come from the item; changeCollectStatus updates both after a
        // confirmed change.
        holder.mCollectNumText.setText(String.valueOf(videoItem.mCollectNum));
        if(videoItem.mIsCollect){
            holder.mCollectImage.setImageResource(R.drawable.beauty_group_collect);
        }else{
            holder.mCollectImage.setImageResource(R.drawable.beauty_group_not_collect);
        }
        holder.mCollectLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uncollecting goes through a plain JSON response listener. Collecting goes
                // through postCollect with an album callback, which flips the state only on its
                // onSuccess.
                if(videoItem.mIsCollect){
                    BeautyGroupChoiceCommentItemViewTypeHelper.postCancelCollect(String.valueOf(videoItem.mId),videoItem.mShowType,new CollectSuccessListener(holder, videoItem));
                    StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
                    data.appendParam("Click" , mFragment instanceof BeautyGroupCourseFragment?"美妆圈教程－取消收藏":"美妆圈关注－取消收藏");
                    StatisticsDataHelper.getInstance().report(data);    
                }else{
                    BeautyGroupChoiceCommentItemViewTypeHelper.postCollect(mContext, String.valueOf(videoItem.mId),videoItem.mShowType,videoItem.mImageUrl,new JoinAlbumSuccess(holder, videoItem));
                    StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
                    data.appendParam("Click" ,mFragment instanceof BeautyGroupCourseFragment?"美妆圈教程－收藏":"美妆圈关注－收藏");
                    StatisticsDataHelper.getInstance().report(data);
                }
            }
        });
    }
    private void postPraise(final ViewHolder holder,final VideoItem videoItem){
        // The request asks for the opposite of the current state: a liked post with id 42 by user
        // 7 builds "beauty/post/like?postId=42&postUserId=7&likeStatus=0", and an unliked one
        // sends likeStatus=1.
        String url = "beauty/post/like?postId=" + videoItem.mId + "&postUserId=" + videoItem.userId;
        String likeStatus = videoItem.mIsLike?"0":"1";
        url+="&likeStatus="+likeStatus;
        // The loading dialog shown here is dismissed in the response callback; null is passed as
        // the error listener.
        InformationBox.getInstance().showLoadingDialog(mContext);
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                InformationBox.getInstance().dismissLoadingDialog();
                BaseCommDataParser baseParser = new BaseCommDataParser();
                // A parse result other than 0 shows the server message and leaves the like state
                // unchanged.
                if (baseParser.parse(result) != 0) {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
                }
                else
                {
                    PostDetailFragment.ScaleAnimation(holder.mLikeImage);
                    // The count moves in the direction of the change before the flag flips: a
                    // liked post at 5 drops to 4 and becomes unliked.
                    if(videoItem.mIsLike)
                    {
                        videoItem.mLikeCount--;
                        holder.mLikeImage.setImageResource(R.drawable.bottom_unpraise);
                    }
                    else
                    {
                        videoItem.mLikeCount++;
                        holder.mLikeImage.setImageResource(R.drawable.bottom_praise);
                        // Only a new like may bring up the no-photo tip; unliking never does.
                        PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler.getInstance().popupIfNeeded(mContext);
                    }
                    videoItem.mIsLike = !videoItem.mIsLike;
                    holder.mLikeNumText.setText(""+videoItem.mLikeCount);
                }
            }
        }, null);
    }

    /**
     * Response for an uncollect request: a parse result of 0 flips the collect state on the
     * captured holder and item, and anything else shows the server message.
     */
    public class CollectSuccessListener implements Response.Listener<JSONObject>{
        private VideoItem content;
        private ViewHolder holder;
        public CollectSuccessListener(ViewHolder holder,VideoItem content){
            this.content = content;
            this.holder = holder;
        }
        @Override
        public void onResponse(JSONObject result) {
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser baseParser = new BaseCommDataParser();
            if (baseParser.parse(result) != 0) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
            }
            else
            {
                changeCollectStatus(content, holder);
            }
        }
    }

    /**
     * Callback for a collect request, run when the post is added to an album; it flips the state
     * the same way without parsing a response.
     */
    private class JoinAlbumSuccess implements AddAlbumFragment.OnJoinAlbumSuccessCallback {
        private VideoItem content;
        private ViewHolder holder;
        public JoinAlbumSuccess(ViewHolder holder,VideoItem content){
            this.content = content;
            this.holder = holder;
        }

        @Override
        public void onSuccess() {
            changeCollectStatus(content, holder);
        }
    }

    /**
     * Flips based on the state before the change: an uncollected post with 10 collects becomes
     * collected with 11 and plays the scale animation, and a collected one drops by one without
     * animation.
     */
    private void changeCollectStatus(VideoItem content, ViewHolder holder){
        if(!content.mIsCollect){
            content.mCollectNum++;
            holder.mCollectImage.setImageResource(R.drawable.beauty_group_collect);
            BeautyGroupChoiceCommentItemViewTypeHelper.collectScaleAnimation(holder.mCollectImage);
        }else{
            holder.mCollectImage.setImageResource(R.drawable.beauty_group_not_collect);
            content.mCollectNum--;
        }
        content.mIsCollect = !content.mIsCollect;
        holder.mCollectNumText.setText(String.valueOf(content.mCollectNum));
    }
    /**
     * Views of one row, looked up once in createItemView and stored in the row view's tag.
     */
    private class ViewHolder{
        private RelativeLayout mVideoLayout;
        private FrameLayout mVideoViewLayout;
        private ImageView mVideoImage;
        private ImageView mPlayImage;
        private TextView mVideoNameBottomText;
        private CourseProductPageLayout mPageContainerLayout;
        private VideoProductAdapter productAdapter;
        private ClipViewPager mProductViewPager;
        private LinearLayout mProductLayout;
        private ImageView mProductImage;
        private TextView mBrandNameText;
        private TextView mProductNameText;
        private TextView mProductPriceText;
        private TextView mProductOriginPriceText;
        private LinearLayout mTagsLayout;
        private BeautyGroupTagsView mTagContainerView;
        private LinearLayout mCommentsLayout;
        private TextView mCommentsNumText;
        private TextView mCommentText1;
        private TextView mCommentText2;
        private TextView mCommentText3;
        private TextView mAddCommentText;
        private LinearLayout mLikeLayout;
        private ImageView mLikeImage;
        private TextView mLikeNumText;
        private LinearLayout mCollectLayout;
        private ImageView mCollectImage;
        private TextView mCollectNumText;
        private LinearLayout mShareLayout;
    }
    /**
     * Data for one row. isVideoShow is true for the row that holds the player: each play click
     * clears it on every VideoItem in the list, then sets it on the clicked one.
     */
    public static class VideoItem extends ItemViewTypeHelperManager.ItemViewData{
        public int mId;
        public int userId;
        public String userName;
        public int mVideoId;
        public String mVideoUrl;
        public String mVideoName;
        public String mImageUrl;
        public String mShowType;
        public int mImageWidth;
        public int mImageHeight;
        /**
         * Product list for the pager; each product's display time is in seconds, and changeVideo
         * converts it to milliseconds for seeking.
         */
        public List<VideoProductItem> mVideoProductItems;
        public List<TagCloudView.TagItem> mVideoTagItems;
        public boolean isVideoShow = false;
        public List<CommentDetailReplyContentItemViewTypeHelper.CommentReplyItem> mCommentItems;
        public int mCommentNum;
        public boolean mIsLike;
        public int mLikeCount;
        public boolean mIsCollect;
        public int mCollectNum;
        public int mFocusPosition = 0;
    }
    public static class VideoProductItem extends ProductItemBaseViewTypeHelper.ProductInfoItemData{
        /**
         * Second in the video at which this product appears; matched against the rounded player
         * position and shown as m:ss on the pager page.
         */
        public int mDisplayTimeInVideo;
        public String mBrandName;
        public CommentDetailProductItemViewTypeHelper.CPSInfo mCPSInfo = null;
    }
    /**
     * Pager adapter for the product thumbnails. setData replaces the list reference rather than
     * copying it, and notifies the pager.
     */
    public static class VideoProductAdapter extends RecyclingPagerAdapter {
        private LayoutInflater mInflater;
        private List<VideoProductItem> mProductItems;
        private Point imageSize;
        private DecimalFormat df;

        public VideoProductAdapter(Context context, List<VideoProductItem> productItems) {
            mInflater = LayoutInflater.from(context);
            mProductItems = productItems;
            // The "00" pattern pads seconds to two digits.
            df = new DecimalFormat("00");
        }
        public void setData(List<VideoProductItem> productItems){
            mProductItems = productItems;
            notifyDataSetChanged();
        }
        public List<VideoProductItem> getData() {
            return mProductItems;
        }
        @Override
        public int getCount() {
            return mProductItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder = null;
            if(convertView==null)
            {
                // Each page is inflated once and then reused through its ViewHolder in the view's
                // tag.
                convertView = mInflater.inflate(R.layout.video_product_item, null);
                holder = new ViewHolder();
                holder.mProductLayout = (RelativeLayout)convertView.findViewById(R.id.layout_product);
                holder.mProductImage = (ImageView)convertView.findViewById(R.id.image_product);
                holder.mTimeText = (TextView)convertView.findViewById(R.id.text_time);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            VideoProductItem productItem = mProductItems.get(position);
            
            // Thumbnails are requested as round images at a 16 dp square, with a transparent
            // placeholder colour.
            ImageLoaderUtils.loadImage(productItem.mImageUrl, holder.mProductImage, getImageSize(), ImageLoaderUtils.initRoundOptions(R.color.transparent));
            holder.mTimeText.setText(getDisplayTimeInVideo(productItem.mDisplayTimeInVideo));
            return convertView;
        }
        private Point getImageSize(){
            if(imageSize == null){
                int imageWidth = GlobalInfo.getInstance().dip2px(16.0f);
                imageSize = new Point(imageWidth,imageWidth);
            }
            return imageSize;
        }
        private String getDisplayTimeInVideo(int time){
            // Example: 125 s gives minute 2 and second 5, shown as "2:05"; minutes are not wrapped
            // into hours, so 3725 s shows as "62:05".
            int minute = time/60;
            int second = time-minute*60;
            if(df==null)
                df = new DecimalFormat("00");
            return minute+":"+df.format(second);
        }

        private class ViewHolder{
            private RelativeLayout mProductLayout;
            private ImageView mProductImage;
            private TextView mTimeText;
        }
    }

    /**
     * Moves the shared player into this row, starts the video, and links playback progress to this
     * row's product pager.
     */
    private class OnPlayClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics{
        private ViewGroup parent;
        private String title;
        private String url;
        private int position;
        private ClipViewPager mProductViewPager;
        public OnPlayClickListener(ViewGroup parent,ClipViewPager productViewPager,String title,String url,int position){
        	super(mFragment instanceof BeautyGroupCourseFragment?"美妆圈教程－视频播放":"美妆圈关注－视频播放");
            this.parent = parent;
            this.title = title;
            this.url = url;
            this.position = position;
            this.mProductViewPager = productViewPager;
        }
        @Override
        public void onClick(View v) {
        	super.onClick(v);
            // Nothing happens without a video container or a target frame.
            if(mVideoContainer!=null&&parent!=null){
                // A view can have only one parent, so the player container is detached from the
                // row that held it before it is added here.
                if(mVideoContainer.getParent() != null){
                    ((ViewGroup)mVideoContainer.getParent()).removeAllViews();
                }
                parent.addView(mVideoContainer);
                VDVideoInfo info = new VDVideoInfo();
                info.mTitle = title;
                info.mPlayUrl = url;
                VDVideoView videoView = (VDVideoView)mVideoContainer.findViewById(R.id.vv1);
                videoView.open(mContext, info); 
                // The video is opened from this row's title and URL and played from index 0.
                videoView.play(0);
                Intent intent = new Intent();
                // The broadcast names the other list fragment class; a course fragment that is a
                // tag list sends none.
                intent.setAction("UPDATE_BEAUTY_GROUP_LIST_VIDEO_ACTION"); 
                if(mFragment instanceof BeautyGroupCourseFragment){
                	BeautyGroupCourseFragment fragment= (BeautyGroupCourseFragment)mFragment;
                	if(!fragment.isTagFragment()){
                		intent.putExtra("className",BeautyGroupFollowFragment.class.getName());
                    	mContext.sendBroadcast(intent);
                	}
                }else if(mFragment instanceof BeautyGroupFollowFragment){
                	intent.putExtra("className",BeautyGroupCourseFragment.class.getName());
    				mContext.sendBroadcast(intent);
                }
                List<ItemViewTypeHelperManager.ItemViewData> datas = mBaseAdapter.getListData();
                // Only the clicked row keeps isVideoShow set, and the refresh below rebinds every
                // row so the other rows show their covers again.
                for(int i=0;i<datas.size();i++)
                {
                    ItemViewTypeHelperManager.ItemViewData itemviewData = datas.get(i);
                    if(itemviewData instanceof VideoItem)
                    {
                        VideoItem videoItem = (VideoItem)itemviewData;
                        videoItem.isVideoShow = false;
                    }
                }
                if(position<datas.size()&&datas.get(position) instanceof VideoItem)
                {
                    VideoItem videoItem = (VideoItem)datas.get(position); 
                    videoItem.isVideoShow = true;
                    // The focus starts on the first product for the newly playing post.
                    videoItem.mFocusPosition = 0;
                    mFocusPosition = 0;
                }
                mBaseAdapter.notifyDataSetChanged();

                final VDVideoViewController controller = VDVideoViewController.getInstance(mContext);
                if(mProgressListener!=null)
                {
                    // The old listener is removed first, so progress from the new video drives
                    // only this row's pager.
                    controller.removeOnProgressUpdateListener(mProgressListener);
                }
                mProgressListener = new VDVideoViewListeners.OnProgressUpdateListener() {
                    
                    @Override
                    public void onProgressUpdate(long current, long duration) {
                        // Progress is applied only while the controller reports playing; the
                        // listener keeps this row's pager and list position.
                        if(controller.isPlaying())
                        {
                            autoChangeProduct(mProductViewPager,current,position);
                        }
                    }
                    
                    @Override
                    public void onDragProgess(long progress, long duration) {
                    }
                };
                controller.addOnProgressUpdateListener(mProgressListener);
            }
        }
    }
}
