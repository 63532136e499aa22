package com.tordevan.base;

import android.text.TextUtils;

import com.stickercamera.app.model.Addon;
import com.stickercamera.app.model.TagItem;
import com.tordevan.base.network.UploadRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One picked picture of a post being published: the local file, the edited copy, its filter,
 * stickers and tags, and after upload its server path and size. The add-image cell is an item
 * made with isAddImage true.
 */
public class ImageItem implements Serializable, UploadRequest.IUploadImageDataProvider {
	private static final long serialVersionUID = 1L;

	public String pictureUrl;
	public int width;
	public int height;

	private String mImageLocalPath;
	private String mProcessImagePath;
	private String mFilterCode = "Normal";
	private List<TagItem> mTags = new ArrayList<TagItem>();
	private List<Addon> mSticker = new ArrayList<Addon>();
	private boolean mIsAddImage = false;
	private boolean mIsSelect = false;

	public ImageItem() {
	}

	public ImageItem(boolean isAddImage) {
		mIsAddImage = isAddImage;
	}

	/**
	 * The edited copy when there is one, else the original file.
	 */
	@Override
	public String getImagePath() {
		return TextUtils.isEmpty(mProcessImagePath) ? mImageLocalPath : mProcessImagePath;
	}

	public String getImageLocalPath() {
		return mImageLocalPath;
	}

	public void setImageLocalPath(String imageLocalPath) {
		mImageLocalPath = imageLocalPath;
	}

	public String getProcessImagePath() {
		return mProcessImagePath;
	}

	public void setProcessImagePath(String processImagePath) {
		mProcessImagePath = processImagePath;
	}

	public String getFilterCode() {
		return mFilterCode;
	}

	public void setFilterCode(String filterCode) {
		mFilterCode = filterCode;
	}

	public List<TagItem> getTags() {
		return mTags;
	}

	public List<Addon> getSticker() {
		return mSticker;
	}

	public boolean isAddImage() {
		return mIsAddImage;
	}

	public boolean isSelect() {
		return mIsSelect;
	}

	public void setIsSelect(boolean isSelect) {
		mIsSelect = isSelect;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
