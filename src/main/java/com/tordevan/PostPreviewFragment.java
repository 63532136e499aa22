/*
 * Shows one image as a full-width square preview with its tags, and lets the user close it or
 * delete it. newInstance puts the ImageItem in the arguments under "image", and onCreate reads it
 * back. onCreateView inflates the layout and then calls initUI, which sizes and fills the
 * TagImageView. A tap on the root view finishes the host activity. A delete finishes it with
 * RESULT_OK and the image path.
 */
package com.tordevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ImageItem;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.TagImageView;

public class PostPreviewFragment extends BaseFragment {
	private ImageItem mImageItem;
	private TagImageView mTagImageView;

	public static PostPreviewFragment newInstance(ImageItem imageItem) {
		PostPreviewFragment fragment = new PostPreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("image", imageItem);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("image")) {
			mImageItem = (ImageItem) bundle.getSerializable("image");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_post_preview, container, false);
		// This runs before initUI, which finds its views through mRootView.
		setRootView(v);

		initUI();
		return v;
	}

	private void initUI() {
		mTagImageView = (TagImageView) mRootView.findViewById(R.id.tagImageView);
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Width and height are both the device window width, so on a screen 1080 pixels wide the
		// view is 1080 by 1080.
		final int deviceW = GlobalInfo.getInstance().loadDeviceWindowSize().x;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(deviceW, deviceW);
		mTagImageView.setLayoutParams(params);
		// If no item came in the arguments, the view is sized but left empty and has no delete
		// action.
		if (mImageItem != null) {
			final String imagePath;
			// The processed image path is used first. If it is null or empty, the local path is
			// used instead.
			if (TextUtils.isEmpty(mImageItem.getProcessImagePath())) {
				imagePath = mImageItem.getImageLocalPath();
			} else {
				imagePath = mImageItem.getProcessImagePath();
			}
			mTagImageView.loadImage(imagePath, mImageItem.getTags());
			mTagImageView.showDelete(new TagImageView.ImageDeleteListener() {
				@Override
				public void onDelete() {
					Intent intent = new Intent();
					// The path returned is the same one that was shown, so the caller gets back
					// whichever of the two paths was chosen.
					intent.putExtra("imagePath", imagePath);
					getActivity().setResult(FragmentActivity.RESULT_OK, intent);
					getActivity().finish();
				}
			});
		}
	}
}
