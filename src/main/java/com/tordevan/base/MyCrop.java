package com.tordevan.base;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.soundcloud.android.crop.Crop;

/**
 * Builder over the android-crop library; the result comes back to the fragment with request code
 * Crop.REQUEST_CROP (6709).
 */
public class MyCrop {
	private final Uri mSource;
	private Uri mOutput;
	private boolean mAsSquare = false;

	public MyCrop(Uri source) {
		mSource = source;
	}

	public MyCrop output(Uri output) {
		mOutput = output;
		return this;
	}

	public MyCrop asSquare() {
		mAsSquare = true;
		return this;
	}

	public void startForResult(Activity activity, Fragment fragment) {
		Crop crop = Crop.of(mSource, mOutput);
		if (mAsSquare) {
			crop.asSquare();
		}
		crop.start(activity, fragment);
	}
}
