package com.tordevan.base.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

/**
 * Bitmap disk cache of bounded size in the app cache folder uniqueName, on top of the image
 * loader's LruDiskCache. If the folder cannot be opened it caches nothing.
 */
public class DiskLruImageCache {
	private LruDiskCache mDiskCache = null;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		try {
			mDiskCache = new LruDiskCache(new File(context.getCacheDir(), uniqueName), new Md5FileNameGenerator(), diskCacheSize);
			mDiskCache.setCompressFormat(compressFormat);
			mDiskCache.setCompressQuality(quality);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmap(String key) {
		File file = mDiskCache == null ? null : mDiskCache.get(key);
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (mDiskCache == null) {
			return;
		}
		try {
			mDiskCache.save(key, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
