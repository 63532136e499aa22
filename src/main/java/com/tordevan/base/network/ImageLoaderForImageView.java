/*
 * Loads an image into a single ImageView outside any adapter. A cached bitmap is set at once;
 * otherwise the default resource is set as the background while an ImageBaseLoader request runs.
 * notifyResponse later sets the downloaded bitmap as the image and redraws. Both setItemImage
 * overloads add the size suffix before the lookup and differ only in where the request queue comes
 * from.
 */
package com.tordevan.base.network;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.tordevan.base.Debuger;
import com.tordevan.base.ui.BaseFragment;

public class ImageLoaderForImageView extends ImageBaseLoader {
	public ImageLoaderForImageView(RequestQueue volleyQueue, String strImageUrl, int defaultImageId) {
		super(volleyQueue, strImageUrl, defaultImageId);
	}
	
	/**
	 * Relies on mTargetView being non-null. The image draws over the default background set
	 * earlier.
	 */
	@Override
	public void notifyResponse(Bitmap bitmapResponse) {
		mTargetView.setImageBitmap(bitmapResponse);
		mTargetView.invalidate();
		
		Debuger.printfLog(">>> ImageLoaderForImageView::notifyResponse >>>");
	}
	
	public static void setItemImage(ImageView imageView, String imageUrl, int defaultImageId, Point size) {
		// 增加检测代码, 为了防止产生: java.lang.OutOfMemoryError 异常
		try {
			String strImageUrl = ImageLoaderForBaseAdapter.getImageUrlWithSize(imageUrl, size);
			// Obtains a queue from the view's context on every call, rather than from a fragment.
			RequestQueue volleyQueue = PageInfoReader.createRequestQueue(imageView.getContext());
			loadImageFromServer(volleyQueue, imageView, strImageUrl, defaultImageId, size);
		} catch (java.lang.OutOfMemoryError error) {
			Debuger.printfError("-------- catch OutOfMemoryError --------");
			System.gc();
			System.runFinalization();
		}
	}

	public static void setItemImage(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId, Point size) {
		// 增加检测代码, 为了防止产生: java.lang.OutOfMemoryError 异常
		try {
			String strImageUrl = ImageLoaderForBaseAdapter.getImageUrlWithSize(imageUrl, size);
			setItemImageInner(fragment, imageView, strImageUrl, defaultImageId, size);
		} catch (java.lang.OutOfMemoryError error) {
			Debuger.printfError("-------- catch OutOfMemoryError --------");
			System.gc();
			System.runFinalization();
		}
	}
	
	private static void loadImageFromServer(RequestQueue requestQueue, ImageView imageView, String imageUrl, int defaultImageId, Point size) {
		try {
			// Invalid or non-http URLs only get the default background, and no request starts.
			if (imageUrl == null || imageUrl.length() == 0 || -1 == imageUrl.indexOf("http")) {
				imageView.setBackgroundResource(defaultImageId);
				return;
			}

			// 从缓存中获取, 如果获取到立刻返回, 如果没有获取到利用imageUrl去服务器登陆
			Bitmap bitmap = ImageInfoReader.getBitmapCache().getBitmap(imageUrl);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {

				ImageBaseLoader imageLoader = new ImageLoaderForImageView(requestQueue, imageUrl, defaultImageId);
				imageLoader.setImageSize(size);
				imageLoader.setTargetView(imageView);
				// 加载个图片先给个默认的, 以后会自动更新的
				imageLoader.loadImage();

				// The placeholder is set as a background, so on a cache hit above the background
				// is left as it was.
				imageView.setBackgroundResource(defaultImageId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setItemImageInner(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId, Point size) {
		// A null fragment means there is no queue, so the view is left untouched.
		if (fragment != null) {
			loadImageFromServer(fragment.getVolleyQueue(), imageView, imageUrl, defaultImageId, size);
		}
	}
}
