/*
 * Binds tag items to list rows. createItemView inflates the row through the base helper, caches
 * its text view and tag layout in a ViewHolder, and attaches the shared click listener. updateData
 * fills in the text and stores the item on the tag layout, so a click handler can read the tapped
 * tag from the clicked view. PictureTagItemInfo carries a tag's text plus its ids and type.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class PictureTagEditItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	public static final int PictureTagType_Efficiency = 0;
	public static final int PictureTagType_Brand = 1;
	
	/**
	 * Read when each row is created, so set it before rows exist; changing it later does not reach
	 * rows already built.
	 */
	private View.OnClickListener mTagItemClickListener=null;
	
	public PictureTagEditItemViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}

	public static class PictureTagItemInfo extends CommonTextItemViewTypeHelper.TextItem{
		public boolean mIsIndexTag=false;
		public int mPropertyId=0;
		public int mValueId=0;
		public int mTagId=0;
		/**
		 * New tags default to the efficiency type; PictureTagType_Brand is the other value.
		 */
		public int mTagType = PictureTagType_Efficiency;
		public long mPropertyValue;
		
		public int getmTagType() {
			return mTagType;
		}
		public void setmTagType(int mTagType) {
			this.mTagType = mTagType;
		}
		public boolean ismIsIndexTag() {
			return mIsIndexTag;
		}
		public void setmIsIndexTag(boolean mIsIndexTag) {
			this.mIsIndexTag = mIsIndexTag;
		}
		public int getmPropertyId() {
			return mPropertyId;
		}
		public void setmPropertyId(int mPropertyId) {
			this.mPropertyId = mPropertyId;
		}
		public int getmValueId() {
			return mValueId;
		}
		public void setmValueId(int mValueId) {
			this.mValueId = mValueId;
		}
		public int getmTagId() {
			return mTagId;
		}
		public void setmTagId(int mTagId) {
			this.mTagId = mTagId;
		}
		
		public long getmPropertyValue() {
			return mPropertyValue;
		}
		public void setmPropertyValue(long mPropertyValue) {
			this.mPropertyValue = mPropertyValue;
		}
		@Override
		public PictureTagItemInfo clone(){
			PictureTagItemInfo newOne=new PictureTagItemInfo();
			newOne.mPropertyId = this.mPropertyId;
			newOne.mIsIndexTag = this.mIsIndexTag;
			newOne.setmTagType(this.mTagType);
			newOne.mText = this.mText;
			newOne.mTagId = this.mTagId;
			newOne.mValueId = this.mValueId;
			newOne.mPropertyValue = this.mPropertyValue;
			newOne.mItemViewTypeHelper=this.mItemViewTypeHelper;
			newOne.mData=this.mData;
			return newOne;
			
		}

	}

	private class ViewHolder{
		public TextView mTextView;
		public View mLayout;
	}
	
	@Override
	public View createItemView() {
		View view=super.createItemView();
		ViewHolder viewHolder=new ViewHolder();
		viewHolder.mTextView = (TextView)view.findViewById(R.id.tv_text);
		viewHolder.mLayout=view.findViewById(R.id.layoutOfTagItem);
		viewHolder.mLayout.setOnClickListener(mTagItemClickListener);
		view.setTag(viewHolder);
		
		return view;
	}
	
	public void setTagItemClickListener(View.OnClickListener listener){
		mTagItemClickListener=listener;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int positon) {
		// The holder was stored as the row's tag in createItemView, so only rows built there can
		// be passed here.
		ViewHolder holder=(ViewHolder)view.getTag();
		PictureTagItemInfo itemData=(PictureTagItemInfo)data;
		holder.mTextView.setText(itemData.mText);
		// The clicked layout's tag becomes this item, which is how the click listener finds which
		// tag was tapped.
		holder.mLayout.setTag(itemData);
	}

}
