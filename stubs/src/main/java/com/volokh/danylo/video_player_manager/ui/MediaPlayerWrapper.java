// Stand-in for the VideoPlayerManager library's player wrapper; only its listener is used.
package com.volokh.danylo.video_player_manager.ui;

public abstract class MediaPlayerWrapper {
    public interface MainThreadMediaPlayerListener {
        void onVideoSizeChangedMainThread(int width, int height);

        void onVideoPreparedMainThread();

        void onVideoCompletionMainThread();

        void onErrorMainThread(int what, int extra);

        void onBufferingUpdateMainThread(int percent);

        void onVideoStoppedMainThread();
    }
}
