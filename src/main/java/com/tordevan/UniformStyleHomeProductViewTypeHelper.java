/*
 * Builds and fills one product tile in a home-page list, showing its price, brief, description,
 * image and a collect (favourite) toggle. createItemView inflates the layout once, wires the click
 * listeners and keeps the child views in a ViewHolder tag; updateData rebinds that holder for each
 * item and stores the item on the clickable views so the listeners can read it back. A collect tap
 * posts a collect or un-collect request. On success the request calls back into this helper, which
 * flips the item's flag and refreshes the adapter so the icon is redrawn.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public class UniformStyleHomeProductViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Values accepted as imageType; they choose the scale type and the size the image is loaded
     * at.
     */
    public static int IMAGE_TYPE_SMALL = 1;
    public static int IMAGE_TYPE_BIG = 2;

    private int mImageType = IMAGE_TYPE_SMALL;
    /**
     * Created lazily and held strongly here, because CollectProductRequestHelper keeps its
     * listener only through a WeakReference.
     */
    ProductItemCollectEventListener mCollectedEventListener = null;
    /**
     * Both sizes are computed once from the window width and then reused for every tile.
     */
    private Point mImageSize = null;
    private Point mImageSmallSize = null;
    public UniformStyleHomeProductViewTypeHelper(Context context, int layoutName, int imageType) {
        super(context, layoutName);
        mImageType = imageType;
    }
    @Override
    public View createItemView()
    {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImage = (ImageView)view.findViewById(R.id.iv_image);
        // Small images are fitted whole inside the view; big images are cropped to fill it.
        ImageView.ScaleType scaleType = (mImageType == IMAGE_TYPE_SMALL) ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP;
        viewHolder.mImage.setScaleType(scaleType);

        // The view itself is always sized with the big dimensions, whichever image type is set.
        Point imageSize = getBigImageSize();
        WidgetController.setViewSize(viewHolder.mImage, imageSize.x, imageSize.y);

        viewHolder.mCollectImage = (ImageView)view.findViewById(R.id.iv_collectImage);
        viewHolder.mCollectImage.setOnClickListener(new AddFavouriteOnClickListener());

        viewHolder.mPrice = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.mBrief = (TextView) view.findViewById(R.id.tv_brief);
        viewHolder.mDescription = (TextView) view.findViewById(R.id.tv_desc);

        viewHolder.mLayoutOfItem = view.findViewById(R.id.layoutOfItem);
        viewHolder.mLayoutOfItem.setOnClickListener(new BannerOnClickListener());

        TextView moneySymbolTv = (TextView)view.findViewById(R.id.tv_moneySymbol);
        String moneySymbol = Utility.getInstance().getMoneySymbol();
        moneySymbolTv.setText(moneySymbol);

        // The currency-type label stays visible only when the currency is CNY; for any other
        // currency it is removed from the layout.
        if(!"CNY".equals(CurrencyTypeHelper.getInstance().getCurrencyType())) {
            TextView moneyTypeTv = (TextView)view.findViewById(R.id.tv_moneyTypeDesc);
            moneyTypeTv.setVisibility(View.GONE);
        }

        // The holder is kept as the view's tag so updateData can reach the child views without
        // looking them up again.
        view.setTag(viewHolder);
        return view;
    }
    /**
     * Returns the same listener instance on every call, so all collect requests from this helper
     * report to one object.
     */
    private ProductItemCollectEventListener getCollectEventListener() {
        if(mCollectedEventListener == null) {
            mCollectedEventListener = new ProductItemCollectEventListener();
        }
        return mCollectedEventListener;
    }

    @Override
    public void updateData(View view,ItemViewTypeHelperManager.ItemViewData itemData,int index)
    {
        // Assumes the view came from createItemView, since the tag must be a ViewHolder.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        VarietyHomeHeadItemViewTypeHelper.BannerImage data = (VarietyHomeHeadItemViewTypeHelper.BannerImage)itemData;
        // The bound item is stored on the clickable layout so BannerOnClickListener can read it on
        // tap.
        viewHolder.mLayoutOfItem.setTag(data);

        viewHolder.mPrice.setText(data.mPrice2.mAmountText);
        viewHolder.mBrief.setText(data.mBrief);
        viewHolder.mDescription.setText(data.mSubDesc);

        // The same item is stored on the collect icon, where AddFavouriteOnClickListener reads it
        // to decide between collect and un-collect.
        viewHolder.mCollectImage.setTag(data);
        int resId = data.mIsCollected ? R.drawable.collection_1 : R.drawable.collection;
        viewHolder.mCollectImage.setImageResource(resId);

        // Only the load size depends on the image type. For a 720-pixel-wide window, small loads
        // at 479x479 and big at 720x479.
        Point size = (mImageType == IMAGE_TYPE_SMALL) ? getSmallImageSize() : getBigImageSize();
        String imageUrl = data.mImageUrl;
        ImageLoaderUtils.loadImage(viewHolder.mImage, imageUrl, R.color.default_image_color, size);
    }
    private class ViewHolder
    {
        public ImageView mImage;
        public ImageView mCollectImage;
        public TextView mPrice;
        public View mLayoutOfItem;
        public TextView mBrief;
        public TextView mDescription;
    }
    /**
     * Static so other helpers can reuse it, as the promotion helper does. A tag that is still null
     * is ignored.
     */
    public static class BannerOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            VarietyHomeHeadItemViewTypeHelper.BannerImage data = (VarietyHomeHeadItemViewTypeHelper.BannerImage)v.getTag();
            if(data != null) {
                String title = data.mSlogan;
                // Passes the item's type and link to the jump handler with -1 as the fixed
                // argument and the slogan as the page title. It then reports a click event that
                // names the floor the item sits on.
                JumpUtil.onJumpHandler(v.getContext(), data.mType, data.mLink, -1, title);

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click","大图首页-BANNER");
                reportData.appendParam("FLOOR","第"+data.mFloor+"楼");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * The superclass constructor takes a fixed statistics label, and super.onClick runs first so
     * its own click handling happens before the request.
     */
    public class AddFavouriteOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
        public AddFavouriteOnClickListener() {
            super("大图首页-收藏商品");
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo = (ProductItemBaseViewTypeHelper.ProductInfoItemData)view.getTag();
            // A missing tag is flagged through the verifier and nothing is sent.
            if(productInfo == null) {
                Debuger.Verifier.getInstance().verify(false);
                return;
            }
            // The scale animation plays only when collecting, not when removing.
            if(!productInfo.mIsCollected) {
                BeautyGroupChoiceCommentItemViewTypeHelper.collectScaleAnimation(view);
            }
            CollectProductRequestHelper collectProductRequestHelper = new CollectProductRequestHelper();
            collectProductRequestHelper.setCollectEventListener(getCollectEventListener());
            // The current flag is passed as isDetect, so a collected item is un-collected and an
            // uncollected one is collected.
            collectProductRequestHelper.postRequest(productInfo, productInfo.mIsCollected);
        }
    }
    public class ProductItemCollectEventListener implements CollectProductRequestHelper.CollectEventListener {

        @Override
        public void onCollect(ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo) {
            productInfo.mIsCollected = true;
            mBaseAdapter.notifyDataSetChanged();
        }

        @Override
        public void onUnCollect(ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo) {
            productInfo.mIsCollected = false;
            mBaseAdapter.notifyDataSetChanged();
        }
    }
    /**
     * A new instance is made per tap. It remembers the product so the response handler knows which
     * item to update.
     */
    public static class CollectProductRequestHelper {
        private ProductItemBaseViewTypeHelper.ProductInfoItemData mProductInfo = null;
        /**
         * Starts as an empty reference, so a response arriving before setCollectEventListener is
         * called triggers no callback.
         */
        private WeakReference<CollectEventListener> mListenerRef = new WeakReference<CollectEventListener>(null);

        public void setCollectEventListener(CollectEventListener listener) {
            mListenerRef = new WeakReference<CollectEventListener>(listener);
        }
        public int postRequest(ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo, boolean isDetect) {
            mProductInfo = productInfo;

            JSONObject params = new JSONObject();
            try {
                // If the id cannot be added, the exception is swallowed and the request is still
                // sent with whatever params hold.
                params.put("productId", productInfo.mProductId);
            } catch (Exception e) {

            }
            // True selects the un-collect endpoint; false selects the collect endpoint. The
            // operation type is passed along so the response knows which callback to fire.
            if(isDetect) {
                PostRequestHelper.postJsonInfo(Request.Method.POST, "my/account/unCollect",
                        new AddFavouriteReaderListener(AddFavouriteReaderListener.FAVOURITE_OPERTION_DELETE), params);
            } else {
                PostRequestHelper.postJsonInfo(Request.Method.POST, "product/collect",
                        new AddFavouriteReaderListener(AddFavouriteReaderListener.FAVOURITE_OPERTION_ADD), params);
            }
            // Always returns 0.
            return 0;
        }
        public class AddFavouriteReaderListener implements Response.Listener<JSONObject> {
            public static final int FAVOURITE_OPERTION_ADD = 0;
            public static final int FAVOURITE_OPERTION_DELETE = 1;

            private int mOperationType = FAVOURITE_OPERTION_ADD;
            public AddFavouriteReaderListener(int operationType) {
                mOperationType = operationType;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    BaseCommDataParser parser = new BaseCommDataParser();
                    // A non-zero parse result counts as failure: the server message is shown as a
                    // toast and the item's flag is left unchanged.
                    int ret = parser.parse(jsonObject);
                    if (ret != 0) {
                        ret = parser.getErrorCode();
                        InformationBox.getInstance().Toast(GlobalInfo.getInstance().getApplicationContext(), parser.getMessage());
                    } else {
                        // Only a successful add sends the business report with the product id,
                        // formatted with Locale.US so the digits stay ASCII.
                        if (mOperationType == FAVOURITE_OPERTION_ADD) {
                            StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
                            reportData.appendParam("act", "/favorite").appendParam("product_id", String.format(Locale.US, "%d", mProductInfo.mProductId));
                            StatisticsDataHelper.getInstance().report(reportData);
                            // The listener may already have been collected by the garbage
                            // collector, so each callback is skipped when the reference is empty.
                            if (mListenerRef.get() != null) {
                                mListenerRef.get().onCollect(mProductInfo);
                            }
                        } else {
                            if (mListenerRef.get() != null) {
                                mListenerRef.get().onUnCollect(mProductInfo);
                            }
                        }
                        //收藏夹需要更新
                        UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().setUpToDate(false);
                        // Runs after either operation succeeds, so the favourites list is reloaded
                        // for both adds and removals.
                        UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().loadData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        public interface CollectEventListener {
            public void onCollect(ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo);
            public void onUnCollect(ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo);
        }
    }
    private Point getBigImageSize() {
        if(mImageSize != null) {
            return mImageSize;
        }
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        int width = size.x;
        // Multiplying before dividing keeps integer precision. For example, 720 * 426 / 640 = 479.
        int height = width * 426/640;
        mImageSize = new Point(width, height);
        return mImageSize;
    }

    private Point getSmallImageSize() {
        if(mImageSmallSize != null) {
            return mImageSmallSize;
        }
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        // The side is the big image's height, giving a square; a 720 width becomes 479x479.
        int width = size.x * 426/640;
        mImageSmallSize = new Point(width, width);
        return mImageSmallSize;
    }
}
