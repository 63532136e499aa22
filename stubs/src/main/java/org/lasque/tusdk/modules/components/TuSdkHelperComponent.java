// Stand-in for the TuSDK helper that opens vendor screens (none here: nothing opens).
package org.lasque.tusdk.modules.components;

import android.app.Activity;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent {
    private final Activity mActivity;

    public TuSdkHelperComponent(Activity activity) {
        mActivity = activity;
    }

    public Activity activity() {
        return mActivity;
    }

    public void presentModalNavigationActivity(TuFragment fragment, boolean animated) {
    }
}
