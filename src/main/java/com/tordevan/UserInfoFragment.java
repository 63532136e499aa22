/*
 * Displays another user's profile: a header with avatar, name, rank, fan and follow counts and a
 * follow toggle, above a sliding-up panel that holds a two-tab pager of that user's published
 * posts and albums. onCreate reads the "userId" argument into mCurrUserId, and onCreateView
 * inflates the layout and runs initUI. initUI wires the views, sizes the panel and attaches
 * listeners, then sends three independent GET requests: the profile, the first page of posts and
 * the first page of albums. Each list keeps its own page counter, and its load-more callback
 * reuses the same loader in append mode. The loaded UserInfo rides on the follow button's tag, and
 * follow replies flip it and report the new state to an optional listener.
 */
package com.tordevan;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.DialogJoinAlbum;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.LoadMoreRecyclerView;
import com.tordevan.base.ui.LoadMoreStickyListHeadersListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment {


    private PersonalCenterFragment.PublishAdapter mPublishAdapter;
    private LoadMoreRecyclerView mPublishRecycler;
    /**
     * Backing list shared by reference with mPublishAdapter; loadPublishData clears and appends to
     * this same instance, so it must never be reassigned after the adapter is built.
     */
    private List<PersonalCenterFragment.PublishItemData> mPublishDatas;
    private View mPublishEmptyContent;

    private FollowAlbumsListFragment.AlbumListInfoAdapter mAlbumListInfoAdapter;
    private LoadMoreRecyclerView mAlbumRecycler;
    /**
     * Backing list shared by reference with mAlbumListInfoAdapter and read by position in the
     * album click handler; loadAlbumData mutates it in place.
     */
    private List<DialogJoinAlbum.AlbumBean> mAlbumBeanList;
    private View mAlbumEmptyContent;

    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private PersonalCenterFragment.TabViewPageAdapter mTabViewPageAdapter;
    /**
     * Pager pages in tab order: index 0 is the publish view and index 1 the album view.
     * onPageSelected relies on this order to choose the panel's scrollable view.
     */
    private List<View> mViewPageHolderViews;


    private RoundedImageView mUserHeadIcon;
    private TextView mUserName;
    private TextView mLevel;
    private TextView mFollowBtn;
    private View mLayoutMyFans;
    private TextView mMyFansCount;
    private View mLayoutMyFollow;
    private TextView mMyFollowCount;

    /**
     * Measured natural height of mTopView, used as the panel's parallax offset and subtracted when
     * computing mPanelHeight.
     */
    private int mParallaxOffset;
    private int mPanelHeight;
    private View mTopView;

    private TextView mTitleBarText;

    private View mTitleBar;

    /**
     * Stays -1 until onCreate reads the "userId" argument. It is embedded in every request URL and
     * passed on to the fans and following screens.
     */
    private int mCurrUserId = -1;

    /**
     * Null unless setFollowedStatusChangeListener was called; FollowFriendReaderListener checks
     * for null before notifying it.
     */
    private OnFollowedStatusChangeListener mFollowedStatusChangeListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_user_info, container, false);
        // initUI looks up every view through mRootView, so the inflated root is registered before
        // initUI runs.
        setRootView(v);

        initUI();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without a "userId" argument the hosting activity is finished and mCurrUserId keeps its
        // -1 default.
        if (bundle != null && bundle.containsKey("userId")) {
            mCurrUserId = bundle.getInt("userId");
        }
        else {
            getActivity().finish();
        }
    }

    private void initUI() {
        mTitleBar = mRootView.findViewById(R.id.title_bar_personal_center);
        mTabLayout = (TabLayout)mRootView.findViewById(R.id.tab_personal_center);
        mViewPager = (ViewPager)mRootView.findViewById(R.id.vp_personal_center);

        mSlidingUpPanelLayout = (SlidingUpPanelLayout)mRootView.findViewById(R.id.sliding_layout_personal_center);

        mTopView = mRootView.findViewById(R.id.layout_top);

        mTitleBarText = (TextView)mTitleBar.findViewById(R.id.tv_title_bar_personal_center);

        // 初始化用户信息
        mUserHeadIcon = (RoundedImageView)mRootView.findViewById(R.id.img_personal_center);
        mUserName = (TextView)mRootView.findViewById(R.id.tv_personal_center_user_name);
        mLevel = (TextView)mRootView.findViewById(R.id.img_user_level);
        mFollowBtn = (TextView)mRootView.findViewById(R.id.tv_user_info_follow);
        mLayoutMyFans = mRootView.findViewById(R.id.layout_user_info_fans);
        mMyFansCount = (TextView)mRootView.findViewById(R.id.tv_user_info_fans_count);
        mLayoutMyFollow = mRootView.findViewById(R.id.layout_user_info_follow);
        mMyFollowCount = (TextView)mRootView.findViewById(R.id.tv_user_info_follow_count);

        // Both tab pages are inflated without a parent; they become pager pages only through
        // mViewPageHolderViews and the TabViewPageAdapter.
        View publishRootView = LayoutInflater.from(getActivity()).inflate(R.layout.view_personal_center_publish, null);
        mPublishRecycler = (LoadMoreRecyclerView)publishRootView.findViewById(R.id.recycler_publish);
        mPublishEmptyContent = publishRootView.findViewById(R.id.layout_publish_empty);
        mPublishRecycler.setHasFixedSize(false);
        // Posts use a three-column grid with 1dp spacing. Albums below use two columns with 10dp
        // spacing and the opposite boolean flag.
        mPublishRecycler.setLayoutManager(new PersonalCenterFragment.FullyGridLayoutManager(getActivity(), 3));
        mPublishRecycler.addItemDecoration(new FollowAlbumsListFragment.GridSpacingItemDecoration(3, GlobalInfo.getInstance().dip2px(1), false));
        mPublishDatas = new ArrayList<>();
        mPublishAdapter = new PersonalCenterFragment.PublishAdapter(getActivity(), mPublishDatas);
        mPublishRecycler.setAdapter(mPublishAdapter);

        View albumRootView = LayoutInflater.from(getActivity()).inflate(R.layout.view_personal_center_album, null);

        mAlbumRecycler = (LoadMoreRecyclerView)albumRootView.findViewById(R.id.recycler_album);
        mAlbumEmptyContent = albumRootView.findViewById(R.id.layout_album_empty);
        mAlbumRecycler.setLayoutManager(new PersonalCenterFragment.FullyGridLayoutManager(getActivity(), 2));
        mAlbumRecycler.addItemDecoration(new FollowAlbumsListFragment.GridSpacingItemDecoration(2, GlobalInfo.getInstance().dip2px(10), true));
        mAlbumBeanList = new ArrayList<>();
        mAlbumListInfoAdapter = new FollowAlbumsListFragment.AlbumListInfoAdapter(getActivity(), mAlbumBeanList);
        mAlbumRecycler.setAdapter(mAlbumListInfoAdapter);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.release_post));
        titles.add(getString(R.string.album));

        mViewPageHolderViews = new ArrayList<>();
        mViewPageHolderViews.add(publishRootView);
        mViewPageHolderViews.add(albumRootView);

        mTabViewPageAdapter = new PersonalCenterFragment.TabViewPageAdapter(mViewPageHolderViews, titles);
        // A limit of 2 covers both pages, so neither tab's view is torn down when the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setFocusable(true);
        mViewPager.setAdapter(mTabViewPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        // A measure spec of 0 means UNSPECIFIED with size 0, so the header reports its natural
        // height before any layout pass has happened.
        mTopView.measure(0, 0);
        mParallaxOffset = mTopView.getMeasuredHeight();
        // Panel height is the window height minus the status bar, the header and a fixed 46dp. For
        // example, a 1920px window with a 60px status bar, a 600px header and 46dp = 138px at
        // density 3 gives 1920 - 60 - 600 - 138 = 1122px.
        mPanelHeight = GlobalInfo.getInstance().loadDeviceWindowSize().y - GlobalInfo.getInstance().getStatusBarHeight() - mTopView.getMeasuredHeight()
                - GlobalInfo.getInstance().dip2px(46);
        mSlidingUpPanelLayout.setParallaxOffset(mParallaxOffset);
        mSlidingUpPanelLayout.setPanelHeight(mPanelHeight);
        mSlidingUpPanelLayout.setPanelSlideListener(new PersonalCenterPanelSlideListener());

        // The publish tab is selected first, so its recycler starts as the panel's scrollable
        // view. onPageSelected swaps it on tab changes.
        mSlidingUpPanelLayout.setScrollableView(mPublishRecycler);

        // The album tab starts in its empty state until loadAlbumData receives a non-empty first
        // page.
        mAlbumRecycler.setVisibility(View.GONE);
        mAlbumEmptyContent.setVisibility(View.VISIBLE);

        initListener();

        // 加载用户中心信息
        loadUserInfo();

        // Both counters also start at 1 in their declarations. Resetting them here matters when
        // the fragment instance survives and onCreateView runs again, because the fresh lists must
        // start from page 1.
        mCurrAlbumPage = 1;
        mCurrPublishPage = 1;

        // isLoadMore false makes each loader clear its list and, if the first page is empty, show
        // the empty view. Replies can arrive in any order.
        loadPublishData(false);
        loadAlbumData(false);
    }

    public void setFollowedStatusChangeListener(OnFollowedStatusChangeListener followedStatusChangeListener) {
        mFollowedStatusChangeListener = followedStatusChangeListener;
    }

    private void initListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The panel scrolls with the recycler of the chosen tab only while that recycler
                // is visible. When the tab shows its empty view, null is passed so no list drives
                // the panel.
                if (position == 0) {
                    if (mPublishRecycler.getVisibility() == View.VISIBLE) {
                        mSlidingUpPanelLayout.setScrollableView(mPublishRecycler);
                    }
                    else {
                        mSlidingUpPanelLayout.setScrollableView(null);
                    }
                }
                else if (position == 1) {
                    if (mAlbumRecycler.getVisibility() == View.VISIBLE) {
                        mSlidingUpPanelLayout.setScrollableView(mAlbumRecycler);
                    }
                    else {
                        mSlidingUpPanelLayout.setScrollableView(null);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the UserInfo placed by updateUserInfoUI, the same object
                // FollowFriendReaderListener later mutates.
                PersonalCenterFragment.UserInfo userInfo = (PersonalCenterFragment.UserInfo)v.getTag();
                // The tag is only set once the user info has loaded
                if (userInfo == null) {
                    return;
                }
                Response.Listener<JSONObject> responseListener = new FollowFriendReaderListener(userInfo);
                // Passing the negated flag requests a follow when not yet followed and an unfollow
                // otherwise. The local flag changes only when FollowFriendReaderListener sees a
                // successful reply. The click report below is sent whether or not the request
                // succeeds.
                CompositeSearchFriendViewTypeHelper.followUser(!userInfo.mIsFollowedByMe, userInfo.mId, responseListener);

                // 统计信息的上报
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "美妆圈用户中心-关注/取消关注");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        mLayoutMyFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseFriendsFragment fanFragment = new ChooseFriendsFragment();
                Bundle fanBundle = new Bundle();
                fanBundle.putBoolean("isSelect", false);
                fanBundle.putInt("userId", mCurrUserId);
                // The endpoint and title live in the shared ChooseFriendsDataCache singleton and
                // are overwritten just before the push. The fans screen gets
                // "beauty/user/followed", while the following handler below sets
                // "beauty/user/follow".
                ChooseFriendsDataCache.getInstance().setUrlParam("beauty/user/followed");
                ChooseFriendsDataCache.getInstance().setTitle(R.string.account_fans);

                fanFragment.setArguments(fanBundle);
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fanFragment);

                // 统计信息的上报
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "美妆圈用户中心-TA的粉丝");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        mLayoutMyFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseFriendsFragment followFragment = new ChooseFriendsFragment();
                Bundle followBundle = new Bundle();
                followBundle.putBoolean("isSelect", false);
                followBundle.putInt("userId", mCurrUserId);


                ChooseFriendsDataCache.getInstance().setUrlParam("beauty/user/follow");
                ChooseFriendsDataCache.getInstance().setTitle(R.string.account_idols);

                followFragment.setArguments(followBundle);
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), followFragment);

                // 统计信息的上报
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "美妆圈用户中心-TA的关注");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        mAlbumListInfoAdapter.setOnItemClickListener(new FollowAlbumsListFragment.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DialogJoinAlbum.AlbumBean bean = mAlbumBeanList.get(position);
                // Only items of view type 0 open album detail; clicks on any other view type do
                // nothing.
                int type = mAlbumListInfoAdapter.getItemViewType(position);
                if (type == 0) {
                    UIHelper.gotoAlbumDetail(getActivity(), bean.id, bean.name);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mPublishAdapter.setOnItemClickListener(new FollowAlbumsListFragment.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PersonalCenterFragment.PublishItemData data = mPublishDatas.get(position);
                UIHelper.goToPostDetail(getActivity(), data.id);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mAlbumRecycler.setLoadMoreListener(new LoadMoreStickyListHeadersListView.ListViewLoadMoreCallBack() {
            @Override
            public void loadMore() {
                // true makes loadAlbumData append the next page instead of clearing the list.
                loadAlbumData(true);
            }
        });

        mPublishRecycler.setLoadMoreListener(new LoadMoreStickyListHeadersListView.ListViewLoadMoreCallBack() {
            @Override
            public void loadMore() {
                // true makes loadPublishData append the next page instead of clearing the list.
                loadPublishData(true);
            }
        });
    }

    private void updateFollowBtnStatus(boolean isFollow) {
        // Followed shows the followed label in text_color on a gray rounded border. Not followed
        // shows the follow label in white on a red rounded shape.
        if (isFollow) {
            mFollowBtn.setText(getString(R.string.post_detail_followed));
            mFollowBtn.setTextColor(getResources().getColor(R.color.text_color));
            mFollowBtn.setBackgroundResource(R.drawable.shape_border_round_gray);
        } else {
            mFollowBtn.setText(getString(R.string.post_detail_follow));
            mFollowBtn.setTextColor(getResources().getColor(R.color.white));
            mFollowBtn.setBackgroundResource(R.drawable.shape_border_round_red);
        }
    }

    private void loadUserInfo() {
        // Sent as a GET with no error listener, so network failures leave the header unchanged.
        String url = "beauty/user/index?userId=" + mCurrUserId;

        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    int apiCode = response.getInt("apiCode");

                    // On success the whole "data" object is parsed and shown. Otherwise the
                    // server's "msg" is toasted. A missing key throws, is printed and leaves the
                    // UI as it was.
                    if (apiCode == CommStatus.SUCCESSED) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        PersonalCenterFragment.UserInfo userInfo = parseUserInfo(jsonObject);
                        updateUserInfoUI(userInfo);

                    } else {
                        String msg = response.getString("msg");
                        InformationBox.getInstance().Toast(getActivity(), msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Static so UserInfoReaderListener can reuse it. Keys are read in order, and the first missing
     * or mistyped key ends parsing: fields set before it keep their values and later ones keep
     * their defaults. A UserInfo object is still returned rather than null.
     */
    public static PersonalCenterFragment.UserInfo parseUserInfo(JSONObject jsonData) {
        PersonalCenterFragment.UserInfo userInfo = new PersonalCenterFragment.UserInfo();
        try {
            JSONObject jsonUserInfo = jsonData.getJSONObject("user");
            String uploadDomain = jsonData.getString("domain.upload.img");

            userInfo.mId = jsonUserInfo.getInt("id");
            userInfo.mNickName = jsonUserInfo.getString("nickname");
            String strPicture = jsonUserInfo.getString("headPicUrl");
            // The avatar URL is built only for a non-empty path, joined with a slash. For example,
            // domain "d" and path "p.jpg" give "d/p.jpg". An empty path leaves mHeadPicUrl at its
            // default.
            if (strPicture != null && strPicture.length() > 0)
                userInfo.mHeadPicUrl = uploadDomain + "/" + strPicture;

            // The rank and all counts come from the top-level data object, not from the nested
            // "user" object.
            userInfo.mRank = jsonData.getString("userGradeName");
            userInfo.mIdolsCount = jsonData.getInt("followCount");
            // mIdolsCount and mFollowCount are both read from "followCount".
            userInfo.mFollowCount = jsonData.getInt("followCount");
            userInfo.mFollowedCount = jsonData.getInt("followedCount");
            userInfo.mIsFollowedByMe = jsonData.getBoolean("isFollow");
            userInfo.mPublishCount = jsonData.getInt("postPublishCount");
            userInfo.mPostCount = jsonData.getInt("postPartakeCount");
            userInfo.mCollectCount = jsonData.getInt("postCollectCount");
            userInfo.mVideoCount = jsonData.getInt("videoPartakeCount");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    private void updateUserInfoUI(PersonalCenterFragment.UserInfo userInfo) {
        // The avatar is loaded into a 56dp square target, with options built from the
        // personal_center_mrtx drawable.
        ImageLoaderUtils.loadImage(userInfo.mHeadPicUrl, mUserHeadIcon, new Point(GlobalInfo.getInstance().dip2px(56), GlobalInfo.getInstance().dip2px(56)),
                ImageLoaderUtils.initOptions(R.drawable.personal_center_mrtx));
        mUserName.setText(userInfo.mNickName);
        mLevel.setText(userInfo.mRank);
        mTitleBarText.setText(userInfo.mNickName);

        // Setting the tag is what makes the follow button act, since its click handler returns
        // early while the tag is null.
        mFollowBtn.setTag(userInfo);
        // The fans count shows followedCount and the following count shows followCount.
        // Concatenating with "" produces a String, avoiding setText(int), which would treat the
        // number as a resource id.
        mMyFansCount.setText(""+userInfo.mFollowedCount);
        mMyFollowCount.setText(""+userInfo.mFollowCount);
        updateFollowBtnStatus(userInfo.mIsFollowedByMe);
    }

    /**
     * Next page number to request for each tab. Each counter starts at 1 and advances only after a
     * page comes back with at least one item.
     */
    private int mCurrPublishPage = 1;
    private int mCurrAlbumPage = 1;

    /**
     * On a first load, for example, the request sends pageNo=1. If it returns 12 posts, the list
     * is cleared and then filled, the recycler is shown and the counter becomes 2. A later
     * load-more then asks for pageNo=2.
     */
    private void loadPublishData(final boolean isLoadMore) {
        String url = "beauty/member/posts?targetUserId=" + mCurrUserId +
                "&pageNo=" + mCurrPublishPage;

        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    int apiCode = response.getInt("apiCode");

                    if (apiCode == CommStatus.SUCCESSED) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        JSONArray posts = jsonObject.getJSONArray("posts");

                        List<PersonalCenterFragment.PublishItemData> datas = PersonalCenterFragment.parsePublishData(posts);


                        // A first load discards earlier items, even when the new page turns out to
                        // be empty.
                        if (!isLoadMore) {
                            mPublishDatas.clear();
                        }

                        if (datas != null && datas.size() > 0) {
                            mPublishRecycler.setVisibility(View.VISIBLE);
                            mPublishEmptyContent.setVisibility(View.GONE);

                            mCurrPublishPage++;
                            mPublishDatas.addAll(datas);
                            mPublishRecycler.notifyMoreFinish(true);
                        }
                        else if (!isLoadMore) {
                            mPublishRecycler.setVisibility(View.GONE);
                            mPublishEmptyContent.setVisibility(View.VISIBLE);
                        }
                        else {
                            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));
                            mPublishRecycler.notifyMoreFinish(false);
                        }

                    } else {
                        String msg = response.getString("msg");
                        InformationBox.getInstance().Toast(getActivity(), msg);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Mirrors loadPublishData for albums: the same page counter rules, clearing on a first load
     * and empty handling, with the "albums" array and mCurrAlbumPage.
     */
    private void loadAlbumData(final boolean isLoadMore) {
        String url = "beauty/member/albums?targetUserId=" + mCurrUserId +
                "&pageNo=" + mCurrAlbumPage;

        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    int apiCode = response.getInt("apiCode");

                    if (apiCode == CommStatus.SUCCESSED) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        JSONArray albumArray = jsonObject.getJSONArray("albums");

                        List<DialogJoinAlbum.AlbumBean> albums = PersonalCenterFragment.parseAlbumData(albumArray);

                        if (!isLoadMore) {
                            mAlbumBeanList.clear();
                        }

                        // A non-empty page hides the empty view, advances mCurrAlbumPage by one
                        // and appends the albums.
                        if (albums != null && albums.size() > 0) {
                            mAlbumEmptyContent.setVisibility(View.GONE);
                            mAlbumRecycler.setVisibility(View.VISIBLE);

                            mCurrAlbumPage++;
                            mAlbumBeanList.addAll(albums);
                            mAlbumRecycler.notifyMoreFinish(true);
                        }
                        else if (!isLoadMore) {
                            mAlbumEmptyContent.setVisibility(View.VISIBLE);
                            mAlbumRecycler.setVisibility(View.GONE);
                        }
                        else {
                            InformationBox.getInstance().Toast(getActivity(), getString(R.string.no_more_data));
                            mAlbumRecycler.notifyMoreFinish(false);
                        }

                    } else {
                        // A non-success apiCode shows the server's message and leaves the list and
                        // page counter untouched.
                        String msg = response.getString("msg");
                        InformationBox.getInstance().Toast(getActivity(), msg);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    private class PersonalCenterPanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // Alpha scales with slideOffset, so the title bar fades in as the panel rises. At an
            // offset of 0.5 both the white background and the gray text get alpha 127; at 0 they
            // are fully transparent. Only onPanelSlide acts; the other callbacks are empty.
            mTitleBar.setBackgroundColor(Color.argb((int)(255 * slideOffset), 255, 255, 255));
            mTitleBarText.setTextColor(Color.argb((int)(255 * slideOffset), 51, 51, 51));
        }

        @Override
        public void onPanelCollapsed(View panel) {

        }

        @Override
        public void onPanelExpanded(View panel) {

        }

        @Override
        public void onPanelAnchored(View panel) {

        }

        @Override
        public void onPanelHidden(View panel) {

        }
    }

    /**
     * Holds the UserInfo being toggled. A parse result of 0 counts as success and flips
     * mIsFollowedByMe, restyles the button and notifies mFollowedStatusChangeListener. Any other
     * result only toasts the parser's message. Exceptions are printed and change nothing.
     */
    public class FollowFriendReaderListener implements Response.Listener<JSONObject> {

        PersonalCenterFragment.UserInfo userInfo;
        public FollowFriendReaderListener(PersonalCenterFragment.UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        @Override
        public void onResponse(JSONObject response) {

            try {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                int parseResult = baseParser.parse(response);
                if (parseResult != 0) {
                    baseParser.getErrorCode();

                    InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                } else {
                    // The flag is flipped from its current value rather than taken from the reply,
                    // so each successful reply toggles it once.
                    userInfo.mIsFollowedByMe = !userInfo.mIsFollowedByMe;
                    updateFollowBtnStatus(userInfo.mIsFollowedByMe);
                    if (mFollowedStatusChangeListener != null) {
                        mFollowedStatusChangeListener.onChange(userInfo.mIsFollowedByMe);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the "beauty/user/index" reply of UserInfoDataCache on the fragment bound to that cache.
     */
    public static class UserInfoReaderListener extends InfoReaderListener {
        public UserInfoReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            // The cast expects a BaseCommDataParser. The fragment comes from the UserInfoDataCache
            // singleton rather than from this listener.
            BaseCommDataParser commParser = (BaseCommDataParser) parser;
            BaseFragment fragment = UserInfoDataCache.getInstance().getFragment();
            // Returns 2 when the reply failed or the cached fragment is not a UserInfoFragment,
            // and returns 0 after the header has been refreshed.
            if (!commParser.isSuccessed() || !(fragment instanceof UserInfoFragment)) {
                return 2;
            }
            ((UserInfoFragment) fragment).updateUserInfoUI(parseUserInfo(commParser.getJsonData()));
            return 0;
        }
    }

    /**
     * Receives the new followed state after each successful follow or unfollow reply.
     */
    public interface OnFollowedStatusChangeListener {
        public void onChange(boolean isFollowed);
    }
}
