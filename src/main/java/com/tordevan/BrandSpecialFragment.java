/*
 * Shows a brand special page as a grid: a brand image header, then titled product blocks, all
 * built from one server JSON response. The fragment registers itself with BrandSpecialDataCache in
 * onCreateView. When a load finishes, BrandSpecialReaderListener looks the fragment up through
 * that cache and passes the JSON to updateBrandInfoData. That method parses the header, the share
 * info and each group into cached fields. updateCompositeData then flattens them into one list for
 * the adapter, and each entry carries the helper that draws it. The cached fields are rebuilt from
 * each response, not merged with earlier ones.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tordevan.BrandSpecialBlockTitleItemViewTypeHelper.TitleItemInfo;
import com.tordevan.BrandSpecialImageItemViewTypeHelper.BrandImageItemInfo;
import com.tordevan.VarietyHomeProductItemViewTypeHelper.CategoryProductInfo;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandSpecialFragment extends BaseFragment
{
	private NewCommonTitleBar titleBar;

	private String mBrandName = "";
	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;
	
	/**
	 * Row renderers are created lazily in getItemViewTypeHelperManager. Each parsed item points at
	 * one of them so the adapter knows how to draw that row.
	 */
	private ItemViewTypeHelper mViewTypeOfBrandImage = null;
	private ItemViewTypeHelper mViewTypeOfBlockTitle = null;
	private ItemViewTypeHelper mViewTypeOfBlockTitleNoDivider = null;
	private ItemViewTypeHelper mViewTypeOfProductRowItem = null;
	private ItemViewTypeHelper mViewTypeOfBannerItem = null;
	private ItemViewTypeHelper mViewTypeOfBannerItem2BigImage = null;
	private ItemViewTypeHelper mViewTypeOfBannerItem2SmallImage = null;

	private ItemViewTypeHelperManager mTypeHelperManager = null;
	
	/**
	 * Flattened rows handed to the adapter. updateCompositeData clears and refills this list on
	 * every call, so it alone decides what the grid shows.
	 */
	private List<ItemViewData> mCompositeData = new ArrayList<ItemViewData>();
	
	//　缓存的请求数据
	private BrandImageItemInfo				mBrandSpecialImageData = null;
	/**
	 * One list for each group whose first item has type 1. Several banner blocks can exist at
	 * once, kept in the order the groups were read.
	 */
	private List<List<ItemViewData>>	mBannerBlockList = new ArrayList<List<ItemViewData>>();
	/**
	 * Rows of the type 0 group. Only one such block is kept, so a later type 0 group replaces an
	 * earlier one. It is null when no product was parsed.
	 */
	private List<ItemViewData>			mProductRowData = null;
	/**
	 * The shareInfo object from the latest response; share() does nothing while it is null.
	 */
	private JSONObject					mShareInfoJSON = null;
	
	/**
	 * Page-wide fallback exchange rate, copied into products that lack their own sellCurrency
	 * rate. It is overwritten from the response's rate before any group is parsed. Because it is
	 * static, the last loaded value carries over to later instances of this page.
	 */
	private static double mExchangeRate =-0.1;
	
	/**
	 * Receives finished loads. It returns 1 when no fragment is registered, 2 when the parser
	 * reports failure and 0 otherwise. Parse errors inside updateBrandInfoData are caught there
	 * and do not change the 0 result.
	 */
	public static class BrandSpecialReaderListener extends InfoReaderListener
	{
		public BrandSpecialReaderListener(PageInfoReader pageReader, DataParser dataParser) 
		{
			super(pageReader, dataParser);
		}

		public int updateUIInfo(DataParser dataParser)
		{
			Debuger.Assert(dataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
			
			
			
			Debuger.printfLog("BrandSpecialReaderListener::updateUIInfo");
			int result = 1;
			// The fragment is looked up through the cache rather than held here. After onDetach
			// clears it, a late response is dropped.
			BrandSpecialFragment displayFragment = (BrandSpecialFragment)(BrandSpecialDataCache.getInstance().getFragment());
			if (displayFragment != null)
			{
				BaseCommDataParser commonParser = (BaseCommDataParser)dataParser;
				if (!commonParser.isSuccessed())
				{
					result = 2;
				}
				else
				{
					result = 0;
					try
					{
						JSONObject jsonObject = commonParser.getJsonData();
						displayFragment.updateBrandInfoData(jsonObject);
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			
			
			return result;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_brand_special, container, false);
		setRootView(v);
		
		// The adapter must exist before the cache is asked for data, because updateCompositeData
		// writes into it.
		initUI();
		
		BrandSpecialDataCache dataCache = BrandSpecialDataCache.getInstance();
		// Registers this fragment so the reader listener and the cache's updaters can reach it.
		dataCache.initWithFragment(this);
		dataCache.forceReload();			// 进入页面时强制加载
		dataCache.updateUIInfo(getActivity());		// 从缓存读取
		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
	}
	
	@Override
	public void onDetach()
	{
		// Unregisters first so a late response cannot update a detached fragment. It then stops
		// the count-down task of the banner helper, which exists only if the grid was set up.
		BrandSpecialDataCache.getInstance().setFragment(null);
		
		if (mViewTypeOfBannerItem != null)
		{
			BrandSpecialBannerItemViewTypeHelper viewTypeHelper = (BrandSpecialBannerItemViewTypeHelper) mViewTypeOfBannerItem;
			viewTypeHelper.getCountDownTask().stop();
		}
		
		super.onDetach();
	}
	
	private void initUI()
	{
		initGridView();
		
		titleBar = (NewCommonTitleBar)mRootView.findViewById(R.id.title_bar_brand_special);
		TextView tv = titleBar.getTitle();
		// setBrandName must be called before the view is created, otherwise the title stays empty.
		tv.setText(mBrandName);
		titleBar.getRightImageView().setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				share();
			}
		});
		
		// Clears the cached header and row data, so a recreated view shows neither until a
		// response arrives.
		initBlockData();
	}
	
	private void initBlockData()
	{
		mBrandSpecialImageData = null;
		mProductRowData = null;
	}

	public void setBrandName(String nameString)
	{
		mBrandName = nameString;
	}

	
	
	/**
	 * Creates the manager and every registered row helper once, on first use. This needs an
	 * attached activity. The add-to-cart listener also needs mRootView, which onCreateView sets
	 * before initUI reaches this call.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager()
	{
		if (mTypeHelperManager == null)
		{
			mTypeHelperManager = new ItemViewTypeHelperManager();
			
			mViewTypeOfBannerItem = new BrandSpecialBannerItemViewTypeHelper(getActivity(), R.layout.brand_special_banner_item);
			mTypeHelperManager.addType(mViewTypeOfBannerItem);
			
			mViewTypeOfBannerItem2BigImage = new BrandSpecialBannerV2ItemViewTypeHelper(getActivity(), R.layout.brand_special_banner_item_v2, true);
			mTypeHelperManager.addType(mViewTypeOfBannerItem2BigImage);
			mViewTypeOfBannerItem2SmallImage = new BrandSpecialBannerV2ItemViewTypeHelper(getActivity(), R.layout.brand_special_banner_item_v2, false);
			mTypeHelperManager.addType(mViewTypeOfBannerItem2SmallImage);
			BrandSpecialBannerV2ItemViewTypeHelper.AddToShopcartOnClickListener.getInstance().setParentView(mRootView);
			
			mViewTypeOfBlockTitle = new BrandSpecialBlockTitleItemViewTypeHelper(getActivity(), R.layout.brand_special_block_title_item, true);
			mTypeHelperManager.addType(mViewTypeOfBlockTitle);
			
			
			mViewTypeOfBrandImage = new BrandSpecialImageItemViewTypeHelper(getActivity(), R.layout.brand_special_brand_image_item);
			mTypeHelperManager.addType(mViewTypeOfBrandImage);
		}
		return mTypeHelperManager;
	}
	
	private void initGridView()
	{
		mGrid = (GridView) mRootView.findViewById(R.id.gv_content);
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
	}

	public GridView getGridView() 
	{
		return mGrid;
	}
	
	private List<ItemViewData> getGridData()
	{
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		// 视图数据都是动态获取，初始化的时候可以不用
		return data;
	}
	
	
	/**
	 * Appends each banner block after a title row named from the block's first item, which holds
	 * the group name. Blocks are never empty, because updateBrandBannerData stores only lists with
	 * at least one product.
	 */
	private void compositeAppendBannerData()
	{
		if (mBannerBlockList.size() != 0)
		{
			for (int i = 0; i < mBannerBlockList.size(); i++)
			{
				List<ItemViewData> data = mBannerBlockList.get(i);
				CategoryProductInfo product = (CategoryProductInfo) data.get(0);
				
				TitleItemInfo blockTitle =  new TitleItemInfo();
				blockTitle.mItemViewTypeHelper = mViewTypeOfBlockTitle;
				blockTitle.mTitle = product.mBrandBlockName;
				mCompositeData.add(blockTitle);
				
				mCompositeData.addAll(data);
			}
		}
	}
	
	/**
	 * Rebuilds the grid rows in a fixed order: brand image, then each banner block with its title,
	 * then the product-row block with its title. Example: an image, banner groups A (2 items) and
	 * B (1 item), and row group C (3 items) give 1 + 3 + 2 + 4 = 10 rows.
	 */
	private void updateCompositeData()
	{
		mCompositeData.clear();
		if (mBrandSpecialImageData != null)
		{
			mCompositeData.add(mBrandSpecialImageData);
		}
		
		compositeAppendBannerData();
		
		if (mProductRowData != null && mProductRowData.size() > 0)
		{
			CategoryProductInfo product = (CategoryProductInfo) mProductRowData.get(0);
			
			TitleItemInfo blockTitle =  new TitleItemInfo();
			blockTitle.mItemViewTypeHelper = mViewTypeOfBlockTitle;
			blockTitle.mTitle = product.mBrandBlockName;
			mCompositeData.add(blockTitle);
			
			mCompositeData.addAll(mProductRowData);
			
			if (Debuger.getDebugMode())
			{
				for (int i = 0; i < mProductRowData.size(); i++)
				{
					CategoryProductInfo productInfo = (CategoryProductInfo) mProductRowData.get(0);
					Debuger.printfLog(String.format(">>>> pos : %d, first data : %s", 
							i, productInfo.mBrief));
				}
			}
		}
		
		// The same field list is passed each time; it was refilled in place above, before the
		// adapter is notified.
		mGridAdapter.setListData(mCompositeData);
		mGridAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Builds the header item from domain.product.img, map.brandPicUrl and the map's start and end
	 * times. The image domain is static, so every BrandImageItemInfo shares it. If any key is
	 * missing, the header stays null and no image row is shown.
	 */
	private void updateBrandImageData(JSONObject jsonData)
	{
		Debuger.printfLog("============== updateBrandImageData ==============");
		mBrandSpecialImageData = null;
		
		BrandImageItemInfo brandImageData;
		
		try
		{
			brandImageData = new BrandImageItemInfo(); 
			BrandImageItemInfo.mImageDomain = jsonData.getString("domain.product.img");
			JSONObject	jsonMap = jsonData.getJSONObject("map");
			brandImageData.mImageUrl = jsonMap.getString("brandPicUrl");
			
			
			brandImageData.mGroupDiscount.mStartTime = jsonMap.getLong("startTime");
			brandImageData.mGroupDiscount.mEndTime = jsonMap.getLong("endTime");
			
			brandImageData.mItemViewTypeHelper = mViewTypeOfBrandImage;
			
			mBrandSpecialImageData = brandImageData;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	private void createShareDate(JSONObject jsonData)
	{
		try
		{
			String	imageDomain 	= jsonData.getString("domain.product.img");
			String	shareUrl		= jsonData.getString("shareUrl");
			String	shareContent	= jsonData.getString("shareContent");
			String shareTitle = mBrandName;
			
			JSONObject	mapData = jsonData.getJSONObject("map");
			String	shareImage = imageDomain + "/" + mapData.getString("brandPicUrl");
			
			ShareEntryModuleActivity.ShareData.destory();
			ShareEntryModuleActivity.ShareData shareData = ShareEntryModuleActivity.ShareData.getInstance();
			shareData.mTitle		= shareTitle;
			shareData.mImageUrl		= shareImage;
			shareData.mText			= shareContent;
			shareData.mUrl			= shareUrl;
			
			shareData.mShareAwardText = getString(R.string.product_list_share_brand);
			shareData.mPageParam = "";
			shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses one type 1 group into a banner block. Items whose required fields fail to parse are
	 * skipped, and only a non-empty block is kept. Each row label joins the group name and the
	 * number i + 1, so rows count from 1.
	 */
	private void updateBrandBannerData(JSONArray jsonDataArray, String imageDomain, String titleName)
	{
		Debuger.printfLog("============== updateBrandBannerData ==============");
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		try
		{
			// This field is static, so every CategoryProductInfo uses the domain set last.
			CategoryProductInfo.mImageDomain = imageDomain;
			
			Debuger.printfLog(titleName);
			for (int i	= 0; i < jsonDataArray.length(); i++)
			{
				JSONObject item = jsonDataArray.getJSONObject(i);
				CategoryProductInfo product = fillProductInfo(item, titleName);
				if (product != null)
				{
					product.mRowNum	= titleName + "-" + String.format(Locale.US, "第%d行", i + 1);
					data.add(product);
					Debuger.printfLog(product.mBrief);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (data.size() != 0)
		{
			mBannerBlockList.add(data);
		}
	}
	
	/**
	 * Returns null when a required field is missing or has the wrong type: id, name, picture, the
	 * three prices, times, buy count or postage. The keys discountDesc and isDesignPic are
	 * optional.
	 */
	private CategoryProductInfo fillProductInfo(JSONObject item, String titleName)
	{
		CategoryProductInfo ret = null;
		try
		{
			CategoryProductInfo product = new CategoryProductInfo();
			
			product.mProductId 			= item.getInt(	"productId");
			product.mBrief				= item.getString("productName");
			product.mImageUrl 			= item.getString("newPictureUrl");
			product.mOriginPrice 		= item.getInt(	"price");
			product.mPrice				= item.getInt(	"activityPrice");
			product.mHKPrice			= item.getInt(	"vmeiPrice");

			// Discount on a ten-point scale: activity price 60 over price 100 gives 6.0. The
			// division is in floats, so a price of 0 gives Infinity or NaN instead of throwing.
			product.mDiscount= Float.valueOf(product.mPrice) / Float.valueOf(product.mOriginPrice) * 10;
			
			if (item.isNull("discountDesc") != true)
			{
				product.mDiscountText	= item.getString("discountDesc");
			}
			
			product.mStartTime			= item.getLong("startTime");
			product.mEndTime			= item.getLong("endTime");
			product.mBoughtPopulation 	= item.getInt(	"buyNum");
			product.mIsFreePostage 		= item.getBoolean("postage");
			
			if (item.isNull("isDesignPic") != true)
			{
				product.mIsDesignedImage = item.getBoolean("isDesignPic");
			}
			
			product.mBrandBlockName	= titleName;
			
			// The page rate is the default, and the item's sellCurrency rate replaces it when
			// present. Each currency block is optional; if reading it fails, the value set before
			// it stays.
			product.mExchangeRate = (float)mExchangeRate;
			try
			{
				product.mVMeiPrice = VarietyHomeFragment.updatePriceInfo(item.getJSONObject("sellCurrency"), true);
				product.mExchangeRate = (float)item.getJSONObject("sellCurrency").getDouble("exchangeRate");
			}
			catch(Exception e)
			{
				
			}
			try
			{
				product.mDesignatedShopPrice =VarietyHomeFragment.updatePriceInfo(item.getJSONObject("compareCurrency"), false);
			}
			catch(Exception e)
			{
				
			}
			
			// isDesignPic chooses the big-image or the small-image banner helper. When the key is
			// absent, the field's default in CategoryProductInfo decides.
			product.mItemViewTypeHelper = getProductBannerViewTypeHelper(product.mIsDesignedImage);
			
			ret = product;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}	
	
	private ItemViewTypeHelper getProductBannerViewTypeHelper(boolean isBigImage)
	{
		return isBigImage? mViewTypeOfBannerItem2BigImage : mViewTypeOfBannerItem2SmallImage;
	}
	
	/**
	 * Parses one type 0 group into the product-row block and replaces any earlier one. If no item
	 * parses, the block stays null and no title row is emitted for it.
	 */
	private void updateBrandProductRowData(JSONArray jsonDataArray, String imageDomain, String titleName)
	{
		Debuger.printfLog("============== updateBrandProductRowData ==============");
		mProductRowData = null;
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		try
		{
			CategoryProductInfo.mImageDomain = imageDomain;
			
			Debuger.printfLog(titleName);
			for (int i	= 0; i < jsonDataArray.length(); i++)
			{
				JSONObject item = jsonDataArray.getJSONObject(i);
				CategoryProductInfo product = fillProductInfo(item, titleName);
				if (product != null)
				{
					product.mRowNum	= titleName + "-" + String.format(Locale.US, "第%d行", i + 1);
					data.add(product);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// 如果一个有用数据都没有取到，则清空Block
		if (data.size() != 0)
		{
			mProductRowData = data;
		}
	}
	
	/**
	 * Handles one full response. It reads the domain, rate, header and share info, clears the
	 * previous blocks, then routes each non-empty group by the type of its first element: 1 to
	 * banners, 0 to product rows, and any other type is ignored. An exception stops the remaining
	 * groups, but updateCompositeData still runs and shows whatever was parsed. If the domain or
	 * rate is missing, the old blocks stay in place and are shown again.
	 */
	private void updateBrandInfoData(JSONObject jsonData)
	{
		Debuger.printfLog("============== updateBrandInfoData ==============");
		try
		{
			String	imageDomain 	= jsonData.getString("domain.product.img");
			mExchangeRate	=  jsonData.getDouble("rate");
			updateBrandImageData(jsonData);
			updateShareInfo(jsonData);
			
			mBannerBlockList.clear();
			mProductRowData = null;
			
			JSONObject	jsonGroupMap	= jsonData.getJSONObject("map").getJSONObject("brandGroupMap");
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jsonGroupMap.keys();
			// Groups are visited in the JSON object's key order, and that order sets the order of
			// banner blocks on screen.
			while (iterator.hasNext())
			{
				String groupName = iterator.next();
				
				JSONArray jsonDataArray = jsonGroupMap.getJSONArray(groupName);
				if (jsonDataArray.length() != 0)
				{
					// 获取block的行类别判断类型
					JSONObject blockInfo = jsonDataArray.getJSONObject(0);
					int iType = blockInfo.getInt("type");
					if (1 == iType)
					{
						updateBrandBannerData(jsonDataArray, imageDomain, groupName);
					}
					else if (iType == 0)
					{
						updateBrandProductRowData(jsonDataArray, imageDomain, groupName);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		updateCompositeData();
	}
	
	private void updateShareInfo(JSONObject jsonData)
	{
		try
		{
			mShareInfoJSON =	jsonData.getJSONObject("shareInfo");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only after a response with shareInfo has arrived. It resets the shared ShareData
	 * singleton so no fields remain from an earlier share, then fills the award text, an empty
	 * page parameter and the current user id. Last, it hands the JSON to ShareSDKUtils.
	 */
	private void share()
	{
		if (mShareInfoJSON != null)
		{
			ShareEntryModuleActivity.ShareData.destory();
			ShareEntryModuleActivity.ShareData shareData 	= ShareEntryModuleActivity.ShareData.getInstance();
			
			shareData.mShareAwardText = getString(R.string.product_list_share_brand);
			shareData.mPageParam = "";
			shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
			
			ShareSDKUtils.shareBrandSpecial(getActivity(), mShareInfoJSON);
		}
	}
}
