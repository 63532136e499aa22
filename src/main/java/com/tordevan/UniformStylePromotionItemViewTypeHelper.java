/*
 * Builds the full-width promotion tile, which shows a single image whose height is fixed by the
 * window width. Tapping the tile reuses the home product helper's banner click handling, which
 * reads the item stored on the layout's tag in updateData.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

//活动界面
public class UniformStylePromotionItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Computed once on first use and cached for every tile.
     */
    private Point mImageSize = null;

    public UniformStylePromotionItemViewTypeHelper(Context context, int layoutName) {
        super(context, layoutName);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImage = (ImageView)view.findViewById(R.id.iv_image);

        Point imageSize = getImageSize();
        WidgetController.setViewSize(viewHolder.mImage, imageSize.x, imageSize.y);

        viewHolder.mLayoutOfItem = view.findViewById(R.id.layoutOfItem);
        // BannerOnClickListener ignores taps made before updateData has set a tag.
        viewHolder.mLayoutOfItem.setOnClickListener(new UniformStyleHomeProductViewTypeHelper.BannerOnClickListener());

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int index) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        VarietyHomeHeadItemViewTypeHelper.BannerImage data = (VarietyHomeHeadItemViewTypeHelper.BannerImage)itemData;
        // The jump and the click report both depend on this tag being the bound item.
        viewHolder.mLayoutOfItem.setTag(data);
        String imageUrl = data.mImageUrl;
        ImageLoaderUtils.loadImage(viewHolder.mImage, imageUrl, R.color.default_image_color, getImageSize());
    }

    private class ViewHolder {
        public ImageView mImage;
        public View mLayoutOfItem;
    }
    private Point getImageSize() {
        if(mImageSize != null) {
            return mImageSize;
        }
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        int width = size.x;
        // The height keeps a 558:640 ratio to the width; for example, a 720-pixel width gives 720
        // * 558 / 640 = 627 after integer division.
        int height = width * 558/640;
        mImageSize = new Point(width, height);
        return mImageSize;
    }
}
