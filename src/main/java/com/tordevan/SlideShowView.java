/*
 * A frame layout that shows a fixed set of drawable images in a ViewPager with a row of indicator
 * dots, optionally advancing to the next image on a timer. initImages builds the lists, inflates
 * the layout, creates one ImageView and one dot per image, wires the adapter and page listener,
 * and then starts the timer if auto-play is on. The timer runs on a single background thread that
 * only computes the next index into mCurrentItem and posts a message. The handler then moves the
 * pager, whose page-selected callback recolours the dots, and detaching from the window shuts the
 * timer down.
 */
package com.tordevan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 滚动图片
 * 
 */
public class SlideShowView extends FrameLayout {
	// 放圆点的View的list
	protected List<View> mDotViewsList;
	// 需要展示的ImageView的list
	protected List<View> mImageViewsList;

	// 图片资源id
	private int[] mImagesResIds;

	protected ViewPager mViewPager;

	protected ScheduledExecutorService mScheduledExecutorService;

	/**
	 * Read only in initImages, so setAutoPlayState must be called before it to have any effect.
	 */
	protected boolean mIsAutoPlay = true;

	/**
	 * Written by the timer thread and by selectPage on the UI thread, hence volatile; holds the
	 * index of the page shown or about to be shown.
	 */
	protected volatile int mCurrentItem = 0;

	/**
	 * Milliseconds, used as both the first delay and the period, so the first automatic switch
	 * comes ten seconds after start.
	 */
	protected static final int TIME_INTERVAL = 10 * 1000;

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAutoPlayState(boolean isAutoPlay) {
		mIsAutoPlay = isAutoPlay;
	}

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * <p>
	 * 装载图片，使每次生成的imageview都一样
	 */
	public void initImages() {
		// Order matters: initData creates the lists that createChildViews fills, and initUI must
		// finish before the timer runs because the task locks on mViewPager and reads the image
		// list.
		initData();
		// 初始化UI
		initUI(getContext());
		if (mIsAutoPlay) {
			startPlay();
		}
	}

	/**
	 * 开始轮播图切换
	 */
	private void startPlay() {
		// Shuts down any earlier executor so repeated calls leave only one timer running.
		stopPlay();
		mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		mScheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), TIME_INTERVAL, TIME_INTERVAL, TimeUnit.MILLISECONDS);
	}

	/**
	 * 停止轮播图切换
	 */
	private void stopPlay() {
		if (mScheduledExecutorService != null) {
			// shutdown stops further scheduled runs of the periodic task; a run already in
			// progress may still finish.
			mScheduledExecutorService.shutdown();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopPlay();
		Debuger.printfLog("-------onDetachedFromWindow");
	}

	/**
	 * 定时切换到下一页
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (mViewPager) {
				// Wraps around: with two images the index goes 0, 1, 0, and so on. Only the index
				// changes here; the view is touched through mHandler.
				mCurrentItem = (mCurrentItem + 1) % mImageViewsList.size();
				mHandler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 初始化相关Data
	 */
	protected void initData() {
		// Two entries, so two pages and two dots are created.
		mImagesResIds = new int[] { R.drawable.default_product_image_middle, R.drawable.default_product_image_middle, };
		mImageViewsList = new ArrayList<View>();
		mDotViewsList = new ArrayList<View>();
	}

	/**
	 * 初始化指示圆点
	 */
	protected void initDotViews(int count) {
		// Needs the dots layout to be inflated already, which createChildViews does just before
		// calling this.
		ViewGroup linearLayout = (ViewGroup) findViewById(R.id.layout_dots);
		linearLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			// 加入小圆点视图
			final View view = new View(this.getContext());
			view.setBackgroundResource(R.drawable.shape_dot_gray);
			
			// 6dp dots with 2.5dp on each side, converted to pixels for the current screen
			// density.
			int size = GlobalInfo.getInstance().dip2px(6);
			LinearLayout.LayoutParams pointParam = new LinearLayout.LayoutParams(size, size);
			int margin = GlobalInfo.getInstance().dip2px(2.5f);
			pointParam.setMargins(margin, 0, margin, 0);
			linearLayout.addView(view, pointParam);
			mDotViewsList.add(view);
		}
	}

	/**
	 * 创建子视图
	 */
	protected void createChildViews(Context context) {
		// 加载本身xml layout
		LayoutInflater.from(context).inflate(R.layout.layout_silde_dots, this, true);

		// 加入多张图
		for (int imageID : mImagesResIds) {
			// One ImageView per resource id, kept in order; its list index is the page position
			// the adapter uses.
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(imageID);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageViewsList.add(imageView);
		}
		// 初始化指示圆点布局
		initDotViews(mImageViewsList.size());
	}
	
	/**
	 * 初始化Views等UI
	 */
	protected void initUI(Context context) {
		createChildViews(context);
		// This lookup only works after createChildViews has inflated the layout into this view.
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setFocusable(true);
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// 默认选中第一页
		selectPage(mCurrentItem);
	}

	/**
	 * 切换选中的页面
	 */
	public void selectPage(int pos) {
		// Also called from onPageSelected, so the next timer tick continues from the page the user
		// swiped to.
		mCurrentItem = pos;
		for (int i = 0; i < mDotViewsList.size(); i++) {
			if (i == pos) {
				// Only the dot at pos turns red; if pos is outside the list range every dot stays
				// gray.
				mDotViewsList.get(pos).setBackgroundResource(R.drawable.shape_dot_red);
			} else {
				mDotViewsList.get(i).setBackgroundResource(R.drawable.shape_dot_gray);
			}
		}
	}

	private void destoryBitmaps() {
	}

	/**
	 * 页面切换监听，更新圆点并处理首尾循环
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Despite its name, this flag records whether the last scroll passed through settling, not
		 * the auto-play setting.
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			// The wrap below runs only when idle follows a drag with no settling in between; a
			// normal swipe or an automatic switch settles and sets the flag.
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
				// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
					mViewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (mViewPager.getCurrentItem() == 0 && !isAutoPlay) {
					mViewPager.setCurrentItem(mViewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			selectPage(pos);
		}
	}

	/**
	 * 填充ViewPager的页面适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			// 删除页卡
			((ViewPager) container).removeView(mImageViewsList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			((ViewPager) container).addView(mImageViewsList.get(position));
			// The view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return mImageViewsList.get(position);
		}

		@Override
		public int getCount() {
			// 返回页卡的数量
			return mImageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so the pager does not restore the page position from here.
			return null;
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs on the looper of the thread that built this view, so setCurrentItem is not
			// called from the timer thread.
			mViewPager.setCurrentItem(mCurrentItem);
			Debuger.printfLog(String.format("ViewPager switched view: %d", mCurrentItem));
		};
	};
}
