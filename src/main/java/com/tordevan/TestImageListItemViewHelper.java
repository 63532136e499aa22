package com.tordevan;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

/**
 * Holder of ProductItemInfo, the plain list row that only carries its view type.
 */
public class TestImageListItemViewHelper {
    public static class ProductItemInfo extends ItemViewTypeHelperManager.ItemViewData {
    }
}
