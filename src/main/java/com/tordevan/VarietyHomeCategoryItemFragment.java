/*
 * Shows one category's products in a pull-to-refresh grid, loaded page by page from the
 * "index/promotion" endpoint. onCreateView reads the category id from the arguments, builds the
 * grid and its view-type helper, then creates the request object and fires the first load. Each
 * response passes through ProductUnderCategoryReaderListener, which checks the status and turns
 * the products into grid items. mIsLoadNew and mCurPage, shared between the load triggers and the
 * response handler, decide whether results replace or extend the grid. A network error only ends
 * the refresh spinner.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.refreashtabview.sliding.ScrollTabHolder;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VarietyHomeCategoryItemFragment extends BaseFragment implements ScrollTabHolder 
{
	/**
	 * The page number sent with the next request. It is 0 for the first load, becomes 1 once that
	 * load succeeds, and goes up by one after each successful pull.
	 */
	private int mCurPage = 0;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private VarietyTypeAdapter mAdapter;
	/**
	 * True means the next successful response replaces the grid's contents; false means it is
	 * appended.
	 */
	private boolean mIsLoadNew = true;
	private int mCategoryId;
	
	private VarietyHomeCategoryProductRequset mCategoryProductRequest = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProductItem = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	
	protected ScrollTabHolder scrollTabHolder;
	
	/**
	 * The id goes into the arguments, which the fragment manager keeps when it recreates the
	 * fragment.
	 */
	public static VarietyHomeCategoryItemFragment newInstance(int categoryId)
	{
		VarietyHomeCategoryItemFragment fragment = new VarietyHomeCategoryItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("categoryId", categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mCategoryId = getArguments().getInt("categoryId");
		View view = inflater.inflate(R.layout.fragment_variety_home_categiry_item,
				container, false);
		// Must come before the request is built, because initUI's call to
		// getItemViewTypeHelperManager sets mViewTypeOfProductItem; in the other order the request
		// would hold null.
		initUI(view);
		mCategoryProductRequest = new VarietyHomeCategoryProductRequset(mViewTypeOfProductItem, new ProductUnderCategoryReaderListener(), new VarietyHomeCategoryItemResponseErrorListener(this));
		mIsLoadNew = true;
		mCategoryProductRequest.loadData(mCurPage, mCategoryId,false);
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		// Resetting the page makes a recreated view start again from page 0.
		mCurPage = 0;
		VarietyHomeProductItemViewTypeHelper typeHelper = (VarietyHomeProductItemViewTypeHelper)mViewTypeOfProductItem;
		if(typeHelper != null)
		{
			// Stops the countdown before the helper is dropped. Clearing the manager makes the
			// next view build a fresh helper bound to its own grid.
			typeHelper.getCountDownTask().stop();
			mViewTypeOfProductItem = null;
			mTypeHelperManager = null;
		}
		super.onDestroyView();
	}
	
	private void initUI(View view)
	{
		mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.list_category);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A pull fetches the current page number and appends the results. For example,
				// after the first load mCurPage is 1, the pull requests page 1, and on success
				// mCurPage becomes 2.
				mIsLoadNew = false;
				mCategoryProductRequest.loadData(mCurPage,mCategoryId, true);
			}
		});
		mGridView = mPullToRefreshGridView.getRefreshableView();
		// getItemViewTypeHelperManager binds the countdown task to the grid, so mGridView must be
		// set first, as the line above does.
		mAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), new ArrayList<ItemViewTypeHelperManager.ItemViewData>());
		mGridView.setAdapter(mAdapter);
	}
	
	
	private class ProductUnderCategoryReaderListener implements Response.Listener<JSONObject>
	{
		public ProductUnderCategoryReaderListener(){}
		
		@Override
		public void onResponse(JSONObject response)
		{
			try
			{
				// Ends the spinner before parsing, so it also stops on an error status or an
				// exception.
				onRefreshComplete();
				BaseCommDataParser baseParser = new BaseCommDataParser();
				// A non-zero status shows the server's message and leaves the grid and mCurPage
				// unchanged.
				if (baseParser.parse(response) != 0)
				{
					InformationBox.getInstance().Toast(getActivity(),
							baseParser.getMessage());
					return;
				}
				
				final JSONObject jsonData = response.getJSONObject("data");
				updateCategoryProductsData(jsonData);
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	public static class VarietyHomeCategoryProductRequset
	{
		private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProductItem = null;
		private Response.Listener<JSONObject> mRequestListener = null;
		private VolleyResponseErrorListener mErrorListener = null;
		/**
		 * Sent as the "other" parameter. It is "NO" until a response sets it to "true" or "false".
		 */
		private String mOther = "NO";
		/**
		 * Replaced by the response's "rate"; it stays 1 if that field was never read.
		 */
		private float mExchangeRate = 1;
		
		public VarietyHomeCategoryProductRequset(ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeHelper, Response.Listener<JSONObject> requestListener, VolleyResponseErrorListener errorListener)
		{
			mViewTypeOfProductItem = viewTypeHelper;
			mRequestListener = requestListener;
			mErrorListener = errorListener;
		}
		
		public void loadData(int page,int categoryId, boolean isForcedRefresh)
		{
			// Locale.US keeps the digits ASCII. Page 0 and category 5 give
			// "index/promotion?page=0&menuId=5&other=NO".
			String urlParam = String.format(Locale.US, "index/promotion?page=%d&menuId=%d&other=%s",
					page, categoryId, mOther);
			PostRequestHelper.postJsonInfo(Method.GET, urlParam, mRequestListener, null, mErrorListener, true, isForcedRefresh);
		}
		
		public static VarietyHomeProductItemViewTypeHelper.CategoryProductInfo fillCategoryProductData(JSONObject item, float exchangeRate)
		{
			VarietyHomeProductItemViewTypeHelper.CategoryProductInfo product = null;
			try
			{
				product = new VarietyHomeProductItemViewTypeHelper.CategoryProductInfo();
				// Any required field from here to the discount that is missing or of the wrong
				// type jumps to the outer catch, and the method returns null.
				Integer productId = Integer.valueOf(item.getString("productId"));
				if (productId != null)
					product.mProductId = productId;
				
				product.mBrief = item.getString("productName");
				product.mImageUrl = item.getString("productPic");
				product.mPrice = item.getInt("activityPrice");
				product.mHKPrice = item.getInt("vmeiPrice");
				product.mOriginPrice = item.getInt("marketPrice");
				product.mSellCount = item.getInt("sellCount");
				product.mStockCount = item.getInt("storageNumber");
				
				product.mExchangeRate = exchangeRate;
				
				product.mIsGroupDiscount = item
						.getBoolean("existCategoryGroupActivity");
				
				try
				{
					// The currency blocks are optional; if either fails, its fields keep their
					// defaults. When sellCurrency is present, its exchangeRate overrides the
					// page-wide rate.
					product.mVMeiPrice = VarietyHomeFragment.updatePriceInfo(
							item.getJSONObject("sellCurrency"), true);
					product.mExchangeRate = (float) item.getJSONObject(
							"sellCurrency").getDouble("exchangeRate");
				} catch (Exception e)
				{

				}
				try
				{
					product.mDesignatedShopPrice = VarietyHomeFragment.updatePriceInfo(
							item.getJSONObject("compareCurrency"), false);
				} catch (Exception e)
				{
				}

				// Nullable fields are read only when present and not JSON null.
				if (!item.isNull("endTime"))
					product.mEndTime = item.getLong("endTime");
				if (!item.isNull("startTime"))
					product.mStartTime = item.getLong("startTime");

				if (!item.isNull("activityTypeTag"))
					product.mActivityTag = item.getString("activityTypeTag");
				if (!item.isNull("hotSellTag"))
					product.mHotSellTag = item.getString("hotSellTag");

				product.mDiscount = (float) item.getDouble("discount");
				if (!item.isNull("discountDesc"))
					product.mDiscountText = item.getString("discountDesc");

			} catch (Exception e)
			{
				e.printStackTrace();
				product = null;
			}
			return product;
		}
		
		public int updateCategoryProductsData(JSONObject jsonData, List<ItemViewTypeHelperManager.ItemViewData> data)
		{
			Debuger.printfLog("=========== category products ===========");
			try
			{
				// 汇率
				mExchangeRate = (float) jsonData.getDouble("rate");

				// Static, so this image domain is shared by every CategoryProductInfo.
				VarietyHomeProductItemViewTypeHelper.CategoryProductInfo.mImageDomain = jsonData.getString("domain.product.img");
				
				boolean other = jsonData.getBoolean("other");
				mOther = other ? "true" : "false";
				
				JSONArray array = jsonData.getJSONArray("products");
				// Products that fail to parse are skipped. An exception in the top-level fields
				// stops the loop but keeps the items already added.
				for (int i = 0; i < array.length(); ++i)
				{
					JSONObject item = array.getJSONObject(i);
					VarietyHomeProductItemViewTypeHelper.CategoryProductInfo productItem = fillCategoryProductData(item, mExchangeRate);
					if (productItem == null)
						continue;
					productItem.mItemViewTypeHelper = mViewTypeOfProductItem;
					data.add(productItem);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// Returns 1 when the list ends up empty and 0 otherwise; the count includes whatever
			// the caller's list held before.
			return data.size()==0?1:0;
		}
	}
	
	private int updateCategoryProductsData(JSONObject jsonData)
	{
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		mCategoryProductRequest.updateCategoryProductsData(jsonData, data);
		
		// A new load clears the grid and sets the page to 1; a pull keeps the existing items and
		// moves to the next page.
		if (mIsLoadNew)
		{
			mAdapter.getListData().clear();
			mAdapter.notifyDataSetChanged();
			mCurPage = 1;
		} 
		else
		{
			mCurPage ++;
		}
		
		mAdapter.getListData().addAll(data);
		mAdapter.notifyDataSetChanged();
		
		return 0;
	}
	
	public static class VarietyHomeCategoryItemResponseErrorListener extends VolleyResponseErrorListener
	{
		private VarietyHomeCategoryItemFragment mFragment = null;
		
		public VarietyHomeCategoryItemResponseErrorListener(VarietyHomeCategoryItemFragment fragment)
		{
			super(null);
			mFragment = fragment;
		}
		
		@Override
		public void onErrorResponse(VolleyError error)
		{
			super.onErrorResponse(error);
			// On a network failure mCurPage and the data are unchanged, so the next pull asks for
			// the same page again.
			mFragment.onRefreshComplete();
		}
	}
	
	public GridView getGridView()
	{
		return mGridView;
	}
	
	private ItemViewTypeHelperManager getItemViewTypeHelperManager()
	{
		// Built once per view lifetime and reset to null in onDestroyView.
		if(mTypeHelperManager == null)
		{
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfProductItem = new VarietyHomeProductItemViewTypeHelper(getActivity(), R.layout.variety_home_product_item_new_price, this);
			mTypeHelperManager.addType(mViewTypeOfProductItem);
			((VarietyHomeProductItemViewTypeHelper)mViewTypeOfProductItem).getCountDownTask().setGridView(getGridView());
		}
		return mTypeHelperManager;
	}
	
	private void onRefreshComplete()
	{
		// The check is needed because the first load is not started by a pull, so the view may not
		// be refreshing.
		if (mPullToRefreshGridView != null && mPullToRefreshGridView.isRefreshing())
		{
			mPullToRefreshGridView.onRefreshComplete();
		}
	}

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder)
	{
		this.scrollTabHolder = scrollTabHolder;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition)
	{
	}

	@Override
	public void adjustScroll(int scrollHeight)
	{
	}

	@Override
	public void onHeaderScroll(boolean isRefreashing, int value,
			int pagePosition)
	{
	}
}
