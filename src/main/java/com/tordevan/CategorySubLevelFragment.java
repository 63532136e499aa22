/*
 * Shows a list of ItemViewData items in a GridView through a VarietyTypeAdapter whose
 * ItemViewTypeHelperManager knows four of the layouts in ITEM_TYPE_LAYOUT. Helpers are built once
 * per layout id and cached, and the manager is built lazily on first use. onCreateView inflates
 * the layout and fills the grid with data passed earlier through setGridData, or with six
 * placeholder items if none was passed; the click listener is handled the same way. setGridData,
 * setOnItemClickListener and setGridColumn also update the live grid when it exists. The nested
 * reader listener turns a parser result into a status code.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.tordevan.CategoryItemViewTypeHelper.CategoryItem;
import com.tordevan.SampleItemViewTypeHelper.SampleItemInfo;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategorySubLevelFragment extends BaseFragment {

	/**
	 * Any value above 0, including the default 1, gives the grid the deep black background in
	 * initGridView.
	 */
	private int mLevel = 1;
	private GridView mGrid = null;

	private VarietyTypeAdapter mGridAdapter = null;
	private ItemViewTypeHelper mViewTypeOfContent = null;

	private ItemViewTypeHelperManager mTypeHelperManager = null;
    private List<ItemViewTypeHelper> mTypeHelperList = new ArrayList<ItemViewTypeHelper>();
	private OnItemClickListener mItemClickListener = null;
	private List<ItemViewData> mDataList = null;
	private int mCountOfGridColumn = 1;

 	public CategorySubLevelFragment() {
	}
	public CategorySubLevelFragment(int level) {

		mLevel = level;
	}

	public static final int[] ITEM_TYPE_LAYOUT = new int[] {
			R.layout.category_level1_item,
			R.layout.category_level2_item,
			R.layout.category_brand_level1_item,
			R.layout.category_brand_alphabet_item,
			R.layout.category_efficiency_item
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category_sub_level, container, false);
		setRootView(v);

		initUI();
		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	private void initUI() {
		initGridView();
	}

	public int getLevel() {
		return mLevel;
	}

	/**
	 * Ignores positions outside 0 to count-1; must run after onCreateView, since it reads mGrid
	 * and its adapter.
	 */
	public void setSelection(int position) {
		if (position < mGrid.getAdapter().getCount() && position >= 0) {
			mGrid.setSelection(position);
		}
	}

	/**
	 * Registers only the helpers for indices 0 to 3 of ITEM_TYPE_LAYOUT, and leaves
	 * mViewTypeOfContent pointing at the category_brand_alphabet_item helper, which the
	 * placeholder items use.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = getItemViewTypeHelper(ITEM_TYPE_LAYOUT[0]);
			mTypeHelperManager.addType(mViewTypeOfContent);
			mViewTypeOfContent = getItemViewTypeHelper(ITEM_TYPE_LAYOUT[1]);
			mTypeHelperManager.addType(mViewTypeOfContent);
			mViewTypeOfContent = getItemViewTypeHelper(ITEM_TYPE_LAYOUT[2]);
			mTypeHelperManager.addType(mViewTypeOfContent);
			mViewTypeOfContent = getItemViewTypeHelper(ITEM_TYPE_LAYOUT[3]);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}
		return mTypeHelperManager;
	}

	private ItemViewTypeHelper getItemViewTypeHelper(int layoutId) {
		return getItemViewTypeHelper(getActivity(), layoutId);
	}

	/**
	 * Searches the cache linearly by layout id and returns the match, so each layout id gets one
	 * helper per fragment; otherwise creates a CategoryItemViewTypeHelper for the id, caches it
	 * and returns it.
	 */
	public ItemViewTypeHelper getItemViewTypeHelper(Context context, int layoutId) {

		ItemViewTypeHelper viewTypeHelper = null;
		for(int i = 0 ; i < mTypeHelperList.size(); i++){
			viewTypeHelper =  mTypeHelperList.get(i);
			if(layoutId == viewTypeHelper.getLayoutId()){
				return viewTypeHelper;
			}
		}
		viewTypeHelper = new  CategoryItemViewTypeHelper(context, layoutId);
		if (R.layout.category_level1_item == layoutId ||
						R.layout.category_level2_item == layoutId) {
			viewTypeHelper = new CategoryItemViewTypeHelper(context, layoutId);
		}
		mTypeHelperList.add(viewTypeHelper);
		return viewTypeHelper;
	}

	private void initGridView() {
		mGrid = (GridView) mRootView.findViewById(R.id.gv_content);
		// The manager must be built before getGridData runs, because building it sets
		// mViewTypeOfContent, which every placeholder item takes as its type helper.
		ItemViewTypeHelperManager helperManager = getItemViewTypeHelperManager();
		List<ItemViewData> list = mDataList == null ? getGridData() : mDataList;

		mGridAdapter = new VarietyTypeAdapter(getActivity(), helperManager, list);
		mGrid.setAdapter(mGridAdapter);
		mGrid.setOnItemClickListener(mItemClickListener);

		if (mLevel > 0){
			int color = getResources().getColor(R.color.style_background_color_black_deep);
			mGrid.setBackgroundColor(color);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
		if (mGrid != null) {
			mGrid.setOnItemClickListener(mItemClickListener);
		}
	}

	/**
	 * Before onCreateView the list is only stored for initGridView to use; afterwards it also
	 * replaces the adapter's data and refreshes the grid.
	 */
	public void setGridData(List<ItemViewData> dataList) {
		mDataList = dataList;
		if (mGridAdapter != null) {
			mGridAdapter.setListData(dataList);
			mGridAdapter.notifyDataSetChanged();
		}
	}

	public void setGridColumn(int columnCount) {
		mCountOfGridColumn = columnCount;
		if (mGrid != null) {
			mGrid.setNumColumns(mCountOfGridColumn);
		}
	}

	private class GridOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CategoryItem item = (CategoryItem)mGridAdapter.getItem(position);
		}
	}

	// placeholder items used until real grid data is set
	private List<ItemViewData> getGridData() {
		// Six entries sharing mViewTypeOfContent, so all use the same type helper.
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		for (int i=0; i<6; i++) {
			SampleItemInfo productItem = new SampleItemInfo();
			productItem.mItemViewTypeHelper = mViewTypeOfContent;
			data.add(productItem);
		}
		return data;
	}

	public static class OrderFillingReaderListener extends InfoReaderListener {

		public OrderFillingReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader, parser);
		}

		/**
		 * Returns 0 when the parser reports success, even if getJsonData throws (the exception is
		 * only printed), and 2 when it does not.
		 */
		@Override
		public int updateUIInfo(DataParser parser) {

			int ret = 0;

			// Expects the parser to be in the loaded status when called.
			Debuger.Assert(DataParser.InfoStatus_Loaded == parser.mInfoStaus);


			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
			BaseCommDataParser dataParser = (BaseCommDataParser)parser;
			if(dataParser.isSuccessed()){
				try {
					dataParser.getJsonData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				ret = 2;
			}
			return ret;

		}

	}
}
