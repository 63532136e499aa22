/*
 * Binds a "buy more" tip row with two lines of HTML text, an optional picture and a link. The link
 * opens a product list and reports a ShoppingCart click event. The picture appears only when
 * TitleType is false and activityPic is non-null. It is loaded from
 * ShopcartProductItem.mImageDomain + "/" + activityPic at a 60dp square.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ShoppingcartBuyTipViewTypeHelper  extends ItemViewTypeHelperManager.ItemViewTypeHelper{
	public static class BuyMoreTipData extends ItemViewTypeHelperManager.ItemViewData{
		public String activityLimit;
		public String activityAccomplish;
		public String activityPic = null;
		public boolean TitleType = true;
	}
	
	private class ViewHolder{
		public TextView tv_brief;
		public TextView tv_brief2;
		public TextView tv_properties;
		public ImageView iv_image;
	}
	
	public ShoppingcartBuyTipViewTypeHelper(Context context, int id) {
		super(context, id);
	}
	
	public View createItemView(){
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_brief = (TextView)view.findViewById(R.id.tv_brief);
		viewHolder.tv_brief2 = (TextView)view.findViewById(R.id.tv_brief2);
		viewHolder.tv_properties = (TextView)view.findViewById(R.id.tv_properties);
		viewHolder.iv_image = (ImageView)view.findViewById(R.id.iv_image);
		// Set once when the view is created. The click does not depend on the row's data, so
		// updateData does not rebind it.
		viewHolder.tv_properties.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//查看商品，设置默认搜索
				ProductListDataCache.getInstance().setSearchText("");
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), new ProductListFragment());
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
			   	 reportData.appendParam("EventClick", "购物车-去凑单");
				 StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		view.setTag(viewHolder);
		return view;
	}
	
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData dataInfo, int position) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		BuyMoreTipData datainfo = (BuyMoreTipData)dataInfo;
		// Both texts go through Html.fromHtml, so markup in activityLimit and activityAccomplish
		// shows as styled text.
		viewHolder.tv_brief.setText(Html.fromHtml(datainfo.activityLimit));;
		viewHolder.tv_brief2.setText(Html.fromHtml(datainfo.activityAccomplish));
		// TitleType defaults to true, so the picture stays hidden unless the data sets it to
		// false.
		if (!datainfo.TitleType && datainfo.activityPic != null){
			viewHolder.iv_image.setVisibility(View.VISIBLE);
			//显示图片
			ImageLoaderUtils.loadImage(viewHolder.iv_image, ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain+"/"+datainfo.activityPic, R.drawable.default_product_image_small, getSize());
		} else {
			// Rows are reused, so hiding the image here stops a row that once showed a picture
			// from keeping it.
			viewHolder.iv_image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Computed on first use and shared by every row this helper binds.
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
