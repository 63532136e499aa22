// Stand-in for com.huewu.pla.lib.MultiColumnListView: a list that shows its adapter's items two to a row.
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * Each adapter row here pairs two items side by side in a LinearLayout, so a row is as tall as its
 * taller item and a gap can open under the shorter one, unlike the library's view, which stacks
 * items in staggered columns of independent heights.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {
	private static final int COLUMNS = 2;
	private Rows mRows;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mRows != null) {
			mRows.mItems.unregisterDataSetObserver(mRows.mObserver);
		}
		mRows = adapter == null ? null : new Rows(adapter);
		super.setAdapter(mRows);
	}

	private class Rows extends BaseAdapter {
		final ListAdapter mItems;
		final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		Rows(ListAdapter items) {
			mItems = items;
			items.registerDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			return (mItems.getCount() + COLUMNS - 1) / COLUMNS;
		}

		@Override
		public Object getItem(int row) {
			return null;
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout rowView = (LinearLayout) convertView;
			if (rowView == null) {
				rowView = new LinearLayout(getContext());
				for (int c = 0; c < COLUMNS; c++) {
					rowView.addView(new FrameLayout(getContext()),
							new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				}
			}
			for (int c = 0; c < COLUMNS; c++) {
				FrameLayout cell = (FrameLayout) rowView.getChildAt(c);
				final int index = row * COLUMNS + c;
				if (index >= mItems.getCount()) {
					cell.setVisibility(View.INVISIBLE);
					cell.setOnClickListener(null);
					continue;
				}
				int type = mItems.getItemViewType(index);
				View old = cell.getChildCount() > 0 && Integer.valueOf(type).equals(cell.getTag()) ? cell.getChildAt(0) : null;
				final View item = mItems.getView(index, old, cell);
				if (item != old) {
					cell.removeAllViews();
					cell.addView(item);
				}
				cell.setTag(type);
				cell.setVisibility(View.VISIBLE);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dispatchItemClick(item, index, mItems.getItemId(index));
					}
				});
			}
			return rowView;
		}
	}
}
