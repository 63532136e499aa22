/*
 * Hosts one tab page of a sliding-tab screen as a pull-to-refresh list whose first header is an
 * empty placeholder of max_header_height, so the list rows start below a header shared with the
 * tab holder. Pulling down asks the UpdatedListener for page 1, and pulling up or reaching the
 * last row asks it for the next page. The host answers through setData and setDataAllFlag, which
 * end the refresh. Scroll and header-scroll events go to scrollTabHolder with this fragment's id,
 * and adjustScroll lets the holder line this list up with its header.
 */
package com.tordevan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.refreashtabview.refreash.PullToRefreshBase;
import com.example.refreashtabview.refreash.PullToRefreshListView;
import com.example.refreashtabview.sliding.ScrollTabHolderFragment;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiveItemFragment extends ScrollTabHolderFragment{

	private View placeHolderView;
	private PullToRefreshListView listView;
	private VarietyTypeAdapter adapter = null;
	
	private ArrayList<String> listItems;    //数据集合

	/**
	 * Page number of the last request. It is 1 after a pull-down or resetPage, and each pull-up
	 * increments it before asking for data.
	 */
	private int curPage = 1;
	
	/**
	 * Blocks overlapping requests: it is set when a pull starts and cleared only by stopRefresh.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by the host once no more pages exist. It stops the automatic load at the last row and is
	 * cleared by each pull-down.
	 */
	private boolean isDataAll = false;
	
	private Handler handler; 

	public LiveItemFragment() {

	}

	public LiveItemFragment(int pid) {

		this.setFragmentId(pid);
	}
	
	//监听获取数据事件
	public interface UpdatedListener
	{
		//下拉刷新的时候调用
		public int onRefreshed(int id);
		
		//上拉加载的时候调用
		public int onLoadMored(int id,int page);
	}
	
	private UpdatedListener listener;
	
	public void setUpdatedListener(UpdatedListener mUpdatedListener)
	{
		this.listener = mUpdatedListener;
	}
	
	//外层访问Adapter
	public VarietyTypeAdapter getAdater(){
		
		return adapter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		curPage = 1;
		return inflater.inflate(R.layout.page_tab_fragment_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		// findViews must run first because every later setup step uses listView.
		initListView();
	}
	
	@SuppressLint("InflateParams")
	private void findViews() {
		
		listView = (PullToRefreshListView) getView().findViewById(R.id.page_tab_listview);
	}

	private void initListView() {
		
		this.setListViewListener();
		this.listViewAddHeader();
		this.listViewLoadData();
	}

	private void setListViewListener() {

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if(!isRefreshing){
                        	isRefreshing = true;
                        	isDataAll = false;
                        	loadNews();
                        }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        if(!isRefreshing){
        					isRefreshing = true;
                        	loadOlds();
                        }
                }
        });
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollTabHolder != null) {
		            scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
		                    getFragmentId());
		        }
			}
		});
		
		listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean isRefreashing,boolean istop,int value) {
            	// Header movement is reported only while the list is at its top (istop), so the
            	// holder follows the placeholder header rather than the list rows.
            	if (scrollTabHolder != null && istop) {
 		            scrollTabHolder.onHeaderScroll(isRefreashing,value,getFragmentId());
 		        }
            }
		});
		
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				// Reaching the last row starts a refresh from the end in code unless every page is
				// loaded. The mode stays PULL_FROM_END until setData restores BOTH.
				if(isDataAll == false){
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					listView.setRefreshing(true);
				}
			}
		});
	}
	
	private void listViewAddHeader() {
		// Empty LinearLayout header that reserves the height of the shared header the tab holder
		// draws over the list.
		this.placeHolderView = new LinearLayout(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.max_header_height));
		placeHolderView.setLayoutParams(params);
		listView.getRefreshableView().addHeaderView(placeHolderView);
	}
	
	private ItemViewTypeHelperManager mTypeHelperManager;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfIndex;
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		// Built once. mViewTypeOfIndex, and so getViewType, stays null until the first call here
		// from listViewLoadData.
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfIndex = new LiveIndexItemViewTypeHelper(getActivity(), R.layout.live_item);
			mTypeHelperManager.addType(mViewTypeOfIndex);
		}
		return mTypeHelperManager;
	}
	
	public ItemViewTypeHelperManager.ItemViewTypeHelper getViewType(){
		return mViewTypeOfIndex;
	}
	
	protected void listViewLoadData() {
		// Ten labels such as "currnet page: 1 item --1" for fragment id 0. The adapter below is
		// built from getGridData instead, so it starts with no rows.
		listItems = new ArrayList<String>();    //数据集合
        for(int i=1; i<=10; i++){
            listItems.add("currnet page: " + (this.getFragmentId()+1) + " item --" + i);
        }

		adapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
		listView.setAdapter(adapter);
	}
	
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
		
		return new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
	}

	//下拉刷新时重新加载第一页
	private void loadNews() {
		if(listener != null)
		{
			// The page is reset only when a listener is present. With no listener nothing is
			// requested, and isRefreshing stays true until stopRefresh runs.
			curPage = 1;
			listener.onRefreshed(this.getFragmentId());
		}
	}
	
	//新加数据
	private void notifyAdpterdataChanged(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void loadOlds() {
		if(listener != null)
		{
			// Incremented before the call, so the first pull-up after a refresh requests page 2.
			curPage++;
			listener.onLoadMored(this.getFragmentId(),curPage);
		}
	}
	
	@Override
	public void adjustScroll(int scrollHeight) {

		// A zero height with the list already at or past position 2 means the header is fully
		// collapsed and this list is scrolled further, so its position is kept.
		if (scrollHeight == 0 && listView.getRefreshableView().getFirstVisiblePosition() >= 2){
			return;
		}
		// Otherwise position 2 is placed scrollHeight pixels from the top, matching the holder's
		// header offset.
		listView.getRefreshableView().setSelectionFromTop(2, scrollHeight);
	}
	
	public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;

        // Positions 0 and 1 give only how far the first child is scrolled off the top. Deeper
        // positions add full rows past position 2 plus 683. For example, position 4 with top -30
        // and row height 100 gives 30 + 200 + 683 = 913.
        if (firstVisiblePosition <= 1) {
                headerHeight = -top;
        }else {
                headerHeight = -top + (firstVisiblePosition - 2) * c.getHeight() + 683;
        }

        return headerHeight;
	}
	
	
	protected void updateListView() {
		
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setListViewScrollTo(int pos){
		// Places position 2 at 40 dp from the top, with the dp value converted to pixels through
		// GlobalInfo.
		listView.getRefreshableView().setSelectionFromTop(2,  GlobalInfo.getInstance().dip2px(40));
	}
	
	protected void stopRefresh(){
		// Clears the in-flight guard before telling the list the refresh is done, so the next pull
		// can start a request.
		isRefreshing = false;
		listView.onRefreshComplete();
	}
	
	public void setData(int type,ItemViewTypeHelperManager.ItemViewData data){
		// Any delivered data ends the refresh and reopens both pull directions, undoing the
		// PULL_FROM_END mode set at the last row.
		stopRefresh();
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	public void setDataAllFlag(boolean fl){
		isDataAll = fl;
	}

	public void resetPage(){
		curPage = 1;
	}
}
