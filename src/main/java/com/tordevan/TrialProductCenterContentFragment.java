/*
 * Shows one tab of the trial product center as a single-column pull-to-refresh grid. Each instance
 * takes its TrialProductCenterDataCache from the factory by mTrialType, so setTrialType must be
 * called before onCreateView. On creation the cache is set to page 1 and loaded behind a loading
 * view. Each pull advances the page and reloads. The reply reaches updateTrialProductInfo through
 * TrialProductCenterContentReaderListener. The flag mIsLoadDataByPullRefresh, shared by the
 * refresh listener and that method, decides whether the page is appended or replaces the grid.
 */
package com.tordevan;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrialProductCenterContentFragment extends BaseFragment.BaseFragmentWithStatistics {
	/**
	 * Used when setTrialType is not called before the view is created.
	 */
	private int mTrialType = TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_BE_START;//默认是即将开始
	
	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null; 
	
	private TrialProductCenterItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	
	/**
	 * Set by a pull and cleared once that page is merged; it chooses append over replace.
	 */
	private boolean mIsLoadDataByPullRefresh = false;
	private PullToRefreshGridView mPullRefreshGridView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_comments_of_product, container, false);
		setRootView(v);
		
		initUI();
		
        // Keyed by mTrialType, so tabs of different types keep separate caches and page counters.
        TrialProductCenterDataCache dataCache = TrialProductCenterDataCache.DataCacheFactory.getInstance().getDataCache(mTrialType);
		dataCache.initWithFragment(this);
		// setCurrentPage also forces a reload and rewrites the request URL, so opening the view
		// always fetches page 1 again.
		dataCache.setCurrentPage(1);
		mLoadingDataView.setTarget(mRootView.findViewById(R.id.layoutOfItem));
		dataCache.updateUIInfo(getActivity(), mLoadingDataView);
		return v;
	}
	
	@Override
	public BaseFragment.ReportParam getStatisticalReportParam() {
		BaseFragment.ReportParam param = new BaseFragment.ReportParam();
		param.mName = "sampleFragment";
		return param;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}	
	
	@Override
	public void onDestroyView() {
        // mViewTypeOfContent is non-null here because initGridView created it through
        // getItemViewTypeHelperManager.
        mViewTypeOfContent.removeApplyStatusReceiver(); 
		super.onDestroyView();
	}
	
	/**
	 * Must be called before onCreateView, since the type picks the cache and the item helper.
	 */
	public void setTrialType(int type) {
		mTrialType = type;
	}
	
	private void initUI() {
		initGridView();
        // Only the ongoing tab hands its grid to the shared countdown task.
        if (mTrialType == TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_ON_GOING) {
        	TrialProductCenterItemViewTypeHelper.TrialCenterCountDownTask.getInstance().initGridView(getGridView());
        }
	}
	
	/**
	 * Builds the manager and the item helper together once; updateTrialProductInfo attaches that
	 * helper to every parsed item.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = new TrialProductCenterItemViewTypeHelper(
					getActivity(), R.layout.trial_product_item, mTrialType);
	      	mTypeHelperManager.addType(mViewTypeOfContent);
		}
		return mTypeHelperManager;
	}
	
	public GridView getGridView() {
		return mGrid;
	}
	
	private void initGridView() {
		
		mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.gv_content);
		mGrid = mPullRefreshGridView.getRefreshableView();
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
		        Debuger.printfLog("================ pull to refresh ================"); 
		        mIsLoadDataByPullRefresh = true;
	            TrialProductCenterDataCache dataCache = TrialProductCenterDataCache.DataCacheFactory.getInstance().getDataCache(mTrialType);
		        dataCache.setCurrentPage(dataCache.getCurrentPage() + 1);
	            dataCache.forceReload();
	            dataCache.updateUIInfo(getActivity());
			}});
		mGrid.setSelector(new ColorDrawable(0));//未选中状态透明背景
		mGrid.setNumColumns(1);
        mGridAdapter = new VarietyTypeAdapter(getActivity(), 
                getItemViewTypeHelperManager(), getGridData());
        mGrid.setAdapter(mGridAdapter);
	}
	
	/**
	 * The grid starts empty; rows arrive only through updateTrialProductInfo.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData(){
        List<ItemViewTypeHelperManager.ItemViewData> itemViewDataList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		return itemViewDataList;
	}
	
	private void updateListData(List<ItemViewTypeHelperManager.ItemViewData> datalist) {
    	mGridAdapter.setListData(datalist);
        mGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Each entry of the "trials" array becomes a TrialProductItemInfo bound to mViewTypeOfContent.
	 * A missing key or wrong type stops the loop but keeps the items parsed so far. The method
	 * always returns 0.
	 */
	private int updateTrialProductInfo(JSONObject jsonData){
		List<ItemViewTypeHelperManager.ItemViewData> itemViewDataList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try {
            Debuger.printfLog("======== updateTrialProductInfo ========");
            JSONArray productArray = jsonData.getJSONArray("trials");
            for (int i = 0; i < productArray.length(); i++) {
            	JSONObject jsonProduct = productArray.getJSONObject(i);
            	TrialProductCenterItemViewTypeHelper.TrialProductItemInfo trialProduct = new TrialProductCenterItemViewTypeHelper.TrialProductItemInfo();
            	trialProduct.mItemViewTypeHelper = mViewTypeOfContent;
            	trialProduct.mTrialId = jsonProduct.getInt("id");
            	trialProduct.mImageUrl = jsonProduct.getString("mainPic");
            	trialProduct.mSampleCount = jsonProduct.getInt("productCount");
            	trialProduct.mParticipantCount = jsonProduct.getInt("applyCount");
            	trialProduct.mTime.mStartTime = jsonProduct.getLong("startTime");
            	trialProduct.mTime.mEndTime = jsonProduct.getLong("endTime");
            	trialProduct.mIsApplied = jsonProduct.getBoolean("userApply");
            	itemViewDataList.add(trialProduct);
                Debuger.printfLog(trialProduct.mImageUrl + ", " + trialProduct.mTrialId);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        // Toasts only when a pull returns nothing; since the flag is true here, the tip is always
        // the no-more-data text.
        if (itemViewDataList.size() == 0 && mIsLoadDataByPullRefresh) {
            String tips = mIsLoadDataByPullRefresh?getActivity().getString(R.string.orders_list_no_more_data):
                getActivity().getString(R.string.orders_list_no_data);
            InformationBox.getInstance().Toast(getActivity(), tips);
        }
        
        if (mIsLoadDataByPullRefresh) {
            // Appends to the adapter's own list in place; with 10 rows shown and 10 returned, the
            // grid then holds 20.
            List<ItemViewTypeHelperManager.ItemViewData> oldData = mGridAdapter.getListData();
            oldData.addAll(itemViewDataList);
            updateListData(oldData);
            // Clearing the flag makes the next non-pull load replace the list, and
            // onRefreshComplete ends the pull indicator.
            mIsLoadDataByPullRefresh = false;
            mPullRefreshGridView.onRefreshComplete();
        } else {
            updateListData(itemViewDataList);
        }
        
        return 0;
	}
	
	/**
	 * Uses the same 1/2/0 return codes as the apply listener. It holds its own cache because each
	 * trial type has a separate one.
	 */
	public static class TrialProductCenterContentReaderListener extends InfoReaderListener {
	    private DataCache mDataCache = null;
		public TrialProductCenterContentReaderListener(PageInfoReader reader, 
				DataParser parser, DataCache dataCache) {
			super(reader, parser);
			mDataCache = dataCache;
		}

		@Override
		public int updateUIInfo(DataParser parserInit) {
			int ret = 1;
			Debuger.Assert(parserInit.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("TrialProductCenterContentReaderListener::updateUIInfo");
			TrialProductCenterContentFragment fragment= (TrialProductCenterContentFragment)mDataCache.getFragment();
			if (fragment != null){
				BaseCommDataParser parser = (BaseCommDataParser)parserInit;
				
                if (!parser.isSuccessed()) {
                	ret = 2;
                } else {
                	try {
						JSONObject jsonObject = parser.getJsonData();
						fragment.updateTrialProductInfo(jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
                	ret = 0;
				}
			}
			return ret;
		}
	}
}
