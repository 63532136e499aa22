/*
 * Builds and binds the rows of the refund list. createItemView inflates a row through the base
 * helper and keeps its child views in a ViewHolder stored as the view tag, and updateData reads
 * that tag back and fills it from a RefundDataItem. Tapping a row's status area fetches the
 * back-order detail for that row's orderItemId. BackDetailReaderListener then opens the matching
 * logistics fragment in a new activity, using the RefundListFragment registered in
 * RefundListDataCache for its Activity.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{
	public RefundItemViewTypeHelper(Context context, int layoutId)
	{
		super(context, layoutId);
	}
	
	/**
	 * Holds the row's child views so each bind reuses them rather than searching the view tree
	 * again.
	 */
	private class ViewHolder {
		public TextView backOrderNo;
		public ViewGroup statusClick;
		public TextView afterSaleStatusAdminDesc;
		public ImageView productImg;
		public TextView productName;
		public TextView skuDesc;
		public TextView backAmount;
		public TextView backNum;
		public TextView backAmountString;
		public TextView updateDate;
		public ImageView del;
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.backOrderNo = (TextView)view.findViewById(R.id.backOrderNo);
		viewHolder.statusClick = (ViewGroup)view.findViewById(R.id.statusLayout);
		viewHolder.afterSaleStatusAdminDesc = (TextView)view.findViewById(R.id.afterSaleStatusAdminDesc);
		viewHolder.productImg = (ImageView)view.findViewById(R.id.imageView1);
		viewHolder.productName = (TextView)view.findViewById(R.id.productName);
		viewHolder.skuDesc = (TextView) view.findViewById(R.id.skuDesc);
		viewHolder.backAmountString = (TextView) view.findViewById(R.id.backAmountString);
		viewHolder.backNum = (TextView) view.findViewById(R.id.backNum);
		viewHolder.updateDate = (TextView) view.findViewById(R.id.updateDate);
		viewHolder.del = (ImageView) view.findViewById(R.id.del);
		
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		// Relies on createItemView having set the tag; a view without a ViewHolder tag fails the
		// cast.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		final RefundDataItem dataInfo = (RefundDataItem) itemData;
		
		// Concatenating with an empty string turns a null field into the text "null" instead of
		// passing null to setText.
		viewHolder.backOrderNo.setText(""+dataInfo.backOrderNo);
		// A new listener is attached on every bind, so a recycled row captures its current
		// dataInfo and not the item it showed before. For example, orderItemId 57 requests
		// backgoods/detailByOrderItemId?orderItemId=57 by GET with no body.
		viewHolder.statusClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				InformationBox.getInstance().showLoadingDialog(view.getContext());
				PostRequestHelper.postJsonInfo(Request.Method.GET,
						"backgoods/detailByOrderItemId?orderItemId="+dataInfo.orderItemId, new BackDetailReaderListener(), null);
				
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper
						.EventClickReportData("Click");
				reportData.appendParam("Click",
						"退货退款-状态点击");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		viewHolder.afterSaleStatusAdminDesc.setText(dataInfo.afterSaleStatusAdminDesc);
		// The URL joins the shared domainProductImg, set when the list page was parsed, with a
		// slash and the row's relative path. The image is requested at 90 dp square and shows
		// default_product_image_small in the meantime.
		ImageLoaderUtils.loadImage(
				viewHolder.productImg,
				RefundDataItem.domainProductImg
						+ "/"
						+ dataInfo.productImgUrl,
				R.drawable.default_product_image_small,
				new Point(
						GlobalInfo.getInstance().dip2px(90.0F),
						GlobalInfo.getInstance().dip2px(90.0F)));
		viewHolder.productName.setText(""+dataInfo.productName);
		viewHolder.skuDesc.setText(""+dataInfo.skuDesc);
		viewHolder.backAmountString.setText(dataInfo.backAmountString);
		// backNum 3 shows as x3.
		viewHolder.backNum.setText("x"+dataInfo.backNum);
		viewHolder.updateDate.setText(dataInfo.updateDate);
		viewHolder.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		
		view.setTag(viewHolder);
	}
	
	/**
	 * Filled field by field from one entry of the backItems array in
	 * RefundListFragment.updateListdata.
	 */
	public static class RefundDataItem extends ItemViewTypeHelperManager.ItemViewData {
		public int orderItemId;
		public int backNum;
		public String backAmountString;
		public String backOrderNo;
		public String updateDate;
		public String afterSaleStatusAdminDesc;
		/**
		 * Static, so all rows share one image domain, and each parsed page overwrites it.
		 */
		public static String domainProductImg;
		public String backType;
		public String productImgUrl;
		public String productName;
		public String skuDesc;
		public int backAmount;
	}
	
	private static class BackDetailReaderListener implements
			Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			// Dismissed first so the dialog closes even when the fragment is gone or the response
			// is an error.
			InformationBox.getInstance().dismissLoadingDialog();
			RefundListFragment fragment = (RefundListFragment)RefundListDataCache.getInstance().getFragment();
			// With no registered fragment there is no Activity to toast on or start a screen from,
			// so the response is dropped.
			if(fragment == null)
				return ;
			
			BaseCommDataParser baseParser = new BaseCommDataParser();
			if (baseParser.parse(response) != 0) {
				baseParser.getErrorCode();
				
				InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
			} else {
				// A missing data or backOrder key, or a null order from fillBackOrderData, ends
				// here with nothing shown.
				if (!response.isNull("data")) {
					try {
						JSONObject jsonData = response.getJSONObject("data");
						if (!jsonData.isNull("backOrder")) {
							ShoppingcartGridItemViewTypeHelper.ProductBackOrder order = OrdersListFragment.fillBackOrderData(jsonData.getJSONObject("backOrder"));
							if(order != null){
								// The first history entry's status, and whether the back type is
								// anything other than REFUND, decide which fragment
								// getLogisticsFragment returns. mBackType must be non-null because
								// equals is called on it.
								ShoppingcartGridItemViewTypeHelper.BackOrderHistory backOrderHistory = order.backOrderHistories.get(0);
								BaseFragment baseFragment = OrderDetailFragment.getLogisticsFragment(backOrderHistory.mAfterSaleStatus, 
											!order.mBackType.equals("REFUND"), // ：true:退货；
											order);
								FragmentSwitcher.getInstance().pushFragmentInNewActivity(
										fragment.getActivity(), baseFragment);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
