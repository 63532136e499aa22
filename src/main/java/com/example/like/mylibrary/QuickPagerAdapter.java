/*
 * Adapts a list to a ViewPager. Each page is inflated fresh from one layout, filled by the
 * subclass through convertView, and removed on destroy. The page view itself is the key object
 * that isViewFromObject compares.
 */
package com.example.like.mylibrary;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * PagerAdapter that inflates layoutResId for each item and lets the subclass fill it.
 */
public abstract class QuickPagerAdapter<T> extends PagerAdapter {
	protected final Context mContext;
	protected final int mLayoutResId;
	protected final List<T> mData;

	public QuickPagerAdapter(Context context, int layoutResId, List<T> data) {
		mContext = context;
		mLayoutResId = layoutResId;
		mData = data;
	}

	protected abstract void convertView(BaseAdapterHelper helper, T item);

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflating without attaching takes layout params from the container; addView then
		// attaches the page exactly once.
		View view = LayoutInflater.from(mContext).inflate(mLayoutResId, container, false);
		convertView(new BaseAdapterHelper(view), mData.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
