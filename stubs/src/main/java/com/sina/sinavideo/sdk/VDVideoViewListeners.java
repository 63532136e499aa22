// Stand-in for the Sina VDVideo SDK listener interfaces.
package com.sina.sinavideo.sdk;

public class VDVideoViewListeners {
    public interface OnProgressUpdateListener {
        void onProgressUpdate(long current, long duration);

        void onDragProgess(long progress, long duration);
    }
}
