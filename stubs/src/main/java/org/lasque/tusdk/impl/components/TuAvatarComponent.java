// Stand-in for the TuSDK avatar component (its screen is not here: it ends as cancelled).
package org.lasque.tusdk.impl.components;

import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuAvatarComponent extends TuSdkComponent {
    private final TuAvatarComponentOption mComponentOption = new TuAvatarComponentOption();

    public TuAvatarComponent(TuSdkComponentDelegate delegate) {
        super(delegate);
    }

    public TuAvatarComponentOption componentOption() {
        return mComponentOption;
    }
}
