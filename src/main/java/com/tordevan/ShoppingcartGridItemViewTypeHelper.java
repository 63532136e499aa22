/*
 * Renders shopping-cart product rows and sends the user's changes on them to the server.
 * createItemView looks up each child view once, keeps them in a ViewHolder stored as the row's
 * tag, and attaches the listeners. updateData fills the texts, selection icon, promotion line,
 * purchase-limit line and image, and tags each clickable view with the row's ShopcartProductItem;
 * the listeners read that tag when clicked. The selection toggle, quantity change and delete
 * confirmations post JSON to cart endpoints, each with a PickResponseListener that refreshes the
 * footer count and reloads the cart. The file also holds the cart item data class and data classes
 * for return orders and their after-sale history.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.List;

import org.json.JSONObject;

public class ShoppingcartGridItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
    public ShoppingcartGridItemViewTypeHelper(Context context, int layoutRes)
    {
        super(context, layoutRes);
    }

    @Override
    public View createItemView() {
        // The base helper supplies the root view; every child is found here once and cached, so
        // updateData only has to read the holder back from the tag.
        View itemRootView = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mImage = (ImageView)itemRootView.findViewById(R.id.iv_image);
        viewHolder.mSelectedStatus = (ImageView)itemRootView.findViewById(R.id.iv_selectedImage);
        viewHolder.mImageLayout = itemRootView.findViewById(R.id.layoutOfImage);
        // The image area is optional in the layout, so the selection toggle is only wired when
        // that view exists; rows without it cannot be selected by tapping.
        if(viewHolder.mImageLayout != null)
            viewHolder.mImageLayout.setOnClickListener(new SelectProductOnClickListener());

        viewHolder.mBrief = (TextView)itemRootView.findViewById(R.id.tv_brief);
        viewHolder.mProperty = (TextView)itemRootView.findViewById(R.id.tv_properties);
        viewHolder.mPrice = (TextView)itemRootView.findViewById(R.id.tv_price);
        viewHolder.mOriginPrice = (TextView)itemRootView.findViewById(R.id.tv_originPrice);
        // The strikethrough is set once at creation because the same TextView is reused for every
        // item bound to this row.
        GlobalInfo.getInstance().setTextStrikethru(viewHolder.mOriginPrice);

        // 商品组件，加就、减号，用于控制商品金额的变更
        viewHolder.mNumber = (NumberControl)itemRootView.findViewById(R.id.layout_numberControl);
        // The number listener finds its item through the NumberControl's tag, which updateData
        // sets, so it only works after the row has been bound.
        viewHolder.mNumber.setListener(new ProductItemNumberChangeListener());
        viewHolder.mNumber.setType(1);

        viewHolder.mLayoutOfGoProduct = itemRootView.findViewById(R.id.layout_goProduct);
        // The same area takes a long press, which asks to delete the item, and a tap, which opens
        // product detail; the long-press handler returns true, so a long press does not also open
        // the detail.
        viewHolder.mLayoutOfGoProduct.setOnLongClickListener(new ProductItemOnClickListener());
        viewHolder.mLayoutOfGoProduct.setOnClickListener(new MyProductDetailOnClickListener());

        viewHolder.mPromotionText = (TextView)itemRootView.findViewById(R.id.tv_promotionText);
        viewHolder.mDelete = (ImageView)itemRootView.findViewById(R.id.delete);
        // The delete icon opens the same confirmation as the long press, but its confirm step also
        // reports a statistics event.
        viewHolder.mDelete.setOnClickListener(new ProductDeleteOnClickListener());
        viewHolder.mSku_limit = (TextView)itemRootView.findViewById(R.id.sku_limit);
        // updateData casts this tag back to ViewHolder, so it can only bind rows created by this
        // method.
        itemRootView.setTag(viewHolder);
        return itemRootView;
    }

    /**
     * Gives every row the same target size, 79 by 108 dp converted to pixels; it is computed on
     * the first call and then returned from mSuitableImageSize.
     */
    private Point getSuitableImageSize(ShopcartProductItem dataInfo)
    {
        Point result = null;
        if(mSuitableImageSize != null)
            result = mSuitableImageSize;
        else
        {
            GlobalInfo globalInfo = GlobalInfo.getInstance();
            globalInfo.loadDeviceWindowSize();
            int width = globalInfo.dip2px(79);
            int height = globalInfo.dip2px(108);
            mSuitableImageSize = new Point(width,height);
            result = mSuitableImageSize;
        }
        return result;
    }

    /**
     * Null until the first getSuitableImageSize call, then reused for all later rows.
     */
    private Point mSuitableImageSize = null;

    @Override
    public void updateData(View itemRootView, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // The row is recycled across items, so every field below is overwritten on each call, and
        // hidden sections are explicitly set to GONE.
        ViewHolder viewHolder = (ViewHolder) itemRootView.getTag();
        ShopcartProductItem dataInfo = (ShopcartProductItem)itemData;
        viewHolder.mBrief.setText(dataInfo.mBrief);
        viewHolder.mProperty.setText(dataInfo.mProperties);
        viewHolder.mPrice.setText(Utility.getInstance().getMoneyFormatText(mContext,dataInfo.mPrice));
        viewHolder.mOriginPrice.setText(Utility.getInstance().getMoneyFormatText(mContext,dataInfo.mOriginPrice));
        viewHolder.mNumber.setNumber(dataInfo.mNumber);
        // 购物车商品促销活动
        View promotion = itemRootView.findViewById(R.id.layout_promotionActivities);
        // Promotion entries are joined with a space after each one, e.g. ["A", "B"] becomes "A B
        // "; a null or empty list hides the whole promotion block.
        if(dataInfo.mPromotionTextList != null && dataInfo.mPromotionTextList.size() !=0)
        {
            String text = "";
            for(int i = 0;i<dataInfo.mPromotionTextList.size();i++)
            {
                text += dataInfo.mPromotionTextList.get(i) + " ";
            }
            viewHolder.mPromotionText.setText(text);
            promotion.setVisibility(View.VISIBLE);
        }
        else
            promotion.setVisibility(View.GONE);
        // When the item is limited, the string resource is formatted with mStorageNums to show the
        // stock cap; otherwise the line is hidden so a recycled row does not keep a previous
        // item's limit.
        if(dataInfo.isSkuLimit)
        {
            viewHolder.mSku_limit.setVisibility(View.VISIBLE);
            viewHolder.mSku_limit.setText(String.format(GlobalInfo.getInstance().getApplicationContext().getString(R.string.shoppingcart_sku_limit),dataInfo.mStorageNums));
        }
        else
            viewHolder.mSku_limit.setVisibility(View.GONE);

        // 商品是否被选中了
        int imageRes = dataInfo.mIsSelected ? R.drawable.yuan_xuanze_3x : R.drawable.yuan_weixuan_3x;
        // mIsSelected picks between the selected and unselected circle drawables.
        viewHolder.mSelectedStatus.setImageResource(imageRes);

        // 商品详情
        viewHolder.mLayoutOfGoProduct.setTag(dataInfo);
        // 商品是否选中
        if(viewHolder.mImageLayout != null)
            viewHolder.mImageLayout.setTag(dataInfo);
        // 数量
        viewHolder.mNumber.setTag(dataInfo);
        // 删除
        viewHolder.mDelete.setTag(dataInfo);
        // The item is written into each clickable view's tag on every bind, so a click acts on the
        // item the row shows now, not the one it was created for.
        Point  imageSize = getSuitableImageSize(dataInfo);
        // The full image address is the shared static domain, a slash, then the item's relative
        // path, e.g. domain "img" and path "a.jpg" give "img/a.jpg".
        String resPath = ShopcartProductItem.mImageDomain + "/" + dataInfo.mImageUrl;

        ProductItemBaseViewTypeHelper.loadImage(mBaseAdapter,viewHolder.mImage, resPath, imageSize);
    }

    private class ViewHolder
    {
        public ImageView mImage;
        public ImageView mSelectedStatus;

        public TextView mBrief; // 描述
        public TextView mProperty; // 属性,符合计算
        public TextView mPrice;     // 价格
        public TextView mOriginPrice;   // 定价
        public NumberControl mNumber;   // 数量
        public View mLayoutOfGoProduct; // 点击会转入商品详情
        public ImageView mDelete;
        public View mImageLayout;
        public TextView mPromotionText; // 促销文本
        public TextView mSku_limit;     // 限购文本

    }

    /**
     * Opens product detail for the ProductInfoItemData in the clicked view's tag; a product type
     * equal to "EXCHANGE" goes to the bonus-points detail page with only the id, any other type
     * goes to the regular detail page with the id, live-show flag and full image address. A view
     * with no tag does nothing.
     */
    public static class GoProductDetailOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            ProductItemBaseViewTypeHelper.ProductInfoItemData tag = (ProductItemBaseViewTypeHelper.ProductInfoItemData)v.getTag();
            if(tag != null)
            {
                // 若是积分兑换，跳转到积分兑换的商品详情，否则跳转到常规的商品详情
                if("EXCHANGE".compareTo(tag.mProductType) == 0)
                    BonusPointsMallFragment.gotoProductDetailOfBonusPointsFrament(v.getContext(),tag.mProductId);
                else
                    CommentDetailProductItemViewTypeHelper.gotoProductDetailFragment(v.getContext(),tag.mProductId,tag.mIsLiveShow,
                    ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain + "/" + tag.mImageUrl);
            }
        }
    }

    /**
     * Runs the parent navigation first, then reports a "ProductDetail" click event with the cart
     * as its source, only for items that are not live shows.
     */
    private class MyProductDetailOnClickListener extends GoProductDetailOnClickListener
    {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            ProductItemBaseViewTypeHelper.ProductInfoItemData tag = (ProductItemBaseViewTypeHelper.ProductInfoItemData)v.getTag();
            if(tag != null && !tag.mIsLiveShow)
            {
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
                reportData.appendParam("From","购物车商品");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * Cart line item; mIdInCart, which the server requests use as the item's id, comes from a
     * superclass. A new item starts with quantity 1 and selected.
     */
    public static class ShopcartProductItem extends ProductItemBaseViewTypeHelper.ProductInfoItemData
    {
        public  int mNumber = 1;  // 数量

        public String mProperties; // 属性,符合计算
        public boolean mIsSelected = true;

        public List<String> mPromotionTextList;
        /**
         * mCartId and mAmount are static, so one value is shared by every cart item rather than
         * stored per item.
         */
        public static int mCartId = -1;

        public static int mAmount = 0;  // 运费

        public int mPoint = 5;  // 评论得分

        /**
         * Stock cap: shown in the purchase-limit line and used to clamp the quantity sent to the
         * server.
         */
        public int mStorageNums;
        public boolean mIsComment = false;  // 商品是否需要评论
        public String mOrderStatus;
        public int mPackageNo;
        public boolean isSkuLimit = false;
    }

    /**
     * Sends the requested quantity to cart/item/updateBuyNum but does not change mNumber itself;
     * the shown count only changes when PickResponseListener reloads the cart.
     */
    public class ProductItemNumberChangeListener implements NumberControl.OnNumberChangeListener
    {
        // 当数量发生改变时
        @Override
        public int onChanging(NumberControl container, int nextNumber) {
            ShopcartProductItem productInfo = (ShopcartProductItem)container.getTag();
            if(productInfo != null)
            {
                Debuger.printfLog(String.format(">>> change the number to %d",nextNumber));
                // A next number below 1 sends nothing.
                if(nextNumber >= 1)
                {
                    // 发送请求，请求变更此商品的数目
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",productInfo.mIdInCart);
                        // When the current mNumber is above mStorageNums the stock value is sent
                        // instead of nextNumber, e.g. number 5 and stock 3 send 3; number 2 and
                        // next 3 send 3.
                        jsonObject.put("buyNum",productInfo.mNumber>productInfo.mStorageNums ? productInfo.mStorageNums : nextNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    PostRequestHelper.postJsonInfo(
                            Request.Method.POST,"cart/item/updateBuyNum",new PickResponseListener(container.getContext()),jsonObject);
                }
            }
            return 1;
        }
    }
    /**
     * Shared response handler for the selection, quantity and delete requests. Any exception while
     * handling the response is printed and swallowed.
     */
    public static class PickResponseListener implements Response.Listener<JSONObject>
    {
        private Context mContext = null;
        public PickResponseListener(Context context)
        {
            mContext = context;
        }
        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog(">>> PickResponseListener >>>");
                // The footer cart count is refreshed even when no cart fragment is cached.
                FooterBar.ShopcartProductCountReader.getInstance().load(null);
                ShoppingcartFragment fragment =  (ShoppingcartFragment)ShoppingcartDataCache.getInstance().getFragment();
                if(fragment != null)
                {
                    BaseCommDataParser dataParser = new BaseCommDataParser();
                    // A nonzero parse result is treated as a server error: the loading dialog is
                    // closed and the server's message is shown as a toast.
                    if(dataParser.parse(response) != 0)
                    {
                        dataParser.getErrorCode();
                        InformationBox.getInstance().dismissLoadingDialog();
                        InformationBox.getInstance().Toast(mContext,dataParser.getMessage());
                    }

                    // 重新载入购物车
                    ShoppingcartDataCache.getInstance().forceReload();
                    ShoppingcartDataCache.getInstance().updateUIInfo(fragment.getActivity()); // 显示
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // 用来处理选中商品的。
    public class SelectProductOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            Debuger.printfLog(">>>> SelectProductOnClickListener");
            ShopcartProductItem productInfo = (ShopcartProductItem)v.getTag();
            if(productInfo != null)
            {
                // The flag is flipped before the JSON is built, so the request carries the new
                // value: a selected item sends pick false.
                productInfo.mIsSelected = !productInfo.mIsSelected;
                if(mBaseAdapter != null)mBaseAdapter.notifyDataSetChanged();

                // 请求服务器，对这个商品是否选择了进行变更
                InformationBox.getInstance().showLoadingDialog(mContext);
                JSONObject jsonObject= new JSONObject();
                try {
                    jsonObject.put("itemId",productInfo.mIdInCart);
                    jsonObject.put("pick",productInfo.mIsSelected);
                } catch (Exception e) {
                }
                Debuger.printfLog(">>> SelectProductOnClickListener >>>");
                PostRequestHelper.postJsonInfo(
                        Request.Method.POST,"cart/pick",new PickResponseListener(v.getContext()),jsonObject);

                // 统计数据
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
                reportData.appendParam("EventClick","购物车-单个选中商品");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }
    /**
     * Asks for confirmation before deleting on long press. The item and view are kept in fields
     * because the dialog's confirm listener reads them later; one listener serves a row view, so
     * the fields hold the last item long-pressed there.
     */
    public class ProductItemOnClickListener implements View.OnLongClickListener
    {
        private ShopcartProductItem mProductInfo = null;
        private View mTargetView = null;
        @Override
        public boolean onLongClick(View v) {
            ShopcartProductItem productInfo = (ShopcartProductItem)v.getTag();
            if(productInfo != null)
            {
                mTargetView = v;
                mProductInfo = productInfo;
                OnConfirmBottonListener ConfirmBottonListener = new OnConfirmBottonListener();
                Context context = v.getContext();
                String showText = context.getString(R.string.address_manager_delete_confirm_prompt);
                // The cancel button has no listener, so cancelling only closes the dialog and
                // sends no request.
                new AlertDialog.Builder(context)
                        .setTitle(GlobalInfo.getInstance().getAppName())
                        .setMessage(showText)
                        .setNegativeButton(context.getString(R.string.app_cancel),null)
                        .setPositiveButton(context.getString(R.string.app_ok), ConfirmBottonListener)
                        .show();
            }
            // Returns true, so the long press is consumed and no click follows.
            return true;
        }

        /**
         * As an inner class it reads mProductInfo and mTargetView when the OK button is pressed,
         * then posts the item id to cart/item/deleteById.
         */
        public class OnConfirmBottonListener implements DialogInterface.OnClickListener
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //  向服务器请求删除
                Debuger.printfLog(String.format(">>> delte product: %s",mProductInfo.mBrief));

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id",mProductInfo.mIdInCart);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PostRequestHelper.postJsonInfo(
                        Request.Method.POST,"cart/item/deleteById",new PickResponseListener(mTargetView.getContext()),jsonObject);
            }
        }
    }
    /**
     * Same confirmation flow as the long press, started from the delete icon; its confirm step
     * also reports a cart delete event.
     */
    public class ProductDeleteOnClickListener implements View.OnClickListener
    {
        private ShopcartProductItem mProductInfo = null;
        private View mTargetView = null;
        @Override
        public void onClick(View v) {
            ShopcartProductItem productInfo = (ShopcartProductItem)v.getTag();
                if(productInfo != null)
                {
                    mTargetView = v;
                    mProductInfo = productInfo;
                    OnConfirmBottonListener ConfirmBottonListener = new OnConfirmBottonListener();
                    Context context = v.getContext();
                    String showText = context.getString(R.string.address_manager_delete_confirm_prompt);
                    new AlertDialog.Builder(context)
                            .setTitle(GlobalInfo.getInstance().getAppName())
                            .setMessage(showText)
                            .setNegativeButton(context.getString(R.string.app_cancel),null)
                            .setPositiveButton(context.getString(R.string.app_ok), ConfirmBottonListener)
                            .show();



            }
        }

        /**
         * Reads the stored item and view when OK is pressed, posts the delete, then records the
         * statistics event.
         */
        public class OnConfirmBottonListener implements DialogInterface.OnClickListener
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //  向服务器请求删除
                Debuger.printfLog(String.format(">>> delte product: %s",mProductInfo.mBrief));

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id",mProductInfo.mIdInCart);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PostRequestHelper.postJsonInfo(
                        Request.Method.POST,"cart/item/deleteById",new PickResponseListener(mTargetView.getContext()),jsonObject);
                // 统计数据
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
                reportData.appendParam("EventClick","购物车-删除商品");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * One after-sale history record; the constants are the server's status strings for the return
     * and refund stages.
     */
    public static class BackOrderHistory
    {
        public String mBackOrderNo;
        public static final String AS_ENABLE          = "AS_ENABLE";          //当前订单商品可进行售后操作
        public static final String AS_BACK_APPLY      = "AS_BACK_APPLY";       //退货申请中
        public static final String AS_BACK_APPROVED   = "AS_BACK_APPROVED";        //退货申请同意
        public static final String AS_BACK_REJECTED   = "AS_BACK_REJECTED";        //退货申请拒绝
        public static final String AS_BACKING         = "AS_BACKING";          //退货中
        public static final String AS_BACK_VERIFIED   = "AS_BACK_VERIFIED ";       //已验收退货商品
        public static final String AS_REFUND_APPLY    = "AS_REFUND_APPLY";       //退款申请中
        public static final String AS_REFUND_REJECTED = "AS_REFUND_REJECTED";         //退款申请拒绝
        public static final String AS_REFUNDING       = "AS_REFUNDING";        //退款中
        public static final String AS_REFUNDED        = "AS_REFUNDED";         //退款完成
        public static final String AS_CANCEL          = "AS_CANCEL";           //当前订单商品退款或退货成功，不可进行新的售后操作


        public String mAfterSaleStatus;
        public String mProcessResult;
    }

    /**
     * A return order with its tracking records held in backOrderHistories.
     */
    public static class ProductBackOrder
    {
        public String mBackOrderNo;     // 退货单号
        public String mOrderNo;
        public String mBackType; //退货类型


        public String mBackAddress;
        public List<BackOrderHistory> backOrderHistories; //退货单跟踪，  类似订单
    }
}
