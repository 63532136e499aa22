/*
 * Shows a product's detail page as a grid. The first row is a web view of the passed URL, and an
 * optional second row is a guess-you-like block of recommended products. onCreateView reads the
 * URL, builds the grid with only the web row, and sends a GET for products associated with the
 * cached product id. On a successful reply, updateGuessULike parses the products into block data,
 * and updateCompositeContent rebuilds the shared mList with the web row first and refreshes the
 * adapter. The back control finishes the activity, and share delegates to the cached
 * ProductDetailFragment.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailInfoFragment extends BaseFragment implements View.OnClickListener {
	private String mUrl;
	private GridView mGrid;
	private TextView mTitleView;

	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfViewInfo = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfULikeNew = null;
	
	private VarietyTypeAdapter mGridAdapter;
	protected ItemViewTypeHelperManager mTypeHelperManager = null;
	private List<ItemViewTypeHelperManager.ItemViewData> mList;
	
	private ProductDetailNewGuessULikeBlockViewTypeHelper.ProductGuessULikeData mGuessULikeBlockData;
	
	/**
	 * The URL travels in the arguments bundle under "url", so it can be read back in onCreateView.
	 */
	public static ProductDetailInfoFragment newInstance(String url) {
		ProductDetailInfoFragment fragment = new ProductDetailInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_product_detail_info, container, false);
		// Must come before initUI, because initGridView and the share lookup find views through
		// mRootView.
		setRootView(v);
		Bundle bundle = getArguments();
		// mUrl has to be set before initUI, because creating the manager passes it to the web row
		// helper.
		mUrl = bundle.getString("url");
		FooterBar.hideFooterBar(getActivity());
		initUI(v);
		
		String urlParam = "product/association";
		// Locale.US keeps the id formatted as plain ASCII digits whatever the device locale.
		urlParam = PostRequestHelper.appendUrlParam(urlParam, "productId", String.format(Locale.US, "%d", ProductDetailDataCache.getInstance().getProductId()));
		PostRequestHelper.postJsonInfo(Request.Method.GET, urlParam, new GuessULikeReaderListener(), null);
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (mTypeHelperManager != null) {
			// mTypeHelperManager is created in initGridView, so it is non-null only once the grid
			// was built.
			mTypeHelperManager.onDestroy();
		}
	}
	
	private void initGridView() {
		mGrid = (GridView) mRootView.findViewById(R.id.gv_product_detail_info);
		// Java evaluates arguments left to right, so the manager, and with it mViewTypeOfViewInfo,
		// exists before getGridData reads that helper.
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(),
									getGridData());
	
		mGrid.setAdapter(mGridAdapter);
	}
	
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
		// This same list object is handed to the adapter and later cleared and refilled by
		// updateCompositeContent.
		mList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		
		ItemViewTypeHelperManager.ItemViewData webData = new ItemViewTypeHelperManager.ItemViewData();
		webData.mItemViewTypeHelper = mViewTypeOfViewInfo;
		mList.add(webData);
		
		return mList;
	}
	
	/**
	 * Registers the two row types once: the web row bound to mUrl and the guess-you-like block.
	 */
	protected ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfViewInfo = new ProductDetailInfoWebViewTypeHelper(getActivity(),
													R.layout.product_detail_info_web_info_item,
													mUrl);
			mTypeHelperManager.addType(mViewTypeOfViewInfo);
			
			mViewTypeOfULikeNew = new ProductDetailNewGuessULikeBlockViewTypeHelper(getActivity(),
					R.layout.product_detail_ulike_block_new, false);
			mTypeHelperManager.addType(mViewTypeOfULikeNew);
		}
		return mTypeHelperManager;
	}
	
	private void initUI(View v) {
		mTitleView = (TextView) v.findViewById(R.id.tv_title);

		v.findViewById(R.id.layout_back).setOnClickListener(this);
		
		View share = mRootView.findViewById(R.id.layout_share);
		share.setOnClickListener(new ShareOnClickListener());
		
		initGridView();
	}
	
	public class ShareOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			share();
		}
	}
	
	private void share() {
		// Sharing happens only when the cache holds the detail fragment. Its brief info supplies
		// the share JSON and mYongjin.
		ProductDetailFragment fragment = ( ProductDetailFragment )ProductDetailDataCache.getInstance().getFragment();
		if( fragment != null ) {
			ProductDetailFragment.ShareProductDetailHelper shareProductDetailHelper = new ProductDetailFragment.ShareProductDetailHelper(getActivity(), 
					ProductDetailDataCache.getInstance().getProductId(), fragment.getBriefInfo().mShareInfoJSON,
					fragment.getBriefInfo().mYongjin);
			shareProductDetailHelper.share();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	public class GuessULikeReaderListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject result) {
			Debuger.printfLog("GuessULikeReaderListener::onResponse");
			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A nonzero parse result means the server reported failure. Its message is toasted and
			// the grid stays unchanged.
			if (baseParser.parse(result) != 0) {
				baseParser.getErrorCode();
				InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
			} else {
				try {
					// A missing "data" object or a parse failure is only printed, so the grid
					// keeps just the web row.
					JSONObject jsonObject = result.getJSONObject("data");
					updateGuessULike(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void updateCompositeContent() {
		// Rebuilds from scratch with a fresh web item, so repeated replies replace the block
		// instead of appending a second one.
		mList.clear();
		
		ItemViewTypeHelperManager.ItemViewData webData = new ItemViewTypeHelperManager.ItemViewData();
		webData.mItemViewTypeHelper = mViewTypeOfViewInfo;
		mList.add(webData);
		
		if (mGuessULikeBlockData != null) {
			// Added only once a reply has been parsed, so the web row is always first and the
			// block second.
			mList.add(mGuessULikeBlockData);
		}
			
		mGridAdapter.setListData(mList);
		mGridAdapter.notifyDataSetChanged();
	}
	
	public int updateGuessULike(JSONObject jsonGuessULike) {
		List<ItemViewTypeHelperManager.ItemViewData> productList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try {
			Debuger.printfLog("========== guess-you-like ==========");
			
			// The key is looked up literally, dots included. The value is stored in a static field
			// shared by every ProductGuessULikeData.
			ProductDetailNewGuessULikeBlockViewTypeHelper.ProductGuessULikeData.Domain = jsonGuessULike.getString("domain.product.img");
			
			JSONArray array = jsonGuessULike.getJSONArray("recommendProducts");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ProductDetailNewGuessULikeBlockViewTypeHelper.GuessULikeDataItemData product = new ProductDetailNewGuessULikeBlockViewTypeHelper.GuessULikeDataItemData();
				// A product whose fields fail partway is still added, with only the fields parsed
				// before the failure set.
				fillGuessYouLikeProductInfoData(product, item);
				productList.add(product);
			}
			
			// Built only after the whole array has been read. An exception above leaves the
			// previous block and list untouched, although Domain may already have changed.
			mGuessULikeBlockData = new ProductDetailNewGuessULikeBlockViewTypeHelper.ProductGuessULikeData();
			mGuessULikeBlockData.mItemViewTypeHelper = mViewTypeOfULikeNew;
			mGuessULikeBlockData.data = productList;
			
			updateCompositeContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	private int fillGuessYouLikeProductInfoData(ProductDetailNewGuessULikeBlockViewTypeHelper.GuessULikeDataItemData product, JSONObject jsonProduct) {
		try {
			String strId = jsonProduct.getString("id");
			// The id arrives as a string. Integer.valueOf throws on non-numeric text, which ends
			// filling for this product.
			product.productId = Integer.valueOf(strId);
			product.name = jsonProduct.getString("name");
			product.price = jsonProduct.getInt("price");
			// The fraction is dropped, so 129.9 becomes 129.
			product.marketPrice = (int)jsonProduct.getDouble("marketPrice");
			
			// isNull is true both for an absent key and for JSON null, so such products keep
			// isFromData unset.
			if (!jsonProduct.isNull("sellCurrency")) {
				JSONObject sellobject = jsonProduct
						.getJSONObject("sellCurrency");
				product.fromCurrencySign = sellobject
						.getString("fromCurrencySign");
				product.toCurrencySign = sellobject
						.getString("toCurrencySign");
				product.fromCurrencyFlagUrl = sellobject
						.getString("fromCurrencyFlagUrl");
				product.isFromData = true;
			}
			
			JSONArray imageArray = jsonProduct.getJSONArray("pictureUrlList");
			if (imageArray.length() != 0) {
				// Only the first picture is kept. An empty list leaves pictureUrl as it was.
				product.pictureUrl = imageArray.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
}
