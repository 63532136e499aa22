/*
 * Slideshow of advertisement images built on SlideShowView. createChildViews inflates the dots
 * layout and one image page per entry in mProductInfoList, collecting the pages in
 * mImageViewsList. loadImageFromServer then pairs each entry with the page at the same index and
 * loads its image at a size derived from the screen width. The page list must be at least as long
 * as the list passed in, or get(i) throws.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkAdvertiseView extends SlideShowView {
	private List<AdvertiseImageData> mProductInfoList = null;
	private OnClickListener mImageClickListener = null;
	private Point mImageSize = null;
	
	public interface AdvertiseImageData {
		public String getImageUrl();
	}
	
	public NetworkAdvertiseView(Context context) {
		super(context);
	}

	public NetworkAdvertiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkAdvertiseView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initImages(List<AdvertiseImageData> urlList) {
		// The list is stored before the base initialization runs, because createChildViews sizes
		// its pages from it.
		mProductInfoList = urlList;
		super.initImages();
	}

	@Override
	protected void initData() {
		mImageViewsList = new ArrayList<>();
		mDotViewsList = new ArrayList<>();
	}
	
	public void setImageOnClickListener(OnClickListener listener) {
		mImageClickListener = listener;
	}

	@Override
	protected void createChildViews(Context context) {
		// Clears earlier children so a rebuild does not stack duplicate pages.
		removeAllViews();
		LayoutInflater.from(context).inflate(R.layout.layout_silde_dots, this, true);
		
		for (int i = 0; i < mProductInfoList.size(); i++) {
			// Pages are not attached here, only collected in mImageViewsList.
			View advertisedImageLayout = LayoutInflater.from(context).inflate(R.layout.big_image_item, this,false);
			ImageView imageView = (ImageView) advertisedImageLayout.findViewById(R.id.iv_advertisedImage);
			// The click listener must be set before the pages are built; setting it later does not
			// reach existing images.
			if(mImageClickListener != null){
				imageView.setOnClickListener(mImageClickListener);
			}
			mImageViewsList.add(advertisedImageLayout);
		}
		
		initDotViews(mImageViewsList.size());
	}
	
	@Override
	protected void initUI(Context context) {
		super.initUI(context);
		
	}
	
	public void loadImageFromServer(List<AdvertiseImageData> urlList, BaseFragment fragment) {
		mProductInfoList = urlList;
		for (int i = 0; i < mProductInfoList.size(); i++) {
			AdvertiseImageData item = mProductInfoList.get(i);
			String url = item.getImageUrl();
			ViewGroup rootView = (ViewGroup)mImageViewsList.get(i);
			ImageView imageView = (ImageView)rootView.findViewById(R.id.iv_advertisedImage);
			// The data item is tagged on the image so a click handler can tell which advertisement
			// was tapped.
			imageView.setTag(item);
			loadImages(imageView, url, fragment);
		}
	}
	
	/**
	 * Computed once and cached: the window width, with height set to width * 300 / 640. For
	 * example, a width of 1080 gives 506.
	 */
	private Point getImageSize(){
		Point point;
		if (mImageSize != null) {
			point = mImageSize;
		}
		else {
			Point pt = GlobalInfo.getInstance().loadDeviceWindowSize();
			int realWidth = pt.x;
			int realHeight = realWidth * 300 / 640;
			mImageSize = new Point(realWidth, realHeight);
			point = mImageSize;
		}
		
		return point;
	}
	
	/**
	 * Loads the image with a placeholder at the cached size, then removes any padding on the view.
	 */
	public void loadImages(ImageView imageView, String url, BaseFragment fragment) {
		int defaultImage = R.drawable.default_product_image_middle;

		ImageLoaderUtils.loadImage(imageView, url, defaultImage,getImageSize());
		imageView.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * Asks the parent not to intercept touches, so swipes inside the slideshow stay with it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
}
