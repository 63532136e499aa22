/*
 * Shows the products of an order being confirmed in a grid. onCreateView inflates the layout, then
 * initUI hides the footer bar and sets a VarietyTypeAdapter backed by a single
 * OrderConfirmProductItemViewTypeHelper. The items come from setProductInfoList, which must be
 * called before onCreateView for them to be used; otherwise sixteen empty ShopcartProductItem
 * placeholders fill the grid. Each item is given its view type helper here, so callers need not
 * set it. OrderFillingReaderListener is a nested network listener that turns the parser's result
 * into an error code.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmProductListFragment extends BaseFragment {
	private GridView					mGrid = null;
	private VarietyTypeAdapter			mGridAdapter = null;
	
	private ItemViewTypeHelperManager.ItemViewTypeHelper	mViewTypeOfContent = null;
	private ItemViewTypeHelperManager	mTypeHelperManager = null;
	
	private List<ItemViewTypeHelperManager.ItemViewData>			mProductInfoList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_product_list, container, false);
		setRootView(v);
		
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
	
	private void initUI() {
		FooterBar.hideFooterBar(getActivity());
		initGridView();
	}
	
	/**
	 * Creates the manager and its one content helper lazily, a single time; getGridData depends on
	 * mViewTypeOfContent already existing.
	 */
	private ItemViewTypeHelperManager	getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = new OrderConfirmProductItemViewTypeHelper(getActivity(), R.layout.order_comfirm_product_item);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}
		
		return mTypeHelperManager;
	}
	
	private void initGridView() {
		mGrid = (GridView)mRootView.findViewById(R.id.gv_content);
		// Java evaluates arguments left to right, so the manager and mViewTypeOfContent are
		// created before getGridData assigns that helper to the items.
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
	}
	
	private List<ItemViewTypeHelperManager.ItemViewData>		getGridData() {
		
		List<ItemViewTypeHelperManager.ItemViewData> dataList = null;
		
		if (mProductInfoList != null) {
			// 如果有外部分传入列表数据，则使用外部传入的列表数据
			setTypeViewHelper();
			dataList = mProductInfoList;
			
		} else {
			// 如果没有外部传入列表数据，则产生伪数据
			dataList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
			// Placeholder items with default fields, all bound by the same content helper.
			for (int i=0; i<16; ++i) {
				ShoppingcartGridItemViewTypeHelper.ShopcartProductItem   productItem = new ShoppingcartGridItemViewTypeHelper.ShopcartProductItem();
				
				productItem.mItemViewTypeHelper = mViewTypeOfContent;
				dataList.add(productItem);
			}
		}
		
		return dataList;
	}
	
	/**
	 * Overwrites each item's helper in the caller's own list; it is only called after the null
	 * check, since a null list would throw here.
	 */
	private void setTypeViewHelper() {
		for (int i=0; i<mProductInfoList.size(); ++i) {
			ItemViewTypeHelperManager.ItemViewData data = mProductInfoList.get(i);
			data.mItemViewTypeHelper = mViewTypeOfContent;
		}
	}
	
	/**
	 * The list is stored by reference, not copied, and is read only when the grid is built.
	 */
	public void	setProductInfoList(List<ItemViewTypeHelperManager.ItemViewData>  productInfoList) {
		mProductInfoList = productInfoList;
	}
	
	private int		updateProductInfo() {
		
		
		return 0;
	}
	
	public static class OrderFillingReaderListener extends InfoReaderListener {

		public OrderFillingReaderListener(PageInfoReader gRMIInfoReader,
				DataParser gRMIDataParser) {
			super(gRMIInfoReader, gRMIDataParser);
		}
		
		@Override
		public int updateUIInfo(DataParser gRMIDataParser) {
			int errCode = 0;
			
			// The parser is expected to have finished loading before this listener is called.
			Debuger.Assert(gRMIDataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
			BaseCommDataParser commonParser = (BaseCommDataParser)gRMIDataParser;
			
			// Returns 2 when the parser reports failure and 0 otherwise; an exception while
			// reading the JSON is printed and still yields 0.
			if (!commonParser.isSuccessed()) {
				// 服务器出错或其他网络错误
				errCode = 2;
				
			} else {
				try {
					commonParser.getJsonData();
				} catch (Exception ec) {
					ec.printStackTrace();
				}
				
			}
			return errCode;
		}
		
	}
	
}
