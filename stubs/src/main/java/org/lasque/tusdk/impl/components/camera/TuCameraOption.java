// Stand-in for the TuSDK camera options.
package org.lasque.tusdk.impl.components.camera;

import org.lasque.tusdk.impl.components.TuImageResultOption;

public class TuCameraOption extends TuImageResultOption {
    /**
     * Every setter ignores its flag, which TuSDK's camera screen reads.
     */
    public void setEnableFilters(boolean b) {
    }

    public void setShowFilterDefault(boolean b) {
    }

    public void setEnableFilterConfig(boolean b) {
    }

    public void setSaveLastFilter(boolean b) {
    }

    public void setAutoSelectGroupDefaultFilter(boolean b) {
    }

    public void setEnableFiltersHistory(boolean b) {
    }

    public void setDisplayFiltersSubtitles(boolean b) {
    }

    public void setEnableLongTouchCapture(boolean b) {
    }

    public TuCameraFragment fragment() {
        return new TuCameraFragment();
    }
}
