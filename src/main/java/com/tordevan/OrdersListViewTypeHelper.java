/*
 * Displays each order as a list row and handles the actions a user can take on it. createItemView
 * builds a row once: it caches the child views in a ViewHolder stored as the row's tag and
 * attaches the click listeners. updateData then fills in the text, sets up a horizontal strip of
 * product thumbnails, and chooses which bottom buttons to show from the order's boolean flags.
 * Each button's tag is set to the bound OrderInfoData, so listeners shared by all rows can find
 * the order from the clicked view. Confirming receipt opens a dialog, sends a GET request, and
 * refreshes the order list on success.
 */
package com.tordevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;
import com.stickercamera.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Row helper for orders; the holder used by updateData exists only on views produced by
 * createItemView below.
 */
public class OrdersListViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{

	private Activity mActivity;
	/**
	 * The checkout, cancel and delete listeners are created once and shared by every row; they
	 * tell rows apart only through the view tag set in updateBottomBtn.
	 */
	private OrdersListFragment.GoCheckoutOnClickListener mCheckoutOnClickListener = null;
	private OrdersListFragment.CancelOrderOnClickListener mCancelOrderOnClickListener = null;
	private OrdersListFragment.DeleteOrderOnClickListener mDeleteOrderOnClickListener = null;
	/**
	 * Lazily filled by getImageSize and reused for every thumbnail afterwards.
	 */
	private Point mImageSize = null;

	/**
	 * 构造函数
	 *
     * @param context
     * @param layoutId The layout id of the item
     */
	public OrdersListViewTypeHelper(Activity context, int layoutId) {
		super(context, layoutId);

		mActivity = context;

		// The checkout listener is given the Activity, while the cancel and delete listeners take
		// no arguments.
		mCheckoutOnClickListener = new OrdersListFragment.GoCheckoutOnClickListener(mActivity);
		mCancelOrderOnClickListener = new OrdersListFragment.CancelOrderOnClickListener(); // 取消订单
		mDeleteOrderOnClickListener = new OrdersListFragment.DeleteOrderOnClickListener(); //删除订单

	}

