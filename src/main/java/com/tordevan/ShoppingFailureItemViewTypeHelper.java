/*
 * Binds a list row for a product shown with a failure description. createItemView caches the row's
 * child views in a ViewHolder tag, and updateData reads them back to fill price, name, sku type
 * and description. The action label appears only when canOpera is true, and its text depends on
 * effectiveStatus. Tapping the label opens product detail when effectiveStatus is 2. Otherwise it
 * opens a product list searched by the first comma-separated productEffectValue entry, or by brand
 * name when that value is null or empty.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ShoppingFailureItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{
	
	/**
	 * effectiveStatus 2 is the only value the code tells apart. Any other value, including the
	 * default 0, gets the "find" text and the search path.
	 */
	public static class FailureProductItemData extends ItemViewTypeHelperManager.ItemViewData {
		public int id;
		public float price;
		public String name;
		public String brandName;
		public String skuType;
		public String imageUrl;
		public String failureDesc;
		public int effectiveStatus = 0;
		public boolean canOpera;
		public boolean liveShow;
		public int productId;
		public String productEffectValue;
    }
	private class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView price;
        public TextView skuType;
        public TextView failureDesc;
        public TextView opera;
    }
	
	public ShoppingFailureItemViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}
	
	@Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = (ImageView) view.findViewById(R.id.img_failure_product);
        viewHolder.skuType = (TextView) view.findViewById(R.id.tv_failure_product_skuType);
        viewHolder.price = (TextView) view.findViewById(R.id.tv_failure_product_price);
        viewHolder.name = (TextView) view.findViewById(R.id.tv_failure_product_name);
        viewHolder.failureDesc = (TextView) view.findViewById(R.id.tv_failure_product_failureDesc);
        viewHolder.opera = (TextView) view.findViewById(R.id.tv_failure_product_opera);
        // updateData casts the tag back to ViewHolder, so rows passed to it must come from this
        // createItemView.
        view.setTag(viewHolder);
        return view;
    }
	
	@Override
    public void updateData(View view, final ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final FailureProductItemData data = (FailureProductItemData) itemData;
        // The float price is cast to int before formatting, which drops any fraction: 12.9f is
        // formatted as 12.
        viewHolder.price.setText( Utility.getInstance().getMoneyFormatText((int)(data.price)) );
        viewHolder.name.setText(data.name);
        viewHolder.skuType.setText(data.skuType);
        viewHolder.failureDesc.setText(data.failureDesc);
        // When canOpera is false the label is GONE. Its click listener is still set below, but a
        // gone view receives no taps.
        if ( data.canOpera ){
        	viewHolder.opera.setVisibility(View.VISIBLE);
        	if ( data.effectiveStatus == 2 ){
        		viewHolder.opera.setText(GlobalInfo.getInstance().getApplicationContext().getString(R.string.shoppingcart_failure_change));
        	} else {
        		viewHolder.opera.setText(GlobalInfo.getInstance().getApplicationContext().getString(R.string.shoppingcart_failure_find));
        	}
        } else {
        	viewHolder.opera.setVisibility(View.GONE);
        }
       
        //显示图片
        ImageLoaderUtils.loadImage(viewHolder.icon, data.imageUrl, R.drawable.default_product_image_small, getSize());
        
        // A new listener is attached on every bind and captures this row's data, so a recycled row
        // acts on the item it currently shows.
        viewHolder.opera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( data.effectiveStatus == 2){
					// The detail screen gets the image as Domain + "/" + imageUrl, while the
					// thumbnail above loads imageUrl unchanged.
					CommentDetailProductItemViewTypeHelper.gotoProductDetailFragment(mContext, data.productId, data.liveShow, ShoppingcartRecommendTypeHelper.ShoppingcartRecommendData.Domain +"/"+ data.imageUrl);
				} else {
					if ( data.productEffectValue != null && !"".equals(data.productEffectValue)){
						// Only the first entry is used: "a,b" searches "a". This path sets no
						// title_show_type argument, unlike the brand path, which sets it to 1.
						String[] values = data.productEffectValue.split(",");
						ProductListDataCache.getInstance().setSearchText(values[0]);
						FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), new ProductListFragment());
					} else {
						ProductListDataCache.getInstance().setSearchText(data.brandName);
						ProductListFragment fragment = new ProductListFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("title_show_type", 1);
						fragment.setArguments(bundle);
						FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);
					}
				}
			}
		});
	}
	
	/**
	 * A 60dp square, computed on first use and then reused for every row this helper binds.
	 */
	private Point size = null;
	private Point getSize() {
		if (size == null) {
			int width = GlobalInfo.getInstance().dip2px(60);
			size = new Point(width, width);
		}
		return size;
	}
 
}
