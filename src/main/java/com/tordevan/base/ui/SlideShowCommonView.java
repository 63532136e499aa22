/*
 * Shows the given pages in a ViewPager with a row of dots beneath marking the current page.
 * setViews must be called before the view is used, because it inflates the layout, creates one dot
 * per page and attaches the adapter. Swiping fires the page change listener, which calls
 * selectPage to turn the matching dot red and the rest gray. selectPage only records the index and
 * recolours the dots; it does not move the pager.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tordevan.R;
import com.tordevan.base.GlobalInfo;

import java.util.ArrayList;
import java.util.List;

public class SlideShowCommonView extends FrameLayout {

    protected ViewPager mViewPager;
    protected int mCurrentItem = 0;
    /**
     * The caller's page views, added and removed directly by the adapter, so each must not already
     * have a parent.
     */
    private List<View> mPageViews;
    private List<View> mDotViews;
    
    public SlideShowCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public SlideShowCommonView(Context context) {
        this(context, null);
    }
    
    public SlideShowCommonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void setViews(List<View> views) {
        mPageViews = views;
        initUI();
    }
    
    private void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_silde_dots, this, true);
        mDotViews = new ArrayList<>();
        initDotViews(mPageViews.size());
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        // Keeps two pages on each side of the current one attached, so nearby views are not
        // removed and re-added while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
        mViewPager.setFocusable(true);
        mViewPager.setAdapter(new MyPagerAdapter());
        // mCurrentItem is still 0 here on first setup, so the first dot starts red.
        selectPage(mCurrentItem);
    }
    
    /**
     * Clears the dot container first, then adds one 6dip gray dot with 2.5dip side margins per
     * page. A count of 0 leaves the row empty.
     */
    protected void initDotViews(int count) {
        ViewGroup layoutForDots = (ViewGroup)findViewById(R.id.layout_dots);
        layoutForDots.removeAllViews();
        
        for (int i = 0; i < count; i++) {
            View dotView = new View(getContext());
            dotView.setBackgroundResource(R.drawable.shape_dot_gray);
            int width = GlobalInfo.getInstance().dip2px(6f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            width = GlobalInfo.getInstance().dip2px(2.5f);
            params.setMargins(width, 0, width, 0);
            layoutForDots.addView(dotView, params);
            mDotViews.add(dotView);
        }
    }
    
    /**
     * An index outside the dot range leaves every dot gray.
     */
    public void selectPage(int pos) {
        mCurrentItem = pos;
        for (int i = 0; i < mDotViews.size(); i++) {
            if (i == pos) {
                mDotViews.get(pos).setBackgroundResource(R.drawable.shape_dot_red);
            } else {
                mDotViews.get(i).setBackgroundResource(R.drawable.shape_dot_gray);
            }
        }
    }
    
    /**
     * 指引页面滑动改变监听
     *
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        
        public void onPageScrollStateChanged(int arg0) {
        }
        
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }
        
        public void onPageSelected(int pos) {
            selectPage(pos);
        }
        
    }
    
    /**
     * Viewpager适配器
     *
     */
    private class MyPagerAdapter extends PagerAdapter {
        
        /**
         * Removes the caller's view for that position from the pager rather than destroying it, so
         * it can be added back later by instantiateItem.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mPageViews.get(position));
        }
        
        public Object instantiateItem(View container, int position) {
            View itemView = mPageViews.get(position);
            ((ViewPager)container).addView(itemView);
            return itemView;
        }
        
        public int getCount() {
            return mPageViews.size();
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }
        
    }
}
