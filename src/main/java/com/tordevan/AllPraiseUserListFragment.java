/*
 * Shows a one-column, pull-to-refresh list of users for one of two list types and pages through
 * them with a per-type data cache. onCreateView registers the fragment with the cache for its type
 * and starts a load, and each pull moves the cache to the next page and reloads. Results arrive at
 * the static UserListReaderListener, which finds the fragment again through the cache and passes
 * the JSON to updateUserData. UserListErrorListener steps the page back when a pulled load fails.
 * mIsLoadDataByPullRefresh is set by a pull and cleared by either listener, and it decides whether
 * new users replace the list or are appended to it.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPraiseUserListFragment extends BaseFragment {

	/**
	 * Picks both the data cache and the title. It is read once in onCreateView, so setUserType
	 * only has an effect if it is called before the view is created.
	 */
	private int mUserListType = AllPraiseUserListDataCache.USER_LIST_TYPE_PRAISE;
	
	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	
	// 标识正在使用下拉同时加载数据
	private boolean mIsLoadDataByPullRefresh = false;
	// 用来下拉刷新的 GridView
	private PullToRefreshGridView mPullRefreshGridView;

	public AllPraiseUserListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_praise_user_list, container, false);
		setRootView(v);
		initUI();
		
		// Each list type has its own cache. Registering this fragment there is how the static
		// listeners below reach it again through getFragment().
		AllPraiseUserListDataCache dataCache = AllPraiseUserListDataCache.AllUserListDataCacheFactory.getDataCache(mUserListType);
		dataCache.initWithFragment(this);
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity(), mDialogLoadingDataView);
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
	
	private void initUI() {
		initGridView();

		TextView titleText = (TextView)mRootView.findViewById(R.id.tv_title);
		titleText.setText(getText(mUserListType == AllPraiseUserListDataCache.USER_LIST_TYPE_PRAISE ? R.string.all_user_list_title : R.string.all_user_list_title2));
		FooterBar.hideFooterBar(getActivity());
	}

	public void setUserType(int userType) {
		mUserListType = userType;
	}

	/**
	 * Built lazily and only once. It also sets mViewTypeOfContent, which getGridData and
	 * updateUserData stamp onto every item, so it must run before either of them.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (null == mTypeHelperManager) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = new AllUserListItemViewTypeHelper(getActivity(), R.layout.all_praise_user_list_item);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}

		return mTypeHelperManager;
	}

	/**
	 * Advances the cache's page before reloading, e.g. page 2 becomes 3. If that request fails,
	 * UserListErrorListener steps it back to 2. The flag makes the next result append to the list
	 * rather than replace it.
	 */
	private void loadNextPage() {
		AllPraiseUserListDataCache dataCache = AllPraiseUserListDataCache.AllUserListDataCacheFactory.getDataCache(mUserListType);
		int page = dataCache.getCurrentPage() + 1;
		dataCache.setCurrentPage(page);
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity());
		
		mIsLoadDataByPullRefresh = true;
	}
	
	private void initGridView() {
		mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.gv_content);
		mGrid = mPullRefreshGridView.getRefreshableView();
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Debuger.printfLog("================ pull to refresh ================");
				loadNextPage();
				mIsLoadDataByPullRefresh = true;
			}
		});		
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGrid.setNumColumns(1);

		// Java evaluates arguments left to right, so getItemViewTypeHelperManager has already set
		// mViewTypeOfContent when getGridData reads it.
		mGridAdapter = new VarietyTypeAdapter(getActivity(),
			getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
	}

	/**
	 * Seeds the grid with 16 blank user entries so it has rows before the first response. The
	 * first non-pull result replaces all of them.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		
		for (int i = 0; i < 16; i++) {
			PersonalCenterFragment.BaseUserInfo userInfo = new PersonalCenterFragment.BaseUserInfo();
			userInfo.mItemViewTypeHelper = mViewTypeOfContent;
			data.add(userInfo);
		}
		return data;
	}

	/**
	 * Returns null rather than a partial user when name, userId or headPic is missing or cannot be
	 * read as the needed type, or when jsonUser itself fails. The exception is caught here, so
	 * callers must skip null results.
	 */
	public static PersonalCenterFragment.BaseUserInfo fillUserData(JSONObject jsonUser) {
		PersonalCenterFragment.BaseUserInfo user = null;
		
		try {
			user = new PersonalCenterFragment.BaseUserInfo();
			user.mNickName = jsonUser.getString("name");
			user.mId = jsonUser.getInt("userId");
			user.mHeadPicUrl = jsonUser.getString("headPic");
		} catch (Exception e) {
			e.printStackTrace();
			user = null;
		}

		return user;
	}

	/**
	 * Turns the named JSON array into list items and hands them to the adapter. A missing array or
	 * an unreadable entry is only logged and yields fewer users, or none, instead of an error.
	 * Always returns 0.
	 */
	private int updateUserData(JSONObject jsonData, String usersArrayName) {
		Debuger.printfLog(">>>>>>>>>>> updateUserData >>>>>>>>");
		
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		try {
			JSONArray array = jsonData.getJSONArray(usersArrayName);
			for (int i=0; i<array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				PersonalCenterFragment.BaseUserInfo user = fillUserData(item);
				if (null != user) {
					user.mItemViewTypeHelper = mViewTypeOfContent;
					Debuger.printfLog(user.mNickName);
					data.add(user);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 有回调，但是结果是空，出提示
		if ((data.size() == 0) && mIsLoadDataByPullRefresh) {
			// Reached only for an empty pulled page, which then leaves the list as it was. An
			// empty first load shows no message and simply empties the list.
			String tipValue = mIsLoadDataByPullRefresh ? getActivity().getString(R.string.orders_list_no_more_data)
					: getActivity().getString(R.string.orders_list_no_data);
			InformationBox.getInstance().Toast(getActivity(), tipValue);
		}
		
		// 下拉刷新加载数据，要增加到现在已存在数据的后面
		if (mIsLoadDataByPullRefresh) {
			// Appends the new page to the list the adapter currently returns and sets it back. It
			// then clears the flag so the next non-pull result replaces the list again. The
			// refresh animation is stopped only on this path.
			List<ItemViewTypeHelperManager.ItemViewData> dataList = mGridAdapter.getListData();
			dataList.addAll(data);
			updateUserList(dataList);
			
			mIsLoadDataByPullRefresh = false;

			// 停止下拉刷新动画
		    mPullRefreshGridView.onRefreshComplete();
		} else {
			updateUserList(data);
		}
		
		return 0;
	}
	
	private void updateUserList(List<ItemViewTypeHelperManager.ItemViewData> data) {
		mGridAdapter.setListData(data);
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Result callback for a page request. Being static, it keeps only the list type and finds the
	 * live fragment through the per-type cache. Returns 1 when no fragment is registered, 2 when
	 * the parser reports failure, and 0 on success, even if reading the JSON threw.
	 */
	public static class UserListReaderListener extends InfoReaderListener {
		private int mUserListType = AllPraiseUserListDataCache.USER_LIST_TYPE_PRAISE;
		
		public UserListReaderListener(PageInfoReader infoReader,
			DataParser parser, int userListType) {
			super(infoReader, parser);
			
			this.mUserListType = userListType;
		}

		@Override
		public int updateUIInfo(DataParser parser) {
			// Only called once the parser has finished, which is status InfoStatus_Loaded.
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("UserListReaderListener::updateUIInfo");
			
			int result = 1;
			AllPraiseUserListFragment fragment = (AllPraiseUserListFragment)
				AllPraiseUserListDataCache.AllUserListDataCacheFactory.getDataCache(mUserListType).getFragment();
			if (null != fragment) {
				BaseCommDataParser commonParser = (BaseCommDataParser)parser;
				if (commonParser.isSuccessed()) {
					try {
						JSONObject jsonObject = commonParser.getJsonData();
						// The praise list reads the likeUsers array, and every other type reads
						// collectors.
						if (mUserListType == AllPraiseUserListDataCache.USER_LIST_TYPE_PRAISE) {
							fragment.updateUserData(jsonObject, "likeUsers");
						} else {
							fragment.updateUserData(jsonObject, "collectors");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = 0;
				} else {
					result = 2;
				}
			}
			
			return result;
		}
	}
	
	/**
	 * After the base class handles the error, this undoes a pull: it clears the flag, steps the
	 * cache page back (e.g. 4 back to 3, so the next pull asks for 4 again) and stops the refresh
	 * animation. A failed non-pull load leaves both page and flag unchanged.
	 */
	public static class UserListErrorListener extends VolleyResponseErrorListener {
		private int mUserListType = AllPraiseUserListDataCache.USER_LIST_TYPE_PRAISE;
		
		public UserListErrorListener(Context context, int userListType) {
			super(context);
			this.mUserListType = userListType;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			
			AllPraiseUserListFragment fragment = (AllPraiseUserListFragment)
				AllPraiseUserListDataCache.AllUserListDataCacheFactory.getDataCache(mUserListType).getFragment();
			if (null != fragment) {
				if (fragment.mIsLoadDataByPullRefresh) {
					fragment.mIsLoadDataByPullRefresh = false;
					AllPraiseUserListDataCache dataCache = AllPraiseUserListDataCache.AllUserListDataCacheFactory.getDataCache(mUserListType);
					dataCache.setCurrentPage(dataCache.getCurrentPage() - 1);
					
					// 停止下拉刷新动画
				    fragment.mPullRefreshGridView.onRefreshComplete();
				}
			}
		}
	}
}
