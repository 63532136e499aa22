/*
 * Shows countries fetched from the server in a grid, grouped under letter headers, with a side
 * alphabet index that scrolls the grid. When the view is created, it inflates the layout, builds
 * the grid adapter with two item view types (country rows and letter headers), attaches the index
 * fragment, and then posts the countries request. When the reply arrives, the listener marks the
 * stored country as selected and sorts the countries by English name or by pinyin. It then
 * rebuilds the list with a header before each new first letter, maps each header to its grid
 * position, and refreshes the adapter. Tapping a country stores its id, finishes the activity and
 * notifies the registered listener.
 */
package com.tordevan.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tordevan.AlphabeticalIndexFragment;
import com.tordevan.CommonTextItemViewTypeHelper;
import com.tordevan.CountryOfSelectCountryViewTypeHelper;
import com.tordevan.CurrencyTypeHelper;
import com.tordevan.R;
import com.tordevan.SelectCountry;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.PinYinSortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectCountryFragment extends BaseFragment.BaseFragmentWithStatistics {
	private CountryDataListener mCountryDataListener = null;
	private CountryDataListener getCountryDataListener() {
		if (null == mCountryDataListener) {
			mCountryDataListener = new CountryDataListener();
		}
		return mCountryDataListener;
	}
	

	/**
	 * Static, so the chosen id is shared by every instance and outlives a single fragment; -1
	 * means nothing is chosen, and updateSelectedData then marks no item.
	 */
	private static int mSelectedCountryId = -1;
	public int getSelectedCountry() {
		return mSelectedCountryId;
	}
	public void setSelectedCountry(int countryId) {
		mSelectedCountryId = countryId;
	}
	
	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;
	
	public SelectCountryFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_country, container, false);
		setRootView(view);
		// Must run before the request is posted, because onReceived uses mGridAdapter,
		// mLocationListener, mAlphabetFragment and mViewTypeOfContent, all of which are created
		// here.
		initUI();
		
		SelectCountry.CountryDataRequestHelper helper = new SelectCountry.CountryDataRequestHelper();
		helper.setReceivedDataListener(getCountryDataListener()); 
		helper.postRequest("register/countries?international=1");
		
		return view;
	}
	
	@Override
	public ReportParam getStatisticalReportParam() {
		ReportParam param = new ReportParam();
		param.mName = "selectCountry";
		return param;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	public class CountryDataListener implements SelectCountry.CountryDataRequestHelper.ReceivedDataListener {
		@Override
		public void onReceived(JSONObject jsonData) {
			// Order matters: updateAlphabetIndex rewrites the list with header items, so
			// updateLocationMap has to run after it to record the final grid positions.
			List<ItemViewTypeHelperManager.ItemViewData> data = SelectCountry.updateCountryData(jsonData, mViewTypeOfContent);
			updateSelectedData(data); //将当前选择项标记
			updateAlphabetIndex(data); //更新字母索引列表和数据
			mLocationListener.updateLocationMap(data);
			
			mGridAdapter.setListData(data);
			mGridAdapter.notifyDataSetChanged();
		}
	}
	
	
	public static class StringSortHelper {
		public static void sort(List<? extends SelectCountry.DataToSort> datas) {
			Collections.sort(datas, new Comparator<SelectCountry.DataToSort>() {
				@Override
				public int compare(SelectCountry.DataToSort leftData, SelectCountry.DataToSort rightData) {
					// Plain String.compareTo orders by char value, so uppercase names sort before
					// lowercase ones.
					return leftData.getEnglishString().compareTo(rightData.getEnglishString());
				}
				
			});
		}
	}
	
	private void initUI() {
		initGridView();
		initAlphabetView();	
	}
	
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfAlphabet = null;
	/**
	 * Lazily builds the manager and, as a side effect, sets mViewTypeOfContent and
	 * mViewTypeOfAlphabet, which the data parsing and header building read later; initGridView
	 * triggers it before any data can arrive.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (null == mTypeHelperManager) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			
			mViewTypeOfContent = new CountryOfSelectCountryViewTypeHelper(getActivity(), R.layout.select_country_country_item);
			((CountryOfSelectCountryViewTypeHelper)mViewTypeOfContent).setSelectListener(new SelectCountryOnClickListener());
			mTypeHelperManager.addType(mViewTypeOfContent);
			
			mViewTypeOfAlphabet = new CommonTextItemViewTypeHelper(getActivity(), R.layout.select_country_alphabet_item);
			mTypeHelperManager.addType(mViewTypeOfAlphabet);
		}
		return mTypeHelperManager;
	}
	
	public class SelectCountryOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
		public SelectCountryOnClickListener() {
			super("选择国家-选择");
		}
		@Override
		public void onClick(View v) {
			super.onClick(v);
			
			// The tag is read as the country model behind the tapped cell; a view with no tag is
			// ignored.
			SelectCountry.RegisterCountryModel dataInfo = (SelectCountry.RegisterCountryModel) v.getTag();
			if (dataInfo != null) {
				mSelectedCountryId = dataInfo.id;
				// The activity is finished before the listener runs, but the listener still
				// receives the tapped model.
				getActivity().finish();
				
				if (null != mCountrySelectedListener) {
					mCountrySelectedListener.onCountrySelected(dataInfo);
				}
				
			}
		}
	}

	public interface CountrySelectedListener {
		public abstract void onCountrySelected(SelectCountry.RegisterCountryModel selectedItem);
	}
	public CountrySelectedListener mCountrySelectedListener = null;
	public void setCountrySelectedListener(CountrySelectedListener listener) {
		mCountrySelectedListener = listener;
	}
	
	private void initGridView() {
		mGrid = (GridView) mRootView.findViewById(R.id.gv_content);
		
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
	}
	/**
	 * Starts empty; the grid is filled only when the countries reply reaches onReceived.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
			
		return data;
	}
	
	private AlphabeticalIndexFragment mAlphabetFragment = null;
	private AlphabetLocationListener mLocationListener = null;
	private void initAlphabetView() {
		mAlphabetFragment = new AlphabeticalIndexFragment();
		mAlphabetFragment.attachToLayout(R.id.layoutOfIndex, getChildFragmentManager());
		mLocationListener = new AlphabetLocationListener(mGrid);
		mAlphabetFragment.setSelectedListener(mLocationListener);
	}
	
	/**
	 * Maps each header's text to that header's index in the grid list, so a tap on the side index
	 * can scroll the grid.
	 */
	private static class AlphabetLocationListener implements AlphabeticalIndexFragment.AlphabetSelectedListener {
		public AlphabetLocationListener(GridView grid) {
			mGrid = grid;
		}
		GridView mGrid = null;
		public Map<String, Integer> getLocationMap() {
			return mLocationMap;
		} 
		private Map<String, Integer> mLocationMap = new HashMap<String, Integer>();
		@Override
		public void onSelected(int pos, String selectedString) {
			Debuger.printfLog(String.format("alphabet locate pos : %d", pos));
			
			if (0 == selectedString.compareTo("#")) {
				
			}
			// Looks up the grid position for the tapped letter, for example "B" to 3. A letter
			// with no header is only logged, and a position outside the adapter's current count is
			// ignored.
			Integer location = mLocationMap.get(selectedString);
			if (null == location) {
				Debuger.printfLog(">>>>>> no alphabet >>>>>>");
			} else {
				int len = mGrid.getAdapter().getCount();
				if ((location>=len) || (location<0)) {
					
				} else {
					mGrid.setSelection(location);
				}
			}
		}
		
		/**
		 * Rebuilds the map from scratch on each reply. For [A, Albania, Algeria, B, Belgium] it
		 * stores A→0 and B→3; if two headers share a text, the later index overwrites the earlier
		 * one.
		 */
		public void updateLocationMap(List<ItemViewTypeHelperManager.ItemViewData> compositeData) {
			mLocationMap.clear();
			for (int i=0;i<compositeData.size();i++) {
				ItemViewTypeHelperManager.ItemViewData item = compositeData.get(i);
				if (item instanceof CommonTextItemViewTypeHelper.TextItem) {
					CommonTextItemViewTypeHelper.TextItem indexItem = (CommonTextItemViewTypeHelper.TextItem)item;
					mLocationMap.put(indexItem.mText, i);
				}
			}
		}
	}
	
	/**
	 * Uses the English name's first char, or the first char of the Chinese name's pinyin. It falls
	 * back to '#' when the chosen name is empty, which groups such countries under one '#' header.
	 */
	public char getFirstCharOfCountryName(SelectCountry.RegisterCountryModel countryItem, boolean bEnglish){
		if (bEnglish) {
			String name = countryItem.getEnglishString();
			if (!TextUtils.isEmpty(name)) {
				return name.charAt(0);
			}
		} else {
			String name = countryItem.getChineseString();
			if (!TextUtils.isEmpty(name)) {
				return PinYinSortUtils.getPinYin(name).charAt(0);
			}
		}
		return '#';
	}

	public void updateAlphabetIndex(List<ItemViewTypeHelperManager.ItemViewData> data) {
		List<SelectCountry.RegisterCountryModel> countryList = SelectCountry.getCountryModelList(data);
		
		// Only a status of exactly 1 selects English; any other value uses the pinyin sort and
		// pinyin initials.
		boolean bEnglish = 1 == CurrencyTypeHelper.getInstance()
				.getInternationalVersionStatus();//1:显示英文，否则按照拼音排序
		if (bEnglish) {
			StringSortHelper.sort(countryList);
		} else {
			PinYinSortUtils.sort(countryList);
		}

		// Clears the caller's list in place; the country models survive because countryList was
		// extracted before this, and every non-country item is dropped and rebuilt below.
		data.clear();
		
		String prev = "";
		List<ItemViewTypeHelperManager.ItemViewData> indexList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>(); 
		for (SelectCountry.RegisterCountryModel country : countryList) {
			String s = String.valueOf(getFirstCharOfCountryName(country, bEnglish));
			// A header is added each time the initial changes from the previous country. Sorted
			// input such as Albania, Algeria, Belgium gives [A, Albania, Algeria, B, Belgium].
			if (!prev.equals(s)) {
				prev = s;
				
				CommonTextItemViewTypeHelper.TextItem alplabet = new CommonTextItemViewTypeHelper.TextItem();
				alplabet.mItemViewTypeHelper = mViewTypeOfAlphabet;
				alplabet.mText = s;
				data.add(alplabet);
				// The index fragment gets clone() results rather than the header objects held in
				// the grid list.
				indexList.add(alplabet.clone());
			}
			data.add(country);
		}
		
		mAlphabetFragment.setIndexListData(indexList, getActivity());
	}
	
	private void updateSelectedData(List<ItemViewTypeHelperManager.ItemViewData> data) {
		// Marks only the first country whose id matches and then stops; flags already set on other
		// items are left as they are.
		if (-1 != mSelectedCountryId) {
			for (int i=0;i<data.size();i++) {
				if (data.get(i) instanceof SelectCountry.RegisterCountryModel) {
					SelectCountry.RegisterCountryModel item = (SelectCountry.RegisterCountryModel)data.get(i);
					if (item.id == mSelectedCountryId) {
						item.isSelected = true;
						break;
					}
				}
			}
		}
	}
}
