/*
 * Lazily created single shared cache passed to the about screens and to version checks; it sets up
 * no updaters, so initUpdaters returns 0.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

public class AboutDataCache extends DataCache {
    private static AboutDataCache instance = null;

    public static AboutDataCache getInstance() {
        if(instance == null) {
            instance = new AboutDataCache();
        }
        return instance;
    }

    @Override
    protected int initUpdaters() {
        return 0;
    }
}
