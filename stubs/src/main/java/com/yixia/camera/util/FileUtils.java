// Stand-in for the Yixia file helpers.
package com.yixia.camera.util;

import java.io.File;

public class FileUtils {
    public static String concatPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static boolean checkFile(File f) {
        return f != null && f.exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File f) {
        return f != null && f.isFile() && f.delete();
    }

    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }
}
