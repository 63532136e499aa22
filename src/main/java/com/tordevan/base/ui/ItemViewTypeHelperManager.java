/*
 * A registry of row types for a list adapter that shows several layouts. Each type's position in
 * the list is its view type number, so removing a type shifts the number of every later type. Each
 * helper inflates its own layout and fills a row from an ItemViewData, which carries the helper
 * that should render it.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tordevan.base.Debuger;
import com.tordevan.base.JSONParseAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ItemViewTypeHelperManager {
    private List<ItemViewTypeHelper> mTypeList = new ArrayList<ItemViewTypeHelper>();

    public void addType(ItemViewTypeHelper type) {
        mTypeList.add(type);
    }

    /**
     * Linear search by layout id. If several helpers share an id, the first registered wins; if
     * none matches, the result is null.
     */
    public ItemViewTypeHelper getViewTypeHelper(int layoutId) {
        ItemViewTypeHelper helper;
        for (int i = 0; i < mTypeList.size(); i++) {
            helper = mTypeList.get(i);
            if (helper.getLayoutId() == layoutId) {
                return helper;
            }
        }
        return null;
    }

    public boolean hasType(ItemViewTypeHelper type) {
        return mTypeList.contains(type);
    }

    public void removeType(ItemViewTypeHelper type) {
        mTypeList.remove(type);
    }

    public int getTypesCount() {
        return mTypeList.size();
    }

    /**
     * The view type is the registration index, so the third helper added is type 2. An
     * unregistered helper gives -1, which fails the verifier check.
     */
    public int getViewType(ItemViewTypeHelper type) {
        int index = mTypeList.indexOf(type);
        Debuger.Verifier.getInstance().verify(-1 != index);
        return index;
    }

    public ItemViewTypeHelper getViewTypeHelperAt(int index) {
        return mTypeList.get(index);
    }

    /**
     * Calls onDestroy on each helper but leaves them registered.
     */
    public void onDestroy() {
        for (int i = 0; i < mTypeList.size(); i++) {
            ItemViewTypeHelper type = mTypeList.get(i);
            type.onDestroy();
        }
    }

    public static abstract class ItemViewTypeHelper {
        protected int mLayoutId = -1;
        protected Context mContext = null;
        protected VarietyTypeAdapter mBaseAdapter = null;
        protected LayoutInflater mLayoutInflater;

        public ItemViewTypeHelper(Context context, int layoutId) {
            mLayoutInflater = LayoutInflater.from(context);
            mLayoutId = layoutId;
            mContext = context;
        }

        protected void onDestroy() {

        }

        public Context getContext() {
            return mContext;
        }

        public int getLayoutId() {
            return mLayoutId;
        }

        public View createItemView() {
            // Inflates with no parent, so the layout's root layout parameters are not resolved
            // against a container.
            return mLayoutInflater.inflate(mLayoutId, null);
        }

        public void setAdapter(VarietyTypeAdapter adapter) {
            mBaseAdapter = adapter;
        }

        public abstract void updateData(View view, ItemViewData itemData,
                                        int position);

        /**
         * Stores the adapter so the subclass's updateData can reach it through mBaseAdapter, then
         * delegates to that method.
         */
        public void updateData(VarietyTypeAdapter baseAdapter, View view, ItemViewData itemData, int position) {
            mBaseAdapter = baseAdapter;
            updateData(view, itemData, position);
        }
    }

    public static class ItemViewData {
        @JSONParseAnnotation
        public ItemViewTypeHelper mItemViewTypeHelper = null;

        public void setItemViewType(ItemViewTypeHelper type) {
            mItemViewTypeHelper = type;
        }

        public ItemViewTypeHelper getItemViewType() {
            return mItemViewTypeHelper;
        }
    }
}
