/*
 * A sticky-header list that overlays an index bar and, while a section is being touched, a large
 * centred preview of that section's label. It creates an IndexScroller the first time an adapter
 * is set, keeps its size current through onSizeChanged, and draws from its fields in draw.
 * onTouchEvent turns a press or drag inside the bar into a jump to that section's first position,
 * and passes any other event to the base list. Call refreshSection after the adapter's sections
 * change so the bar is measured again.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tordevan.R;
import com.tordevan.base.Debuger;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class IndexableListView extends StickyListHeadersListView {
    private IndexScroller mScroller = null;

    public IndexableListView(Context context) {
        super(context);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Without this, draw would be skipped for this container and the overlay would never
        // appear.
        setWillNotDraw(false);
        // Sends events delivered to this view's touch listener into onTouchEvent, so index-bar
        // handling sees them.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return IndexableListView.this.onTouchEvent(event);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after the base view puts the preview and index bar on top of the list rows.
        super.draw(canvas);

        // Overlay index bar

        if (mScroller != null) {
            Debuger.printfLog("IndexableListView draw-------------------");
            if (mScroller.mSections != null && mScroller.mSections.length > 0) {
                // Preview is shown when mCurrentSection is set
                if (mScroller.mCurrentSection >= 0) {
                    Paint previewPaint = new Paint();
                    previewPaint.setColor(Color.BLACK);
                    previewPaint.setAlpha(96);
                    previewPaint.setAntiAlias(true);
                    previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                    Paint previewTextPaint = new Paint();
                    previewTextPaint.setColor(getContext().getResources().getColor(R.color.style_background_color));
                    previewTextPaint.setAntiAlias(true);
                    previewTextPaint.setTextSize(50 * mScroller.mScaledDensity);

                    float previewTextWidth = previewTextPaint.measureText(
                            mScroller.mSections[mScroller.mCurrentSection]);
                    // The preview is a square whose side is the text height plus padding on both
                    // sides, centred in the view.
                    float previewSize = 2 * mScroller.mPreviewPadding + previewTextPaint.descent() - previewTextPaint.ascent();
                    RectF previewRect = new RectF((mScroller.mListViewWidth - previewSize) / 2,
                            (mScroller.mListViewHeight - previewSize) / 2,
                            (mScroller.mListViewWidth - previewSize) / 2 + previewSize,
                            (mScroller.mListViewHeight - previewSize) / 2 + previewSize);

                    canvas.drawRoundRect(previewRect, 5 * mScroller.mDensity, 5 * mScroller.mDensity, previewPaint);
                    // Centres the label horizontally and puts its baseline one padding below the
                    // top, minus the ascent. The one-pixel shifts move the glyph slightly left and
                    // down.
                    canvas.drawText(mScroller.mSections[mScroller.mCurrentSection],
                            previewRect.left + (previewSize - previewTextWidth) / 2
                                    - 1, previewRect.top + mScroller.mPreviewPadding - previewTextPaint.ascent() + 1,
                            previewTextPaint);
                }

                Paint indexPaint = new Paint();
                indexPaint.setColor(Color.RED);
                // Opacity scales with mAlphaRate; at its initial value of 1 the labels are fully
                // opaque (255).
                indexPaint.setAlpha((int) (255 * mScroller.mAlphaRate));
                indexPaint.setAntiAlias(true);
                indexPaint.setTextSize(12 * mScroller.mScaledDensity);

                // Uses the same slot size as getSectionByPoint, so each label sits in the slot
                // that a touch at that height selects.
                float sectionHeight = (mScroller.mIndexbarRect.height() - 2 * mScroller.mIndexbarMargin) / mScroller.mSections.length;
                // Centres each label vertically inside its slot.
                float paddingTop = (sectionHeight- (indexPaint.descent() - indexPaint.ascent()) ) / 2;
                for (int i = 0; i < mScroller.mSections.length; i++) {
                    float paddingLeft = (mScroller.mIndexbarWidth - indexPaint.measureText(mScroller.mSections[i]
                    )) / 2;
                    canvas.drawText(mScroller.mSections[i], mScroller.mIndexbarRect.left + paddingLeft,
                            mScroller.mIndexbarRect.top + mScroller.mIndexbarMargin + i * sectionHeight + paddingTop -indexPaint.ascent(), indexPaint);
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Before any adapter is set there is no scroller, so touches get the list's default
        // handling.
        if (mScroller == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If down event occurs inside index bar region, start indexing
                if (mScroller.contains(ev.getX(), ev.getY())) {
                    mScroller.mIsIndexing = true;

                    // Determine which section the point is in, and move the list to that section
                    mScroller.mCurrentSection = mScroller.getSectionByPoint(ev.getY());
                    // Jumps the wrapped ListView to the adapter position the SectionIndexer gives
                    // for the touched section.
                    mScroller.mListView.setSelection(mScroller.mIndexer.getPositionForSection(mScroller.mCurrentSection));

                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once indexing has started, every move is consumed, even outside the bar, so the
                // list does not scroll during the drag. Outside the bar, the last section stays
                // selected.
                if (mScroller.mIsIndexing) {
                    // If this event moves inside index bar
                    if (mScroller.contains(ev.getX(), ev.getY())) {
                        // Determine which section the point is in, and move the list to that section
                        mScroller.mCurrentSection = mScroller.getSectionByPoint(ev.getY());
                        mScroller.mListView.setSelection(mScroller.mIndexer.getPositionForSection(mScroller.mCurrentSection));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScroller.mIsIndexing) {
                    mScroller.mIsIndexing = false;
                    // Resetting to -1 hides the preview; invalidate forces a redraw without it.
                    mScroller.mCurrentSection = -1;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent (ev);
    }

    public void refreshSection() {
        if(mScroller != null) {
            mScroller.refreshSections();
        }
    }

    @Override
    public void setAdapter(StickyListHeadersAdapter adapter) {
        super.setAdapter(adapter);

        // The scroller is made only once; later adapters just replace its sections. Width and
        // height may still be 0 before layout, and onSizeChanged computes them again later.
        if(mScroller == null) {
            mScroller = new IndexScroller(getContext(), getWrappedList());
            mScroller.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        mScroller.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(mScroller != null) {
            mScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

}
