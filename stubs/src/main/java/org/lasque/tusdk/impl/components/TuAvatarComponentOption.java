// Stand-in for the TuSDK avatar component options.
package org.lasque.tusdk.impl.components;

import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;

public class TuAvatarComponentOption {
    private final TuCameraOption mCameraOption = new TuCameraOption();
    private final TuEditTurnAndCutOption mEditTurnAndCutOption = new TuEditTurnAndCutOption();

    public TuCameraOption cameraOption() {
        return mCameraOption;
    }

    public TuEditTurnAndCutOption editTurnAndCutOption() {
        return mEditTurnAndCutOption;
    }
}
