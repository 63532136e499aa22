// Stand-in for com.stay.pull.lib.internal.HeaderGridView: a GridView whose header views each span a whole row.
package com.stay.pull.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HeaderGridView extends GridView {
	private final ArrayList<View> mHeaders = new ArrayList<View>();
	private int mColumns;
	private Wrapper mWrapper;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mColumns = numColumns;
		if (mWrapper != null) {
			mWrapper.notifyDataSetChanged();
		}
	}

	private int headerCells() {
		return mHeaders.size() * (mColumns > 0 ? mColumns : 1);
	}

	/** The header keeps one cell, made here, that spans the row: every getView of its position returns that cell. */
	public void addHeaderView(View v) {
		FrameLayout cell = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int full = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight();
				super.onMeasure(full > 0 ? MeasureSpec.makeMeasureSpec(full, MeasureSpec.EXACTLY) : widthMeasureSpec,
						heightMeasureSpec);
			}
		};
		cell.addView(v);
		mHeaders.add(cell);
		if (mWrapper != null) {
			mWrapper.notifyDataSetChanged();
		}
	}

	public boolean removeHeaderView(View v) {
		boolean removed = mHeaders.remove(v.getParent());
		if (removed && mWrapper != null) {
			mWrapper.notifyDataSetChanged();
		}
		return removed;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapper != null) {
			mWrapper.mInner.unregisterDataSetObserver(mWrapper.mObserver);
		}
		mWrapper = adapter == null ? null : new Wrapper(adapter);
		super.setAdapter(mWrapper);
	}

	/** The listener gets positions in the caller's adapter, with the header cells left out. */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - headerCells(), id);
			}
		});
	}

	private class Wrapper extends BaseAdapter {
		final ListAdapter mInner;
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

		Wrapper(ListAdapter inner) {
			mInner = inner;
			inner.registerDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			return headerCells() + mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			int p = position - headerCells();
			return p < 0 ? null : mInner.getItem(p);
		}

		@Override
		public long getItemId(int position) {
			int p = position - headerCells();
			return p < 0 ? -1 : mInner.getItemId(p);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = position - headerCells();
			return p >= 0 && mInner.isEnabled(p);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int p = position - headerCells();
			return p < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mInner.getItemViewType(p);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = position - headerCells();
			if (p >= 0) {
				return mInner.getView(p, convertView, parent);
			}
			int columns = mColumns > 0 ? mColumns : 1;
			final View header = mHeaders.get(position / columns);
			if (position % columns != 0) {
				return new View(getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
					}
				};
			}
			return header;
		}
	}
}
