package com.tordevan.base.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid manager without predictive item animations, so changing the data while an item animator
 * runs does not make RecyclerView report an inconsistency.
 */
public class FixedGridLayoutManager extends GridLayoutManager {
    public FixedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
