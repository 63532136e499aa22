/*
 * Renders a cart summary block: a list of promotion texts as inflated rows plus an optional
 * free-postage line. createItemView caches the two target views in a tag holder, and updateData
 * rebuilds all rows from a SummaryBlockInfo on every bind.
 */
package com.tordevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.ArrayList;
import java.util.List;

public class ShoppingcartSummaryBlockViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public ShoppingcartSummaryBlockViewTypeHelper(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mPostageFree = (TextView) view.findViewById(R.id.tv_postageText);
        viewHolder.mLayoutForActivites = (ViewGroup) view.findViewById(R.id.layout_activities);
        view.setTag(viewHolder);
        return view;
    }

    private class ViewHolder {
        TextView mPostageFree;
        ViewGroup mLayoutForActivites;
    }

    public static class SummaryBlockInfo extends ItemViewTypeHelperManager.ItemViewData {
        /**
         * Starts as an empty list, so a summary with no activities binds with no rows.
         */
        public List<String> mActivities = new ArrayList<String>();
        public boolean mIsPostageFree;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        SummaryBlockInfo summary = (SummaryBlockInfo) itemData;
        // A recycled view still holds rows from its previous binding, so clearing first keeps
        // texts from piling up; two activities always give exactly two rows.
        viewHolder.mLayoutForActivites.removeAllViews();
        for (int i = 0; i < summary.mActivities.size(); i++) {
            addActivityView(viewHolder.mLayoutForActivites, summary.mActivities.get(i));
        }

        if (summary.mIsPostageFree) {
            viewHolder.mPostageFree.setVisibility(View.VISIBLE);
            String text = mContext.getString(R.string.shoppingcart_postage_free);
            viewHolder.mPostageFree.setText(text);
        } else {
            // GONE rather than INVISIBLE, so the postage line takes no space when postage isn't
            // free.
            viewHolder.mPostageFree.setVisibility(View.GONE);
        }
    }

    private int addActivityView(final ViewGroup parentView, String strActivity) {
        // Inflated without a parent, so the row's root layout params from XML are dropped and
        // addView applies the container's defaults.
        View view = LayoutInflater.from(mContext).inflate(R.layout.shoppingcart_summary_item, null, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_text);
        textView.setText(strActivity);
        parentView.addView(view);
        return 0;
    }
}
