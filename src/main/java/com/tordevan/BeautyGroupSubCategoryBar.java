/*
 * Shows a horizontal list of category item names and keeps one item selected. The constructor
 * hides the list when the items are null or empty; otherwise it installs an adapter and itself as
 * click listener. A click, or a direct changeItemSelect call, marks the chosen item selected,
 * clears the rest, notifies the optional listener and redraws the list. Selection is stored on the
 * CategoryItem objects themselves, so the caller's list is changed in place.
 */
package com.tordevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevan.BeautyGroupMainFragmentOld.CategoryItem;
import com.tordevan.base.ui.HorizontalListView;

import java.util.List;

public class BeautyGroupSubCategoryBar implements AdapterView.OnItemClickListener {
	
	public interface SubCategoryClickListener {
		public void onItemClick(CategoryItem item);
	}
	
	private HorizontalListView mHorizontalListView;
	/**
	 * -1 means nothing selected yet, so the first changeItemSelect for any position, including 0,
	 * goes through.
	 */
	private int mCurPosition = -1;
	private SubCategoryAdapter mAdapter;
	private SubCategoryClickListener mListener;
	
	public BeautyGroupSubCategoryBar(Context context,View v,List<CategoryItem> categoryItems) {
		mHorizontalListView = (HorizontalListView)v.findViewById(R.id.lv_sub_category);
		if(categoryItems == null || categoryItems.size() == 0) {
			mHorizontalListView.setVisibility(View.GONE);
			return;
		}
		mHorizontalListView.setOnItemClickListener(this);
		
		mAdapter = new SubCategoryAdapter(context, categoryItems);
		mHorizontalListView.setAdapter(mAdapter);
	}
	
	public void setSubCategoryClickListener(SubCategoryClickListener listener) {
		mListener = listener;
	}
	
	public void changeItemSelect(int position) {
		
		// Repeating the current position does nothing, so the listener is not called twice. With
		// no adapter the call is ignored. An out-of-range position still updates mCurPosition but
		// selects nothing and notifies no one.
		if(mAdapter != null && position != mCurPosition) {
			mCurPosition = position;
			List<CategoryItem> data = mAdapter.getData();
			for(int i = 0;i < data.size(); i++) {
				CategoryItem item = data.get(i);
				if(position == i) {
					item.mIsSelect = true;
					if(mListener != null) {
						mListener.onItemClick(item);
					}
				} else {
					item.mIsSelect = false;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		changeItemSelect(position);
	}

	private class SubCategoryAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<CategoryItem> mCategoryItems;

		public SubCategoryAdapter(Context context,List<CategoryItem> categoryItems){
			mInflater = LayoutInflater.from(context);
			mCategoryItems = categoryItems;
		}
		
		public List<CategoryItem> getData() {
			return mCategoryItems;
		}

		public int getCount() {
			return mCategoryItems.size();
		}

		public Object getItem(int position) {
			return mCategoryItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.beauty_group_sub_category_item, null);
				holder = new ViewHolder();
				holder.mName = (TextView)convertView.findViewById(R.id.text_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The item's flag drives the text's selected state on every bind, since recycled rows
			// keep the state of their previous item.
			if(mCategoryItems.get(position).mIsSelect) {
				holder.mName.setSelected(true);
			} else {
				holder.mName.setSelected(false);
			}
			holder.mName.setText(mCategoryItems.get(position).mName);
			return convertView;
		}
		
		private class ViewHolder{
			TextView mName;
		}

	}
	
}
