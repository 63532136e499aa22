/*
 * Renders a block of related products: a header with the product count and a horizontal list whose
 * rows are drawn by the nested product row helper. HorizontalListViewHelper owns the list view,
 * its adapter and a type manager that holds a single row type. initGridView must run, as
 * createItemView does, before setListData, because the row type and the adapter are both created
 * there. Each bind replaces the adapter's data with the block's product list.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.UnscrollableListView;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关商品
 */
public class VideoDetailRelatedProductBlockItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public VideoDetailRelatedProductBlockItemViewTypeHelper(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mProductCountText = (TextView) view.findViewById(R.id.tv_related_product_count);
        // The list helper receives this outer helper only so it can borrow its context when it
        // builds the adapter.
        viewHolder.mListViewHelper = new HorizontalListViewHelper(this);
        viewHolder.mListViewHelper.initGridView(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        RelatedProductBlockItemInfo dataInfo = (RelatedProductBlockItemInfo)data;
        // The count comes from the same list that is given to the rows, so an empty list shows a
        // count of 0 and no rows.
        viewHolder.mProductCountText.setText(String.format(mContext.getString(R.string.beauty_group_relevant_product_count), dataInfo.mRelatedProductList.size()));

        viewHolder.mListViewHelper.setListData(dataInfo.mRelatedProductList);
    }

    public static class RelatedProductBlockItemInfo extends ItemViewTypeHelperManager.ItemViewData {
        /**
         * Starts as an empty list, so a block with no products binds without a null check.
         */
        public List<ItemViewTypeHelperManager.ItemViewData> mRelatedProductList = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    }

    private class ViewHolder {
        public TextView mProductCountText;
        public HorizontalListViewHelper mListViewHelper;
    }

    /**
     * Binds one related product row: its description, price and a 68dp square image.
     */
    public static class ProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
        private Point mRelevantProductImageSize;

        public ProductItemViewTypeHelper(Context context, int layoutResourceId) {
            super(context, layoutResourceId);
        }

        @Override
        public View createItemView() {
            View view = super.createItemView();
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mBrief = (TextView) view.findViewById(R.id.tv_relevant_product_desc);
            viewHolder.mImage = (ImageView) view.findViewById(R.id.img_relevant_product);
            viewHolder.mPrice = (TextView) view.findViewById(R.id.tv_relevant_product_price);
            viewHolder.mLayoutOfProduct = view.findViewById(R.id.layout_product);
            // The listener is attached once per created row, while the tag on the same layout is
            // replaced on every bind with the current product.
            viewHolder.mLayoutOfProduct.setOnClickListener(new ShoppingcartGridItemViewTypeHelper.GoProductDetailOnClickListener());
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            BeautyGroupCourseItemViewTypeHelper.VideoProductItem dataInfo = (BeautyGroupCourseItemViewTypeHelper.VideoProductItem) data;
            viewHolder.mBrief.setText(dataInfo.mBrief);
            // The price is divided by 100 and formatted with %d, so the value must be integral and
            // any remainder is dropped; e.g. 12999 shows as the money symbol followed by 129.
            viewHolder.mPrice.setText(String.format(mContext.getString(R.string.money_symbol) + "%d", dataInfo.mPrice/100));
            viewHolder.mLayoutOfProduct.setTag(dataInfo);
            ImageLoaderUtils.loadImage(viewHolder.mImage, dataInfo.mImageUrl, R.color.default_image_color, getRelevantImageSize());
        }

        /**
         * Computed on first use and then reused for every row bound by this helper.
         */
        private Point getRelevantImageSize() {
            if (mRelevantProductImageSize == null) {
                int size = GlobalInfo.getInstance().dip2px(68);
                mRelevantProductImageSize = new Point(size, size);
            }
            return mRelevantProductImageSize;
        }

        private class ViewHolder {
            public View mLayoutOfProduct;
            public ImageView mImage;
            public TextView mBrief;
            public TextView mPrice;
        }
    }

    public static class HorizontalListViewHelper {
        private UnscrollableListView mHorizontalListView = null;
        private VarietyTypeAdapter mGridAdapter = null;
        private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;

        /**
         * 内容ViewType管理类
         */
        private ItemViewTypeHelperManager mTypeHelperManager = null;
        private ItemViewTypeHelperManager.ItemViewTypeHelper mItemViewTypeHelper = null;
        public HorizontalListViewHelper (ItemViewTypeHelperManager.ItemViewTypeHelper itemViewTypeHelper) {
            mItemViewTypeHelper = itemViewTypeHelper;
        }
        /**
         * Built on the first call; the context passed at that point is used for the single row
         * type, and later calls return the same manager.
         */
        private ItemViewTypeHelperManager getItemViewTypeHelperManager(Context context){
            if (mTypeHelperManager == null){
                mTypeHelperManager = new ItemViewTypeHelperManager();
                mViewTypeOfContent = new ProductItemViewTypeHelper(context,R.layout.video_detail_related_product_item);
                mTypeHelperManager.addType(mViewTypeOfContent);
            }
            return mTypeHelperManager;
        }

        /**
         * Expects rootView to contain the related products list view; the adapter starts with an
         * empty list until setListData supplies items.
         */
        private void initGridView(View rootView){
            mHorizontalListView = (UnscrollableListView)rootView.findViewById(R.id.lv_related_products);
            Context context = mItemViewTypeHelper.getContext();
            mGridAdapter = new VarietyTypeAdapter(context,getItemViewTypeHelperManager(context), getGridData());
            mHorizontalListView.setAdapter(mGridAdapter);
        }

        private List<ItemViewTypeHelperManager.ItemViewData> getGridData(){
            List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
            return data;
        }

        public void setListData(List<ItemViewTypeHelperManager.ItemViewData> itemList){
            // Each item is pointed at the product row type, overwriting any type it carried,
            // before the list goes to the adapter; this must follow initGridView, because both the
            // row type and the adapter are created there.
            for (int i=0;i<itemList.size();i++) {
                itemList.get(i).mItemViewTypeHelper = mViewTypeOfContent;
            }
            // The adapter is notified right away so the rows redraw for the new list.
            mGridAdapter.setListData(itemList);
            mGridAdapter.notifyDataSetChanged();
        }
    }
}
