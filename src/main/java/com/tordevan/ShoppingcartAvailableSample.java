/*
 * Shows a grid of samples that can be selected, with a limit on how many may be selected. init
 * binds the GridView to a VarietyTypeAdapter built from the type manager and an empty list.
 * updateItemData then replaces the list and sets the limit. Tapping a sample's image flips
 * mIsSelected unless that would go over the limit, redraws the grid and notifies the registered
 * listener. Selection state lives on the SampleItem objects themselves, so callers read it back
 * from the list they passed in.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

public class ShoppingcartAvailableSample {
	private GridView mGridView = null;
	protected View mRootView = null;
	private OnSamleCheckListener mCheckListener = null;
	private VarietyTypeAdapter mGridAdapter = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfSampleItem = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	/**
	 * The selection limit. It is 0 until updateItemData runs, and while it is 0 every attempt to
	 * select is refused.
	 */
	private int mMaxSampleCount = 0;
	
	public static class SampleItem extends ProductItemBaseViewTypeHelper.ProductInfoItemData{
		public long mSampleId;
		public boolean mIsSelected = false;
	}
	
	/**
	 * Must run before updateItemData, which uses mGridAdapter.
	 */
	protected void init(View view){
		mRootView = view;
		mGridView = (GridView)view.findViewById(R.id.gv_availableSample);
		mGridAdapter = new VarietyTypeAdapter(view.getContext(), getItemViewTypeHelperManager(), getData());
		mGridView.setAdapter(mGridAdapter);
	}
	
	public void setSampleCheckListener(OnSamleCheckListener listener){
		mCheckListener = listener;
	}
	
	/**
	 * Counts entries whose mIsSelected is true. Every entry must be a SampleItem or the cast
	 * throws ClassCastException, and an empty list gives 0.
	 */
	public int getSelectedSampleCount(List<ItemViewTypeHelperManager.ItemViewData> sampleList){
		int count = 0;
		for(int i=0;i<sampleList.size();i++){
			SampleItem sample = (SampleItem)sampleList.get(i);
			if(sample.mIsSelected){
				count++;
			}
		}
		return count;
	}
	
	public VarietyTypeAdapter getGridAdapter(){
		return mGridAdapter;
	}
	
	/**
	 * Created on first call with a single sample item type. Until then getViewTypeHelper returns
	 * null.
	 */
	public ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if(null==mTypeHelperManager){
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfSampleItem = new ProductSampleItemViewTypeHelper(GlobalInfo.getInstance().getContext(), R.layout.shoppingcart_available_sample_item);
			mTypeHelperManager.addType(mViewTypeOfSampleItem);
		}
		return mTypeHelperManager;
	}
	
	public ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper(){
		return mViewTypeOfSampleItem;
	}
	
	private List<ItemViewTypeHelperManager.ItemViewData> getData(){
		List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		return list;
	}
	
	/**
	 * maxFetchedCount becomes the limit that SampleOnClickListener checks for the next selection.
	 */
	public void updateItemData(List<ItemViewTypeHelperManager.ItemViewData> listData, int maxFetchedCount){
		mMaxSampleCount = maxFetchedCount;
		mGridAdapter.setListData(listData);
		mGridAdapter.notifyDataSetChanged();
	}
	
	public class ProductSampleItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{
		
		public ProductSampleItemViewTypeHelper(Context context, int id) {
			super(context, id);
		}
		
		@Override
		public View createItemView(){
			View view = super.createItemView();
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mImage = (ImageView)view.findViewById(R.id.iv_image);
			viewHolder.mImageLayout = view.findViewById(R.id.layoutOfImage);
			// The listener is given the helper's mBaseAdapter and casts it to VarietyTypeAdapter,
			// so this helper must be used with that adapter type.
			viewHolder.mImageLayout.setOnClickListener(new SampleOnClickListener(mBaseAdapter));
			viewHolder.mCheckedImage = (ImageView)view.findViewById(R.id.iv_checkedImage);
			viewHolder.mBrief = (TextView)view.findViewById(R.id.tv_brief);
			viewHolder.mLayoutOfGoProduct = view.findViewById(R.id.layout_goProduct);
			viewHolder.mLayoutOfGoProduct.setOnClickListener(new ShoppingcartGridItemViewTypeHelper.GoProductDetailOnClickListener());
			view.setTag(viewHolder);
			return view;
		}

		@Override
		public void updateData(View view, ItemViewTypeHelperManager.ItemViewData dataInfo, int position) {
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			SampleItem item = (SampleItem)dataInfo;
			viewHolder.mBrief.setText(item.mBrief);
			// Picks the marker drawable from the item's selection state, so a redraw after a
			// toggle updates the check mark.
			int imageId = item.mIsSelected ? R.drawable.gwc_gou : R.drawable.gwc_gou3;
			viewHolder.mCheckedImage.setImageResource(imageId);
			// The item is stored on both clickable views so their listeners can read the item
			// bound to this row.
			viewHolder.mLayoutOfGoProduct.setTag(item);
			viewHolder.mImageLayout.setTag(item);
			Point imageSize = getSuitableImageSize(item);
			String imageUrl = item.mImageUrl;
			WidgetController.setViewSize(viewHolder.mImage, imageSize.x, imageSize.y);
			ProductItemBaseViewTypeHelper.loadImage(mBaseAdapter, viewHolder.mImage, imageUrl, imageSize);
		}
		
		private Point mSuitableImageSize = null;
		/**
		 * Computed once for the helper and reused for every item. Width is (screen width − 28dp) /
		 * 3, and height is width × 81 / 98 with integer division. For example, 1080px wide with
		 * 28dp = 84px gives (1080 − 84) / 3 = 332 and 332 × 81 / 98 = 274.
		 */
		private Point getSuitableImageSize(SampleItem item){
			if(null!=mSuitableImageSize){
				return mSuitableImageSize;
			}
			Point pt = GlobalInfo.getInstance().loadDeviceWindowSize();
			int width = (pt.x-GlobalInfo.getInstance().dip2px(28))/3;
			int height = width*81/98;
			mSuitableImageSize = new Point(width, height);
			return mSuitableImageSize;
		}
		
		private class ViewHolder{
			public View mImageLayout;
			public ImageView mImage;
			public ImageView mCheckedImage;
			public TextView mBrief;
			public View mLayoutOfGoProduct;
		}
	}
	
	public class SampleOnClickListener implements View.OnClickListener{
		private VarietyTypeAdapter mAdapter = null;
		public SampleOnClickListener(BaseAdapter adapter){
			mAdapter = (VarietyTypeAdapter)adapter;
		}
		
		@Override
		public void onClick(View v) {
			Debuger.printfLog(">>>> SampleOnClickListener");
			SampleItem item = (SampleItem)v.getTag();
			if(null==item){
				return;
			}
			// Flips the state. Only selecting is checked against the limit, so deselecting is
			// always allowed.
			boolean isSelected = item.mIsSelected ? false : true;
			int selectedCount = getSelectedSampleCount(mAdapter.getListData());
			// For example, with a limit of 2 and two selected, tapping a third gives 2 < 3, so a
			// toast is shown and nothing changes.
			if(isSelected && mMaxSampleCount < (selectedCount+1)){
				// 约束
				String text = v.getContext().getString(R.string.shoppingcart_get_limitation);
				InformationBox.getInstance().Toast(v.getContext(), text);
			} else {
				item.mIsSelected = isSelected;
				mAdapter.notifyDataSetChanged();
				if(null!=mCheckListener){
					// Passes -1 instead of a row position.
					mCheckListener.onCheck(-1);
				}
			}
		}
	}
	
	/**
	 * Callback fired after each accepted toggle.
	 */
	public static abstract class OnSamleCheckListener {
        public abstract void onCheck(int pos);
    };
}
