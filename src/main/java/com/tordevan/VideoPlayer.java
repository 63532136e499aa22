/*
 * Wraps one MediaPlayer for the whole process, drawing into a SurfaceView and keeping a SeekBar in
 * step. Callers pass the view and bar to init. surfaceCreated then builds a fresh MediaPlayer,
 * playUrl prepares a URL asynchronously, and onPrepared fits the view to the device window and
 * starts playback. Status changes made through setPlayStatus go to a single listener. A timer
 * started by the constructor posts a message every second, and the handler copies the playback
 * position into the bar.
 */
package com.tordevan;

import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.tordevan.base.GlobalInfo;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide single player. Its MediaPlayer exists only between surfaceCreated and stop():
 * without it isPlaying is false and start does nothing, while pause and play use it without a
 * null check.
 */
public  class  VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,SurfaceHolder.Callback {
	private static VideoPlayer mInstance = null;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private int mVideoHeight;
	private int mVideoWidth;
	private SeekBar mSkbProgress;
	public MediaPlayer mMediaPlayer;
	private Timer mTimer = new Timer();
	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the bar update to the
	 * handler; the catch stops an exception from killing the Timer thread, which would end all
	 * later ticks.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			try {
				if (mMediaPlayer == null)
					return;
				// Skipped while the user presses the bar, so the timer does not pull the thumb
				// away mid-drag.
				if (mMediaPlayer.isPlaying() && !mSkbProgress.isPressed()){
					mHandleProgress.sendEmptyMessage(0);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	Handler mHandleProgress = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (mMediaPlayer != null){
				int position = mMediaPlayer.getCurrentPosition();
				int duration = mMediaPlayer.getDuration();
				// Scales position to bar units: max 100 at 30000 ms of a 120000 ms video gives 25;
				// a duration of 0, not yet known, skips the update.
				if (duration > 0){
					//计算进度
					long pos = mSkbProgress.getMax() * position / duration;
					mSkbProgress.setProgress((int)pos);
				}
			}
		}
	};
	
