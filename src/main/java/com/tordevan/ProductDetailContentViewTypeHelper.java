/*
 * Shows a product detail content section with two tabs, content and service, above one WebView.
 * createItemView registers both tab headers in a PropertiesManager, enables JavaScript in the
 * WebView and stores a holder. updateData records the row position in that holder and loads the
 * page for the tab id held by the bound item. Tapping a tab runs DetailContentProperty.onActive,
 * which writes its layout id into the adapter item at that position and asks the adapter to
 * rebind, so the switch takes effect through updateData. Product ids come from the
 * ProductDetailDataCache singleton, not from the bound item.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import org.json.JSONObject;

import java.util.Locale;

public class ProductDetailContentViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	/**
	 * mIdOfShowedProperty holds one of the PROPERTY_IDS layout ids and starts on the content tab.
	 */
	public static class ProductDetailContentInfo extends ItemViewTypeHelperManager.ItemViewData {

		public String mProductId;
		public int mIdOfShowedProperty;
		public String mContentInfo;
		public String mServiceInfo;

		public ProductDetailContentInfo() {
			mIdOfShowedProperty = R.id.layout_property_content;
			mContentInfo = null;
			mServiceInfo = null;
		}
	}

	/**
	 * Order matters: index 0 is the content tab and is made active at setup.
	 */
	private static final int[] PROPERTY_IDS = { R.id.layout_property_content, R.id.layout_property_service, };

	/**
	 * Replaced on every createItemView call, so the field refers to the tabs of the last created
	 * view.
	 */
	private TableProperty.PropertiesManager mPropertyManager = null;
	
	public ProductDetailContentViewTypeHelper(Context context, int type) {
		super(context, type);
	}

	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.mWebView = (WebView) view.findViewById(R.id.webView);
		initProperties(view, viewHolder);
		initWebView(view);

		view.setTag(viewHolder);

		return view;
	}

	private void initProperties(View rootView, ViewHolder viewHolder) {
		mPropertyManager = new TableProperty.PropertiesManager();

		// One listener is shared by both headers, and it routes taps through the manager.
		final View.OnClickListener listener = new TableProperty.SwitchPropertysOnClickListener(mPropertyManager);
		View headView = rootView.findViewById(PROPERTY_IDS[0]);
		headView.setOnClickListener(listener);
		TableProperty basicProperty = new DetailContentProperty(headView, PROPERTY_IDS[0], viewHolder);
		mPropertyManager.add(basicProperty);
		headView = rootView.findViewById(PROPERTY_IDS[1]);
		headView.setOnClickListener(listener);
		basicProperty = new DetailContentProperty(headView, PROPERTY_IDS[1], viewHolder);
		mPropertyManager.add(basicProperty);

		mPropertyManager.setActiveItem(mPropertyManager.getProperty(0));
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Stored so the tab callbacks can find this row's item in the adapter; -1 means not yet
		// bound.
		viewHolder.mPosition = position;
		ProductDetailContentInfo itemData = (ProductDetailContentInfo) data;

		loadHTMLData(viewHolder, itemData);
	}

	private void loadHTMLData(ViewHolder viewHolder, ProductDetailContentInfo data) {

		String htmlData = (data.mServiceInfo == null) ? "" : data.mServiceInfo;
		htmlData = (R.id.layout_property_service == data.mIdOfShowedProperty) ? data.mServiceInfo : data.mContentInfo;

		// The content id picks the information page; any other id, including the service tab,
		// loads the customer service page.
		if (R.id.layout_property_content == data.mIdOfShowedProperty)
			loadWebViewPage(viewHolder.mWebView);
		else
			loadWebViewPageOfService(viewHolder.mWebView);
	}

	private void initWebView(View parentView) {
		WebView webView = (WebView) parentView.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void loadWebViewPage(WebView webView) {
		int productId = ProductDetailDataCache.getInstance().getProductId();
		String targetUrl = GlobalInfo.getInstance().getDomain() + String.format(Locale.US, "product/%d/information", productId);
		webView.loadUrl(targetUrl);
	}

	public void loadWebViewPageOfService(WebView webView) {
		int productId = ProductDetailDataCache.getInstance().getProductId();
		// A fixed path that does not depend on the product id.
		String targetUrl = GlobalInfo.getInstance().getDomain() + "/product/customerService";
		webView.loadUrl(targetUrl);
	}

	/**
	 * Requests the product information as JSON with GET; the response goes to
	 * HtmlContentReaderListener.
	 */
	public void loadJsonWebViewPage() {
		int productId = ProductDetailDataCache.getInstance().getProductId();
		String urlParam = String.format(Locale.US, "/product/%d/information/json", productId);
		PostRequestHelper.postJsonInfo(Request.Method.GET, urlParam, new HtmlContentReaderListener(), null);
	}

	public static class HtmlContentReaderListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			Debuger.printfLog("HtmlContentReaderListener::onResponse");
			ProductDetailFragment fragment = (ProductDetailFragment) ProductDetailDataCache.getInstance().getFragment();
			if (fragment != null) {
				BaseCommDataParser baseParser = new BaseCommDataParser();
				// A nonzero parse result shows the parser's message as a toast; a zero result, or
				// a missing fragment, leads to no action.
				int errorCode = baseParser.parse(response);
				if (errorCode != 0) {
					baseParser.getErrorCode();
					InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
				}
			}
		}
	}

	private class ViewHolder {

		public WebView mWebView;
		public int mPosition = -1;
	}

	/**
	 * A tab entry tied to one view's holder, so it acts on whatever row that holder last
	 * displayed.
	 */
	private class DetailContentProperty extends TableProperty {

		public ViewHolder mViewHolder = null;

		public DetailContentProperty(View view, int id, ViewHolder viewHolder) {
			super(view, id);
			mViewHolder = viewHolder;
		}

		@Override
		public void onActive(boolean bActive, int position) {
			if (bActive == true) {
				// Activation before updateData has run for this view has no row to update, so it
				// is ignored.
				if (-1 == mViewHolder.mPosition)
					return;
				int index = mViewHolder.mPosition;
				ProductDetailContentInfo itemData = (ProductDetailContentInfo) ProductDetailContentViewTypeHelper.this.mBaseAdapter.getItem(index);
				// Changing the item and notifying the adapter makes updateData rebind and load the
				// newly chosen page.
				itemData.mIdOfShowedProperty = mLayoutId;
				ProductDetailContentViewTypeHelper.this.mBaseAdapter.notifyDataSetChanged();

				ProductDetailFragment.HangViewStatusControler hangViewControler = ProductDetailFragment.HangViewStatusControler.getInstance();
				// Passes the position argument given by the manager, not the row position, to the
				// fragment's hang-view controller.
				hangViewControler.initHangViewStatus(position);
			}
		}
	}
}
