// Stand-in for the VisibilityUtils library's calculator: the most visible item is the one active item.
package com.volokh.danylo.visibility_utils.calculator;

import android.view.View;

import com.volokh.danylo.visibility_utils.items.ListItem;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;

import java.util.List;

public class SingleListViewItemActiveCalculator implements ListItemsVisibilityCalculator {
    private final DefaultSingleItemCalculatorCallback mCallback;
    private final List<? extends ListItem> mListItems;
    private int mActivePosition = -1;

    public SingleListViewItemActiveCalculator(DefaultSingleItemCalculatorCallback callback, List<? extends ListItem> listItems) {
        mCallback = callback;
        mListItems = listItems;
    }

    @Override
    public void onScrollStateIdle(ItemsPositionGetter itemsPositionGetter, int firstVisiblePosition, int lastVisiblePosition) {
        int bestPosition = -1;
        int bestPercents = 0;
        View bestView = null;
        for (int pos = firstVisiblePosition; pos <= lastVisiblePosition && pos < mListItems.size(); pos++) {
            View view = itemsPositionGetter.getChildAt(pos - firstVisiblePosition);
            int percents = mListItems.get(pos).getVisibilityPercents(view);
            if (percents > bestPercents) {
                bestPercents = percents;
                bestPosition = pos;
                bestView = view;
            }
        }
        if (bestPosition != -1 && bestPosition != mActivePosition) {
            deactivateActive(itemsPositionGetter, firstVisiblePosition);
            mActivePosition = bestPosition;
            mCallback.activateNewCurrentItem(mListItems.get(bestPosition), bestView, bestPosition);
        }
    }

    /**
     * This stub only deactivates the active item once it leaves the visible range and waits for
     * onScrollStateIdle to pick a new one; the library's calculator also moves the active item to
     * a neighbour during a touch scroll.
     */
    @Override
    public void onScroll(ItemsPositionGetter itemsPositionGetter, int firstVisibleItem, int visibleItemCount, int scrollState) {
        if (mActivePosition != -1
                && (mActivePosition < firstVisibleItem || mActivePosition >= firstVisibleItem + visibleItemCount)) {
            deactivateActive(itemsPositionGetter, firstVisibleItem);
        }
    }

    private void deactivateActive(ItemsPositionGetter itemsPositionGetter, int firstVisiblePosition) {
        if (mActivePosition != -1 && mActivePosition < mListItems.size()) {
            View view = itemsPositionGetter.getChildAt(mActivePosition - firstVisiblePosition);
            mCallback.deactivateCurrentItem(mListItems.get(mActivePosition), view, mActivePosition);
        }
        mActivePosition = -1;
    }
}
