package com.tordevan.base.ui;

import android.content.res.TypedArray;
import android.view.View;

/**
 * T is the body view type, so getPullRootView returns it without a cast. Each method's own doc
 * describes its meaning.
 */
public interface IPullToZoom<T extends View> {

    /**
     * @return 可以获取放大的View
     */
    public View getZoomView();

    /**
     * Get Root View
     *
     * @return The Root View of Body.
     */
    public T getPullRootView();

    /**
     * 获取Head View
     *
     * @return View
     */
    public View getHeaderView();

    /**
     * @return Whether it can do pull zoom
     */
    public boolean isPullToZoomEnabled();

    /**
     * @return Whether it is zooming
     */
    public boolean isZooming();

    /**
     * @return Whether it has hidden header View
     */
    public boolean isHideHeader();

    /**
     * @return Whether it has parallax
     */
    public boolean isParallax();

    /**
     * Handle the Styled Attributes
     *
     * @param typedArray Styled Attributes
     */
    public void handleStyledAttributes(TypedArray typedArray);
}
