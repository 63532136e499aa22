/*
 * Gives one shared DataCache instance, created on the first getInstance call; it registers no
 * updaters, since initUpdaters returns 0.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

public class ShoppingcartEmpytDataCache extends DataCache {
    private static ShoppingcartEmpytDataCache mInstance = null;

    static ShoppingcartEmpytDataCache getInstance() {
        if (null == mInstance)
            mInstance = new ShoppingcartEmpytDataCache();

        return mInstance;
    }

    private ShoppingcartEmpytDataCache() {
    }

    @Override
    protected int initUpdaters() {
        return 0;
    }

}
