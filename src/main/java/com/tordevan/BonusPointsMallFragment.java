/*
 * Shows a pull-to-refresh grid of products bought with bonus points, loaded page by page from the
 * exchange/products endpoint. The fragment registers itself in BonusPointsMallDataCache when its
 * view is created and clears that entry on detach. The static response listener and the error
 * listener reach the live fragment only through that cache, so a response that arrives after
 * detach is dropped. Each successful page is parsed into PointsMallProduct items, appended to the
 * adapter's list, and advances the page counter. An empty page or a nonzero status from
 * BaseCommDataParser turns pulling off. Tapping a product opens its detail fragment in a new
 * activity and may report a click event.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BonusPointsMallFragment extends BaseFragment {

    //data
	private ProductsLoader mProductsLoader; //请求商品信息器

	//view
    private PullToRefreshGridView mPullRefreshGridView = null;
    /**
     * Its list is the one updateData appends to, so products from every loaded page pile up in
     * this single adapter.
     */
    private VarietyTypeAdapter mGridAdapter = null;
    /**
     * Assigned lazily by getItemViewTypeHelperManager and stamped onto every parsed product, so it
     * must be set before the first response is parsed.
     */
    ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBonusPointsMall = null;
    ItemViewTypeHelperManager mTypeHelperManager = null;

	//constructor
	public BonusPointsMallFragment() {
		// Built in the constructor so the loader exists before onCreateView and onReload use it;
		// as an inner class it can call this fragment's getActivity().
		mProductsLoader = new ProductsLoader();
	}

	//onXXX
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bonus_points_mall, container, false);
        setRootView(v);
        initUI();

        // The fragment is registered before the first request, since the response listener looks
        // it up in this cache and ignores the response when it finds null.
        BonusPointsMallDataCache cache = BonusPointsMallDataCache.getInstance();
        cache.initWithFragment(this);
        // The loader's field starts at 0, so the first request always sets the page to 1 here.
        mProductsLoader.setPage(1);
        mProductsLoader.loadProducts();
        return v;
    }
    
    @Override
	protected void onReload() {
		mProductsLoader.setPage(1);
        mProductsLoader.loadProducts();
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
    	// Clearing the cache entry makes late success or error callbacks find null and skip
    	// touching this fragment's views.
    	BonusPointsMallDataCache.getInstance().setFragment(null);
        super.onDetach();
    }

	//private methods
    /* UI**/
	private void initUI() {
		//init footer
		FooterBar.hideFooterBar(getActivity());

		//init grid view and adapter
		initGridView();
    }

    /**
     * Builds the manager once with a single view type, the product item helper; initGridView calls
     * this during onCreateView, which sets mViewTypeOfBonusPointsMall before any response can be
     * parsed.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
    	if (mTypeHelperManager == null) {
    		mTypeHelperManager = new ItemViewTypeHelperManager();
    		mViewTypeOfBonusPointsMall = new BonusPointsMallProductItemViewTypeHelper(getActivity(), R.layout.bonus_points_mall_product_item);
    		mTypeHelperManager.addType(mViewTypeOfBonusPointsMall);
    	}
    	return mTypeHelperManager;
    }

    private void initGridView() {
    	//get grid view and set adapter
        mPullRefreshGridView = (PullToRefreshGridView)mRootView.findViewById(R.id.gridView);
        mGridAdapter = new VarietyTypeAdapter(getActivity(),
        		getItemViewTypeHelperManager(),
        		                              getGridData());
        mPullRefreshGridView.getRefreshableView().setAdapter(mGridAdapter);

        //set refresh listener
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The page is not reset here, so a pull requests the page after the last
				// successful one and its items are appended.
				mProductsLoader.loadProducts();
			}
        });
    }

    /**
     * The grid starts empty; products arrive only through updateData after a response.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
    	List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

    	return data;
    }
    
    private void updateData(List<BonusPointsMallProductItemViewTypeHelper.PointsMallProduct> pointsMallProducts) {
    	// A null or empty list leaves the adapter untouched and skips the redraw.
    	if ((pointsMallProducts != null) && (pointsMallProducts.size() > 0)) {
    		mGridAdapter.getListData().addAll(pointsMallProducts);
    		mGridAdapter.notifyDataSetChanged();
    	}
    }
    
    /** update products**/
    public void updateProductsData(JSONObject jsonObject) {
    	List<BonusPointsMallProductItemViewTypeHelper.PointsMallProduct> pointsMallProducts = new ArrayList<BonusPointsMallProductItemViewTypeHelper.PointsMallProduct>();
        try {
        	// The page advances before parsing, even when the page turns out empty; after a
        	// successful first load from=1, the next pull asks for from=2.
        	mProductsLoader.setPage(mProductsLoader.getPage()+1);
        	pointsMallProducts = parseProductsData(jsonObject, mViewTypeOfBonusPointsMall);
            // An empty page is treated as the end of the data, so pulling is turned off; a page
            // with items turns it back on.
            if ((pointsMallProducts == null) || (pointsMallProducts.size() <= 0)) {
                mPullRefreshGridView.setPullToRefreshEnabled(false);
            } else {
                mPullRefreshGridView.setPullToRefreshEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if something above threw, and uses whatever list it holds, which is the
        // initial empty list if parsing never returned.
        updateData(pointsMallProducts);
    }

    /**
     * Static, so it needs no fragment instance. Any exception stops the loop, is reported to
     * Bugly, and leaves the items already parsed. For example, if the third product lacks
     * pictureUrlList, only the first two are returned.
     */
    public static List<BonusPointsMallProductItemViewTypeHelper.PointsMallProduct> parseProductsData(JSONObject jsonObject,
    		                                                                                ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeOfBonusPointsMall) {
    	List<BonusPointsMallProductItemViewTypeHelper.PointsMallProduct> pointsMallProducts = new ArrayList<BonusPointsMallProductItemViewTypeHelper.PointsMallProduct>();
        try {
            String imageDomain = jsonObject.getString("domain.product.img");
            JSONArray products = jsonObject.getJSONArray("exchangeProducts");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                BonusPointsMallProductItemViewTypeHelper.PointsMallProduct mallProduct = new BonusPointsMallProductItemViewTypeHelper.PointsMallProduct();
                mallProduct.mProductId = product.getInt("id");
                mallProduct.mName = product.getString("name");
                mallProduct.mPrice = product.getInt("price");
                // The image URL is the shared domain, a slash, then the first picture path; domain
                // "D" and path "p.jpg" give "D/p.jpg". An empty pictureUrlList throws here and
                // ends parsing.
                mallProduct.mImageUrl = imageDomain + "/" + product.getJSONArray("pictureUrlList").getString(0);
                mallProduct.mItemViewTypeHelper = viewTypeOfBonusPointsMall;
                pointsMallProducts.add(mallProduct);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        return pointsMallProducts;
    }

	//inner class
    public static class ProductsOfBonusPointsReaderListener implements Response.Listener<JSONObject> {
		/**
		 * The refresh indicator is stopped before the status is checked, so it stops on success
		 * and on a nonzero status alike.
		 */
		@Override
		public void onResponse(JSONObject response) {
			try {
				Debuger.printfLog("ProductsOfBonusPointsReaderListener::onResponse");
				//update items data
				BonusPointsMallFragment fragment = (BonusPointsMallFragment)BonusPointsMallDataCache.getInstance().getFragment();
				if (fragment != null) {
					fragment.mPullRefreshGridView.onRefreshComplete();
					BaseCommDataParser baseParser = new BaseCommDataParser();
					// A nonzero result is treated as failure: pulling is turned off and nothing is
					// appended. Zero passes the inner "data" object on for paging and parsing.
					if (baseParser.parse(response) != 0) {
						fragment.mPullRefreshGridView.setPullToRefreshEnabled(false);
					} else {
						JSONObject jsonData = response.getJSONObject("data");
						fragment.updateProductsData(jsonData);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
    }

	//go to product detail of bonus points - fragment
	public static void gotoProductDetailOfBonusPointsFrament(Context context, int produtId) {
		// The product id travels through the detail cache rather than the new fragment's
		// constructor, so it is stored before the fragment is pushed.
		ProductDetailOfBonusPointsDataCache.getInstance().setUrlParam(produtId);
		BaseFragment nextFragment = new ProductDetailOfBonusPointsFragment();
		FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
	}

	/**
	 * Holds one product and an optional report label; a null or empty label opens the detail
	 * without reporting.
	 */
	public static class ProductDetailOfBonusPointsOnClickListener implements View.OnClickListener {
		private BonusPointsMallProductItemViewTypeHelper.PointsMallProduct mProduct;
		private String mReportValue;
		
		public ProductDetailOfBonusPointsOnClickListener(BonusPointsMallProductItemViewTypeHelper.PointsMallProduct product, String reportValue) {
			mProduct = product;
			mReportValue = reportValue;
		}

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			gotoProductDetailOfBonusPointsFrament(context, mProduct.mProductId);
			
	        //report click action
	        if (!TextUtils.isEmpty(mReportValue)) {
		        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
		        reportData.appendParam("Click", mReportValue);
		        StatisticsDataHelper.getInstance().report(reportData);
	        }
		}
	}

	/**
	 * Holds the paging state that the fragment's methods read and advance; page 0 is replaced by 1
	 * before every first load or reload.
	 */
	public class ProductsLoader {
		//data
		private int page = 0;
		private boolean hasNext = false;
		private int pageSize = 20;

		//constructor
		public ProductsLoader() {}

		//getter and setter
		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public boolean isHasNext() {
			return hasNext;
		}

		public void setHasNext(boolean hasNext) {
			this.hasNext = hasNext;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		//public methods
		public void loadProducts() {
			//?from=1&pageSize=20
	        String urlParam = String.format(Locale.US, "exchange/products?from=%d&pageSize=%d", page, pageSize);
	        Debuger.printfLog(urlParam);
	        // With page 2 and the default size, the path is exchange/products?from=2&pageSize=20.
	        // Locale.US keeps the digits ASCII on any device locale.
	        PostRequestHelper.postJsonInfo(Request.Method.GET,
	        		                       urlParam,
	                                       new ProductsOfBonusPointsReaderListener(),
	                                       null,
	                                       new VolleyResponseErrorListener(getActivity()) {
	                                           // On failure the page is not advanced, so the next
	                                           // pull retries the same page; only the refresh
	                                           // indicator is stopped, and only if the fragment is
	                                           // still registered.
	                                           @Override
	                                           public void onErrorResponse(VolleyError error) {
	                                               super.onErrorResponse(error);
	                                               BonusPointsMallFragment fragment = (BonusPointsMallFragment)BonusPointsMallDataCache.getInstance().getFragment();
	                                               if (fragment != null) {
	                                                   fragment.mPullRefreshGridView.onRefreshComplete();
	                                               }
	                                           }
	                                       });
		}
	}
}
