/*
 * Shows recommended products as a paged slideshow with three products per page. createItemView
 * builds the row and init finds the slideshow view, so init must run before updateItemData.
 * updateData casts its data to ShoppingcartRecommendData and passes the list to updateItemData,
 * which builds one page view per three items and hands them to the slideshow. Each product cell
 * loads its image from the static Domain joined with pictureUrl and shows the name and formatted
 * price. On tap it opens product detail and, unless the item is a live show, reports two click
 * events.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.SlideShowCommonView;

import java.util.ArrayList;
import java.util.List;

public class ShoppingcartRecommendTypeHelper extends
		ItemViewTypeHelperManager.ItemViewTypeHelper {
	private SlideShowCommonView mSlideShowCommonView = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	private boolean isEmpty = false;
	protected View mRootView = null;
	private Point size = null;

	public static class ShoppingcartRecommendData extends ItemViewTypeHelperManager.ItemViewData {
		/**
		 * Static base for image paths; the item helpers use it too, so it is shared across all of
		 * them.
		 */
		public static String Domain;
		public List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
	}
	public ShoppingcartRecommendTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}
	
	@Override
	public View createItemView() {
		View layout = super.createItemView();
		init(layout);
		return layout;
	}
	@Override
	public void updateData(View view,
			com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData data,
			int position) {
		// Data must be a ShoppingcartRecommendData, or the cast throws.
		ShoppingcartRecommendData datainfo = (ShoppingcartRecommendData)data;
		updateItemData(datainfo.data);
	}
	
	public void setIsEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
	protected void init(View view) {
		mRootView = view;
		mSlideShowCommonView = (SlideShowCommonView) view
				.findViewById(R.id.lv_guessYouWant);
	}

	private List<ItemViewTypeHelperManager.ItemViewData> getData(){
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		return data;
	}
	public void updateItemData(List<ItemViewTypeHelperManager.ItemViewData> data) {
		List<View> list = createViewPageView(data);
		// A null list leaves the slideshow's current pages unchanged.
		if (list != null) {
			mSlideShowCommonView.setViews(list);
		}
	}

	private List<View> createViewPageView(List<ItemViewTypeHelperManager.ItemViewData> data) {
		if (data == null)
			return null;
		List<View> views = null;
		int size = data.size();
		// Number of pages is the ceiling of size / 3; for example, 7 items gives 2.33, so 3 pages,
		// and 0 items gives an empty page list.
		int count = (int) Math.ceil((size / 3F));
		views = new ArrayList<View>();

		for (int i = 0; i < count; i++) {
			final View v = LayoutInflater.from(mContext).inflate(
					R.layout.shoppingcart_recommend_item_new, null);
			View view = v.findViewById(R.id.layout1);
			// Every page has at least one item, since i * 3 < size for each i below the rounded-up
			// count.
			updateProductItemView(view, (ShoppingcartRecommendItemTypeHelper.RecommendItemData) data
					.get(i * 3));
			// The second and third cells are filled only when the item exists, and otherwise keep
			// the visibility from the inflated layout.
			if (i * 3 + 1 < size) {
				view = v.findViewById(R.id.layout2);
				updateProductItemView(view, (ShoppingcartRecommendItemTypeHelper.RecommendItemData) data
						.get(i * 3 + 1));
			}
			if (i * 3 + 2 < size) {
				view = v.findViewById(R.id.layout3);
				updateProductItemView(view, (ShoppingcartRecommendItemTypeHelper.RecommendItemData) data
						.get(i * 3 + 2));
			}
			views.add(v);
		}

		return views;
	}

	private void updateProductItemView(View view, final ShoppingcartRecommendItemTypeHelper.RecommendItemData data) {
		// Set visible because only cells that hold an item reach this method.
		view.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) view.findViewById(R.id.img1);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		ImageLoaderUtils.loadImage(image, ShoppingcartRecommendData.Domain + "/"
				+ data.pictureUrl, R.drawable.default_product_image_small
				,getSize());

		tv1.setText(data.name);
		// The int cast drops any fractional part of the price before formatting.
		tv2.setText(Utility.getInstance().getMoneyFormatText(
				(int) data.price));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentDetailProductItemViewTypeHelper.gotoProductDetailFragment(mContext,
						data.productId, data.liveShow,
						ShoppingcartRecommendData.Domain + "/" + data.pictureUrl);
				// Both report events are sent only for items that are not live shows.
				if(!data.liveShow){
					StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData(
							"ProductDetail");
					report.appendParam("From",
							"购物车商品推荐");
					StatisticsDataHelper.getInstance().report(report);
					
					StatisticsDataHelper.EventClickReportData report2 = new StatisticsDataHelper.EventClickReportData(
							"ShoppingCart");
					report2.appendParam("EventClick",
							"购物车-找相似");
					StatisticsDataHelper.getInstance().report(report2);
				}
			}
		});
	}

	private Point getSize() {
		if (size == null) {
			Point screen = GlobalInfo.getInstance().loadDeviceWindowSize();
			// Width is a third of the screen minus 10 dp, and height is 0.9 of that; for example,
			// on a 1080 px screen where 10 dp is 30 px, that gives 330 by 297.
			int width = screen.x / 3 - GlobalInfo.getInstance().dip2px(10);
			size = new Point(width, (int) (width * 0.9));
		}
		return size;
	}
}
