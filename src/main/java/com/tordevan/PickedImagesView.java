/*
 * Shows picked images in a horizontal list. init finds the list view in the given root and builds
 * an adapter from two things: a helper manager, created on first use, that holds one picked-image
 * view type, and a starting list of 16 empty items. It then attaches the adapter to the list.
 * updateItemData later swaps the adapter's data and redraws it, so init has to run first.
 */
package com.tordevan;

import android.view.LayoutInflater;
import android.view.View;

import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class PickedImagesView {

	private HorizontalListView mHorizontalListView = null;

	private VarietyTypeAdapter mProductGridAdapter = null;

	private ItemViewTypeHelperManager mTypeHelperManager = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfPickedImage = null;

	protected View mRootView = null;

	protected void init(View rootView) {
		mRootView = rootView;
		LayoutInflater inflater = LayoutInflater.from(mRootView.getContext());
		mHorizontalListView = (HorizontalListView) rootView
				.findViewById(R.id.lv_pickedImages);
		// Java evaluates arguments left to right, so getItemViewTypeHelperManager runs before
		// getData and has already set mViewTypeOfPickedImage, which getData then puts on each
		// placeholder item.
		mProductGridAdapter = new VarietyTypeAdapter(mRootView.getContext(), getItemViewTypeHelperManager(),
				getData());
		mHorizontalListView.setAdapter(mProductGridAdapter);

	}

	/**
	 * Created once and reused on later calls; it reads mRootView, so it only works after init has
	 * stored the root.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager=new ItemViewTypeHelperManager();
			mViewTypeOfPickedImage=new PickedImageGridItemViewTypeHelper(mRootView.getContext(),R.layout.picked_images_item);
			mTypeHelperManager.addType(mViewTypeOfPickedImage);
		}
		return mTypeHelperManager;
	}
	
	/**
	 * Returns null until init has run.
	 */
	public ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper(){
		return mViewTypeOfPickedImage;
	}

	private List<ItemViewTypeHelperManager.ItemViewData> getData() {
		List<ItemViewTypeHelperManager.ItemViewData> list=new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		
		// Fills the strip with 16 empty picked-image items, all of the single registered view
		// type.
		for(int i=0;i<16;i++){
			PickedImageGridItemViewTypeHelper.PickedImageItemData item=new PickedImageGridItemViewTypeHelper.PickedImageItemData();
			item.setItemViewType(mViewTypeOfPickedImage);
			
			list.add(item);
		}
		return list;
	}
	
	/**
	 * mProductGridAdapter only exists after init.
	 */
	public void updateItemData(List<ItemViewTypeHelperManager.ItemViewData> listData){
		mProductGridAdapter.setListData(listData);
		mProductGridAdapter.notifyDataSetChanged();
	}
}
