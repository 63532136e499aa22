/*
 * Binds one product row of an order detail list. createItemView builds the row, caches its child
 * views in a ViewHolder stored as the row's tag and attaches the click listeners once. updateData
 * later fills that holder from a ShopcartProductItem and tags the clickable views with it, so the
 * listeners always act on whatever item was last bound to a recycled row. Clicks open product
 * detail, the comment editor or the refund listener, or post a rebuy request to the cart whose
 * response updates the item's stock count and the button. Each click also sends analytics events.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import org.json.JSONObject;

import java.util.Locale;

public class OrderDetailProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
	
	/**
	 * Caches the row's child views so binding avoids repeated findViewById lookups. mRefundText
	 * and mBuyAgainBackground hold the label and background the layout started with, so a recycled
	 * row can be reset after an earlier bind or rebuy response changed them.
	 */
	private class ViewHolder{
	    public ImageView mImage;
	    public TextView mBrief;
	    public TextView mTotalPackage;
	    public TextView mSkuDesc;
	    public TextView mAmount;
		public View mLayoutRefund;
		public TextView mComment;
		public TextView mRefund;
		public TextView mBuyAgain;
		public CharSequence mRefundText;
		public Drawable mBuyAgainBackground;

		public ViewGroup mItemLayout;
	}

	/**
	 * Filled lazily by getImageSize and then shared by every row, since the conversion gives the
	 * same size each time.
	 */
	private Point mImageSize = null;
	
	
	CommentEditProductViewTypeHelper productViewTypeHelper;
	
	public OrderDetailProductItemViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
		productViewTypeHelper = new CommentEditProductViewTypeHelper(mContext,R.layout.orders_product_item);
	}

	@Override
	public View createItemView(){
		View convertView = super.createItemView();
        ViewHolder vh = new ViewHolder();
        vh.mImage = (ImageView)convertView.findViewById(R.id.iv_image);
        vh.mBrief = (TextView)convertView.findViewById(R.id.tv_brief);
        vh.mTotalPackage = (TextView)convertView.findViewById(R.id.tv_countOfPackage);
        vh.mAmount = (TextView)convertView.findViewById(R.id.tv_totalAmount);
        vh.mItemLayout = (ViewGroup)convertView.findViewById(R.id.layout_productItem);
		
        vh.mLayoutRefund = convertView.findViewById(R.id.layout_of_refund);
        vh.mComment = (TextView)convertView.findViewById(R.id.tv_comment);
        vh.mRefund = (TextView)convertView.findViewById(R.id.tv_refund);
        vh.mBuyAgain = (TextView)convertView.findViewById(R.id.tv_bug_again);
        // Saved before any binding changes them: fillProductData puts this text back after a row
        // showed the refund-progress label, and restores this background after a row's rebuy
        // button was greyed.
        vh.mRefundText = vh.mRefund.getText();
        vh.mBuyAgainBackground = vh.mBuyAgain.getBackground();
        vh.mSkuDesc = (TextView)convertView.findViewById(R.id.tv_skuDesc);
        
        // Listeners are attached once per row view, not per bind, and find the current item
        // through the tags set in updateData.
        vh.mItemLayout.setOnClickListener(new MyGoProductDetailOnClickListener());
        vh.mRefund.setOnClickListener(new OrderDetailFragment.GoRefundOnClickListener());
        vh.mComment.setOnClickListener(new GoCommentOnClickListener());
        // updateData casts this tag back to ViewHolder, so it only works on views made here.
        convertView.setTag(vh);
		return convertView;
    }

	/**
	 * Runs the inherited click handling first, then reports. The cast relies on updateData having
	 * tagged mItemLayout with the row's item. The ProductDetail event is sent only for items not
	 * flagged mIsLiveShow, while the OrderDetail click event is sent for every non-null item.
	 */
	private class MyGoProductDetailOnClickListener extends ShoppingcartGridItemViewTypeHelper.GoProductDetailOnClickListener{
		@Override
		public void onClick(View v)
		{
			super.onClick(v);
			ProductItemBaseViewTypeHelper.ProductInfoItemData item = (ProductItemBaseViewTypeHelper.ProductInfoItemData)v.getTag();
			if(item != null) {
				if (!item.mIsLiveShow) {
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
					reportData.appendParam("From", "订单详情");
					StatisticsDataHelper.getInstance().report(reportData);
				}
				StatisticsDataHelper.EventClickReportData orderReportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
				orderReportData.appendParam("EventClick", "跳转到商品详情");
				StatisticsDataHelper.getInstance().report(orderReportData);
			}
		}
	}

	private class GoCommentOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An item that is not yet commented opens the post editor. An already commented item
			// goes to product detail instead, and its image URL gets domain + "/" prepended only
			// when it is not already absolute.
			ShoppingcartGridItemViewTypeHelper.ShopcartProductItem item =(ShoppingcartGridItemViewTypeHelper.ShopcartProductItem)v.getTag();
			if(!item.mCommented){
				PostPublishHelper.ProductCommentInfo commentInfo = new PostPublishHelper.ProductCommentInfo();
				commentInfo.mProductInfo = item;
				PostPublishHelper.getInstance().editPost(v.getContext(),commentInfo);

				StatisticsDataHelper.EventClickReportData orderReportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
				orderReportData.appendParam("EventClick", "评论-晒单");
				StatisticsDataHelper.getInstance().report(orderReportData);
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
				reportData.appendParam("From", "订单详情");
				StatisticsDataHelper.getInstance().report(reportData);
			}else{
				CommentDetailProductItemViewTypeHelper.gotoProductDetailFragment(mContext, item.mProductId, item.mIsLiveShow,
						getImageUrl(item));
				if(!item.mIsLiveShow) {
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
					reportData.appendParam("From", "订单详情");
					StatisticsDataHelper.getInstance().report(reportData);
				}
				StatisticsDataHelper.EventClickReportData orderReportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
				orderReportData.appendParam("EventClick", "跳转到商品详情");
				StatisticsDataHelper.getInstance().report(orderReportData);
			}
		}
	}

    /**
     * Runs on each bind of a possibly recycled row: it fills the views first, then retags the
     * refund, comment and product layout views with this item so their shared listeners act on it.
     */
    public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemData, int position)
    {
        ViewHolder vh = (ViewHolder)convertView.getTag();
		ShoppingcartGridItemViewTypeHelper.ShopcartProductItem item = (ShoppingcartGridItemViewTypeHelper.ShopcartProductItem)itemData;
        fillProductData(mContext, vh, item);
		vh.mRefund.setTag(item);
		vh.mComment.setTag(item);
		vh.mItemLayout.setTag(item);
    }
    /**
     * Converts 76 by 70 dp to pixels on the first call only, then returns the cached Point.
     */
    private Point getImageSize()
    {
        if(mImageSize != null)
            return mImageSize;
        int width = GlobalInfo.getInstance().dip2px(76);
        int height = GlobalInfo.getInstance().dip2px(70);
        mImageSize = new Point(width, height);

        return mImageSize;
    }
    public void fillProductData(Context context, ViewHolder vh,ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem){
        vh.mBrief.setText(productItem.mBrief);
        String text = context.getString(R.string.orders_count_value);
        // Shows the count followed by the resource suffix, so a count of 3 gives "3" with that
        // text appended.
        text = String.format("%d%s", productItem.mNumber, text);
        vh.mTotalPackage.setText(text);
        // The line total is unit price times quantity, e.g. price 1250 and quantity 3 give 3750,
        // which getMoneyFormatText turns into display text. The product is int arithmetic, so it
        // wraps past Integer.MAX_VALUE.
        int amount = productItem.mPrice * productItem.mNumber;
        text = Utility.getInstance().getMoneyFormatText(amount);
		vh.mSkuDesc.setText(productItem.mSkuDesc);
        vh.mAmount.setText(text);

			// mCanComment takes precedence over mCommented. Each button that becomes visible also
			// shows the shared layout_of_refund row, which is hidden first when there is no comment button.
			if (productItem.mCanComment) {
				vh.mLayoutRefund.setVisibility(View.VISIBLE);
				vh.mComment.setVisibility(View.VISIBLE);
				vh.mComment.setText(R.string.orders_product_comment);
			} else if(productItem.mCommented){
				vh.mLayoutRefund.setVisibility(View.VISIBLE);
				vh.mComment.setVisibility(View.VISIBLE);
				vh.mComment.setText(R.string.orders_product_has_comment);
			}else{
				vh.mLayoutRefund.setVisibility(View.GONE);
				vh.mComment.setVisibility(View.GONE);
			}
            // When mCanRefund is set, the button shows its original refund label. When mRefunding is set,
            // the text is replaced with the refund-progress label.
            if(productItem.mCanRefund) {
                vh.mLayoutRefund.setVisibility(View.VISIBLE);
                vh.mRefund.setVisibility(View.VISIBLE);
                vh.mRefund.setText(vh.mRefundText);
            }else if(productItem.mRefunding) {
                vh.mLayoutRefund.setVisibility(View.VISIBLE);
                vh.mRefund.setVisibility(View.VISIBLE);
                vh.mRefund.setText(mContext.getString(R.string.refund_view_progress));
            } else {
                // Hiding only the refund button leaves the row visibility as the comment branch
                // above set it.
                vh.mRefund.setVisibility(View.GONE);
            }
            // The rebuy button shows only when rebuy is allowed and stock remains. Its enabled
            // state and original background are restored because a recycled row may have been
            // greyed and disabled by an earlier response. A new listener binds this item and
            // holder.
            if(productItem.mCanRebuy && productItem.mStorageNums > 0){
				vh.mBuyAgain.setVisibility(View.VISIBLE);
				vh.mBuyAgain.setEnabled(true);
				vh.mBuyAgain.setBackgroundDrawable(vh.mBuyAgainBackground);
				vh.mLayoutRefund.setVisibility(View.VISIBLE);
				vh.mBuyAgain.setOnClickListener(new GoBuyAgainClickListener( productItem, vh));
			}else{
                vh.mBuyAgain.setVisibility(View.GONE);
            }

		OrderDetailDataCache.getInstance().getFragment();
		// Passes the default product image resource and the cached pixel size along with the
		// resolved URL.
		ImageLoaderUtils.loadImage(vh.mImage, getImageUrl(productItem), R.drawable.default_product_image_small, getImageSize());
	}

	/**
	 * Any URL starting with "http", so "https" too, is returned as is. Otherwise domain and path
	 * are joined with a slash, e.g. domain "D" and path "p/1.jpg" give "D/p/1.jpg". mImageUrl must
	 * be non-null.
	 */
	private static String getImageUrl(ShoppingcartGridItemViewTypeHelper.ShopcartProductItem item) {
		if(item.mImageUrl.startsWith("http"))
		{
			return item.mImageUrl;
		}
		return item.mImageDomain + "/" + item.mImageUrl;
	}

	/**
	 * True only when the order status equals "OS_FINISH", since compareTo returns 0 only for equal
	 * strings. A null mStatus throws.
	 */
	private boolean isOrderAllowComment(OrdersListViewTypeHelper.OrderInfoData orderInfo)
	 {
		 return orderInfo.mStatus.compareTo("OS_FINISH") == 0 ;
	 }

	/**
	 * True only when the pay status equals "PS_PAYED".
	 */
	private boolean isOrderAllowRefund(OrdersListViewTypeHelper.OrderInfoData orderInfo){
		return orderInfo.mPayStatus.compareTo("PS_PAYED") == 0;
	}

	/**
	 * Holds the item and holder of the row it was bound for, so the response listener can update
	 * that row's stock count and button.
	 */
	private class GoBuyAgainClickListener implements View.OnClickListener {
		private ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem;
		private ViewHolder viewHolder;
		public GoBuyAgainClickListener( ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem, ViewHolder viewHolder) {
			this.productItem = productItem;
			this.viewHolder = viewHolder;
		}
		@Override
		public void onClick(View arg0) {
			// The loading dialog stays up until BuyAgainAddToShopcartReaderListener dismisses it
			// when a response arrives.
			InformationBox.getInstance().showLoadingDialog(mContext);
			// mSkuId is narrowed to int for the request body and the report. Each click adds one
			// unit.
			int skuId = (int)productItem.mSkuId;
			int buyNum = 1;

			JSONObject jsonParams = new JSONObject();
			try {
				jsonParams.put("skuId", skuId);
				jsonParams.put("buyNum", buyNum);
			} catch (Exception e) {
					InformationBox.getInstance().dismissLoadingDialog();
			}
			Response.Listener listener =new BuyAgainAddToShopcartReaderListener( productItem, viewHolder);
			PostRequestHelper.postJsonInfo(Request.Method.POST,"cart",listener, jsonParams);

			// These reports are sent during the click, not on the response, so they go out
			// whatever the cart call returns.
			StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
			reportData.appendParam("act",  "/cart")
			.appendParam("sku_id", String.format(Locale.US, "%d", skuId))
			.appendParam("product_id", String.valueOf(productItem.mProductId));
			StatisticsDataHelper.getInstance().report(reportData);

			StatisticsDataHelper.EventClickReportData orderReportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
			orderReportData.appendParam("EventClick", "再次购买");
			StatisticsDataHelper.getInstance().report(orderReportData);
		}
	}
	
	/**
	 * Handles the cart response for one rebuy click, updating the row it was created for.
	 */
	public class BuyAgainAddToShopcartReaderListener implements Response.Listener<JSONObject>
	{
		private ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem;
		private ViewHolder viewHolder;
		
		public BuyAgainAddToShopcartReaderListener( ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem, ViewHolder viewHolder)
		{
			this.productItem = productItem;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onResponse(JSONObject response) {
			try{
				Debuger.printfLog("AddToShopcartReaderListener::onResponse");
				InformationBox.getInstance().dismissLoadingDialog();
				BaseCommDataParser  baseParser = new BaseCommDataParser();
				// A nonzero parse result is treated as failure: its message is shown as a toast
				// and the stock count is left as it was.
				if(baseParser.parse(response) != 0)
				{
					baseParser.getErrorCode();
					InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
				}
				else
				{

					// Only the local count is lowered, one unit per successful add. For example, 2
					// becomes 1 and the button stays enabled, while 1 becomes 0 and the button is
					// greyed and disabled below. The next bind then hides the button, since it
					// requires stock above 0.
					productItem.mStorageNums --;

					// out of stock: grey out and disable the rebuy button
					if(productItem.mStorageNums <= 0){
						viewHolder.mBuyAgain.setBackgroundResource(R.drawable.shape_border_round_gray);
						viewHolder.mBuyAgain.setEnabled(false);
					}

					CommonDialogView commonDialogView = new CommonDialogView(mContext);
		            commonDialogView.setContent(mContext.getString(R.string.add2cart_success));
		            // The positive button gets no listener of its own, so choosing it leaves the
		            // user on this page.
		            commonDialogView.setPositiveButton("留在本页", null);
		            commonDialogView.setNegativeButton("去购物车", new View.OnClickListener(){
		                @Override
		                public void onClick(View v) {
		                	// The negative button opens the shopping cart fragment in the main
		                	// activity.
		                	FragmentSwitcher.getInstance().pushFragmentInMainActivity(v.getContext(), new ShoppingcartFragment());
		                }
		            });
		            commonDialogView.show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

}
