/*
 * Renders one live-show shop row: a header with avatar, flag, name and address, and up to three
 * product thumbnails with prices. updateData attaches fresh click listeners on each bind. The
 * first slot is always shown, while the second and third are hidden when their image URL is empty.
 * Tapping the header opens LiveBusinessFragment for the shop. Tapping a product stores its id,
 * first image path and name in the LiveShowProductDetailDataCache singleton, then pushes the
 * detail fragment. Thumbnail and avatar sizes are square dp values converted once and cached per
 * helper.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class VarietyHomeLiveItemViewHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
    /**
     * Flat data for one shop and three product slots; prices are integers in hundredths of the
     * currency unit.
     */
    public static class LiveShowItem extends ItemViewTypeHelperManager.ItemViewData
    {
        public int mBusinessId;
        public String mBusinessName;
        public String mAddress;
        public String mBusinessImageUrl;
        public String mBusinessFlagUrl;

        public String mCurrencySignOne;
        public String mProductImageUrlOne;
        public int mProductPriceOne;
        public String mProductNameOne;
        public int mProductIdOne;

        public String mCurrencySignTwo;
        public String mProductImageUrlTwo;
        public int mProductPriceTwo;
        public String mProductNameTwo;
        public int mProductIdTwo;

        public String mCurrencySignThree;
        public String mProductImageUrlThree;
        public int mProductPriceThree;
        public String mProductNameThree;
        public int mProductIdThree;

        public boolean mIsFollow;
    }

    /**
     * Set as the row view's tag in createItemView and read back in updateData.
     */
    private class ViewHolder
    {
        private LinearLayout mHeadLayout;
        private ImageView mHeadImage;
        private TextView mNameText;
        private TextView mAddressText;
        private ImageView mProductImage1;
        private TextView mPriceText1;
        private ImageView mProductImage2;
        private TextView mPriceText2;
        private ImageView mProductImage3;
        private TextView mPriceText3;

        private ImageView mFlagImage;
    }

    /**
     * Square pixel sizes computed lazily by getHeadPoint and getImageSize.
     */
    private Point mHeadPoint;
    private Point mImagePoint;

    public VarietyHomeLiveItemViewHelper(Context context, int resId)
    {
        super(context, resId);
    }

    @Override
    public View createItemView()
    {
        View item = super.createItemView();

        ViewHolder holder = new ViewHolder();
        holder.mHeadLayout = (LinearLayout) item.findViewById(R.id.layout_head);
        holder.mHeadImage = (ImageView) item.findViewById(R.id.img_counter_info_head);
        holder.mFlagImage = (ImageView) item.findViewById(R.id.image_flag);
        holder.mNameText = (TextView) item.findViewById(R.id.tv_counter_info_head_name);
        holder.mAddressText = (TextView) item.findViewById(R.id.text_address);

        holder.mProductImage1 = (ImageView) item.findViewById(R.id.image_live_1);
        holder.mPriceText1 = (TextView) item.findViewById(R.id.text_price_1);
        holder.mProductImage2 = (ImageView) item.findViewById(R.id.image_live_2);
        holder.mPriceText2 = (TextView) item.findViewById(R.id.text_price_2);
        holder.mProductImage3 = (ImageView) item.findViewById(R.id.image_live_3);
        holder.mPriceText3 = (TextView) item.findViewById(R.id.text_price_3);

        item.setTag(holder);

        return item;
    }

    @Override
    public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData data, int position)
    {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        final LiveShowItem item = (LiveShowItem) data;

        // The listener captures the item of this bind, so a recycled row opens the shop it
        // currently shows.
        holder.mHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            LiveBusinessFragment detailFragment = new LiveBusinessFragment(item.mBusinessId, item.mBusinessName);
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(), detailFragment);
            }
        });

        ImageLoaderUtils.loadImage(holder.mHeadImage, item.mBusinessImageUrl, R.drawable.default_product_image_small, getHeadPoint());
        ImageLoaderUtils.loadImage(item.mBusinessFlagUrl, holder.mFlagImage, ImageLoaderUtils.initOptions(R.drawable.xg));
        holder.mNameText.setText(item.mBusinessName);
        holder.mAddressText.setText(item.mAddress);

        holder.mProductImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLiveDetailFragment(item.mProductIdOne, item.mProductImageUrlOne, item.mProductNameOne);
            }
        });
        ImageLoaderUtils.loadImage(holder.mProductImage1, item.mProductImageUrlOne, R.drawable.default_product_image_small, getImageSize());
        // Hundredths become two decimals: a sign of "$" and a price of 12990 give "$129.90"; a
        // null sign prints as "null".
        holder.mPriceText1.setText(String.format("%s%.2f", item.mCurrencySignOne, item.mProductPriceOne/100.f));

        // Slot two is shown only with an image URL; otherwise its image and price are hidden
        // instead of left blank.
        if (!TextUtils.isEmpty(item.mProductImageUrlTwo))
        {
            holder.mProductImage2.setVisibility(View.VISIBLE);
            holder.mPriceText2.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(holder.mProductImage2, item.mProductImageUrlTwo, R.drawable.default_product_image_small, getImageSize());
            holder.mPriceText2.setText(String.format("%s%.2f", item.mCurrencySignTwo, item.mProductPriceTwo/100.f));
            holder.mProductImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToLiveDetailFragment(item.mProductIdTwo, item.mProductImageUrlTwo, item.mProductNameTwo);
                }
            });
        }
        else
        {
            // A hidden slot keeps its earlier listener and image, but it cannot be tapped while
            // GONE.
            holder.mProductImage2.setVisibility(View.GONE);
            holder.mPriceText2.setVisibility(View.GONE);
        }

        // Slot three follows the same rule as slot two.
        if (!TextUtils.isEmpty(item.mProductImageUrlThree))
        {
            holder.mProductImage3.setVisibility(View.VISIBLE);
            holder.mPriceText3.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(holder.mProductImage3, item.mProductImageUrlThree, R.drawable.default_product_image_small, getImageSize());
            holder.mPriceText3.setText(String.format("%s%.2f", item.mCurrencySignThree, item.mProductPriceThree/100.f));
            holder.mProductImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToLiveDetailFragment(item.mProductIdThree, item.mProductImageUrlThree, item.mProductNameThree);
                }
            });
        }
        else
        {
            holder.mProductImage3.setVisibility(View.GONE);
            holder.mPriceText3.setVisibility(View.GONE);
        }
    }

    /**
     * The cache is a shared singleton, so the values for the last tapped product replace any
     * earlier ones; all three are set before the fragment is pushed with the helper's mContext.
     */
    private void goToLiveDetailFragment(int productId, String firstImagePath, String productName)
    {
        LiveShowProductDetailDataCache.getInstance().setProductId(productId);
        LiveShowProductDetailFragment detailFragment = new LiveShowProductDetailFragment();
        LiveShowProductDetailDataCache.getInstance().setFirstImagePath(firstImagePath);
        LiveShowProductDetailDataCache.getInstance().setProductName(productName);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, detailFragment);
    }

    private Point getHeadPoint()
    {
        if (null == mHeadPoint)
        {
            // A 33 dp square for the avatar, converted to pixels once.
            int width = GlobalInfo.getInstance().dip2px(33);
            mHeadPoint = new Point(width, width);
        }
        return mHeadPoint;
    }

    private Point getImageSize()
    {
        if (null == mImagePoint)
        {
            // A 96 dp square shared by all three product thumbnails.
            int width = GlobalInfo.getInstance().dip2px(96);
            mImagePoint = new Point(width, width);
        }
        return mImagePoint;
    }
}
