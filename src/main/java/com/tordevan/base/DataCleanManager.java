package com.tordevan.base;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * Sizes and clears the app's internal and external cache directories.
 */
public class DataCleanManager {
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return Formatter.formatFileSize(context, size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	/**
	 * Deletes the file or directory at path with everything in it.
	 */
	public static boolean deleteDir(String path) {
		return path != null && deleteDir(new File(path));
	}

	private static boolean deleteDir(File dir) {
		deleteContents(dir);
		return dir.delete();
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
	}

	private static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}
}
