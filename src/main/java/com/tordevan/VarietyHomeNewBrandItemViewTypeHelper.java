/*
 * Renders a brand block: a full-width top banner and up to three product cells, filled from a
 * CouponOfBrandData item. Both image sizes are worked out from the device window width on first
 * use and then cached in fields for the helper's lifetime. The top image carries the brand item on
 * its tag for a shared brand listener, and each product cell carries its product for
 * GoDetailClickListener. updateData clears every cell before refilling it, so recycled views show
 * no stale products.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class VarietyHomeNewBrandItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{

    /**
     * One listener instance is shared by every top image this helper creates.
     */
    private VarietyHomeFragment.BrandSpecialItemOnClickListener mBrandSpecialOnClickListener = new VarietyHomeFragment.BrandSpecialItemOnClickListener();
    /**
     * Filled on first call and never recomputed, even if the window size later changes.
     */
    private Point mSmallSize = null;
    private Point mBigImageSize = null;
    public VarietyHomeNewBrandItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mTopImage = (ImageView)view.findViewById(R.id.img_brand_top);
        viewHolder.mLeftLayout = view.findViewById(R.id.layout_brand_left);
        viewHolder.mCenterLayout = view.findViewById(R.id.layout_brand_center);
        viewHolder.mRightLayout = view.findViewById(R.id.layout_brand_right);

        // Worked example: a 1080-pixel-wide window gives 1080 x 573 (1080*340/640 = 573.75, cut by
        // integer division).
        Point imageSize = getBigImageSize();
        WidgetController.setViewSize(viewHolder.mTopImage, imageSize.x, imageSize.y);
        viewHolder.mTopImage.setOnClickListener(mBrandSpecialOnClickListener);
        viewHolder.mCenterLayout.setOnClickListener(new GoDetailClickListener());
        viewHolder.mRightLayout.setOnClickListener(new GoDetailClickListener());
        viewHolder.mLeftLayout.setOnClickListener(new GoDetailClickListener());

        view.setTag(viewHolder);
        return view;
    }

    /**
     * Square cell image: window width minus an 8dp gap, split three ways. With 1080 pixels and
     * dip2px(8.0f) returning 24, the side is (1080-24)/3 = 352.
     */
    private Point getSmallSize(){
        if(mSmallSize != null){
            return mSmallSize;
        }else{
            Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
            int sep = GlobalInfo.getInstance().dip2px(8.0f);
            int width = (deviceSize.x-sep)/3;
            int height = width;
            mSmallSize = new Point(width, height);
            return mSmallSize;
        }
    }

    private Point getBigImageSize(){
        if(mBigImageSize != null){
            return mBigImageSize;
        }else{
            Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
            int width = deviceSize.x;
            int height = width*340/640;
            mBigImageSize = new Point(width, height);
            return mBigImageSize;
        }
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData item = (VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData)itemData;

        viewHolder.mTopImage.setTag(item);
        // Builds the URL by joining the shared static mImageDomain, a "/" and the item's image
        // name.
        String url = VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData.mImageDomain+"/"+item.mImage;
        ImageLoaderUtils.loadImage(viewHolder.mTopImage, url, R.drawable.default_product_image_middle, getBigImageSize());

        // A null product list hides the parent of the left cell. Otherwise all three cells are
        // first made invisible with a null tag, so unused cells keep their space but ignore taps.
        if(item.mProducts != null){
            for(View cell : new View[]{viewHolder.mLeftLayout, viewHolder.mCenterLayout, viewHolder.mRightLayout}){
                cell.setVisibility(View.INVISIBLE);
                cell.setTag(null);
            }
            // Shows at most three products and ignores any more. With two products the left and
            // center cells are filled and the right one stays invisible.
            for(int i=0; i<item.mProducts.size() && i<3; i++){
                ProductItemBaseViewTypeHelper.ProductInfoItemData d = item.mProducts.get(i);
                if(i == 0){
                    updateProduct(viewHolder.mLeftLayout, d);
                }else if(i==1){
                    updateProduct(viewHolder.mCenterLayout, d);
                }else if(i==2){
                    updateProduct(viewHolder.mRightLayout, d);
                }
            }
        }else{
            ((View)viewHolder.mLeftLayout.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Makes the cell visible and tags it for GoDetailClickListener, then sizes and loads its
     * square image. It also fills the brief, the sell price from mVMeiPrice and the struck-through
     * old price from mDesignatedShopPrice.
     */
    private void updateProduct(View view, ProductItemBaseViewTypeHelper.ProductInfoItemData productData){
        view.setVisibility(View.VISIBLE);
        view.setTag(productData);
        ImageView img = (ImageView)view.findViewById(R.id.img);

        TextView brief = (TextView)view.findViewById(R.id.tv_brand_brief);
        TextView sellPrice = (TextView)view.findViewById(R.id.tv_sell_price);
        TextView oldPrice = (TextView)view.findViewById(R.id.tv_old_price);

        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        String url = productData.mImageUrl;

        Point imageSize = getSmallSize();
        WidgetController.setViewSize(img, imageSize.x, imageSize.y);
        ImageLoaderUtils.loadSquareImage(img, url, R.drawable.default_product_image_small, imageSize);

        brief.setText(productData.mBrief);
        sellPrice.setText(productData.mVMeiPrice.getAmountText());
        oldPrice.setText(productData.mDesignatedShopPrice.getAmountText());
    }

    private class ViewHolder{
        public ImageView mTopImage;
        public View mLeftLayout;
        public View mCenterLayout;
        public View mRightLayout;
    }

    /**
     * Opens the product detail for the tagged product, passing its id as a string; a cell with a
     * null tag does nothing.
     */
    private class GoDetailClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            ProductItemBaseViewTypeHelper.ProductInfoItemData data = (ProductItemBaseViewTypeHelper.ProductInfoItemData)v.getTag();
            if(data != null){
                UIHelper.goToProductDetail(mContext, data.mProductId+"");
            }
        }
    }
}
