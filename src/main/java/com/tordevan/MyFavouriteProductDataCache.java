/*
 * Lazily creates one shared DataCache for favourite products. getInstance has no locking, and
 * initUpdaters just returns 0.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

public class MyFavouriteProductDataCache extends DataCache {

	private static MyFavouriteProductDataCache mInstance = null;
	
	static MyFavouriteProductDataCache getInstance() {
		if (mInstance == null) {
			mInstance = new MyFavouriteProductDataCache();
		}
	
		return mInstance;
	}

	private MyFavouriteProductDataCache() {
	}
	
	@Override
	protected int initUpdaters() {
		return 0;
	}

}
