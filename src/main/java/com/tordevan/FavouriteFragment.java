/*
 * Shows the user's favourite products in a grid and lets a long press delete one. On creation the
 * fragment registers itself with the FavouriteDataCache singleton, then forces a reload and a UI
 * update. When FavouriteReaderListener.updateUIInfo is called with a successful parser, it hands
 * the response JSON to updateFavouriteData, which parses the "products" array into grid items and
 * refreshes the adapter. Deleting takes two steps: the long-click listener stores the tapped item
 * in mDeleteItem and opens a confirm dialog, and OK posts an unCollect request. That request's
 * response listener reloads the cache on success or toasts the server message on failure. The
 * static listeners reach the fragment only through the cache, so they do nothing while the cache
 * holds no fragment.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteFragment extends BaseFragment {
	/**
	 * class over rides
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);

        // initUI finds the grid through mRootView, so the root view is handed to the base class
        // before the grid is set up.
        setRootView(rootView);
		initUI();                      
                    
        // Registering the fragment with the cache is what lets the static listeners below find it;
        // the reload must come before updateUIInfo so the update has fresh data to work from.
        FavouriteDataCache dataCache = FavouriteDataCache.getInstance();
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());
        
        return rootView;	}

	@Override
	protected void onReload() {
		FavouriteDataCache dataCache = FavouriteDataCache.getInstance();
		dataCache.forceReload();
		dataCache.updateUIInfo(this.getActivity());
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
	 * Built lazily and only once. Creating the FavouriteViewTypeHelper here also sets
	 * mViewTypeOfFavourite, which updateFavouriteData later attaches to every parsed item.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfFavourite = new FavouriteViewTypeHelper(getActivity(), R.layout.favourite_grid_item,
					FavouriteDataCache.getInstance());
			mTypeHelperManager.addType(mViewTypeOfFavourite);
		}
		return mTypeHelperManager;
	}

	private void initGridView() {
		mGridOfFavourite = (GridView) mRootView.findViewById(R.id.gv_Favourite);
	    
		// The adapter starts with the list from getGridData, which holds no items; real rows
		// arrive later through updateFavouriteData.
		mGridAdapter = new VarietyTypeAdapter(getActivity(),
				getItemViewTypeHelperManager(), getGridData());
		mGridOfFavourite.setAdapter(mGridAdapter);
	}

	/**
	 * Item picked by the most recent long press. The long-click listener sets it before the dialog
	 * opens, and OnConfirmBottonListener reads its product id when OK is pressed.
	 */
	private ProductItemBaseViewTypeHelper.ProductInfoItemData mDeleteItem = null;

	
    private GridView mGridOfFavourite = null;
	private VarietyTypeAdapter mGridAdapter = null;
    
    FavouriteViewTypeHelper mViewTypeOfFavourite = null;
	ItemViewTypeHelperManager mTypeHelperManager = null;
	private List<ItemViewData> getGridData() {
		// prepare data
		List<ItemViewData> data = new ArrayList<ItemViewData>();
        for (int i = 0; i < 0; i++) {
			TestImageListItemViewHelper.ProductItemInfo favoItemInfo = new TestImageListItemViewHelper.ProductItemInfo();
			favoItemInfo.mItemViewTypeHelper = mViewTypeOfFavourite;
			data.add(favoItemInfo);
		}
        return data;
	}
		
	/**
	 * Only shows the dialog and returns 0 at once; the deletion itself happens later in the OK
	 * callback. Cancel has no listener, so it just dismisses the dialog.
	 */
	public int deleteFavouriteItem() {
		
		OnConfirmBottonListener btnListener = new OnConfirmBottonListener();
		
		Context context = this.getActivity();
		String showText = context.getString(R.string.address_manager_delete_confirm_prompt);
		
		new AlertDialog.Builder(this.getActivity())
					   .setTitle(GlobalInfo.getInstance().getAppName())
					   .setMessage(showText)
					   .setNegativeButton(context.getString(R.string.app_cancel), null)
					   .setPositiveButton(context.getString(R.string.app_ok), btnListener)
					   .show();
		
		return 0;
	}
    public static class FavouriteItemOnLongClickListener implements View.OnLongClickListener {
    	
        public FavouriteItemOnLongClickListener() {
            super();
        }

        @Override
        public boolean onLongClick(View v) {                 	
        	// The pressed view's tag must hold the product data; a view without a tag is ignored.
        	ProductItemBaseViewTypeHelper.ProductInfoItemData dataInfo 
        	                         = (ProductItemBaseViewTypeHelper.ProductInfoItemData) v.getTag();
        	if (dataInfo == null) {
        	    return false;
        	}
        	
            FavouriteFragment fragment = 
            		           (FavouriteFragment)FavouriteDataCache.getInstance().getFragment();
            if (fragment == null) {
                return false;
            }
            
            fragment.mDeleteItem = dataInfo;
            
            fragment.deleteFavouriteItem();            
            
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
    public static class DeleteFavouriteItemReaderListener implements Response.Listener<JSONObject> {
    	
        public DeleteFavouriteItemReaderListener() {
            super();
        }

        @Override
        public void onResponse(JSONObject response) {            
            try {
            	Debuger.printfLog("DeleteFavouriteItemReaderListener::onResponse");
            	
                FavouriteFragment fragment = 
                		   (FavouriteFragment)FavouriteDataCache.getInstance().getFragment();
                if (fragment == null) {
                    return;
                }                
                BaseCommDataParser baseParser = new BaseCommDataParser();
                // A non-zero parse result counts as failure, and the server's message is shown as
                // a toast.
                if (baseParser.parse(response) != 0) {
                    
                    baseParser.getErrorCode();
                    
                    InformationBox.getInstance().Toast(fragment.getActivity()                                                            
                                                      ,baseParser.getMessage());
                } else {
                	// On success the list is reloaded and redrawn, so the removed product leaves
                	// the grid.
                	FavouriteDataCache.getInstance().forceReload();                    
                    FavouriteDataCache.getInstance().updateUIInfo(fragment.getActivity());                             
                }     
    		} catch (Exception e) {
    		
    		}
        
        }
    }

    /**
     * This is a non-static inner class, so it reads mDeleteItem from the fragment that created it.
     */
    public class OnConfirmBottonListener implements DialogInterface.OnClickListener {
        public OnConfirmBottonListener() {
            super();
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int i) {            
            Debuger.printfLog(">> post delete favourite request..");
          
        	JSONObject postData = new JSONObject();
            try {
            	postData.put("productId", mDeleteItem.mProductId);
            } catch (Exception ex) {

            }

            // The request goes to the relative path "my/account/unCollect". Its response is
            // handled by DeleteFavouriteItemReaderListener, which finds the fragment again through
            // the cache.
            PostRequestHelper.postJsonInfo(
                    Request.Method.POST,
            		"my/account/unCollect", 
            		new DeleteFavouriteItemReaderListener(),
            		postData
            );    
        }
    }
    
    /**
     * Replaces the adapter's whole list rather than merging it, then redraws. It always returns 0.
     */
    public int updateFavouriteData(JSONObject jsonData) {
		List<ItemViewData> data = extractFavouriteData(jsonData,
				mViewTypeOfFavourite);
		mGridAdapter.setListData(data);
		mGridAdapter.notifyDataSetChanged();
		
		return 0;
	}
    /**
     * Each element of "products" must have all six keys with the right types. A JSONException
     * stops the loop, and the exception is caught below. Items parsed before the bad one are kept.
     * For example, with three products where the second lacks "price", only the first is returned.
     * A missing "products" array gives an empty list.
     */
    public static List<ItemViewData> extractFavouriteData(JSONObject jsonData,
			ItemViewTypeHelper viewTypeHelper) {
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		try {
			JSONArray jsonArray = jsonData.getJSONArray("products");
			
			for (int i = 0; i< jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				ProductItemBaseViewTypeHelper.ProductInfoItemData favoItem = new ProductItemBaseViewTypeHelper.ProductInfoItemData();
				favoItem.mItemViewTypeHelper = viewTypeHelper;
				
				favoItem.mProductId  = jsonItem.getInt("productId");
				favoItem.mImageUrl   = jsonItem.getString("productMainPicture");
				favoItem.mBrief      = jsonItem.getString("productName");
				favoItem.mPrice      = jsonItem.getInt("price");
				favoItem.mPopularity = jsonItem.getInt("popularity");
				favoItem.mIsLiveShow = jsonItem.getBoolean("liveShow");
			
				data.add(favoItem);
			}
		} catch (Exception jsonException) {

			jsonException.printStackTrace();
        }
        return data;
	}
    /**
     * Return codes: 1 when no fragment is registered, 2 when the parser reports failure, and 0
     * otherwise, including when the update throws.
     */
    public static class FavouriteReaderListener extends InfoReaderListener {
        public FavouriteReaderListener(PageInfoReader pageInfoReader, DataParser dataParser) {
            super(pageInfoReader, dataParser);
        }

        @Override
        public int updateUIInfo(DataParser dataParser) {

            FavouriteFragment fragment = 
            		   (FavouriteFragment)FavouriteDataCache.getInstance().getFragment();
            if (fragment == null) {
                return 1;
            }
            
            Debuger.Assert(dataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("FavouriteReaderListener::updateUIInfo");
            // The cast assumes this listener was built with a BaseCommDataParser.
            BaseCommDataParser commonParser = (BaseCommDataParser)dataParser;
            if (!commonParser.isSuccessed()) {
                return 2;
            }
            
        	try {
        		JSONObject jsonData = commonParser.getJsonData();
                fragment.updateFavouriteData(jsonData);                
    		} catch (Exception e) {
    		
    			e.printStackTrace();
            }
        
            return 0;            
        }
    }
}
