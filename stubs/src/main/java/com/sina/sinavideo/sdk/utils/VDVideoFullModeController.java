// Stand-in for the Sina VDVideo SDK full-screen state.
package com.sina.sinavideo.sdk.utils;

public class VDVideoFullModeController {
    private static final VDVideoFullModeController sInstance = new VDVideoFullModeController();

    public int mInHandNum;
    private boolean mIsFullScreen;

    public static VDVideoFullModeController getInstance() {
        return sInstance;
    }

    public boolean getIsFullScreen() {
        return mIsFullScreen;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
    }

    public void setIsManual(boolean isManual) {
    }
}
