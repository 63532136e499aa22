package com.example.like.mylibrary;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds one page view and caches the child views looked up in it.
 */
public class BaseAdapterHelper {
	private final View mConvertView;
	private final SparseArray<View> mViews = new SparseArray<View>();

	public BaseAdapterHelper(View convertView) {
		mConvertView = convertView;
	}

	public View getView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}
}
