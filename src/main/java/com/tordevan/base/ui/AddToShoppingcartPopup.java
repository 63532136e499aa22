/*
 * Shows a full-screen popup where the user picks a product SKU and a quantity, sees the price, and
 * adds the item to the shopping cart. The constructor inflates the layout, and initUI wires views
 * and listeners, draws a first price with updateSku, then asks the server for a discount: per SKU
 * when selectCertainSkuValue yields a value, otherwise per product. Each discount response stores
 * mDiscountPrice on the shared brief-info object and calls updateSku again to redraw the price.
 * The add button posts the SKU and count to the cart endpoint and reports statistics. On success
 * it animates toward the cart icon and then refreshes the cart count.
 */
package com.tordevan.base.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.FloatingView;
import com.tordevan.FooterBar;
import com.tordevan.NumberControl;
import com.tordevan.ProductDetailBriefInfoItemViewTypeHelper;
import com.tordevan.R;
import com.tordevan.ShoppingcartFragment;
import com.tordevan.SkuListView;
import com.tordevan.SkuPropertyHelper;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.Utility;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.TipsAnimation;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class AddToShoppingcartPopup implements View.OnClickListener {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mParentView;
    /**
     * Shared with the caller; this popup writes mNumber, mDiscountPrice, mDesignatedShopPrice,
     * mIsDiscountPrice and mIsCurrentSkuSellOut into it, so those values are visible outside the
     * popup.
     */
    private ProductDetailBriefInfoItemViewTypeHelper.ProductDetailBriefItem mBriefInfo;

    // ui
    private View mShadow;
    private SkuListView mSkuList;
    private NumberControl mNumberControl;
    private TextView mPriceText;
    /**
     * Hidden at start; updateSellOutStatus shows it when the chosen SKU has zero stock.
     */
    private View mLayoutOfSellOutStatus;
    private TextView mShoppingcartNumText;
    private Button mAddShoppingcartBtn;

    private LayoutInflater mLayoutInflater;

    /**
     * briefInfo and its mSkuPropertyHelper must be non-null, because initUI and updateSku
     * dereference both without checks.
     */
    public AddToShoppingcartPopup(Context context, ProductDetailBriefInfoItemViewTypeHelper.ProductDetailBriefItem briefInfo) {
        mContext = context;
        mBriefInfo = briefInfo;

        mLayoutInflater = LayoutInflater.from(context);
        // Inflated with a null root, so the popup itself supplies the MATCH_PARENT size below.
        mParentView = mLayoutInflater.inflate(R.layout.liveshow_add_shoppingcart_item, null);

        initUI(mParentView);
    }

    private void initUI(View view) {
        if (mPopupWindow == null) {
            // The popup covers the whole screen and is focusable, so it receives key input while
            // shown.
            mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        }

        // 响应菜单之外
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation2);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideView();
            }
        });
        // Because the popup fills the screen, a touch that ends above the top of R.id.content
        // counts as an outside tap. For example, with the content top at 600 and the finger lifted
        // at y = 400, the popup closes; at y = 700 it stays. Returning true consumes every touch
        // on the root view.
        mParentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int contentTop = mParentView.findViewById(R.id.content).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < contentTop) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        mShadow = view.findViewById(R.id.view_shadow);
        mSkuList = (SkuListView) view.findViewById(R.id.skuView);
        // Registers a callback on the shared floating-view instance, so scroll requests tied to
        // SKU selection move this popup's SKU list.
        FloatingView.SkuImageFloatingView.getInstance().setScrollEvent(new FloatingView.SkuImageFloatingView.SkuSelectedEventScrollEvent() {
            @Override
            public void scrollBySkuSelectedEvent(int y) {
                mSkuList.smoothScrollBy(y, 0);
            }
        });
        mNumberControl = (NumberControl) view.findViewById(R.id.numberControl);
        mLayoutOfSellOutStatus = view.findViewById(R.id.layoutOfSellOutStatus);
        mLayoutOfSellOutStatus.setVisibility(View.GONE);

        View mGoShopcartLayout = view.findViewById(R.id.layout_goShopcart);
        mShoppingcartNumText = (TextView) view.findViewById(R.id.tv_number);
        mPriceText = (TextView) view.findViewById(R.id.text_price);
        mAddShoppingcartBtn = (Button) view.findViewById(R.id.btn_add_shoppingcart);

        mNumberControl.setListener(new CountChangedListener());
        // The count cannot be typed, so changes arrive through CountChangedListener.
        mNumberControl.setNumberEditable(false);

        mShadow.setOnClickListener(this);
        mGoShopcartLayout.setOnClickListener(this);
        mAddShoppingcartBtn.setOnClickListener(this);

        // Draws a local price or price range first, so text is visible before any discount
        // response arrives.
        updateSku();
        SkuPropertyHelper.CombinedSkuValue storage = mBriefInfo.mSkuPropertyHelper.selectCertainSkuValue();
        if (null != storage) {
            getDiscountPriceBySelectedSku(mBriefInfo.mSkuPropertyHelper);
        } else {
            // A GET with productId; its response is parsed as DISCOUNT_BY_PRODUCT, which fills
            // both min and max discount prices.
            String sUrl = "promotion/productDiscountWithRate";
            sUrl = PostRequestHelper.appendUrlParam(sUrl, "productId", String.format(Locale.US, "%d", mBriefInfo.mProductId));
            sUrl = PostRequestHelper.appendUrlParam(sUrl, "key", "YOUR_PROMOTION_KEY");
            PostRequestHelper.postJsonInfo(Request.Method.GET, sUrl,
                    new DiscountPriceReaderListener(DiscountPriceReaderListener.DISCOUNT_BY_PRODUCT), null);
        }
    }

    @Override
    public void onClick(View v) {
        // The shadow and the cart link both close the popup; the cart link then opens
        // ShoppingcartFragment in the main activity.
        switch (v.getId()) {
            case R.id.view_shadow:
                dismiss();
                break;
            case R.id.layout_goShopcart: {
                dismiss();
                FragmentSwitcher.getInstance().pushFragmentInMainActivity(mContext, new ShoppingcartFragment());
            }
            break;
            case R.id.btn_add_shoppingcart:
                addToShoppingcartEvent();
                break;
            default:
                break;
        }
    }

    /**
     * The load is asynchronous; the count comes back through PopShopcartCountChangedListener and
     * then updateShoppingcartNum.
     */
    private void reloadShoppingcartNum() {
        FooterBar.ShopcartProductCountReader productCountReader = FooterBar.ShopcartProductCountReader.getInstance();
        productCountReader.load(new PopShopcartCountChangedListener());
    }

    private void updateShoppingcartNum(int num) {
        if (mShoppingcartNumText != null) {
            mShoppingcartNumText.setText(String.format("%d", num));
        }
    }

    /**
     * v is used only to reach its root view for placement at the bottom centre. The cart badge
     * shows the count already cached by the shared reader, without a reload.
     */
    public void onPopupShow(View v) {
        mPopupWindow.getContentView().measure(0, 0);
        mPopupWindow.getContentView().getMeasuredHeight();
        mPopupWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopupWindow.update();

        int num = FooterBar.ShopcartProductCountReader.getInstance().getProductCount();

        updateShoppingcartNum(num);
    }

    /**
     * Acts only while the popup is showing, so repeated calls do nothing.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            hideView();
            mPopupWindow.dismiss();
        }
    }

    private void hideView(){

    }

    /**
     * Stores the chosen count in mBriefInfo.mNumber. addToShoppingcartEvent and
     * getDiscountPriceBySelectedSku read it from there as buyNum.
     */
    private class CountChangedListener implements NumberControl.OnNumberChangeListener {
        @Override
        public int onChanging(NumberControl v, int number) {
            mNumberControl.setNumber(number);
            mBriefInfo.mNumber = number;
            return 0;
        }
    }

    /**
     * Needs a complete SKU selection; otherwise it shows a tip and sends nothing. Statistics are
     * reported as soon as the request is queued, before any response.
     */
    private void addToShoppingcartEvent() {
        if (mBriefInfo == null || mBriefInfo.mSkuPropertyHelper == null) {

            String tips = mContext.getString(R.string.product_detail_no_sku);
            InformationBox.getInstance().showBox(mContext, tips);
            return;
        }

        // getSelectedSkuValue is null while the selection does not resolve to one SKU, for example
        // when only some properties are checked.
        SkuPropertyHelper.CombinedSkuValue storage = mBriefInfo.mSkuPropertyHelper.getSelectedSkuValue();
        if (storage == null) {
            String tips = mContext.getString(R.string.product_detail_select_sku);
            InformationBox.getInstance().showBox(mContext, tips);
            return;
        }

        int skuId = (int) storage.mId;
        int buyNum = mBriefInfo.mNumber;

        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("skuId", skuId);
            jsonMsg.put("buyNum", buyNum);
        } catch (Exception ex) {
        }

        PostRequestHelper.postJsonInfo(Request.Method.POST, "cart", new AddToShopcartReaderListener(), jsonMsg);

        StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
        reportData.appendParam("act", "/cart")
                .appendParam("sku_id", String.format(Locale.US, "%d", skuId))
                .appendParam("product_id", String.format(Locale.US, "%d", mBriefInfo.mProductId));
        StatisticsDataHelper.getInstance().report(reportData);

        StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("Live_AddCart");
        eventClickReportData.appendParam("LiveAddCart", "直播-加入购物车");
        StatisticsDataHelper.getInstance().report(eventClickReportData);
    }

    /**
     * A non-zero parser code shows the server message. On success, API 11+ plays a fly-to-cart
     * animation and shows the success toast and reloads the count when the animation ends. Older
     * versions, which lack Animator, do both at once.
     */
    private class AddToShopcartReaderListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonRsp) {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            int nErrorCode = baseParser.parse(jsonRsp);
            if (nErrorCode != 0) {
                InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    int[] start_location = new int[2];//一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                    mAddShoppingcartBtn.getLocationInWindow(start_location);//这是获取购买按钮的在屏幕的X、Y坐标
                    // Starts at the button's horizontal centre. For example, left 400 and width
                    // 300 give x = 550; y stays at the button's top edge.
                    start_location[0] += mAddShoppingcartBtn.getWidth() / 2;

                    int[] end_locaton = new int[2]; // 购物车起点，因为已跟购物车图标在一个水平线上，所以取X位置
                    View end = mParentView.findViewById(R.id.layout_goShopcart);
                    end.getLocationInWindow(end_locaton);
                    // Only the x of the cart layout (plus 10dp) is used as the target.
                    end_locaton[0] += GlobalInfo.getInstance().dip2px(10);

                    Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Static flag marking that a fly-to-cart animation is in progress;
                            // onAnimationEnd clears it.
                            ShoppingAnimation.mIsRuning = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            InformationBox.getInstance().Toast(mContext, mContext.getString(R.string.add2cart_success));
                            reloadShoppingcartNum();
                            ShoppingAnimation.mIsRuning = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    };
                    TipsAnimation shoppingAnima = new ShoppingAnimation(mParentView, start_location[0], start_location[1], end_locaton[0],
                            GlobalInfo.getInstance().dip2px(50), 5, 2, true, listener);
                    shoppingAnima.startAnimation();
                } else {
                    InformationBox.getInstance().Toast(mContext, mContext.getString(R.string.add2cart_success));
                    reloadShoppingcartNum();
                }
            }
        }
    }

    /**
     * Acts only when the checked values resolve to a single SKU. It then requests that SKU's
     * discount and updates the sold-out state; partial selections change nothing here.
     */
    private SkuListView.OnSkuCheckListener mSkuCheckListener = new SkuListView.OnSkuCheckListener() {
        @Override
        public void onCheck(SkuPropertyHelper skuPropertyHelper, SkuPropertyHelper.SkuProperty property, int valueIndex) {
            SkuPropertyHelper.CombinedSkuValue storage = skuPropertyHelper.getSelectedSkuValue();
            if (storage != null) {
                // 选择服务器价格
                getDiscountPriceBySelectedSku(skuPropertyHelper);
                updateSellOutStatus(storage);
            }
        }
    };

    /**
     * Rebinds the SKU list, then decides the price text. With no selected SKU, setPriceRange
     * either writes the lowest price and this returns, or it reports equal prices and the default
     * SKU is used. A known discount then overrides the SKU price. The sold-out state is refreshed
     * only when a discount is present.
     */
    private void updateSku() {
        mSkuList.initData(null, mBriefInfo.mSkuPropertyHelper, mSkuCheckListener);
        SkuPropertyHelper.CombinedSkuValue storage = mBriefInfo.mSkuPropertyHelper.getSelectedSkuValue();
        if (storage == null) {
            // setPriceRange returns 1 when all SKUs share a price and 0 when they differ.
            boolean isSamePrice = (0 != setPriceRange());
            if (isSamePrice) {
                storage = mBriefInfo.mSkuPropertyHelper.getDefaultSkuValue();
            } else {
                return;
            }
        }

        if(storage != null){
            // SKU prices are decimals and are converted to hundredths for formatting, for example
            // 19.99 to 1999.
            mPriceText.setText(Utility.getInstance().getMoneyFormatText((int) Math.round(storage.mPrice * 100)));

            mBriefInfo.mDesignatedShopPrice = mBriefInfo.mSkuPropertyHelper.getDesignatedShopProductPrice(String.valueOf(storage.mId));
        }
        // Discount prices are already in hundredths. getDiscountPriceBySelectedSku sets this field
        // to null while a SKU request is pending.
        if (null != mBriefInfo.mDiscountPrice) {
            // A real range, such as min 1800 and max 2500, shows only the minimum.
            if (0 != mBriefInfo.mDiscountPrice.mMaxPrice
                    && 0 != mBriefInfo.mDiscountPrice.mMinPrice
                    && mBriefInfo.mDiscountPrice.mMaxPrice != mBriefInfo.mDiscountPrice.mMinPrice) {

                mPriceText.setText(Utility.getInstance().getMoneyFormatText(mBriefInfo.mDiscountPrice.mMinPrice));
            } else {
                // Equal values show that value, for example 1800 to 18.00. A zero minimum falls
                // back to the maximum, for example min 0 and max 2500 give 25.00.
                float fPrice = (((float) mBriefInfo.mDiscountPrice.mMinPrice) / 100);
                if (fPrice - 0.0f < 0.001) {
                    fPrice = ((float) mBriefInfo.mDiscountPrice.mMaxPrice) / 100;
                }
                String sPrice = Utility.getInstance().getMoneyFormatText(mContext, Math.round(fPrice * 100));
                mPriceText.setText(sPrice);
            }

            // storage may still be null here; updateSellOutStatus ignores null.
            updateSellOutStatus(storage);
        }
    }

    /**
     * Scans product.skuList in the SKU JSON, starting from the default SKU, and tracks the lowest
     * and highest price and original price. The default SKU must exist. If parsing fails partway,
     * only the SKUs read so far count. For example, prices 9.9 and 12.5 differ by more than 0.01,
     * so 990 is shown and 0 is returned.
     */
    private int setPriceRange() {
        SkuPropertyHelper.CombinedSkuValue storage = mBriefInfo.mSkuPropertyHelper.getDefaultSkuValue();

        double dLowPrice = storage.mPrice;
        double dHighPrice = storage.mPrice;
        double dLowOriginPrice = storage.mOriginPrice;
        double dHighOriginPrice = storage.mOriginPrice;

        SkuPropertyHelper skuProperty = mBriefInfo.mSkuPropertyHelper;
        try {
            JSONObject productObject = skuProperty.mJsonDetail.getJSONObject("product");
            JSONArray skuArray = productObject.getJSONArray("skuList");

            for (int i = 0; i < skuArray.length(); i++) {
                JSONObject skuJsonObject = skuArray.getJSONObject(i);
                SkuPropertyHelper.CombinedSkuValue skuValue = skuProperty.getSkuValueFromJson(skuJsonObject);

                if (dLowPrice > skuValue.mPrice){
                    dLowPrice = skuValue.mPrice;
                }
                if (dHighPrice < skuValue.mPrice){
                    dHighPrice = skuValue.mPrice;
                }

                if (dLowOriginPrice > skuValue.mOriginPrice)
                    dLowOriginPrice = skuValue.mOriginPrice;
                if (dHighOriginPrice < skuValue.mOriginPrice)
                    dHighOriginPrice = skuValue.mOriginPrice;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean isSamePrice = true;
        // Tolerance for comparing decimal prices, so float noise below one hundredth still counts
        // as the same price.
        double DIFF_PRICE = 0.01;
        if ( Math.abs(dLowPrice - dHighPrice) > DIFF_PRICE
                || Math.abs(dLowOriginPrice - dHighOriginPrice) > DIFF_PRICE) {
            isSamePrice = false;
        }

        if ( !isSamePrice ) {  // different
            mPriceText.setText(Utility.getInstance().getMoneyFormatText((int) Math.round(100*dLowPrice)));

            return 0;
        }

        return 1;
    }

    /**
     * Only a stock count of exactly zero counts as sold out; that disables the add button and
     * greys it. Any other count restores the button's selector background.
     */
    private void updateSellOutStatus(SkuPropertyHelper.CombinedSkuValue skuValue) {
        if (skuValue != null) {
            if (skuValue.mStorageNums == 0) {
                mBriefInfo.mIsCurrentSkuSellOut = true;

                mLayoutOfSellOutStatus.setVisibility(View.VISIBLE);
                mAddShoppingcartBtn.setEnabled(false);
                int color = mContext.getResources().getColor(R.color.text_color_gray);
                mAddShoppingcartBtn.setBackgroundColor(color);
            } else {
                mBriefInfo.mIsCurrentSkuSellOut = false;

                mLayoutOfSellOutStatus.setVisibility(View.GONE);
                mAddShoppingcartBtn.setEnabled(true);
                mAddShoppingcartBtn.setBackgroundResource(R.drawable.btn_add_shoppingcart_selector);
            }
        }
    }

    /**
     * One listener for both discount endpoints; mInfoType chooses which parser handles the "data"
     * object. A non-zero error code leaves the displayed price as it is.
     */
    private class DiscountPriceReaderListener implements Response.Listener<JSONObject> {
        public static final int DISCOUNT_BY_PRODUCT = 1;
        public static final int DISCOUNT_BY_SKU = 2;
        private int mInfoType = DISCOUNT_BY_PRODUCT;

        public DiscountPriceReaderListener(int type) {
            mInfoType = type;
        }

        @Override
        public void onResponse(JSONObject jsonRsp) {
            Debuger.printfLog(">>>> DiscountPriceReaderListener::onResponse");
            BaseCommDataParser baseParser = new BaseCommDataParser();
            int nErrorCode = baseParser.parse(jsonRsp);
            if (nErrorCode != 0) {
                return;
            }
            try {
                // A missing "data" object throws and is only logged.
                JSONObject jsonData = jsonRsp.getJSONObject("data");
                if (DISCOUNT_BY_PRODUCT == mInfoType) {
                    updateDiscountPrice(jsonData);
                } else if (DISCOUNT_BY_SKU == mInfoType) {
                    updateSkuDiscountPrice(jsonData);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * maxPrice and minPrice are in hundredths. isDiscount == 1 sets the flag, and nothing here
     * clears it. If isDiscount is missing, the new mDiscountPrice is already stored but updateSku
     * is skipped.
     */
    private void updateDiscountPrice(JSONObject jsonData) {
        try {
            Debuger.printfLog("============ updateDiscountPrice ============");
            int iMaxPrice = jsonData.getInt("maxPrice");
            int iMinPrice = jsonData.getInt("minPrice");
            String debugMsg = String.format("max price: %d, low price : %d", iMaxPrice, iMinPrice);
            Debuger.printfLog(debugMsg);

            if (mBriefInfo != null) {
                mBriefInfo.mDiscountPrice = new ProductDetailBriefInfoItemViewTypeHelper.DiscountActivityPrice();
                mBriefInfo.mDiscountPrice.mMaxPrice = iMaxPrice;
                mBriefInfo.mDiscountPrice.mMinPrice = iMinPrice;

                int iDiscountPrice = jsonData.getInt("isDiscount");
                if (1 == iDiscountPrice) {
                    mBriefInfo.mIsDiscountPrice = true;
                }
                updateSku();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The single activityFee becomes both min and max, so updateSku shows exactly that value. For
     * example, 1590 shows 15.90.
     */
    private void updateSkuDiscountPrice(JSONObject jsonData) {
        try {
            Debuger.printfLog("============ updateSkuDiscountPrice ============");
            int iActivityPrice = jsonData.getInt("activityFee");
            String debugMsg = String.format("activity price: %d", iActivityPrice);
            Debuger.printfLog(debugMsg);

            if (mBriefInfo != null) {
                mBriefInfo.mDiscountPrice = new ProductDetailBriefInfoItemViewTypeHelper.DiscountActivityPrice();
                mBriefInfo.mDiscountPrice.mMaxPrice = iActivityPrice;
                mBriefInfo.mDiscountPrice.mMinPrice = iActivityPrice;
                updateSku();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the old discount first, so a previous SKU's price is not reused for the new one.
     * Sends one item whose skuId, itemPrice (in hundredths, for example 12.5 to "1250") and buyNum
     * are strings.
     */
    private void getDiscountPriceBySelectedSku(SkuPropertyHelper skuPropertyHelper) {
        mBriefInfo.mDiscountPrice = null;
        SkuPropertyHelper.CombinedSkuValue skuValue = skuPropertyHelper.getSelectedSkuValue();
        if (skuValue != null) {
            JSONObject jsonMsg = new JSONObject();
            try {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("productId", mBriefInfo.mProductId);

                String sSkuId = String.format(Locale.US, "%d", mBriefInfo.mSkuPropertyHelper.getSelectedSkuValue().mId);
                jsonItem.put("skuId", sSkuId);

                int iPrice = (int) Math.round(100 * mBriefInfo.mSkuPropertyHelper.getSelectedSkuValue().mPrice);
                String sPrice = String.format(Locale.US, "%d", iPrice);
                jsonItem.put("itemPrice", sPrice);

                String sNumber = String.format(Locale.US, "%d", mBriefInfo.mNumber);
                jsonItem.put("buyNum", sNumber);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonItem);

                // The items array is sent as JSON text inside the body, not as a nested array.
                jsonMsg.put("items", jsonArray.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Debuger.printfLog("=============== select a sku ===============");
            Debuger.printfLog(jsonMsg.toString());

            PostRequestHelper.postJsonInfo(Request.Method.POST, "promotion/skuDiscountWithRate",
                    new DiscountPriceReaderListener(DiscountPriceReaderListener.DISCOUNT_BY_SKU), jsonMsg);
        }
    }

    /**
     * Receives counts from the shared reader after reloadShoppingcartNum and forwards them to the
     * cart badge.
     */
    public class PopShopcartCountChangedListener implements FooterBar.ShopcartProductCountReader.ProductCountChangedListener {
        @Override
        public void onCountChanged(int num) {
            updateShoppingcartNum(num);
        }
    }
}
