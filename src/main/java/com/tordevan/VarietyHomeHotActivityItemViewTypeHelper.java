/*
 * Renders a single full-width banner image in the home list. The image view is sized once per row,
 * to the window width at a fixed 300 to 640 ratio that is computed on first use and cached per
 * helper. updateData always prefixes the shared BannerImage domain to the banner URL and tags the
 * image view with the banner. The click listener reads that tag and jumps to the banner's type and
 * link.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class VarietyHomeHotActivityItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
    /**
     * Lazily computed by getImageSize and reused for every row this helper creates and binds.
     */
    private Point mImageSize = null;

    public VarietyHomeHotActivityItemViewTypeHelper(Context context, int resId)
    {
        super(context, resId);
    }

    @Override
    public View createItemView()
    {
        View view = super.createItemView();

        ViewHolder holder = new ViewHolder();
        holder.mImage = (ImageView) view.findViewById(R.id.iv_image);
        holder.mImage.setOnClickListener(new ImageOnClickListener());

        Point size = getImageSize();
        WidgetController.setViewSize(holder.mImage, size.x, size.y);

        view.setTag(holder);

        return view;
    }

    @Override
    public void updateData(View rootViewOfItem, ItemViewTypeHelperManager.ItemViewData data, int position)
    {
        ViewHolder holder = (ViewHolder) rootViewOfItem.getTag();
        VarietyHomeHeadItemViewTypeHelper.BannerImage item = (VarietyHomeHeadItemViewTypeHelper.BannerImage) data;

        // Unlike the header carousel, the domain is added even when mImageUrl already contains
        // "http".
        String url = VarietyHomeHeadItemViewTypeHelper.BannerImage.getmImageDomain() + "/" + item.mImageUrl;
        ImageLoaderUtils.loadImage(holder.mImage, url, R.drawable.default_product_image_middle, getImageSize());

        // The click listener reads the banner back from this tag.
        holder.mImage.setTag(item);
    }

    private Point getImageSize()
    {
        if (mImageSize != null) return mImageSize;

        int width = GlobalInfo.getInstance().loadDeviceWindowSize().x;
        // Uses literal 300 and 640 rather than BannerImage's h and w; a 720-pixel window gives 720
        // * 300 / 640 = 216000 / 640 = 337 after truncation.
        int height = width * 300 / 640;
        mImageSize = new Point(width, height);

        return mImageSize;
    }

    public class ImageOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Untagged views, before the first bind, ignore clicks.
            VarietyHomeHeadItemViewTypeHelper.BannerImage item = (VarietyHomeHeadItemViewTypeHelper.BannerImage) v.getTag();
            if (item != null)
            {
                JumpUtil.onJumpHandler(v.getContext(), item.mType, item.mLink);
            }
        }
    }

    private class ViewHolder
    {
        public ImageView mImage;
    }


}
