/*
 * Shows a user's counters (published, collected, joined posts and videos) and opens a separate
 * screen for each of four sections. onCreateView inflates the layout, binds views, hands itself to
 * the UserInfoJumpDataCache singleton and forces a reload. When data arrives, the static
 * UserJumpInfoReaderListener gets the fragment back from that cache and passes the JSON to
 * updateUserInfo. updateUserInfo builds a PersonalCenterFragment.BaseUserInfo and writes it into
 * the text views and view tags. Clicks push a list fragment in a new activity and report a click
 * statistic.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;

import org.json.JSONObject;

public class UserInfoJumpFragment extends BaseFragment{
	
	private View mPostView = null;
	private View mVideoView = null;
	private View mProductView = null;
	private View mFriendView = null;
	private TextView mReleaseText = null;
	private TextView mCollctText = null;
	private TextView mParInText = null;
	private TextView mVideoText = null;
	private OnFollowedStatusChangeListener mFollowedStatusChangeListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_persion_user_info, container, false);
		setRootView(v);
		
		initUI();
		
		// Binding must happen before forceReload, since the cache's initUpdaters reads
		// getFragment().getActivity(); the reader listener later looks up this same fragment to
		// apply results.
		UserInfoJumpDataCache Cache = UserInfoJumpDataCache.getInstance();
		Cache.initWithFragment(this);
		
		Cache.forceReload();
		Cache.updateUIInfo(getActivity());
		
 
		return v;
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
	}
	
	/**
	 * Must run after setRootView, because every lookup goes through mRootView; the four section
	 * layouts get their click listeners here and later carry the parsed user info as their tag.
	 */
	private void initUI(){
		mPostView = mRootView.findViewById(R.id.layout_post);
		mVideoView = mRootView.findViewById(R.id.layout_video);
		mProductView = mRootView.findViewById(R.id.layout_product);
		mFriendView = mRootView.findViewById(R.id.layout_friend);
		
		mReleaseText = (TextView) mRootView.findViewById(R.id.post);
		mCollctText = (TextView) mRootView.findViewById(R.id.collect);
		mParInText = (TextView) mRootView.findViewById(R.id.partIn);
		mVideoText = (TextView) mRootView.findViewById(R.id.video);
		
		mPostView.setOnClickListener(new PostLayoutOnClickListener());
		mVideoView.setOnClickListener(new VideoLayoutOnClickListener());
		mProductView.setOnClickListener(new ProductLayoutOnClickListener());
		mFriendView.setOnClickListener(new FriendLayoutOnClickListener());
	}
	
	/**
	 * Each of the four section listeners follows the same pattern: open its list fragment with
	 * isSelect set to false and send one click statistic whose label names the section.
	 */
	public class PostLayoutOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickedView) {
			ChoosePostFragment fragment = new ChoosePostFragment();
			Bundle args = new Bundle();
			args.putBoolean("isSelect", false);
			fragment.setArguments(args);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(clickedView.getContext(),fragment);
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "美妆圈我的中心-帖子");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}
	
	public class VideoLayoutOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickedView) {
			ChooseNativeVideoFragment fragment = new ChooseNativeVideoFragment();
			Bundle args = new Bundle();
			args.putBoolean("isSelect", false);
			fragment.setArguments(args);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(clickedView.getContext(), fragment);
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "美妆圈我的中心-视频");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}
	
	public class ProductLayoutOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickedView) {
			ChooseFilterProductFragment fragment = new ChooseFilterProductFragment();
			Bundle args = new Bundle();
			args.putBoolean("isSelect", false);
			fragment.setArguments(args);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(clickedView.getContext(),fragment);
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "美妆圈我的中心-商品");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}
	
	public class FriendLayoutOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickedView) {
			ChooseFriendsFragment fragment = new ChooseFriendsFragment();
			Bundle args = new Bundle();
			args.putBoolean("isSelect", false);
			fragment.setArguments(args);
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(clickedView.getContext(),fragment);
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "美妆圈我的中心-好友");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}
	
	public void setFollowedStatusChangeListener(OnFollowedStatusChangeListener followedStatusChangeListener){
		mFollowedStatusChangeListener = followedStatusChangeListener;
	}
	
	/**
	 * Receives the new followed state as true or false.
	 */
	public interface OnFollowedStatusChangeListener{
		void onChange(boolean followed);	//被关注状态改变
	}

	/**
	 * Static, so it holds no fragment reference of its own; it reaches the current fragment
	 * through the cache singleton each time results arrive.
	 */
	public static class UserJumpInfoReaderListener extends InfoReaderListener {

		public UserJumpInfoReaderListener(PageInfoReader reader,
				DataParser parser) {
			super(reader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) {

			// Return codes: 1 when no fragment is bound, 2 when the parser reports failure, 0
			// otherwise, including when fetching or applying the JSON throws.
			int result = 1;
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);

			Debuger.printfLog("UserInfoJumpReaderListener::updateUIInfo");

			UserInfoJumpFragment fragment = (UserInfoJumpFragment) UserInfoJumpDataCache
					.getInstance().getFragment();
			// The fragment may be gone by the time the response arrives; in that case the data is
			// dropped and 1 is returned.
			if (fragment == null) {
				return result;
			}

			BaseCommDataParser commonParser = (BaseCommDataParser) parser;
			if (!commonParser.isSuccessed()) {
				// 解析失败
				result = 2;

			} else {
				try {

					JSONObject jsonObject = commonParser.getJsonData();

					fragment.updateUserInfo(jsonObject);

				} catch (Exception ex) {

					ex.printStackTrace();
				}
				result = 0;
			}

			return result;
		}
	}
	
	/**
	 * Each label is a localized prefix followed by a count, e.g. prefix P and mPublishCount 12
	 * give P12; all four section views are tagged with the same userInfo object.
	 */
	private void updateUserInfo(PersonalCenterFragment.BaseUserInfo userInfo){
		mReleaseText.setText(getString(R.string.post_detail_post_release) + userInfo.mPublishCount);
		mCollctText.setText(getString(R.string.post_detail_post_collect) + userInfo.mCollectCount);
		mParInText.setText(getString(R.string.post_detail_post_partin) + userInfo.mPostCount);
		mVideoText.setText(getString(R.string.post_detail_post_partin) + userInfo.mVideoCount);
		
		mPostView.setTag(userInfo);
		mVideoView.setTag(userInfo);
		mProductView.setTag(userInfo);
		mFriendView.setTag(userInfo);
		
	}
	
	/**
	 * User fields come from the nested user object and counters from the top level; any missing
	 * key throws, the catch logs it, and the UI is left untouched because updateUserInfo(userInfo)
	 * is reached only after every field parsed. Always returns 0.
	 */
	private int updateUserInfo(JSONObject jsonData) {
		Debuger.printfLog("=========== updateUserInfo ===========");

		try {
			JSONObject jsonUserInfo = jsonData.getJSONObject("user");
			String uploadDomain = jsonData.getString("domain.upload.img");

			PersonalCenterFragment.BaseUserInfo userInfo = new PersonalCenterFragment.BaseUserInfo();
			userInfo.mId = jsonUserInfo.getInt("id");
			userInfo.mNickName = jsonUserInfo.getString("nickname");
			userInfo.mRank = jsonUserInfo.getString("gradeDesc");
			userInfo.mBonusPoints = jsonUserInfo.getInt("gradePoints");

			String strPicture = jsonUserInfo.getString("headPicUrl");
			// An empty picture path leaves mHeadPicUrl at its default; otherwise the path is
			// joined to the upload domain with a slash, so domain D and path p/x.jpg become
			// D/p/x.jpg.
			if (strPicture != null && strPicture.length() > 0) {
				userInfo.mHeadPicUrl = uploadDomain + "/" + strPicture;
			}

			userInfo.mIdolsCount = jsonData.getInt("followCount");
			userInfo.mFollowedCount = jsonData.getInt("followedCount");
			userInfo.mIsFollowedByMe = jsonData.getBoolean("isFollow");
			userInfo.mPublishCount = jsonData.getInt("postPublishCount");
			userInfo.mPostCount = jsonData.getInt("postPartakeCount");
			userInfo.mCollectCount = jsonData.getInt("postCollectCount");
			userInfo.mVideoCount = jsonData.getInt("videoPartakeCount");
			updateUserInfo(userInfo);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}

}
