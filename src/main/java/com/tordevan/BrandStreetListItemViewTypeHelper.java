/*
 * Draws one brand row: a logo and a horizontal list of that brand's products. createItemView
 * stores the child views in a ViewHolder set as the view's tag, and updateData reads the tag back.
 * updateData then loads the logo and gives the row a new product adapter, built from a lazily
 * created manager that holds the product helper. The row fetches BrandStreetFragment through
 * BrandStreetDataCache to pass its ListView to the product list, so a fragment must be registered
 * whenever rows are bound.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class BrandStreetListItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public static class ViewHolder {
        public ImageView imageBrand = null;
        public HorizontalListView listProducts =  null;
    }

    public  static class  BrandItemInfo extends ItemViewTypeHelperManager.ItemViewData
    {
        public int brandId;
        public String brandName;
        public String brandImgUrl;
        /**
         * Starts as an empty list, so a brand with no products still yields an empty product row.
         */
        public List<BrandStreetProductItemViewTypeHelper.ProductItem> products =  new ArrayList<BrandStreetProductItemViewTypeHelper.ProductItem>();
    };

    public BrandStreetListItemViewTypeHelper(Context context, int layoutResID){super(context, layoutResID);}

    /**
     * Replaced on every updateData call, so it only ever refers to the adapter of the row bound
     * last.
     */
    private VarietyTypeAdapter mProductAdapter = null;

    public View createItemView() {
        View view = super.createItemView();
        ViewHolder holder =  new ViewHolder();
        holder.imageBrand = (ImageView)(view.findViewById(R.id.image_brand));
        holder.listProducts =  (HorizontalListView )(view.findViewById(R.id.lv_brand_product));
        // updateData casts this tag back to a ViewHolder, so it can only bind views built here.
        view.setTag(holder);
        return view;
    }

    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        BrandItemInfo itemInfo = (BrandItemInfo)itemData;
        BrandStreetFragment fragment = (BrandStreetFragment) (BrandStreetDataCache.getInstance().getFragment());
        // Only the part of the URL before the first "@" is loaded. For example, "a.jpg@x" loads
        // "a.jpg", and a URL without "@" is used whole.
        ImageLoaderUtils.loadImage(holder.imageBrand, itemInfo.brandImgUrl.split("@")[0], R.drawable.default_product_image_small, getLogoSize());

        // Java evaluates arguments left to right, so getItemViewTypeHelperManager sets
        // mViewTypeOfProductItem before getProductData copies it into the products.
        mProductAdapter = new VarietyTypeAdapter(mContext, getItemViewTypeHelperManager(), getProductData(itemInfo));
        holder.listProducts.setAdapter(mProductAdapter);
        // The fragment must be registered at this point, since its ListView is read here to settle
        // touch conflicts between the two lists.
        holder.listProducts.setConflictedParentView(fragment.getListView());

    }

    private Point mLogoSize = null;
    /**
     * A 40 dp square, converted to pixels once and then reused for every row.
     */
    private Point getLogoSize() {
        if(mLogoSize != null){
            return mLogoSize;
        }
        int width = GlobalInfo.getInstance().dip2px(40);
        int height = GlobalInfo.getInstance().dip2px(40);
        mLogoSize = new Point(width,height);
        return mLogoSize;
    }
    private ItemViewTypeHelperManager mTypeHelperManager = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProductItem = null;

    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();

            mViewTypeOfProductItem = new BrandStreetProductItemViewTypeHelper(mContext, R.layout.brand_street_product_item);
            mTypeHelperManager.addType(mViewTypeOfProductItem);
        }
        return mTypeHelperManager;
    }

    /**
     * Writes the product helper into each ProductItem itself, not into a copy, then hands the
     * items to the adapter as its base type. An empty products list gives an empty adapter.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getProductData(BrandItemInfo itemInfo)
    {
        List<ItemViewTypeHelperManager.ItemViewData> datas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

        for (int i =0; i<itemInfo.products.size(); ++i )
        {
            itemInfo.products.get(i).mItemViewTypeHelper = mViewTypeOfProductItem;
        }
        datas.addAll(itemInfo.products);

        return datas;
    }

}