	@Override
	public View createItemView() {
		View listItemView = super.createItemView();

		ViewHolder holder = new ViewHolder();
		holder.mOrderNumber = (TextView)listItemView.findViewById(R.id.tv_orderNumber); //订单号
		holder.mStatus = (TextView)listItemView.findViewById(R.id.tv_status); //订单状态
		holder.mAmount = (TextView)listItemView.findViewById(R.id.tv_amount); //订单总金额

		TextView tvText = (TextView)listItemView.findViewById(R.id.tv_cny);
		// Only the international version replaces the currency label with the selected currency
		// type; otherwise the text from the layout stays as it is.
		if (CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL == CurrencyTypeHelper.getInstance().getInternationalVersionStatus()) {
			tvText.setText(CurrencyTypeHelper.getInstance().getSelectedCurrencyType().mCurrencyType);
		}

		holder.mCreateTime = (TextView)listItemView.findViewById(R.id.tv_createTime); //订单提交时间

		//前去支付
		holder.mCheckout = listItemView.findViewById(R.id.btn_checkout);
		holder.mCheckout.setOnClickListener(mCheckoutOnClickListener);
		//取消订单
		holder.mCancel = listItemView.findViewById(R.id.btn_cancel);// 取消订单
		holder.mCancel.setOnClickListener(mCancelOrderOnClickListener);

		//支付遇到问题
		holder.mPayProblem = (TextView)listItemView.findViewById(R.id.btn_pay_problem);
		holder.mProblem = listItemView.findViewById(R.id.layout_order_status_problem);

		//分享
		holder.mShare = listItemView.findViewById(R.id.btn_share); // 分享
        // Unlike the cancel and checkout listeners, share and confirm get a new listener instance
        // per row, but they still read the order from the tag.
        holder.mShare.setOnClickListener(new OrderListShareClick(mContext));

		holder.mUnPaidDevider = listItemView.findViewById(R.id.v_divider_unpaid);
		holder.mDivider = listItemView.findViewById(R.id.v_divider); //中间的横线

		//确认收货
		holder.mReceiveConfirm = listItemView.findViewById(R.id.btn_received_confirm);
		holder.mReceiveConfirm.setOnClickListener(new ReceivedConfirmOnClickListener());

		holder.mUnPaid = listItemView.findViewById(R.id.layout_order_status_unpaid);//未支付
		holder.mDelivered = listItemView.findViewById(R.id.layout_order_status_delivered);//已发货

		holder.mBottomOperate = listItemView.findViewById(R.id.layout_bottom_operate); //底部操作部分

		holder.mLayoutBaseInfo = listItemView.findViewById(R.id.layout_order_base_info); //基本信息
		// The label passed here is the event id given to the statistics-aware base listener.
		holder.mLayoutBaseInfo.setOnClickListener(new GOTOOrderDetail("订单列表-订单详情"));

		//RecyclerView
		holder.mRecyclerView = (RecyclerView)listItemView.findViewById(R.id.recycler_order_products);
		holder.mRecyclerView.setHasFixedSize(true);
		holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
		// Adds 4dp of spacing between product thumbnails.
		holder.mRecyclerView.addItemDecoration(new CameraFragment.SpaceItemDecoration(App.getApp().dp2px(4)));

		// Stores the holder so updateData can reach the child views without calling findViewById
		// again.
		listItemView.setTag(holder);
		return listItemView;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {

		// The view must come from this helper's createItemView and data must be an OrderInfoData,
		// or these casts throw ClassCastException.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		OrderInfoData orderData = (OrderInfoData) data;

		//更新基本信息
		updateBaseInfo(viewHolder, orderData);

		
		//更新商品信息
		updateProductData(viewHolder, orderData);
		
		//更新底部按钮
		updateBottomBtn(viewHolder, orderData);
	}

	private void updateBaseInfo(ViewHolder holder, OrderInfoData orderData) {
		holder.mOrderNumber.setText(orderData.mOrderNumber);
		
		// mAmount is an int that the shared money formatter turns into display text; the false
		// flag is passed through unchanged.
		String strPrice = Utility.getInstance().getMoneyFormatText(orderData.mAmount, false);
		holder.mAmount.setText(strPrice);
		
		holder.mCreateTime.setText(orderData.mOrderTime);
		holder.mStatus.setText(orderData.mStatusText);
		// The colour is chosen by comparing the display text with localized strings: complete,
		// cancelled or closed show in black, and every other status shows in red. mStatusText must
		// not be null, because equals is called on it.
		if(orderData.mStatusText.equals(mContext.getString(R.string.orders_list_status_complete)) 
				|| orderData.mStatusText.equals(mContext.getString(R.string.orders_list_status_cancel))
				|| orderData.mStatusText.equals(mContext.getString(R.string.orders_list_status_close)))
		{
			holder.mStatus.setTextColor(mContext.getResources().getColor(R.color.style_background_color_black));
		}
		else
		{
			holder.mStatus.setTextColor(Color.parseColor("#ff5a5f"));
		}
	}

	private void updateBottomBtn(ViewHolder holder, OrderInfoData orderData) {
		//前去支付
		holder.mCheckout.setTag(orderData); //前去支付
		holder.mCancel.setTag(orderData); // 取消订单
		holder.mShare.setTag(orderData); // 点击分享
        holder.mProblem.setTag(orderData);
		holder.mReceiveConfirm.setTag(orderData); // 确认收货
		holder.mLayoutBaseInfo.setTag(orderData); //基本信息

        //设置支付遇到问题点击事件
        holder.mProblem.setOnClickListener(new OrdersListFragment.PayProblemOnClickListener(mContext, orderData.mOrderNumber, new OrdersListFragment.ListPayProblemResultCallBack(mContext)));


		// The whole action bar is hidden only when no action flag is set and there is no
		// pay-problem tip.
		if (!orderData.mCanPay && !orderData.mCanCancel && !orderData.mIsCanShare && !orderData.mCanConfirm
				&& TextUtils.isEmpty(orderData.mPayProblemTips)) {
			holder.mBottomOperate.setVisibility(View.GONE);
		} else {

			// A non-empty tip overrides every flag. For example, an order with mCanPay true and a
			// tip shows only the problem section, with the unpaid and delivered sections hidden.
			if (!TextUtils.isEmpty(orderData.mPayProblemTips)) {
				//显示支付遇到问题
				holder.mBottomOperate.setVisibility(View.VISIBLE);
				holder.mUnPaid.setVisibility(View.GONE);
				holder.mDelivered.setVisibility(View.GONE);

				holder.mProblem.setVisibility(View.VISIBLE);
				holder.mPayProblem.setText(orderData.mPayProblemTips);

			} else {
				holder.mBottomOperate.setVisibility(View.VISIBLE);

				// mCanPay is checked before mIsCanShare, so an order with both set shows the
				// payment buttons. For example, mCanPay true and mCanCancel false shows the
				// checkout button alone, with the cancel button and its divider hidden.
				if (orderData.mCanPay) { //去支付
					holder.mUnPaid.setVisibility(View.VISIBLE);
					holder.mDelivered.setVisibility(View.GONE);

					holder.mProblem.setVisibility(View.GONE);

					if (orderData.mCanCancel) {
						holder.mUnPaidDevider.setVisibility(View.VISIBLE);
						holder.mCancel.setVisibility(View.VISIBLE);// 取消订单
						holder.mCheckout.setVisibility(View.VISIBLE);
					} else {
						holder.mUnPaidDevider.setVisibility(View.GONE);
						holder.mCancel.setVisibility(View.GONE);// 取消订单
						holder.mCheckout.setVisibility(View.VISIBLE);
					}
				} else if (orderData.mIsCanShare) { //已支付或已发货
					holder.mUnPaid.setVisibility(View.GONE);
					holder.mDelivered.setVisibility(View.VISIBLE);

					holder.mProblem.setVisibility(View.GONE);
					if (orderData.mCanConfirm) {
						holder.mReceiveConfirm.setVisibility(View.VISIBLE);
						holder.mDivider.setVisibility(View.VISIBLE);
						holder.mShare.setVisibility(View.VISIBLE);
					} else {
						holder.mReceiveConfirm.setVisibility(View.GONE);
						holder.mDivider.setVisibility(View.GONE);
						holder.mShare.setVisibility(View.VISIBLE);
					}
				} else {
					holder.mProblem.setVisibility(View.GONE);

					holder.mUnPaid.setVisibility(orderData.mCanCancel ? View.VISIBLE : View.GONE);
					holder.mUnPaidDevider.setVisibility(View.GONE);
					holder.mCancel.setVisibility(orderData.mCanCancel ? View.VISIBLE : View.GONE);
					holder.mCheckout.setVisibility(View.GONE);

					holder.mDelivered.setVisibility(orderData.mCanConfirm ? View.VISIBLE : View.GONE);
					holder.mDivider.setVisibility(View.GONE);
					holder.mReceiveConfirm.setVisibility(orderData.mCanConfirm ? View.VISIBLE : View.GONE);
					holder.mShare.setVisibility(View.GONE);
				}
			}
		}
	}
	
	
	/**
	 * A new adapter is built on every bind. It holds the order's own mProductList, so its add and
	 * remove calls change that list directly.
	 */
	private void updateProductData(ViewHolder viewHolder, OrderInfoData orderData) {
		List<ItemViewTypeHelperManager.ItemViewData> products = orderData.mProductList;
		ProductImageAdapter adapter = new ProductImageAdapter(mContext, products);
		viewHolder.mRecyclerView.setAdapter(adapter);
	}

	/**
	 * Caches a row's child views; one instance per row, attached as the row's tag.
	 */
	private class ViewHolder {
		public TextView mOrderNumber;//订单号
		public TextView mStatus;
		public TextView mAmount;//订单金额
		public TextView mCreateTime;//订单提交时间
		public View mCancel;
		public View mCheckout;
		public View mShare;
		public View mReceiveConfirm;

		public RecyclerView mRecyclerView;

		public TextView mPayProblem;//支付遇到问题提示语
		public View mProblem;// 支付遇到问题

		public View mDivider;//去支付和分享中间的横线
		public View mUnPaidDevider;//取消订单和去支付中间的横线

		public View mUnPaid;//未支付
		public View mDelivered;//已发货

		public View mBottomOperate;//底部操作部分
		public View mLayoutBaseInfo;//基本信息
	}


	/**
	 * Feeds a list of product thumbnails to the horizontal RecyclerView inside one order row.
	 */
	private class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.ViewHolder>{

		private Context context;
		private List<ItemViewTypeHelperManager.ItemViewData> photoItems;
		private LayoutInflater inflater;


		public ProductImageAdapter(Context context, List<ItemViewTypeHelperManager.ItemViewData> datas){
			this.context = context;
			this.photoItems = datas;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public ProductImageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

			View view = inflater.inflate(R.layout.item_sample_image, viewGroup, false);
			ViewHolder viewHolder = new ViewHolder(view);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ProductImageAdapter.ViewHolder viewHolder, int i) {

			//重置ImageSize大小
			Point p = getImageSize();
			// Every thumbnail is forced to the fixed square size from getImageSize before its
			// image loads.
			WidgetController.setViewSize(viewHolder.img, p.x, p.y);

			// Every entry in the list must be a ShopcartProductItem, or this cast throws.
			ShoppingcartGridItemViewTypeHelper.ShopcartProductItem product = (ShoppingcartGridItemViewTypeHelper.ShopcartProductItem) photoItems.get(i);

			String imageUrl = product.mImageUrl;
			// Relative paths get the shared image domain and a slash prepended. For example,
			// "p/1.jpg" becomes mImageDomain + "/p/1.jpg". Empty paths and absolute http or https
			// URLs pass through unchanged.
			if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
				imageUrl = ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain + "/" + product.mImageUrl;
			}
			ImageLoaderUtils.loadImage(viewHolder.img, imageUrl, R.color.default_image_color, OrdersListViewTypeHelper.this.getImageSize());

			// The selection-status icon from the shared item layout is never used in this list.
			viewHolder.status.setVisibility(View.GONE);

			//添加点击事件
			viewHolder.img.setTag(product);
			viewHolder.img.setOnClickListener(new MyGoProductDetailOnClickListener());
		}


		/**
		 * Removes the item from the order's product list and animates its removal; position must
		 * be within the list's bounds.
		 */
		public void remove(int position){
			photoItems.remove(position);
			notifyItemRemoved(position);
		}

		/**
		 * Inserts into the order's product list at position, which may range from 0 to size, then
		 * animates the insertion.
		 */
		public void add(ItemViewTypeHelperManager.ItemViewData item, int position){
			photoItems.add(position, item);
			notifyItemInserted(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, so an item's id changes when items before it are
			// added or removed.
			return position;
		}


		@Override
		public int getItemCount() {
			return photoItems.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			public RoundedImageView img;
			public ImageView status;

			public ViewHolder(View itemView) {
				super(itemView);
				img = (RoundedImageView) itemView.findViewById(R.id.img);
				// The 35dp corner radius is half of the 70dp side set in getImageSize, so the
				// corners meet and the thumbnail appears as a circle.
				img.setCornerRadius(GlobalInfo.getInstance().dip2px(35));
				status = (ImageView)itemView.findViewById(R.id.img_select_status);

			}
		}
	}
	
	/**
	 * Computed on the first call and then returned as the same Point instance every time, so
	 * callers must not modify it.
	 */
	private Point getImageSize() {
		if(this.mImageSize != null)
		{
			return mImageSize;
		}
		int width = GlobalInfo.getInstance().dip2px(70);
		int height = GlobalInfo.getInstance().dip2px(70);

		this.mImageSize = new Point(width, height);
		return mImageSize;
	}


	private class MyGoProductDetailOnClickListener extends OrderConfirmProductItemViewTypeHelper.GoProductDetailOnClickListener {
		@Override
		public void onClick(View v) {
			// The base class handles the click first; statistics are reported only for a non-null
			// product that is not a live show.
			super.onClick(v);
            ProductItemBaseViewTypeHelper.ProductInfoItemData product = (ProductItemBaseViewTypeHelper.ProductInfoItemData) v.getTag();
            if (product != null && !product.mIsLiveShow) {
                StatisticsDataHelper.EventClickReportData eventClickReportData_goToProductDetail = new StatisticsDataHelper.EventClickReportData("ProductDetail");
                eventClickReportData_goToProductDetail.appendParam("From", "订单列表");
                StatisticsDataHelper.getInstance().report(eventClickReportData_goToProductDetail);

                StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("OrderList");
                eventClickReportData.appendParam("EventClick", "跳转到商品详情");
                StatisticsDataHelper.getInstance().report(eventClickReportData);
            }
		}
	}

    private class ReceivedConfirmOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            Debuger.printfLog(">>> ReceivedConfirmOnClickListener >>>");
            // The order is read when the button is clicked and captured for the dialog callback
            // below.
            final OrderInfoData orderinfo = (OrderInfoData)v.getTag();
            // setCancelable(false) means only the two buttons can close the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                    .setTitle(mContext.getString(R.string.order_confirmation_package_tips))
                    .setMessage(mContext.getString(R.string.order_confirmation_package_tips_content))
                    .setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.order_confirmation_package_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String url = "order/done?orderNo=%s";
                            // The order number is substituted into the relative endpoint path as
                            // the orderNo query value.
                            url = String.format(url, orderinfo.mOrderNumber);
                            PostRequestHelper.postJsonInfo(Request.Method.GET, url
                                    , new ConfirmOrderResponseListener(), null);
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.order_confirmation_package_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.show();

            // This event is reported as soon as the dialog opens, whichever button the user later
            // chooses.
            StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("OrderDetail");
            eventClickReportData.appendParam("EventClick", "确认收货");
            StatisticsDataHelper.getInstance().report(eventClickReportData);
        }
    }

    private class ConfirmOrderResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            BaseCommDataParser baseParser = new BaseCommDataParser();
            // A parse result of 0 means success; any other value shows the server's message as a
            // toast.
            if(0 != baseParser.parse(response))// 确认收货失败
            {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
            }
            else
            {
                try {
                    // On success the list is told to refresh; any exception is printed and does
                    // not reach Volley.
                    OrdersListFragment.sendRefreshOrderListUI(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Share click that also reports a statistics event after the base handling has run.
     */
    public static class OrderListShareClick extends OrderListItemShareOnClick {

        public OrderListShareClick(Context context) {
            super(context);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("OrderList");
            eventClickReportData.appendParam("EventClick", "分享");
            StatisticsDataHelper.getInstance().report(eventClickReportData);
        }
    }

    public static class OrderListItemShareOnClick implements View.OnClickListener {

        private Context mContext;

        public OrderListItemShareOnClick(Context context) {
            mContext = context;
        }


        @Override
        public void onClick(View v) {
            // A missing tag makes the click do nothing.
            OrderInfoData orderInfo = (OrderInfoData)v.getTag();
            if(orderInfo != null)
            {
                UIHelper.gotoPaySuccess(mContext, orderInfo.mOrderNumber, 2, mContext.getString(R.string.order_confirmation_share_title));
            }
        }
    }



    /**
     * Opens the order's detail screen after the statistics-aware base click runs.
     */
    private class GOTOOrderDetail extends StatisticsDataHelper.OnClickListenerWithStatistics {

		public GOTOOrderDetail(String eventId) {
			super(eventId);
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);

			OrderInfoData orderInfo = (OrderInfoData)v.getTag();
			// The tag must already be set by updateBottomBtn; a view that has not been bound yet
			// would cause a NullPointerException here.
			UIHelper.goToOrderDetail(v.getContext(), orderInfo.mOrderNumber);
		}
	}
	
    /**
     * One order record as shown in a list row; the boolean flags decide which actions
     * updateBottomBtn offers.
     */
    public static class OrderInfoData extends ItemViewTypeHelperManager.ItemViewData{

    	/**
    	 * These are server status codes; they are separate from mStatusText, which is what the row
    	 * compares for colour.
    	 */
    	public static final String OS_INVALID = "OS_INVALID"; //无效
    	public static final String OS_CLOSED = "OS_CLOSED";   //已关闭
    	public static final String OS_VERIFIED = "OS_VERIFIED";//确认中
    	public static final String OS_CANCELED = "OS_CANCELED";//已取消
    	public static final String OS_CONFIRMED = "OS_CONFIRMED";//已确认
    	public static final String OS_FINISH = "OS_FINISH";//订单完成状态
    	
    	public static final String PS_UNPAID = "PS_UNPAID";        //未支付
    	public static final String PS_PAYED = "PS_PAYED";         //已支付 
    	
        public String mStatus;
        public String mPayStatus;
        public String mShippingStatus;

        public String mOrderClosingTips;
        public String mPayProblemTips;

        public int mId;
        public int mAddressId;
        public String mAddress;
        public String mConsignee;
        public String mMobile;

        public int mPayId;
        public String mPayCode;
        /**
         * A whole-number amount that the money formatter converts for display.
         */
        public int mAmount;
        public String mLogisticsNumber;
        public String mShippingCode;
        public long mCreateTime;

        public String mOrderTime;
        public String mOrderNumber;
        public String mStatusText;
        
        //商品列表
        public List<ItemViewTypeHelperManager.ItemViewData> mProductList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        
        public boolean mCanPay;
        public boolean mCanCancel;
        public boolean mCanDelete;
        public boolean mIsCanShare;
        public boolean mCanConfirm;

        //物流相关
        public int mTotalPackage;
        public List<LogisticsDetailDataCache.PackageLogisticsInfo> mLogisticsInfos;

        //订单提交时订单中数据
        public String mProductTotalFee;     // 商品总额
        public String mRealPayFee;          //支付金额
        public boolean mSplitOrder;         // 拆单

        public Map<String, List<ShoppingcartGridItemViewTypeHelper.ShopcartProductItem>> mSplitOrderGroup; //拆单群组

        public List<OrderFillingFragment.PaymentTypeInfo> mPaymentTypeInfoList2 = new ArrayList<OrderFillingFragment.PaymentTypeInfo>();
    }

}
