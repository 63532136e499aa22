/*
 * Hosts a horizontal "guess you want" product strip inside a given root view. init finds the list,
 * builds a VarietyTypeAdapter whose helper manager has one ShoppingcartGridItemViewTypeHelper
 * using the guess-you-want item layout, and starts with an empty list. updateItemData later swaps
 * in the products and refreshes, so init must run first.
 */
package com.tordevan;

import android.view.LayoutInflater;
import android.view.View;

import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShoppingcartGuessYouWant
{
    private HorizontalListView mHorizontalListView = null;
    private VarietyTypeAdapter mProductGridAdapter = null;

    private ItemViewTypeHelperManager mTypeHelperManager = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProduct = null;

    protected View mRootView = null;


    /**
     * Must run before anything else, since mRootView supplies the context for the helper manager
     * and the adapter is created here.
     */
    protected void init(View rootView)
    {
        mRootView = rootView;
        LayoutInflater.from(rootView.getContext());
        mHorizontalListView = (HorizontalListView)rootView.findViewById(R.id.lv_guessYouWant);

        mProductGridAdapter = new VarietyTypeAdapter(rootView.getContext(),getItemViewTypeHelperManager(),getData());
        mHorizontalListView.setAdapter(mProductGridAdapter);
    }

    // 获取分类处理帮助器管理，目的是为了简化整个操作
    private ItemViewTypeHelperManager getItemViewTypeHelperManager()
    {
        // The manager and its single view-type helper are built once on first use and returned
        // after that.
        if(mTypeHelperManager == null)
        {
            mTypeHelperManager = new ItemViewTypeHelperManager();

            mViewTypeOfProduct = new ShoppingcartGridItemViewTypeHelper(mRootView.getContext(),R.layout.shoppingcart_guess_you_want_item);
            mTypeHelperManager.addType(mViewTypeOfProduct);
        }
        return mTypeHelperManager;
    }

    /**
     * Returns null until init has run.
     */
    public ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper()
    {
        return mViewTypeOfProduct;
    }

    private List<ItemViewTypeHelperManager.ItemViewData>  getData()
    {
        // The strip starts empty; items only appear after updateItemData.
        List<ItemViewTypeHelperManager.ItemViewData> result = new ArrayList<>();


        return result;
    }

    /**
     * Replaces the adapter's whole list and redraws it; calling this before init fails because the
     * adapter does not exist yet.
     */
    public void updateItemData(List<ItemViewTypeHelperManager.ItemViewData> listData)
    {
        mProductGridAdapter.setListData(listData);
        mProductGridAdapter.notifyDataSetChanged();
    }
}
