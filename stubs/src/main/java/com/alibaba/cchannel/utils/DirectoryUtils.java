// Stand-in for cchannel's DirectoryUtils: the app's private files directory.
package com.alibaba.cchannel.utils;

import android.content.Context;

import java.io.File;

public class DirectoryUtils {
    public static File getStorageDir(Context context) {
        return context.getFilesDir();
    }
}
