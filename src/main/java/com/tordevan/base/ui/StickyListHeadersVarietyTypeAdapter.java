/*
 * Extends VarietyTypeAdapter so StickyListHeadersListView can pin a header for each row.
 * mHeadListItemDatas runs in parallel with the item list, indexed by the same position. Header ids
 * equal the position, so no two rows share a header. A header is built by the entry's own
 * view-type helper, and a row without head data gets a blank View instead.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.R;
import com.tordevan.base.Debuger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyListHeadersVarietyTypeAdapter extends VarietyTypeAdapter
        implements StickyListHeadersAdapter {

    private List<StickyListHeadItemViewData> mHeadListItemDatas;

    public StickyListHeadersVarietyTypeAdapter(Context context,
            ItemViewTypeHelperManager typeHelperManager,
            List<ItemViewTypeHelperManager.ItemViewData> itemDataList,
            List<StickyListHeadItemViewData> headItemDataList) {
        super(context, typeHelperManager, itemDataList);
        mHeadListItemDatas = headItemDataList;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Throws IndexOutOfBoundsException if the header list is shorter than the item list.
        StickyListHeadItemViewData itemData = mHeadListItemDatas.get(position);
        // A null entry is logged and gets an empty header view.
        if (itemData == null) {
            Debuger.printfError(String.format("position : %d, list size : %d", position, mHeadListItemDatas.size()));
        } else {
            if (itemData.mStickyHeadData != null) {
                ItemViewTypeHelperManager.ItemViewTypeHelper viewType = itemData.mStickyHeadData.getItemViewType();
                try {
                    viewType.setAdapter(this);
                    // A convertView of exactly class View is the blank placeholder from a row
                    // without head data, so it must be replaced with a real header view.
                    if (convertView == null || convertView.getClass() == View.class) {
                        convertView = viewType.createItemView();
                    }
                    viewType.updateData(this, convertView, itemData.mStickyHeadData, position);
                } catch (Exception e) {
                    Debuger.Verifier.getInstance().verify(false);
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                    if (convertView == null) {
                        convertView = mLayoutInflater.inflate(R.layout.default_text_item, null);
                    }
                }
                view = convertView;
            }
        }
        // The served library needs a header view for every row; a row without head data (a
        // skipped one, say) gets an empty one.
        if (view == null) {
            view = new View(parent.getContext());
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Using the position makes every row its own header group.
        return position;
    }
    
    /**
     * Throws if the entry at index is null.
     */
    public boolean isSkip(int index){
        return mHeadListItemDatas.get(index).isSkip;
    }
    
    public static class StickyListHeadItemViewData {
        public boolean isSkip = false;
        public ItemViewTypeHelperManager.ItemViewData mItemViewData;
        public ItemViewTypeHelperManager.ItemViewData mStickyHeadData;
    }
}
