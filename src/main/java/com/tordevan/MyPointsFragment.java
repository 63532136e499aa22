/*
 * Builds the points screen: a horizontal list of exchange products fetched from
 * "exchange/products", and a vertical list of earn-point task rows built from PayPointsDataCache.
 * onCreateView sets up the views and adapter first, then starts both loads; onReload repeats the
 * loads. Each task row carries its PayPointItemData as its view tag, and EarnTaskOnClickListener
 * reads it back and dispatches on the type string, either to navigation or to a server request.
 * Sign-in and share responses go through CheckinResponseListener, which bumps that row's used
 * count and the title total and writes the total back to PersonalCenterFragment.UserInfo.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyPointsFragment extends BaseFragment {

    private LinearLayout mLayout;

    private LayoutInflater mLayoutInflater;

    private HorizontalListView mListView;

    private TextView mTitle;
    /**
     * A negative value means the total is not known: the title shows a count only when it is 0 or
     * more, and CheckinResponseListener seeds it from UserInfo while it is still negative.
     */
    private int mUseryPoint = -1;

    /**
     * Parallel to earnPointType: earnPointTypeId[i] is the label for earnPointType[i], and
     * CheckinResponseListener picks the label through getTypeIndex, so both arrays must keep the
     * same order and length.
     */
    private final int[] earnPointTypeId = {R.string.release_new_post, R.string.earn_point_essence_post,
            R.string.earn_point_like, R.string.earn_point_reply, R.string.earn_point_share, R.string.earn_point_sign_in};

    private final String[] earnPointType = {"CREATE_POST", "ELITE", "LIKE", "CREATE_COMMENT", "SHARE_APP", "SIGN_IN"};
    private VarietyTypeAdapter varietyTypeAdapter = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper itemViewTypeHelper = null;
    private ItemViewTypeHelperManager helperManager = null;
    private List<ItemViewTypeHelperManager.ItemViewData> mItemViewDatas = null;
    /**
     * Written by getShareAppResponseListener and read by shareApp; it keeps its previous value if
     * a later share response cannot be parsed.
     */
    private JSONObject mShareInfoJSON = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the "point" key is absent the default -1 is kept, so the title stays without a
            // number.
            mUseryPoint = bundle.getInt("point", -1);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;

        View v = inflater.inflate(R.layout.fragment_my_point, container, false);
        setRootView(v);

        initUI();
        // The product response ends in updateProductsData, which uses varietyTypeAdapter and
        // itemViewTypeHelper, so initUI has to run before this request is sent.
        loadProducts();
        loadEarnPointData();

        return v;
    }

    @Override
    protected void onReload() {
        // Rows are rebuilt from scratch, and loaded products replace the shared list.
        loadProducts();
        loadEarnPointData();
    }

    @Override
    public void onResume() {
        super.onResume();

        handleBackFromLogin();
    }

    private void initUI() {

        FooterBar.hideFooterBar(getActivity());

        NewCommonTitleBar titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_my_points);

        mTitle = titleBar.getTitle();

        mListView = (HorizontalListView) mRootView.findViewById(R.id.lv_points_product);

        mLayout = (LinearLayout) mRootView.findViewById(R.id.layout_earn_points);

        // The adapter keeps the list from getItemDatas, so updateProductsData only refills that
        // same list and notifies. This call also creates itemViewTypeHelper, which
        // updateProductsData needs later.
        varietyTypeAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getItemDatas());
        mListView.setAdapter(varietyTypeAdapter);

        if (mUseryPoint >= 0) {
            mTitle.setText(getString(R.string.my_points) + "(" + mUseryPoint + ")");
        }
    }

    /**
     * Built once; it registers the one product row type, and the helper kept in itemViewTypeHelper
     * is also passed to the product parser in updateProductsData.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (helperManager == null) {
            helperManager = new ItemViewTypeHelperManager();

            itemViewTypeHelper = new MyPointProductItemViewTypeHelper(getActivity(), R.layout.my_point_product_item);
            helperManager.addType(itemViewTypeHelper);
        }
        return helperManager;
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getItemDatas() {

        // Created once and then reused, because the adapter holds this same list object.
        if (mItemViewDatas == null) {
            mItemViewDatas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        }
        return mItemViewDatas;
    }

    private void loadEarnPointData() {
        PayPointsDataCache.getInstance().getPayPoints(new PayPointsDataCache.LoadPayPointsDataCallback() {
            @Override
            public void loadSuccess(List<PayPointsDataCache.PayPointItemData> items) {
                // A null result leaves the existing rows untouched; a non-null one clears the
                // layout and rebuilds every row, so repeated reloads do not duplicate rows.
                if (items != null) {
                    mLayout.removeAllViews();
                    for (PayPointsDataCache.PayPointItemData data : items) {
                        View v = createItemView(data);

                        if (v != null) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // setMargins takes pixels, so this is 5 px above and below each row
                            // whatever the screen density.
                            layoutParams.setMargins(0, 5, 0, 5);
                            mLayout.addView(v, layoutParams);
                        }
                    }

                    // Runs only after a non-null load, when the static totals in PayPointItemData
                    // are read for display.
                    updateMyPoints();
                }
            }

        }, getActivity(), true);
    }

    private void updateMyPoints() {
        TextView tv = null;

        tv = (TextView) mRootView.findViewById(R.id.tv_gradePoints);
        // Concatenating with "" hands setText a string; an int passed directly would be taken as a
        // string resource id.
        tv.setText("" + PayPointsDataCache.PayPointItemData.mMyGradePoints);

        tv = (TextView) mRootView.findViewById(R.id.tv_payPoints);
        tv.setText("" + PayPointsDataCache.PayPointItemData.mMyPoints);
    }

    private View createItemView(PayPointsDataCache.PayPointItemData data) {

        // Inflated with no parent, so the caller supplies the LayoutParams when adding the row.
        View root = mLayoutInflater.inflate(R.layout.earn_points_item, null);
        // The tag is how EarnTaskOnClickListener gets this row's data back on a click.
        root.setTag(data);

        TextView type = (TextView) root.findViewById(R.id.tv_earn_point_type);
        type.setText(data.mTypeDesc);

        TextView point = (TextView) root.findViewById(R.id.tv_earn_point_point);
        point.setText("+ " + data.mPayPoint);

        TextView count = (TextView) root.findViewById(R.id.tv_earn_point_count);

        // A task with mNum 0 hides its counter; INVISIBLE keeps its space, so the rows stay
        // aligned. Otherwise, for example, mUsedNum 1 and mNum 3 shows "1/3".
        if (data.mNum == 0) {
            count.setVisibility(View.INVISIBLE);
        } else {
            count.setText(data.mUsedNum + "/" + data.mNum);
        }

        showArrowImage(root, data.mType);

        // The row root is passed in so a later server response can find this row's counter view
        // and update it.
        root.setOnClickListener(new EarnTaskOnClickListener(root));

        return root;
    }

    private void showArrowImage(View rootView, String type) {
        ImageView arrowImage = (ImageView) rootView.findViewById(R.id.iv_arrow);

        int visibility = View.INVISIBLE;

        // Only the sign-in and new-post rows show an arrow.
        if ("SIGN_IN".equals(type) || "CREATE_POST".equals(type)) {
            visibility = View.VISIBLE;
        }

        arrowImage.setVisibility(visibility);
    }

    private void signInOnClick(PayPointsDataCache.PayPointItemData data, View view) {

        // The response goes to CheckinResponseListener, which awards the points to this row and
        // the title.
        PostRequestHelper.postJsonInfo(Request.Method.POST, "index/addPayPoint",
                new CheckinResponseListener(data, view), null);
    }

    private void releaseNewPostOnClick() {
        UIHelper.goToReleasePost(getActivity());

        StatisticsDataHelper.EventClickReportData postPublishReportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
        postPublishReportData.appendParam("From", "赚取积分-发布新帖");
        StatisticsDataHelper.getInstance().report(postPublishReportData);
    }

    private void replyPostOnClick() {
        // Reply, like and elite tasks all open the same BeautyGroupMainFragment.
        goToBeautyGroupCategory(this.getActivity());
    }

    private void likeToEarnPointOnClick() {
        goToBeautyGroupCategory(this.getActivity());
    }

    private void essencePostOnClick() {
        goToBeautyGroupCategory(this.getActivity());
    }

    private void goToBeautyGroupCategory(Context context) {
        BeautyGroupMainFragment nextFragment = new BeautyGroupMainFragment();
        FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, nextFragment);
    }

    private void inviteFriendsOnClick(PayPointsDataCache.PayPointItemData data, View view) {
        // The dialog stays up until getShareAppResponseListener gets the share info; the static
        // callback is set here so that a successful share later posts "beauty/user/shareApp" and
        // the award goes to this row.
        InformationBox.getInstance().showLoadingDialog(getActivity());
        PostRequestHelper.postJsonInfo(Request.Method.GET, "app/share", new getShareAppResponseListener(), null);
        ShareEntryModuleActivity.mCallback = new InviteFriendShareCallback(data, view);
    }

    private class InviteFriendShareCallback implements ShareEntryModuleActivity.ShareSuccessCallback {

        private PayPointsDataCache.PayPointItemData data = null;
        private View view = null;

        public InviteFriendShareCallback(PayPointsDataCache.PayPointItemData data, View view) {
            this.data = data;
            this.view = view;
        }

        @Override
        public void onSuccess() {
            PostRequestHelper.postJsonInfo(Request.Method.GET, "beauty/user/shareApp", new CheckinResponseListener(data, view), null);
        }
    }

    private class getShareAppResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Dismissed before parsing, so the dialog closes even when the data or shareInfo
                // object is missing and getJSONObject throws.
                InformationBox.getInstance().dismissLoadingDialog();
                mShareInfoJSON = response.getJSONObject("data").getJSONObject("shareInfo");

                shareApp();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // Index of the type in earnPointType, or -1 if unknown
    private int getTypeIndex(String type) {
        int i = -1;
        for (i = 0; i < earnPointType.length; i++) {
            String s = earnPointType[i];
            // For example "LIKE" returns 2, and a type not in the array falls through to -1.
            if (s.equals(type))
                return i;
        }

        return -1;
    }

    public class EarnTaskOnClickListener implements View.OnClickListener {

        private View rootView;

        public EarnTaskOnClickListener(View rootView) {
            this.rootView = rootView;
        }

        @Override
        public void onClick(View v) {
            // The listener is set on the row root, so v is that root and its tag is the data set
            // in createItemView.
            PayPointsDataCache.PayPointItemData data = (PayPointsDataCache.PayPointItemData) v.getTag();

            String type = data.mType;

            // Only the new-post and sign-in branches send a "Click" statistics event.
            if ("CREATE_POST".equals(type)) {
                releaseNewPostOnClick();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "赚取积分-发布新帖");
                StatisticsDataHelper.getInstance().report(reportData);
            } else if ("SIGN_IN".equals(type)) {
                signInOnClick(data, rootView);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "赚取积分-每日签到");
                StatisticsDataHelper.getInstance().report(reportData);
            } else if ("SHARE_APP".equals(type)) {
                inviteFriendsOnClick(data, rootView);
            } else if ("CREATE_COMMENT".equals(type)) {
                replyPostOnClick();
            } else if ("LIKE".equals(type)) {
                likeToEarnPointOnClick();
            } else if ("ELITE".equals(type)) {
                essencePostOnClick();
            }

        }

    }

    /**
     * Used for both the sign-in and the share award requests; data and view tie each response to
     * the row it came from.
     */
    private class CheckinResponseListener implements Response.Listener<JSONObject> {

        private PayPointsDataCache.PayPointItemData data = null;
        private View view = null;

        public CheckinResponseListener(PayPointsDataCache.PayPointItemData data, View view) {
            this.data = data;
            this.view = view;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog(">>> CheckinResponseListener >>>");
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) == 0) {
                    // Points are awarded only while mUsedNum < mNum. With mNum 1 and mUsedNum 0, a
                    // success gives 1/1, and later successes leave the row and total unchanged; a
                    // row with mNum 0 never awards.
                    if (data.mUsedNum < data.mNum) {
                        // Only SIGN_IN and SHARE_APP rows build this listener, and they give
                        // indexes 5 and 4.
                        int index = getTypeIndex(data.mType);

                        ReleasePostFragment.showPointAnimation(getActivity(), data.mPayPoint, getString(earnPointTypeId[index]));

                        data.mUsedNum++;

                        TextView count = (TextView) view.findViewById(R.id.tv_earn_point_count);
                        count.setText(data.mUsedNum + "/" + data.mNum);

                        // For example, with mUseryPoint -1, UserInfo holding 120 and mPayPoint 5,
                        // the total becomes 125, is stored back into UserInfo and is shown in the
                        // title.
                        if (mUseryPoint < 0) {
                            mUseryPoint = PersonalCenterFragment.UserInfo.getInstance().mBonusPoints;
                        }
                        mUseryPoint += data.mPayPoint;
                        PersonalCenterFragment.UserInfo.getInstance().mBonusPoints = mUseryPoint;
                        mTitle.setText(getString(R.string.my_points) + "(" + mUseryPoint + ")");
                    }
                } else {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success the "data" object goes to updateProductsData; on failure the parser's message is
     * shown as a toast.
     */
    public class ProductsOfBonusPointsReaderListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {

                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) == 0) {

                    JSONObject jsonData = response.getJSONObject("data");
                    updateProductsData(jsonData);
                } else {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadProducts() {
        // Only the first page of 10 products is requested, and Locale.US keeps the formatted
        // numbers in ASCII digits.
        int pageIndex = 1;
        int pageSize = 10;
        String urlParam = String.format(Locale.US, "exchange/products?from=%d&pageSize=%d", pageIndex, pageSize);
        Debuger.printfLog(urlParam);

        PostRequestHelper.postJsonInfo(Request.Method.GET, urlParam,
                new ProductsOfBonusPointsReaderListener(), null);
    }

    public void updateProductsData(JSONObject jsonObject) {
        // The same list the adapter holds is refilled in place and the adapter notified, so an
        // empty result empties the product row.
        List<BonusPointsMallProductItemViewTypeHelper.PointsMallProduct> pointsMallProducts = BonusPointsMallFragment.parseProductsData(jsonObject, itemViewTypeHelper);
        mItemViewDatas.clear();
        mItemViewDatas.addAll(pointsMallProducts);
        varietyTypeAdapter.notifyDataSetChanged();
    }

    private void shareApp() {
        // If no share info has arrived, nothing is shared.
        if (mShareInfoJSON != null) {
            ShareSDKUtils.shareInviteFriends(getActivity(), mShareInfoJSON);
        }
    }
}
