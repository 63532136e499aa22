/*
 * Lets the user pick posts from their published, favorited and participated lists, or from keyword
 * search results, or open a post when selection is off. Four pull-to-refresh lists each have their
 * own backing list, adapter and page counter, and all share one empty view and one item view
 * helper. initUI wires views, adapters and listeners, then clicks the starting tab, which loads
 * that list's first page. Pull-to-refresh sets the shared isLoadData flag so the next response
 * appends instead of replacing. Chosen posts are kept in currentSelectPost, keyed by postId, and
 * the complete button passes them to the callback and finishes the activity.
 */
package com.tordevan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.JSONUtils;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewSearchBar;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布帖子选择帖子
 */
public class ChoosePostFragment extends BaseFragment
{
    /**
     * Sent as pageSize in all four request URLs. Only a response with zero posts ends paging; a
     * short page of, say, 7 posts still advances the page counter.
     */
    private static final int PAGE_SIZE = 20;
    private TextView titleLeftText;
    private TextView titleCenterText;
    private TextView titleRightText;
    private TextView completeBtn;
    private TextView searchBtn;
    private ImageView searchImage;
    /**
     * Read from the "max_count" argument. It stays 0 when there are no arguments or the key is
     * missing, and then every attempt to select a new post opens the limit dialog instead.
     */
    private int maxSelectCount;
    /**
     * True means taps toggle selection and the search icon and complete button are shown. False
     * hides both in initData, and taps open the post detail instead.
     */
    private boolean isSelectType = true;
    /**
     * Stays -1 unless the "userId" argument is given. Only other values are added as a userId
     * parameter to the three list requests.
     */
    private int userId = -1;
    /**
     * Receives currentSelectPost in setResult; it may be left null, in which case completing only
     * finishes the activity.
     */
    private ReleasePostFragment.ChooseReleasePostDataCallback chooseReleasePostDataCallback;

    /**
     * The same empty view is given to all four lists. Each response handler sets it again on its
     * own list before notifying the adapter.
     */
    private View emptyView;

    private PullToRefreshListView releaseListView;
    private PullToRefreshListView partListView;
    private PullToRefreshListView favorListView;
    private PullToRefreshListView searchListView;

    /**
     * Each counter is the next page to request. It starts at 1 and grows by one only after a
     * response that returned at least one post.
     */
    private int currentReleasePage = 1;
    private int currentFavorPage = 1;
    private int currentPartPage = 1;
    private int currentSearchPage = 1;
    /**
     * The response handlers change these lists in place with clear and addAll, then notify the
     * adapter built over the same list in initListView.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> releaseItemData = new ArrayList<>();
    private List<ItemViewTypeHelperManager.ItemViewData> favorItemData = new ArrayList<>();
    private List<ItemViewTypeHelperManager.ItemViewData> partItemData = new ArrayList<>();
    private List<ItemViewTypeHelperManager.ItemViewData> searchItemData = new ArrayList<>();
    /**
     * Posts chosen across every tab and the search results, at most one entry per postId.
     * changeSelectStatus derives each shown item's isSelect flag from this list.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> currentSelectPost = new ArrayList<>();

    private NewSearchBar searchBar;
    private View searchView;
    private View maskFrame;
    private EditText searchText;
    /**
     * A single flag shared by all four lists. Each pull-to-refresh sets it, and the response that
     * handles the page clears it. When it is false, a response replaces its list instead of
     * appending.
     */
    private boolean isLoadData = false;
    /**
     * The last non-blank query, kept as typed. The search list's pull-to-refresh reuses it to
     * fetch further pages.
     */
    private String searchKeyword = "";

