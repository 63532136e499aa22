/*
 * Draws the "my" tab from the shared UserInfo singleton and sends each entry tap through one
 * onClick. onResume redraws at once from whatever UserInfo holds. If the user is signed in, it
 * also reloads through PersonalCenterDataCache. PersonalInfoReaderListener fills the account
 * fields, redraws, and then calls loadCounts, which fetches the community profile and redraws a
 * second time with the counts. The file also holds static helpers used elsewhere: clearLoginInfo,
 * the parse methods, the user data types, and two adapters.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JPushUtils;
import com.tordevan.base.JSONUtils;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.DialogJoinAlbum;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "my" tab: the signed-in user's avatar, name and counts, and the entries to orders, coupons,
 * points, balance, favourites, messages, settings and the profile. Signed out, every entry but
 * settings opens the login screen.
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each id here gets this fragment as its click listener and has a branch in onClick (settings
     * before the login check, the others in the switch). A new id needs a view in
     * fragment_personal_center, or findViewById returns null and onCreateView throws.
     */
    private static final int[] CLICK_IDS = {R.id.layout_user_head, R.id.layout_user_info_follow,
            R.id.layout_user_info_fans, R.id.layout_all_orders, R.id.layout_order_to_pay,
            R.id.layout_order_to_deliver, R.id.layout_order_to_receive, R.id.layout_order_to_show,
            R.id.layout_my_coupon, R.id.layout_my_points, R.id.layout_my_balance,
            R.id.layout_my_favourite, R.id.layout_my_notify, R.id.layout_setting, R.id.layout_follow_albums,
            R.id.layout_follow_brands, R.id.layout_follow_tags};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_center, container, false);
        setRootView(v);
        FooterBar.hideFooterBar(getActivity(), false);
        for (int id : CLICK_IDS) {
            v.findViewById(id).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before any request, so the screen first shows the last known values, or the
        // signed-out text, until the reload replies.
        updateUI();
        // Reloaded on every return, so edits made on other screens show here.
        if (GlobalInfo.getInstance().getLoginStatus()) {
            PersonalCenterDataCache dataCache = PersonalCenterDataCache.getInstance();
            dataCache.initWithFragment(this);
            dataCache.forceReload();
            dataCache.updateUIInfo(getActivity());
        }
    }

    private void updateUI() {
        UserInfo info = UserInfo.getInstance();
        boolean isLogined = GlobalInfo.getInstance().getLoginStatus();
        TextView name = (TextView) mRootView.findViewById(R.id.tv_personal_center_user_name);
        // Signed out, the name shows the login prompt and the rank is hidden, but the counts are
        // still drawn from UserInfo.
        name.setText(isLogined ? info.mNickName : getString(R.string.personal_center_login));
        TextView rank = (TextView) mRootView.findViewById(R.id.img_user_level);
        rank.setText(info.mRank);
        rank.setVisibility(isLogined ? View.VISIBLE : View.GONE);
        int size = GlobalInfo.getInstance().dip2px(56);
        // The avatar is requested at the same square size as the placeholder in pixels;
        // personal_center_mrtx is passed in the round options.
        ImageLoaderUtils.loadImage(info.mHeadPicUrl, (ImageView) mRootView.findViewById(R.id.img_personal_center),
                new Point(size, size), ImageLoaderUtils.initRoundOptions(R.drawable.personal_center_mrtx));
        setCount(R.id.tv_user_info_follow_count, info.mIdolsCount);
        setCount(R.id.tv_user_info_fans_count, info.mFollowedCount);
        setCount(R.id.tv_my_points, info.mBonusPoints);
        // Shows the count that NotifyUnReadCountReaderListener stored or clearLoginInfo zeroed;
        // the badge is hidden for zero or less.
        int unreadCount = GlobalInfo.getInstance().getNotifyUnReadCount(null);
        TextView unread = (TextView) mRootView.findViewById(R.id.tv_notify_unread);
        // The int is turned into a string first because TextView.setText(int) would treat it as a
        // resource id.
        unread.setText("" + unreadCount);
        unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The count is concatenated into a string for the same reason: setText with an int would look
     * it up as a resource id.
     */
    private void setCount(int textViewId, int count) {
        ((TextView) mRootView.findViewById(textViewId)).setText("" + count);
    }

    /**
     * Follow, fan and post counts and the grade come from the community profile of this user.
     */
    private void loadCounts() {
        // Uses UserInfo.mId, which PersonalInfoReaderListener sets just before calling this
        // method.
        PostRequestHelper.postJsonInfo(Request.Method.GET, "beauty/user/index?userId=" + UserInfo.getInstance().mId,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                BaseCommDataParser parser = new BaseCommDataParser();
                // A failed parse leaves UserInfo unchanged. A detached fragment also returns
                // early, because updateUI reads resources and views through it.
                if (parser.parse(response) != 0 || getActivity() == null) {
                    return;
                }
                // Only the rank and count fields are copied from the profile; the name, avatar and
                // contact fields from the account reply stay as they were.
                UserInfo counts = UserInfoFragment.parseUserInfo(parser.getJsonData());
                UserInfo info = UserInfo.getInstance();
                info.mRank = counts.mRank;
                info.mIdolsCount = counts.mIdolsCount;
                info.mFollowCount = counts.mFollowCount;
                info.mFollowedCount = counts.mFollowedCount;
                info.mPublishCount = counts.mPublishCount;
                info.mPostCount = counts.mPostCount;
                info.mCollectCount = counts.mCollectCount;
                info.mVideoCount = counts.mVideoCount;
                updateUI();
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        Context context = getActivity();
        int id = v.getId();
        // Settings is checked before the login test, which makes it the only entry that works
        // while signed out.
        if (id == R.id.layout_setting) {
            UIHelper.gotoUserSetting(context);
            return;
        }
        if (!GlobalInfo.getInstance().getLoginStatus()) {
            UIHelper.goToLoginFragment(context);
            return;
        }
        switch (id) {
        case R.id.layout_user_head:
            UIHelper.gotoPersonalFragment(context);
            break;
        case R.id.layout_user_info_follow:
            UIHelper.gotoFollow(context);
            break;
        case R.id.layout_user_info_fans:
            UIHelper.gotoFans(context);
            break;
        case R.id.layout_all_orders:
            UIHelper.goToOrderList(context, 0);
            break;
        case R.id.layout_order_to_pay:
            UIHelper.gotoOrderToPay(context);
            break;
        case R.id.layout_order_to_deliver:
            UIHelper.gotoOrderToDeliver(context);
            break;
        case R.id.layout_order_to_receive:
            UIHelper.gotoOrderToReceiver(context);
            break;
        case R.id.layout_order_to_show:
            UIHelper.gotoOrderToShow(context);
            break;
        case R.id.layout_my_coupon:
            UIHelper.goToMyCoupon(context);
            break;
        case R.id.layout_my_points:
            UIHelper.gotoEarnPoints(context);
            break;
        case R.id.layout_my_balance:
            UIHelper.goToMyBalance(context);
            break;
        case R.id.layout_my_favourite:
            UIHelper.goToMyFavourite(context);
            break;
        case R.id.layout_follow_albums:
            UIHelper.gotoFollowAlbum(context);
            break;
        case R.id.layout_follow_brands:
            UIHelper.gotoFollowBrand(context);
            break;
        case R.id.layout_follow_tags:
            UIHelper.gotoFollowTag(context);
            break;
        case R.id.layout_my_notify:
            // The notification centre is pushed in a new activity instead of replacing this tab.
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, new NotifyFragment());
            break;
        }
    }

    /**
     * Signs the user out on this device: the session, the stored password and user id, and the
     * shared UserInfo are cleared. The user name is kept for the login form.
     */
    public static void clearLoginInfo(Context context) {
        LoginStatusManager.getInstance().setManualLogoutStatus(true);
        LoginStatusManager.getInstance().onLogout();
        CookieHelper.getInstance().clearCookie();
        // The cookie value stored under CONFIG_COOKIE_NAME is emptied as well as the in-memory
        // cookies.
        GlobalInfo.setSharePreference(context, CookieHelper.CONFIG_COOKIE_NAME, "");
        GlobalInfo.setSharePreference(context, "password", "");
        GlobalInfo.setSharePreference(context, "userId", "");
        GlobalInfo.getInstance().getAccountInfo().mUserId = "";
        // The unread count is zeroed before updateNewDot, so the footer badge is cleared along
        // with the session.
        GlobalInfo.getInstance().saveNotifyUnReadCount(context, 0);
        FooterBar.updateNewDot();
        // The singleton is final, so it is reset in place by copying a blank UserInfo into it.
        // Every field copy() handles goes back to 0, false or null, and anyone holding the
        // instance sees the reset.
        UserInfo.getInstance().copy(new UserInfo());
        JPushUtils.initJPushData(context);
    }

    public static List<DialogJoinAlbum.AlbumBean> parseAlbumData(JSONArray albums) {
        return DialogJoinAlbum.parseAlbumsData(albums);
    }

    /**
     * Each post is {"id": post id, "cover": full image URL}.
     */
    public static List<PublishItemData> parsePublishData(JSONArray posts) {
        // JSONUtils maps each element onto PublishItemData by field name, so the JSON keys must
        // stay "id" and "cover".
        return JSONUtils.parseJSONArray(posts, PublishItemData.class);
    }

    /**
     * Result of "my/account/profile/v2", the signed-in user's account fields.
     */
    public static class PersonalInfoReaderListener extends InfoReaderListener {

        /**
         * Returns 2 on a failed reply without touching UserInfo, 1 when no fragment is registered,
         * and 0 after redrawing and starting loadCounts.
         */
        public PersonalInfoReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            BaseCommDataParser baseParser = (BaseCommDataParser) parser;
            if (!baseParser.isSuccessed()) {
                return 2;
            }
            // One try covers all fields, so a missing key stops the copy partway. For example,
            // without "qq", the id, name, avatar, mobile and email are updated, while qq,
            // officePhone and points keep their old values.
            try {
                JSONObject user = baseParser.getJsonData().getJSONObject("user");
                UserInfo info = UserInfo.getInstance();
                info.mId = user.getInt("id");
                info.mNickName = user.getString("nickname");
                info.mHeadPicUrl = user.getString("headPicUrl");
                info.mMobile = user.getString("mobile");
                info.mEmail = user.getString("email");
                info.mQQ = user.getString("qq");
                info.mOfficePhone = user.getString("officePhone");
                info.mBonusPoints = user.getInt("payPoints");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // UserInfo is filled before the fragment check, so the shared data is updated even
            // when no screen is left to redraw.
            PersonalCenterFragment fragment = (PersonalCenterFragment) PersonalCenterDataCache.getInstance().getFragment();
            if (fragment == null) {
                return 1;
            }
            fragment.updateUI();
            // Called after the redraw because loadCounts needs the mId set above; its reply
            // triggers a second updateUI.
            fragment.loadCounts();
            return 0;
        }
    }

    /**
     * Base fields shared by UserInfo; clone is a shallow field copy from Object.clone.
     */
    public static class BaseUserInfo extends ItemViewTypeHelperManager.ItemViewData implements Cloneable {
        public int mId;
        public String mNickName;
        public String mHeadPicUrl;
        public String mRank;
        public int mBonusPoints;
        public int mIdolsCount;
        public int mFollowedCount;
        public boolean mIsFollowedByMe;
        public int mPublishCount;
        public int mPostCount;
        public int mCollectCount;
        public int mVideoCount;

        @Override
        public BaseUserInfo clone() {
            try {
                // The class implements Cloneable, so Object.clone does not throw here; the catch
                // only satisfies the checked exception.
                return (BaseUserInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * getInstance is the signed-in user; other instances describe any user.
     */
    public static class UserInfo extends BaseUserInfo {
        /**
         * Created eagerly and final, so there is exactly one signed-in user object; it is reset
         * through copy() rather than replaced.
         */
        private static final UserInfo mInstance = new UserInfo();

        public int mFollowCount;
        public String mQQ;
        public String mEmail;
        public String mMobile;
        public String mOfficePhone;

        public static UserInfo getInstance() {
            return mInstance;
        }

        @Override
        public UserInfo clone() {
            return (UserInfo) super.clone();
        }

        /**
         * Copies each field declared in BaseUserInfo and UserInfo. A field added to either class
         * must also be added here, or clearLoginInfo will leave it set.
         */
        public void copy(UserInfo other) {
            mId = other.mId;
            mNickName = other.mNickName;
            mHeadPicUrl = other.mHeadPicUrl;
            mRank = other.mRank;
            mBonusPoints = other.mBonusPoints;
            mIdolsCount = other.mIdolsCount;
            mFollowedCount = other.mFollowedCount;
            mIsFollowedByMe = other.mIsFollowedByMe;
            mPublishCount = other.mPublishCount;
            mPostCount = other.mPostCount;
            mCollectCount = other.mCollectCount;
            mVideoCount = other.mVideoCount;
            mFollowCount = other.mFollowCount;
            mQQ = other.mQQ;
            mEmail = other.mEmail;
            mMobile = other.mMobile;
            mOfficePhone = other.mOfficePhone;
        }
    }

    public static class PublishItemData {
        public int id;
        public String cover;
    }

    /**
     * Square cover images of posts, a third of the screen wide.
     */
    public static class PublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<PublishItemData> mDatas;
        private FollowAlbumsListFragment.OnItemClickListener mOnItemClickListener;
        private Point mImageSize;

        public PublishAdapter(Context context, List<PublishItemData> datas) {
            mDatas = datas;
            // Each cell is a third of the window's x size, so three cells span the width. For
            // example, 1080 gives 360-pixel squares.
            int size = GlobalInfo.getInstance().loadDeviceWindowSize().x / 3;
            mImageSize = new Point(size, size);
        }

        public void setOnItemClickListener(FollowAlbumsListFragment.OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each cell is a bare ImageView with a fixed square size, so no layout file is
            // inflated.
            image.setLayoutParams(new RecyclerView.LayoutParams(mImageSize.x, mImageSize.y));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ImageLoaderUtils.loadImage((ImageView) holder.itemView, mDatas.get(position).cover,
                    R.color.default_image_color, mImageSize);
            // A new listener is set on every bind and captures the position at bind time, so
            // clicks report the item as it was last bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener set through setOnItemClickListener, taps do nothing.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }

    /**
     * Pages are the given views, titled by the given titles in the same order.
     */
    public static class TabViewPageAdapter extends PagerAdapter {
        /**
         * Titles are looked up by page position, so the titles list needs at least as many entries
         * as the views list.
         */
        private List<View> mViews;
        private List<String> mTitles;

        public TabViewPageAdapter(List<View> views, List<String> titles) {
            mViews = views;
            mTitles = titles;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            // A view is added when its page is shown and removed in destroyItem. Because an
            // Android view can have only one parent, each view should appear once in the list.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }

    /**
     * Adds nothing beyond GridLayoutManager; it only passes the context and span count through.
     */
    public static class FullyGridLayoutManager extends GridLayoutManager {
        public FullyGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }
    }
}
