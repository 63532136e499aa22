/*
 * Fills a recycled live-show product row: createItemView looks up each child view once and stores
 * them in a ViewHolder as the row's tag, and updateData later reads that tag back to bind one
 * LiveIndexItemInfo. Binding fills the text, countdown, price blocks, consultation preview and a
 * picture grid of up to twelve slots. It also re-tags the clickable views with the current item.
 * The click listeners read those tags, or the image list handed to them, to open the product
 * detail, the consultation screen or a full-screen picture viewer. The picture grid switches to a
 * two-column layout when an item has exactly four pictures.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LiveShowShoppingcartBar;
import com.tordevan.base.ui.PictureViewerActivity;
import com.tordevan.base.ui.WidgetController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Row helper that the manager asks for new rows through createItemView and for rebinding through
 * updateData; the grid cell sizes it caches are shared by every row it builds.
 */
public class  LiveIndexItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	
	LiveFragment.LiveBusinessItemOnClickListener titleListener = new LiveFragment.LiveBusinessItemOnClickListener();
	LiveImgItemOnClickListener  ImgListener = new LiveImgItemOnClickListener();
	/**
	 * One shared listener for every row; it finds the clicked item from the view's tag, so it
	 * needs no per-row state.
	 */
	public GoLiveDetailOnClickListener mDetailListener = new GoLiveDetailOnClickListener("直播首页-跳转到商品详情");
	

	public LiveIndexItemViewTypeHelper(Context context, int layoutResource) {
		super(context, layoutResource);
	}
	

	/**
	 * Runs once per new row, so every findViewById lookup and every listener that does not depend
	 * on the item is done here and not on each bind.
	 */
	@Override
	public View createItemView() {
		View view = super.createItemView();

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mTitleIcon = (ImageView) view
				.findViewById(R.id.live_icon);
		viewHolder.mTitleName = (TextView) view
				.findViewById(R.id.live_text);
		viewHolder.mCountryImage = (ImageView) view
				.findViewById(R.id.imageflag);
		
		viewHolder.mCountryAndBrandText = (TextView) view
				.findViewById(R.id.live_brand);
		
		
		viewHolder.mContent = (TextView) view
				.findViewById(R.id.live_cotent_text);
		
		viewHolder.mType = (TextView) view
		        .findViewById(R.id.live_type_text);
		
		viewHolder.mTime = (TextView) view
		        .findViewById(R.id.live_time);

		viewHolder.mFormat = (TextView) view
		        .findViewById(R.id.live_format_text);
		
		viewHolder.mPrice = (TextView) view
				.findViewById(R.id.tv_price);
		viewHolder.mLayoutOfVMeiPrice = (ViewGroup) view.findViewById(R.id.layout_vmeiPrice);
		viewHolder.mLayoutOfDesignatedShopPrice = (ViewGroup) view.findViewById(R.id.layout_designatedShopPrice);
		viewHolder.mConsultText = (TextView)view.findViewById(R.id.live_consult_text);
		viewHolder.mConsultMore = (Button)view.findViewById(R.id.live_consult_more);
		viewHolder.mLayoutOfMore = (ViewGroup) view.findViewById(R.id.layout_consult_more);

		viewHolder.mLayoutOfConsult = (ViewGroup) view.findViewById(R.id.layout_consult);

		// Fills the holder's image list in slot order, so index i in the list is always slot
		// image(i+1); updateImages and the click position mapping both rely on this.
		InitImageViewList(viewHolder, view);
		
		viewHolder.mLayoutOfTitle = (ViewGroup) view.findViewById(R.id.live_itemTitle);
		viewHolder.mLayoutOfTitle.setVisibility(View.VISIBLE);
		viewHolder.mLayoutOfTitle.setOnClickListener(titleListener);
	
		viewHolder.shoppingcartBar = (com.tordevan.base.ui.LiveShowShoppingcartBar) view.findViewById(R.id.layout_bar);	
	
		
		viewHolder.mLayoutOfClick = (ViewGroup) view.findViewById(R.id.live_item_text);
		// The listener reads the item from the tag that updateData sets on these same views, so a
		// click before the first bind finds no tag and does nothing.
		viewHolder.mLayoutOfClick.setOnClickListener(mDetailListener);
		viewHolder.mConsultMore.setOnClickListener(mDetailListener);
	
		view.setTag(viewHolder);

		return view;
	}
	/**
	 * Adds the twelve slot views in order; calling it twice on one holder would append twelve
	 * more, so it is called only from createItemView.
	 */
	public void InitImageViewList(ViewHolder viewHolder,View view)
	{
		ImageView image = (ImageView)view.findViewById(R.id.image1);
		viewHolder.mImageViewList.add(image);	
		ImageView image2 = (ImageView)view.findViewById(R.id.image2);
		viewHolder.mImageViewList.add(image2);	
		ImageView image3 = (ImageView)view.findViewById(R.id.image3);
		viewHolder.mImageViewList.add(image3);		
		ImageView image4 = (ImageView)view.findViewById(R.id.image4);
		viewHolder.mImageViewList.add(image4);	
		ImageView image5 = (ImageView)view.findViewById(R.id.image5);
		viewHolder.mImageViewList.add(image5);	
		ImageView image6 = (ImageView)view.findViewById(R.id.image6);
		viewHolder.mImageViewList.add(image6);	
		ImageView image7 = (ImageView)view.findViewById(R.id.image7);
		viewHolder.mImageViewList.add(image7);	
		ImageView image8 = (ImageView)view.findViewById(R.id.image8);
		viewHolder.mImageViewList.add(image8);	
		ImageView image9 = (ImageView)view.findViewById(R.id.image9);
		viewHolder.mImageViewList.add(image9);	
		ImageView image10 = (ImageView)view.findViewById(R.id.image10);
		viewHolder.mImageViewList.add(image10);	
		ImageView image11 = (ImageView)view.findViewById(R.id.image11);
		viewHolder.mImageViewList.add(image11);	
		ImageView image12 = (ImageView)view.findViewById(R.id.image12);
		viewHolder.mImageViewList.add(image12);	
		
	}
	/**
	 * Puts the same per-bind listener on all twelve slots, so a click on any slot sees the current
	 * item's picture list.
	 */
	private void IninImageLister(ViewHolder viewHolder,LiveImgItemOnClickListener ImgListener){
		
		   for(int i =0 ;i<viewHolder.mImageViewList.size();i++)
		   {
			   ImageView image = viewHolder.mImageViewList.get(i);
			   image.setOnClickListener(ImgListener);
		   }
		
	}
	
	/**
	 * The picture list and start index go into the intent extras, and the activity is started
	 * through the LiveFragment held in LiveFragmentDataCache, so that cache must hold a
	 * LiveFragment when a picture is tapped.
	 */
	private void imageClick(String imageDomain,
			List<String> pictures, int position) {
		Intent intent = new Intent(GlobalInfo.getInstance().getApplicationContext(),
				PictureViewerActivity.class);
		intent.putExtra("pictures", (Serializable) pictures);
		intent.putExtra("position", position);
		intent.putExtra("imageDomain", imageDomain);
		LiveFragment f = (LiveFragment) LiveFragmentDataCache.getInstance().getFragment();
		f.startActivity(intent);
	}
	
	/**
	 * Relies on the ViewHolder tag set in createItemView; a view not made by this helper would
	 * fail the cast.
	 */
	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
        final LiveIndexItemInfo dataInfo = (LiveIndexItemInfo) itemData;
        
		// A new image listener per bind carries this item's pictures, so a recycled row never
		// opens the previous item's gallery.
		LiveImgItemOnClickListener ImageLister= new LiveImgItemOnClickListener();
		ImageLister.mImages = dataInfo.mImages;
		IninImageLister(viewHolder, ImageLister);
		
		viewHolder.mTitleName.setText(dataInfo.mTitleName);
		viewHolder.mCountryAndBrandText.setText(dataInfo.mCountryName + " · " + dataInfo.mBrandName);
		
		viewHolder.mContent.setText(dataInfo.mContent);
		
		viewHolder.mType.setText(dataInfo.mCategoryName);
		
		// The end time decides the countdown text; the start time is passed along but updateTime
		// does not read it.
		updateTime(viewHolder.mTime.getContext(),viewHolder.mTime, dataInfo.mStartTime, dataInfo.mEndTime);

		viewHolder.mFormat.setText(dataInfo.mskuValue);
		// A stock count above zero keeps the add-to-cart button active; zero or a negative count
		// shows it as sold out.
		if (dataInfo.mStorageNums>0){
			viewHolder.shoppingcartBar.setAddShoppingcartBtnSellOut(false);
		}else{
			viewHolder.shoppingcartBar.setAddShoppingcartBtnSellOut(true);
		}
		// The preview shows only when there is at least one consultation and its text is not null;
		// the text is parsed as HTML, and the hidden case clears it so a recycled row keeps no old
		// text.
		if(dataInfo.mCountConsultation>0&&dataInfo.mConsultationText!=null){
			viewHolder.mLayoutOfConsult.setVisibility(View.VISIBLE);
			viewHolder.mConsultText.setText(Html.fromHtml(dataInfo.mConsultationText));
		}else{
			viewHolder.mLayoutOfConsult.setVisibility(View.GONE);
			viewHolder.mConsultText.setText(" ");
		}
		// The "more" block needs more than two consultations: a count of 3 shows both blocks, a
		// count of 1 shows the preview only.
		if(dataInfo.mCountConsultation>2&&dataInfo.mConsultationText!=null){
			viewHolder.mLayoutOfMore.setVisibility(View.VISIBLE);	
		}
		else{
			viewHolder.mLayoutOfMore.setVisibility(View.GONE);
		}
		
		viewHolder.shoppingcartBar.setProductId(dataInfo.mProductId);
		viewHolder.shoppingcartBar.setProductName(dataInfo.mContent);
		viewHolder.shoppingcartBar.setCollectStatus(dataInfo.mCollected);
		viewHolder.shoppingcartBar.setOnBarItemClickListener(new LiveShowShoppingcartBar.OnBarItemClickListener() {

			@Override
			public void OnFavouriteResult(boolean result) {
				dataInfo.mCollected=result;
			}

			@Override
			public void OnCommentClickListener(int aProductId) {
				// An item with no pictures passes an empty path. The bound item's product id
				// is used, not aProductId.
				String path = dataInfo.mImages.isEmpty() ? "" : dataInfo.mimgPath + "/" +dataInfo.mImages.get(0);
				gotoConsultFragment(viewHolder.shoppingcartBar.getContext(), dataInfo.mProductId, path, dataInfo.mContent);
			}
		});	
		// Prices and images are bound after the text, and the tags are set last, so a tap always
		// sees the item that was just bound.
		updataPrice(viewHolder, dataInfo);
		updateImages(viewHolder, dataInfo);
		
	
		viewHolder.mLayoutOfClick.setTag(dataInfo);
		viewHolder.mLayoutOfTitle.setTag(dataInfo);
		viewHolder.mConsultMore.setTag(dataInfo);
	}

	/**
	 * The product id, first image path and name are stored in the shared consult cache before the
	 * fragment is pushed in a new activity; the return value is always 0.
	 */
	public static int gotoConsultFragment(Context aContext, int aProductId, String aFirstImagePath, String aProductName) {
		LiveShowConsultDataCache dataCache = LiveShowConsultDataCache.getInstance();
		dataCache.setProductId(aProductId);
		dataCache.setFirstImagePath(aFirstImagePath);
		dataCache.setProductName(aProductName);

		LiveShowConsultFragment f = new LiveShowConsultFragment();

		FragmentSwitcher fs = FragmentSwitcher.getInstance();
		fs.pushFragmentInNewActivity(aContext, f);
		return 0;
	}
	
	
	/**
	 * Same order as the consult path: fill LiveShowProductDetailDataCache with id, first image
	 * path and name, then push the detail fragment using the clicked view's context.
	 */
	private static void GoLiveDetailFragment(View v,LiveIndexItemInfo dataInfo){
	 
	        LiveShowProductDetailDataCache dataCache = LiveShowProductDetailDataCache.getInstance();
			dataCache.setProductId(dataInfo.mProductId);
			LiveShowProductDetailFragment 	f = new LiveShowProductDetailFragment();
					
			// An item with no pictures gets an empty first image path.
			String path = dataInfo.mImages.isEmpty() ? "" : dataInfo.mimgPath +"/"+dataInfo.mImages.get(0);
			dataCache.setFirstImagePath(path);
			dataCache.setProductName(dataInfo.mContent);
			
			FragmentSwitcher fs = FragmentSwitcher.getInstance();
			fs.pushFragmentInNewActivity(v.getContext(), f);
	}
	
	
	
	/**
	 * The report value is fixed per listener instance; the row helper uses the live home text, and
	 * an empty value turns off the click report.
	 */
	public static class GoLiveDetailOnClickListener implements View.OnClickListener {
		private String mReportValue;

		public GoLiveDetailOnClickListener(String aReportValue) {
			mReportValue = aReportValue;
		}

		@Override
		public void onClick(View v) {
			// A null tag, as on a row not yet bound, skips both navigation and reporting.
			final LiveIndexItemInfo dataInfo = (LiveIndexItemInfo) v.getTag(); 
			
			if(dataInfo != null) {
				GoLiveDetailFragment(v,dataInfo);
				if (!TextUtils.isEmpty(mReportValue)) {
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", mReportValue);
					StatisticsDataHelper.getInstance().report(reportData);
				}
				
			}
		}
    }
	
	/**
	 * Maps a clicked slot id to an index into mImages; mImages must be set before any click,
	 * because the image4 and image5 cases read its size.
	 */
	private class LiveImgItemOnClickListener implements View.OnClickListener {
		/**
		 * Kept between clicks, so an id not matched by the switch reuses the last position.
		 */
		private int position;
		public List<String> mImages;
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.image1:
				position = 0;
				break;
			case R.id.image2:
				position = 1;
				break;
			case R.id.image3:
				position = 2;
				break;	
			case R.id.image4:		
				// with four pictures the third slot is hidden, so indices shift back by one
				if(mImages.size()!=4)
					position = 3;
				else
					position = 2;
				break;
			case R.id.image5:
				if(mImages.size()!=4)
					position = 4;
				else
					position = 3;
				break;
			case R.id.image6:
				position = 5;
				break;
			case R.id.image7:
				position = 6;
				break;
			case R.id.image8:
				position = 7;
				break;
			case R.id.image9:
				position = 8;
				break;
			case R.id.image10:
				position = 9;
				break;	
			case R.id.image11:
				position = 10;
				break;
			case R.id.image12:
				position = 11;
				break;	
			
			}
		
			// Uses the shared static image path with the per-item picture list, then sends one
			// click report per tap.
			imageClick(LiveIndexItemInfo.mimgPath, mImages, position);
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "直播首页-图片点击");
			StatisticsDataHelper.getInstance().report(reportData);
		}
			
	
	}
	/**
	 * Per-row cache of child views, kept as the row's tag so binding does no lookups.
	 */
	private class ViewHolder {
		public ImageView mTitleIcon;
	    public TextView mTitleName;
	    public ImageView mCountryImage;
	    public TextView mCountryAndBrandText;
	    public TextView mContent;
	    public TextView mType;
	    public TextView mTime;
	    
	    public TextView mFormat;
		public TextView mPrice;
		public ViewGroup mLayoutOfVMeiPrice;
		public ViewGroup mLayoutOfDesignatedShopPrice;
		public TextView mConsultText;
		public Button mConsultMore;
		public ViewGroup mLayoutOfMore;
        public ViewGroup   mLayoutOfConsult;
		/**
		 * Always holds exactly twelve slots after createItemView, in image1 to image12 order.
		 */
		public List<ImageView> mImageViewList = new ArrayList<ImageView>();
		public ViewGroup mLayoutOfTitle;
		public ViewGroup  mLayoutOfClick;
		public LiveShowShoppingcartBar shoppingcartBar;
	}
	
	/**
	 * Plain data for one row; updateData reads it and the listeners get it back from view tags.
	 */
	public static class LiveIndexItemInfo extends ItemViewTypeHelperManager.ItemViewData {
		
		public String mTitleIcon;
        public String mTitleName;
        public boolean mhasFollow;
        public int mbusinessId;
		public String mCountryImage;
		public String mCountryName;
		public String mBrandName;
		public String mCountryAndBrandText;
		public String mContent;
		public String mType;
		public String mCategoryName;
		/**
		 * Only mEndTime is read, as epoch milliseconds compared with System.currentTimeMillis.
		 */
		public long   mStartTime;
		public long   mEndTime;
		public int mProductId;
		public String   mFormat;
		public String   mskuValue;
		public String mShareKey;
		public String mShareProductUrl;
		public String mSellSign;
		/**
		 * Prices are in hundredths: 12345 is shown as 123.45 after the sign.
		 */
		public int mSellPrice;
		public String mVmeiSign;
		public int mVmeiPrice;
		public String mVmeilabel;
		public String mVmeiRate;
		public String mVmeiFlagUrl;
		public String mComparelabel;
		public String mCompareSign;
		public int mComparePrice;
		public String mCompareRate;
		public String mCompareFlagUrl;
		/**
		 * Static, so one base path serves every item; picture and flag paths add "/" between it
		 * and the file name.
		 */
		public static String mimgPath;
		/**
		 * Also static, but joined to mTitleIcon with no separator.
		 */
		public static String mheadImgPath;
		/**
		 * An item with more than twelve pictures shows only the first twelve, since there are
		 * twelve slots.
		 */
		public List<String> mImages = new ArrayList<String>();
		public int mStorageNums;
		public boolean mCollected;
		/**
		 * Drives the consultation preview (above 0) and the "more" block (above 2).
		 */
		public int     mCountConsultation=0;
		public String mConsultationText;
		public List<ConsultationData> mConsultationList=new ArrayList<ConsultationData>();

	}
	public static class ConsultationData{
	  public boolean mIsAnswer;
	  public String mAskUserName;
	  public String mAnswerName;
	  public String mAskContent;
	  public String mAnswerContent;
	}
	
	
	/**
	 * Shows a days-and-hours countdown until the end time, switches to minutes in the last hour,
	 * and blanks the view once the end time has passed.
	 */
	public void updateTime(Context context,TextView timeView, long startTime, long endTime) {
		long currentTime = System.currentTimeMillis();
		 if(currentTime < endTime){
	         long diff = endTime - currentTime;
	         // Example: 90,061,000 ms left gives 90,061 s, which splits into 1 day, 1 hour, 1
	         // minute and 1 second.
	         long seconds = diff / 1000;
	         int s = (int) (seconds % 60);
	         int minute = (int) ((seconds / 60) % 60);
	         int hour = (int) ((seconds / 60 / 60) % 24);
	         // Days are taken modulo 100, so 100 or more days wrap back to small numbers.
	         int days = (int) (((seconds / 60 / 60) / 24) % 100);
	         // Every "##" in the string resource becomes a two-digit field that takes days and
	         // then hours, so 1 day 1 hour prints as 01 and 01.
	         String timeString = context.getString(R.string.live_end).replace("##", "%02d");
	         timeString = String.format(timeString, days, hour);
	         timeView.setText(timeString);
	         // less than an hour left: show minutes instead
	         if(days==0&&hour==0){
	        	 timeString = context.getString(R.string.live_end_m).replace("##", "%02d");
	        	 timeString = String.format(timeString, minute);
	        	 timeView.setText(timeString);
	         }
	     }else{
	    	 // A single space, not empty text, is set for an item that has ended.
	    	 timeView.setText(" ");
	     }
	    
	}   
		

	/**
	 * Fills the selling price and two currency blocks, each with label, price, exchange rate and
	 * flag; the child ids are the same in both blocks, so each lookup is scoped to its own layout.
	 */
	private void updataPrice(LiveIndexItemViewTypeHelper.ViewHolder viewHolder, LiveIndexItemViewTypeHelper.LiveIndexItemInfo itemData ){
		LiveFragment f = (LiveFragment) LiveFragmentDataCache
				.getInstance().getFragment();
		
		// Divides by 100.00 so the cents become a fraction: 5 becomes "0.05".
		viewHolder.mPrice.setText(itemData.mSellSign + String.format("%.2f", itemData.mSellPrice/100.00));
		
		
		ImageView iv_currencyType = (ImageView) viewHolder.mLayoutOfVMeiPrice.findViewById(R.id.iv_currencyType);
		TextView currencyText = (TextView) viewHolder.mLayoutOfVMeiPrice.findViewById(R.id.tv_currencyText);
		TextView tv_price = (TextView) viewHolder.mLayoutOfVMeiPrice.findViewById(R.id.tv_price);
		TextView tv_exchangeRate = (TextView) viewHolder.mLayoutOfVMeiPrice.findViewById(R.id.tv_exchangeRate);
		currencyText.setText(itemData.mVmeilabel);
		tv_price.setText(itemData.mVmeiSign+ String.format("%.2f", itemData.mVmeiPrice/100.00));
		tv_exchangeRate.setText(GlobalInfo.getInstance().getContext().getString(R.string.home_exchange_rate_text) + itemData.mVmeiRate);
		// INVISIBLE, not GONE, so the rate keeps its space when the sign contains "¥".
		if (itemData.mVmeiSign.contains("¥")){
			tv_exchangeRate.setVisibility(View.INVISIBLE);
		} else {
			tv_exchangeRate.setVisibility(View.VISIBLE);
		}
		ImageLoaderUtils.loadImage(itemData.mVmeiFlagUrl, iv_currencyType, ImageLoaderUtils
						.initOptions(R.drawable.default_product_image_small));
		
		ImageView iv_currencyType2 = (ImageView) viewHolder.mLayoutOfDesignatedShopPrice.findViewById(R.id.iv_currencyType);
		TextView currencyText2 = (TextView) viewHolder.mLayoutOfDesignatedShopPrice.findViewById(R.id.tv_currencyText);
		TextView tv_price2 = (TextView) viewHolder.mLayoutOfDesignatedShopPrice.findViewById(R.id.tv_price);
		TextView tv_exchangeRate2 = (TextView) viewHolder.mLayoutOfDesignatedShopPrice.findViewById(R.id.tv_exchangeRate);
		currencyText2.setText(itemData.mComparelabel);
		tv_price2.setText(itemData.mCompareSign+ String.format("%.2f", itemData.mComparePrice/100.00));
		tv_exchangeRate2.setText(GlobalInfo.getInstance().getContext().getString(R.string.home_exchange_rate_text) + itemData.mCompareRate);
		
		// The compare rate is hidden when the compare label contains that fixed text;
		// mComparelabel and mVmeiSign must not be null here.
		if (itemData.mComparelabel.contains("大陆")){
			tv_exchangeRate2.setVisibility(View.INVISIBLE);
		} else {
			tv_exchangeRate2.setVisibility(View.VISIBLE);
		}
		
		ImageLoaderUtils.loadImage(itemData.mCompareFlagUrl, iv_currencyType2, ImageLoaderUtils
				.initOptions(R.drawable.default_product_image_small));
		
		
	}

	
	/**
	 * Loads the title icon and country flag, then sizes, shows or hides each of the twelve slots;
	 * the return value is always 0.
	 */
	private int updateImages(ViewHolder viewHolder, LiveIndexItemInfo itemData) {
		LiveFragment f = (LiveFragment) LiveFragmentDataCache
				.getInstance().getFragment();
		// No "/" is added here, unlike the flag and picture paths.
		ImageLoaderUtils.loadImage(LiveIndexItemInfo.mheadImgPath + itemData.mTitleIcon, viewHolder.mTitleIcon, ImageLoaderUtils
				.initOptions(R.drawable.default_product_image_small));
		ImageLoaderUtils.loadImage(LiveIndexItemInfo.mimgPath+"/"+itemData.mCountryImage, viewHolder.mCountryImage, ImageLoaderUtils
			.initOptions(R.drawable.default_product_image_small));
		

		
		// For any count other than four, slots up to count minus one get third-width cells and the
		// rest are hidden; with zero pictures every slot is hidden.
		for(int i=0; i<viewHolder.mImageViewList.size(); i++) {
			ImageView v = viewHolder.mImageViewList.get(i);
			Point imageSize = null;
			// Exactly four pictures use half-width cells in slots 0, 1, 3 and 4, with slot 2 left
			// hidden, giving two rows of two.
			if(4!=itemData.mImages.size()){
			if(i>itemData.mImages.size()-1){
				
				v.setVisibility(View.GONE);
			}
			else{
				 imageSize = getImageSize();
				 WidgetController.setViewSize(v, imageSize.x, imageSize.y);
				 v.setVisibility(View.VISIBLE);
				 String path = LiveIndexItemInfo.mimgPath + "/" + itemData.mImages.get(i);
				 ImageLoaderUtils.loadImage(v, path, R.drawable.default_product_image_small,imageSize);
			}	 
			}			
			else{
				// four pictures are laid out two per row with big cells; the third slot stays hidden
				if(i==2){
					v.setVisibility(View.GONE);
				}
				else{
					// With four pictures, slot 4 still passes because 4 is not greater than the
					// size, and slot 5 onward is hidden.
					if(i>itemData.mImages.size()){
						v.setVisibility(View.GONE);
					}
					else{
					imageSize = getBigImageSize();
					WidgetController.setViewSize(v, imageSize.x, imageSize.y);
					v.setVisibility(View.VISIBLE);
					String path = "";
					// Slots after the hidden slot 2 read one index back: slot 3 shows picture 2
					// and slot 4 shows picture 3, matching the click listener's shift.
					if(i>1)
					    path = LiveIndexItemInfo.mimgPath + "/" +itemData.mImages.get(i-1);
					else
						path = LiveIndexItemInfo.mimgPath+ "/" +itemData.mImages.get(i);
					
					ImageLoaderUtils.loadImage(v,path,  R.drawable.default_product_image_small,imageSize);
					}
				}
			}
		}
		return 0;
	}
	
	
	 /**
	  * Computed on first use and reused for the helper's lifetime.
	  */
	 private Point mBigImageSize = null;
	 private	Point getBigImageSize(){
		 
		 if(mBigImageSize != null) {
				return mBigImageSize;
		 }
		 Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		 int padding = GlobalInfo.getInstance().dip2px(40);
		 // Two cells across the window width minus a 40dp padding; if dip2px(40) gives 120 on a
		 // 1080-wide window, each cell is 480 by 480.
		 int width = (windowSize.x-padding)/2;
		 int height =  (width);
		 mBigImageSize = new Point(width, height);

		 return  mBigImageSize;
	 }
	 
	 
	
	 /**
	  * Same caching as mBigImageSize, for the three-column grid.
	  */
	 private Point mImageSize = null;
	 private Point getImageSize(){
		 
		 if(mImageSize != null) {
				return mImageSize;
		 }
		 Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
		 int padding = GlobalInfo.getInstance().dip2px(40);
		 // Three square cells across the padded width: with the same 1080 and 120, each is 320 by
		 // 320.
		 int width = (windowSize.x-padding)/3;
		 int height =  (width);
		 mImageSize = new Point(width, height);

		 return  mImageSize;
	 }
}
