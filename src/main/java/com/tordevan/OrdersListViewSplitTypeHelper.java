/*
 * Binds one order-list row whose goods are split into several packages, showing the order fields,
 * share and delete controls, and one sub-row per package. createItemView inflates the row once,
 * caches its child views in a ViewHolder stored as the view's tag, and attaches the fixed click
 * listeners. updateData reads that tag back, so it must only get views made by createItemView. It
 * then rebuilds the package sub-rows through updateProductData, which fills each one with
 * updateProductUI.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class OrdersListViewSplitTypeHelper extends
        ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Kept so that updateData can pass it to the static updateProductData for inflating package
     * sub-rows.
     */
    private LayoutInflater inflater;
    public OrdersListViewSplitTypeHelper(Context context, int resId) {
        super(context, resId);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Holds the child views found once in createItemView, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    private class ViewHolder {
        public TextView mOrderNumber;
        public TextView mStatus;
        public TextView mAmount;
        public TextView mCreateTime;
        public TextView mTotalPackage;
        public ViewGroup mLayoutOfOrderInfo;
        public LinearLayout mLayoutProducts;
        public View mDelete;
        public View mShare;
    }

    /**
     * One listener instance is shared by the delete views of every row this helper creates;
     * updateData sets each delete view's tag to its row's order data.
     */
    private OrdersListFragment.DeleteOrderOnClickListener mDeleteOrderOnClickListener
        = new OrdersListFragment.DeleteOrderOnClickListener();

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mOrderNumber = (TextView) view
                .findViewById(R.id.tv_orderNumber);
        viewHolder.mStatus = (TextView) view
                .findViewById(R.id.tv_status);
        viewHolder.mAmount = (TextView) view
                .findViewById(R.id.tv_amount);
        viewHolder.mCreateTime = (TextView) view
                .findViewById(R.id.tv_createTime);
        viewHolder.mTotalPackage = (TextView) view
                .findViewById(R.id.tv_packageCount);
        // updateData casts this tag back to ViewHolder, so it has to be set before the view is
        // handed out.
        view.setTag(viewHolder);

        View childView = view.findViewById(R.id.layout_go_detail);
        childView.setOnClickListener(new OrdersListFragment.GoOrderDetailOnClickListener());
        viewHolder.mLayoutOfOrderInfo = (ViewGroup) childView;

        viewHolder.mLayoutProducts = (LinearLayout) view
                .findViewById(R.id.layout_order_split_products);
        viewHolder.mDelete = view.findViewById(R.id.iv_delete);
        viewHolder.mDelete.setOnClickListener(mDeleteOrderOnClickListener);
        // No listener here: updateData attaches one only when the bound order can be shared.
        viewHolder.mShare = view.findViewById(R.id.btn_share);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The cast assumes every item bound by this helper is an OrderInfoData; any other type
        // throws ClassCastException.
        OrdersListViewTypeHelper.OrderInfoData dataInfo = (OrdersListViewTypeHelper.OrderInfoData) itemData;
        viewHolder.mOrderNumber.setText(dataInfo.mOrderNumber);
        viewHolder.mStatus.setText(dataInfo.mStatusText);
        String text = Utility.getInstance().getMoneyFormatText(
                dataInfo.mAmount);
        viewHolder.mAmount.setText(text);

        // Uses the device's default time zone. Calendar.MONTH counts from zero, hence the +1: a
        // January timestamp gives MONTH 0 and prints as, say, "2023-01-05 09:03:07".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dataInfo.mCreateTime);
        String strCreateTime = String.format("%d-%02d-%02d %02d:%02d:%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        viewHolder.mCreateTime.setText(strCreateTime);

        text = view.getContext().getString(R.string.orders_count_value);
        // The count comes before the localized suffix, so 3 packages and suffix S give "3S".
        text = String.format("%d%s", dataInfo.mTotalPackage, text);
        viewHolder.mTotalPackage.setText(text);

        if(dataInfo.mIsCanShare)
        {
            viewHolder.mShare.setVisibility(View.VISIBLE);
            // A fresh listener is created on every bind. In the GONE branch the old listener stays
            // attached, but the view is hidden.
            viewHolder.mShare.setOnClickListener(new OrdersListViewTypeHelper.OrderListShareClick(view.getContext()));
        }
        else
        {
            viewHolder.mShare.setVisibility(View.GONE);
        }
        // Set in both branches, so the tag always matches the order currently bound to this row.
        viewHolder.mShare.setTag(dataInfo);

        updateProductData(viewHolder.mLayoutProducts, dataInfo.mSplitOrderGroup, inflater);

        viewHolder.mLayoutOfOrderInfo.setTag(dataInfo);

        viewHolder.mDelete.setTag(dataInfo);
        // Delete shows only when the status equals "OS_CANCELED" exactly; a null mStatus would
        // throw here.
        Boolean canDelete = dataInfo.mStatus.compareTo("OS_CANCELED") == 0;
        viewHolder.mDelete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the logistics detail screen in a new activity, passing the given item's mIdInCart
     * under the key "oid".
     */
    private static class GoLogisticsDetailOnClick implements View.OnClickListener{

        private ShoppingcartGridItemViewTypeHelper.ShopcartProductItem item;
        private Context context;

        public GoLogisticsDetailOnClick(ShoppingcartGridItemViewTypeHelper.ShopcartProductItem item, Context context){
            this.item = item;
            this.context = context;
        }
        @Override
        public void onClick(View v) {
            BaseFragment baseFragment = new LogisticsDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("oid", item.mIdInCart);
            baseFragment.setArguments(bundle);
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, baseFragment);
        }
    }

    /**
     * Replaces the container's children with one sub-row per non-empty package, labelled with the
     * package's key number.
     */
    public static void updateProductData(LinearLayout layoutProduct,
        Map<String, List<ShoppingcartGridItemViewTypeHelper.ShopcartProductItem>> dataInfo, LayoutInflater inflater)
    {
        // Rows are recycled, so sub-rows from the previous binding must be cleared first.
        layoutProduct.removeAllViews();
        // packages are keyed "1".."n"
        for (int i = 1; i < dataInfo.size()+1;i++) {

            // Only keys "1" up to the map size are read. A map keyed {"1","3"} has size 2, so "1"
            // and "2" are looked up and "3" is never shown.
            List<ShoppingcartGridItemViewTypeHelper.ShopcartProductItem> ls = dataInfo.get(""+i);
            if(ls == null || ls.size() == 0)
                continue;

            View rootView = inflater.inflate(R.layout.order_split_product_info_item, null);
            TextView packageNo = (TextView) rootView.findViewById(R.id.tv_order_split_package_no);
            // Fills the package number i into the localized label template.
            packageNo.setText(String.format(inflater.getContext().getString(R.string.logistics_detail_package),i));
            TextView packageStatus = (TextView) rootView.findViewById(R.id.tv_order_split_package_status);
            // A package's status comes from its first item; if that status is empty, the label
            // keeps the layout's own text.
            if(!TextUtils.isEmpty(ls.get(0).mOrderStatus))
                packageStatus.setText(ls.get(0).mOrderStatus);

            layoutProduct.addView(rootView);
            // Clicking a package opens logistics details for its first item.
            rootView.setOnClickListener(new GoLogisticsDetailOnClick(ls.get(0), inflater.getContext()));
            updateProductUI(ls,rootView);
        }
    }

    /**
     * The two thumbnail slots; the skip in the loop keeps the index at 0 or 1.
     */
    private static final int[] IdOfImageView = new int[] { R.id.iv_productImage1,
        R.id.iv_productImage2 };

    public static void updateProductUI(List<ShoppingcartGridItemViewTypeHelper.ShopcartProductItem> productInfoList, View rootView) {

        // Adds up mNumber over all items, including those past the second that get no thumbnail.
        int count = 0;
        if (productInfoList.size() > 0){
            View layoutProductInfo = rootView.findViewById(R.id.layout_productInfo);
            layoutProductInfo.setVisibility(View.VISIBLE);
        }
        ImageView viewOfImage = null;
        for (int i = 0; i < productInfoList.size(); i++) {
            ShoppingcartGridItemViewTypeHelper.ShopcartProductItem product = productInfoList.get(i);
            count = count + product.mNumber;
            // only the first two products get an image
            if (i > 1)
                continue;

            viewOfImage = (ImageView) rootView.findViewById(IdOfImageView[i]);
            viewOfImage.setVisibility(View.VISIBLE);
            String imageUrl = product.mImageUrl;
            // A URL not starting with "http" is treated as relative: "img/a.jpg" becomes
            // mImageDomain + "/img/a.jpg". A null URL is passed on as null.
            if (imageUrl != null && !imageUrl.startsWith("http"))
                imageUrl = ShoppingcartGridItemViewTypeHelper.ShopcartProductItem.mImageDomain + "/"
                        + product.mImageUrl;
            // The default product drawable is the placeholder, and Point(55,50) is passed as the
            // target size.
            ImageLoaderUtils.loadImage(viewOfImage, imageUrl,
                    R.drawable.default_product_image_small,new Point(55,50),true);

        }
        // The "more" marker appears only with three or more items; INVISIBLE still keeps its space
        // in the layout.
        int visibility = productInfoList.size()>2?
                        View.VISIBLE: View.INVISIBLE;
        View view = rootView.findViewById(R.id.iv_more);
        view.setVisibility(visibility);

        String text = rootView.getContext().getString(R.string.orders_filling_total_package);
        // Quantities 2, 1 and 3 give a count of 6, which is formatted into the total template.
        text = String.format(text, count);
        TextView totalPackage = (TextView) rootView
                .findViewById(R.id.tv_totalPackage);
        totalPackage.setText(text);
    }

}
