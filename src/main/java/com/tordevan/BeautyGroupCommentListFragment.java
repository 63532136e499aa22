/*
 * Shows a paged, pull-to-refresh staggered grid of posts for one category, with an optional banner
 * header and an optional sub-category bar. Arguments from newInstance supply the category, show
 * type and sub-categories. Choosing a sub-category, pulling from the top or pulling from the
 * bottom each build the search URL from mCategoryId, mShowType and mCurPage and send a GET request
 * with this fragment as listener. onResponse stops the refresh indicator, and updateData then
 * parses posts and banner, replaces or appends the adapter list according to mIsLoadNew, and
 * advances mCurPage.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.PullToRefreshStaggeredGridView;
import com.tordevan.base.ui.SelectableRoundedImageView;
import com.tordevan.base.ui.WidgetController;
import com.stay.pull.lib.PullToRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeautyGroupCommentListFragment extends BaseFragment implements Response.Listener<JSONObject> {
	private static final int COMMENT_LIST_PAGE_SIZE = 20; // 每页加载的帖子数
	private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;
	private MultiColumnListView mStaggeredGridView;
	private StaggeredAdapter mAdapter;
	private int mCategoryId = 0;
	private String mShowType = "";
	/**
	 * Next page to request, starting at 1. It becomes 2 after a fresh first page loads and grows
	 * by one after each appended page.
	 */
	private int mCurPage = 1;
	/**
	 * True when the next response should replace the list (first load, top pull, sub-category
	 * change) and false when it should append (bottom pull).
	 */
	private boolean mIsLoadNew = true;
	/**
	 * Banner header currently attached to the grid, kept so it can be removed before another is
	 * added.
	 */
	private View mBannerView;
	
	/**
	 * children is stored by casting to Serializable, so the list passed in must be a serializable
	 * implementation such as ArrayList or the cast throws. A subCategoryId of -1 means no
	 * sub-category is preselected.
	 */
	public static BeautyGroupCommentListFragment newInstance(int categoryId, String showType,
			List<BeautyGroupMainFragmentOld.CategoryItem> children, int subCategoryId) {		
		BeautyGroupCommentListFragment fragment = new BeautyGroupCommentListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("categoryId", categoryId);
		bundle.putString("showType", showType);
		bundle.putSerializable("children", (Serializable) children);
		bundle.putInt("subCategoryId", subCategoryId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_beauty_group_comment_list, container, false);
		setRootView(view);
		Bundle bundle = getArguments();
		mCategoryId =  bundle.getInt("categoryId");
		mShowType = bundle.getString("showType");
		int subCategoryId = bundle.getInt("subCategoryId");
		List<BeautyGroupMainFragmentOld.CategoryItem> children = (List<BeautyGroupMainFragmentOld.CategoryItem>) bundle.getSerializable("children");
		initUI(children, subCategoryId);
		return view;		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting the page and dropping the adapter lets a recreated view start again from page
		// 1 and build a new adapter in updateData.
		mCurPage = 1;
		if (mAdapter != null && mAdapter.getData() != null) {
			mAdapter.getData().clear();
			mAdapter = null;
		}
	}
	
	private void initUI(List<BeautyGroupMainFragmentOld.CategoryItem> children, int subCategoryId) {
		mPullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) mRootView.findViewById(R.id.gv_content);
		mStaggeredGridView = mPullToRefreshStaggeredGridView.getRefreshableView();
		mPullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A top pull reloads page 1 and replaces the list. A bottom pull requests
                // mCurPage, which already points one past the last loaded page, and appends. Both
                // force a refresh.
                if (mPullToRefreshStaggeredGridView.hasPullFromTop()) {
                	mIsLoadNew = true;
                	mCurPage = 1;
                	loadData(true);                    
                } else {
                	mIsLoadNew = false;
                    loadData(true);
                }
            }       
        });
		
		mStaggeredGridView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes the adapter's list directly to find the post id to
				// open.
				if (mAdapter != null && mAdapter.getData() != null && mAdapter.getCount() > 0) {
					UIHelper.goToPostDetail(getActivity(), mAdapter.getData().get(position).mCommentId);
				}			
			}
		});		
		
		BeautyGroupSubCategoryBar categoryBar = new BeautyGroupSubCategoryBar(getActivity(),
				mRootView, children);
		categoryBar.setSubCategoryClickListener(new BeautyGroupSubCategoryBar.SubCategoryClickListener() {
			@Override
			public void onItemClick(BeautyGroupMainFragmentOld.CategoryItem categoryItem) {
				// The grid is cleared at once and the top spinner shown before the category
				// switches. The reload from page 1 does not force a refresh.
				if (mAdapter != null) {
					mAdapter.getData().clear();
					mAdapter.notifyDataSetChanged();
				}
				
				if (mPullToRefreshStaggeredGridView != null) {
					mPullToRefreshStaggeredGridView.setTopRefreshing();
				}
				
				mShowType = categoryItem.mShowType;
				mCategoryId = categoryItem.mCategoryId;
				mIsLoadNew = true;
				mCurPage = 1;
				loadData(false);
			}		
		});
		
		// The sub-category whose id matches subCategoryId is selected, or else the first one.
		// After a match the argument is reset to -1, so a later recreation of the view falls back
		// to the first item. No request is sent in this branch. Without sub-categories, the else
		// branch loads the first page directly.
		if (children != null && children.size() != 0) {
			if (subCategoryId != -1) {
				for (int i = 0; i < children.size(); i++) {
					if (children.get(i).mCategoryId == subCategoryId) {
						categoryBar.changeItemSelect(i);
						getArguments().putInt("subCategoryId", -1);
						return;
					}					
				}				
			}
			categoryBar.changeItemSelect(0);
		} else {
        	if (mPullToRefreshStaggeredGridView != null) {
        		mPullToRefreshStaggeredGridView.setTopRefreshing();
        	}
			mIsLoadNew = true;
			mCurPage = 1;
			loadData(false);
		}		
	}
	

	private void loadData(boolean isForcedRefresh) {		
		// For page 1, category 5 and show type "x" this yields
		// beauty/search?pageNo=1&pageSize=20&categoryId=5&showType=x. Locale.US keeps the digits
		// ASCII.
		String apiUrl = String.format(Locale.US, "beauty/search?pageNo=%d&pageSize=%d&categoryId=%d&showType=%s", mCurPage, COMMENT_LIST_PAGE_SIZE, mCategoryId, mShowType);
		PostRequestHelper.postJsonInfo(Request.Method.GET, apiUrl, this, null, new ErrorListener(getActivity()), true, isForcedRefresh);
		// Each request also reports a statistics event carrying act and the category id as cid.
		StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
		reportData.appendParam("act", "/post_list").appendParam("cid", "" + mCategoryId);
		StatisticsDataHelper.getInstance().report(reportData);
	}
	
	/**
     * 请求结束,通知pulltorefresh结束刷新状态
     */
    private void refreshComplete() {
        // The indicator is completed only while it is refreshing, so loads started without a pull
        // leave it alone.
        if (mPullToRefreshStaggeredGridView != null && mPullToRefreshStaggeredGridView.isRefreshing()) {
            mPullToRefreshStaggeredGridView.onRefreshComplete();
        }
    }
    
    /**
     * A banner with images replaces any current header. With no banner data, the old header is
     * removed only while mCurPage is still 1, which is the case during a fresh load, so appended
     * pages keep the existing header.
     */
    private void addBannerView(BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo bannerItemInfo) {
		View bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.beauty_group_index_banner, null);
		if (bannerItemInfo != null && bannerItemInfo.mAdvertisedImageList.size() != 0) {
			NetworkAdvertiseView mAdvertisingImage = (NetworkAdvertiseView) bannerView.findViewById(R.id.slideshowView);
			VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener listener = VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener.getInstance();
			mAdvertisingImage.setImageOnClickListener(listener);
			listener.setContext(getActivity());
			mAdvertisingImage.setTag(bannerItemInfo);
			
			if (bannerItemInfo.mAdvertisedImageList.size() > 0) {
				setAdvertisingImageViewSize(mAdvertisingImage, bannerView);
			}
			
			updateAdvertisingImages(bannerView, mAdvertisingImage, bannerItemInfo);
			
			if (mBannerView != null) {
				mStaggeredGridView.removeHeaderView(mBannerView);
			}
			
			mStaggeredGridView.addHeaderView(bannerView);
			mBannerView = bannerView;
		} else if (mCurPage == 1 && mBannerView != null) {
			mStaggeredGridView.removeHeaderView(mBannerView);
			mBannerView = null;
		}
	}
    
	private void setAdvertisingImageViewSize(NetworkAdvertiseView mAdvertisingImage, View view) {
		GlobalInfo globalInfo = GlobalInfo.getInstance();
		Point point = globalInfo.loadDeviceWindowSize(); // 屏幕分辨率
		// Keeps a 640:260 shape at full screen width. For example, a width of 1080 gives 1080 *
		// 260 / 640 = 438 after integer division.
		int height = point.x * 260 / 640;
		mAdvertisingImage.setAutoPlayState(false);
		WidgetController.setViewSize(mAdvertisingImage, point.x, height);
	}
	
	/**
	 * Images are initialised and fetched only when at least one URL survives the filter in
	 * createAdapterForBigImageView.
	 */
	private int updateAdvertisingImages(View view,
			NetworkAdvertiseView mAdvertisingImage, BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo item) {
		List<NetworkAdvertiseView.AdvertiseImageData> dataList = createAdapterForBigImageView(item);
		if (dataList.size() != 0) {
			mAdvertisingImage.initImages(dataList);
			mAdvertisingImage.loadImageFromServer(dataList, null);
		}
		
		return 0;
	}

	private List<NetworkAdvertiseView.AdvertiseImageData> createAdapterForBigImageView(BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo item) {
		List<NetworkAdvertiseView.AdvertiseImageData> productimageList = new ArrayList<NetworkAdvertiseView.AdvertiseImageData>();
		// A null image list yields an empty result, so no images are loaded.
		if (item.mAdvertisedImageList == null) {
			return productimageList;
		}

		for (int i = 0; i < item.mAdvertisedImageList.size(); i++) {
			VarietyHomeHeadItemViewTypeHelper.BannerImage itemData = item.mAdvertisedImageList.get(i);
			String url = itemData.mImageUrl;
			// Only entries whose URL contains "http" anywhere are kept; the others are dropped
			// from the banner.
			if (-1 != url.indexOf("http")) {
				itemData.mImageUrl = url;
				productimageList.add(itemData);
			}

		}
		return productimageList;
	}
	
	/**
	 * Any missing key or malformed post throws, and the whole update is skipped after the stack
	 * trace is printed. Posts for which the helper returns null are left out.
	 */
	private void updateData(JSONObject jsonData) {
		try {
			List<BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo> itemInfos = new ArrayList<BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo>();
			String uploadDomain = jsonData.getString("domain.upload.img");
			String productDomain = jsonData.getString("domain.product.img");
			JSONArray postsArray = jsonData.getJSONArray("posts");
			BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo bannerItemInfo = BeautyGroupItemFragment.updateBannerData(jsonData, null, productDomain);
			for (int i = 0; i < postsArray.length(); i++) {
				BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo commentItemInfo = BeautyGroupItemFragment.updatePostData(postsArray.getJSONObject(i), null, uploadDomain);
				if (commentItemInfo != null) {
					itemInfos.add(commentItemInfo);
				}
			}
			
			// The banner is handled before the post list so that the mCurPage check in
			// addBannerView sees the page as it was requested.
			addBannerView(bannerItemInfo);
			
			// An empty page changes neither the list nor mCurPage, so the next bottom pull asks
			// for the same page again.
			if (itemInfos.size() != 0) {
				if (mIsLoadNew) {
					if (mAdapter != null) {
						mAdapter.getData().clear();
						mAdapter.notifyDataSetChanged();
					}
					// After a fresh load page 1 is on screen, so the next append requests page 2.
					mCurPage = 2;	
				} else {
					mCurPage++;
				}

				// The first non-empty response creates the adapter around itemInfos itself; later
				// responses append into that same list.
				if (mAdapter == null) {
					mAdapter = new StaggeredAdapter(getActivity(), itemInfos);
					mStaggeredGridView.setAdapter(mAdapter);
				} else {
					mAdapter.addListData(itemInfos);
				}
			}	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResponse(JSONObject response) {
		refreshComplete();
		BaseCommDataParser baseParser = new BaseCommDataParser();
		// A non-zero parse result is treated as a server-side failure and its message is shown as
		// a toast instead of updating the grid.
		if (baseParser.parse(response) != 0) {
			InformationBox.getInstance().Toast(getActivity(),
					baseParser.getMessage());
		} else {
			try {				
				JSONObject jsonData = response.getJSONObject("data");
				updateData(jsonData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Stops the pull indicator before the base class handles the error, so a failed request does
	 * not leave the spinner running.
	 */
	private class ErrorListener extends VolleyResponseErrorListener {
		public ErrorListener(Context cont) {
			super(cont);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			refreshComplete();
			super.onErrorResponse(error);
		}
	}

	/**
	 * Holds the list it is given without copying it. getData exposes that same list, which the
	 * fragment clears directly, and addListData appends to it, so the list must allow removal and
	 * addAll.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private List<BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo> datas;
		
		private LayoutInflater inflater;
		private int imageWidth;
		
		public StaggeredAdapter(Context context, List<BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo> datas) {
			this.datas = datas;
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Replaces the backing list rather than merging it, then redraws.
		 */
		public void setListData(List<BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo> datas) {
			this.datas = datas;			
			notifyDataSetChanged();
		}
		
		public void addListData(List<BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo> datas) {
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}
		
		public List<BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo> getData() {
			return datas;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo info = datas.get(position);
			ViewHolder holer = null;
			if (convertView == null) {				
				convertView = inflater.inflate(R.layout.comment_image_item, null);
				holer = new ViewHolder();
				holer.productImage = (SelectableRoundedImageView) convertView .findViewById(R.id.img_comment_item);
				holer.userIcon = (ImageView) convertView .findViewById(R.id.img_comment_item_user_icon);
				holer.userName = (TextView) convertView .findViewById(R.id.tv_comment_item_user_name);
				holer.content = (TextView) convertView .findViewById(R.id.tv_comment_item_content);
				holer.reply = (TextView) convertView .findViewById(R.id.tv_reply_count);
				holer.browse = (TextView) convertView .findViewById(R.id.tv_browse_count);
				holer.priorityImage = (ImageView) convertView .findViewById(R.id.image_priority);
				convertView.setTag(holer);
			} else {
				holer = (ViewHolder) convertView.getTag();
			}
			
			// Computed once per adapter as half the screen width minus dip2px(16). For example,
			// 1080 / 2 - 48 = 492 if dip2px(16) returns 48.
			if (imageWidth == 0) {
				imageWidth = GlobalInfo.getInstance().loadDeviceWindowSize().x / 2 - GlobalInfo.getInstance().dip2px(16.0F);
			}
			
			int height;
			if (info.mImageModels.size() > 0) {
				holer.productImage.setVisibility(View.VISIBLE);
				CommentGridItemViewTypeHelper.ImageModel imageModel = info.mImageModels.get(0);
				// Height keeps the first image's aspect ratio. For example, width 492 with a
				// 600x800 image gives 492 * 800 / 600 = 656. A zero width or height falls back to
				// a square cell.
				if (imageModel.imgWidth != 0 && imageModel.imgHeight != 0) {
					height = imageWidth * imageModel.imgHeight / imageModel.imgWidth;
				} else {
					height = imageWidth;
				}
				
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holer.productImage.getLayoutParams();
				para.height = height;
				para.width = imageWidth;
				holer.productImage.setLayoutParams(para);
				// The position and keyed tags record which source and width this recycled view
				// currently shows.
				holer.productImage.setTag(Integer.valueOf(position));
				holer.productImage.setTag(R.id.tag_image_src, info.mImageModels.get(0).src);
				holer.productImage.setTag(R.id.tag_image_width, imageWidth);
				ImageLoaderUtils.loadImage(holer.productImage, info.mImageModels.get(0).src,
						R.drawable.default_product_image_middle, new Point(imageWidth, height));
			} else {
				holer.productImage.setVisibility(View.GONE);
			}
			
			 //加载用户图片
			ImageLoaderUtils.loadImage(holer.userIcon, BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo.mImageDomain + "/" + info.mPosterPicture,
					R.drawable.sd_mrtx, new Point(180, 0));
			holer.userName.setText(info.mPosterName);
			
			// Falls back from title to brief; when both are empty the text view is hidden so the
			// row shrinks.
			String text = getCommentText(info);
			if (TextUtils.isEmpty(text)) {
				holer.content.setVisibility(View.GONE);
			} else {
				holer.content.setVisibility(View.VISIBLE);
				holer.content.setText(text);
			}
					
			holer.reply.setText(info.mRepliedNumber + "");
			holer.browse.setText(info.mVisitedNumber + "");
			updatePriorityStatus(holer, info);
			return convertView;
		}
		
		protected String getCommentText(BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo dataInfo) {
			return !TextUtils.isEmpty(dataInfo.mTitle) ? dataInfo.mTitle : dataInfo.mBrief;
		}
		
		/**
		 * Every branch sets visibility because recycled rows keep the previous row's badge. Null,
		 * NORMAL and unrecognised values hide it, while TOP, ELITE, OFFICIAL and BOUGHT each show
		 * their own drawable.
		 */
		private void updatePriorityStatus(ViewHolder viewHolder,
				BeautyGroupIndexCommentItemViewTypeHelper.BeautyGroupIndexCommentItemInfo dataInfo) {
			String priority = dataInfo.mPostPriority;
			if (priority == null) {
				viewHolder.priorityImage.setVisibility(View.GONE);
			} else if (priority.equals("NORMAL")) {
				viewHolder.priorityImage.setVisibility(View.GONE);
			} else if (priority.equals("TOP")) {
				viewHolder.priorityImage.setVisibility(View.VISIBLE);
				viewHolder.priorityImage.setImageResource(R.drawable.icon_bg_ding);
			} else if (priority.equals("ELITE")) {
				viewHolder.priorityImage.setVisibility(View.VISIBLE);
				viewHolder.priorityImage.setImageResource(R.drawable.icon_bg_jing);
			} else if (priority.equals("OFFICIAL")) {
				viewHolder.priorityImage.setVisibility(View.VISIBLE);
				viewHolder.priorityImage.setImageResource(R.drawable.icon_bg_guan);
			} else if (priority.equals("BOUGHT")) {
				viewHolder.priorityImage.setVisibility(View.VISIBLE);
				viewHolder.priorityImage
						.setImageResource(R.drawable.beauty_home_watermark_buy_2x);
			} else {
				viewHolder.priorityImage.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Caches the child views found when a row is first inflated, so reused rows skip
		 * findViewById.
		 */
		class ViewHolder {
			SelectableRoundedImageView productImage;
			ImageView userIcon;
			TextView userName;
			TextView content;
			TextView reply;
			TextView browse;
			ImageView priorityImage;			
		}
	}
}
