/*
 * A product action bar with collect, comment, share and add-to-cart entries, whose layout is
 * chosen by the collectFirst style attribute. Callers set the product id, name, collect state and
 * listener. Collect, share, comment and add-to-cart all do nothing while the product id is 0.
 * Collect removes or adds the favourite depending on the current state, and on success updates the
 * icon, notifies the listener and reloads the favourites list. Share fetches share data, fills the
 * shared ShareData and opens sharing. Add-to-cart fetches SKU data through ProductSkuRequest and
 * shows a purchase popup.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.ProductDetailBriefInfoItemViewTypeHelper;
import com.tordevan.ProductDetailFragment;
import com.tordevan.R;
import com.tordevan.ShareEntryModuleActivity;
import com.tordevan.SkuPropertyHelper;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.UniformStyleHomeFragment;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONObject;

public class LiveShowShoppingcartBar extends LinearLayout implements View.OnClickListener {
    public interface OnBarItemClickListener {
        public void OnFavouriteResult(boolean isFavoured);
        public void OnCommentClickListener(int productId);
    }
    
    private Button mAddShoppingcartBtn;
    private ImageView mCollectImage;
    private OnBarItemClickListener mListener;
    private Context mContext;
    private View mBarView;
    /**
     * 0 means no product is set, and actions that need a product are skipped.
     */
    private int mProductId = 0;
    private String mProductName = "";
    /**
     * Mirrors the icon and decides whether the next collect click calls unCollect or collect.
     */
    private boolean mIsCollect = false;

    public LiveShowShoppingcartBar(Context context) {
        this(context, null);
    }

    public LiveShowShoppingcartBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * Inflating with attachToRoot true adds the layout to this bar and returns the bar itself as
     * mBarView. Both layouts must contain all five ids looked up below. The TypedArray is recycled
     * only after its value has been read.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        TypedArray typeArray = mContext.obtainStyledAttributes(attrs,
                        R.styleable.ShoppingcartBar);
        boolean isCollectFirst = typeArray.getBoolean(R.styleable.ShoppingcartBar_collectFirst, false);
        if (isCollectFirst) {
            mBarView = layoutInflater.inflate(R.layout.liveshow_shoppingcart_bar_1, this, true);
        } else {
            mBarView = layoutInflater.inflate(R.layout.liveshow_shoppingcart_bar_2, this, true);
        }

        LinearLayout mCollectLayout = (LinearLayout)mBarView.findViewById(R.id.layout_collect);
        LinearLayout mCommentLayout = (LinearLayout)mBarView.findViewById(R.id.layout_comment);
        LinearLayout mShareLayout = (LinearLayout)mBarView.findViewById(R.id.layout_share);
        mAddShoppingcartBtn = (Button)mBarView.findViewById(R.id.btn_add_shoppingcart);

        mCollectLayout.setOnClickListener(this);
        mCommentLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mAddShoppingcartBtn.setOnClickListener(this);

        mCollectImage = (ImageView)mBarView.findViewById(R.id.image_collect);
        typeArray.recycle();
    }

    /**
     * A sold-out product gets a disabled button with grey background and sold-out text; otherwise
     * the normal add-to-cart text and selector background are restored.
     */
    public void setAddShoppingcartBtnSellOut(boolean isSellOut) {
        if (isSellOut) {
            mAddShoppingcartBtn.setEnabled(false);
            mAddShoppingcartBtn.setText(mContext.getString(R.string.lveshow_produc_sellout));
            mAddShoppingcartBtn.setBackgroundColor(Color.rgb(186, 186, 186));
        } else {
            mAddShoppingcartBtn.setEnabled(true);
            mAddShoppingcartBtn.setText(mContext.getString(R.string.product_detail_add_shopcart));
            mAddShoppingcartBtn.setBackgroundResource(R.drawable.btn_add_shoppingcart_selector);
        }
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    /**
     * Changes only the local state and icon; it makes no server request.
     */
    public void setCollectStatus(boolean isCollect) {
        mIsCollect = isCollect;
        int ResId = isCollect ? R.drawable.icon_liveshow_collect_p
                        : R.drawable.icon_liveshow_collect_selector;
        mCollectImage.setImageResource(ResId);
    }

    public void setOnBarItemClickListener(OnBarItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.layout_collect:
            doCollectProductEvent();
            break;
            
        case R.id.layout_share:
            doShareEvent();
            break;
            
        case R.id.layout_comment:
            // The comment click needs both a product id and a listener.
            if ((0 != mProductId) && (null != mListener)) {
                mListener.OnCommentClickListener(mProductId);
            }
            break;
           
        case R.id.btn_add_shoppingcart:
            if (0 != mProductId) {
                // A new request object is created on every click, and each one opens its own popup
                // when its data arrives.
                ProductSkuRequest skuRequest = new ProductSkuRequest(mBarView, mProductId);
                skuRequest.load();
            }
            break;

        default:
            break;
        }

    }

    /**
     * The request body is {"productId": id}, and a failure to build it is ignored. The endpoint
     * follows mIsCollect, for example true posts to "my/account/unCollect".
     */
    private void doCollectProductEvent() {
        if (0 != mProductId) {
            JSONObject requestParam = new JSONObject();
            try {
                requestParam.put("productId", mProductId);
            } catch (Exception e) { }
                
            if (mIsCollect) {
                PostRequestHelper.postJsonInfo(Request.Method.POST,
                                "my/account/unCollect", new AddFavouriteReaderListener(
                                                AddFavouriteReaderListener.FAVOURITE_OPERTION_DELETE),
                                requestParam);
            } else {
                PostRequestHelper
                                .postJsonInfo(Request.Method.POST, "product/collect",
                                                new AddFavouriteReaderListener(
                                                                AddFavouriteReaderListener.FAVOURITE_OPERTION_ADD),
                                                requestParam);
                // A statistics event is reported only when adding a favourite, not when removing
                // one.
                StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
                reportData.appendParam("act", "/favorite").appendParam("product_id",
                                String.format(Locale.US, "%d", mProductId));
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    private void doShareEvent() {
        if (0 != mProductId) {
            // For product 42 this requests "product/shareUrl?productId=42" with GET and no body.
            String uri = String.format(Locale.US, "product/shareUrl?productId=%d", mProductId);
            PostRequestHelper.postJsonInfo(Request.Method.GET, uri,
                    new getShareContentReaderListener(), null);
        }
    }

    private class getShareContentReaderListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject result) {
            try {
                BaseCommDataParser imageDataParser = new BaseCommDataParser();
                // A parse result of 0 means the server reported success; otherwise the server's
                // message is shown as a toast.
                if (0 == imageDataParser.parse(result)) {
                    JSONObject jsonData = result.getJSONObject("data");
                    share(jsonData);
                } else {
                    InformationBox.getInstance().Toast(mContext, imageDataParser.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * shareUrl, domain.product.img and productUrl are required, and missing ones throw to the
     * listener, which prints the error. yongjin is optional and defaults to an empty string.
     */
    private void share(JSONObject info) throws Exception {
        String shareUrl = info.getString("shareUrl");
        String imageDomain = info.getString("domain.product.img");
        String imagUrl = info.getString("productUrl");
        String rebateString = "";
        // 产品有可能没有这一个信息
        try {
            rebateString = info.getString("yongjin");
        } catch (Exception e) { }

        // Discards the previous singleton so no values from an earlier share carry over.
        ShareEntryModuleActivity.ShareData.destory();
        ShareEntryModuleActivity.ShareData data = ShareEntryModuleActivity.ShareData.getInstance();
        data.mTitle = mProductName;
        // Joins domain and path with a slash, so "d" and "p/1.jpg" give "d/p/1.jpg".
        data.mImageUrl = String.format("%s/%s", imageDomain, imagUrl);
        data.mText = getResources().getString(R.string.product_share_content);

        String weixinShareText = GlobalInfo.getInstance().getContext()
                        .getString(R.string.product_share_buy_link);

        ShareSDKUtils.shareLiveProductDetail(mContext, data,true);
    }
    
    /**
     * Holds whether this response belongs to an add or a delete request, which decides the toast
     * text and the new collect state.
     */
    private class AddFavouriteReaderListener implements Response.Listener<JSONObject> {
        public static final int FAVOURITE_OPERTION_ADD = 0;
        public static final int FAVOURITE_OPERTION_DELETE = 1;
        private int mOperationType = 0;

        public AddFavouriteReaderListener(int operationType) {
            mOperationType = operationType;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (0 == baseParser.parse(jsonObject)) {
                    int ResId = (FAVOURITE_OPERTION_DELETE == mOperationType) ? 
                                    R.string.deletefavourite_success : 
                                    R.string.add2favourite_success;
                    String message = mContext.getString(ResId);
                    InformationBox.getInstance().Toast(mContext, message);
                    // A successful add sets the state to collected, and a successful delete clears
                    // it.
                    setCollectStatus(FAVOURITE_OPERTION_ADD == mOperationType);
                    if (null != mListener) {
                        mListener.OnFavouriteResult(FAVOURITE_OPERTION_ADD == mOperationType);
                    }
                    // Marks the cached favourites list stale before reloading it, so the reload is
                    // not skipped.
                    UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().setUpToDate(false);
                    UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().loadData();
                } else {
                    InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Static, so it keeps only the parent view and product id it was given; the parent's context
     * is used for the dialog, the errors and the popup.
     */
    public static class ProductSkuRequest {
        private int mProductId = 0;
        private View mParentView = null;
        private AddToShoppingcartPopup popup;

        public ProductSkuRequest(View parent, int productId) {
            mProductId = productId;
            mParentView = parent;
        }

        public void load() {
            String urlApi = String.format(Locale.US, "product/sku/%d", mProductId);
            // GET product/sku/{id}, for example "product/sku/42", with an error listener and a
            // loading dialog on the parent's context.
            PostRequestHelper.postJsonInfo(Request.Method.GET, urlApi,
                            new getProductSkuListener(), null,
                            new VolleyResponseErrorListener(mParentView.getContext()),
                            new LoadingDataView(mParentView.getContext(), LoadingDataView.DIALOG));
        }

        /**
         * Any required field that is missing throws to the listener, which prints the error and
         * shows no popup.
         */
        private void updateSku(JSONObject info) throws Exception {
            // 第1部分: 简述
            ProductDetailBriefInfoItemViewTypeHelper.ProductDetailBriefItem briefInfo = new ProductDetailBriefInfoItemViewTypeHelper.ProductDetailBriefItem();
            String imageDomain = info.getString("imgPath");
            JSONObject productObj = info.getJSONObject("product");
            briefInfo.mMonthSellCount = productObj.getInt("salesPerMonth");
            briefInfo.mCommentCount = productObj.getInt("productCommentNum");
            JSONObject product = productObj.getJSONObject("product");
            briefInfo.mBrief = product.getString("name");
            briefInfo.mSellCount = product.getInt("sellCount");
            briefInfo.mProductId = product.getInt("productId"); 
            briefInfo.mDiscount = Float.valueOf(product.getString("discount"));

            BigDecimal minPrice = new BigDecimal(product.getString("minPriceYuan"));// 最小价格
            BigDecimal maxPrice = new BigDecimal(product.getString("maxPriceYuan"));
            briefInfo.mDiscountPrice = new ProductDetailBriefInfoItemViewTypeHelper.DiscountActivityPrice();
            // Prices arrive as yuan strings and are stored as int cents. For example, "12.5"
            // becomes 1250, and "12.345" becomes 1234.5, which intValue truncates to 1234.
            briefInfo.mDiscountPrice.mMinPrice = minPrice.multiply(new BigDecimal(100)).intValue();
            briefInfo.mDiscountPrice.mMaxPrice = maxPrice.multiply(new BigDecimal(100)).intValue();

            // 第3部分: SKU列表
            SkuPropertyHelper skuPropertyHelper = new SkuPropertyHelper(productObj,
                            imageDomain);
            briefInfo.mSkuPropertyHelper = skuPropertyHelper;

            JSONObject defaultSkuJsonobj = productObj.getJSONObject("defaultSku");
            SkuPropertyHelper.CombinedSkuValue value = skuPropertyHelper.getSkuValueFromJson(defaultSkuJsonobj);
            skuPropertyHelper.setDefaultSkuValue(value);

            // When there is exactly one property with exactly one value, that value is preselected
            // so the user has nothing to choose.
            if (0 < skuPropertyHelper.getPropertyCount()) {
                int propertyValueCount = skuPropertyHelper.getValueCount(skuPropertyHelper
                                .getProperty(0));
                if ((1 == skuPropertyHelper.getPropertyCount())
                                && (1 == propertyValueCount)) {
                    skuPropertyHelper.getProperty(0).mSelectedValueIndex = 0;
                }
            }

            ProductDetailFragment.setVisibleStatus(skuPropertyHelper);
            popup = new AddToShoppingcartPopup(mParentView.getContext(), briefInfo);
            popup.onPopupShow(mParentView);
        }

        private class getProductSkuListener implements Response.Listener<JSONObject> {
            @Override
            public void onResponse(JSONObject result) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                // Only a successful parse goes on to read data; otherwise the server message is
                // shown on the parent's context.
                if (0 == baseParser.parse(result)) {
                    try {
                        JSONObject jsonData = result.getJSONObject("data");
                        updateSku(jsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    InformationBox.getInstance().Toast(mParentView.getContext(), baseParser.getMessage());
                }
            }
        }

    }
}
