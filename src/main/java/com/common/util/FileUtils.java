package com.common.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.stickercamera.app.model.PhotoItem;
import com.tordevan.base.GlobalInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Folders used by the photo and video publishing screens, and the photo scan of one folder.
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
	 * Photos the media store knows directly inside dir, newest first.
	 */
	public ArrayList<PhotoItem> findPicsInDir(Context context, String dir) {
		ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media.DATA + " like ?",
				new String[] { dir + "/%" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return photos;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (new File(path).getParent().equals(dir)) {
					photos.add(new PhotoItem(path));
				}
			}
		} finally {
			cursor.close();
		}
		return photos;
	}
}
