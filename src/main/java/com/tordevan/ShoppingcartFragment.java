/*
 * Shows the shopping cart as one grid of mixed row types and drives the requests that fill it.
 * onResume registers the fragment with ShoppingcartDataCache and forces a reload.
 * ShoppingcartReaderListener then clears the block fields and calls updateShopcartData, which
 * parses cart and disabled items, refreshes the purchase bar and posts the coupon calculation;
 * CouponInfoReaderListener spreads that reply over the coupon, sample, summary and tip blocks.
 * Recommendations are fetched separately, once per view creation. Each block has its own field,
 * and updateCompositeData merges them in a fixed order into the one list the adapter draws, while
 * cart id, image domain and total amount are shared through static fields of ShopcartProductItem.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LoadingDataView;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingcartFragment extends BaseFragment {
	private TextView mCheckoutButton = null;
	private TextView mTotalPriceView = null;
	/**
	 * Its tag holds a Boolean "all products selected" flag written by updatePurchaseBar and read
	 * by AllSelectOnClickListener, so the purchase bar must have been updated before that click is
	 * handled.
	 */
	private ImageView mStatusOfProductSelected = null;

	/**
	 * Taken from "totalCouponCount" in the coupon calculation reply; a value of zero or less hides
	 * the coupon button and stops its popup from opening.
	 */
	private int totalCouponCount = 0;
	/**
	 * Built on the root view in initUI; updateCouponInfo and updateConstCouponInfo hand it their
	 * coupon lists, and it supplies the view type set on each coupon item.
	 */
	private ShoppingcartCouponViewTypeHelper CouponTypeHelper;
	private ViewGroup layout_couponbtn;
	private TextView text_notify_num;

	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;

	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProduct = null;
	private ShoppingcartCouponBlockViewTypeHelper mViewTypeOfCoupon = null;
	private ShoppingcartCouponBlockViewTypeHelper mViewTypeOfConstCoupon = null;
	private ShoppingcartRecommendTypeHelper mViewTypeOfGuessYouWant = null;
	private ShoppingcartSampleBlockViewTypeHelper mViewTypeOfAvailableSample = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBuyMore = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfSummary = null;

	private ShoppingcartFailureBarViewTypeHelper mViewTypeOfFailbar = null;
	private ShoppingFailureItemViewTypeHelper mViewTypeOfFail = null;

	private ShoppingcartProbationViewTypeHelper mViewTypeOfProbation = null;
	/**
	 * Number of rows in mCompositeData up to and including the sample block, so mPosition - 1 is
	 * that block's index. With a tip row, three products and the sample block, it is 5 and the
	 * sample row sits at index 4.
	 */
	private int mPosition;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	private ShoppingcartBuyTipViewTypeHelper mViewTypeOfBuyTip = null;
	/**
	 * Set when checkout navigates away and cleared on resume, pause and after failed items are
	 * deleted, so repeated checkout taps in between do nothing.
	 */
	private boolean mIsGoOrderFilling = false;

	/**
	 * Static so getSampleData can return it without a fragment instance; clearAllData resets it
	 * together with the instance blocks.
	 */
	private static ItemViewTypeHelperManager.ItemViewData mBlockDataOfSample = null;
	/**
	 * The single list handed to the adapter; updateCompositeData clears and refills it in place
	 * instead of creating a new one.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> mCompositeData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

	private List<ItemViewTypeHelperManager.ItemViewData> mBlockDataOfProducts = null;
	private ItemViewTypeHelperManager.ItemViewData mBlockDataOfCoupon = null;
	private ItemViewTypeHelperManager.ItemViewData mBlockDataOfConstCoupon = null;
	private ItemViewTypeHelperManager.ItemViewData mBlockDataOfSummary = null;
	/**
	 * Not reset by clearAllData, so the recommendation block survives each cart reload and is only
	 * replaced when a new recommend reply parses fully.
	 */
	private ItemViewTypeHelperManager.ItemViewData mBlockDataOfRecommed = null;
	private List<ItemViewTypeHelperManager.ItemViewData> mBlockDataOfFailure = null;
	private ItemViewTypeHelperManager.ItemViewData mBlockDataOfFailureBar = null;

	private List<ItemViewTypeHelperManager.ItemViewData> mBlockDataOfProbation = null;
	private ItemViewTypeHelperManager.ItemViewData mBlockDataOfBuyTip = null;
	private ItemViewTypeHelperManager.ItemViewData mBlockDataOfBuyTip2 = null;
	private ItemViewTypeHelperManager.ItemViewData mBlockDataOfPCoupon = null;

	/**
	 * Sum of buy counts of the selected products, set by updatePurchaseBar; zero makes the
	 * checkout button show a "no products" box instead of navigating.
	 */
	private int mTotalPackage = 0;

	public ShoppingcartFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the returned view is attached by the fragment
		// framework.
		View v = inflater.inflate(R.layout.fragment_shoppingcart, container,false);
		setRootView(v);

		// initUI looks up its views under mRootView, so setRootView has to run first.
		initUI();
		FooterBar.hideFooterBar(getActivity(), false);
		Debuger.Verifier.getInstance().verify(getActivity() instanceof MainActivity);

		// Recommendations are requested here rather than in onResume, so they load once per view
		// creation while the cart itself reloads on every resume.
		loadRecommedInfo();

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared so the checkout button works again after returning from the order filling
		// screen.
		mIsGoOrderFilling = false;
		ShoppingcartDataCache dataCache = ShoppingcartDataCache.getInstance();
		// Registering this instance lets the static response listeners find it via getFragment();
		// forceReload then makes updateUIInfo fetch fresh cart data instead of reusing cached
		// data.
		dataCache.initWithFragment(this);
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity(), mDialogLoadingDataView);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initUI() {
		mCheckoutButton = (TextView) mRootView.findViewById(R.id.btn_checkout);
		mCheckoutButton.setOnClickListener(new GoOrderFillingOnClickListener());

		mTotalPriceView = (TextView) mRootView.findViewById(R.id.tv_totalPrice);
		mStatusOfProductSelected = (ImageView) mRootView.findViewById(R.id.iv_selectedProductsStatus);
		mStatusOfProductSelected.setOnClickListener(new AllSelectOnClickListener());
		// The grid and adapter are created before any block data exists; the adapter starts on an
		// empty list until updateGridData supplies rows.
		initGridView();

		clearAllData();

		CouponTypeHelper = new ShoppingcartCouponViewTypeHelper(mRootView);
		layout_couponbtn = (FrameLayout) mRootView.findViewById(R.id.layout_couponbtn);
		text_notify_num = (TextView) mRootView.findViewById(R.id.text_notify_num);
		layout_couponbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup opens only when the last coupon reply reported coupons, but the click
				// is reported to statistics in either case.
				if (totalCouponCount > 0) {
					CouponTypeHelper.onPopupShow(mRootView);
				}

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
				reportData.appendParam("EventClick", "购物车-优惠券");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
	}

	public GridView getListView() {
		return mGrid;
	}

	/**
	 * Creates the manager lazily and registers each row type once. The two coupon helpers share
	 * one layout and differ only in their boolean flag; the later block fields rely on these
	 * helper fields being set before any reply is parsed.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			// 显示商品列表的类型
			mTypeHelperManager = new ItemViewTypeHelperManager();
			
			mViewTypeOfBuyTip = new ShoppingcartBuyTipViewTypeHelper(getActivity(), R.layout.shoppingcart_tip);
			mTypeHelperManager.addType(mViewTypeOfBuyTip);

			mViewTypeOfProduct = new ShoppingcartGridItemViewTypeHelper(getActivity(),
					R.layout.shoppingcart_product_item);
			mTypeHelperManager.addType(mViewTypeOfProduct);

			mViewTypeOfFailbar = new ShoppingcartFailureBarViewTypeHelper(getActivity(),
					R.layout.shoppingcart_failure_bar);
			mTypeHelperManager.addType(mViewTypeOfFailbar);

			mViewTypeOfFail = new ShoppingFailureItemViewTypeHelper(getActivity(),
					R.layout.shopping_failure_product_item);
			mTypeHelperManager.addType(mViewTypeOfFail);

			mViewTypeOfCoupon = new ShoppingcartCouponBlockViewTypeHelper(getActivity(), R.layout.shoppingcart_coupon, false);
			mTypeHelperManager.addType(mViewTypeOfCoupon);

			mViewTypeOfConstCoupon = new ShoppingcartCouponBlockViewTypeHelper(getActivity(), R.layout.shoppingcart_coupon, true);
			mTypeHelperManager.addType(mViewTypeOfConstCoupon);

			mViewTypeOfAvailableSample = new ShoppingcartSampleBlockViewTypeHelper(getActivity(), R.layout.shoppingcart_available_sample);
			mTypeHelperManager.addType(mViewTypeOfAvailableSample);

			mViewTypeOfProbation = new ShoppingcartProbationViewTypeHelper(getActivity(), R.layout.shoppingcart_get_gifts);
			mTypeHelperManager.addType(mViewTypeOfProbation);

			mViewTypeOfBuyMore = new SampleItemViewTypeHelper(getActivity(), R.layout.shoppingcart_buy_more);
			mTypeHelperManager.addType(mViewTypeOfBuyMore);

			mViewTypeOfSummary = new ShoppingcartSummaryBlockViewTypeHelper(getActivity(), R.layout.shoppingcart_summary);
			mTypeHelperManager.addType(mViewTypeOfSummary);

			mViewTypeOfGuessYouWant = new ShoppingcartRecommendTypeHelper(getActivity(), R.layout.shoppingcart_recommend);
			mTypeHelperManager.addType(mViewTypeOfGuessYouWant);
		}

		return mTypeHelperManager;
	}

	private void initGridView() {
		mGrid = (GridView) mRootView.findViewById(R.id.gv_Favourite);
		// getGridData returns a new empty list, so nothing is shown until the first updateGridData
		// call.
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
	}

	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
		return data;
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsGoOrderFilling = false;
	}

	/**
	 * Maps an amount in hundredths of the currency unit to a price bucket label for statistics.
	 * Integer division truncates: 25999 gives 259, which falls into "200-300"; 9999 gives 99, the
	 * lowest bucket; 50000 gives 500, the top bucket. Negative amounts also land in the lowest
	 * bucket.
	 */
	public static String getMoneyValue(int iAmount) {
		int money = iAmount / 100;
		String value = "";

		if (money < 100) {
			value = "100以下";
		} else if (money >= 100 && money < 200) {
			value = "100-200";
		} else if (money >= 200 && money < 300) {
			value = "200-300";
		} else if (money >= 300 && money < 400) {
			value = "300-400";
		} else if (money >= 400 && money < 500) {
			value = "400-500";
		} else {
			value = "500以上";
		}
		return value;
	}

	public void goOrderFillingFragment(View view) {
		// Only a logged-in user reaches order filling; otherwise the login screen opens and
		// mIsGoOrderFilling stays false, so checkout can be tapped again afterwards.
		if(GlobalInfo.getInstance().getLoginStatus()) {
			mIsGoOrderFilling = true;
			OrderFillingFragment nextFragment = new OrderFillingFragment();
			// Reset on the static field before the new screen is pushed, so the order screen
			// starts without a created order number.
			OrderFillingFragment.mIsOrderNumberCreated = false;
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(), nextFragment);
		}else{
			UIHelper.goToLoginFragment(getActivity());
		}
	}

	public static ItemViewTypeHelperManager.ItemViewData getSampleData() {
		return mBlockDataOfSample;
	}

	private void initCompositeData() {
		mCompositeData.clear();
	}

	/**
	 * Drops every cart-derived block before a new cart reply is parsed, so rows from an earlier
	 * load cannot linger. Recommendations and mCompositeData itself are left alone.
	 */
	private void clearAllData() {
		mBlockDataOfProducts = null;
		mBlockDataOfCoupon = null;
		mBlockDataOfConstCoupon = null;
		mBlockDataOfSample = null;
		mBlockDataOfSummary = null;
		mBlockDataOfFailure = null;
		mBlockDataOfFailureBar = null;
		mBlockDataOfProbation = null;
		mBlockDataOfBuyTip = null;
		mBlockDataOfBuyTip2 = null;
		mBlockDataOfPCoupon = null;
	}

	/**
	 * Rebuilds the row list in display order: buy tip, products, failure bar, failed items,
	 * coupon, promotion coupon, sample, probation items, summary, recommendations. Null blocks are
	 * skipped, so an empty reply yields only what other requests have filled.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> updateCompositeData() {
		initCompositeData();

		if (mBlockDataOfBuyTip != null) {
			mCompositeData.add(mBlockDataOfBuyTip);
		}

		if (mBlockDataOfProducts != null) {
			mCompositeData.addAll(mBlockDataOfProducts);
		}

		if (mBlockDataOfFailureBar != null) {
			mCompositeData.add(mBlockDataOfFailureBar);
		}

		if (mBlockDataOfFailure != null) {
			mCompositeData.addAll(mBlockDataOfFailure);
		}

		if (mBlockDataOfCoupon != null) {
			mCompositeData.add(mBlockDataOfCoupon);
		}

		if (mBlockDataOfPCoupon != null) {
			mCompositeData.add(mBlockDataOfPCoupon);
		}

		if (mBlockDataOfSample != null) {
			mCompositeData.add(mBlockDataOfSample);
			// Recorded right after adding the sample block, so it equals that block's index plus
			// one; GoOrderFillingOnClickListener scrolls back by one to land on it.
			mPosition =mCompositeData.size() ;
		}

		if (mBlockDataOfProbation != null) {
			mCompositeData.addAll(mBlockDataOfProbation);
		}

		if (mBlockDataOfSummary != null) {
			mCompositeData.add(mBlockDataOfSummary);
		}

		if (mBlockDataOfRecommed != null) {
			mCompositeData.add(mBlockDataOfRecommed);
		}

		return mCompositeData;
	}

	private void updateGridData() {
		// The adapter receives the same list instance each time, and notifyDataSetChanged makes
		// the grid redraw from it.
		updateCompositeData();
		mGridAdapter.setListData(mCompositeData);
		mGridAdapter.notifyDataSetChanged();
	}

	private void updateCoupon() {
		if (mBlockDataOfCoupon != null) {
			mCompositeData.add(mBlockDataOfCoupon);
		}
		if (mBlockDataOfConstCoupon != null) {
			mCompositeData.add(mBlockDataOfConstCoupon);
		}
	}

	private void clearCoupon() {
		mBlockDataOfCoupon = null;
		mBlockDataOfConstCoupon = null;
	}

	/**
	 * Needs mBlockDataOfProducts to be non-null, which updateShopcartData guarantees before
	 * calling here. Only selected products are sent, each as skuId and buyNum decimal strings;
	 * Locale.US keeps the digits ASCII whatever the device locale.
	 */
	private void loadCouponInfo() {
		String urlParam = "promotion/taskCalculation";
		JSONObject object = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < mBlockDataOfProducts.size(); i++) {
				ShoppingcartGridItemViewTypeHelper.ShopcartProductItem product = 
						(ShoppingcartGridItemViewTypeHelper.ShopcartProductItem)mBlockDataOfProducts.get(i);
				if (product.mIsSelected == true) {
					JSONObject skuAndNum = new JSONObject();
					skuAndNum.put("skuId", String.format(Locale.US, "%d", product.mSkuId));
					skuAndNum.put("buyNum", String.format(Locale.US, "%d", product.mNumber));
					array.put(skuAndNum);
				}
			}
			// The items array is stored as its serialized text, not as a nested array: two
			// selected products give a string like [{"skuId":"12","buyNum":"3"},{...}]. A JSON
			// error is swallowed and the request is still posted with whatever was built.
			object.put("items", array.toString());
		} catch (Exception ex) {

		}

		PostRequestHelper.postJsonInfo(Request.Method.POST, urlParam, new CouponInfoReaderListener(), object, new LoadCouponRequestErrorListener(getActivity()));
	}

	/**
	 * id, name, denomination, startTime and endTime are required; if any is missing or of the
	 * wrong type the exception is caught and null is returned. The optional fields are set only
	 * when present and not JSON null, otherwise they keep the CouponItemData defaults.
	 */
	public static ShoppingcartCouponBlockViewTypeHelper.CouponItemData fillCouponInfo(JSONObject jsonCoupon) {
		ShoppingcartCouponBlockViewTypeHelper.CouponItemData data = null;
		try {
			data = new ShoppingcartCouponBlockViewTypeHelper.CouponItemData();
			data.mId = jsonCoupon.getLong("id");
			data.mBrief = jsonCoupon.getString("name");
			data.mWorth = jsonCoupon.getInt("denomination");
			data.mStartTime = jsonCoupon.getLong("startTime");
			data.mEndTime = jsonCoupon.getLong("endTime");
			if (jsonCoupon.isNull("specification") == false) {
				data.mSpecification = jsonCoupon.getString("specification");
			}
			if (jsonCoupon.isNull("conditionDesc") == false) {
				data.mConditionDesc = jsonCoupon.getString("conditionDesc");
			}
			if (jsonCoupon.isNull("subTypeDesc") == false) {
				data.mSubTypeDesc = jsonCoupon.getString("subTypeDesc");
			}
			if(jsonCoupon.isNull("limitCount") == false){
				data.mLimitCount = jsonCoupon.getInt("limitCount");
			}
			data.mIsConstCoupon = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Reads id and the time range from the outer object but name, denomination and the optional
	 * texts from its nested "coupon" object. A missing "coupon" object or required field makes it
	 * return null.
	 */
	public static ShoppingcartCouponBlockViewTypeHelper.CouponItemData fillAvailableCouponInfo(JSONObject jsonCoupon) {
		ShoppingcartCouponBlockViewTypeHelper.CouponItemData data = null;
		try {
			JSONObject JSCoupon = jsonCoupon.getJSONObject("coupon");
			data = new ShoppingcartCouponBlockViewTypeHelper.CouponItemData();
			data.mId = jsonCoupon.getLong("id");
			data.mBrief = JSCoupon.getString("name");
			data.mWorth = JSCoupon.getInt("denomination");
			data.mStartTime = jsonCoupon.getLong("startTime");
			data.mEndTime = jsonCoupon.getLong("endTime");
			if(JSCoupon.isNull("specification") == false) {
				data.mSpecification = JSCoupon.getString("specification");
			}
			if(JSCoupon.isNull("conditionDesc") == false) {
				data.mConditionDesc = JSCoupon.getString("conditionDesc");
			}
			if(JSCoupon.isNull("subTypeDesc") == false) {
				data.mSubTypeDesc = JSCoupon.getString("subTypeDesc");
			}
			data.mIsConstCoupon = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			data = null;
		}
		return data;
	}
	
	/**
	 * Parses "availableCoupons", marks each coupon selected and passes the list to
	 * CouponTypeHelper.updateItemData. Coupons that fail to parse are skipped; if the array itself
	 * is missing, the helper receives an empty list.
	 */
	private int updateCouponInfo(JSONObject jsonData) {
		ShoppingcartCouponBlockViewTypeHelper.CouponBlockInfo couponBlock =
				new ShoppingcartCouponBlockViewTypeHelper.CouponBlockInfo();
		couponBlock.mItemViewTypeHelper = mViewTypeOfConstCoupon;
		List<ItemViewTypeHelperManager.ItemViewData> mCouponList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try {
			Debuger.printfLog("========= updateCouponInfo =========");
			JSONArray array = jsonData.getJSONArray("availableCoupons");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ShoppingcartCouponBlockViewTypeHelper.CouponItemData coupon = fillAvailableCouponInfo(item);
				if (coupon != null) {
					coupon.mIsSelected = true;
					couponBlock.mCouponList.add(coupon);
					coupon.setItemViewType(CouponTypeHelper.getViewTypeHelper());
					mCouponList.add(coupon);
					Debuger.printfLog(coupon.mBrief);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		CouponTypeHelper.updateItemData(mCouponList);
		if (couponBlock.mCouponList.size() == 0) {
		}
		return 0;
	}
	
	/**
	 * Parses "promotionCoupons" with fillCouponInfo and stores the block in mBlockDataOfPCoupon
	 * only when at least one coupon parsed, so an empty reply leaves the row out after
	 * clearAllData.
	 */
	private int updatePromotionCouponInfo(JSONObject jsonData) {
		ShoppingcartCouponBlockViewTypeHelper.CouponBlockInfo couponBlock =
				new ShoppingcartCouponBlockViewTypeHelper.CouponBlockInfo();
		couponBlock.mItemViewTypeHelper = mViewTypeOfConstCoupon;
		List<ItemViewTypeHelperManager.ItemViewData> mCouponList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try {
			Debuger.printfLog("========= updateCouponInfo =========");
			JSONArray array = jsonData.getJSONArray("promotionCoupons");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ShoppingcartCouponBlockViewTypeHelper.CouponItemData coupon = fillCouponInfo(item);
				if (coupon != null) {
					coupon.mIsSelected = true;
					couponBlock.mCouponList.add(coupon);
					coupon.setItemViewType(CouponTypeHelper.getViewTypeHelper());
					mCouponList.add(coupon);
					Debuger.printfLog(coupon.mBrief);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (couponBlock.mCouponList.size() == 0) {

		}else {
			mBlockDataOfPCoupon = couponBlock;
		}

		return 0;
	}

	/**
	 * Besides coupons, stores "activityFee" in the static ShopcartProductItem.mAmount, the total
	 * shown by updatePurchaseBar and reported at checkout; CouponInfoReaderListener calls this
	 * before updatePurchaseBar for that reason.
	 */
	private int updateConstCouponInfo(JSONObject jsonData) {
		ShoppingcartCouponBlockViewTypeHelper.CouponBlockInfo couponBlock =
				new ShoppingcartCouponBlockViewTypeHelper.CouponBlockInfo();
		couponBlock.mItemViewTypeHelper = mViewTypeOfCoupon;
		List<ItemViewTypeHelperManager.ItemViewData> mCouponList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try {
			Debuger.printfLog("========= mBlockDataOfConstCoupon =========");
			ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mAmount = jsonData.getInt("activityFee");
			Debuger.printfLog(String.format("total amuout: %d", ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mAmount));
			JSONArray array = jsonData.getJSONArray("unreceiveCoupons");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// The server's "receive" flag becomes mIsSelected, so already received coupons
				// show as selected and the rest as fetchable.
				boolean isFetched = item.getBoolean("receive");
				ShoppingcartCouponBlockViewTypeHelper.CouponItemData coupon = fillCouponInfo(item.getJSONObject("coupon"));
				if (coupon != null) {
					coupon.mIsSelected = isFetched;
					couponBlock.mCouponList.add(coupon);
					coupon.setItemViewType(CouponTypeHelper.getViewTypeHelper());
					mCouponList.add(coupon);
					Debuger.printfLog(coupon.mBrief);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		CouponTypeHelper.updateItemData2(mCouponList);

		if (couponBlock.mCouponList.size() == 0) {
		}

		return 0;
	}

	/**
	 * The summary row is kept only when postage is free or "actSave" has at least one entry. If
	 * "postageFree" is missing, the exception skips "actSave" too and the row is not shown.
	 */
	private int updateSummaryBlockInfo(JSONObject jsonData) {
		ShoppingcartSummaryBlockViewTypeHelper.SummaryBlockInfo summaryBlock =
				new ShoppingcartSummaryBlockViewTypeHelper.SummaryBlockInfo();
		summaryBlock.mItemViewTypeHelper = mViewTypeOfSummary;

		boolean showThisBlock = false;

		try {
			Debuger.printfLog("========= updateSummaryBlockInfo =========");
			summaryBlock.mIsPostageFree = jsonData.getBoolean("postageFree");
			showThisBlock = summaryBlock.mIsPostageFree;
			Debuger.printfLog(String.format("postage free = %s", summaryBlock.mIsPostageFree == true ? "true" : "false"));
			if (jsonData.isNull("actSave") == false) {
				JSONObject activity = jsonData.getJSONObject("actSave");
				Iterator<String> iterator = activity.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					int amount = activity.getInt(key);
					// Each "actSave" key is followed by its formatted amount, so a key with 500
					// becomes the key text plus 500 in Utility's money format.
					String text = key + Utility.getInstance().getMoneyFormatText(amount);
					summaryBlock.mActivities.add(text);
					showThisBlock = true;
					Debuger.printfLog(text);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (showThisBlock) {
			mBlockDataOfSummary = summaryBlock;
		}
		return 0;
	}

	/**
	 * Reads the sample offer from "presents": "limit" is the maximum number of samples and "info"
	 * lists them. The probation helper receives the list and limit, and the block is stored and
	 * the grid refreshed only when the list is non-empty.
	 */
	private int updateSampleInfo(JSONObject jsonData) {

		ShoppingcartSampleBlockViewTypeHelper.AvailableSampleData sampleBlockData =
				new ShoppingcartSampleBlockViewTypeHelper.AvailableSampleData();

		List<ItemViewTypeHelperManager.ItemViewData> sampleList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

		try {
			Debuger.printfLog("========= updateSampleInfo =========");
			
			JSONObject present = jsonData.getJSONObject("presents");
			sampleBlockData.mItemViewTypeHelper = mViewTypeOfAvailableSample;
			sampleBlockData.mMaxSampleNumber = present.getInt("limit");

			JSONArray array = present.getJSONArray("info");
			for(int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ShoppingcartAvailableSample.SampleItem sample = new ShoppingcartAvailableSample.SampleItem();
				sample.mItemViewTypeHelper = mViewTypeOfProbation;
				sample.mProductId = item.getInt("productId");
				sample.mSampleId = item.getLong("id");
				sample.mBrief = item.getString("name");
				sample.mImageUrl = item.getString("img");
				// Both mSampleId and mSkuId come from the same "id" field, read once as long and
				// once as int.
				sample.mSkuId = item.getInt("id");
				sample.mPrice = item.getInt("price");

				Debuger.printfLog(sample.mBrief);
				sampleList.add(sample);
			}

			mViewTypeOfProbation.updateItemData(sampleList,sampleBlockData.mMaxSampleNumber);

			sampleBlockData.mSampleList = sampleList;
		} catch (Exception ex) {
			ex.printStackTrace();
		}


		if (sampleBlockData.mSampleList.size() != 0) {
			mBlockDataOfSample = sampleBlockData;
			mBlockDataOfProbation = sampleList;
			updateGridData();
		}

		return 0;
	}

	/**
	 * Builds a map from SKU id text to its promotion texts out of
	 * cartItemsActivity.joinedActivity. A missing object leaves the map empty, and keys parsed
	 * before a failure remain in it.
	 */
	private Map<String, List<String>> updatePromotionInfo(JSONObject jsonData) {
		Map<String, List<String>> mapOfSkuPromotion = new HashMap<String, List<String>>();

		try {
			Debuger.printfLog("========= updatePromotionInfo =========");
			JSONObject jsonObj = jsonData.getJSONObject("cartItemsActivity").getJSONObject("joinedActivity");
			Iterator<String> iterator = jsonObj.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Debuger.printfLog(String.format("key = %s", key));

				List<String> valueList = new ArrayList<String>();
				JSONArray array = jsonObj.getJSONArray(key);
				for (int i = 0; i < array.length(); i++) {
					String promotionText = array.getString(i);
					valueList.add(promotionText);
					Debuger.printfLog(promotionText);
				}

				mapOfSkuPromotion.put(key, valueList);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return mapOfSkuPromotion;
	}

	/**
	 * Returns null when any required field is missing; optional fields keep their defaults. The
	 * unit price goes to mOriginPrice and "skuActivityFee" to mPrice, and the SKU id and stock
	 * come from the nested "sku" object.
	 */
	public static ShoppingcartGridItemViewTypeHelper.ShopcartProductItem fillProductItemData(JSONObject item) {
		try {
			ShoppingcartGridItemViewTypeHelper.ShopcartProductItem product = new ShoppingcartGridItemViewTypeHelper.ShopcartProductItem();
			product.mProductId = item.getInt("productId");
			if (item.isNull("id") == false) {
				product.mIdInCart = item.getInt("id");
			}
			product.mImageUrl = item.getString("productImgUrl");
			product.mBrief = item.getString("productName");
			product.mNumber = item.getInt("buyNum");
			product.mProperties = item.getString("skuDesc");

			product.mPrice = item.getInt("skuActivityFee");
			product.mOriginPrice = item.getInt("unitPrice");
			JSONObject jsonSku = item.getJSONObject("sku");
			product.mSkuId = jsonSku.getInt("id");
			if (jsonSku.isNull("storageNums") == false) {
				product.mStorageNums = jsonSku.getInt("storageNums");
			}
			if (item.isNull("selected") == false) {
				product.mIsSelected = item.getBoolean("selected");
			}
			product.mIsLiveShow = item.getBoolean("liveShow");
			if (jsonSku.isNull("storageNums") == false) {
				product.mStorageNums = jsonSku.getInt("storageNums");
			}

			if (item.isNull("effectiveStatus") == false) {
				product.mEffectiveStatus = item.getInt("effectiveStatus");
			}

			Debuger.printfLog(String.format("%s, selected status = %s", product.mBrief, product.mIsSelected == true ? "true" : "false"));
			return product;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	private int updateShopcartData(JSONObject jsonData) {
		// Assigned before parsing so loadCouponInfo and updatePurchaseBar receive a list, empty if
		// parsing fails early, instead of null.
		mBlockDataOfProducts = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

		try {
			Debuger.printfLog("========= get shopcart item =========");
			Map<String, List<String>> mapOfPromotion = updatePromotionInfo(jsonData);

			JSONObject jsonObj = jsonData.getJSONObject("cart");
			ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mCartId = jsonObj.getInt("id");
			// Stored statically because disabledItems, called below, builds failed item image URLs
			// from this domain.
			ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain = jsonData.getString("domain.product.img");
			JSONArray array = jsonObj.getJSONArray("cartItems");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);

				ShoppingcartGridItemViewTypeHelper.ShopcartProductItem product = fillProductItemData(item);
				if (product != null) {
					// Flags items whose buy count exceeds stock, for example 3 bought with 2 in
					// storage.
					if(product.mNumber > product.mStorageNums){
						product.isSkuLimit = true;
					}
					product.mItemViewTypeHelper = mViewTypeOfProduct;

					// Formatted the same way as the promotion map keys; SKUs without an entry get
					// a null promotion list.
					String keyOfSkuId = String.format(Locale.US, "%d", product.mSkuId);
					product.mPromotionTextList = mapOfPromotion.get(keyOfSkuId);

					mBlockDataOfProducts.add(product);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Order matters: failed items need the image domain set above, the coupon request is sent
		// asynchronously, the purchase bar is drawn with the mAmount left from the previous coupon
		// reply, and the grid shows products right away.
		disabledItems(jsonData);
		loadCouponInfo();
		updatePurchaseBar();
		updateGridData();

		return 0;
	}

	/**
	 * Builds the buy-more tip only when "activityString", "activityLimit" and "activityAccomplish"
	 * are all present and non-null; otherwise both tip blocks are cleared.
	 */
	private void updateActivity(JSONObject jsonData) {
		String activityLimit = null;
		String activityAccomplish = null;
		try {
			StringBuilder accomplish = new StringBuilder();
			StringBuilder limit = new StringBuilder();
			if (jsonData.isNull("activityLimit") == false) {
				activityLimit = jsonData.getString("activityLimit");
			}
			if (jsonData.isNull("activityAccomplish") == false) {
				activityAccomplish = jsonData.getString("activityAccomplish");
			}
			if (jsonData.isNull("activityString") == false && activityLimit != null && activityAccomplish != null) {
				ShoppingcartBuyTipViewTypeHelper.BuyMoreTipData data = new ShoppingcartBuyTipViewTypeHelper.BuyMoreTipData();
				ShoppingcartBuyTipViewTypeHelper.BuyMoreTipData data2 = new ShoppingcartBuyTipViewTypeHelper.BuyMoreTipData();

				String openFont = "<font color='#20C8D3' >";
				String closeFont = "</font>";

				accomplish.append(openFont).append(activityAccomplish).append(closeFont);
				limit.append(openFont).append(activityLimit).append(closeFont);

				String activityString = jsonData.getString("activityString");
				// The limit text, wrapped in a font tag with a fixed color, replaces the
				// "#activityLimit#" placeholder, and "#activityAccomplish#" is removed. For "Add
				// #activityLimit# more" with limit "50", the result is "Add <font ...>50</font>
				// more".
				activityString = activityString.replace("#activityLimit#", limit.toString());
				activityString = activityString.replace("#activityAccomplish#", "");

				data.activityAccomplish = accomplish.toString();
				data.activityLimit = activityString;

				data2.activityAccomplish = accomplish.toString();
				data2.activityLimit = activityString;

				if(jsonData.isNull("activityPic") == false){
					data.activityPic =jsonData.getString("activityPic");
					data2.activityPic =jsonData.getString("activityPic");
				}

				data.setItemViewType(mViewTypeOfBuyTip);
				// The second copy carries the same texts and picture but has TitleType false.
				data2.TitleType = false;
				data2.setItemViewType(mViewTypeOfBuyTip);

				mBlockDataOfBuyTip = data;
				mBlockDataOfBuyTip2 = data2;

			} else {
				mBlockDataOfBuyTip = null;
				mBlockDataOfBuyTip2 = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadRecommedInfo() {

		String urlParam = "cart/recommend";
		JSONObject object = new JSONObject();

		// A GET with an empty body; failures go to the same error listener class used for the
		// coupon request.
		PostRequestHelper.postJsonInfo(Request.Method.GET, urlParam, new RecommedInfoReaderListener(), object, new LoadCouponRequestErrorListener(getActivity()));
	}

	/**
	 * Replaces the recommendation block only after every item parses, because mBlockDataOfRecommed
	 * is assigned after the loop and any JSONException skips it. Each call creates a fresh item
	 * view helper for the recommended items.
	 */
	private void updateRecommedData(JSONObject jsonData) {
		ShoppingcartRecommendTypeHelper.ShoppingcartRecommendData RecommendData =
				new ShoppingcartRecommendTypeHelper.ShoppingcartRecommendData();

		ShoppingcartRecommendItemTypeHelper viewTypeOfRecommendItem = new ShoppingcartRecommendItemTypeHelper(
				mRootView.getContext(), R.layout.shoppingcart_recommend_item);
		try {
			JSONArray array = jsonData.getJSONArray("recommendProducts");
			ShoppingcartRecommendTypeHelper.ShoppingcartRecommendData.Domain = jsonData.getString("domain.product.img");
			for (int i = 0; i < array.length(); i++) {

				JSONObject item = array.getJSONObject(i);
				ShoppingcartRecommendItemTypeHelper.RecommendItemData data = new ShoppingcartRecommendItemTypeHelper.RecommendItemData();

				data.price = item.getInt("price");
				data.vmeiPrice = item.getInt("vmeiPrice");
				data.marketPrice = item.getInt("marketPrice");
				data.name = item.getString("name");
				data.activityEndTime = item.getString("activityEndTime");
				JSONArray pictureUrls = item.getJSONArray("pictureUrlList");
				// Only the first picture URL is kept; an empty "pictureUrlList" throws and
				// abandons the whole block.
				data.pictureUrl = pictureUrls.getString(0);
				data.productId = item.getInt("id");
				if (item.isNull("sellCurrency") == false) {
					JSONObject sellobject = item.getJSONObject("sellCurrency");
					data.fromCurrencySign = sellobject.getString("fromCurrencySign");
					data.toCurrencySign = sellobject.getString("toCurrencySign");
					data.fromCurrencyFlagUrl = sellobject.getString("fromCurrencyFlagUrl");
					// isFromData marks items that carry currency sign and flag details from
					// "sellCurrency".
					data.isFromData = true;
				}
				if (item.isNull("liveShow") == false)
					data.liveShow = item.getBoolean("liveShow");
				data.setItemViewType(viewTypeOfRecommendItem);
				RecommendData.data.add(data);
			}
			RecommendData.setItemViewType(mViewTypeOfGuessYouWant);
			mBlockDataOfRecommed = RecommendData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the failed item rows from "disabledItems". Items with effectiveStatus 2 get the first
	 * "none" text and all other statuses the second. The image URL joins the static image domain
	 * and the item path with "/".
	 */
	private void disabledItems(JSONObject jsonData) {
		List<ItemViewTypeHelperManager.ItemViewData> DataOfFailure =
				new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

		String none1 = GlobalInfo.getInstance().getApplicationContext().getString(R.string.shoppingcart_product_none1);
		String none2 = GlobalInfo.getInstance().getApplicationContext().getString(R.string.shoppingcart_product_none2);
		try {
			JSONArray array = jsonData.getJSONArray("disabledItems");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ShoppingFailureItemViewTypeHelper.FailureProductItemData data = new ShoppingFailureItemViewTypeHelper.FailureProductItemData();
				data.name = item.getString("productName");
				data.price = item.getInt("subtotal");
				data.skuType = item.getString("skuDesc");
				data.imageUrl = ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain +
						"/" + item.getString("productImgUrl");
				data.effectiveStatus = item.getInt("effectiveStatus");
				if (data.effectiveStatus == 2) {
					data.failureDesc = none1;
				} else {
					data.failureDesc = none2;
				}
				data.canOpera = true;
				data.productId = item.getInt("productId");
				data.liveShow = item.getBoolean("liveShow");
				data.id = item.getInt("id");
				data.setItemViewType(mViewTypeOfFail);
				if (item.isNull("productEffectValue") == false) {
					data.productEffectValue = item.getString("productEffectValue");
				}
				data.brandName = item.getString("brandName");
				DataOfFailure.add(data);

			}
			// Set only when the whole array parsed, so a JSON error keeps the block cleared by
			// clearAllData.
			mBlockDataOfFailure = DataOfFailure;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The failure bar heading row is added only when at least one failed item was collected.
		if (DataOfFailure.size() > 0) {
			SampleItemViewTypeHelper.SampleItemInfo failureBar = new
					SampleItemViewTypeHelper.SampleItemInfo();
			failureBar.mItemViewTypeHelper = mViewTypeOfFailbar;
			mBlockDataOfFailureBar = failureBar;
		}
	}

	/**
	 * Derives the checkout count and the all-selected state from the product list. An empty list
	 * leaves isSelectedAll true and the count 0. For products selected with 2 and 1 pieces plus
	 * one unselected, the count is 3 and the icon shows "not all selected".
	 */
	private void updatePurchaseBar() {
		boolean isSelectedAll = true;
		int totalPackage = 0;
		for (int i = 0; i < mBlockDataOfProducts.size(); i++) {
			ShoppingcartGridItemViewTypeHelper.ShopcartProductItem product = 
					(ShoppingcartGridItemViewTypeHelper.ShopcartProductItem)mBlockDataOfProducts.get(i);
			if (product.mIsSelected == false) {
				isSelectedAll = false;
			} else {
				totalPackage = totalPackage + product.mNumber;
			}
		}

		mTotalPackage = totalPackage;
		String text = getActivity().getString(R.string.shoppingcart_checkout);
		text = String.format(text, totalPackage);
		mCheckoutButton.setText(text);
		// The price text comes from the static mAmount set by the coupon reply, not from a sum of
		// product prices.
		text = Utility.getInstance().getMoneyFormatText(getActivity(), ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mAmount);
		mTotalPriceView.setText(text);

		int status = (isSelectedAll == true) ? R.drawable.yuan_xuanze_3x : R.drawable.yuan_weixuan_3x;
		mStatusOfProductSelected.setImageResource(status);

		// Read back by AllSelectOnClickListener to decide whether the next request selects or
		// deselects all.
		mStatusOfProductSelected.setTag(isSelectedAll);
	}

	public static class ShoppingcartReaderListener extends InfoReaderListener {
		public ShoppingcartReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) {
			int status = 1;

			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("ShoppingcartReaderListener::updateUIInfo");

			ShoppingcartFragment fragment = (ShoppingcartFragment) ShoppingcartDataCache.getInstance().getFragment();
			if (fragment != null) {
				fragment.clearAllData();
				BaseCommDataParser commonParser = (BaseCommDataParser) parser;
				if (commonParser.isSuccessed() == false) {
					status = 2;
				}else {

					try {
						JSONObject jsonData = commonParser.getJsonData();
						fragment.updateShopcartData(jsonData);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					status = 0;
				}
			}

			return status;
		}
	}

	public static class ShopcartResponseErrorListener extends BaseCommDataParser.ParserErrorListener {

		public ShopcartResponseErrorListener(Context cont) {
			super();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Context context = GlobalInfo.getInstance().getContext();
			String msg = error.getMessage();

			// the shopping cart is empty
			if(CommStatus.NOT_FOUND == mErrorCode){
				context.getString(R.string.shoppingcart_empty);
				BaseFragment fragment = ShoppingcartDataCache.getInstance().getFragment();
				if(fragment != null) {
					FragmentSwitcher.getInstance().initFragment(fragment.getActivity(), new ShoppingcartEmptyFragment());
				}
			}else{
				Debuger.printfError(String.format("%s, detail: %s,", "VolleyResponseErrorListener Error!!", msg));
				error.printStackTrace();
				if (msg == null || msg.length() <= 0) {
					msg = "请求失败！";
				}
				new AlertDialog.Builder(context)
						.setTitle(GlobalInfo.getInstance().getAppName())
						.setMessage(msg)
						.setPositiveButton("确定", null).show();
			}
		}
	}

	public static class ClearShoppingFailureData implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ShoppingcartFragment fragment = (ShoppingcartFragment) ShoppingcartDataCache.getInstance().getFragment();
			if (fragment.mBlockDataOfFailure != null) {
				StringBuilder str = new StringBuilder();
				int count = fragment.mBlockDataOfFailure.size();
				for (int i = 0; i < count; i++) {
					ShoppingFailureItemViewTypeHelper.FailureProductItemData data = 
							(ShoppingFailureItemViewTypeHelper.FailureProductItemData)
							fragment.mBlockDataOfFailure.get(i);
					str.append(data.id).append(",");
				}

				JSONObject object = new JSONObject();
				try{
					object.put("tradeItemIds", str.toString());
				}catch(JSONException ex){
					ex.printStackTrace();
				}
				PostRequestHelper.postJsonInfo(Request.Method.POST, "cart/item/deleteByIds", new ClearInfoReaderListener(), object);

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
				reportData.appendParam("EventClick", "购物车-清除失效商品");
				StatisticsDataHelper.getInstance().report(reportData);
			}

		}
	}

	public static class ClearInfoReaderListener implements Response.Listener<JSONObject> {

		public ClearInfoReaderListener() {
		}

		@Override
		public void onResponse(JSONObject response) {
			Debuger.printfLog("CouponInfoReaderListener::onResponse");
			ShoppingcartFragment fragment = (ShoppingcartFragment) ShoppingcartDataCache.getInstance().getFragment();
			if (fragment != null) {
				BaseCommDataParser baseParser = new BaseCommDataParser();
				if (baseParser.parse(response) != 0) {
					baseParser.getErrorCode();
					InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
				} else {
					try {
						fragment.mIsGoOrderFilling = false;
						ShoppingcartDataCache dataCache = ShoppingcartDataCache.getInstance();
						dataCache.forceReload();
						dataCache.updateUIInfo(fragment.getActivity(), new LoadingDataView(fragment.getActivity(),LoadingDataView.DIALOG));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public static class RecommedInfoReaderListener implements Response.Listener<JSONObject> {

		public RecommedInfoReaderListener() {
		}

		@Override
		public void onResponse(JSONObject response) {
			Debuger.printfLog("CouponInfoReaderListener::onResponse");
			ShoppingcartFragment fragment = (ShoppingcartFragment) ShoppingcartDataCache.getInstance().getFragment();
			if (fragment != null) {
				BaseCommDataParser baseParser = new BaseCommDataParser();
				if (baseParser.parse(response) != 0) {
					baseParser.getErrorCode();
					InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
				} else {
					try {
						JSONObject jsonObject = response.getJSONObject("data");
						fragment.updateRecommedData(jsonObject);
						fragment.updateGridData();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public static class CouponInfoReaderListener implements Response.Listener<JSONObject> {

		public CouponInfoReaderListener() {
		}

		@Override
		public void onResponse(JSONObject response) {
			Debuger.printfLog("CouponInfoReaderListener::onResponse");
			ShoppingcartFragment fragment = (ShoppingcartFragment) ShoppingcartDataCache.getInstance().getFragment();
			if (fragment != null) {
				BaseCommDataParser baseParser = new BaseCommDataParser();
				if (baseParser.parse(response) != 0) {
					baseParser.getErrorCode();
					InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
				} else {
					try {
						JSONObject jsonObject = response.getJSONObject("data");
						fragment.updateConstCouponInfo(jsonObject);
						fragment.updateCouponInfo(jsonObject);
						fragment.updatePromotionCouponInfo(jsonObject);
						fragment.updateSampleInfo(jsonObject);
						fragment.totalCouponCount = jsonObject.getInt("totalCouponCount");
						if(fragment.totalCouponCount > 0){
							// The badge shows the count as text, for example "3". When there are
							// none the button becomes INVISIBLE, keeping its space in the layout,
							// while the badge is GONE.
							fragment.text_notify_num.setText(""+fragment.totalCouponCount);
							fragment.text_notify_num.setVisibility(ViewGroup.VISIBLE);
							fragment.layout_couponbtn.setVisibility(ViewGroup.VISIBLE);
						}else{
							fragment.text_notify_num.setVisibility(ViewGroup.GONE);
							fragment.layout_couponbtn.setVisibility(ViewGroup.INVISIBLE);
						}
						fragment.updateSummaryBlockInfo(jsonObject);
						fragment.updatePurchaseBar();
						fragment.updateActivity(jsonObject);
						fragment.updateGridData();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

		}

	}

	public static class LoadCouponRequestErrorListener extends VolleyResponseErrorListener {
		public LoadCouponRequestErrorListener(Context cont) {
			super(cont);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Delegates to VolleyResponseErrorListener with the context given at construction.
			super.onErrorResponse(error);
		}
	}

	/**
	 * Marks the coupon received only when the server reports success. The adapter is
	 * redrawn in both cases.
	 */
	public static class FetchCouponResponseListener implements Response.Listener<JSONObject> {

		/**
		 * The coupon to mark received and the adapter to redraw; both come from the caller that
		 * posted the fetch request.
		 */
		private ShoppingcartCouponBlockViewTypeHelper.CouponItemData mCouponItemData = null;
		private VarietyTypeAdapter mBaseAdapter = null;

		public FetchCouponResponseListener(ShoppingcartCouponBlockViewTypeHelper.CouponItemData itemData, VarietyTypeAdapter typeAdapter) {
			mCouponItemData = itemData;
			mBaseAdapter = typeAdapter;
		}

		@Override
		public void onResponse(JSONObject response) {
			try {
				Debuger.printfLog(">>> FetchCouponResponseListener >>>");
				ShoppingcartFragment fragment = (ShoppingcartFragment) ShoppingcartDataCache.getInstance().getFragment();
				if (fragment != null) {
					BaseCommDataParser baseParser = new BaseCommDataParser();
					if (baseParser.parse(response) != 0) {
						baseParser.getErrorCode();
						InformationBox.getInstance().showBox(fragment.getActivity(), baseParser.getMessage());
						mBaseAdapter.notifyDataSetChanged();
					} else {
						mCouponItemData.mIsSelected = true;
						mBaseAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private class AllSelectOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			boolean isAllSelected = (Boolean) mStatusOfProductSelected.getTag();
			JSONObject object = new JSONObject();
			try {
				object.put("cartId", ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mCartId);
				object.put("pick", !isAllSelected);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			Debuger.printfLog(">>> AllSelectOnClickListener >>>");
			PostRequestHelper.postJsonInfo(Request.Method.POST, "cart/pickAll",
					new ShoppingcartGridItemViewTypeHelper.PickResponseListener(v.getContext()), object);

			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
			reportData.appendParam("EventClick", "购物车-全选商品");
			StatisticsDataHelper.getInstance().report(reportData);

		}
	}

	public class GoOrderFillingOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			if(mTotalPackage <= 0) {
				String text = view.getContext().getString(R.string.shoppingcart_no_products);
				InformationBox.getInstance().showBox(view.getContext(), text);
			}else if (mIsGoOrderFilling == false){
				Context con = getActivity();
				if(mBlockDataOfSample != null) {
					ShoppingcartSampleBlockViewTypeHelper.AvailableSampleData data =
							(ShoppingcartSampleBlockViewTypeHelper.AvailableSampleData) mBlockDataOfSample;
					if (data.mMaxSampleNumber > 0 && data.mCountFetched < data.mMaxSampleNumber) {
						mGrid.setSelection(mPosition - 1);
						new AlertDialog.Builder(con).setMessage(con.getString(R.string.shoppingcart_sample_alarm))
								.setTitle(con.getString(R.string.app_name))
								.setPositiveButton(con.getString(R.string.shoppingcart_sample_alarm_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												goOrderFillingFragment(view);

											}
										}).
								setNegativeButton(con.getString(R.string.shoppingcart_sample_alarm_cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).
								show();
					} else {
						goOrderFillingFragment(view);
					}
				}else{
					goOrderFillingFragment(view);
				}


				// Reported whenever checkout proceeds past the guards, whatever the dialog choice;
				// the settlement event carries the price bucket of the static total amount.
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
				reportData.appendParam("EventClick", "购物车-结算");
				StatisticsDataHelper.getInstance().report(reportData);

				StatisticsDataHelper.EventClickReportData settlementReportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart_Settlement");
				settlementReportData.appendParam("money", getMoneyValue(ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mAmount));
				StatisticsDataHelper.getInstance().report(settlementReportData);
			}
		}
	}
}
