/*
 * Shows the bonus-points product detail page as a grid whose adapter mixes two row types: a brief
 * block and a content block. onCreateView builds the grid with an empty list, registers this
 * fragment with the ProductDetailOfBonusPointsDataCache singleton and forces a reload. The cache's
 * ProductDetailReaderListener later passes the response JSON to updateBriefData, which parses the
 * brief, the picture URLs and the SKU data, then swaps in a two-row list. SKU picks flow through
 * mSkuCheckListener into updateSellOutStatus, which sets the sold-out flag on mBriefInfo and
 * redraws the grid. onDetach removes the fragment from the cache.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分商城-商品详情
 */
public class ProductDetailOfBonusPointsFragment extends BaseFragment
{
	/**
	 * Replaced on each successful brief load. After a load it is the same object the adapter
	 * shows, so updateSellOutStatus changes the row the user sees.
	 */
	private ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo mBriefInfo = new ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo();

	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;

	/**
	 * The content and brief helpers stay null until getItemViewTypeHelperManager runs.
	 * updateBriefData and updateSku read them, so initUI must run before any data arrives.
	 */
	ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;

	ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBriefInfo = null;

	ItemViewTypeHelperManager mTypeHelperManager = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_bonus_points_product_detail,
				container, false);
		setRootView(rootView);

		// initUI comes before the cache calls so that the adapter and the row helpers exist when
		// data is delivered.
		initUI();

		ProductDetailOfBonusPointsDataCache dataCache = ProductDetailOfBonusPointsDataCache.getInstance();
		// Registers this fragment so the reader and error listeners can find it through
		// getFragment.
		dataCache.initWithFragment(this);
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity());

		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onDetach()
	{
		// After this, the NOT_FOUND path in ProductDetailOfBonusPointsResponseErrorListener finds
		// no fragment and does nothing.
		ProductDetailOfBonusPointsDataCache.getInstance().setFragment(null);
		super.onDetach();
	}
	private void initUI()
	{
		FooterBar.hideFooterBar(getActivity());

		initGridView();
	}

	private ItemViewTypeHelperManager getItemViewTypeHelperManager()
	{
		// The manager is built lazily, with the brief type added before the content type, and the
		// helpers are reused on later calls.
		if (mTypeHelperManager == null)
		{
			mTypeHelperManager = new ItemViewTypeHelperManager();

			mViewTypeOfBriefInfo = new ProductDetailBriefOfBonusPointsItemViewTypeHelper(
					getActivity(), R.layout.product_detail_brief_item_of_bonus_points);
			mTypeHelperManager.addType(mViewTypeOfBriefInfo);

			mViewTypeOfContent = new ProductDetailContentOfBonusPointsItemViewTypeHelper(
					getActivity(), R.layout.product_detail_content_item_bonus_points);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}

		return mTypeHelperManager;
	}

	private void initGridView()
	{
		mGrid = (GridView) mRootView.findViewById(R.id.gv_productDetail);

		ItemViewTypeHelperManager manager = getItemViewTypeHelperManager();
		// The adapter starts with the empty list from getGridData. Real rows appear only when
		// updateBriefData calls setListData.
		mGridAdapter = new VarietyTypeAdapter(getActivity(), manager, getGridData());
		mGrid.setAdapter(mGridAdapter);
	}

	private List<ItemViewTypeHelperManager.ItemViewData> getGridData()
	{
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

		return data;
	}

	public ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo getBriefInfo()
	{
		return mBriefInfo;
	}

	/**
	 * Reads the JSON with throwing getters, so any missing key jumps to the catch block. In that
	 * case the adapter keeps its previous rows and mBriefInfo keeps its previous object.
	 */
	public void updateBriefData(JSONObject jsonObject)
	{
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try
		{
			ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo brief = new ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo();
			brief.mItemViewTypeHelper = mViewTypeOfBriefInfo;

			// mImageDomain is static, so it is shared by every ProductBriefInfo. It is set before
			// the other keys are read, so it can change even when a later key is missing.
			ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo.mImageDomain = jsonObject.getString("domain.product.img");
			brief.mPayPoints = jsonObject.getInt("payPoints");

			JSONObject productDetail = jsonObject.getJSONObject("product");

			brief.mProductId = productDetail.getInt("productId");
			brief.mBrief = productDetail.getString("name");

			// image
			updateBigImageUrls(brief, jsonObject, ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo.mImageDomain);

			// mBriefInfo must point at the new brief before updateSku, because updateSellOutStatus
			// writes the sold-out flag through mBriefInfo.
			mBriefInfo = brief;
			updateSku(brief, jsonObject);

			data.add(brief);

			// Only the view type helper is set on this second row, so it marks where the content
			// block is drawn.
			TestImageListItemViewHelper.ProductItemInfo info = new TestImageListItemViewHelper.ProductItemInfo();
			info.mItemViewTypeHelper = mViewTypeOfContent;

			data.add(info);

			mGridAdapter.setListData(data);

			mGridAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds each full URL as domain + "/" + pictureUrl; for example, domain "d" and picture
	 * "p/1.jpg" give "d/p/1.jpg". Returns 0 on success and 1 on any parse error. On error the
	 * product's list is left untouched, because it is assigned only after the loop finishes.
	 */
	private int updateBigImageUrls(ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo productInfo,
								   JSONObject jsonData,
								   String domain)
	{
		Debuger.printfLog("========== product detail image urls ==========");

		List<String> bigUrlList = new ArrayList<String>();

		try
		{
			JSONArray pictures = jsonData.getJSONArray("productPictures");
			for (int i = 0; i < pictures.length(); ++i)
			{
				JSONObject picture = pictures.getJSONObject(i);
				String bigUrl = domain + "/" + picture.getString("pictureUrl");
				bigUrlList.add(bigUrl);
				Debuger.printfLog(bigUrl);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 1;
		}

		productInfo.mBigImageUrlList = bigUrlList;
		return 0;
	}

	/**
	 * Attaches a SkuPropertyHelper built from the whole response to the brief and hooks the SKU
	 * listener onto the brief helper. It then records defaultSku as the default and sets the
	 * initial sold-out state. Errors are only printed, and the method always returns 0.
	 */
	private int updateSku(ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo productInfo,
						  JSONObject jsonData)
	{
		Debuger.printfLog("=========== sku .. ===========");
		try
		{
			ProductDetailBriefOfBonusPointsItemViewTypeHelper skuHelper = (ProductDetailBriefOfBonusPointsItemViewTypeHelper)mViewTypeOfBriefInfo;
			SkuPropertyHelper propertyHelper = new SkuPropertyHelper(jsonData, ProductDetailBriefOfBonusPointsItemViewTypeHelper.ProductBriefInfo.mImageDomain);
			productInfo.mSkuPropertyHelper = propertyHelper;
			skuHelper.setSkuCheckListener(mSkuCheckListener);

			JSONObject defaultSkuInfo = jsonData.getJSONObject("defaultSku");
			SkuPropertyHelper.CombinedSkuValue skuValue = propertyHelper.getSkuValueFromJson(defaultSkuInfo);

			propertyHelper.setDefaultSkuValue(skuValue);

			Debuger.printfLog(String.format("the default sku price %.2f", skuValue.mPrice));

			int propertyCount = propertyHelper.getPropertyCount();
			if (propertyCount > 0)
			{
				// Despite its name, valuePosition holds the number of values of the first
				// property.
				int valuePosition = propertyHelper.getValueCount(propertyHelper.getProperty(0));
				// Preselects index 0 only when there is exactly one property with exactly one
				// value, so that lone choice starts out selected.
				if(1 == propertyCount && 1 == valuePosition){
					propertyHelper.getProperty(0).mSelectedValueIndex=0;
				}
				ProductDetailFragment.setVisibleStatus(propertyHelper);
				updateSellOutStatus(propertyHelper.getSelectedSkuValue());
			}
			else
			{
				// With no properties, the default SKU decides the sold-out state.
				updateSellOutStatus(propertyHelper.getDefaultSkuValue());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Runs when the user checks a SKU value. If the current selection does not resolve to a
	 * combined value, the sold-out flag is left as it was.
	 */
	private SkuListView.OnSkuCheckListener mSkuCheckListener = new SkuListView.OnSkuCheckListener()
	{
		@Override
		public void onCheck(SkuPropertyHelper skuPropertyHelper, SkuPropertyHelper.SkuProperty skuProperty, int skuValue)
		{
			Debuger.printfLog(String.format("the sku = %s change to index: %d", skuProperty.mName, skuProperty.mSelectedValueIndex));

			SkuPropertyHelper.CombinedSkuValue combinedSkuValue = skuPropertyHelper.getSelectedSkuValue();
			if (combinedSkuValue != null)
			{
				updateSellOutStatus(combinedSkuValue);
			}
		}
	};

	private void updateSellOutStatus(SkuPropertyHelper.CombinedSkuValue skuValue)
	{
		if (skuValue != null)
		{
			// Only a stock count of exactly 0 counts as sold out; any other count clears the flag.
			// A null value changes nothing and does not redraw the grid.
			if (skuValue.mStorageNums == 0)
			{
				mBriefInfo.mIsCurrentSkuSellOut = true;
			}
			else
			{
				mBriefInfo.mIsCurrentSkuSellOut = false;
			}

			mGridAdapter.notifyDataSetChanged();
		}
	}

	public static class ProductDetailReaderListener extends InfoReaderListener
	{
		/**
		 * Only LOAD_INFO_TYPE_BRIEF leads to an update; the LOAD_INFO_TYPE_INFO branch below does
		 * nothing.
		 */
		private int mInfoType = LOAD_INFO_TYPE_BRIEF;

		public static int LOAD_INFO_TYPE_BRIEF = 1;
		public static int LOAD_INFO_TYPE_INFO = 2;

		public ProductDetailReaderListener(PageInfoReader infoReader, DataParser parser, int infoType)
		{
			super(infoReader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser)
		{
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);

			Debuger.printfLog("ProductDetailReaderListener::updateUIInfo");

			// Returns 2 when the parser reports failure and 0 otherwise. Exceptions from the
			// fragment update are caught and still return 0.
			int result = 0;
			BaseCommDataParser dataParser = (BaseCommDataParser) parser;

			if (!dataParser.isSuccessed())
			{
				result = 2;
			}
			else
			{
				// The fragment comes from the cache that onCreateView registered, not from a
				// reference held by this listener.
				ProductDetailOfBonusPointsFragment fragment = (ProductDetailOfBonusPointsFragment)ProductDetailOfBonusPointsDataCache.getInstance()
						.getFragment();

				try
				{
					JSONObject jsonObject = dataParser.getJsonData();
					if (mInfoType == LOAD_INFO_TYPE_BRIEF)
					{
						fragment.updateBriefData(jsonObject);
					}
					else if (mInfoType == LOAD_INFO_TYPE_INFO)
					{

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			return result;
		}
	}

	public static class ProductDetailOfBonusPointsResponseErrorListener extends VolleyResponseErrorListener
	{
		public ProductDetailOfBonusPointsResponseErrorListener(Context context)
		{
			super(context);
		}

		@Override
		public void onErrorResponse(VolleyError volleyError)
		{
			// On NOT_FOUND, closes the host activity and toasts the message through the
			// application context, since the activity is finishing. All other errors go to the
			// base handler.
			if (CommStatus.NOT_FOUND == mErrorCode)
			{
				ProductDetailOfBonusPointsFragment fragment = (ProductDetailOfBonusPointsFragment) ProductDetailOfBonusPointsDataCache.getInstance()
						.getFragment();
				if (fragment != null)
				{
					fragment.getActivity().finish();
					Context context = GlobalInfo.getInstance().getApplicationContext();
					InformationBox.getInstance().Toast(context, mMessage);
				}
			}
			else
			{
				super.onErrorResponse(volleyError);
			}
		}
	}

	public class ScrollTest implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Debuger.printfLog("scroll....");
			// Looks the grid up again and casts it to ProductDetailGridView; the scroller returned
			// by getScroller is not used.
			ProductDetailGridView gridView = (ProductDetailGridView)mRootView.findViewById(R.id.gv_productDetail);
			gridView.getScroller();
		}
	}

}
