/*
 * Binds the image entries of the post-editing list: each row shows a thumbnail and a description.
 * Tapping the description opens ReleasePostEditCommentFragment in a new activity, and that
 * fragment's callback either writes back the edited description or removes the item, then
 * refreshes mBaseAdapter. Thumbnails load from imageDomain + "/" + pictureUrl when both are
 * non-empty, and otherwise from nativePictureUrl compressed locally. Both paths use one 60dp
 * square size that is computed once and cached.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.CompressImage;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JSONParseAnnotation;
import com.tordevan.base.network.UploadRequest;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ReleasePostImageItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	
	private Point size = null;
	
	public ReleasePostImageItemViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}
	
	@Override
	public View createItemView() {
		// The holder is stored as the tag so updateData can reuse the view lookups.
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();;
		viewHolder.layout = view.findViewById(R.id.layout_post_image);
        viewHolder.icon = (ImageView) view.findViewById(R.id.img_release_post);
        viewHolder.textView = (TextView) view.findViewById(R.id.tv_release_post);
        view.setTag(viewHolder);
        return view;
	}
	
	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
		final ReleasePostImageItemData data = (ReleasePostImageItemData)itemData;
		final ViewHolder holder = (ViewHolder) view.getTag();
		if(data.description!=null){
			holder.textView.setText(data.description);
		}else{
			// Clears the text so a reused row does not keep the previous item's description.
			holder.textView.setText("");
		}
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReleasePostEditCommentFragment baseFragment = new ReleasePostEditCommentFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title", mContext.getString(R.string.release_post_picture_comment));
				// The image handed to the editor follows the same remote-else-local rule as the
				// thumbnail.
				if(!TextUtils.isEmpty(data.pictureUrl)&&!TextUtils.isEmpty(ReleasePostImageItemData.imageDomain)){
					bundle.putString("imageUrl", ReleasePostImageItemData.imageDomain+"/"+data.pictureUrl);
				}else{
					bundle.putString("imageUrl", data.nativePictureUrl);
				}
				
				// The editor starts from the displayed text, which is the description or an empty
				// string.
				bundle.putString("defaultContent", holder.textView.getText().toString());
				baseFragment.setArguments(bundle);			
				// The callback holds the position and the item as they were at bind time.
				baseFragment.setReleasePostEditCommentCompleteCallback(new ReleasePostEditImageCallback(position,data));
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext,baseFragment);
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "发帖-图片点评");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		if(!TextUtils.isEmpty(data.pictureUrl)&&!TextUtils.isEmpty(ReleasePostImageItemData.imageDomain)){
			ImageLoaderUtils.loadImage(holder.icon, ReleasePostImageItemData.imageDomain+"/"+data.pictureUrl, R.drawable.default_product_image_small, getSize());
		}else{
			// Decodes the local file down to thumbnail size while the row is being bound.
			CompressImage compressImage = new CompressImage(data.nativePictureUrl);
			Bitmap bitmap = compressImage.compressImage(getSize());
			holder.icon.setImageBitmap(bitmap);
		}
	}
	
	private class ViewHolder{
		public View layout;
		public ImageView icon;
        public TextView textView;
	}
	
	/**
	 * Converts 60dp to pixels once and reuses the Point for every later bind.
	 */
	private Point getSize() {
		if (size == null) {
			int d = GlobalInfo.getInstance().dip2px(60.0F);
			size = new Point(d, d);
		}
		return size;
	}
	
	public static class ReleasePostImageItemData extends ReleasePostFragment.ReleasePostSuperItemData  implements UploadRequest.IUploadImageDataProvider{
		public String description;
		public String pictureUrl;
		public int height;
		public int width;
		public boolean cover;
		@JSONParseAnnotation
		public static String imageDomain;
		@JSONParseAnnotation
		public String nativePictureUrl;
		
		@Override
		public String getImagePath() {
			return nativePictureUrl;
		}
	}
	
	public class ReleasePostEditImageCallback implements ReleasePostEditCommentFragment.OnReleasePostEditCommentCompleteCallback{
		private int position;
		private ReleasePostImageItemData data;
		
		public ReleasePostEditImageCallback(int position,ReleasePostImageItemData data){
			this.position = position;
			this.data = data;
		}
		
		@Override
		public void onDelete() {
			// Removes the entry at the position captured at bind time and redraws the list.
			mBaseAdapter.getListData().remove(position);
			mBaseAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onComplete(String content) {
			data.description = content;
			mBaseAdapter.notifyDataSetChanged();
		}
	}

}
