/*
 * Binds an ordered-product row in the comment editor, showing its brief, quantity, line total, a
 * rating bar and a product image. A rating the user sets is written straight back into the bound
 * ShopcartProductItem's mPoint. The image size is computed on first use and then cached.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class CommentEditProductViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	class ViewHolder {
		ImageView image;
		TextView brief;
		TextView count;
		TextView totalAmount;
		RatingBar ratingBar;
		LinearLayout ratingLayout;
	}

	private Point mImageSize = null;

	public CommentEditProductViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}

	public View createItemView() {
		View view = super.createItemView();
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.iv_image);
		holder.brief = (TextView) view.findViewById(R.id.tv_brief);
		holder.count = (TextView) view.findViewById(R.id.tv_countOfPackage);
		holder.totalAmount = (TextView) view.findViewById(R.id.tv_totalAmount);
        holder.ratingLayout = (LinearLayout)view.findViewById(R.id.layout_rating);
        holder.ratingBar = (RatingBar)view.findViewById(R.id.rating_score);
		view.setTag(holder);
		return view;
	}

	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
        final ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem = (ShoppingcartGridItemViewTypeHelper.ShopcartProductItem) itemData;
		viewHolder.brief.setText(productItem.mBrief);

		String text = mContext.getString(R.string.orders_count_value);
		// The quantity comes first, followed by the resource text; for example, mNumber 3 gives
		// "3" plus that text.
		text = String.format("%d%s", productItem.mNumber, text);
		viewHolder.count.setText(text);

		// Unit price times quantity, for example 250 × 3 = 750, passed to the money formatter as
		// an integer.
		int totalAmount = productItem.mPrice * productItem.mNumber;
		text = Utility.getInstance().getMoneyFormatText(totalAmount);
		viewHolder.totalAmount.setText(text);

        viewHolder.ratingLayout.setVisibility(View.VISIBLE);
        viewHolder.ratingBar.setRating(productItem.mPoint);
        // The listener is replaced on every bind, so a recycled view updates only the item it
        // currently shows. The cast truncates, so a rating of 3.5 is stored as 3.
        viewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                productItem.mPoint = (int)v;
            }
        });

		String imageUrl = "";
		if (!TextUtils.isEmpty(productItem.mImageUrl)) {
			// A URL containing "http" anywhere is used as is. Otherwise the shared domain and "/"
			// are prefixed; for example, "a/b.jpg" becomes mImageDomain + "/a/b.jpg". An empty URL
			// stays "".
			if(productItem.mImageUrl.indexOf("http") != -1) {
				imageUrl = productItem.mImageUrl;
			}
			else {
				imageUrl = ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain + "/" + productItem.mImageUrl;
			}
		}
		ImageLoaderUtils.loadImage(viewHolder.image, imageUrl, R.drawable.default_product_image_small, getImageSize());
	}

	/**
	 * Converts 76×70 dp to pixels on the first call and returns the same Point afterwards.
	 */
	private Point getImageSize() {
		Point imageSize = null;
		if(mImageSize != null) {
			imageSize = mImageSize;
		}
		else {
			int width = GlobalInfo.getInstance().dip2px(76);
			int height = GlobalInfo.getInstance().dip2px(70);
			mImageSize = new Point(width, height);
			imageSize = mImageSize;
		}
		return imageSize;
	}
}
