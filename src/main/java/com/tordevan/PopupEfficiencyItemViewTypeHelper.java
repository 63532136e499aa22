/*
 * Builds and binds the rows of the efficiency popup list. Each row wraps a PictureTagEditBoxHelper
 * with its text disabled and its edit area visible. createItemView attaches the shared static
 * delete and edit listeners and keeps the views in a ViewHolder tag. updateData places the row's
 * PictureTagItemInfo on the operation image and the edit layout as tags, so those listeners can
 * tell which item was clicked.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class PopupEfficiencyItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	/**
	 * Read when each row is created, so these must be assigned before rows are built; rows built
	 * earlier keep the listener they got.
	 */
	public static View.OnClickListener			mDeleteTagListener	= null;
	public static View.OnClickListener			mEditTagListener	= null;
	private int									mDefaultPropertyId;

	public static class SampleItemInfo extends ItemViewTypeHelperManager.ItemViewData {
		public String	mName;
	}

	private class ViewHolder {
		public PictureTagEditBoxHelper	mPictureTagBoxHelper;
		public View						mEditHandleLayout;
	}

	public PopupEfficiencyItemViewTypeHelper(Context context, int layoutId, int defaultPropertyId) {
		super(context, layoutId);
		mDefaultPropertyId = defaultPropertyId;
	}

	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.mPictureTagBoxHelper = new PictureTagEditBoxHelper(
				(ViewGroup) view.findViewById(R.id.layoutPopupTagItem), "", mDefaultPropertyId);
		viewHolder.mPictureTagBoxHelper.setOperatonListener(mDeleteTagListener);
		// Disabled so the row shows the tag text but cannot be typed into.
		viewHolder.mPictureTagBoxHelper.getTextView().setEnabled(false);

		View layout = viewHolder.mPictureTagBoxHelper.getRootView().findViewById(R.id.layoutForEdit);
		layout.setVisibility(View.VISIBLE);
		layout.setOnClickListener(mEditTagListener);
		viewHolder.mEditHandleLayout = layout;
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// The cast requires PictureTagItemInfo items, which is what
		// PopupEfficiencyListViewHelper.setTagList supplies.
		PictureTagEditItemViewTypeHelper.PictureTagItemInfo dataInfo = (PictureTagEditItemViewTypeHelper.PictureTagItemInfo) itemData;
		viewHolder.mPictureTagBoxHelper.getTextView().setText(dataInfo.mText);
		viewHolder.mPictureTagBoxHelper.updateStatus(false, dataInfo.mText);
		viewHolder.mPictureTagBoxHelper.getOpertionImageView().setTag(dataInfo);
		viewHolder.mEditHandleLayout.setTag(dataInfo);
	}
}
