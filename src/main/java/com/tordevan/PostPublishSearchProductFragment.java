/*
 * Hosts a pull-to-refresh, one-column grid from which the user picks a product to attach to a
 * post. On creation it binds the shared cache, switches it to the order-items list and requests
 * page 1. Tapping the search field or the search button opens a common search screen, and its
 * callbacks switch the cache to keyword mode. Responses arrive through the static
 * SearchResultReaderListener, which finds the fragment via the cache and calls updateSearchResult.
 * That method parses either response shape and then replaces or appends the adapter's list.
 * Pulling appends the next page, and tapping an item reports it to ProductSelectedListener and
 * finishes the activity.
 */
package com.tordevan;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tordevan.base.Debuger;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonSearchFragment;
import com.tordevan.base.ui.NewSearchBar;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostPublishSearchProductFragment extends BaseFragment {

	private NewSearchBar mSearchBar = null;

	private ProductSelectedListener mProductSelectedListener = null;

	private GridView mGrid;

	private VarietyTypeAdapter mGridAdapter = null;

	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;

	private ItemViewTypeHelperManager mTypeHelperManager = null;

	/**
	 * Set when the next page is requested by a pull; updateSearchResult reads and clears it to
	 * choose between appending and replacing.
	 */
	private boolean mIsLoadDataByPullRefresh = false;

	private PullToRefreshGridView mPullRefreshGridView;

	/**
	 * initUI runs before any load is started, because the reader listener later uses
	 * mPullRefreshGridView and mGridAdapter; setShowType(true) starts the picker in order-items
	 * mode at page 1.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_post_publish_search_product, container, false);
		setRootView(v);

		initUI();

		PostPublishSearchProductDataCache dataCache = PostPublishSearchProductDataCache.getInstance();
		dataCache.initWithFragment(this);
		dataCache.setShowType(true);
		dataCache.updateUIInfo(getActivity());

		return v;
	}

	/**
	 * Opens the search screen after a 100 ms delay, posted on the given view's message queue.
	 */
	private void launchPopupSearchView(View v) {
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupSearchView();
			}
		}, 100);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	/**
	 * The edit field is made non-focusable, so a tap opens the separate search screen instead of
	 * raising the keyboard here.
	 */
	private void initUI() {
		mLoadingDataView.setTarget(mRootView.findViewById(R.id.gv_content));

		initGridView();

		View editView = mRootView.findViewById(R.id.edit_search_bar);
		editView.setFocusable(false);
		editView.setOnClickListener(new PopupSearchViewOnClickListener());

		mSearchBar = (NewSearchBar) mRootView.findViewById(R.id.ralated_product_title_search_bar);
		View searchButton = mSearchBar.getRightImageView();
		searchButton.setOnClickListener(new PopupSearchViewOnClickListener());

	}

	/**
	 * Seeds the search screen with the bar's current text; the chosen word comes back through
	 * SearchViewEventListener.
	 */
	public void popupSearchView() {

		UIHelper.gotoCommonSearchFragment(getActivity(), mSearchBar.getEditText().getText().toString(), null,
				new SearchViewEventListener());
	}

	public void setProductSelectedListener(ProductSelectedListener productSelectedListener) {
		mProductSelectedListener = productSelectedListener;
	}

	/**
	 * Built once; it also sets mViewTypeOfContent, which every parsed item is given, so it must
	 * exist before results arrive, and initGridView guarantees that.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();

			PostPublishSearchProductItemViewTypeHelper ItemViewTypeHelper = new PostPublishSearchProductItemViewTypeHelper(
					getActivity(), R.layout.variety_home_product_item_new_price, this);
			ItemViewTypeHelper.setProductSelectedListener(new SelectProductOnClickListener());
			mViewTypeOfContent = ItemViewTypeHelper;

			mTypeHelperManager.addType(mViewTypeOfContent);
		}

		return mTypeHelperManager;
	}

	private void initGridView() {
		mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.gv_content);
		mGrid = mPullRefreshGridView.getRefreshableView();

		// A pull always loads the next page, and its results are appended rather than refreshing
		// page 1.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Debuger.printfLog("================ pull to refresh ================");
				loadNextPage();
				mIsLoadDataByPullRefresh = true;
			}
		});

		// A transparent selector removes the grid's default press highlight.
		mGrid.setSelector(new ColorDrawable(0));

		int numColumns = 1;
		mGrid.setNumColumns(numColumns);

		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
	}

	/**
	 * For example, from page 1 a pull sets page 2, which rebuilds the URL, forces a reload and
	 * requests it; the flag makes the result append.
	 */
	private void loadNextPage() {

		PostPublishSearchProductDataCache dataCache = PostPublishSearchProductDataCache.getInstance();

		int page = dataCache.getCurrentPage() + 1;
		dataCache.setCurrentPage(page);
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity());

		mIsLoadDataByPullRefresh = true;
	}

	/**
	 * The grid starts empty and is filled only by updateSearchResult.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {

		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

		return data;
	}

	public class PopupSearchViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			popupSearchView();

			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "发布帖子关联商品-搜索按钮");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}

	public class SearchViewEventListener implements NewCommonSearchFragment.SearchSuggestSelectCallBack {

		@Override
		public void onSelect(NewCommonSearchFragment.SearchSuggestData data) {

			searchWithWord(data.suggest);
		}

		@Override
		public void startSearch(String searchWord) {

			searchWithWord(searchWord);
		}

		/**
		 * setShowType(false) runs before setKeyWord, so the URL built there uses the keyword path;
		 * both reset the page to 1, and the trimmed word is echoed into the bar with the caret at
		 * its end.
		 */
		private void searchWithWord(String keyWord) {

			PostPublishSearchProductDataCache dataCache = PostPublishSearchProductDataCache.getInstance();

			keyWord = keyWord.trim();
			dataCache.setShowType(false);
			dataCache.setKeyWord(keyWord);
			dataCache.updateUIInfo(getActivity(), mLoadingDataView);

			mSearchBar.getEditText().setText(keyWord);
			mSearchBar.getEditText().setSelection(keyWord.length());
		}

		/**
		 * Cancelling with an empty query closes the whole activity; with text, the current results
		 * stay.
		 */
		@Override
		public void onCancel(String currentKeyWord) {

			if (TextUtils.isEmpty(currentKeyWord)) {
				getActivity().finish();
			}
		}
	}

	/**
	 * isDefaultProduct is the cache's mode at response time and selects the parser: the
	 * unCommentItems shape or the shared product-list extractor.
	 */
	public void updateSearchResult(JSONObject jsonData, boolean isDefaultProduct) {
		Debuger.printfLog("================ updateProductData ================");

		List<ItemViewTypeHelperManager.ItemViewData> data = null;
		if (isDefaultProduct) {
			data = updateDefaultProduct(jsonData);
		} else {
			data = ProductListFragment.extractProductInfos(jsonData, new ItemViewTypeHelperPickerOfProductList());
		}

		// An empty result shows a toast chosen by page: on page 3 it reads as no more data, and on
		// page 1 as no data at all.
		if (data == null || data.size() == 0) {
			String tips;
			PostPublishSearchProductDataCache dc = PostPublishSearchProductDataCache.getInstance();
			if (dc.getCurrentPage() > 1) {
				tips = getString(R.string.orders_list_no_more_data);
			} else {
				tips = getString(R.string.orders_list_no_data);
			}
			InformationBox.getInstance().Toast(getActivity(), tips);
		}

		// On a pull, the new items are added to the adapter's existing list, so page 2 follows
		// page 1; otherwise the list is replaced.
		if (mIsLoadDataByPullRefresh) {
			mIsLoadDataByPullRefresh = false;
			List<ItemViewTypeHelperManager.ItemViewData> tempData = mGridAdapter.getListData();
			tempData.addAll(data);
			data = tempData;
		}

		mGridAdapter.setListData(data);
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the unCommentItems array; a missing field or a bad value ends the loop, keeping the
	 * items parsed so far.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> updateDefaultProduct(JSONObject jsonData) {
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

		JSONArray jsonArray;
		try {
			jsonArray = jsonData.getJSONArray("unCommentItems");
			int length = jsonArray.length();

			for (int index = 0; index < length; index++) {

				JSONObject jsonProductData = jsonArray.getJSONObject(index);

				// Static field shared by all product items; an empty domain makes the item helper
				// load productImg exactly as given.
				ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain = "";

				VarietyHomeProductItemViewTypeHelper.CategoryProductInfo ret = new VarietyHomeProductItemViewTypeHelper.CategoryProductInfo();
				ret.mItemViewTypeHelper = mViewTypeOfContent;

				ret.mImageUrl = jsonProductData.getString("productImg");
				ret.mProductId = jsonProductData.getInt("productId");
				ret.mBrief = jsonProductData.getString("productName");
				// itemId is stored as mIdInCart; the item helper shows the order tag only when it
				// is above 0.
				ret.mIdInCart = jsonProductData.getInt("itemId");
				String s = jsonProductData.getString("price");
				// The price is turned into integer hundredths: 12.5 becomes 1250, and 1.239
				// becomes 123 because intValue drops the extra digits.
				ret.mPrice = new BigDecimal(s.trim()).movePointRight(2).intValue();

				data.add(ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Static and holds no fragment; it looks up the current fragment through the cache on every
	 * response.
	 */
	public static class SearchResultReaderListener extends InfoReaderListener {

		public SearchResultReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader, parser);
		}

		/**
		 * Returns 1 when no fragment is bound, 2 when the parser reports failure, and 0 otherwise,
		 * even if updating the grid threw; the refresh indicator is stopped before success is
		 * checked.
		 */
		@Override
		public int updateUIInfo(DataParser dataParser) {

			JSONObject jsonObject = null;
			int ret = 1;

			Debuger.Assert(dataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("SearchResultReaderListener::updateUIInfo");

			PostPublishSearchProductDataCache dataCache = PostPublishSearchProductDataCache.getInstance();
			PostPublishSearchProductFragment fragment = (PostPublishSearchProductFragment) dataCache.getFragment();
			if (fragment != null) {
				fragment.mPullRefreshGridView.onRefreshComplete();

				BaseCommDataParser myParser = (BaseCommDataParser) dataParser;

				if (!myParser.isSuccessed()) {

					ret = 2;
				} else {

					try {
						jsonObject = myParser.getJsonData();
						boolean isDefaultProduct = dataCache.shouldShowDefaultProduct();

						fragment.updateSearchResult(jsonObject, isDefaultProduct);
					} catch (Exception e) {
						e.printStackTrace();
					}

					ret = 0;
				}
			}

			return ret;
		}
	}

	/**
	 * Maps every item type to the single content helper, so all search results share one layout.
	 */
	public class ItemViewTypeHelperPickerOfProductList extends ProductListFragment.ItemViewTypeHelperPicker {

		@Override
		public ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper(int type) {
			return mViewTypeOfContent;
		}
	}

	public interface ProductSelectedListener {
		public void onProductSelected(ProductItemBaseViewTypeHelper.ProductInfoItemData dataInfo);
	}

	/**
	 * The item view's tag carries its product data; the selection is reported first, then the
	 * activity finishes.
	 */
	public class SelectProductOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				ProductItemBaseViewTypeHelper.ProductInfoItemData dataInfo = (ProductItemBaseViewTypeHelper.ProductInfoItemData) v
						.getTag();
				if (dataInfo != null) {

					Debuger.Verifier.getInstance().verify(dataInfo.mProductId != -1);

					if (mProductSelectedListener != null) {
						mProductSelectedListener.onProductSelected(dataInfo);
					}

					getActivity().finish();
				}
			}
		}
	}

}
