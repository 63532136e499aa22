/*
 * Builds and fills the grid cell for one favourite product. createItemView inflates the cell
 * through the base class, caches its child views in a ViewHolder stored as the cell's tag, and
 * attaches listeners once per cell. updateData binds a ProductInfoItemData to a possibly recycled
 * cell. It also stores that data as the tag of the item layout and the selection icon, so the
 * click, long-click and selection listeners can read it back. The selection listener flips
 * mIsSelected, adds the product to or removes it from the shared
 * PickProductContentFragment.SelectedProduct holder, and redraws through mBaseAdapter.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class FavouriteViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	private DataCache mDataCache = null;
/**
 * One listener instance is shared by every cell; it tells items apart by the tag of the clicked
 * view.
 */
private SelectedStatusOnClickListener mSelectedStatusListener = new SelectedStatusOnClickListener();
	public FavouriteViewTypeHelper(Context context, int layoutId,DataCache dataCache) {
		super(context, layoutId);
	
		mDataCache = dataCache;
	}

	@Override
	public View createItemView() {
		View favouriteView = super.createItemView();

		// Keeping the holder as the view's tag lets updateData skip findViewById each time a cell
		// is rebound.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mImage = (ImageView) favouriteView.findViewById(R.id.iv_image);	
		viewHolder.mBrief = (TextView) favouriteView.findViewById(R.id.tv_brief);		
		viewHolder.mPrice = (TextView) favouriteView.findViewById(R.id.tv_price);
		viewHolder.mPopularity = (TextView) favouriteView.findViewById(R.id.tv_popularity);
		viewHolder.mLayoutItem = (View) favouriteView.findViewById(R.id.layout_item);		
		viewHolder.mLayoutItem.setOnLongClickListener(
				          new MyFavouriteProductFragment.FavouriteItemOnLongClickListener());
		viewHolder.mLayoutItem.setOnClickListener(new MyGoProductDetailClickListener());
		
		viewHolder.mSelectedStatus =  (ImageView) favouriteView.findViewById(R.id.iv_selectedStatus);
		 
		 // The selection icon and remove button may be absent from the layout; the null checks let
		 // one helper serve layouts without them.
		 if (viewHolder.mSelectedStatus != null) {
			 viewHolder.mSelectedStatus.setOnClickListener(mSelectedStatusListener);
		 }
		 
		 viewHolder.mRemoveButton = (ImageView) favouriteView.findViewById(R.id.iv_delete);
		 if ( viewHolder.mRemoveButton != null) {
			 // The remove button stays hidden; deletion goes through the long press instead.
			 viewHolder.mRemoveButton.setVisibility(View.GONE);
		 }

		favouriteView.setTag(viewHolder);

		return favouriteView;
	}
	@Override
	public void updateData(View favouriteView, ItemViewTypeHelperManager.ItemViewData itemData,
			int position) {
		// Assumes the view came from createItemView, so its tag is a ViewHolder.
		ViewHolder viewHolder = (ViewHolder) favouriteView.getTag();
		
		ProductItemBaseViewTypeHelper.ProductInfoItemData dataInfo         
		                        = (ProductItemBaseViewTypeHelper.ProductInfoItemData) itemData;

        viewHolder.mBrief.setText(dataInfo.mBrief);
        
        String strPrice = Utility.getInstance().getMoneyFormatText(mContext,dataInfo.mPrice);        
        viewHolder.mPrice.setText(strPrice);
        
        if (viewHolder.mPopularity != null) {
        	viewHolder.mPopularity.setText(String.format("%d", dataInfo.mPopularity));
        }
		
        ProductItemBaseViewTypeHelper.loadImage(
	              mBaseAdapter,
	              viewHolder.mImage,
	              getImageUrl(dataInfo),
	              new Point(76,70));
       
        // This tag is what the long-click and detail-click listeners read to find the product.
        viewHolder.mLayoutItem.setTag(dataInfo);

        if (viewHolder.mSelectedStatus != null) {
        	// The icon mirrors mIsSelected and is redrawn after every toggle.
        	int statusImageId = dataInfo.mIsSelected ? R.drawable.gwc_gou4 : R.drawable.gwc_gou2;
        	viewHolder.mSelectedStatus.setImageResource(statusImageId);
        	viewHolder.mSelectedStatus.setTag(dataInfo);
        }
        
	}	
	/**
	 * A URL containing "http" anywhere is used unchanged, and a null URL gives "". Otherwise the
	 * shared image domain is prefixed with a slash; for example, path "p/1.jpg" with domain D
	 * becomes "D/p/1.jpg". If the domain is null or empty, the relative path is returned as it is.
	 */
	public String getImageUrl(ProductItemBaseViewTypeHelper.ProductInfoItemData itemData) {
		
		String imageUrl = "";
		if (itemData.mImageUrl != null) {
			imageUrl = itemData.mImageUrl;
		}
		
		if (itemData.mImageUrl != null) {
			if (itemData.mImageUrl.indexOf("http") == -1) {
				
			    if (ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain != null
			    	&& ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain.length() > 0) {
					
					imageUrl = ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain 
							   + "/" 
							   + itemData.mImageUrl;
			    }
			}
		}
		return imageUrl;
	}
	protected class ViewHolder {
		public View mLayoutItem;
		public ImageView mImage;
	
		public TextView mBrief;
		public TextView mPopularity;
		public TextView mPrice;
		public EditText mCommentText;
		public ImageView mRemoveButton;
		public ImageView mSelectedStatus;
	}
