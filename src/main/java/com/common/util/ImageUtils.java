package com.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;

import com.stickercamera.app.model.Album;
import com.stickercamera.app.model.PhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUtils {
	public interface LoadImageCallback {
		void callback(Bitmap bitmap);
	}

	/**
	 * Writes the bitmap as JPEG to path, or with isDir to a time-named file inside the folder
	 * path, creating folders as needed. Returns the file's path.
	 */
	public static String saveToFile(String path, boolean isDir, Bitmap bitmap) throws IOException {
		File file = isDir ? new File(path, TimeUtils.dtFormat(new Date(), "yyyyMMddHHmmss") + ".jpg") : new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file.getPath();
	}

	/**
	 * Long side over short side of the image (1 if it cannot be read). The uri may be a plain path.
	 */
	public static float getImageRadio(ContentResolver resolver, Uri uri) {
		BitmapFactory.Options options = decodeBounds(resolver, uri);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		return shortSide > 0 ? (float) longSide / shortSide : 1;
	}

	/**
	 * Decodes the image in the background scaled and centre-cropped to width x height, then calls
	 * back on the main thread with it, or with null when it cannot be read.
	 */
	public static void asyncLoadSmallImage(final Context context, final Uri uri, final int width, final int height,
			final LoadImageCallback callback) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				ContentResolver resolver = context.getContentResolver();
				BitmapFactory.Options options = decodeBounds(resolver, uri);
				int sampleSize = 1;
				while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
					sampleSize *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				Bitmap bitmap = decode(resolver, uri, options);
				return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				callback.callback(bitmap);
			}
		}.execute();
	}

	/**
	 * Groups the media store's photos and videos by folder, each folder's newest first. The folders
	 * are added to paths, the camera folder first and the rest by their newest photo.
	 */
	public static Map<String, Album> findGalleries(Context context, List<String> paths) {
		Map<String, List<PhotoItem>> photosByDir = new HashMap<String, List<PhotoItem>>();
		List<String> dirs = new ArrayList<String>();
		for (PhotoItem item : FileUtils.getInst().findMedia(context, null)) {
			String dir = new File(item.getImageUri()).getParent();
			List<PhotoItem> photos = photosByDir.get(dir);
			if (photos == null) {
				photos = new ArrayList<PhotoItem>();
				photosByDir.put(dir, photos);
				dirs.add(dir);
			}
			photos.add(item);
		}
		String cameraDir = FileUtils.getInst().getSystemPhotoPath();
		if (dirs.remove(cameraDir)) {
			dirs.add(0, cameraDir);
		}
		Map<String, Album> albums = new HashMap<String, Album>();
		for (String dir : dirs) {
			albums.put(dir, new Album(dir, photosByDir.get(dir)));
		}
		paths.addAll(dirs);
		return albums;
	}

	private static BitmapFactory.Options decodeBounds(ContentResolver resolver, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(resolver, uri, options);
		return options;
	}

	private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) {
		if (uri.getScheme() == null) {
			return BitmapFactory.decodeFile(uri.getPath(), options);
		}
		try {
			InputStream in = resolver.openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
