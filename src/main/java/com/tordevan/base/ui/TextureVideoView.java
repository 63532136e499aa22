/*
 * Ties a MediaPlayer's life to the TextureView surface. openVideo runs from setVideoPath and from
 * onSurfaceTextureAvailable, and it goes on only once both a path and a Surface exist; it first
 * replaces any earlier player. mState follows the player and guards calls into it, so controls
 * used before prepare do nothing. The exception is start, which sets mStartWhenPrepared so that
 * onPrepared starts playback. This view is the player's own prepared, completion, error and size
 * listener, and it passes each event on to the stored callbacks after updating its state.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video file or URL on a TextureView through MediaPlayer. The player is opened once both
 * the path and the surface are there; start() before it is prepared plays as soon as it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    /**
     * ERROR, IDLE and PREPARING block calls into the player; only entering or leaving PLAYING is
     * reported to the play-state listener.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int MSG_LOOP = 1;

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mPath;
    private int mState = STATE_IDLE;
    private boolean mStartWhenPrepared;
    /**
     * -1 means no volume has been set; onPrepared applies only values of 0 or more, so until
     * setVolume is called the player keeps its default.
     */
    private float mVolume = -1;
    protected int mVideoWidth;
    protected int mVideoHeight;
    private OnPlayStateListener mOnPlayStateListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    /**
     * Runs on the thread that created the view. A MSG_LOOP carries start and end in arg1 and arg2
     * and restarts the segment only if still playing, so a pause ends the loop when the next
     * message comes due.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOOP && isPlaying()) {
                loopDelayed(msg.arg1, msg.arg2);
            }
        }
    };

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** Media volume of the device as a 0..1 player volume. */
    public static float getSystemVolumn(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A zero maximum would divide by zero, so it falls back to full volume 1; level 5 of 15
        // gives about 0.33.
        return max > 0 ? (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 1f;
    }

    public void setVideoPath(String path) {
        mPath = path;
        // A new path cancels any start requested for the old one.
        mStartWhenPrepared = false;
        openVideo();
    }

    private void openVideo() {
        if (mPath == null || mSurface == null) {
            return;
        }
        // Any earlier player is reset and released first, which also sets the state to IDLE.
        releasePlayer();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // Info and seek listeners set before the player existed are attached here.
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mState = STATE_PREPARING;
        } catch (Exception e) {
            e.printStackTrace();
            // A setup failure is reported through onError like a player error; mMediaPlayer is
            // null if the MediaPlayer constructor itself threw.
            mState = STATE_ERROR;
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private boolean isInPlaybackState() {
        // Playable here means PREPARED, PLAYING, PAUSED or COMPLETED.
        return mMediaPlayer != null && mState != STATE_ERROR && mState != STATE_IDLE && mState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        } else {
            // Not ready yet, so the request is stored; onPrepared calls start again.
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        // Clears a pending start, so a pause made during preparation still holds.
        mStartWhenPrepared = false;
        // The player is paused only while it really plays, so the state stays PREPARED or
        // COMPLETED otherwise.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    /** Pauses and drops a pending {@link #loopDelayed} restart. */
    public void pauseClearDelayed() {
        mHandler.removeMessages(MSG_LOOP);
        pause();
    }

    /** Plays from start and, while still playing, starts over from there when end is reached. */
    public void loopDelayed(int start, int end) {
        // Keeps at most one loop message pending.
        mHandler.removeMessages(MSG_LOOP);
        seekTo(start);
        start();
        // The delay is the segment length in ms and never negative; start 2000 and end 5000
        // reschedules in 3000 ms. Before prepare, seekTo does nothing and start is deferred, but
        // the delay still counts from now.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOOP, start, end), Math.max(0, end - start));
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return mState == STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public int getDuration() {
        // -1 here, and 0 in getCurrentPosition, stand for no playable player.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVolume(float volume) {
        // Stored even with no player, so onPrepared applies it to the next one.
        mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /** Stops and frees the player; the path stays, so the view can open it again. */
    public void release() {
        mHandler.removeMessages(MSG_LOOP);
        mStartWhenPrepared = false;
        releasePlayer();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            MediaPlayer player = mMediaPlayer;
            // The field is cleared before reset and release, so callbacks fired from setState see
            // no player.
            mMediaPlayer = null;
            player.reset();
            player.release();
            setState(STATE_IDLE);
        }
    }

    private void setState(int state) {
        // The listener fires only on entering or leaving PLAYING: PLAYING to PAUSED reports false,
        // and PAUSED to COMPLETED reports nothing.
        boolean wasPlaying = mState == STATE_PLAYING;
        mState = state;
        if (mOnPlayStateListener != null && wasPlaying != (state == STATE_PLAYING)) {
            mOnPlayStateListener.onStateChanged(state == STATE_PLAYING);
        }
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        mOnPlayStateListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnInfoListener(listener);
        }
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnSeekCompleteListener(listener);
        }
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set directly because the previous state is PREPARING, so there is no play-state change
        // to report.
        mState = STATE_PREPARED;
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        if (mVolume >= 0) {
            mp.setVolume(mVolume, mVolume);
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
        // The state is checked again because the prepared listener may have released or started
        // the player already.
        if (mStartWhenPrepared && mState == STATE_PREPARED) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(STATE_ERROR);
        if (mOnErrorListener != null) {
            return mOnErrorListener.onError(mp, what, extra);
        }
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface for each available texture; openVideo then opens the stored path, if there
        // is one.
        mSurface = new Surface(surface);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // release keeps mPath, so the next available surface reopens it, but without starting,
        // since release cleared mStartWhenPrepared.
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
