/*
 * Creates and fills one brand banner item: a full-width image, a padding view, a brand name and a
 * promotion text, bound from a BannerImage. createItemView sizes the image and padding from the
 * window width and keeps the views in a ViewHolder on the item's tag; updateData reads that holder
 * back to bind each item. Both sizes are computed once and cached. The item layout's tag carries
 * the bound BannerImage for the shared banner click listener.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class UniformStyleBrandItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private Point mImageSize = null;
    private Point mPaddingSize = null;

    public UniformStyleBrandItemViewTypeHelper(Context context, int layoutResourceId){
        super(context, layoutResourceId);
    }

    @Override
    public View createItemView(){
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mImage = (ImageView)view.findViewById(R.id.iv_image);
        Point size = getImageSize();
        WidgetController.setViewSize(viewHolder.mImage, size.x, size.y);

        View paddingView = view.findViewById(R.id.v_padding);

        size = getPaddingSize();
        WidgetController.setViewSize(paddingView, size.x, size.y);

        viewHolder.mBrandName = (TextView)view.findViewById(R.id.tv_brand);
        viewHolder.mPromotionText = (TextView)view.findViewById(R.id.tv_promotionText);

        viewHolder.mLayoutOfItem = view.findViewById(R.id.layoutOfItem);
        viewHolder.mLayoutOfItem.setOnClickListener(new UniformStyleHomeProductViewTypeHelper.BannerOnClickListener());

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position){
        ViewHolder viewHolder = (ViewHolder)view.getTag();

        VarietyHomeHeadItemViewTypeHelper.BannerImage dataInfo = (VarietyHomeHeadItemViewTypeHelper.BannerImage)itemData;
        // Stores the bound banner on the clickable layout so its click listener has the item's
        // data.
        viewHolder.mLayoutOfItem.setTag(dataInfo);

        viewHolder.mBrandName.setText(dataInfo.mName);

        // A null or empty name hides the label with INVISIBLE, which keeps its space so the layout
        // stays the same height.
        if(TextUtils.isEmpty(dataInfo.mName)){
            viewHolder.mBrandName.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mBrandName.setVisibility(View.VISIBLE);
        }

        viewHolder.mPromotionText.setText(dataInfo.mSubDesc);

        // Shows the default image color until the image loads, scaled to the cached image size.
        ImageLoaderUtils.loadImage(viewHolder.mImage, dataInfo.mImageUrl, R.color.default_image_color, getImageSize());
    }

    private Point getImageSize(){
        if(null != mImageSize)
        {
            return mImageSize;
        }

        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        // 640*558
        int width = size.x;
        // Window width at a 640:558 ratio. Example: width 1080 gives 1080 * 558 = 602640, / 640 =
        // 941 (941.625 truncated).
        int height = width * 558;
        height /= 640;

        mImageSize = new Point(width, height);

        return mImageSize;
    }

    private Point getPaddingSize(){
        if(null != mPaddingSize)
        {
            return mPaddingSize;
        }

        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        // 640*235
        int width = size.x;
        // Window width at a 640:235 ratio. Example: width 1080 gives 253800 / 640 = 396 (396.5625
        // truncated).
        int height = width * 235;
        height /= 640;

        mPaddingSize = new Point(width, height);

        return mPaddingSize;
    }

    private class ViewHolder{
        public View mLayoutOfItem;

        public ImageView mImage;

        public TextView mBrandName;
        public TextView mPromotionText;

        public ViewHolder(){
        }
    }
}
