/*
 * Supplies the cell view for a grid of images picked from local files. createItemView inflates the
 * layout through the base helper and tags the view with a ViewHolder that caches the ImageView.
 * updateData reads that tag back, so it only works on views that createItemView produced. Each
 * item must be a PickedImageItemData, whose path is decoded straight from disk at reduced size.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.base.Debuger;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class PickedImageGridItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	public PickedImageGridItemViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mImageView = (ImageView)view.findViewById(R.id.iv_pickedImage);
		view.setTag(viewHolder);
		
		return view;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		// Any other ItemViewData subtype here throws ClassCastException.
		PickedImageItemData dataOfItem = (PickedImageItemData)itemData;
		// With a null path the ImageView is cleared, so a recycled cell does not keep the previous
		// item's bitmap.
		if (dataOfItem.mImagePath != null) {
	        BitmapFactory.Options option=new BitmapFactory.Options();
	        // A sample size of 2 halves each dimension: a 4000x3000 photo decodes as 2000x1500, a
	        // quarter of the pixels.
	        option.inSampleSize = 2;
	        // Decoding happens on the calling thread each time the cell is bound.
	        Bitmap bitmap = BitmapFactory.decodeFile(dataOfItem.mImagePath, option);
	        viewHolder.mImageView.setImageBitmap(bitmap);
		} else {
			viewHolder.mImageView.setImageBitmap(null);
		}
	}

	private class ViewHolder {
		public ImageView  mImageView;
	}
	
	private void loadImage(ImageView imgView, String url) {
	    BaseFragment fragment = TestImageListFragment.getFragment();
	    if (fragment != null) {
	    	Debuger.printfLog(String.format("test download url: %s", url));
	    	ImageLoaderUtils.loadImage(
	    			imgView, 
	    			url, 
	    			R.drawable.default_product_image_small, 
	    			new Point(480, 320));
	    }
	}
	
	public static class PickedImageItemData extends ItemViewTypeHelperManager.ItemViewData {
		public String mImagePath;
	}
}
