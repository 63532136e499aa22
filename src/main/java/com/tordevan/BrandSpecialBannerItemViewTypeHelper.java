/*
 * Binds brand-special product cells. Each cell has a full-width banner image at a 2:1 ratio, a
 * brief, a formatted price, extra price layouts, a bought count and start and end times. Views are
 * cached in a ViewHolder. One click listener is shared by all cells, and each cell's item layout
 * is tagged with its current product. The helper also owns a countdown task that updates the time
 * views of each cell and of every child in the cell's nested grid. That task finds the outer grid
 * through the fragment held in BrandSpecialDataCache. A small TimeHelper adapter exposes the start
 * and end times of a CouponOfBrandData.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class BrandSpecialBannerItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	//listener
    private ProductListFragment.GoProductDetailClickListener mGoProductDetailListener = new ProductListFragment.GoProductDetailClickListener();

    //image size and countdown task
    private Point mImageSize = null;
    /**
     * Created once per helper and handed out through getCountDownTask, so all cells of this helper
     * share it.
     */
    private VarietyHomeBrandItemViewTypeHelper.CountDownTask mCountDownTask = new BrandSpecialCountDownTask(400);

    //constructor
    public BrandSpecialBannerItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    //public methods
    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImage = (ImageView)view.findViewById(R.id.iv_image);
        Point point = getImageSize();
        // Both the image and its container get the computed size, so the container always matches
        // the 2:1 image.
        WidgetController.setViewSize(viewHolder.mImage, point.x, point.y);//640*320
        View imageLayout = view.findViewById(R.id.iv_layoutImage);
        WidgetController.setViewSize(imageLayout, point.x, point.y);
        viewHolder.mBrief = (TextView)view.findViewById(R.id.tv_brief);
        viewHolder.mPrice = (TextView)view.findViewById(R.id.tv_price);
        viewHolder.mLayoutOfVMeiPrice = (ViewGroup)view.findViewById(R.id.layout_vmeiPrice);
        viewHolder.mLayoutOfDesignatedShopPrice = (ViewGroup)view.findViewById(R.id.layout_designatedShopPrice);
        viewHolder.mBougtPopulation = (TextView)view.findViewById(R.id.tv_boughPopulation);
        viewHolder.mTime = (TextView)view.findViewById(R.id.tv_time);
        viewHolder.mLayoutOfTime = (ViewGroup)view.findViewById(R.id.layout_couponTime);
        viewHolder.mLayoutOfItem = (ViewGroup)view.findViewById(R.id.layout_brandItem);

        //listener
        mGoProductDetailListener.setReportValue("品牌团-跳转到商品详情");
        viewHolder.mLayoutOfItem.setOnClickListener(mGoProductDetailListener);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int pos) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        VarietyHomeProductItemViewTypeHelper.CategoryProductInfo info = (VarietyHomeProductItemViewTypeHelper.CategoryProductInfo)data;
        // Tagging the item layout with the current info ties the shared listener's view to the
        // product bound last, even on recycled cells.
        viewHolder.mLayoutOfItem.setTag(info);

        //update brief
        viewHolder.mBrief.setText(info.mBrief);
        //update price
        String priceString = Utility.getInstance().getMoneyFormatText(mContext, info.mPrice);
        viewHolder.mPrice.setText(priceString);

        //update extra price info
        BaseFragment fragment = BrandSpecialDataCache.getInstance().getFragment();
        // A new updater is made on every bind, given this adapter and the fragment currently
        // registered in BrandSpecialDataCache.
        ProductListItemViewTypeHelper.ProductPriceInfoUpdater priceUpdater = new ProductListItemViewTypeHelper.ProductPriceInfoUpdater(mBaseAdapter, fragment, false);
        priceUpdater.updateProductExtraPriceInfo(mContext, viewHolder.mLayoutOfVMeiPrice, viewHolder.mLayoutOfDesignatedShopPrice, info);

        //update bough population
        String boughtPopulation = mContext.getString(R.string.brand_special_population);
        // The count fills the placeholder in the brand_special_population string resource.
        boughtPopulation = String.format(boughtPopulation, info.mBoughtPopulation);
        viewHolder.mBougtPopulation.setText(boughtPopulation);

        //update time
        VarietyHomeBrandItemViewTypeHelper.updateTime(mContext, viewHolder.mTime, info.mStartTime, info.mEndTime, viewHolder.mLayoutOfTime, true);
        // Both calls write to the same time view, and this one runs last, so whatever it sets is
        // what remains shown.
        VarietyHomeProductItemViewTypeHelper.updateTimeHelper(viewHolder.mTime, info);

        //update image
        String url = VarietyHomeProductItemViewTypeHelper.CategoryProductInfo.mImageDomain + "/" + info.mImageUrl;
        ImageLoaderUtils.loadImage(viewHolder.mImage,
        		                   url,
        		                   R.drawable.default_product_image_middle,
        		                   getImageSize());
    }

    // private methods
    private Point getImageSize() {
        // Computed once and cached. The width is the window width minus 20 dp, and the height is
        // half that width. On a 1080 px window where dip2px(20) gives 60, this yields 1020 by 510.
        if (mImageSize != null) {
            return mImageSize;
        } else {
            Point point = GlobalInfo.getInstance().loadDeviceWindowSize();
            int margin = GlobalInfo.getInstance().dip2px(20);
            int width = point.x - margin;
            int height = width * 320 / 640;
            mImageSize = new Point(width, height);
            return mImageSize;
        }
    }

    public VarietyHomeBrandItemViewTypeHelper.CountDownTask getCountDownTask() {
        return mCountDownTask;
    }

    /**
     * setData must be called before getStartTime or getEndTime, which read mItemData without a
     * null check; updateTime does nothing.
     */
    public static class CategoryProductDataTimeHelper implements VarietyHomeBrandItemViewTypeHelper.TimeHelper {

    	private VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData mItemData = null;

    	//public methods
    	public void setData(VarietyHomeBrandItemViewTypeHelper.CouponOfBrandData data) {
    		mItemData = data;
    	}

		@Override
		public void updateTime(View gridItemView, TextView textTime,
				ViewGroup layoutEndTime) {
		}

		@Override
		public long getStartTime() {
			return mItemData.mStartTime;
		}

		@Override
		public long getEndTime() {
			return mItemData.mEndTime;
		}
    }

	// inner class
	private static class ViewHolder {
	    public ImageView mImage;
	    public TextView mBrief;
	    public TextView mTime;
	    public ViewGroup mLayoutOfTime;
	    public ViewGroup mLayoutOfItem;
	    public TextView mPrice;
	    public ViewGroup mLayoutOfVMeiPrice;
	    public ViewGroup mLayoutOfDesignatedShopPrice;
	    public TextView mBougtPopulation;
	}

	//count down task
	public static class BrandSpecialCountDownTask extends VarietyHomeBrandItemViewTypeHelper.CountDownTask {
		public BrandSpecialCountDownTask(int divideFactor) {
			super(divideFactor);
		}

		/**
		 * The cell's own time views are updated first, then those of each child view the nested
		 * gv_content grid currently holds; a cell without that grid gets only the first update.
		 */
		@Override
		protected void updateSubTimeView(View gridItemView) {
			super.updateSubTimeView(gridItemView);

			//process sub item view
			GridView gridView = (GridView)gridItemView.findViewById(R.id.gv_content);
			if (gridView != null) {
				for (int m = 0; m < gridView.getChildCount(); m++) {
					View itemView = gridView.getChildAt(m);
					super.updateSubTimeView(itemView);
				}
			}
		}

		/**
		 * Returns null when no BrandSpecialFragment is registered in the cache.
		 */
		@Override
		protected GridView getGridView() {
            BrandSpecialFragment fragment = (BrandSpecialFragment)BrandSpecialDataCache.getInstance().getFragment();
            return (fragment == null) ? null : fragment.getGridView();
		}
	}
}
