// Stand-in for the VideoPlayerManager library's player view: a TextureView with a platform MediaPlayer.
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {
    private static boolean sAllVideoMute;

    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> mListeners = new ArrayList<>();
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mPath;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        mListeners.add(listener);
    }

    public boolean isAllVideoMute() {
        return sAllVideoMute;
    }

    public void muteVideo() {
        sAllVideoMute = true;
        applyVolume();
    }

    public void unMuteVideo() {
        sAllVideoMute = false;
        applyVolume();
    }

    public void play(String path) {
        stop();
        mPath = path;
        if (mSurface != null) {
            openPlayer();
        }
    }

    public void stop() {
        mPath = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : new ArrayList<>(mListeners)) {
                l.onVideoStoppedMainThread();
            }
        }
    }

    private void openPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setSurface(mSurface);
        try {
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            float v = sAllVideoMute ? 0f : 1f;
            mMediaPlayer.setVolume(v, v);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        applyVolume();
        mp.start();
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : new ArrayList<>(mListeners)) {
            l.onVideoPreparedMainThread();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : new ArrayList<>(mListeners)) {
            l.onVideoCompletionMainThread();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : new ArrayList<>(mListeners)) {
            l.onErrorMainThread(what, extra);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : new ArrayList<>(mListeners)) {
            l.onVideoSizeChangedMainThread(width, height);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : new ArrayList<>(mListeners)) {
            l.onBufferingUpdateMainThread(percent);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mPath != null && mMediaPlayer == null) {
            openPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        stop();
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
