/*
 * Shows the user's saved shipping addresses in a grid and lets them add, edit, delete, mark as
 * default or pick one. The live fragment is registered in the AddressListDataCache singleton, and
 * the static click, dialog and network listeners look it up there, doing nothing once it is
 * cleared in onDetach. Loading runs through cache.forceReload and updateUIInfo.
 * AddressListReaderListener then passes the parsed data to updateAddressList, which rebuilds
 * mAddressList and refreshes the adapter through updateGrid. Default and delete actions post
 * {"id": receiverId} to "address/setDefault" or "address/delete", and their responses update the
 * grid or reload the list. A chosen address reaches the caller through the static listener field,
 * which onDestroy clears.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.AddAddressInternationalFragment;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListFragment extends BaseFragment
{
    /**
     * Callback that receives the address the user picked, the one that became default, or a
     * fallback when the previously chosen address is no longer in the list.
     */
    public static interface OnAddressUpdatedListener
	{
		public void onUpdated(AddAddressFragment.PackageReceiver selectedAddress);
	}

	/**
	 * Static setter for the shared listener, so a caller can install it without holding a fragment
	 * instance; onDestroy calls it with null.
	 */
	public static class upSelectAddress {
		public static void setmUpdatedListener(OnAddressUpdatedListener updatedListener) {
			AddressListFragment.listener =updatedListener;
		}
	}

	/**
	 * Static, so it is shared by every instance and must be set again after onDestroy clears it;
	 * every notify path checks it for null first.
	 */
	public static OnAddressUpdatedListener listener = null;
	
	/**
	 * Set at the end of onCreateView so the first onResume skips a second reload; that onResume
	 * resets it, so later resumes (for example back from the edit page) reload the list.
	 */
	private boolean mIsInit = false;
	// 订单进入标志，传给地址编辑页面
	private boolean mIsOrderIn = false;
	private boolean mFristIn = true;
	
    // 专用选择地址模式标志
    // false 地址维护模式
    // true 专用选择
    private boolean mSelectedMode = false; 
    
    /**
     * Id of the address the caller already holds, where -1 means none. updateAddressList marks the
     * matching row as selected, and if the id is set but absent from the new list it sends a
     * fallback address to listener.
     */
    private int mOccupiedAddressId = -1;
    private boolean mIsSpeed = false; 
    
    /**
     * Handed to the add and edit pages as their auto-select listener. It forwards the address to
     * listener, then finishes the activity of the live list fragment, so the flow returns straight
     * to the caller. It is static and looks the fragment up in the cache, so it holds no fragment
     * reference itself.
     */
    private static AddAddressFragment.OnAutoSelectListener lister = new AddAddressFragment.OnAutoSelectListener() {
        @Override
        public void onUpdated(AddAddressFragment.PackageReceiver selectedAddress) {
            if (listener != null) {
                listener.onUpdated(selectedAddress);
            }
            AddressListDataCache cache = AddressListDataCache.getInstance();
            AddressListFragment fragment = (AddressListFragment)cache.getFragment();
            if (fragment !=null) {
                fragment.getActivity().finish();
            }
        }
    };
    
	public AddressListFragment()
	{
		super();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// setRootView must come before initUI, which reads mRootView. initUI creates mGridAdapter
		// before the cache registers this fragment and reloads, so a load response that calls
		// updateGrid finds the adapter ready.
		View rootView = inflater.inflate(R.layout.fragment_address_list, container, false);
		setRootView(rootView);
		initUI();
		AddressListDataCache cache = AddressListDataCache.getInstance();
		// Registers this instance so the static listeners and network callbacks can reach it
		// through cache.getFragment().
		cache.initWithFragment(this);		
		cache.forceReload();
		
		cache.updateUIInfo(getActivity());
		mIsInit = true;
		return rootView;
	}
	
	/**
	 * Forces a fresh server load and re-renders with the same two calls that onCreateView and
	 * onResume use.
	 */
	protected void onReload()
	{
		AddressListDataCache cache = AddressListDataCache.getInstance();
		cache.forceReload();
		cache.updateUIInfo(getActivity());
		return;
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the shared static listener, so no later selection reaches the caller that
		// installed it.
		upSelectAddress.setmUpdatedListener(null);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// First resume after creation: only reset the flags, since onCreateView already loaded.
		// Later resumes: when coming back from login with mIsUpdateUI false, close the page;
		// otherwise reload so changes made on the edit page appear.
		if (!mIsInit)
		{
			if (LoginFragment.isBackFromLogin)
			{
				LoginFragment.isBackFromLogin = false;
				// 登录返回且未更新UI时关闭页面
				if (!mIsUpdateUI)
				{
					getActivity().finish();
				}
			}
			else
			{
				AddressListDataCache cache = AddressListDataCache.getInstance();
				cache.forceReload();
				cache.updateUIInfo(getActivity());
			}
		}
		else
		{
			mIsInit = false;
			LoginFragment.isBackFromLogin = false;
		}
	}
	
	@Override
	public void onDetach()
	{
		AddressListDataCache cache = AddressListDataCache.getInstance();
		// Clearing the cached fragment before detaching makes late network responses and click
		// handlers find null and return without touching this instance.
		cache.setFragment(null);
		super.onDetach();
	}
	
	private void initUI()
	{
		// Hides the footer, wires the back and add-address areas, then builds the grid. It needs
		// mRootView to be set already.
		FooterBar.hideFooterBar(getActivity());
        
		// 返回
		View view = mRootView.findViewById(R.id.layout_back);
		view.setOnClickListener(new FooterBar.BackMenuListener());
		
		// 添加地址
		view = mRootView.findViewById(R.id.layout_content);
		view.setOnClickListener(new AddAddressOnClickListener());
		
		initGridView();
	}
    

    public void setSelectedMode(boolean isSelectedMode)
    {
        mSelectedMode = isSelectedMode;
    }
    
    public void setIsOrderIn(boolean IsOrderIn)
    {
        mIsOrderIn =IsOrderIn;
    }
    
    public void setAddressId(int AddressId) {
       this.mOccupiedAddressId =AddressId;
    }
    
    
    // true 闪购模式，地址需要身份证信息
    public void setIsSpeedBuy(boolean isSpeed) 
    {
        mIsSpeed = isSpeed;
    }
    
    private int mPositionOfItem = -1;
	/**
	 * Stores the position so updateDefaultAddressUI can find the row once the server confirms. In
	 * speed-buy mode outside the international version, an address with a null or empty id code
	 * only shows a prompt and sends no request. For example, with mIsSpeed true and mIdCode "",
	 * the box is shown.
	 */
	public void setDefaultAddress(int position)
	{
		mPositionOfItem = position;
		AddAddressFragment.PackageReceiver receiver = (AddAddressFragment.PackageReceiver)mGridAdapter.getItem(position);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", receiver.mReceiverId);
		} catch (Exception e) {
		}
		
		// 闪购生单需要身份证信息. Abroad the address page reads no id code, so none is asked there.
		if (mIsSpeed && CurrencyTypeHelper.getInstance().getInternationalVersionStatus() != CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL
				&& (receiver.mIdCode == null || "".equals(receiver.mIdCode))) {
			InformationBox box = InformationBox.getInstance();
			box.showBox(getActivity(), getString(R.string.orders_filling_address_not_pid));
		}
		else
			PostRequestHelper.postJsonInfo(Request.Method.POST, "address/setDefault", new SetDefaultAddressReaderListener(), jsonObject);
		
	}	
	
	public void updateDefaultAddressUI()
	{
		// Runs after a successful set-default response and reads mPositionOfItem saved by
		// setDefaultAddress. Rows with the same id are flagged default and all others are cleared;
		// the match is copied into PackageReceiverInfo and sent to listener.
		AddAddressFragment.PackageReceiver receiver = (AddAddressFragment.PackageReceiver)mGridAdapter.getItem(mPositionOfItem);
		for (int i = 0; i < mAddressList.size(); ++i)
		{
			AddAddressFragment.PackageReceiver item = (AddAddressFragment.PackageReceiver)mAddressList.get(i);
			if (receiver.mReceiverId == item.mReceiverId)
			{
				item.mIsDefaultAddress = true;
        if (item.mIsDefaultAddress) 
        {
    			AddAddressFragment.PackageReceiverInfo.getInstance().copy(item);
				// 同时通知监听器选中该地址
			if (listener != null) {
				listener.onUpdated(receiver);
			}
        }
			}
			else
				item.mIsDefaultAddress = false;
		}
		
		updateGrid();
		
		if (mSelectedMode)
		{
			// Simulating the back key closes the page once the new default is applied in selection
			// mode.
			FooterBar.actionKey(KeyEvent.KEYCODE_BACK);
		}
	}
	
	private VarietyTypeAdapter mGridAdapter = null;
	private GridView mGrid = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfAddress = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfInternationalAddress = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	
	/**
	 * Lazily builds the type manager, registering the domestic and the international row types. It
	 * must run before updateAddressList, which assigns these two fields to each row; initGridView
	 * triggers it.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager()
	{
		if (mTypeHelperManager == null)
		{
			mTypeHelperManager = new ItemViewTypeHelperManager();

			mViewTypeOfAddress = new AddressItemViewTypeHelper(getActivity(), R.layout.address_grid_item);
			mTypeHelperManager.addType(mViewTypeOfAddress);

			mViewTypeOfInternationalAddress = new AddressInternationalItemViewTypeHelper(getActivity(), R.layout.address_grid_international_item);
			mTypeHelperManager.addType(mViewTypeOfInternationalAddress);

		}
		
		return mTypeHelperManager;
	}
	
	private void initGridView()
	{
		mGrid = (GridView)mRootView.findViewById(R.id.gv_addressList);
		// The adapter starts with the empty list from getGridData; real rows arrive later through
		// updateGrid.
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
		mGrid.setOnItemClickListener(new GridItemClickListener());
		mGrid.setOnItemLongClickListener(new GridOnItemLongClickListener());
		return;
	}

	/**
	 * Long press opens the operation menu on the live fragment and reports a statistics event.
	 * Returning true consumes the event, so no item click follows.
	 */
	public class GridOnItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id) 
		{
			Debuger.printfLog("GridItemClickListener::onItemClick");		
			AddressListDataCache cache = AddressListDataCache.getInstance();
			AddressListFragment fragment = (AddressListFragment)cache.getFragment();
			if (fragment != null)
			{
				fragment.showItemMenu(position);		
                
                // statistics info
        		StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
        		reportData.appendParam("Click", "收货地址-长按地址");
        		StatisticsDataHelper.getInstance().report(reportData);                
			}
			
			return true;
		}
    }    
	
	/**
	 * Acts only in selection mode, and is ignored in maintenance mode. It flags the clicked id as
	 * selected and clears all others, refreshes, notifies listener, then goes back.
	 */
	public class GridItemClickListener implements AdapterView.OnItemClickListener
    {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) 
		{
			if (mSelectedMode)
			{	
				Debuger.printfLog("GridItemClickListener::onItemClick");		
				
				AddAddressFragment.PackageReceiver clickedReceiver = (AddAddressFragment.PackageReceiver) mGridAdapter.getItem(position);	
				for (int i = 0; i < mAddressList.size(); ++i) {
					AddAddressFragment.PackageReceiver item = (AddAddressFragment.PackageReceiver)mAddressList.get(i);
					if (clickedReceiver.mReceiverId == item.mReceiverId)
						item.mIsSelect = true;
					else
						item.mIsSelect = false;
				}
				updateGrid();
							
				if (listener != null) {
					listener.onUpdated(clickedReceiver);
				}
				
				FooterBar.actionKey(KeyEvent.KEYCODE_BACK);
			}
		}
    }
	
	/**
	 * Saves the position because the menu's delete and modify handlers read the adapter item at
	 * mPositionOfItem. The dialog closes on an outside touch. Always returns 0.
	 */
	public int showItemMenu(int position)
	{
		mPositionOfItem = position;
		AddressListMenuDialog dlg = new AddressListMenuDialog(getActivity(),R.style.PickImageDialogTheme);
		// 设置对话框视图
		dlg.setContentView(R.layout.address_list_operation_menu);
		// 设置对话框属性
		dlg.setCanceledOnTouchOutside(true);
		// 设置对话框按钮监听器
		dlg.setSelectResultListener(new MenuDialogResultListener());			
		dlg.show();
		return 0;
	}
	
	/**
	 * Both handlers return 1 when no fragment is registered and 0 after acting.
	 */
	public class MenuDialogResultListener implements AddressListMenuDialog.SelectResultListener
    {
    	@Override
    	public int onDelete()
    	{
    		Debuger.printfLog("MenuDialogResultListener::onDelete");
    		AddressListDataCache cache = AddressListDataCache.getInstance();
			AddressListFragment fragment = (AddressListFragment)cache.getFragment();
			if (fragment == null)
			{
				return 1;
			}
			
			// Deletion does not happen here: deleteAddressItem only opens a confirmation dialog,
			// and the request is sent from its OK button.
			AddAddressFragment.PackageReceiver clickedReceiver = (AddAddressFragment.PackageReceiver) mGridAdapter.getItem(mPositionOfItem);
			DeleteAddressOnClickListener.deleteAddressItem(getActivity(), clickedReceiver);
			
            // statistics info
    		StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    		reportData.appendParam("Click", "收货地址-删除地址");
    		StatisticsDataHelper.getInstance().report(reportData);              
			return 0;
    	}
    	
    	@Override
    	public int onModify()
    	{
    		Debuger.printfLog("MenuDialogResultListener::onModify");
    		
    		AddressListDataCache cache = AddressListDataCache.getInstance();
			AddressListFragment fragment = (AddressListFragment)cache.getFragment();
			if (fragment == null)
			{
				return 1;
			}
    		
			fragment.modifyAddressItem();
			
            // statistics info
    		StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    		reportData.appendParam("Click", "收货地址-修改地址");
    		StatisticsDataHelper.getInstance().report(reportData);                       
			return 0;
    	}
    }
	
	/**
	 * Static so the dialog's button listener can call it without a fragment. The response goes to
	 * DeleteAddressReaderListener, which reloads the list on success.
	 */
	public static int onComfirmDeleteAddressItem(AddAddressFragment.PackageReceiver clickedReceiver)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", clickedReceiver.mReceiverId);
		} catch (Exception e) {
		}
		
		PostRequestHelper.postJsonInfo(Request.Method.POST, "address/delete", new DeleteAddressReaderListener(), jsonObject);
		return 0;
	}
	/**
	 * Version status 1 selects the international address page; any other value gets the standard
	 * page.
	 */
	public static AddAddressFragment getAddressFragment()
	{
		// 国际版本使用国际地址页面
		CurrencyTypeHelper bundleHelp = CurrencyTypeHelper.getInstance();
		int nInternationalVersionStatus = bundleHelp.getInternationalVersionStatus();
		AddAddressFragment nextFragment = (nInternationalVersionStatus == 1)?
				new AddAddressInternationalFragment(): new AddAddressFragment();

		return  nextFragment;
	}
	/**
	 * Copies the row at mPositionOfItem into the shared PackageReceiverInfo before opening the
	 * edit page. It then marks the page as a modification and passes the speed-buy flag, the row
	 * position and the shared lister together with mIsOrderIn, and opens it in a new activity.
	 */
	public int modifyAddressItem()
	{
		AddAddressFragment.PackageReceiver clickedReceiver = (AddAddressFragment.PackageReceiver) mGridAdapter.getItem(mPositionOfItem);		
		AddAddressFragment.PackageReceiverInfo.getInstance().copy(clickedReceiver);
		AddAddressFragment nextFragment = getAddressFragment();
		nextFragment.setModifiedTag(true);

		// 生单进入传递标志位
		nextFragment.setIsSpeedBuy(mIsSpeed);
		nextFragment.setDeletePosition(mPositionOfItem);

		//设置自动选择地址的监听器
		nextFragment.setAutoSelectListener(lister, mIsOrderIn);	
		
		FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), nextFragment);
		return 0;
	}
	
	/**
	 * Chooses an address without a server call. It applies the same id-code check as
	 * setDefaultAddress, then clears the cached auto-select copy, notifies listener, and goes back
	 * in selection mode.
	 */
	public void SelectAddress(int position)
	{
		mPositionOfItem = position;
		AddAddressFragment.PackageReceiver clickedReceiver = (AddAddressFragment.PackageReceiver) mGridAdapter.getItem(mPositionOfItem);
		
		if (mIsSpeed && CurrencyTypeHelper.getInstance().getInternationalVersionStatus() != CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL
				&& (clickedReceiver.mIdCode == null || "".equals(clickedReceiver.mIdCode))) {
			InformationBox box = InformationBox.getInstance();
			box.showBox(getActivity(), getString(R.string.orders_filling_address_not_pid));
		} else {

			// 清除原来自动选择内存缓存
			AddAddressFragment.PackageReceiverInfo.getInstance().copy(null);
			
			// 接口展示自动选择
			if (listener != null) {
				listener.onUpdated(clickedReceiver);
			}
			
			if (mSelectedMode) {
				FooterBar.actionKey(KeyEvent.KEYCODE_BACK);
			}
		}
	}
	
	/**
	 * Click handler for a row's delete control; the receiver comes from the view's tag. A null tag
	 * or a missing live fragment means nothing happens.
	 */
	public static class DeleteAddressOnClickListener implements View.OnClickListener
    {
		protected VarietyTypeAdapter mGridAdapter = null;
		
		public static int deleteAddressItem(Context context, AddAddressFragment.PackageReceiver clickedReceiver)
		{
			String showText = context.getString(R.string.address_manager_delete_confirm_prompt);
			OnConfirmBottonListener btnListener = new OnConfirmBottonListener(clickedReceiver);
			// The cancel button has no listener, so it only dismisses; only OK reaches
			// onComfirmDeleteAddressItem.
			new AlertDialog.Builder(context).setTitle(GlobalInfo.getInstance().getAppName()).setMessage(showText)
			.setNegativeButton(context.getString(R.string.app_cancel), null)
			.setPositiveButton(context.getString(R.string.app_ok), btnListener).show();
			return 0;
		}
		
		public static class OnConfirmBottonListener implements DialogInterface.OnClickListener
		{
			private AddAddressFragment.PackageReceiver mClickedReceiver = null;
			
			public OnConfirmBottonListener(AddAddressFragment.PackageReceiver clickedReceiver)
			{
				mClickedReceiver = clickedReceiver;
			}
			
			public void onClick(DialogInterface dialog, int whichButton) {
				AddressListFragment.onComfirmDeleteAddressItem(mClickedReceiver);
				
			}
		}
		
		@Override
		public void onClick(View view) 
		{
			AddAddressFragment.PackageReceiver clickedReceiver = (AddAddressFragment.PackageReceiver) view.getTag();
			if (clickedReceiver != null)
			{
				AddressListDataCache cache = AddressListDataCache.getInstance();
				AddressListFragment fragment = (AddressListFragment)cache.getFragment();
				if (fragment != null)
				{
					deleteAddressItem(view.getContext(), clickedReceiver);
				}
			}
		}
    }
	
	/**
	 * A nonzero parse result shows the server message as a toast. On success it reloads the list
	 * and finishes the edit page's activity if one is registered in AddAddressDataCache. Responses
	 * that arrive after the list fragment is gone are ignored.
	 */
	public static class DeleteAddressReaderListener implements Response.Listener<JSONObject>
    {
    	 public DeleteAddressReaderListener()
    	 {
    		 
    	 }
    	
		@Override
		public void onResponse(JSONObject response)
		{	
			try 
			{
				Debuger.printfLog("DeleteAddressReaderListener::onResponse");
				
	  	    	AddressListDataCache cache = AddressListDataCache.getInstance();
	  			AddressListFragment fragment = (AddressListFragment) cache.getFragment();
	  			if (fragment != null) 
	  			{
	  				BaseCommDataParser dataParser = new BaseCommDataParser();
	  		    	if (dataParser.parse(response) != 0)
		  		    {
	  		    		dataParser.getErrorCode();	
		  		    	InformationBox box = InformationBox.getInstance();
		  				box.Toast(fragment.getActivity(), dataParser.getMessage());
		  		    } 
	  		    	else 
	  		    	{  
	  		    		//更新地址列表数据
	  		    		cache.forceReload();
	  		    		cache.updateUIInfo(fragment.getActivity());
		  				
	  		    		// 同时关闭地址编辑界面
		  				AddAddressDataCache addAddressCache = AddAddressDataCache.getInstance();
		  				AddAddressFragment addAddressFragment = (AddAddressFragment)addAddressCache.getFragment();
		  				if (addAddressFragment != null) 
		  				{
		  					addAddressFragment.getActivity().finish();
		  				}
	  		    	}
	  			}
			} 
			catch (Exception e) 
			{
			}			
			return;				
		}
    }	
	
	/**
	 * Opens a blank address page in a new activity, passing the speed-buy and order-entry flags
	 * and the shared lister. No position is set, since the address is new.
	 */
	public static class AddAddressOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			AddressListDataCache cache = AddressListDataCache.getInstance();
			AddressListFragment fragment = (AddressListFragment)cache.getFragment();
			if (fragment != null)
			{
				AddAddressFragment nextFragment = getAddressFragment();
				nextFragment.setIsSpeedBuy(fragment.mIsSpeed);
				//设置自动选择地址的监听器
				nextFragment.setAutoSelectListener(lister, fragment.mIsOrderIn);
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(), nextFragment);
				
	            // statistics info
	    		StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
	    		reportData.appendParam("Click", "收货地址-添加地址");
	    		StatisticsDataHelper.getInstance().report(reportData);                        
			}
		}
	}	
	
	/**
	 * Rebuilds the rows from the "addresses" array. The fallback is the last default row, or the
	 * first row if none is default. With ids 5, 7 (default) and 9 and mOccupiedAddressId 4, no row
	 * matches and listener gets 7; with no default it would get 5; with mOccupiedAddressId 9, row
	 * 9 is selected and no callback fires.
	 */
	public int updateAddressList(JSONObject jsonAddress)
	{
		List<ItemViewTypeHelperManager.ItemViewData> dataList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try
		{
			JSONArray jsonAddresses = jsonAddress.getJSONArray("addresses");
			AddAddressFragment.PackageReceiver autoFillReceiver = null;
			boolean isOccupiedAddressFound = false;
			for (int i = 0; i < jsonAddresses.length(); ++i)
			{
				jsonAddress = jsonAddresses.getJSONObject(i);
				// 构建收货地址信息
				AddAddressFragment.PackageReceiver receiver = fillReceiverAddress(jsonAddress);	
								
				// 自动填充默认地址
				if (receiver.mIsDefaultAddress)
					autoFillReceiver = receiver;
				
				// 没有默认地址时自动填充第一个地址
				if (autoFillReceiver == null)
					autoFillReceiver = receiver;

				// 检查替换匹配的填充
				if (receiver.mReceiverId == mOccupiedAddressId)
				{
				    receiver.mIsSelect = true;
				    isOccupiedAddressFound = true;
				}

				CurrencyTypeHelper bundleHelp = CurrencyTypeHelper.getInstance();
				int nInternationalVersionStatus = bundleHelp.getInternationalVersionStatus();
				// 国际版
				receiver.mItemViewTypeHelper = (nInternationalVersionStatus == 1)?
						mViewTypeOfInternationalAddress: mViewTypeOfAddress;

				dataList.add(receiver);
			}

			// 之前选中的地址已不存在时，尝试自动填充
			if (-1 != mOccupiedAddressId && !isOccupiedAddressFound)
			{
				if (listener != null)
					listener.onUpdated(autoFillReceiver);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Assigned after the try block, so a partly built list still replaces the previous one.
		mAddressList = dataList;
		updateGrid();
		return 0;
	}
	private List<ItemViewTypeHelperManager.ItemViewData> mAddressList = null;

	private List<ItemViewTypeHelperManager.ItemViewData> getGridData()
	{
		List<ItemViewTypeHelperManager.ItemViewData> dataList = new ArrayList< ItemViewTypeHelperManager.ItemViewData>();
		return dataList;
	}
	
	/**
	 * Copies the rows into a fresh list for the adapter. A null mAddressList, as set by the
	 * NOT_FOUND error path, gives an empty grid.
	 */
	private void updateGrid()
	{
		List<ItemViewTypeHelperManager.ItemViewData> dataList = new ArrayList< ItemViewTypeHelperManager.ItemViewData>();
		if (this.mAddressList != null)
			dataList.addAll(this.mAddressList);
		
		mFristIn =false;
		mGridAdapter.setListData(dataList);
		mGridAdapter.notifyDataSetChanged();
		return;
	}
	
	/**
	 * Required keys go through getString, getInt and getBoolean, so a missing key throws and the
	 * method returns null. telephone and zipCode use optString and may come back empty. The id is
	 * set to -1 first and is only replaced near the end.
	 */
	public static AddAddressFragment.PackageReceiver fillReceiverAddress(JSONObject jsonAddress)
	{
		try
		{
		    AddAddressFragment.PackageReceiver receiver = new AddAddressFragment.PackageReceiver();
			receiver.mReceiverId = -1;
			receiver.mName = jsonAddress.getString("consignee");
			receiver.mMobilePhone = jsonAddress.getString("mobile");
			receiver.mTelephone = jsonAddress.optString("telephone");
			receiver.mZip = jsonAddress.optString("zipCode");
			receiver.mPickedArea.mCountryId = jsonAddress.getInt("countryId");

			// 国际版显示国家
			if (!jsonAddress.isNull("country"))
			{
				JSONObject jsonCountry = jsonAddress.getJSONObject("country");
				receiver.mPickedArea.mCountryName = jsonCountry.getString("name");
			}

			receiver.mPickedArea.mProvinceId = jsonAddress.getInt("provinceId");
			receiver.mPickedArea.mCityId = jsonAddress.getInt("cityId");
			receiver.mPickedArea.mAreaId = jsonAddress.getInt("districtId");
			// 区域显示名： countrieAddress
			receiver.mSelectedArea = jsonAddress.getString("countrieAddress");
			receiver.mAddressDetail = jsonAddress.getString("location");

			receiver.mReceiverId = jsonAddress.getInt("id");
			receiver.mIsDefaultAddress = jsonAddress.getBoolean("defaultAddress");

			
			// 闪购专区要求的身份证信息
			if (!jsonAddress.isNull("idCode")) {
				receiver.mIdCode = jsonAddress.getString("idCode");
				receiver.mEnIdCode = jsonAddress.getString("encryptIdCode");
				if (receiver.mIdCode == null) {
					receiver.mIdCode = "";
					receiver.mEnIdCode = "";
				}
			}
			
			// 更新默认信息
			if (receiver.mIsDefaultAddress)
				AddAddressFragment.PackageReceiverInfo.getInstance().copy(receiver);
			
			Debuger.printfLog(String.format("the receiver %d, %s", receiver.mReceiverId, receiver.mIsDefaultAddress? "true" : "false"));
			
			return receiver;
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return null;
	}
	
    /**
     * updateUIInfo returns 1 when no fragment is registered, 2 when the parser reports failure,
     * and 0 on success. It still returns 0 if updateAddressList throws inside.
     */
    public static class AddressListReaderListener extends InfoReaderListener
    {
    	public AddressListReaderListener(PageInfoReader infoReader, DataParser infoParser)
    	{
    		super(infoReader, infoParser);
    	}
    	
    	@Override
    	public int updateUIInfo(DataParser infoParser)
    	{
    		int status = 1;
    		AddressListDataCache cache = AddressListDataCache.getInstance();
			AddressListFragment fragment = (AddressListFragment)cache.getFragment();
			if (fragment != null)
			{
				// The parser is expected to be in state InfoStatus_Loaded when this is called.
				Debuger.Assert(infoParser.mInfoStaus == DataParser.InfoStatus_Loaded);
				Debuger.printfLog("AddressListReaderListener::updateUIInfo");
				
				BaseCommDataParser dataParser = (BaseCommDataParser)infoParser;
				if (!dataParser.isSuccessed())
					status = 2;
				else
				{
					JSONObject jsonData;
					try {
						jsonData = dataParser.getJsonData();
						fragment.updateAddressList(jsonData);
					} catch (Exception e) {
						e.printStackTrace();
					}		
					
					status = 0;
				}
			}
			
			return status;
    	}
    }
    
    /**
     * The view's tag must hold the row position as an Integer. It is written to mPositionOfItem
     * before modifyAddressItem, which reads it.
     */
    public static class EditAddressOnClick implements View.OnClickListener
    {
		@Override
		public void onClick(View view) 
		{
	    	AddressListDataCache cache = AddressListDataCache.getInstance();
			AddressListFragment fragment = (AddressListFragment)cache.getFragment();
			if (fragment != null)
			{
				int position = (Integer) view.getTag();	
				fragment.mPositionOfItem = position;
				fragment.modifyAddressItem();

	            // statistics info
	    		StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
	    		reportData.appendParam("Click", "添加/修改地址-编辑按钮");
	    		StatisticsDataHelper.getInstance().report(reportData);                        
			}
		}  	
    }
    
    /**
     * Reads the row position from the view's tag and hands it to setDefaultAddress on the live
     * fragment.
     */
    public static class DefaultAddressOnClick implements View.OnClickListener
	{
		public DefaultAddressOnClick()
		{
			
		}
		
		@Override
		public void onClick(View view) 
		{
			int position = (Integer) view.getTag();
			Debuger.printfLog("GridItemClickListener::onItemClick");
			
			AddressListDataCache cache = AddressListDataCache.getInstance();
			AddressListFragment fragment = (AddressListFragment)cache.getFragment();
			if (fragment != null)
			{
				fragment.setDefaultAddress(position);
			}
		}
    }
	
	/**
	 * On success it calls updateDefaultAddressUI, which depends on the mPositionOfItem stored when
	 * the request was sent; a parse failure shows the server message as a toast.
	 */
	public static class SetDefaultAddressReaderListener implements Response.Listener<JSONObject>
    {
    	 public SetDefaultAddressReaderListener()
    	 {
    		 
    	 }
    	
		@Override
		public void onResponse(JSONObject response)
		{
			try {
				Debuger.printfLog("SetDefaultAddressReaderListener::onResponse");
				
		  		AddressListDataCache cache = AddressListDataCache.getInstance();
				AddressListFragment fragment = (AddressListFragment) cache.getFragment();
				if (fragment != null) 
				{
					BaseCommDataParser dataParser = new BaseCommDataParser();
			    	if (dataParser.parse(response) != 0)
		  		    {
			    		dataParser.getErrorCode();	
		  		    	InformationBox box = InformationBox.getInstance();
		  				box.Toast(fragment.getActivity(), dataParser.getMessage());
		  		    } 
			    	else 
			    	{
			    		fragment.updateDefaultAddressUI();
			    	}
				}
			} catch (Exception e) {
			}
			
			return;			
		}
    }
	
	/**
	 * A NOT_FOUND code in mErrorCode means the user has no addresses: the grid is emptied and no
	 * dialog is shown. Any other error is logged and shown in an alert built on the application
	 * context from GlobalInfo.
	 */
	public static class AddressListResponseErrorListener extends BaseCommDataParser.ParserErrorListener 
	{
		public AddressListResponseErrorListener(Context cont)
		{
		}		

		@Override
		public void onErrorResponse(VolleyError error)
		{
			AddressListDataCache cache = AddressListDataCache.getInstance();
			AddressListFragment fragment = (AddressListFragment)cache.getFragment();
			if (fragment != null)
			{
				Context context = GlobalInfo.getInstance().getContext();
				String errorDetail = "";
				String info = "";
				info = error.getMessage();
				// 地址数据为空
				if (CommStatus.NOT_FOUND == mErrorCode)
				{
					fragment.mAddressList = null;
					fragment.updateGrid();
				}
				else
				{	
					errorDetail = String.format("%s, detail: %s,", "VolleyResponseErrorListener Error!!", info);		
					Debuger.printfError(errorDetail);
					
					error.printStackTrace();
					String GNetError = "请求失败！";
					// The error's own message is used when it is non-null and non-empty; otherwise
					// the fixed text is shown.
					if (info != null && info.length() > 0)
					{
						GNetError = info;
					}
					
					new AlertDialog.Builder(context)
					.setTitle(GlobalInfo.getInstance().getAppName()).setMessage(GNetError)
					.setPositiveButton("确定", null).show();
				}
			}
		}
	}	    
}
