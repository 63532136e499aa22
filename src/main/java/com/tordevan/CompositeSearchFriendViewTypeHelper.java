/*
 * Builds and fills the rows of the friend search results and handles their follow and profile
 * taps. createItemView makes a row, keeps its views in a ViewHolder tag, and gives every row the
 * same two listener instances. updateData then tags the follow button and the row layout with the
 * row's item info, which is how those shared listeners know which user was tapped. A follow tap
 * sends a follow or cancel request, and the response, like an outside follow-status change,
 * refreshes the friend tab through the cache the factory holds for that type.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import org.json.JSONObject;

public class CompositeSearchFriendViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{
	
	private FollowUserOnClickListener mFollowUserOnClickListener = new FollowUserOnClickListener();
	private GotoUserInfoOnClickListener mGotoUserInfoOnClickListener = new GotoUserInfoOnClickListener();
	
	
	public CompositeSearchFriendViewTypeHelper(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public View createItemView(){
		// Listeners are attached once per created view, and updateData only changes text and tags,
		// so a reused view keeps them.
		View item = super.createItemView();
		ViewHolder holder = new ViewHolder();
		holder.mName = (TextView) item.findViewById(R.id.tv_user_name);
		holder.mPicture = (ImageView) item.findViewById(R.id.iv_user_icon);
		holder.mCountOfFollower = (TextView) item.findViewById(R.id.tv_follower);
		holder.mCountOfFriend = (TextView) item.findViewById(R.id.tv_friend);
		holder.mFollowedStatus = (TextView) item.findViewById(R.id.tv_followedStatus);
		holder.mFollowedStatus.setOnClickListener(mFollowUserOnClickListener);
		holder.mLayoutOfItem = item.findViewById(R.id.layout_friendItem);
		holder.mLayoutOfItem.setOnClickListener(mGotoUserInfoOnClickListener);
		
		item.setTag(holder);
		return item;
	}
	
	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position){
		ViewHolder holder = (ViewHolder)view.getTag();
		CompositeSearchFriendItemInfo itemInfo = (CompositeSearchFriendItemInfo)itemData;
		Utility.TextViewColorStringBuilder stringBuild = new Utility.TextViewColorStringBuilder();
		// The shared search keyword is marked in red inside the user name.
		stringBuild.setTextColor(itemInfo.mName, CompositeSearchContentFragment.getKeyWord(), mContext.getResources().getColor(R.color.text_color_red));
		holder.mName.setText(stringBuild.getSpannableString());
		String value =  mContext.getString(R.string.follow);
		// Counts are shown as the number, a space, then the label, so a count of 12 shows as 12
		// followed by the label.
		value = itemInfo.mCountOfFollower + " " + value;
		holder.mCountOfFollower.setText(value);
		value =  mContext.getString(R.string.composite_search_friend);
		value = itemInfo.mCountOfFriend + " " + value;
		holder.mCountOfFriend.setText(value);
		
		if(itemInfo.mIsFollowedByMe){
			value = mContext.getString(R.string.composite_search_friend_followed);
		}else{
			value = mContext.getString(R.string.composite_search_friend_not_followed);
		}
		holder.mFollowedStatus.setText(value);
		// The selected state is set when the user is not yet followed, which is the opposite of
		// mIsFollowedByMe.
		holder.mFollowedStatus.setSelected(!itemInfo.mIsFollowedByMe);
		// FollowUserOnClickListener reads this tag, so it must be this row's item info.
		holder.mFollowedStatus.setTag(itemInfo);
		
		Point imageSize = getImageSize();
		// The picture path is joined to the static domain with a slash, so a.jpg becomes
		// <domain>/a.jpg, and the domain must be set before rows are bound.
		String imageUrl = CompositeSearchFriendItemInfo.mUpdateImageDomain + "/" + itemInfo.mPicture;
		ImageLoaderUtils.loadImage(holder.mPicture, imageUrl, R.drawable.sd_mrtx, imageSize);
		
		holder.mLayoutOfItem.setTag(itemInfo);
	}
	
	//以下定义好友列表中的每项数据属性值
	public static class CompositeSearchFriendItemInfo extends ItemViewTypeHelperManager.ItemViewData{
		
		/**
		 * Shared by all items and read in updateData, but it is not set in this class.
		 */
		public static String mUpdateImageDomain = null;
		
		public int mUserId;
		public String mName = "";	
		public String mPicture = "";
		public  int mCountOfFollower;
		public  int mCountOfFriend;
		public  boolean mIsFollowedByMe;
	}
	
	private Point mImageSize = null;
	private Point getImageSize(){
		if(mImageSize != null)
			return mImageSize;
		
		// Computed on first use as 79 dp in pixels, then reused for every later row.
		int imageSize = GlobalInfo.getInstance().dip2px(79);
		mImageSize = new Point(imageSize, imageSize);
		return mImageSize;
	}
	
	private class ViewHolder{
		public TextView mName;
		public ImageView mPicture;
		public TextView mCountOfFollower;
		public TextView mCountOfFriend;
		public TextView mFollowedStatus;
		public View mLayoutOfItem;
	}
	
	static public class FollowUserOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			CompositeSearchFriendItemInfo itemInfo = (CompositeSearchFriendItemInfo)view.getTag();
			if(itemInfo != null){
				Response.Listener<JSONObject> reader = null;
				if(itemInfo.mIsFollowedByMe){
					reader = new FollowFriendReaderListener(FollowFriendReaderListener.FRIEND_UN_FOLLOW);
				}else{
					reader = new FollowFriendReaderListener(FollowFriendReaderListener.FRIEND_FOLLOW);
				}
				
				// The listener and the request agree: a followed user gets the un-follow listener
				// and follow=false, which sends the cancel request.
				boolean follow = (itemInfo.mIsFollowedByMe) ? false : true;
				followUser(follow, itemInfo.mUserId, reader);
				
				StatisticsDataHelper.EventClickReportData reporterInfo = new StatisticsDataHelper.EventClickReportData("Click");
				reporterInfo.appendParam("Click", "美妆圈搜索（好友）-关注/取消关注");
				StatisticsDataHelper.getInstance().report(reporterInfo);
			}
		}
	}
	
	public static int followUser(boolean follow, int userId, Response.Listener<JSONObject> reader){
		JSONObject jBody = new JSONObject();
		try {
			// JSONObject.put declares JSONException, which is ignored here, and userId is also
			// carried in the query string of both paths.
			jBody.put("userId", userId);
		} catch (Exception e) {}
    	// Following uses POST and cancelling uses GET, both with the same body and listener. The
    	// return value is always 0.
    	if(follow){
    		String uri = "beauty/user/follow/add?userId=" + userId; 
    		PostRequestHelper.postJsonInfo(Request.Method.POST,  uri, reader, jBody);
    	}else{
    		String uri = "beauty/user/follow/cancel?userId=" + userId; 
    		PostRequestHelper.postJsonInfo(Request.Method.GET, uri, reader, jBody);
    	}
		return 0;
	}
	
    public static class  FollowFriendReaderListener implements Response.Listener<JSONObject>{
    	public static final int FRIEND_FOLLOW = 0;
		public static final int FRIEND_UN_FOLLOW = 1;
		
		private int mOperationType = FRIEND_FOLLOW;
    	
    	public FollowFriendReaderListener(int operationType){
    		mOperationType = operationType;
    	}
    	
		@Override
		public void onResponse(JSONObject response) {
			try{
				Debuger.printfLog("FollowFriendReaderListener::onResponse");
				// getDataCache creates the friend cache if none exists yet. A cache with no
				// fragment means there is no screen to update, so the response is dropped.
				DataCache dcache = CompositeSearchDataCache.CompositeSearchDataCacheFactory.getDataCache(
						CompositeSearchDataCache.CONTENT_TYPE_FRIEND);
				CompositeSearchContentFragment contentFragment = (CompositeSearchContentFragment)dcache.getFragment();
				if(contentFragment == null)
					return;
				
				BaseCommDataParser parser = new BaseCommDataParser();
				int ret = parser.parse(response);
				// A nonzero parse result shows the parser's message as a toast, and success calls
				// loadData(true) on the friend tab's fragment.
				if(ret != 0){
					ret = parser.getErrorCode();
					InformationBox.getInstance().Toast(contentFragment.getActivity(), parser.getMessage());
				}else{
					contentFragment.loadData(true);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
    	
    public static class GotoUserInfoOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			CompositeSearchFriendItemInfo itemInfo = (CompositeSearchFriendItemInfo)view.getTag();
			if(itemInfo != null){
				// The user id is passed as a string.
				UIHelper.goToUserInfo(view.getContext(), "" + itemInfo.mUserId);
				StatisticsDataHelper.EventClickReportData reporterInfo = new StatisticsDataHelper.EventClickReportData("Click");
				reporterInfo.appendParam("Click", "美妆圈搜索（好友）-跳转到用户中心");
				StatisticsDataHelper.getInstance().report(reporterInfo);
			}
		}
    }
    
    public static class FriendContentOnFollowedStatusChangeListener implements UserInfoFragment.OnFollowedStatusChangeListener{

		@Override
		public void onChange(boolean friendLinked) {			
			DataCache dcache = CompositeSearchDataCache.CompositeSearchDataCacheFactory.getDataCache(
					CompositeSearchDataCache.CONTENT_TYPE_FRIEND);
			// Whatever friendLinked is, the friend cache is forced to reload, and its UI is
			// updated only when a fragment is attached.
			dcache.forceReload();
			
			BaseFragment fragment = dcache.getFragment();
			if(fragment != null){
				dcache.updateUIInfo(fragment.getActivity());
			}
		}
		
	}

}
