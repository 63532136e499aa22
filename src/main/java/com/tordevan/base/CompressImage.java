package com.tordevan.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a picture file: decoded at the smallest power-of-two sample that still covers the wanted
 * size, then scaled to fit inside it, as a bitmap or written back as a JPEG.
 */
public class CompressImage {
	private final String mSourcePath;

	public CompressImage(String sourcePath) {
		mSourcePath = sourcePath;
	}

	/** The picture fitted inside size.x by size.y, for a thumbnail. */
	public Bitmap compressImage(Point size) {
		return decode(size.x, size.y);
	}

	/** Compresses the source file in place to fit inside maxWidth by maxHeight. */
	public void compressImage(int maxWidth, int maxHeight) {
		compressImage(mSourcePath, maxWidth, maxHeight);
	}

	/** Writes the source picture, fitted inside maxWidth by maxHeight, to outputPath as a JPEG. */
	public void compressImage(String outputPath, int maxWidth, int maxHeight) {
		Bitmap bitmap = decode(maxWidth, maxHeight);
		if (bitmap == null) {
			return;
		}
		File temp = new File(outputPath + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(temp);
			boolean written;
			try {
				written = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} finally {
				out.close();
			}
			if (!written || !temp.renameTo(new File(outputPath))) {
				temp.delete();
				Debuger.printfError("CompressImage: could not write " + outputPath);
			}
		} catch (Exception e) {
			temp.delete();
			Debuger.printfError("CompressImage: " + e.getMessage());
		}
		bitmap.recycle();
	}

	private Bitmap decode(int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mSourcePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(mSourcePath, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale >= 1f) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
