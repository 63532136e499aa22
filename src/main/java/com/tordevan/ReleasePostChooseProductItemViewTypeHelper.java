/*
 * Binds product rows in the post-release product chooser. createItemView stores the looked-up
 * views in a ViewHolder set as the view tag, and updateData fills them from a ProductInfoItemData.
 * The product brief can have search keywords highlighted in red, the price is formatted through
 * Utility, and the row's selected state mirrors the data. The image URL is either taken as given
 * or built from a shared image domain.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.Arrays;
import java.util.List;

public class ReleasePostChooseProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    /**
     * Fixed at construction; the two-argument constructor leaves highlighting off.
     */
    private boolean highLight = false;

	public ReleasePostChooseProductItemViewTypeHelper(Context context, int layoutId) {
		this(context, layoutId, false);
	}

    public ReleasePostChooseProductItemViewTypeHelper(Context context, int layoutId, boolean highLight) {
        super(context, layoutId);
        this.highLight = highLight;
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImage = (ImageView) view.findViewById(R.id.iv_image);
        viewHolder.mBrief = (TextView) view.findViewById(R.id.tv_brief);
        viewHolder.mPrice = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.mLayoutOfItem = (ViewGroup) view.findViewById(R.id.layout_productItem);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        ProductItemBaseViewTypeHelper.ProductInfoItemData dataInfo = (ProductItemBaseViewTypeHelper.ProductInfoItemData) itemData;
        // With highlighting on, the global search keyword is split on commas, and each part is
        // colored red in the brief; for example "red,shoe" marks both "red" and "shoe". An empty
        // keyword falls back to plain text.
        if (highLight) {
            String keyword = ReleasePostFragment.SearchSpannableKeyword.getKeyword();
            if (!TextUtils.isEmpty(keyword)) {
                String[] keys = keyword.split(",");
                List<String> spannableTexts = Arrays.asList(keys);
                if (spannableTexts != null && spannableTexts.size() > 0) {
                    Spannable spannable = ReleasePostFragment.createSpannableText(dataInfo.mBrief, spannableTexts, Color.RED);
                    viewHolder.mBrief.setText(spannable);
                } else {
                    viewHolder.mBrief.setText(dataInfo.mBrief);
                }
            } else {
                viewHolder.mBrief.setText(dataInfo.mBrief);
            }
        } else {
            viewHolder.mBrief.setText(dataInfo.mBrief);
        }

        // The price goes through the shared money formatter rather than being shown raw.
        viewHolder.mPrice.setText(Utility.getInstance().getMoneyFormatText(mContext, dataInfo.mPrice));

        // Some layouts may lack layout_productItem, hence the null check; the selected state is
        // set both ways so a reused row drops the state of its previous product.
        if (viewHolder.mLayoutOfItem != null) {
            if (dataInfo.mIsSelected) {
                viewHolder.mLayoutOfItem.setSelected(true);
            } else {
                viewHolder.mLayoutOfItem.setSelected(false);
            }
        }

        // URLs starting with "http" are used unchanged; any other value is appended to the shared
        // domain plus "/", so domain "img.example.com" and path "p/1.jpg" give
        // "img.example.com/p/1.jpg".
        String image_domain = ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain + "/";
        if(dataInfo.mImageUrl == null || !dataInfo.mImageUrl.startsWith("http")) {
            image_domain += dataInfo.mImageUrl;
        }else {
            image_domain = dataInfo.mImageUrl;
        }
        ImageLoaderUtils.loadImage(viewHolder.mImage, image_domain, R.drawable.default_product_image_small, getImageSize());
    }

    /**
     * Target image size of 150 by 164 dp, converted to pixels on first use and cached for all
     * rows.
     */
    private Point mImageSize = null;
    private Point getImageSize(){
        if (mImageSize == null) {
            int width = GlobalInfo.getInstance().dip2px(150);
            int height = GlobalInfo.getInstance().dip2px(164);
            mImageSize = new Point(width, height);
        }
        return mImageSize;
    }

    class ViewHolder {
        public ImageView mImage;
        public TextView mBrief;
        public TextView mPrice;
        public View mLayoutOfItem;
    }
}
