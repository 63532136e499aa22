/*
 * Shows a list of image views as swipeable pages, with a caption and a "current/total" counter
 * drawn over them. Callers pass the pages and caption to setViews, which rebuilds the whole
 * layout. The inner adapter and page listener then read the shared page list and the two text
 * views. The caption appears only on the first page and fades out as the user swipes away from it,
 * while the counter follows the selected page.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.R;
import com.tordevan.base.Debuger;

import java.util.List;

public class ImageSlideShowView extends FrameLayout {
    protected ViewPager mViewPager;
    private List<ImageView> mPageViews;
    private TextView mTextView;
    private TextView mImageCount;
    private String mText;

    public ImageSlideShowView(Context context) {
        super(context);
    }

    public ImageSlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The constructors alone leave the view empty; nothing is inflated until this runs. Each call
     * replaces the previous layout, adapter and listener.
     */
    public void setViews(List<ImageView> views, String text) {
        mPageViews = views;
        mText = text;
        initUI();
    }

    private void initUI() {
        // Clearing the children first keeps repeated setViews calls from stacking a second
        // inflated layout on top of the old one.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_image_slide, this);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTextView = (TextView) findViewById(R.id.tv_image_slide);
        mImageCount = (TextView) findViewById(R.id.tv_image_count);
        // A null or empty caption leaves whatever text the inflated layout already holds.
        if (!TextUtils.isEmpty(mText)) {
            mTextView.setText(mText);
        }



        // The counter starts at "1/n". For a null or empty list, its parent container is hidden
        // instead.
        if (mPageViews != null && mPageViews.size() != 0) {
            mImageCount.setText("1/" + mPageViews.size());
        } else {
            ((View)mImageCount.getParent()).setVisibility(GONE);
        }

        // Keeps two pages on each side of the current one attached, so destroyItem and
        // instantiateItem run less often while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
        mViewPager.setFocusable(true);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setCurrentItem(0);

    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Pages are the caller's own view objects, added as they are; the adapter never builds
            // views, so a page view must not already be attached to another parent.
            View itemView = mPageViews.get(position);
            ((ViewPager) container).addView(itemView);
            return itemView;
        }

        @Override
        public int getCount() {
            return mPageViews == null ? 0 : mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Stops the fade from re-showing the caption once onPageSelected has run. It is re-enabled
         * only when scrolling comes to rest.
         */
        private boolean canChange = true;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                canChange = true;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Debuger.printfLog("arg0=" + position);
            Debuger.printfLog("arg2=" + positionOffsetPixels);
            Debuger.printfLog("arg1=" + positionOffset);
            int maxAlpha = 255;
            float alpha = 0;
            // Only scroll offsets measured from page 0 produce any alpha; from any other position
            // alpha stays 0 and the caption is fully transparent. Example: halfway from page 0 to
            // page 1, positionOffset 0.5 gives 255 * 0.5 = 127.
            if (position == 0) {
                if (mTextView.getVisibility() == GONE && canChange) {
                    mTextView.setVisibility(VISIBLE);
                }
                alpha = maxAlpha * (1f - positionOffset);
            }
            mTextView.setTextColor(Color.argb((int) alpha, 255, 255, 255));

        }

        @Override
        public void onPageSelected(int pos) {
            // Positions are 0-based, so selecting index 2 of 5 pages shows "3/5".
            mImageCount.setText((pos + 1) + "/" + mPageViews.size());
            if (pos == 0) {
                canChange = false;
                mTextView.setVisibility(VISIBLE);
            } else {
                canChange = false;
                mTextView.setVisibility(GONE);
            }
        }
    }


}
