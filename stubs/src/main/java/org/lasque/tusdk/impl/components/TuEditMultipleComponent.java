// Stand-in for the TuSDK multiple-editor component (its screen is not here: it ends as cancelled).
package org.lasque.tusdk.impl.components;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import java.io.File;

public class TuEditMultipleComponent extends TuSdkComponent {
    public TuEditMultipleComponent(TuSdkComponentDelegate delegate) {
        super(delegate);
    }

    /**
     * The setters drop their arguments, which TuSDK hands to its editor screens.
     */
    public void setComponentOption(TuEditMultipleComponentOption option) {
    }

    public TuEditMultipleComponent setImage(Bitmap image) {
        return this;
    }

    public TuEditMultipleComponent setImageSqlInfo(TuSdkResult.ImageSqlInfo imageSqlInfo) {
        return this;
    }

    public TuEditMultipleComponent setTempFilePath(File file) {
        return this;
    }
}
