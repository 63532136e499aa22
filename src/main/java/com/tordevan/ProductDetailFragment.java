/*
 * Shows one product's detail screen as a single list of mixed rows: media, brief info with SKU and
 * price, comments, related live shows and recommendations, plus a bottom bar for share, cart, buy
 * now and consulting. onCreateView builds the list and its lazily created type-helper manager,
 * then registers the fragment with the ProductDetailDataCache singleton and asks it to reload. The
 * static reader listeners find the fragment again through that cache and pass the JSON to
 * updateData or updateCouponData. Those methods turn the JSON into row objects, each tagged with
 * the helper that draws it. mBriefInfo is the state shared by the bottom bar, the price listener
 * and the SKU listener. onDestroyView and onDetach undo the setup, and onDetach only unregisters
 * the fragment while the cache still points at this one.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordevan.CommentGridItemViewTypeHelper.ProductCommentItemInfo;
import com.tordevan.ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData;
import com.tordevan.ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageTypeData;
import com.tordevan.ProductDetailBriefInfoItemViewTypeHelper.ProductDetailBriefItem;
import com.tordevan.ProductDetailCommentBlockViewTypeHelper.CommentBlock;
import com.tordevan.ShareEntryModuleActivity.ShareData;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.AddToShoppingcartPopup;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情: images or video, brief info with SKU and price, coupons, comments, related live shows
 * and guess-you-like in one list, with a bottom bar for the cart and buy now.
 */
