/*
 * Wraps the image loader singleton. init configures it each time it is called, and the initOptions
 * family builds display options that differ in placeholders, caching and shape. The loadImage
 * overloads turn a node and a target size into a sized request URL before display.
 * getImageUrlWithSize appends width, height, quality and optional square-crop parameters to the
 * node. isUrlEmpty decides when a URL counts as missing; in that case an empty URI is handed to
 * the loader, so the options' empty-URI placeholder appears.
 */
package com.tordevan.base.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.tordevan.R;
import com.tordevan.base.Debuger;

import java.util.Locale;

public class ImageLoaderUtils {
	
	public static void init(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Destroying a running loader first lets init be called again to apply a fresh
		// configuration.
		if (imageLoader.isInited())
			imageLoader.destroy();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.threadPoolSize(5);
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		config.tasksProcessingOrder(QueueProcessingType.FIFO);
		int memoryCacheSize = getMemoryCacheSize(context);  // 应用可用内存的1/12
		config.memoryCacheSize(memoryCacheSize);    
		config.memoryCache(new WeakMemoryCache());
		if (Debuger.getDebugMode())
			config.writeDebugLogs();
		imageLoader.init(config.build());
	}
	
	public static int getMemoryCacheSize(Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memoryClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// The memory class is in megabytes, and the integer division comes first. For example,
			// 64 gives 64/12 = 5, so 5 MB, and 32 gives 2 MB.
			return (memoryClass / 12 * 1024 * 1024);
		}
		// Before ECLAIR the memory class cannot be queried, so a fixed 5 MB is used.
		return 5 * 1024 * 1024;
	}
	

	/**
	 * Uses one resource for both the empty and loading states, sets no failure image, and decodes
	 * in RGB_565, scaled to the exact view size.
	 */
	public static DisplayImageOptions initOptions(int errorResId) {
		return new DisplayImageOptions.Builder()
			.showImageForEmptyUri(errorResId)
			.showImageOnLoading(errorResId)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	}

	/**
	 * Uses separate placeholder and failure images, with the loader's default decoding.
	 */
	public static DisplayImageOptions initOptions(int resId, int errorResId) {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resId)
				.showImageOnFail(errorResId)
				.showImageOnLoading(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	/**
	 * The image is cropped to a circle and cached only in memory.
	 */
	public static DisplayImageOptions initRoundOptions(int errorResId) {
		return new DisplayImageOptions.Builder()
			.showImageForEmptyUri(errorResId)
			.showImageOnFail(errorResId)
			.showImageOnLoading(errorResId)
			.cacheInMemory(true)
			.displayer(new CircleBitmapDisplayer())
			.cacheOnDisk(false)
			.considerExifParams(true)
			.build();
	}

	public static DisplayImageOptions initRoundedOptions(int errorResId, int CornerRadiusPixels) {
			return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(errorResId)
				.showImageOnFail(errorResId)
				.showImageOnLoading(errorResId)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(CornerRadiusPixels))
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		}
		
	/**
	 * Memory-only variant of the first initOptions, with one image for the empty, failed and
	 * loading states.
	 */
	public static DisplayImageOptions initOptionsInMemory(int resId) {
		return new DisplayImageOptions.Builder()
			.showImageForEmptyUri(resId)
			.showImageOnFail(resId)
			.showImageOnLoading(resId)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisk(false)
			.considerExifParams(true)
			.build();
	}

	public static void loadImage(String node, ImageView imageView, Point size, DisplayImageOptions options) {
		String url = getImageUrlWithSize(node, size);
		loadImage(url, imageView, options);
	}

	public static void loadImage(String node, ImageView imageView, Point size, DisplayImageOptions options, ImageLoadingListener listener) {
		String url = getImageUrlWithSize(node, size);
		loadImage(url, imageView, options, listener);
	}

	public static void loadImage(String uri, ImageView imageView, DisplayImageOptions options) {
		// URIs that count as empty, such as one whose last segment is null, become an empty string
		// so the loader shows the empty-URI placeholder.
		uri = isUrlEmpty(uri) ? "" : uri;
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	public static void loadImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		uri = isUrlEmpty(uri) ? "" : uri;
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}

	/**
	 * size must not be null, because its fields are read when choosing the target size. With
	 * isSplice false the URI is used as given, and the options always come from
	 * initOptions(resId).
	 */
	public static void loadImage(ImageView  imageView, String uri, int resId, Point size, boolean isSplice, ImageLoadingListener listener, ImageLoadingProgressListener progressListener, boolean isSquare) {
		if (isSplice)
			uri = getImageUrlWithSize(uri, size, isSquare);
		// No size (0x0) leaves the target to the loader, which sizes the picture from its view.
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), initOptions(resId), size.x == 0 && size.y == 0 ? null : new ImageSize(size.x, size.y), listener, progressListener);
	}

	public static void loadImage(ImageView imageView, String node, int resid, Point size, ImageLoadingListener listener) {
		loadImage(imageView,node, resid, size, true, listener, null, false);
	}

	public static void loadImage(ImageView imageView, String node, int resid, Point size) {
		loadImage(imageView, node, resid, size, true, null, null, false);
	}

	public static void loadSquareImage(ImageView imageView, String node, int resid, Point size) {
		loadImage(imageView, node, resid, size, true, null, null, true);
	}

	public static void loadImage(ImageView imageView, String node, int resid, Point size, boolean isSplice) {
		loadImage(imageView, node, resid, size, isSplice, null, null, false);
	}

	public static String getImageUrlWithSize(String node, Point size, boolean isSquare) {
		String url = "";
		// A missing node gives an empty URL; a null or 0x0 size returns the node unchanged.
		if (isUrlEmpty(node))
			url = "";
		else if (size == null || (size.x == 0 && size.y == 0) || TextUtils.isEmpty(node)) {
			url = node;
		} else {
			String sizeHeightStr = "";
			if (size.y > 0) {
				int height = size.y + 100;
				sizeHeightStr = height+"h_";
			}
			String cropStr = "";
			if (isSquare) {
				// With a height, the crop side is min(x+100, y+100); without one, it is plain x.
				// For 200x150 the side is 250 and the margin is 20*250/300 = 16, which appends
				// |16-0-250-250a.
				int width = sizeHeightStr.isEmpty() ? size.x : Math.min(size.x+100, size.y+100);
				int margin = 20*width/300;
				cropStr = "|"+margin+"-0-"+width+"-"+width+"a";
			}
			String format = "%s@%dw_"+sizeHeightStr+"90Q_1e.src"+(!isSquare ? "" : cropStr);
			url = String.format(Locale.US, format, node, size.x + 100);
		}
		return url;
	}

	public static String getImageUrlWithSize(String node, Point size) {
		return getImageUrlWithSize(node, size, false);
	}
	
	public static void displayLocalImage(String uri, ImageView imageView) {
		// The file scheme makes the loader read uri as a local path.
		uri = "file://"+uri;
		ImageLoader.getInstance().displayImage(uri, imageView, ImageLoaderUtils.initOptionsInMemory(R.color.default_image_color), null, null);
	}

	public static void displayLocalImage(String uri, ImageView imageView, DisplayImageOptions options) {
		uri = "file://"+uri;
		ImageLoader.getInstance().displayImage(uri, imageView, options, null, null);
	}

	public static void displayDrawableImage(String node, ImageView imageView) {
		// The drawable scheme expects node to be a drawable resource id in text form.
		String uri = "drawable://"+node;
		ImageLoader.getInstance().displayImage(uri, imageView, ImageLoaderUtils.initOptionsInMemory(R.color.default_image_color), null, null);
	}
	
	/**
	 * Returns true for null, empty or the text null. It also returns true for URLs whose last path
	 * segment is empty or null, after cutting the segment at its first @ unless that @ is the
	 * first character; for example, a/b/null@300w counts as empty. A slash found only at index 0
	 * is not examined, so /null counts as present.
	 */
	public static boolean isUrlEmpty(String url) {
		boolean isEmpty = false;
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			isEmpty = true;
		} else {
			if (url.lastIndexOf("/") > 0) {
				String name = url.substring(url.lastIndexOf("/")+1);
				if (name.indexOf("@") > 0) {
					name = name.substring(0, name.indexOf("@"));
				}
				if (TextUtils.isEmpty(name) || "null".equals(name)) {
					isEmpty = true;
				}
			}
		}
		return isEmpty;
	}

}
