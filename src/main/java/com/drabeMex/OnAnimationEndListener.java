/*
 * Callback with a single method for the end of an animation.
 */
package com.drabeMex;

public interface OnAnimationEndListener {

	public void onAnimationEnd();
}
