package com.tordevan;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.tordevan.base.Debuger;

import java.io.IOException;

/**
 * Plays one fixed file from external storage into a SurfaceView and acts as its own listener for
 * every player and surface callback.
 */
public class VideoSurfaceDemo extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {
	private final String VideoSurfaceDemo_Tag = "VideoSurface";
	private MediaPlayer mPlayer;
	private SurfaceHolder mHolder;
	private SurfaceView mSurfaceView;
	private Display mCurrDisplay;
	private int mVideoWidth;
	private int mVideoHeight;
	private boolean mPrepareRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_vedio_test);
		mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// Older Android releases need push buffers for a surface that MediaPlayer draws into;
		// newer releases set this type on their own.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnSeekCompleteListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		Debuger.printfLog(VideoSurfaceDemo_Tag, "surfaceDestroyed called");
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/danger dirction.mp4";
		try {
			// reset() puts the player into the Idle state, the only state in which setDataSource()
			// is accepted.
			mPlayer.reset();
			mPlayer.setDataSource(path);
			Debuger.printfLog(VideoSurfaceDemo_Tag, "surfaceDestroyed called");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			finish();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
		// onPrepared() reads this display to fit oversized video, so it has to be set before
		// preparation can finish.
		mCurrDisplay = getWindowManager().getDefaultDisplay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Debuger.printfLog(VideoSurfaceDemo_Tag, "surfaceChanged called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display is attached before prepareAsync(), and preparation starts only once the
		// surface exists, so playback never begins without a target for the frames.
		mPlayer.setDisplay(holder);
		if (!mPrepareRequested) {
			mPrepareRequested = true;
			mPlayer.prepareAsync();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Debuger.printfLog(VideoSurfaceDemo_Tag, "surfaceDestroyed called");
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Debuger.printfLog(VideoSurfaceDemo_Tag, "onVideoSizeChanged called");
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Debuger.printfLog(VideoSurfaceDemo_Tag, "onSeekComplete called");
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		mVideoWidth = player.getVideoWidth();
		mVideoHeight = player.getVideoHeight();
		// Video that fits the display keeps the layout's own size; only video larger than the
		// display on either side is resized.
		if (mVideoWidth > mCurrDisplay.getWidth()
				|| mVideoHeight > mCurrDisplay.getHeight()) {
			float widthRatio = (float) mVideoWidth
					/ (float) mCurrDisplay.getWidth();
			float heightRatio = (float) mVideoHeight
					/ (float) mCurrDisplay.getHeight();

			// Dividing both sides by the larger ratio keeps the aspect ratio and fits both sides;
			// e.g. 1920x1080 on 1280x800 gives ratios 1.5 and 1.35, max 1.5, result 1280x720.
			float max = Math.max(widthRatio, heightRatio);
			mVideoWidth = (int) Math.ceil((float) mVideoWidth / max);
			mVideoHeight = (int) Math.ceil((float) mVideoHeight / max);
			mSurfaceView.setLayoutParams(new LinearLayout.LayoutParams(mVideoWidth,
					mVideoHeight));
		}
		// start() is only valid once the player is prepared, so playback begins here and not in
		// surfaceCreated().
		player.start();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		/*
		 * MEDIA_INFO_BAD_INTERLEAVING int: A video track was found to have out
		 * of order. MEDIA_INFO_BUFFERING_END int: Playback will resume as there
		 * is enough data in the buffer. MEDIA_INFO_BUFFERING_START int:
		 * Playback will pause as there is none data in the buffer.
		 * MEDIA_INFO_EXTERNAL_METADATA_UPDATE int: New external metadata has
		 * become available. MEDIA_INFO_METADATA_UPDATE int: New metadata has
		 * become available. MEDIA_INFO_NOT_SEEKABLE int: The media cannot be
		 * seeked (e.g live stream). MEDIA_INFO_UNKNOWN int: Unspecified media
		 * player info.
		 */
		switch (what) {
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			break;

		default:
			break;
		}
		// Returning false reports the info event as not handled.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Debuger.printfLog(VideoSurfaceDemo_Tag, "============ onError called");
		/***
		 * MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK int: The video is
		 * streamed and its container is not valid for progressive playback i.e
		 * the video's index (e.g moov atom) is not at the start of the file.
		 * MEDIA_ERROR_SERVER_DIED int: Media server died. In this case, the
		 * application must release the MediaPlayer object and instantiate a new
		 * one. MEDIA_ERROR_UNKNOWN int: Unspecified media player error.
		 * MEDIA_ERROR_MALFORMED int: Bitstream is not conforming to the
		 * related coding standard or file spec. MEDIA_ERROR_IO int: File or
		 * network related operation errors. MEDIA_ERROR_UNSUPPORTED int: Bitstream
		 * is conforming to the related coding standard or file spec, but the
		 * media framework does not support the feature.
		 ***/
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Debuger.printfLog(VideoSurfaceDemo_Tag, "MEDIA_ERROR_UNKNOWN");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Debuger.printfLog(VideoSurfaceDemo_Tag, "MEDIA_ERROR_SERVER_DIED");
			break;

		default:
			break;
		}
		// Returning false makes MediaPlayer go on to call onCompletion(), which closes this
		// activity.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		Debuger.printfLog(VideoSurfaceDemo_Tag, "onComletion called");
		// The activity exists only for this one playback, so it closes when the video ends.
		finish();
	}

}
