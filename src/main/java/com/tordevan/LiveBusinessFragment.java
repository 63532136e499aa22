/*
 * Shows one business's live-show products in a pull-to-refresh list, with a header card for the
 * business above the rows. The card holds the avatar, follower and product counts, country,
 * address and a follow button. Every request goes through the singleton
 * LiveBussinessFragmentDataCache: the fragment registers itself, sets the path, business id and
 * page, and forces a reload. The static LiveBusinessReaderListener or LiveBusinessErrorListener
 * later fetches the fragment back from that cache to apply the result. The first successful
 * response fills the header once; each response then becomes LiveIndexItemInfo rows that replace
 * the list on a pull down or are appended on a pull up. isRefreshing blocks new pulls until
 * stopRefresh runs.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.refreashtabview.refreash.PullToRefreshBase;
import com.example.refreashtabview.refreash.PullToRefreshBase.Mode;
import com.example.refreashtabview.refreash.PullToRefreshBase.OnLastItemVisibleListener;
import com.example.refreashtabview.refreash.PullToRefreshBase.OnRefreshListener2;
import com.example.refreashtabview.refreash.PullToRefreshListView;
import com.tordevan.LiveIndexItemViewTypeHelper.ConsultationData;
import com.tordevan.LiveIndexItemViewTypeHelper.LiveIndexItemInfo;
import com.tordevan.LiveShowProductDetailFragment.FollowCounterCallback;
import com.tordevan.LiveShowProductDetailFragment.FollowCounterClickListener;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveBusinessFragment extends BaseFragment {
	
	/**
	 * Shown in the title bar and header and used as the answerer name of consultations;
	 * fillTitleBar overwrites it with the business's shoppe name.
	 */
	private String BusinessName; 
	
	/**
	 * Sent with every page request and given to the follow listener as its counter id.
	 */
	private int businessId;
	
	private LinearLayout Header;
	
	PullToRefreshListView listView;
	
	/**
	 * Page of the last request, starting at 1; a pull up increments it before asking, a pull down
	 * resets it to 1.
	 */
	private int curPage = 1;
	
	/**
	 * Taken from the previous response after its rows are handled. If page 3 says false and the
	 * user pulls up again, page 4's response adds no rows, sets isDataAll and shows a toast.
	 */
	private boolean isHasNext = true;
	
	/**
	 * True until the first successful response has filled the header; reset whenever the view is
	 * created.
	 */
	private boolean isFirstIn = true;

	/**
	 * Once true, reaching the last row no longer starts a load of the next page.
	 */
	private boolean isDataAll = false;

	/**
	 * Set when a pull starts and cleared only by stopRefresh, so a second pull during a request is
	 * ignored.
	 */
	private boolean isRefreshing = false;

	/**
	 * 1 makes the next response replace the list, 2 makes it append to the rows already shown.
	 */
	private int LoadDataType = 1;
	
	private VarietyTypeAdapter mGridAdapter = null;

	/**
	 * The only row type; updateLiveListdata tags every row with it, so it must exist first, which
	 * initGridView ensures through getItemViewTypeHelperManager.
	 */
	private ItemViewTypeHelper mViewTypeOfContent = null;

	private ItemViewTypeHelperManager  mTypeHelperManager = null;
	

	/**
	 * Builds the manager on first use and registers a single row type inflating
	 * R.layout.live_item; later calls return the same manager.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = new LiveBusniessItemViewTypeHelper(getActivity(),R.layout.live_item);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}

		return mTypeHelperManager;
	}

	/**
	 * The system re-creates the fragment with this constructor; the business comes back from the
	 * arguments.
	 */
	public LiveBusinessFragment() {
	}
	
	/**
	 * The keys written here must match those read back in onCreateView, which prefers the
	 * arguments over the fields.
	 */
	public LiveBusinessFragment(int businessId,String BusinessName)
	{
		this.businessId = businessId;
		this.BusinessName = BusinessName;
		Bundle args = new Bundle();
		args.putInt("businessId", businessId);
		args.putString("businessName", BusinessName);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_livebusiness, container, false);
		this.setRootView(v);
		if (getArguments() != null) {
			businessId = getArguments().getInt("businessId");
			BusinessName = getArguments().getString("businessName");
		}
		// initUI must run before the header is attached, because it assigns listView through
		// initGridView.
		initUI(v);
		
		// The header layout is wrapped in a LinearLayout that becomes the list's header view; the
		// header widgets below are looked up from that wrapper.
		Header = new LinearLayout(v.getContext());	
		View head = inflater.inflate(R.layout.liveshow_counter_info_head, container, false);
		Header.addView(head);
		listView.getRefreshableView().addHeaderView(Header);
		
		ivCounterHead = (ImageView) Header.findViewById(R.id.img_counter_info_head);
		ivFollowFlag = (ImageView) Header.findViewById(R.id.img_counter_info_head_follow);
		tvFollowerCount = (TextView) Header.findViewById(R.id.tv_counter_info_head_follower);
		tvLiveCount = (TextView) Header.findViewById(R.id.tv_counter_info_head_live);
		tvFollowerStatus = (TextView) Header.findViewById(R.id.tv_counter_info_head_follow_status);
		layoutFollow = Header.findViewById(R.id.layout_counter_info_head_follow);
		tvCounterName = (TextView) Header.findViewById(R.id.tv_counter_info_head_name);
		layoutRelevanceLive = Header.findViewById(R.id.layout_counter_info_head_live);
		business_address = Header.findViewById(R.id.business_address);
		// The address block is hidden in the shared header layout until shown here.
		business_address.setVisibility(View.VISIBLE);
		ivCountryFlag = (ImageView) Header.findViewById(R.id.image_flag);
		tvCountry = (TextView) Header.findViewById(R.id.country_text);
		tvAddress = (TextView) Header.findViewById(R.id.live_text);
		
		mFollowCounterClickListener = new  FollowCounterClickListener(
				getActivity());
		mFollowCounterClickListener
				.setReportValue("\u76f4\u64ad\u5546\u5bb6-\u5173\u6ce8");
		layoutFollow.setOnClickListener(mFollowCounterClickListener);
		// After a successful follow or unfollow the header icon and label switch to the new state.
		mFollowCounterClickListener
		.setFollowCounterCallback(new FollowCounterCallback() {

			@Override
			public void onSuccess(boolean follow) {
				changeFollowStatus(follow);
			}});
		

	    // The fragment is registered with the cache before the reload, so the reader and error
	    // listeners can find it when the response arrives. A turn shows this same fragment again
	    // (ModuleActivity adds it anew), so the paging and header flags start over as on a pull
	    // down, and the first page replaces the empty list.
	    LoadDataType = 1;
	    isHasNext = true;
	    isDataAll = false;
	    isFirstIn = true;
	    curPage = 1;
	    LiveBussinessFragmentDataCache dataCache = LiveBussinessFragmentDataCache.getInstance();
	    dataCache.initWithFragment(this);
	    // Page 1 is requested, the same request a pull down sends.
	    dataCache.setUrlParam("liveshow/pageProductList/", businessId,1);
	    dataCache.forceReload();
	    dataCache.updateUIInfo(getActivity());
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	private TextView tvTitle;
	
	private ImageView ivCounterHead;
	private ImageView ivFollowFlag;
	private View layoutFollow;
	private TextView tvFollowerCount;
	private TextView tvLiveCount;
	private TextView tvFollowerStatus;
	private TextView tvCounterName;
	private View layoutRelevanceLive;
	
	private View business_address;
	private ImageView ivCountryFlag;
	private TextView tvCountry;
	private TextView tvAddress;
	private FollowCounterClickListener mFollowCounterClickListener;
	
	private void initUI(View v)
	{
		NewCommonTitleBar mTitleBar = (NewCommonTitleBar)v.findViewById(R.id.title_bar_livebusiness);
		tvTitle = mTitleBar.getTitle();
		tvTitle.setText(BusinessName);
		
		initGridView(v);
		setListViewListener();
		
		
	}
	
	private void setListViewListener()
	{
		listView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull down resets all paging flags, so the response replaces the list
						// and the auto load-more is enabled again.
						if (!isRefreshing) {
							LoadDataType = 1;
							isRefreshing = true;
							isHasNext = true;
							isDataAll = false;
							curPage = 1;
							loadPageData();
						}

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull up advances the page first, so curPage names the page being
						// requested.
						if (!isRefreshing) {
							LoadDataType = 2;
							isRefreshing = true;
							curPage +=1;
							loadNextPage(curPage);
						}

					}
				});
	}
	
	   
    /**
     * Requests page 1; loadNextPage differs only in the page number. Both rewrite the cache's URL
     * parameters, force a reload and pass the activity to the cache's updateUIInfo.
     */
    private void loadPageData()
    {
    	
    	LiveBussinessFragmentDataCache dataCache=LiveBussinessFragmentDataCache.getInstance();
    	dataCache.setUrlParam("liveshow/pageProductList/",businessId, 1);
    	dataCache.forceReload();
    	dataCache.updateUIInfo(getActivity());
    }
    
    private void loadNextPage(int iPage)
    {
    	LiveBussinessFragmentDataCache dataCache=LiveBussinessFragmentDataCache.getInstance();
    	dataCache.setUrlParam("liveshow/pageProductList/",businessId,iPage);
    	dataCache.forceReload();
    	dataCache.updateUIInfo(getActivity());
    	
    }
	
	
	/**
	 * Called by both listeners; restoring Mode.BOTH undoes the PULL_FROM_END mode that the
	 * last-item listener sets.
	 */
	protected void stopRefresh() {
		isRefreshing = false;
		listView.onRefreshComplete();
		listView.setMode(Mode.BOTH);
	}
	
	/**
	 * The adapter starts on an empty list, so rows appear only after the first response. Reaching
	 * the last row while isDataAll is false puts the list into pull-from-end mode and into its
	 * refreshing state without scrolling.
	 */
	private void initGridView(View v)
	{
		listView = (PullToRefreshListView) v.findViewById(R.id.page_tab_listview);
		mGridAdapter = new VarietyTypeAdapter(getActivity(),
				getItemViewTypeHelperManager(), getGridData());
		listView.setAdapter(mGridAdapter);
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!isDataAll) {
					listView.setMode(Mode.PULL_FROM_END);
					listView.setRefreshing(false);
				}
			}
		});
	}
	
	private List<ItemViewData> getGridData() {
		return new ArrayList<ItemViewData>();
	}
	
	
	/**
	 * Joins each property as name, colon, value and a trailing space, e.g. Color/Red and Size/M
	 * give "Color:Red Size:M ". An empty array gives "", and a bad entry stops the loop, keeping
	 * the pairs read so far.
	 */
	private void fillskuPropertyData(JSONArray jsonItem,LiveIndexItemInfo mLiveIndexItemInfo)
	{
		int count = jsonItem.length();
		StringBuilder str = new StringBuilder();
		
		for (int i = 0; i < count; i++) {
			JSONObject object;
			try {
				object = jsonItem.getJSONObject(i);
				
				str.append(object.getString("propertyName")).append(":").append(object.getString("valueName")).append(" ");
				
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}

		}
		
		mLiveIndexItemInfo.mskuValue = str.toString();
		
	}
	

	/**
	 * Appends each image string to mImages in order; a failing entry stops the loop, but earlier
	 * images stay.
	 */
	private void fillImgsData(JSONArray jsonItem,LiveIndexItemInfo mLiveIndexItemInfo)
	{
		int count = jsonItem.length();
		
		for (int i = 0; i < count; i++) {
			try {
				mLiveIndexItemInfo.mImages.add(jsonItem.getString(i));
				
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}

		}

	}


	/**
	 * Copies the compare and sell price fields into the row. A missing key stops the copy, so
	 * every field after it keeps its previous value. The compare label is the area name directly
	 * followed by the label, e.g. "X" and "Y" give "XY".
	 */
	private void fillPriceData(JSONObject comparePrice,JSONObject sellPrice,LiveIndexItemInfo mLiveIndexItemInfo)
	{

		try {
			mLiveIndexItemInfo.mComparePrice = comparePrice.getInt("fromPrice");
			mLiveIndexItemInfo.mCompareRate = comparePrice.getString("exchangeRate");
			mLiveIndexItemInfo.mComparelabel = comparePrice.getString("fromCurrencyAreaName") + comparePrice.getString("label");
			mLiveIndexItemInfo.mCompareFlagUrl = comparePrice.getString("fromCurrencyFlagUrl");
			mLiveIndexItemInfo.mCompareSign = comparePrice.getString("fromCurrencySign");
			
			mLiveIndexItemInfo.mVmeiPrice = sellPrice.getInt("fromPrice");
			mLiveIndexItemInfo.mSellPrice = sellPrice.getInt("toPrice");
			mLiveIndexItemInfo.mVmeilabel = sellPrice.getString("label");
			mLiveIndexItemInfo.mVmeiRate = sellPrice.getString("exchangeRate");
			mLiveIndexItemInfo.mVmeiFlagUrl = sellPrice.getString("fromCurrencyFlagUrl");
			mLiveIndexItemInfo.mVmeiSign = sellPrice.getString("fromCurrencySign");	
			mLiveIndexItemInfo.mSellSign = sellPrice.getString("toCurrencySign");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Fills the header from the top-level object and its business object. The avatar URL is
	 * headImgPath, a slash and headPicUrl, so "a" and "b.jpg" give "a/b.jpg", loaded as a 40dp
	 * square. Title bar and header name both show the shoppe name. The follow state goes to the
	 * click listener and the header alike. Any missing key skips every later step.
	 */
	private void fillTitleBar(JSONObject jsonItem)
	{
		try {
			// Replaced first, so the consultations parsed afterwards carry the shoppe name as
			// answerer.
			BusinessName = jsonItem.getJSONObject("business").getString("shoppe");
			
			jsonItem.getInt("liveShowProductNum");
			jsonItem.getString("imgPath");
			jsonItem.getString("headImgPath");
			JSONObject object = jsonItem.getJSONObject("business");
			
			object.getInt("follow");
			object.getString("country");
			object.getString("headPicUrl");
			object.getString("businessFlagUrl");
			object.getString("address");
			
			final int imageWidth = GlobalInfo.getInstance().dip2px(40);
			ImageLoaderUtils.loadImage(ivCounterHead,jsonItem.getString("headImgPath")+ "/"+object.getString("headPicUrl"), R.drawable.default_product_image_small,new Point(imageWidth,imageWidth));
			final int countryFlagSize = GlobalInfo.getInstance().dip2px(20);
			ImageLoaderUtils.loadImage(object.getString("businessFlagUrl"),ivCountryFlag,ImageLoaderUtils.initOptions(R.drawable.default_product_image_small));			
			tvFollowerCount.setText(object.getInt("follow") + "");
			tvLiveCount.setText(jsonItem.getInt("liveShowProductNum") + "");
			tvCounterName.setText(BusinessName);
			tvTitle.setText(BusinessName);
			tvCountry.setText(object.getString("country"));
			tvAddress.setText(object.getString("address"));
			
			mFollowCounterClickListener.setCounterId(businessId);
			mFollowCounterClickListener.setFollow(jsonItem.getBoolean("hasFollow"));
			changeFollowStatus(jsonItem.getBoolean("hasFollow"));
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Turns consultationList into ConsultationData entries and one HTML string. Each question is a
	 * coloured asker name with a colon, then the question and <br>. An answered one adds the
	 * answer label, a coloured name and the answer text. The text is stored after every entry, so
	 * if entry 3 fails the row keeps entries 1 and 2.
	 */
	private void fillConSult(JSONObject jsonItem,LiveIndexItemInfo mLiveIndexItemInfo)
	{
		try {
			JSONArray consultations = jsonItem.getJSONArray("consultationList");
			int count = consultations.length();
			StringBuilder str = new StringBuilder();
			String fontStart ="<font color='#50748a'>";
			String fontEnd ="</font>";
			String answerLabel = GlobalInfo.getInstance().getContext().getResources().getString(R.string.liveshow_answer);
			for (int i = 0; i < count; i++) {
					JSONObject js = consultations.getJSONObject(i);
					ConsultationData data = new ConsultationData();
					data.mAskContent = js.getString("askContent");
					data.mAskUserName = js.getString("askUserName");
					data.mAnswerContent = js.getString("answerContent");
					data.mAnswerName = BusinessName;
					data.mIsAnswer = js.getBoolean("answer");
					
					str.append(fontStart).append(data.mAskUserName).append(":").append(fontEnd).
					append(data.mAskContent).append("<br>");
					
					if(data.mIsAnswer){
						str.append(fontStart).append("").append(fontEnd).
						append(answerLabel).
						append(fontStart).append(data.mAskUserName).append(":").append(fontEnd).
						append(data.mAnswerContent).append("<br>");	
					}
					
					mLiveIndexItemInfo.mConsultationList.add(data);
					
					mLiveIndexItemInfo.mConsultationText = str.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	
		
	}

	/**
	 * Sets the header icon and label for followed or not followed.
	 */
	private void changeFollowStatus(boolean follow) {
		if (follow) {
			ivFollowFlag.setImageResource(R.drawable.icon_cancelfollow);
			tvFollowerStatus.setText(getResources().getString(R.string.followed));
					
		} else {
			ivFollowFlag.setImageResource(R.drawable.icon_follow_3x);
			tvFollowerStatus.setText(getResources().getString(R.string.follow));
		}
	}
	
	 /**
	  * Parses productList into rows of the single content type; a product that throws ends the
	  * loop, but the products before it are still shown. With LoadDataType 2 the rows join the
	  * adapter's list, so pages of 10 and 10 give 20 rows. The result is 0 in every case.
	  */
	 private int updateLiveListdata(JSONObject jsonData)
     {
    	 List<ItemViewData> data = new ArrayList<ItemViewData>();
        try {
        	
			JSONArray JSProductList = jsonData.getJSONArray("productList");
			int count = JSProductList.length();
			
			for (int i=0 ; i<count; i++)
			{
				JSONObject ProductData =JSProductList.getJSONObject(i);
				LiveIndexItemInfo mLiveIndexItemInfo = new LiveIndexItemInfo();
				mLiveIndexItemInfo.mProductId = ProductData.getInt("productId");
				mLiveIndexItemInfo.mStartTime = ProductData.getLong("createTime");
				mLiveIndexItemInfo.mEndTime = ProductData.getLong("endTime");
				mLiveIndexItemInfo.mTitleName = ProductData.getString("business");
				mLiveIndexItemInfo.mbusinessId = ProductData.getInt("businessId");
				mLiveIndexItemInfo.mTitleIcon = ProductData.getJSONObject("liveShowBusiness").getString("headPicUrl");
				mLiveIndexItemInfo.mShareKey = ProductData.getString("shareKey");
				mLiveIndexItemInfo.mShareProductUrl = ProductData.getString("shareProductUrl");
				mLiveIndexItemInfo.mCategoryName = ProductData.getString("categoryName");
				mLiveIndexItemInfo.mBrandName = ProductData.getJSONObject("brand").getString("name");
				mLiveIndexItemInfo.mCountryImage = ProductData.getJSONObject("brandCountry").getString("countryPicUrl");
				mLiveIndexItemInfo.mCountryName = ProductData.getJSONObject("brandCountry").getString("countryName");
				mLiveIndexItemInfo.mContent = ProductData.getString("name");
				mLiveIndexItemInfo.mhasFollow = ProductData.getBoolean("hasFollow"); 
				mLiveIndexItemInfo.mCollected = ProductData.getBoolean("collected"); 
				mLiveIndexItemInfo.mStorageNums = ProductData.getInt("storageNums");
				mLiveIndexItemInfo.mCountConsultation = ProductData.getInt("countConsultation");
				
				JSONArray skuPropertyValues = ProductData.getJSONArray("skuPropertyValues");
				fillskuPropertyData(skuPropertyValues,mLiveIndexItemInfo);
				
				JSONArray imgs =ProductData.getJSONArray("imgs");
				fillImgsData(imgs,mLiveIndexItemInfo);
				
				JSONObject comparePrice = ProductData.getJSONObject("comparePrice");
				JSONObject sellPrice = ProductData.getJSONObject("sellPrice");
				fillPriceData(comparePrice,sellPrice,mLiveIndexItemInfo);
				
				fillConSult(ProductData,mLiveIndexItemInfo);
				mLiveIndexItemInfo.setItemViewType(mViewTypeOfContent);
				data.add(mLiveIndexItemInfo);
				
			}
       	} catch (Exception  e) {
    		e.printStackTrace();	
		}	       
        
		// 1 means a first load or pull down, where the new page replaces the rows; otherwise the
		// adapter's list is extended and set back.
		if (LoadDataType == 1) {
			mGridAdapter.setListData(data);
		} else {
			List<ItemViewData> dataList = mGridAdapter.getListData();
			dataList.addAll(data);
			mGridAdapter.setListData(dataList);
		}

		mGridAdapter.notifyDataSetChanged();
    	
		return 0;
     }

	 /**
	  * After the base class handles the error, ends the refresh of the fragment registered in the
	  * cache, if any, so pulls work again.
	  */
	 public static class LiveBusinessErrorListener extends VolleyResponseErrorListener
	 {

		 public LiveBusinessErrorListener(Context cont) {
			super(cont);
	     }
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		
		LiveBusinessFragment fragment = ((LiveBusinessFragment)LiveBussinessFragmentDataCache.getInstance().getFragment());
		if(fragment != null)
		{
			Debuger.printfLog("error"+error.toString());
			fragment.stopRefresh();
				
		}
	}
	 
  }
	 
	/**
	 * Applies a finished response to the fragment registered in the cache. It returns 1 when there
	 * is no fragment and 2 when the parser reports failure, neither ending the refresh. Otherwise
	 * it returns 0, even when parsing throws.
	 */
	public static class LiveBusinessReaderListener extends InfoReaderListener
	{

		public LiveBusinessReaderListener(PageInfoReader reader, DataParser parser) {
			super(reader,parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) 
		{
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog(" LiveBusinessReaderListener::updateUIInfo");
			LiveBusinessFragment fragment = ((LiveBusinessFragment)LiveBussinessFragmentDataCache.getInstance().getFragment());
			if(fragment != null)
			{
				BaseCommDataParser commonParser = (BaseCommDataParser) parser;
				if(!commonParser.isSuccessed())
					return 2;
				try
				{
					
					JSONObject jsonObject = commonParser.getJsonData();	    	
					// Static fields, so these paths apply to every LiveIndexItemInfo, not just
					// this page's rows.
					LiveIndexItemInfo.mimgPath = jsonObject.getString("imgPath");
					LiveIndexItemInfo.mheadImgPath = jsonObject.getString("headImgPath");
					if(fragment.isFirstIn)
					{
						fragment.isFirstIn = false;
						fragment.fillTitleBar(jsonObject);
					}
					
					if(fragment.isHasNext)
					{
						fragment.updateLiveListdata(jsonObject);
					}
					else
					{
						fragment.isDataAll = true;
						InformationBox.getInstance().Toast(
								fragment.getActivity(),
								fragment.getString(R.string.lveshow_data_null));
					}

					// Read after the rows are handled, so this response's flag decides whether the
					// next response is shown or treated as the end.
					fragment.isHasNext = jsonObject.getBoolean("isHasNext");
					Debuger.printfLog("isHasNext :"+jsonObject.getBoolean("isHasNext"));


					// 停止刷新
					fragment.stopRefresh();
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return 0;
			}
			return 1;	
			
		}
		
	}
	 
	
}
