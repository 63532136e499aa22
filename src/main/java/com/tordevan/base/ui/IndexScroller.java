/*
 * Holds the geometry and section data for an alphabet-style index bar laid over a list. The
 * constructor takes the sections from the list's adapter and scales fixed sizes by screen density.
 * onSizeChanged or refreshSections then compute the bar rectangle, which contains and
 * getSectionByPoint use to map touches to sections. All fields are package-visible state that the
 * list view owning the bar reads while drawing and writes while handling touches.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.tordevan.base.GlobalInfo;

public final class IndexScroller{
    float mDensity;
    float mScaledDensity;
    float mAlphaRate = 1;
    /**
     * -1 means no section is under the finger, so no preview is drawn.
     */
    int mCurrentSection = -1;
    boolean mIsIndexing = false;
    ListView mListView = null;
    SectionIndexer mIndexer = null;
    String[] mSections = null;
    RectF mIndexbarRect;
    float mIndexbarWidth;
    float mIndexbarMargin;
    float mPreviewPadding;
    int mListViewWidth;
    int mScrollerHeight;
    int mListViewHeight;
    
    public IndexScroller(Context context, ListView lv){
        mDensity = context.getResources().getDisplayMetrics().
                density;
            mScaledDensity = context.getResources().getDisplayMetrics
            ().scaledDensity;
            mListView = lv;
            setAdapter(mListView.getAdapter());
            // The bar is 20dp wide, with a 10dp margin and 5dp preview padding, converted to
            // pixels. At density 2 these are 40, 20 and 10 px.
            mIndexbarWidth = 20 * mDensity;
            mIndexbarMargin = 10 * mDensity;
            mPreviewPadding = 5 * mDensity;
    }
    
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        mListViewWidth = w;
        int textHeight = getTextHeight();
        // Height is one text line per section plus four margins, capped at the view height. The
        // rectangle is centred vertically, inset two margins at top and bottom, and set one margin
        // in from the right edge. Example: 26 sections at 30px with a 20px margin gives 780 + 80 =
        // 860px.
        mScrollerHeight = (int) ((mSections == null ? 0 : mSections.length) * textHeight + 4 * mIndexbarMargin);
        mListViewHeight = h;
        if(mScrollerHeight >h){
            mScrollerHeight = h;
        }
        mIndexbarRect = new RectF(w - mIndexbarMargin - mIndexbarWidth, h / 2 - mScrollerHeight / 2 + mIndexbarMargin * 2,w - mIndexbarMargin, h / 2 + mScrollerHeight / 2 - mIndexbarMargin * 2);
    }
        
    public void setAdapter(Adapter adapter){
        // An adapter that is not a SectionIndexer leaves the previous indexer and sections
        // unchanged. The cast needs getSections to return a String array.
        if (adapter instanceof SectionIndexer) {
        mIndexer = (SectionIndexer) adapter;
            mSections = (String[]) mIndexer.getSections();
        }
    }
    
    /**
     * Reuses the width and height stored by onSizeChanged, so the rectangle is only meaningful
     * once a size has been recorded.
     */
    public void refreshSections() {
        mSections = (String[]) mIndexer.getSections();
        int textHeight = getTextHeight();
        mScrollerHeight = (int) ((mSections == null ? 0 : mSections.length) * textHeight + 4 * mIndexbarMargin);
        if(mScrollerHeight >mListViewHeight){
            mScrollerHeight = mListViewHeight;
        }
        mIndexbarRect = new RectF(mListViewWidth - mIndexbarMargin - mIndexbarWidth,
                mListViewHeight / 2 - mScrollerHeight / 2 + mIndexbarMargin * 2,
                mListViewWidth - mIndexbarMargin, mListViewHeight / 2 + mScrollerHeight / 2 - mIndexbarMargin * 2);
    }
    
    public boolean contains(float x, float y) {
        // Only the left edge is tested horizontally, so any x at or right of it counts, together
        // with the top and bottom bounds.
        return (x >= mIndexbarRect.left && y >= mIndexbarRect.top && y <= mIndexbarRect.top + mIndexbarRect.height
                ());
    }
    
    public int getSectionByPoint(float y) {
        if (mSections == null || mSections.length == 0){
            return 0;
        }
        if (y < mIndexbarRect.top + mIndexbarMargin){
            return 0;
        }
        if (y >= mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin){
            return mSections.length - 1;
        }
        // Splits the inner height into equal slots. Example: height 500, margin 20 and 23 sections
        // give 460/23 = 20px slots; y = top + 20 + 45 gives 45/20 = 2.25, which is section 2.
        return (int) ((y - mIndexbarRect.top - mIndexbarMargin) / ((mIndexbarRect.height() - 2 * mIndexbarMargin)/mSections.length));
    }
    
    public int getTextHeight(){
        Paint indexPaint = new Paint();
        indexPaint.setColor(0xffffffff);
        indexPaint.setAntiAlias(true);
        indexPaint.setTextSize(12 * mScaledDensity);
        Paint.FontMetrics fm = indexPaint.getFontMetrics();     
        // Rounds the font line height up and adds 5dp of padding above and below. The 12sp size
        // matches the size the bar text is drawn at.
        return (int) (Math.ceil(fm.descent - fm.ascent) + GlobalInfo.getInstance().dip2px(5.0f) * 2);
    }

}
