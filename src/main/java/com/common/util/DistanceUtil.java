package com.common.util;

import com.tordevan.base.GlobalInfo;

public class DistanceUtil {
	/**
	 * Side of a square cell in the four-column photo grid.
	 */
	public static int getCameraPhotoWidth() {
		return GlobalInfo.getInstance().loadDeviceWindowSize().x / 4;
	}
}
