// Stand-in for the Sina VDVideo SDK player view: a FrameLayout around the platform VideoView.
package com.sina.sinavideo.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.utils.VDVideoFullModeController;

public class VDVideoView extends FrameLayout implements MediaPlayer.OnCompletionListener {
    private final VideoView mVideoView;
    private final MediaController mMediaController;
    private boolean mPlayEnd;

    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying()) {
                VDVideoViewController.getInstance(getContext())
                        .notifyProgressUpdate(mVideoView.getCurrentPosition(), mVideoView.getDuration());
            }
            postDelayed(this, 1000);
        }
    };

    public VDVideoView(Context context) {
        this(context, null);
    }

    public VDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        mMediaController = new MediaController(context);
        mVideoView.setOnCompletionListener(this);
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setMediaController(mMediaController);
    }

    // The stand-in has no separate full-screen layout to move the container into.
    public void setVDVideoViewContainer(ViewGroup container) {
    }

    public void open(Context context, VDVideoInfo info) {
        VDVideoViewController.getInstance(context).setVideoView(this);
        mPlayEnd = false;
        mVideoView.setVideoPath(info.mPlayUrl);
    }

    public void play(int index) {
        start();
    }

    public void onPause() {
        mVideoView.pause();
    }

    public boolean getIsPlaying() {
        return mVideoView.isPlaying();
    }

    public void setIsFullScreen(boolean isFullScreen) {
        VDVideoFullModeController.getInstance().setIsFullScreen(isFullScreen);
    }

    public void release(boolean isOnlyReleasePlayer) {
        removeCallbacks(mProgressTicker);
        mMediaController.hide();
        mVideoView.stopPlayback();
        VDVideoViewController.getInstance(getContext()).releaseVideoView(this);
    }

    public boolean isPlayEnd() {
        return mPlayEnd;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayEnd = true;
    }

    void start() {
        mPlayEnd = false;
        mVideoView.start();
        removeCallbacks(mProgressTicker);
        post(mProgressTicker);
    }

    void seekTo(long position) {
        mVideoView.seekTo((int) position);
    }

    void hideController() {
        mMediaController.hide();
    }
}
