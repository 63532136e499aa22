/*
 * Lets the user pick a time range of a video over a scrolling strip of thumbnails. A FrameLayout
 * stacks a HorizontalScrollView holding a VideoThumbLayout under a full-size SelectionView that
 * draws the shade, the frame and its handles. Every time is in ms and maps to pixels by one scale,
 * the window width divided by the visible span, which the strip scroll, the frame drawing and the
 * handle dragging all share. init must run first: until it sets a nonzero span, the frame draws
 * nothing and ignores touches. Scrolling the strip shifts start and end together, dragging a
 * handle moves one of them, and both report through OnSeekBarChangeListener.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;

/**
 * Clip range picker: a strip of video thumbnails (a {@link VideoThumbLayout}, one screen width
 * minus 32dp per visible span) under a frame whose two handles set the start and end time.
 * Scrolling the strip of a long video moves the frame along the video.
 */
public class VideoSelectionView extends FrameLayout {
    /**
     * onProgressChanged fires on each strip scroll step and each handle move; onProgressEnd fires
     * when a strip drag that moved the range lifts, and whenever a handle gesture lifts or is
     * cancelled.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged();

        void onProgressEnd();
    }

    /**
     * Fired at the end of init when it is given a maxDuration different from the previous nonzero
     * one.
     */
    public interface OnSwich60sListener {
        void onChanged();
    }

    /**
     * Public; setLinePosition and clearLine on it place or remove the playback line.
     */
    public SelectionView mVideoSelection;
    private final HorizontalScrollView mScrollView;
    private final VideoThumbLayout mThumbLayout;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    private OnSwich60sListener mOnSwich60sListener;
    /**
     * Whole video length in ms; the right limit for both strip scrolling and the end handle.
     */
    private int mDuration;
    /**
     * Visible length in ms, min(duration, maxDuration); 0 until init, and pxPerMs returns 0 while
     * it is 0.
     */
    private int mSpan;
    private int mMaxDuration;
    private int mMinDuration;
    private int mStartTime;
    private int mEndTime;
    /**
     * Set by each strip scroll and cleared on the lift, so that a strip drag reports onProgressEnd
     * once and a plain tap reports nothing.
     */
    private boolean mStripMoved;

    public VideoSelectionView(Context context) {
        this(context, null);
    }

