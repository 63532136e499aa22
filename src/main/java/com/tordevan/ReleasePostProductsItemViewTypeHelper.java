/*
 * Renders a product row for a list adapter: a thumbnail loaded from the item's image URL and a
 * tappable comment line. The ViewHolder built in createItemView is stored as the view's tag and
 * read back in updateData. Tapping the comment opens ReleasePostEditCommentFragment with the
 * product image and current comment. ReleasePostEditImageCallback then removes the row or stores
 * the new comment in the shared data object and refreshes the adapter. The thumbnail size is
 * computed once and reused by every bind.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JSONParseAnnotation;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ReleasePostProductsItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	private Point size = null;
	public ReleasePostProductsItemViewTypeHelper(Context context, int itemViewType){
		super(context,itemViewType);
	}

	private class ViewHolder{
		public View layout;
		public ImageView icon;
		public TextView textView;
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		// Stored in the holder, but only the TextView gets a click listener.
		viewHolder.layout = (View)view.findViewById(R.id.layout_post_image);
		viewHolder.icon = (ImageView)view.findViewById(R.id.img_release_post);
		viewHolder.textView = (TextView)view.findViewById(R.id.tv_release_post);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(final View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
		
		final ReleasePostProductItemData data = (ReleasePostProductItemData)itemData;
		final ViewHolder holder = (ViewHolder)view.getTag();

		// Null falls back to an empty string so a reused view does not show a stale comment, and
		// the hint set below appears instead.
		if(data.description!=null)
			holder.textView.setText(data.description);
		else
			holder.textView.setText("");
		holder.textView.setHint(mContext.getString(R.string.release_click_to_input_product_comment));
		// Listener is reset on each bind so it refers to this bind's data and position.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReleasePostEditCommentFragment baseFragment = new ReleasePostEditCommentFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title",mContext.getString(R.string.release_post_product_comment));
				// Unlike the post row, the editor gets the product image so it can show it beside
				// the comment.
				bundle.putString("imageUrl", data.imgUrl);
				bundle.putString("defaultContent",holder.textView.getText().toString());
				baseFragment.setArguments(bundle);
				baseFragment.setReleasePostEditCommentCompleteCallback(new ReleasePostEditImageCallback(position,data));
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, baseFragment);

				// Records the click as an analytics event.
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "\u53d1\u5e16-\u5546\u54c1\u70b9\u8bc4");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		// The default drawable is passed along with the URL, and the size comes from getSize().
		ImageLoaderUtils.loadImage(
				holder.icon
				, data.imgUrl
				, R.drawable.default_product_image_small
				,getSize());
	}

	public static class ReleasePostProductItemData extends ReleasePostFragment.ReleasePostSuperItemData{
		public int productId;
		/**
		 * Only imgUrl carries this annotation; the other fields here do not.
		 */
		@JSONParseAnnotation
		public String imgUrl;
		public String description;
	}

	public class ReleasePostEditImageCallback implements ReleasePostEditCommentFragment.OnReleasePostEditCommentCompleteCallback {

		private int position;
		private ReleasePostProductItemData data;

		public ReleasePostEditImageCallback(int position,ReleasePostProductItemData data){
			this.position = position;
			this.data = data;
		}

		@Override
		public void onDelete() {
			// position is the index captured when the row was bound.
			mBaseAdapter.getListData().remove(position);
			mBaseAdapter.notifyDataSetChanged();
		}

		@Override
		public void onComplete(String content) {
			// Writing into the shared object and then notifying makes updateData show the new
			// comment.
			data.description = content;
			mBaseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Computes a square of 60 dp in pixels on first use and caches it. For example, if dip2px(60)
	 * returns 120, every later call returns the same Point(120,120).
	 */
	private Point getSize(){
		if(size==null){
			int hw = GlobalInfo.getInstance().dip2px(60);
			size = new Point(hw,hw);
		}
		return size;
	}

}
