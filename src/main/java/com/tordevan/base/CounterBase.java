/*
 * Package-private base class holding one private counter initialised to 10.
 */
package com.tordevan.base;

class CounterBase{
	private int baseCount =10;
}
