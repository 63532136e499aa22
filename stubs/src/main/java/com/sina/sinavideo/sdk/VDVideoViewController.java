// Stand-in for the Sina VDVideo SDK controller: drives the VDVideoView last opened.
package com.sina.sinavideo.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VDVideoViewController {
    private static final int STATUS_PLAY_END = 7;
    private static VDVideoViewController sInstance;

    private Context mContext;
    private VDVideoView mVideoView;
    private final List<VDVideoViewListeners.OnProgressUpdateListener> mProgressListeners = new ArrayList<>();

    public static synchronized VDVideoViewController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VDVideoViewController();
        }
        sInstance.mContext = context;
        return sInstance;
    }

    void setVideoView(VDVideoView view) {
        mVideoView = view;
    }

    void releaseVideoView(VDVideoView view) {
        if (mVideoView == view) {
            mVideoView = null;
        }
    }

    void notifyProgressUpdate(long current, long duration) {
        for (VDVideoViewListeners.OnProgressUpdateListener l : new ArrayList<>(mProgressListeners)) {
            l.onProgressUpdate(current, duration);
        }
    }

    // With nothing opened yet, an idle view answers: not playing, not at its end.
    public VDVideoView getVideoView() {
        if (mVideoView == null) {
            mVideoView = new VDVideoView(mContext);
        }
        return mVideoView;
    }

    public void addOnProgressUpdateListener(VDVideoViewListeners.OnProgressUpdateListener l) {
        mProgressListeners.add(l);
    }

    public void removeOnProgressUpdateListener(VDVideoViewListeners.OnProgressUpdateListener l) {
        mProgressListeners.remove(l);
    }

    public void seekTo(long position) {
        getVideoView().seekTo(position);
    }

    // start() clears the end-of-play state itself.
    public void resume() {
    }

    public void start() {
        getVideoView().start();
    }

    public void onStartWithVideoResume() {
        start();
    }

    public boolean isPlaying() {
        return getVideoView().getIsPlaying();
    }

    public int getPlayerStatus() {
        return getVideoView().isPlayEnd() ? STATUS_PLAY_END : 0;
    }

    // The platform MediaController draws its own state and hides itself after a timeout.
    public void notifyPlayStateChanged() {
    }

    public void notifyControllerBarPostHide() {
    }

    public void notifyHideBottomControllerBar() {
        getVideoView().hideController();
    }
}
