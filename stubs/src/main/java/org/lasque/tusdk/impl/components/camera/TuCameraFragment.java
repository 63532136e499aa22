// Stand-in for the TuSDK camera screen (never shown here: nothing is captured).
package org.lasque.tusdk.impl.components.camera;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuCameraFragment extends TuFragment {
    public interface TuCameraFragmentDelegate {
        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

        void onTuAlbumDemand(TuCameraFragment fragment);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    // The screen never shows, so there is no capture to delegate.
    public void setDelegate(TuCameraFragmentDelegate delegate) {
    }

    public void hubDismissRightNow() {
    }

    public void dismissActivityWithAnim() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
