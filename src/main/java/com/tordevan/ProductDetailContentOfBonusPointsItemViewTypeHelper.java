/*
 * Shows a bonus-points product's information page in a WebView. Each created view gets JavaScript
 * enabled and in-view link handling. Each bind ignores the bound data and position and loads a URL
 * built from the product id in the bonus-points data cache.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.Locale;

public class ProductDetailContentOfBonusPointsItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	public ProductDetailContentOfBonusPointsItemViewTypeHelper(Context context, int type) {
		super(context, type);
	}

	public View createItemView() {
		View newView = super.createItemView();
		ViewHolder holder = new ViewHolder();
		holder.mWebView = (WebView) newView.findViewById(R.id.webView);
		initWebView(newView);
		newView.setTag(holder);

		return newView;
	}
	
	private void initWebView(View parentView) {
		WebView webView = (WebView) parentView.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			// Links load in the same WebView, and returning true tells the WebView that the URL
			// was handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		int productId = ProductDetailOfBonusPointsDataCache.getInstance().getProductId();
		// Locale.US keeps the id in ASCII digits; the domain string is joined to the path as is,
		// with no separator added.
		String targetUrl = GlobalInfo.getInstance().getDomain() + String.format(Locale.US, "product/%d/information", productId);
		holder.mWebView.loadUrl(targetUrl);
	}

	private class ViewHolder {
		
		public WebView mWebView;
	}
}
