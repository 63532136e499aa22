/*
 * Lays tag chips out left to right and starts a new row when the next chip would pass the content
 * width. Chips are 8dp apart, and so are rows. setTags rebuilds every child from the list.
 * onMeasure and onLayout repeat the same wrapping walk, so a change to the wrap rule must be made
 * in both, or chips fall outside the measured height. A click reports the tag's list position and
 * item.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.R;

import java.util.List;

/** Tags as chips (the beauty_group_tag_item layout) that flow into as many rows as they need. */
public class TagCloudView extends ViewGroup {
    public static class TagItem {
        public int mId;
        public String mName;
        public String tagCategory;
    }

    public interface OnTagClickListener {
        void onTagClick(int position, TagItem tagItem);
    }

    private OnTagClickListener mOnTagClickListener;
    /**
     * 8dp in pixels, used both as the gap between chips and as the gap between rows.
     */
    private final int mSpacing;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setTags(List<TagItem> tags) {
        // Old chips are removed first, so a null or empty list leaves the view empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final TagItem tag = tags.get(i);
            // attachToRoot false makes the chip take this view's layout params without adding it
            // yet; addView below attaches it.
            View chip = inflater.inflate(R.layout.beauty_group_tag_item, this, false);
            ((TextView) chip.findViewById(R.id.text_tag_name)).setText(tag.mName);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setting it after setTags still works.
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(position, tag);
                    }
                }
            });
            addView(chip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED gives no width limit, so no row ever wraps.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > lineWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            usedWidth = Math.max(usedWidth, x);
            // The gap follows every chip, the last in a row included, but usedWidth is taken
            // before it, so a trailing gap is not counted.
            x += mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // EXACTLY keeps the given width; otherwise the width is the widest row plus padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? maxWidth : usedWidth + getPaddingLeft() + getPaddingRight();
        // The height is the top of the last row plus that row's height plus padding; with no
        // children it is only the padding.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The line width is taken from the bounds given to this view, minus padding.
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > lineWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            // Each child is placed at its measured size, offset by the padding.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
