/*
 * Draws the header row of the brand special grid: a full-width brand image and a count-down time
 * field. createItemView builds the view, sizes the image and stores a ViewHolder as the view's
 * tag. updateData reads that tag back and loads the image from the shared static domain plus the
 * item's path. It also attaches a ProductDetailTimeHelper to the time TextView's tag, so
 * count-down code can read the item's start and end times from there.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.ProductDetailBriefInfoItemViewTypeHelper.GroupDiscount;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.WidgetController;

/**
 *	品牌街－专场－品牌图片显示
 *	主要显示品牌图对应ImageView
 *	
 */
public class BrandSpecialImageItemViewTypeHelper extends ItemViewTypeHelper
{
	/**
	 * The image domain is static, so one assignment for each response serves every instance.
	 */
	public static class BrandImageItemInfo extends ItemViewData
	{
		public static String	mImageDomain;
		public String			mImageUrl;
		
		public GroupDiscount mGroupDiscount;			// 专场Action
		
		public BrandImageItemInfo()
		{
			mGroupDiscount = new GroupDiscount();
		}
	}
	
	
	private Point   mImageSize	= null;
	
	public BrandSpecialImageItemViewTypeHelper(Context context, int layoutId)
	{
		super(context, layoutId);
	}
	
	public View createItemView()
	{
		//　先调用基类方法创建ItemView
		View view = super.createItemView();
		
		//　然后对ItemView中的子View获取指针进行管理
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mImageView = (ImageView)view.findViewById(R.id.iv_image);
		Point imageSize = getImageSize();
		WidgetController.setViewSize(viewHolder.mImageView, imageSize.x, imageSize.y);
		
		viewHolder.mTime 		= (TextView)view.findViewById(R.id.tv_time);
		viewHolder.mLayoutOfTime= (ViewGroup)view.findViewById(R.id.layout_couponTime);
		
		view.setTag(viewHolder);
		return view;
	}
	
	/**
	 * Relies on a view made by createItemView, since the ViewHolder comes from its tag.
	 */
	public void updateData(View view, ItemViewData itemData, int position)
	{
		//　初始化及更新时增加动态数据加载动作
		ViewHolder		viewHolder 	= (ViewHolder) view.getTag();
		BrandImageItemInfo	dataInfo	= (BrandImageItemInfo)itemData;
		BrandSpecialDataCache.getInstance().getFragment();
		String url = BrandSpecialImageItemViewTypeHelper.BrandImageItemInfo.mImageDomain + "/" + dataInfo.mImageUrl;
		ImageLoaderUtils.loadImage(
				viewHolder.mImageView, 
				url, 
				R.drawable.default_product_image_middle,	// 默认图
				getImageSize());
		
		// 更新时间
		updateTimeHelper(viewHolder.mTime, dataInfo.mGroupDiscount);
	}
	 
	/**
	 * Reuses a helper already on the view's tag, so a recycled view keeps one instance and only
	 * the time range it reads changes.
	 */
	public static void updateTimeHelper(TextView timeView, GroupDiscount discountInfo)
	{
		ProductDetailTimeHelper timeHelper = (ProductDetailTimeHelper)timeView.getTag();
		if (timeHelper == null)
		{
			timeHelper = new ProductDetailTimeHelper();
		}
		timeHelper.setData(discountInfo);
		timeView.setTag(timeHelper);
	}

	private static class ViewHolder
	{
		public ImageView	mImageView;
		public TextView		mTime;
		public ViewGroup	mLayoutOfTime;
	}
	
	/**
	 * Width equals the screen width and height is half of it (320/640); a 1080-pixel-wide screen
	 * gives 1080 by 540. The result is computed once and cached for each helper.
	 */
	private Point getImageSize()
	{
		if (mImageSize != null)
		{
			return mImageSize;
		}
		else
		{
			Point screenSize = GlobalInfo.getInstance().loadDeviceWindowSize();
			
			int iImageWidth 	= screenSize.x;
			int iImageHeight	= iImageWidth * 320 / 640;
			
			mImageSize = new Point(iImageWidth, iImageHeight);
			return mImageSize;
		}
	}
	
	/**
	 * 倒计时Timer控制类
	 */
	public static class ProductDetailTimeHelper implements VarietyHomeBrandItemViewTypeHelper.TimeHelper
	{
		/**
		 * setData must run before the time getters, which dereference this field.
		 */
		private GroupDiscount mItemData;
		
		public ProductDetailTimeHelper()
		{
			mItemData = null;
		}
		
		public void setData(GroupDiscount itemData)
		{
			mItemData = itemData;
		}
		
		@Override
		public long getStartTime()
		{
			return mItemData.mStartTime;
		}

		@Override
		public long getEndTime()
		{
			return mItemData.mEndTime;
		}

		@Override
		public void updateTime(View itemView, TextView timerView, ViewGroup layoutOfTime)
		{
			VarietyHomeBrandItemViewTypeHelper.updateTime(timerView.getContext(), timerView, getStartTime(), getEndTime(), layoutOfTime, true);
		}
	}
}
