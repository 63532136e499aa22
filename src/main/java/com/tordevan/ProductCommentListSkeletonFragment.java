/*
 * Host screen for a product's comments. It inflates a layout holding a single-page ViewPager with
 * one ProductCommentListFragment, plus share buttons. SummaryNumberReaderListener finds this
 * fragment through the skeleton data cache singleton and passes the server JSON to
 * updateSummaryNumber. That method builds a SummaryInfo and hands it to the inner summary
 * listener, which writes the total count into the title. Product info sent up by the list fragment
 * is stored as the tag on the three share views, and each share click handler reads it back from
 * the clicked view.
 */
package com.tordevan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductCommentListSkeletonFragment extends BaseFragment {
	private ProductCommentSummaryInfoListener mSummaryInfoListener = new ProductCommentSummaryInfoListener(); 
	private ArrayList<Fragment> mFragmentList = null;
	private ViewPager mViewPager = null;
	private boolean mShouldLoadCommentData = false;
	private ProductCommentListFragment.SummaryInfoListener.SummaryInfo mSummaryInfo = null;
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_comments_of_product_skeleton, container, false);
		setRootView(v); //must do it first
		initUI();		
	    return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	};
	
	@Override
	public void onDetach() {
		super.onDetach();
				
	}
	
	private void initUI() {
		// The footer bar is hidden before the pager and share buttons are set up.
		FooterBar.hideFooterBar(getActivity());
		initViewPager();
		View layout = mRootView.findViewById(R.id.share_more);
		layout.setOnClickListener(new ShareProductDetailOnClickListener());
		ImageView imageView = (ImageView) mRootView.findViewById(R.id.share_friend);
		ImageView imageView1 = (ImageView) mRootView.findViewById(R.id.share_friend_circle);
		// international version shows Twitter/Facebook instead of WeChat
		if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus()
				== CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
			imageView.setImageResource(R.drawable.twitter);
			imageView1.setImageResource(R.drawable.facebook);	
		} else {
			imageView.setImageResource(R.drawable.weixin);	
			imageView1.setImageResource(R.drawable.pengyouquan);
		}
		
		// The clicked view's tag is whatever onUpdateProductInfo last set, and null before that.
		// Share channel 3 is used in the international version and channel 1 otherwise, and the
		// matching label is reported with the "ProductDetail" event.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsDataHelper.EventClickReportData productReportData = 
						new StatisticsDataHelper.EventClickReportData("ProductDetail");
				
		 		ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo = (ProductItemBaseViewTypeHelper.ProductInfoItemData)v.getTag();
		 		
		 		// The version is read again on every click rather than taken from the icon choice
		 		// made during setup.
		 		boolean isBBVersion = ((CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL));
		 		if (isBBVersion) {
		 			ProductDetailFragment.OneShare(3, getActivity(), productInfo);
		 			productReportData.appendParam("EventClick", "\u5546\u54c1\u8be6\u60c5-Twitter\u5206\u4eab");
		 		} else {
		 			ProductDetailFragment.OneShare(1, getActivity(), productInfo);
		 			productReportData.appendParam("EventClick", "\u5546\u54c1\u8be6\u60c5-\u5fae\u4fe1\u670b\u53cb\u5206\u4eab");
		 		}
		 		
 				StatisticsDataHelper.getInstance().report(productReportData);
			}
		});
		// Works like the first button but uses share channels 4 and 2, with their own report
		// labels.
		imageView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsDataHelper.EventClickReportData productReportData = 
						new StatisticsDataHelper.EventClickReportData("ProductDetail");
				
		 		ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo = (ProductItemBaseViewTypeHelper.ProductInfoItemData)v.getTag();
		 		
		 		boolean isBBVersion = ((CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL));
		 		if (isBBVersion) {
		 			ProductDetailFragment.OneShare(4, getActivity(), productInfo);
		 			productReportData.appendParam("EventClick", "\u5546\u54c1\u8be6\u60c5-FaceBook\u5206\u4eab");
		 		} else {
		 			ProductDetailFragment.OneShare(2, getActivity(), productInfo);
		 			productReportData.appendParam("EventClick", "\u5546\u54c1\u8be6\u60c5-\u5fae\u4fe1\u670b\u53cb\u5708\u5206\u4eab");
		 		}
		 		
		 		StatisticsDataHelper.getInstance().report(productReportData);
			}
		});
		
	}

	private void initViewPager() {
		mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager_content);
		mFragmentList = new ArrayList<Fragment>();
		ProductCommentListFragment productCommentFragment = new ProductCommentListFragment();
		productCommentFragment.setSummaryInfoListener(mSummaryInfoListener);
		mFragmentList.add(productCommentFragment);
		
		// The adapter keeps a reference to mFragmentList itself, so the page count is that list's
		// size, which is 1 here.
		mViewPager.setAdapter(new PickProductContentPagerAdapter(getChildFragmentManager(), mFragmentList));
		mViewPager.setOnPageChangeListener(new ViewPagerOnChangeListener());
		mViewPager.setCurrentItem(0);
		
	}
	
	/**
	 * Sets the title to the "all comments" string followed by the total in brackets; a total of 37
	 * shows "<label> (37)".
	 */
	private void updateTitleBar(int totalAllComment, int totalImageComment) {
		String title = getResources().getString(R.string.product_comments_type_all);
		title += " (" + totalAllComment + ")";
		TextView layoutSingleTitleView = (TextView)mRootView.findViewById(R.id.layout_sigle_title).findViewById(R.id.tv_name);
		layoutSingleTitleView.setText(title);
	}

	/**
	 * Returns fragments from the given list by position, so pages appear in list order.
	 */
	private class PickProductContentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragmentLists;

		public PickProductContentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public PickProductContentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragmentLists = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentLists.get(position);
		}
		
		@Override
		public int getCount() {
			return mFragmentLists.size();
		}	
	}
	
	/**
	 * Builds a new SummaryInfo for all comments and a nested one for comments with images. Each
	 * count key is required except totalImgComment. A missing required key throws JSONException,
	 * which is caught and printed; the listener is then not called and mSummaryInfo is left partly
	 * filled. Always returns 0.
	 */
	public int updateSummaryNumber(JSONObject jsonData) {
		try {
			mSummaryInfo = new ProductCommentListFragment.SummaryInfoListener.SummaryInfo();
			mSummaryInfo.mInfoWithImage = new ProductCommentListFragment.SummaryInfoListener.SummaryInfo();
			mSummaryInfo.mAllNumber = jsonData.getInt("total");
			mSummaryInfo.mPerfectNumber = jsonData.getInt("likeNums");
			mSummaryInfo.mCommonNumber = jsonData.getInt("goodNums");
			mSummaryInfo.mDislikeNumber = jsonData.getInt("unlikeNums");
			
			mSummaryInfo.mInfoWithImage.mAllNumber = 0;
			// isNull is true both for a missing key and for a JSON null, so either case keeps the
			// image total at 0.
			if (!jsonData.isNull("totalImgComment")) {
				mSummaryInfo.mInfoWithImage.mAllNumber = jsonData.getInt("totalImgComment");	
			}
			mSummaryInfo.mInfoWithImage.mPerfectNumber = jsonData.getInt("likeNumsWithImg");
			mSummaryInfo.mInfoWithImage.mCommonNumber = jsonData.getInt("goodNumsWithImg");
			mSummaryInfo.mInfoWithImage.mDislikeNumber = jsonData.getInt("unlikeNumsWithImg");
			
			// The flag is set and the listener called only after every required key has been read.
			mShouldLoadCommentData = true;
			mSummaryInfoListener.onUpdate(mSummaryInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Handles the statistics response. It returns 1 when the cache holds no fragment, 2 when the
	 * parser reports failure (the server message is shown as a toast), and 0 on success.
	 */
	public static class SummaryNumberReaderListener extends InfoReaderListener {
		public SummaryNumberReaderListener(PageInfoReader infoReader, DataParser dataParser) {
			super(infoReader, dataParser);
		}

		@Override
		public int updateUIInfo(DataParser dataParser) {
			// Expects the parser to be in InfoStatus_Loaded on entry.
			Debuger.Assert(dataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("ProductCommentListReaderListener::updateUIInfo");
			// This nested class is static and has no outer instance, so the fragment is fetched
			// from the cache singleton.
			ProductCommentListSkeletonFragment fragment = (ProductCommentListSkeletonFragment) 
					ProductCommentListSkeletonDataCache.getInstance().getFragment();
						
			int result = 1;
			if (fragment != null) {
				BaseCommDataParser parser = (BaseCommDataParser)dataParser;
				if (!parser.isSuccessed()) {	
					InformationBox.getInstance().Toast(fragment.getActivity(), parser.getMessage());
					result = 2;
				} else {
					try {
						JSONObject jsonData = parser.getJsonData();
						fragment.updateSummaryNumber(jsonData);
					} catch (Exception e) {
						e.printStackTrace();
					}	
					// Stays 0 even if reading the JSON threw, since the exception is only printed.
					result = 0;
				}
		 		
			}
			return result;
		}
	}
	
	/**
	 * Every page callback is empty, so page changes have no effect.
	 */
	public class ViewPagerOnChangeListener implements ViewPager.OnPageChangeListener {
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
        	
        }
 
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        	            
        }
 
        @Override
        public void onPageSelected(int position) {
        		
        }
    }
	
	/**
	 * A null summary is ignored; otherwise only the all-comments total reaches the title.
	 */
	public class ProductCommentSummaryInfoListener implements ProductCommentListFragment.SummaryInfoListener {

		@Override
		public void onUpdate(ProductCommentListFragment.SummaryInfoListener.SummaryInfo summaryInfo) {
			if (summaryInfo != null) {
				updateTitleBar(summaryInfo.mAllNumber, 0);
			}
		}

		@Override
		public void onUpdateProductInfo(ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo) {
			// All three share views get the same product object, which their click handlers read
			// back from the clicked view.
			if (productInfo != null) {
				View layout = mRootView.findViewById(R.id.share_more);
				layout.setTag(productInfo);
				mRootView.findViewById(R.id.share_friend_circle).setTag(productInfo);
				mRootView.findViewById(R.id.share_friend).setTag(productInfo);
				
			}
		}
	}
	
	/**
	 * Does nothing while the tag is null. Otherwise it shares using the product id, the share JSON
	 * and mYongjin, then reports a "Click" event.
	 */
	public class ShareProductDetailOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
	 		ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo = (ProductItemBaseViewTypeHelper.ProductInfoItemData)v.getTag();
	 		if (productInfo != null) {
		 		ProductDetailFragment.ShareProductDetailHelper helper = new ProductDetailFragment.ShareProductDetailHelper(getActivity(), productInfo.mProductId, productInfo.mShareInfoJSON, productInfo.mYongjin);
				helper.share();
		        StatisticsDataHelper.EventClickReportData clickData = 
		        	new StatisticsDataHelper.EventClickReportData("Click");
		        clickData.appendParam("Click", "\u5546\u54c1\u8bc4\u8bba\u5217\u8868-\u5206\u4eab");
		        StatisticsDataHelper.getInstance().report(clickData);
	 		}
		}
	}
}
