package com.tordevan;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a tab row: its view and the layout id it was found by. The manager keeps one tab
 * active and tells every tab about a switch through onActive.
 */
public class TableProperty {
    public View mRootViewOfItem = null;
    protected int mLayoutId = 0;

    public TableProperty(View rootView, int layoutId) {
        mRootViewOfItem = rootView;
        mLayoutId = layoutId;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * index is the position of the tab being activated.
     */
    public void onActive(boolean isActive, int index) {
    }

    public void setActive(boolean isActive, int index) {
        if (mRootViewOfItem != null) {
            mRootViewOfItem.setSelected(isActive);
        }
        onActive(isActive, index);
    }

    public static class PropertiesManager {
        private List<TableProperty> mProperties = new ArrayList<TableProperty>();
        private int mActiveIndex = 0;

        public void add(TableProperty property) {
            mProperties.add(property);
        }

        public TableProperty getProperty(int index) {
            if (index < 0 || index >= mProperties.size()) {
                return null;
            }
            return mProperties.get(index);
        }

        public TableProperty getPropertyByLayoutId(int layoutId) {
            for (TableProperty property : mProperties) {
                if (property.getLayoutId() == layoutId) {
                    return property;
                }
            }
            return null;
        }

        public int getActiveIndex() {
            return mActiveIndex;
        }

        /**
         * The active index changes only after every onActive has run, so onActive can still
         * compare itself with the tab that was active before.
         */
        public void setActiveItem(TableProperty item) {
            int index = mProperties.indexOf(item);
            if (index < 0) {
                return;
            }
            for (int i = 0; i < mProperties.size(); i++) {
                TableProperty property = mProperties.get(i);
                if (property != item) {
                    property.setActive(false, index);
                }
            }
            item.setActive(true, index);
            mActiveIndex = index;
        }
    }

    /**
     * Activates the tab whose view was clicked.
     */
    public static class SwitchPropertysOnClickListener implements View.OnClickListener {
        private PropertiesManager mManager = null;

        public SwitchPropertysOnClickListener(PropertiesManager manager) {
            mManager = manager;
        }

        @Override
        public void onClick(View v) {
            for (TableProperty property : mManager.mProperties) {
                if (property.mRootViewOfItem == v) {
                    mManager.setActiveItem(property);
                    return;
                }
            }
        }
    }
}
