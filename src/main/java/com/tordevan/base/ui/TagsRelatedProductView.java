/*
 * Shows a horizontal row of products related to a search tag, with a "more" entry that opens the
 * full product list for that tag. `updateData` records the tag name and installs a new adapter
 * over the given list. The adapter binds each item's image, brief and whole-unit price, and opens
 * the product's detail page on tap. A spacing decoration puts a fixed gap before every item and
 * after the last.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.ProductItemBaseViewTypeHelper.ProductInfoItemData;
import com.tordevan.R;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;

import java.util.List;

public class TagsRelatedProductView extends FrameLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Set only by `updateData`, so a tap on "more" before any update passes null as the tag name.
     */
    private String mSearchTagName;
    private RecyclerView mProductsRecyclerView;

    public TagsRelatedProductView(Context context) {
        super(context);
        initView(context);
    }

    public TagsRelatedProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_tags_related_product, this);
        View moreProductView = findViewById(R.id.layout_more_product);
        moreProductView.setOnClickListener(this);

        mProductsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_products);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mProductsRecyclerView.setLayoutManager(layoutManager);
        mProductsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The 10dp gap is converted to pixels once here and reused for every item offset.
        mProductsRecyclerView.addItemDecoration(new SpaceItemDecoration(GlobalInfo.getInstance().dip2px(10)));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.layout_more_product:
                UIHelper.goToProductList(mContext, mSearchTagName, null, null, 1);
                break;
        }
    }

    /**
     * Builds a fresh adapter on every call instead of refreshing the old one; the list must not be
     * null, because `getItemCount` calls `size()` on it.
     */
    public void updateData(String searchTagName, List<ProductInfoItemData> productInfoItemDatas){
        mSearchTagName = searchTagName;
        RelatedProductsAdapter adapter = new RelatedProductsAdapter(mContext, productInfoItemDatas);
        mProductsRecyclerView.setAdapter(adapter);
    }

    private class RelatedProductsAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private List<ProductInfoItemData> mProductInfoItemDatas;
        /**
         * Created lazily by `getImageSize` and then shared by every bind of this adapter.
         */
        private Point imageSize;

        public RelatedProductsAdapter(Context context, List<ProductInfoItemData> productInfoItemDatas){
            mContext = context;
            mProductInfoItemDatas = productInfoItemDatas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ProductHolder(LayoutInflater.from(mContext).inflate(R.layout.view_tags_related_product_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ProductHolder productHolder = (ProductHolder) viewHolder;
            final ProductInfoItemData productInfoItemData = mProductInfoItemDatas.get(position);
            ImageLoaderUtils.loadImage(productHolder.productImage, productInfoItemData.mImageUrl, R.drawable.default_product_image_small, getImageSize());
            productHolder.productName.setText(productInfoItemData.mBrief);
            String symbol = mContext.getString(R.string.money_symbol);
            // `%d` needs an integral value, so the division by 100 truncates; e.g. an `mPrice` of
            // 1999 shows as the money symbol followed by 19.
            String price = String.format("%s%d", symbol, productInfoItemData.mPrice/100);
            productHolder.productPrice.setText(price);
            // A new listener on every bind means a recycled holder opens the product now bound to
            // it, not the one it first showed.
            productHolder.relatedProductLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.goToProductDetail(mContext, String.valueOf(productInfoItemData.mProductId));
                }
            });
        }

        /**
         * Returns an 85dp square, computed once and then reused.
         */
        private Point getImageSize(){
            if(imageSize==null){
                int width = GlobalInfo.getInstance().dip2px(85);
                imageSize = new Point(width, width);
            }
            return imageSize;
        }

        @Override
        public int getItemCount() {
            return mProductInfoItemDatas.size();
        }

        private class ProductHolder extends RecyclerView.ViewHolder{
            private LinearLayout relatedProductLayout;
            private ImageView productImage;
            private TextView productName;
            private TextView productPrice;

            public ProductHolder(View itemView) {
                super(itemView);
                relatedProductLayout = (LinearLayout) itemView.findViewById(R.id.layout_related_product);
                productImage = (ImageView) itemView.findViewById(R.id.image_product);
                productName = (TextView) itemView.findViewById(R.id.text_product_name);
                productPrice = (TextView) itemView.findViewById(R.id.text_product_price);
            }
        }
    }

    /**
     * Gives every item a left gap and the last item also a right gap, so n items get n+1 gaps of
     * equal width.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space){
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The left gap separates each item from the one before it, and the first item from the
            // start edge.
            outRect.left = space;
            // Add right margin only for the last item
            if(parent.getChildPosition(view)==state.getItemCount()-1){
                outRect.right = space;
            }
        }
    }


}
