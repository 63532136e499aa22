/*
 * Shows a user's friends as a list sorted and grouped under headers by the pinyin initial of each
 * nickname, plus a paged keyword search over users, and either returns the tapped user to a
 * release-post callback or opens that user's profile. The friends list is loaded through the
 * ChooseFriendsDataCache singleton: onResume registers this fragment with it and forces a reload.
 * Its static ChooseFriendsReadListener later fetches the fragment back from the cache and passes
 * the JSON to updateFriendsData. Search requests go out directly and are answered by
 * SearchUserReadListener, which fills mSearchDatas for SearchFriendsAdapter. The cache is torn
 * down in onDestroyView.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JSONParseAnnotation;
import com.tordevan.base.JSONUtils;
import com.tordevan.base.PinYinSortUtils;
import com.tordevan.base.StringMatcher;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.IndexableListView;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.NewSearchBar;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ChooseFriendsFragment extends BaseFragment {

    /**
     * True when tapping a user should return it as the result; false when tapping should open the
     * user's profile. Set from the "isSelect" argument, default true.
     */
    private boolean isSelectType = true ;
    /**
     * Passed to the cache on every reload; -1 when no "userId" argument was given.
     */
    private int userId = -1;

    /**
     * 初始数据
     */
    private List<CommonIndexableAdpter.CommonIndexableDataProvider> mDatas;

    /**
     * 搜索数据
     */
    private List<FriendsItemData> mSearchDatas = new ArrayList<FriendsItemData>();

    public static class FriendsItemData extends ItemViewTypeHelperManager.ItemViewData {

        public int userId;

        public String nickname;

        public String userHeadUrl;

        public boolean follow;

        public int followNum;

        public int followedNum;

    }

    public static class NotifyUserItemData {
        //userId | userNick
        public int userId;
        @JSONParseAnnotation
        public String userNick;
    }

    /**
     * 是否还有加载数据
     */
    private boolean isHasNext = true;
    /**
     * Host prefix joined with "/" in front of each user's head image path; overwritten by every
     * friends or search response.
     */
    private String uploadImageDomain = "";
    /**
     * Next search page to request: reset to 1 for a new keyword and advanced only after a page
     * that returned at least one user.
     */
    private int currentSearchPage = 1;

    private IndexableListView mFriendsListView;
    /**
     * Built over mSearchDatas, so it shows whatever that list holds when notified.
     */
    private SearchFriendsAdapter friendsAdapter;

    private PullToRefreshListView searchListView ;
    private CommonIndexableAdpter adpter;

    /**
     * UI组件
     */
    private NewCommonTitleBar titleBar;
    private NewSearchBar searchBar;
    private TextView searchBtn;
    private ImageView searchImg ;
    private View searchLayout ;
    private EditText searchText ;
    private View emptyView ;
    /**
     * True while a pull-to-load-more request is pending; it makes the response append instead of
     * replace. Cleared once the response is handled.
     */
    private boolean isLoad = false ;

    /**
     * Overlay behind the search input; tapping it closes the input.
     */
    private View maskFrame ;


    private ReleasePostFragment.ChooseReleasePostDataCallback chooseReleasePostDataCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the fragment stays in select mode with userId -1.
        Bundle bundle = getArguments() ;
        if(bundle != null ) {
            isSelectType = bundle.getBoolean("isSelect",true) ;
            userId = bundle.getInt("userId",-1) ;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_friends, container, false);
        setRootView(view);
        initUI();
        return view ;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the singleton cache's state, so the next reload in onResume rebuilds it.
        ChooseFriendsDataCache.getInstance().destory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the friends list is refetched each time the fragment comes back
        // to the foreground.
        reload();
    }

    private void initUI() {
        // Hides the shared footer bar owned by the activity.
        FooterBar.hideFooterBar(getActivity());
        mFriendsListView = (IndexableListView) mRootView.findViewById(R.id.friends_list);
        searchListView = (PullToRefreshListView) mRootView.findViewById(R.id.friends_search_list);

        // getInitData must run before SearchFriendsAdapter is built on the next lines, because it
        // replaces mSearchDatas with a new list. Built in the other order, the adapter would hold
        // the old list and never show search results.
        adpter = new CommonIndexableAdpter(getInitData(), getActivity());
        mFriendsListView.setAdapter(adpter);

        friendsAdapter = new SearchFriendsAdapter(mSearchDatas , getActivity());
        searchListView.getRefreshableView().setAdapter(friendsAdapter);
        // The search result list stays hidden until a non-empty search is submitted.
        searchListView.setVisibility(View.GONE);

        titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_choose_friends);
        searchBar = (NewSearchBar) mRootView.findViewById(R.id.search_bar_product);
        searchBtn = searchBar.getRightView() ;
        searchImg = titleBar.getRightImageView() ;
        searchLayout = mRootView.findViewById(R.id.search_layout) ;
        searchText = searchBar.getEditText() ;
        emptyView = mRootView.findViewById(R.id.layout_empty_content) ;
        maskFrame = mRootView.findViewById(R.id.mask_frame);
        initListener();

        // Outside select mode, the search icon and the title bar's right view are hidden.
        if(!isSelectType) {
            searchImg.setVisibility(View.INVISIBLE);
            titleBar.getRightView().setVisibility(View.INVISIBLE);
        }
        // The title text comes from the cache, so it must already be set there before the view is
        // created.
        titleBar.getTitle().setText(ChooseFriendsDataCache.getInstance().getTitle());
    }

    private void reload() {
        // Order matters here. The cache is given the userId and this fragment before forceReload,
        // so the ChooseFriendsReadListener answering that load can find the fragment through
        // getFragment.
        ChooseFriendsDataCache cache = ChooseFriendsDataCache.getInstance();
        cache.setUserId(userId);
        cache.initWithFragment(this);
        cache.setFragment(this);
        cache.forceReload();
        cache.updateUIInfo(getActivity());
    }

    private void initListener() {
        mFriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on every item in the friends list being a
                // FriendsIndexableDataProvider, as updateFriendsData builds them.
                FriendsIndexableDataProvider itemData = (FriendsIndexableDataProvider) parent.getAdapter().getItem(position);
                if(isSelectType) {
                    setResult(itemData);
                } else {
                    //到达用户中心
                    UIHelper.goToUserInfo(getActivity(),"" + itemData.userId);
                }

                //@需要上送事件
                StatisticsDataHelper.EventClickReportData eventClick = new StatisticsDataHelper.EventClickReportData("Click");
                eventClick.appendParam("Click", "选择好友-点击" + "Item");
                StatisticsDataHelper.getInstance().report(eventClick);
            }
        });

        // Search results always go back as the result, even when isSelectType is false.
        searchListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(mSearchDatas.get(position));
            }
        });

        // Pulling the search list loads the next page and appends it, since isLoad stays true
        // until the response is handled.
        searchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoad = true;
                searchUser() ;
            }
        });

        searchBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed() ;
            }
        });

        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search input area only; nothing is searched until the search button is
                // pressed.
                searchLayout.setVisibility(View.VISIBLE) ;

                //@需要上送事件
                StatisticsDataHelper.EventClickReportData eventClick = new StatisticsDataHelper.EventClickReportData("Click");
                eventClick.appendParam("Click", "选择好友-搜索icon" );
                StatisticsDataHelper.getInstance().report(eventClick);
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                // With an empty keyword, the button acts as cancel: it returns to the friends list
                // and hides the keyboard.
                if(TextUtils.isEmpty(searchText.getText().toString())) {
                    mFriendsListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);

                    Utility.hiddInputMethod(v);

                    //@需要上送事件
                    StatisticsDataHelper.EventClickReportData eventClick = new StatisticsDataHelper.EventClickReportData("Click");
                    eventClick.appendParam("Click", "选择好友-取消" );
                    StatisticsDataHelper.getInstance().report(eventClick);
                } else {
                    // A new keyword restarts at page 1 in replace mode and re-enables
                    // pull-to-load, which an earlier empty page may have turned off.
                    currentSearchPage = 1 ;
                    isLoad = false ;
                    searchListView.setPullToRefreshEnabled(true);
                    mFriendsListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);

                    InformationBox.getInstance().showLoadingDialog(getActivity());
                    searchUser() ;

                    //@需要上送事件
                    StatisticsDataHelper.EventClickReportData eventClick = new StatisticsDataHelper.EventClickReportData("Click");
                    eventClick.appendParam("Click", "选择好友-搜索好友" );
                    StatisticsDataHelper.getInstance().report(eventClick);
                }
            }
        });

        // The keyboard's search action reuses the button's click handler. Returning true consumes
        // the action; any other action is left to the default handling.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false ;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchBtn.performClick();
                    result = true ;
                }
                return result ;
            }
        });

        maskFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                Utility.hiddInputMethod(v);
            }
        });
    }

    /**
     * Stores the keyword for highlighting first, then requests currentSearchPage. For example,
     * page 2 with the keyword "a b" requests /beauty/search/user?pageNo=2&keyword=a%20b.
     */
    private void searchUser() {
        friendsAdapter.setSearchText(searchText.getText().toString());
        String url = "/beauty/search/user?" + "pageNo=" + currentSearchPage + "&keyword=" + Uri.encode(searchText.getText().toString()) ;
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new SearchUserReadListener(), null);
    }

    /**
     * Unwinds the search UI one layer per press. An open search input is closed first, then a
     * visible result list gives way to the friends list, and only then does the default back
     * handling run. Returns true when the press was consumed here.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = true ;
        if(searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
        } else if(searchListView.getVisibility() == View.VISIBLE) {
            searchListView.setVisibility(View.GONE);
            mFriendsListView.setVisibility(View.VISIBLE);
        } else {
            result = super.onBackPressed();
        }
        return result ;
    }

    /**
     * Creates fresh lists for both the friends data and the search data. The friends list is
     * handed to the indexable adapter, which keeps it as its data.
     */
    private List<? extends CommonIndexableAdpter.CommonIndexableDataProvider> getInitData() {
        mDatas = new ArrayList<CommonIndexableAdpter.CommonIndexableDataProvider>();
        mSearchDatas = new ArrayList<FriendsItemData>() ;
        return mDatas;
    }

    /**
     * Replaces the friends list with the users in the response. Each head path is prefixed with
     * the image domain, so host h and path p.png give h/p.png. The adapter then re-sorts and
     * rebuilds its sections when notified.
     */
    public void updateFriendsData(JSONObject jsonObj) {
        try {
            mDatas.clear() ;
            isHasNext = jsonObj.getBoolean("isHasNext") ;
            uploadImageDomain = jsonObj.getString("domain.upload.img") ;
            JSONArray usersArray = jsonObj.getJSONArray("users");
            for(int i = 0; i < usersArray.length(); i++) {
                JSONObject object = usersArray.getJSONObject(i);
                FriendsIndexableDataProvider provider = JSONUtils.parseJSON2Object(object, FriendsIndexableDataProvider.class);
                provider.userHeadUrl = uploadImageDomain + "/" + provider.userHeadUrl;
                mDatas.add(provider);
            }
            // The adapter's notifyDataSetChanged sorts mDatas and rebuilds sections before
            // redrawing. refreshSection then lets the index bar pick up the new section list.
            adpter.notifyDataSetChanged();
            mFriendsListView.refreshSection();
            mFriendsListView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            adpter.notifyDataSetChanged();
        }

    }

    /**
     * Static, so it holds no reference to a fragment; it looks up the live one in the cache when
     * the response arrives.
     */
    public static class ChooseFriendsReadListener extends InfoReaderListener {

        public ChooseFriendsReadListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parseResult) {
            // The loading dialog is dismissed before any early return, so a failed or orphaned
            // response never leaves it on screen.
            InformationBox.getInstance().dismissLoadingDialog();
            ChooseFriendsFragment fragment = (ChooseFriendsFragment) ChooseFriendsDataCache.getInstance().getFragment();

            // Returns 1 when no fragment is registered, 2 when the parser reports failure, and 0
            // after the data has been applied.
            if(fragment == null) {
                return 1 ;
            }
            BaseCommDataParser mBaseParser = (BaseCommDataParser) parseResult;
            if (!mBaseParser.isSuccessed()) {
                return 2;
            }
            JSONObject jsonObj = mBaseParser.getJsonData();

            fragment.updateFriendsData(jsonObj) ;
            return 0;
        }
    }

    private class SearchUserReadListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            // Ends the pull-refresh animation and the loading dialog first, whatever the parse
            // outcome.
            searchListView.onRefreshComplete() ;
            InformationBox.getInstance().dismissLoadingDialog();
            BaseCommDataParser mBaseParser = new BaseCommDataParser();
            int parseResult = mBaseParser.parse(response);
            // Only a parse result of 0 is handled; any other result leaves the list unchanged.
            if(parseResult == 0) {
                JSONObject dataObj = null;
                try {
                    dataObj = response.getJSONObject("data") ;
                    uploadImageDomain = dataObj.getString("domain.upload.img");
                    JSONObject postObj = dataObj.getJSONObject("post") ;
                    JSONArray usersArray = postObj .getJSONArray("products");

                    // A non-empty page replaces the results on a new search, or is appended when
                    // loading more. The nickname and userHeadUrl fields are paired with the
                    // nickName and headIconUrl keys for parsing.
                    if(usersArray.length() > 0) {
                        if(!isLoad) {
                            mSearchDatas.clear();
                        }
                        HashMap<String, String> fieldMap = new HashMap<String, String>();
                        fieldMap.put("nickname", "nickName");
                        fieldMap.put("userHeadUrl", "headIconUrl");
                        for(int i = 0; i < usersArray.length(); i++) {
                            JSONObject object = usersArray.getJSONObject(i);
                            FriendsIndexableDataProvider provider = JSONUtils.parseJSON2Object(object, FriendsIndexableDataProvider.class, false, fieldMap);
                            provider.userHeadUrl = uploadImageDomain + "/" + provider.userHeadUrl;
                            mSearchDatas.add(provider);
                        }
                        currentSearchPage++;
                    } else {
                        if(isLoad) {
                            searchListView.setPullToRefreshEnabled(false);
                            InformationBox.getInstance().Toast(getActivity(),getString(R.string.no_more_data));
                        } else {
                            searchListView.setEmptyView(emptyView);
                        }
                    }
                    // The flag is cleared before notifying, but its old value decides scrolling:
                    // only a fresh search jumps back to the top, so load-more keeps the user's
                    // position.
                    boolean wasLoad = isLoad ;
                    isLoad = false ;
                    friendsAdapter .notifyDataSetChanged();
                    if(!wasLoad) {
                        searchListView.getRefreshableView().setSelection(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void setChooseReleasePostDataCallback(ReleasePostFragment.ChooseReleasePostDataCallback chooseReleasePostDataCallback) {
        this.chooseReleasePostDataCallback = chooseReleasePostDataCallback;
    }

    /**
     * Wraps the user in a one-element list for the callback. The hosting activity is finished even
     * when no callback was set.
     */
    public void setResult(FriendsItemData friendsItemData) {
        if(chooseReleasePostDataCallback != null) {
            List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<ItemViewTypeHelperManager.ItemViewData>() ;
            list.add(friendsItemData) ;
            chooseReleasePostDataCallback.selectDatas(list);
        }
        getActivity().finish();
    }

    /**
     * Search results adapter. It shares the fragment's mSearchDatas list and highlights the
     * current keyword in each nickname.
     */
    private class SearchFriendsAdapter extends BaseAdapter {

        private List<FriendsItemData> mDatas;
        private LayoutInflater inflater;
        private Point size;
        private String searchText ;

        public SearchFriendsAdapter(List<FriendsItemData> date, Context context) {
            mDatas = date;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Set before every search request, so rows drawn after that use the newest keyword.
         */
        public void setSearchText(String searchText) {
            this.searchText = searchText ;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int pos) {
            return mDatas.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View rowView, ViewGroup parent) {
            FriendsItemData data = mDatas.get(pos);

            ViewHolder holder = null;
            // Inflates the row and caches its views in a ViewHolder tag only when no recycled view
            // is given; recycled rows reuse the tagged holder.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.choose_friends_item, null);

                holder = new ViewHolder();
                holder.headIcon = (ImageView) rowView
                        .findViewById(R.id.img_head_user_icon);
                holder.name = (TextView) rowView.findViewById(R.id.tv_user_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // When a keyword is set, the nickname is built by
            // ReleasePostFragment.createSpannableText with the keyword and Color.RED; otherwise
            // the plain nickname is shown.
            if(!TextUtils.isEmpty(searchText)) {
                holder.name.setText(ReleasePostFragment.createSpannableText(data.nickname, searchText, Color.RED));
            } else {
                holder.name.setText(data.nickname);
            }

            ImageLoaderUtils.loadImage(holder.headIcon, data.userHeadUrl, R.drawable.sd_mrtx, getPoint());
            return rowView;
        }

        /**
         * Lazily computes and caches a square size of 45 dp converted to pixels, used as the
         * target size when loading head images.
         */
        public Point getPoint() {
            if(size == null) {
                //以头像为规则
                int height = GlobalInfo.getInstance().dip2px(45);
                int width = height;
                size = new Point(width, height);
            }
            return size;
        }

        class ViewHolder {
            public ImageView headIcon;
            public TextView name;
        }
    }

    /**
     * 字母界面适配器
     * @see PinYinSortUtils
     */
    public static class CommonIndexableAdpter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

        /**
         * Holds the caller's list itself, so changes made through that list show up after
         * notifyDataSetChanged.
         */
        private List<? extends CommonIndexableDataProvider> datas;
        /**
         * Distinct initials, in the order they first appear in the sorted data; getSections and
         * getPositionForSection index into this list.
         */
        private List<String> mSections = new ArrayList<String>();

        private Context context;
        private LayoutInflater inflater;

        public CommonIndexableAdpter(List<? extends CommonIndexableDataProvider> datas, Context context) {
            this.datas = datas;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            createSections(datas);
        }

        /**
         * Sorting comes first so that sections are appended in the order their initials first
         * appear in the sorted list, and getPositionForSection indexes mSections by that order.
         * Sections are rebuilt from scratch on each call.
         */
        private void createSections(List<? extends CommonIndexableDataProvider> datas) {
            // init section
            mSections.clear();
            PinYinSortUtils.sort(datas);
            for (CommonIndexableDataProvider data : datas) {
                // Names that are null or empty fall into the '#' section.
                String firstChar = String.valueOf(getPinYinFirstChar(data.getIndexableName()));

                if (!mSections.contains(firstChar)) {
                    mSections.add(firstChar);
                }
            }
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        /**
         * Only re-sorts the given list and rebuilds sections from it; datas keeps pointing at the
         * list passed to the constructor.
         */
        public void setData(List<? extends CommonIndexableDataProvider> datas) {
            createSections(datas);
        }

        @Override
        public CommonIndexableDataProvider getItem(int pos) {
            return datas.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View rowView, ViewGroup parent) {
            CommonIndexableDataProvider data = datas.get(pos);
            return data.createItemView(inflater, rowView);
        }

        /**
         * Header text is the same initial that getHeaderId uses, so each header's label matches
         * its group.
         */
        @Override
        public View getHeaderView(int pos, View rowView, ViewGroup parent) {
            CommonIndexableDataProvider data = datas.get(pos);
            return data.createHeadItemView(inflater, rowView, String.valueOf(getPinYinFirstChar(data.getIndexableName())));
        }

        /**
         * Returns the initial character as a number, so consecutive items with the same initial
         * share one sticky header.
         */
        @Override
        public long getHeaderId(int pos) {
            CommonIndexableDataProvider data = datas.get(pos);
            return getPinYinFirstChar(data.getIndexableName());
        }

        public boolean isSkip(int pos) {
            return false;
        }

        /**
         * Copies mSections into a new array on each call.
         */
        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.size()];
            for (int i = 0; i < mSections.size(); i++) {
                sections[i] = String.valueOf(mSections.get(i));
            }

            return sections;
        }

        /**
         * Sorts the data and rebuilds sections before the base class tells the list to redraw.
         * Data added out of order therefore appears sorted.
         */
        public void notifyDataSetChanged() {
            createSections(datas);
            super.notifyDataSetChanged();
        }

        /**
         * Scans from the requested section back toward section 0 and returns the first item whose
         * initial matches. For example, with sections [A, B, C] and index 2, it returns the first
         * item starting with C, or failing that B. At index 0 it looks for an initial matching any
         * digit from 0 to 9, not mSections.get(0). If nothing matches, it returns 0.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = sectionIndex; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {

                    //  首字母和属性一致
                    char firstChar = getPinYinFirstChar(getItem(j).getIndexableName());
                    if(i == 0) {
                        //  number
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(String.valueOf(firstChar), String.valueOf(k)))
                                return j;
                        }
                    } else if (StringMatcher.match(String.valueOf(firstChar), String.valueOf(mSections.get(i)))) {
                        return j;
                    }
                }
            }

            //  没找到, 返回默认0
            return 0;
        }

        /**
         * 共同接口
         */
        public static interface CommonIndexableDataProvider extends PinYinSortUtils.PinYinDataProvider {

            /**
             * 获取显示出来的字符串名称,
             * 用于拼音处理
             */
            public String getIndexableName();

            /**
             * Builds or rebinds a row view; rowView is a recycled view or null.
             */
            public View createItemView(LayoutInflater inflater, View rowView);

            /**
             * Builds or rebinds a sticky header view showing firstChar.
             */
            public View createHeadItemView(LayoutInflater inflater, View rowView, String firstChar);

        }

        /**
         * Returns the first character of the pinyin string that PinYinSortUtils produces for the
         * name, or '#' when the name is null or empty.
         */
        public char getPinYinFirstChar(String str) {
            if (!TextUtils.isEmpty(str)) {
                String pinYin = PinYinSortUtils.getPinYin(str);
                return pinYin.charAt(0);
            }

            return '#';
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    /**
     * 中文排序list
     */
    public static class FriendsIndexableDataProvider extends FriendsItemData implements CommonIndexableAdpter.CommonIndexableDataProvider {

        /**
         * Lazily computed head image size, kept per item.
         */
        private Point size;

        public FriendsIndexableDataProvider() {
        }

        @Override
        public String getIndexableName() {
            // Both the section key and the sort key come from the nickname, so grouping and order
            // always agree.
            return nickname;
        }

        @Override
        public String getChineseString() {
            return nickname;
        }

        @Override
        public View createItemView(LayoutInflater inflater, View rowView) {
            ViewHolder holder = null;

            // Inflates the row and caches its views only for a new row; a recycled row reuses the
            // tagged ViewHolder.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.choose_friends_item, null);

                holder = new ViewHolder();
                holder.headIcon = (ImageView) rowView
                        .findViewById(R.id.img_head_user_icon);
                holder.name = (TextView) rowView.findViewById(R.id.tv_user_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            holder.name.setText(nickname);
            ImageLoaderUtils.loadImage(holder.headIcon, userHeadUrl, R.drawable.sd_mrtx, getPoint());
            return rowView;
        }

        /**
         * Same lazily cached 45 dp square as the search adapter uses, computed once per item.
         */
        public Point getPoint() {
            if(size == null) {
                //以头像为规则
                int height = GlobalInfo.getInstance().dip2px(45);
                int width = height;
                size = new Point(width, height);
            }
            return size;
        }

        @Override
        public View createHeadItemView(LayoutInflater inflater, View rowView, String firstChar) {
            HeadViewHolder headViewHolder = null;

            // A recycled header view must carry a HeadViewHolder tag, as set when it was created.
            if (rowView == null) {
                headViewHolder = new HeadViewHolder() ;
                rowView = inflater.inflate(R.layout.choose_product_list_brand_right_list_title, null);

                TextView head = (TextView) rowView
                        .findViewById(R.id.title);
                headViewHolder.text = head ;
                rowView.setTag(headViewHolder);
            } else {
                headViewHolder = (HeadViewHolder) rowView.getTag();
            }

            headViewHolder.text.setText(firstChar);

            return rowView;
        }

        class HeadViewHolder{
            public TextView text;
        }

        class ViewHolder {
            public ImageView headIcon;
            public TextView name;
        }
    }
}