public class ProductDetailFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The detail list; besides the adapter, the SKU scroll callback and HangViewStatusControler
	 * move it.
	 */
	private ListView mGrid = null;
	/**
	 * Holds the current rows; updateData replaces the whole list in one step rather than editing
	 * rows.
	 */
	private VarietyTypeAdapter mGridAdapter = null;
	/**
	 * Created once by getItemViewTypeHelperManager during initUI; onDestroyView calls onDestroy on
	 * it, so that method assumes initUI has run.
	 */
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	/**
	 * Every row object's mItemViewTypeHelper is set to one of these helpers, which is how the
	 * adapter picks the view for that row.
	 */
	private ItemViewTypeHelper mViewTypeOfBigImage = null;
	private ItemViewTypeHelper mViewTypeOfBriefInfo = null;
	private ItemViewTypeHelper mViewTypeOfCommentTitle = null;
	private ItemViewTypeHelper mViewTypeOfComment = null;
	private ItemViewTypeHelper mViewTypeOfCommentMore = null;
	private ItemViewTypeHelper mViewTypeOfLiveShow = null;
	private ItemViewTypeHelper mViewTypeOfULike = null;

	/**
	 * Starts as an empty item and is only ever replaced by a fully parsed one, so it is never
	 * null; the add-to-cart and buy-now paths check its SKU helper before using it.
	 */
	private ProductDetailBriefItem mBriefInfo = new ProductDetailBriefItem();
	private CommentDetailProductItemViewTypeHelper.CPSInfo mCPSInfo = null;
	/**
	 * Inflated in initUI before the big-image helper is created, because that helper receives both
	 * the video view and its container.
	 */
	private VDVideoView mVDVideoView = null;
	private View mVideoContainer = null;
	private TextView mTotalPrice = null;
	/**
	 * Last unit price reported by the brief row; the total shown in the bar is this times the
	 * quantity.
	 */
	private int mBarAmount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);
		// Must come before initUI, which looks up every view through mRootView.
		setRootView(rootView);
		FooterBar.hideFooterBar(getActivity());
		// Runs before the cache is told to reload, so the adapter and helpers already exist when a
		// listener calls updateData.
		initUI();

		// The static listeners reach this fragment through the cache, so it is registered first.
		ProductDetailDataCache dataCache = ProductDetailDataCache.getInstance();
		dataCache.initWithFragment(this);
		// The coupon request is given the same URL parameters as the main product request.
		dataCache.getConponInfoUpdater().setUrlParams(dataCache.getUrlParam());
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity());
		return rootView;
	}

	private void initUI() {
		// Inflated with no parent; the big-image helper receives the container and decides where
		// it goes.
		mVideoContainer = LayoutInflater.from(getActivity()).inflate(R.layout.video_detail_vd_video_item, null);
		mVDVideoView = (VDVideoView) mVideoContainer.findViewById(R.id.VDVideoView);

		mGrid = (ListView) mRootView.findViewById(R.id.lv_productDetail);
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(),
				new ArrayList<ItemViewData>());
		mGrid.setAdapter(mGridAdapter);
		// The scroll listener is given both the adapter and the video view, so scrolling can
		// affect both the rows and playback.
		ProductDetailBriefInfoItemViewTypeHelper.GridOnScrollListener scrollListener = new ProductDetailBriefInfoItemViewTypeHelper.GridOnScrollListener();
		scrollListener.setGridAdapter(mGridAdapter);
		scrollListener.setVDVideoView(mVDVideoView);
		mGrid.setOnScrollListener(scrollListener);
		// A SKU image that would show above the window's top asks the list to scroll by the difference.
		FloatingView.SkuImageFloatingView.getInstance().setScrollEvent(new FloatingView.SkuImageFloatingView.SkuSelectedEventScrollEvent() {
			@Override
			public void scrollBySkuSelectedEvent(int y) {
				// A duration of 0 makes the scroll by y pixels happen at once.
				mGrid.smoothScrollBy(y, 0);
			}
		});

		mTotalPrice = (TextView) mRootView.findViewById(R.id.tv_totalPrice);
		// All bottom-bar and title-bar taps go through onClick, which switches on the view id.
		mRootView.findViewById(R.id.layout_back).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_share).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_goShopcart).setOnClickListener(this);
		mRootView.findViewById(R.id.btn_add_shoppingcart).setOnClickListener(this);
		mRootView.findViewById(R.id.btn_buy_now).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_consult).setOnClickListener(this);
	}

	/**
	 * The first call builds and stores the manager, and later calls return the same instance.
	 * Types are registered in the order of the addType calls.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			ItemViewTypeHelperManager manager = new ItemViewTypeHelperManager();
			mViewTypeOfBigImage = initBigImageItemHelper(manager);
			manager.addType(mViewTypeOfBigImage);

			mViewTypeOfBriefInfo = initBriefInfoItemHelper(manager);
			// The cast requires initBriefInfoItemHelper to return a
			// ProductDetailBriefInfoItemViewTypeHelper or a subclass of it; onDestroyView makes
			// the same cast.
			ProductDetailBriefInfoItemViewTypeHelper briefHelper = (ProductDetailBriefInfoItemViewTypeHelper) mViewTypeOfBriefInfo;
			// Both listener fields are set by field initializers, so they are already non-null
			// when this runs.
			briefHelper.setBarPriceChangeListener(mBarPriceChangeListener);
			briefHelper.setSkuCheckListener(mSkuCheckListener);
			manager.addType(mViewTypeOfBriefInfo);

			mViewTypeOfCommentTitle = new ProductDetailCommentBlockViewTypeHelper.ProductDetailCommentBlockTitleViewTypeHelper(
					getActivity(), R.layout.product_detail_comment_title);
			manager.addType(mViewTypeOfCommentTitle);
			ProductCommentListItemViewTypeHelper commentHelper = new ProductCommentListItemViewTypeHelper(getActivity(), R.layout.product_detail_comment_item);
			// The comment helper is handed the shared data cache.
			commentHelper.setDataCache(ProductDetailDataCache.getInstance());
			mViewTypeOfComment = commentHelper;
			manager.addType(mViewTypeOfComment);
			mViewTypeOfCommentMore = new ProductDetailCommentBlockViewTypeHelper.ProductDetailCommentMoreViewTypeHelper(
					getActivity(), R.layout.product_detail_comment_more);
			manager.addType(mViewTypeOfCommentMore);

			mViewTypeOfLiveShow = new ProductDetailRelateLiveShowBlockViewTypeHelper(getActivity(), R.layout.product_detail_relate_liveshow_block);
			manager.addType(mViewTypeOfLiveShow);
			mViewTypeOfULike = new ProductDetailNewGuessULikeBlockViewTypeHelper(getActivity(), R.layout.product_detail_ulike_block_new, true);
			manager.addType(mViewTypeOfULike);
			mTypeHelperManager = manager;
		}
		return mTypeHelperManager;
	}

	/**
	 * Protected hook; a subclass can supply a different brief helper. The manager argument is not
	 * used here.
	 */
	protected ItemViewTypeHelper initBriefInfoItemHelper(ItemViewTypeHelperManager manager) {
		return new ProductDetailBriefInfoNewPriceItemViewTypeHelper(getActivity(), R.layout.product_detail_brief_item);
	}

	/**
	 * Reads mVDVideoView and mVideoContainer, so it only works after initUI has inflated them,
	 * which it has by the time initUI calls getItemViewTypeHelperManager. onBackPressed casts the
	 * result to ProductDetailBigImageItemViewTypeHelper.
	 */
	protected ItemViewTypeHelper initBigImageItemHelper(ItemViewTypeHelperManager manager) {
		return new ProductDetailBigImageItemViewTypeHelper(getActivity(), R.layout.product_detail_bigimage_item, false,
				mVDVideoView, mVideoContainer, null);
	}

	/**
	 * The static helpers reach the list through this getter after looking the fragment up in the
	 * cache.
	 */
	public ListView getGridView() {
		return mGrid;
	}

	public ProductDetailBriefItem getBriefInfo() {
		return mBriefInfo;
	}

	public void setCPSUserId(CommentDetailProductItemViewTypeHelper.CPSInfo cpsInfo) {
		mCPSInfo = cpsInfo;
	}

	@Override
	public boolean onBackPressed() {
		ProductDetailBigImageItemViewTypeHelper helper = (ProductDetailBigImageItemViewTypeHelper) mViewTypeOfBigImage;
		// Returns true only when the big-image helper has a key-down listener and that listener
		// reports the key as handled; otherwise returns false.
		return helper.mKeyDownListener != null && helper.mKeyDownListener.keyDown();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Video playback is paused together with the fragment.
		mVDVideoView.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ProductDetailBriefInfoItemViewTypeHelper) mViewTypeOfBriefInfo).getCountDownTask().stop();
		mTypeHelperManager.onDestroy();
		// Frees the video player when the view goes away.
		mVDVideoView.release(false);
		// A newer detail screen may have registered its own scroll callback; only this one is cleared.
		if (ProductDetailDataCache.getInstance().getFragment() == this) {
			FloatingView.SkuImageFloatingView.getInstance().setScrollEvent(null);
		}
	}

	@Override
	public void onDetach() {
		// A newer detail screen may have registered itself meanwhile; only this one is cleared.
		if (ProductDetailDataCache.getInstance().getFragment() == this) {
			ProductDetailDataCache.getInstance().setFragment(null);
		}
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			// Back finishes the whole activity instead of popping a fragment.
			getActivity().finish();
			break;
		case R.id.layout_share:
			// Uses whatever brief item is current; share() returns without doing anything when
			// that item has no share info.
			new ShareProductDetailHelper(getActivity(), mBriefInfo.mProductId, mBriefInfo.mShareInfoJSON, mBriefInfo.mYongjin).share();
			break;
		case R.id.layout_goShopcart:
			UIHelper.goToShoppingCart(getActivity());
			break;
		case R.id.btn_add_shoppingcart:
			// The cart popup opens only after a load has produced a SKU helper.
			if (mBriefInfo.mSkuPropertyHelper != null) {
				new AddToShoppingcartPopup(getActivity(), mBriefInfo).onPopupShow(v);
			}
			break;
		case R.id.btn_buy_now:
			goBuyNow();
			break;
		case R.id.layout_consult:
			// The image URL is the domain, a slash and the first picture's path; for example,
			// domain D and path p.jpg give D/p.jpg.
			ProductDetailBriefInfoItemViewTypeHelper.gotoProductConsultFragment(getActivity(), mBriefInfo.mProductId,
					ProductDetailBriefItem.mImageDomain + "/" + mBriefInfo.mImageUrl, mBriefInfo.mBrief);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the login first, then requires a fully chosen SKU, and only then opens order filling
	 * in a new activity.
	 */
	private void goBuyNow() {
		if (!GlobalInfo.getInstance().getLoginStatus()) {
			UIHelper.goToLoginFragment(getActivity());
			return;
		}
		// Null when no data has been loaded yet or when the helper reports no selected SKU; both
		// cases show the same prompt.
		SkuPropertyHelper.CombinedSkuValue sku = mBriefInfo.mSkuPropertyHelper == null ? null : mBriefInfo.mSkuPropertyHelper.getSelectedSkuValue();
		if (sku == null) {
			InformationBox.getInstance().showBox(getActivity(), getString(R.string.product_detail_select_sku));
			return;
		}
		Bundle bundle = new Bundle();
		// Passes the chosen SKU id, the quantity from the brief item and an isBonded flag that is
		// always true on this path.
		bundle.putLong("skuId", sku.mId);
		bundle.putInt("buyNum", mBriefInfo.mNumber);
		bundle.putBoolean("isBonded", true);
		OrderFillingFragment fragment = new OrderFillingFragment();
		fragment.setArguments(bundle);
		// Resets this static flag on OrderFillingFragment before the new order screen is pushed.
		OrderFillingFragment.mIsOrderNumberCreated = false;
		FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);
	}

	/**
	 * Rebuilds every row from the product/v3 data. A missing required key keeps the previous rows.
	 */
	public void updateData(JSONObject json) {
		// Any exception, such as a JSONException from a required key, is caught and printed. Since
		// mBriefInfo and the adapter are only assigned at the end, a failure leaves the screen as
		// it was.
		try {
			// Required key. Its value prefixes the image paths and is written into three static
			// fields that every user of those classes shares.
			String domain = json.getString("domain.product.img");
			ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain = domain;
			ProductDetailBigImageItemData.mImageDomain = domain;
			ProductDetailNewGuessULikeBlockViewTypeHelper.ProductGuessULikeData.Domain = domain;
			JSONObject product = json.getJSONObject("product");

			// A new item is built on each load instead of changing mBriefInfo, so a parse that
			// fails halfway never shows partial data.
			ProductDetailBriefItem brief = new ProductDetailBriefItem();
			brief.mItemViewTypeHelper = mViewTypeOfBriefInfo;
			brief.mJsonProductDetail = json;
			// productId and name are required and throw when missing; the opt* reads below fall
			// back to 0, false or "".
			brief.mProductId = product.getInt("productId");
			brief.mBrief = product.getString("name");
			brief.mBrand = product.optString("brand");
			brief.mMonthSellCount = json.optInt("salesPerMonth");
			brief.mCommentCount = json.optInt("productCommentNum");
			brief.mIsInFavouriteList = json.optBoolean("isCollect");
			JSONArray collectors = json.optJSONArray("collectors");
			// The null check sits in the loop condition, so a missing array gives zero passes;
			// users that fillUserData returns as null are skipped.
			for (int i = 0; collectors != null && i < collectors.length(); i++) {
				PersonalCenterFragment.BaseUserInfo user = AllPraiseUserListFragment.fillUserData(collectors.getJSONObject(i));
				if (user != null) {
					brief.mFavouriteAddedUser.add(user);
				}
			}
			brief.mCountOfFavouriteAddUser = json.optString("collectorNum");
			brief.mShareInfoJSON = json.optJSONObject("shareInfo");
			// Both a missing key and a JSON null become a Java null; any other value is read as a
			// string.
			brief.mYongjin = json.isNull("yongjin") ? null : json.getString("yongjin");
			brief.mCouponDatas = getCoupons(json);
			fillPropertiesPromisesAndPromotions(brief, product);
			// Sets a fresh time stamp on the brief item; the SKU listener and updateCouponData
			// change it too before asking the adapter to rebind.
			brief.mLastModifiedTime = System.currentTimeMillis();

			SkuPropertyHelper skuHelper = new SkuPropertyHelper(json, domain);
			// defaultSku is required; updateGroupDiscount later reads the id of this default
			// value.
			skuHelper.setDefaultSkuValue(skuHelper.getSkuValueFromJson(json.getJSONObject("defaultSku")));
			// A single property with a single value is preselected.
			if (skuHelper.getPropertyCount() == 1 && skuHelper.getValueCount(skuHelper.getProperty(0)) == 1) {
				skuHelper.getProperty(0).mSelectedValueIndex = 0;
			}
			// Visibility is worked out before the helper is attached to the item.
			setVisibleStatus(skuHelper);
			brief.mSkuPropertyHelper = skuHelper;
			// Must run after mSkuPropertyHelper is set, because updateGroupDiscount reads the
			// default SKU from it.
			updateGroupDiscount(brief, json.optJSONObject("groupDiscount"));

			ProductDetailBigImageItemData bigImage = new ProductDetailBigImageItemData();
			bigImage.mItemViewTypeHelper = mViewTypeOfBigImage;
			bigImage.mProductId = brief.mProductId;
			bigImage.mIsInFavouriteList = brief.mIsInFavouriteList;
			bigImage.mDataList = new ArrayList<ProductDetailBigImageTypeData>();
			// Required array; when it is empty there are no picture entries and brief.mImageUrl is
			// left unset.
			JSONArray pictures = json.getJSONArray("productPictures");
			for (int i = 0; i < pictures.length(); i++) {
				ProductDetailBigImageTypeData picture = new ProductDetailBigImageTypeData();
				picture.mProductId = brief.mProductId;
				picture.mImageUrl = domain + "/" + pictures.getJSONObject(i).getString("pictureUrl");
				bigImage.mDataList.add(picture);
			}
			if (pictures.length() > 0) {
				// The brief item keeps the bare path, and the consult click adds the domain to it
				// again.
				brief.mImageUrl = pictures.getJSONObject(0).getString("pictureUrl");
			}
			// The video, when there is one, comes first and shows the first picture as its thumb.
			if (!product.isNull("videoUrl") && bigImage.mDataList.size() > 0) {
				ProductDetailBigImageTypeData video = new ProductDetailBigImageTypeData();
				video.mType = ProductDetailBigImageTypeData.VIDEOTYPE;
				video.mProductId = brief.mProductId;
				video.mImageUrl = bigImage.mDataList.get(0).mImageUrl;
				video.mVideoInfo = new VDVideoInfo();
				// Title and id are set to a single space instead of left empty.
				video.mVideoInfo.mTitle = " ";
				video.mVideoInfo.mVideoId = " ";
				video.mVideoInfo.mPlayUrl = product.getString("videoUrl");
				// Inserting at index 0 moves every picture one place back.
				bigImage.mDataList.add(0, video);
			}

			// The order of the adds decides the list order: media, brief, comment rows, live
			// shows, then recommendations. Each of the last three is left out when its array is
			// missing or empty.
			List<ItemViewData> data = new ArrayList<ItemViewData>();
			data.add(bigImage);
			data.add(brief);
			addComments(data, json, brief);
			addLiveShows(data, json.optJSONArray("relateLiveShowProducts"));
			addGuessULike(data, json.optJSONArray("recommendProducts"));

			// Committed only after every step above has succeeded.
			mBriefInfo = brief;
			mGridAdapter.setListData(data);
			mGridAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only the coupon list of the brief row, after a coupon has been claimed.
	 */
	public void updateCouponData(JSONObject json) {
		// Only the coupon list changes; a response without "coupons" leaves the list empty.
		mBriefInfo.mCouponDatas = getCoupons(json);
		mBriefInfo.mLastModifiedTime = System.currentTimeMillis();
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns an empty list when "coupons" is missing; entries that fillCouponInfo returns as null
	 * are dropped, and "received" marks the ones already claimed.
	 */
	private List<ItemViewData> getCoupons(JSONObject json) {
		List<ItemViewData> coupons = new ArrayList<ItemViewData>();
		JSONArray array = json.optJSONArray("coupons");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			ShoppingcartCouponBlockViewTypeHelper.CouponItemData coupon = ShoppingcartFragment.fillCouponInfo(item);
			if (coupon != null) {
				coupon.mIsReceive = item.optBoolean("received");
				coupons.add(coupon);
			}
		}
		return coupons;
	}

	/**
	 * The brand and the efficacy tags as property rows, the service promises and the promotions.
	 */
	private void fillPropertiesPromisesAndPromotions(ProductDetailBriefItem brief, JSONObject product) {
		ProductDetailBriefInfoItemViewTypeHelper.ProductProperty brand = new ProductDetailBriefInfoItemViewTypeHelper.ProductProperty();
		brand.mName = getString(R.string.product_detail_brand_name);
		// The brand row is always added; when "brand" was missing its single value is "".
		brand.mValueList.add(brief.mBrand);
		ProductDetailBriefInfoItemViewTypeHelper.ProductProperty efficacy = new ProductDetailBriefInfoItemViewTypeHelper.ProductProperty();
		efficacy.mName = getString(R.string.product_detail_efficiency);
		JSONArray tags = product.optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			efficacy.mValueList.add(tags.optString(i));
		}
		brief.mPropertyList = new ArrayList<ProductDetailBriefInfoItemViewTypeHelper.ProductProperty>();
		brief.mPropertyList.add(brand);
		// The efficacy row only appears when there is at least one tag.
		if (efficacy.mValueList.size() > 0) {
			brief.mPropertyList.add(efficacy);
		}
		JSONObject declares = product.optJSONObject("serviceDeclares");
		// When "serviceDeclares" is missing, mServiceDeclareList keeps the item's default value.
		if (declares != null) {
			brief.mServiceDeclareList = new ProductDetailBriefInfoItemViewTypeHelper.ServiceDeclareData();
			brief.mServiceDeclareList.mServiceTitle = declares.optString("title");
			brief.mServiceDeclareList.mServiceSubTitle = declares.optString("subtitle");
			brief.mServiceDeclareList.mServiceDeclareList = new ArrayList<ProductDetailBriefInfoItemViewTypeHelper.ServiceDeclare>();
			JSONArray items = declares.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				ProductDetailBriefInfoItemViewTypeHelper.ServiceDeclare declare = new ProductDetailBriefInfoItemViewTypeHelper.ServiceDeclare();
				declare.mImageUrl = items.optJSONObject(i).optString("picture");
				declare.mContent = items.optJSONObject(i).optString("words");
				brief.mServiceDeclareList.mServiceDeclareList.add(declare);
			}
		}
		// The promotion list is always replaced, and it is empty when "promotions" is missing.
		brief.mPromotionActivityList = new ArrayList<ProductDetailBriefInfoItemViewTypeHelper.PromotionActivityInfo>();
		JSONArray promotions = product.optJSONArray("promotions");
		for (int i = 0; promotions != null && i < promotions.length(); i++) {
			ProductDetailBriefInfoItemViewTypeHelper.PromotionActivityInfo promotion = new ProductDetailBriefInfoItemViewTypeHelper.PromotionActivityInfo();
			promotion.mLabel = promotions.optJSONObject(i).optString("label");
			promotion.mBrief = promotions.optJSONObject(i).optString("brief");
			brief.mPromotionActivityList.add(promotion);
		}
	}

	private void updateGroupDiscount(ProductDetailBriefItem brief, JSONObject group) {
		// Without a group discount object the item keeps its default price and group state.
		if (group == null) {
			return;
		}
		// Writes into the group info object the item already holds, not into a new one.
		ProductDetailBriefInfoItemViewTypeHelper.GroupDiscount info = brief.mGroupDiscountInfo;
		info.mIsGroupDiscount = true;
		info.mIsGroupProduct = true;
		info.mShouldShow = true;
		info.mStartTime = group.optLong("startTime");
		info.mEndTime = group.optLong("endTime");
		// Checked once when the data is parsed: if now is 500 and startTime is 1000, the flag is
		// true, and it stays true until the next load.
		info.mIsWillStartGroup = System.currentTimeMillis() < info.mStartTime;
		info.mHasSubscribed = group.optBoolean("hasSubscribed");
		brief.mIsDiscountPrice = true;
		brief.mDiscountPrice = new ProductDetailBriefInfoItemViewTypeHelper.DiscountActivityPrice();
		brief.mDiscountPrice.mMinPrice = group.optInt("minPrice");
		brief.mDiscountPrice.mMaxPrice = group.optInt("maxPrice");
		brief.mDiscountPrice.mPriceName = group.optString("priceName");
		// The tags, the shipping line and the original price are the default SKU's.
		String sku = "" + brief.mSkuPropertyHelper.getDefaultSkuValue().mId;
		String discount = brief.mSkuPropertyHelper.getDiscountV2(sku);
		// A discount of "8.5" becomes "8.5" followed by the localized suffix; a null discount
		// becomes "".
		brief.mDiscountPrice.mDiscountInfo = discount == null ? "" : discount + getString(R.string.home_sold_discount);
		brief.mDiscountPrice.mPostFreeTag = brief.mSkuPropertyHelper.getPostTagV2(sku);
		brief.mDiscountPrice.mShipDesc = brief.mSkuPropertyHelper.getPostShipDesc(sku);
		brief.mOriginProductPrice = brief.mSkuPropertyHelper.getProductPriceV2(sku, SkuPropertyHelper.PRICE_TYPE_SELL);
	}

	private void addComments(List<ItemViewData> data, JSONObject json,
			ProductDetailBriefItem brief) throws Exception {
		JSONArray array = json.optJSONArray("comments");
		// Without comments there is no title row, no comment rows and no more row.
		if (array == null || array.length() == 0) {
			return;
		}
		CommentBlock block = new CommentBlock();
		// Falls back to 100 when the rate is missing.
		block.mGoodCommentRate = json.optDouble("goodCommentRate", 100);
		block.mCommentCount = brief.mCommentCount;
		block.mProductId = brief.mProductId;
		block.mItemViewTypeHelper = mViewTypeOfCommentTitle;
		data.add(block);
		// Only required when there is at least one comment.
		String imageDomain = json.getString("domain.upload.img");
		for (int i = 0; i < array.length(); i++) {
			// Comments that fillCommentData returns as null are skipped; each parsed comment goes
			// into both the block's list and the rows.
			ProductCommentItemInfo comment = fillCommentData(imageDomain, array.getJSONObject(i));
			if (comment != null) {
				comment.mItemViewTypeHelper = mViewTypeOfComment;
				block.mCommentList.add(comment);
				data.add(comment);
			}
		}
		// Cloned after the comment list is filled; the clone, with the more-row helper, becomes
		// the last row of the comment section.
		CommentBlock more = block.clone();
		more.mItemViewTypeHelper = mViewTypeOfCommentMore;
		data.add(more);
	}

	/**
	 * The block row is only added after every item has parsed; a missing productId, name or img
	 * throws up to updateData.
	 */
	private void addLiveShows(List<ItemViewData> data, JSONArray array) throws Exception {
		if (array == null || array.length() == 0) {
			return;
		}
		ProductDetailRelateLiveShowBlockViewTypeHelper.RelatedLiveShowBlockItemData block = new ProductDetailRelateLiveShowBlockViewTypeHelper.RelatedLiveShowBlockItemData();
		block.mItemViewTypeHelper = mViewTypeOfLiveShow;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			ProductDetailRelateLiveShowBlockViewTypeHelper.RelatedLiveShowProductItemData product = new ProductDetailRelateLiveShowBlockViewTypeHelper.RelatedLiveShowProductItemData();
			product.mProductId = item.getInt("productId");
			product.mBrief = item.getString("name");
			product.mImageUrl = item.getString("img");
			block.mLiveShowProductList.add(product);
		}
		data.add(block);
	}

	private void addGuessULike(List<ItemViewData> data, JSONArray array) throws Exception {
		if (array == null || array.length() == 0) {
			return;
		}
		ProductDetailNewGuessULikeBlockViewTypeHelper.ProductGuessULikeData block = new ProductDetailNewGuessULikeBlockViewTypeHelper.ProductGuessULikeData();
		block.mItemViewTypeHelper = mViewTypeOfULike;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			ProductDetailNewGuessULikeBlockViewTypeHelper.GuessULikeDataItemData product = new ProductDetailNewGuessULikeBlockViewTypeHelper.GuessULikeDataItemData();
			// Recommendations use "id" where other arrays use "productId"; "price" and
			// "sellCurrency" are required.
			product.productId = item.getInt("id");
			product.name = item.getString("name");
			product.price = item.getInt("price");
			product.toCurrencySign = item.getJSONObject("sellCurrency").getString("toCurrencySign");
			// optString on an empty picture list gives "".
			product.pictureUrl = item.getJSONArray("pictureUrlList").optString(0);
			block.data.add(product);
		}
		data.add(block);
	}

	/**
	 * One product comment as the comment rows show it; null when a required key is missing.
	 */
	public static ProductCommentItemInfo fillCommentData(String imageDomain, JSONObject item) {
		try {
			ProductCommentItemInfo comment = new ProductCommentItemInfo();
			comment.commentId = item.getInt("id");
			comment.commentContent = item.getString("content");
			comment.commentTime = item.optString("commentTime");
			// Missing type and like level fall back to shared constants.
			comment.commentType = item.optString("commentType", PraiseCommentRequester.COMMENT_TYPE_COMMON);
			comment.userNick = item.optString("userNick");
			// The prefix is always added, so a missing "userHead" gives the domain followed by a
			// slash.
			comment.userImage = imageDomain + "/" + item.optString("userHead");
			comment.mUserIdOfPoster = item.optInt("userId");
			comment.mLikeLevel = item.optString("likeLevel", CommentGridItemViewTypeHelper.LIKE_LEVEL_PERFECT);
			comment.mIsPraisedByMe = item.optBoolean("hasLike");
			// The count stays a string, "0" when missing.
			comment.mPraisedUserNumber = item.optString("agreeNumber", "0");
			comment.commentImgs = new ArrayList<String>();
			JSONArray images = item.optJSONArray("imgs");
			for (int i = 0; images != null && i < images.length(); i++) {
				// A picture entry without "src" throws, and the whole comment becomes null.
				comment.commentImgs.add(imageDomain + "/" + images.getJSONObject(i).getString("src"));
			}
			JSONArray likers = item.optJSONArray("userHeadList");
			for (int i = 0; likers != null && i < likers.length(); i++) {
				PersonalCenterFragment.BaseUserInfo liker = new PersonalCenterFragment.BaseUserInfo();
				// Each liker needs "userId" and "userHeadUrl"; a missing one also turns the whole
				// comment into null.
				liker.mId = likers.getJSONObject(i).getInt("userId");
				liker.mHeadPicUrl = imageDomain + "/" + likers.getJSONObject(i).getString("userHeadUrl");
				comment.mPraiseUser.add(liker);
			}
			return comment;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Hides every property value that no "pvSkuJson" combination uses. Without "pvSkuJson" all
	 * values stay visible.
	 */
	public static void setVisibleStatus(SkuPropertyHelper skuHelper) {
		// Returns with nothing changed when the helper has no JSON or no "pvSkuJson" object.
		JSONObject pvSku = skuHelper.mJsonDetail == null ? null : skuHelper.mJsonDetail.optJSONObject("pvSkuJson");
		if (pvSku == null) {
			return;
		}
		// Keys "1:10" and "2:20" give ",1:10,2:20,". Searching for ",1:10," finds a match, while
		// ",1:1," and ",11:10," do not, because the commas mark where each key starts and ends.
		StringBuilder keys = new StringBuilder(",");
		for (Iterator<?> it = pvSku.keys(); it.hasNext();) {
			keys.append(it.next()).append(',');
		}
		for (SkuPropertyHelper.SkuProperty property : skuHelper.getSkuPropertyList()) {
			for (SkuPropertyHelper.SkuProperty value : property.mValueList) {
				// Every value is overwritten with true or false, including values that were
				// visible before.
				value.mIsVisible = keys.indexOf("," + property.mId + ":" + value.mId + ",") >= 0;
			}
		}
	}

	/**
	 * type 1 WeChat friend, 2 WeChat moments, 3 Twitter, 4 Facebook. Nothing happens without share
	 * info.
	 */
	public static void OneShare(int type, final Context context, ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo) {
		if (productInfo == null || productInfo.mShareInfoJSON == null) {
			return;
		}
		try {
			// Clears the previous share data on ShareData before building the new one.
			ShareData.destory();
			// Type 1 reads "wechat" and type 2 "wechatzone"; every other type reads "qqzone". A
			// missing key throws and is caught below, so nothing is shared.
			String key = (type == 1) ? "wechat" : (type == 2 ? "wechatzone" : "qqzone");
			ShareData shareData = ShareSDKUtils.parserData(productInfo.mShareInfoJSON.getJSONObject(key));
			ShareEntryModuleActivity.ShareEventListener listener = new ShareEntryModuleActivity.ShareEventListener() {
				@Override
				public void onShare(String action) {
					// The share result is shown as a toast using the context captured from the
					// caller.
					InformationBox.getInstance().Toast(context, action);
				}
			};
			if (type == 1) {
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT, shareData);
				ShareSDKUtils.shareWeChat(context, shareData, listener);
			} else if (type == 2) {
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP, shareData);
				ShareSDKUtils.shareWeChatCircle(context, shareData, listener);
			} else if (type == 3) {
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_TWITTER, shareData);
				ShareSDKUtils.shareTwitter(context, shareData, listener);
			} else {
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK, shareData);
				ShareSDKUtils.shareFaceBook(context, shareData, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the inputs for the share panel from the moment of the click until share() runs.
	 */
	public static class ShareProductDetailHelper {
		private Context mContext;
		private int mProductId;
		private JSONObject mShareInfo;
		private String mYongjin;

		public ShareProductDetailHelper(Context context, int productId, JSONObject shareInfo, String yongjin) {
			mContext = context;
			mProductId = productId;
			mShareInfo = shareInfo;
			mYongjin = yongjin;
		}

		/**
		 * Opens the share panel with the commission text as its award line.
		 */
		public void share() {
			if (mShareInfo == null) {
				return;
			}
			// Clears the ShareData singleton, then fills in the award text, source page and
			// product id before the panel opens.
			ShareData.destory();
			ShareData shareData = ShareData.getInstance();
			shareData.mShareAwardText = mYongjin;
			shareData.mShareFromWhichPage = BaseFragment.getUnifiedTypeName(ProductDetailFragment.class.getName());
			// The product id is turned into a string for the page parameter.
			shareData.mPageParam = "" + mProductId;
			ShareSDKUtils.shareProductDetail(mContext, mShareInfo, false);
		}
	}

	/**
	 * Tells the bottom bar the unit price (in hundredths) and the quantity.
	 */
	public interface BarPriceChangeListener {
		void updatePrice(int amount);
		void updateNum(int number);
	}

	/**
	 * Keeps the bottom-bar total in step with the brief row: a price change is stored and then
	 * multiplied by the current quantity.
	 */
	private BarPriceChangeListener mBarPriceChangeListener = new BarPriceChangeListener() {
		@Override
		public void updatePrice(int amount) {
			// For example, 1990 with a quantity of 3 shows the formatted value of 5970.
			mBarAmount = amount;
			updateNum(mBriefInfo.mNumber);
		}

		@Override
		public void updateNum(int number) {
			// mBarAmount stays 0 until the first price report, so a quantity change before that
			// shows zero.
			mTotalPrice.setText(Utility.getInstance().getMoneyFormatText(mBarAmount * number));
		}
	};

	/**
	 * When a SKU is chosen, the whole list is asked to rebind.
	 */
	private SkuListView.OnSkuCheckListener mSkuCheckListener = new SkuListView.OnSkuCheckListener() {
		@Override
		public void onCheck(SkuPropertyHelper skuHelper, SkuPropertyHelper.SkuProperty property, int checkedIndex) {
			// A new time makes the brief row rebind, which shows the chosen SKU's price.
			mBriefInfo.mLastModifiedTime = System.currentTimeMillis();
			mGridAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Opens the subscribe-notice screen for a group buy that has not started yet.
	 */
	public static class GroupNotifyOnClickListener implements View.OnClickListener {
		private ProductDetailBriefItem mItem;

		public GroupNotifyOnClickListener(ProductDetailBriefItem item) {
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			// Puts the product id and name on the SubscribeNotifyDataCache singleton before the
			// subscribe screen is opened.
			SubscribeNotifyDataCache dataCache = SubscribeNotifyDataCache.getInstance();
			dataCache.setProductId(mItem.mProductId);
			dataCache.setProductName(mItem.mBrief);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), new SubscribeNotifyFragment());
		}
	}

	/**
	 * Scrolls the detail list so the row at the given position is at the top.
	 */
	public static class HangViewStatusControler {
		/**
		 * Created on first use and kept for the life of the process.
		 */
		private static HangViewStatusControler mInstance = null;

		public static HangViewStatusControler getInstance() {
			if (mInstance == null) {
				mInstance = new HangViewStatusControler();
			}
			return mInstance;
		}

		public void initHangViewStatus(int position) {
			// Finds the current fragment through the cache; does nothing when there is none or its
			// list is not built yet.
			ProductDetailFragment fragment = (ProductDetailFragment) ProductDetailDataCache.getInstance().getFragment();
			if (fragment != null && fragment.getGridView() != null) {
				fragment.getGridView().setSelection(position);
			}
		}
	}

	/**
	 * Opens the product information page.
	 */
	public static class HangViewOnClickListener implements View.OnClickListener {
		private static HangViewOnClickListener mInstance = null;

		public static HangViewOnClickListener getInstance() {
			if (mInstance == null) {
				mInstance = new HangViewOnClickListener();
			}
			return mInstance;
		}

		@Override
		public void onClick(View v) {
			// Opens the page with the view's own context; nothing is read from the fragment.
			ProductDetailBriefInfoItemViewTypeHelper.goProductDetailInfo(v.getContext());
		}
	}

	public static class ProductDetailReaderListener extends InfoReaderListener {
		public static final int LOAD_INFO_TYPE_BRIEF = 1;
		public static final int LOAD_INFO_TYPE_COUPON_INFO = 2;
		/**
		 * The brief type is the default; the constructor argument chooses which update the
		 * fragment receives.
		 */
		private int mInfoType = LOAD_INFO_TYPE_BRIEF;

		public ProductDetailReaderListener(PageInfoReader reader, DataParser parser, int infoType) {
			super(reader, parser);
			mInfoType = infoType;
		}

		/**
		 * Returns 2 when the server reports failure, otherwise 0.
		 */
		@Override
		public int updateUIInfo(DataParser parser) {
			// Assumes the parser passed in is a BaseCommDataParser.
			BaseCommDataParser dataParser = (BaseCommDataParser) parser;
			if (mInfoType == LOAD_INFO_TYPE_COUPON_INFO) {
				// Coupons are read fresh on every request, so the claim state is never stale.
				parser.setInfoStatus(DataParser.InfoStatus_Null);
			}
			ProductDetailFragment fragment = (ProductDetailFragment) ProductDetailDataCache.getInstance().getFragment();
			// A failed response returns 2 even when no fragment is registered; a successful one
			// with no fragment returns 0 and the data is dropped.
			if (!dataParser.isSuccessed()) {
				return 2;
			} else if (fragment == null) {
				return 0;
			}
			if (mInfoType == LOAD_INFO_TYPE_COUPON_INFO) {
				// Coupon responses only refresh the coupon list; brief responses rebuild every
				// row.
				fragment.updateCouponData(dataParser.getJsonData());
			} else {
				fragment.updateData(dataParser.getJsonData());
			}
			return 0;
		}
	}

	/**
	 * Error 1404 (no such product) closes the screen and toasts the server message; other errors
	 * get the default handling.
	 */
	public static class ProductDetailReaderErrorListener extends VolleyResponseErrorListener {
		public ProductDetailReaderErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			ProductDetailFragment fragment = (ProductDetailFragment) ProductDetailDataCache.getInstance().getFragment();
			// mErrorCode comes from the base error listener; without a registered fragment even a
			// not-found error falls through to the default handling.
			if (CommStatus.NOT_FOUND == mErrorCode && fragment != null) {
				fragment.getActivity().finish();
				// The toast uses the application context, which stays valid after the activity is
				// finished.
				InformationBox.getInstance().Toast(GlobalInfo.getInstance().getApplicationContext(), mMessage);
			} else {
				super.onErrorResponse(volleyError);
			}
		}
	}
}
