// Stand-in for the VisibilityUtils library's view/position lookup of a list.
package com.volokh.danylo.visibility_utils.scroll_utils;

import android.view.View;

public interface ItemsPositionGetter {
    View getChildAt(int index);

    int getChildCount();

    int getFirstVisiblePosition();

    int getLastVisiblePosition();
}
