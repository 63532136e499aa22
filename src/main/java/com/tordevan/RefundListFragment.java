/*
 * Shows the user's return and refund list in a one-column pull-to-refresh grid, filled page by
 * page from GET /backgoods. onCreateView builds the grid, registers the fragment in
 * RefundListDataCache so row click handlers can reach it, and requests page 1. onReload resets to
 * page 1 in replace mode and requests again. Each successful response goes through updateListdata,
 * which turns backItems into RefundDataItem rows, replaces or appends them in the adapter and
 * advances mCurPage. Both the success and error listeners end a running pull-to-refresh animation.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefundListFragment extends BaseFragment {

	private static final int PAGE_SIZE = 20;
	private boolean hasNext = true;
	/**
	 * The next page to request, counted from 1. It grows by one after each response that yields at
	 * least one row, and create and reload reset it to 1.
	 */
	private int mCurPage = 1;
	private GridView mGridView = null;
	private VarietyTypeAdapter mGridAdapter = null;
	ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfRefundProduct = null;
	ItemViewTypeHelperManager mTypeHelperManager = null;
	/**
	 * True only after a pull gesture. It makes the next parsed page append to the adapter instead
	 * of replacing its list; create and reload set it back to false.
	 */
	private boolean mIsLoadDataByPullRefresh = false;
	private PullToRefreshGridView mPullRefreshGridView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.fragment_refund_list, container, false);
		setRootView(v);

		// The grid and adapter must exist before loadData, because the response handler writes
		// into mGridAdapter.
		initUI();

		FooterBar.hideFooterBar(this.getActivity());
		// Registration lets RefundItemViewTypeHelper's detail handler find this fragment's
		// Activity.
		RefundListDataCache.getInstance().initWithFragment(this);
		
		//加载第一页数据
		mCurPage = 1;
		mIsLoadDataByPullRefresh = false;
		loadData();
		return v;
	}

	@Override
	protected void onReload() {
		mCurPage = 1;
		mIsLoadDataByPullRefresh = false;
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		handleBackFromLogin();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initUI() {
		initGridView();
	}

	/**
	 * Creates the manager and its single row type on the first call. Every parsed item is later
	 * given the same mViewTypeOfRefundProduct, so this must run before any response is handled.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();

			mViewTypeOfRefundProduct = new RefundItemViewTypeHelper(
					this.getActivity(), R.layout.refund_product_item);

			mTypeHelperManager.addType(mViewTypeOfRefundProduct);
		}
		return mTypeHelperManager;
	}

	private void initGridView() {
		
		mPullRefreshGridView = (PullToRefreshGridView) mRootView
				.findViewById(R.id.gv_content);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						Debuger.printfLog("================ pull to refresh ================");
						mIsLoadDataByPullRefresh = true; 
						loadData();

					}
				});
		// A fully transparent selector hides the default press highlight.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setNumColumns(1);
		mGridAdapter = new VarietyTypeAdapter(getActivity(),
				getItemViewTypeHelperManager(), getGridData());
		mGridView.setAdapter(mGridAdapter);
	}

	/**
	 * The loop bound is zero, so this returns an empty list and the grid starts blank until the
	 * first page arrives.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
		List<ItemViewTypeHelperManager.ItemViewData> lists = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		for (int i = 0; i < 0; i++) {
			TestImageListItemViewHelper.ProductItemInfo info = new TestImageListItemViewHelper.ProductItemInfo();
			info.mItemViewTypeHelper = mViewTypeOfRefundProduct;
			lists.add(info);
		}
		return lists;
	}
	
	/**
	 * 加载退货列表数据
	 */
	private void loadData() {

		// For page 1 this gives /backgoods?pageSize=20&page=1.
		String url = "/backgoods?pageSize=" + PAGE_SIZE + "&page="+mCurPage;
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, new RefundListReaderListener(),
				null,new ReadDataErrorListener(getActivity()));
	}
	/**
	 * 分析资源信息
	 */
	private int updateListdata(JSONObject jsonData) {
		List<ItemViewTypeHelperManager.ItemViewData> lists = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		// A missing or mistyped key in a row skips only that row. Rows parsed before it are still shown.
		try {
			// If backItems or domain.product.img is missing, the outer catch skips the whole page
			// and lists stays empty.
			JSONArray jsonArray = jsonData.getJSONArray("backItems");
			RefundItemViewTypeHelper.RefundDataItem.domainProductImg = jsonData.getString("domain.product.img");
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
				JSONObject JSItem = jsonArray.getJSONObject(i);
				RefundItemViewTypeHelper.RefundDataItem item = new RefundItemViewTypeHelper.RefundDataItem();
				item.orderItemId = JSItem.getInt("orderItemId");
				item.backNum = JSItem.getInt("backNum");
				item.backAmountString = JSItem.getString("backAmountString");
				item.backOrderNo = JSItem.getString("backOrderNo");
				item.updateDate = JSItem.getString("fupdateTime");
				item.afterSaleStatusAdminDesc = JSItem.getString("afterSaleStatusAdminDesc");
				item.backType = JSItem.getString("backType");
				item.productImgUrl = JSItem.getString("productImgUrl");
				item.productName = JSItem.getString("productName");
				item.skuDesc = JSItem.getString("skuDesc");
				item.backAmount = JSItem.getInt("backAmount");
				
				item.setItemViewType(mViewTypeOfRefundProduct);
				lists.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty page, such as one past the last, shows the no-more-data toast and leaves
		// mCurPage unchanged. A non-empty page 1 advances mCurPage to 2.
		if (lists.size() > 0) {
			if (mIsLoadDataByPullRefresh) {
				mGridAdapter.getListData().addAll(lists);
			} else {
				mGridAdapter.setListData(lists);
			}
			mGridAdapter.notifyDataSetChanged();
			mCurPage++;
		} else {
			InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));
		}
		
		// Always 0; the caller does not read it.
		return 0;
	}

	/*
	 * 添加地址点击处理
	 */
	public static class AddAddressOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			BaseFragment nextFragment = new AddAddressFragment();
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(
					view.getContext(), nextFragment);
		}
	}

	/*
	 * 退货列表数据读取监听器
	 */
	private class RefundListReaderListener implements
			Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			// 如果是下拉刷新，完成后执行 onRefreshComplete
			if (mPullRefreshGridView != null
					&& mPullRefreshGridView.isRefreshing()) {
				// The refresh animation ends before parsing, so it stops even when the response is
				// an error or parsing throws.
				mPullRefreshGridView.onRefreshComplete();
			}

			BaseCommDataParser baseParser = new BaseCommDataParser();
			int rc = baseParser.parse(response);
			// A non-zero parse result leaves the list unchanged and shows no message.
			if (rc == 0) {
				try {
					JSONObject jsonData = response.getJSONObject("data");
					updateListdata(jsonData);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Runs the base error handling, then ends a running pull-to-refresh so the indicator does not
	 * stay up after a failed request.
	 */
	private class ReadDataErrorListener extends VolleyResponseErrorListener{

		public ReadDataErrorListener(Context cont) {
			super(cont);
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			if (mPullRefreshGridView != null && 
				mPullRefreshGridView.isRefreshing()) {
				mPullRefreshGridView.onRefreshComplete();
			}
		}
	}
}
