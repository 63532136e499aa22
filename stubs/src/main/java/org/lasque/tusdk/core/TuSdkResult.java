// Stand-in for the TuSDK component result.
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import java.io.File;

public class TuSdkResult {
    public static class ImageSqlInfo {
        public String path;
    }

    public Bitmap image;
    public File imageFile;
    public ImageSqlInfo imageSqlInfo;
}
