/*
 * Shows a full-screen popup that pages through bought products still awaiting a review, each with
 * an image, a name and an edit button that opens the post editor. DynamicShowOrderHelper fetches
 * the "popups" endpoint once and turns its "unCommentItems" array into DynamicCommentInfo items.
 * When PopupDisplayControler allows it, the helper pushes a new instance of this fragment with
 * that list into a transparent activity. PopupDisplayControler keeps the last display time and a
 * display count in shared preferences to limit how often the popup appears. An UPDATE_UI_ACTION
 * broadcast naming a product id removes that product's page.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.like.mylibrary.BaseAdapterHelper;
import com.example.like.mylibrary.Gallery;
import com.example.like.mylibrary.QuickPagerAdapter;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicShowOrderFragment extends BaseFragment
{
	/**
	 * Replaced with a new ShowOrderPageAdapter whenever an item is removed, rather than being
	 * notified in place.
	 */
	QuickPagerAdapter<DynamicCommentInfo> mPagerAdapter = null;
	private DynamicCommentReceiver mReceiver = null;
	private Gallery mGallery = null;
	/**
	 * The same list object the adapter pages over; removeData changes it directly, and it is
	 * non-null once initGallery has run.
	 */
	private List<DynamicCommentInfo> mItemList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_dynamic_show_order, container, false);
		setRootView(v);
		
		initUI();
		
		// Registered on the host activity here and unregistered in onDestroy, so broadcasts are
		// handled only while this fragment's view exists.
		initBroadcastReceiver();
		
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
		super.onDetach();
	}
	
	private void initUI()
	{
		//init topImg
		initTopText();
		
		//init bottomText
		initBottomText();
		
		//init close button
		initCloseButton();
		
		//init showorder list
		initGallery();
	}
	
	@Override
	public void onDestroy()
	{
		if (null != mReceiver)
		{
			// The field is cleared after unregistering so a repeated onDestroy does not unregister
			// twice.
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		super.onDestroy();
	}
	
	private void initBroadcastReceiver()
	{
		mReceiver = new DynamicCommentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("UPDATE_UI_ACTION");
		getActivity().registerReceiver(mReceiver, filter);
	}
	
	private class DynamicCommentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("UPDATE_UI_ACTION"))
			{
				// A missing productId gives -1, which removes nothing unless an item actually
				// carries that id.
				int productId = intent.getIntExtra("productId", -1);
				int score = intent.getIntExtra("score", 1);
				removeData(productId, score);
			}
		}
	}
	
	/**
	 * Removes only the first item whose mProductId equals productId; with no match the list and
	 * the pager stay as they are.
	 */
	private void removeData(int productId, int score)
	{
		int indexOfProduct = -1;
		for (int i = 0; i < mItemList.size(); i++)
		{
			DynamicCommentInfo item = mItemList.get(i);
			if (item.mProductId == productId)
			{
				indexOfProduct = i;
				break;
			}
		}
		if (-1 != indexOfProduct)
		{
			mItemList.remove(indexOfProduct);
			// Removing the last item finishes the hosting activity, which closes the whole popup.
			if (mItemList.size() == 0)
			{
				getActivity().finish();
			}
			else
			{
				// A fresh adapter over the shortened list makes the Gallery rebuild its pages.
				mPagerAdapter = new ShowOrderPageAdapter(getActivity(), R.layout.dynamic_show_order_item, mItemList);
				mGallery.setAdapter(mPagerAdapter);
			}
		}
	}
	
	/**
	 * Sizes and left offsets here and in the next two methods are scaled to the screen by
	 * GlobalInfo's getSuitableX and getSuitableY.
	 */
	private void initTopText()
	{
		int width = GlobalInfo.getInstance().getSuitableX(260);
		int height = GlobalInfo.getInstance().getSuitableY(70);
		View view = mRootView.findViewById(R.id.iv_top_text);
		WidgetController.setViewSize(view, width, height);
		int marginLeft = GlobalInfo.getInstance().getSuitableX(166);
		WidgetController.setLayoutX(view, marginLeft);
	}
	
	private void initBottomText()
	{
		int width = GlobalInfo.getInstance().getSuitableX(332);
		int height = GlobalInfo.getInstance().getSuitableY(112);
		View view = mRootView.findViewById(R.id.iv_bottom_text);
		WidgetController.setViewSize(view, width, height);
		int marginLeft = GlobalInfo.getInstance().getSuitableX(258);
		WidgetController.setLayoutX(view, marginLeft);
	}
	
	private void initCloseButton()
	{
		int width = GlobalInfo.getInstance().getSuitableX(52);
		int height = GlobalInfo.getInstance().getSuitableY(52);
		View view = mRootView.findViewById(R.id.layout_back);
		WidgetController.setViewSize(view, width, height);
		int marginLeft = GlobalInfo.getInstance().getSuitableX(495);
		WidgetController.setLayoutX(view, marginLeft);
	}
	
	private void initGallery()
	{
		List<DynamicCommentInfo> data = getItemDataList();
		// Falls back to an empty list and stores it, so mItemList is non-null for removeData even
		// when no list was supplied.
		if (null == data)
		{
			data = new ArrayList<DynamicCommentInfo>();
			setItemDataList(data);
		}

		mGallery = (Gallery)mRootView.findViewById(R.id.gallery);
		mPagerAdapter = new ShowOrderPageAdapter(getActivity(), R.layout.dynamic_show_order_item, data);
		mGallery.setAdapter(mPagerAdapter);

		Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
		int width = GlobalInfo.getInstance().getSuitableX(350);
		// Centres one page of the scaled 350 width in the window; for example, a 1080-pixel window
		// and a 700-pixel page give side margins of (1080 - 700) / 2 = 190.
		int marginLeft = (size.x - width) / 2;
		mGallery.setMargins(marginLeft, 0, marginLeft, 0);
		
		//设置layout的高度
		View layout = mRootView.findViewById(R.id.layoutOfGallery);
		// The height is scaled with the X factor, like the page width.
		int  height = GlobalInfo.getInstance().getSuitableX(566);
		WidgetController.setViewSize(layout, ViewGroup.LayoutParams.MATCH_PARENT, height);
	}
	
	/**
	 * Must be called before the view is created, because initGallery reads the list once to build
	 * the adapter.
	 */
	public void setItemDataList(List<DynamicCommentInfo> dataList)
	{
		this.mItemList = dataList;
	}

	private List<DynamicCommentInfo> getItemDataList()
	{
		return this.mItemList;
	}
	

	public class ShowOrderPageAdapter extends QuickPagerAdapter<DynamicCommentInfo>
	{
		public ShowOrderPageAdapter(Context context, int layoutResId, List<DynamicCommentInfo> data)
		{
			super(context, layoutResId, data);
		}

		@Override
		protected void convertView(BaseAdapterHelper helper, DynamicCommentInfo item)
		{
			ImageView v = (ImageView)helper.getView(R.id.iv_image);
			int width = GlobalInfo.getInstance().getSuitableX(350);
			// The image is square, using the scaled 350 width for both sides, and loads with 6 dp
			// rounded corners over a placeholder colour.
			WidgetController.setViewSize(v, width, width);
			int radius = GlobalInfo.getInstance().dip2px(6);
			ImageLoaderUtils.loadImage(item.mImageUrl, v, new Point(width, width),
					ImageLoaderUtils.initRoundedOptions(R.color.default_image_color, radius));
			
			TextView t = (TextView)helper.getView(R.id.tv_brief);
			t.setText(item.mBrief);
			
			ImageView iv = (ImageView)helper.getView(R.id.iv_edit_show);
			// The item is stored as the button's tag so the listener can tell which product was
			// tapped.
			iv.setTag(item);
			iv.setOnClickListener(new ShowOrderOnClickListener());
		}
		
		/**
		 * Number of pages still to report as POSITION_NONE after the last notifyDataSetChanged.
		 */
		private int mChildCount = 0;
		
		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager destroy and recreate a page. The counter limits this
			// to one pass over the pages counted at notify time: with 3 pages, the next 3 queries
			// return POSITION_NONE, and later queries use the default.
			if (mChildCount > 0)
			{
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			// Set before calling super, which triggers the getItemPosition queries that use up the
			// counter.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		
		public class ShowOrderOnClickListener implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				DynamicCommentInfo item = (DynamicCommentInfo) v.getTag();
				if (null != item)
				{
					PostPublishHelper.ProductCommentInfo commentInfo = new PostPublishHelper.ProductCommentInfo();
					commentInfo.mProductInfo = item;
					// Opens the post editor for this product, then reports a "PostPublish" click
					// event whose From parameter names this popup as the source.
					PostPublishHelper.getInstance().editPost(v.getContext(), commentInfo);
					
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
					reportData.appendParam("From", "晒单弹层");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		}
	}

	/**
	 * Lazily created singleton that loads the popup data and decides whether to launch this
	 * fragment.
	 */
	public static class DynamicShowOrderHelper
	{
		private static DynamicShowOrderHelper mInstance = null;
		/**
		 * Set when any response arrives, even a failed one; after that, loadInfo sends no more
		 * requests.
		 */
		private boolean mIsLoaded = false;

		public static DynamicShowOrderHelper getInstance()
		{
			if (null == mInstance)
			{
				mInstance = new DynamicShowOrderHelper();
			}
			return mInstance;
		}

		public void loadInfo()
		{
			if (!mIsLoaded)
			{
				PostRequestHelper.postJsonInfo(Request.Method.GET,
											   "popups", new LoadDynamicShowOrderInfoReaderListener(), null);
			}
		}

		private class LoadDynamicShowOrderInfoReaderListener implements Response.Listener<JSONObject>
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Debuger.printfLog("LoadDynamicShowOrderInfoReaderListener::onResponse");
				mIsLoaded = true;

				BaseCommDataParser baseParser = new BaseCommDataParser();
				// A non-zero parse result is logged and ends handling, so no popup is shown.
				if (baseParser.parse(response) != 0)
				{
					Debuger.printfError(">>>>>>> get launch error: " + baseParser.getMessage());
					return;
				}

				try
				{
					JSONObject jsonData = response.getJSONObject("data");
					updateRelatedData(jsonData);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns 1 without doing anything when no home activity is available, and 0 otherwise.
		 * When PopupAdvertisementFragment.updatePopupAdvertisement returns 0, the review items are
		 * not processed at all.
		 */
		private int updateRelatedData(JSONObject jsonData)
		{
			Debuger.printfLog("======== DynamicShowOrderFragment::updateRelatedData ========");
			Context context = getContext();
			if (context == null)
			{
				return 1;
			}

			if (0 == PopupAdvertisementFragment.updatePopupAdvertisement(jsonData, context))
			{
				return 0;
			}

			updateProductInfo(jsonData);
			return 0;
		}
		
		/**
		 * Maps each entry's productImg to mImageUrl, productId to mProductId, productName to
		 * mBrief and itemId to mIdInCart.
		 */
		private int updateProductInfo(JSONObject jsonData)
		{
			List<DynamicCommentInfo> itemList = new ArrayList<DynamicCommentInfo>();
			try
			{
				JSONArray array = jsonData.getJSONArray("unCommentItems");
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject item = array.getJSONObject(i);
					DynamicCommentInfo info = new DynamicCommentInfo();

					info.mImageUrl = item.getString("productImg");
					info.mProductId = item.getInt("productId");
					info.mBrief = item.getString("productName");
					info.mIdInCart = item.getInt("itemId");
					
					// If an entry lacks a field, the exception ends the loop, but entries added
					// before it are still passed on.
					itemList.add(info);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			updateCommentItemUI(itemList);
			return 0;
		}
		
		/**
		 * Uses the activity of the home fragment cached by VarietyHomeDataCache, or null when none
		 * is cached.
		 */
		private Context getContext()
		{
			BaseFragment homeFragment = VarietyHomeDataCache.getInstance().getFragment();
			if (null == homeFragment)
			{
				return null;
			}
			return homeFragment.getActivity();
		}
		
		/**
		 * Does nothing for an empty list, when no home fragment is cached, or when shouldShow
		 * refuses.
		 */
		private void updateCommentItemUI(List<DynamicCommentInfo> itemList)
		{
			if (itemList.size() == 0)
			{
				return;
			}

			BaseFragment homeFragment = VarietyHomeDataCache.getInstance().getFragment();
			if (null == homeFragment)
			{
				return;
			}
			
			if (!PopupDisplayControler.getInstance().shouldShow())
			{
				return;
			}

			// Records this showing, with the current time and an incremented count, before the
			// fragment is pushed.
			PopupDisplayControler.getInstance().updatePopupCommentInfoConfig();
			
			DynamicShowOrderFragment fragment = new DynamicShowOrderFragment();
			// The list is set before the fragment is attached, as initGallery requires.
			fragment.setItemDataList(itemList);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(homeFragment.getActivity(), 
					fragment, TransparentStyleActivity.class);
		}
	}

	/**
	 * Singleton that decides how often the review popup may appear, based on a "time###count"
	 * string stored under the key "dynamic_comment".
	 */
	public static class PopupDisplayControler
	{
		public final String CONFIG_POPUP_COMMENT = "dynamic_comment";
		private final String CONFIG_DIVIDER = "###";
		private Context mContext = null;
		private static PopupDisplayControler mInstance = null;
		private static boolean mHasShown = false;

		public static PopupDisplayControler getInstance()
		{
			if (null == mInstance)
			{
				mInstance = new PopupDisplayControler();
			}
			return mInstance;
		}

		private void updatePopupCommentInfoConfig()
		{
			PopupCommentInfo commentInfo = loadPopupCommentInfoConfig();
			// With no readable config the count starts at zero, so the first showing stores a
			// count of 1.
			if (null == commentInfo)
			{
				commentInfo  = new PopupCommentInfo();
				commentInfo.mPopupTimes = 0;
			}
			commentInfo.mTimeOfDisplay = System.currentTimeMillis();
			commentInfo.mPopupTimes++;
			
			// Stored as the display time in milliseconds, the divider and the count, e.g.
			// "123###2"; the next showing rewrites it as the new time followed by "###3".
			String popupAdInfo = commentInfo.mTimeOfDisplay + CONFIG_DIVIDER + commentInfo.mPopupTimes;
			GlobalInfo.getInstance();
			GlobalInfo.setSharePreference(GlobalInfo.getInstance().getApplicationContext(),
					                      CONFIG_POPUP_COMMENT, popupAdInfo);
		}
		
		private PopupCommentInfo loadPopupCommentInfoConfig()
		{
			GlobalInfo.getInstance();
			String popupAdStr = GlobalInfo.getSharePreference(GlobalInfo.getInstance().getApplicationContext(), CONFIG_POPUP_COMMENT);
			// Any value that does not split into exactly two parts is treated as having no config.
			String []popupAdParam = popupAdStr.split(CONFIG_DIVIDER);
			PopupCommentInfo commentInfo = null;

			if (popupAdParam.length != 2)
			{
				return null;
			}
			
			commentInfo = new PopupCommentInfo();
			commentInfo.mTimeOfDisplay = Long.valueOf(popupAdParam[0]);
			commentInfo.mPopupTimes = Integer.valueOf(popupAdParam[1]);

			return commentInfo;
		}

		/**
		 * Compares the day, month and year of the stored time with those of now in the default
		 * Calendar time zone, so "today" follows the device's local calendar.
		 */
		private boolean hasShownToday(PopupCommentInfo commentInfo)
		{
			try
			{
				long showTime = commentInfo.mTimeOfDisplay;
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(showTime);
				int date = cal.get(Calendar.DATE);
				int month = cal.get(Calendar.MONTH);
				int year = cal.get(Calendar.YEAR);
				
				long currentTime = System.currentTimeMillis();
				cal.setTimeInMillis(currentTime);
				int curDate = cal.get(Calendar.DATE);
				int curMonth = cal.get(Calendar.MONTH);
				int curYear = cal.get(Calendar.YEAR);
				
				if (date == curDate && month == curMonth && year == curYear)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return false;
		}

		/**
		 * With no stored config the popup is always allowed. While fewer than 3 showings are
		 * recorded, it is allowed once per calendar day. After that, it is allowed only once 7
		 * days have passed since the last showing.
		 */
		private boolean shouldShow()
		{
			PopupCommentInfo commentInfo = loadPopupCommentInfoConfig();
			
			if (null != commentInfo)
			{
				long currentTime = System.currentTimeMillis();

				if (commentInfo.mPopupTimes < 3)
				{
					// 同一天只显示一次
					if (hasShownToday(commentInfo))
					{
						return false;
					}
				}
				else
				{
					// 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms after the last display.
					long timeOfSevenDays = commentInfo.mTimeOfDisplay + 1000L * 60 * 60 * 24 * 7;
					if (timeOfSevenDays > currentTime)
					{
						return false;
					}
				}
			}

			return true;
		}
		
		public static boolean getShowStatus()
		{
			return mHasShown;
		}
		public static void setShowStatus(boolean hasShown)
		{
			mHasShown = hasShown;
		}
	}
	
	/**
	 * Parsed form of the stored config string.
	 */
	public static class PopupCommentInfo
	{
		public long mTimeOfDisplay = 0;
		public int mPopupTimes = 0;
	}
	
	/**
	 * A cart product item reused as the data for one popup page.
	 */
	public static class DynamicCommentInfo extends ShoppingcartGridItemViewTypeHelper.ShopcartProductItem
	{
		public int mImageId = -1;
	}
}
