/*
 * Shows a product list in a pull-to-refresh grid that switches between one column (list) and two
 * columns (grid), with four sort tabs, a filter panel, and a head area that is a search bar, a
 * brand title or a web banner, depending on the start arguments. Every sort tab, filter change and
 * next-page pull builds a url param string, hands it to the ProductListDataCache singleton, forces
 * a reload and calls updateUIInfo. Results come back through ProductListReaderListener, which
 * looks the fragment up in that cache and calls updateList, and on page 1 also updateWebView and
 * updateShareInfo. The fragment registers itself with the cache in onCreateView and unregisters in
 * onDetach, so later responses find no fragment and skip the UI. mShowType picks each item's view
 * type helper, mCurrentSelectFilterModel rewrites the cid and pv params, and mReloadBySearch makes
 * an already-active tab reload.
 */
package com.tordevan;

import static com.nineoldandroids.view.ViewPropertyAnimator.animate;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.ProductItemBaseViewTypeHelper.ProductInfoItemData;
import com.tordevan.ProductListItemViewTypeHelper.ProductListItemVerticalViewTypeHelper;
import com.tordevan.TableProperty.PropertiesManager;
import com.tordevan.TableProperty.SwitchPropertysOnClickListener;
import com.tordevan.VarietyHomeProductItemViewTypeHelper.CategoryProductInfo;
import com.tordevan.base.AnimationUtils;
import com.tordevan.base.Debuger;
import com.tordevan.base.Debuger.Verifier;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.QuickReturnUtils;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.JSCallHandlerWebView;
import com.tordevan.base.ui.JSCallHandlerWebView.WebViewLoadEventCallBack;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.NewSearchBar;
import com.tordevan.base.ui.ProductsSearchFilterView;
import com.tordevan.base.ui.ProductsSearchFilterView.SelectFilterModel;
import com.tordevan.base.ui.SceneAnimation;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase.OnRefreshListener;
import com.stay.pull.lib.PullToRefreshGridView;
import com.stay.pull.lib.PullToRefreshHeadGridView;
import com.stay.pull.lib.internal.HeaderGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListFragment extends BaseFragment {

	/** 标题显示栏类型：0-搜索栏 1-品牌标题 2-网页头部 */
	private int mTitleShowType = 0; 
	
	/** 商品筛选View */
	private ProductsSearchFilterView mProductsSearchFilterView = null;
	/** 当前筛选的计算条件，有可能被清空，再次加载数据时使用，如果不为null, 表示当前有过筛选，否则没有筛选 */ 
	private SelectFilterModel mCurrentSelectFilterModel = null;
	/** 分享信息 */
	private ShareEntryModuleActivity.ShareData mShareData = null;
	/**
	 * Filled by loadShareData on success, or on page 1 in web mode by updateShareInfo. While it is
	 * null, ShareOnClickListener fetches it instead of sharing.
	 */
	private JSONObject mShareInfoJSON = null;
	
	/** 1-表示按列表显示 2-表示按网格显示 */
	private static final int SHOWTYPE_GRID = 2;
	/**
	 * These values also serve as the column count passed to setNumColumns, so list mode is one
	 * column and grid mode is two.
	 */
	private static final int SHOWTYPE_LIST = 1;
	
	/**
	 * Static, so every instance shares it. extractProductInfos sets it from each response's "rate"
	 * and keeps the previous value when the key is missing or unparsable. fillProductItemData
	 * copies it into each item before any sellCurrency rate overrides it.
	 */
	private static float mExchangeRate = 1.0f;
	
	/**
	 * The array order fixes each tab's index in mPropertyManager: 0 default, 1 sales, 2 newest, 3
	 * price. Index 0 is the tab activated at start-up and by startSearch.
	 */
	private static final int[] PROPERTY_IDS = new int[]{
		R.id.layout_property_countOfDefault,
		R.id.layout_property_countOfSell,
		R.id.layout_property_timeOrder,
		R.id.layout_property_priceOrder
	};
	
	/**
	 * Set by startSearch so that the default and sales tabs reload even when they are already
	 * active. Of the tabs, only CountOfSellProperty clears it.
	 */
	protected boolean mReloadBySearch = false;
	/** 排序条件管理器 */
	private PropertiesManager mPropertyManager = null;
	/** 1表示按列表显示 2表示按网格显示 */
	private int mShowType = SHOWTYPE_LIST;
	/** 网格显示 */
	private HeaderGridView mGrid = null;
	/** 网格适配器 */
	private VarietyTypeAdapter mGridAdapter = null;
	
	/** 列表模式-普通商品子条目 */
	ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfListTypeProductItem = null; 
	/** 网格模式-普通商品左边子条目 */ 
	ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfGridTypeLeftProductItem = null; 
	/** 网格模式-普通商品右边子条目 */ 
	ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfGridTypeProductItem = null; 
	/** 类型管理器：专用于管理ItemView的类型，所有子条目都要添加到此管理器中，数量一定要准确 */
	ItemViewTypeHelperManager mTypeHelperManager = null;

    /**
     * Container for the search bar, title bars and sort tabs. It slides with scrolling, except in
     * mode 2, where updateHeadBarByType moves it into the grid as a header.
     */
    private View mHeadView;
    private JSCallHandlerWebView mHeadWebView;
    private View mWebViewParent;
    /**品牌title*/
    private View mBrandsTitle;
    private NewSearchBar mNewSearchBar;
    /**webview模式的标题栏*/
    private NewCommonTitleBar mWebViewHeadTitleBar;
    private ImageView mSearchBarRightImage;
    /** 下拉刷新列表View */
    private PullToRefreshHeadGridView mPullRefreshGridView = null;
    /**HeadView高度*/
    private int mEmptyHeadHight;
    private View mPropertyFilter;
    /**链接*/
    private String mWebViewLink;
    private String mWebHeadTitle;
    
    private boolean mIsAnimationRunning = false;
    private TranslateAnimation mCurrentAnimation = null;
    private TranslateAnimation mShowAnimation = null;
    private TranslateAnimation mHideAnimation = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//接收启动参数
		Bundle bundle = this.getArguments();
		// Without arguments every field keeps its default, so mode 0 (search bar) is used. The
		// link and title are read only when their keys are present.
		if(bundle != null) {
			mTitleShowType = bundle.getInt("title_show_type");
			if(bundle.containsKey("webview_link")) {
				mWebViewLink = bundle.getString("webview_link");
			}
			if(bundle.containsKey("webview_title")) {
				mWebHeadTitle = bundle.getString("webview_title");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_product_list, container, false);
		// setRootView must come before initUI, because initUI finds every view through mRootView.
		setRootView(v);
		// initUI reads the cache's current url param before initWithFragment below is called, so
		// whoever opens this fragment must already have set a non-null param there.
		initUI();
		ProductListDataCache dataCache = ProductListDataCache.getInstance();
		// Registers this fragment so that ProductListReaderListener.updateUIInfo can find it when
		// data arrives.
		dataCache.initWithFragment(this);
		String urlParam = dataCache.getDefaultUrlParam();
		/** 1-商品搜索列表 2-webview列表 */
		if(mTitleShowType != 2){
			urlParam += "&order=desc";
		}
		dataCache.setUrlParam(urlParam);
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity());
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		// Clearing the registration makes ProductListReaderListener return 1 and leave the UI
		// alone for responses that arrive after the fragment is detached.
		ProductListDataCache.getInstance().setFragment(null);
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		// The header web view is created from the layout in every mode, so it is cleared and
		// destroyed whenever it was found.
		if(mHeadWebView != null) {
			mHeadWebView.clearCache(true);
			mHeadWebView.destroy();
		}
		super.onDestroy();
	}

	private void initUI() {
		FooterBar.hideFooterBar(getActivity());
		mHeadView = mRootView.findViewById(R.id.layout_product_list_head);
		mWebViewHeadTitleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.searchbar_webview_head);
		mProductsSearchFilterView = (ProductsSearchFilterView) mRootView.findViewById(R.id.layout_products_filter);
		// The show-type view and the search bar's right image (wired below) share
		// SwitchShowTypeOnClickListener. Both share icons use ShareOnClickListener.
		View view = mHeadView.findViewById(R.id.layout_showType);
		view.setOnClickListener(new SwitchShowTypeOnClickListener());
		view = mHeadView.findViewById(R.id.img_product_list_share);
		view.setOnClickListener(new ShareOnClickListener());
		view = mWebViewHeadTitleBar.getRightImageView();
		view.setOnClickListener(new ShareOnClickListener());
		mPropertyFilter = mHeadView.findViewById(R.id.layout_property_filter);
		mPropertyFilter.setOnClickListener(new PropertyFilterOnClickListener());
		
		mRootView.findViewById(R.id.layout_back_brand).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mEmptyHeadHight = GlobalInfo.getInstance().dip2px(95);
		mHeadWebView = (JSCallHandlerWebView) mHeadView.findViewById(R.id.webView_productList);
		mWebViewParent = mHeadView.findViewById(R.id.layout_webview_parent);
		mHeadWebView.setAttachActivity(getActivity());
		
		ProductListDataCache dataCache = ProductListDataCache.getInstance();
		// When the starting param carries a category id, the filter panel is set up for that
		// category and the filter label starts selected. A non-numeric id is caught and reported
		// through Verifier.
		String cid = getCidByUrl(dataCache.getUrlParam());
		if(!TextUtils.isEmpty(cid)) {
			try {
				mProductsSearchFilterView.init(getActivity(), Integer.parseInt(cid));
			} catch (Exception e) {
				e.printStackTrace();
				Verifier.getInstance().verify(false);
			}
			mPropertyFilter.findViewById(R.id.textView1).setSelected(true);
		}
		
		// A web link takes precedence over a keyword. When both a cid and a link exist, the filter
		// view's init runs twice.
		if(!TextUtils.isEmpty(mWebViewLink)) {
			mProductsSearchFilterView.init(getActivity(), null, mWebViewLink);
		} else {
			String keyword = getKeywordByUrl(dataCache.getUrlParam());
			if(!TextUtils.isEmpty(keyword)) {
				mProductsSearchFilterView.init(getActivity(), keyword);
			}
		}
		
		mProductsSearchFilterView.setOnSelectFilterComplete(new SelectFilterComplete());

		mNewSearchBar = (NewSearchBar) mHeadView.findViewById(R.id.seachbar);
		mSearchBarRightImage = mNewSearchBar.getRightImageView();
		mSearchBarRightImage.setOnClickListener(new SwitchShowTypeOnClickListener());
		mBrandsTitle = mHeadView.findViewById(R.id.brands_bar);
		
		// Only the IME search action starts a search. For any other action false is returned, so
		// the default editor handling goes on.
		mNewSearchBar.getEditText().setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					ProductListFragment.this.startSearch();
					handled = true;
				}
				return handled;
			}
		});
		// initGridView must run before setContentShowType and updateHeadBarByType, because both
		// use mGrid, mGridAdapter or mPullRefreshGridView.
		initProperties();
		initGridView();
		setContentShowType();
		updateHeadBarByType();
	}

	/**
	 * Takes the text after the first "cid=" up to the next "&", or to the end of the string.
	 * Example: "keyword=a&cid=12&order=desc" gives "12", and "a=1&cid=7" gives "7". It returns
	 * null when "cid=" is absent, and url must be non-null.
	 */
	public String getCidByUrl(String url) {
		String cid;
		int index = url.indexOf("cid=");
		if(index < 0) {
			cid = null;
		} else {
			String firstString = url.substring(index);
			if(firstString.indexOf("&") < 0) {
				cid = firstString.substring(4);
			} else {
				cid = firstString.substring(4, firstString.indexOf("&"));
			}
		}
		
		return cid;
	}
	

	/**
	 * Works like getCidByUrl, with an 8-character prefix. Example: "keyword=abc&cid=3" gives
	 * "abc". The value is returned exactly as it appears in the string, with no URL decoding.
	 */
	public String getKeywordByUrl(String url) {
		String keyword;
		int index = url.indexOf("keyword=");
		if(index < 0) {
			keyword = null;
		} else {
			String firstString = url.substring(index);
			if(firstString.indexOf("&") < 0) {
				keyword = firstString.substring(8);
			} else {
				keyword = firstString.substring(8, firstString.indexOf("&"));
			}
		}
		return keyword;
	}

	private void updateHeadBarByType(){
		// In mode 0, text is dereferenced with length(), so the cache must return a non-null
		// search text.
		String text = ProductListDataCache.getInstance().getSearchText();
		if(mTitleShowType == 0){
			mWebViewHeadTitleBar.setVisibility(View.GONE);
			mWebViewParent.setVisibility(View.GONE);
			mNewSearchBar.setVisibility(View.VISIBLE);
			mNewSearchBar.setRightImageResource(R.drawable.cplb_pl2);
			((TextView) mNewSearchBar.findViewById(R.id.tv_search_word)).setText(R.string.product_list_show_type);
			mNewSearchBar.getLeftView().setVisibility(View.VISIBLE);
			mNewSearchBar.getLeftView().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			mNewSearchBar.setVisibility(View.VISIBLE);
			mBrandsTitle.setVisibility(View.GONE);
			if (text.length() > 0) {
				EditText edit = mNewSearchBar.getEditText();
				edit.setText(text);
			}
		}else if(mTitleShowType == 1){
			mWebViewHeadTitleBar.setVisibility(View.GONE);
			mWebViewParent.setVisibility(View.GONE);
			try {
				loadShareData(text, false);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mNewSearchBar.setVisibility(View.GONE);
			mBrandsTitle.setVisibility(View.VISIBLE);
			((TextView) mHeadView.findViewById(R.id.tv_brand_name)).setText(text);
		} else if(mTitleShowType == 2){
			mWebViewHeadTitleBar.setVisibility(View.VISIBLE);
    		mWebViewHeadTitleBar.getTitle().setText(mWebHeadTitle);
			mWebViewParent.setVisibility(View.VISIBLE);
			mPullRefreshGridView.setPadding(
					mPullRefreshGridView.getPaddingLeft(),
					-(mEmptyHeadHight + mWebViewHeadTitleBar.getHeight()),
					mPullRefreshGridView.getPaddingRight(),
					mPullRefreshGridView.getPaddingBottom());
			((ViewGroup)mRootView).removeView(mHeadView);
			mHeadWebView.setVisibility(View.VISIBLE);
			// 隐藏分割线
			mHeadView.findViewById(R.id.v_sep).setVisibility(View.GONE);
			mPullRefreshGridView.getRefreshableView().setClipToPadding(true);
			mPullRefreshGridView.getRefreshableView().addHeaderView(mHeadView);
		}
	}
	
	private void loadShareData( String brandName, final boolean isNeedShow ) throws UnsupportedEncodingException {
		// The brand name is URL-encoded as UTF-8. For example, "A B" becomes "A+B" in
		// "brand/share?brandName=A+B".
		String url = "brand/share" + "?brandName=" + URLEncoder.encode(brandName, "utf-8");
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					boolean isSuccess = response.getBoolean("success");
					// Only a response with success=true stores data.shareInfo and shows the share
					// icon. Missing keys throw and are caught, so the previous share info stays. A
					// shared post happens only when the caller asked for it.
					if(isSuccess){
						JSONObject jsonObject = response.getJSONObject("data");
						mShareInfoJSON = jsonObject.getJSONObject("shareInfo");
						mHeadView.findViewById(R.id.img_product_list_share).setVisibility(View.VISIBLE);
						if(isNeedShow){
							ShareSDKUtils.shareBrand(getActivity(), mShareInfoJSON);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}
	
	private void reloadFilterProductsData(SelectFilterModel selectFilterModel) {
		// Reloads only when the filter really changed: either there was no filter before and the
		// new one is not empty, or there was one and the new one differs by equals. An empty
		// selection when there was never a filter causes no request.
		if((mCurrentSelectFilterModel == null && !isEmptyOfSelectFilterComplete(selectFilterModel)) //原来进来不存在过滤，但现在过滤条件不为空
			|| (mCurrentSelectFilterModel != null && !mCurrentSelectFilterModel.equals(selectFilterModel)) ){  //原来存在过滤，但现在过滤条件和原来的不一样
			removeAllData();
			// A copy is stored so that later edits in the filter panel do not change the
			// remembered filter. Later sort reloads rebuild their cid and pv params from this
			// copy.
			mCurrentSelectFilterModel = selectFilterModel.copy();
			
			ProductListDataCache dataCache = ProductListDataCache.getInstance();
			// The filter is applied to the original param, not to the default param the sort tabs
			// use.
			String urlParam = dataCache.getOrginalUrlParam();
			dataCache.setUrlParam(appendFilterUrlParam(urlParam), 1);
			dataCache.forceReload();
			dataCache.updateUIInfo(getActivity());
		}		
	}

	private boolean isEmptyOfSelectFilterComplete(SelectFilterModel selectFilterModel) {
		// A model counts as empty when it is null or when all four parts are null. Both the reload
		// check and the filter label's selected state rely on this test.
		return selectFilterModel == null
				|| (selectFilterModel.efficiencyModel == null 
				&& selectFilterModel.brandModel == null
				&& selectFilterModel.categoryModel == null
			    && selectFilterModel.childCategoryModel == null
		);
	}
	
	private void startSearch() {
		EditText  edit = mNewSearchBar.getEditText();
		String text = edit.getText().toString();
		// An empty query is ignored: the keyboard stays open and nothing reloads.
		if(text.length() == 0) {
			return;
		}
		
		Debuger.printfLog(text);
		
		GlobalInfo.getInstance().hideSoftInput(getActivity());
		ProductListDataCache.getInstance().setSearchText(text);
		mProductsSearchFilterView.init(getActivity(), text);
		mReloadBySearch = true;
		// Reactivating tab 0 with mReloadBySearch set lets DefaultProperty.onActive get past its
		// already-active check, so the new search text is loaded even when the default tab is
		// already selected.
		mPropertyManager.setActiveItem(mPropertyManager.getProperty(0));
	}
	
	protected void removeAllData() {
		// A new empty list replaces the adapter's list. updateList later appends to whatever list
		// the adapter holds for pages after the first.
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		mGridAdapter.setListData(data);
		mGridAdapter.notifyDataSetChanged();
	}
	
	private void changeImageFilterFlagStatus(boolean isExpand) {
		if(isExpand) {
			mProductsSearchFilterView.setVisibility(View.VISIBLE);
			View v = mPropertyFilter.findViewById(R.id.textView1);
			if(v.isSelected()) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		} else {
			// When the panel closes, the filter label's selected state shows whether the panel's
			// current selection holds any condition.
			mProductsSearchFilterView.setVisibility(View.GONE);
			View v = mPropertyFilter.findViewById(R.id.textView1);
			SelectFilterModel selectFilterModel = mProductsSearchFilterView.getSelectFilterModel();
			if(isEmptyOfSelectFilterComplete(selectFilterModel)) {
				v.setSelected(false);
			} else {
				v.setSelected(true);
			}
		}
	}
	
	/**
	 * 如果要利用url参数上增加筛选参数，那么可以调用此函数
	 */
	private String appendFilterUrlParam(String urlParam) {
		// Returns urlParam unchanged when it is null or when no filter was ever applied. The cid
		// piece comes from the child category first, then the category. The pv piece joins the
		// brand and efficiency values with a comma.
		if(urlParam != null && mCurrentSelectFilterModel != null) {
			String link = "";
			if(mCurrentSelectFilterModel.childCategoryModel != null) {
				link = ProductsSearchFilterView.getCid(mCurrentSelectFilterModel.childCategoryModel.link);
			} else if(mCurrentSelectFilterModel.categoryModel != null) {
				link = ProductsSearchFilterView.getCid(mCurrentSelectFilterModel.categoryModel.link);
			}
			
			// The string from getCid is inserted as a whole query piece. Example:
			// "keyword=a&cid=5&order=desc" with piece L becomes "keyword=a&L&order=desc". Without
			// an existing "cid=", "&L" is appended.
			if(!TextUtils.isEmpty(link)) {
				int orgLinkIndex = urlParam.indexOf("cid=");
				if(orgLinkIndex < 0) {
					urlParam += "&" + link;
				} else {
					String orgLink = urlParam.substring(orgLinkIndex);
					if(orgLink.indexOf("&") < 0) {
						urlParam = urlParam.replace(orgLink, link);
					} else {
						urlParam = urlParam.replace(orgLink.substring(0, orgLink.indexOf("&")), link);
					}
				}
			} else {
				// With no category selected, any existing "cid=..." piece is replaced by an empty
				// string, so the request falls back to no category.
				int orgLinkIndex = urlParam.indexOf("cid=");
				if(orgLinkIndex >= 0) {
					String orgLink = urlParam.substring(orgLinkIndex);
					if(orgLink.indexOf("&") < 0) {
						urlParam = urlParam.replace(orgLink, "");
					} else {
						urlParam = urlParam.replace(orgLink.substring(0, orgLink.indexOf("&")), "");
					}
				}
			}
			
			//设置品牌和功效筛选参数
			String searchBrandPv = "";
			String searchEfficiencyPv = "";
			if(mCurrentSelectFilterModel.brandModel != null) {
				searchBrandPv = mCurrentSelectFilterModel.brandModel.pv;
			}
			if(mCurrentSelectFilterModel.efficiencyModel != null) {
				searchEfficiencyPv = mCurrentSelectFilterModel.efficiencyModel.pv;
			}
			// Example: brand "b1" and no efficiency give "pv=b1,". This replaces an existing
			// "pv=..." piece up to the next "&", or is appended with "&" when there is none.
			if(!TextUtils.isEmpty(searchBrandPv + searchEfficiencyPv)) {
				int orgPVIndex = urlParam.indexOf("pv=");
				String newPvValue = "pv=" + searchBrandPv + "," + searchEfficiencyPv;
				if(orgPVIndex < 0) {
					urlParam += "&" + newPvValue;
				} else {
					String orgPV = urlParam.substring(orgPVIndex);
					if(orgPV.indexOf("&") < 0) {
						urlParam = urlParam.replace(orgPV, newPvValue);
					} else {
						String pvValue = orgPV.substring(0, orgPV.indexOf("&"));
						urlParam = urlParam.replace(pvValue, newPvValue);
					}
				}
			} else {
				// With neither brand nor efficiency, an existing pv piece is removed. A pv at the
				// very start of the string (index 0) is left in place.
				int orgPVIndex = urlParam.indexOf("pv=");
				if(orgPVIndex > 0) {
					String orgPV = urlParam.substring(orgPVIndex);
					if(orgPV.indexOf("&") < 0) {
						urlParam = urlParam.replace(orgPV, "");
					} else {
						String pvValue = orgPV.substring(0, orgPV.indexOf("&"));
						urlParam = urlParam.replace(pvValue, "");
					}
				}
			}
			
		}
		
		return urlParam;
	}
	
	////////////////////////////////////////
	///// properties
	////////////////////////////////////////
	
	private void initProperties() {
		mPropertyManager = new PropertiesManager();
		// The same listener is shared by all four tabs and passes taps to the manager, which
		// decides which tab becomes active. The add order must match PROPERTY_IDS.
		SwitchPropertysOnClickListener listener = new SwitchPropertysOnClickListener(mPropertyManager);
		
		View view = mHeadView.findViewById(PROPERTY_IDS[0]);
		view.setOnClickListener(listener);
		TableProperty property = new DefaultProperty(view, PROPERTY_IDS[0]);
		mPropertyManager.add(property);
		
		view = mHeadView.findViewById(PROPERTY_IDS[1]);
		view.setOnClickListener(listener);
		property = new CountOfSellProperty(view, PROPERTY_IDS[1]);
		mPropertyManager.add(property);
		
		view = mHeadView.findViewById(PROPERTY_IDS[2]);
		view.setOnClickListener(listener);
		property = new TimeOrderProperty(view, PROPERTY_IDS[2]);
		mPropertyManager.add(property);
		
		view = mHeadView.findViewById(PROPERTY_IDS[3]);
		view.setOnClickListener(listener);
		property = new PriceOrderProperty(view, PROPERTY_IDS[3]);
		mPropertyManager.add(property);
		
		// Activating tab 0 at start-up makes the default sort the initial active tab.
		mPropertyManager.setActiveItem(mPropertyManager.getProperty(0));
	}
	
	private class DefaultProperty extends TableProperty {
		protected JSONArray mLevel2Data = null;
		protected JSONArray mLevel1Data = null;
		
		public DefaultProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		} 
		
		/**
		 * Compares the layout id of the manager's active tab with this tab's id. Inside onActive,
		 * the subclasses read a true result as a repeat tap on the tab that is already active.
		 */
		protected boolean amIActive() {
			int activeIndex = mPropertyManager.getActiveIndex();
			TableProperty property = mPropertyManager.getProperty(activeIndex);
			return property.getLayoutId() == getLayoutId();
		}
		
		@Override
		public void onActive(boolean isActive, int index) {
			if(isActive){
				// Reloads when switching to this tab, or after a search even when it is already
				// active. It leaves mReloadBySearch set, so the next activation of this tab or the
				// sales tab reloads again.
				if(!amIActive() || mReloadBySearch){
					changeImageFilterFlagStatus(false);
					
					//<-------------------- delete old datas ---------------------------
					removeAllData();
					
					//begin related with data and request
					ProductListDataCache dataCache = ProductListDataCache.getInstance();
					// The filter pieces are put back on top of the default param, so switching
					// sort keeps the current filter.
					String urlParam = dataCache.getDefaultUrlParam();
					urlParam += "&order=desc";
					dataCache.setUrlParam(appendFilterUrlParam(urlParam));
					dataCache.forceReload();
					dataCache.updateUIInfo(getActivity());
					
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "商品搜索列表-综合");
					StatisticsDataHelper.getInstance().report(reportData);
				}	
			}
		}

	}
	
	private class CountOfSellProperty extends DefaultProperty {
		public CountOfSellProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		} 
		
		@Override
		public void onActive(boolean isActive, int index) {
			if(isActive){
				
				// Same reload rule as the default tab, plus sorting by sales. This is the only tab
				// that clears the search flag.
				if(!amIActive() || mReloadBySearch){
					mReloadBySearch = false;
					changeImageFilterFlagStatus(false);
					
					//<-------------------- delete old datas ---------------------------
					removeAllData();
					
					//begin related with data and request
					ProductListDataCache dataCache = ProductListDataCache.getInstance();
					String urlParam = dataCache.getDefaultUrlParam();
					urlParam += "&sort=sell";//按销量排序
					urlParam += "&order=desc";
					dataCache.setUrlParam(appendFilterUrlParam(urlParam));
					dataCache.forceReload();
					dataCache.updateUIInfo(getActivity());
					
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "商品搜索列表-销量");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
	}
	
	private class TimeOrderProperty extends DefaultProperty {
		public TimeOrderProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
		} 
		
		@Override
		public void onActive(boolean isActive, int index) {
			// Repeat taps on this tab are ignored, and unlike the default and sales tabs it does
			// not look at mReloadBySearch.
			if(isActive && !amIActive()){
				changeImageFilterFlagStatus(false);
				
				//<-------------------- delete old datas ---------------------------
				removeAllData();
				
				//begin related with data and request
				ProductListDataCache dataCache = ProductListDataCache.getInstance();
				String urlParam = dataCache.getDefaultUrlParam();
				urlParam += "&sort=time";
				urlParam += "&order=desc";
				dataCache.setUrlParam(appendFilterUrlParam(urlParam));
				dataCache.forceReload();
				dataCache.updateUIInfo(getActivity());

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "商品搜索列表-最新");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
	}
	
	private class PriceOrderProperty extends DefaultProperty {
		private boolean mIsAscend = true;
		
		private ImageView mPriceOrder = null;
		
		public PriceOrderProperty(View rootView, int layoutId) {
			super(rootView, layoutId);
			mPriceOrder = (ImageView) rootView.findViewById(R.id.cb_priceOrder);
		} 
		
		@Override
		public void onActive(boolean isActive, int index) {
			// Any other tab becoming active resets this tab's arrow icon to neutral.
			if(!isActive) { //非活动时恢复默认图标
				mPriceOrder.setImageResource(R.drawable.cplb_jg3);
			} else {
				// A repeat tap flips the direction, and switching from another tab starts
				// ascending. Example: the first tap is asc, the second desc, the third asc again.
				// Each tap reloads.
				if(amIActive()) {
					mIsAscend = !mIsAscend;
				} else {
					mIsAscend = true;
				}

				changeImageFilterFlagStatus(false);
				
				//begin related with data and request
				String orderParam = "";
				if(mIsAscend){
					orderParam = "&order=asc";
				}else{
					orderParam = "&order=desc";
				}
				
				if(mIsAscend) {
					mPriceOrder.setImageResource(R.drawable.cplb_jg1);
				} else {
					mPriceOrder.setImageResource(R.drawable.cplb_jg2);
				}

				//<-------------------- delete old datas ---------------------------
				removeAllData();
				
				//begin related with data and request				
				ProductListDataCache dataCache = ProductListDataCache.getInstance();
				String urlParam = dataCache.getDefaultUrlParam();
				urlParam += "&sort=price";
				urlParam += orderParam;
				dataCache.setUrlParam(appendFilterUrlParam(urlParam));
				dataCache.forceReload();
				dataCache.updateUIInfo(getActivity());
				
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "商品搜索列表-价格");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
	}
	
	////=========================================
	//// for grid start
	////=========================================
	
	private ItemViewTypeHelperManager.ItemViewTypeHelper getItemViewTypeHelper(int position) {
		// In list mode one helper serves every row. In grid mode even positions use the left-cell
		// helper and odd positions the right-cell helper, so positions 4 and 5 share a row as left
		// and right.
		return (SHOWTYPE_LIST==mShowType) ? mViewTypeOfListTypeProductItem :
			(((position % 2) == 0) ? mViewTypeOfGridTypeLeftProductItem : mViewTypeOfGridTypeProductItem);
	}
	
	private void setContentShowType() {
		// After mShowType changes, every loaded item gets the helper for its position in the new
		// mode. The cast requires every item in the adapter to be a ProductInfoItemData.
		List<ItemViewData> data = mGridAdapter.getListData();
		for(int i=0; i<data.size(); ++i) {
			ProductInfoItemData item = (ProductInfoItemData)data.get(i);
			item.mItemViewTypeHelper = getItemViewTypeHelper(i);
		}
		
		mGrid.setNumColumns(mShowType);
		mGridAdapter.notifyDataSetChanged();
	}
	
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		// Built once and reused. The three helpers are registered with the manager, whose type
		// count must match the helpers the items can use.
		if(mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			//列表模式-普通商品子条目
			mViewTypeOfListTypeProductItem = new VarietyHomeProductItemViewTypeHelper(
					getActivity(), R.layout.variety_home_product_item_new_price, this, false);
			mTypeHelperManager.addType(mViewTypeOfListTypeProductItem);
			((VarietyHomeProductItemViewTypeHelper)mViewTypeOfListTypeProductItem).getCountDownTask().setGridView(mGrid);
			
			//网格模式-普通商品左边子条目
			mViewTypeOfGridTypeLeftProductItem = new ProductListItemVerticalViewTypeHelper(
					getActivity(), R.layout.variety_home_product_item_vertical, true);
			mTypeHelperManager.addType(mViewTypeOfGridTypeLeftProductItem);
			//网格模式-普通商品右边子条目
			mViewTypeOfGridTypeProductItem = new ProductListItemVerticalViewTypeHelper(
					getActivity(), R.layout.variety_home_product_item_vertical, false);
			mTypeHelperManager.addType(mViewTypeOfGridTypeProductItem);
			
		}
		
		return mTypeHelperManager;
	}
	
	private void loadNextPage() {
		//begin related with data and request
		ProductListDataCache dataCache = ProductListDataCache.getInstance();
		// The cache moves its params to the next page. Because the page index is then above 1,
		// updateList appends the results and ends the pull-refresh state.
		dataCache.setNextPageUrlParams();
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity());
	}
	
	private void initGridView() {
		mPullRefreshGridView = (PullToRefreshHeadGridView) mRootView.findViewById(R.id.pull_refresh_grid);  
		mGrid = mPullRefreshGridView.getRefreshableView();
		// The pull gesture loads the next page rather than reloading the first one.
		mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				Debuger.printfLog("================ pull to refresh ================");
				loadNextPage();
			}
		});
		mPullRefreshGridView.setOnScrollListener(new OnScrollListener() {
			private int mPrevScrollY = 0;
			private int mStartScrollY = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Records where a touch-driven scroll began, so onScroll can measure the total
					// distance moved within one gesture.
					mStartScrollY = QuickReturnUtils.getScrollY(view);
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				int scrollY = QuickReturnUtils.getScrollY(view);
                // diff is negative when the content moves up (scrollY grows). allScroll is the
                // distance moved since the touch began.
                int diff = mPrevScrollY - scrollY;
                int allScroll = mStartScrollY - scrollY;

                if (diff != 0) {
                	// Within the first mEmptyHeadHight pixels the head always shows. Example with
                	// a head height of 285: a move from 400 to 408 (diff -8) hides the head. A
                	// move from 400 to 403 with the gesture starting at 380 (diff -3, total -23)
                	// also hides it. Small moves within both thresholds change nothing.
                	if (scrollY < mEmptyHeadHight) {
                        showViewAction(mHeadView);
                    } else if (diff < -5 || (diff < 0 && allScroll < -20)) {
						if(scrollY > mEmptyHeadHight) {
							hideViewAction(mHeadView);
						}
					} else if (diff > 5 || (diff > 0 && allScroll > 20)) {
						showViewAction(mHeadView);
	                }
                    // The last position is updated only when it changed, so the per-event
                    // thresholds compare against the last real movement.
                    mPrevScrollY = scrollY;
                }
			}
		});
			
		mGridAdapter = new VarietyTypeAdapter(getActivity(), 
				getItemViewTypeHelperManager(), getGridData());
		View emptyHead = new View(getActivity());
		mGrid.addHeaderView(emptyHead); //这里是为了下面HeadView的隐藏功能
		mGrid.setAdapter(mGridAdapter);
		mGrid.removeHeaderView(emptyHead);
		// A fully transparent selector means pressed items get no highlight.
		mGrid.setSelector(new ColorDrawable(0));
		
		//add listener
		mGrid.setOnItemClickListener(new ProductItemClickListener());
	}
	
	private void showViewAction(View v) {
		if (mTitleShowType != 2) {
			// Slides the head back to its resting position over 500 ms. In web mode the head is a
			// grid header and is not animated.
			animate(v).setStartDelay(0);
			animate(v).setDuration(500);
			animate(v).x(0).y(0);
		}
	}

    /**
     * Hide my main action view {@link #mHeadView}
     */
    private void hideViewAction(View v) {
    	if (mTitleShowType != 2) {
    		animate(v).setStartDelay(0);
    		animate(v).setDuration(500);
    		// Moves the head up by mEmptyHeadHight, the distance that puts it above the list.
    		animate(v).x(0).y(-mEmptyHeadHight);
    	}
    }
	
	public static class GetDataTask extends  AsyncTask<Void, Void, Integer> {
		private PullToRefreshGridView mPullRefreshGridView = null;
		
		public GetDataTask (PullToRefreshGridView gridView) {
			mPullRefreshGridView = gridView;
		}
	
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mPullRefreshGridView.onRefreshComplete();
			
			super.onPostExecute(result);
		}
	}
	
	////////======================================
	//// for list fill
	////=======================================
	
	public static void gotoProductDetailFragment(Context context, int productId) {
		String url = String.format("product/" +  "%d", productId);
		// The detail data cache is given the product id and told to reload before the detail
		// fragment is pushed in a new activity.
		ProductDetailDataCache.getInstance().setUrlParam(productId);
		ProductDetailDataCache.getInstance().forceReload();
		FragmentSwitcher.getInstance().pushFragmentInNewActivity(
				context, new ProductDetailFragment());
	}
	
	private List<ItemViewData> getGridData() {
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		return data;
	}
	
	public class ProductItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Debuger.printfLog("ProductItemClickListener::onItemClick");
			// The adapter item at the clicked position is cast to ProductInfoItemData and its
			// product id opens the detail page.
			ProductInfoItemData item = (ProductInfoItemData)mGridAdapter.getItem(position);
			ProductListFragment.gotoProductDetailFragment(getActivity(), item.mProductId);
		}
	}
	
	public static class GoProductDetailClickListener implements OnClickListener {
		private String mReportValue;
		
		public void setReportValue(String reportValue) {
			mReportValue = reportValue;
		}
		
		@Override
		public void onClick(View v) {
			// The product comes from the clicked view's tag, and views without a tag do nothing.
			// Live-show products open the live detail page. The click is reported only when a
			// report value was set.
			ProductInfoItemData productInfo = (ProductInfoItemData)v.getTag();
			if(productInfo != null) {
				Verifier.getInstance().verify(productInfo.mProductId != -1);
				if(productInfo.mIsLiveShow) {
					ProductDetailRelateLiveShowBlockViewTypeHelper.goLiveProductDetailFragment(
							v.getContext(), productInfo.mProductId, productInfo.mImageUrl," ");
				} else {
					ProductListFragment.gotoProductDetailFragment(v.getContext(), productInfo.mProductId);
				}
				if(!TextUtils.isEmpty(mReportValue)) {					
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", mReportValue);
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
	}
	
	public static class AnimationGoProductDetailClickListener implements OnClickListener {


		@Override
		public void onClick(View v) {
			ProductInfoItemData productInfo = (ProductInfoItemData)v.getTag();
			if(productInfo != null) {
				Verifier.getInstance().verify(productInfo.mProductId != -1);
				if(productInfo.mIsLiveShow) {
					ProductDetailRelateLiveShowBlockViewTypeHelper.goLiveProductDetailFragment(
							v.getContext(), productInfo.mProductId, productInfo.mImageUrl," ");
				} else {
					// For non-live products, the item's iv_image view is handed to the scene
					// transition into the detail page.
					ImageView image = (ImageView) v.findViewById(R.id.iv_image);
					SceneAnimation.GotoProductDetail(v.getContext(), productInfo, image);
				}
			}
		}
	}
	
	/**
	 * 解析商品列表数据
	 */
	public static List<ItemViewData> extractProductInfos(JSONObject jsonData,
				ItemViewTypeHelperPicker viewTypeHelperPicker) {
		// Missing "domain.product.img" or "products" ends parsing with an empty list. An exception
		// partway through the array keeps the items already parsed. Items that fillProductItemData
		// rejects are left out.
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		
		try {
			// The image domain is a static field, so each response replaces it for every item.
			ProductInfoItemData.mImageDomain = jsonData.getString("domain.product.img");
			JSONArray array = jsonData.getJSONArray("products");
			try{
				mExchangeRate = Float.valueOf(jsonData.getString("rate"));
			} catch(Exception e) {
				
			}
			Debuger.printfLog("=========== product list ===========");
			for(int i=0; i<array.length(); ++i) {
				JSONObject item = array.getJSONObject(i);
				ProductItemBaseViewTypeHelper.ProductInfoItemData productItem = 
						fillProductItemData(item);
				if(productItem != null) {
					// The index is the position in this response's array, not in the combined
					// list. In grid mode the left/right choice restarts on each page, and a
					// skipped null item does not shift it; updateList reassigns it over the
					// whole list.
					productItem.mItemViewTypeHelper = viewTypeHelperPicker.getViewTypeHelper(i);
					data.add(productItem);
					Debuger.printfLog(String.format("%s", productItem.mBrief));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	public static abstract class ItemViewTypeHelperPicker {
		
		public abstract ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper(int position);
	}
	
	public class ItemViewTypeHelperPickerOfProductList extends ItemViewTypeHelperPicker {

		@Override
		public ItemViewTypeHelper getViewTypeHelper(int position) {
			return getItemViewTypeHelper(position);
		}
		
	}
	
	public static ProductItemBaseViewTypeHelper.ProductInfoItemData fillProductItemData(JSONObject item) {
		CategoryProductInfo productItem;
		
		try {
			// The id, name, first picture URL, market price, price and sales count are required.
			// If any of them is missing or malformed, the item is rejected by returning null.
			productItem = new CategoryProductInfo();
			
			Integer id = Integer.valueOf(item.getString("id"));
			if(id != null) {
				productItem.mProductId = id.intValue();
			}

			productItem.mBrief = item.getString("name");
			JSONArray imageUrls = item.getJSONArray("pictureUrlList");
			productItem.mImageUrl = imageUrls.getString(0);
			// Prices are parsed as floats and truncated toward zero, so "12.9" becomes 12.
			productItem.mOriginPrice = (int)(Float.valueOf(item.getString("marketPrice")).floatValue());
			productItem.mPrice = (int)(Float.valueOf(item.getString("price")).floatValue());
			productItem.mExchangeRate = mExchangeRate;
			if(!item.isNull("vmeiPrice")) {
				productItem.mHKPrice = item.getInt("vmeiPrice");
			}
			// The sell-currency block is optional. When it is present, its exchange rate replaces
			// the response-wide rate copied above.
			try{
				JSONObject sellCurrency = item.getJSONObject("sellCurrency");
				productItem.mVMeiPrice = VarietyHomeFragment.updatePriceInfo(sellCurrency, true);
				productItem.mExchangeRate = (float)item.getJSONObject("sellCurrency").getDouble("exchangeRate");
			} catch(Exception e) {
			}
			
			try {
				JSONObject compareCurrency = item.getJSONObject("compareCurrency");
				productItem.mDesignatedShopPrice = VarietyHomeFragment.updatePriceInfo(compareCurrency, false);
			} catch(Exception e) {
			}
			// The discount is on a ten-point scale: price 60 against market price 100 gives 6.0. A
			// market price of 0 gives float infinity, or NaN when both prices are 0.
			productItem.mDiscount = (Float.valueOf(productItem.mPrice)/Float.valueOf(productItem.mOriginPrice))*10.0f;
			productItem.mSellCount = item.getInt("sell");
			if(!item.isNull("storageNumber")) {
				productItem.mStockCount = item.getInt("storageNumber");
			}
			
			// These four fields share one try block, so a missing end time skips all of them, and
			// a missing activity tag skips the hot-sell tag.
			try {
				//商品活动结束时间-毫秒数
				productItem.mEndTime = item.getLong("activityEndTimeMillis");
				//商品活动开始时间-毫秒数
				productItem.mStartTime = item.getLong("activityStartTimeMillis");
				//商品活动类型-string
				productItem.mActivityTag = item.getString("activityTypeTag");
				productItem.mHotSellTag = item.getString("hotSellTag");
			} catch(Exception e) {
				
			}
			
			if(!item.isNull("orderItemId")) {
				productItem.mIdInCart = item.getInt("orderItemId");
			}
		} catch (Exception e) {
			productItem = null;
			e.printStackTrace();
		}
		
		return productItem;
	}
	
	private int updateList(JSONObject jsonData) {
		List<ItemViewData> data = extractProductInfos(jsonData, new ItemViewTypeHelperPickerOfProductList());
		// Pages after the first are appended to the adapter's current list and end the
		// pull-refresh state. Page 1 replaces the list with the new results.
		if(ProductListDataCache.getInstance().getGetPageIndex() > 1) {
			List<ItemViewData> prevData = mGridAdapter.getListData();
			prevData.addAll(data);
			data = prevData;
			mPullRefreshGridView.onRefreshComplete();
		}
		// Helpers are assigned again over the whole combined list, so grid left and right cells
		// alternate across page boundaries. Row labels are 1-based, formatted with Locale.US so
		// the digits are ASCII.
		for(int i = 0; i < data.size(); i++){
			ProductInfoItemData productItem = (ProductInfoItemData) data.get(i);
			productItem.mItemViewTypeHelper = getItemViewTypeHelper(i);
			productItem.mRowNum = String.format(Locale.US, "第%d行", i + 1);
			productItem.mFromValue = "商品搜索列表";
			productItem.mRowKey = "SearchProductListRow";
		}
		mGridAdapter.setListData(data);
		mGridAdapter.notifyDataSetChanged();
		return 0;
	}
	
	private void updateWebView(JSONObject jsonObject) {
		// Only web mode shows a banner. When the "banner" key is absent or null, the web view is
		// hidden.
		if(mTitleShowType == 2){
			try {
				if(!jsonObject.isNull("banner")) {
					mHeadWebView.setVisibility(View.VISIBLE);
					mHeadWebView.getSettings().setBuiltInZoomControls(false);
					mHeadWebView.getSettings().setJavaScriptEnabled(true);
					mHeadWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);   
					String html = jsonObject.getString("banner"); 
					// When the web view reports its content height, the banner's parent expands to
					// that height.
					mHeadWebView.setEventCallBack(new WebViewLoadEventCallBack() {
						@Override
						public void onEvent(int event, Object... values) {
							// 6: 页面加载完成，values[0]为内容高度
							if(event == WebViewLoadEventCallBack.LOAD_DATA_WEB_HEIGHT) {
								// For this event, values[0] carries the content height as an Integer,
								// and the web view parent expands to that height.
								int height = (Integer) values[0];
								AnimationUtils.expandAnimation(mWebViewParent, height);
							}
						}
					});
					// The banner HTML is loaded as UTF-8 text with no base URL.
					mHeadWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);  
				} else {
					mHeadWebView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void updateShareInfo( JSONObject jsonObject ) {
		// Only web mode takes share info from the list response. A missing key keeps the earlier
		// value.
		if(mTitleShowType == 2){
			try {
				if(!jsonObject.isNull("shareInfo")) {
					mShareInfoJSON = jsonObject.getJSONObject("shareInfo");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	////////======================================
	//// for list fill end
	////=======================================	
	
	public class SwitchShowTypeOnClickListener implements OnClickListener {
		@Override
		public void onClick(View clickedView) {
			// Toggles between 1 (list) and 2 (grid). Both registered views are cast to ImageView,
			// so both must be image views.
			mShowType = (SHOWTYPE_GRID == mShowType) ? SHOWTYPE_LIST : SHOWTYPE_GRID;
			
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			if(mShowType == SHOWTYPE_LIST){
				((ImageView)clickedView).setImageResource(R.drawable.cplb_pl2);
				mSearchBarRightImage.setImageResource(R.drawable.cplb_pl2);
				
				reportData.appendParam("Click", "商品搜索列表-切换网格显示");
			}else{
				((ImageView)clickedView).setImageResource(R.drawable.cplb_pl1);
				mSearchBarRightImage.setImageResource(R.drawable.cplb_pl1);
				
				reportData.appendParam("Click", "商品搜索列表-切换列表");
			}
			
			StatisticsDataHelper.getInstance().report(reportData);
			
			// Reactivating the current tab lets its onActive decide whether to reload. The filter
			// panel is then hidden and the helpers are rebound for the new mode.
			int activeIndex = mPropertyManager.getActiveIndex();
			TableProperty property = mPropertyManager.getProperty(activeIndex);
			property.setActive(true, activeIndex);
			mProductsSearchFilterView.setVisibility(View.GONE);
			setContentShowType();
		}
	}
	
	public class SearchBottonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Debuger.printfLog(">>> SearchBottonOnClickListener >>>");
			// Runs the same search as the keyboard's search action.
			ProductListFragment.this.startSearch();
		}
	}
	
	private class SelectFilterComplete implements ProductsSearchFilterView.OnSelectFilterComplete {
		@Override
		public void onComplete(SelectFilterModel selectFilterModel) {
			// Closes the panel, then reloads only if the chosen filter differs from the one last
			// applied.
			changeImageFilterFlagStatus(false);
			reloadFilterProductsData(selectFilterModel);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		// While the filter panel is open, back closes it and applies the selection instead of
		// leaving the page.
		if(mProductsSearchFilterView.getVisibility() == View.VISIBLE) {
			changeImageFilterFlagStatus(false);
			
            SelectFilterModel selectFilterModel = mProductsSearchFilterView.getSelectFilterModel();
            reloadFilterProductsData(selectFilterModel);
			handled = true;
		} else {
			handled = super.onBackPressed();
		}
		return handled;
	}
	
	private class PropertyFilterOnClickListener implements OnClickListener {
		
		public PropertyFilterOnClickListener() {
		}
		
		@Override
		public void onClick(View view) {
			// Tapping the filter label toggles the panel. Closing it applies the selection, the
			// same way the back key does.
			if(mProductsSearchFilterView.getVisibility() == View.VISIBLE) {
				changeImageFilterFlagStatus(false);
				
	            SelectFilterModel selectFilterModel = mProductsSearchFilterView.getSelectFilterModel();
	            reloadFilterProductsData(selectFilterModel);
			} else {
				changeImageFilterFlagStatus(true);
			}
			
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "商品搜索列表-筛选");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}
	
	private class ShareOnClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Cached share info is shared at once, as a topic in web mode or as a brand otherwise.
			// Without it, modes 0 and 1 fetch it and share on success, while web mode only reports
			// the tap.
			if(mShareInfoJSON != null){
				if(mTitleShowType == 2){
					ShareSDKUtils.shareToapicShow(getActivity(), mShareInfoJSON);
				}else{
					ShareSDKUtils.shareBrand(getActivity(), mShareInfoJSON);
				}
			}else{
				if(mTitleShowType != 2){
					String text = ProductListDataCache.getInstance().getSearchText();
					try {
						loadShareData(text, true);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "商品搜索列表-分享按钮");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}

	
	public static class ProductListReaderListener extends InfoReaderListener {

		public ProductListReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) {
			// Result codes: 1 means no fragment is registered, 2 means the server reported
			// failure, and 0 means success. It is 0 even if updating the UI throws, because that
			// exception is caught.
			int result = 1;
			ProductListFragment fragment = 
					(ProductListFragment)ProductListDataCache.getInstance().getFragment();
			if(fragment != null) {
				Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
				Debuger.printfLog("ProductListReaderListener::updateUIInfo");					
				Debuger.printfLog(this.mReader.getRequestUrl());
				BaseCommDataParser commonParser = (BaseCommDataParser)parser;
				if(!commonParser.isSuccessed()) {
					result = 2;
				} else {
					try {
						JSONObject jsonObject = commonParser.getJsonData();
						fragment.updateList(jsonObject);
						// The banner and share info come only from the first page's response, so
						// loading more pages leaves them as they are.
						if(ProductListDataCache.getInstance().getGetPageIndex() == 1) {
							fragment.updateWebView(jsonObject);
							fragment.updateShareInfo(jsonObject);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					result = 0;
				}
			}

			return result;
		}
		
	}
}
