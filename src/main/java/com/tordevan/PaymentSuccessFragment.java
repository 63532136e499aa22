/*
 * Shows the page that follows a finished payment or a finished share, chosen by the "successType"
 * argument, and offers sharing plus three recommended products. onCreateView registers the
 * fragment with the PaymentSuccessDataCache singleton and starts the load. The static
 * PaymentSuccessDataReaderListener gets the fragment back from that cache, parses the server JSON
 * into PaymentSuccessResponseData and the fragment's fields, and writes into views that initUI has
 * looked up. The share buttons, on the page and in the popup, stay inert until that data has
 * arrived. They then call sharePaySuccess, which notifies the server and opens
 * ShareEntryModuleActivity.
 */
package com.tordevan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.base.ui.WidgetController;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentSuccessFragment extends BaseFragment {

	/**
	 * The two page modes, read from the "successType" argument with pay mode as the default; the
	 * mode picks the order number source, the labels, the button actions and the share endpoint.
	 */
	public static final int PaySuccessType = 1;
	public static final int ShareSuccessType = 2;

	/**
	 * Fixed slots for recommended products in the layout; updateProductsUI fills as many as the
	 * response supplies, up to three, and hides the others.
	 */
	private static final int PRODUCT_LAYOUT_IDS[] = {
			R.id.layout_recommend_product1,
			R.id.layout_recommend_product2,
			R.id.layout_recommend_product3, };
	/**
	 * Read once by initUI to change the title and hide the payment rows, and again at click time
	 * to label the share reports, so it must be set before onCreateView for the layout change to
	 * apply.
	 */
	private boolean mIsShareByOrderList = false;
	private int mSuccessType = PaySuccessType;
	private String		mKey;			// key from share list or order page , can be null
	private String      mHostType;
	/**
	 * -1 means no product id has arrived; only the loaded data in share mode sets it, and until
	 * then GoShareListOnClickListener does nothing.
	 */
	private int mProductId = -1;
	/**
	 * Filled from the optional "evaluate" response key and passed to the share activity as the
	 * "Evaluate" extra.
	 */
	private boolean 	mEvaluate = false;

	/**
	 * The response's "shareInfo" object; sharePaySuccess does nothing while it is null.
	 */
	private JSONObject mShareInfoJSON = null;
	/**
	 * Thumbnail size, computed once by getImageSize and then reused for every slot.
	 */
	private Point mImageSize;
	private View mPopView; //popupwindow mPopView
	private PopupWindow mPopupWindow;
	/**
	 * Set by the reader listener after a successful parse; while null, the share and order-detail
	 * buttons ignore clicks.
	 */
	private PaymentSuccessResponseData paymentSuccessResponseData = null;
	private	TextView       mShareRuleText;
	private TextView       mShareText;
	/**
	 * Parsed fields of the load response; orderTotalFee is kept as an int, the same form that
	 * getMoneyFormatText takes elsewhere in this class.
	 */
	public static class PaymentSuccessResponseData {
		public String domain;
		public String orderNumber;
		public int orderTotalFee;
		public int productNum;
		public String shareUrl;
		public String mShareRule;
		public String mShareTips;
		public String mShareContent;
		public String mShareText = "";
	}

	public PaymentSuccessFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getArguments();
		if (null != bundle) {
			mSuccessType = bundle.getInt("successType", PaySuccessType);
			mKey = bundle.getString("shareKey");

			// The point animation runs only when "show_point" is present and true, using the
			// "points" value from the same bundle.
			if (bundle.containsKey("show_point")) {
				boolean isShowPoint = bundle.getBoolean("show_point", false);
				if (isShowPoint) {
					int points = bundle.getInt("points");
					ReleasePostFragment.showPointAnimation(getActivity(), points,
							getActivity().getString(R.string.release_post_comment));
				}
			}

			// The Handler is created in onCreate on the UI thread. After 2000 ms it hands the
			// whole argument bundle to PostPublishHelper, calling getActivity() at that moment
			// rather than now.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					PostPublishHelper.getInstance().sharePostPublish(getActivity(), bundle);
				}
			}, 2000);
		}
	}
	/**
	 * Has effect on the layout only if called before onCreateView, because initUI reads the flag
	 * just once.
	 */
	public void setShareIsFromOrderList (boolean IsShareByOrderList) {
		mIsShareByOrderList = IsShareByOrderList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_payment_success, container, false);
		setRootView(v);

		// The loading dialog stays up until PaymentSuccessDataReaderListener.updateUIInfo
		// dismisses it, whether or not the load succeeds.
		InformationBox.getInstance().showLoadingDialog(getActivity());

		PaymentSuccessDataCache cache = PaymentSuccessDataCache.getInstance();
		// The cache keeps this fragment so that the static reader listener can reach its fields
		// and views through getFragment.
		cache.initWithFragment(this);
		// A payment takes its order number from PaidTradeInfo, while a share uses the key passed
		// in the arguments.
		if (mSuccessType == PaySuccessType) {
			cache.setOrderNumber(
					OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber,
					mSuccessType);
		} else {
			cache.setOrderNumber(mKey,mSuccessType);
		}
		cache.forceReload();
		cache.updateUIInfo(getActivity());
		initUI();

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The root view must be focusable in touch mode and hold focus, or its OnKeyListener would
		// never see the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean isHandled = false;
					// Only the key-up of back is consumed; every other event returns false and
					// passes on.
					if ((event.getAction() == KeyEvent.ACTION_UP)
							&& (keyCode == KeyEvent.KEYCODE_BACK)) {
						// In pay mode, back goes to the orders list by restarting ModuleActivity
						// with CLEAR_TOP, with the next fragment registered before the intent is
						// started; in share mode it just finishes the activity.
						if (mSuccessType == PaySuccessType){
							Intent intent = new Intent(getActivity(), ModuleActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							FragmentSwitcher.getInstance().setNextFragment(
									new OrdersListFragment());
							startActivity(intent);
						}else{
							getActivity().finish();
						}
						isHandled = true;
					}
				return isHandled;
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initUI() {
		OrderDetailFragment.isNeedRefreshOrder = true;
		View v = mRootView.findViewById(R.id.btn_paySuccess_share);
		// false marks the on-page button, so its clicks are reported under "ShareCoupon"; the
		// popup's button uses true and "ShareCouponPopup".
		StartShareOnClickListener shareOnClickListener = new StartShareOnClickListener(false);
		v.setOnClickListener(shareOnClickListener);
		FooterBar.hideFooterBar(getActivity());
		mShareRuleText = (TextView)mRootView.findViewById(R.id.shareRule);
		mShareText = (TextView) mRootView.findViewById(R.id.shareText);

		TextView  paysuccess_text = (TextView) mRootView.findViewById(R.id.paysuccess_text);
		TextView  paysuccess_title = (TextView) mRootView.findViewById(R.id.title);

		if (mSuccessType == PaySuccessType) {
			v = mRootView.findViewById(R.id.btn_go_detail);
			v.setOnClickListener(new GoOrderDetailOnClickListener());

			v = mRootView.findViewById(R.id.layout_back_to_list);
			v.setOnClickListener(new GoOrderListOnClickListener());


			// Order number, amount and package count shown here come from the PaidTradeInfo
			// singleton, not from the server response.
			OrderFillingFragment.PaidTradeInfo tradeInfo = OrderFillingFragment.PaidTradeInfo.getInstance();
			TextView tv = (TextView) mRootView.findViewById(R.id.tv_orderNumber);
			tv.setText(tradeInfo.mOrderNumber);
			tv = (TextView) mRootView.findViewById(R.id.tv_amount);
			String text = Utility.getInstance().getMoneyFormatText(tradeInfo.mAmount);
			tv.setText(text);
			tv = (TextView) mRootView.findViewById(R.id.tv_totalPackage);
			text = getActivity().getString(R.string.stock_count);
			// The count comes before the unit text with no space, so 3 packages and a unit text
			// "X" give "3X".
			text = String.format("%d%s", tradeInfo.mTotalPackage, text);
			tv.setText(text);
			paysuccess_text.setText(getString(R.string.order_confirmation_pay_success_title));
			paysuccess_title.setText(getString(R.string.order_confirmation_share_title2));
			// The payment report is sent each time the view is created in pay mode.
			reportPaymentData(tradeInfo.mPaymentCode, tradeInfo.mProductList);
		}else{  // mSuccessType == ShareSuccessType
			// Share mode reuses the detail button as a "go share" button, and it hides each order
			// row through its parent so the label goes along with the value.
			TextView tv = (TextView) mRootView.findViewById(R.id.btn_go_detail);
			tv.setText(getString(R.string.order_confirmation_go_share));
			tv.setOnClickListener(new GoShareListOnClickListener());
			v = mRootView.findViewById(R.id.layout_back_to_list);
			v.setOnClickListener(new BackListOnClickListener());
			v = mRootView.findViewById(R.id.tv_orderNumber);
			View vp = (View)v.getParent();
			vp.setVisibility(View.GONE);
			vp = (View)mRootView.findViewById(R.id.tv_amount).getParent();
			vp.setVisibility(View.GONE);
			vp = (View)mRootView.findViewById(R.id.tv_totalPackage).getParent();
			vp.setVisibility(View.GONE);
			mRootView.findViewById(R.id.textView1).setVisibility(View.GONE);
			paysuccess_text.setText(getActivity().getString(R.string.order_confirmation_share_success_title));
			paysuccess_title.setText(getString(R.string.order_confirmation_share_title3));
		}

		// Runs after both mode branches, so for shares opened from the order list this title
		// replaces the one either mode set.
		if (mIsShareByOrderList) {
			paysuccess_title.setText(getString(R.string.order_confirmation_share_title));
			v = mRootView.findViewById(R.id.paysuccess_text);
			v.setVisibility(View.GONE);
			mRootView.findViewById(R.id.layout_amount).setVisibility(View.GONE);
			mRootView.findViewById(R.id.textView1).setVisibility(View.GONE);
			mRootView.findViewById(R.id.paysuccess_title_layout).setVisibility(View.GONE);
		}

		PopDialogInit();
	}


	/**
	 * Builds the full-screen popup once per view creation; the true argument makes it focusable,
	 * and the outside-touch flag works together with the background drawable.
	 */
	private void PopDialogInit() {
		mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_payment_success_pop_layout, null);
		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 让点击阴影处来退出Pop(背景必须设置)
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation2);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// 在内容区域上方的空白处抬起手指，pop消失
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The content's top in popup coordinates is the cutoff: with a content top of 900
				// px, a finger lifted at y 400 dismisses, one lifted at y 1000 does not. The
				// listener returns true, so it consumes every touch that reaches the popup root.
				int height = mPopView.findViewById(R.id.content).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		View v = mPopView.findViewById(R.id.btn_paySuccess_share);
		// true makes the popup's share clicks report under "ShareCouponPopup".
		StartShareOnClickListener shareOnClickListener = new StartShareOnClickListener(true);
		v.setOnClickListener(shareOnClickListener);
	}

	/**
	 * The reader listener calls this when the response's "shareTarget" is "_blank". It does
	 * nothing if PopDialogInit has not built the popup, and otherwise anchors it at the bottom of
	 * the root view.
	 */
	public void onPopupShow(String shareRule ,String shareText ) {

		if (mPopupWindow != null) {
			TextView ShareRuleText = (TextView)mPopView.findViewById(R.id.shareRule);
			TextView ShareText = (TextView) mPopView.findViewById(R.id.shareText);
			ShareRuleText.setText(shareRule);
			ShareText.setText(shareText);
			mPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mPopupWindow.update();
		}
	}

	/**
	 * Does nothing when the popup was never built or is already hidden.
	 */
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}



	/**
	 * The same route to the orders list as the pay-mode back key.
	 */
	private class GoOrderListOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ModuleActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			FragmentSwitcher.getInstance().setNextFragment(
					new OrdersListFragment());
			startActivity(intent);
		}
	}

	private class BackListOnClickListener implements View.OnClickListener {
		@Override

		public void onClick(View v) {

			getActivity().finish();

		}

	}

	/**
	 * Uses the order number from the server response, not PaidTradeInfo, so clicks before the load
	 * finishes are ignored.
	 */
	private class GoOrderDetailOnClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (paymentSuccessResponseData == null) {
				return;
			}
			OrderDetailDataCache cache = OrderDetailDataCache.getInstance();
			cache.setOrderNumber(paymentSuccessResponseData.orderNumber);
			BaseFragment fragment = new OrderDetailFragment();

			FragmentSwitcher.getInstance().pushFragmentInNewActivity(
					getActivity(), fragment);
		}
	}
	/**
	 * Opens the comment list for the product id taken from the share-mode response; with no id yet
	 * (-1) the click does nothing.
	 */
	private class GoShareListOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(mProductId!=-1)
			{
				ProductCommentListSkeletonFragment fragment=new ProductCommentListSkeletonFragment();
				ProductCommentListDataCache.getInstance("").setProductId(mProductId);

				FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);
			}


		}
	}

	/**
	 * Sends a business report with act "/pay". The "%s" formats turn a null order number or
	 * payment code into the text "null", and Locale.US keeps the mTotalPackage digits ASCII. SKU
	 * and product ids from the list are then appended by OrderFillingFragment.
	 */
	private static void reportPaymentData(String paymentType, List<ItemViewTypeHelperManager.ItemViewData> productList) {
		StatisticsDataHelper.BusinessReportData reportData=new StatisticsDataHelper.BusinessReportData();
		reportData
				.appendParam("act", "/pay")
				.appendParam("order_id",String.format("%s", OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber))
				.appendParam("pay_type", String.format("%s", paymentType))
				.appendParam("pay_sum", String.format(Locale.US, "%d", OrderFillingFragment.PaidTradeInfo.getInstance().mTotalPackage));
		OrderFillingFragment.appendSkusAndProductIds(reportData, productList);
		StatisticsDataHelper.getInstance().report(reportData);
	}


	public void setPaymentSuccessResponseData(PaymentSuccessResponseData data) {
		paymentSuccessResponseData = data;
	}

	/**
	 * Fills slots by index: with 2 products, slots 0 and 1 are filled and slot 2 is hidden; with
	 * 5, only the first three are shown. Each slot has its own try, so a malformed entry leaves
	 * that slot unfilled and does not stop the others. paymentSuccessResponseData must already be
	 * set, because the picture URL uses its domain.
	 */
	public void updateProductsUI(JSONArray jsonArray) {
		int len = jsonArray.length();
		for (int i = 0; i < PRODUCT_LAYOUT_IDS.length; ++i) {
			if (i < len) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					JSONArray pictures = jsonObject.getJSONArray("pictureUrlList");

					String pictureURL = "";
					// With no pictures the URL stays empty and only the default drawable passed to
					// the loader applies; otherwise it is the domain, a slash and the first
					// picture path.
					if (pictures.length() > 0) {
						pictureURL = paymentSuccessResponseData.domain + "/" + pictures.getString(0);
					}

					View view = mRootView.findViewById(PRODUCT_LAYOUT_IDS[i]);
					ImageView img = (ImageView) view.findViewById(R.id.img_product);
					Point size = getImageSize();
					WidgetController.setViewSize(img, size.x, size.y);
					ImageLoaderUtils.loadImage(img, pictureURL,
							R.drawable.default_product_image_small, size);

					TextView tv = (TextView) view.findViewById(R.id.tv_product_name);
					tv.setText(jsonObject.getString("name"));

					tv = (TextView) view.findViewById(R.id.tv_product_price);
					int price = jsonObject.getInt("price");
					String priceString = Utility.getInstance().getMoneyFormatText(price);
					tv.setText(priceString);

					view.setOnClickListener(new onProductClickListener(jsonObject.getInt("id")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// xml无法添加、移除View，只能隐藏
				View view = mRootView.findViewById(PRODUCT_LAYOUT_IDS[i]);
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The width is integer (screen width minus 26 dp) divided by three, and the height equals it:
	 * a 1080 px screen where 26 dp is 78 px gives (1080 − 78) / 3 = 334, so 334 × 334.
	 */
	private Point getImageSize() {
		if (null != mImageSize) {
			return mImageSize;
		}

		Point screenSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		int padingValue = GlobalInfo.getInstance().dip2px(26.0F);
		int width = (screenSize.x - padingValue) / 3;
		int height = width;
		mImageSize = new Point(width, height);

		return mImageSize;
	}

	/**
	 * Does nothing until "shareInfo" has loaded. Otherwise it resets the ShareData singleton,
	 * stores the banner bitmap, and sends a GET to the success endpoint keyed by the paid order
	 * number or by mKey, depending on the mode. It records the source page, passes shareInfo to
	 * ShareSDKUtils, and starts the share activity. The server's reply is only logged.
	 */
	private void sharePaySuccess(Bitmap bitmap) {
		if (null != mShareInfoJSON) {
			ShareEntryModuleActivity.ShareData.destory();
			ShareEntryModuleActivity.ShareData data = ShareEntryModuleActivity.ShareData.getInstance();
			data.mImageData=bitmap;

			//分享时调用分享接口
			if (mSuccessType == PaySuccessType) {
				PostRequestHelper.postJsonInfo(
						Request.Method.GET,
						"order/share/v3/success/"
								+ OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber,
						new ResponseListener(), null);
				data.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(PaymentSuccessFragment.class.getName());
			} else if (mSuccessType == ShareSuccessType) {
				PostRequestHelper.postJsonInfo(
						Request.Method.GET,
						"comment/share/success/"
								+ mKey,
						new ResponseListener(), null);
				data.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(PaymentSuccessFragment.class.getName() + "_comment");
			}

			ShareSDKUtils.setShareInfo(mShareInfoJSON);

			Intent intent = new Intent(getActivity(), ShareEntryModuleActivity.class);
			intent.putExtra("Evaluate",mEvaluate);
			startActivity(intent);
		}
	}

	private class StartShareOnClickListener implements View.OnClickListener {
		private boolean mIsPopup = false;
		public StartShareOnClickListener(boolean isPopup) {
			mIsPopup = isPopup;
		}
		public void onClick(View v) {
			// Clicks are ignored until the reader listener has stored the response data. The
			// report label is checked in order: the order-list flag first, then the mode.
			if (paymentSuccessResponseData != null) {
				sharePaySuccess(BitmapFactory.decodeResource(getResources(), R.drawable.red_envelopes_banner_send_new));

				// 已在sharePaySuccess 中调用过分享接口

				//领券报点
				if(mIsPopup) {
					final StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Share");
					if (mIsShareByOrderList) {
						reportData.appendParam("ShareCouponPopup", "订单");
					} else if (mSuccessType == PaySuccessType) {
						reportData.appendParam("ShareCouponPopup", "支付成功");
					} else if (mSuccessType == ShareSuccessType) {
						reportData.appendParam("ShareCouponPopup", "晒单成功");
					}
					reportData.appendParam("Share", "分享领券-弹出框发优惠红包");
					StatisticsDataHelper.getInstance().report(reportData);
				}else{
					final StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Share");
					if (mIsShareByOrderList) {
						reportData.appendParam("ShareCoupon", "订单");
					} else if (mSuccessType == PaySuccessType) {
						reportData.appendParam("ShareCoupon", "支付成功");
					} else if (mSuccessType == ShareSuccessType) {
						reportData.appendParam("ShareCoupon", "晒单成功");
					}
					reportData.appendParam("Share", "分享领券-发优惠红包");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
	}
	private class ResponseListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			Debuger.printfLog(" ====JSONObject======= " + response);
		}

	}

	/**
	 * The product id is stored in ProductDetailDataCache before the detail fragment is pushed, and
	 * then the click is reported as coming from the recommendations.
	 */
	private class onProductClickListener implements View.OnClickListener {
		private int productId;

		public onProductClickListener(int productId) {
			this.productId = productId;
		}

		@Override
		public void onClick(View v) {
			ProductDetailFragment curFragment = new ProductDetailFragment();
			ProductDetailDataCache.getInstance().setUrlParam(productId);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), curFragment);
			final StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
			reportData.appendParam("From", "支付成功推荐");
			StatisticsDataHelper.getInstance().report(reportData);
		}

	}

	/**
	 * Static, so it holds no fragment reference; it reaches the current fragment through
	 * PaymentSuccessDataCache.
	 */
	public static class PaymentSuccessDataReaderListener extends InfoReaderListener {

		public PaymentSuccessDataReaderListener(PageInfoReader infoReader,
												DataParser dataParser) {
			super(infoReader, dataParser);
		}

		@Override
		public int updateUIInfo(DataParser dataParser) {
			// The reader should call this only when the info status is InfoStatus_Loaded.
			Debuger.Assert(dataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

			// Returns 0 after a successful reply, even if parsing threw partway, and 2 when the
			// parser reports failure.
			int reaFinished = 0;
			InformationBox.getInstance().dismissLoadingDialog();

			PaymentSuccessDataCache cache = PaymentSuccessDataCache.getInstance();
			PaymentSuccessFragment fragment = (PaymentSuccessFragment) cache.getFragment();
			BaseCommDataParser parser = (BaseCommDataParser) dataParser;

			if (parser.isSuccessed()) {
				try {
					PaymentSuccessResponseData data = new PaymentSuccessResponseData();
					JSONObject jsonObject = parser.getJsonData();

					// Required keys are read with getString, getInt or getJSONObject and throw if
					// absent, which skips every later step; optional keys are checked with isNull
					// first. For example, a missing "shareInfo" means
					// setPaymentSuccessResponseData is never called, and the share buttons stay
					// inert.
					data.domain = jsonObject.getString("domain.product.img");
					if (!jsonObject.isNull("orderNo")) {
						data.orderNumber = jsonObject.getString("orderNo");
					}
					if (!jsonObject.isNull("orderTotalFee")) {
						data.orderTotalFee = jsonObject.getInt("orderTotalFee");
					}
					if (!jsonObject.isNull("productNum")) {
						data.productNum = jsonObject.getInt("productNum");
					}
					if (!jsonObject.isNull("evaluate")) {
						fragment.mEvaluate = jsonObject.getBoolean("evaluate");
					}
					data.shareUrl = jsonObject.getString("shareUrl");

					data.mShareRule = jsonObject.getString("shareV2RuleFirst");
					data.mShareTips = jsonObject.getString("shareTips");
					data.mShareContent = jsonObject.getString("content");
					data.mShareText = jsonObject.getString("shareV2RuleSecond");
					fragment.mShareInfoJSON = jsonObject.getJSONObject("shareInfo");
					// The data must be set before updateProductsUI, which builds picture URLs from
					// data.domain.
					fragment.setPaymentSuccessResponseData(data);

					// products data
					JSONArray jsonArray = jsonObject.getJSONArray("productInfos");
					fragment.updateProductsUI(jsonArray);

					fragment.mShareRuleText.setText(data.mShareRule);
					fragment.mShareText.setText(data.mShareText);

					// The popup opens on its own only when "shareTarget" equals "_blank"; a
					// missing key throws and ends the parse here.
					if(jsonObject.getString("shareTarget").equals("_blank"))
					{
						fragment.onPopupShow(data.mShareRule , data.mShareText);
					}


					TextView  paysuccess_text = (TextView) fragment.mRootView.findViewById(R.id.paysuccess_text);

					// Only share mode reads "hostType" and "productId". A missing hostType stays
					// "" and so takes the second set of texts; "SHOW_ORDER" keeps the
					// share-success texts.
					if (fragment.mSuccessType == ShareSuccessType) {
						String HostType = "";

						if (!jsonObject.isNull("hostType")) {
							HostType = jsonObject.getString("hostType");
						}
						if (!jsonObject.isNull("productId")) {
							fragment.mProductId = jsonObject.getInt("productId");
						}
						if ("SHOW_ORDER".equals(HostType)) {
							paysuccess_text.setText(fragment.getActivity().getString(R.string.order_confirmation_share_success_title));
							TextView tv = (TextView) fragment.mRootView.findViewById(R.id.btn_go_detail);
							tv.setText(fragment.getString(R.string.order_confirmation_go_share));
						}
						else {
							paysuccess_text.setText(fragment.getActivity().getString(R.string.order_confirmation_share_success_title2));
							TextView tv = (TextView) fragment.mRootView.findViewById(R.id.btn_go_detail);
							tv.setText(fragment.getString(R.string.order_confirmation_go_share2));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				reaFinished = 2;
			}

			return reaFinished;
		}
	}

	public interface showEvaluateInterface {
		public void show();
	}
}
