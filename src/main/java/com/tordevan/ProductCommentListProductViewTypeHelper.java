/*
 * Binds one product row in a comment list. createItemView inflates the row through the base class,
 * looks up its child views once and stores them in a ViewHolder set as the root view's tag.
 * updateData reads that tag back, sets the brief text, rebuilds the tag labels and loads the image
 * at a fixed square size, so each view must come from createItemView first. The nested click
 * listener puts the product id into the detail data cache, pushes a detail fragment in a new
 * activity, then reports a click event.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ProductCommentListProductViewTypeHelper extends
		ItemViewTypeHelperManager.ItemViewTypeHelper {
	
	/**
	 * Filled on the first call to getImageSize and reused for every row bound afterwards.
	 */
	private Point mImageSize = null;
	public ProductCommentListProductViewTypeHelper(Context context, int layoutResId) {
		super(context, layoutResId);
	}

	@Override
	public View createItemView() {
		View rootView = super.createItemView();
		// The holder goes into the view tag so later binds of a recycled view skip the lookups;
		// updateData casts this tag back to ViewHolder.
		ViewHolder holder = new ViewHolder();
		holder.mImage = (ImageView) rootView.findViewById(R.id.iv_image);
		holder.mBrief = (TextView) rootView.findViewById(R.id.tv_brief);
		holder.mLayoutEfficiencyTag = (ViewGroup)rootView.findViewById(R.id.layoutOfTag);
		holder.mLayoutOfTag = (View)rootView.findViewById(R.id.layout_tag);
		rootView.findViewById(R.id.layout_product_item);
		
		rootView.setTag(holder);
		return rootView;
	}
	
	/**
	 * Makes one 12-size purple label for a single tag string, with dip2px(8) of left padding and
	 * no padding on the other sides.
	 */
	private View createEfficencyTagView(ViewHolder holder, String tag) {
		TextView view = new TextView(holder.mLayoutEfficiencyTag.getContext());
		Context c = holder.mLayoutEfficiencyTag.getContext();
		view.setTextSize(12);
		view.setTextColor(c.getResources().getColor(
				R.color.text_color_purple));
		view.setText(tag);
		int leftMargin = GlobalInfo.getInstance().dip2px(8);
		view.setPadding(leftMargin, 0, 0, 0);
		
		return view;
	}
	
	/**
	 * A null or empty tag list hides the whole tag row. Otherwise the row is shown and one label
	 * is appended per entry, in list order.
	 */
	private void updateEfficencyTag(ViewHolder holder, ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo) {
		if (productInfo.mEfficiencyTag == null || productInfo.mEfficiencyTag.size() == 0) {
			holder.mLayoutOfTag.setVisibility(View.GONE);
		} else {
			holder.mLayoutOfTag.setVisibility(View.VISIBLE);
			// Old labels are cleared first, so a recycled row does not keep the previous item's
			// tags next to the new ones.
			holder.mLayoutEfficiencyTag.removeAllViews();
			for (int i = 0; i < productInfo.mEfficiencyTag.size(); ++i) {
				String s = productInfo.mEfficiencyTag.get(i);
				holder.mLayoutEfficiencyTag.addView(createEfficencyTagView(holder, s));
			}
		}
	}

	@Override
	public void updateData(View rootView, ItemViewTypeHelperManager.ItemViewData data, int position) {
		ViewHolder holder = (ViewHolder)rootView.getTag();
		// The data must be a ProductInfoItemData, or this cast throws ClassCastException.
		ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo = (ProductItemBaseViewTypeHelper.ProductInfoItemData) data;
		holder.mBrief.setText(productInfo.mBrief);
		updateEfficencyTag(holder, productInfo);
		String imageUrl = productInfo.mImageUrl;
		// Shows the default product drawable as the placeholder, requested at the cached square
		// size.
		ImageLoaderUtils.loadImage(holder.mImage, imageUrl, R.drawable.default_product_image_middle, getImageSize());
		
	}
	
	/**
	 * Computed once as dip2px(85) for both width and height, then returned from the field on every
	 * later call.
	 */
	private Point getImageSize() {
		if (mImageSize != null) {
			return mImageSize;
		}
		int dimen = GlobalInfo.getInstance().dip2px(85); 
        mImageSize = new Point(dimen, dimen) ;
        return mImageSize;
	}
	
	private class ViewHolder {
		public ImageView mImage;
		public TextView mBrief;
		public ViewGroup mLayoutEfficiencyTag = null;
		public View mLayoutOfTag;
	}
	
	private static class GotoProductDetailOnClickListener implements View.OnClickListener {
		private int mProductId = -1;
		private String mFromValue = "";
		
		public GotoProductDetailOnClickListener(int productId) {
			mProductId = productId;
		}
		
		/**
		 * The product id goes into the shared detail cache before the fragment is pushed. The
		 * click report's "From" value is mFromValue, which starts as the empty string.
		 */
		public void onClick(View view) {
			ProductDetailFragment curFragment = new ProductDetailFragment();
			ProductDetailDataCache.getInstance().setUrlParam(mProductId);

            FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(), curFragment);
            StatisticsDataHelper.EventClickReportData clickData = 
        			new StatisticsDataHelper.EventClickReportData("ProductDetail");
        	clickData.appendParam("From", mFromValue);
            StatisticsDataHelper.getInstance().report(clickData);
        	
		}
	}
}
