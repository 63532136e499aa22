/*
 * Fixed pair of two values of independent types, read through left() and right().
 */
package com.tordevan.base;

public class Tuple<L, R> {
	private final L mLeft;
	private final R mRight;

	public Tuple(L left, R right) {
		mLeft = left;
		mRight = right;
	}

	public L left() {
		return mLeft;
	}

	public R right() {
		return mRight;
	}
}
