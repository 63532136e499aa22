/*
 * Shows one of three product lists (bought, favourite or search results) in a grid, chosen by a
 * content type that survives re-creation through the fragment's arguments. initUI builds an empty
 * grid adapter and then registers this fragment with the singleton data cache for its type. Bought
 * and favourite pages send their own GET request at that point, while the search page waits for
 * the request its parent screen sends. Each response listener finds the fragment again through
 * that cache, checks the common response status, and passes the "data" object to an update method
 * that replaces the grid's whole list. SelectedProduct is a process-wide, duplicate-free list of
 * the items the user has picked.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PickProductContentFragment extends  BaseFragment {
	/**
	 * The values match the page order PickProductFragment uses for its ViewPager: 0 is bought, 1
	 * is favourite, 2 is search.
	 */
	public static final int CONTENT_TYPE_BOUGHT = 0;
	public static final int CONTENT_TYPE_FAVOURITE = 1;
	public static final int CONTENT_TYPE_SEARCH = 2;
	
	/**
	 * Only a default; onCreateView overwrites it from the arguments whenever they are present.
	 */
	private int mContentType = CONTENT_TYPE_BOUGHT;
	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;
	
	/**
	 * The one helper used for every grid cell, whatever the content type; it is null until
	 * getItemViewTypeHelperManager first runs.
	 */
	private ItemViewTypeHelper mViewTypeOfContent = null;
	
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	
	/**
	 * The system re-creates the fragment with this constructor; the content type comes back from
	 * the arguments.
	 */
	public PickProductContentFragment() {
	}
	
	/**
	 * The type is also written to the arguments under "contentType", so an instance re-created
	 * through the no-argument constructor restores it in onCreateView.
	 */
	public PickProductContentFragment(int contentType) {
		mContentType = contentType;
		Bundle args = new Bundle();
		args.putInt("contentType", contentType);
		setArguments(args);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pick_product_content, container, false);
        // initGridView looks up the grid in mRootView, so the root view is registered before
        // initUI runs.
        setRootView(v);
        // Without arguments the field keeps whatever it already holds, which for the no-argument
        // constructor is the bought type.
        if (getArguments() != null) {
        	mContentType = getArguments().getInt("contentType");
        }
        
        initUI();
        
        return v;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    }
    
    @Override
    public void onResume() {
    	super.onResume(); 
    	
    	if (CONTENT_TYPE_SEARCH == mContentType) {
    		int counter = 0;
    		counter++;
    	}
    }
    
	/**
	 * The grid and adapter are created first, so a response that arrives later always has an
	 * adapter to fill. Registering with the cache is what lets the static listeners reach this
	 * instance. The search branch only registers and sends nothing, because PickProductFragment's
	 * search tab sends the keyword request.
	 */
	private void initUI() {
		initGridView();
		Debuger.printfLog(">>>>>>>> PickProductContentFragment::initUI ");
		if (mContentType == CONTENT_TYPE_BOUGHT) {
			PickProductBoughtDataCache dataCache = PickProductBoughtDataCache.getInstance();
			dataCache.initWithFragment(this);
			
			// Requests page 1 with 10 items per page; no further pages are requested here.
			PostRequestHelper.postJsonInfo(Request.Method.GET, 
					"order/buyProducts?page=1&pageSize=10", 
					new PickProductContentFragment.BoughtProductReaderListener(), null);
		} else if (CONTENT_TYPE_FAVOURITE == mContentType) {
			PickProductContentDataCache dataCache = PickProductContentDataCache.getInstance();
			dataCache.initWithFragment(this);
			
			PostRequestHelper.postJsonInfo(Request.Method.GET, 
					"my/account/favourites", 
					new PickProductContentFragment.FavouriteProductReaderListener(), null);
		} else if (CONTENT_TYPE_SEARCH == mContentType) {
			PickProductSearchDataCache dataCache = PickProductSearchDataCache.getInstance();
			dataCache.initWithFragment(this);
		}
	}
	
	/**
	 * Built once and then reused. As a side effect it sets mViewTypeOfContent, which the picker
	 * and updateFavouriteData depend on, so it must run before any data arrives.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = new 
					FavouriteViewTypeHelper(getActivity(), R.layout.pick_product_item, 
							PickProductContentDataCache.getInstance());
			mTypeHelperManager.addType(mViewTypeOfContent);
		}
		
		return mTypeHelperManager;
	}
	
	private void initGridView() {
		mGrid = (GridView)mRootView.findViewById(R.id.gv_content);

		// The adapter starts with the empty list from getGridData; rows appear only when an update
		// method calls setListData.
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mGrid.setAdapter(mGridAdapter);
	}
	
	private List<ItemViewData> getGridData() {
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		
		return data;
	}
	
	/**
	 * Returns the same helper for every position, so every extracted product is drawn with the
	 * pick_product_item layout.
	 */
	public class ItemViewTypeHelperPickerOfPickProduct extends ProductListFragment.ItemViewTypeHelperPicker {
		@Override
		public ItemViewTypeHelper getViewTypeHelper(int position) {
			return mViewTypeOfContent;
		}
	}
	
	/**
	 * Replaces the whole list rather than appending, which fits the single first-page request.
	 */
	private void updateBoughtProduct(JSONObject jsonData) {
		List<ItemViewData>  data = 
				ProductListFragment.extractProductInfos(jsonData, new ItemViewTypeHelperPickerOfPickProduct());
		mGridAdapter.setListData(data);
		mGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The grid is cleared before the empty check. A search with no hits therefore leaves an empty
	 * grid and shows a toast.
	 */
	public void updateSearchResult(JSONObject jsonData) {
		List<ItemViewData>  data = 
				ProductListFragment.extractProductInfos(jsonData, new ItemViewTypeHelperPickerOfPickProduct());
		mGridAdapter.setListData(data);
		mGridAdapter.notifyDataSetChanged();
		
		if (data.size() == 0) {
			String text = getActivity().getString(R.string.no_search_resunt);
			InformationBox.getInstance().Toast(getActivity(), text);
		}
	}
	
	/**
	 * If extraction throws, the exception is only printed and the grid keeps its previous rows.
	 */
	private void updateFavouriteData(JSONObject jsonData) {
		Debuger.printfLog("================ updateFavouriteData ================");
		try {
			List<ItemViewData>  data = 
					MyFavouriteProductFragment.extractFavouriteData(jsonData, mViewTypeOfContent);
			mGridAdapter.setListData(data);
			mGridAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static class OrderFillingReaderListener extends InfoReaderListener {
		public OrderFillingReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader, parser);
		}
		
		/**
		 * Returns 2 when the parser reports failure and 0 otherwise; the assert expects the parser
		 * to be loaded already.
		 */
		@Override
		public int updateUIInfo(DataParser parser) {
			int status = 0;
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
			BaseCommDataParser commonParser = (BaseCommDataParser)parser;
			
			if (!commonParser.isSuccessed()) {
				status = 2;
			} else {
				try {
					commonParser.getJsonData();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			return status;
		}
	}
	
	//deal with the product the user has bought.
	public  static class BoughtProductReaderListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) 
		{
			Debuger.printfLog("BoughtProductReaderListener::onResponse");
		    
            PickProductContentFragment fragment = (PickProductContentFragment)
            		PickProductBoughtDataCache.getInstance().getFragment();
            if (fragment != null) {
	            BaseCommDataParser baseParser = new BaseCommDataParser(); 
	            if (baseParser.parse(response) != 0) {
	            	//get the error code
	            	baseParser.getErrorCode();
	            	InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
	            } else {
	            	try {
	            		JSONObject jsonData = response.getJSONObject("data");
						fragment.updateBoughtProduct(jsonData);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
	            }
            }
		}
	}	
	
	/**
	 * Same flow as the bought listener, but it looks up the fragment in
	 * PickProductContentDataCache and hands "data" to updateFavouriteData.
	 */
	public  static class FavouriteProductReaderListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) 
		{
			Debuger.printfLog("FavouriteProductReaderListener::onResponse");
		    
            PickProductContentFragment fragment = (PickProductContentFragment)
            		PickProductContentDataCache.getInstance().getFragment();
            if (fragment != null) {
	            BaseCommDataParser baseParser = new BaseCommDataParser(); 
	            if (baseParser.parse(response) != 0) {
	            	//get the error code
	            	baseParser.getErrorCode();
	            	InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
	            } else {
	            	try {
	            		JSONObject jsonData = response.getJSONObject("data");
						fragment.updateFavouriteData(jsonData);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
	            }
            }
		}
	}	
	
	/**
	 * Reaches the search page through PickProductSearchDataCache, which that page registers with
	 * in initUI, and passes "data" to updateSearchResult.
	 */
	public  static class SearchReaderListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) 
		{
			Debuger.printfLog("FavouriteProductReaderListener::onResponse");
		    
            PickProductContentFragment fragment = (PickProductContentFragment)
            		PickProductSearchDataCache.getInstance().getFragment();
            if (fragment != null) {
	            BaseCommDataParser baseParser = new BaseCommDataParser(); 
	            if (baseParser.parse(response) != 0) {
	            	//get the error code
	            	baseParser.getErrorCode();
	            	InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
	            } else {
	            	try {
	            		JSONObject jsonData = response.getJSONObject("data");
						fragment.updateSearchResult(jsonData);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
	            }
            }
		}
	}	
	
	//the class holds the products selected by the user. it is singleton.
	public static class SelectedProduct {
		private static SelectedProduct mInstance = null;
		private List<ItemViewData> mProductList = new ArrayList<ItemViewData>();
		
		/**
		 * Lazily created and shared; PickProductFragment clears it each time its view is built.
		 */
		public static SelectedProduct getInstance() {
			if (mInstance == null) {
				mInstance = new SelectedProduct();
			}
			
			return mInstance;
		}
		
		private SelectedProduct() {
			//nothing to do
		}
		
		public void addProduct(ItemViewData itemData) {
			// Duplicates are detected with indexOf, which uses equals, so an item already in the
			// list is not added twice.
			if (-1 == mProductList.indexOf(itemData)) {
				mProductList.add(itemData);
			}
		}
		
		public void removeProduct(ItemViewData itemData) {
			// Removes the first entry equal to the item; an absent item leaves the list unchanged.
			mProductList.remove(itemData);
		}
		
		public List<ItemViewData> getProductList() {
			// Returns the live list, so any change a caller makes alters the shared selection.
			return mProductList;
		}
		
		/**
		 * Drops the singleton, so the next getInstance starts a fresh empty list; clear instead
		 * empties the existing instance in place.
		 */
		public void destory() {
			mInstance = null;
		}
		
		public void clear() {
			mProductList.clear();
		}
	}
}
