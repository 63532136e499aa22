/*
 * Builds and fills one list row for a live-show product: a round shop image, the product name, the
 * shop location and a swipeable square slideshow of product pictures. createItemView finds the
 * subviews once, keeps them in a ViewHolder stored as the row's tag, and attaches the click
 * listeners. updateData later reads that tag back, puts the row's data object onto the clickable
 * views' tags and reloads the images. Both image sizes are computed from the device window width
 * on first use and then cached in this helper instance. Clicking the shop image opens the business
 * fragment in a new activity, clicking the product block opens the live product detail, and each
 * click reports a statistics event.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ImageSlideShowView;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailLiveShowProductItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	/**
	 * Null until getShoppePictureSize first runs; after that it is reused for every row this
	 * helper binds.
	 */
	private Point mShoppeImageSize = null;
	/**
	 * Filled lazily by getImageSize and shared by the slideshow container and every slide, so each
	 * slide matches its container exactly.
	 */
	private Point mImageSize = null;

	/**
	 * The two image domains are static, so one value serves every row. They must be set before
	 * rows bind, because URLs are built as domain + "/" + file name.
	 */
	public static class LiveShowProductItemData extends ItemViewTypeHelperManager.ItemViewData {
		public static final String STATUS_ONLINE = "online";
		public int mBusinessId;
		public String mShoppeName;
		public String mShoppeAddress;
		public String mImageOfShoppe;
		public String mImageOfShoppeCountry;
		public String mBrandCountryName;
		public String mBrandName;
		public String mProductBrief;
		public String mCountryImageOfBrand;
		public String mStatus;
		public long mStartTime;
		public long mEndTime;
		public int mProductId;
		public static String mImageDomain;
		/**
		 * Must be non-null when updateData runs, since updateProductImage iterates over it. On a
		 * product click, its first entry becomes the preview image URL.
		 */
		public List<String> mProductImageList = null;
		public static String mImageDomainOfUploaded;
	}

	/**
	 * Stored as the row root's tag, so the findViewById lookups happen once per created view
	 * rather than on every bind.
	 */
	private class ViewHolder {
		public RoundedImageView mImageOfShoppe;
		public TextView mShoppeAddress;
		public TextView mProductBrief;
		public ViewGroup mLayoutOfShoppeProduct;
		public ImageSlideShowView mImageSlideShowView;
	}

	public ProductDetailLiveShowProductItemViewTypeHelper(Context context, int resId) {
		super(context, resId);
	}

	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mImageOfShoppe = (RoundedImageView) view.findViewById(R.id.selectableRoundedImageView_live_product);
		// A true flag sends clicks on the shop image to the business page, not the product detail.
		GoShoppeFragmentOnClickListener listener = new GoShoppeFragmentOnClickListener(true);
		viewHolder.mImageOfShoppe.setOnClickListener(listener);
		viewHolder.mImageSlideShowView = (ImageSlideShowView) view.findViewById(R.id.image_slide_live_product);
		// Forces the slideshow to the cached square size before any data is bound.
		Point p = getImageSize();
		viewHolder.mImageSlideShowView.setLayoutParams(new RelativeLayout.LayoutParams(p.x, p.y));
		viewHolder.mLayoutOfShoppeProduct = (ViewGroup) view.findViewById(R.id.layout_productInfo);
		viewHolder.mLayoutOfShoppeProduct.setOnClickListener(new GoShoppeFragmentOnClickListener(false));
		viewHolder.mProductBrief = (TextView) view.findViewById(R.id.tv_productName);
		viewHolder.mShoppeAddress = (TextView) view.findViewById(R.id.tv_shoppeLocation);
		// updateData casts this tag back, so it only works on views created by this method.
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		LiveShowProductItemData dataInfo = (LiveShowProductItemData) itemData;
		viewHolder.mProductBrief.setText(dataInfo.mProductBrief);
		// The listeners read the data from the clicked view's tag. Rows are rebound with new data,
		// so the tag is reset on every bind.
		viewHolder.mLayoutOfShoppeProduct.setTag(dataInfo);
		viewHolder.mShoppeAddress.setText(dataInfo.mShoppeAddress);
		updateImages(viewHolder, dataInfo);
		updateProductImage(viewHolder, dataInfo);
	}

	private Point getShoppePictureSize() {
		if (mShoppeImageSize != null)
			return mShoppeImageSize;
		Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		// The side is 120/640 of the window width, using integer division. For example, a 1080 px
		// wide window gives 1080*120/640 = 202 px.
		int length = windowSize.x * 120 / 640;
		mShoppeImageSize = new Point(length, length);
		return mShoppeImageSize;
	}

	private void updateImages(ViewHolder viewHolder, LiveShowProductItemData dataInfo) {
		// 设置商家照片
		Point imageSizeNeeded = getShoppePictureSize();
		viewHolder.mImageOfShoppe.setCornerRadius(imageSizeNeeded.x);
		// The placeholder drawable is passed along with the URL, and the image is requested at the
		// cached shop-image size.
		String fullUrlOfImage = LiveShowProductItemData.mImageDomainOfUploaded + "/" + dataInfo.mImageOfShoppe;
		ImageLoaderUtils.loadImage(viewHolder.mImageOfShoppe, fullUrlOfImage, R.drawable.sd_mrtx, imageSizeNeeded);
		viewHolder.mImageOfShoppe.setTag(dataInfo);
	}

	/**
	 * Creates fresh ImageViews on every bind. Null or empty names are skipped, so if every name is
	 * empty, the slideshow receives an empty list.
	 */
	private void updateProductImage(ViewHolder viewHolder, LiveShowProductItemData dataInfo) {
		List<ImageView> imageViewList = new ArrayList<>();
		Point p = getImageSize();
		for (String imageName : dataInfo.mProductImageList) {
			if (TextUtils.isEmpty(imageName))
				continue;
			ImageView imageview = new ImageView(mContext);
			imageview.setLayoutParams(new ViewGroup.LayoutParams(p.x, p.y));
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each slide gets an 8dp corner radius, converted to pixels for the loader's rounded
			// options.
			int pixels = GlobalInfo.getInstance().dip2px(8);
			ImageLoaderUtils.loadImage(LiveShowProductItemData.mImageDomain + "/" + imageName, imageview, p, ImageLoaderUtils.initRoundedOptions(R.color.default_image_color, pixels));
			imageViewList.add(imageview);
		}
		viewHolder.mImageSlideShowView.setViews(imageViewList, dataInfo.mShoppeName);
	}

	private Point getImageSize() {
		if (mImageSize != null)
			return mImageSize;
		int borderPixel = GlobalInfo.getInstance().dip2px(20);
		Point sizeOfDisplay = GlobalInfo.getInstance().loadDeviceWindowSize();
		// The side is the window width minus 20dp. For example, 1080 px at density 3 gives 1080 -
		// 60 = 1020, so a 1020x1020 square.
		int width = sizeOfDisplay.x - borderPixel;
		mImageSize = new Point(width, width);
		return mImageSize;
	}

	public static class GoShoppeFragmentOnClickListener implements View.OnClickListener {
		/**
		 * Defaults to false, so the no-argument constructor gives the product-detail branch.
		 */
		private boolean mIsGoShoppe = false;

		public GoShoppeFragmentOnClickListener() {
		}

		public GoShoppeFragmentOnClickListener(boolean isGoShoppe) {
			mIsGoShoppe = isGoShoppe;
		}

		@Override
		public void onClick(View view) {
			// A view not yet bound has no tag, and its click is ignored.
			LiveShowProductItemData shoppe = (LiveShowProductItemData) view.getTag();
			if (shoppe != null) {
				if (!mIsGoShoppe) {
					String imageUrl = shoppe.mProductImageList.get(0);
					imageUrl = LiveShowProductItemData.mImageDomain + "/" + imageUrl;
					ProductDetailRelateLiveShowBlockViewTypeHelper.goLiveProductDetailFragment(view.getContext(), shoppe.mProductId, imageUrl, " ");
					//统计数据
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
					reportData.appendParam("EventClick", "商品详情-直播商品详情");
					StatisticsDataHelper.getInstance().report(reportData);
				} else {
					// Pushes the business fragment for this row's business id into a new activity.
					LiveBusinessFragment nextFragment = new LiveBusinessFragment(shoppe.mBusinessId, "");
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(), nextFragment);
					//统计数据
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
					reportData.appendParam("EventClick", "商品详情-直播商家列表");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
	}
}
