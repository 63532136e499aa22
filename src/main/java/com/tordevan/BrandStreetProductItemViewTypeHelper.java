/*
 * Draws one product tile in a brand's horizontal list: image, name, discount label and formatted
 * price. createItemView stores the child views in a ViewHolder tag, and updateData fills them from
 * a ProductItem. Tapping the tile stores the product id in ProductDetailDataCache and opens a
 * ProductDetailFragment in a new activity. The tap also reports a click event through
 * StatisticsDataHelper.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class BrandStreetProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    private static class ViewHolder {
        public LinearLayout layout;
        public ImageView image;
        public TextView brief;
        public TextView discount;
        public TextView price;
    }


    public static class ProductItem extends ItemViewTypeHelperManager.ItemViewData
    {
        public int productId;
        public String productName;
        public int productPrice;
        public String productImgUrl;
        public String discount;
        public boolean liveShow = false;
    }

    private Point mImageSize = null;

    private class onProductClickListener implements View.OnClickListener
    {
        /**
         * Fixed when the listener is made, so a tap opens the product bound to the tile at that
         * time.
         */
        private ProductItem item;

        public onProductClickListener(ProductItem item)
        {
            this.item = item;
        }

        public void onClick(View view)
        {
            ProductDetailFragment curFragment = new ProductDetailFragment();
            // The id goes into the cache, not the fragment's arguments, and it is set before the
            // fragment is pushed.
            ProductDetailDataCache.getInstance().setUrlParam(item.productId);
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, curFragment);


            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            // A fixed label that marks this click as a jump from the brand street to product
            // details.
            reportData.appendParam("Click", "品牌街-跳转到商品详情");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    public BrandStreetProductItemViewTypeHelper(Context context, int layoutResID){super(context, layoutResID);}
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder holder =  new ViewHolder();
        holder.layout = (LinearLayout)(view.findViewById(R.id.layout_brand_street_product));
        holder.image = (ImageView)(view.findViewById(R.id.iv_image));
        holder.brief = (TextView)(view.findViewById(R.id.tv_brief));
        holder.discount = (TextView)(view.findViewById(R.id.tv_discount));
        holder.price = (TextView)(view.findViewById(R.id.tv_price));
        view.setTag(holder);
        return view;
    }

    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        ProductItem item = (ProductItem)itemData;
        ImageLoaderUtils.loadImage(holder.image, item.productImgUrl, R.drawable.default_product_image_small, getImageSize());
        holder.brief.setText(item.productName);

        // The discount string is parsed as a float. A value of exactly 10 hides the label while it
        // keeps its space. Any other value shows the text followed by the home_sold_discount
        // string, for example "8.5" plus that suffix. A non-numeric string throws
        // NumberFormatException, and a null one throws NullPointerException.
        if(Float.parseFloat(item.discount) == 10.0f){
            holder.discount.setVisibility(View.INVISIBLE);
        }else {
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setText(item.discount + mContext.getString(R.string.home_sold_discount));
        }

        // The integer price is handed unchanged to Utility's money formatter.
        String text = Utility.getInstance().getMoneyFormatText(mContext, item.productPrice);
        holder.price.setText(text);

        // A new listener is set on every bind, replacing the old one, so a reused tile opens its
        // current product.
        holder.layout.setOnClickListener(new onProductClickListener(item));
    }

    /**
     * A 100 dp square, converted once per helper and then reused.
     */
    private Point getImageSize() {

        if(mImageSize != null){
            return mImageSize;
        }
        int width = GlobalInfo.getInstance().dip2px(100);
        int height = GlobalInfo.getInstance().dip2px(100);
        mImageSize = new Point(width,height);
        return mImageSize;
    }

}
