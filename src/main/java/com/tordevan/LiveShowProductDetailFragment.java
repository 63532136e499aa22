/*
 * Shows a live-show product's detail page: a web view with the product content, a merchant header
 * with follow and live-list links, and a bottom shopping cart bar. onCreateView binds the views,
 * loads the web page and sends a GET for the product SKU, all keyed by the product id already held
 * in LiveShowProductDetailDataCache. ProductInfoReaderListener stores the product name from that
 * reply and asks the cache to reload. LiveShowProductDetailReaderListener.updateUIInfo finds the
 * fragment registered with the cache and passes the parsed JSON to updateData, which fills the
 * header and the bar. Follow clicks go through FollowCounterClickListener, which flips its own
 * follow flag on success and reports back through FollowCounterCallback.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.LiveShowShoppingcartBar;

import org.json.JSONObject;

/**
 * 直播商品详情
 */
public class LiveShowProductDetailFragment extends BaseFragment {
	private WebView webView;// 商品内容
	private ImageView ivCounterHead;// 商家头像
	private ImageView ivFollowFlag;// 关注标识
	private TextView tvFollowerCount;// 粉丝
	private TextView tvLiveCount;// 所有直播
	private TextView tvFollowerStatus;// 关注
	private View layoutFollow;// 关注
	private TextView tvCounterName;// 商家
	private View layoutRelevanceLive;// 跳转至直播商家列表
	private LiveShowShoppingcartBar shoppingcartBar;// 底部收藏购物车
	/**
	 * Created in initUI, but it has no counter id until updateData runs, so clicks before that do
	 * nothing.
	 */
	private FollowCounterClickListener mFollowCounterClickListener = null;
	/**
	 * Product name, set only by ProductInfoReaderListener, either from the JSON or as the
	 * off-shelf text; it stays null until that reply arrives and is read by updateData and the
	 * consult click.
	 */
	private String mName;
	/**
	 * Set by updateData and read by RelevanceLiveClickListener; before the data arrives it is null
	 * and BusinessId is 0.
	 */
	private String mBusinessName;
	/**
	 * Stock count taken from the SKU reply's defaultSku.
	 */
	private int storageNums;
	private int BusinessId; 

