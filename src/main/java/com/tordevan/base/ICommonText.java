/*
 * Lets an implementing object expose one shared text value as a CharSequence.
 */
package com.tordevan.base;

public interface ICommonText {
	public CharSequence getCommonText();
}
