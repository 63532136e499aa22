package com.tordevan.base;

/**
 * Sample bean printed by FieldUtil.main.
 */
public class B {
	private int mId = 1;
	private String mName = "b";
}
