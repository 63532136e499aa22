/*
 * Renders one cart block showing how many samples are selected and how many are still open,
 * looking up its views once in createItemView and refreshing the two counts in updateData. The
 * counting is delegated to a ShoppingcartAvailableSample owned by this helper, whose manager is
 * exposed through getItemViewTypeHelperManager. Each created view also registers a listener with
 * ShoppingcartProbationViewTypeHelper, so a check there redraws this block through the inherited
 * adapter.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.ArrayList;
import java.util.List;

public class ShoppingcartSampleBlockViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * One sample helper per block helper; updateData asks it for the selection count of each bound
     * data object.
     */
    private ShoppingcartAvailableSample mAvailableSample = new ShoppingcartAvailableSample();

    public ShoppingcartSampleBlockViewTypeHelper(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        // The listener goes through a static setter on ShoppingcartProbationViewTypeHelper, so
        // registration happens once per created view, not on each bind.
        initAvailableSample(view);
        viewHolder.mCountFetched = (TextView) view.findViewById(R.id.tv_gotCount);
        viewHolder.mCountOfAvailable = (TextView) view.findViewById(R.id.tv_availableCount);
        // Storing the holder as the tag lets updateData reuse the looked-up views when a row is
        // recycled.
        view.setTag(viewHolder);
        return view;
    }

    public ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        return mAvailableSample.getItemViewTypeHelperManager();
    }

    private class ViewHolder {
        public GridView mGridView;
        public TextView mCountFetched;
        public TextView mCountOfAvailable;
    }

    public static class AvailableSampleData extends ItemViewTypeHelperManager.ItemViewData {
        public int mCountByStatus;
        public int mAmountOfStatus;
        public List<ItemViewTypeHelperManager.ItemViewData> mSampleList = null;
        public int mCountFetched;
        public int mMaxSampleNumber;
        public int mCountOfAvailable;
    }

    private void initAvailableSample(View rootView) {
        ShoppingcartProbationViewTypeHelper.setSampleCheckListener(new OnProbationCheckListenerOfBlock());
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        AvailableSampleData dataInfo = (AvailableSampleData) itemData;

        // The count is written back into the data object, so after binding it holds the latest
        // selection; e.g. 2 selected with mMaxSampleNumber 5 shows 2 here and 3 as remaining
        // below.
        dataInfo.mCountFetched = mAvailableSample.getSelectedSampleCount(dataInfo.mSampleList);
        String text = String.format("%d", dataInfo.mCountFetched);
        viewHolder.mCountFetched.setText(text);
        text = String.format("%d", dataInfo.mMaxSampleNumber - dataInfo.mCountFetched);
        viewHolder.mCountOfAvailable.setText(text);
    }

    private void updateGridView(final ViewHolder viewHolder, AvailableSampleData dataInfo) {
        mAvailableSample.updateItemData(dataInfo.mSampleList, dataInfo.mMaxSampleNumber);
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        return data;
    }

    public class OnProbationCheckListenerOfBlock extends ShoppingcartProbationViewTypeHelper.OnProbationCheckListener {
        @Override
        public void onCheck(int position) {
            mBaseAdapter.notifyDataSetChanged();
        }
    }

    public class OnSamleCheckListenerOfSampleBlock extends ShoppingcartAvailableSample.OnSamleCheckListener {
        @Override
        public void onCheck(int position) {
            mBaseAdapter.notifyDataSetChanged();
        }
    }
}
