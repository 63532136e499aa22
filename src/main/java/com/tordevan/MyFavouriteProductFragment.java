/*
 * Shows the user's favourite products in a pull-to-refresh grid, fetched page by page with GET
 * requests, and lets a long press remove one after a confirmation dialog. onCreateView registers
 * this fragment with MyFavouriteProductDataCache so that the static listeners can reach it, then
 * loads page 1 behind a loading dialog. Each pull sets isLoadData and requests the current
 * mCurPage, and the response appends to mFavorItemDatas. A long press stores mDeleteItem and opens
 * the dialog, confirming posts unCollect, and a successful reply removes that item from the list.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.ProductItemBaseViewTypeHelper.ProductInfoItemData;
import com.tordevan.StatisticsDataHelper.EventClickReportData;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase.OnRefreshListener;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavouriteProductFragment extends BaseFragment {

	private static final int PAGE_SIZE = 20;
	
	private PullToRefreshGridView mPullToRefreshGridView = null;
	private View mEmptyView;
	private GridView mGridView = null;
	
	private VarietyTypeAdapter mAdapter = null;
	/**
	 * Page number of the next request, starting at 1; it advances only when a response returns at
	 * least one product, so after a first load of 20 items a pull asks for page=2.
	 */
	private int mCurPage = 1;
	/**
	 * True while the pending request should append to the list; false means the response replaces
	 * it.
	 */
	private boolean isLoadData = false;
	/**
	 * Backing list handed to the adapter; deletions remove from this list and then notify the
	 * adapter.
	 */
	private List<ItemViewData> mFavorItemDatas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
	
	private FavouriteViewTypeHelper mViewTypeOfFavourite = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	
	/**
	 * Item chosen by the last long press; the confirm listener reads its productId for the
	 * unCollect body.
	 */
	private ProductInfoItemData mDeleteItem = null;
	//我的收藏
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_my_favourite_product, container,false);
		setRootView(root);
		
		initUI();
		
		MyFavouriteProductDataCache dataCache = MyFavouriteProductDataCache.getInstance();
		// Registers this instance so the static delete and long-press listeners can find it
		// through getFragment.
		dataCache.initWithFragment(this);
		
		InformationBox.getInstance().showLoadingDialog(getActivity());
		// Starts from the first page with isLoadData false, so the response replaces any existing
		// items.
		mCurPage = 1;
		requestFavorPost();
		return root;
	}

	private void initUI() {
		mEmptyView = mRootView.findViewById(R.id.layout_empty_tips);
		mPullToRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.list_favourite_product);
		mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Marks this request as a load-more, so its items are appended rather than
				// replacing the list.
				isLoadData = true;
				requestFavorPost();
			}
		});
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), new ArrayList<ItemViewData>());
		mGridView.setAdapter(mAdapter);
	}
	
	private ItemViewTypeHelperManager getItemViewTypeHelperManager(){
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			// Built once; extractFavouriteData tags every item with mViewTypeOfFavourite, so it
			// must exist before a response arrives, which initUI ensures by calling this before
			// requestFavorPost.
			mViewTypeOfFavourite = new FavouriteViewTypeHelper(getActivity(), R.layout.favourite_grid_item, FavouriteDataCache.getInstance());
			mTypeHelperManager.addType(mViewTypeOfFavourite);
		}
		return mTypeHelperManager;
	}
	
	private void requestFavorPost(){
		// For mCurPage 3 this yields "beauty/user/product/favourites?pageSize=20&page=3".
		String url = "beauty/user/product/favourites?pageSize="+PAGE_SIZE+"&page="+mCurPage;
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, new FavouriteReaderListener(), null, new ReadDataErrorListener(getActivity()));
	}
	
	private class ReadDataErrorListener extends VolleyResponseErrorListener{
		public ReadDataErrorListener(Context cont){
			super(cont);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			InformationBox.getInstance().dismissLoadingDialog();
			// Only a pull in progress needs completing; the initial load is covered by the loading
			// dialog dismissed above.
			if (mPullToRefreshGridView!=null && mPullToRefreshGridView.isRefreshing()) {
				mPullToRefreshGridView.onRefreshComplete();
			}
		}
	}
	
	public class FavouriteReaderListener implements Response.Listener<JSONObject>{
		public void onResponse(JSONObject response) {
			try {
				InformationBox.getInstance().dismissLoadingDialog();
				mPullToRefreshGridView.onRefreshComplete();
				
				BaseCommDataParser dataParser = new BaseCommDataParser();
				// A nonzero parse result counts as failure: a toast is shown and the list is left
				// as it was.
				if(dataParser.parse(response) != 0){
					InformationBox.getInstance().Toast(getActivity(), "获取数据失败");
				}
				else{
					List<ItemViewData> datas = extractFavouriteData(response.getJSONObject("data"), mViewTypeOfFavourite);
					// Non-empty page: append on a pull, replace on the first load, and advance the
					// page either way.
					if(datas.size() > 0){
						mCurPage++;
						if (isLoadData) {
							isLoadData = false;
							mFavorItemDatas.addAll(datas);
						}else{
							mFavorItemDatas.clear();
							mFavorItemDatas.addAll(datas);
						}
					}else if (isLoadData){
						InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));
					}else{
						// Empty first load clears the list so the empty view can appear.
						mFavorItemDatas.clear();
					}
					isLoadData = false;
					// The empty view is attached only after a successful reply, so it does not
					// flash during the first load.
					mPullToRefreshGridView.setEmptyView(mEmptyView);
					mAdapter.setListData(mFavorItemDatas);
					mAdapter.notifyDataSetChanged();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Every product must carry all six fields; a missing or mistyped one throws, and the catch
	 * returns only the items parsed before it, e.g. two of five if the third fails.
	 */
	static public List<ItemViewData> extractFavouriteData(JSONObject jsonData, ItemViewTypeHelper viewTypeHelper){
		List<ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try {
			JSONArray array = jsonData.getJSONArray("products");
			final int NUM = array.length();
			for (int i=0;i<NUM;i++) {
				JSONObject productItem = array.getJSONObject(i);
				
				ProductInfoItemData productData = new ProductInfoItemData();
				productData.mItemViewTypeHelper = viewTypeHelper;
				
				productData.mProductId = productItem.getInt("productId");
				productData.mImageUrl = productItem.getString("productMainPicture");
				productData.mBrief = productItem.getString("productName");
				productData.mPrice = productItem.getInt("price");
				productData.mPopularity = productItem.getInt("popularity");
				productData.mIsLiveShow = productItem.getBoolean("liveShow");
				
				data.add(productData);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Sets the adapter's data directly without updating mFavorItemDatas; the return value is
	 * always 0.
	 */
	public int updateFavouriteData(JSONObject jsonData){
		List<ItemViewData> data = extractFavouriteData(jsonData, mViewTypeOfFavourite);
		mAdapter.setListData(data);
		mAdapter.notifyDataSetChanged();
		return 0;
	}
	
	/**
	 * Only asks for confirmation; the cancel button has no listener, so it just closes the dialog,
	 * and the deletion happens in OnConfirmBottonListener.
	 */
	public int deleteFavouriteItem(){
		OnConfirmBottonListener btnListener = new OnConfirmBottonListener();
		Context context = getActivity();
		String showText = context.getString(R.string.address_manager_delete_confirm_prompt);
		new AlertDialog.Builder(getActivity())
		.setTitle(GlobalInfo.getInstance().getAppName())
		.setMessage(showText)
		.setNegativeButton(context.getString(R.string.app_cancel), null)
		.setPositiveButton(context.getString(R.string.app_ok), btnListener).show();
		
		return 0;
	}
	
	public class OnConfirmBottonListener implements OnClickListener{
		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			Debuger.printfLog(">> post delete favourite request..");
			JSONObject object = new JSONObject();
			try {
				// Depends on mDeleteItem having been set by the long-press listener before the
				// dialog was shown.
				object.put("productId", mDeleteItem.mProductId);
			} catch (Exception e) {}
			PostRequestHelper.postJsonInfo(Request.Method.POST, "my/account/unCollect", new DeleteFavouriteItemReaderListener(), object);
		}
	}
	
	public static class DeleteFavouriteItemReaderListener implements Response.Listener<JSONObject>{
		@Override
		public void onResponse(JSONObject response) {
			try {
				Debuger.printfLog("DeleteFavouriteItemReaderListener::onResponse");
				
				// Being static, this listener reaches the fragment through the cache; if none is
				// registered, the reply is ignored.
				MyFavouriteProductFragment fragment = (MyFavouriteProductFragment)MyFavouriteProductDataCache.getInstance().getFragment();
				if (fragment != null) {
					BaseCommDataParser baseParser = new BaseCommDataParser();
					if (baseParser.parse(response) != 0) {
						baseParser.getErrorCode();
						InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
					}else{
						// Removes the same object stored at long-press time, then refreshes the
						// grid; page numbering is not adjusted.
						fragment.mFavorItemDatas.remove(fragment.mDeleteItem);
						fragment.mAdapter.notifyDataSetChanged();
					}
					
				}
				
			} catch (Exception e) {
			}
		}
	}
	
	public static class FavouriteItemOnLongClickListener implements OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// The item view's tag must hold its ProductInfoItemData; views without a tag are
			// ignored.
			ProductInfoItemData dataInfo = (ProductInfoItemData)v.getTag();
			if (dataInfo != null) {
				MyFavouriteProductFragment fragment = (MyFavouriteProductFragment) MyFavouriteProductDataCache.getInstance().getFragment();
				if (fragment != null) {
					fragment.mDeleteItem = dataInfo;
					fragment.deleteFavouriteItem();
					
					EventClickReportData reportData = new EventClickReportData("Click");
					reportData.appendParam("Click", "收藏-长按");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
			// Returning false leaves the long click unconsumed, so other handling of the event
			// still runs.
			return false;
		}
	}
}