    private VarietyTypeAdapter partAdapter;
    private VarietyTypeAdapter releaseAdapter;
    private VarietyTypeAdapter favorAdapter;
    private VarietyTypeAdapter searchAdapter;
    private int mTitleType = TYPE_RELEASE;//哪一个标题，分别为发表，收藏，参与
    public static final int TYPE_RELEASE = 1;//初始化为发表 发表（可以是我的发表）
    public static final int TYPE_FAVOR = 2;//收藏（可以是我的收藏）
    public static final int TYPE_PART = 3;//参与（可以是我的参与）

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the field defaults stay in place: maxSelectCount 0, select mode on,
        // and no user id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            maxSelectCount = bundle.getInt("max_count");
            isSelectType = bundle.getBoolean("isSelect", true);
            userId = bundle.getInt("userId", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_release_post_choose_post, container, false);
        setRootView(v);
        initUI();
        // The first published page is requested here unless the published tab click in initUI
        // already requested it.
        if (mTitleType != TYPE_RELEASE) {
            InformationBox.getInstance().showLoadingDialog(getActivity());
            requestReleasePost();
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initUI() {
        FooterBar.hideFooterBar(getActivity());
        searchView = mRootView.findViewById(R.id.search_layout);
        emptyView = mRootView.findViewById(R.id.layout_empty_content);
        maskFrame = mRootView.findViewById(R.id.mask_frame);
        searchBar = (NewSearchBar)mRootView.findViewById(R.id.search_bar_product);
        // The edit text and the right-hand view both come from the search bar. searchBtn is that
        // right-hand view and starts the search.
        searchText = searchBar.getEditText();
        searchBtn = searchBar.getRightView();
        titleLeftText = (TextView)mRootView.findViewById(R.id.title_left_text);
        titleCenterText = (TextView)mRootView.findViewById(R.id.title_center_text);
        titleRightText = (TextView)mRootView.findViewById(R.id.title_right_text);
        searchImage = (ImageView)mRootView.findViewById(R.id.title_right_image);
        completeBtn = (TextView)mRootView.findViewById(R.id.choose_post_complete_button);

        releaseListView = (PullToRefreshListView)mRootView.findViewById(R.id.list_choose_release_post);
        partListView = (PullToRefreshListView)mRootView.findViewById(R.id.list_choose_part_post);
        favorListView = (PullToRefreshListView)mRootView.findViewById(R.id.list_choose_favor_post);
        searchListView = (PullToRefreshListView)mRootView.findViewById(R.id.list_choose_search_post);
        // The order matters. initListView creates the adapters and viewTypeHelper first, because
        // the item click listeners built in initListener store the adapter references they see at
        // that moment. seeWitchTitle runs last so that its performClick reaches a click listener
        // that is already attached.
        initListView();
        initListener();
        initData();
        seeWitchTitle();
    }

    private void initData() {
        // Shows the published tab as the starting state. seeWitchTitle then switches to another
        // tab if mTitleType asks for one.
        titleLeftText.setSelected(true);
        titleCenterText.setSelected(false);
        titleRightText.setSelected(false);
        ((View)releaseListView.getParent()).setVisibility(View.VISIBLE);
        ((View)favorListView.getParent()).setVisibility(View.GONE);
        ((View)partListView.getParent()).setVisibility(View.GONE);
        ((View)searchListView.getParent()).setVisibility(View.GONE);
        // In browse mode, the search icon's container becomes INVISIBLE, so it still takes up
        // space. The complete button's container becomes GONE.
        if (!isSelectType) {
            ((View) searchImage.getParent()).setVisibility(View.INVISIBLE);
            ((View)completeBtn.getParent()).setVisibility(View.GONE);
        }
    }

    private void initListView() {
        // All four adapters share the single type helper manager returned by getTypeHelperManager.
        releaseAdapter = new VarietyTypeAdapter(getActivity(), getTypeHelperManager(), releaseItemData);
        releaseListView.getRefreshableView().setAdapter(releaseAdapter);
        releaseListView.setEmptyView(emptyView);
        favorAdapter = new VarietyTypeAdapter(getActivity(), getTypeHelperManager(), favorItemData);
        favorListView.getRefreshableView().setAdapter(favorAdapter);
        favorListView.setEmptyView(emptyView);
        partAdapter = new VarietyTypeAdapter(getActivity(), getTypeHelperManager(), partItemData);
        partListView.getRefreshableView().setAdapter(partAdapter);
        partListView.setEmptyView(emptyView);
        searchAdapter = new VarietyTypeAdapter(getActivity(), getTypeHelperManager(), searchItemData);
        searchListView.getRefreshableView().setAdapter(searchAdapter);
        searchListView.setEmptyView(emptyView);
    }

    private void initListener() {
        // Pulling the published list asks for currentReleasePage. After the first page loads, that
        // counter is already 2, so the pull fetches the next page and appends it.
        releaseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadData = true;
                requestReleasePost();
            }
        });

        // Fetches the next search page with the stored keyword, trimmed. The encoding exception is
        // printed and sent to the crash reporter, and nothing else happens.
        searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadData = true;
                try {
                    startSearch(searchKeyword.trim());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }
        });
        // Each listener is tied to its own adapter, so the click position is looked up in that
        // adapter's list.
        searchListView.getRefreshableView().setOnItemClickListener(new ChoosePostOnItemClickListener(searchAdapter));
        releaseListView.getRefreshableView().setOnItemClickListener(new ChoosePostOnItemClickListener(releaseAdapter));
        favorListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadData = true;
                requestFavorPost();
            }
        });
        favorListView.getRefreshableView().setOnItemClickListener(new ChoosePostOnItemClickListener(favorAdapter));
        partListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadData = true;
                requestPartPost();
            }
        });
        partListView.getRefreshableView().setOnItemClickListener(new ChoosePostOnItemClickListener(partAdapter));
        // The published tab. It requests data only while its list is empty; otherwise it reuses
        // the posts already loaded.
        titleLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the search keyword that startSearch set, so the post lists are no longer
                // shown with search highlighting.
                ReleasePostFragment.SearchSpannableKeyword.setKeyword(null);
                if (releaseItemData.size() == 0) {
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    requestReleasePost();
                } else {
                    // Selections may have changed in another tab or in search since this list was
                    // loaded, so each item's isSelect flag is worked out again from
                    // currentSelectPost before redrawing.
                    changeSelectStatus(releaseItemData);
                    releaseAdapter.notifyDataSetChanged();
                }
                titleLeftText.setSelected(true);
                titleCenterText.setSelected(false);
                titleRightText.setSelected(false);
                ((View)releaseListView.getParent()).setVisibility(View.VISIBLE);
                ((View)favorListView.getParent()).setVisibility(View.GONE);
                ((View)partListView.getParent()).setVisibility(View.GONE);
                ((View)searchListView.getParent()).setVisibility(View.GONE);
                // Reports the tab click to statistics with a label naming the published tab.
                StatisticsDataHelper.EventClickReportData reportData =
                        new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "选择帖子-发表");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        // The favorites tab. It follows the same pattern as the published tab, using
        // favorItemData, requestFavorPost and favorListView.
        titleCenterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleasePostFragment.SearchSpannableKeyword.setKeyword(null);
                if (favorItemData.size() == 0) {
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    requestFavorPost();
                } else {
                    changeSelectStatus(favorItemData);
                    favorAdapter.notifyDataSetChanged();
                }
                titleLeftText.setSelected(false);
                titleCenterText.setSelected(true);
                titleRightText.setSelected(false);
                ((View)releaseListView.getParent()).setVisibility(View.GONE);
                ((View)favorListView.getParent()).setVisibility(View.VISIBLE);
                ((View)partListView.getParent()).setVisibility(View.GONE);
                ((View)searchListView.getParent()).setVisibility(View.GONE);
                StatisticsDataHelper.EventClickReportData reportData =
                        new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "选择帖子-收藏");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        // The participated tab. It follows the same pattern, using partItemData, requestPartPost
        // and partListView.
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleasePostFragment.SearchSpannableKeyword.setKeyword(null);
                if (partItemData.size() == 0) {
                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    requestPartPost();
                } else {
                    changeSelectStatus(partItemData);
                    partAdapter.notifyDataSetChanged();
                }
                titleLeftText.setSelected(false);
                titleCenterText.setSelected(false);
                titleRightText.setSelected(true);
                ((View)releaseListView.getParent()).setVisibility(View.GONE);
                ((View)favorListView.getParent()).setVisibility(View.GONE);
                ((View)partListView.getParent()).setVisibility(View.VISIBLE);
                ((View)searchListView.getParent()).setVisibility(View.GONE);
                StatisticsDataHelper.EventClickReportData reportData =
                        new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "选择帖子-参与");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        // Delivers the current selection and closes the screen. It works with an empty selection
        // too.
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
                StatisticsDataHelper.EventClickReportData reportData =
                        new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "选择帖子-完成");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        // Only opens the search overlay; no request is sent until a query is submitted.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setVisibility(View.VISIBLE);
                StatisticsDataHelper.EventClickReportData reportData =
                        new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "选择帖子-搜索icon");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOnClick(v);
                StatisticsDataHelper.EventClickReportData reportData =
                        new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "选择帖子-搜索帖子");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        // Tapping the dimmed area outside the search box closes the overlay and hides the keyboard
        // without searching.
        maskFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setVisibility(View.GONE);
                Utility.hiddInputMethod(v);
            }
        });

        // Returning true on the search action consumes the key. Any other action returns false and
        // is left to the default handling.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ( i == EditorInfo.IME_ACTION_SEARCH ){
                    searchOnClick(searchText);
                    StatisticsDataHelper.EventClickReportData reportData =
                            new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "选择帖子-小键盘搜索帖子");
                    StatisticsDataHelper.getInstance().report(reportData);
                    return true;
                }
                return false;
            }
        });

        // The search bar's back view goes through onBackPressed. When the overlay is open it only
        // closes it; otherwise it falls through to the base class.
        searchBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Takes TYPE_RELEASE, TYPE_FAVOR or TYPE_PART. Any other value clicks no tab and leaves the
     * published tab set by initData.
     */
    public void setSelectTitle(int what) {
        // This value is only read by seeWitchTitle during initUI. It therefore has to be set
        // before onCreateView runs to affect the starting tab.
        mTitleType = what;
    }

    private void seeWitchTitle(){
        // Calls performClick, so the matching tab listener does the selection, visibility change,
        // first-page request and statistics report.
        switch (mTitleType) {
            case TYPE_RELEASE:
                titleLeftText.performClick();
                break;
            case TYPE_FAVOR:
                titleCenterText.performClick();
                break;
            case TYPE_PART:
                titleRightText.performClick();
                break;
        }
    }

    /**
     * Closes the overlay and keyboard before reading the text, so even a blank query dismisses the
     * search box.
     */
    private void searchOnClick(View v) {
        searchView.setVisibility(View.GONE);
        Utility.hiddInputMethod(v);
        String text = searchText.getText().toString();

        // Whitespace-only input is ignored: the page counter and keyword stay unchanged and no
        // request is sent.
        if (!TextUtils.isEmpty(text.trim())) {
            currentSearchPage = 1;
            // A new query starts at page 1 with isLoadData false, so its response replaces the
            // previous results and scrolls to the top.
            isLoadData = false;
            // The query is stored and sent untrimmed here. The pull-to-refresh path trims
            // searchKeyword before searching.
            searchKeyword = text;
            InformationBox.getInstance().showLoadingDialog(getActivity());
            try {
                startSearch(text);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Shows the complete string alone when nothing is selected. With three selected posts it shows
     * that string followed by "(3)".
     */
    private void updateSelectCount() {
        if (currentSelectPost.size() == 0) {
            completeBtn.setText(getString(R.string.complete));
        } else {
            completeBtn.setText(getString(R.string.complete) + "(" + currentSelectPost.size() + ")");
        }
    }

    /**
     * Also sets the keyword used for highlighting in the shared static holder. The tab listeners
     * reset it to null.
     */
    private void startSearch(String text) throws UnsupportedEncodingException {
        ReleasePostFragment.SearchSpannableKeyword.setKeyword(text);
        // URLEncoder uses form encoding, so a space in the keyword becomes "+" and non-ASCII
        // characters become UTF-8 percent escapes.
        String encodeText = URLEncoder.encode(text, "utf-8");
        // For example, page 2 of a search for "ab" builds
        // "/beauty/search?pageNo=2&type=0&pageSize=20&keyword=ab".
        String urlParam = "/beauty/search?pageNo=" + currentSearchPage + "&type=0&pageSize=" + PAGE_SIZE + "&keyword=" + encodeText;
        PostRequestHelper.postJsonInfo(Request.Method.GET,
                urlParam,
                new SearchPostReadListener(),null);
    }

    /**
     * Ignores a post whose postId is already selected, so the same post reached from two tabs or
     * from search is stored only once.
     */
    private void addSelectPost(PostDetailCiteViewTypeHelper.PostDetailInfo data) {
        for (ItemViewTypeHelperManager.ItemViewData item : currentSelectPost) {
            PostDetailCiteViewTypeHelper.PostDetailInfo finalInfo = (PostDetailCiteViewTypeHelper.PostDetailInfo)item;
            if (finalInfo.postId == data.postId) {
                return;
            }
        }
        currentSelectPost.add(data);
    }

    /**
     * Matches by postId rather than by object, because the same post can appear as separate
     * objects in different lists.
     */
    private void removeSelectPost(PostDetailCiteViewTypeHelper.PostDetailInfo data) {
        for (ItemViewTypeHelperManager.ItemViewData item : currentSelectPost) {
            PostDetailCiteViewTypeHelper.PostDetailInfo finalInfo = (PostDetailCiteViewTypeHelper.PostDetailInfo)item;
            if (finalInfo.postId == data.postId) {
                currentSelectPost.remove(item);
                // Stopping right after the remove matters. Carrying on the for-each loop over a
                // list that was just modified can make its iterator throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Created once by getTypeHelperManager. viewTypeHelper is attached to every parsed item so the
     * adapters can draw it.
     */
    private ItemViewTypeHelperManager itemViewTypeHelperManager;
    private ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeHelper;

    /**
     * Lazily builds one manager with a single post item helper, so the four adapters and all
     * parsed items share the same helper instance.
     */
    private ItemViewTypeHelperManager getTypeHelperManager() {
        if (itemViewTypeHelperManager == null) {
            itemViewTypeHelperManager = new ItemViewTypeHelperManager();
            viewTypeHelper = new PostDetailCiteViewTypeHelper(getActivity(), R.layout.post_info_item, false, true);
            itemViewTypeHelperManager.addType(viewTypeHelper);
        }
        return itemViewTypeHelperManager;
    }

    /**
     * For example, page 2 with userId 7 requests
     * "beauty/user/post/publish?pageSize=20&page=2&userId=7". With userId -1, no userId parameter
     * is added.
     */
    private void requestReleasePost() {
        String url = "beauty/user/post/publish?pageSize=" + PAGE_SIZE + "&page=" + currentReleasePage;
        if (userId != -1) {
            url += "&userId=" + userId;
        }
        PostRequestHelper.postJsonInfo(Request.Method.GET,
                url,
                new ReleasePostReadListener(),
                null);
    }

    /**
     * Same URL shape as requestReleasePost, but using the collect path and currentFavorPage.
     */
    private void requestFavorPost() {
        String url = "beauty/user/post/collect?pageSize=" + PAGE_SIZE + "&page=" + currentFavorPage;
        if (userId != -1) {
            url += "&userId=" + userId;
        }
        PostRequestHelper.postJsonInfo(Request.Method.GET,
                url,
                new FavorPostReadListener(), null);
    }

    /**
     * Same URL shape as requestReleasePost, but using the partake path and currentPartPage.
     */
    private void requestPartPost() {
        String url = "beauty/user/post/partake?pageSize=" + PAGE_SIZE + "&page=" + currentPartPage;
        if (userId != -1) {
            url += "&userId=" + userId;
        }
        PostRequestHelper.postJsonInfo(Request.Method.GET,
                url,
                new PartPostReadListener(),
                null);
    }

    /**
     * Handles a page of published posts. Whether the page replaces or extends releaseItemData
     * depends on isLoadData.
     */
    private class ReleasePostReadListener implements com.android.volley.Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                // The loading dialog and the refresh indicator are cleared first, so they stop
                // even when the parsing below throws.
                InformationBox.getInstance().dismissLoadingDialog();
                releaseListView.onRefreshComplete();
                BaseCommDataParser dataParser = new BaseCommDataParser();
                // A non-zero result from the common parser counts as a failed request. A failure
                // toast is shown and the list is left as it is.
                if (dataParser.parse(jsonObject) != 0) {
                    InformationBox.getInstance().Toast(getActivity(), "获取数据失败");
                } else {
                    JSONObject obj = jsonObject.getJSONObject("data");
                    List<ItemViewTypeHelperManager.ItemViewData> datas = parsePostData(obj, viewTypeHelper);
                    // The selection flags are set on the new items before they are added, so posts
                    // that are already chosen appear checked straight away.
                    changeSelectStatus(datas);
                    // Example: a first load of page 1 with 20 posts replaces the list and moves
                    // the counter to 2. A later pull fetches page 2 and appends it, moving the
                    // counter to 3.
                    if (datas.size() > 0) {
                        currentReleasePage++;
                        if (isLoadData) {
                            isLoadData = false;
                            releaseItemData.addAll(datas);
                        } else {
                            releaseItemData.clear();
                            releaseItemData.addAll(datas);
                        }
                    } else {
                        // An empty page during a pull only shows a "no more data" toast and keeps
                        // the counter. An empty first load clears the list so the empty view
                        // appears.
                        if (isLoadData) {
                            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));
                        } else {
                            releaseItemData.clear();
                        }
                    }
                    isLoadData = false;
                    releaseListView.setEmptyView(emptyView);
                    releaseAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as ReleasePostReadListener, but for favorItemData, currentFavorPage and
     * favorListView.
     */
    private class FavorPostReadListener implements com.android.volley.Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                InformationBox.getInstance().dismissLoadingDialog();
                favorListView.onRefreshComplete();
                BaseCommDataParser dataParser = new BaseCommDataParser();
                if (dataParser.parse(jsonObject) != 0) {
                    InformationBox.getInstance().Toast(getActivity(), "获取数据失败");
                } else {
                    JSONObject obj = jsonObject.getJSONObject("data");
                    List<ItemViewTypeHelperManager.ItemViewData> datas = parsePostData(obj, viewTypeHelper);
                    changeSelectStatus(datas);
                    if (datas.size() > 0) {
                        currentFavorPage++;
                        if (isLoadData) {
                            isLoadData = false;
                            favorItemData.addAll(datas);
                        } else {
                            favorItemData.clear();
                            favorItemData.addAll(datas);
                        }
                    } else {
                        if (isLoadData) {
                            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));

                        } else {
                            favorItemData.clear();
                        }
                    }
                    isLoadData = false;
                    favorListView.setEmptyView(emptyView);
                    favorAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as ReleasePostReadListener, but for partItemData, currentPartPage and
     * partListView.
     */
    private class PartPostReadListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                InformationBox.getInstance().dismissLoadingDialog();
                partListView.onRefreshComplete();
                BaseCommDataParser dataParser = new BaseCommDataParser();
                if (dataParser.parse(jsonObject) != 0) {
                    InformationBox.getInstance().Toast(getActivity(), "获取数据失败");
                } else {
                    JSONObject obj = jsonObject.getJSONObject("data");
                    List<ItemViewTypeHelperManager.ItemViewData> datas = parsePostData(obj, viewTypeHelper);
                    changeSelectStatus(datas);
                    if (datas.size() > 0) {
                        currentPartPage++;
                        if (isLoadData) {
                            isLoadData = false;
                            partItemData.addAll(datas);
                        } else {
                            partItemData.clear();
                            partItemData.addAll(datas);
                        }
                    } else {
                        if (isLoadData) {
                            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));

                        } else {
                            partItemData.clear();
                        }
                    }
                    isLoadData = false;
                    partListView.setEmptyView(emptyView);
                    partAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Search results use parseSearchData instead of parsePostData. They also switch the screen to
     * the search list once a response succeeds.
     */
    private class SearchPostReadListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                InformationBox.getInstance().dismissLoadingDialog();
                searchListView.onRefreshComplete();
                BaseCommDataParser dataParser = new BaseCommDataParser();
                if (dataParser.parse(jsonObject) != 0) {
                    InformationBox.getInstance().Toast(getActivity(), "获取数据失败");
                } else {
                    // No tab stays highlighted while search results are shown; tapping a tab
                    // switches back to its list.
                    titleLeftText.setSelected(false);
                    titleCenterText.setSelected(false);
                    titleRightText.setSelected(false);
                    ((View)releaseListView.getParent()).setVisibility(View.GONE);
                    ((View)favorListView.getParent()).setVisibility(View.GONE);
                    ((View)partListView.getParent()).setVisibility(View.GONE);
                    ((View)searchListView.getParent()).setVisibility(View.VISIBLE);

                    JSONObject obj = jsonObject.getJSONObject("data");
                    List<ItemViewTypeHelperManager.ItemViewData> datas = parseSearchData(obj, viewTypeHelper);
                    changeSelectStatus(datas);
                    if (datas.size() > 0) {
                        currentSearchPage++;
                        if (isLoadData) {
                            // isLoadData is not cleared yet here, because the scroll check below
                            // still reads it.
                            searchItemData.addAll(datas);
                        } else {
                            searchItemData.clear();
                            searchItemData.addAll(datas);
                        }
                    } else {
                        if (isLoadData) {
                            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));

                        } else {
                            searchItemData.clear();
                        }
                    }
                    searchListView.setEmptyView(emptyView);
                    searchAdapter.notifyDataSetChanged();
                    // Only a fresh query or an empty first result jumps back to the top. Pages
                    // added by a pull keep the current scroll position.
                    if (!isLoadData) {
                        searchListView.getRefreshableView().setSelection(0);
                    }
                    isLoadData = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setChooseReleasePostDataCallback(ReleasePostFragment.ChooseReleasePostDataCallback chooseReleasePostDataCallback) {
        this.chooseReleasePostDataCallback = chooseReleasePostDataCallback;
    }

    /**
     * Passes the selection list itself to the callback, then finishes the host activity whether or
     * not a callback was set.
     */
    public void setResult() {
        if (chooseReleasePostDataCallback != null) {
            chooseReleasePostDataCallback.selectDatas(currentSelectPost);
        }
        getActivity().finish();
    }

    /**
     * Works in two steps: every item's flag is first reset to false, then set to true when its
     * postId appears in currentSelectPost. Every item must be a PostDetailInfo. A null list is
     * ignored.
     */
    private void changeSelectStatus(List<ItemViewTypeHelperManager.ItemViewData> datas) {
        if (datas != null) {
            for (ItemViewTypeHelperManager.ItemViewData data : datas) {
                PostDetailCiteViewTypeHelper.PostDetailInfo info = (PostDetailCiteViewTypeHelper.PostDetailInfo)data;
                info.isSelect = false;
                PostDetailCiteViewTypeHelper.PostDetailInfo item;
                for (ItemViewTypeHelperManager.ItemViewData select : currentSelectPost) {
                    item = (PostDetailCiteViewTypeHelper.PostDetailInfo)select;
                    if (info.postId == item.postId) {
                        info.isSelect = true;
                    }
                }
            }
        }
    }

    /**
     * Builds items by reading named fields one at a time. userName becomes userNick, and browse,
     * like and postCommentNum become the counts.
     */
    public static List<ItemViewTypeHelperManager.ItemViewData> parseSearchData(JSONObject jsonObject, ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeHelper) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
        try {
            String uploadImageUrl = jsonObject.getString("domain.upload.img");
            JSONArray posts = jsonObject.getJSONArray("posts");
            PostDetailCiteViewTypeHelper.PostDetailInfo item;
            JSONObject itemData;
            for (int i = 0; i < posts.length(); i++) {
                itemData = posts.getJSONObject(i);
                item = new PostDetailCiteViewTypeHelper.PostDetailInfo();
                item.postId = itemData.getInt("postId");
                item.title = itemData.getString("title");
                item.content = itemData.getString("content");
                item.userNick = itemData.getString("userName");
                // The upload image domain is always put in front here with a "/", even when the
                // icon value is already a full URL.
                item.userHeadUrl = uploadImageUrl + "/" + itemData.getString("userHeadIcon");
                item.mItemViewTypeHelper = viewTypeHelper;
                item.browseCount = itemData.getInt("browse");
                item.likeCount = itemData.getInt("like");
                item.commentNum = itemData.getInt("postCommentNum");
                // Example: a parent category "A" with category "B" gives "A->B". A null or empty
                // parent gives just "B".
                if (itemData.isNull("parentCategoryName") || TextUtils.isEmpty(itemData.getString("parentCategoryName"))) {
                    item.categoryInfo = itemData.getString("categoryName");
                } else {
                    item.categoryInfo = itemData.getString("parentCategoryName") + "->" + itemData.getString("categoryName");
                }
                data.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * One instance per list. It links a tap to the selection state or to post navigation,
     * depending on isSelectType.
     */
    public class ChoosePostOnItemClickListener implements AdapterView.OnItemClickListener {

        private VarietyTypeAdapter adapter;

        public ChoosePostOnItemClickListener(VarietyTypeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            PostDetailCiteViewTypeHelper.PostDetailInfo data =
                    (PostDetailCiteViewTypeHelper.PostDetailInfo)adapter.getListData().get(i);
            if (isSelectType) {
                // The limit applies only to new selections. Already selected posts can always be
                // deselected, even when the count is at maxSelectCount.
                if (data != null && !data.isSelect && currentSelectPost.size() >= maxSelectCount) {
                    ReleasePostFragment.showMaxSelectCountDialog(getActivity(), maxSelectCount);
                } else {
                    // After the toggle, the post is added to or removed from currentSelectPost.
                    // Then every flag in the list is worked out again and the complete button
                    // count is updated.
                    data.isSelect = !data.isSelect;
                    if (data.isSelect) {
                        addSelectPost(data);
                    } else {
                        removeSelectPost(data);
                    }
                    changeSelectStatus(adapter.getListData());
                    adapter.notifyDataSetChanged();
                    updateSelectCount();
                    StatisticsDataHelper.EventClickReportData reportData =
                            new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "选择帖子-选择帖子");
                    StatisticsDataHelper.getInstance().report(reportData);
                }

            } else {
                // In browse mode, a tap opens the post detail by postId and changes no selection
                // state.
                UIHelper.goToPostDetail(getActivity(), data.postId);
                StatisticsDataHelper.EventClickReportData reportData =
                        new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "选择帖子-跳转到帖子详情");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * Returns true when it only closed the search overlay, so a back press first dismisses the
     * search and only a second one leaves.
     */
    @Override
    public boolean onBackPressed() {
        boolean result;
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    /**
     * Maps each entry of "posts" with JSONUtils into a PostDetailInfo and attaches the given view
     * helper.
     */
    public static List<ItemViewTypeHelperManager.ItemViewData> parsePostData(JSONObject jsonObject, ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeHelper) {
        List<ItemViewTypeHelperManager.ItemViewData> detailInfos = new ArrayList<>();
        try {
            // "posts" is read before the domain key. If either one is missing, the exception is
            // caught and an empty list is returned.
            JSONArray jsonArray = jsonObject.getJSONArray("posts");
            String domainImage = jsonObject.getString("domain.upload.img");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject object;
                PostDetailCiteViewTypeHelper.PostDetailInfo detailInfo;
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);
                    detailInfo = JSONUtils.parseJSON2Object(object, PostDetailCiteViewTypeHelper.PostDetailInfo.class);
                    // Relative avatar paths get the domain added: "a/b.png" becomes the domain
                    // followed by "/a/b.png". Values starting with "http", and empty ones, are
                    // left as they are.
                    if (!TextUtils.isEmpty(detailInfo.userHeadUrl) && !detailInfo.userHeadUrl.startsWith("http")) {
                        detailInfo.userHeadUrl = domainImage + "/" + detailInfo.userHeadUrl;
                    }
                    detailInfo.mItemViewTypeHelper = viewTypeHelper;

                    detailInfos.add(detailInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailInfos;
    }
}
