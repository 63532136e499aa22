/*
 * A tab view that inflates one of three layouts, chosen by the int type, into itself. It then
 * forwards image, text and background calls to the views found in that layout. The text and image
 * setters need the inflated layout to contain views with ids imgview and textview. The background
 * setter needs the group layout.
 */
package com.example.refreashtabview.sliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.livelibrary.R;

public class ImageTab extends RelativeLayout {
	private ImageView img_view;
	private TextView text_view;
	private RelativeLayout category_item;

	public ImageTab(Context context,int type) {
		super(context,null);
		init(context, type);
	}

	public ImageTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	final static int TAKE_PHOTO = 0;
	final static int FACE_BEAUTY_GIRL = 1;
	final static int FACE_BEAUTY_GROUP = 2;
	
	/**
	 * Any type other than the three constants inflates nothing. The findViewById lookups then
	 * return null, and later setter calls would fail on them.
	 */
	private void init(Context context,int type) {
		if (type == TAKE_PHOTO) {
			LayoutInflater.from(context).inflate(R.layout.img_text_bt, this,true);
		} else if (type == FACE_BEAUTY_GIRL) {
			LayoutInflater.from(context).inflate(R.layout.category_item, this,true);
		} else if (type == FACE_BEAUTY_GROUP) {
			LayoutInflater.from(context).inflate(R.layout.beauty_group_category_item, this,true);
			// This is filled in only for FACE_BEAUTY_GROUP. For the other types it stays null.
			category_item = (RelativeLayout) findViewById(R.id.layout_bg_category_item);
		}
		img_view = (ImageView) findViewById(R.id.imgview);
		text_view = (TextView) findViewById(R.id.textview);
		// A clickable and focusable tab can receive touch and focus states for its selectors.
		this.setClickable(true);
		this.setFocusable(true);
	}

	public void setImageResource(int resourceID) {
		img_view.setImageResource(resourceID);
	}
	public void setImageBitmap(Bitmap bitmap) {
		img_view.setImageBitmap(bitmap);
	}
	
	public ImageView getImageView(){
		return img_view;
	}

	/**
	 * Does nothing unless the tab was built with FACE_BEAUTY_GROUP, the only type that sets
	 * category_item.
	 */
	public void setFocusedBg(int resourceID) {
		if (category_item != null) {
			category_item.setBackgroundResource(resourceID);
		}
	}
	
	public void setText(String str) {
		text_view.setText(str);
	}

	public void setTextColor(int color) {
		text_view.setTextColor(color);
	}

	public void setTextSize(float size) {
		text_view.setTextSize(size);
	}

	public void setTypeface(Typeface tf, int style) {
		text_view.setTypeface(tf, style);
	}

	public void setTextSize(int unit, float size) {
		text_view.setTextSize(unit, size);
	}

	public void setAllCaps(boolean allCaps) {
		text_view.setAllCaps(allCaps);
	}

	public CharSequence getText() {
		return text_view.getText();
	}
}
