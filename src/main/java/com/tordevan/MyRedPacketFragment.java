/*
 * Shows the user's red packets in a grid, filled from data held by the MyRedPacketDataCache
 * singleton. On create and on reload, the fragment registers itself with that cache, forces a
 * reload and asks the cache to update the UI. When data arrives, the reader listener gets the
 * fragment back from the cache, checks the parser's result and passes the JSON to
 * updateRedPacketData, which replaces the adapter's list. The cache's fragment reference is shared
 * state: onDetach clears it, so a later response finds no fragment and the reader listener returns
 * 1 without touching the UI.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRedPacketFragment extends BaseFragment {
	// variables of the UI
	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;
	
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_redpacket, container, false);
        // The root view is registered before initUI, which looks up the grid through mRootView.
        setRootView(v);
        
        initUI();

        // load data
        MyRedPacketDataCache dataCache = MyRedPacketDataCache.getInstance();
		// The fragment is handed to the cache before the reload, so the reader listener can find
		// it when data comes back.
		dataCache.initWithFragment(this);
		dataCache.forceReload(); 
        dataCache.updateUIInfo(getActivity());
            
		return v;
	}
	
	/**
	 * Runs the same register, reload and update sequence as onCreateView.
	 */
	protected void onReload() {
		MyRedPacketDataCache dataCache = MyRedPacketDataCache.getInstance();
		dataCache.initWithFragment(this);
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity());
	}
	
	public void onResume() {
		super.onResume();
		handleBackFromLogin();
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onDetach() {
		// Clearing the cache's reference makes the reader listener return 1 for late responses
		// instead of updating a detached fragment.
		MyRedPacketDataCache.getInstance().setFragment(null);
		super.onDetach();
	}
	
	private void initUI() {     
		initGridView();
	}
	
	/**
	 * Builds the manager once, with a single content view type. This also sets mViewTypeOfContent,
	 * which every data item points to, so it must run before any items are built.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if(mTypeHelperManager==null){
			mTypeHelperManager = new ItemViewTypeHelperManager();
			
			mViewTypeOfContent = new MyRedPacketItemViewTypeHelper(getActivity(),R.layout.my_redpacket_item);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}
        return mTypeHelperManager;
    }
	
	private void initGridView(){
		mGrid = (GridView) mRootView.findViewById(R.id.gv_content);		
		// Java evaluates arguments left to right, so getItemViewTypeHelperManager sets
		// mViewTypeOfContent before getGridData reads it.
		mGridAdapter = new VarietyTypeAdapter(getActivity(),getItemViewTypeHelperManager(),getGridData());
		mGrid.setAdapter(mGridAdapter);
	}
	
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData(){
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		// The bound is 0, so the loop never runs and the grid starts with an empty list.
		for(int i=0;i<0;i++){
			SampleItemViewTypeHelper.SampleItemInfo pInfo = new SampleItemViewTypeHelper.SampleItemInfo();
			pInfo.mItemViewTypeHelper = mViewTypeOfContent;
			data.add(pInfo);
		}
		return data;
	}
	
	/**
	 * Builds one item per element of "bonuses". It reads name, price, endTime and orderLimitPrice
	 * from the nested "bonus" object and status from the element itself. If a key is missing or
	 * has the wrong type, the exception is caught and the items parsed so far are still shown; for
	 * example, if the third element lacks "bonus", the grid shows the first two.
	 */
	private void updateRedPacketData(JSONObject jsonData) {
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try {
			Debuger.printfLog("================== updateRedPacketData ==================");
			
			JSONArray array = jsonData.getJSONArray("bonuses");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				JSONObject jsonBonus = item.getJSONObject("bonus");

				MyRedPacketItemViewTypeHelper.MyRedPacketItemInfo redPacket = new MyRedPacketItemViewTypeHelper.MyRedPacketItemInfo();
				redPacket.mItemViewTypeHelper = mViewTypeOfContent;
				redPacket.mBrief = jsonBonus.getString("name");
				redPacket.mWorth = jsonBonus.getInt("price");
				redPacket.mExpiredTime = jsonBonus.getLong("endTime");
				redPacket.mUsageLimitation = jsonBonus.getInt("orderLimitPrice");
				redPacket.mUseStatus = item.getString("status");
				
				data.add(redPacket);
				Debuger.printfLog(redPacket.mBrief);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is replaced even after a parse failure, so earlier items are dropped rather
		// than kept.
		mGridAdapter.setListData(data);
		mGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Error listener that, for a NOT_FOUND code, shows a no-data toast in place of the base
	 * handling. When its cache holds no fragment, it does nothing.
	 */
	public static class NoResourceResponseErrorListener extends VolleyResponseErrorListener {
		private DataCache mDataCache = null;
		
		public NoResourceResponseErrorListener(Context cont, DataCache dataCache) {
			super(cont);
			mDataCache = dataCache;
		}
		
		private BaseFragment getFragment() {
			return mDataCache.getFragment();
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			BaseFragment fragment = getFragment();
			if (fragment != null) {
				Context context = fragment.getActivity();
				String msg = error.getMessage();
				if (CommStatus.NOT_FOUND == mErrorCode) {
					msg = context.getString(R.string.orders_list_no_data);
					InformationBox.getInstance().Toast(context, msg);
				} else {
					super.onErrorResponse(error);
				}
			}
		}

	}

	/**
	 * Receives loaded data and routes it to whichever fragment the cache currently holds.
	 */
	public static class MyRedPacketReaderListener extends InfoReaderListener {
		public MyRedPacketReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader, parser);
		}
		
		// returns 0 on success, 2 if the response failed, 1 if no fragment is attached
		@Override
		public int updateUIInfo(DataParser parser) {
			Debuger.Assert(parser.mInfoStaus==DataParser.InfoStatus_Loaded);
			Debuger.printfLog("MyRedPacketReaderListener::updateUIInfo");
			// The cast assumes the cache only ever holds a MyRedPacketFragment.
			MyRedPacketFragment fragment = (MyRedPacketFragment)MyRedPacketDataCache.getInstance().getFragment();
			if(fragment != null){
				BaseCommDataParser commonParser = (BaseCommDataParser)parser;
				if(!commonParser.isSuccessed()){
					return 2;
				}
				try{
					JSONObject jsonData = commonParser.getJsonData();
					fragment.updateRedPacketData(jsonData);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Returns 0 once the response succeeded, even if updating the grid threw.
				return 0;
			}	
			return 1;
		}
	}
	
	/**
	 * Attached to each item's usage check box: it opens the home screen, then reports a click
	 * event.
	 */
	public static class ComsumeRedpacketOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			UIHelper.goToHome(v.getContext());
			
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click","我的红包-去使用");
	    	StatisticsDataHelper.getInstance().report(reportData);
		}
	}
}
