/*
 * Loads images for list rows held by a BaseAdapter. It looks first in the shared ImageInfoReader
 * cache and otherwise starts a network load through ImageBaseLoader while a default resource is
 * shown. setItemImage hands the work to LoadImageHelper, which resolves a bitmap off the UI thread
 * and posts it back to become the view's background. setItemImageForeground does the lookup on the
 * caller's thread and sets the image bitmap. A finished network load only asks the adapter to
 * redraw. LoadImageHelper records the latest task per view, so it can drop stale requests and
 * ignore late results.
 */
package com.tordevan.base.network;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.tordevan.ThreadInteractHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ImageLoaderForBaseAdapter extends ImageBaseLoader {
	private BaseAdapter mAdapter = null;
	private ImageView mImageView = null;

	public ImageLoaderForBaseAdapter(RequestQueue volleyQueue, String strImageUrl, BaseAdapter adapter, ImageView imageView, int defaultImageId) {
		super(volleyQueue, strImageUrl, defaultImageId);

		mImageView = imageView;
		mAdapter = adapter;
	}
	
	/**
	 * The bitmap argument is not applied here; the adapter refresh makes rows rebind and repeat
	 * the cache lookup. mImageView must be non-null because its tag is read, and the tag is only
	 * logged.
	 */
	@Override
	public void notifyResponse(Bitmap bitmapResponse) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		Object tag = mImageView.getTag();
		
		
		if (tag != null) {
			Debuger.printfLog(tag.getClass().getName());
			if (tag instanceof String) {
				Debuger.printfLog(String.format("--- %s ---", tag));
			}
		}
	}
	
	public static String getImageUrlWithSize(String strImageUrl, Point size) {
        if (size == null || (size.x == 0 && size.y == 0)) {
            return strImageUrl;
        }

        // Locale.US in the format below keeps the digits ASCII whatever the device locale is.
        int width = size.x;
        int quality = 90;
        // 在图片地址后加上宽度和质量参数
        strImageUrl = String.format(Locale.US, "%s@%dw_%dQ.src", strImageUrl, width, quality);
        if (strImageUrl.indexOf("C1CF43ECB0522ACF1056121D") != -1) {
            int xxx = 0;
            ++xxx;
        }

        return strImageUrl;
    }

	/**
	 * The URL is not sized here; the worker sizes it before the lookup. If OutOfMemoryError is
	 * thrown, the request may not be queued and the view keeps what it showed.
	 */
	public static void setItemImage(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId,
			BaseAdapter adapter, Point size) {
		// 增加检测代码, 为了防止产生: java.lang.OutOfMemoryError 异常
		try {
			LoadImageHelper.getInstance().setItemImage(fragment, imageView, imageUrl, defaultImageId, adapter, size);
		} catch (java.lang.OutOfMemoryError error) {
			Debuger.printfError("-------- catch OutOfMemoryError --------");
			System.gc();
			System.runFinalization();
		}
	}
	 
	public static void setItemImageForeground(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId,
			BaseAdapter adapter, Point size) {
		// 增加检测代码, 为了防止产生: java.lang.OutOfMemoryError 异常
		try {
			// The sized URL serves as both the cache key and the request URL, matching what the
			// background path looks up.
			setItemImageInner(fragment, imageView, getImageUrlWithSize(imageUrl, size), defaultImageId, adapter, size);
		} catch (java.lang.OutOfMemoryError error) {
			Debuger.printfError("-------- catch OutOfMemoryError --------");
			System.gc();
			System.runFinalization();
		}
	}
	
	public static void setItemImageForeground(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId,
			BaseAdapter adapter) {
		// 增加检测代码, 为了防止产生: java.lang.OutOfMemoryError 异常
		try {
			// Point(0,0) is passed on as the size, and the URL is used as given, with no width
			// suffix.
			setItemImageInner(fragment, imageView, imageUrl, defaultImageId, adapter, new Point(0, 0));
		} catch (java.lang.OutOfMemoryError error) {
			Debuger.printfError("-------- catch OutOfMemoryError --------");
			System.gc();
			System.runFinalization();
		}
	}

	/**
	 * 加载Item的图片背景。
	 * 如果Bitmap没有保存在缓存, 则开始从服务器加载, 同时返回defaultImageId对应的Bitmap。
	 * 如果Bitmap已经保存在缓存, 则直接返回Bitmap。
	 */
	private static Bitmap setItemImageInnerImageBackground(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId, BaseAdapter adapter,
			Point size) {
		// Runs on the worker thread and never touches the view; the caller posts the result to the
		// UI thread. Returns null if anything throws.
		Bitmap bitmap = null;
		try {
			// Without a fragment there is no request queue. A null fragment, an empty URL, or a
			// URL lacking "http" therefore falls back to decoding the default resource.
			if (fragment == null || imageUrl == null || imageUrl.length() == 0 || -1 == imageUrl.indexOf("http")) {
				Resources res = GlobalInfo.getInstance().getApplicationContext().getResources();
				bitmap = BitmapFactory.decodeResource(res, defaultImageId);
				return bitmap;
			}

			// 从缓存中获取, 如果获取到立刻返回, 如果没有获取到利用imageUrl去服务器登陆
			bitmap = ImageInfoReader.getBitmapCache().getBitmap(imageUrl);
			if (bitmap != null) {
				return bitmap;
			}

			// 详细参考ImageBaseloader类
			ImageLoaderForBaseAdapter imageLoader = new ImageLoaderForBaseAdapter(fragment.getVolleyQueue(), imageUrl, adapter, imageView, defaultImageId);
			imageLoader.setImageSize(size);
			imageLoader.setTargetView(imageView);
			// 加载个图片先给个默认的, 以后会自动更新的
			imageLoader.loadImage();

			Resources res = GlobalInfo.getInstance().getApplicationContext().getResources();
			bitmap = BitmapFactory.decodeResource(res, defaultImageId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	private static Bitmap setItemImageInner(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId, BaseAdapter adapter,
			Point size) {
		// Touches the view, so callers must be on the UI thread. It uses the same fallback rules
		// as the background variant but applies the result with setImageBitmap.
		Bitmap bitmap = null;
		try {
			if (fragment == null || imageUrl == null || imageUrl.length() == 0 || -1 == imageUrl.indexOf("http")) {
				bitmap = getDrawableBitmap(defaultImageId);
				imageView.setImageBitmap(bitmap);
				return bitmap;
			}

			// 从缓存中获取, 如果获取到立刻返回, 如果没有获取到利用imageUrl去服务器登陆
			bitmap = ImageInfoReader.getBitmapCache().getBitmap(imageUrl);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {

				// On a miss the loader is given the adapter, so its answer refreshes the list
				// rather than setting this view directly.
				ImageLoaderForBaseAdapter imageLoader = new ImageLoaderForBaseAdapter(fragment.getVolleyQueue(), imageUrl, adapter, imageView, defaultImageId);
				imageLoader.setImageSize(size);
				imageLoader.setTargetView(imageView);
				// 加载个图片先给个默认的, 以后会自动更新的
				imageLoader.loadImage();

				bitmap = getDrawableBitmap(defaultImageId);
				imageView.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	public static class LoadImageHelper extends ThreadInteractHelper {
		// 记录每个ImageView当前请求的图片任务, 用于取消同一个ImageView的旧请求
		private static Map<View, TaskPackage> mViewAndUrlMap = new HashMap<View, TaskPackage>();
		private static LoadImageHelper mInstance = null;

		public static LoadImageHelper getInstance() {
			if (mInstance == null) {
				mInstance = new LoadImageHelper();
			}

			return mInstance;
		}

		/**
		 * Does nothing if the worker handler is not available yet. If the view's recorded task has
		 * a different URL, that pending message is removed by matching what and the task object,
		 * and the new task then replaces the entry and is queued. With the same URL the old
		 * message stays queued, but only the first result to arrive is applied, because applying
		 * it removes the map entry.
		 */
		public void setItemImage(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId, BaseAdapter adapter, Point size) {
			TaskPackage taskObj = TaskPackage.create(fragment, imageView, imageUrl, defaultImageId, adapter, size);

			Message msg = new Message();
			msg.what = LoadingThreadHandler.THEAD_MSG_LOAD_IMAGE;
			msg.obj = taskObj;
			
			Handler handler = mRunnable.getThreadHandler();
			if (handler != null) {
				// 多次下载取消. 节省流量.
				if (!isSameUrlWithImageViewInMap(imageView, imageUrl)) {
					TaskPackage taskPackage = mViewAndUrlMap.get(imageView);
					if (taskPackage != null) {
						handler.removeMessages(LoadingThreadHandler.THEAD_MSG_LOAD_IMAGE, taskPackage);
					}
				}
				
				mViewAndUrlMap.put(imageView, taskObj);
				
				handler.sendMessage(msg);
			}
		}

		/**
		 * 创建线程的Handler
		 */
		@Override
		protected Handler createHandlerForRunnable() {
			return new LoadingThreadHandler();
		}

		/**
		 * 表示在线程中处理信息
		 */
		public class LoadingThreadHandler extends ThreadInnerHandler {
			public static final int THEAD_MSG_LOAD_IMAGE = 2;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case THEAD_MSG_LOAD_IMAGE: {
					TaskPackage taskPackage = (TaskPackage) msg.obj;
					LoadImageHelper.this.setImage(taskPackage);
				}
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}
		};

		/**
		 * 在线程中获取图片, 然后通知UI线程设置到ImageView
		 */
		private void setImage(TaskPackage taskPackage) {
			try {
				// The sized URL drives the lookup and the request. The unsized mImageUrl is posted
				// back because the map stores unsized URLs and setImageToView compares against
				// them.
				String strImageUrl = ImageLoaderForBaseAdapter.getImageUrlWithSize(taskPackage.mImageUrl, taskPackage.mImageSize);
				
				Bitmap bm = setItemImageInnerImageBackground(taskPackage.mFragment, taskPackage.mImageView, strImageUrl, taskPackage.mDefaultImageId,
						taskPackage.mAdapter, taskPackage.mImageSize);

				Message msg = new Message();
				msg.what = MessageHandlerForUI.MSG_SET_BITMAP;
				msg.obj = new SetBitmapTaskPackage(taskPackage.mImageView, bm, taskPackage.mImageUrl);

				try {
					Thread.sleep(5);
				} catch (Exception e) {
				}

				mHandlerForUI.sendMessage(msg);
			} catch (java.lang.OutOfMemoryError error) {
				Debuger.printfError("-------- catch OutOfMemoryError --------");
				System.gc();
				System.runFinalization();
			}
		}

		/**
		 * 保存了线程需要的参数。
		 */
		public static class TaskPackage {
			private BaseFragment mFragment = null;
			private ImageView mImageView = null;
			private String mImageUrl;
			private int mDefaultImageId;
			private BaseAdapter mAdapter;
			private Point mImageSize;

			public static TaskPackage create(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId, BaseAdapter adapter,
					Point size) {
				return new TaskPackage(fragment, imageView, imageUrl, defaultImageId, adapter, size);
			}

			private TaskPackage(BaseFragment fragment, ImageView imageView, String imageUrl, int defaultImageId, BaseAdapter adapter, Point size) {
				this.mFragment = fragment;
				this.mImageView = imageView;
				this.mImageUrl = imageUrl;
				this.mDefaultImageId = defaultImageId;
				this.mAdapter = adapter;
				this.mImageSize = size;
			}
		}

		public static class SetBitmapTaskPackage {
			public ImageView mImageView;
			public Bitmap mBitmap;
			public String mImageUrl;

			public SetBitmapTaskPackage(ImageView imageView, Bitmap bm, String imageUrl) {
				mImageView = imageView;
				mBitmap = bm;
				mImageUrl = imageUrl;
			}
		}

		/**
		 * 在UI中只做一件事，就是设置图片
		 */
		@Override
		protected Handler createHandlerForUI() {
			return new LoadImageHelper.MessageHandlerForUI();
		}

		/**
		 * 当在UI线程中接收到消息时, 把图片设置到相应的ImageView中
		 */
		private class MessageHandlerForUI extends Handler {
			public static final int MSG_SET_BITMAP = 1;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SET_BITMAP:
					setImageToView(msg);
					break;

				default:
					break;

				}

				super.handleMessage(msg);
			}

			private void setImageToView(Message msg) {
				SetBitmapTaskPackage taskPackage = (SetBitmapTaskPackage) msg.obj;
				// A result whose URL no longer matches the view's latest task is dropped, for
				// example when a recycled row now shows another item.
				if (isSameUrlWithImageViewInMap(taskPackage.mImageView, taskPackage.mImageUrl)) {
					mViewAndUrlMap.remove(taskPackage.mImageView);
					
					// Applied as the background, unlike the foreground path, which uses
					// setImageBitmap.
					taskPackage.mImageView.setBackgroundDrawable(new BitmapDrawable(taskPackage.mBitmap));
				}
			}
		};

		/**
		 * Returns false when the view has no recorded task.
		 */
		public boolean isSameUrlWithImageViewInMap(ImageView imageView, String imageUrl) {
			boolean isSame = false;

			TaskPackage taskObj = mViewAndUrlMap.get(imageView);
			// Two null URLs count as the same.
			if (taskObj != null && TextUtils.equals(taskObj.mImageUrl, imageUrl)) {
				isSame = true;
			}

			return isSame;
		}
	}
}
