// Stand-in for the TuSDK component base: the vendor screens are not here, so a shown component
// ends at once as cancelled (no result, no error).
package org.lasque.tusdk.modules.components;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkComponent {
    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    private final TuSdkComponentDelegate mDelegate;

    public TuSdkComponent(TuSdkComponentDelegate delegate) {
        mDelegate = delegate;
    }

    public TuSdkComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        return this;
    }

    public void showComponent() {
        if (mDelegate != null) {
            mDelegate.onComponentFinished(null, null, null);
        }
    }
}
