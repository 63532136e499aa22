/*
 * Horizontally scrolling adapter view that keeps only on-screen items as children and recycles the
 * others by view type. Scrolling is driven by mNextX, which gestures and the Scroller set. Each
 * onLayout clamps it to the range 0 to mMaxX, removes children pushed off either side, adds
 * adapter items at both ends, and shifts every child by the difference from mCurrentX. The edge
 * indices and mDisplayOffset describe the same children and must change together. During a fling,
 * layout keeps repeating through posted requestLayout calls until the Scroller finishes.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.github.pelvatra.stickercamera.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * AdapterView that lays its items out in one row and scrolls and flings sideways, recycling the
 * views that leave the screen. While it is dragged sideways the conflicting parent (a list or grid
 * it sits in) may not take the gesture.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * One queue of spare views per adapter view type, indexed by getItemViewType and rebuilt in
     * setAdapter.
     */
    private final List<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();
    /** Adapter positions just outside the children on the left and the right. */
    private int mLeftViewIndex = -1;
    private int mRightViewIndex = 0;
    /**
     * Scroll position already laid out; mNextX is the position the next layout moves to.
     */
    private int mCurrentX;
    private int mNextX;
    /**
     * Stays at MAX_VALUE, so scrolling to the right is unbounded, until fillList adds the
     * adapter's last item and computes the real limit.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * The x at which positionItems places the first child; prepending an item moves it left and
     * dropping one moves it right.
     */
    private int mDisplayOffset;
    /**
     * Set by the observer and handled in the next onLayout.
     */
    private boolean mDataChanged;
    private int mDividerWidth;
    private Drawable mDivider;
    /**
     * Read by disallowParentIntercept in place of the direct parent.
     */
    private View mConflictedParentView;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change keeps the scroll position, because onLayout rebuilds the children at
            // mCurrentX. An invalidation goes back to the start.
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureListener());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
            mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
            // Falls back to the divider's intrinsic width. Drawables without one report -1, which
            // the next check clamps to 0.
            mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                    mDivider != null ? mDivider.getIntrinsicWidth() : 0);
            if (mDividerWidth < 0) {
                mDividerWidth = 0;
            }
            a.recycle();
        }
        setWillNotDraw(false);
    }

    /** The scrolling view this list sits in, which must leave sideways drags to this list. */
    public void setConflictedParentView(View parentView) {
        mConflictedParentView = parentView;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregisters the old adapter so its changes stop reaching this view.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        // Spare views belong to the old adapter and are discarded; the new adapter gets one queue
        // per view type.
        mRecycled.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
            for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
                mRecycled.add(new LinkedList<View>());
            }
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept: this returns null and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Returns to position 0 with no children and an unknown mMaxX. removeAllViewsInLayout does not
     * request layout, so callers do.
     */
    private void reset() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        // poll gives null on an empty queue, so the adapter creates a new view. Types outside the
        // queue range, such as the adapter's ignore type -1, are never reused.
        View convert = type >= 0 && type < mRecycled.size() ? mRecycled.get(type).poll() : null;
        return mAdapter.getView(position, convert, this);
    }

    private void recycle(int position, View child) {
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRecycled.size()) {
            // Views of types outside the range are dropped instead of kept.
            mRecycled.get(type).offer(child);
        }
    }

    private void addAndMeasure(View child, int index) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Children without params get a wrapped width and the full height.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Adding in layout without requesting another layout avoids a second pass. Index -1
        // appends and 0 prepends.
        addViewInLayout(child, index, params, true);
        measureChild(child, getHeight());
    }

    private void measureChild(View child, int height) {
        LayoutParams params = child.getLayoutParams();
        // Only a positive pixel width is exact. MATCH_PARENT and WRAP_CONTENT are measured
        // unconstrained, so the child takes its natural width.
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The space is the view height minus padding, resolved against the child's height param.
        // MATCH_PARENT gets exactly that height and WRAP_CONTENT gets at most that.
        int heightSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY),
                0, params != null ? params.height : LayoutParams.MATCH_PARENT);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the row is as tall as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // Measures the item at position 0 without limits, then puts the view back in its queue
            // so layout can reuse it.
            View child = obtainView(0);
            LayoutParams params = child.getLayoutParams();
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(params != null ? getChildMeasureSpec(unspecified, 0, params.width) : unspecified,
                    params != null ? getChildMeasureSpec(unspecified, 0, params.height) : unspecified);
            recycle(0, child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // An AT_MOST limit caps the result: an item of 80 plus 10 of padding gives 90, which a
            // limit of 60 cuts to 60.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // Rebuilds from position 0 and moves back to the old offset in one pass, because dx
        // becomes the negated old position.
        if (mDataChanged) {
            int oldCurrentX = mCurrentX;
            reset();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        // While a fling runs, the Scroller supplies the next position.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Stopping the Scroller at either end ends a fling there instead of pushing past it.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }
        // Negative dx moves the children left. With mCurrentX 100 and mNextX 130, dx is -30.
        int dx = mCurrentX - mNextX;
        // Removal comes first so the freed views can be reused by fillList in the same pass.
        // Positioning comes last because it needs the final set of children.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;
        // Repeats layout while a fling runs, posted so no layout is requested during layout. The
        // second test catches a pass in which fillList lowered mMaxX below the current position,
        // so the next pass clamps to it.
        if (!mScroller.isFinished() || mCurrentX > mMaxX) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Edges are in the positions of the previous pass, so each loop test adds dx to get the edge
     * after the shift.
     */
    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight() + mDividerWidth;
        }
        while (edge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            child = obtainView(mRightViewIndex);
            addAndMeasure(child, -1);
            edge += child.getMeasuredWidth() + mDividerWidth;
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // The limit is the content width minus the view width. Three items of 100 with
                // dividers of 10 in a 250 view give 320 minus 250, which is 70. The limit is 0
                // when the content is narrower than the view.
                mMaxX = Math.max(0, mCurrentX + edge - mDividerWidth - getWidth());
            }
            mRightViewIndex++;
        }
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft() - mDividerWidth;
        }
        // Prepends while a gap shows at the left after the shift. Each prepended width moves
        // mDisplayOffset left, so positionItems starts further out.
        while (edge + dx > 0 && mLeftViewIndex >= 0) {
            child = obtainView(mLeftViewIndex);
            addAndMeasure(child, 0);
            edge -= child.getMeasuredWidth() + mDividerWidth;
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth() + mDividerWidth;
        }
    }

    /**
     * A removed left child belongs to position mLeftViewIndex + 1, so the index advances before
     * recycle reads that position's type. On the right the index goes down first for the same
     * reason.
     */
    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth() + mDividerWidth;
            mLeftViewIndex++;
            recycle(mLeftViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRightViewIndex--;
            recycle(mRightViewIndex, child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // The offset shifts once by dx, and the children are then laid out next to one another
            // with a divider gap between each pair.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                // Children are top-aligned under the padding at their own measured height, not
                // centered.
                child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
                left += width + mDividerWidth;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDivider != null && mDividerWidth > 0) {
            // Dividers are drawn only between children, in the gap to the right of each one, so
            // none is drawn after the last child.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                mDivider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + mDividerWidth, getHeight() - getPaddingBottom());
                mDivider.draw(canvas);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child has handled it, so drags that start on
        // clickable items still scroll. Returning true once onDown has fired keeps the event
        // stream coming to this view.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private void disallowParentIntercept() {
        // Uses the given view when it is a ViewParent, and otherwise the direct parent.
        // requestDisallowInterceptTouchEvent also passes up to that view's own ancestors.
        ViewParent parent = mConflictedParentView instanceof ViewParent ? (ViewParent) mConflictedParentView : getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling, and returning true lets the detector go on to report
            // scrolls and flings.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only mostly horizontal drags block the parent, so vertical drags still scroll it.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                disallowParentIntercept();
            }
            // distanceX is positive when the finger moves left, which scrolls forward. The next
            // onLayout clamps the result.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward swipe has negative velocity but scrolls
            // forward; the fling is bounded to the range 0 to mMaxX.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    // Child i shows adapter position mLeftViewIndex + 1 + i; with mLeftViewIndex
                    // 4, the third child (i = 2) is position 7.
                    int position = mLeftViewIndex + 1 + i;
                    if (getOnItemClickListener() != null) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        // The click sound plays only when a listener is set, but the tap counts as
                        // handled either way.
                        getOnItemClickListener().onItemClick(HorizontalListView.this, child, position, mAdapter.getItemId(position));
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
