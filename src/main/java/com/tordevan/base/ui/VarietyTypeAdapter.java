/*
 * Adapts a list in which each data item carries its own helper, which creates and fills the item's
 * row view. The shared ItemViewTypeHelperManager turns each helper into a view type number and
 * reports how many types exist, so ListView recycles rows among matching types. In debug mode
 * extra checks run: each item must have a helper, and each position must be in range. When
 * building a row throws, the exception goes to the crash reporter, and a plain text row is used if
 * no view exists yet.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tordevan.R;
import com.tordevan.base.Debuger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class VarietyTypeAdapter extends BaseAdapter {
    // Protected Members
    protected LayoutInflater mLayoutInflater = null;

    // Private Members
    private List<ItemViewTypeHelperManager.ItemViewData> mListItemDataList = null;

    private ItemViewTypeHelperManager mTypeHelperManager = null;

    protected Context mContext = null;

    public VarietyTypeAdapter(Context context,
                              ItemViewTypeHelperManager typeHelperManager,
                              List<ItemViewTypeHelperManager.ItemViewData> itemDataList) {
        mListItemDataList = itemDataList;
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mTypeHelperManager = typeHelperManager;
    }

    /**
     * Logs the list size and checks that every item carries a helper; it changes nothing.
     */
    public void checkList(List<ItemViewTypeHelperManager.ItemViewData> itemDataList) {
        Debuger.printfLog("=================== checkList ===================");
        Debuger.printfLog(String.format("list size : %d", itemDataList.size()));

        for (int i = 0; i < itemDataList.size(); ++i) {
            ItemViewTypeHelperManager.ItemViewData itemData = itemDataList.get(i);

            ItemViewTypeHelperManager.ItemViewTypeHelper itemViewTypeHelper = itemData.getItemViewType();
            Debuger.Verifier.getInstance().verify(itemViewTypeHelper != null);
        }
    }

    /**
     * The list is extended and observers are notified, so the ListView redraws with the new rows.
     */
    public synchronized void addListData(List<ItemViewTypeHelperManager.ItemViewData> listItem) {
        mListItemDataList.addAll(listItem);

        notifyDataSetChanged();
    }

    /**
     * The list is replaced without notifying observers. The helper check runs only in debug mode.
     */
    public void setListData(List<ItemViewTypeHelperManager.ItemViewData> itemDataList) {
        mListItemDataList = itemDataList;

        if (Debuger.getDebugMode()) {
            checkList(itemDataList);
        }
    }

    public synchronized List<ItemViewTypeHelperManager.ItemViewData> getListData() {
        return mListItemDataList;
    }

    @Override
    public int getCount() {
        return mListItemDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItemDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any exception, for example from a null item at this position, is logged and the row gets
     * type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (Debuger.getDebugMode()) {
            Debuger.Verifier.getInstance().verify(position < mListItemDataList.size());
        }

        int itemViewType = 0;

        try {
            ItemViewTypeHelperManager.ItemViewData itemData = mListItemDataList.get(position);
            itemViewType = mTypeHelperManager.getViewType(itemData.getItemViewType());
        } catch (Exception e) {
            Debuger.printfLog(getClass().toString());
            e.printStackTrace();
        }

        return itemViewType;
    }

    /**
     * Every value getItemViewType returns must be below this count, or ListView's recycling
     * breaks.
     */
    @Override
    public int getViewTypeCount() {
        return mTypeHelperManager.getTypesCount();
    }

    /**
     * Logs each position with the class of its helper, or "data == null" for an empty slot.
     */
    private void printfListData() {
        Debuger.printfError("=============== list data ===============");
        for (int i = 0; i < mListItemDataList.size(); ++i) {
            ItemViewTypeHelperManager.ItemViewData data = mListItemDataList.get(i);
            Debuger.printfError(String.format(">>> pos : %d", i));
            if (data == null) {
                Debuger.printfError("data == null");
            } else {
                Debuger.printfError(data.mItemViewTypeHelper.getClass().toString());
            }

        }
    }

    /**
     * A recycled view is reused unchanged. That depends on ListView handing back only views of the
     * same type from getItemViewType, which are views this row's helper can update.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ItemViewTypeHelperManager.ItemViewData itemListData = mListItemDataList.get(position);

        // A null item is logged together with the whole list to help diagnosis, then handled as a
        // failure below.
        if (itemListData == null) {
            Debuger.printfError(String.format("position : %d, list size : %d", position,  mListItemDataList.size()));
            printfListData();
        }

        // A null item throws here, so it ends up in the fallback below.
        try {
            ItemViewTypeHelperManager.ItemViewTypeHelper itemViewTypeHelper = itemListData.getItemViewType();

            if (view == null) {
                view = itemViewTypeHelper.createItemView();
                Debuger.printfLog("VarietyTypeAdapter view == null");
            } else {
                Debuger.printfLog("VarietyTypeAdapter view != null");
            }

            itemViewTypeHelper.updateData(this, view, itemListData, position);
        } catch (Exception e) {
            Debuger.Verifier.getInstance().verify(false);
            CrashReport.postCatchedException(e);
            e.printStackTrace();

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.default_text_item, null);
            }
        }

        return view;
    }
}
