/*
 * A ViewGroup that flows its children left to right and wraps to a new row once the running width
 * passes the available width. onMeasure measures each child at its natural size and computes the
 * total height. onLayout repeats the same walk to place the children. getItemBeens and
 * removeItemView cast each child's tag to CounterItemSelectBeen, so children must carry such tags.
 */
package com.tordevan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CounterIntroSelectLayout extends ViewGroup {

	/**
	 * This padding is applied to every child in onMeasure, replacing the child's own padding.
	 */
	private int PADDING_HOR = 0;
	private int PADDING_VERTICAL = 0;

	/**
	 * Offset where each row starts. onMeasure also subtracts it twice from the width.
	 */
	private int SIDE_MARGIN = 0;
	/**
	 * Gap added after each child horizontally and after each row vertically.
	 */
	private int TEXT_MARGIN = 5;
	
	private ItemOnClickListener mItemOnClickListener = new ItemOnClickListener();
	private Context mContext;
	private OnCounterIntroClickListener mListener;

	public CounterIntroSelectLayout(Context context) {
		super(context);
		mContext = context;
	}

	public CounterIntroSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CounterIntroSelectLayout(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	/***
	 * 子控件点击回调
	 * 
	 */
	public interface OnCounterIntroClickListener {
		void itemClick(int position);
	}

	/***
	 * 设置子控件点击回调
	 * 
	 * @param l
	 */
	public void setItemClickListener(OnCounterIntroClickListener l) {
		this.mListener = l;
	}

	/***
	 * 获取子标签数据
	 * 
	 * @return List<CounterItemSelectBeen>
	 */
	public List<CounterItemSelectBeen> getItemBeens() {
		// A child whose tag is of another type causes a ClassCastException, and a null tag is
		// added as null.
		List<CounterItemSelectBeen> itemBeens = new ArrayList<CounterItemSelectBeen>();
		for (int i = 0; i < getChildCount(); i++) {
			View itemView = getChildAt(i);
			itemBeens.add((CounterItemSelectBeen) itemView.getTag());
		}
		return itemBeens;
	}

	/***
	 * 获取子标签数量
	 * 
	 * @return int
	 */
	public int getCount() {
		return getChildCount();
	}

	/***
	 * 添加子标签
	 * 
	 * @param items
	 */
	public void addItemViews(List<CounterItemSelectBeen> items) {
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				CounterItemSelectBeen itemBeen = items.get(i);
				addItemView(itemBeen);
			}
		}
	}
	
	public void addItemView(CounterItemSelectBeen item){
		
	}
	
	/**
	 * No tag is set here, so the caller must set a CounterItemSelectBeen tag for the tag-reading
	 * methods to work.
	 */
	public void addItemView(View view) {
		if(view!=null){
			addView(view);
		}
	}

	/***
	 * 删除指定id的View
	 * 
	 * @param id
	 */
	public void removeItemView(int id) {
		// Only the first child with a matching id is removed, and every child is expected to carry
		// a tag.
		for (int i = 0; i < getChildCount(); i++) {
			View itemView = getChildAt(i);
			CounterItemSelectBeen entity = (CounterItemSelectBeen) itemView
					.getTag();
			if (entity.getId() == id) {
				removeViewAt(i);
				break;
			}
		}
	}

	public void setMargin(int margin) {
		SIDE_MARGIN = margin;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int autualWidth = r - l;
		int x = SIDE_MARGIN;
		int rows = 1;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// x marks the right edge plus the gap after each child. With width 300, SIDE_MARGIN 0,
			// TEXT_MARGIN 5 and 100-wide children, x runs 105, then 210, then 315, which wraps: x
			// becomes 100 on row 2, and that child spans 0 to 100.
			x += width + TEXT_MARGIN;
			if (x > autualWidth) {
				x = width + SIDE_MARGIN;
				rows++;
			}
			// y is the bottom of the current row and uses this child's height, so rows assume
			// children of equal height. With height 40, row 1 spans 5 to 45.
			int y = rows * (height + TEXT_MARGIN);
			// For the first child, x equals SIDE_MARGIN + width + TEXT_MARGIN, so subtracting both
			// values puts its left edge at SIDE_MARGIN.
			if (i == 0) {
				child.layout(x - width - TEXT_MARGIN, y - height, x
						- TEXT_MARGIN, y);
			} else {
				child.layout(x - width, y - height, x, y);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int x = SIDE_MARGIN;
		int y = 0;
		int rows = 1;
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		// This reduced width is used both as the wrap bound and as the reported measured width.
		int actualWidth = specWidth - SIDE_MARGIN * 2 ;
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			final View child = getChildAt(index);
			child.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
			// this is necessary
			child.measure(0, 0);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			x += width + TEXT_MARGIN;
			if (x > actualWidth) {
				x = width + SIDE_MARGIN;
				rows++;
			}
			// The height is the bottom of the last row; with no children it stays 0.
			y = rows * (height + TEXT_MARGIN);
		}
		this.setMeasuredDimension(actualWidth, y);
	}

	public class ItemOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			removeView(v);
			CounterItemSelectBeen tag = (CounterItemSelectBeen) v.getTag();
			if (mListener != null) {
			}

		}
	}
	
	public class CounterItemSelectBeen{
		public int getId(){
			return 0;
		}
	}

}
