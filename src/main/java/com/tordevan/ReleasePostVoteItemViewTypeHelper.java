/*
 * Binds a vote row for a list adapter and routes taps by the item's canEdit flag: editable votes
 * open ReleasePostEditVoteFragment, others open the read-only ReleasePostShowVoteFragment. Both
 * get the vote under the "vote" argument and a ReleasePostEditVoteCallback tied to the row's
 * position and data object. The callback applies the result to the adapter's list: it removes the
 * row or copies the edited fields into the existing item. For a non-editable vote with a real id,
 * it also passes the id to the ReleasePostFragment given through setFragment.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.List;

public class ReleasePostVoteItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	/**
	 * Optional; while it is null, no vote id is passed to addDeleteVoteIds.
	 */
	private ReleasePostFragment fragment;
	
	public ReleasePostVoteItemViewTypeHelper(Context context, int itemViewType){
		super(context,itemViewType);
	}
	
	private class ViewHolder{
		public View layout;
		public TextView title;
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.layout = (View)view.findViewById(R.id.layout_release_post_vote);
		viewHolder.title = (TextView)view.findViewById(R.id.tv_release_post_vote_title);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(final View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
		final ReleasePostEditVoteFragment.ReleasePostVoteItemData data = (ReleasePostEditVoteFragment.ReleasePostVoteItemData)itemData;
		final ViewHolder holder = (ViewHolder)view.getTag();
		// Both branches set a listener, so a reused row never keeps the other branch's behavior.
		if(data.canEdit){
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReleasePostEditVoteFragment baseFragment = new ReleasePostEditVoteFragment();
					Bundle bundle = new Bundle();
					// "vote" is the key ReleasePostShowVoteFragment reads back in onCreate.
					bundle.putSerializable("vote", data);
					baseFragment.setArguments(bundle);
					baseFragment.setChooseReleasePostDataCallback(new ReleasePostEditVoteCallback(position,data));
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, baseFragment);

					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "\u53d1\u5e16-\u7f16\u8f91\u6295\u7968");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			});
		}else{
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ReleasePostShowVoteFragment baseFragment = new ReleasePostShowVoteFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("vote", data);
					baseFragment.setArguments(bundle);
					// The show fragment sends back a one-element list marked OPERA_DELETE, which
					// this callback turns into a removal.
					baseFragment.setChooseReleasePostDataCallback(new ReleasePostEditVoteCallback(position,data));
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, baseFragment);

					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "\u53d1\u5e16-\u67e5\u770b\u6295\u7968");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			});
		}
		holder.title.setText(data.title);
	}

	/**
	 * Call before rows are tapped if deleted vote ids must be passed on.
	 */
	public void setFragment(ReleasePostFragment f){
		fragment = f;
	}
	
	public class ReleasePostEditVoteCallback implements ReleasePostFragment.ChooseReleasePostDataCallback {

		private int position;
		private ReleasePostEditVoteFragment.ReleasePostVoteItemData itemData;

		public ReleasePostEditVoteCallback(int position,ReleasePostEditVoteFragment.ReleasePostVoteItemData itemData){
			this.position = position;
			this.itemData = itemData;
		}

		@Override
		public void selectDatas(List<? extends ItemViewTypeHelperManager.ItemViewData> selectViewDatas) {
			// Reads only the first element, so the list must hold at least one; the returned
			// object may differ from itemData.
			ReleasePostEditVoteFragment.ReleasePostVoteItemData data = (ReleasePostEditVoteFragment.ReleasePostVoteItemData)selectViewDatas.get(0);
			// OPERA_DELETE removes the row. Any other value copies type, title and options into the
			// existing list item in place.
			if(data.operaType==ReleasePostEditVoteFragment.ReleasePostVoteItemData.OPERA_DELETE){  //删除
				// position is the index captured when the row was bound.
				mBaseAdapter.getListData().remove(position);
			}else{
				itemData.selectType = data.selectType;
				itemData.title = data.title;
                // Shares the returned options list instead of copying it.
                itemData.postVoteOptions = data.postVoteOptions;
			}
			mBaseAdapter.notifyDataSetChanged();
			// Checked after either branch, using the returned data: for a vote that cannot be
			// edited and whose id is not -1, the id goes to the fragment.
			if(fragment!=null && !data.canEdit && data.id!=-1){
				fragment.addDeleteVoteIds(data.id);
			}
		}
	}
}
