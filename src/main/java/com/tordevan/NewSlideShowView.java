/*
 * A FrameLayout that shows a swipeable pager of product pictures and video thumbnails with a
 * matching row of dots, and can play a video inside the page whose play icon was tapped.
 * initImages stores the item list, recreates the page and dot lists, inflates the layout, builds
 * one page per item, and installs the adapter and listeners. loadImageFromServer then fills each
 * page's ImageView by the same index, so it needs initImages to have run on a list at least as
 * long. mCurrentItem is shared by the dots, the pager and the handler. One video view and its
 * container, set through setVDVideoView, are moved from page to page, and orientation changes
 * switch that view in and out of full screen.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.BounceBackViewPager;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.utils.VDVideoFullModeController;
import com.sina.sinavideo.sdk.utils.VDVideoScreenOrientation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NewSlideShowView extends FrameLayout {

	/**
	 * Told the new index each time a page is selected.
	 */
	private ProductDetailBigImageItemViewTypeHelper.BigImageSlideListener mBigImageSlideListener;

	private int[] mImagesResIds; // 本地图片资源
	public static final int SizeWidth = 640;
	public static final int SizeHeight = 300;

	/**
	 * One holder per item, in the same order as mProductInfoList, so an index into either list
	 * names the same page.
	 */
	protected List<productDetailBigImageView> mImageViewsList;
	protected List<View> mDotViewsList;
	protected ScheduledExecutorService mScheduledExecutorService;

	private VDVideoView mVDVideoView;
	private View mVideoContainer;

	protected BounceBackViewPager mViewPager;
	private ViewGroup mShowDetailLayout;
	private TextView mTvShowMoreText;
	private ImageView mShowMoreImg;

	protected boolean mIsAutoPlay = true;

	protected int mCurrentItem = 0; // ViewPager当前页面的编号

	protected List<ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageTypeData> mProductInfoList = null;

	private View.OnClickListener mImageClickListener = null;

	/**
	 * Set on landscape, cleared on portrait and on detach.
	 */
	private boolean mIsFullVideo = false;

	/**
	 * A snapshot of the page count taken in initUI; the adapter's getCount returns this value
	 * rather than the live list size.
	 */
	private int mPageSize = 0;

	/**
	 * Set once a video has been started, so initUI moves the container back into that video's page
	 * after a rebuild.
	 */
	private boolean mVideoIsClick = false;

	public NewSlideShowView(Context context) {
		this(context, null);
	}

	public NewSlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewSlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBigImageSlideListener(
			ProductDetailBigImageItemViewTypeHelper.BigImageSlideListener bigImageSlideListener) {
		this.mBigImageSlideListener = bigImageSlideListener;
	}

	/**
	 * The container is the view that gets moved into a video page's layout; the video view's tag
	 * carries the index of the page it plays in.
	 */
	public void setVDVideoView(VDVideoView VideoView, View VideoContainer) {
		this.mVideoContainer = VideoContainer;
		this.mVDVideoView = VideoView;
	}

	/**
	 * 动态设置是否自动播放图片
	 * 
	 * @param isAutoPlay
	 */
	public void setAutoPlayState(boolean isAutoPlay) {
		this.mIsAutoPlay = isAutoPlay;
	}

	public void setImageOnClickListener(View.OnClickListener listener) {
		mImageClickListener = listener;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The video is only paused here; nothing in this class resumes it when the window becomes
		// visible again.
		if (visibility == GONE || visibility == INVISIBLE) {
			if (mVDVideoView != null) {
				mVDVideoView.onPause();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Shutting down the executor on detach stops the scheduled task from running after the
		// view leaves the window.
		stopPlay();
		mIsFullVideo = false;
	}

	/**
	 * Movement totals for the current gesture, reset on each ACTION_DOWN and used only by
	 * onInterceptTouchEvent.
	 */
	private float xDistance, yDistance, xLast, yLast;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean isCatch = true;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();

			// Absolute steps are summed, so a gesture that wanders back and forth still counts its
			// full travel in each axis.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// Example: moves of 3 px across and 10 px down give yDistance 10 > xDistance 3, so the
			// parent is let intercept and take the vertical scroll; otherwise, and on every action
			// other than MOVE, it is told not to intercept.
			if (yDistance > xDistance) {
				isCatch = false;
			}
			break;
		}

		ViewGroup parent = (ViewGroup) getParent();
		parent.requestDisallowInterceptTouchEvent(isCatch);
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Returns true when the back press was used to leave full-screen video, so the caller should
	 * not handle it further.
	 */
	public boolean onPressBack() {

		return exitFullScreen();
	}

	/**
	 * 如果视频正在全屏播放，则切回竖屏并返回true。
	 */
	public boolean exitFullScreen() {

		boolean isFullScreen = false;
		// 获取VideoView当前是否全屏播放
		if (VDVideoFullModeController.getInstance().getIsFullScreen()) {
			// Marked as a manual change and the counter cleared before the orientation is forced
			// back to portrait.
			VDVideoFullModeController.getInstance().setIsManual(true);
			VDVideoFullModeController.getInstance().mInHandNum = 0;

			VDVideoScreenOrientation.setPortrait(getContext());
			isFullScreen = true;
		}
		return isFullScreen;
	}

	// 验证视频横竖屏
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		// Orientations other than landscape and portrait leave both the flag and the video view
		// unchanged.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsFullVideo = true;
			if (mVDVideoView != null) {
				mVDVideoView.setIsFullScreen(true);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsFullVideo = false;
			if (mVDVideoView != null) {
				mVDVideoView.setIsFullScreen(false);
			}
		}
	}

	private void startPlay() {
		// Stopping any earlier executor first keeps just one scheduled task per view.
		stopPlay();
		// The task first runs after 30 ms and then every 10000 ms on this executor's own thread.
		mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 图片轮播任务
		mScheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 30, 10000, TimeUnit.MILLISECONDS);
	}

	private void stopPlay() {
		if (mScheduledExecutorService != null) {
			mScheduledExecutorService.shutdown();
		}
	}

	/**
	 * 轮播切换任务（目前不执行任何操作）
	 * 
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
		}
	}

	/**
	 * Equals the 10000 ms period written out in startPlay.
	 */
	protected static final int TIME_INTERVAL = 10 * 1000;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message moves the pager to mCurrentItem, on the thread whose looper the handler
			// was bound to when this view was built.
			mViewPager.setCurrentItem(mCurrentItem);
			Debuger.printfLog(String.format("ViewPager switched view: %d", mCurrentItem));
		}
	};

	public void initImages(List<ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageTypeData> urlList) {
		mProductInfoList = urlList;

		// initData must run before initUI, since initUI and createChildViews add to the lists it
		// creates.
		initData();
		initUI(getContext());

		if (mIsAutoPlay) {
			startPlay();
		}
	}

	protected void initData() {
		mImageViewsList = new ArrayList<NewSlideShowView.productDetailBigImageView>();
		mDotViewsList = new ArrayList<View>();
	}

	/**
	 * The dot container is emptied first, so calling this again does not stack old dots.
	 */
	protected void initDotViews(int count) {
		ViewGroup layoutForDots = (ViewGroup) findViewById(R.id.layout_dots);
		layoutForDots.removeAllViews();
		int width;
		// 圆点个数与图片个数相等
		for (int i = 0; i < count; i++) {
			View dotView = new View(getContext());
			dotView.setBackgroundResource(R.drawable.dot_banner_normal);
			// Each dot is a 6 dp square.
			width = GlobalInfo.getInstance().dip2px(6);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
			// The same variable is reused for a 2.5 dp gap on each side of the dot.
			width = GlobalInfo.getInstance().dip2px(2.5f);
			layoutParams.setMargins(width, 0, width, 0);
			layoutForDots.addView(dotView, layoutParams);
			mDotViewsList.add(dotView);
		}
	}

	private BounceBackViewPager.UpdateBounceListener backViewPagerListener = new BounceBackViewPager.UpdateBounceListener() {

		// Caches the panel's x position the first time it is read as 0.
		int mWidth;

		// The API check needs SDK above 11, the level that added getX.
		@Override
		public void updatePosition(int position, boolean isChange) {
			// 在Android3.0之后才支持使用该方法，否则会exception
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				if (mWidth == 0) {
					mWidth = (int) mShowDetailLayout.getX();
				}

				// A position of 0 clears the padding of the show-more panel.
				if (position == 0) {
					mShowDetailLayout.setPadding(0, 0, 0, 0);
				} else {

					// isChange picks between the release text with icon_jt_2 and the pull text
					// with icon_jt.
					if (isChange) {
						mTvShowMoreText.setText(getContext().getString(R.string.product_detail_release_to_show_more));
						mShowMoreImg.setImageResource(R.drawable.icon_jt_2);
					} else {
						mTvShowMoreText.setText(getContext().getString(R.string.product_detail_pull_to_show_more));
						mShowMoreImg.setImageResource(R.drawable.icon_jt);
					}

					// The right padding is half the given position, for example 80 gives 40.
					mShowDetailLayout.setPadding(0, 0, position / 2, 0);
				}
			}
		}
	};

	protected void initUI(Context context) {

		// Clears any holders left from an earlier build before new pages are added.
		if (mImageViewsList != null) {
			mImageViewsList.clear();
		}
		// Inflating here replaces the whole child tree, so every view looked up below belongs to
		// the fresh layout.
		createChildViews(context);

		// 设置一个监听器，当ViewPaver中的页面改变时调用
		mViewPager = (BounceBackViewPager) findViewById(R.id.BounceviewPager);
		mViewPager.setFocusable(true);
		mPageSize = mImageViewsList.size();

		// The adapter is set on each freshly inflated pager. It reads mPageSize and mImageViewsList
		// directly, so both must be refreshed before the pager requests pages.
		mViewPager.setAdapter(new MyPagerAdapter());
		// A fresh pager starts at page 0; it is brought back to the page the dots show, before the
		// listener is set, so a rebuild does not count as a page change (which pauses the video).
		mViewPager.setCurrentItem(mCurrentItem);

		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// An off-screen limit equal to the item count keeps every page attached rather than
		// destroyed and rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(mProductInfoList.size()); // 确保左右两边页面视图不会被销毁
		mShowDetailLayout = (ViewGroup) findViewById(R.id.showMore);
		mTvShowMoreText = (TextView) findViewById(R.id.showMoreText);
		mShowMoreImg = (ImageView) findViewById(R.id.showMoreImg);
		mViewPager.setUpdateBounceListener(backViewPagerListener);

		// 设置当前页对应的点为选中状态
		this.selectPage(mCurrentItem);

		// Only after a video was started: the tag set in the click handler holds its page index,
		// which is reselected and shown with its thumbnail hidden.
		if (mVDVideoView != null && mVideoIsClick) {
			int position = (Integer) mVDVideoView.getTag();
			this.selectPage(position);
			mViewPager.setCurrentItem(position);
			updateVideoViewList(position);
			// Image pages have no video layout, so the null check below skips them.
			ViewGroup Parent = mImageViewsList.get(position).mVideoLayout;
			View container = getContainer();
			if (container != null && Parent != null) {
				// Every child of the container's old parent is removed, not just the container,
				// before it is added to the page.
				if (container.getParent() != null)
					((ViewGroup) (container.getParent())).removeAllViews();
				Parent.addView(container);
			}
		}
	}

	public static class productDetailBigImageView {
		public View mView;
		public ImageView mProductImage;
		public ViewGroup mVideoLayout;
		public ImageView mPlay;
	}

	protected void createChildViews(Context context) {

		// 导入页面布局
		removeAllViews();
		// attachToRoot is true, so the inflated layout becomes this view's only child.
		LayoutInflater.from(context).inflate(R.layout.new_layout_silde_dots, NewSlideShowView.this, true);

		for (int i = 0; i < mProductInfoList.size(); i++) {

			ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageTypeData data = mProductInfoList.get(i);

			// Type 0 builds an image page; any other type builds a video page with a thumbnail, a
			// video layout and a play icon.
			productDetailBigImageView advertisedImageLayout = new productDetailBigImageView();

			// 类型0为图片，其余为视频
			if (data.mType == 0) {
				// 添加viewPage的view
				advertisedImageLayout.mView = LayoutInflater.from(context).inflate(R.layout.big_image_item,
						NewSlideShowView.this, false);

				// 添加imageview
				advertisedImageLayout.mProductImage = (ImageView) advertisedImageLayout.mView
						.findViewById(R.id.iv_advertisedImage);

				advertisedImageLayout.mProductImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// The click listener is only attached if it was set before the pages were built.
				if (mImageClickListener != null) {
					advertisedImageLayout.mProductImage.setOnClickListener(mImageClickListener);
				}

			} else {
				// 添加viewPage的view
				advertisedImageLayout.mView = LayoutInflater.from(context).inflate(
						R.layout.product_detail_video_item_image, null);

				// 添加imageview
				advertisedImageLayout.mProductImage = ((ImageView) advertisedImageLayout.mView
						.findViewById(R.id.iv_video_thumb));
				advertisedImageLayout.mVideoLayout = ((ViewGroup) advertisedImageLayout.mView
						.findViewById(R.id.video_layout));

				// 添加imageview
				advertisedImageLayout.mPlay = ((ImageView) advertisedImageLayout.mView
						.findViewById(R.id.iv_video_playicon));

				// Each play icon gets its own listener that remembers its page index, video layout
				// and video info.
				VideoClickListener listener = new VideoClickListener();
				listener.setData(advertisedImageLayout.mVideoLayout, data.mVideoInfo, i);
				advertisedImageLayout.mPlay.setOnClickListener(listener);
			}

			mImageViewsList.add(advertisedImageLayout);
		}

		// One dot per page.
		initDotViews(mImageViewsList.size());
	}

	protected View getContainer() {
		return mVideoContainer;
	}

	/**
	 * Only type 2 items are changed: the playing page hides its thumbnail and play icon, and every
	 * other type 2 page shows them. Example: types [0, 2, 2] with position 1 hide page 1's and
	 * show page 2's.
	 */
	private void updateVideoViewList(int position) {
		for (int i = 0; i < mProductInfoList.size(); i++) {
			ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageTypeData data = mProductInfoList.get(i);

			if (data.mType == 2) {
				productDetailBigImageView ViewHelper = mImageViewsList.get(i);

				if (i == position) {
					ViewHelper.mPlay.setVisibility(View.GONE);
					ViewHelper.mProductImage.setVisibility(View.GONE);
				} else {
					ViewHelper.mPlay.setVisibility(View.VISIBLE);
					ViewHelper.mProductImage.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * 
	 * 实现该方法的目的就在于显示当前圆点。 根据不同的position显示相应的点
	 * 
	 */

	public void selectPage(int pos) {
		// A position outside the dot range still updates mCurrentItem but leaves every dot
		// unselected.
		mCurrentItem = pos;
		for (int i = 0; i < mDotViewsList.size(); i++) {
			if (i == pos) { // 选中
				mDotViewsList.get(pos).setBackgroundResource(R.drawable.dot_banner_focused);
			} else { // 未选中
				mDotViewsList.get(i).setBackgroundResource(R.drawable.dot_banner_normal);
			}
		}
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用(拖拽滚动和自动滚动的时候都会触发)
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Fired for both swipes and programmatic changes; setCurrentItem in initUI runs before
		 * this listener is set, so a rebuild does not reach it.
		 */
		@Override
		public void onPageSelected(int pos) {

			mCurrentItem = pos;
			selectPage(mCurrentItem);

			if (mBigImageSlideListener != null) {
				mBigImageSlideListener.updatePosition(mCurrentItem);
			}

			// 切换页面时暂停正在播放的视频
			if (mVDVideoView != null) {
				// A playing video is paused whenever another page is selected.
				if (mVDVideoView.getIsPlaying())
					mVDVideoView.onPause();
			}

		}
	}

	/**
	 * load online image from url
	 * 
	 * @param urlList
	 * @param fragment
	 */
	public void loadImageFromServer(
			List<ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageTypeData> urlList, BaseFragment fragment) {

		// Replaces the item list; the list is expected to match the pages already built.
		mProductInfoList = urlList;

		for (int i = 0; i < mProductInfoList.size(); i++) {
			ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageTypeData item = mProductInfoList.get(i);

			String url = item.getImageUrl();
			productDetailBigImageView layout = mImageViewsList.get(i);
			ImageView view = layout.mProductImage;
			// The item is stored on its ImageView as the tag.
			view.setTag(item);

			loadImages(view, url, fragment);
		}
	}

	private Point mImageSize = null;

	/**
	 * Computed once and cached for the life of this view, so later changes to the window size are
	 * not picked up.
	 */
	private Point getImageSize() {

		if (mImageSize != null) {
			return mImageSize;
		}

		Point winSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		int width = winSize.x;
		// The height keeps the 640 by 300 ratio of the full window width; a width of 1080 gives
		// 300 * 1080 / 640 = 506 with integer division.
		int height = SizeHeight * width / SizeWidth;
		mImageSize = new Point(width, height);

		return mImageSize;
	}

	public void loadImages(ImageView imageView, String url, BaseFragment fragment) {

		// The placeholder image shows until the load finishes or if it fails.
		int defaultImageId = R.drawable.default_product_image_middle;
		ImageLoaderUtils.loadImage(imageView, url, defaultImageId, getImageSize());
		// Padding is cleared so the picture fills its page.
		imageView.setPadding(0, 0, 0, 0);
	}

	/**
	 * 填充ViewPager的页面适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Pages are built ahead of time; the adapter only attaches and detaches them.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViewsList.get(position).mView);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViewsList.get(position).mView);
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return mImageViewsList.get(position).mView;
		}

		@Override
		public int getCount() {
			return mPageSize;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the adapter keeps no state of its own across a save.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Runs the same start-video steps as a Wi-Fi tap, once the user confirms playback on another
	 * network.
	 */
	public class OnConfirmBottonListener implements DialogInterface.OnClickListener {

		private Context mContext = null;
		private VDVideoInfo mInfo;
		private ViewGroup mParent;
		private int mPosition;

		public OnConfirmBottonListener(Context context, ViewGroup parent, VDVideoInfo info, int position) {
			mContext = context;
			mParent = parent;
			mInfo = info;
			mPosition = position;
		}

		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			// Nothing happens when there is no container or the page has no video layout.
			View container = getContainer();
			if (container != null && mParent != null) {
				if (container.getParent() != null)
					((ViewGroup) (container.getParent())).removeAllViews();
				mParent.addView(container);
				// Hides this page's thumbnail and play icon before playback starts.
				updateVideoViewList(mPosition);
				if (mVDVideoView != null) {
					// The flag and tag let initUI put the container back in this page after a
					// rebuild.
					mVideoIsClick = true;
					mVDVideoView.setTag(mPosition);
					mVDVideoView.open(getContext(), mInfo);
					mVDVideoView.play(0);
				}
			}
		}

	}

	/**
	 * One instance per video page, bound to it by setData during createChildViews.
	 */
	private class VideoClickListener implements View.OnClickListener {
		private int mPosition;
		private VDVideoInfo mInfo;
		private ViewGroup mParent;

		public void setData(ViewGroup mVideoLayout, VDVideoInfo info, int position) {
			mParent = mVideoLayout;
			mInfo = info;
			mPosition = position;
		}

		@Override
		public void onClick(View view) {
			// The network type is read on each tap, so the prompt follows the current connection.
			int netType = Utility.getInstance().getNetworkType(getContext());

			// 非WiFi网络(类型1)时先提示用户确认
			if (Utility.NETWORK_WIFI != netType) {
				String content = getContext().getString(R.string.mobile_network_prompt);
				// Cancelling the dialog does nothing; only the positive button starts the video.
				OnConfirmBottonListener btnListener = new OnConfirmBottonListener(getContext(), mParent, mInfo,
						mPosition);
				new AlertDialog.Builder(getContext()).setTitle(GlobalInfo.getInstance().getAppName()).setMessage(content)
						.setNegativeButton(getContext().getString(R.string.app_cancel), null)
						.setPositiveButton(getContext().getString(R.string.app_ok), btnListener).show();
			} else {
				// On Wi-Fi the video starts at once, with the same steps as the confirm listener.
				View container = getContainer();
				if (container != null && mParent != null) {
					if (container.getParent() != null)
						((ViewGroup) (container.getParent())).removeAllViews();
					mParent.addView(container);
					updateVideoViewList(mPosition);
					if (mVDVideoView != null) {
						mVideoIsClick = true;
						mVDVideoView.setTag(mPosition);
						mVDVideoView.open(getContext(), mInfo);
						mVDVideoView.play(0);
					}
				}
			}
		}
	}

}
