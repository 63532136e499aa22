/*
 * Prepares product rows that reuse OrderDetailFragment's click listeners. createItemView inflates
 * the layout through the superclass, makes a tap on the whole row go to the product-detail
 * listener and a tap on tv_refund go to the refund listener, and tags the root with a ViewHolder.
 * updateData leaves the view unchanged.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView price;
        public ImageView addFavourite;
        public ImageView addShoppingcart;
    }
    public ProductItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View contentView = super.createItemView();
        ProductItemViewTypeHelper.ViewHolder viewHolder = new ProductItemViewTypeHelper.ViewHolder();

        // A new listener instance is created for each inflated row; recycled views keep the ones
        // set here.
        contentView.setOnClickListener(new OrderDetailFragment.GoProductDetailOnClickListener());
        // The layout must contain tv_refund, or the next call throws NullPointerException.
        TextView tvbtn = (TextView)contentView.findViewById(R.id.tv_refund);
        tvbtn.setOnClickListener(new OrderDetailFragment.GoRefundOnClickListener());

        contentView.setTag(viewHolder);
        return contentView;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
    }

    private void loadImage(ImageView imgView, String url) {
        BaseFragment fragment = TestImageListFragment.getFragment();
        if(null != fragment) {
            Debuger.printfLog(String.format("test download url: %s", url));
            ImageLoaderUtils.loadImage(imgView, url, R.drawable.default_product_image_small, new Point(480, 320));
        }
    }
}