public class SelectedStatusOnClickListener implements View.OnClickListener {
		
		    public SelectedStatusOnClickListener() {
		        super();		        
		    }
		
			@Override
		    public void onClick(View v) {
					      
				ProductItemBaseViewTypeHelper.ProductInfoItemData dataInfo
				= (ProductItemBaseViewTypeHelper.ProductInfoItemData) v.getTag();

				if (dataInfo == null) {
					return;
				}
				          
				 // The flag is flipped before the adapter is notified, so the redraw shows the new
				 // icon.
				 dataInfo.mIsSelected = !dataInfo.mIsSelected;
				
				 mBaseAdapter.notifyDataSetChanged();				 
					
				 // Keeps the shared selection in step with the item's flag.
				 if (dataInfo.mIsSelected) {
					 PickProductContentFragment.SelectedProduct.getInstance().addProduct(dataInfo);
				 } else {
					 PickProductContentFragment.SelectedProduct.getInstance().removeProduct(dataInfo);
				 }
				 
				 // Reports a Click event carrying a fixed label.
				 StatisticsDataHelper.EventClickReportData reportData
                 = new StatisticsDataHelper.EventClickReportData("Click");                         
                 reportData.appendParam("Click","收藏-选中");              
                 StatisticsDataHelper.getInstance().report(reportData);
				
		    }
		
		}
	
	/**
	 * Runs the base detail listener first. Then, for tagged items that are not live shows, it
	 * reports two statistics events.
	 */
	private class MyGoProductDetailClickListener
	                       extends ProductListFragment.GoProductDetailClickListener {
		
        public MyGoProductDetailClickListener() {
            super();
        }

		@Override        
        public void onClick(View v) {
            super.onClick(v);

            ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo
                                   = (ProductItemBaseViewTypeHelper.ProductInfoItemData) v.getTag();
            if (productInfo == null) {
                return;
            }
            
            if (productInfo.mIsLiveShow) {
            	return; // live show item, do nothing
            }
            
            StatisticsDataHelper.EventClickReportData reportData
            = new StatisticsDataHelper.EventClickReportData("ProductDetail");                         
            reportData.appendParam("From","我的收藏列表");              
            StatisticsDataHelper.getInstance().report(reportData);
		   
			   StatisticsDataHelper.EventClickReportData reportDataClick
            = new StatisticsDataHelper.EventClickReportData("Click");                         
               reportDataClick.appendParam("Click","收藏-商品详情");              
               StatisticsDataHelper.getInstance().report(reportDataClick);
            
        }

	}
}
