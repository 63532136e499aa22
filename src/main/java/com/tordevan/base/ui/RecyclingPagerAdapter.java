/*
 * Pages are plain Views built by the subclass's getView. destroyItem parks removed views in a
 * queue, and instantiateItem hands the oldest parked view back as convertView, so getView must
 * handle both a null and a reused view. The page view itself is the key object, matched by
 * identity.
 */
package com.tordevan.base.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/** PagerAdapter whose pages come from getView, reusing the views of destroyed pages. */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final LinkedList<View> mRecycled = new LinkedList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null while the queue is empty, so the first pages get a null convertView.
        View view = getView(position, mRecycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycled.offer(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Every page is rebuilt on notifyDataSetChanged. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
