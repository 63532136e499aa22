/*
 * Shows a product consultation screen with two tabs: one holds a form for sending a question about
 * the product and a web view of earlier questions, the other a web page loaded with JavaScript on.
 * Product name, image and id come from the ProductConsultDataCache singleton, which onCreateView
 * ties to this fragment. The question history is fetched page by page as HTML strings and joined
 * in mHtmlContent. mHistoryPage, mIsLoadingHistory and isLoadAllData are shared by loadUrlData,
 * the scroll listener and the response listener, so only one page request runs at a time and
 * paging stops after an empty page. Sending a question posts JSON and closes the activity on
 * success.
 */
package com.tordevan;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.WebViewForScrollChange;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ProductConsultFragment extends BaseFragment {
	private EditText etConsult;
	private ImageView imgProduct;
	private TextView tvProductName;
	private TextView tvCommit;
	
	private WebViewForScrollChange webviewHistory;
	/**
	 * Next history page to request; it starts at 0 and only ReadConsultHistoryListener advances
	 * it, after a page is accepted.
	 */
	private int mHistoryPage = 0;
	
	
    
    private TextView mTitle1;
    private TextView mTitle2;
    private TextView mTitleLine1;
    private TextView mTitleLine2;
    
    private View mConsultLayout1;
    private View mConsultLayout2;
    private View mConsultLayout3;
    private View mTtileLayout1;
    private View mTtileLayout2;
    private WebView mConsultWeView;
    
    /**
     * These are only compared for equality with mTitleClickStatus, so the two values just have to
     * differ.
     */
    private static final int FirstSelected = 11;
    private static final int SecondSelected = 22;
    
    /**
     * Tab the layouts currently show; it starts on the first tab, so a first tap on the first tab
     * changes nothing.
     */
    private int mTitleClickStatus = FirstSelected;
	
	/**
	 * Set once a page comes back empty; after that the scroll listener stops requesting pages.
	 */
	private boolean isLoadAllData = false;
	/**
	 * True while a history request is in flight; both the success and error listeners clear it, so
	 * the scroll listener never starts a second request at the same time.
	 */
	private boolean mIsLoadingHistory = false;
	/**
	 * HTML of every accepted history page joined in order, shown in full each time.
	 */
	private String mHtmlContent = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_detail_consult, container, false);
        setRootView(v);
        
        // initUI runs before the cache is tied to this fragment and reloaded, so initData reads
        // whatever product the cache already holds.
        initUI();
        
        ProductConsultDataCache cache = ProductConsultDataCache.getInstance();
        // The cache is bound to this fragment and reloaded before updateUIInfo refreshes the
        // screen from it.
        cache.initWithFragment(this);
        cache.forceReload();
        cache.updateUIInfo(getActivity());
        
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
    
    private void initUI(){
    	FooterBar.hideFooterBar(getActivity());
    	
    	tvProductName = (TextView)mRootView.findViewById(R.id.tv_liveshow_consult_product_name);
    	tvCommit = (TextView)mRootView.findViewById(R.id.tv_liveshow_consult_commit);
    	etConsult = (EditText)mRootView.findViewById(R.id.et_liveshow_consult);
    	imgProduct = (ImageView)mRootView.findViewById(R.id.img_liveshow_consult_product);
    	
    	webviewHistory = (WebViewForScrollChange)mRootView.findViewById(R.id.webview_liveshow_consult);
    	
    	// initData writes into tvProductName and imgProduct, so it must follow the lookups above.
    	initData();
    	
    	tvCommit.setOnClickListener(new CommitProductConsultClickListener());
    	
    	webviewHistory.getSettings().setDefaultTextEncodingName("UTF-8") ;
    	// Scrolling the history view to its bottom triggers loading the next page.
    	webviewHistory.setWebViewScrollChangeListener(new LoadHistoryScrollChangeListener());
    	
    	

        mTitle1 = (TextView) mRootView.findViewById(R.id.tv_title);
        mTitle2 = (TextView) mRootView.findViewById(R.id.tv_title2);
        mTitleLine1=(TextView) mRootView.findViewById(R.id.tv_title_line);
        mTitleLine2=(TextView) mRootView.findViewById(R.id.tv_title2_line);
        

        mConsultLayout1 = (View) mRootView.findViewById(R.id.consult_layout1);
        mConsultLayout2 = (View) mRootView.findViewById(R.id.consult_layout2);
        mConsultLayout3 = (View) mRootView.findViewById(R.id.consult_layout3);
        
        mTtileLayout1 = (View) mRootView.findViewById(R.id.title1_layout);
        mTtileLayout2 = (View) mRootView.findViewById(R.id.title2_layout);
        
        
        mConsultWeView = (WebView) mRootView.findViewById(R.id.consult_vmei_webView);
        TitleClick tlistener = new TitleClick();
        mTtileLayout1.setOnClickListener(tlistener);
        mTtileLayout2.setOnClickListener(tlistener);
        
        initConsultWebView();
        
        // Starts the first history request, for page 0; no loading dialog is shown for this one.
        loadUrlData() ;
    	
    }
    
    
    private void initConsultWebView(){
    	mConsultWeView.getSettings().setJavaScriptEnabled(true);
    	// Each link is loaded inside this web view itself; returning true keeps the system from
    	// handing the URL to another app.
    	mConsultWeView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        
    	mConsultWeView.loadUrl("http://m.shop.example/helps/content/63?ios");
    }
  
    /**
     * Switches to the first tab: highlights its title and underline, shows the first two layouts
     * and hides the third. The guard makes a tap on the already selected tab do nothing.
     */
    private void updateView1() {
        if (mTitleClickStatus == SecondSelected) {
            mTitleClickStatus = FirstSelected;
            mTitle1.setTextColor(getResources().getColor(R.color.style_background_color));
            mTitle2.setTextColor(getResources().getColor(R.color.text_color_black));
            mTitleLine1.setBackgroundColor(getResources().getColor(R.color.style_background_color));
            mTitleLine2.setBackgroundColor(getResources().getColor(R.color.transparent));
            mConsultLayout1.setVisibility(View.VISIBLE);
            mConsultLayout2.setVisibility(View.VISIBLE);
            mConsultLayout3.setVisibility(View.GONE);
        }
    }
    
    /**
     * Mirror of updateView1 for the second tab, which shows only the third layout.
     */
    private void updateView2() {
        if (mTitleClickStatus == FirstSelected) {
            mTitleClickStatus = SecondSelected;
            mTitle1.setTextColor(getResources().getColor(R.color.text_color_black));
            mTitle2.setTextColor(getResources().getColor(R.color.style_background_color));
            mTitleLine1.setBackgroundColor(getResources().getColor(R.color.transparent));
            mTitleLine2.setBackgroundColor(getResources().getColor(R.color.style_background_color));
            mConsultLayout1.setVisibility(View.GONE);
            mConsultLayout2.setVisibility(View.GONE);
            mConsultLayout3.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shared by both tab headers; each tap switches the tab and reports a click event whose label
     * names that tab.
     */
    private class TitleClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.title1_layout:
                    updateView1();
                    StatisticsDataHelper.EventClickReportData epsReportData = new StatisticsDataHelper.EventClickReportData("Click");
                    epsReportData.appendParam("Click", "商品咨询-商品咨询Tab");
                    StatisticsDataHelper.getInstance().report(epsReportData);
                    
                    break;
                case R.id.title2_layout:
                	updateView2();
                	StatisticsDataHelper.EventClickReportData epsReportData2 = new StatisticsDataHelper.EventClickReportData("Click");
                    epsReportData2.appendParam("Click", "商品咨询-联系我们Tab");
                    StatisticsDataHelper.getInstance().report(epsReportData2);
                	break;
                default:
                    break;
            }
        }
    }
    
    
    
    /**
     * Fills in the product name and loads the cached first image into a square, falling back to
     * the default small product image.
     */
    private void initData(){
    	ProductConsultDataCache cache = ProductConsultDataCache.getInstance();
    	tvProductName.setText(cache.getProductName());
    	
    	// dip2px turns 50dp into pixels for the current density; the same value is used for width
    	// and height.
    	int imgWidth = GlobalInfo.getInstance().dip2px(50);
    	Point imgSize = new Point(imgWidth,imgWidth);
    	ImageLoaderUtils.loadImage(imgProduct, cache.getFirstImagePath(), R.drawable.default_product_image_small,
        		imgSize);
    	
    	
    }
    
    /**
     * Requests one history page at the relative path
     * liveshow/product/consultation/{productId}/{page}; with productId 12 and mHistoryPage 1 that
     * is .../12/1. The loading flag is raised before posting and cleared in either listener.
     */
    private void loadUrlData(){
    	ProductConsultDataCache cache = ProductConsultDataCache.getInstance();
		int productId = cache.getProductId();
		mIsLoadingHistory = true;
		String url = "liveshow/product/consultation/" + productId
				+ "/" + mHistoryPage;
		PostRequestHelper.postStringInfo(url, new ReadConsultHistoryListener(),
				new VolleyResponseErrorListener(this.getActivity()) {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						mIsLoadingHistory = false;
						InformationBox.getInstance().dismissLoadingDialog();
					}
				});
    }
    
    private class LoadHistoryScrollChangeListener implements WebViewForScrollChange.WebViewScrollChangeListener{
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// 当webView的内容长度减去webView的高度等于webView滚动的Y坐标时，说明webView已经滑动到了底部了
			int diff = (int)(webviewHistory.getContentHeight() * webviewHistory.getScale() - (webviewHistory.getHeight() + webviewHistory
					.getScrollY()));
			// The bottom test allows two pixels of slack either way. Content height 1000 at scale
			// 1.5 gives 1500; with view height 800 and scrollY 699, diff is 1, which counts as the
			// bottom.
			if (diff < 3 && diff > -3) {
				// Both flags keep repeated scroll events from stacking requests or paging past the
				// end.
				if (!isLoadAllData && !mIsLoadingHistory) {
					InformationBox.getInstance().showLoadingDialog(getActivity());
					loadUrlData();
				}
			}
			
		}
    	
    }
    

    /**
     * Sends the typed question with the cached product id to my/ask; empty input only shows a
     * prompt.
     */
    public class CommitProductConsultClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(etConsult.getText().toString())) {
				InformationBox.getInstance().Toast(getActivity(),getResources().getString(R.string.input_consult_content));
				return;
			}
			ProductConsultDataCache cache = ProductConsultDataCache.getInstance();
			JSONObject jsonObject = new JSONObject();
			// JSONObject.put can throw, which lands in the catch and skips the request, but the
			// click is still reported below.
			try {
				jsonObject.put("productId", cache.getProductId());
				jsonObject.put("askContent", etConsult.getText().toString());
				
				InformationBox.getInstance().showLoadingDialog(getActivity());
				PostRequestHelper.postJsonInfo(
						Request.Method.POST,
						"my/ask",
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// The response can arrive after the fragment has left its
								// activity; in that case nothing is shown.
								if (getActivity() == null) {
									return;
								}
								BaseCommDataParser baseParser = new BaseCommDataParser();
								// A non-zero parse result means the server rejected the question
								// and its message is shown; zero means success, which closes the
								// activity.
								if (baseParser.parse(response) != 0) {
									baseParser.getErrorCode();
									InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
								}else{
									InformationBox.getInstance().Toast(getActivity(), getResources().getString(R.string.commit_consult_success));
									ProductConsultFragment.this.getActivity().finish();
								}
							}
						}, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}


			StatisticsDataHelper.EventClickReportData epsReportData = new StatisticsDataHelper.EventClickReportData("Click");
			epsReportData.appendParam("Click", "商品咨询-提交");
			StatisticsDataHelper.getInstance().report(epsReportData);

		}

	}
    
    /**
     * Handles one history page. Page 0 returns HTML: it is stored, the page becomes 1 and page 1
     * is requested at once. Page 1 is appended even if empty, the page becomes 2 and the joined
     * HTML is shown. Later pages are appended and shown only when non-empty.
     */
    private class ReadConsultHistoryListener implements Response.Listener<String>{
		@Override
		public void onResponse(String response) {
			mIsLoadingHistory = false;
			InformationBox.getInstance().dismissLoadingDialog();
			// An empty page marks the end of the history; if page 0 itself is empty, nothing is
			// ever shown.
			if (TextUtils.isEmpty(response)) {
				isLoadAllData=true;
				InformationBox.getInstance().Toast(getActivity(), "没有更多记录");
			}
			// An empty second page still shows the first one.
			if (!TextUtils.isEmpty(response) || mHistoryPage == 1) {
				
				

				mHtmlContent += response;
				mHistoryPage++ ;
				// after the first page, fetch the next one before showing the history
				if (mHistoryPage == 1) {
					 loadUrlData();
				} else {
					
					try{
		                 ((View) webviewHistory.getParent()).setVisibility(View.VISIBLE);
		                 webviewHistory.loadDataWithBaseURL(null, new String(mHtmlContent.getBytes(), "utf-8"), "text/html", "utf-8", null);
	                     webviewHistory.reload() ;
		                 } catch (UnsupportedEncodingException e) {
		                     e.printStackTrace();
		                 }
					

				}
			}
		}
		
    }
    
    

}
