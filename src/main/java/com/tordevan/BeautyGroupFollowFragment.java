/*
 * Shows a paged feed of followed posts, with a recommendation header that can sit above it.
 * onCreateView inflates the layout, wires the views in initUI and requests page 1. loadData
 * fetches pages of 10 over GET. Its response handler clears the three shared item lists on a
 * refresh, appends each parsed post to all three, and notifies the adapter. Every path that adds
 * the header also inserts a placeholder at index 0 of mListItemData, and paths that remove it drop
 * index 0 when that entry has no postContentInfo. A response code of 8002 swaps the list for a
 * login prompt, which onReload reverses.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.BeautyGroupFollowRecommend;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.StickyListHeadersVarietyTypeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class BeautyGroupFollowFragment extends BeautyGroupListBaseFragment{

	/**
	 * Next page to request. It is reset to 1 on a refresh and advanced after each successful
	 * response whose posts array is non-null.
	 */
	private int mCurPage = 1;
	private BeautyGroupFollowRecommend mFollowHead;
	private LinearLayout mTipLayout;
	private TextView mUnLoginBtn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_beauty_group_follow,
				container, false);
		setRootView(rootView);
		initUI();
		// The first load is a refresh, so paging starts from page 1 with empty lists.
		loadData(true);
		return rootView;
	}
	
	@Override
	public BaseFragment.ReportParam getStatisticalReportParam() {
		BaseFragment.ReportParam reportParam = new BaseFragment.ReportParam();
		reportParam.mName = "beautyGroupFollow";
		return reportParam;
	}

	@Override
	protected void onReload() {
		// Hides the login tip and shows the list again, undoing the 8002 branch of loadData.
		mTipLayout.setVisibility(View.GONE);
		mPtrFrameLayout.setVisibility(View.VISIBLE);
		mFollowHead.reload();
		// The header is detached here, and only the LOAD_DATA_COMPLETE callback attaches it again.
		if(mListHeadersListView.getHeaderViewsCount() > 0){
			mListHeadersListView.removeHeaderView(mFollowHead);
			BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData itemViewData = mListItemData.get(0);
			if(itemViewData != null){
				// Only a placeholder entry, one with no postContentInfo, is removed, so a real
				// post at index 0 is kept.
				if(itemViewData.postContentInfo == null){
					mListItemData.remove(0);
				}
			}
		}
		reloadData();
	}

	@Override
	protected void updateBeautyGroupListVideo() {
		BeautyGroupCourseFragment.closeAllVideoShow(mStickyListHeadersAdapter);
	}
	
	@Override
	protected boolean isAreHeadersSticky() {
		return false;
	}

	private void reloadData() {
		// Clearing the load-full flag allows paging again after an earlier response reported no
		// next page.
		mListHeadersListView.setLoadFull(false);
		loadData(true);
	}
	@Override
	protected void loadNewData() {
		reloadData();
	}

	@Override
	protected void loadMoreData() {
		loadData(false);
	}

	private void initUI() {
		initBottomView();
		initVideoView();
		initList();
		initShortVideo();
		mTipLayout = (LinearLayout)mRootView.findViewById(R.id.layout_follow_tip);
		mUnLoginBtn = (TextView)mRootView.findViewById(R.id.btn_unlogin);
		// Opens the login screen and reports a click event.
		mUnLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.goToLoginFragment(getActivity());
				StatisticsDataHelper.EventClickReportData clickdata = new StatisticsDataHelper.EventClickReportData("Click");
				clickdata.appendParam("Click", "美妆圈关注-登录按钮");
				StatisticsDataHelper.getInstance().report(clickdata);
			}
		});
		mFollowHead = new BeautyGroupFollowRecommend(getActivity());
		mFollowHead.setEventCallback(new BeautyGroupFollowRecommend.FollowRecommendEventCallback() {
			
			@Override
			public void onEvent(int type, int followCount) {
				// ONEKEY_FOLLOW refetches from page 1. The header shows only while fewer than 10 are
				// followed, and it and its placeholder are dropped at 10 or more. LOAD_DATA_COMPLETE
				// may only add the header.
				if(type == ONEKEY_FOLLOW){
					reloadData();
					if(followCount < 10 && mListHeadersListView.getHeaderViewsCount() == 0){
						mListHeadersListView.addHeaderView(mFollowHead);
						mListItemData.add(0, new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
					}else if(followCount >= 10 && mListHeadersListView.getHeaderViewsCount() > 0){
						mListHeadersListView.removeHeaderView(mFollowHead);						
						BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData itemViewData = mListItemData.get(0);
						if(itemViewData != null){
							if(itemViewData.postContentInfo == null){
								mListItemData.remove(0);
							}
						}
					}
				}else if(type == LOAD_DATA_COMPLETE){
					if(mListHeadersListView.getHeaderViewsCount() == 0 && followCount < 10){
						mListHeadersListView.addHeaderView(mFollowHead);
						mListItemData.add(0, new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
					}
				}
			}
		});
	}

	/**
	 * Builds the URI from mCurPage with a fixed page size of 10. For example, a refresh sends
	 * pageNo=1&pageSize=10 and the following loadMoreData sends pageNo=2. The business report
	 * below is sent as soon as the request is issued, before any response arrives.
	 */
	private void loadData(final boolean isRefresh) {
		if (isRefresh) {
			mCurPage = 1;
		}
		String uri = String.format(Locale.US, "beauty/index/followV3?pageNo=%d&pageSize=%d",
				mCurPage,
				10);
		
		PostRequestHelper.postJsonInfo(
				Request.Method.GET,
				uri,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The refresh indicator is stopped before parsing, so it ends even if
						// parsing throws.
						refreshComplete();
						try {
							int apiCode = response.getInt("apiCode");
							if(apiCode == CommStatus.SUCCESSED){
								JSONObject jsonData = response.getJSONObject("data");
								boolean isHasNext = jsonData.getBoolean("isHasNext");
								String uploadImagePath = jsonData.getString("domain.upload.img");
								String productImagePath = jsonData.getString("domain.product.img");
								String videoDomain = jsonData.getString("videoDomain");
								// Lists are cleared only on a refresh, so a load-more appends
								// after the items already shown.
								if(isRefresh){
									mContentItemViewData.clear();
									mStickyListHeadItemViewDatas.clear();
									mListItemData.clear();
								}
								if(!isHasNext){
									mListHeadersListView.setLoadFull(true);
								}
								JSONArray posts = jsonData.getJSONArray("posts");
								mTipLayout.setVisibility(View.GONE);
								if(posts != null){
									// The page advances whenever posts is present, even if every
									// post in it is skipped as a repeat.
									mCurPage++;
									for(int i = 0; i < posts.length(); i++){
										JSONObject post = posts.getJSONObject(i);
										String type = post.getString("showType");
										String id = post.getString("id");
										// MIX and SHORT_VIDEO posts are parsed the same way and
										// add the parsed item itself to mListItemData. VIDEO posts
										// add a new empty item data instead. Either way, each of
										// the three lists grows by one for each accepted post.
										if(type.equals(BeautyGroupCategoryItem.TYPE_MIX)){
											// Ids that are already loaded are skipped.
											if(!isPostRepeatData(id)){
												StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData listHeadItemViewData = BeautyGroupChoiceFragment.updateChoicePostData(jsonData, post, mViewTypeContent, mStickyHeaderTypeHelper, 
														uploadImagePath, productImagePath, videoDomain, mVideoPlayerManager);
												mStickyListHeadItemViewDatas.add(listHeadItemViewData);
												mContentItemViewData.add(listHeadItemViewData.mItemViewData);
												mListItemData.add((BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData)listHeadItemViewData.mItemViewData);
											}
										}else if(type.equals(BeautyGroupCategoryItem.TYPE_VIDEO)){
											if(!isVideoRepeatData(id)){
												StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData listHeadItemViewData = BeautyGroupCourseFragment.updateData(post, videoDomain, 
														productImagePath, uploadImagePath, mViewTypeOfVideo, mStickyHeaderTypeHelper);
												// A null parse result skips the post without
												// touching any list.
												if(listHeadItemViewData == null){
													continue;
												}
												mStickyListHeadItemViewDatas.add(listHeadItemViewData);
												mContentItemViewData.add(listHeadItemViewData.mItemViewData);
												mListItemData.add(new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
											}
										}else if(type.equals(BeautyGroupCategoryItem.TYPE_SHORT_VIDEO)){
											if(!isPostRepeatData(id)){
												StickyListHeadersVarietyTypeAdapter.StickyListHeadItemViewData listHeadItemViewData = BeautyGroupChoiceFragment.updateChoicePostData(jsonData, post, mViewTypeContent, mStickyHeaderTypeHelper, 
														uploadImagePath, productImagePath, videoDomain, mVideoPlayerManager);
												mStickyListHeadItemViewDatas.add(listHeadItemViewData);
												mContentItemViewData.add(listHeadItemViewData.mItemViewData);
												mListItemData.add((BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData)listHeadItemViewData.mItemViewData);
											}
										}
									}
								}else{
									mListHeadersListView.setLoadFull(true);
								}
								// A refresh cleared the lists, so the header's placeholder is put
								// back at index 0 if the header is still attached.
								if(mListHeadersListView.getHeaderViewsCount() > 0 && isRefresh){
									mListItemData.add(0, new BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceCommentItemViewData(mVideoPlayerManager));
								}
								mStickyListHeadersAdapter.notifyDataSetChanged();
								initListScrollState();
								// When the fragment is not visible to the user, playback is
								// stopped after a 200 ms delay.
								if(!isVisibleToUser){
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											mVideoPlayerManager.stopAnyPlayback();
										}
									}, 200);
								}
							}else if(apiCode == 8002){
								mTipLayout.setVisibility(View.VISIBLE);
								mUnLoginBtn.setVisibility(View.VISIBLE);
								mPtrFrameLayout.setVisibility(View.GONE);
							}else{
								// For any other code the server's msg is shown as a toast, and the
								// lists are left as they were.
								InformationBox.getInstance().Toast(getActivity(), response.getString("msg"));
							}
						} catch (Exception e) {
							// Missing keys or malformed JSON land here. The adapter is still
							// notified, so lists that were cleared before the failure are redrawn.
							e.printStackTrace();
							mStickyListHeadersAdapter.notifyDataSetChanged();
						}
					}
				},
				null,
				new ErrorListener(getActivity()),
				true,
				true);

		StatisticsDataHelper.BusinessReportData data = new StatisticsDataHelper.BusinessReportData();
		data.appendParam("act", "/post_list").appendParam("cid", "-3");
		StatisticsDataHelper.getInstance().report(data);
	}
	
	/**
	 * Stops the refresh indicator before passing the error to the base listener.
	 */
	private class ErrorListener extends VolleyResponseErrorListener{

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
	 * showType values matched in loadData. Posts with any other value are ignored.
	 */
	public static class BeautyGroupCategoryItem{
		public static final String TYPE_MIX = "MIX";
		public static final String TYPE_SHORT_VIDEO = "SHORT_VIDEO";
		public static final String TYPE_VIDEO = "VIDEO";
	}
}
