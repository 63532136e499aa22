/*
 * Wraps Volley image loading around one process-wide, two-level bitmap cache. The first level is
 * an in-memory LruCache sized from the heap limit, which spills evicted bitmaps into a disk cache;
 * reads fall back to disk and promote hits back into memory. getBitmapCache creates that cache
 * lazily on first use, and every caller shares it. loadImagex is the Volley ImageLoader path: it
 * shows the default resource while loading and the failure resource on error.
 */
package com.tordevan.base.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.tordevan.R;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;

public class ImageInfoReader {
	protected static BitmapCache mBitmapCache = null;
	protected RequestQueue mVolleyQueue = null;
	protected int mDefaultImageId = R.drawable.default_product_image_small;
	protected int mFailedImageId = R.drawable.image_failed;

	public ImageInfoReader(RequestQueue volleyQueue) {
		mVolleyQueue = volleyQueue;
	}

	/**
	 * A new ImageLoader is built per call, but it always receives the shared cache, so bitmaps
	 * stored by earlier calls are still found.
	 */
	public void loadImagex(final ImageView imageView, String urlString) {
		// 显示图片的回调函数。
		ImageLoader loader = new ImageLoader(mVolleyQueue, getBitmapCache());

		ImageListener listener = ImageLoader.getImageListener(imageView, mDefaultImageId, mFailedImageId);
		loader.get(urlString, listener);
	}

	public static synchronized BitmapCache getBitmapCache() {
		if (mBitmapCache == null) {
			// GlobalInfo must already hold a Context the first time this runs, since the disk
			// cache is built from it.
			mBitmapCache = new BitmapCache(new BitmapDiskCache(GlobalInfo.getInstance().getContext()));
		}
		
		return mBitmapCache;
	}

	public void setDefaultImage(int resourceId) {
		mDefaultImageId = resourceId;
	}
	public void setFailedImage(int resourceId) {
		mFailedImageId = resourceId;
	}

	static class BitmapDiskCache implements ImageCache {
		/**
		 * 1024*1024*80 = 83,886,080 bytes.
		 */
		private static int DISK_IMAGECACHE_SIZE = 1024*1024*80;
		private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = CompressFormat.PNG;
		private static int DISK_IMAGECACHE_QUALITY = 100;  //PNG is lossless so quality is ignored but must be provided
		
		private DiskLruImageCache mDiskCache = null;
		
		public BitmapDiskCache(Context context) {
			mDiskCache = new DiskLruImageCache(context, "ImageDiskCache", DISK_IMAGECACHE_SIZE, 
					DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY);
		}
		
		@Override
		public Bitmap getBitmap(String url) {
			return mDiskCache.getBitmap(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mDiskCache.putBitmap(url, bitmap);
		}
	}

	public static class BitmapCache implements ImageCache {
		private LruCache<String, Bitmap> mCache = null;
		protected ImageCache mNextCache = null;

		public BitmapCache(ImageCache nextCache) {
			// Value is in bytes: a 256 MB heap limit gives maxSize = 16 MB. The int cast holds
			// only while maxMemory stays under 2 GB.
			int MAX_MEMONRY = (int) Runtime.getRuntime().maxMemory();
			// 一般使用 为可用内存的1/8 作为缓存的大小。 这里设置为1/16
			int maxSize = MAX_MEMONRY / 16;
			Debuger.printfLog(String.format("------- BitmapCache::max memory = %d, max cache size: %d", MAX_MEMONRY, maxSize));

			mCache = new LruCache<String, Bitmap>(maxSize) {
				// 测量每个缓存图片的大小。 在添加的时候被调用，计算缓存多少字节的图片
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counts bytes per bitmap, so the LruCache budget is measured in the same unit
					// as maxSize.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}

				// 当图片被移出内存缓存时，调用这个函数, 并把图片转存到下一级缓存。
				@Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
					super.entryRemoved(evicted, key, oldValue, newValue);
					Debuger.printfLog(String.format("------- BitmapCache::entryRemoved key = %s, memory size = %d, image size = %d, %d",
							key, mCache.size(), oldValue.getHeight(), oldValue.getWidth()));

					// evicted is not checked, so replaced or removed entries are written out too.
					// The getBitmap test skips the disk write when the key is already stored
					// there.
					if (mNextCache != null && mNextCache.getBitmap(key) == null) {
						mNextCache.putBitmap(key, oldValue);
					}
				}
			};
			
			mNextCache = nextCache;
		}

		// 获取Bitmap
		@Override
		public Bitmap getBitmap(String url) {
			Bitmap bmp = mCache.get(url);
			if (bmp == null && mNextCache != null) {
				bmp = mNextCache.getBitmap(url);

				// A disk hit is put back into memory, and that put can in turn evict other entries
				// and spill them to disk.
				if (bmp != null) {
					Debuger.printfLog(String.format(">>> get bitmap from disk cache bytes: %d", bmp.getRowBytes() * bmp.getHeight()));
					putBitmap(url, bmp);
				}
			}

			return bmp;
		}

		// 设置Bitmap
		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}
}