	public void init(SurfaceView view, SeekBar skbProgress) {
		this.mSkbProgress = skbProgress;
		mSurfaceView = view;
		mSurfaceHolder = view.getHolder();
		// Through this registration the holder calls surfaceCreated, which builds the MediaPlayer,
		// once the surface exists.
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public void play() {
		mMediaPlayer.start();
	}
	
	/**
	 * Does nothing without a MediaPlayer. prepareAsync() returns at once, and onPrepared then starts playback.
	 * Failures are only logged and leave the status unchanged.
	 */
	public void playUrl(String videoUrl) {
		if (mMediaPlayer != null){
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(videoUrl);
				mMediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final static int PLAY_STATUS_UNINITED = 0;
	public final static int PLAY_STATUS_ENDED = 1;
	public final static int PLAY_STATUS_PREPARED = 2;
	public final static int PLAY_STATUS_STARTED = 3;
	public final static int PLAY_STATUS_PAUSED = 4;
	private int mPlayStatus = PLAY_STATUS_UNINITED;
	
	public int getPlayStatus() {
		return mPlayStatus;
	}
	/**
	 * Every call notifies the listener, even one that sets the same value again.
	 */
	public void setPlayStatus(int playStatus) {
		mPlayStatus = playStatus;
		if (mPlayStatusChangedListener != null) {
			mPlayStatusChangedListener.onChanged(mPlayStatus);
		}
	}
	public static interface OnPlayStatusChangedListener {
		void onChanged(int playStatus);
	}
	private OnPlayStatusChangedListener mPlayStatusChangedListener = null;
	
	public void setPlayStatusChangedListener(
			OnPlayStatusChangedListener playStatusChangedListener) {
		// Replaces any earlier listener; null turns notifications off.
		mPlayStatusChangedListener = playStatusChangedListener;
	}
	public void pause() {
		setPlayStatus(PLAY_STATUS_PAUSED);
		mMediaPlayer.pause();
	}
	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}
	public void start() {
		if (mMediaPlayer == null)
			return;
		setPlayStatus(PLAY_STATUS_STARTED);
		mMediaPlayer.start();
	}
	///if not put this function, the media play will be leaked, and we can't reuse the mediaplayer
	public void stop(){
		// Status becomes ENDED and the listener fires even when there is no MediaPlayer to
		// release.
		setPlayStatus(PLAY_STATUS_ENDED);
		if (mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		 Log.e("mediaPlayer", "surface changed");                   
	}

	public void surfaceCreated(SurfaceHolder holder) {
		 try {
			 if (mMediaPlayer != null) {
				 // A new surface always gets a brand-new player, so any loaded source is dropped
				 // and playUrl must be called again.
				 mMediaPlayer.release();
			 }
			 mMediaPlayer = new MediaPlayer();
			 // Uses the holder stored by init, not the callback's argument.
			 mMediaPlayer.setDisplay(mSurfaceHolder);
			 mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			 mMediaPlayer.setOnBufferingUpdateListener(this);
			 mMediaPlayer.setOnPreparedListener(this);
			 mMediaPlayer.setOnCompletionListener(this);
		 } catch (Exception e) {
			 Log.e("mediaPlayer", "error", e);
		 }
		 Log.e("mediaPlayer", "surface created");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		  Log.e("mediaPlayer", "surface destroyed");
	}
	
	private VideoPlayer() {
		//开启定时器每隔1秒刷新一次
		mTimer.schedule(mTimerTask, 0, 1000);
	}
	
	public static VideoPlayer getInstance(){
		if (mInstance == null) {
			// Created on first call; the constructor also starts the one-second progress timer.
			mInstance = new VideoPlayer();
		}
		return mInstance;
	}

	public void onPrepared(MediaPlayer arg0) {
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();
		
		// A zero video size leaves the player prepared but not started.
		if(mVideoHeight != 0 && mVideoWidth != 0) {
			//调整Video显示尺寸
			Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
			float hRatio = (float)mVideoWidth / deviceSize.x;
			float vRatio = (float)mVideoHeight / deviceSize.y;
			// Dividing both sides by the larger ratio fits the video inside the device window with
			// its shape kept, scaling up as well as down: 640x360 on 1080x1920 gives a ratio of
			// about 0.593 and a size of about 1080x608.
			float ratio = Math.max(hRatio, vRatio);
			mVideoWidth = (int)Math.ceil(mVideoWidth / ratio);
			mVideoHeight = (int)Math.ceil(mVideoHeight / ratio);
			setViewSize(mSurfaceView, mVideoWidth, mVideoHeight);
			
			// Set directly without notifying, because start() right after switches to STARTED and
			// notifies.
			this.mPlayStatus = PLAY_STATUS_PREPARED;
			start();
			
			Log.e("mediaPlayer", "onPrepared");
		}
		
	}

	/**
	 * 设置View的宽高,没有LayoutParams时返回1,成功时返回0
	 */
	public static int setViewSize(View view, int w, int h) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			return 1;
		}
		layoutParams.height = h;
		layoutParams.width = w;
		// Setting the params again makes the view request a new layout at the new size.
		view.setLayoutParams(layoutParams);
		return 0;
	}

	public void onCompletion(MediaPlayer arg0) {
		setPlayStatus(PLAY_STATUS_ENDED);
	}

	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
		if (mSkbProgress != null && mMediaPlayer != null) {
			// The buffered percentage goes to secondary progress as is; currentProgress is
			// computed only for the log line.
			mSkbProgress.setSecondaryProgress(bufferingProgress);
			int duration = mMediaPlayer.getDuration();
			int currentProgress = duration > 0 ? mSkbProgress.getMax()
					* mMediaPlayer.getCurrentPosition()/duration : 0;
			Log.e(currentProgress+"% play", bufferingProgress + "% buffer");
		}
		
	}
	
}
