/*
 * Subclass adding its own private counter initialised to 20.
 */
package com.tordevan.base;

class CounterDerived extends CounterBase{
	private  int derivedCount =20;
}
