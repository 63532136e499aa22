/*
 * Binds the brief-info block at the top of a product detail list: title, price or range, sales and
 * comment counts, promotions and coupons, properties, service declarations, the favourite toggle,
 * contact buttons, SKU picker and quantity control. createItemView inflates a row and stores a
 * ViewHolder as its tag. updateData reads that holder back and, when needUpdateData allows, runs
 * the update steps in a fixed order. Click data and the countdown helper travel in view tags, and
 * the singleton ProductDetailDataCache supplies the product id and the fragment used by listeners,
 * responses and the countdown task.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.common.util.PreferencesUtils;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LoadingDataView;
import com.tordevan.base.ui.SkuAnimation;
import com.tordevan.base.ui.WidgetController;
import com.sina.sinavideo.sdk.VDVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailBriefInfoItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	/**
	 * Caches the child views of one inflated brief-info row so updates need not search the tree
	 * again; filled by initViewHolder and stored as the row's tag.
	 */
	protected class ViewHolder {
		public TextView mBrief;
		public TextView mWareHouse;
		public TextView mPrice;
		public TextView mTaxText;
		public View mLayoutOfTag;
		public TextView mCommentCount;
		public TextView mSellCount;
		public TextView mMonthSellCount;
		public TextView mDiscount;
		public TextView mTime;
		public TextView mPriceInfo;

		public View mLayoutContat; //联系方式View
		public HorizontalListView mCouponListView; //加载优惠卷列表
		public ViewGroup mLayoutParentOfActivity;
		public View mLayoutOfActivity;
		public View mLayoutOfSellOutStatus;
		/**
		 * Quantity stepper; initViewHolder sets its type to 2, and updateSkuListData replaces its
		 * listeners and number on every SKU update.
		 */
		public NumberControl mNumberControl;
		public ImageView mAddToFavourite;
		public View mLayoutOfFavouriteUserList; 
		public ViewGroup mLayoutOfVMeiPrice;
		public ViewGroup mLayoutOfDesignatedShopPrice;
		public ViewGroup mLayoutOfTime;
		public ViewGroup mCouponListBlock;
		
		public SkuListView mSkuListView;
		public TextView mGoBrand;
		public TextView mConsult;
		public PraiseUserList mFavouriteAddedUserList; //收藏这个商品的用户
        public ViewGroup mBrandEfficiencyLayout;
        public View mServiceDeclare;
        public TextView mServiceSubTitle;
        public TextView mServiceTitle;
	}
	
	/**
	 * Tip shown by the last service-declaration tap; kept so it can be cleared before a new one
	 * starts.
	 */
	private SkuAnimation animation;
	/**
	 * Told about every accepted quantity change through updateNum; may be null, in which case
	 * nothing is notified.
	 */
	protected ProductDetailFragment.BarPriceChangeListener mBarPriceChangeListener;

	public ProductDetailBriefInfoItemViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}

	public void setBarPriceChangeListener(ProductDetailFragment.BarPriceChangeListener barPriceChangeListener) {
		mBarPriceChangeListener = barPriceChangeListener;
	}
	/**
	 * Protected, so subclasses may return a subclass of ViewHolder; initViewHolder fills whatever
	 * this returns.
	 */
	protected ViewHolder createViewHolder() {
		ViewHolder holder = new ViewHolder();
		return holder;
	}
	/**
	 * Looks up the price views and restyles the main price text with no background, red text and
	 * zero padding.
	 */
	protected void initPriceRelatedView(ViewHolder holder, View view) {
		holder.mPrice = (TextView) view.findViewById(R.id.tv_price);
        holder.mPrice.setBackgroundDrawable(null);
        int textColor = mContext.getResources().getColor(R.color.text_color_red);
        holder.mPrice.setTextColor(textColor);
        holder.mPrice.setPadding(0, 0, 0, 0);
        holder.mPriceInfo = (TextView) view.findViewById(R.id.tv_text_price);
        holder.mLayoutOfVMeiPrice = (ViewGroup) view.findViewById(R.id.layout_vmeiPrice);
        holder.mLayoutOfDesignatedShopPrice = (ViewGroup) view.findViewById(R.id.layout_designatedShopPrice);
	}
	
	/**
	 * Gap after each avatar in the favourite-user strip: 14 scaled by GlobalInfo.getSuitableX.
	 */
	private int getRightPadding() {
        int rightPadding = GlobalInfo.getInstance().getSuitableX(14);
        return rightPadding;
	}
	
	/**
	 * Builds the avatar strip only when the layout contains the grid; otherwise the list fields
	 * stay null. Avatars get the computed square size and spacing, with at most 7 shown.
	 */
	protected void initFavouriteAddedUserView(ViewHolder holder, View view) {
        HorizontalListView grid = (HorizontalListView) view.findViewById(R.id.grid_favouriteAddedUser);
        if (null != grid) {
        	int rightPadding = getRightPadding();
        	Point imageSize = getFavouriteAddedUserPictureSize();
            holder.mFavouriteAddedUserList = new PraiseUserList(grid, imageSize, rightPadding, 1, null);
            holder.mFavouriteAddedUserList.setMaxCountOfUserImage(7);
            holder.mLayoutOfFavouriteUserList = view.findViewById(R.id.layoutOfFavouriteUserList);
        }
	}
	
	/**
	 * Side of one square avatar: the screen width minus seven gaps and two 70-unit text margins,
	 * split over seven slots. With a 720-pixel screen and unscaled values, (720 - 98 - 140) / 7 =
	 * 68 by integer division.
	 */
	private Point getFavouriteAddedUserPictureSize() {
		Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		//7个头像7个右边距
		int rightPadding = getRightPadding() * 7;
		//两边各留出文字的宽度
    	int spaceWidth = rightPadding + GlobalInfo.getInstance().getSuitableX(70) * 2;
    	
		int width = (deviceSize.x - spaceWidth) / 7;
		int height = width;
    	return new Point(width, height);
	}
	
	/**
	 * 根据头像的个数，重新计算一下左对齐偏移值
	 */
	public int getLeftPaddingByCount(int count) {
		Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		Point favouriteAddUserSize = getFavouriteAddedUserPictureSize();
		//count个头像count-1个右边距
		int wholePadding = getRightPadding() * (count-1);
		//两边各留出文字的宽度
    	int spaceWidth = wholePadding + GlobalInfo.getInstance().getSuitableX(70) * 2;
    	int wholeWidth = favouriteAddUserSize.x * count;
    	// Centres count avatars plus their gaps in the screen width, then shifts left by 15 dp.
    	// With a 720-pixel screen, 68-pixel avatars, 14-pixel gaps and count 3: (720 - 28 - 204) /
    	// 2 = 244, minus dip2px(15), giving 214 at density 2.
    	int left = (deviceSize.x - wholePadding - wholeWidth) / 2;
    	left = left - GlobalInfo.getInstance().dip2px(15);
    	return left;
	}
	/**
	 * Finds each child view once. The init helpers it calls also attach click listeners, and those
	 * listeners later read their data from view tags set during updateData.
	 */
	protected ViewHolder initViewHolder(View layout) {
		ViewHolder holder = createViewHolder();
        holder.mBrief = (TextView) layout.findViewById(R.id.tv_brief);
        initPriceRelatedView(holder, layout);
        holder.mTime = (TextView) layout.findViewById(R.id.tv_time);
        holder.mLayoutOfTime = (ViewGroup) layout.findViewById(R.id.layout_couponTime);
        holder.mMonthSellCount = (TextView) layout.findViewById(R.id.tv_monthSellCount);
        holder.mCommentCount = (TextView) layout.findViewById(R.id.tv_commentCount);
        layout.findViewById(R.id.layout_property);
        holder.mBrandEfficiencyLayout = (ViewGroup) layout.findViewById(R.id.layout_property_efficiency);
        holder.mLayoutOfActivity = layout.findViewById(R.id.layout_activities);
        holder.mLayoutParentOfActivity = (ViewGroup) layout.findViewById(R.id.layout_activityParent);
        
        
        holder.mCouponListView = (HorizontalListView)layout.findViewById(R.id.lv_coupon);
        holder.mCouponListBlock = (ViewGroup)layout.findViewById(R.id.layout_coupon_list);
        
        holder.mLayoutOfSellOutStatus = layout.findViewById(R.id.layoutOfSellOutStatus); //售罄按钮
        View more = layout.findViewById(R.id.layout_goContentDetail);
        // The row that opens the full content detail uses a shared listener instance from
        // ProductDetailFragment.
        more.setOnClickListener(ProductDetailFragment.HangViewOnClickListener.getInstance());
        holder.mNumberControl = (NumberControl)layout.findViewById(R.id.numberControl);
        holder.mNumberControl.setType(2);
        holder.mSkuListView = (SkuListView) layout.findViewById(R.id.skuView);

        
        
        // These init steps must run after createViewHolder. initFavouriteAddedUserView leaves the
        // avatar-list fields null when the layout has no avatar grid.
        initFavouriteAddedUserView(holder, layout);
        initFavourite(holder, layout);
        initProductContact(holder, layout);
        initServiceDeclareUI(holder, layout);
        
        holder.mLayoutOfTime = (ViewGroup)layout.findViewById(R.id.layout_couponTime);
        
		return holder;
	}
	
	/**
	 * Opens the product information page in a new activity, building the URL from the domain and
	 * the cached product id. Locale.US keeps the id in ASCII digits, so id 42 gives the domain
	 * followed by product/42/information.
	 */
	public static void goProductDetailInfo(Context context) {
		int productId = ProductDetailDataCache.getInstance().getProductId();
		String url = GlobalInfo.getInstance().getDomain()+ String.format(Locale.US, "product/%d/information", productId);
		Fragment fragment = ProductDetailInfoFragment.newInstance(url);
		FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
	}
	
	/**
	 * Inflates through the base class and attaches the holder as the root tag. updateData casts
	 * that tag back, so any row passed to updateData must come from here.
	 */
	@Override
	public View createItemView() {
		View layout = super.createItemView();
		ViewHolder holder = initViewHolder(layout);
		layout.setTag(holder);
		return layout;
	}
	

	/**
	 * The favourite button's listener reads its ProductDetailBriefItem from the button tag, which
	 * updateFavouriteData sets.
	 */
	protected void initFavourite(ViewHolder holder, View layout) {
		holder.mAddToFavourite = (ImageView)layout.findViewById(R.id.iv_addFavourite);
		holder.mAddToFavourite.setOnClickListener(new AddFavouriteOnClickListener());
	}
	
	/**
	 * The brand and consult listeners get their item through tags set in updateDetailContact;
	 * until then a click returns without acting.
	 */
	protected void initProductContact(ViewHolder holder, View layout) {
		holder.mLayoutContat = layout.findViewById(R.id.layout_detail_contact);
		holder.mGoBrand = (TextView) layout.findViewById(R.id.tv_goBrand);
		holder.mGoBrand.setOnClickListener(new GoBrandOnClickListener());
		holder.mConsult = (TextView) layout.findViewById(R.id.tv_consult);
		holder.mConsult.setOnClickListener(new GoConsultOnClickListener());
	}
	
	protected void initServiceDeclareUI(ViewHolder holder, View layout) {
		holder.mServiceDeclare = (View)layout.findViewById(R.id.layout_declare_);
		holder.mServiceSubTitle = (TextView)layout.findViewById(R.id.serviceSubTitleText);
		holder.mServiceTitle = (TextView)layout.findViewById(R.id.serviceTitleText);
	}
	/**
	 * Passes the product id, first image path and name to the consult screen through
	 * ProductConsultDataCache rather than fragment arguments, then pushes a fresh
	 * ProductConsultFragment in a new activity. The cache must be filled before the push. Returns
	 * 0 in every case.
	 */
	public static int gotoProductConsultFragment(Context context, int productId, String imagePath, String productBrief) {
		ProductConsultDataCache.getInstance().setProductId(productId);
		ProductConsultDataCache.getInstance().setFirstImagePath(imagePath);
		ProductConsultDataCache.getInstance().setProductName(productBrief);
		ProductConsultFragment fragment = new ProductConsultFragment();
		FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
		return 0;
	}
	
    /**
     * One named property with its values; each value becomes a clickable keyword search in
     * updateProperties. Starts with an empty name and an empty list, not null.
     */
    public static class ProductProperty {
        public String mName;
        public List<String> mValueList;
        
        public ProductProperty() {
            mName = "";
            mValueList = new ArrayList<String>();
        }
    }
    
    /**
     * One service declaration: its icon URL and the content shown as a floating tip when the item
     * is tapped.
     */
    public static class ServiceDeclare {
        public String mImageUrl;
        public int mLayoutId;
        public String mKeyName;
        public String mBrief;
        public String mContent;
        public boolean mIsExisting = false;
    }
    
    /**
     * Each declaration item carries its ServiceDeclare as its tag. A tap shows that entry's
     * mContent as a tip at the item's position and reports a click event; an item without a tag is
     * ignored.
     */
    public class ServiceDeclareOnClickListener implements android.view.View.OnClickListener{
    	@Override
    	public void onClick(View view) {
    		ServiceDeclare data = (ServiceDeclare)view.getTag();
    		if (data == null) return;
    		showDeclareAnimationTips(view, data.mContent);
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
			reportData.appendParam("EventClick", "商品详情-说明");
			StatisticsDataHelper.getInstance().report(reportData);
    	}
    }
    
    /**
     * Places the tip from the view's on-screen position. Position 1 is chosen when the view's top
     * is at or below a fifth of the screen height, otherwise 2: on a 1920-pixel-high screen a view
     * at y = 400 gets 1 and one at y = 300 gets 2. The view's context must be an Activity because
     * it is cast for SkuAnimation.
     */
    private void showDeclareAnimationTips(View view, String text) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Clears the previous tip first so that only one is active at a time.
        if (animation != null) {
            animation.ClearTextAnimation();
        }
        SkuAnimation.SkuAnimationConfig config = new SkuAnimation.SkuAnimationConfig();
        config.mPosition = location[1] >= GlobalInfo.getInstance().loadDeviceWindowSize().y / 5 ? 1 : 2;
        config.mBackgroundColor = Color.argb(200, 64, 64, 64);
        config.mTextColor = Color.WHITE;
        animation = new SkuAnimation((android.app.Activity) view.getContext(), location[0], location[1], view.getWidth(), view.getHeight(), text, config);
        animation.setTipBackRescoureTextColor(Color.rgb(172, 124, 188));
        animation.startTextAnimation();
    }

    /**
     * Declaration list plus titles for one product. updateServiceDeclare shows the title whenever
     * it is non-null, but hides the subtitle when it is null or empty.
     */
    public static class ServiceDeclareData{
    	public List<ServiceDeclare> mServiceDeclareList = null;
    	public String mServiceTitle;
    	public String mServiceSubTitle;
    }

	/**
	 * Shared by every row that createRowLayout builds; created on first use.
	 */
	LinearLayout.LayoutParams mLayoutParams = null;
    private ProductDetailBriefItem mPreviousItem = null;
	
	/**
	 * New horizontal row for the promotion flow layout. Each row wraps its content and is added to
	 * the parent by the caller.
	 */
	private LinearLayout createRowLayout(){
		if (mLayoutParams == null) {
			mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(mLayoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}
	
	/**
	 * Hides the activity block when both the promotion list and the coupon list are null or empty.
	 * Otherwise it rebuilds the promotion rows from scratch and then updates the coupon block.
	 */
	protected void updatePromotionActivity(ViewHolder holder, ProductDetailBriefItem viewData) {
		if ((viewData.mPromotionActivityList == null || viewData.mPromotionActivityList.size() == 0)
				&& (viewData.mCouponDatas == null || viewData.mCouponDatas.size() == 0)) { //优惠券活动
			holder.mLayoutOfActivity.setVisibility(View.GONE);
		}
		else {
			holder.mLayoutOfActivity.setVisibility(View.VISIBLE);
			holder.mLayoutParentOfActivity.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(holder.mLayoutParentOfActivity.getContext());
			Point pt = GlobalInfo.getInstance().loadDeviceWindowSize();
			int horizontalPadding = GlobalInfo.getInstance().dip2px(20);
			// Width available to one row: the screen width less 20 dp of padding.
			int freeWidth = pt.x - horizontalPadding;
			
			
			if (viewData.mPromotionActivityList != null) {
				ViewGroup rowLayout = null;
				int width = 0;
				for (int i = 0; i < viewData.mPromotionActivityList.size(); ++i) {
					PromotionActivityInfo data = viewData.mPromotionActivityList.get(i);
					View layout = inflater.inflate(R.layout.product_detail_brief_activity, holder.mLayoutParentOfActivity, false);
					TextView textActivity = (TextView) layout.findViewById(R.id.tv_label);
					textActivity.setText(data.mLabel);
					TextView textActivityBrief = (TextView) layout.findViewById(R.id.tv_activityBrief);
					textActivityBrief.setText(data.mBrief);
					Paint paint = textActivityBrief.getPaint();
					Rect box = new Rect();
					paint.getTextBounds(data.mBrief, 0, data.mBrief.length(), box);
					// Each entry's width is the measured brief text plus a fixed 35 dp. Only
					// mBrief is measured, not the label.
					int textWidth = box.width() + GlobalInfo.getInstance().dip2px(35);  
                    
					// 当前行放不下时另起一行
					if (freeWidth >= width + textWidth && rowLayout != null) {
						width = width + textWidth;
						rowLayout.addView(layout);
					}
					else {
						rowLayout = (ViewGroup) createRowLayout();
						rowLayout.addView(layout);
						width = textWidth;
						holder.mLayoutParentOfActivity.addView(rowLayout);
					}	
				}
			}

			updateCouponInfo(holder, viewData);
		}
	}
	
	/**
	 * Builds a new CouponInfoList on each update and gives it the whole coupon list; hides the
	 * block when the list is null or empty.
	 */
	private void updateCouponInfo(ViewHolder holder, ProductDetailBriefItem viewData){
		if(viewData.mCouponDatas == null || viewData.mCouponDatas.size() == 0){
			holder.mCouponListBlock.setVisibility(View.GONE);
		}else{
			holder.mCouponListBlock.setVisibility(View.VISIBLE);
			CouponInfoList couponInfoList = new CouponInfoList(holder.mCouponListView);
			couponInfoList.setListData(viewData.mCouponDatas);
		}
	}
	
	/**
	 * Used when no SKU is selected. Returns 0 when it has already drawn a price: either the
	 * discount price from setDiscountPrice, or a min-to-max range over in-stock SKUs. Returns 1
	 * when there is no discount and all in-stock SKUs share one price, so the caller shows the
	 * default SKU's single price.
	 */
	private int setPriceRange(ViewHolder holder, ProductDetailBriefItem viewData){
		SkuPropertyHelper.CombinedSkuValue selectSkuValue = viewData.mSkuPropertyHelper.getDefaultSkuValue();
		double maxPrice = selectSkuValue.mPrice;  //最高价格
		double minPrice = selectSkuValue.mPrice; //最低价格
		double maxOriginPrice = selectSkuValue.mOriginPrice; //原始最高价格
		double minOriginPrice = selectSkuValue.mOriginPrice; //原始最低价格
		
		SkuPropertyHelper skuPropertyHelper = viewData.mSkuPropertyHelper;
		// setDiscountPrice returns 0 after drawing a discount price, so that price takes
		// precedence over any SKU range.
		if(setDiscountPrice(holder, viewData)==0){
			return 0;
		}else{
			// Scans the raw skuList in the product JSON, with the bounds starting from the default
			// SKU's prices. A parse error stops the scan but keeps the bounds found so far.
			try {
				JSONObject product = skuPropertyHelper.mJsonDetail
						.getJSONObject("product");
				
				JSONArray skuList = null;  
			    skuList = product.getJSONArray("skuList");
			    
			    for (int i=0; i<skuList.length(); i++) {
					JSONObject skuitem = skuList.getJSONObject(i);
					SkuPropertyHelper.CombinedSkuValue skuValue = skuPropertyHelper
							.getSkuValueFromJson(skuitem);
					if(skuValue.mStorageNums==0){ //sku没有库存则跳过
						continue;
					}
					if(minPrice > skuValue.mPrice){
						minPrice = skuValue.mPrice;
					}
					if(maxPrice < skuValue.mPrice){
						maxPrice = skuValue.mPrice;
					}
					if(minOriginPrice > skuValue.mOriginPrice){
						minOriginPrice = skuValue.mOriginPrice;
					}
					if(maxOriginPrice < skuValue.mOriginPrice){
						maxOriginPrice = skuValue.mOriginPrice;
					}
				}
		    } catch (Exception exception) {
		    	exception.printStackTrace();
		    }
			// A spread over 0.01 in either the current or the original price counts as a real
			// range. Prices are passed on in cents, rounded, e.g. 12.5 to 1250.
			if (Math.abs(minPrice-maxPrice) > 0.01 || (Math.abs(minOriginPrice-maxOriginPrice) > 0.01) ){
				updatePriceInfo(holder, (int) Math.round(minPrice*100), (int) Math.round(maxPrice*100), viewData);
				// The range texts for types 1 and 2 feed the two extra price rows that
				// updateShoppePriceInfo draws.
				viewData.mVMeiPrice = viewData.mSkuPropertyHelper.getProductPriceRangeInfo(1);
				viewData.mDesignatedShopPrice = viewData.mSkuPropertyHelper.getProductPriceRangeInfo(2);
				updateShoppePriceInfo(holder, viewData);
				return 0; //具体参数待选
			}else{
				return 1; //sku只有一个或全部相同
			}
		}
	}
	
	/**
	 * Shows one price or a range in the main price view; both values are in cents. The
	 * single-price callers pass a maxPrice of 0, which is set as the maximum amount as given. This
	 * updater gets no adapter or fragment.
	 */
	protected void updatePriceInfo(ViewHolder holder,int  minPrice, int maxPrice, ProductDetailBriefItem item) {
		ProductItemBaseViewTypeHelper.ProductPrice priceItem = new ProductItemBaseViewTypeHelper.ProductPrice(minPrice);
		priceItem.mMoneySymbol = getRMBMoneySymbol(getContext());
		priceItem.mMaximumAmount = maxPrice;
		ProductListItemViewTypeHelper.ProductPriceInfoUpdater updater = new ProductListItemViewTypeHelper.ProductPriceInfoUpdater(null, null, false);
		updater.updatePriceInfo(holder.mPrice, priceItem, true);
	}
	
    /**
     * When false, getRMBMoneySymbol returns an empty string, so prices show without a currency
     * sign.
     */
    protected boolean mNeedRMBSymbol = true;
    protected String getRMBMoneySymbol(Context context) {
    	return mNeedRMBSymbol ? Utility.getInstance().getMoneySymbol() : "";
    }
	
	/**
	 * Rebinds the quantity control and the SKU list, then picks the price to show. With a selected
	 * SKU, its price is shown unless a discount price exists. With none selected, setPriceRange
	 * may draw a range or discount and stop; if it returns 1, the default SKU's price is shown.
	 * Returns at once when the item has no SKU helper.
	 */
	protected void updateSkuListData(final ViewHolder holder, final ProductDetailBriefItem viewData) {
		if (viewData.mSkuPropertyHelper == null)
			return;
		// New listeners are created on each bind, so they check limits against this item's SKU
		// helper.
		holder.mNumberControl.setListener(new CountChangedListener(viewData));
		holder.mNumberControl.setListener2(new CountEditChangedListener(viewData));
		holder.mNumberControl.setNumber(viewData.mNumber);
		// The SKU list gets the current fragment from ProductDetailDataCache and reports choices
		// to mSkuCheckListener, which stays null until setSkuCheckListener runs.
		holder.mSkuListView.initData(ProductDetailDataCache.getInstance().getFragment(),viewData.mSkuPropertyHelper, mSkuCheckListener);
		SkuPropertyHelper.CombinedSkuValue value = viewData.mSkuPropertyHelper.getSelectedSkuValue();
		if (value == null) {
			//所有sku没有库存或者只有一个sku
			if(setPriceRange(holder, viewData)==0)return; //所有sku没有库存
			value = viewData.mSkuPropertyHelper.getDefaultSkuValue();
		} else {
			Debuger.printfLog("================== selected sku value ==================");
			Debuger.printfLog(String.format("sku id %d, price %.2f", value.mId, value.mPrice));
		}
		// setDiscountPrice draws the discount price when one exists and returns 0, which ends the
		// method here; it returns 1 only when mDiscountPrice is null.
		if((setDiscountPrice(holder, viewData)==0) || (value == null)){
			return;
		}
		updatePriceInfo(holder, (int) Math.round(value.mPrice*100), 0, viewData);
		// Stores the shown price in cents, e.g. 59.9 becomes 5990, before the extra prices are
		// looked up by SKU id.
		viewData.mHKPrice = (int) Math.round(value.mPrice*100);
		viewData.mVMeiPrice = viewData.mSkuPropertyHelper.getVmeiProductPrice(String.valueOf(value.mId));
		viewData.mDesignatedShopPrice = viewData.mSkuPropertyHelper.getDesignatedShopProductPrice(String.valueOf(value.mId));
		updateShoppePriceInfo(holder, viewData);
	}

	/**
	 * Draws the two extra price rows from the prices stored on the item; callers that change those
	 * prices call this afterwards.
	 */
	protected void updateShoppePriceInfo(ViewHolder holder,ProductDetailBriefItem viewData) {
		ProductListItemViewTypeHelper.ProductPriceInfoUpdater updater = new ProductListItemViewTypeHelper.ProductPriceInfoUpdater(mBaseAdapter, ProductDetailDataCache.getInstance().getFragment(), false);
		updater.updateProductExtraPriceInfo(holder.mBrief.getContext(),holder.mLayoutOfVMeiPrice, holder.mLayoutOfDesignatedShopPrice,viewData);
	}
	
	/**
	 * Returns 1 and draws nothing when the item has no discount; otherwise draws the discount
	 * price and returns 0. Prices are in cents, and a zero bound or equal bounds mean a single
	 * price.
	 */
	private int setDiscountPrice(ViewHolder holder, ProductDetailBriefItem viewData){
		int flag = 0;
	    if (viewData.mDiscountPrice == null){
	    	flag = 1;
	    } else {
		    if (viewData.mDiscountPrice.mMaxPrice == 0 || viewData.mDiscountPrice.mMinPrice == 0 || viewData.mDiscountPrice.mMaxPrice == viewData.mDiscountPrice.mMinPrice) {
		    	// Uses the minimum unless it is zero, in which case it uses the maximum: min 0 and
		    	// max 5990 give 59.90, drawn as 5990 cents.
		    	double price = viewData.mDiscountPrice.mMinPrice/100.0;
		    	if((price - 0.0) < 0.001){
		    		price = viewData.mDiscountPrice.mMaxPrice/100.0;
		    	}
		    	updatePriceInfo(holder, (int) Math.round(price*100), 0, viewData);
		    }
		    else {
		    	// A real range: both bounds are already in cents and pass straight through.
		    	updatePriceInfo(holder, viewData.mDiscountPrice.mMinPrice, viewData.mDiscountPrice.mMaxPrice, viewData);
		    }
		    updateShoppePriceInfo(holder, viewData);
	    }
	    return flag;
	}
	
	/**
	 * Last accepted quantity, shared by both quantity listeners. It starts at 1 and is not reset
	 * when the bound item changes.
	 */
	protected int mNumber = 1;

	/**
	 * Handles step changes from the quantity control; returning 0 accepts and 1 rejects. A value
	 * equal to mNumber is accepted at once without checks. A value below 1, over the SKU's trade
	 * limit or over its stock is rejected, and the last two cases show a toast. Each limit applies
	 * only when it is positive, so 0 means no limit.
	 */
	protected class CountChangedListener implements NumberControl.OnNumberChangeListener {
		private ProductDetailBriefItem item;

		public CountChangedListener(ProductDetailBriefItem item) {
			this.item = item;
		}
		
		@Override
		public int onChanging(NumberControl numberControl, int number) {
			if (mNumber == number) {
				return 0;
			}

			if (number < 1) {
				return 1;
			}

			// Checks against the selected SKU, or the default one when nothing is selected.
			SkuPropertyHelper.CombinedSkuValue value = null;
			value = item.mSkuPropertyHelper.getSelectedSkuValue();
			   if (value == null){
			    value = item.mSkuPropertyHelper.getDefaultSkuValue();
			   }
			if (value == null) {
				return 1;
			}

			if (value.mTradeMaxNums > 0 && number > value.mTradeMaxNums) {
				InformationBox.getInstance().Toast(getContext(), String.format(mContext.getString(R.string.product_detail_max_buy_count), value.mTradeMaxNums));
				return 1;
			} 
			
			if(value.mStorageNums > 0 && number > value.mStorageNums){
				InformationBox.getInstance().Toast(getContext(), String.format(mContext.getString(R.string.product_detail_store_not_enough), value.mStorageNums));
				return 1;
				
			}
			// On success the value goes into the control, into the fragment's brief item and to
			// the bar listener. If the fragment is gone, 1 is returned after mNumber has already
			// changed.
			mNumber = number;
			numberControl.setNumber(number);
			
			ProductDetailFragment fragment = (ProductDetailFragment)ProductDetailDataCache.getInstance().getFragment();
			if (fragment == null) {
				return 1;
			}
			ProductDetailBriefItem briefItem = fragment.getBriefInfo();
			briefItem.mNumber = number;
			
			
			if(mBarPriceChangeListener!=null){
				mBarPriceChangeListener.updateNum(number);
			}

			return 0;
		}
	}
	
	/**
	 * Same checks as CountChangedListener for typed input, but it clamps instead of rejecting:
	 * below 1 becomes 1, over the trade limit becomes the limit, and over stock becomes the stock.
	 * Typing 12 with stock 5 and no trade limit sets 5, shows a toast and returns 1.
	 */
	private class CountEditChangedListener implements NumberControl.OnEditNumberChangeListener {
		private ProductDetailBriefItem item;

		public CountEditChangedListener(ProductDetailBriefItem item) {
			this.item = item;
		}
		
		@Override
		public int onChanging(NumberControl numberControl, int number) {
			if (mNumber == number) {
				return 0;
			}

			if (number < 1) {
				InformationBox.getInstance().Toast(mContext, String.format(mContext.getString(R.string.product_detail_min_buy_count), 1));
				mNumber = 1;
				numberControl.setNumber(mNumber);
				return 1;
			}

			SkuPropertyHelper.CombinedSkuValue value = null;
			value = item.mSkuPropertyHelper.getSelectedSkuValue();
			   if (value == null){
			    value = item.mSkuPropertyHelper.getDefaultSkuValue();
			   }
			if (value == null) {
				return 1;
			}

			if (value.mTradeMaxNums > 0 && number > value.mTradeMaxNums) {
				InformationBox.getInstance().Toast(getContext(), String.format(mContext.getString(R.string.product_detail_max_buy_count), value.mTradeMaxNums));
				mNumber = value.mTradeMaxNums;
				numberControl.setNumber(mNumber);
				return 1;
			} 
			
			if(value.mStorageNums > 0 && number > value.mStorageNums){
				InformationBox.getInstance().Toast(getContext(), String.format(mContext.getString(R.string.product_detail_store_not_enough), value.mStorageNums));
				mNumber = value.mStorageNums;
				numberControl.setNumber(mNumber);
				return 1;
				
			}
			mNumber = number;
			numberControl.setNumber(mNumber);
			
			ProductDetailFragment fragment = (ProductDetailFragment)ProductDetailDataCache.getInstance().getFragment();
			if (fragment == null) {
				return 1;
			}
			ProductDetailBriefItem briefItem = fragment.getBriefInfo();
			briefItem.mNumber = number;
			
			
			if(mBarPriceChangeListener!=null){
				mBarPriceChangeListener.updateNum(number);
			}

			return 0;
		}
	}
	
	/**
	 * Passed to SkuListView.initData on every SKU update, so set it before data is bound.
	 */
	private SkuListView.OnSkuCheckListener mSkuCheckListener = null;
	public void setSkuCheckListener(SkuListView.OnSkuCheckListener checkListener) {
		mSkuCheckListener = checkListener;
	}
	
	/**
	 * Opens a product list searched by the item's brand; the item comes from the button tag.
	 */
	public class GoBrandOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			ProductDetailBriefItem viewData = (ProductDetailBriefItem) v.getTag();
			if (viewData == null) {
				return;
			}
			
			String url = "/products?keyword=" + viewData.mBrand; 
			BrandsFragment.gotoProductList(v.getContext(), url);
		}
	}

	/**
	 * Stores product details in preferences under a fixed key as extra data for the customer
	 * service screen, then opens that screen and reports the click. Concatenating with an empty
	 * string turns a null brief into the text null rather than failing.
	 */
	public class GoConsultOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			ProductDetailBriefItem viewData = (ProductDetailBriefItem) v.getTag();
			if (viewData == null) {
				return;
			}
			Map<String, String> customDataMap = new HashMap<String, String>();
			customDataMap.put("商品描述", viewData.mBrief + "");
			customDataMap.put("图片", viewData.mImageDomain + "/" + viewData.getImageUrl());
			customDataMap.put("商品id", viewData.mProductId + "");
			customDataMap.put("商品链接", "http://www.shop.example/product/" + viewData.mProductId);
			customDataMap.put("品牌", viewData.mBrand);
			PreferencesUtils.putMap(mContext, "mechat_extras_map_key", customDataMap);
			UIHelper.gotoAutoCustomServer(mContext);
			
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
			reportData.appendParam("EventClick", "商品详情-在线留言");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}
	/**
	 * Last modified time and repeat count that needUpdateData keeps for the currently bound item.
	 */
	private long mLastModifiedTime = 0;
	private long mRefreshTimes = 0;
	/**
	 * Decides whether updateData rebuilds the row. A new item, tracked as the brief view's tag,
	 * always rebinds. For the same item with an unchanged mLastModifiedTime, the count lets five
	 * more rebinds through (counts 0 to 4) and blocks from the sixth on. A new modified time
	 * resets the count and rebinds.
	 */
	protected boolean needUpdateData(ViewHolder holder,
			ProductDetailBriefItem viewData) {
		if( holder.mBrief.getTag() != viewData) {
			holder.mBrief.setTag(viewData);
			return true;
		}else{
			if (mLastModifiedTime == viewData.mLastModifiedTime && mRefreshTimes++ > 4) {
				return false;
			}
			if (mLastModifiedTime != viewData.mLastModifiedTime) {
				mRefreshTimes = 0;
			}
			mLastModifiedTime = viewData.mLastModifiedTime;
		}
		return true;
	}
	/**
	 * Runs every update step in a fixed order when needUpdateData allows; the SKU step, last,
	 * draws the main price and the extra prices.
	 */
	@Override
	public void updateData(View baseView, ItemViewTypeHelperManager.ItemViewData data, int position) {
		ViewHolder holder = (ViewHolder) baseView.getTag();
		ProductDetailBriefItem viewData = (ProductDetailBriefItem) data;
        if(needUpdateData(holder, viewData)){
        	Debuger.printfLog("================== updateData ================= ");
    		updateBriefInfo(holder, viewData);
			updateFavouriteAddedUserList(holder, viewData);
			updateDetailContact(holder, viewData);
			updateFavouriteData(holder, viewData);
			updateProperties(holder, viewData);
			updateServiceDeclare(holder, baseView, viewData, position);
			updatePromotionActivity(holder, viewData);
        	updateSkuListData(holder, viewData);
        }
	}
	
	/**
	 * Hides the strip when no user has favourited the item. Otherwise it binds the users with the
	 * count text, then left-pads the strip's parent so the shown avatars, capped at the list's
	 * maximum of 7, sit centred. Needs the holder's list fields, which stay null if the layout
	 * lacks the grid.
	 */
	protected void updateFavouriteAddedUserList(ViewHolder holder, ProductDetailBriefItem viewData) {
		if (viewData.mFavouriteAddedUser.size() == 0) {
			holder.mLayoutOfFavouriteUserList.setVisibility(View.GONE);
		}
		else {
			holder.mLayoutOfFavouriteUserList.setVisibility(View.VISIBLE);
			CommonTextItemViewTypeHelper.TextItem textData = new CommonTextItemViewTypeHelper.TextItem();
			textData.mText = viewData.mCountOfFavouriteAddUser;
			textData.mData = viewData.mProductId;
			holder.mFavouriteAddedUserList.setListData(viewData.mFavouriteAddedUser, textData, null);
			
			int size = viewData.mFavouriteAddedUser.size();
			if (size > holder.mFavouriteAddedUserList.getMaxCountOfUserImage())
				size = holder.mFavouriteAddedUserList.getMaxCountOfUserImage();
			
			int padding = getLeftPaddingByCount(size);
			ViewGroup group = (ViewGroup) holder.mFavouriteAddedUserList.getView().getParent();
			group.setPadding(padding, 0, 0, 0);
			Debuger.printfLog(">>> updateFavouriteAddedUserList::Padding: " + padding);
		}
	}

	/**
	 * Builds the declaration icons once per container, then sets the title and subtitle and tags
	 * the declare view with the row position. Does nothing when the item has no declaration data.
	 */
	protected void updateServiceDeclare(ViewHolder holder, View baseView, ProductDetailBriefItem viewData, int position) {
		if (viewData.mServiceDeclareList != null) {
			View layout = baseView.findViewById(R.id.layout_declare_hotizontal);
			initServiceDeclareItemStatus(viewData, layout);
			
			if (viewData.mServiceDeclareList.mServiceTitle != null) {
				holder.mServiceTitle.setText(viewData.mServiceDeclareList.mServiceTitle);
				holder.mServiceTitle.setVisibility(View.VISIBLE);
			}
			else {
				holder.mServiceTitle.setVisibility(View.GONE);
			}
			
			if (viewData.mServiceDeclareList.mServiceSubTitle != null
					&& !"".equals(viewData.mServiceDeclareList.mServiceSubTitle)) {
				holder.mServiceSubTitle.setText(viewData.mServiceDeclareList.mServiceSubTitle);
				holder.mServiceSubTitle.setVisibility(View.VISIBLE);
			}
			else {
				holder.mServiceSubTitle.setVisibility(View.GONE);
			}
			holder.mServiceDeclare.setTag(position);
		}
	}
	
    private Point mDeclareSize = null;

    /**
     * Icon size scaled from a 64-pixel width on a 640-pixel screen, keeping the source's 176 by
     * 140 ratio. On a 720-pixel screen the width is 720 * 64 / 640 = 72 and the height is 72 * 140
     * / 176 = 57. Computed once and reused.
     */
    private Point getDeclareImageSize() {
        if (mDeclareSize == null) {
        	final int normalScreenPixel = 640;
        	final int normalImageWidthPixel = 64;
        	final int imageSourceWidthPixel = 176;
        	final int imageSourceHeightPixel = 140;
            Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
            int width = deviceSize.x * normalImageWidthPixel / normalScreenPixel;
            int height = width * imageSourceHeightPixel / imageSourceWidthPixel;
            mDeclareSize = new Point(width, height);
        }
        return mDeclareSize;
	
    }
    
    /**
     * Returns at once when the container already has children, so a later item keeps the icons
     * built first. Wider padding, 25 scaled, is used for up to four items, and 15 for more.
     */
    private void initServiceDeclareItemStatus(ProductDetailBriefItem viewData, View layout) {
    	
    	LinearLayout parent = (LinearLayout) layout;
    	if (parent.getChildCount() > 0) {
    		return ;
    	}
    	
		parent.removeAllViews();
		int count = viewData.mServiceDeclareList.mServiceDeclareList.size();
		int padding = count <= 4 ? 25 : 15;
		padding = GlobalInfo.getInstance().getSuitableX(padding);
		for (int i = 0; i < count; i++) {
			
			ServiceDeclare declare = viewData.mServiceDeclareList.mServiceDeclareList.get(i);
			View declareView = LayoutInflater.from(mContext).inflate(R.layout.product_detail_declare_item, null);
			ViewGroup declareLayout = (ViewGroup)declareView.findViewById(R.id.layout_declare);
			declareLayout.setPadding(padding, 0, padding, 0);
			ImageView imageView = (ImageView) declareLayout.findViewById(R.id.declare_image);
			// All items share one click listener, and each carries its own ServiceDeclare as its
			// tag.
			declareLayout.setOnClickListener(mServiceDeclareOnClickListener);
			declareLayout.setTag(declare);
			parent.addView(declareView);
			Point size = getDeclareImageSize();
	        // Loads the icon at the computed size with service_01 as the placeholder, and fixes
	        // the view to that size.
	        ImageLoaderUtils.loadImage(imageView, declare.mImageUrl, R.drawable.service_01, new Point(size.x, size.y), false);
	        WidgetController.setViewSize(imageView, size.x, size.y);
		}
	}
    
    private ServiceDeclareOnClickListener mServiceDeclareOnClickListener = new ServiceDeclareOnClickListener(); 
	
	/**
	 * Tags the brand and consult buttons with the item; their listeners read it back on click.
	 */
	protected void updateDetailContact(ViewHolder holder,ProductDetailBriefItem viewData) {
		holder.mGoBrand.setTag(viewData);
		holder.mConsult.setTag(viewData);
	}

	/**
	 * Shows the filled icon when the item is already a favourite. The tag tells
	 * AddFavouriteOnClickListener which request to send.
	 */
	protected void updateFavouriteData(ViewHolder holder,	ProductDetailBriefItem viewData) {
		int resId = viewData.mIsInFavouriteList ? R.drawable.button_sc1: R.drawable.button_sc;
		holder.mAddToFavourite.setImageResource(resId);
		holder.mAddToFavourite.setTag(viewData);
	}
	
	/**
	 * Toggles the favourite state. A product already in the list goes to the uncollect endpoint;
	 * otherwise it goes to the collect endpoint and a business report is sent. The product id
	 * comes from ProductDetailDataCache, not from the tagged item, and the response listener
	 * learns the operation from its constructor argument.
	 */
	public class AddFavouriteOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			ProductDetailBriefItem viewData = (ProductDetailBriefItem)view.getTag();
			if (viewData == null) {
				Debuger.printfError("no data is set!");
				return;
			}
			
			JSONObject param = new JSONObject();
			try {
				param.put("productId", ProductDetailDataCache.getInstance().getProductId());
			} catch (Exception e) {
				
			}
			AddFavouriteReaderListener listener = null;
			if (viewData.mIsInFavouriteList) {
				listener = new AddFavouriteReaderListener(AddFavouriteReaderListener.FAVOURITE_OPERTION_DELETE);
				PostRequestHelper.postJsonInfo(Request.Method.POST, "my/account/unCollect", listener, param);
			}
			else {
				listener = new AddFavouriteReaderListener(AddFavouriteReaderListener.FAVOURITE_OPERTION_ADD);
				PostRequestHelper.postJsonInfo(Request.Method.POST, "product/collect", listener, param);
				StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
				reportData.appendParam("act", "/favorite").appendParam("product_id", String.format(Locale.US, "%d", ProductDetailDataCache.getInstance().getProductId()));
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
	}
	
	/**
	 * Handles the favourite response. Nothing happens if the detail fragment is gone, and a parse
	 * result other than 0 shows the server message. On success it shows a toast, may offer the
	 * photo tip after an add, forces a cache reload, refreshes the brief info, then marks the
	 * user's favourites list stale and reloads it. Any exception is printed and dropped.
	 */
	public static class AddFavouriteReaderListener implements Response.Listener<JSONObject>{
		public static final int FAVOURITE_OPERTION_ADD = 0;
		public static final int FAVOURITE_OPERTION_DELETE = 1; 
		private int mOperationType = FAVOURITE_OPERTION_ADD;
		public AddFavouriteReaderListener(int opertation) {
			mOperationType = opertation;
		}
		@Override
		public void onResponse(JSONObject response) {
			try {
				Debuger.printfLog("AddFavouriteReaderListener::onResponse");
				ProductDetailFragment fragment = (ProductDetailFragment)ProductDetailDataCache.getInstance().getFragment();
				if (fragment == null)
					return;
				BaseCommDataParser parser = new BaseCommDataParser();
				if (parser.parse(response) != 0) {
					parser.getErrorCode();
					InformationBox.getInstance().Toast(fragment.getActivity(), parser.getMessage());
					return;
				}
				int msg = FAVOURITE_OPERTION_DELETE == mOperationType ? R.string.deletefavourite_success : R.string.add2favourite_success;
				Context context = fragment.getActivity();
				InformationBox.getInstance().Toast(context, context.getString(msg));
				
				
			    if (mOperationType == AddFavouriteReaderListener.FAVOURITE_OPERTION_ADD) {
			    	PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler.getInstance().popupIfNeeded(fragment.getActivity());
				}
			    ProductDetailDataCache.getInstance().forceReload();
				ProductDetailDataCache.getInstance().getBriefInfoUpdater().updateUIInfo(fragment.getActivity());
				//防止"我的收藏"列表未刷新
				UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().setUpToDate(false);
				UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().loadData();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the text parts of the row. It stores a time helper for the countdown, picks the
	 * discount or normal price label, formats monthly sales with a suffix and the comment count,
	 * and always hides the sell-out layout.
	 */
	protected void updateBriefInfo(ViewHolder holder,ProductDetailBriefItem viewData) {
		updateTimeHelper(holder.mTime, viewData);
        holder.mBrief.setText(viewData.mBrief);
        int resId = 0;
        if (viewData.mIsDiscountPrice) {
        	resId = R.string.home_discount_price_text;
        }
        else {
        	resId = R.string.home_bought_price_text;
        }
        String text = mContext.getString(resId);
        holder.mPriceInfo.setText(text);

		String postfix = mContext.getString(R.string.orders_count_value);
		// A count of 120 becomes 120 followed by the suffix resource text.
		String positionText = String.format("%d", viewData.mMonthSellCount) + postfix;
        holder.mMonthSellCount.setText(positionText);
        
        holder.mLayoutOfSellOutStatus.setVisibility(View.GONE);
        
        holder.mCommentCount.setText(String.format("%d", viewData.mCommentCount));
	}
	
	/**
	 * One clickable value label. Its tag holds the value text, including the trailing space that
	 * updateProperties adds, and that text becomes the search keyword.
	 */
	private View createEfficiencyPropertyValues(Context context, String value) {
		TextView item = new TextView(context);
		item.setText(value);
		int color = context.getResources().getColor(R.color.text_color_purple);
		item.setTextColor(color);
		float size = context.getResources().getDimension(R.dimen.body_text_size_small);
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		item.setTag(value);
		item.setOnClickListener(new GoEfficiencySearchOnClickListener());
		return item;
	}
	
	/**
	 * Rebuilds every property row from scratch: the name with a colon, then one clickable label
	 * per value. A null list leaves the old rows in place. Always returns 0.
	 */
	protected int updateProperties(final ViewHolder holder, final ProductDetailBriefItem viewData) {
		List<ProductProperty> propertyList = viewData.mPropertyList;
		if (propertyList == null) {
			return 0;
		}

        Context context = holder.mBrandEfficiencyLayout.getContext();
        holder.mBrandEfficiencyLayout.removeAllViews();

        for (int i = 0; i < propertyList.size(); i++) {
            String propertyValue = "";
            View layout = null;
            ProductProperty effect = propertyList.get(i);
            layout = mLayoutInflater.inflate(R.layout.brand_property, holder.mBrandEfficiencyLayout, false);
            TextView item = (TextView) layout.findViewById(R.id.tv_name);
            item.setText(effect.mName + ":");
            ViewGroup layoutOfValue = (ViewGroup)layout.findViewById(R.id.layoutOfValue);
            	layoutOfValue.removeAllViews();
            for (int j = 0; j < effect.mValueList.size(); j++) {
                String keyword = (String) effect.mValueList.get(j);

                propertyValue += keyword + " ";
                View valueView = createEfficiencyPropertyValues(context, keyword + " ");
                layoutOfValue.addView(valueView);
                
            }
            holder.mBrandEfficiencyLayout.addView(layout);
        }
		return 0;

	}

	/**
	 * Protected, so subclasses can return their own helper; updateTimeHelper casts whatever is
	 * stored to ProductDetailTimeHelper.
	 */
	protected ProductDetailTimeHelper createTimerHelper() {
		return new ProductDetailTimeHelper();
	}
	
	/**
	 * Supplies the group-discount start and end times to the shared countdown code. setData must
	 * be called before any getter, since each getter reads mItemData directly.
	 */
	public static  class ProductDetailTimeHelper implements	VarietyHomeBrandItemViewTypeHelper.TimeHelper {
        private ProductDetailBriefItem mItemData = null;

        public void setData(ProductDetailBriefItem data){
        	mItemData = data;
        }

        public ProductDetailBriefItem getData(){
        	return mItemData;
        }
        
		@Override
		public long getStartTime() {
			return mItemData.mGroupDiscountInfo.mStartTime;
		}

		@Override
		public long getEndTime() {
			return mItemData.mGroupDiscountInfo.mEndTime;
		}

		/**
		 * Redraws the countdown text and invalidates the row, then shows the time layout only when
		 * the group discount's mShouldShow is true.
		 */
		@Override
		public void updateTime(View view, TextView timeText, ViewGroup layoutOfTime) {
			VarietyHomeBrandItemViewTypeHelper.updateTime(timeText.getContext(), timeText, getStartTime(), getEndTime(),	layoutOfTime, false);
			view.invalidate();
            layoutOfTime.setVisibility(getData().mGroupDiscountInfo.mShouldShow ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Reuses the helper already stored on the time text, or creates one, then points it at the
	 * current item. The countdown task finds the helper through this same tag.
	 */
	public void updateTimeHelper(final TextView timeText, ProductDetailBriefItem itemData) {
		ProductDetailTimeHelper helper = (ProductDetailTimeHelper)timeText.getTag();
		if (helper == null){
			helper = createTimerHelper();
		};
		helper.setData(itemData);
		timeText.setTag(helper);
	}
	
	/**
	 * Ticks every 500 ms; each helper instance creates its own task.
	 */
	private VarietyHomeBrandItemViewTypeHelper.CountDownTask mCountDownTask = new ProductDetailCountDownTask(500); //0.5秒
	public VarietyHomeBrandItemViewTypeHelper.CountDownTask getCountDownTask(){
		return mCountDownTask;
	}
	
    /**
     * Overrides the base task's hooks. getGridView returns the detail fragment's list, or null
     * when the fragment is gone; updateSubTimeView refreshes a row's time through the helper in
     * its tv_time tag. Visibility handling is turned off here, and ProductDetailTimeHelper sets
     * the layout's visibility instead.
     */
    public static class ProductDetailCountDownTask extends VarietyHomeBrandItemViewTypeHelper.CountDownTask {
		public ProductDetailCountDownTask(int delay) {
			super(delay);
			mToSetVisibileStatus = false;
		}

		@Override
		protected ListView getGridView() {
			ProductDetailFragment fragment = (ProductDetailFragment) ProductDetailDataCache.getInstance().getFragment();
			return fragment == null ? null : fragment.getGridView();
		}

		/**
		 * Rows that lack the time views or the helper tag are skipped.
		 */
		@Override
		protected void updateSubTimeView(View view) {
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
            ViewGroup layout = (ViewGroup) view.findViewById(R.id.layout_couponTime);
            if (tvTime == null || layout == null)
            	return;
            ProductDetailTimeHelper helper = (ProductDetailTimeHelper)tvTime.getTag();
            if (helper != null) {
            	helper.updateTime(view, tvTime, layout);
            }
		}
	};

    /**
     * Data for one brief-info row bound by this helper; prices handled by setDiscountPrice and the
     * SKU code are in cents.
     */
    public static class ProductDetailBriefItem extends ProductItemBaseViewTypeHelper.ProductInfoItemData {
		public JSONObject mJsonProductDetail;
		
        public String mBondedTag;
        public String mBrand; // 品牌
        public String mWarehouse; // 仓库
        public String mTaxLogo; //税logo
        public String mPriceTag = ""; // 保税仓，付&运费; 免税&运费
        public String mHKPriceDesc = ""; //"HK保税", "HS免税" + 运费
        public String mShoppePriceDesc = ""; //邮妆价，指定店价
        public String mExchangedRateInfo = "";
        
        public String mPostageTag = ""; // 运费
        public String mTaxNote; // 税描述
        public boolean mIsDiscountPrice = false; //限时折扣、普通价格标志 
        public boolean mIsCurrentSkuSellOut = false;  //选中的sku是否售罄
        
        public GroupDiscount mGroupDiscountInfo = new GroupDiscount();

        public int mMonthSellCount; //月销量
        public int mCommentCount; //评论数
        public double mPerfectCommentRate;  //完美评价率
		/**
		 * Chosen purchase quantity; the quantity listeners update it on the fragment's brief item.
		 */
		public int mNumber = 1;

        public DiscountActivityPrice mDiscountPrice = null; //活动正在进行，获取活动的最大、最小价格
        public SkuPropertyHelper mSkuPropertyHelper = null;
        
        public List<ProductProperty> mPropertyList = null;
        public List<ItemViewTypeHelperManager.ItemViewData> mFavouriteAddedUser = new ArrayList<ItemViewTypeHelperManager.ItemViewData>(); // 收藏该商品的用户列表
        public String mCountOfFavouriteAddUser = "";
        public String mServiceBanner;
        public ServiceDeclareData mServiceDeclareList = null;
        public boolean mIsInFavouriteList = false;
        public int mServiceViewType = 0;
        public List<PromotionActivityInfo> mPromotionActivityList = null;
        public List<ItemViewTypeHelperManager.ItemViewData> mCouponDatas = null;
        public boolean mIsBonded = false;
        /**
         * needUpdateData compares this value to limit repeat rebinds; -1 until set.
         */
        public long mLastModifiedTime = -1;
    } 
    
    /**
     * Group-discount timing and flags; ProductDetailTimeHelper reads the start, the end and
     * mShouldShow.
     */
    public static class GroupDiscount {
    	public boolean mShouldShow;
        public long mStartTime;
        public long mEndTime;
        public boolean mIsGroupDiscount = false; //是否是团购，限时折扣、团购标志
        public boolean mIsGroupProduct = false; //是否是团购产品
        public boolean mIsWillStartGroup = false; //是否即将开团
        public boolean mHasSubscribed = false; //是否已预约
    }
    
    /**
     * Discount bounds in cents, as setDiscountPrice reads them; a zero bound or equal bounds are
     * shown as a single price.
     */
    public static class DiscountActivityPrice {
    	public String mDiscountInfo = "";
    	public String mPostFreeTag = ""; //免邮标签
    	public int mMaxPrice;
    	public int mMinPrice;
    	public String mPriceName = ""; //限时折扣价 、团购价
    	public String mShipDesc = "";
    }
    
    /**
     * One promotion entry. mBrief is measured for row wrapping, so it must not be null.
     */
    public static class PromotionActivityInfo {
    	public String mLabel;
    	public String mBrief;
    }
    
    /**
     * Scroll listener for the detail list. It pauses an attached video once the list leaves its
     * first row, forwards scroll events, and shows a floating hang view once the item at
     * mPositionOfItem scrolls past its indicator. Set the hang view and the adapter before
     * scrolling whenever a position is set.
     */
    public static class GridOnScrollListener implements AbsListView.OnScrollListener {
    	public static class ScrollEventProcesser {
    		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){};
    	}
    	
    	public GridOnScrollListener() {

    	}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//当滚动出现屏幕时,停止播放
			if ( view.getFirstVisiblePosition() != 0 && mVDVideoView != null ) {
				if ( mVDVideoView.getIsPlaying() ) {
					mVDVideoView.onPause();
				}
			}

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// bottom
					View lastView = view.getChildAt(view.getChildCount() - 1);
					int[] location = new int[2];
					lastView.getLocationOnScreen(location);
				} 
			}
		}
		
		private void hangViewCheck(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem >= 0) {
				View indicatorView = null;
				mGridAdapter.getItem(0);
				if (indicatorView != null) {
					int top = indicatorView.getTop();
					int visibility = indicatorView.getVisibility();
					if (visibility == View.VISIBLE) {
						if (top > 0) {
							indicatorView.setVisibility(View.INVISIBLE);
						}
					}
					else {
						if (top < 0) {
							indicatorView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
		
		/**
		 * Optional extra receiver for onScroll events; it is called before the hang-view logic.
		 */
		private ScrollEventProcesser mEventProcesser = null;
		public void setEventProcess(ScrollEventProcesser processer) {
			mEventProcesser = processer;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mEventProcesser != null) {
				mEventProcesser.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			
			int firstItemVisibilePos = view.getFirstVisiblePosition();
		    view.getChildAt(0);
		    view.getChildCount();
		    if (visibleItemCount == 0 || mPositionOfItem == -1) return;
		    if(firstVisibleItem > (mGridAdapter.getCount() - 1)){
		    	return;
		    }
		    
		    ItemViewTypeHelperManager.ItemViewData vData = (ItemViewTypeHelperManager.ItemViewData) mGridAdapter.getItem(firstVisibleItem);

		    View v = view.getChildAt(0);	

		    if (firstItemVisibilePos == mPositionOfItem) {  //第一个可见的pos 即目标pos，按指示view的位置决定是否显示悬浮view
				View headerView = v.findViewById(R.id.layout_hangIndicatorView);
		    	// The indicator's top relative to the list is the row's top plus the indicator's
		    	// offset inside the row; below zero means it has scrolled under the top edge.
		    	// Exactly zero keeps the current state.
		    	if (View.INVISIBLE == mHangView.getVisibility() && v.getTop()+headerView.getTop() < 0) {
		    		mHangView.setVisibility(View.VISIBLE);
		    	}
		    	else if (mHangView.getVisibility() == View.VISIBLE && v.getTop()+headerView.getTop() > 0) {
		    		mHangView.setVisibility(View.INVISIBLE);
		    	}
		    }
		    else if(firstItemVisibilePos > mPositionOfItem){ //第一个可见的pos 大于目标pos, 强制显示悬浮view
				if (View.INVISIBLE == mHangView.getVisibility()) {
					mHangView.setVisibility(View.VISIBLE);
		    	}
		    }else{
		    	mHangView.setVisibility(View.INVISIBLE);
		    }
		}
		
		/**
		 * Video that onScrollStateChanged pauses when it is playing and the first visible row is
		 * not 0.
		 */
		private VDVideoView mVDVideoView = null;
		public void setVDVideoView(VDVideoView vdVideoView){
			mVDVideoView = vdVideoView;
		}

		private View mHangView = null;
		public void setHangView(View hangView) {
			this.mHangView = hangView;
		}
		//目标可视区域Pos配置
		protected ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfIndicatorViewIn;
		public void setViewTypeHelperOfIndicatorViewIn(ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeHelper) {
			mViewTypeOfIndicatorViewIn = viewTypeHelper;
		}
		
		/**
		 * A value of -1 disables the hang-view logic in onScroll.
		 */
		private int mPositionOfItem = -1;
		public void setIndicatorViewPosition(int position) {
			mPositionOfItem = position;
		}
		
		public int getIndicatorViewPosition() {
			return mPositionOfItem;
		}
		
		private BaseAdapter mGridAdapter = null;
		public void setGridAdapter(BaseAdapter adapter) {
			this.mGridAdapter = adapter;
		}
		
    }

	public class GoEfficiencySearchOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String propertyValue = (String)v.getTag();
			if(propertyValue != null) {
				String url = "/products?keyword=" + propertyValue;
				BrandsFragment.gotoProductList(v.getContext(), url);

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
				reportData.appendParam("EventClick", "商品详情-功效搜索");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
    }
    
    /**
     * Claims a coupon that has not been received yet. A logged-in user sends a POST with the
     * coupon id; on a success flag the cache is reloaded and the coupon UI refreshed, and the
     * server message is toasted either way. A logged-out user goes to login. Both paths report the
     * click, and an already received coupon does nothing.
     */
    public static class ReceiverCouponOnClickListener implements View.OnClickListener {

    	public ReceiverCouponOnClickListener(CouponInfoList couponListView, TextView tvOfStatus){
    		mStatusTextView = tvOfStatus;
    		mCouponListView = couponListView;
    	}
    	
    	@Override
		public void onClick(View v) {
    		try{
    			// A tag that is null or not coupon data throws here and is caught below.
    			mCouponItemData = (ShoppingcartCouponBlockViewTypeHelper.CouponItemData)v.getTag();
    			if(mCouponItemData.mIsReceive == false){
    				if(GlobalInfo.getInstance().getLoginStatus()){
        				String url = "/user/coupon?couponId="+mCouponItemData.mId;
        				PostRequestHelper.postJsonInfo(Request.Method.POST,url , new Response.Listener<JSONObject>() {
    						@Override
    						public void onResponse(JSONObject response) {
    							try{
    								
    								response.getJSONObject("data");
    								boolean success = response.getBoolean("success");
    								if(success){
    									ProductDetailDataCache.getInstance().forceReload();
    									ProductDetailDataCache.getInstance().getConponInfoUpdater(). updateUIInfo(mStatusTextView.getContext());
    									
    								}
    								InformationBox.getInstance().Toast(mStatusTextView.getContext(), response.getString("msg"));
    								
    							}catch(Exception e){
    								e.printStackTrace();
    							}
    						}
    					}, null, new LoadingDataView(v.getContext()));
        			}else {
    					
    					UIHelper.goToLoginFragment(v.getContext());
    				}
    				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
    				reportData.appendParam("EventClick", "商品详情-领取优惠券");
    				StatisticsDataHelper.getInstance().report(reportData);
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	
    	ShoppingcartCouponBlockViewTypeHelper.CouponItemData mCouponItemData = null;
		private TextView mStatusTextView;
		private CouponInfoList mCouponListView = null;
    	
    }
}
