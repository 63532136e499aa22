/*
 * Binds one PointsMallProduct to a row of the points list: its name, its price as text, its image
 * at a fixed target size, and a click listener taken from the points mall. The image size is
 * computed once per helper, so every row asks the loader for the same target size.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

/**
 * One product that points can buy, in the horizontal list of MyPointsFragment: image, name and
 * points price. A tap opens the product's points detail.
 */
public class MyPointProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private Point mImageSize;

    public MyPointProductItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
        // 76 x 70 dp, converted once to pixels through GlobalInfo.dip2px.
        mImageSize = new Point(GlobalInfo.getInstance().dip2px(76), GlobalInfo.getInstance().dip2px(70));
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
        BonusPointsMallProductItemViewTypeHelper.PointsMallProduct product = (BonusPointsMallProductItemViewTypeHelper.PointsMallProduct) data;
        ((TextView) view.findViewById(R.id.textview_pointsmall_name)).setText(product.mName);
        ((TextView) view.findViewById(R.id.textview_pointsmall_price)).setText(String.valueOf(product.mPrice));
        ImageLoaderUtils.loadImage((ImageView) view.findViewById(R.id.image_points), product.mImageUrl,
                R.drawable.default_product_image_small, mImageSize);
        // A new listener is set on each bind because a row view may be reused for another product.
        // The label string is passed on as given.
        view.setOnClickListener(new BonusPointsMallFragment.ProductDetailOfBonusPointsOnClickListener(product, "我的积分-跳转到积分商品详情"));
    }
}
