/*
 * Displays one video's title, text, counts, post time and cover image, with play, pause and stop
 * buttons and a seek bar that drive the shared VideoPlayer singleton. createItemView looks up each
 * row's views once, sizes the cover and the player area to a 16:9 box at device width, and stores
 * a holder as the view's tag. updateData fills those views and puts the row data on each button's
 * tag so ClickEvent can find it. On a player status change, VideoItemOnPlayStatusChangedListener
 * refreshes the adapter so every row is rebound, then sets or clears the screen-on flag.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;
import com.sina.sinavideo.sdk.VDVideoView;

/**
 * 视频详情ItemViewHelper
 * 用于显示视频信息及播放视频
 *
 */
public class VideoDetailVideoItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	public static class PlayVideoItemInfo extends BeautyGroupVideoItemViewTypeHelper.VideoItemInfo {
		public String mVideoUrl = "";
		/**
		 * Cleared when playback of the URL is first requested, which makes the cover invisible
		 * from the next bind on.
		 */
		public boolean mShowVideoPicture = true;
	}
	private View mContainer;
	private class ViewHolder {
		public TextView mBrief;
		public TextView mDetail;
		public TextView mVisitedNumber; //访问量
		public TextView mRepliedNumber; //回复量
		public TextView mCreateTime;
		public ImageView mImage;
		
		private View mBtnPlay;
		private View mBtnPause;
		private View mBtnStop;
		private SeekBar mSkbProgress;
		private SurfaceView mSurfaceView = null;
		private ViewGroup mVDLayout = null;
	}
	
	private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in milliseconds, recomputed on each progress change and used only when
		 * the drag ends.
		 */
		private int mProgress;

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
			if (seekBar != null) {
				VideoPlayer player = VideoPlayer.getInstance();
				if (player != null && player.mMediaPlayer != null){
					// Maps seek bar units to time: with a 120000 ms video, max 100 and progress
					// 25, the target is 120000*25/100 = 30000 ms.
					this.mProgress = player.mMediaPlayer.getDuration() * progress / seekBar.getMax();
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		/**
		 * Seeking waits for the finger to lift, so one drag issues a single seekTo instead of one
		 * per step.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			VideoPlayer player = VideoPlayer.getInstance();
			if (player.mMediaPlayer != null)
				player.mMediaPlayer.seekTo(this.mProgress);
		}

	}
	
	private class ClickEvent implements View.OnClickListener{
		
		public void onClick(View v) {
			// The row's PlayVideoItemInfo comes from the button's tag, set in updateData; a button
			// with no tag yet is ignored.
			PlayVideoItemInfo videoData = (PlayVideoItemInfo)v.getTag();
			if (videoData != null){
				//暂停播放
				if (R.id.btnPause == v.getId()){
					if (VideoPlayer.getInstance().isPlaying())
						VideoPlayer.getInstance().pause();
					else
						VideoPlayer.getInstance().start();
				} else if(R.id.btnPlayUrl == v.getId()) { //播放视频
					String url = videoData.mVideoUrl;
					if (VideoPlayer.getInstance().isPlaying())
						VideoPlayer.getInstance().pause();
					else
					{
						// When not playing, a PAUSED status resumes where playback stopped; any
						// other status (uninited, prepared, ended) loads the URL again.
						if (VideoPlayer.PLAY_STATUS_PAUSED == VideoPlayer.getInstance().getPlayStatus())
							VideoPlayer.getInstance().start();
						else {
							videoData.mShowVideoPicture = false;
							// playUrl only queues preparation; the STARTED status and the listener
							// callback follow from VideoPlayer.onPrepared.
							VideoPlayer.getInstance().playUrl(url);
						}
					}
				}else if (R.id.btnStop == v.getId()){
					VideoPlayer.getInstance().stop();
				}

			}
		}
	}
	
	/**
	 * 继承VideoPlayer.OnPlayStatusChangedListener,当播放状态发生变化时,更新界面
	 */
	public class VideoItemOnPlayStatusChangedListener implements VideoPlayer.OnPlayStatusChangedListener{

		@Override
		public void onChanged(int playStatus) {
			// Rebinding the visible rows lets updateData redraw the play icon and cover visibility
			// from the new status.
			mBaseAdapter.notifyDataSetChanged();
			updateScreenOnStatus();
		}
	}
	private void updateScreenOnStatus() {
		BaseFragment fragment = VideoDetailDataCache.getInstance().getFragment();
		if (fragment != null) {
			Window window = fragment.getActivity().getWindow();
			//如果正在播放,设置屏幕常亮;如果没有播放,则关闭屏幕常亮功能
			boolean isPlaying = VideoPlayer.PLAY_STATUS_STARTED == VideoPlayer.getInstance().getPlayStatus();
			// Only STARTED keeps the screen on; paused, prepared or ended all clear the flag.
			// Nothing happens when the cache holds no fragment.
			if (isPlaying) {
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
	private VDVideoView mVideoView;;
	public VideoDetailVideoItemViewTypeHelper(Context ctx, int layoutId, VDVideoView v, View container) {
		super(ctx, layoutId);
		mVideoView = v;
		mContainer = container;
	}
	
	@Override
	public View createItemView() {
		View v = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mBrief = (TextView)v.findViewById(R.id.tv_title);
		viewHolder.mDetail = (TextView)v.findViewById(R.id.tv_content);
		viewHolder.mVisitedNumber = (TextView)v.findViewById(R.id.tv_visitCount);
		viewHolder.mRepliedNumber = (TextView)v.findViewById(R.id.tv_commentCount);
		viewHolder.mCreateTime = (TextView)v.findViewById(R.id.tv_postTime);
		viewHolder.mImage = (ImageView)v.findViewById(R.id.iv_videoPicture);
		//调整图片大小
		Point imageSize = getImageSize();
		// The cover and the player area in initPlayer get the same computed size.
		WidgetController.setViewSize(viewHolder.mImage, imageSize.x, imageSize.y);
		initPlayer(v, viewHolder);
		v.setTag(viewHolder);
		return v;
	}
	
	private Point mImageSize = null;
	public static final int mVideoWidth = 480;
	public static final int mVideoHeight = 270;
	private Point getImageSize(){
		// Computed once per helper and then reused, so a later change in the device window size is
		// not reflected.
		if (mImageSize != null){
			return mImageSize;
		} else {
			Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
			// Height keeps the 480:270 (16:9) shape at full device width: a 1080-pixel-wide window
			// gives 1080*270/480 = 607 after integer division.
			int h = deviceSize.x * mVideoHeight / mVideoWidth;
			mImageSize = new Point(deviceSize.x, h);
			return mImageSize;
		}
	}
	
	private void initPlayer(View v, ViewHolder viewHolder) {
		//Url Play button
		viewHolder.mBtnPlay = v.findViewById(R.id.btnPlayUrl);
		// Each button gets its own ClickEvent, which tells the actions apart by view id.
		viewHolder.mBtnPlay.setOnClickListener(new ClickEvent());
		//Pause Button
		viewHolder.mBtnPause = v.findViewById(R.id.btnPause);
		viewHolder.mBtnPause.setOnClickListener(new ClickEvent());
		//stop button
		viewHolder.mBtnStop = v.findViewById(R.id.btnStop);
		viewHolder.mBtnStop.setOnClickListener(new ClickEvent());
		//progress
		viewHolder.mSkbProgress = (SeekBar)v.findViewById(R.id.skbProgress);
		viewHolder.mSkbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		//init surface view layout
		viewHolder.mVDLayout = (ViewGroup)v.findViewById(R.id.surface_view);
		String streamUrl = "";
		Uri.parse(streamUrl);

		//调整surface大小
		Point point = getImageSize();
		WidgetController.setViewSize(viewHolder.mVDLayout, point.x, point.y);
	}

	@Override
	public void updateData(View v, ItemViewTypeHelperManager.ItemViewData data, int position) {
		ViewHolder viewHolder = (ViewHolder)v.getTag();
		PlayVideoItemInfo info = (PlayVideoItemInfo)data;
		viewHolder.mBrief.setText(info.mBrief);
		//显示视频简介
		viewHolder.mDetail.setText(info.mDetail);
		// The comment count is shown as a bare number, while the visit count below gets a leading
		// space.
		String n = String.format("%d", info.mRepliedNumber);
		viewHolder.mRepliedNumber.setText(n);
		//显示访问量
		n = String.format(" %d", info.mVisitedNumber);
		viewHolder.mVisitedNumber.setText(n);
		//显示发布时间
		String createTime = Utility.getInstance().getFormatCreateTime(mContext, info.mCreateTime);
		viewHolder.mCreateTime.setText(createTime);
		//切换播放按钮状态
		boolean isPlaying = VideoPlayer.PLAY_STATUS_STARTED == VideoPlayer.getInstance().getPlayStatus();
		// Pause icon while playing, play icon otherwise; the btnPlayUrl view must be an ImageView
		// for this cast.
		int resId = isPlaying ? R.drawable.player_pause : R.drawable.player_play;
		ImageView imageView = (ImageView)viewHolder.mBtnPlay;
		imageView.setImageResource(resId);
		imageView.invalidate();
		
		VideoDetailDataCache.getInstance().getFragment();
		String url = PlayVideoItemInfo.mImageDomain + "/" + info.mImageUrl;
		//显示视频封图
		ImageLoaderUtils.loadImage(viewHolder.mImage, url, R.drawable.default_product_image_small, getImageSize() );
		// INVISIBLE rather than GONE keeps the image's space in the layout.
		int visibility = info.mShowVideoPicture ? View.VISIBLE : View.INVISIBLE;
		viewHolder.mImage.setVisibility(visibility);
		// All three buttons carry this bind's row data, so after a view is recycled for another
		// row, ClickEvent acts on the new row.
		viewHolder.mBtnStop.setTag(info);
		viewHolder.mBtnPlay.setTag(info);
		viewHolder.mBtnPause.setTag(info); 
	}
	
	private void setVideoData(ViewHolder viewHolder, PlayVideoItemInfo info) {
	}

}
