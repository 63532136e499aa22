/*
 * Lazily created singleton whose registered fragment lets row click handlers reach
 * RefundListFragment; initUpdaters does no work and returns 0.
 */
package com.tordevan;

import com.tordevan.base.network.DataCache;

public class RefundListDataCache extends DataCache {
	private static RefundListDataCache mInstance = null;

	static RefundListDataCache getInstance() {
		if (mInstance == null)
			mInstance = new RefundListDataCache();
		return mInstance;
	}

	private RefundListDataCache() {
	}

	@Override
	protected int initUpdaters() {
		return 0;
	}
}
