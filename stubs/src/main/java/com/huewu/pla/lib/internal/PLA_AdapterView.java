// Stand-in for com.huewu.pla.lib.internal.PLA_AdapterView: the list base that reports item clicks.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	protected void dispatchItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, view, position, id);
		}
	}
}
