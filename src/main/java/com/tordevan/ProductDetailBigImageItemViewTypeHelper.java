/*
 * Builds and binds the header item of a product detail list: a slideshow of product images and
 * videos, an optional single effect image that replaces the slideshow, a bonded logo and a
 * favourite toggle. createItemView inflates the item, sizes the picture area to the screen width
 * and stores a ViewHolder as the view's tag; updateData reads that holder back and binds a
 * ProductDetailBigImageItemData to it. The favourite button posts a collect or uncollect request,
 * and AddFavouriteReaderListener flips the stored favourite state and icon only after the server
 * reports success. The product id for requests comes from the ProductDetailDataCache singleton.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ProductDetailBigImageItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	/**
	 * Width and height of the picture ratio. Heights are computed as screen width * SizeHeight /
	 * SizeWidth, so a 1080 pixel wide screen gives 1080*552/640 = 931 after integer division.
	 */
	public static final int SizeWidth = 640;
	public static final int SizeHeight = 552;
	/**
	 * Computed once, when the class loads, by converting 45dp to pixels; used as the top padding
	 * of the header layout.
	 */
	public static final int PaddingTop = GlobalInfo.getInstance().dip2px(45.0F);
	public static class ProductDetailBigImageItemData extends ItemViewTypeHelperManager.ItemViewData
	{
		public int mProductId;
		public float mDiscount;		//折扣
		public int mEffectProperty;	//当前相应属性的编号
		public String mEffectImageUrl = "";
		/**
		 * Static, so one domain is shared by every item; setBigSkuImage joins it to
		 * mEffectImageUrl with a slash.
		 */
		public static String mImageDomain;
		
		public String mBondedLogo;
		public boolean mIsInFavouriteList;
		
		/**
		 * Compared by reference against the list tagged on the slideshow to decide whether to
		 * reload the images.
		 */
		public List<ProductDetailBigImageTypeData> mDataList = null;
	}
	
	public static class ProductDetailBigImageTypeData
	{
		public static final int IMAGETYPE = 0;
		public static final int VIDEOTYPE = 2;
		/**
		 * Either IMAGETYPE or VIDEOTYPE; video entries carry mVideoInfo.
		 */
		public int mType = IMAGETYPE;
		public int mProductId;
		
		public String mImageUrl;
		
		public VDVideoInfo mVideoInfo;
		
		public String getImageUrl()
		{
			return mImageUrl;
		}
	}
	
	/**
	 * Views of one item, kept as the root view's tag so updateData can reach them without looking
	 * them up again.
	 */
	public class ViewHolder
	{
		public NewSlideShowView mBigImage;
		public ImageView mBigSkuImage;
		public ImageView mFavourite;
		public ImageView mBondedLogo;
	}
	private boolean mIsBigImageInit = false;
	
	private BigImageSlideListener mBigImageSlideListener;
	/**
	 * Replaced each time createItemView runs, so it forwards back presses to the slideshow of the
	 * most recently created item.
	 */
	public KeyDownListener mKeyDownListener = null;
	
	private VDVideoView mVDVideoView;
	private View mVideoContainer;
	private boolean mIsBonded;
	
	public ProductDetailBigImageItemViewTypeHelper(Context ctx, int itemViewId, boolean isBonded) {
		super(ctx, itemViewId);
		mIsBonded = isBonded;
	}

	public ProductDetailBigImageItemViewTypeHelper(Context ctx, int itemViewId,
			boolean isBonded, VDVideoView VideoView, View videoContainer, BigImageSlideListener listener) {
		super(ctx, itemViewId);
		mIsBonded = isBonded;
		mVDVideoView = VideoView;
		mVideoContainer = videoContainer;
		mBigImageSlideListener = listener;
	}

	@Override
	public View createItemView(){
		View view = super.createItemView();
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.mBigImage =  (NewSlideShowView)view.findViewById(R.id.slideshowView);

		viewHolder.mBigImage.setAutoPlayState(false);
		viewHolder.mBigImage.setVDVideoView(mVDVideoView,mVideoContainer);
		viewHolder.mBigImage.setBigImageSlideListener(mBigImageSlideListener);
		
		ViewGroup viewGroup = (ViewGroup)view.findViewById(R.id.layout_headAdertise);

		Point point = GlobalInfo.getInstance().loadDeviceWindowSize();
		// Keeps the picture area at the SizeWidth:SizeHeight ratio across the full screen width.
		int imgHeight = point.x * SizeHeight / SizeWidth;
		WidgetController.setViewSize(viewGroup, point.x, imgHeight);

		viewGroup.setPadding(0,PaddingTop,0,0);
		WidgetController.setViewSize(viewHolder.mBigImage, point.x, imgHeight);
		
		viewHolder.mBigSkuImage = (ImageView)view.findViewById(R.id.iv_bigSkuImage);
		WidgetController.setViewSize(viewHolder.mBigSkuImage, point.x, imgHeight);
		mKeyDownListener = new KeyDownListener() {
            @Override
            public boolean keyDown() {
            	return viewHolder.mBigImage.onPressBack();
            }
        };

        viewHolder.mFavourite = (ImageView)view.findViewById(R.id.img_detail_like);
        viewHolder.mBondedLogo = (ImageView)view.findViewById(R.id.img_detail_bonded_logo);
        // The logo and favourite button are shown only when the helper was built for a bonded
        // product.
        if(!mIsBonded)
        {
        	viewHolder.mBondedLogo.setVisibility(View.GONE);
        	viewHolder.mFavourite.setVisibility(View.GONE);
        }
        else
        {
        	viewHolder.mBondedLogo.setVisibility(View.VISIBLE);
        	viewHolder.mFavourite.setVisibility(View.VISIBLE);
        }
        
		view.setTag(viewHolder);
		return view;
	}
	
	@Override
	public void updateData(View rootViewOfItem, final ItemViewTypeHelperManager.ItemViewData data, final int position){
		// rootViewOfItem must come from createItemView, because its tag is cast to ViewHolder.
		ViewHolder viewHolder = (ViewHolder)rootViewOfItem.getTag();
		final ProductDetailBigImageItemData sData = (ProductDetailBigImageItemData)data;
		
		if(sData.mIsInFavouriteList)
			viewHolder.mFavourite.setImageResource(R.drawable.button_sc1);
		else
			viewHolder.mFavourite.setImageResource(R.drawable.button_sc);

		//refresh Bond logo
		updateBondedLogo(viewHolder, sData);

		// A new listener is attached on every bind, so a reused view acts on the data it now
		// shows.
		viewHolder.mFavourite.setOnClickListener(new AddFavouriteOnClickListener(sData, viewHolder));
		
		updateProductImages(rootViewOfItem, viewHolder, sData);
	}
	
	/**
	 * Static, and reaches the screen through the fragment held by ProductDetailDataCache; if that
	 * fragment is null the response is dropped. Any exception, such as a failed cast, is caught
	 * and printed.
	 */
	public static class AddFavouriteReaderListener implements Response.Listener<JSONObject> {
		private ProductDetailBigImageItemData mData;
		private ViewHolder mHolder;
		
		public AddFavouriteReaderListener(ProductDetailBigImageItemData data, ViewHolder holder)
		{
			mData = data;
			mHolder = holder;
		}
		
		@Override
		public void onResponse(JSONObject response) {
			try{
				Debuger.printfLog("AddFavouriteReaderListener::onResponse");
				ProductDetailFragment fragment = (ProductDetailFragment)ProductDetailDataCache.getInstance().getFragment();
				if(fragment!=null)
				{
					BaseCommDataParser baseParser = new BaseCommDataParser();
					if(baseParser.parse(response) != 0)
					{
						baseParser.getErrorCode();
						
						InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
					}
					else
					{
						// The message is chosen before the flip, so an item that was already in
						// the list reports a successful delete.
						int msgResId = (mData.mIsInFavouriteList) ? R.string.deletefavourite_success : R.string.add2favourite_success;
						Context ownerActivity = fragment.getActivity();
						InformationBox.getInstance().Toast(ownerActivity, ownerActivity.getString(msgResId));
						mData.mIsInFavouriteList = !mData.mIsInFavouriteList;
						
						if(mData.mIsInFavouriteList)
							mHolder.mFavourite.setImageResource(R.drawable.button_sc1);
						else
							mHolder.mFavourite.setImageResource(R.drawable.button_sc);
						
						// Marks the cached favourites list stale and reloads it, so other screens
						// see the change.
						UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().setUpToDate(false);
						UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().loadData();
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Picks the endpoint from the current state: unCollect when the item is already a favourite,
	 * collect otherwise. The state is not changed here; only the response listener flips it.
	 */
	public class AddFavouriteOnClickListener implements View.OnClickListener {
		private ProductDetailBigImageItemData mData;
		private ViewHolder mHolder;
		public AddFavouriteOnClickListener(ProductDetailBigImageItemData data, ViewHolder holder) {
			mData = data;
			mHolder = holder;
		}
		@Override
		public void onClick(View v) {
			JSONObject jsonData = new JSONObject();
			try{
				// The id comes from ProductDetailDataCache, not from mData.mProductId.
				jsonData.put("productId", ProductDetailDataCache.getInstance().getProductId());
			}
			catch(Exception e){
				
			}
			
			if(mData.mIsInFavouriteList)
			{
				PostRequestHelper.postJsonInfo(
						Request.Method.POST,
						"my/account/unCollect",
						new AddFavouriteReaderListener(mData,mHolder),
						jsonData);
			}
			else
			{
				PostRequestHelper.postJsonInfo(
						Request.Method.POST,
						"product/collect",
						new AddFavouriteReaderListener(mData,mHolder),
						jsonData);
				
				// Only adding a favourite is reported, with the product id formatted under
				// Locale.US so the digits stay ASCII.
				StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
				reportData.appendParam("act", "/favorite")
				.appendParam("product_id", String.format(Locale.US, "%d", ProductDetailDataCache.getInstance().getProductId()));
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
	}
	
	private void updateBondedLogo(ViewHolder viewHolder, ProductDetailBigImageItemData data)
	{
		// The logo is loaded at 77 by 30 dp, with a bundled drawable as fallback.
		int logoWidth = GlobalInfo.getInstance().dip2px(77);
		int logoHeight = GlobalInfo.getInstance().dip2px(30);
		ImageLoaderUtils.loadImage(viewHolder.mBondedLogo, data.mBondedLogo
				, R.drawable.mszyd, new Point(logoWidth,logoHeight),false);
	}
	
	/**
	 * The slideshow's tag holds the list it was last filled from. Images and the effect image are
	 * rebuilt only when a different list instance arrives, so rebinding the same list does no work
	 * and changes made inside that list are not redrawn. Always returns 0.
	 */
	private int updateProductImages(View rootViewOfItem, ViewHolder viewHolder, ProductDetailBigImageItemData data) {
		NewSlideShowView bitImageView = viewHolder.mBigImage;
		@SuppressWarnings("unchecked")
		List<ProductDetailBigImageTypeData> value = (List<ProductDetailBigImageTypeData>)viewHolder.mBigImage.getTag();
		if(value!=data.mDataList) {
			mIsBigImageInit = true;

			bitImageView.initImages(data.mDataList);
			bitImageView.loadImageFromServer(data.mDataList, ProductDetailDataCache.getInstance().getFragment());

			setBigSkuImage(rootViewOfItem, viewHolder, data);
			
			viewHolder.mBigImage.setTag(data.mDataList);
		}
		
		return 0;
	}

	
	private int setBigSkuImage(View rootViewOfItem, ViewHolder viewHolder, ProductDetailBigImageItemData data) {
		// An effect image counts as set only when the URL is non-null, non-empty and not the
		// literal text null; then it replaces the slideshow at the same size.
		if(data.mEffectImageUrl!=null&&data.mEffectImageUrl.compareTo("")!=0
				&&data.mEffectImageUrl.compareTo("null")!=0)
		{
			viewHolder.mBigImage.setVisibility(View.GONE);
			viewHolder.mBigSkuImage.setVisibility(View.VISIBLE);
			
			Point p = GlobalInfo.getInstance().loadDeviceWindowSize();
			int imgHeight = p.x*SizeHeight/SizeWidth;
			int dftImg = R.drawable.default_product_image_small;
			String url = ProductDetailBigImageItemData.mImageDomain+"/"+data.mEffectImageUrl;
			ImageLoaderUtils.loadImage(viewHolder.mBigSkuImage, url
					, dftImg, new Point(p.x,imgHeight));
			viewHolder.mBigSkuImage.setPadding(0, 0, 0, 0);
		}
		else
		{
			viewHolder.mBigSkuImage.setVisibility(View.GONE);
			viewHolder.mBigImage.setVisibility(View.VISIBLE);
		}
		
		return 0;
	}
	
	/**
	 * keyDown returns the slideshow's onPressBack result, telling the caller whether the back
	 * press was used.
	 */
	public interface KeyDownListener {
		boolean keyDown();
    }
	
	/**
	 * Handed to the slideshow in createItemView; updatePosition receives the index of the picture
	 * now shown.
	 */
	public interface BigImageSlideListener {
		public void updatePosition(int currentSelPic);
		public boolean isSlided();
	}

}
