/*
 * Holds a shared, mutable scale factor for gallery images.
 */
package com.example.like.mylibrary;

public class Constant {
	/**全局画廊图片缩放比例**/
	public static float GALLEY_SCALE_RATE = 0.9f;
}
