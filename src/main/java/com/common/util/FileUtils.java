package com.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.stickercamera.app.model.PhotoItem;
import com.tordevan.base.GlobalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Folders used by the photo and video publishing screens, and the media store's photos and videos.
 */
public class FileUtils {
	private static FileUtils mInstance = null;

	public static synchronized FileUtils getInst() {
		if (mInstance == null) {
			mInstance = new FileUtils();
		}
		return mInstance;
	}

	public String getSystemPhotoPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera";
	}

	/**
	 * Edited photos; no trailing slash.
	 */
	public String getPhotoSavedPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/Tordevan/Photo";
	}

	/**
	 * Cropped photos; ends with a slash.
	 */
	public String getCropPhotoTempPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/Tordevan/CropTemp/";
	}

	/**
	 * The folder the video recorder writes to, as set up in TordevanApp.
	 */
	public String getVideoRecordPath() {
		return Environment.getExternalStorageDirectory().getPath() + GlobalInfo.getSdVideoRecordCachePath();
	}

	/**
	 * Photos and videos the media store knows directly inside dir, newest first.
	 */
	public ArrayList<PhotoItem> findPicsInDir(Context context, String dir) {
		ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
		for (PhotoItem item : findMedia(context, dir + "/%")) {
			if (new File(item.getImageUri()).getParent().equals(dir)) {
				photos.add(item);
			}
		}
		return photos;
	}

	/**
	 * Photos and videos the media store knows whose path is like pathLike (all when null), newest
	 * first. A video's item holds its path and length in ms; its path also stands for its picture.
	 */
	public ArrayList<PhotoItem> findMedia(Context context, String pathLike) {
		ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
		final Map<PhotoItem, Long> dates = new HashMap<PhotoItem, Long>();
		String selection = pathLike == null ? null : MediaStore.MediaColumns.DATA + " like ?";
		String[] args = pathLike == null ? null : new String[] { pathLike };
		for (Uri uri : new Uri[] { MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI }) {
			boolean video = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			String[] columns = video
					? new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Video.Media.DURATION }
					: new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED };
			Cursor cursor = context.getContentResolver().query(uri, columns, selection, args, null);
			if (cursor == null) {
				continue;
			}
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					PhotoItem item = video ? new PhotoItem(path, path, cursor.getLong(2)) : new PhotoItem(path);
					items.add(item);
					dates.put(item, cursor.getLong(1));
				}
			} finally {
				cursor.close();
			}
		}
		Collections.sort(items, new Comparator<PhotoItem>() {
			@Override
			public int compare(PhotoItem a, PhotoItem b) {
				return dates.get(b).compareTo(dates.get(a));
			}
		});
		return items;
	}
}
