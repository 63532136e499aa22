package com.tordevan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Home search bar that fades between full (progress 100) and collapsed (progress 0) as the list
 * scrolls. A collapsed bar takes no clicks.
 */
public class MorphingSearchBarView extends FrameLayout {
    private int mProgress = 100;

    public MorphingSearchBarView(Context context) {
        super(context);
    }

    public MorphingSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MorphingSearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Values are clamped to 0..100; the same value twice does nothing.
     */
    public void setProgress(int progress) {
        progress = Math.max(0, Math.min(100, progress));
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        animate().cancel();
        animate().alpha(progress / 100f).setDuration(200).start();
        setClickable(progress > 0);
    }
}
