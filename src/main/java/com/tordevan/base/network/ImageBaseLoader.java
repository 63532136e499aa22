/*
 * Fetches one image URL through Volley into the shared bitmap cache, and keeps a static,
 * process-wide list of URLs in flight so one URL is not requested twice at once. loadImage checks
 * the cache first and only then calls loadBitmapViaVolley. On success the listener calls the
 * subclass's notifyResponse, caches the bitmap under its URL and drops the URL from the in-flight
 * list; the error listener drops it as well.
 */
package com.tordevan.base.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

 abstract  class ImageBaseLoader extends ImageInfoReader{
	protected ImageView mTargetView= null;
	protected int mDefaultImageId;
	protected String mImageUrl;
	protected BaseAdapter mAdapter;
	protected Point mMaxImageSize = null;
	/**
	 * A synchronized list; loadBitmapViaVolley also locks it so the check and the add happen
	 * together.
	 */
	protected static List<String> mUrlDownloadingList = Collections.synchronizedList(new ArrayList<String>()); 
	/**
	 * Maximum decode size used until setImageSize is called.
	 */
	protected static final Point mDefaultImageSize = new Point(125,125);
	public static String IMAGE_REQUEST_TAG = "IMAGE-REQUEST";
	  /**
	   * Removing the URL on error lets a later call try again; nothing is cached and
	   * notifyResponse is not called.
	   */
	  class ImageErrorListener implements Response.ErrorListener{
		@Override
		public void onErrorResponse(VolleyError error) {
			Debuger.printfLog(error.getMessage());
			mUrlDownloadingList.remove(mImageUrl);
			Debuger.printfLog(String.format("remove image url: %s",mImageUrl ));
		}	 
	 } 
	  class RespnseListener implements Response.Listener<Bitmap>{
		@Override
		public void onResponse(Bitmap response) {
			// The subclass is notified before the bitmap is put in the cache, so a cache lookup
			// made during notifyResponse misses it.
			notifyResponse(response);
			ImageInfoReader.getBitmapCache().putBitmap(mImageUrl, response);
			mUrlDownloadingList.remove(mImageUrl);
			Debuger.printfLog(String.format("remove image url: %s",mImageUrl ));
		}	 
	 }
	public abstract void notifyResponse(Bitmap response);
	
	public ImageBaseLoader(RequestQueue volleyQueue,String url,int defaultImageId){
		super(volleyQueue);
		mImageUrl = url;
		 mDefaultImageId = defaultImageId;
	}
	
	public void setTargetView(ImageView target){
		mTargetView = target;
	}
	/**
	 * Caches the drawable under its resource id as a string, in the same cache that holds URL
	 * keys. It returns null when there is no context or the drawable is not a BitmapDrawable,
	 * because the exception is caught.
	 */
	public static Bitmap getDrawableBitmap(int defaultImageId){
		Bitmap bm = null;
		Context ctx = GlobalInfo.getInstance().getContext();
		if(null != ctx){
			try {
				String key = String.valueOf(defaultImageId);
				bm = getBitmapCache().getBitmap(key);
				if(null == bm){
					 Drawable drawable = ctx.getResources().getDrawable(defaultImageId);
					 BitmapDrawable bd = (BitmapDrawable)drawable;
					 bm = bd.getBitmap();
					 getBitmapCache().putBitmap(String.valueOf(defaultImageId), bm);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Debuger.printfLog("Error! --- getDrawableBitmap");
			}
		  
		}
		return bm;
	}
	
	public boolean isDownloading(final String url){
		return (-1 != mUrlDownloadingList.indexOf(url));
	}
	protected  Point getSize(){
		return (null== mMaxImageSize)?mDefaultImageSize:mMaxImageSize;
	}
	public void setImageSize(Point ptSize){
		mMaxImageSize = ptSize;
	}
	public   void loadBitmapViaVolley(String imgUrl) {
		// A second caller with a URL already in flight returns here without a request, and its
		// listeners are never attached.
		synchronized (mUrlDownloadingList) {
			if (isDownloading(imgUrl)) {
				return;
			}
			mUrlDownloadingList.add(imgUrl);
		}
		ImageUrlCollecter.getInstance().addImageUrl(imgUrl);
		Debuger.printfLog(String.format("download image: %s", imgUrl));
		// x and y are the maximum width and height for the decoded bitmap.
		Point pt = getSize();
		//Bitmap.Config.RGB_565:2 bytes per pixel
		ImageRequest imgRequest= new ImageRequest(imgUrl, new RespnseListener(), pt.x,pt.y,
		         Bitmap.Config.RGB_565, new ImageErrorListener());
		// The shared tag lets all image requests be cancelled together through the queue.
		imgRequest.setTag(IMAGE_REQUEST_TAG);
		mVolleyQueue.add(imgRequest);
	}
	
	/**
	 * Returns 2 when there is no URL, 1 when the bitmap is already cached (no callback follows),
	 * and 0 when a download starts or is already in flight.
	 */
	public int loadImage(){
		int result = 0;
		if(null == mImageUrl){
			result = 2;
		}else{
			BitmapCache  bitmapCache = getBitmapCache();
			if(null != bitmapCache.getBitmap(mImageUrl)){
				result = 1;
			}else{	
				loadBitmapViaVolley(mImageUrl);
			}
		}
		return result;
	}
}
