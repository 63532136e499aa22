/*
 * Shows one paged grid feed, either the "choice" list or the "new" list, chosen by the type
 * argument from newInstance. Each load sends a GET for page mCurPage with size 20 and reports a
 * statistics event. onResponse turns the result into item data through
 * BeautyGroupItemFragment.updateData, using three view-type helpers. It then replaces the adapter
 * list after a first load or top pull, or appends to it after a bottom pull. The refresh listener
 * sets mCurPage and mIsLoadNew before each request, and onResponse reads and advances them.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Description:
 * 首页二级页面, 精选+最新
 */

public class BeautyGroupChoiceOrNewFragment extends BaseFragment implements Response.Listener<JSONObject> {
    /**
     * Values for the "type" argument: TYPE_CHOICE loads the commend URL and TYPE_NEW the new URL.
     */
    public static final int TYPE_CHOICE = 0;
    public static final int TYPE_NEW = 1;

    /**
     * Template filled with page number and page size; with Locale.US, page 2 gives
     * "beauty/index/commend?pageNo=2&pageSize=20".
     */
    public static String BeautyHomeUrl = "beauty/index/commend?pageNo=%d&pageSize=%d";
    public static String BeautyHomeUrlStatic = "beauty/index/commend?pageNo=1&pageSize=20";

    private int mType;
    private PullToRefreshGridView mPullRefreshGridView;		// 滚动布局控件
    private GridView mGridView;			// GridView
    /**
     * Next page to request: 1 before any data, set to 2 after a fresh load, and incremented after
     * each non-empty appended page.
     */
    private int mCurPage=1;				// 当前页
    /**
     * True when the next response should replace the list rather than append to it.
     */
    private boolean mIsLoadNew = true;		// 是否使用新数据
    private VarietyTypeAdapter mAdapter=null;		// GridView显示adapter
    private ItemViewTypeHelperManager mTypeHelperManager = null;			// 显示Item类型辅助管理类
    /**
     * Created together with the manager and passed to updateData, so they are null until initUI
     * has built the adapter.
     */
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfVideo = null;		// 视频类型
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfComment = null;		// 评论类型
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBanner = null;		// 大图类型

    /**
     * 创建对象
     * @param type 	精选还是最新
     * @return BeautyGroupChoiceOrNewFragment
     */
    public static BeautyGroupChoiceOrNewFragment newInstance(int type){
        // The type travels in the arguments and is read back in onCreateView.
        BeautyGroupChoiceOrNewFragment fragment = new BeautyGroupChoiceOrNewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beauty_group_choice_or_new, container, false);
        setRootView(view);
        mType = getArguments().getInt("type");
        initUI();

        // Shows the top refresh indicator for the first load; refreshComplete hides it when the
        // response or error arrives.
        if (mPullRefreshGridView!=null){
            mPullRefreshGridView.setTopRefreshing();
        }
        mIsLoadNew = true;
        // The first load passes false as the force flag, while user pulls pass true.
        loadData(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets paging so a recreated view's first load, which sets mIsLoadNew but not mCurPage,
        // starts again from page 1.
        mCurPage = 1;
    }

    /**
     * 初始化结构及数据
     */
    private void initUI(){
        mPullRefreshGridView = (PullToRefreshGridView)mRootView.findViewById(R.id.gv_content);

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull from the top restarts at page 1 and replaces the list; a pull from the
                // bottom requests mCurPage and appends.
                if (mPullRefreshGridView.hasPullFromTop()){
                    mIsLoadNew = true;
                    mCurPage = 1;
                    loadData(true);
                }else{
                    mIsLoadNew = false;
                    loadData(true);
                }
            }
        });

        mGridView = mPullRefreshGridView.getRefreshableView();
        // Building the adapter creates the helper manager and its three type helpers, which
        // onResponse needs.
        mAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(),new ArrayList<ItemViewTypeHelperManager.ItemViewData>());
        mGridView.setAdapter(mAdapter);
    }

    /**
     * 获取一个item显示辅助管理类
     * @return ItemViewTypeHelperManager
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager(){
        // Created only once; later calls return the same manager, with types registered in the
        // order video, comment, banner.
        if (mTypeHelperManager==null){
            mTypeHelperManager = new ItemViewTypeHelperManager();

            // 视频类型
            mViewTypeOfVideo = new BeautyGroupVideoItemViewTypeHelper(getActivity(), R.layout.beauty_group_video_list_item);
            mTypeHelperManager.addType(mViewTypeOfVideo);

            // 评论类型
            mViewTypeOfComment = new BeautyGroupIndexCommentItemViewTypeHelper(getActivity(), R.layout.beauty_group_index_comment, true);
            mTypeHelperManager.addType(mViewTypeOfComment);

            // 大图类型
            mViewTypeOfBanner = new BeautyGroupIndexBannerItemViewTypeHelper(getActivity(), R.layout.beauty_group_index_banner);
            mTypeHelperManager.addType(mViewTypeOfBanner);
        }
        return mTypeHelperManager;
    }

    /**
     * 加载数据
     */
    private void loadData(boolean isForcedRefresh){
        String url = "";
        // -1 for choice and -2 for new; used only in the statistics report.
        int cid = -1;		// 类别id

        // Any other type leaves url empty and cid at -1.
        if (mType==TYPE_CHOICE){
            url = String.format(Locale.US, BeautyHomeUrl, mCurPage, 20);
        }else if(mType==TYPE_NEW){
            url = String.format(Locale.US, "beauty/index/new?pageNo=%d&pageSize=%d", mCurPage, 20);
            cid = -2;
        }

        PostRequestHelper.postJsonInfo(Request.Method.GET, url, this, null, new ErrorListener(getActivity()), true, isForcedRefresh);

        StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
        reportData.appendParam("act", "/post_list")
                .appendParam("cid", ""+cid);
        StatisticsDataHelper.getInstance().report(reportData);
    }

    /**
     * 刷新完成
     */
    private void refreshComplete(){
        // Guarded so that calling it when no refresh is running does nothing.
        if (mPullRefreshGridView!=null && mPullRefreshGridView.isRefreshing()){
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The indicator is stopped before parsing, so it ends even when the server reports
        // failure.
        refreshComplete();
        BaseCommDataParser parser = new BaseCommDataParser();
        if (parser.parse(response)!=0){
            InformationBox.getInstance().Toast(getActivity(), parser.getMessage());
        }else{
            try{
                JSONObject data = response.getJSONObject("data");
                List<ItemViewTypeHelperManager.ItemViewData> datas = BeautyGroupItemFragment.updateData(data,
                        mViewTypeOfBanner, mViewTypeOfComment, mViewTypeOfVideo, null);
                // An empty page changes neither the list nor mCurPage, so the next bottom pull
                // asks for the same page again.
                if (datas.size()!=0){
                    if (mIsLoadNew){
                        mAdapter.getListData().clear();
                        mAdapter.notifyDataSetChanged();
                        // A fresh load always fetched page 1, so the next page to request is 2;
                        // e.g. a bottom pull then loads page 2 and moves mCurPage to 3.
                        mCurPage = 2;
                    }else{
                        ++mCurPage;
                    }

                    mAdapter.addListData(datas);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Stops the refresh indicator first, then passes the error on to VolleyResponseErrorListener.
     */
    private class ErrorListener extends VolleyResponseErrorListener {
        public ErrorListener(Context context) {
            super(context);
        }
        @Override
        public void onErrorResponse(VolleyError error) {
            refreshComplete();
            super.onErrorResponse(error);
        }
    }
}
