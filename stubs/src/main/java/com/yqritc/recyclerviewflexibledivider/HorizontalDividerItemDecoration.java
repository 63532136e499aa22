// Stand-in for com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration: a line of one colour under each item but the last.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
	private final Paint mPaint = new Paint();
	private final int mSize;

	private HorizontalDividerItemDecoration(int color, int size) {
		mPaint.setColor(color);
		mSize = size;
	}

	private boolean isLast(View child, RecyclerView parent) {
		int position = parent.getChildAdapterPosition(child);
		return parent.getAdapter() == null || position == parent.getAdapter().getItemCount() - 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, isLast(view, parent) ? 0 : mSize);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (!isLast(child, parent)) {
				int top = child.getBottom() + (int) child.getTranslationY();
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
			}
		}
	}

	public static class Builder {
		private final Context mContext;
		/**
		 * This stub defaults to a fixed light grey, while the library draws the theme's list
		 * divider drawable unless a colour is set.
		 */
		private int mColor = 0xFFDDDDDD;
		private int mSize = 1;

		public Builder(Context context) {
			mContext = context;
		}

		/** Takes a colour resource id, as the caller passes R.color names. */
		public Builder color(int colorResId) {
			// In the library, color(int) takes a colour value and colorResId(int) takes a resource
			// id.
			mColor = mContext.getResources().getColor(colorResId);
			return this;
		}

		/** Height of the line in pixels. */
		public Builder size(int size) {
			mSize = size;
			return this;
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(mColor, mSize);
		}
	}
}