	public LiveShowProductDetailFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_liveshow_product_detail, container, false);
		setRootView(v);
		// initUI runs loadUrlData, which reads the product id from the cache, so the id must be in
		// the cache before this fragment is created.
		initUI();
		LiveShowProductDetailDataCache cache = LiveShowProductDetailDataCache.getInstance();
		// Registering the fragment lets LiveShowProductDetailReaderListener reach it later through
		// getFragment.
		cache.initWithFragment(this);

		// For product id 123 this requests "/product/sku/123"; the null last argument means no
		// request body.
		PostRequestHelper.postJsonInfo(Request.Method.GET, "/product/sku/" + cache.getProductId(), new ProductInfoReaderListener(), null);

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
		ivCounterHead = (ImageView) mRootView.findViewById(R.id.img_counter_info_head);
		ivFollowFlag = (ImageView) mRootView.findViewById(R.id.img_counter_info_head_follow);
		tvFollowerCount = (TextView) mRootView.findViewById(R.id.tv_counter_info_head_follower);
		tvLiveCount = (TextView) mRootView.findViewById(R.id.tv_counter_info_head_live);
		tvFollowerStatus = (TextView) mRootView.findViewById(R.id.tv_counter_info_head_follow_status);
		layoutFollow = mRootView.findViewById(R.id.layout_counter_info_head_follow);
		tvCounterName = (TextView) mRootView.findViewById(R.id.tv_counter_info_head_name);
		layoutRelevanceLive = mRootView.findViewById(R.id.layout_counter_info_head_live);//跳转至直播商家列表
		webView = (WebView) mRootView.findViewById(R.id.webview_liveshow_product_detail);
		shoppingcartBar = (LiveShowShoppingcartBar) mRootView.findViewById(R.id.layout_bar);
	
		View sepView = mRootView.findViewById(R.id.v_counter_info_head_sep);
		// The separator and the live-list link are made visible explicitly on this screen.
		sepView.setVisibility(View.VISIBLE);
		layoutRelevanceLive.setVisibility(View.VISIBLE);

		mFollowCounterClickListener = new FollowCounterClickListener(getActivity());
		// This label is reported as a click event each time a follow request is sent.
		mFollowCounterClickListener.setReportValue("直播详情-关注");
		layoutFollow.setOnClickListener(mFollowCounterClickListener);
		layoutRelevanceLive.setOnClickListener(new RelevanceLiveClickListener());
		// 关注回调
		mFollowCounterClickListener.setFollowCounterCallback(new FollowCounterCallback() {
			@Override
			public void onSuccess(boolean follow) {
				changeFollowStatus(follow);
			}
		});

		// Needs webView bound, so it must stay after the findViewById calls.
		loadUrlData();
		
	}

	/**
	 * 加载直播商品详情
	 */
	private void loadUrlData() {
		LiveShowProductDetailDataCache cache = LiveShowProductDetailDataCache.getInstance();
		int productId = cache.getProductId();
		// For product id 42 the URL is the global domain followed by "liveshow/product/42".
		String url = GlobalInfo.getInstance().getDomain() + "liveshow/product/" + productId;
		WebSettings webSettings = webView.getSettings();
		// JavaScript is switched on before loadUrl so the page loads with scripts already enabled.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webView.loadUrl(url);
	}

	/**
	 * 加载商品详情请求回调之后，更新UI
	 */
	public void updateData(JSONObject jsonObject) {

		final LiveShowProductDetailDataCache cache = LiveShowProductDetailDataCache.getInstance();
		try {
			int liveCount = jsonObject.getInt("browse");// 所有直播数量
			int followerCount = jsonObject.getInt("follow");// 粉丝数量
			boolean isFollow = jsonObject.getBoolean("isFollow");// 是否关注
			JSONObject businessJson = jsonObject.getJSONObject("business");// 商家信息
			String name = businessJson.getString("shoppe");// 商家名称
			mBusinessName = name;
			String headImagePath = businessJson.getString("headPicUrl");// 商家头像
			boolean onLineStatus = true;
			// isNull is true for both a missing key and a JSON null, so either leaves the merchant
			// treated as online.
			if (!jsonObject.isNull("onlineStatus")) {
				onLineStatus = jsonObject.getBoolean("onlineStatus");
			}
			int counterId = businessJson.getInt("id");// 商家id
			BusinessId = counterId;
			boolean isCollect = jsonObject.getBoolean("isCollect");// 是否收藏
			// 更新UI
			int imageWidth = GlobalInfo.getInstance().dip2px(40);
			Point size = new Point(imageWidth, imageWidth);
			ImageLoaderUtils.loadImage(ivCounterHead, headImagePath, R.drawable.default_product_image_small, size);
			// Appending "" makes a String; passing the int alone would select setText's
			// resource-id overload.
			tvFollowerCount.setText(followerCount + "");
			tvLiveCount.setText(liveCount + "");
			tvCounterName.setText(name);
			changeFollowStatus(isFollow);
			// Only from here on does a follow click send a request, and the listener's state
			// matches the server's isFollow.
			mFollowCounterClickListener.setCounterId(counterId);
			mFollowCounterClickListener.setFollow(isFollow);
			// 不在线时显示为售罄
			if (onLineStatus) {
				shoppingcartBar.setAddShoppingcartBtnSellOut(false);
			} else {
				shoppingcartBar.setAddShoppingcartBtnSellOut(true);
			}
			shoppingcartBar.setProductId(cache.getProductId());
			// mName can still be null here if the SKU reply has not arrived yet.
			shoppingcartBar.setProductName(mName);
			shoppingcartBar.setCollectStatus(isCollect);
			// A fresh listener replaces the old one each time updateData runs.
			shoppingcartBar.setOnBarItemClickListener(new LiveShowShoppingcartBar.OnBarItemClickListener() {
				@Override
				public void OnCommentClickListener(int productId) {
					//启动 咨询界面
					LiveShowConsultDataCache dataCache = LiveShowConsultDataCache.getInstance();
					// The consult cache is filled before the fragment is pushed, so the new screen
					// finds its product id, image and name there.
					dataCache.setProductId(cache.getProductId());
					dataCache.setFirstImagePath(cache.getFirstImagePath());
					dataCache.setProductName(mName);
					LiveShowConsultFragment nextFragment = new LiveShowConsultFragment();
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(shoppingcartBar.getContext(), nextFragment);
				}				
				@Override
				public void OnFavouriteResult(boolean collected) {
					//收藏回调 此处不需要处理
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 改变关注状态
	 * @param follow
	 */
	private void changeFollowStatus(boolean follow) {
		// true shows the cancel-follow icon with the "followed" text; false shows the follow icon
		// and text.
		if (follow) {
			ivFollowFlag.setImageResource(R.drawable.icon_cancelfollow);
			tvFollowerStatus.setText(getResources().getString(R.string.followed));
		} else {
			ivFollowFlag.setImageResource(R.drawable.icon_follow_3x);
			tvFollowerStatus.setText(getResources().getString(R.string.follow));
		}
	}

	/**
	 * 关注回调
	 */
	public interface FollowCounterCallback {
		public void onSuccess(boolean follow);
	}

	/**
	 * 柜台关注点击事件
	 */
	public static class FollowCounterClickListener implements View.OnClickListener {
		private Context mContext;
		/**
		 * -1 means no counter known yet; onClick does nothing while it holds.
		 */
		private int mCounterId = -1;
		/**
		 * Starts true, so without setFollow a first click would call the cancel endpoint.
		 */
		private boolean mFollow = true;
		private FollowCounterCallback mFollowCounterCallback = null;
		private String mReportValue;

		public FollowCounterClickListener(Context context) {
			mContext = context;
		}

		public void setFollowCounterCallback(FollowCounterCallback followCounterCallback) {
			mFollowCounterCallback = followCounterCallback;
		}

		public void setCounterId(int counterId) {
			mCounterId = counterId;
		}

		public void setFollow(boolean follow) {
			mFollow = follow;
		}

		public void setReportValue(String reportValue) {
			mReportValue = reportValue;
		}

		@Override
		public void onClick(View v) {
			if (mCounterId != -1) {
				String url = "";
				// The endpoint follows the current state: with mFollow false and counter id 7 the
				// URL becomes "liveshow/follow?businessId=7"; with it true,
				// "liveshow/follow/cancel?businessId=7".
				if (!mFollow) {
					url = "liveshow/follow";
				} else {
					url = "liveshow/follow/cancel";
				}
				
				url = url + "?businessId=" + mCounterId;
				// Dismissed in onResponse; no error listener is passed, so only a response closes
				// it.
				InformationBox.getInstance().showLoadingDialog(mContext);
				PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						InformationBox.getInstance().dismissLoadingDialog();
						BaseCommDataParser baseParser = new BaseCommDataParser();
						// A non-zero parse result means the server refused; its message is shown
						// and the follow state is left as it was.
						if (baseParser.parse(response) != 0) {
							baseParser.getErrorCode();
							InformationBox.getInstance().showBox(mContext, baseParser.getMessage());
						} else {
							// The flag is flipped only when a callback is set, so without one the
							// listener's state stays the same after a success.
							if (mFollowCounterCallback != null) {
								mFollow = !mFollow;
								mFollowCounterCallback.onSuccess(mFollow);
							}
						}
					}
				}, null);
				// Reported right after the request is queued, whatever its result.
				if (!TextUtils.isEmpty(mReportValue)) {
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", mReportValue);
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
	}

	/**
	 * 商品详情信息读取
	 */
	public class ProductInfoReaderListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// When success is false nothing happens; a missing key throws and is only logged.
				if (response.getBoolean("success")) {
					JSONObject jsobject = response.getJSONObject("data");

					// A missing or null product means it is off shelf, and the name becomes that
					// notice text.
					if (!jsobject.isNull("product")) {
						try {
							// If the name lookup throws, storageNums is not read either, and mName
							// keeps its previous value.
							mName = jsobject.getJSONObject("product").getJSONObject("product").getString("name");
							storageNums = jsobject.getJSONObject("product").getJSONObject("defaultSku").getInt("storageNums");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {// 表示商品已下架 
						// getString needs the fragment to be attached to its activity.
						mName = getString(R.string.lveshow_undercarriage);
					}

					// 更新Cache的UI信息
					LiveShowProductDetailDataCache cache = LiveShowProductDetailDataCache.getInstance();
					// Reloads the cached detail data so updateData runs with the mName just set.
					// Any exception here, e.g. getString after detach, is logged.
					cache.forceReload();
					// Passes this fragment's activity when the cache updates its UI info.
					cache.updateUIInfo(getActivity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 跳转至直播商家列表
	 * 
	 */
	public class RelevanceLiveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Uses the merchant id and name set by updateData; a tap before that passes 0 and
			// null.
			LiveBusinessFragment nextFragment = new LiveBusinessFragment(BusinessId,mBusinessName);
			// 启动界面
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), nextFragment);

			// 上报
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "直播详情-跳转到直播商家列表");
			StatisticsDataHelper.getInstance().report(reportData);

		}
	}

	/**
	 * 商品信息Listener
	 * 
	 */
	public static class LiveShowProductDetailReaderListener extends InfoReaderListener {

		public LiveShowProductDetailReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) {
			// Returns 0 on success or 2 when the parser reports failure; an exception from
			// updateData is logged and still returns 0.
			int result = 0;
			// The cached fragment must be a LiveShowProductDetailFragment, or this cast throws.
			LiveShowProductDetailFragment fragment = (LiveShowProductDetailFragment) LiveShowProductDetailDataCache.getInstance().getFragment();

			// Expects the parser to have finished loading before the UI update.
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("LiveShowProductDetailReaderListener::updateUIInfo");

			BaseCommDataParser commonParser = (BaseCommDataParser) parser;
			if (!commonParser.isSuccessed()) {
				result = 2;
			} else {
				try {
					JSONObject jsonObject = commonParser.getJsonData();
					fragment.updateData(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}
}
