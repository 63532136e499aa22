/*
 * Binds a recommended-product row in the same way as ShoppingcartRecommendItemTypeHelper. It fills
 * the name, two prices, currency flag, struck-through market price and end time, loads the product
 * image, and opens product detail on tap. Prices are stored in hundredths and divided by 100 in
 * float, so 505 shows as 5.05. When isFromData is false, fixed symbols and a bundled flag drawable
 * are used. Otherwise the data's own signs and flag URL are used. Image paths join the static
 * Domain of ShoppingcartRecommendData, a "/", and pictureUrl.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ShoppingcartRecommendItemTypeHelperOld extends ItemViewTypeHelperManager.ItemViewTypeHelper{
	private class ViewHolder{
		public ImageView mProductimg;
		public TextView mProductName;
		public TextView mPrice;
		public TextView mOriginPrice;
		public ImageView mFlag;
		public TextView mComparePrice;
		public TextView mTime;
		public ViewGroup timeLayout;
	}

	private Point size = null;
	private Point Bigsize = null;

	public ShoppingcartRecommendItemTypeHelperOld(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public View createItemView() {
		View layout = super.createItemView();

		ViewHolder holder = new ViewHolder();
		holder.mProductimg = (ImageView) layout.findViewById(R.id.iv_image);
		holder.mProductName = (TextView) layout.findViewById(R.id.tv_brief);
		holder.mPrice = (TextView) layout.findViewById(R.id.tv_price);
		holder.mOriginPrice = (TextView) layout.findViewById(R.id.origin_price);
		holder.mFlag = (ImageView) layout.findViewById(R.id.iv_currencyType);
		holder.mComparePrice = (TextView) layout.findViewById(R.id.vmei_price);
		holder.mTime = (TextView) layout.findViewById(R.id.tv_time);
		// That id must name a LinearLayout in the row layout, or the cast throws.
		holder.timeLayout = (LinearLayout) layout.findViewById(R.id.layout_couponTime);
		layout.setTag(holder);

		return layout;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		final RecommendItemData data = (RecommendItemData)itemData;
		holder.mProductName.setText(data.name);
		if (!data.isFromData) {
			// Float division keeps two decimals, so a price of 250 gives ¥2.50.
			holder.mPrice.setText(String.format("¥%.2f", data.price/100));
			holder.mComparePrice.setText(String.format("HK$%.2f", (data.vmeiPrice/100)));
			holder.mFlag.setImageResource(R.drawable.xg);
		} else {
			// The data's own signs are placed before the amounts, and the flag image comes from
			// the data's URL.
			holder.mPrice.setText(String.format(data.toCurrencySign + "%.2f", data.price/100));
			holder.mComparePrice.setText(String.format(data.fromCurrencySign + "%.2f", data.vmeiPrice/100));
			ImageLoaderUtils.loadImage(data.fromCurrencyFlagUrl, holder.mFlag, 
					ImageLoaderUtils.initOptions(R.drawable.xg));
		}
		holder.mOriginPrice.setText(String.format("%.2f", data.marketPrice/100));
		// The flag word is overwritten with strike-through only, which clears any other paint
		// flags.
		holder.mOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.mTime.setText(data.activityEndTime);

		// The image is requested at the cached 95 dp square.
		ImageLoaderUtils.loadImage(holder.mProductimg, 
				ShoppingcartRecommendTypeHelper.ShoppingcartRecommendData.Domain + "/" + data.pictureUrl,R.drawable.default_product_image_small
				,getSizeBig());
		// Captures the final data, so a recycled row opens the item it was last bound to.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentDetailProductItemViewTypeHelper.gotoProductDetailFragment(mContext, 
						data.productId, data.liveShow, 
						ShoppingcartRecommendTypeHelper.ShoppingcartRecommendData.Domain + "/" + data.pictureUrl);
			}
		});
	}
	
	/**
	 * A 15 dp square in pixels, created lazily and cached in size.
	 */
	private Point getSize()
	{
		if (size == null) {
			int width = GlobalInfo.getInstance().dip2px(15);
			size = new Point(width, width);
		}
		return size;
	}
	
	/**
	 * Lazily built 95 dp square that is reused by every row of this instance.
	 */
	public Point getSizeBig()
	{
		if (Bigsize == null) {
			int width = GlobalInfo.getInstance().dip2px(95);
			Bigsize = new Point(width, width);
		}
		return Bigsize;
	}
	
	public static class RecommendItemData extends ItemViewTypeHelperManager.ItemViewData {
		public int productId;
		/**
		 * Chooses between fixed and data-supplied currency display.
		 */
		public boolean isFromData = false;
		public String fromCurrencyFlagUrl;
		public String name;
		public String pictureUrl;
		public float price;//价格
		public float marketPrice;//原价
		/**
		 * Comparison price in hundredths, shown next to the flag.
		 */
		public float vmeiPrice;
		public String toCurrencySign;
		public String fromCurrencySign;
		public String activityEndTime;
		public boolean liveShow = false;
	}

}
