/*
 * A ScrollView subclass that adds no behaviour; its constructors only forward context, attributes
 * and style.
 */
package com.tordevan.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class FloatViewControl extends ScrollView
{

	public FloatViewControl(Context context)
	{
		super(context);
	}

	public FloatViewControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FloatViewControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

}
