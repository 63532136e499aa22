/*
 * Product detail fragment for bonded goods; it swaps in the bonded brief-info helper and a big
 * image helper created with the bonded flag set to true.
 */
package com.tordevan;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ProductDetailBondedFragment extends ProductDetailFragment{

    @Override
    protected ItemViewTypeHelperManager.ItemViewTypeHelper initBriefInfoItemHelper(ItemViewTypeHelperManager manager){
        return new ProductDetailBondedBriefInfoItemViewTypeHelper(this.getActivity(),R.layout.product_detail_bonded_brief_item);
    }
    @Override
    protected ItemViewTypeHelperManager.ItemViewTypeHelper initBigImageItemHelper(ItemViewTypeHelperManager manager){
        // The true argument makes the big image header show the bonded logo and the favourite
        // button.
        return new ProductDetailBigImageItemViewTypeHelper(this.getActivity(), R.layout.product_detail_bigimage_item, true);
    }
}
