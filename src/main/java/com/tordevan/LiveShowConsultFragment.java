/*
 * Shows a product's name and image from LiveShowConsultDataCache and lets the user post a
 * consultation question about it. Earlier consultations are shown as HTML in a web view. History
 * pages are fetched as strings by product id and page number, appended to mHtmlContent and
 * rendered. Pages 0 and 1 are requested back to back on open, and later pages load when the web
 * view is scrolled to its bottom. isLoadingHistory keeps one history request in flight, and
 * isLoadAllData stops paging after an empty reply.
 */
package com.tordevan;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class LiveShowConsultFragment extends BaseFragment {
	
	private TextView tvProductName, tvCommit;
	private EditText etConsult;
	private ImageView imgProduct;
	private WebViewForScrollChange webviewHistory;

	/**
	 * Next history page to request, counting from 0.
	 */
	private int mHistoryPage = 0;
	private boolean isLoadAllData = false;//判断是否加载完所有数据
	private boolean isLoadingHistory = false;
	/**
	 * Collects every page of history HTML received so far, and the web view is loaded with the
	 * whole string each time.
	 */
	private String mHtmlContent = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.fragment_liveshow_consult, container, false);
		setRootView(mRootView);
		// initUI reads the product id, name and image path from the cache, so the caller must set
		// them before this fragment creates its view.
		initUI();
		
		LiveShowConsultDataCache mDataCache = LiveShowConsultDataCache.getInstance();
		mDataCache.initWithFragment(this);
		mDataCache.forceReload();
		mDataCache.updateUIInfo(getActivity());
		return mRootView;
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
		
		FooterBar.hideFooterBar(getActivity());//隐藏底部tab
		tvProductName = (TextView) mRootView.findViewById(R.id.tv_liveshow_consult_product_name);
		tvCommit = (TextView) mRootView.findViewById(R.id.tv_liveshow_consult_commit);
		etConsult = (EditText) mRootView.findViewById(R.id.et_liveshow_consult);
		imgProduct = (ImageView) mRootView.findViewById(R.id.img_liveshow_consult_product);
		webviewHistory = (WebViewForScrollChange) mRootView.findViewById(R.id.webview_liveshow_consult);
		
		this.initData();
		
		tvCommit.setOnClickListener(new CommitProductConsultClickListener());
		webviewHistory.getSettings().setDefaultTextEncodingName("UTF-8");
		webviewHistory.setWebViewScrollChangeListener(new LoadHistoryScrollChangeListener());
		loadUrlData();
	}
	
	public class CommitProductConsultClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Empty input shows a prompt and sends nothing.
			if (TextUtils.isEmpty(etConsult.getText().toString())) {
				InformationBox.getInstance().Toast(getActivity(), getResources().getString(R.string.input_consult_content));
				return;
			}
			LiveShowConsultDataCache mDataCache = LiveShowConsultDataCache.getInstance();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("productId", mDataCache.getProductId());
				jsonObject.put("askContent", etConsult.getText().toString());
				InformationBox.getInstance().showLoadingDialog(getActivity());;
				PostRequestHelper.postJsonInfo(Request.Method.POST, "my/ask", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The reply may arrive after the fragment has left its activity, and
						// returning here avoids toasting or finishing with no activity.
						if (getActivity() == null) {
							return;
						}
						BaseCommDataParser baseParser = new BaseCommDataParser();
						// A nonzero parse result shows the server's message and keeps the screen
						// open. Zero confirms and closes the activity.
						if (baseParser.parse(response)!=0) {
							@SuppressWarnings("unused")
							int nCode = baseParser.getErrorCode();
							InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
						}else {
							InformationBox.getInstance().Toast(getActivity(), getResources().getString(R.string.commit_consult_success));
							getActivity().finish();
						}
					}
				}, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The click is reported after the request is queued, and also when building the JSON
			// threw.
			StatisticsDataHelper.EventClickReportData statistics = new StatisticsDataHelper.EventClickReportData("Click");
			statistics.appendParam("Click", "直播咨询-提交");
			StatisticsDataHelper.getInstance().report(statistics);
		}
		
	}
	
	private void initData() {
		LiveShowConsultDataCache mDataCache = LiveShowConsultDataCache.getInstance();
		tvProductName.setText(mDataCache.getProductName());
		int width = GlobalInfo.getInstance().dip2px(50);
		Point p = new Point(width,width);
		ImageLoaderUtils.loadImage(imgProduct, mDataCache.getFirstImagePath(), R.drawable.default_product_image_small,p);
	}

	private void loadUrlData(){
		LiveShowConsultDataCache mDataCache = LiveShowConsultDataCache.getInstance();
		int productId = mDataCache.getProductId();
		// Set before sending and cleared by either the success listener or the error listener
		// below, which also dismisses the loading dialog.
		isLoadingHistory = true;
		PostRequestHelper.postStringInfo("liveshow/product/consultation/" + productId + "/" + mHistoryPage,
				new ReadConsultHistoryListener(), 
				new VolleyResponseErrorListener(getActivity()){
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						isLoadingHistory = false;
						InformationBox.getInstance().dismissLoadingDialog();
					}
				});
	}
	
	private class LoadHistoryScrollChangeListener implements WebViewForScrollChange.WebViewScrollChangeListener{

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Pixel distance between the bottom of the scaled content and the bottom of the
			// visible area. For example, content 1000 at scale 1.5 is 1500, and with height 800
			// and scrollY 699 the distance is 1. Only values from -2 to 2 count as the bottom.
			float webViewContentHeight = webviewHistory.getContentHeight()*webviewHistory.getScale();
			int webViewHeight = webviewHistory.getHeight();
			int distance = (int) (webViewContentHeight - (webViewHeight + webviewHistory.getScrollY()));
			if( distance < 3 && distance > -3){ //是底部
				if (!isLoadAllData && !isLoadingHistory) {
					InformationBox.getInstance().showLoadingDialog(getActivity());
					loadUrlData();
				}
			}
		}
		
	}
	
	private class ReadConsultHistoryListener implements Response.Listener<String>{

		@Override
		public void onResponse(String response) {
			isLoadingHistory = false;
			InformationBox.getInstance().dismissLoadingDialog();
			// An empty page marks the end of history. On page 0 it returns without rendering, on
			// page 1 it still renders what is held, and on later pages it returns with the view
			// unchanged.
			if(TextUtils.isEmpty(response)){ //无数据
				isLoadAllData = true;
				InformationBox.getInstance().Toast(getActivity(), "没有更多记录");
				if (mHistoryPage != 1) return;
				response = "";
			}
			mHtmlContent += response;
			mHistoryPage ++;
			// After the first page the second is fetched at once, so rendering starts only after
			// page 1 has been handled.
			if (mHistoryPage == 1) {
				loadUrlData();
			}else{
				try {
					((View)webviewHistory.getParent()).setVisibility(View.VISIBLE);
					webviewHistory.loadDataWithBaseURL(null, new String(mHtmlContent.getBytes(),"utf-8"), "text/html", "utf-8", null);
					webviewHistory.reload();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
	}


}
