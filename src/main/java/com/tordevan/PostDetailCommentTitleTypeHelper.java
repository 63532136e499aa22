/*
 * Row type helper whose rows are inflated from the given layout and tagged with an empty
 * ViewHolder; updateData binds nothing, so each row shows the layout as inflated.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class PostDetailCommentTitleTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	public PostDetailCommentTitleTypeHelper(Context context, int resId) {
		super(context, resId);
	}

	/**
	 * Row data carrying a single public name.
	 */
	public static class SampleItemInfo extends ItemViewTypeHelperManager.ItemViewData {
		public String mName;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
	}

	@Override
	public View createItemView() {
		View item = super.createItemView();
		ViewHolder holder = new ViewHolder();
		item.setTag(holder);

		return item;
	}

	private class ViewHolder {
		
	}

}