    public VideoSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                onStripScrolled(l - oldl);
            }

            // Left empty, so the strip does not keep moving after the finger lifts, and all range
            // movement happens before the UP that reports onProgressEnd.
            @Override
            public void fling(int velocityX) {
            }
        };
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Returning false below lets the scroll view still get every event and scroll as
                // usual; this listener only observes the lift.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStripMoved) {
                    mStripMoved = false;
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressEnd();
                    }
                }
                return false;
            }
        });
        mThumbLayout = new VideoThumbLayout(context);
        mScrollView.addView(mThumbLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideoSelection = new SelectionView(context);
        addView(mVideoSelection, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    public void setOnSwich60sListener(OnSwich60sListener listener) {
        mOnSwich60sListener = listener;
    }

    /**
     * Loads the thumbnails and selects the first min(duration, maxDuration) ms. Times are in ms;
     * a later call with another maxDuration tells the OnSwich60sListener.
     */
    public void init(File thumbDir, String videoPath, int duration, int maxDuration, int minDuration) {
        // Computed before mMaxDuration is overwritten; the first init, with the field still 0,
        // never counts as a switch.
        boolean switched = mMaxDuration != 0 && mMaxDuration != maxDuration;
        // The span is zeroed before scrollTo so that the onScrollChanged this may trigger sees a
        // scale of 0, and onStripScrolled leaves start and end alone.
        mSpan = 0;
        mScrollView.scrollTo(0, 0);
        mDuration = duration;
        mMaxDuration = maxDuration;
        mMinDuration = minDuration;
        // E.g. a 45000 ms video with a 15000 ms maximum gets a 15000 ms span with 0–15000
        // selected; an 8000 ms video gets the whole video selected.
        mSpan = Math.min(duration, maxDuration);
        mStartTime = 0;
        mEndTime = mSpan;
        int[] size = getVideoSize(videoPath);
        mThumbLayout.init(thumbDir, videoPath, duration, maxDuration, minDuration, size[0], size[1], null);
        mVideoSelection.invalidate();
        if (switched && mOnSwich60sListener != null) {
            mOnSwich60sListener.onChanged();
        }
    }

    /**
     * Returns {width, height} from the file's metadata, swapped for a 90 or 270 rotation (a key
     * read only on API 17+), so that a portrait recording reports portrait size. On any failure,
     * such as an unreadable path or a missing value making parseInt throw, whatever was read so
     * far stays and the rest remains 480.
     */
    private static int[] getVideoSize(String videoPath) {
        int[] size = {480, 480};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            size[0] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            size[1] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (Build.VERSION.SDK_INT >= 17) {
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if ("90".equals(rotation) || "270".equals(rotation)) {
                    size = new int[] {size[1], size[0]};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // release sits in its own try because it can throw too, and the size is still
            // returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public int getStartTime() {
        return mStartTime;
    }

    /**
     * Stored as given, without clamping against the duration or span, then the frame is redrawn.
     */
    public void setStartTime(int startTime) {
        mStartTime = startTime;
        mVideoSelection.invalidate();
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
        mVideoSelection.invalidate();
    }

    /** Length of the selection in ms. */
    public int getVideoTime() {
        return mEndTime - mStartTime;
    }

    public void killSnapImage() {
        mThumbLayout.killSnapImage();
    }

    /** Whether a thumbnail job is still running. */
    public boolean isThumbLoading() {
        return UtilityAdapter.FFmpegIsRunning("snapimage");
    }

    /** Pixels per ms, the scale VideoThumbLayout draws the strip at. */
    private float pxPerMs() {
        // Window width is the screen width minus 32dp; e.g. 1080 px at density 3 gives 984 px, and
        // with a 15000 ms span that is 0.0656 px per ms.
        int window = getResources().getDisplayMetrics().widthPixels - Math.round(32 * getResources().getDisplayMetrics().density);
        return mSpan > 0 ? window / (float) mSpan : 0;
    }

    /**
     * The time at the left edge of the window; e.g. a scrollX of 656 at 0.0656 px/ms is 10000 ms.
     */
    private int scrollTime() {
        float scale = pxPerMs();
        return scale > 0 ? Math.round(mScrollView.getScrollX() / scale) : 0;
    }

    private void onStripScrolled(int dx) {
        float scale = pxPerMs();
        if (scale <= 0 || dx == 0) {
            return;
        }
        // Both ends move by the scrolled distance in ms and keep their length; start is clamped
        // into [0, duration − length] so the range stays inside the video. E.g. with a length of
        // 15000 and a duration of 45000, start stops at 30000.
        int length = mEndTime - mStartTime;
        mStartTime = Math.max(0, Math.min(mStartTime + Math.round(dx / scale), mDuration - length));
        mEndTime = mStartTime + length;
        mStripMoved = true;
        // Asks the thumb layout to check its thumbnails after the strip has moved.
        mThumbLayout.checkLoadThumb();
        mVideoSelection.invalidate();
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged();
        }
    }

    /** The frame over the strip, with its handles and the playback line. */
    public class SelectionView extends View {
        private final Paint mShadePaint = new Paint();
        private final Paint mFramePaint = new Paint();
        private final Paint mLinePaint = new Paint();
        private final float mDensity;
        /**
         * −1 means no line is drawn.
         */
        private long mLinePosition = -1;
        /**
         * 0 means no drag, 1 the start handle and 2 the end handle; set on ACTION_DOWN and reset
         * on the lift.
         */
        private int mDragging;

        SelectionView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
            mShadePaint.setColor(0x99000000);
            mFramePaint.setColor(Color.WHITE);
            mLinePaint.setColor(0xFFFF4C6A);
        }

        /** Shows the playback line at position (ms); start and end are the range being played. */
        public void setLinePosition(long position, int start, int end) {
            // Clamped into [start, end], so the line never leaves the range being played.
            mLinePosition = Math.max(start, Math.min(position, end));
            invalidate();
        }

        public void clearLine() {
            mLinePosition = -1;
            invalidate();
        }

        /**
         * Subtracts the time at the window's left edge and scales; e.g. 12000 ms with the edge at
         * 10000 ms and 0.0656 px/ms gives 131.2 px.
         */
        private float timeToX(long time) {
            return (time - scrollTime()) * pxPerMs();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mSpan <= 0) {
                return;
            }
            float width = getWidth();
            float height = getHeight();
            float handle = 8 * mDensity;
            float border = 2 * mDensity;
            // Both edges are clamped to the view, so a range partly scrolled out of the window is
            // drawn up to the view's edge.
            float start = Math.max(0, timeToX(mStartTime));
            float end = Math.min(width, timeToX(mEndTime));
            // Shade outside the range, a white border along the top and bottom, and an 8dp handle
            // bar just inside each edge.
            canvas.drawRect(0, 0, start, height, mShadePaint);
            canvas.drawRect(end, 0, width, height, mShadePaint);
            canvas.drawRect(start, 0, end, border, mFramePaint);
            canvas.drawRect(start, height - border, end, height, mFramePaint);
            canvas.drawRect(start, 0, start + handle, height, mFramePaint);
            canvas.drawRect(end - handle, 0, end, height, mFramePaint);
            // Drawn last so the line shows over the frame; its x uses the same scroll-adjusted
            // mapping.
            if (mLinePosition >= 0) {
                float x = timeToX(mLinePosition);
                canvas.drawRect(x - border / 2, 0, x + border / 2, height, mLinePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mSpan <= 0) {
                return false;
            }
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each handle reacts within 24dp; the start is tested first, so it wins when
                    // both handles are in reach.
                    float area = 24 * mDensity;
                    if (Math.abs(x - timeToX(mStartTime)) <= area) {
                        mDragging = 1;
                    } else if (Math.abs(x - timeToX(mEndTime)) <= area) {
                        mDragging = 2;
                    } else {
                        // Returning false here lets the touch fall through to the strip beneath,
                        // so a touch away from the handles scrolls the strip.
                        return false;
                    }
                    // Keeps ancestors from intercepting the rest of the handle drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The time under the finger: the left-edge time plus x over the scale.
                    int time = scrollTime() + Math.round(x / pxPerMs());
                    if (mDragging == 1) {
                        // Start is clamped between max(left-edge time, end − maxDuration) and end
                        // − minDuration; e.g. with end 20000, min 3000, max 15000 and the edge at
                        // 10000, start stays in [10000, 17000].
                        mStartTime = Math.max(Math.max(scrollTime(), mEndTime - mMaxDuration), Math.min(time, mEndTime - mMinDuration));
                    } else {
                        // End's ceiling is the least of the video end, start + maxDuration and the
                        // window's right edge; its floor is start + minDuration, and the ceiling
                        // wins if they cross. E.g. start 10000, max 15000, window 10000–25000,
                        // duration 45000, min 3000 gives [13000, 25000].
                        int limit = Math.min(mDuration, Math.min(mStartTime + mMaxDuration, scrollTime() + mSpan));
                        mEndTime = Math.min(limit, Math.max(time, mStartTime + mMinDuration));
                    }
                    invalidate();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressChanged();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The drag state is cleared on the lift or cancel; DOWN sets it again before
                    // any later move.
                    mDragging = 0;
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressEnd();
                    }
                    return true;
            }
            // Any other action is consumed once the span is set.
            return true;
        }
    }
}
