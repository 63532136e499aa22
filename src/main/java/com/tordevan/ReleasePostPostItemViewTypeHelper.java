/*
 * Renders a text-post row for a list adapter and lets the user edit its description.
 * createItemView finds the row's layout, title and description views once and stores them in a
 * ViewHolder as the view's tag; updateData reads that tag back to bind a ReleasePostPostItemData.
 * Tapping the row opens ReleasePostEditCommentFragment in a new activity, seeded with the shown
 * description, and reports a click event. The fragment answers through
 * ReleasePostEditImageCallback, which either drops the row or writes the new text into the same
 * data object, then refreshes the inherited adapter.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ReleasePostPostItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	
	public ReleasePostPostItemViewTypeHelper(Context context, int itemViewType){
		super(context,itemViewType);
	}

	/**
	 * Holds the child views found once in createItemView, so binding does not search the hierarchy
	 * again.
	 */
	private class ViewHolder{
		public View layout;
		public TextView title;
		public TextView desc;
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.layout = view.findViewById(R.id.layout_release_post_post);
		viewHolder.title = (TextView)view.findViewById(R.id.tv_release_post_post_title);
		viewHolder.desc = (TextView)view.findViewById(R.id.tv_release_post_post_desc);
		// updateData casts getTag() back to ViewHolder, so every view it binds must come from this
		// method.
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(final View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
		
		final ReleasePostPostItemData data = (ReleasePostPostItemData)itemData;
		final ViewHolder holder = (ViewHolder)view.getTag();
		// A null description clears the text; otherwise a reused row would keep the previous
		// item's description.
		if(data.description!=null)
			holder.desc.setText(data.description);
		else
			holder.desc.setText("");
		// The listener is replaced on every bind, so it captures this bind's data and position,
		// not those of an earlier item shown in the same view.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReleasePostEditCommentFragment baseFragment = new ReleasePostEditCommentFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title",mContext.getString(R.string.release_post_post_comment));
				bundle.putString("imageUrl","");
				// Taken from the TextView, which holds data.description or "" when that is null.
				bundle.putString("defaultContent",holder.desc.getText().toString());
				baseFragment.setArguments(bundle);
				// The callback keeps the same data instance, so an edit updates the list item
				// itself.
				baseFragment.setReleasePostEditCommentCompleteCallback(new ReleasePostEditImageCallback(position,data));
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, baseFragment);
				
				// Reports a click analytics event with a fixed label for this action.
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "\u53d1\u5e16-\u5e16\u5b50\u70b9\u8bc4");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		holder.title.setText(data.title);
	}

	public static class ReleasePostPostItemData extends ReleasePostFragment.ReleasePostSuperItemData{
		public int subPostId;
		public String title;
		public String description;
	}

	public class ReleasePostEditImageCallback implements ReleasePostEditCommentFragment.OnReleasePostEditCommentCompleteCallback {

		private int position;
		private ReleasePostPostItemData data;

		public ReleasePostEditImageCallback(int position,ReleasePostPostItemData data){
			this.position = position;
			this.data = data;
		}

		@Override
		public void onDelete() {
			// Removes by the position captured when the row was bound.
			mBaseAdapter.getListData().remove(position);
			mBaseAdapter.notifyDataSetChanged();
		}

		@Override
		public void onComplete(String content) {
			// notifyDataSetChanged makes the adapter bind the row again, and that bind shows the
			// new text.
			data.description = content;
			mBaseAdapter.notifyDataSetChanged();
		}
	}

	public static class ReleasePostVideoModel{
		public String key;
	}
	
}
