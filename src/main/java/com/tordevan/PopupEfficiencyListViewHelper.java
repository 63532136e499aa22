/*
 * Manages a PopupWindow that holds a ListView of picture tag rows. initEfficiencyListView must run
 * first: it inflates the layout, creates the window, sets the list to the edit box width, and
 * builds an adapter with one view type and an empty list. setTagList replaces the contents with
 * clones that use that view type and dismisses the window when the list is empty. showWindow shows
 * the window under an anchor or hides it.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

public class PopupEfficiencyListViewHelper {
	private Context										mContext			= null;
	private PopupWindow									mPopupWindow		= null;
	private VarietyTypeAdapter							mGridAdapter		= null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper	mViewTypeOfContent	= null;
	private ItemViewTypeHelperManager					mTypeHelperManager	= null;
	/**
	 * Must be set before getItemViewTypeHelperManager runs, because the row helper receives it
	 * once at creation; initEfficiencyListView assigns it first.
	 */
	private int											mDefaultPropertyId;

	public PopupEfficiencyListViewHelper(Context context) {
		mContext = context;
	}

	public void initEfficiencyListView(int defaultPropertyId) {
		View blvView = LayoutInflater.from(mContext).inflate(R.layout.picture_tag_edit_efficiency_list, null);
		mDefaultPropertyId = defaultPropertyId;
		mPopupWindow = new PopupWindow(blvView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView list = (ListView) blvView.findViewById(R.id.blv_list);
		Point size = PictureTagEditBoxHelper.getEditBoxSize();
		// Uses the edit box width; a height of -1 is LayoutParams.MATCH_PARENT.
		WidgetController.setViewSize(list, size.x, -1);
		mGridAdapter = new VarietyTypeAdapter(mContext, getItemViewTypeHelperManager(), getGridData());
		list.setAdapter(mGridAdapter);
	}

	public void setTagList(List<ItemViewTypeHelperManager.ItemViewData> tagList) {
		List<ItemViewTypeHelperManager.ItemViewData> efficiencyList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		for (int i = 0; i < tagList.size(); i++) {
			PictureTagEditItemViewTypeHelper.PictureTagItemInfo item = (PictureTagEditItemViewTypeHelper.PictureTagItemInfo) tagList.get(i);
			// Each item is cloned before its helper is switched to mViewTypeOfContent, so rows
			// render with PopupEfficiencyItemViewTypeHelper.
			PictureTagEditItemViewTypeHelper.PictureTagItemInfo newItem = item.clone();
			newItem.mItemViewTypeHelper = mViewTypeOfContent;
			// Inserting at index 0 reverses the order: a, b, c becomes c, b, a.
			efficiencyList.add(0, newItem);
		}
		mGridAdapter.setListData(efficiencyList);
		mGridAdapter.notifyDataSetChanged();
		// An empty tag list closes the window.
		if (efficiencyList.size() == 0) {
			mPopupWindow.dismiss();
		}
	}

	public void showWindow(View anchor, boolean shouldShow) {
		if (shouldShow == false) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			// This guard means repeated show calls do not reposition a window that is already
			// showing.
			if (!mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(anchor, 0, 0);
				mPopupWindow.update();
			}
		}
	}

	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		// Built once; later calls return the same manager and helper.
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = new PopupEfficiencyItemViewTypeHelper(mContext,
					R.layout.picture_tag_edit_selected_efficiency_list_item, mDefaultPropertyId);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}
		return mTypeHelperManager;
	}

	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		return data;
	}

}
